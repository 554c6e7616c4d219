/*
 * Gives each app test a running BikeServer on a free loopback port, with the app's preferences
 * pointed at it, and helpers that drive the app as a user would. The app's background work reaches
 * the tests through the main looper, so every helper that waits runs it in steps through waitFor
 * until a condition holds or 45 seconds pass. started takes launched activities one at a time from
 * Robolectric's queue, and open builds whichever activity the manifest resolves for an intent, so
 * a test usually clicks, calls started and then opens the intent it got.
 */
package it.torino.ciclopi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import it.torino.ciclopi.engine.Preferences;
import it.torino.ciclopi.engine.TurinBikeService;
import server.BikeServer;

/** Each test runs the app against its own stand-in server on a free local port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected BikeServer server;
	protected Application app;
	protected Preferences preferences;

	@Before
	public void startServer() throws Exception {
		server = new BikeServer(0);
		app = RuntimeEnvironment.getApplication();
		preferences = Preferences.getInstance(app);
		// The port differs in each test, so the address is set anew every time, before any panel
		// or engine call.
		preferences.set("SERVER_URL", "http://localhost:" + server.port() + "/");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Latitude and longitude in degrees; the two share almost one longitude and lie 0.0169 degrees
	 * of latitude apart, about 1.88 km, the distance the tests expect between them.
	 */
	static final double[] CASTELLO = { 45.0712, 7.6855 };
	static final double[] VALENTINO = { 45.0543, 7.6852 };

	/** The device is at the place given. */
	protected void moveTo(double[] place) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(place[0]);
		location.setLongitude(place[1]);
		// Updates come at most every 10 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		// Stamped after the idle, so the fix carries the clock as moved on by 11 s rather than the
		// time before it.
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		// A condition that holds at once makes waitFor idle the main looper a single time, so the
		// location's delivery and what it posts run before the caller goes on.
		waitFor(() -> true);
	}

	/** Runs the main looper until the condition holds. */
	protected void waitFor(BooleanSupplier condition) {
		// A wall-clock limit, since the server answers from its own thread in real time, which
		// idling the looper does not advance.
		long end = System.currentTimeMillis() + 45000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// Checked after the condition, so a condition met on the last pass still counts.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The next activity the app starts, checked to have the action given. */
	protected Intent started(String action) {
		// A one-element array, because the lambda may only capture effectively final locals yet
		// has to hand back the intent it found.
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each call consumes the next
		// started activity in order, and an earlier intent left unchecked makes the action check
		// fail.
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(action, next[0].getAction());
		return next[0];
	}

	/** Opens the panel that the manifest registers for the intent's action. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T open(Intent intent) throws Exception {
		// When no activity answers the action, the result is null and the next line fails with a
		// NullPointerException.
		ResolveInfo panel = app.getPackageManager().resolveActivity(intent, 0);
		// setup() creates, starts, resumes and shows the activity; the cast is unchecked, so a T
		// that doesn't match the resolved class fails where the caller assigns it.
		return (T) Robolectric.buildActivity(Class.forName(panel.activityInfo.name).asSubclass(Activity.class), intent)
				.setup().get();
	}

	protected <T extends Activity> T open(String action) throws Exception {
		return open(new Intent(action));
	}

	/** The app's start, from the manifest's launcher. */
	protected IntroPanel launch() throws Exception {
		return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Chooses the city in the given row of the options screen, as a user does. */
	protected void chooseCity(int row) throws Exception {
		// The options list shows the cities, so they are fetched and awaited first.
		TurinBikeService.getInstance().retriveCityList(app);
		waitFor(() -> TurinBikeService.getInstance().getCityList().size() > 0);
		ListActivity options = open(new Intent("it.torino.ciclopi.ACTION_SHOW_OPTIONS")
				.putExtra(OptionsPanel.PREVIOUS_ACTIVITY_KEY, "it.torino.ciclopi.ACTION_SHOW_MAIN_MENU"));
		options.getListView().performItemClick(null, row, 0);
		started("it.torino.ciclopi.ACTION_SHOW_MAIN_MENU");
	}

	/** Waits for the alert dialog with the message given, and returns it. */
	protected AlertDialog dialog(int message) {
		// Compared as text, since the dialog's message is a CharSequence; an older dialog with
		// another message is waited past.
		String text = app.getString(message);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& text.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static String text(Activity panel, int id) {
		return ((TextView) panel.findViewById(id)).getText().toString();
	}

	/** The text of a view in row i of a list panel. */
	protected static String row(ListActivity panel, int i, int id) {
		// Builds the row's view afresh with no view to reuse, so it shows the adapter's data even
		// before the list is laid out.
		return ((TextView) panel.getListAdapter().getView(i, null, panel.getListView()).findViewById(id)).getText()
				.toString();
	}
}
