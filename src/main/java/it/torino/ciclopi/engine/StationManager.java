/*
 * Holds the current city's stations and keeps their distances from the last position.
 * updateStationList refreshes the list on a background thread, and PositionManager hands in new
 * positions. Both paths change stations and distances under the instance lock, as do the list
 * getters, so a sort never overlaps a refresh. getStationList sorts a copy into lastStationList,
 * which panels read back later. The current station, seat and route fields are plain values
 * without the lock.
 */
package it.torino.ciclopi.engine;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import it.torino.ciclopi.objects.Station;
import it.torino.ciclopi.ui.Transitions;
import it.torino.ciclopi.util.Log;
import it.torino.ciclopi.util.Util;

/**
 * Holds the stations of the current city, their distances from the last position, and the
 * station and seat the user is working on.
 */
public class StationManager {

	private static final String LABEL = StationManager.class.getSimpleName();

	/**
	 * An empty id means no station has been chosen.
	 */
	public static final String NO_STATION = "";

	private static StationManager instance = null;

	private final Context context;
	private Vector<Station> stations = new Vector<Station>();
	private Vector<Station> lastStationList = new Vector<Station>();
	private Location position = null;

	private String currentStation = NO_STATION;
	/**
	 * -1 means no seat. LoginManager treats any value of 0 or less as no seat.
	 */
	private int currentPlace = -1;

	private boolean stationView = false;
	private String currentRouteSummary = null;
	private String[] currentRouteInstructions = null;
	private Location[] currentRoutePoints = null;

	private StationManager(Context context) {
		this.context = context;
	}

	/** The first use loads the stations in the background. */
	public static synchronized StationManager getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new StationManager(context.getApplicationContext());
			// The load starts at creation, including when a different application context forces a
			// new instance.
			instance.updateStationList();
		}
		return instance;
	}

	/**
	 * Fetches the current city's stations in the background, then broadcasts
	 * ACTION_STATION_REFRESH, or ACTION_NETWORK_ERROR when the server can't be reached.
	 */
	public void updateStationList() {
		new Thread() {
			public void run() {
				try {
					// The network call runs outside the lock, so readers are not blocked while it
					// waits.
					Vector<Station> list = TurinBikeService.getInstance().retriveStationList(context,
							Preferences.getInstance(context).getCity());
					synchronized (StationManager.this) {
						// The whole vector is swapped, never edited in place, so a copy already
						// taken by getStationList keeps the old entries.
						stations = list;
						// New stations get distances from the last known position; without one
						// their distance stays 0.0 until setPosition.
						computeDistances();
					}
					// Sent after the lock is released.
					context.sendBroadcast(new Intent(Transitions.ACTION_STATION_REFRESH));
				} catch (Exception e) {
					Log.e(LABEL, "Station list", e);
					// On failure the previous station list stays.
					context.sendBroadcast(new Intent(Transitions.ACTION_NETWORK_ERROR));
				}
			}
		}.start();
	}

	/** A new position: the distances are computed again. */
	public synchronized void setPosition(Location location) {
		position = location;
		computeDistances();
	}

	private void computeDistances() {
		// With no position yet, distances are left unchanged.
		if (position == null) {
			return;
		}
		// distanceBetween writes its result into meters[0]; the one-element array is reused for
		// every station.
		float[] meters = new float[1];
		for (Station station : stations) {
			Location.distanceBetween(position.getLatitude(), position.getLongitude(), station.latitude,
					station.longitude, meters);
			// Converted with Util.m2km; Station documents distance in km.
			station.distance = Util.m2km(meters[0]);
		}
	}

	/**
	 * Builds the list in the order given (Preferences.ORDER_BY_DISTANCE or ORDER_BY_NAME) and
	 * keeps it for getLastStationList. The callers pass false as the second argument; nothing
	 * depends on it.
	 */
	public synchronized Vector<Station> getStationList(int orderMode, boolean unused) {
		// Sorting a copy leaves stations in server order. The Station objects are shared, so later
		// distance updates show in both lists.
		lastStationList = new Vector<Station>(stations);
		// Names are compared with String.compareTo, which is case-sensitive. Collections.sort is
		// stable, so equal distances keep server order; before any position that means all of them
		// at 0.0.
		Collections.sort(lastStationList, orderMode == Preferences.ORDER_BY_NAME
				? Comparator.comparing((Station station) -> station.name)
				: Comparator.comparingDouble((Station station) -> station.distance));
		return lastStationList;
	}

	public synchronized Vector<Station> getLastStationList(boolean unused) {
		// Returns the list from the last getStationList call, or an empty vector before the first
		// call; a refresh does not reorder it.
		return lastStationList;
	}

	public synchronized Station getStation(String id) {
		// Linear search by id. Returns null when no station matches, which includes the time
		// before the first load finishes.
		for (Station station : stations) {
			if (station.id.equals(id)) {
				return station;
			}
		}
		return null;
	}

	public void setCurrentStation(String stationId) {
		currentStation = stationId;
	}

	public String getCurrentStation() {
		return currentStation;
	}

	/** The seat of the next unlock or lock, -1 for none. */
	public void setCurrentPlace(int place) {
		currentPlace = place;
	}

	public int getCurrentPlace() {
		return currentPlace;
	}

	public void setStationView(boolean stationView) {
		this.stationView = stationView;
	}

	public void setCurrentRouteSummary(String summary) {
		currentRouteSummary = summary;
	}

	public void setCurrentRouteInstructions(String[] instructions) {
		currentRouteInstructions = instructions;
	}

	public void setCurrentRoutePoints(Location[] points) {
		currentRoutePoints = points;
	}
}
