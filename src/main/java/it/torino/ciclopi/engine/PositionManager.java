/*
 * Keeps one listener registered with the GPS and network providers while at least one panel holds
 * a reference. Each fix is passed to the StationManager set as handler, and so is each last-known
 * position read through the getters; the handler recomputes distances. A fix arriving before
 * setHandler is returned to the caller but not passed on.
 */
package it.torino.ciclopi.engine;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Follows the device's position while any panel is on screen, and hands each position to its
 * handler.
 */
public class PositionManager implements LocationListener {

	/**
	 * Passed to both providers: at most one update per 10000 ms and per 10 m moved.
	 */
	private static final long MIN_TIME_MS = 10000;
	private static final float MIN_DISTANCE_M = 10;

	private static PositionManager instance = null;

	private final Context context;
	private final LocationManager locationManager;
	private int references = 0;
	private StationManager handler = null;

	private PositionManager(Context context) {
		this.context = context;
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized PositionManager getInstance(Context context) {
		// Keyed by application context, so every activity shares one instance and one reference
		// count.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new PositionManager(context.getApplicationContext());
		}
		return instance;
	}

	/** A panel came on screen: the first one starts the location updates. */
	public synchronized void addReference() {
		// Post-increment compares the old value, so only the step from 0 to 1 registers the
		// providers.
		if (references++ == 0) {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MS, MIN_DISTANCE_M, this);
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_MS, MIN_DISTANCE_M, this);
		}
	}

	/** A panel left the screen: the last one stops the location updates. */
	public synchronized void removeReference() {
		// Only the step from 1 to 0 unregisters. Both providers use this one listener, so a single
		// removeUpdates stops both.
		if (--references == 0) {
			locationManager.removeUpdates(this);
		}
	}

	public void setHandler(StationManager handler) {
		this.handler = handler;
	}

	public Location getGpsPosition() {
		// Null when the provider has no fix; null is returned but never passed to the handler.
		return handOn(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
	}

	public Location getNetworkPosition() {
		return handOn(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
	}

	@Override
	public void onLocationChanged(Location location) {
		handOn(location);
	}

	private Location handOn(Location location) {
		if (location != null && handler != null) {
			handler.setPosition(location);
		}
		return location;
	}
}
