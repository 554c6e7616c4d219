/*
 * Shows the bike stations as a list, each row filled from the station manager's list in the
 * preferred order, with distances written in kilometres or metres. On creation it clears the
 * manager's selected station and route state, wires the back and settings buttons, builds the
 * list, and registers a receiver that rebuilds the list on each station refresh broadcast. Tapping
 * a row, the back button or settings starts another activity and sets changedPanel, and onPause
 * then finishes this one. The refresh menu item waits five seconds on a background thread, asks
 * the manager to update stations, then dismisses a modal progress dialog.
 */
package it.torino.ciclopi;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import it.torino.ciclopi.engine.PositionManager;
import it.torino.ciclopi.engine.Preferences;
import it.torino.ciclopi.engine.StationManager;
import it.torino.ciclopi.objects.Station;
import it.torino.ciclopi.util.Log;

import java.util.HashMap;
import java.util.Vector;

public class StationListPanel extends ListActivity
{
	public static final String LABEL = StationListPanel.class.getSimpleName();

	public static final int MENU_ITEM_REFRESH   = Menu.FIRST;

	private Context                                 context              = this;
	/**
	 * Set true whenever this activity starts another panel; onPause reads it and finishes this
	 * instance instead of keeping it behind the new one.
	 */
	private boolean                                 changedPanel         = false;
	/**
	 * Built in onCreate before updateStationList runs, because that method attaches it to the list
	 * view on every rebuild.
	 */
	private AdapterView.OnItemClickListener         itemClickListener    = null;
	private BroadcastReceiver                       intentReceiver       = null;



	
	
	// -- I) Lifecycle callbacks -----------------------------------------------------------------
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.v(LABEL, "+1) onCreate() \t" + this.hashCode());
		super.onCreate(savedInstanceState);

		StationManager stationManager = StationManager.getInstance(context);
		// Resets the manager's shared selection: not in single-station view, no current station,
		// and no route summary, instructions or points.
		stationManager.setStationView                (false);
		stationManager.setCurrentStation             (StationManager.NO_STATION);
		stationManager.setCurrentRouteSummary        (null);
		stationManager.setCurrentRouteInstructions   (null);
		stationManager.setCurrentRoutePoints         (null);

		getListView().setOnCreateContextMenuListener(this);
		setContentView(R.layout.station_list);

		configUiControls();

		
		/* click on a list item opens the station details */
	    itemClickListener = new AdapterView.OnItemClickListener() 
	    {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				Log.v(LABEL, "item # " + position + ", listing station details...");
				
				try 
				{
					Intent i = new Intent("it.torino.ciclopi.ACTION_SHOW_STATION_DETAILS");
					// The row position indexes the manager's last station list, which must be in
					// the same order as the rows built by updateStationList; an out-of-range index
					// throws and is only logged.
					i.putExtra("station_id", StationManager.getInstance(context).getLastStationList(false).elementAt(position).id);
					startActivity(i);
					changedPanel = true;
				} 
				catch(Exception e) { Log.w(LABEL, "Error on start activity, retry"); }
			}
	    };

		
		// The first fill happens here, before the receiver exists, so the list shows data without
		// waiting for a broadcast.
		updateStationList();
		
		/* registering an event listener */
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("it.torino.ciclopi.ACTION_STATION_REFRESH");
		intentFilter.addAction("it.torino.ciclopi.ACTION_NETWORK_ERROR");
		
		/* anonymous class intentReceiver */
		intentReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				Log.d(LABEL, "Received intent: " + intent + " ... " + context.hashCode());
				
				// Only the refresh action rebuilds the list; other registered actions fall through
				// without effect.
				if(intent.getAction().equals("it.torino.ciclopi.ACTION_STATION_REFRESH"))
				{
					StationListPanel.this.updateStationList();
				}
			}
		};
		registerReceiver(intentReceiver, intentFilter);
	}

	@Override
	protected void onStart() 
	{ 
		Log.v(LABEL, "+2) onStart()  \t" + this.hashCode());
		// Each start is balanced by removeReference in onStop.
		PositionManager.getInstance(this).addReference();
		
		super.onStart();

		// If the EXIT key is present in preferences, this activity closes as soon as it becomes
		// visible.
		if(Preferences.getInstance(context).containsKey("EXIT")) { this.finish(); }	
	}
	
	@Override
	protected void onStop() { 
		Log.v(LABEL, "-2) onStop()   \t" + this.hashCode());
		PositionManager.getInstance(this).removeReference();
		super.onStop(); }

	@Override
	protected void onResume() { 
		Log.v(LABEL, "+3) onResume() \t" + this.hashCode()); 
		super.onResume(); 
	}
	
	@Override
	protected void onPause() { 
		Log.v(LABEL, "-3) onPause()  \t" + this.hashCode()); 
		super.onPause();
		
		/* close this panel once another one has been opened */
		if(this.changedPanel) 
		{
			this.finish();
		} 
	}

	@Override
	protected void onDestroy() 
	{ 
		Log.v(LABEL, "-1) onDestroy()\t" + this.hashCode());
		// Matches the single registerReceiver call in onCreate.
		this.unregisterReceiver(intentReceiver);
		super.onDestroy(); 
	}



	// -- II) Activity callbacks -----------------------------------------------------------------

	/**
	  * Android back button callback interface, it go back to the main menu view ... 
	  */
	@Override 
	public void onBackPressed() 
	{
		Log.d(LABEL, "going back to intro...");
		// Back does not finish directly; it opens the main menu and relies on changedPanel so that
		// onPause finishes this activity.
		startActivity( new Intent("it.torino.ciclopi.ACTION_SHOW_MAIN_MENU") );
		this.changedPanel = true;
	}



	// -- III) Data management -------------------------------------------------------------------

	private void updateStationList()
	{
		Log.d(LABEL, "updateStationList");
		
		ListView listView = (ListView)findViewById(android.R.id.list);
		listView.setOnItemClickListener(this.itemClickListener);
		
		// itemKeys and layoutIDs are parallel arrays: the value under the key at index i is shown
		// in the view at index i of each station_list_row.
		String    [] itemKeys = {"station_name", "station_address", "count_bike_available", "count_place_available", "station_distance"};
		int       [] layoutIDs    = {R.id.itemStationName, R.id.itemStationAddress, R.id.itemGreenCount, R.id.itemGreyCount, R.id.itemDistance};
		
		Preferences preferences = Preferences.getInstance(this);
		StationManager stationManager = StationManager.getInstance(this);
		// The order mode comes from preferences, so a rebuild after changing it reorders the rows.
		Vector<Station> stationList = stationManager.getStationList(preferences.getOrderMode(), false);

		Log.d(LABEL, "Staion list size: " + stationList.size());
		
		Vector<HashMap<String,String>> list = new Vector<HashMap<String,String>>();
		
		for (int i = 0; i < stationList.size(); i++) 
		{
			HashMap<String,String> item = new HashMap<String,String>();
			item.put(itemKeys[0], stationList.elementAt(i).name);
			item.put(itemKeys[1], stationList.elementAt(i).address);
			item.put(itemKeys[2], stationList.elementAt(i).bikes + "");
			item.put(itemKeys[3], stationList.elementAt(i).empty + "");
			/* distance is in km */
			if(stationList.elementAt(i).distance >= 1.0)
			{
				item.put(itemKeys[4], String.format("%.1f", stationList.elementAt(i).distance) + " km");
			}
			else
			{
				item.put(itemKeys[4], String.format("%.1f", (stationList.elementAt(i).distance*1000.0)) + " m");
			}

			list.add( item );
		}
		
		// A new adapter is set on each call, so the whole list is replaced rather than patched.
		SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.station_list_row, itemKeys, layoutIDs);
		setListAdapter(adapter);

		PositionManager positionManager = PositionManager.getInstance(this);
		// Each rebuild also requests a GPS position and a network position from the position
		// manager.
		positionManager.getGpsPosition();
		positionManager.getNetworkPosition();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) { }
	
	
	
	// -- IV) UI controls ------------------------------------------------------------------------


	private void configUiControls()
	{
		Button backButton     = (Button)findViewById(R.id.list_intro_button);
		Button settingsButton = (Button)findViewById(R.id.list_settings_button);
		
		backButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View view) { StationListPanel.this.onBackPressed(); }
		});
		
		settingsButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View view) 
			{
				Log.d(LABEL, "opening settings panel...");
				Intent launch = new Intent("it.torino.ciclopi.ACTION_SHOW_OPTIONS");
				// Tells the options panel which action to return to.
				launch.putExtra(OptionsPanel.PREVIOUS_ACTIVITY_KEY, "it.torino.ciclopi.ACTION_SHOW_STATION_LIST");
				StationListPanel.this.startActivity(launch);
				StationListPanel.this.changedPanel = true;
			}
		});
	}
	

    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        super.onCreateOptionsMenu(menu);
        
        MenuItem item1 = menu.add(0, MENU_ITEM_REFRESH, 0, R.string.menu_refresh);
        item1.setIcon(R.drawable.menu_refresh);
        item1.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() 
        {
			public boolean onMenuItemClick(MenuItem item) 
			{ 
				Log.d(LABEL, "refreshing station list...");
				
				// Indeterminate and not cancelable, so it stays until the worker thread dismisses
				// it.
				final ProgressDialog progressDialog = ProgressDialog.show
							  (StationListPanel.this.context, "", StationListPanel.this.getString(R.string.wait), true, false);

				new Thread()
				{
					public void run()
					{
						try
						{
							sleep(5000);
							StationManager.getInstance(StationListPanel.this.context).updateStationList();
						} 
						catch (Exception e) { Log.e(LABEL, e.getMessage()); }
						
						// Outside the try block, so the dialog is dismissed whether the update
						// succeeds or throws.
						progressDialog.dismiss();
					}
				}.start();
				// Returning true marks the menu click as handled.
				return true; 
			}
		});
        
        return true;
    }	
    
    
}
