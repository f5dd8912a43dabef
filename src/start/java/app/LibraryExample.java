/*
 * Builds a plain Robolectric activity and uses it for each part in turn, printing one line per
 * result instead of asserting anything: the shared package info provider and its lookups, a
 * SavedState read back from a parcel written field by field, the fab helper on a real button, and
 * a badge query handler.
 */
package app;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcel;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.onesignal.shortcutbadger.impl.SonyHomeBadger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.fab.LollipopFabImpl;
import app.fab.RotationListener;
import app.model.FilterParams;
import app.model.SavedState;
import app.model.SettingsParams;
import app.pkg.PackageInfoProvider;
import app.pkg.ProviderHolder;
import badger.BadgeQueryHandler;

/**
 * The README's example of the library parts, run in the app's host:
 * mvn -B -q test -Dtest=LibraryExample
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {
    @Test
    public void example() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        PackageInfoProvider provider = ProviderHolder.getProvider(activity);
        // Compared by reference, so the line shows whether the activity and its application
        // context get one shared provider.
        System.out.println("one provider: " + (provider == ProviderHolder.getProvider(activity.getApplicationContext())));
        System.out.println("versionName: " + provider.getPackageInfo("zenbetix.k8", 0).versionName);
        // An unknown package throws NameNotFoundException, which is caught so the example goes on
        // to the next part.
        try {
            provider.getApplicationInfo("no.such.app", 0);
        } catch (PackageManager.NameNotFoundException e) {
            System.out.println("unknown package: NameNotFoundException");
        }

        // Written in the order SavedState.CREATOR reads it back below: title, subtitle, then the
        // filter and the settings as Parcelables.
        Parcel parcel = Parcel.obtain();
        parcel.writeString("דיווחים");
        parcel.writeString("השבוע");
        FilterParams.FilterParamsBuilder filter = new FilterParams.FilterParamsBuilder();
        filter.content = "בור";
        parcel.writeParcelable(filter.build(), 0);
        SettingsParams.SettingsParamsBuilder settings = new SettingsParams.SettingsParamsBuilder();
        settings.extras.putInt("page", 2);
        settings.config = "list";
        parcel.writeParcelable(settings.build(), 0);
        // Rewinds to the start; without it the creator would begin reading at the end of the
        // written data.
        parcel.setDataPosition(0);
        // SavedState is read straight from the parcel's fields, so the filter content, page and
        // config printed next come from the values written above.
        SavedState state = SavedState.CREATOR.createFromParcel(parcel);
        System.out.println("saved state: " + state.title + ", " + state.subtitle + ", filter " + state.filter.content
                + ", page " + state.settings.extras.getInt("page") + ", config " + state.settings.config);

        FloatingActionButton button = new FloatingActionButton(activity);
        LollipopFabImpl fab = new LollipopFabImpl(button, new FloatingActionButton.ShadowDelegateImpl(button));
        fab.j(6f, 8f, 12f);
        System.out.println("state list animator: " + (button.getStateListAnimator() != null) + ", elevation " + fab.c());
        Rect padding = new Rect();
        fab.d(padding);
        System.out.println("padding: " + padding.toShortString() + ", needs padding update: " + fab.o());
        button.setRotation(45f);
        System.out.println("pre-draw goes on: " + new RotationListener(fab).onPreDraw() + ", rotation seen " + fab.m);

        // Only constructed and never queried, so the printed line just shows that construction did
        // not throw.
        new BadgeQueryHandler(new SonyHomeBadger(), activity.getContentResolver());
        System.out.println("badge query handler: made on the activity's resolver");
    }
}
