/*
 * Checks engine rules directly, without opening panels: the user data a login stores and clears,
 * the lock result's empty default, how position updates depend on references held by panels, the
 * network-error broadcast, the bounded stream read and the pressed tint of image buttons. Most
 * tests call a manager, then wait through waitFor for the server's answer to land in the
 * preferences or in StationManager.
 */
package it.torino.ciclopi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.MotionEvent;
import android.widget.ImageButton;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import it.torino.ciclopi.engine.LoginManager;
import it.torino.ciclopi.engine.PositionManager;
import it.torino.ciclopi.engine.StationManager;
import it.torino.ciclopi.engine.TurinBikeService;
import it.torino.ciclopi.ui.ImageButtonTouchListener;
import it.torino.ciclopi.ui.Transitions;
import it.torino.ciclopi.util.Util;

/** The rules of the engine that the panels rest on. */
public class EngineTest extends AppTest {

	@Test
	public void userDataBeforeAndAfterTheServersAnswer() {
		LoginManager login = LoginManager.getInstance(preferences);
		preferences.setUsername("mario");
		preferences.setPassword("rossi");
		// Before any answer the user data is a single empty string, which the waits below use as
		// the sign that no answer has come yet.
		assertArrayEquals(new String[] { "" }, preferences.getUserData());
		login.startChallenge_getUserData_lock_unlock(app);
		waitFor(() -> !preferences.getUserData()[0].isEmpty());
		// Name and email are the fields that BikeServer's challenge joins with §; bikes in charge
		// is 0 because the user has no ride recorded.
		assertArrayEquals(new String[] { "Mario Rossi", "mario@example.org" }, preferences.getUserData());
		assertEquals(0, preferences.getBikesInCharge());
		assertTrue(preferences.containsKey("has_subscription"));

		// The city is set before clearing so the last assertion can show that clearUserData keeps
		// it while credentials, bikes in charge (back to -1) and the subscription flag go.
		preferences.set("CITY_ID", 5055);
		preferences.clearUserData();
		assertFalse(preferences.isCredentialsSaved());
		assertEquals(-1, preferences.getBikesInCharge());
		assertFalse(preferences.containsKey("has_subscription"));
		assertArrayEquals(new String[] { "" }, preferences.getUserData());
		assertEquals("the city stays", "5055", preferences.getCity());

		preferences.setUsername("mario");
		preferences.setPassword("wrong");
		login.startChallenge_getUserData_lock_unlock(app);
		waitFor(() -> !preferences.getUserData()[0].isEmpty());
		// With a wrong password the server answers only the code 50, which the engine stores as
		// this single error entry.
		assertArrayEquals(new String[] { "user_data_error" }, preferences.getUserData());
	}

	@Test
	public void lockResultIsEmptyUntilTheServerAnswers() {
		// A missing key and an empty value both give an empty result, and the value is read from
		// the unlockBikeResult key.
		assertEquals("", preferences.getLockBikeResult());
		preferences.set("unlockBikeResult", "");
		assertEquals("", preferences.getLockBikeResult());
		preferences.set("unlockBikeResult", "1");
		assertEquals("1", preferences.getLockBikeResult());
	}

	@Test
	public void positionsReachTheHandlerWhilePanelsAreOnScreen() {
		preferences.set("CITY_ID", 5055);
		PositionManager positions = PositionManager.getInstance(app);
		StationManager stations = StationManager.getInstance(app);
		positions.setHandler(stations);
		// Stations load from the server in the background, so distances can only be checked once
		// 102 is known.
		waitFor(() -> stations.getStation("102") != null);
		// Two references, as if two panels were on screen; updates go on while at least one is
		// held.
		positions.addReference();
		positions.addReference();
		moveTo(VALENTINO);
		assertEquals(1.88, stations.getStation("102").distance, 0.02);

		// One reference remains, so the move to CASTELLO still reaches the handler and the
		// distance drops to 0.
		positions.removeReference();
		moveTo(CASTELLO);
		assertEquals(0, stations.getStation("102").distance, 0.001);

		// With no reference left the move is not handed on; reading the position afterwards passes
		// the last known one, VALENTINO, to the handler.
		positions.removeReference();
		moveTo(VALENTINO);
		assertEquals("no updates with no panel", 0, stations.getStation("102").distance, 0.001);
		assertNotNull(positions.getGpsPosition());
		assertEquals("the last known position is handed on", 1.88, stations.getStation("102").distance, 0.02);
	}

	@Test
	public void unreachableServerBroadcastsANetworkError() {
		// Stopped before any request, so every connection to the port is refused.
		server.stop();
		List<String> received = new ArrayList<String>();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent.getAction());
			}
		}, new IntentFilter(Transitions.ACTION_NETWORK_ERROR));
		TurinBikeService.getInstance().retriveCityList(app);
		// Creating the station manager starts its own fetch, the second request expected to fail.
		StationManager.getInstance(app);
		// Two broadcasts, one per failed request; fewer ends in the 45 s timeout.
		waitFor(() -> received.size() == 2);
	}

	@Test
	public void knownStreamTakesNoMoreThanItsBufferHolds() throws Exception {
		// With 10 as the second argument and 50 bytes offered, the read is expected to give back
		// 20 bytes, not the whole stream.
		assertEquals(20, Util.readFromKnownStream(new ByteArrayInputStream(new byte[50]), 10).length);
	}

	@Test
	public void imageButtonIsTintedWhilePressed() {
		ImageButton button = new ImageButton(app);
		ImageButtonTouchListener listener = new ImageButtonTouchListener(button);
		// Returning false leaves the press unconsumed, so the button still handles its own click;
		// the tint is set on the press and cleared on release.
		assertFalse(listener.onTouch(button, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)));
		assertNotNull(button.getColorFilter());
		listener.onTouch(button, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertNull(button.getColorFilter());
	}
}
