/*
 * Lists the user's past rides. onCreate sends the request and registers a receiver for the panel's
 * own MESSAGES_TOUR_LIST_PANEL action. A background thread then polls Preferences for
 * "tourListResult" before broadcasting a command. The receiver draws the list or shows a time-out
 * or no-data dialog, and createList splits the stored answer into rows whose raw record goes to
 * the detail screen on a tap. changedPanel makes onPause finish this screen after another one is
 * launched.
 */
package it.torino.ciclopi;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import it.torino.ciclopi.engine.LoginManager;
import it.torino.ciclopi.engine.PositionManager;
import it.torino.ciclopi.engine.Preferences;
import it.torino.ciclopi.objects.Tour;
import it.torino.ciclopi.ui.DialogManager;
import it.torino.ciclopi.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class TourListPanel extends ListActivity {
	public static final String LABEL = TourListPanel.class.getSimpleName();

	private Context context = this;

	private boolean changedPanel = false; // Parametro impostato a vero quando
											// viene lanciato il prossimo panel

	private AdapterView.OnItemClickListener itemClickListener = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v(LABEL, "+1) onCreate() \t" + this.hashCode());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tour_list);

		// Reperisco i dati delle rotte
		getTourList();

		// Captured by the polling thread below, so it must stay effectively final.
		Preferences preferences = Preferences.getInstance(this.context);

		// Registro il receiver per i comandi per la pagina tour_list
		registerReceiver(this.messageReceiver, new IntentFilter("it.torino.ciclopi.MESSAGES_TOUR_LIST_PANEL"));

		// Dialogo di avviso
		final ProgressDialog progressDialog = ProgressDialog.show(this.context, "",
				this.getString(R.string.wait), true, false);

		// Thread di attesa
		new Thread() {
			// Runs off the main thread; the UI changes only through broadcasts, delivered to
			// onReceive on the main thread.
			public void run() {
				// 40 ticks of 500 ms allow about 20 seconds, twice the wait used for the
				// subscription list.
				int halfsecs = 40;
				while (preferences.get("tourListResult") == null) {
					try {
						sleep(500);
					} catch (Exception e) {
						Log.e(LABEL, e.getMessage());
					}
					halfsecs--;
					// On time-out the TIMEOUT command is sent and the loop left; the key is still
					// null then, so the code below sends a second broadcast, NO_DATA, and the
					// receiver handles both.
					if (halfsecs == 0) {
						Log.e(LABEL, "Time out");
						// Lancio il comando di time out
						Intent i = new Intent("it.torino.ciclopi.MESSAGES_TOUR_LIST_PANEL");
						i.putExtra("it.torino.ciclopi.MESSAGE_TOUR_TIMEOUT", "");
						TourListPanel.this.context.sendBroadcast(i);
						break;
					}
				}
				progressDialog.dismiss();
				// One intent is built for every outcome and sent once at the end, carrying exactly
				// one of the LIST or NO_DATA keys.
				Intent i = new Intent("it.torino.ciclopi.MESSAGES_TOUR_LIST_PANEL");
				// Controllo i dati ritornati dal WS del server
				if (preferences.get("tourListResult") != null) {
					Log.d(LABEL, "onCreate: " + preferences.get("tourListResult"));
					// An empty answer means no rides; any other text, even one made only of '|'
					// characters, is handed to createList.
					if (preferences.get("tourListResult").equalsIgnoreCase("")) {
						// Lancio il comando di avviso che non sono disponibili
						// dati
						i.putExtra("it.torino.ciclopi.MESSAGE_TOUR_NO_DATA", "");
					} else {
						// Lancio il comando di disegnare la lista
						i.putExtra("it.torino.ciclopi.MESSAGE_TOUR_LIST", "");
					}
				} else {
					// No answer at all is also reported as no data.
					i.putExtra("it.torino.ciclopi.MESSAGE_TOUR_NO_DATA", "");
				}
				TourListPanel.this.context.sendBroadcast(i);
			}
		}.start();
	}

	/**
	 * Needs "tourListResult" to be stored and non-null, as it is whenever the LIST command is
	 * sent.
	 */
	private void createList(Preferences preferences) {
		ListView listView = (ListView) findViewById(android.R.id.list);
		// Keys match view ids by index: pickup station, pickup date, return station and return
		// date.
		String[] itemKeys = new String[] { "itemStationName", "itemDateTime", "itemStationNameRet",
				"itemDateTimeRet" };
		int[] itemViews = new int[] { R.id.itemTourStation, R.id.itemTourDateTime, R.id.itemTourStationRet,
				R.id.itemTourDateTimeRet };

		// Lista delle rotte
		Vector<HashMap<String, String>> list = new Vector<HashMap<String, String>>();
		// Holds raw records in row order, so the clicked position picks the matching record.
		final ArrayList<String> tourArrayList = new ArrayList<String>();

		// Elenco delle rotte splittate per |
		String tours = preferences.get("tourListResult");
		Log.d(LABEL, "Tours" + tours);
		// split drops trailing empty strings, so "a|b|" gives 2 entries and "|" gives none.
		String tours_array[] = tours.split("\\|");
		// An answer with no entry only logs the error and draws nothing.
		if (tours_array.length > 0) {

			// Splitto i singoli tour
			for (int s = 0; s < tours_array.length; s++) {
				Tour tour = new Tour();

				// ArrayList di supporto
				String tours_data[] = tours_array[s].split("§");
				tourArrayList.add(tours_array[s]);
				// Assegnazione dati all'oggetto Tour
				int index = 0;
				tour.counter = s;
				// Seven fields are read by position. Without a split limit, trailing empty fields
				// are dropped, so a record must still give seven entries, or indexing throws
				// ArrayIndexOutOfBoundsException.
				tour.Id_Trip = tours_data[index++];
				tour.dataPrelievo = tours_data[index++];
				tour.dataRiconsegna = tours_data[index++];
				tour.StazPrelievo = tours_data[index++];
				tour.StazRiconsegna = tours_data[index++];
				tour.minViaggio = tours_data[index++];
				tour.costo = tours_data[index++];
				// Debug
				Log.d(LABEL, "Tour " + tours_data[0] + ":" + tours_data[1] + "=" + tours_data[3]);

				HashMap<String, String> itemMap = new HashMap<String, String>();
				// Only stations and dates are shown in the row; id, minutes and cost travel in the
				// raw record.
				itemMap.put(itemKeys[0], tour.StazPrelievo);
				itemMap.put(itemKeys[1], tour.dataPrelievo);
				itemMap.put(itemKeys[2], tour.StazRiconsegna);
				itemMap.put(itemKeys[3], tour.dataRiconsegna);
				list.add(itemMap);
			}

			// Rows are bound by key to the views of tour_list_row, and setting the adapter
			// replaces any list shown before.
			SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.tour_list_row, itemKeys, itemViews);
			this.setListAdapter(adapter);

			this.itemClickListener = new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Log.v(LABEL, "item # " + position);
					Log.v(LABEL, "item : " + tourArrayList.get(position));
					Intent intent = new Intent(
							"it.torino.ciclopi.ACTION_SHOW_TOUR_DETAILS");
					// The full '§'-joined record goes under "tour_id", and TourDetailPanel splits
					// it again field by field.
					intent.putExtra("tour_id", tourArrayList.get(position));
					TourListPanel.this.startActivity(intent);
					TourListPanel.this.changedPanel = true;
				}
			};

			listView.setOnItemClickListener(this.itemClickListener);
		} else {
			Log.e(LABEL, "Return from WS error");
		}

	}

	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Bundle
			Bundle b = intent.getExtras();

			// One branch runs per broadcast, picked by which extra key is present; the values are
			// empty and are not read.
			if (b.containsKey("it.torino.ciclopi.MESSAGE_TOUR_LIST")) {
				// Disegno le rotte
				TourListPanel.this.createList(Preferences.getInstance(context));
			} else if (b.containsKey("it.torino.ciclopi.MESSAGE_TOUR_TIMEOUT")) {
				// Dialog di time out
				DialogManager.createDialog(context, TourListPanel.this.getString(R.string.error),
						TourListPanel.this.getString(R.string.network_error_time_out), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
							}
						});
			} else if (b.containsKey("it.torino.ciclopi.MESSAGE_TOUR_NO_DATA")) {
				// Dialogo di nessun dato
				DialogManager.createDialog(context, TourListPanel.this.getString(R.string.error),
						TourListPanel.this.getString(R.string.tour_no_data), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// Nothing!!!
							}
						});

			} else {
				Log.e(LABEL, "Broadcast recevire message unknow: " + b);
			}
		}
	};

	// Richiedere la lista dei tour
	private void getTourList() {
		// Reperisco informazioni dalle Preferences
		Preferences preferences = Preferences.getInstance(this.context);

		// Pipe-joined in fixed order: vendor user name, vendor password, vendor ID and user name,
		// giving four fields and three separators; the account password is passed as its own
		// argument.
		String materialCipher = preferences.getVendorUserName() + "|" + preferences.getVendorPassword() + "|"
				+ preferences.getVendorID() + "|" + preferences.getUsername();

		// Richiedo la lista dei tour
		LoginManager loginManager = LoginManager.getInstance(preferences);
		// Nothing comes back here; the thread in onCreate learns the outcome by polling
		// Preferences.
		loginManager.getTourList(this.context, preferences.getPassword(), materialCipher);
	}

	@Override
	protected void onStart() {
		Log.v(LABEL, "+2) onStart()  \t" + this.hashCode());
		// Pairs with removeReference in onStop, keeping the count raised only while this screen is
		// started.
		PositionManager.getInstance(this).addReference();
		super.onStart();
		Preferences preferences = Preferences.getInstance(this.context);
		// While the EXIT key is present, each start of this screen finishes it at once.
		if (preferences.containsKey("EXIT")) {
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
	protected void onResume() {
		Log.v(LABEL, "+3) onResume() \t" + this.hashCode());
		super.onResume();
	}

	@Override
	protected void onPause() {
		Log.v(LABEL, "-3) onPause()  \t" + this.hashCode());
		super.onPause();
		// Finishes only after a detail screen or the main menu was launched from here.
		if (this.changedPanel)
			finish();
	}

	@Override
	protected void onDestroy() {
		Log.v(LABEL, "-1) onDestroy()\t" + this.hashCode());
		super.onDestroy();
		// Undoes the registration made in onCreate; the two calls must stay paired, since
		// unregistering a receiver that is not registered throws.
		unregisterReceiver(this.messageReceiver);
	}

	@Override
	public void onBackPressed() {
		// Nascondo la corrente
		Log.d(LABEL, "going back to intro...");
		Intent intent = new Intent("it.torino.ciclopi.ACTION_SHOW_MAIN_MENU");
		// super is not called: back opens the main menu instead, and the flag lets onPause finish
		// this list.
		startActivity(intent);
		this.changedPanel = true;
	}
}
