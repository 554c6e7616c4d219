/*
 * Drives IntroPanel from the launcher: the first start with no city, its buttons, the info dialog
 * and help number, the exit flag and how the login button depends on the chosen city. Each test
 * chooses a city through the options list before launching, except the first, which shows how that
 * choice comes about. Clicks are checked through the intent each one starts, taken in order by
 * started.
 */
package it.torino.ciclopi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The main menu (IntroPanel), from the app's start. */
public class MainMenuTest extends AppTest {

	@Test
	public void firstStartFetchesTheCitiesAndOpensTheOptions() throws Exception {
		launch();
		// With no city stored, the menu shows a waiting dialog while the city list is fetched; it
		// is taken right after launch, before the looper runs.
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		waitFor(() -> !wait.isShowing());
		// Nothing is started until the list has arrived and the dialog has closed.
		assertNull("the city list came first", shadowOf(app).getNextStartedActivity());

		Intent options = started("it.torino.ciclopi.ACTION_SHOW_OPTIONS");
		assertEquals("it.torino.ciclopi.ACTION_SHOW_MAIN_MENU", options.getStringExtra("previous_activity"));
		ListActivity panel = open(options);
		// Choosing row 0 stores the city's id, its name and its extended and mechanic-lock flags,
		// then starts the menu again.
		panel.getListView().performItemClick(null, 0, 0);
		assertEquals("5055", preferences.getCity());
		assertEquals("Torino", preferences.get("CITY_DES"));
		assertTrue(preferences.isExtendedEnabled() && preferences.hasMechanicLockStations());
		started("it.torino.ciclopi.ACTION_SHOW_MAIN_MENU");
	}

	@Test
	public void buttonsOpenStationsMapAndOptions() throws Exception {
		chooseCity(0);
		IntroPanel menu = launch();
		// Each click is checked before the next, since started takes intents in the order they
		// were started.
		menu.findViewById(R.id.intro_station_button).performClick();
		started("it.torino.ciclopi.ACTION_SHOW_STATION_LIST");
		menu.findViewById(R.id.intro_map_button).performClick();
		started("it.torino.ciclopi.ACTION_SHOW_STATION_MAP");
		menu.findViewById(R.id.intro_city_change).performClick();
		assertEquals("it.torino.ciclopi.ACTION_SHOW_MAIN_MENU",
				started("it.torino.ciclopi.ACTION_SHOW_OPTIONS").getStringExtra("previous_activity"));
	}

	@Test
	public void infoLinkAndHelpNumber() throws Exception {
		chooseCity(0);
		IntroPanel menu = launch();
		menu.findViewById(R.id.intro_info_button).performClick();
		ViewGroup info = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// The link is the second child of the dialog's view, so this depends on that layout order.
		info.getChildAt(1).performClick();
		assertEquals("http://www.maker.example", started(Intent.ACTION_VIEW).getDataString());

		menu.findViewById(R.id.help_number).performClick();
		assertEquals("tel:800000000", started(Intent.ACTION_DIAL).getDataString());
	}

	@Test
	public void exitIsKeptUntilTheNextStart() throws Exception {
		chooseCity(0);
		IntroPanel menu = launch();
		menu.findViewById(R.id.exit).performClick();
		// Exit finishes the menu and leaves the EXIT key in the preferences; while it is there,
		// any panel finishes as soon as it opens.
		assertTrue(menu.isFinishing());
		assertTrue(preferences.containsKey("EXIT"));
		assertTrue("a panel opened after the exit closes", open("it.torino.ciclopi.ACTION_SHOW_INTRO_LOGIN").isFinishing());

		// Launching again removes the key, so the app works after an exit.
		launch();
		assertFalse(preferences.containsKey("EXIT"));
	}

	@Test
	public void loginNeedsACityWithExtendedMode() throws Exception {
		chooseCity(1);
		IntroPanel menu = launch();
		menu.findViewById(R.id.intro_login_button).performClick();
		// City row 1 lacks extended mode, so login shows the no_extended dialog instead of a
		// panel; its positive button dismisses it.
		dialog(R.string.no_extended).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		chooseCity(0);
		launch().findViewById(R.id.intro_login_button).performClick();
		started("it.torino.ciclopi.ACTION_SHOW_INTRO_LOGIN");

		preferences.setUsername("mario");
		preferences.setPassword("rossi");
		// With credentials stored, a fresh launch labels the login button with the user-info text.
		assertEquals(app.getString(R.string.button_userInfo), text(launch(), R.id.intro_login_button));
	}
}
