/*
 * Runs the bike-sharing app's start screen. On creation it clears the EXIT flag, either fixes or
 * asks for a city, wires the buttons, requests the city list and makes the station manager the
 * position manager's handler. Most navigation buttons go through startActivityWithProgressBar,
 * which shows a wait dialog, sleeps on a background thread and then starts the target screen.
 * Starting another screen sets changedPanel, so the next onPause finishes this activity. A
 * broadcast receiver registered in init dismisses the wait dialog when the city list arrives, and
 * onStart and onStop keep the position manager's reference count paired.
 */
package it.torino.ciclopi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import it.torino.ciclopi.engine.PositionManager;
import it.torino.ciclopi.engine.Preferences;
import it.torino.ciclopi.engine.StationManager;
import it.torino.ciclopi.engine.TurinBikeService;
import it.torino.ciclopi.ui.DialogManager;
import it.torino.ciclopi.util.Log;

public class IntroPanel extends Activity {

	private ProgressDialog progressDialog;

	/**
	 * Anonymous listeners below use this field where a bare this would refer to the listener
	 * itself.
	 */
	private Context context = this;

	/**
	 * Written both by UI-thread click handlers and by the background thread in
	 * startActivityWithProgressBar; onPause reads it to decide whether to finish.
	 */
	private boolean changedPanel = false;

	private final static String LABEL = IntroPanel.class.getSimpleName();

	private BroadcastReceiver intentReceiver = null;

	private static final String URL_ARCNOS = "http://www.maker.example";
	private static final Uri URI_ARCNOS = Uri.parse(URL_ARCNOS);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v(LABEL, "+1) onCreate() \t" + hashCode());
		super.onCreate(savedInstanceState);

		setContentView(R.layout.intro);

		// Clears the flag that close() stores, so a new launch does not start with it already set.
		Preferences.getInstance(context).removeKey("EXIT");

		// If any step of init throws, the main menu action is started instead and the rest of init
		// is skipped.
		try {
			init();
		} catch (Exception e) {
			startActivity(new Intent("it.torino.ciclopi.ACTION_SHOW_MAIN_MENU"));
		}

	}

	@SuppressWarnings("unused")
	private void test() {
		Log.i(LABEL, "TEST");
	}

	/**
	 * With no saved CITY_ID, the options screen opens after a 10000 ms wait so a city can be
	 * chosen; otherwise the saved id is only logged.
	 */
	private void checkCity() {
		String city_id = Preferences.getInstance(context).get("CITY_ID");
		if (city_id == null) {
			startActivityWithProgressBar("it.torino.ciclopi.ACTION_SHOW_OPTIONS", 10000l);
		} else {
			Log.d(LABEL, "Get Saved City:" + city_id);
		}
	}

	/**
	 * The Mobike branch stores city 5055 before configUiControls runs, and that same variant later
	 * compares the city with "5055", so this order matters.
	 */
	private void init() {

		// Check to see if the application is from Mobike
		if (!getString(R.string.app_name).equalsIgnoreCase("Mobike")) {
			checkCity();
		} else {
			Preferences.getInstance(context)
					.set("CITY_ID", 5055);
		}

		configUiControls();

		TurinBikeService.getInstance().retriveCityList(context);

		PositionManager positionManager = PositionManager.getInstance(this);
		StationManager stationManager = StationManager.getInstance(this);
		positionManager.setHandler(stationManager);

		IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction("it.torino.ciclopi.ACTION_NETWORK_ERROR");
		intentFilter.addAction("it.torino.ciclopi.ACTION_CITY_UPDATE");

		// Only ACTION_CITY_UPDATE, outside the Mobike variant and with a dialog present, dismisses
		// the wait dialog; ACTION_NETWORK_ERROR is only logged.
		intentReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				Log.d(LABEL, "Received intent: " + intent + " ... "
						+ context.hashCode());

				// Once the city list has been updated the waiting dialog can go
				if (intent.getAction()
						.equals("it.torino.ciclopi.ACTION_CITY_UPDATE")
						&& !getString(R.string.app_name)
								.equalsIgnoreCase("Mobike")
						&& progressDialog != null) {
					progressDialog.dismiss();
				}

			}

		};

		// If init throws before this line, intentReceiver stays null and onDestroy skips
		// unregistering.
		registerReceiver(intentReceiver, intentFilter);

	}

	@Override
	protected void onStart() {
		Log.v(LABEL, "+2) onStart()  \t" + hashCode());
		PositionManager manager = PositionManager.getInstance(this);
		// Paired with removeReference in onStop, so each start is balanced by a stop.
		manager.addReference();
		super.onStart();
	}

	@Override
	protected void onStop() {
		Log.v(LABEL, "-2) onStop()   \t" + hashCode());
		PositionManager manager = PositionManager.getInstance(this);
		manager.removeReference();
		super.onStop();
	}

	@Override
	protected void onResume() {
		Log.v(LABEL, "+3) onResume() \t" + hashCode());
		super.onResume();
	}

	@Override
	protected void onPause() {

		Log.v(LABEL, "-3) onPause()  \t" + hashCode());

		super.onPause();

		// Once another screen has been opened, this screen finishes instead of staying behind it.
		if (changedPanel) {
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		Log.v(LABEL, "-1) onDestroy()\t" + hashCode());
		if (intentReceiver != null) {
			unregisterReceiver(intentReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		close();

	}

	/**
	 * Shared by the back key and the exit button; EXIT is stored as "true" before the activity
	 * finishes.
	 */
	void close() {
		Log.d(LABEL, "EXIT");
		Preferences.getInstance(context).set("EXIT", "true");
		this.finish();
	}

	private void configUiControls() {

		Preferences preferences = Preferences.getInstance(context);

		Button stationButton = (Button) findViewById(R.id.intro_station_button);
		Button loginButton = (Button) findViewById(R.id.intro_login_button);
		Button mapButton = (Button) findViewById(R.id.intro_map_button);
		Button infoButton = (Button) findViewById(R.id.intro_info_button);
		Button introCityChange = (Button) findViewById(R.id.intro_city_change);
		Button exitButton = (Button) findViewById(R.id.exit);
		ImageView helpNumber = (ImageView) findViewById(R.id.help_number);

		// With credentials saved, the login button shows the user-info label; it still runs the
		// same handler.
		if (preferences.isCredentialsSaved()) {
			String button_cardInfo = getString(R.string.button_userInfo);
			loginButton.setText(button_cardInfo);
		}

		stationButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Log.d(LABEL, "listing stations...");
				startActivityWithProgressBar(
						"it.torino.ciclopi.ACTION_SHOW_STATION_LIST", 2000l);
				changedPanel = true;

			}

		});

		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Preferences p = Preferences.getInstance(context);
				// Login opens only when extended features are enabled; otherwise a dialog explains
				// the denial, and its button does nothing beyond closing.
				if (p.isExtendedEnabled()) {
					Log.d(LABEL, "entering credentials...");
					startActivity(new Intent("it.torino.ciclopi.ACTION_SHOW_INTRO_LOGIN"));
					changedPanel = true;
				} else {
					DialogManager.createDialog(context,
							getString(R.string.permission_denied),
							getString(R.string.no_extended),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
								}
							});
				}
			}

		});

		mapButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Log.d(LABEL, "rendering map...");
				startActivityWithProgressBar("it.torino.ciclopi.ACTION_SHOW_STATION_MAP",
						2000l);
				changedPanel = true;

			}

		});

		infoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Log.d(LABEL, "showing information...");

				AlertDialog.Builder dialog = new AlertDialog.Builder(context);
				LayoutInflater inflater = LayoutInflater.from(context);
				View view = inflater.inflate(R.layout.info, null);
				dialog.setView(view);
				dialog.setNeutralButton("OK", null);
				dialog.show();

			}

		});

		// Check to see if the application is from Mobike
		if (getString(R.string.app_name).equalsIgnoreCase("Mobike")) {
			// In the Mobike variant the city row and change button are hidden, and the help image
			// is visible only when the city is "5055", e.g. 5055 shows it and any other id hides
			// it.
			findViewById(R.id.login_city_row).setVisibility(View.GONE);
			introCityChange.setVisibility(View.GONE);
			String city_id = preferences.getCity();
			if (city_id.equalsIgnoreCase("5055")) {
				helpNumber.setVisibility(View.VISIBLE);
			} else {
				helpNumber.setVisibility(View.INVISIBLE);
			}

		} else if(getString(R.string.app_name).equalsIgnoreCase("Bicincitt\u00e0")) {
			
			// Bicincittà hides the help image and attaches no dial listener.
			helpNumber.setVisibility(View.INVISIBLE);
			
		} else {
			// For all other app names, tapping the help image opens the dialer with a fixed
			// number; any failure to start it is logged.
			helpNumber.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d(LABEL, "Call Help number");
					try {
						startActivity(new Intent(Intent.ACTION_DIAL,
								Uri.parse("tel:800000000")));
					} catch (Exception e) {
						Log.e(LABEL, e.getMessage(), e);
					}
				}
			});
		}

		introCityChange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityWithProgressBar("it.torino.ciclopi.ACTION_SHOW_OPTIONS",
						3000l);
			}

		});

		exitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				close();
			}

		});

	}

	/**
	 * Opens the maker's site: the android:onClick handler of the link in res/layout/info.xml.
	 */
	public void viewLink(View v) {
		startActivity(new Intent(Intent.ACTION_VIEW, URI_ARCNOS));
	}

	/**
	 * Non-cancelable, so the user waits out sleepTime, e.g. 2000 ms for the station list or map.
	 * Each call replaces progressDialog, so the receiver only dismisses the latest dialog.
	 */
	private void startActivityWithProgressBar(final String intent,
			final long sleepTime) {
		try {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.wait));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();

			new Thread() {

				@Override
				public void run() {

					try {

						sleep(sleepTime);

						// The target gets the main menu action under
						// OptionsPanel.PREVIOUS_ACTIVITY_KEY; changedPanel is set only if
						// startActivity returns without throwing.
						startActivity(new Intent(intent).putExtra(
								OptionsPanel.PREVIOUS_ACTIVITY_KEY,
								"it.torino.ciclopi.ACTION_SHOW_MAIN_MENU"));

						changedPanel = true;

					} catch (Exception e) {
						Log.e(LABEL, e.getMessage());
					}

					// Runs after both a successful start and a caught exception, so the wait
					// dialog never stays up after the thread ends.
					progressDialog.dismiss();
				}

			}.start();
		} catch (Exception e) {
			// If building or showing the dialog fails, no thread starts and the target screen is
			// not opened.
			Log.e(LABEL, "Error on ProgressDialog", e);
		}
	}

}
