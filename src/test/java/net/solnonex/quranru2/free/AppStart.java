package net.solnonex.quranru2.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.DictionaryServer;

/**
 * The start (README): opens the app from its launcher intent with the stand-in dictionary server
 * running, saves a screenshot of each screen it opens under target/screenshots, presses Install
 * and follows the app to its main screen. Not part of the test run: mvn test -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        // The server runs before the launcher screen opens and is stopped when the test ends.
        DictionaryServer.start();
        // Storage is mounted and the network reported available before any screen checks them.
        Device.storageAndNetwork(true);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first activity that answers the launcher intent is used, so the test follows the
        // manifest rather than a fixed class.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Class<? extends Activity> launcherClass = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcherClass, launcher).setup().get();
        Device.screenshot(activity, "1-launcher");
        System.out.println("Launcher: " + ((TextView) activity.findViewById(R.id.db_download_zipsizetext)).getText());

        ((Button) activity.findViewById(R.id.db_download_buttonInstall)).performClick();
        Device.screenshot(activity, "2-installing");
        // Device.waitFor runs the looper for up to 30 s until the download screen finishes itself.
        Device.waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The next screen is built from the very intent the finished screen started.
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        Device.screenshot(main, "3-main");
        System.out.println("Main screen: " + ((TextView) main.findViewById(R.id.main_topTextView)).getText());
        DictionaryServer.stop();
    }
}
