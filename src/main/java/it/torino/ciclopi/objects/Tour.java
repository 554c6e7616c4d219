/*
 * Public field holder with no behaviour; all trip fields stay as the server's text, and counter is
 * the only number.
 */
package it.torino.ciclopi.objects;

/**
 * One of the user's trips, with the fields in the order the server sends them.
 */
public class Tour {

	public int counter;

	public String Id_Trip;
	public String dataPrelievo;
	public String dataRiconsegna;
	public String StazPrelievo;
	public String StazRiconsegna;
	public String minViaggio;
	public String costo;
}
