/*
 * Shows a login form that doubles as a bike-unlock screen, switching its layout between logged-out
 * and logged-in states from the credentials held in the shared Preferences singleton. Each button
 * first copies the typed username and password into Preferences through storeUserData. It then
 * either navigates after a one-second progress dialog, or asks LoginManager to start a challenge
 * and polls Preferences once per second on a worker thread until a result arrives or
 * LOGIN_WAIT_SECONDS passes. Worker threads send their outcome back as a "MESSAGES_LOGINPANEL"
 * broadcast, which the receiver registered in onCreate turns into dialogs and button states on the
 * main thread. Whenever the code starts another screen it sets changedPanel, so the next onPause
 * finishes this activity. The incoming intent action decides both the back destination and whether
 * the unlock layout replaces the normal one.
 */
package it.torino.ciclopi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.torino.ciclopi.engine.LoginManager;
import it.torino.ciclopi.engine.PositionManager;
import it.torino.ciclopi.engine.Preferences;
import it.torino.ciclopi.engine.StationManager;
import it.torino.ciclopi.ui.DialogManager;
import it.torino.ciclopi.util.Log;

/**
 * LoginPanel allows the user to insert username and password or sing-in in the application
 */
public class LoginPanel extends Activity {

    /**
     * Log tag used by every log call in this activity.
     */
    public static final String LABEL = LoginPanel.class.getSimpleName();
    private ProgressDialog progressDialog;
    /**
     * Holds this activity. Dialogs, Preferences, StationManager and the broadcasts sent from the
     * worker threads all use it.
     */
    private Context context = this;

    /**
     * Polling limit for both waiting threads. The counter starts at 0 and the loop gives up once
     * it exceeds 30, so Preferences is read 32 times with 31 one-second sleeps in between, about
     * 31 seconds in all.
     */
    public static final int LOGIN_WAIT_SECONDS = 30;

    /**
     * Set just before or just after another activity is started, from dialog callbacks, worker
     * threads and onBackPressed. onPause reads it and finishes this panel, so the panel does not
     * stay on the back stack.
     */
    private boolean changedPanel = false;

    /**
     * Action of the intent started by onBackPressed. onCreate sets it only for the intro-login and
     * unlock-login actions; any other action leaves it null.
     */
    private String backAction = null;

    /**
     * Error in user data
     */
    protected boolean userDataError = false;
    /**
     * Result of the unlock bike action
     */
    protected String unlockBikeResult = "-1";

    /**
     * Timeout in unlock action
     */
    protected boolean timeout = false;

    /**
     * Station's Id
     */
    String stationID = "";

    /**
     * Bike's number
     */
    int bikeNumber = 0;

    /**
     * Broadcast receiver for the application messages
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        // Runs on the main thread for every "MESSAGES_LOGINPANEL" broadcast. The extra key that is
        // present picks the branch, and only the first matching key in this chain is handled.
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(LABEL, "Broadcast receiver");
            Bundle bundle = intent.getExtras();
            // Sent by showUserData when the returned user data is "user_data_error". Clearing the
            // stored password means the next configUiControls sees an empty password and keeps the
            // logged-out layout.
            if (bundle.containsKey("it.torino.ciclopi.MESSAGE_UNLOCK_DATA_ERROR")) {
                DialogManager.createDialog(context, getString(R.string.wrong_data),
                        getString(R.string.wrong_credentials), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });
                LoginPanel.this.setButtonsToUserOut();
                Preferences.getInstance(context).setPassword("");
            } else if (bundle.containsKey("it.torino.ciclopi.ACTION_UNLOCK_ERROR")) {
                // Shows the same credentials dialog as the data-error branch, but keeps the
                // current layout and only empties the stored and typed password.
                DialogManager.createDialog(context, getString(R.string.wrong_data),
                        getString(R.string.wrong_credentials), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });
                Preferences.getInstance(context).setPassword("");
                ((EditText) findViewById(R.id.loginPassword)).setText("");
            } else if (bundle.containsKey("it.torino.ciclopi.MESSAGE_UNLOCK_TIMEOUT")) {
                // Sent by either polling thread once it has waited longer than LOGIN_WAIT_SECONDS.
                DialogManager.createDialog(context, getString(R.string.error),
                        getString(R.string.network_error_time_out), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });
                // On the unlock screen the login click handler disabled the button before calling
                // unlockBike, so re-enabling it lets the user retry. In every other flow the panel
                // falls back to the logged-out layout.
                if (getIntent().getAction().equals("it.torino.ciclopi.ACTION_SHOW_UNLOCK_LOGIN")) {
                    // Dopo un time out di unlock i bottoni rimangono al loro posto (+riattiva bottone)
                    findViewById(R.id.login_save_button).setEnabled(true);
                } else {
                    LoginPanel.this.setButtonsToUserOut();
                }
            } else if (bundle.containsKey("it.torino.ciclopi.ACTION_UNLOCK_BIKE_RESULT")) {
                // Concatenating with "" turns whatever object the extra holds into a String; a
                // null value becomes "null", which unlockResultValue maps to the general error
                // text.
                final String value = "" + bundle.get("it.torino.ciclopi.ACTION_UNLOCK_BIKE_RESULT");
                String message = getString(unlockResultValue(value));
                Log.d(LABEL, "UnlockResult:'" + value + "' Message:" + message);
                // "1" is the only code that maps to RES_OK. Only then does confirming the dialog
                // open the main menu and set changedPanel, so onPause then finishes this panel.
                if (value.equalsIgnoreCase("1")) {
                    DialogManager.createDialog(context, getString(R.string.unlock_bike_message), message, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            startActivity(new Intent("it.torino.ciclopi.ACTION_SHOW_MAIN_MENU"));
                            changedPanel = true;
                        }
                    });
                } else {
                    // Se non si riesce a sbloccare la bicicletta rimangono i bottoni a loro posto (+riattiva bottone)
                    findViewById(R.id.login_save_button).setEnabled(true);
                    // Any other code shows its mapped message and leaves the user on this screen
                    // with the re-enabled button.
                    DialogManager.createDialog(context, getString(R.string.unlock_bike_message), message, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    });
                }
            } else {
                // Broadcasts with none of the four known keys are only logged.
                Log.e(LABEL, "Broadcast recevire message unknow ");
            }
        }
    };

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v(LABEL, "+1) onCreate() \t" + hashCode());

        // The action must be read before the layout is built. Intro login goes back to the main
        // menu, and unlock login goes back to station details.
        String inAction = this.getIntent().getAction();

        if (inAction.equals("it.torino.ciclopi.ACTION_SHOW_INTRO_LOGIN")) {
            this.backAction = "it.torino.ciclopi.ACTION_SHOW_MAIN_MENU";
        } else if (inAction.equals("it.torino.ciclopi.ACTION_SHOW_UNLOCK_LOGIN")) {
            this.backAction = "it.torino.ciclopi.ACTION_SHOW_STATION_DETAILS";
        }

        // setContentView has to run before configUiControls, because that method resolves every
        // view through findViewById.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        configUiControls();

        // The receiver is registered here and unregistered in onDestroy, not tied to pause and
        // resume. Results from the worker threads are therefore still received while another
        // activity covers this one.
        registerReceiver(messageReceiver, new IntentFilter("MESSAGES_LOGINPANEL"));
    }

    /**
     * Rendo visibili i bottoni da utente non loggato
     */
    private void setButtonsToUserOut() {
        Log.d(LABEL, "Set buttons to user out");

        Button loginButton = (Button) findViewById(R.id.login_save_button);
        Button loginLogout = (Button) findViewById(R.id.login_logoutButton);
        Button loginTourList = (Button) findViewById(R.id.login_tour_list);
        Button loginBuySubscription = (Button) findViewById(R.id.login_buy_subscription);
        Button loginNewUser = (Button) findViewById(R.id.login_new_user);
        EditText username = (EditText) findViewById(R.id.loginUsername);
        EditText password = (EditText) findViewById(R.id.loginPassword);
        TextView passwordLabel = (TextView) findViewById(R.id.loginPasswordLabel);
        TextView usernameLabel = (TextView) findViewById(R.id.loginUsernameLabel);
        LinearLayout usernameLabelRow = (LinearLayout) findViewById(R.id.login_username_row);

        // Logged-out layout: the credential fields, Login and New user are shown, and the
        // user-only buttons are hidden. The text is reset because the unlock and card-info modes
        // replace it.
        loginButton.setText(getString(R.string.button_login));
        loginButton.setVisibility(View.VISIBLE);     // Login
        loginTourList.setVisibility(View.GONE);      // Riepilogo percorsi + Storico percorsi
        loginBuySubscription.setVisibility(View.GONE);  // Buy subscription
        loginNewUser.setVisibility(View.VISIBLE);     // Nuovo utente
        loginLogout.setVisibility(View.GONE);       // Logout

        usernameLabel.setVisibility(View.VISIBLE);
        username.setVisibility(View.VISIBLE);
        password.setVisibility(View.VISIBLE);
        passwordLabel.setVisibility(View.VISIBLE);

        // The row that shows the stored username appears only in the logged-in layout.
        usernameLabelRow.setVisibility(View.GONE);
    }

    /**
     * Rendo visibili i bottoni da utente loggato
     */
    private void setButtonsToUserIn() {
        Log.d(LABEL, "Set buttons to user in");

        Button loginButton = (Button) findViewById(R.id.login_save_button);
        Button loginLogout = (Button) findViewById(R.id.login_logoutButton);
        Button loginTourList = (Button) findViewById(R.id.login_tour_list);
        Button loginBuySubscription = (Button) findViewById(R.id.login_buy_subscription);
        Button loginNewUser = (Button) findViewById(R.id.login_new_user);

        EditText username = (EditText) findViewById(R.id.loginUsername);
        EditText password = (EditText) findViewById(R.id.loginPassword);
        TextView passwordLabel = (TextView) findViewById(R.id.loginPasswordLabel);
        TextView usernameLabel = (TextView) findViewById(R.id.loginUsernameLabel);
        TextView usernameView = (TextView) findViewById(R.id.loginUsername2);
        LinearLayout usernameLabelRow = (LinearLayout) findViewById(R.id.login_username_row);

        // The mere presence of the "has_subscription" key decides whether the main button becomes
        // card info and the tour list is shown. The buy button's background switches between
        // btn_middle and btn_top depending on whether that button is visible.
        if (Preferences.getInstance(context).containsKey("has_subscription")) {
            // Cambiare testo al bottone
            Log.d(LABEL, "User has subscriptions");
            loginButton.setText(getString(R.string.button_cardInfo));
            loginButton.setVisibility(View.VISIBLE);     // Login
            loginTourList.setVisibility(View.VISIBLE);      // Riepilogo percorsi + Storico percorso
            loginBuySubscription.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_middle));
        } else {
            Log.d(LABEL, "User has NOT subscriptions");
            loginBuySubscription.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_top));
            loginButton.setVisibility(View.GONE);     // Login
            loginTourList.setVisibility(View.GONE);      // Riepilogo percorsi + Storico percorso
        }

        // These three settings apply to every logged-in user, whatever the subscription state.
        loginBuySubscription.setVisibility(View.VISIBLE);  // Buy subscription
        loginNewUser.setVisibility(View.GONE);     // Nuovo utente
        loginLogout.setVisibility(View.VISIBLE);       // Logout

        usernameLabel.setVisibility(View.GONE);
        username.setVisibility(View.GONE);
        password.setVisibility(View.GONE);
        passwordLabel.setVisibility(View.GONE);
        usernameLabelRow.setVisibility(View.VISIBLE);
        // The read-only username view shows the stored name instead of the hidden edit field.
        usernameView.setText(Preferences.getInstance(context).getUsername());
    }

    /**
     * Called just before the activity becomes visible to the user.
     */
    @Override
    protected void onStart() {
        Log.v(LABEL, "+2) onStart()  \t" + hashCode());

        // Reference counted: addReference here is paired with removeReference in onStop, so each
        // visible period adds and removes exactly one reference.
        PositionManager.getInstance(this).addReference();

        super.onStart();

        // An "EXIT" key in Preferences closes this panel as soon as it starts. The same check is
        // repeated in onResume.
        if (Preferences.getInstance(context).containsKey("EXIT")) {
            finish();
        }
    }

    /**
     * Called just before the activity is no longer visible to the user.
     */
    @Override
    protected void onStop() {
        Log.v(LABEL, "-2) onStop()   \t" + hashCode());

        // Balances the addReference made in onStart.
        PositionManager.getInstance(this).removeReference();

        super.onStop();
    }

    /**
     * Called just before the activity starts interacting with the user.
     * At this point the activity is at the top of the activity stack,
     * with user input going to it.
     */
    @Override
    protected void onResume() {
        Log.v(LABEL, "+3) onResume() \t" + hashCode());

        super.onResume();

        // Same "EXIT" check as onStart, repeated for when the panel returns to the foreground
        // without being restarted.
        if (Preferences.getInstance(context).containsKey("EXIT")) {
            finish();
        }
    }

    /**
     * Called when the system is about to start resuming a previous activity.
     * This method is provided so that activities can release resources
     * (such as broadcast receivers) before the activity is paused
     */
    @Override
    protected void onPause() {
        Log.v(LABEL, "-3) onPause()  \t" + hashCode());

        super.onPause();

        // After this panel has opened another screen, it closes when paused instead of staying
        // underneath.
        if (this.changedPanel)
            finish();
    }

    /**
     * Called just before the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        Log.v(LABEL, "-1) onDestroy()\t" + hashCode());

        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(messageReceiver);
    }

    /**
     * Handle the back button press in order to restore the previous activity
     */
    public void onBackPressed() {
        Log.d(LABEL, "going back to intro...");

        // super.onBackPressed is not called. Instead of the default finish, the panel starts the
        // backAction screen and is closed later by onPause through changedPanel.
        Intent intent = new Intent(this.backAction);

        try {
            // getStringExtra returns null when the extra is missing. Calling equalsIgnoreCase on
            // it then throws, and the empty catch swallows that. So station_id is forwarded only
            // when it is present and non-empty.
            String stationId = getIntent().getStringExtra("station_id");
            if (!stationId.equalsIgnoreCase("")) {
                intent.putExtra("station_id", stationId);
            }
        } catch (Exception ignored) {
        }

        startActivity(intent);
        this.changedPanel = true;
    }

    /**
     * Configure the buttons
     */
    private void configUiControls() {

        // Preferences is captured as final so that every click listener below reads and writes the
        // same singleton.
        final Preferences preferences = Preferences.getInstance(context);

        final Button loginButton = (Button) findViewById(R.id.login_save_button);
        final Button loginBuySubscription = (Button) findViewById(R.id.login_buy_subscription);
        final Button loginNewUser = (Button) findViewById(R.id.login_new_user);
        final Button loginTourList = (Button) findViewById(R.id.login_tour_list);
        final Button loginLogout = (Button) findViewById(R.id.login_logoutButton);
        final EditText usernameField = (EditText) findViewById(R.id.loginUsername);
        final EditText passwordField = (EditText) findViewById(R.id.loginPassword);
        final TextView cityField = (TextView) findViewById(R.id.login_city);

        // Imposto la city
        if (preferences.get("CITY_DES") != null) {
            // Shows the stored city description, or an empty label when "CITY_DES" is absent.
            cityField.setText(preferences.get("CITY_DES"));
        } else {
            cityField.setText("");
        }

        loginButton.requestFocus();

        // Modifico il comportamento dei bottoni a seconda dei credenziali salvati
        if (preferences.getUsername() != null && preferences.getPassword() != null) {
            // Check the credentials
            if (!preferences.getUsername().equalsIgnoreCase("") &&
                    !preferences.getPassword().equalsIgnoreCase("")) {
                // The logged-in layout needs a stored username and a stored password that are both
                // non-null and non-empty. Otherwise the panel shows the logged-out layout.
                this.setButtonsToUserIn();
            } else {
                this.setButtonsToUserOut();
            }
        } else {
            this.setButtonsToUserOut();
        }

        // Modifico l'interfaccia se c'è una richiesta di unlock pendente
        if (this.getIntent().getAction().equals("it.torino.ciclopi.ACTION_SHOW_UNLOCK_LOGIN")) {
            // Unlock mode: the station id and bike number come from the intent extras, and
            // bike_number defaults to 0. Both are kept in fields for unlockBike and its log line.
            stationID = this.getIntent().getStringExtra("station_id");
            bikeNumber = this.getIntent().getIntExtra("bike_number", 0);
            Log.d(LABEL, "Station Id " + stationID + " BikeN " + bikeNumber);

            // Imposta bottoni
            loginButton.setText(getString(R.string.button_unlockBike) + " " + bikeNumber);
            Log.d(LABEL, "Bikes in charge: " + preferences.getBikesInCharge());
            // A bikes-in-charge value of -1 is treated as an error and forced to 1.
            if (preferences.getBikesInCharge() == -1) {
                Log.w(LABEL, "Bikes in charge error, force setbikes 1: ");
                preferences.setBikesInCharge(1);
            }
            loginButton.setVisibility(View.VISIBLE);

            // Imposta testo per inserisci le tue credenziali
            Log.d(LABEL, "UserName: " + preferences.getUsername());
            // Unlock mode overrides whichever layout was chosen above. The credential fields are
            // shown with the stored username, and the password is cleared both in Preferences and
            // in the field, so it must be typed again for each unlock.
            findViewById(R.id.loginUsernameLabel).setVisibility(View.VISIBLE);
            findViewById(R.id.loginPasswordLabel).setVisibility(View.VISIBLE);
            usernameField.setText(preferences.getUsername());
            usernameField.setVisibility(View.VISIBLE);
            preferences.setPassword("");
            passwordField.setText("");
            passwordField.setVisibility(View.VISIBLE);

            // Nascondi i bottoni di navigazione per utenti loggati
            loginTourList.setVisibility(View.GONE);  // Riepilogo percorsi + Storico percorso
            // Hides every button for logged-in navigation, leaving only the unlock button and the
            // credential fields.
            loginBuySubscription.setVisibility(View.GONE);  // Buy subscription
            loginNewUser.setVisibility(View.GONE);  // Nuovo utente
            loginLogout.setVisibility(View.GONE);    // Logout
            LinearLayout llDetail = (LinearLayout) findViewById(R.id.login_username_row);
            llDetail.setVisibility(View.GONE);
        } else {
            // Outside unlock mode the current place is reset to -1. unlockBike later sets it to
            // the bike number.
            StationManager.getInstance(context).setCurrentPlace(-1);
        }

        /* Modifico i campi col valore di username e password se sono presenti */
        usernameField.setText(preferences.getUsername());
        // In unlock mode the stored password was just cleared, so this leaves the field empty. In
        // the other modes it pre-fills the saved password.
        passwordField.setText(preferences.getPassword());


/*////////////////////////////////////
// BOTTONI                         ////
/////////////////////////////////////
 */


        /* LOGIN - Salva per dopo - SPACCIO BICI (unlock station)  */
        loginButton.setOnClickListener(new View.OnClickListener() {
            // A single handler serves three roles, chosen by the intent action: plain login, a
            // save for later, and a bike unlock.
            public void onClick(View v) {
                // Se non c'è la richiesta di unlock resetta i dati
                if (!LoginPanel.this.getIntent().getAction().equals("it.torino.ciclopi.ACTION_SHOW_UNLOCK_LOGIN")) {
                    // Only outside unlock mode is the stored user data cleared before the typed
                    // values are saved. In unlock mode it is kept.
                    preferences.clearUserData();
                }

                // get the input
                if (storeUserData(preferences, usernameField, passwordField)) {

                    // Start the challenge activity to unlockStation the bike
                    LoginManager loginManager = LoginManager.getInstance(preferences);

                    // If it is a unlockStation whit a station context
                    if (LoginPanel.this.getIntent().getAction().equals("it.torino.ciclopi.ACTION_SHOW_UNLOCK_LOGIN")) {

                        // Disabilita il bottone quando richiedi una unlock
                        loginButton.setEnabled(false);
                        // Disabling the button prevents repeated requests while the polling thread
                        // runs. The receiver re-enables it on a timeout or a non-OK result.
                        unlockBike(loginManager, preferences, bikeNumber);
                    } else {
                        // Its return value is not used. The outcome arrives later through the
                        // broadcast receiver.
                        showUserData(loginManager, preferences);
                    }
                } else {    // invalid credentials
                    // storeUserData returned false because a field was empty, and it has already
                    // cleared the stored user data.
                    Log.d(LABEL, "invalid credentials");
                    DialogManager.createDialog(context, getString(R.string.wrong_data),
                            getString(R.string.wrong_credentials), new DialogInterface.OnClickListener() {
                        // Confirming the dialog restores the username field from Preferences and
                        // empties the password field.
                        public void onClick(DialogInterface arg0, int arg1) {
                            // reset the text
                            usernameField.setText(Preferences.getInstance(context).getUsername());
                            passwordField.setText("");
                        }
                    });
                }
            }
        });


        /* BUY - Vai all'elenco delle sottoscrizioni (se username presente) */
        loginBuySubscription.setOnClickListener(new View.OnClickListener() {
            // Buy: after the typed credentials are saved, isCredentialsSaved decides between the
            // subscription list and the create-user screen.
            public void onClick(View v) {
                // Controllo credenziali
                if (storeUserData(preferences, usernameField, passwordField)) {
                    Intent intent;

                    if (preferences.isCredentialsSaved()) {
                        intent = new Intent("it.torino.ciclopi.ACTION_SHOW_SUBSCRIPTION_LIST");
                        Log.d(LABEL, "Go to subscriptions list");
                    } else {
                        Log.d(LABEL, "No credentials saved. Create an user");
                        intent = new Intent("it.torino.ciclopi.ACTION_SHOW_CREATE_USER_APP");
                    }
                    startActivityWithProgressBar(intent);
                } else {    // invalid credentials
                    Log.d(LABEL, "invalid credentials");
                    DialogManager.createDialog(context, getString(R.string.wrong_data),
                            getString(R.string.wrong_credentials), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            // reset the text
                            usernameField.setText(Preferences.getInstance(context).getUsername());
                            passwordField.setText("");
                        }
                    });
                }

            }
        });


        /* TOUR - Vai alla lista dei tour */
        loginTourList.setOnClickListener(new View.OnClickListener() {
            // Tour list: needs the same non-empty credentials as the other buttons, then navigates
            // after the progress delay.
            public void onClick(View v) {
                // Controllo credenziali
                if (storeUserData(preferences, usernameField, passwordField)) {
                    Intent intent = new Intent("it.torino.ciclopi.ACTION_SHOW_TOUR_LIST");
                    startActivityWithProgressBar(intent);
                } else {    // invalid credentials
                    Log.d(LABEL, "invalid credentials");
                    DialogManager.createDialog(context, getString(R.string.wrong_data),
                            getString(R.string.wrong_credentials), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            // reset the text
                            usernameField.setText(Preferences.getInstance(context).getUsername());
                            passwordField.setText("");
                        }
                    });
                }

            }
        });


        /* LOGOUT - Reset username & password */
        loginLogout.setOnClickListener(new View.OnClickListener() {
            // Logout only clears the stored data and both fields and switches to the logged-out
            // layout; it does not navigate.
            public void onClick(View v) {
                preferences.clearUserData();
                usernameField.setText("");
                passwordField.setText("");
                LoginPanel.this.setButtonsToUserOut();
            }
        });


        /* NEW USER - Crea un utente nuovo */
        loginNewUser.setOnClickListener(new View.OnClickListener() {
            // Creating a user needs no credentials, so storeUserData is skipped.
            public void onClick(View v) {
                Intent intent = new Intent("it.torino.ciclopi.ACTION_SHOW_CREATE_USER_APP");
                startActivityWithProgressBar(intent);
            }
        });
    }

    /**
     * Prende i dati dagli elementi di interfaccia
     *
     * @param preferences   Preferenze
     * @param usernameField Campo utente
     * @param passwordField Campo password
     * @return True se e' stato possibile salvare i dati dell'utente
     */
    protected boolean storeUserData(Preferences preferences, EditText usernameField, EditText passwordField) {
        // Both fields must be non-empty for the values to be saved and true to be returned. For
        // example, a username with an empty password calls clearUserData and returns false.
        String username = usernameField.getText().toString();
        String password = passwordField.getText().toString();
        boolean ret = false;

        Log.d(LABEL, "storeUserData");

        // if username and password are not empty, then save them
        if (username.length() > 0 && password.length() > 0) {
            Log.d(LABEL, "saving credentials..." + username);
            preferences.setUsername(username);
            preferences.setPassword(password);
            // The password counter is reset on every successful save.
            preferences.resetPasswordCount();
            ret = true;
        } else {
            preferences.clearUserData();
        }
        return ret;
    }

    /**
     * Avvia l'intent dopo un secondo con la progress bar
     *
     * @param startIntent Intent
     */
    private void startActivityWithProgressBar(final Intent startIntent) {
        // ProgressDialog.show with indeterminate true and cancelable false, so the user cannot
        // dismiss it before the worker thread does.
        this.progressDialog = ProgressDialog.show(context, "", getString(R.string.wait), true, false);
        // Start the activity after 1 second
        final Thread t = new Thread() {
            public void run() {
                try {
                    // Questo è il thread della progress dialog
                    sleep(1000);
                    // changedPanel is set before startActivity, so the onPause caused by the new
                    // screen already sees it true.
                    changedPanel = true;
                    startActivity(startIntent);
                } catch (Exception e) {
                    // A failure while sleeping or starting the activity is only logged. The
                    // dismiss below still runs because it sits outside the try.
                    Log.e(LABEL, e.getMessage());
                }
                progressDialog.dismiss();
            }
        };
        t.start();
    }


    /**
     * Perform action to recover and show the user data
     * in background after the progress dialog show the Login_UserData activity
     *
     * @param loginManager Login manager
     * @param preferences  Preferenze
     */
    private boolean showUserData(LoginManager loginManager, final Preferences preferences) {
        // Starts the challenge, then waits on a worker thread for preferences.getUserData to
        // return a non-empty first element.
        loginManager.startChallenge_getUserData_lock_unlock(context);
        Log.d(LABEL, "showUserData");
        userDataError = false;
        timeout = false;

        progressDialog = ProgressDialog.show(context, "", getString(R.string.wait), true, false);

        final Thread t = new Thread() {   // Wait to validate the username - password
            public void run() {
                try {
                    // Starts with one empty element so the loop body runs at least once.
                    String[] userData = {""};
                    int counter = 0;
                    while (userData[0].equalsIgnoreCase("")) {
                        userData = preferences.getUserData();
                        // Trace: with no data ever arriving, the thread reads at counter values 0
                        // through 31. At 31 it broadcasts the timeout, sets timeout and leaves the
                        // loop, about 31 seconds after the start.
                        if (counter > LOGIN_WAIT_SECONDS) {
                            Log.d(LABEL, "LogIN Time out");
                            Intent i = new Intent("MESSAGES_LOGINPANEL");
                            i.putExtra("it.torino.ciclopi.MESSAGE_UNLOCK_TIMEOUT", "");
                            context.sendBroadcast(i);
                            timeout = true;
                            break;
                        }
                        counter++;
                        sleep(1000);
                    }
                    Log.d(LABEL, "[showUserData]:Counter:" + counter);
                    Log.d(LABEL, "[showUserData]:" + userData[0]);

                    // A timeout also opens the user data screen, so the timeout dialog and that
                    // navigation both happen. Without a timeout, any first element other than
                    // "user_data_error" opens it as well.
                    if (timeout || (!userData[0].equalsIgnoreCase("user_data_error") && !userData[0].equalsIgnoreCase(""))) {
                        changedPanel = true;
                        startActivity(new Intent("it.torino.ciclopi.ACTION_SHOW_USERDATA"));
                    } else {
                        // Reached only when the loop ended without a timeout on "user_data_error"
                        // (compared case-insensitively), which the receiver reports as wrong
                        // credentials.
                        Intent i = new Intent("MESSAGES_LOGINPANEL");
                        i.putExtra("it.torino.ciclopi.MESSAGE_UNLOCK_DATA_ERROR", "");
                        context.sendBroadcast(i);
                    }
                } catch (Exception e) {
                    Log.e(LABEL, e.getMessage(), e);
                }
                // Runs after success, error or an exception, so the dialog never stays open.
                progressDialog.dismiss();
            }
        };
        t.start();
        // The returned value is the false assigned above before the thread started; the thread
        // never changes it.
        return userDataError;
    }


    /**
     * Performs the unlockStation of the bike
     */
    private void unlockBike(LoginManager loginManager, final Preferences preferences, final int bikeNumber) {
        Log.d(LABEL, "unlockBike " + bikeNumber + " at the station " + stationID);

        // save the current place
        StationManager.getInstance(context).setCurrentPlace(bikeNumber);

        // reset unlockStation result
        preferences.removeKey("unlockBikeResult");

        // Avvia un challenge con la business logic per richiedere lo sblocco della biciletta
        loginManager.startChallenge_getUserData_lock_unlock(context);
        // Both flags are instance fields shared across requests, so they are reset for each
        // unlock. The "unlockBikeResult" key was removed above so that polling only sees a result
        // written for this request.
        userDataError = false;
        timeout = false;
        progressDialog = ProgressDialog.show(context, "", getString(R.string.wait), true, false);

        final Thread t = new Thread() {   // Wait to validate the username - password
            public void run() {
                try {
                    int counter = 0;
                    String unlockBikeValue = "";
                    // User data is read and logged on each pass but never ends the loop. Only an
                    // "unlockBikeResult" value or the timeout stops it.
                    String[] userData = {"", ""};
                    while (unlockBikeValue.equalsIgnoreCase("")) {
                        if (preferences.containsKey("unlockBikeResult")) {
                            unlockBikeValue = preferences.get("unlockBikeResult");
                        }
                        userData = preferences.getUserData();
                        Log.d(LABEL, "Test unlockBikeValue: " + unlockBikeValue);
                        Log.d(LABEL, "Test UserData0: " + userData[0]);

                        // The timing matches showUserData: 32 checks and about 31 seconds before
                        // timeout is set.
                        if (counter > LOGIN_WAIT_SECONDS) {
                            Log.d(LABEL, "Unlock Time out");
                            timeout = true;
                            break;
                        }
                        counter++;
                        sleep(1000);
                    }

                    // An empty value leaves unlockBikeResult unchanged. If an exception ends the
                    // loop without a timeout, the earlier value is sent; initially this is "-1",
                    // the general error.
                    if (!unlockBikeValue.equalsIgnoreCase("")) {
                        unlockBikeResult = unlockBikeValue;
                    }
                } catch (Exception e) {
                    Log.e(LABEL, e.getMessage(), e);
                }

                // The dialog is dismissed before the broadcast, so the receiver's dialog is the
                // only one left on screen.
                progressDialog.dismiss();
                // Spedisci all'activity il messaggio di result
                Intent i = new Intent("MESSAGES_LOGINPANEL");
                // A timeout sends only the timeout key. Otherwise the result code is sent and the
                // receiver maps it through unlockResultValue.
                if (timeout) {
                    i.putExtra("it.torino.ciclopi.MESSAGE_UNLOCK_TIMEOUT", "");
                } else {
                    i.putExtra("it.torino.ciclopi.ACTION_UNLOCK_BIKE_RESULT", unlockBikeResult);
                }
                context.sendBroadcast(i);
            }
        };
        t.start();
    }


    /**
     * 1 OK
     * -1 GENERAL ERROR
     * 50 NOT AUTHORIZED
     * 51 NOT EXISTENT
     * 52 NOT ALLOWED FOR THIS CITY
     * 53 MAX NUMBER BIKE REACHED
     * 54 NOT ENABLED
     * 55 EXPIRED
     * 56 NO CREDIT
     * 57 STATION NOT EXISTENT
     * 58 BIKE NOT EXISTENT
     * 90 BIKE INVALID
     */
    private int unlockResultValue(String value) {
        // Starts from the general error so that unmatched input keeps it. Each check is a
        // case-insensitive exact match, and the codes are distinct, so at most one assignment
        // applies.
        int ret = R.string.RES_GENERAL_ERROR;

        // For example, "53" skips every check except its own and returns
        // RES_MAX_NUMBER_BIKE_REACHED, while "99" or "null" matches none and stays
        // RES_GENERAL_ERROR.
        if (value.equalsIgnoreCase("1"))
            ret = R.string.RES_OK;
        if (value.equalsIgnoreCase("-1"))
            ret = R.string.RES_GENERAL_ERROR;
        if (value.equalsIgnoreCase("50"))
            ret = R.string.RES_NOT_AUTHORIZED;
        if (value.equalsIgnoreCase("51"))
            ret = R.string.RES_NOT_EXISTENT;
        if (value.equalsIgnoreCase("52"))
            ret = R.string.RES_NOT_ALLOWED_FOR_THIS_CITY;
        if (value.equalsIgnoreCase("53"))
            ret = R.string.RES_MAX_NUMBER_BIKE_REACHED;
        if (value.equalsIgnoreCase("54"))
            ret = R.string.RES_NOT_ENABLED;
        if (value.equalsIgnoreCase("55"))
            ret = R.string.RES_EXPIRED;
        if (value.equalsIgnoreCase("56"))
            ret = R.string.RES_NO_CREDIT;
        if (value.equalsIgnoreCase("57"))
            ret = R.string.RES_STATION_NOT_EXISTENT;
        if (value.equalsIgnoreCase("58"))
            ret = R.string.RES_BIKE_NOT_EXISTENT;
        if (value.equalsIgnoreCase("90"))
            ret = R.string.RES_BIKE_INVALID;

        // Returns a string resource id, which the receiver passes to getString for the dialog
        // text.
        return ret;
    }
}
