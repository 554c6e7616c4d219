/*
 * Lets the user choose the station-list order and the city. The order is written to ORDER_MODE as
 * soon as a radio button changes. The cities are the list TurinBikeService last fetched, and the
 * list is redrawn each time ACTION_CITY_UPDATE is broadcast. Choosing a city stores its id, name
 * and two flags, asks StationManager to reload, then takes the back path: that path starts the
 * action named in PREVIOUS_ACTIVITY_KEY and flags the panel so onPause finishes it. onStart and
 * onStop hold a PositionManager reference, which keeps location updates running while the panel is
 * visible.
 */
package it.torino.ciclopi;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import java.util.Vector;

import it.torino.ciclopi.engine.PositionManager;
import it.torino.ciclopi.engine.Preferences;
import it.torino.ciclopi.engine.StationManager;
import it.torino.ciclopi.engine.TurinBikeService;
import it.torino.ciclopi.ui.Transitions;
import it.torino.ciclopi.util.Log;

/**
 * Chooses the city and the order of the station list. Back, or choosing a city, returns to the
 * panel named in PREVIOUS_ACTIVITY_KEY.
 */
public class OptionsPanel extends ListActivity {

	public static final String LABEL = OptionsPanel.class.getSimpleName();

	public static final String PREVIOUS_ACTIVITY_KEY = Transitions.INTENT_PARAM_PREVIOUS_ACTIVITY_KEY;

	private Context context = this;

	/**
	 * Set only by onBackPressed; onPause reads it and finishes this panel rather than leaving it
	 * under the panel it just started.
	 */
	private boolean changedPanel = false;

	/**
	 * Each entry is read as [0] id, [1] name, [2] extended flag and [3] mechanic flag. Row
	 * positions match entries because showCities builds the adapter from this same vector.
	 */
	private Vector<String[]> cities = new Vector<String[]>();

	/** The city list may arrive after this panel opens. */
	private BroadcastReceiver intentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showCities();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v(LABEL, "+1) onCreate() \t" + this.hashCode());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.options);

		final Preferences preferences = Preferences.getInstance(context);
		RadioGroup order = (RadioGroup) findViewById(R.id.options_order);
		// Any stored mode other than ORDER_BY_NAME checks the distance button.
		order.check(preferences.getOrderMode() == Preferences.ORDER_BY_NAME ? R.id.options_order_name
				: R.id.options_order_distance);
		// The listener is attached after check(), so the initial check does not fire it and
		// rewrite ORDER_MODE.
		order.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Goes through set(String, int), which stores the number as text; getOrderMode
				// parses it back.
				preferences.set("ORDER_MODE", checkedId == R.id.options_order_name ? Preferences.ORDER_BY_NAME
						: Preferences.ORDER_BY_DISTANCE);
			}
		});

		// Shows whatever the service holds now, which is an empty list if the cities have not
		// arrived yet; the receiver redraws when they do.
		showCities();
		// Unregistered only in onDestroy, so redraws also happen while the panel is stopped but
		// not yet destroyed.
		registerReceiver(intentReceiver, new IntentFilter(Transitions.ACTION_CITY_UPDATE));
	}

	private void showCities() {
		// The field is replaced together with the adapter, so a later click index points into the
		// vector that was drawn.
		cities = TurinBikeService.getInstance().getCityList();
		Vector<String> names = new Vector<String>();
		for (String[] city : cities) {
			names.add(city[1]);
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	/** The chosen city is stored with its flags, and its stations are loaded. */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The position indexes the same vector the visible rows came from, so the four stored
		// fields belong to the clicked city.
		String[] city = cities.elementAt(position);
		Log.d(LABEL, "city " + city[0]);
		Preferences preferences = Preferences.getInstance(context);
		preferences.set("CITY_ID", city[0]);
		preferences.set("CITY_DES", city[1]);
		preferences.set("CITY_EXTENDED", city[2]);
		preferences.set("CITY_MECHANIC", city[3]);
		// The reload runs on its own thread; station screens learn of it through
		// ACTION_STATION_REFRESH, or ACTION_NETWORK_ERROR on failure.
		StationManager.getInstance(context).updateStationList();
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// The extra holds an intent action. super.onBackPressed is not called, so the panel is not
		// finished here; onPause finishes it once changedPanel is set.
		startActivity(new Intent(getIntent().getStringExtra(PREVIOUS_ACTIVITY_KEY)));
		changedPanel = true;
	}

	@Override
	protected void onStart() {
		Log.v(LABEL, "+2) onStart()  \t" + this.hashCode());
		// Paired with removeReference in onStop. When the next panel starts before this one stops,
		// the count goes 1, 2, 1 and location updates never restart.
		PositionManager.getInstance(this).addReference();
		super.onStart();
		// Only the presence of the EXIT key is checked, never its value; while it exists this
		// panel closes as soon as it starts.
		if (Preferences.getInstance(context).containsKey("EXIT")) {
			finish();
		}
	}

	@Override
	protected void onStop() {
		Log.v(LABEL, "-2) onStop()   \t" + this.hashCode());
		PositionManager.getInstance(this).removeReference();
		super.onStop();
	}

	@Override
	protected void onPause() {
		Log.v(LABEL, "-3) onPause()  \t" + this.hashCode());
		super.onPause();
		if (changedPanel) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		Log.v(LABEL, "-1) onDestroy()\t" + this.hashCode());
		unregisterReceiver(intentReceiver);
		super.onDestroy();
	}
}
