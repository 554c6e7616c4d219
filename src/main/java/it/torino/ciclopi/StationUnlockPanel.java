/*
 * Shows the seats of the current station as a numbered grid and lets the user open the unlock
 * login for a seat with an available bike. When the user already has bikes in charge, a click on a
 * free seat asks for a lock there instead. The station's pattern string drives both the cell icons
 * in ImageAdapter and the click rules. A lock request runs a worker thread that polls Preferences
 * once a second and broadcasts the outcome to this activity's own receiver, which shows a dialog.
 * A confirmed lock command lets the user start lockPolling, which waits for the bikes-in-charge
 * count to reach zero and broadcasts again.
 */
package it.torino.ciclopi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import it.torino.ciclopi.engine.LoginManager;
import it.torino.ciclopi.engine.PositionManager;
import it.torino.ciclopi.engine.Preferences;
import it.torino.ciclopi.engine.StationManager;
import it.torino.ciclopi.objects.Station;
import it.torino.ciclopi.ui.DialogManager;
import it.torino.ciclopi.util.Log;

public class StationUnlockPanel extends Activity{

    public static final String LABEL =
            StationUnlockPanel.class.getSimpleName();

    //	Maximum number of one-second polling attempts
    private static final int MAX_ATTEMPT_TIME = 30;
    /**
     * Value the lock poll must read, compared ignoring case, for a lock to count as accepted; it
     * is also the payload sent under ACTION_LOCK_BIKE_RESULT.
     */
    private static final String LOCK_BIKE_OK = "1";
    private static final String LOCK_BIKE_FAIL = "-1";

    private StationManager stationManager; 
    /**
     * Loaded in configUiControls for the id StationManager marks as current; its pattern has one
     * character per seat and is read by both the click listener and ImageAdapter.
     */
    private Station station;

    /**
     * Set by onBackPressed so that onPause finishes this panel once the station details screen
     * covers it.
     */
    private boolean changedPanel = false;

    private Context context = this;

    /**
     * Shared by sendLockRequest and lockPolling; each replaces it with a new non-cancelable wait
     * dialog that its own worker thread dismisses.
     */
    private ProgressDialog progressDialog; 

    /**
     * Written by the lock worker thread just before it gives up, and cleared by that thread once
     * the timeout broadcast is built.
     */
    protected boolean timeout = false;
    /**
     * Cleared before each lock request and set by the worker only when the poll read the accepted
     * value; still empty at the end means a lock error.
     */
    String lockBikeResult = "";
    /**
     * Seconds counted by lockPolling's thread; it is also forced to MAX_ATTEMPT_TIME to end that
     * thread's outer loop after success.
     */
    int waitCounter = 0;
    /**
     * Count saved by lockPolling before it polls and written back to Preferences on timeout or
     * exception, so a failed poll leaves the stored count as it was; -1 until then.
     */
    private int bikesInCharge = -1; 


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.v(LABEL,"+1) onCreate() \t" + this.hashCode());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.unlock);

        // Must follow setContentView, because configUiControls looks up views from the loaded
        // layout.
        configUiControls();
        // Listens on both the short and the package-qualified action names; the worker threads in
        // this class send the qualified one.
        IntentFilter filter = new IntentFilter("MESSAGES_UNLOCKPANEL");
        filter.addAction("it.torino.ciclopi.MESSAGES_UNLOCKPANEL");
        // From API 33 on, a runtime receiver must declare whether it is exported; not exported
        // keeps broadcasts from other apps out. The registration is undone in onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(messageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(messageReceiver, filter);
        }

    }


    @Override
    protected void onStart() {

        Log.v(LABEL,"+2) onStart()  \t" + this.hashCode());
        // Each start adds a PositionManager reference that onStop removes, keeping the count
        // balanced while this panel is visible.
        PositionManager.getInstance(this).addReference();
        super.onStart();

        // An EXIT key in Preferences closes this panel as soon as it becomes visible.
        if(Preferences.getInstance(context).containsKey("EXIT")){
            this.finish();
        }
    }


    @Override
    protected void onStop() {

        Log.v(LABEL,"-2) onStop()   \t" + this.hashCode());
        PositionManager.getInstance(this).removeReference();
        super.onStop();

    }


    @Override
    protected void onResume() {

        Log.v(LABEL,"+3) onResume() \t" + this.hashCode());
        super.onResume();
    }


    @Override
    protected void onPause() {

        Log.v(LABEL,"-3) onPause()  \t" + this.hashCode());
        super.onPause();

        if(changedPanel) finish();
    }


    @Override
    protected void onDestroy() {

        Log.v(LABEL,"-1) onDestroy()\t" + this.hashCode());
        super.onDestroy();
        // Pairs with the registration in onCreate.
        this.unregisterReceiver(messageReceiver);
    }


    /**
     * Back does not call super: it opens the station details for the current station, and
     * changedPanel makes onPause finish this panel afterwards.
     */
    @Override 
    public void onBackPressed() {		

        Log.d(LABEL, "going back to station details...");

        Intent intent = new Intent("it.torino.ciclopi.ACTION_SHOW_STATION_DETAILS");
        intent.putExtra("station_id", stationManager.getCurrentStation());
        startActivity(intent);
        changedPanel = true;
    }


    /**
     * Configure main UI
     */
    private void configUiControls(){

        TextView stationField = (TextView) findViewById(R.id.unlockStationName);
        GridView grid = (GridView) findViewById(R.id.unlock_grid);

        // The current station id is read once here; its final copy is captured by the click
        // listener, so lock requests use the id seen at creation.
        stationManager = StationManager.getInstance(this);

        final String stationID = stationManager.getCurrentStation();
        station = stationManager.getStation(stationID);

        // With a null station no adapter is set, so the grid shows no cells and the click listener
        // below has nothing to fire on.
        if(station != null){
            stationField.setText(station.name);
            grid.setAdapter(new ImageAdapter(this));
        }else{
            Log.e(LABEL, "configUiControls station null");
        }


        //Hide the grid positions beyond the station seats
        for(int p=30;p<34;p++)
        {
            ImageView icon = (ImageView)grid.getItemAtPosition(p);
            if(icon!=null)
            {
                icon.setVisibility(View.INVISIBLE);
                icon.setEnabled(false);
            }

        }


        // Grid positions are 0-based while seat numbers are 1-based, so position 0 is sent as seat
        // 1. With bikes in charge a '0' seat locks; otherwise a '4' seat opens the unlock login.
        // 'x' seats are ignored silently, and any other character shows a not-available toast.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Cells past the station's seats are hidden and do nothing.
                if(position >= station.pattern.length()) return;
                Preferences preferences = Preferences.getInstance(context);
                // Preferences are read on every click, so the mode follows the bikes-in-charge
                // count as it changes.
                if(preferences.getBikesInCharge() > 0) {

                    Log.d(LABEL, "BikesInCharge >0");

                    // Without mechanic-lock stations the autolock toast appears for every seat,
                    // before the seat character is checked.
                    if(!preferences.hasMechanicLockStations()) {
                        Toast.makeText(StationUnlockPanel.this, getString(R.string.autolock), Toast.LENGTH_SHORT).show();
                    } 
                    else if(station.pattern.charAt(position)=='0'){
                        sendLockRequest(preferences, stationID, position+1);
                    }
                    else if(station.pattern.charAt(position)!='x') {
                        Toast.makeText(StationUnlockPanel.this, getString(R.string.position) + " " + (position+1) + " " + getString(R.string.not_available) + ".", Toast.LENGTH_SHORT).show();
                    }
                } else {

                    Log.d(LABEL, "BikesInCharge 0");

                    if(station.pattern.charAt(position)=='4') {
                        sendUnlockRequest(position + 1);
                    }
                    else if( station.pattern.charAt(position)!='x') {
                        Toast.makeText(StationUnlockPanel.this, getString(R.string.bike) + " " + (position+1) + " " + getString(R.string.not_available) + ".", Toast.LENGTH_SHORT).show();
                    }
                }

            }

        });

    }


    /**
     * Called when a user wants to unlock a bike:
     * opens the unlock login for it
     * @param bikeNumber	The position of the bike in the station
     */
    private void sendUnlockRequest(int bikeNumber) {
        Log.d(LABEL, "sendUnlockRequest " + bikeNumber);
        // The login screen gets the station id and the 1-based bike number; changedPanel is not
        // set, so this panel stays open beneath it.
        Intent intent = new Intent("it.torino.ciclopi.ACTION_SHOW_UNLOCK_LOGIN");
        intent.putExtra("station_id", station.id);
        intent.putExtra("bike_number", bikeNumber);
        startActivity(intent);
    }

    /**
     * Request to lock the bike
     * @param bikeNumber	The position in the station where the bike is locked
     */
    private void sendLockRequest(final Preferences preferences, final String stationID, final int bikeNumber) {
        Log.d(LABEL, "lockBike "+bikeNumber +" at the station "+stationID);
        final LoginManager loginManager = LoginManager.getInstance(preferences);

        //Set lock station
        StationManager.getInstance(context).setCurrentPlace(bikeNumber);
        // Clears the stored 'unlockBikeResult' value and the field before the request starts, so
        // the field can only hold a result from this request.
        preferences.set("unlockBikeResult", "");
        lockBikeResult = "";
        // The request starts before the wait dialog and the worker thread are created.
        loginManager.startChallenge_getUserData_lock_unlock(context);

        /*
		 * Show waiting dialog
		 */
        progressDialog = ProgressDialog.show(context, "", getString(R.string.wait), true, false);

        /*
         * Launch thread
         */
        new Thread(){
            // Reads getLockBikeResult once a second until it equals "1". The count check follows
            // each read, so the loop gives up after the read at counter 31: 32 reads and about 31
            // seconds. An exception inside the loop reaches the dismissal with timeout unset and
            // lockBikeResult empty, so it is reported as a lock error.
            public void run(){
                try {
                    String lockBikeValue="";
                    int counter = 0;

                    while(!lockBikeValue.equalsIgnoreCase(LOCK_BIKE_OK)) {

                        lockBikeValue = preferences.getLockBikeResult();

                        if(counter > MAX_ATTEMPT_TIME) {
                            Log.d(LABEL, "Lock Time out");
                            timeout = true;
                            break;
                        }

                        counter++;

                        sleep(1000);
                    }

                    if(lockBikeValue.equalsIgnoreCase(LOCK_BIKE_OK)) {
                        lockBikeResult = lockBikeValue;
                    }

                }catch (Exception e) {
                    Log.e(LABEL, e.getMessage(), e);

                }
                // Placed after the try block, so the wait dialog closes on success, timeout and
                // exception alike.
                progressDialog.dismiss();

                Intent intent = new Intent("it.torino.ciclopi.MESSAGES_UNLOCKPANEL");

                // Exactly one extra goes out: timeout first, then the accepted result, else error.
                // Timeout is reset here so the next request starts clear.
                if(timeout) {
                    intent.putExtra("it.torino.ciclopi.MESSAGE_UNLOCK_TIMEOUT", "");
                    timeout = false;
                } else {

                    if(lockBikeResult.equalsIgnoreCase(LOCK_BIKE_OK)) {
                        intent.putExtra("it.torino.ciclopi.ACTION_LOCK_BIKE_RESULT", lockBikeResult);
                    }
                    else {
                        intent.putExtra("it.torino.ciclopi.ACTION_LOCK_BIKE_ERROR", "");
                    }

                }
                // messageReceiver picks this up and shows the matching dialog.
                context.sendBroadcast(intent);


            };
        }.start();

    }


    /**
     * Shows the results of lock requests and polling to the user
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Only the first key matched, in the order below, is handled; a bundle with none of
            // them is logged as unknown.
            Bundle bundle = intent.getExtras();

            if(bundle.containsKey("it.torino.ciclopi.ACTION_LOCK_BIKE_ERROR")){		//User notification
                Log.d(LABEL, "Lock Error");
                DialogManager.createDialog(context,
                        getString(R.string.lock_bike_message),
                        getString(R.string.lock_bike_fail),
                        new  DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }
                );
            }
            else if (bundle.containsKey("it.torino.ciclopi.ACTION_LOCK_BIKE_OK"))
            {
                Log.d(LABEL, "Lock OK");
                DialogManager.createDialog(context,
                        getString(R.string.lock_bike_message),
                        getString(R.string.lock_bike_ok),
                        new  DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }
                );
            }
            else if(bundle.containsKey("it.torino.ciclopi.MESSAGE_UNLOCK_DATA_ERROR")){		//User notification
                // Title and message both use the generic error string.
                DialogManager.createDialog(context,
                        getString(R.string.error),
                        getString(R.string.error),
                        new  DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }
                );
            }
            else if(bundle.containsKey("it.torino.ciclopi.MESSAGE_UNLOCK_TIMEOUT")){		//User notification
                DialogManager.createDialog(context,
                        getString(R.string.error),
                        getString(R.string.network_error_time_out),
                        new  DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }
                );


            }
            else if(bundle.containsKey("it.torino.ciclopi.ACTION_LOCK_BIKE_RESULT")){

                // Concatenating with an empty string turns any extra, even null, into text before
                // the comparison. The lock worker only sends "1" under this key; any other value
                // shows the fail dialog.
                String lockResult = "" +bundle.get("it.torino.ciclopi.ACTION_LOCK_BIKE_RESULT");

                Log.d(LABEL, "LockResult:'" + lockResult+"'");

                if(lockResult.equalsIgnoreCase(LOCK_BIKE_OK)) {
                    // Polling starts only when the user presses this dialog's button, not when the
                    // result arrives.
                    DialogManager.createDialog(context,
                            getString(R.string.lock_bike_message),
                            getString(R.string.lock_bike_command_ok_start_polling),
                            new  DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.d(LABEL, "Polling...");
                                    lockPolling();
                                }
                            }
                    );


                } else {

                    Log.d(LABEL, "Lock Error2");

                    DialogManager.createDialog(context,
                            getString(R.string.lock_bike_message),
                            getString(R.string.lock_bike_fail),
                            new  DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }
                    );	

                }

            }
            else{
                Log.e(LABEL, "Broadcast receivere message unknow: "+bundle);
            }

        }
    };



    /**
     * Confirms a lock by running the challenge again and waiting until Preferences report zero
     * bikes in charge. It gives up after about MAX_ATTEMPT_TIME seconds. A zero count broadcasts
     * ACTION_LOCK_BIKE_OK; any other count broadcasts ACTION_LOCK_BIKE_ERROR.
     */
    private void lockPolling() {

        final Preferences preferences = Preferences.getInstance(context);
        final LoginManager loginManager = LoginManager.getInstance(preferences);

        //Memorizzo lo storico
        bikesInCharge = preferences.getBikesInCharge();
        // waitCounter is a field, so each poll resets it before its thread starts.
        waitCounter = 0;

        Log.d(LABEL, "lockPolling");

			/*
			 * Show waiting dialog
			 */
        progressDialog = ProgressDialog.show(context, "", getString(R.string.wait), true, false);

        /*
         * Launch thread
         */
        new Thread(){
            public void run(){
                // Usually a single pass: the inner wait ends only at a zero count or once
                // waitCounter passes MAX_ATTEMPT_TIME, and both end this loop too. If the count
                // stays at 1, waitCounter climbs from 0 to 31 with a one-second sleep each, and
                // the saved count is written back. Then 31 fails this check and an error is
                // broadcast. More passes happen only after an exception, each adding one to the
                // counter.
                while(waitCounter<MAX_ATTEMPT_TIME)
                {
                    try {
                        // The seat is set to -1 before every challenge here, whereas
                        // sendLockRequest sets the chosen seat.
                        StationManager.getInstance(context).setCurrentPlace(-1);
                        loginManager.startChallenge_getUserData_lock_unlock(context);

                        while(preferences.getBikesInCharge()>0)
                        {
                            if(waitCounter>MAX_ATTEMPT_TIME)
                            {
                                Log.d(LABEL, "lockPolling Time out");
                                preferences.setBikesInCharge(bikesInCharge);
                                break;
                            }

                            waitCounter++;
                            sleep(1000);
                        }
                        Log.d(LABEL,"[lockPolling]:Counter:"+waitCounter);


                        // Setting waitCounter to MAX_ATTEMPT_TIME ends the outer loop; the
                        // dismissal after the loop also runs on this path.
                        if(preferences.getBikesInCharge()==0)
                        {
                            waitCounter = MAX_ATTEMPT_TIME;
                            progressDialog.dismiss();
                            Log.d(LABEL, "ACTION_LOCK_OK");
                            Intent intent = new Intent("it.torino.ciclopi.MESSAGES_UNLOCKPANEL");
                            intent.putExtra("it.torino.ciclopi.ACTION_LOCK_BIKE_OK", "");
                            context.sendBroadcast(intent);
                        }

                    } catch (Exception e) {
                        Log.e(LABEL, e.getMessage(),e);
                        // Restores the count saved before polling, so an exception cannot leave a
                        // changed count in Preferences.
                        preferences.setBikesInCharge(bikesInCharge);
                        waitCounter++;
                    }
                }

                progressDialog.dismiss();

                Intent intent = new Intent("it.torino.ciclopi.MESSAGES_UNLOCKPANEL");
                // A count of zero was already reported as locked inside the loop. Anything else,
                // including a restored count after a timeout, is reported as a failure.
                if(preferences.getBikesInCharge()!=0)
                {
                    intent.putExtra("it.torino.ciclopi.ACTION_LOCK_BIKE_ERROR", "");
                    context.sendBroadcast(intent);
                }

            };
        }.start();
    }



    /**
     * Define behavior of the grid view
     *
     */
    public class ImageAdapter extends BaseAdapter {
        /**
         * Used only to reach Preferences and the layout inflater.
         */
        private Context mContext;



        public ImageAdapter(Context c) {
            mContext = c;
        }

        /**
         * Always the 34 entries of iconIds, whatever the pattern length; cells past the pattern
         * are hidden through setProperImage.
         */
        @Override
        public int getCount() {
            Log.d(LABEL, "Icon len: "+iconIds.length);
            return iconIds.length;
        }

        /**
         * No item object or id is kept per cell; each cell comes only from getView and iconIds.
         */
        @Override
        public Object getItem(int position) {
            Log.d(LABEL, "Get Item1: "+position);
            return null;
        }

        @Override
        public long getItemId(int position) {
            Log.d(LABEL, "Get Item2: "+position);
            return 0;
        }

        /**
         * Rewrites ids in place from the station pattern and returns the same array. With bikes in
         * charge and mechanic-lock stations, '0' seats get menu_bike_gree and '4' seats
         * menu_bike_grey; otherwise the two swap. Any other character, and every index from the
         * pattern length up to 33, gets 0, which getView hides. For pattern "40x" in normal mode,
         * index 0 is green, 1 is grey, and 2 to 33 are hidden.
         */
        private Integer[] setProperImage(Integer[] ids){

            Preferences preferences = Preferences.getInstance(mContext);

            if(preferences.getBikesInCharge() > 0 && preferences.hasMechanicLockStations()){

                for (int c = 0; c < station.pattern.length(); c++){
                    if(station.pattern.charAt(c)=='0'){

                        // Each write is wrapped, so a pattern longer than the 34-entry array logs
                        // the index instead of throwing.
                        try {
                            ids[c]=R.drawable.menu_bike_gree;
                        }catch (Exception e)
                        {
                            Log.d(LABEL, "Index "+c);
                        }
                    } else		
                        if( station.pattern.charAt(c)=='4'){
                            try{
                                ids[c]=R.drawable.menu_bike_grey;
                            }catch (Exception e) {
                                Log.d(LABEL, "Index "+c);
                            }
                        } else{

                            try{
                                ids[c]=0;
                            }catch (Exception e) {
                                Log.d(LABEL, "Index "+c);
                            }
                        }
                }

            } else {

                if(station != null && station.pattern != null) {
                    for (int c = 0; c < station.pattern.length(); c++){
                        if(station.pattern.charAt(c)=='4'){
                            try {
                                ids[c]=R.drawable.menu_bike_gree;
                            }catch (Exception e)
                            {
                                Log.d(LABEL, "Index "+c);
                            }
                        }
                        else if(station.pattern.charAt(c)=='0'){
                            try{
                                ids[c]=R.drawable.menu_bike_grey;
                            }catch (Exception e) {
                                Log.d(LABEL, "Index "+c);
                            }
                        }else{

                            try{
                                ids[c]=0;
                            }catch (Exception e) {
                                Log.d(LABEL, "Index "+c);
                            }
                        }
                    }
                }
            }


            //Hide positions beyond the station seats
            for (int c = station.pattern.length(); c < 34; c++){
                ids[c]=0;
            }

            return ids;


        }

        // inflate a grid cell for each bike position
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = new ImageView(mContext);

            // A new cell is inflated on every call; convertView is not reused.
            LayoutInflater  li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View            v  = li.inflate(R.layout.unlock_single_grid_item, parent, false);
            TextView        tv = (TextView)  v.findViewById(R.id.unlock_incon_text);
            // The label is 1-based, matching the seat numbers sent in requests.
            tv.setText(""+(position+1));

            ImageView        iv = (ImageView)  v.findViewById(R.id.unlock_icon_image);


            //Set proper img
            iconIds = setProperImage(iconIds);


            // setProperImage runs for each cell drawn, so every cell reflects the pattern and
            // Preferences at draw time; resource id 0 clears the image.
            iv.setImageResource(iconIds[position]);

            // Hidden cells keep their grid slot, so cell numbering stays aligned with seat
            // positions.
            if(iconIds[position]==0)
            {
                iv.setVisibility(View.INVISIBLE);
                tv.setVisibility(View.INVISIBLE);
                iv.setEnabled(false);
            }

            v.setPadding(8, 8, 8, 8);

            return v;
        }

    }

    /**
     * One default entry per grid cell, 34 in all; with a station loaded, setProperImage overwrites
     * every entry before any cell is shown.
     */
    private Integer[] iconIds = {                               
            R.drawable.menu_bike_grey,
            R.drawable.menu_bike_grey,
            R.drawable.menu_bike_grey,
            R.drawable.menu_bike_grey,
            R.drawable.menu_bike_grey,
            R.drawable.menu_bike_grey,
            R.drawable.menu_bike_grey,
            R.drawable.menu_bike_grey,
            R.drawable.menu_bike_grey,
            R.drawable.menu_bike_grey,
            R.drawable.menu_bike_grey,
            R.drawable.menu_bike_grey,
            R.drawable.menu_bike_grey,
            R.drawable.menu_bike_grey,
            R.drawable.menu_bike_grey,
            R.drawable.menu_bike_grey,
            R.drawable.menu_bike_grey,
            R.drawable.menu_bike_grey,
            R.drawable.menu_bike_grey,
            R.drawable.menu_bike_grey,
            R.drawable.menu_bike_grey,
            R.drawable.menu_bike_grey,
            R.drawable.menu_bike_grey,
            R.drawable.menu_bike_grey,
            R.drawable.menu_bike_grey,
            R.drawable.menu_bike_grey,
            R.drawable.menu_bike_grey,
            R.drawable.menu_bike_grey,
            R.drawable.menu_bike_grey,
            R.drawable.menu_bike_grey,
            R.drawable.menu_bike_grey,
            R.drawable.menu_bike_grey,
            R.drawable.menu_bike_grey,
            R.drawable.menu_bike_grey,
    };





}
