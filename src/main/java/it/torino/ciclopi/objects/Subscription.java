/*
 * Public field holder with no behaviour. Every field except counter keeps the server's value as
 * text, costs included, so formatting is up to whoever displays them.
 */
package it.torino.ciclopi.objects;

/**
 * A subscription on offer, with the fields in the order the server sends them.
 */
public class Subscription {

	public int counter;

	public String IdSubscr;
	public String TitleSusbcr;
	public String Descr;
	public String Total_Cost;
	public String IncludedCredit;
	public String isMunicipal;
	public String AggregationName;
	public String PayPalClientID;
	public String PayPalReceiverEmail;
	public String BT_CSEkey;
	public String BT_PublicKey;
}
