/*
 * Checks the station list, its refresh, settings and back buttons, the two orders of the stations
 * and the unlock grid of one station, against the stations BikeServer serves. Positions come from
 * moveTo, so distances and the distance order follow from CASTELLO and VALENTINO. One test changes
 * the server's seat pattern to show that a refresh fetches again. Lists are read row by row
 * through their adapters, with row and seats building each view afresh.
 */
package it.torino.ciclopi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import it.torino.ciclopi.engine.Preferences;
import it.torino.ciclopi.engine.StationManager;
import it.torino.ciclopi.objects.Station;

/** The station list, the unlock grid and the rules they rest on. */
public class StationsTest extends AppTest {

	@Test
	public void listShowsTheStationsFromThePosition() throws Exception {
		chooseCity(0);
		IntroPanel menu = launch();
		// The position is set before the list opens, so the stations already have distances when
		// it fills.
		moveTo(CASTELLO);
		menu.findViewById(R.id.intro_station_button).performClick();
		ListActivity list = open(started("it.torino.ciclopi.ACTION_SHOW_STATION_LIST"));
		// Three stations are served for the chosen city; the wait covers their fetch.
		waitFor(() -> list.getListAdapter().getCount() == 3);
		assertEquals("Castello", row(list, 0, R.id.itemStationName));
		assertEquals("Piazza Castello 1", row(list, 0, R.id.itemStationAddress));
		assertEquals("1", row(list, 0, R.id.itemGreenCount));
		assertEquals("3", row(list, 0, R.id.itemGreyCount));
		// Castello is at the device's position, hence 0.0 m, and the list runs nearest first, with
		// Porta Nuova next at 1.1 km.
		assertEquals("0.0 m", row(list, 0, R.id.itemDistance));
		assertEquals("Porta Nuova", row(list, 1, R.id.itemStationName));
		assertEquals("1.1 km", row(list, 1, R.id.itemDistance));

		list.getListView().performItemClick(null, 1, 0);
		// The details intent carries the clicked station's id; row 1, Porta Nuova, is 101.
		assertEquals("101", started("it.torino.ciclopi.ACTION_SHOW_STATION_DETAILS").getStringExtra("station_id"));
	}

	@Test
	public void refreshSettingsAndBack() throws Exception {
		chooseCity(0);
		// Name order is set before launch, so Castello is row 0 whatever the position.
		preferences.set("ORDER_MODE", Preferences.ORDER_BY_NAME);
		launch();
		ListActivity list = open("it.torino.ciclopi.ACTION_SHOW_STATION_LIST");
		waitFor(() -> list.getListAdapter().getCount() == 3);
		assertEquals("1", row(list, 0, R.id.itemGreenCount));

		// Field 7 is the seat pattern that the server's seat method reads, where '4' marks a seat
		// holding a bike; four of them turn the green count from 1 to 4 once the list fetches
		// again.
		server.stations.get("102")[7] = "4444";
		// The waiting dialog shows at once, before the looper runs; the new count appears only
		// after the fetch.
		shadowOf(list).getOptionsMenu().performIdentifierAction(StationListPanel.MENU_ITEM_REFRESH, 0);
		assertEquals(true, ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> row(list, 0, R.id.itemGreenCount).equals("4"));

		list.findViewById(R.id.list_settings_button).performClick();
		// The settings button passes the list's own action as the panel to return to.
		assertEquals("it.torino.ciclopi.ACTION_SHOW_STATION_LIST",
				started("it.torino.ciclopi.ACTION_SHOW_OPTIONS").getStringExtra("previous_activity"));
		list.findViewById(R.id.list_intro_button).performClick();
		started("it.torino.ciclopi.ACTION_SHOW_MAIN_MENU");
	}

	@Test
	public void stationsAreOrderedByDistanceOrByName() throws Exception {
		chooseCity(0);
		launch();
		moveTo(VALENTINO);
		StationManager stations = StationManager.getInstance(app);
		waitFor(() -> stations.getStation("103") != null);
		assertEquals(Arrays.asList("Valentino", "Porta Nuova", "Castello"),
				names(stations.getStationList(preferences.getOrderMode(), false)));
		assertEquals(1.88, stations.getStation("102").distance, 0.02);

		ListActivity options = open(new Intent("it.torino.ciclopi.ACTION_SHOW_OPTIONS")
				.putExtra(OptionsPanel.PREVIOUS_ACTIVITY_KEY, "it.torino.ciclopi.ACTION_SHOW_STATION_LIST"));
		// The click stores the order mode at once, so getOrderMode read right after gives name
		// order.
		options.findViewById(R.id.options_order_name).performClick();
		List<Station> byName = stations.getStationList(preferences.getOrderMode(), false);
		assertEquals(Arrays.asList("Castello", "Porta Nuova", "Valentino"), names(byName));
		// getLastStationList gives back the same list object the last getStationList call built,
		// not a copy.
		assertSame(byName, stations.getLastStationList(false));
	}

	private static List<String> names(List<Station> stations) {
		List<String> names = new ArrayList<String>();
		for (Station station : stations) {
			names.add(station.name);
		}
		return names;
	}

	@Test
	public void unlockGridShowsTheSeatsAndAsksForABike() throws Exception {
		chooseCity(0);
		StationManager stations = StationManager.getInstance(app);
		waitFor(() -> stations.getStation("101") != null);
		// The unlock panel shows the current station, so it is set before opening; 101 is Porta
		// Nuova.
		stations.setCurrentStation("101");
		StationUnlockPanel unlock = open("it.torino.ciclopi.ACTION_SHOW_UNLOCK");
		assertEquals("Porta Nuova", text(unlock, R.id.unlockStationName));
		GridView grid = unlock.findViewById(R.id.unlock_grid);
		int green = R.drawable.menu_bike_gree, grey = R.drawable.menu_bike_grey;
		// Seven cells: green for a bike that can be taken, grey for one that can't, 0 for a hidden
		// cell.
		assertEquals(Arrays.asList(green, green, grey, 0, grey, grey, 0), seats(grid, 7));

		grid.performItemClick(null, 0, 0);
		Intent login = started("it.torino.ciclopi.ACTION_SHOW_UNLOCK_LOGIN");
		assertEquals("101", login.getStringExtra("station_id"));
		// The bike number is the clicked position plus one: cell 0 asks for bike 1.
		assertEquals(1, login.getIntExtra("bike_number", 0));
		grid.performItemClick(null, 2, 0);
		// Cell 2 is grey, so a toast names bike 3 and no activity starts.
		assertEquals("Bike 3 not available.", ShadowToast.getTextOfLatestToast());
		grid.performItemClick(null, 6, 0);
		// Cell 6 is hidden, so the toast from cell 2 is still the latest.
		assertEquals("a hidden cell does nothing", "Bike 3 not available.", ShadowToast.getTextOfLatestToast());

		unlock.onBackPressed();
		// Back goes to the station's details, whatever panel came before.
		assertEquals("101", started("it.torino.ciclopi.ACTION_SHOW_STATION_DETAILS").getStringExtra("station_id"));

		// An id the server doesn't know gives an empty grid, yet back still passes that id on.
		stations.setCurrentStation("999");
		StationUnlockPanel unknown = open("it.torino.ciclopi.ACTION_SHOW_UNLOCK");
		assertEquals(0, ((GridView) unknown.findViewById(R.id.unlock_grid)).getCount());
		unknown.onBackPressed();
		assertEquals("999", started("it.torino.ciclopi.ACTION_SHOW_STATION_DETAILS").getStringExtra("station_id"));
	}

	/** The image each of the first seats shows, 0 for a hidden one. */
	static List<Integer> seats(GridView grid, int count) {
		List<Integer> seats = new ArrayList<Integer>();
		for (int i = 0; i < count; i++) {
			// Each cell is built afresh with no view to reuse; getCreatedFromResId gives the
			// drawable resource the image was loaded from.
			ImageView image = grid.getAdapter().getView(i, null, grid).findViewById(R.id.unlock_icon_image);
			seats.add(image.getVisibility() == View.VISIBLE ? shadowOf(image.getDrawable()).getCreatedFromResId() : 0);
		}
		return seats;
	}
}
