/*
 * Plain data holder. TurinBikeService.retriveStationList fills it, and StationManager later writes
 * distance under its lock.
 */
package it.torino.ciclopi.objects;

/**
 * A bike station of the current city, as the server describes it.
 */
public class Station {

	public String id;
	public String name;
	public String address;

	/** One character a seat: '4' holds a bike, '0' is free, 'x' is out of use. */
	public String pattern;

	/** Seats holding a bike and free seats, counted from the pattern. */
	public int bikes;
	public int empty;

	public double latitude;
	public double longitude;

	/** From the last known position, in km. */
	public double distance;
}
