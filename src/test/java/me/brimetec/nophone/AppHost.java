/*
 * Static helpers shared by the Robolectric tests. app and preferences give the application context
 * and the shared preferences file named by save_shared_preference, so tests can seed and read
 * values under the app's string-resource keys. start sends an explicit Intent only after checking
 * that the manifest resolves it. installApp registers fake installed apps that the screens can
 * find. waitUntil pumps the main looper while background work finishes. Tests call installApp
 * before start so a new screen sees the apps, and call waitUntil after start when a screen fills
 * its list asynchronously.
 */
package me.brimetec.nophone;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

/** Starts the app's screens as Android does, from an Intent that the manifest resolves. */
public final class AppHost {
    /**
     * Holds static helpers only and is never instantiated.
     */
    private AppHost() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences preferences() {
        return app().getSharedPreferences(app().getString(R.string.save_shared_preference), Context.MODE_PRIVATE);
    }

    public static <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
        // Points the Intent at this app's own class, which makes it explicit.
        intent.setClassName(app(), screen.getName());
        // resolveActivity returns null for an activity the manifest does not declare, so the test
        // fails with the class name.
        assertNotNull("not declared in the manifest: " + screen.getName(),
                app().getPackageManager().resolveActivity(intent, 0));
        // setup runs the activity through create, start, resume and visible, so its views exist
        // when this returns.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Installs an app whose one activity answers the filter. */
    public static void installApp(String packageName, String label, IntentFilter filter) {
        ShadowPackageManager packageManager = shadowOf(app().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // The nonLocalizedLabel is the name the package manager reports as the app's label.
        info.applicationInfo.nonLocalizedLabel = label;
        packageManager.installPackage(info);
        // The one activity is named after the package, for example org.example.camera.Main.
        ComponentName activity = new ComponentName(packageName, packageName + ".Main");
        // The activity is registered first so the filter has an activity to attach to.
        packageManager.addActivityIfNotPresent(activity);
        packageManager.addIntentFilterForActivity(activity, filter);
    }

    /** Runs the main looper until the condition holds, while background threads do their work. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds with a 10 ms sleep allow about five seconds before the test fails.
        for (int i = 0; i < 500; i++) {
            // Runs the tasks that background threads posted to the main thread, so their results
            // can reach the views.
            shadowOf(Looper.getMainLooper()).idle();
            // Checked before sleeping, so a condition that already holds returns without delay.
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }
}
