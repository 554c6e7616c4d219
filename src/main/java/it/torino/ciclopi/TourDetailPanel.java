/*
 * Shows the details of one ride, taken from the raw '§'-joined record passed in the "tour_id"
 * extra, which the tour list sends on a tap. onCreate splits the record into a Tour and writes its
 * stations, dates, duration and cost into the layout's text views. Back returns to the tour list
 * after a short progress dialog shown from a background thread, and the changedPanel flag makes
 * onPause finish this screen once the list is launched.
 */
package it.torino.ciclopi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import it.torino.ciclopi.engine.PositionManager;
import it.torino.ciclopi.engine.Preferences;
import it.torino.ciclopi.objects.Tour;
import it.torino.ciclopi.util.Log;

public class TourDetailPanel extends Activity {
	public static final String LABEL = TourDetailPanel.class.getSimpleName();

	private ProgressDialog progressDialog;

	private Context context = this;

	/**
	 * Set when back starts the tour list; onPause then finishes this screen.
	 */
	private boolean changedPanel = false;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v(LABEL, "+1) onCreate() \t" + this.hashCode());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tour_detail);

		// Reperisco i parametri del panel
		Bundle b = getIntent().getExtras();
		// This screen expects the "tour_id" extra to hold a record string, since the split below
		// works on it directly.
		String rawTourDetail = b.getString("tour_id");

		// Parsing del codice
		String[] tourData = rawTourDetail.split("§");
		for (int st = 0; st < tourData.length; st++) {
			Log.d(LABEL, "#" + tourData[st]);
		}

		// Scrivo i dati
		// Assegnazione dati all'oggetto Tour
		Tour tour = new Tour();
		int index = 0;
		// Fields are read by position: id, pickup date, return date, pickup station, return
		// station, minutes and cost. The split has no limit, so trailing empty fields vanish and
		// the record must still give seven entries.
		tour.Id_Trip = tourData[index++];
		tour.dataPrelievo = tourData[index++];
		tour.dataRiconsegna = tourData[index++];
		tour.StazPrelievo = tourData[index++];
		tour.StazRiconsegna = tourData[index++];
		tour.minViaggio = tourData[index++];
		tour.costo = tourData[index++];

		((TextView) findViewById(R.id.pickup_station)).setText(tour.StazPrelievo); // stazione di prelievo
		((TextView) findViewById(R.id.return_staton)).setText(tour.StazRiconsegna); // stazione di riconsegna
		((TextView) findViewById(R.id.pickup_date)).setText(tour.dataPrelievo); // data di prelievo
		((TextView) findViewById(R.id.return_date)).setText(tour.dataRiconsegna); // data di riconsegna
		((TextView) findViewById(R.id.time_value)).setText(tour.minViaggio + " " + this.getString(R.string.minutes)); // durata in minuti
		((TextView) findViewById(R.id.cash_value)).setText(tour.costo + " " + this.getString(R.string.currency)); // costo del viaggio

		this.configUiControls();
	}

	private void configUiControls() {
	}

	@Override
	protected void onStart() {
		Log.v(LABEL, "+2) onStart()  \t" + this.hashCode());
		// Counted up while started and down in onStop, in step with the other panels.
		PositionManager.getInstance(this).addReference();
		super.onStart();
		Preferences preferences = Preferences.getInstance(this.context);
		if (preferences.containsKey("EXIT")) {
			finish(); // Esco se il parametro "EXIT" è stato inserito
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
		// Finishes only once back has launched the tour list.
		if (this.changedPanel)
			finish();
	}

	@Override
	protected void onDestroy() {
		Log.v(LABEL, "-1) onDestroy()\t" + this.hashCode());
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Nascondo la corrente
		Log.d(LABEL, "going back ...");
		Intent intent = new Intent("it.torino.ciclopi.ACTION_SHOW_TOUR_LIST");
		// super is not called: back opens the tour list through the delayed launcher, and the flag
		// is set right away so the pause that follows finishes this screen.
		startActivityWithProgressBar(intent);
		this.changedPanel = true;
	}

	/**
	 * Mostro la barra di avanzamento prima di passare al panel successivo
	 */
	private void startActivityWithProgressBar(final Intent startIntent) {

		// Mostro il dialog box
		this.progressDialog = ProgressDialog.show(this.context, "", getString(R.string.wait), true, false);

		// The one-second sleep runs off the main thread, so the dialog stays visible for that
		// time; startActivity is called from this thread once it ends.
		Thread t = new Thread() {
			public void run() {
				try {
					sleep(1000);
					startActivity(startIntent);
					TourDetailPanel.this.changedPanel = true;
				} catch (Exception e) {
					Log.e(LABEL, e.getMessage());
				}
				// Reached after a successful launch or a caught exception, so the dialog is closed
				// in both cases.
				TourDetailPanel.this.progressDialog.dismiss(); // Chiudo il
																// dialogo di
																// caricamento
			}
		};
		t.start();
	}
}
