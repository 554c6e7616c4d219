/*
 * Sends server requests on background threads and reports results only through preference keys.
 * The challenge writes userData, bikesInCharge, has_subscription and unlockBikeResult, and fetch
 * writes subscriptionListResult or tourListResult. Panels wait on those keys. fetch removes its
 * key first, so an absent key means the answer is still pending. One instance is kept per
 * Preferences object and is replaced when a different one is passed.
 */
package it.torino.ciclopi.engine;

import android.content.Context;

import it.torino.ciclopi.util.Log;

/**
 * Sends the user's requests to the server in the background and stores each answer in the
 * preferences, where the panels wait for it. A request that gets no answer stores nothing.
 */
public class LoginManager {

	private static final String LABEL = LoginManager.class.getSimpleName();

	private static LoginManager instance = null;

	private final Preferences preferences;

	private LoginManager(Preferences preferences) {
		this.preferences = preferences;
	}

	public static synchronized LoginManager getInstance(Preferences preferences) {
		// Compared by identity. Preferences.getInstance returns one object per application
		// context, so callers normally share one LoginManager.
		if (instance == null || instance.preferences != preferences) {
			instance = new LoginManager(preferences);
		}
		return instance;
	}

	/**
	 * Sends the stored credentials and, when a seat is chosen, the current station and that seat:
	 * the server unlocks the seat's bike or locks the user's bike there. The answer is the
	 * result code, the bikes in charge, the subscription flag and the user's data.
	 */
	public void startChallenge_getUserData_lock_unlock(final Context context) {
		StationManager stationManager = StationManager.getInstance(context);
		// The seat and station are read on the calling thread before the thread starts, so changes
		// made later to the current place do not reach this request.
		final int place = stationManager.getCurrentPlace();
		// For place 0 or the default -1, no station is sent and the request only fetches user
		// data.
		final String station = place > 0 ? stationManager.getCurrentStation() : "";
		// The four values are joined by "|" and sent as the single cipher parameter.
		final String materialCipher = preferences.getVendorUserName() + "|" + preferences.getVendorPassword() + "|"
				+ preferences.getVendorID() + "|" + preferences.getUsername();
		final String password = preferences.getPassword();

		new Thread() {
			public void run() {
				try {
					String[] answer = TurinBikeService.getInstance().request(context, "challenge", "cipher",
							materialCipher, "password", password, "station", station, "place", "" + place)
							.split("\\|");
					// The answer needs at least four fields: [0] result code, [1] bikes, [2]
					// subscription flag, [3] user data. A shorter answer, such as a lone result
					// code, stores user_data_error and leaves bikes and the subscription flag as
					// they were.
					if (answer.length > 3) {
						// A non-numeric count throws here and is caught below, so nothing after
						// this line is stored, unlockBikeResult included.
						preferences.setBikesInCharge(Integer.parseInt(answer[1]));
						if (answer[2].equals("1")) {
							preferences.set("has_subscription", "true");
						} else {
							preferences.removeKey("has_subscription");
						}
						preferences.set("userData", answer[3]);
					} else {
						preferences.set("userData", "user_data_error");
					}
					// For a short answer answer[0] is the whole answer text, and that is what gets
					// stored as the result.
					if (place > 0) {
						preferences.set("unlockBikeResult", answer[0]);
					}
				} catch (Exception e) {
					Log.e(LABEL, "Challenge", e);
				}
			}
		}.start();
	}

	/** subscriptionListResult: the city's subscriptions, or NO_SUBSCRIPTIONS. */
	public void getSubscriptionsList(Context context, String materialCipher) {
		fetch(context, "subscriptionListResult", "subscriptions", "cipher", materialCipher);
	}

	/** tourListResult: the user's trips, "" for none. */
	public void getTourList(Context context, String password, String materialCipher) {
		fetch(context, "tourListResult", "tours", "password", password, "cipher", materialCipher);
	}

	/**
	 * Removes the key at once, so a panel waits for the new answer, and stores the answer there.
	 */
	private void fetch(final Context context, final String key, final String path, final String... parameters) {
		// Removed on the calling thread before the thread starts, so a panel checking straight
		// after this call can never read the previous answer.
		preferences.removeKey(key);
		new Thread() {
			public void run() {
				try {
					// The raw answer text is stored and each panel parses it. On failure the key
					// stays absent.
					preferences.set(key, TurinBikeService.getInstance().request(context, path, parameters));
				} catch (Exception e) {
					Log.e(LABEL, path, e);
				}
			}
		}.start();
	}
}
