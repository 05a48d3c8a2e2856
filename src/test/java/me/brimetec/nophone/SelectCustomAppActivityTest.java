/*
 * Tests the screen that picks an installed launcher app for one of three custom slots, chosen by
 * the "number" extra. Before each test two launcher apps and one sync-only app are installed, so
 * the list shows only launcher apps plus this app itself. openLoaded starts the screen and waits
 * for the asynchronously filled list. names reads the CustomAppData items from the adapter. search
 * types a query and waits for the expected count. pick clicks a row. savedApp reads a slot's
 * stored JSON from preferences. Together they cover listing, filtering, saving to the slot's key,
 * showing the saved app as a hint and dark theming.
 */
package me.brimetec.nophone;

import static me.brimetec.nophone.AppHost.app;
import static me.brimetec.nophone.AppHost.installApp;
import static me.brimetec.nophone.AppHost.preferences;
import static me.brimetec.nophone.AppHost.start;
import static me.brimetec.nophone.AppHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectCustomAppActivityTest {

    @Before
    public void installLauncherApps() {
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        installApp("org.example.camera", "Camera", launcher);
        installApp("org.example.calculator", "Calculator", launcher);
        installApp("org.example.sync", "Sync service", new IntentFilter(Intent.ACTION_SYNC));
    }

    private static SelectCustomAppActivity openLoaded(int slot) throws InterruptedException {
        SelectCustomAppActivity activity =
                start(SelectCustomAppActivity.class, new Intent().putExtra("number", slot)).get();
        ListView apps = activity.findViewById(R.id.appsListView);
        // The adapter may be null or empty until loading finishes, so the wait checks both
        // conditions.
        waitUntil(() -> apps.getAdapter() != null && apps.getAdapter().getCount() > 0);
        return activity;
    }

    private static List<String> names(SelectCustomAppActivity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.appsListView)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Adapter items are CustomAppData; getAppName is the Kotlin property's getter.
            names.add(((CustomAppData) adapter.getItem(i)).getAppName());
        }
        return names;
    }

    private static void search(SelectCustomAppActivity activity, String query, int expectedCount)
            throws InterruptedException {
        ((EditText) activity.findViewById(R.id.customAppSearchEditText)).setText(query);
        ListView apps = activity.findViewById(R.id.appsListView);
        // Fails by timeout if the count never matches, so expectedCount also serves as the
        // assertion.
        waitUntil(() -> apps.getAdapter().getCount() == expectedCount);
    }

    private static void pick(SelectCustomAppActivity activity, String name) {
        ListView apps = activity.findViewById(R.id.appsListView);
        // The name must be in the current list; indexOf gives -1 otherwise.
        int position = names(activity).indexOf(name);
        // Builds the row view for that position and passes the position as the row id, as a real
        // tap would.
        apps.performItemClick(apps.getAdapter().getView(position, null, apps), position, position);
    }

    private static String savedApp(int key) {
        // Null when nothing has been saved under that slot's key.
        return preferences().getString(app().getString(key), null);
    }

    @Test
    public void listsEveryInstalledLauncherAppOnceLoaded() throws InterruptedException {
        SelectCustomAppActivity activity = openLoaded(1);

        List<String> names = names(activity);
        // Sorts into natural order because the test asserts the set of names, not the order in
        // which they load.
        names.sort(null);
        // The app's own entry is expected under its app_name string, next to the two installed
        // launcher apps.
        assertEquals(Arrays.asList("Calculator", "Camera", app().getString(R.string.app_name)), names);
        assertEquals(View.GONE, activity.findViewById(R.id.listLoadingProgressBar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.customAppInputContainer).getVisibility());
    }

    @Test
    public void searchFiltersByCaseInsensitiveSubstringAndABlankQueryShowsAll() throws InterruptedException {
        SelectCustomAppActivity activity = openLoaded(1);

        // Matching ignores case: "cam" occurs in "Camera" but not in "Calculator", so one row
        // remains. "ca" occurs in both for two rows, and a blank query brings back all three.
        search(activity, "CAM", 1);
        assertEquals(Arrays.asList("Camera"), names(activity));
        search(activity, "ca", 2);
        search(activity, "  ", 3);
    }

    @Test
    public void pickingAnAppShowsItAndSavesItUnderTheSlotsKey() throws InterruptedException {
        // Slot 2 must save under save_second_custom_app and leave the first and third keys unset.
        SelectCustomAppActivity activity = openLoaded(2);

        pick(activity, "Calculator");

        assertEquals("Calculator",
                ((EditText) activity.findViewById(R.id.customAppSearchEditText)).getText().toString());
        // The stored value is Gson JSON of a CustomAppData, compared by the data class's field
        // equality.
        CustomAppData saved = new Gson().fromJson(savedApp(R.string.save_second_custom_app), CustomAppData.class);
        assertEquals(new CustomAppData("Calculator", "org.example.calculator"), saved);
        assertNull(savedApp(R.string.save_first_custom_app));
        assertNull(savedApp(R.string.save_third_custom_app));
    }

    @Test
    public void reopeningASlotShowsItsSavedAppAsTheSearchHint() throws InterruptedException {
        // The first screen's pick is saved in preferences, so a second screen for the same slot 3
        // should show "Camera" as its hint.
        pick(openLoaded(3), "Camera");

        SelectCustomAppActivity again = openLoaded(3);
        assertEquals("Camera",
                ((EditText) again.findViewById(R.id.customAppSearchEditText)).getHint().toString());
    }

    @Test
    public void darkThemePreferenceColoursTheScreen() throws InterruptedException {
        // Committed before the screen starts so the preference is already stored when the screen
        // is created.
        preferences().edit().putBoolean(app().getString(R.string.save_is_dark_theme_enabled), true).commit();
        SelectCustomAppActivity activity = openLoaded(1);
        int light = app().getColor(R.color.colorLight);
        ListView apps = activity.findViewById(R.id.appsListView);

        assertEquals(light, ((TextView) activity.findViewById(R.id.customAppTitle)).getCurrentTextColor());
        assertEquals(light, ((TextView) activity.findViewById(R.id.clearCustomApp)).getCurrentTextColor());
        assertEquals(light, ((EditText) activity.findViewById(R.id.customAppSearchEditText)).getCurrentTextColor());
        // A freshly built row from the adapter must also use the light text colour.
        assertEquals(light, ((TextView) apps.getAdapter().getView(0, null, apps)).getCurrentTextColor());
    }
}
