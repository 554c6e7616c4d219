/*
 * Client for the server: builds GET URLs from the stored base address, reads each answer as text
 * and splits it into entries and fields. The city list is fetched on a background thread, cached
 * here, and announced by broadcast. Station lists are fetched synchronously and returned, so
 * callers run them off the main thread, as StationManager does. request is package-private;
 * LoginManager uses it through this single instance.
 */
package it.torino.ciclopi.engine;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Vector;

import it.torino.ciclopi.objects.Station;
import it.torino.ciclopi.ui.Transitions;
import it.torino.ciclopi.util.Log;
import it.torino.ciclopi.util.Util;

/**
 * The app's client of the bike-sharing server. Answers are text: entries joined by "|", the
 * fields of an entry by "§".
 */
public class TurinBikeService {

	private static final String LABEL = TurinBikeService.class.getSimpleName();
	/**
	 * Applies to opening the connection only.
	 */
	private static final int CONNECT_TIMEOUT_MS = 10000;

	private static TurinBikeService instance = null;

	/** The cities last fetched: id, name, extended flag, mechanic-lock flag. */
	private Vector<String[]> cityList = new Vector<String[]>();

	public static synchronized TurinBikeService getInstance() {
		if (instance == null) {
			instance = new TurinBikeService();
		}
		return instance;
	}

	/**
	 * Fetches the cities in the background, then broadcasts ACTION_CITY_UPDATE, or
	 * ACTION_NETWORK_ERROR when the server can't be reached.
	 */
	public void retriveCityList(final Context context) {
		new Thread() {
			public void run() {
				try {
					Vector<String[]> cities = new Vector<String[]>();
					for (String city : entries(request(context, "cities"))) {
						// Each field array is [id, name, extended flag, mechanic flag], the order
						// OptionsPanel reads.
						cities.add(city.split("§"));
					}
					// The list is replaced only after the full parse, so getCityList never returns
					// a half-built list; a failed fetch keeps the old one.
					cityList = cities;
					context.sendBroadcast(new Intent(Transitions.ACTION_CITY_UPDATE));
				} catch (Exception e) {
					Log.e(LABEL, "City list", e);
					context.sendBroadcast(new Intent(Transitions.ACTION_NETWORK_ERROR));
				}
			}
		}.start();
	}

	public Vector<String[]> getCityList() {
		return cityList;
	}

	/**
	 * Fetches the stations of a city: id, name, address, latitude, longitude and seat pattern.
	 */
	public Vector<Station> retriveStationList(Context context, String cityId) throws IOException {
		Vector<Station> stations = new Vector<Station>();
		// An empty answer gives no stations.
		for (String entry : entries(request(context, "stations", "city", cityId))) {
			// An entry needs six fields. Fewer throws ArrayIndexOutOfBoundsException, which is not
			// an IOException; StationManager catches it as Exception and broadcasts the network
			// error.
			String[] data = entry.split("§");
			Station station = new Station();
			station.id = data[0];
			station.name = data[1];
			station.address = data[2];
			// A malformed coordinate throws NumberFormatException, which propagates the same way.
			station.latitude = Double.parseDouble(data[3]);
			station.longitude = Double.parseDouble(data[4]);
			station.pattern = data[5];
			// For example the pattern "40x0" gives 1 bike and 2 empty seats; 'x' counts toward
			// neither.
			for (char seat : station.pattern.toCharArray()) {
				if (seat == '4') {
					station.bikes++;
				} else if (seat == '0') {
					station.empty++;
				}
			}
			stations.add(station);
		}
		return stations;
	}

	/**
	 * Sends a GET request to the server's path with the name/value pairs given, and returns the
	 * answer's text.
	 */
	String request(Context context, String path, String... parameters) throws IOException {
		// The path is appended directly with no '/' added, so the stored address must already end
		// where a path can follow.
		StringBuilder url = new StringBuilder(Preferences.getInstance(context).getServerUrl()).append(path);
		// Parameters come as name/value pairs: ("city", "7") gives "?city=7". An odd count throws
		// on the missing last value.
		for (int i = 0; i < parameters.length; i += 2) {
			url.append(i == 0 ? '?' : '&').append(parameters[i]).append('=')
					.append(URLEncoder.encode(String.valueOf(parameters[i + 1]), "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
		connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
		try {
			// Any status other than 200 becomes an IOException, so callers handle it exactly like
			// a failed connection.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(path + ": HTTP " + connection.getResponseCode());
			}
			// The body is decoded as UTF-8 and passed through Util.cleanString before any
			// splitting.
			return Util.cleanString(new String(Util.readFromUnknownStream(connection.getInputStream()), "UTF-8"));
		} finally {
			// Runs on success, error status and exception alike.
			connection.disconnect();
		}
	}

	private static String[] entries(String answer) {
		// Needed because "".split returns one empty entry, which would otherwise be parsed as a
		// city or station.
		return answer.length() == 0 ? new String[0] : answer.split("\\|");
	}
}
