/*
 * Robolectric tests of the library parts on a plain activity: the shared package info provider,
 * the parcel layout that SavedState reads and writes, and the fab helper's padding, elevation and
 * rotation handling. CountingFab replaces r with a counter so the rotation check can see how many
 * pre-draw passes acted.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Parcel;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.fab.LollipopFabImpl;
import app.fab.RotationListener;
import app.model.SavedState;
import app.model.SettingsParams;
import app.pkg.ProviderHolder;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets a fresh activity.
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void providerIsSharedAndLooksUpPackages() throws Exception {
        // Clears the shared provider so this test sees one made from its own contexts and not one
        // left from another test.
        ProviderHolder.instance.provider = null;
        assertSame(ProviderHolder.getProvider(activity), ProviderHolder.getProvider(activity.getApplicationContext()));
        // The provider keeps the application context even when first asked with the activity.
        assertSame(activity.getApplicationContext(), ProviderHolder.getProvider(activity).context);
        assertEquals("1.2", ProviderHolder.getProvider(activity).getPackageInfo("zenbetix.k8", 0).versionName);
        assertEquals("zenbetix.k8", ProviderHolder.getProvider(activity).getApplicationInfo("zenbetix.k8", 0).packageName);
        // An unknown package must throw; reaching the next line fails the test.
        try {
            ProviderHolder.getProvider(activity).getPackageInfo("no.such.app", 0);
            throw new AssertionError("an unknown package was found");
        } catch (PackageManager.NameNotFoundException expected) {
        }
    }

    /**
     * Rewinds first so the same helper works on a parcel that was just written.
     */
    static SavedState read(Parcel parcel) {
        parcel.setDataPosition(0);
        return SavedState.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void savedStateReadsAndWritesItsLayout() {
        Parcel parcel = Parcel.obtain();
        parcel.writeString("דיווחים");
        // A null subtitle is written as a null string and comes back as null.
        parcel.writeString(null);
        // A filter whose two values are both null is written, yet the state read back has no
        // filter at all.
        parcel.writeParcelable(new app.model.FilterParams(null, null), 0);
        SettingsParams.SettingsParamsBuilder settings = new SettingsParams.SettingsParamsBuilder();
        settings.extras.putString("sort", "date");
        settings.config = "list";
        SettingsParams written = settings.build();
        parcel.writeParcelable(written, 0);
        SavedState state = read(parcel);
        assertEquals("דיווחים", state.title);
        assertNull(state.subtitle);
        assertNull(state.filter);
        assertEquals("date list", state.settings.extras.getString("sort") + " " + state.settings.config);

        // Writing the read state and reading it again must keep the title, the absent filter and
        // the settings.
        Parcel again = Parcel.obtain();
        state.writeToParcel(again, 0);
        SavedState copy = read(again);
        assertEquals("דיווחים", copy.title);
        assertNull(copy.filter);
        assertEquals("date list", copy.settings.extras.getString("sort") + " " + copy.settings.config);

        Parcel empty = Parcel.obtain();
        empty.writeString("t");
        empty.writeString("s");
        empty.writeParcelable(new app.model.FilterParams(null, "7"), 0);
        // A null settings Parcelable reads back as settings with an empty Bundle, not as null.
        empty.writeParcelable(null, 0);
        SavedState noSettings = read(empty);
        assertEquals("7", noSettings.filter.reference);
        assertNotNull(noSettings.settings);
        assertTrue(noSettings.settings.extras.isEmpty());
    }

    /**
     * Its r only increments redraws, so calls can be counted without running the superclass's r.
     */
    static class CountingFab extends LollipopFabImpl {
        int redraws;

        CountingFab(FloatingActionButton button) {
            super(button, new FloatingActionButton.ShadowDelegateImpl(button));
        }

        @Override
        public void r() {
            redraws++;
        }
    }

    /**
     * Packs the view's four paddings into a Rect so they compare in one assertEquals.
     */
    static Rect padding(View view) {
        return new Rect(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
    }

    @Test
    public void fabPaddingElevationAndRotation() {
        FloatingActionButton button = new FloatingActionButton(activity);
        CountingFab fab = new CountingFab(button);
        fab.j(6f, 8f, 12f);
        assertNotNull(button.getStateListAnimator());
        button.setElevation(3.5f);
        assertEquals(3.5f, fab.c(), 0f);

        Rect rect = new Rect();
        fab.d(rect);
        assertEquals(new Rect(0, 0, 0, 0), rect);
        assertFalse(fab.o());
        button.setVisibility(View.GONE);
        fab.d(rect);
        // Unary minus applies before the division, and Java division truncates toward zero: a size
        // of 40 gives -20 on each side, and 41 also gives -20.
        int half = -button.getSizeDimension() / 2;
        assertEquals(new Rect(half, half, half, half), rect);
        assertTrue(fab.o());
        button.k = true;
        button.setVisibility(View.VISIBLE);
        assertTrue(fab.o());
        fab.j(6f, 8f, 12f);
        // The expected paddings of 4 here and 6 further down follow the elevations set just
        // before; the rect and the view's own paddings must agree.
        assertEquals(new Rect(4, 4, 4, 4), padding(button));
        button.setElevation(5.2f);
        fab.h();
        fab.d(rect);
        assertEquals(new Rect(6, 6, 6, 6), rect);
        assertEquals(rect, padding(button));

        RotationListener listener = new RotationListener(fab);
        // Each pre-draw pass returns true so drawing goes on; with one rotation change to 90
        // degrees across two later passes, r must be counted once.
        assertTrue(listener.onPreDraw());
        button.setRotation(90f);
        assertTrue(listener.onPreDraw());
        assertTrue(listener.onPreDraw());
        assertEquals(1, fab.redraws);
    }
}
