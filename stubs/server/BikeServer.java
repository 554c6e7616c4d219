/*
 * Stand-in for the bike-sharing server, which commands the stations' locks: a small HTTP server
 * (the JDK's com.sun.net.httpserver) on this machine's loopback address. It loads its state from
 * data.txt, keeps it in memory and computes each answer from it. Answers are text: entries joined
 * by "|", the fields of an entry by "§".
 * Run it alone from the project folder: java stubs/server/BikeServer.java [port]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BikeServer {

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	/** The records of data.txt, each with its kind as field 0. */
	public String[] vendor;
	public final List<String[]> cities = new ArrayList<>();
	public final Map<String, String[]> stations = new LinkedHashMap<>();
	public final Map<String, String[]> users = new HashMap<>();
	public final Map<String, String[]> rides = new HashMap<>();
	public final List<String[]> subscriptions = new ArrayList<>();
	public final List<String[]> trips = new ArrayList<>();

	private final HttpServer http;

	/** Port 0 takes a free one. */
	public BikeServer(int port) throws IOException {
		for (String line : Files.readAllLines(Paths.get("stubs/server/data.txt"), UTF_8)) {
			String[] record = line.split("§");
			switch (record[0]) {
			case "vendor": vendor = record; break;
			case "city": cities.add(record); break;
			case "station": stations.put(record[2], record); break;
			case "user": users.put(record[1], record); break;
			case "ride": rides.put(record[1], record); break;
			case "subscription": subscriptions.add(record); break;
			case "trip": trips.add(record); break;
			default: break;
			}
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** A refused request (wrong vendor, unknown path) answers 403 with no body. */
	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] nameValue = pair.split("=", 2);
			query.put(nameValue[0], URLDecoder.decode(nameValue.length > 1 ? nameValue[1] : "", UTF_8));
		}
		String answer;
		synchronized (this) {
			answer = answer(exchange.getRequestURI().getPath().substring(1), query);
		}
		byte[] body = answer == null ? new byte[0] : answer.getBytes(UTF_8);
		exchange.sendResponseHeaders(answer == null ? 403 : 200, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private String answer(String path, Map<String, String> query) {
		switch (path) {
		case "cities":
			return join(cities, 1, 5);
		case "stations":
			return join(select(stations.values(), 1, query.get("city")), 2, 8);
		case "subscriptions": {
			// vendor user name|vendor password|user name|city|vendor id|language
			String[] cipher = query.get("cipher").split("\\|");
			if (!vendor(cipher[0], cipher[1], cipher[4])) {
				return null;
			}
			List<String[]> offer = select(subscriptions, 1, cipher[3]);
			return offer.isEmpty() ? "NO_SUBSCRIPTIONS" : join(offer, 2, 13);
		}
		case "tours": {
			// vendor user name|vendor password|vendor id|user name
			String[] cipher = query.get("cipher").split("\\|");
			String[] user = users.get(cipher[3]);
			if (!vendor(cipher[0], cipher[1], cipher[2]) || user == null || !user[2].equals(query.get("password"))) {
				return null;
			}
			return join(select(trips, 1, user[1]), 2, 9);
		}
		case "challenge":
			return challenge(query);
		default:
			return null;
		}
	}

	/**
	 * Checks the user; with a place above 0 also unlocks or locks there. Answers the result code,
	 * the bikes in charge, the subscription flag and the user's name and email; only the code
	 * when the credentials are wrong.
	 */
	private String challenge(Map<String, String> query) {
		String[] cipher = query.get("cipher").split("\\|");
		if (!vendor(cipher[0], cipher[1], cipher[2])) {
			return null;
		}
		String[] user = users.get(cipher[3]);
		if (user == null || !user[2].equals(query.get("password"))) {
			return "50";
		}
		String code = "1";
		int place = Integer.parseInt(query.get("place"));
		if (place > 0) {
			String[] station = stations.get(query.get("station"));
			code = station == null ? "57" : seat(user, station, place - 1);
		}
		return code + "|" + (rides.containsKey(user[1]) ? 1 : 0) + "|" + user[5] + "|" + user[3] + "§" + user[4];
	}

	/**
	 * Unlocks the seat's bike for a user with none in charge, or locks the user's bike in a free
	 * seat and records the trip.
	 */
	private String seat(String[] user, String[] station, int seat) {
		String pattern = station[7];
		char state = seat < pattern.length() ? pattern.charAt(seat) : 'x';
		String[] ride = rides.get(user[1]);
		LocalDateTime now = LocalDateTime.now();
		if (state == '4' && ride == null) {
			rides.put(user[1], new String[] { "ride", user[1], station[3], TIME.format(now) });
		} else if (state == '0' && ride != null) {
			rides.remove(user[1]);
			long minutes = Duration.between(LocalDateTime.parse(ride[3], TIME), now).toMinutes();
			// With a subscription a trip is free; else each half hour begun costs 0.50.
			double cost = user[5].equals("1") ? 0 : 0.5 * (minutes / 30 + 1);
			trips.add(new String[] { "trip", user[1], "T" + (trips.size() + 1), ride[3], TIME.format(now), ride[2],
					station[3], "" + minutes, String.format(Locale.ROOT, "%.2f", cost) });
		} else {
			return state == '4' ? "53" : state == '0' ? "58" : "90";
		}
		station[7] = pattern.substring(0, seat) + (state == '4' ? '0' : '4') + pattern.substring(seat + 1);
		return "1";
	}

	private boolean vendor(String name, String password, String id) {
		return vendor[1].equals(name) && vendor[2].equals(password) && vendor[3].equals(id);
	}

	private static List<String[]> select(Collection<String[]> records, int field, String value) {
		List<String[]> selected = new ArrayList<>();
		for (String[] record : records) {
			if (record[field].equals(value)) {
				selected.add(record);
			}
		}
		return selected;
	}

	/** The fields from..to-1 of each record. */
	private static String join(List<String[]> records, int from, int to) {
		StringBuilder answer = new StringBuilder();
		for (String[] record : records) {
			answer.append(answer.length() == 0 ? "" : "|").append(String.join("§", List.of(record).subList(from, to)));
		}
		return answer.toString();
	}

	public static void main(String[] args) throws IOException {
		BikeServer server = new BikeServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Bike-sharing stand-in on http://localhost:" + server.port() + "/");
	}
}
