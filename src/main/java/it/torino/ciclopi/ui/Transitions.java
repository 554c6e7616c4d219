/*
 * Holds the string constants that components share for Intent actions, Intent extra keys and
 * message names. Matching is by exact string value, not by field name, so senders and receivers
 * must both go through these constants.
 */
package it.torino.ciclopi.ui;

/**
 * All members are public static final strings, so no instance is needed.
 */
public class Transitions {

	/** INTENT TRANSITIONS **/
	public static final String ACTION_CITY_UPDATE = "it.torino.ciclopi.ACTION_CITY_UPDATE";

	/**
	 * These extra keys are short and have no package prefix, which is enough because an extra key
	 * only has to be unique within one Intent.
	 */
	public static final String PARAM_LATITUDE = "lat";
	public static final String PARAM_LONGITUDE = "lon";

	/**
	 * This action's prefix carries an extra path segment unlike the others, so a receiver must
	 * filter on this exact value.
	 */
	public static final String ACTION_SHOW_MIXARE = "it.torino.ciclopi.mixare.ACTION_SHOW_MIXARE";
	public static final String ACTION_DRAW_ROUTE = "it.torino.ciclopi.ACTION_DRAW_ROUTE";
	public static final String ACTION_STATION_REFRESH = "it.torino.ciclopi.ACTION_STATION_REFRESH";

	/**
	 * Each value in this group repeats its field name after the common prefix.
	 */
	public static final String ACTION_SHOW_MAIN_MENU = "it.torino.ciclopi.ACTION_SHOW_MAIN_MENU";
	public static final String ACTION_SHOW_TOUR_LIST = "it.torino.ciclopi.ACTION_SHOW_TOUR_LIST";
	public static final String ACTION_SHOW_STATION_LIST = "it.torino.ciclopi.ACTION_SHOW_STATION_LIST";
	public static final String ACTION_SHOW_STATION_MAP = "it.torino.ciclopi.ACTION_SHOW_STATION_MAP";
	public static final String ACTION_SHOW_SUBSCRIPTION_LIST = "it.torino.ciclopi.ACTION_SHOW_SUBSCRIPTION_LIST";
	public static final String ACTION_SHOW_SEARCH = "it.torino.ciclopi.ACTION_SHOW_SEARCH";
	public static final String ACTION_SHOW_UNLOCK = "it.torino.ciclopi.ACTION_SHOW_UNLOCK";
	public static final String ACTION_SHOW_OPTIONS = "it.torino.ciclopi.ACTION_SHOW_OPTIONS";
	public static final String ACTION_SHOW_USERDATA = "it.torino.ciclopi.ACTION_SHOW_USERDATA";
	public static final String ACTION_SHOW_TOUR_DETAILS = "it.torino.ciclopi.ACTION_SHOW_TOUR_DETAILS";
	public static final String ACTION_SHOW_INTRO_LOGIN = "it.torino.ciclopi.ACTION_SHOW_INTRO_LOGIN";
	public static final String ACTION_SHOW_STATION_DETAILS = "it.torino.ciclopi.ACTION_SHOW_STATION_DETAILS";
	public static final String ACTION_SHOW_SUBSCRIPTION_DETAILS = "it.torino.ciclopi.ACTION_SHOW_SUBSCRIPTION_DETAILS";

	public static final String ACTION_SHOW_CREDITCARD = "it.torino.ciclopi.ACTION_SHOW_CREDITCARD";
	public static final String ACTION_SHOW_PAYPAL = "it.torino.ciclopi.ACTION_SHOW_PAYPAL";
	public static final String ACTION_SHOW_CREATE_USER_APP = "it.torino.ciclopi.ACTION_SHOW_CREATE_USER_APP";

	public static final String ACTION_SHOW_BRAINTREE = "it.torino.ciclopi.ACTION_SHOW_BRAINTREE";

	public static final String ACTION_SHOW_STATION_ROUTE = "it.torino.ciclopi.ACTION_SHOW_STATION_ROUTE";
	public static final String ACTION_SHOW_ROUTE_DETAILS = "it.torino.ciclopi.ACTION_SHOW_ROUTE_DETAILS";

	public static final String ACTION_SHOW_UNLOCK_LOGIN = "it.torino.ciclopi.ACTION_SHOW_UNLOCK_LOGIN";

	/**
	 * The lock values insert BIKE, so ACTION_LOCK_OK is sent as ...ACTION_LOCK_BIKE_OK; code must
	 * use the constant rather than build the string from the field name.
	 */
	public static final String ACTION_LOCK_OK = "it.torino.ciclopi.ACTION_LOCK_BIKE_OK";
	public static final String ACTION_LOCK_FAIL = "it.torino.ciclopi.ACTION_LOCK_BIKE_FAIL";
	public static final String ACTION_LOCK_ERROR = "it.torino.ciclopi.ACTION_LOCK_BIKE_ERROR";

	public static final String ACTION_UNLOCK_OK = "it.torino.ciclopi.ACTION_UNLOCK_OK";
	public static final String ACTION_UNLOCK_ERROR = "it.torino.ciclopi.ACTION_UNLOCK_ERROR";

	/**
	 * ACTION_UNLOCK_RESULT also carries BIKE in its value, although ACTION_UNLOCK_OK and
	 * ACTION_UNLOCK_ERROR do not.
	 */
	public static final String ACTION_LOCK_RESULT = "it.torino.ciclopi.ACTION_LOCK_BIKE_RESULT";
	public static final String ACTION_UNLOCK_RESULT = "it.torino.ciclopi.ACTION_UNLOCK_BIKE_RESULT";

	public static final String ACTION_NETWORK_ERROR = "it.torino.ciclopi.ACTION_NETWORK_ERROR";
	/**
	 * The value ends in SUBSCRIPTION_LIST, without the UPDATE suffix of the field name.
	 */
	public static final String ACTION_SUBSCRIPTION_LIST_UPDATE = "it.torino.ciclopi.ACTION_SUBSCRIPTION_LIST";

	/** INTENT PARAMS **/
	public static final String INTENT_PARAM_STATION_INDEX = "station_index";
	/**
	 * Extra keys are plain unprefixed names, read back from the received Intent's extras under the
	 * same string.
	 */
	public static final String INTENT_PARAM_STATION_ID = "station_id";
	/**
	 * The key string is subcription_id, spelled as written and ending in id although the field
	 * says DATA; only the exact string matters when the extra is read back.
	 */
	public static final String INTENT_PARAM_SUBSCRIPTION_DATA = "subcription_id";
	public static final String INTENT_PARAM_TOUR_DATA = "tour_id";
	public static final String INTENT_PARAM_ROUTE_POINTS = "route_points";
	public static final String INTENT_PARAM_ROUTE_SUMMARY = "route_summary";
	public static final String INTENT_PARAM_ROUTE_DETAILS = "route_details";
	public static final String INTENT_PARAM_PREVIOUS_ACTIVITY_KEY = "previous_activity";
	public static final String INTENT_PARAM_ADDRESS = "address";
	public static final String INTENT_PARAM_BIKENUMBER = "bike_number";
	public static final String INTENT_PARAM_POSREMAIN = "position_remain";

	/** MESSAGES **/
	public static final String MESSAGES_UNLOCKPANEL = "it.torino.ciclopi.MESSAGES_UNLOCKPANEL";

	/**
	 * Message names use the same app prefix as the actions, and each value repeats its field name.
	 */
	public static final String MESSAGES_TOUR_LIST_PANEL = "it.torino.ciclopi.MESSAGES_TOUR_LIST_PANEL";

	public static final String MESSAGES_CREATE_USER_APP = "it.torino.ciclopi.MESSAGES_CREATE_USER_APP";

	public static final String MESSAGE_UNLOCK_TIMEOUT = "it.torino.ciclopi.MESSAGE_UNLOCK_TIMEOUT";

	public static final String MESSAGE_CREATE_USER_APP_TIMEOUT = "it.torino.ciclopi.MESSAGE_CREATE_USER_APP_TIMEOUT";

	public static final String MESSAGE_UNLOCK_DATA_ERROR = "it.torino.ciclopi.MESSAGE_UNLOCK_DATA_ERROR";

	public static final String MESSAGE_USER_DATA_OK = "it.torino.ciclopi.MESSAGE_USER_DATA_OK";
	public static final String MESSAGE_USER_DATA_ERROR = "it.torino.ciclopi.MESSAGE_USER_DATA_ERROR";

	public static final String MESSAGE_USER_NAME = "it.torino.ciclopi.MESSAGE_USER_NAME";

	public static final String MESSAGE_TOUR_LIST = "it.torino.ciclopi.MESSAGE_TOUR_LIST";
	public static final String MESSAGE_TOUR_NO_DATA = "it.torino.ciclopi.MESSAGE_TOUR_NO_DATA";
	public static final String MESSAGE_TOUR_TIMEOUT = "it.torino.ciclopi.MESSAGE_TOUR_TIMEOUT";

}
