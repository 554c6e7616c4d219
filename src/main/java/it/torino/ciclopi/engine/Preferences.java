/*
 * Wraps the private shared-preferences file "ciclopi" and stores every value as a string, numbers
 * included, parsing on read. Writes use apply(), so get sees a new value at once in this process
 * while the disk write happens later. That is how background threads hand results to the panels.
 * The vendor values come from string resources, and so does the server address unless SERVER_URL
 * is stored.
 */
package it.torino.ciclopi.engine;

import android.content.Context;
import android.content.SharedPreferences;

import it.torino.ciclopi.R;

/**
 * The app's stored settings and the user's state, kept as text in the shared preferences.
 */
public class Preferences {

	public static final int ORDER_BY_DISTANCE = 0;
	public static final int ORDER_BY_NAME = 1;

	private static Preferences instance = null;

	private final Context context;
	private final SharedPreferences preferences;

	private Preferences(Context context) {
		this.context = context;
		this.preferences = context.getSharedPreferences("ciclopi", Context.MODE_PRIVATE);
	}

	public static synchronized Preferences getInstance(Context context) {
		// One instance per application context, replaced only when a different context is passed.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new Preferences(context.getApplicationContext());
		}
		return instance;
	}

	public String get(String key) {
		// Returns null for an absent key; getUserData and isCredentialsSaved test for that.
		return preferences.getString(key, null);
	}

	public void set(String key, String value) {
		preferences.edit().putString(key, value).apply();
	}

	/**
	 * For example 3 is stored as "3". getBikesInCharge and getOrderMode parse with
	 * Integer.parseInt, so numeric keys must be written as decimal text.
	 */
	public void set(String key, int value) {
		set(key, String.valueOf(value));
	}

	public void removeKey(String key) {
		preferences.edit().remove(key).apply();
	}

	public boolean containsKey(String key) {
		return preferences.contains(key);
	}

	public String getCity() {
		return get("CITY_ID");
	}

	public String getUsername() {
		return get("username");
	}

	public void setUsername(String username) {
		set("username", username);
	}

	public String getPassword() {
		return get("password");
	}

	public void setPassword(String password) {
		set("password", password);
	}

	public boolean isCredentialsSaved() {
		String username = getUsername();
		String password = getPassword();
		// An empty string counts as not saved, the same as an absent key.
		return username != null && password != null && username.length() > 0 && password.length() > 0;
	}

	/**
	 * Logout: the credentials and what the server said of the user go.
	 */
	public void clearUserData() {
		// One editor commits all five removals together. City, order and server settings are kept.
		preferences.edit().remove("username").remove("password").remove("userData")
				.remove("bikesInCharge").remove("has_subscription").apply();
	}

	public void resetPasswordCount() {
		set("passwordCount", 0);
	}

	/**
	 * {""} while the server has not answered, {"user_data_error"} once it refused the credentials.
	 */
	public String[] getUserData() {
		String userData = get("userData");
		// Split on "§". Even an empty stored string yields one element, so callers can always read
		// [0].
		return userData == null ? new String[] { "" } : userData.split("§");
	}

	/** -1 while unknown. */
	public int getBikesInCharge() {
		// parseInt throws NumberFormatException on non-numeric text; setBikesInCharge only writes
		// digits.
		return Integer.parseInt(preferences.getString("bikesInCharge", "-1"));
	}

	public void setBikesInCharge(int bikes) {
		set("bikesInCharge", bikes);
	}

	/** Flags of the chosen city, stored with it by the options screen. */
	public boolean isExtendedEnabled() {
		// Only exactly "1" counts as true; an absent key or any other value is false.
		return "1".equals(get("CITY_EXTENDED"));
	}

	public boolean hasMechanicLockStations() {
		return "1".equals(get("CITY_MECHANIC"));
	}

	public String getLockBikeResult() {
		// Returns "" until LoginManager stores a result, which it does only for requests that
		// chose a seat.
		return preferences.getString("unlockBikeResult", "");
	}

	public int getOrderMode() {
		// Falls back to ORDER_BY_DISTANCE (0) until an order is chosen.
		return Integer.parseInt(preferences.getString("ORDER_MODE", String.valueOf(ORDER_BY_DISTANCE)));
	}

	/** The server's base address: the stored SERVER_URL, else the app's setting. */
	public String getServerUrl() {
		return preferences.getString("SERVER_URL", context.getString(R.string.server_url));
	}

	public String getVendorUserName() {
		return context.getString(R.string.vendor_user_name);
	}

	public String getVendorPassword() {
		return context.getString(R.string.vendor_password);
	}

	public String getVendorID() {
		return context.getString(R.string.vendor_id);
	}
}
