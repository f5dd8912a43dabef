/*
 * Handles a tap in the item list shown after a failed cellphone check. The first item opens the
 * portal's registration page in the owning activity, with the entered phone number prefilled. Any
 * other item does nothing here, and the list dialog closes on its own.
 */
package zenbetix.k8;

import android.content.DialogInterface;
import android.net.Uri;

import app.browser.UrlHandler;

public class PhoneRegisterClickListener implements DialogInterface.OnClickListener {
	public final String phone;
	public final UserareaActivity.CellphoneCheckTask task;

	public PhoneRegisterClickListener(UserareaActivity.CellphoneCheckTask cellphoneCheckTask, String cellphone) {
		task = cellphoneCheckTask;
		phone = cellphone;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Index 0 is the first entry of the options array built in CellphoneCheckTask. Index 1,
		// the retry entry, falls through.
		if (which == 0) {
			// The phone goes into the query string URL-encoded, so a leading "+" stays.
			UrlHandler.openUrl(task.outer.activity,
					"https://www.portal.example/" + "toshav-center/register/?mobilePhone=" + Uri.encode(phone));
		}
	}
}
