/*
 * The app's start as its host does it: under Robolectric, the activity that the manifest's
 * MAIN/LAUNCHER filter names, against the stand-in server on a free local port; prints what the
 * first screen shows. Run: mvn -q test -Dtest=AppStart
 */
package server;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.torino.ciclopi.engine.Preferences;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		BikeServer server = new BikeServer(0);
		Context app = RuntimeEnvironment.getApplication();
		Preferences.getInstance(app).set("SERVER_URL", "http://localhost:" + server.port() + "/");
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		System.out.println(screen.getClass().getSimpleName() + " shows:");
		print(screen.getWindow().getDecorView());
		server.stop();
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  [" + ((TextView) view).getText() + "]");
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i));
		}
	}
}
