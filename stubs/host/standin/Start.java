/*
 * The host's part of starting the app, as a phone does when the user taps the launcher icon:
 * the server stand-in is started, the manifest's permissions are granted as an installing user
 * would, the launcher activity is built with Robolectric (its Application first), the main
 * looper runs, and what the screen shows is printed. Run it with `mvn -q test -Dtest=Start`.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.AppServer;
import support.Ui;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        AppServer.start();
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        shadowOf(app).grantPermissions(pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Intent launch = pm.getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        Ui.idle();
        System.out.println("== " + launcher.getSimpleName() + " ==");
        for (String text : Ui.screen(screen)) System.out.println(text);
    }
}
