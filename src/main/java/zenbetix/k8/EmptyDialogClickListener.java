/*
 * A dialog click listener that ignores every click; its constructor discards the task it receives.
 */
package zenbetix.k8;

import android.content.DialogInterface;

public class EmptyDialogClickListener implements DialogInterface.OnClickListener {
	public EmptyDialogClickListener(Trouble2Activity.ShortenUrlTask shortenUrlTask) {}
	@Override
	public void onClick(DialogInterface dialog, int which) {}
}
