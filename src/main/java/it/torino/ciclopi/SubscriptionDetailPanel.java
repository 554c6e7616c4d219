/*
 * Shows one subscription's name, description and total cost, taken from a §-separated string in
 * the intent. A credit card button forwards the same string to the ACTION_SHOW_BRAINTREE screen.
 * That button and back both go through startActivityWithProgressBar. It shows a wait dialog,
 * starts the next screen from a worker thread after one second and sets changedPanel, so that
 * onPause finishes this panel.
 */
package it.torino.ciclopi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import it.torino.ciclopi.engine.PositionManager;
import it.torino.ciclopi.engine.Preferences;
import it.torino.ciclopi.util.Log;

public class SubscriptionDetailPanel extends Activity{

    public static final String LABEL =
            SubscriptionDetailPanel.class.getSimpleName();

    /**
     * Set by the worker thread just before it launches the next screen.
     */
    private boolean changedPanel = false;

    private Context context = this;

    private ProgressDialog progressDialog; 


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.v(LABEL,"+1) onCreate() \t" + this.hashCode());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.subscription_detail);

        //Get Id dell'abbonamento
        Bundle extras = getIntent().getExtras();
        //0 id, 1 Nome, 2 descrizione, 3 costo
        String[] subscriptions_data = extras.getString("subcription_id").split("§");
        // The extra must hold at least four §-separated fields, or these reads throw; field 0 is
        // not shown. For "a§b§c§d" the name is b, the description c and the cost d.
        String nome = subscriptions_data[1];
        String desc = subscriptions_data[2];
        String cost = subscriptions_data[3];

        //###################### Setting layout ######################
        ((TextView)findViewById(R.id.subscription_name)).setText(nome);
        ((TextView)findViewById(R.id.subscription_description)).setText(desc);
        ((TextView)findViewById(R.id.subscription_total_cost)).setText(cost);
        // The included-credit row is always hidden on this panel.
        findViewById(R.id.subscription_included_credit).setVisibility(View.GONE);
        configUiControls();
    }


    @Override
    protected void onStart() {

        Log.v(LABEL,"+2) onStart()  \t" + this.hashCode());
        // Added here and removed in onStop, keeping PositionManager's count balanced.
        PositionManager.getInstance(this).addReference();
        super.onStart();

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

        // True only after a delayed launch has started, so a plain pause keeps the panel.
        if(changedPanel) finish();
    }


    @Override
    protected void onDestroy() {

        Log.v(LABEL,"-1) onDestroy()\t" + this.hashCode());
        super.onDestroy();
    }


    @Override 
    public void onBackPressed() {		
        Log.d(LABEL, "going back ...");

        // Back opens the subscription list through the delayed launcher instead of finishing
        // directly.
        Intent intent = new Intent("it.torino.ciclopi.ACTION_SHOW_SUBSCRIPTION_LIST");
        startActivityWithProgressBar(intent);
    }





    /**
     * Configure main UI
     */
    private void configUiControls(){


        ImageView creditCardButton = (ImageView)findViewById(R.id.button_creditCard); 

        creditCardButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {				

                Log.d(LABEL, "braintree...");

                //Get Id dell'abbonamento
                Bundle extras = getIntent().getExtras();
                // The raw string is forwarded unchanged, so the next screen gets the same field
                // layout.
                String subscription_array = extras.getString("subcription_id");

                Intent intent = new Intent("it.torino.ciclopi.ACTION_SHOW_BRAINTREE");
                intent.putExtra("subcription_id", subscription_array);
                startActivityWithProgressBar(intent);
            }
        });
    }


    /**
     * The dialog is indeterminate and cannot be cancelled. If the sleep is interrupted,
     * changedPanel stays false and no screen is started, leaving this panel open.
     */
    private void startActivityWithProgressBar(final Intent intent_){

        /*
		 * Show waiting dialog
		 */
        progressDialog = ProgressDialog.show(context, "", getString(R.string.wait), true, false);

        /*
         * Launch thread
         */
        new Thread(){
            public void run(){
                try {

                    //Sleep to show loading panel
                    sleep(1000);

                    // Set before the launch so onPause closes this panel when the next one covers
                    // it.
                    changedPanel = true;
                    startActivity(intent_);

                } catch (Exception e) {
                    Log.e(LABEL, e.getMessage());
                }

                // Placed after the try block, so the dialog closes on success and on exception.
                progressDialog.dismiss();
            };
        }.start();
    }


}
