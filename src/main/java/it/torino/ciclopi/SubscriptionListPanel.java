/*
 * Shows the user's available subscriptions as a list. onCreate sends the request built from stored
 * credentials and registers a receiver on the "COMMANDS" action. A background thread then polls
 * Preferences for "subscriptionListResult" and broadcasts one command: draw the list, warn that
 * there are no subscriptions, or report a time-out. The receiver turns each command into UI work,
 * and createList splits the stored answer into rows whose raw record is handed to the details
 * screen on a tap. The changedPanel flag, set whenever another screen is launched, makes onPause
 * finish this activity.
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
import it.torino.ciclopi.objects.Subscription;
import it.torino.ciclopi.ui.DialogManager;
import it.torino.ciclopi.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class SubscriptionListPanel extends ListActivity {
	public static final String LABEL = SubscriptionListPanel.class.getSimpleName();

	private Context context = this;

	/**
	 * Set once another panel has been started; onPause then finishes this activity so it does not
	 * stay under the new one.
	 */
	private boolean changedPanel = false;

	/**
	 * Assigned in createList once rows exist, and null until then.
	 */
	private AdapterView.OnItemClickListener itemClickListener = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v(LABEL, "+1) onCreate() \t" + this.hashCode());
		super.onCreate(savedInstanceState);
		// Order below matters: the request goes out first, then the receiver is registered, and
		// only then does the polling thread start, so none of its broadcasts can arrive before a
		// receiver exists.
		setContentView(R.layout.subscription_list);

		// Reperisco i dati delle sottoscrizioni
		getSubscriptionsList();

		// Registro il receiver per i comandi
		registerReceiver(this.messageReceiver, new IntentFilter("COMMANDS"));

		// Dialogo di avviso
		final ProgressDialog progressDialog = ProgressDialog.show(this.context, "",
				this.getString(R.string.wait), true, false);

		// Thread di attesa
		Thread t = new Thread() {
			// Runs off the main thread so the wait does not block the UI; the UI changes only
			// through broadcasts, whose onReceive runs on the main thread.
			public void run() {
				Preferences preferences = Preferences.getInstance(SubscriptionListPanel.this.context);
				// 20 ticks of 500 ms give a limit of about 10 seconds before the time-out command
				// is sent.
				int halfsecs = 20;
				while (preferences.get("subscriptionListResult") == null) {
					try {
						sleep(500);
					} catch (Exception e) {
						// An interrupted sleep is only logged, and that tick still counts toward
						// the limit.
						Log.e(LABEL, e.getMessage());
					}
					halfsecs--;
					// On the 20th empty check the loop sends <Timeout> and leaves; the key is
					// still null then, so the checks below send nothing further.
					if (halfsecs == 0) {
						Log.e(LABEL, "Time out");
						// Lancio il comando di time out
						Intent i = new Intent("COMMANDS");
						i.putExtra("<Timeout>", "");
						SubscriptionListPanel.this.context.sendBroadcast(i);
						break;
					}
				}
				// The dialog is closed on both paths, answer or time-out.
				progressDialog.dismiss();

				// Controllo ritorno dal WS
				if (preferences.get("subscriptionListResult") != null) {
					// The literal answer NO_SUBSCRIPTIONS, in any letter case, means there is
					// nothing to list; any other value is treated as list data.
					if (preferences.get("subscriptionListResult").equalsIgnoreCase("NO_SUBSCRIPTIONS")) {
						// Lancio il comando no sottoscrizioni
						Intent i = new Intent("COMMANDS");
						i.putExtra("NO_SUBSCRIPTIONS", "");
						SubscriptionListPanel.this.context.sendBroadcast(i);
					} else {
						// Lancio il comando di disegnare la lista
						Intent i = new Intent("COMMANDS");
						i.putExtra("<Commands>", "");
						SubscriptionListPanel.this.context.sendBroadcast(i);
					}
				}
			}
		};
		t.start();
	}

	/**
	 * Expects "subscriptionListResult" to be stored and non-null, as it is when the receiver gets
	 * <Commands>.
	 */
	private void createList(Preferences preferences) {
		Log.d(LABEL, "createList");
		final ListView listView = (ListView) findViewById(android.R.id.list);

		// Keys and view ids pair up by index, so the first key fills itemSubscriptionName and so
		// on; SimpleAdapter relies on both arrays keeping the same order.
		String[] itemKeys = new String[] { "itemSubscriptionName", "itemSubscriptionDescr", "itemSubscriptionCost" };
		int[] itemViews = new int[] { R.id.itemSubscriptionName, R.id.itemSubscriptionDescr, R.id.itemSubscriptionCost };

		// Lista delle sottoscrizioni
		Vector<HashMap<String, String>> list = new Vector<HashMap<String, String>>();
		// Keeps each raw record in row order, so a clicked position indexes straight into it.
		ArrayList<String> subscriptionsArrayList = new ArrayList<String>();

		// Elenco delle sottoscrizioni splittate per |
		String subscriptions_array[] = (preferences.get("subscriptionListResult")).split("\\|");
		// split drops trailing empty strings, so the array is empty only when the answer holds
		// nothing but '|' characters, e.g. "||"; the loop then adds no rows and an empty list is
		// drawn.
		if (subscriptions_array.length == 0) {
			Log.e(LABEL, "subscriptions_array empty!!!");
		}
		// Splitto le singole sottoscrizioni
		for (int s = 0; s < subscriptions_array.length; s++) {
			Subscription subscription = new Subscription();

			// ArrayList di supporto
			String subscriptions_data[] = subscriptions_array[s].split("§", -1);
			subscriptionsArrayList.add(subscriptions_array[s]);

			// Assegnazione dati all'oggetto Subscription
			int index = 0;
			subscription.counter = s;
			// Each record needs at least 11 '§'-separated fields, read in this fixed order; the -1
			// limit keeps trailing empty fields, so a record ending in blank keys still gives the
			// full count, while fewer fields throw ArrayIndexOutOfBoundsException.
			subscription.IdSubscr = subscriptions_data[index++];
			subscription.TitleSusbcr = subscriptions_data[index++];
			subscription.Descr = subscriptions_data[index++];
			subscription.Total_Cost = subscriptions_data[index++];
			subscription.IncludedCredit = subscriptions_data[index++];
			subscription.isMunicipal = subscriptions_data[index++];
			subscription.AggregationName = subscriptions_data[index++];
			subscription.PayPalClientID = subscriptions_data[index++];
			subscription.PayPalReceiverEmail = subscriptions_data[index++];
			subscription.BT_CSEkey = subscriptions_data[index++];
			subscription.BT_PublicKey = subscriptions_data[index++];
			// Debug
			Log.d(LABEL, "Subscription " + subscriptions_array[s]);
			// Logs the id, title and total cost, which are fields 0, 1 and 3.
			Log.d(LABEL, "Subscription " + subscriptions_data[0] + ":" + subscriptions_data[1] + "="
					+ subscriptions_data[3]);

			HashMap<String, String> itemMap = new HashMap<String, String>();
			itemMap.put(itemKeys[0], subscription.TitleSusbcr);
			itemMap.put(itemKeys[1], subscription.Descr);
			// For example, a cost of "25" is shown as "25€".
			itemMap.put(itemKeys[2], subscription.Total_Cost + "€"); // Price
																		// format
																		// with
																		// euro
																		// symbol
			list.add(itemMap);
		}

		// Rows are bound by key to the views of subscription_list_row, and setting the adapter
		// replaces any list shown before.
		SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.subscription_list_row, itemKeys, itemViews);
		this.setListAdapter(adapter);

		this.itemClickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.v(LABEL, "item # " + position);
				Log.v(LABEL, "item : " + subscriptionsArrayList.get(position));

				// Posso passare l'id al prossimo dettaglio
				Intent intent = new Intent("it.torino.ciclopi.ACTION_SHOW_SUBSCRIPTION_DETAILS");
				// Passes the whole '§'-joined record, not only its first field, under
				// "subcription_id".
				intent.putExtra("subcription_id", subscriptionsArrayList.get(position));
				SubscriptionListPanel.this.startActivity(intent);
				SubscriptionListPanel.this.changedPanel = true;
			}
		};

		listView.setOnItemClickListener(this.itemClickListener);
	}

	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Bundle
			Bundle b = intent.getExtras();

			// Exactly one branch runs per broadcast, chosen by which extra key is present; the
			// extra values are empty strings and are not read.
			if (b.containsKey("<Commands>")) {
				// Disegno la lista delle sottoscrizioni
				SubscriptionListPanel.this.createList(Preferences.getInstance(context));
			} else if (b.containsKey("NO_SUBSCRIPTIONS")) {
				// Dialogo di No sottoscrizioni
				DialogManager.createDialog(context, SubscriptionListPanel.this.getString(R.string.warning),
						SubscriptionListPanel.this.getString(R.string.no_subscriptions),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// Nothing!!!
							}
						});

			} else if (b.containsKey("<Timeout>")) {
				// Dialog di time out
				DialogManager.createDialog(context, SubscriptionListPanel.this.getString(R.string.error),
						SubscriptionListPanel.this.getString(R.string.network_error_time_out),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
							}
						});
			} else {
				Log.e(LABEL, "Broadcast receivre message unknow");
			}
		}
	};

	// Richiedere la lista delle sottoscrizioni
	private void getSubscriptionsList() {
		// Reperisco informazioni dalle Preferences
		Preferences preferences = Preferences.getInstance(this.context);

		// Pipe-joined material in fixed order: vendor user name, vendor password, user name,
		// CITY_ID, vendor ID and the language code ITA, giving six fields and five separators.
		String materialCipher = preferences.getVendorUserName() + "|" + preferences.getVendorPassword() + "|"
				+ preferences.getUsername() + "|" // Login
				+ preferences.get("CITY_ID") + "|" // city
				+ preferences.getVendorID() + "|" // VendorId
				+ "ITA"; // Language

		// Richiedo la lista delle sottoscrizioni
		LoginManager loginManager = LoginManager.getInstance(preferences);
		// Nothing is returned here; the thread in onCreate learns the outcome only by polling
		// Preferences.
		loginManager.getSubscriptionsList(this.context, materialCipher);
	}

	@Override
	protected void onStart() {
		Log.v(LABEL, "+2) onStart()  \t" + this.hashCode());
		// Pairs with removeReference in onStop, so the count rises while this screen is started
		// and falls once it stops.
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
		// Finishes only after another screen was launched from here; other pauses keep the
		// activity alive.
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
		Log.d(LABEL, "going back to login...");
		// super is not called: instead of closing, back opens the intro login screen, and the flag
		// lets onPause finish this one.
		Intent intent = new Intent("it.torino.ciclopi.ACTION_SHOW_INTRO_LOGIN");
		startActivity(intent);
		this.changedPanel = true;
	}
}
