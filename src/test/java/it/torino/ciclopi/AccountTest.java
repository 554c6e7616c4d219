/*
 * Drives the login, unlock, lock, subscription and trip panels through intents and clicks. Each
 * test checks the widgets, the preferences, and the records the server object keeps (stations,
 * rides, trips, subscriptions). Answers arrive on background threads, so the tests wait on a
 * dialog, a started intent or a waitFor condition before asserting. Each test sets the city and
 * credentials it needs.
 */
package it.torino.ciclopi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import it.torino.ciclopi.engine.LoginManager;
import it.torino.ciclopi.engine.StationManager;

/** Login, unlock, lock, subscriptions and trips against the stand-in server. */
public class AccountTest extends AppTest {

	/**
	 * Clicking save sends the request but does not wait; callers wait on a dialog or a started
	 * intent afterwards.
	 */
	private static void enter(Activity login, String username, String password) {
		((EditText) login.findViewById(R.id.loginUsername)).setText(username);
		((EditText) login.findViewById(R.id.loginPassword)).setText(password);
		login.findViewById(R.id.login_save_button).performClick();
	}

	/**
	 * Returns View.VISIBLE, View.GONE or View.INVISIBLE, for comparison against those constants.
	 */
	private static int shown(Activity panel, int id) {
		return panel.findViewById(id).getVisibility();
	}

	/**
	 * The seat goes in bike_number, and the unlock button's text ends with that number.
	 */
	private Intent unlockLogin(int seat) {
		return new Intent("it.torino.ciclopi.ACTION_SHOW_UNLOCK_LOGIN").putExtra("station_id", "101")
				.putExtra("bike_number", seat);
	}

	@Test
	public void loginStoresTheUserDataOrRefusesWrongCredentials() throws Exception {
		chooseCity(0);
		Activity login = open("it.torino.ciclopi.ACTION_SHOW_INTRO_LOGIN");
		assertEquals("Torino", text(login, R.id.login_city));
		enter(login, "mario", "");
		// An empty password is refused on the device; the loop checks that no progress dialog
		// appeared, meaning no request was sent.
		dialog(R.string.wrong_credentials).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse("no request for an empty field", dialog instanceof ProgressDialog);
		}

		enter(login, "anna", "wrong");
		dialog(R.string.wrong_credentials);
		// After the refusal the stored password reads "", so the wrong password is not kept.
		assertEquals("", preferences.getPassword());
		assertEquals(View.VISIBLE, shown(login, R.id.login_new_user));
		assertEquals(View.GONE, shown(login, R.id.login_logoutButton));

		enter(login, "anna", "bianchi");
		started("it.torino.ciclopi.ACTION_SHOW_USERDATA");
		assertEquals("Anna Bianchi", preferences.getUserData()[0]);
		// Reopened while logged in: the username appears in the second field and save is hidden.
		// Trip-list visibility differs between the two accounts; for the second account save shows
		// the card-info label.
		login = open("it.torino.ciclopi.ACTION_SHOW_INTRO_LOGIN");
		assertEquals("anna", text(login, R.id.loginUsername2));
		assertEquals(View.GONE, shown(login, R.id.login_tour_list));
		assertEquals(View.GONE, shown(login, R.id.login_save_button));

		// Logs out and logs in as another account on the same panel instance.
		login.findViewById(R.id.login_logoutButton).performClick();
		enter(login, "mario", "rossi");
		started("it.torino.ciclopi.ACTION_SHOW_USERDATA");
		login = open("it.torino.ciclopi.ACTION_SHOW_INTRO_LOGIN");
		assertEquals(View.VISIBLE, shown(login, R.id.login_tour_list));
		assertEquals(app.getString(R.string.button_cardInfo), text(login, R.id.login_save_button));
	}

	@Test
	public void unlockLoginUnlocksTheBike() throws Exception {
		chooseCity(0);
		// The challenge sends this station together with the seat from the intent.
		StationManager.getInstance(app).setCurrentStation("101");
		Activity login = open(unlockLogin(3));
		assertEquals(app.getString(R.string.button_unlockBike) + " 3", text(login, R.id.login_save_button));
		enter(login, "mario", "rossi");
		// A seat the station lacks gives the not-existent result, and the button is enabled again
		// for a retry.
		dialog(R.string.RES_BIKE_NOT_EXISTENT).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(login.findViewById(R.id.login_save_button).isEnabled());
		enter(login, "mario", "wrong");
		dialog(R.string.RES_NOT_AUTHORIZED);
		// A result code sent by broadcast to the panel is shown as the general error dialog.
		app.sendBroadcast(new Intent("MESSAGES_LOGINPANEL").putExtra("it.torino.ciclopi.ACTION_UNLOCK_BIKE_RESULT", "59"));
		dialog(R.string.RES_GENERAL_ERROR);

		enter(open(unlockLogin(1)), "mario", "rossi");
		// A real seat unlocks: OK leads to the main menu, the server's pattern for that station
		// loses the bike, and a ride is open.
		dialog(R.string.RES_OK).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		started("it.torino.ciclopi.ACTION_SHOW_MAIN_MENU");
		assertEquals("040x00", server.stations.get("101")[7]);
		assertTrue(server.rides.containsKey("mario"));
	}

	/** Anna has a bike in charge: the app learns it from the server. */
	private StationManager withAnnasBike(String station) {
		// The challenge runs without choosing a seat, so it only fetches user data. The wait on
		// bikes in charge confirms the answer arrived. The second wait is needed because
		// getStation returns null until the station list loads.
		preferences.setUsername("anna");
		preferences.setPassword("bianchi");
		LoginManager.getInstance(preferences).startChallenge_getUserData_lock_unlock(app);
		waitFor(() -> preferences.getBikesInCharge() == 1);
		StationManager stations = StationManager.getInstance(app);
		waitFor(() -> stations.getStation(station) != null);
		stations.setCurrentStation(station);
		return stations;
	}

	@Test
	public void lockEndsTheRideAtAFreeSeat() throws Exception {
		chooseCity(0);
		withAnnasBike("102");
		StationUnlockPanel unlock = open("it.torino.ciclopi.ACTION_SHOW_UNLOCK");
		GridView grid = unlock.findViewById(R.id.unlock_grid);
		int green = R.drawable.menu_bike_gree, grey = R.drawable.menu_bike_grey;
		// With a bike in charge, free seats show green and can be chosen, while the occupied first
		// seat shows grey.
		assertEquals("free seats can be chosen", Arrays.asList(grey, green, green, green, 0),
				StationsTest.seats(grid, 5));
		// Choosing seat index 1 shows the polling confirmation, then the lock result. Afterwards
		// bikes in charge is 0, the station pattern has a bike at that seat, and the last trip
		// records the user and both stations.
		grid.performItemClick(null, 1, 0);
		dialog(R.string.lock_bike_command_ok_start_polling).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		dialog(R.string.lock_bike_ok);
		assertEquals(0, preferences.getBikesInCharge());
		assertEquals("4400", server.stations.get("102")[7]);
		String[] trip = server.trips.get(server.trips.size() - 1);
		assertEquals(Arrays.asList("anna", "Castello", "Castello"), Arrays.asList(trip[1], trip[5], trip[6]));
	}

	@Test
	public void stationsWithoutMechanicalLocksLockByThemselves() throws Exception {
		// This city's mechanic flag is not "1", so choosing a seat only shows the autolock toast.
		chooseCity(1);
		withAnnasBike("201");
		StationUnlockPanel unlock = open("it.torino.ciclopi.ACTION_SHOW_UNLOCK");
		((GridView) unlock.findViewById(R.id.unlock_grid)).performItemClick(null, 1, 0);
		assertEquals(app.getString(R.string.autolock), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginButtonsLeadOn() throws Exception {
		// No city is chosen here; the buttons only navigate. Logout clears the credentials, and
		// back goes to the main menu or, from the unlock login, to the station details with its
		// id.
		preferences.setUsername("mario");
		preferences.setPassword("rossi");
		preferences.set("has_subscription", "true");
		Activity login = open("it.torino.ciclopi.ACTION_SHOW_INTRO_LOGIN");
		login.findViewById(R.id.login_buy_subscription).performClick();
		started("it.torino.ciclopi.ACTION_SHOW_SUBSCRIPTION_LIST");
		login.findViewById(R.id.login_tour_list).performClick();
		started("it.torino.ciclopi.ACTION_SHOW_TOUR_LIST");
		login.findViewById(R.id.login_logoutButton).performClick();
		assertFalse(preferences.isCredentialsSaved());
		assertEquals(View.VISIBLE, shown(login, R.id.login_new_user));
		login.findViewById(R.id.login_new_user).performClick();
		started("it.torino.ciclopi.ACTION_SHOW_CREATE_USER_APP");
		login.onBackPressed();
		started("it.torino.ciclopi.ACTION_SHOW_MAIN_MENU");

		open(unlockLogin(1)).onBackPressed();
		assertEquals("101", started("it.torino.ciclopi.ACTION_SHOW_STATION_DETAILS").getStringExtra("station_id"));
	}

	@Test
	public void subscriptionsOfTheCityLeadToPayment() throws Exception {
		chooseCity(0);
		preferences.setUsername("mario");
		// An extra offer with empty payment fields is still listed, which makes three rows.
		server.subscriptions.add(new String[] { "subscription", "5055", "S3", "Giornaliero", "Un giorno di corse",
				"2.00", "0.00", "1", "Torino", "", "", "", "" });
		ListActivity list = open("it.torino.ciclopi.ACTION_SHOW_SUBSCRIPTION_LIST");
		waitFor(() -> list.getListAdapter() != null);
		assertEquals("one with no payment keys too", 3, list.getListAdapter().getCount());
		assertEquals("Annuale", row(list, 0, R.id.itemSubscriptionName));
		assertEquals("Un anno di corse", row(list, 0, R.id.itemSubscriptionDescr));
		// The list adds the currency sign; the detail shows the bare amount.
		assertEquals("36.00€", row(list, 0, R.id.itemSubscriptionCost));

		list.getListView().performItemClick(null, 0, 0);
		Intent chosen = started("it.torino.ciclopi.ACTION_SHOW_SUBSCRIPTION_DETAILS");
		Activity detail = open(chosen);
		assertEquals("Annuale", text(detail, R.id.subscription_name));
		assertEquals("Un anno di corse", text(detail, R.id.subscription_description));
		assertEquals("36.00", text(detail, R.id.subscription_total_cost));
		detail.findViewById(R.id.button_creditCard).performClick();
		// The subscription id passes unchanged from the list to the detail panel and then to the
		// payment panel.
		assertEquals(chosen.getStringExtra("subcription_id"),
				started("it.torino.ciclopi.ACTION_SHOW_BRAINTREE").getStringExtra("subcription_id"));
		detail.onBackPressed();
		started("it.torino.ciclopi.ACTION_SHOW_SUBSCRIPTION_LIST");

		// The other city has no offers, which produces the no_subscriptions dialog.
		chooseCity(1);
		open("it.torino.ciclopi.ACTION_SHOW_SUBSCRIPTION_LIST");
		dialog(R.string.no_subscriptions);
	}

	@Test
	public void tripsOfTheUser() throws Exception {
		preferences.setUsername("mario");
		preferences.setPassword("rossi");
		ListActivity list = open("it.torino.ciclopi.ACTION_SHOW_TOUR_LIST");
		waitFor(() -> list.getListAdapter() != null);
		assertEquals(2, list.getListAdapter().getCount());
		assertEquals("Porta Nuova", row(list, 0, R.id.itemTourStation));
		// Each row shows the return date and time.
		assertEquals("2026-12-01 08:25", row(list, 0, R.id.itemTourDateTimeRet));

		list.getListView().performItemClick(null, 0, 0);
		Activity detail = open(started("it.torino.ciclopi.ACTION_SHOW_TOUR_DETAILS"));
		assertEquals("Porta Nuova", text(detail, R.id.pickup_station));
		assertEquals("Castello", text(detail, R.id.return_staton));
		assertEquals("2026-12-01 08:00", text(detail, R.id.pickup_date));
		assertEquals("2026-12-01 08:25", text(detail, R.id.return_date));
		assertEquals("25 min", text(detail, R.id.time_value));
		assertEquals("0.00 €", text(detail, R.id.cash_value));
		// After removing a trip on the server, reopening shows one row, because fetch clears
		// tourListResult before every request.
		server.trips.remove(1);
		ListActivity one = open("it.torino.ciclopi.ACTION_SHOW_TOUR_LIST");
		waitFor(() -> one.getListAdapter() != null);
		assertEquals(1, one.getListAdapter().getCount());

		// An account with no trips gets an empty answer, shown as the tour_no_data dialog.
		preferences.setUsername("anna");
		preferences.setPassword("bianchi");
		open("it.torino.ciclopi.ACTION_SHOW_TOUR_LIST");
		dialog(R.string.tour_no_data);
	}

	@Test
	public void requestsTimeOutWhenTheServerDoesNotAnswer() throws Exception {
		// With the server stopped, all three requests fail: the unlock button comes back enabled
		// with the same text, and exactly three time-out dialogs appear.
		server.stop();
		Activity login = open(unlockLogin(1));
		enter(login, "mario", "rossi");
		open("it.torino.ciclopi.ACTION_SHOW_SUBSCRIPTION_LIST");
		open("it.torino.ciclopi.ACTION_SHOW_TOUR_LIST");
		dialog(R.string.tour_no_data);
		waitFor(() -> login.findViewById(R.id.login_save_button).isEnabled());
		assertEquals("the unlock can be tried again", app.getString(R.string.button_unlockBike) + " 1",
				text(login, R.id.login_save_button));
		int timeOuts = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && app.getString(R.string.network_error_time_out)
					.contentEquals(shadowOf((AlertDialog) dialog).getMessage())) {
				timeOuts++;
			}
		}
		assertEquals("the subscription list's, the trip list's and the unlock's", 3, timeOuts);
	}
}
