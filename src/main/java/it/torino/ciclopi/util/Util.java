/*
 * Offers helpers for sleeping, unit conversion, reading streams into byte arrays and repairing
 * text. The three readers stop differently: at a known byte count, after an idle timeout, or at
 * end of stream.
 */
package it.torino.ciclopi.util;

import java.io.IOException;
import java.io.InputStream;

public class Util {

	/**
	 * Idle time after which readFromUnknownStream stops; every successful read resets it.
	 */
	public static final int READSTREAM_TIMEOUT_MS = 1000;

	public static void Sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static int min2sec(int minutes) {
		return minutes * 60;
	}

	public static int sec2msec(int seconds) {
		return seconds * 1000;
	}

	public static double m2km(double meters) {
		return meters / 1000;
	}

	public static byte[] readFromKnownStream(InputStream inputStream, int targetSize) throws IOException {
		// The whole doubled buffer is returned, so bytes past those actually read stay zero; the
		// loop polls available() every 10 ms until position reaches targetSize.
		byte[] data = new byte[targetSize * 2];// allocate more to be sure
		int size = 0;
		int position = 0;

		while (position < targetSize) {
			size = inputStream.available();
			if (size > 0) {
				size = inputStream.read(data, position, Math.min(size, data.length - position));
				position += size;
			}
			System.out.println("... " + Integer.toString(size));
			Sleep(10); // wait for data
		}

		return data;
	}

	public static byte[] readFromUnknownStream(InputStream inputStream) throws IOException {
		byte[] data = new byte[1000];
		byte[] temp = null;
		int size = 0;
		int position = 0;

		long time_end = System.currentTimeMillis() + READSTREAM_TIMEOUT_MS;
		while (System.currentTimeMillis() < time_end) {
			// Each growth leaves at least 1000 free bytes past position, so this read always fits;
			// for example, after reading 300 bytes, data becomes 1600 long.
			size = inputStream.read(data, position, 1000);
			if (size > 0) {
				position += size;
				temp = new byte[position + size + 1000];// allocate more
				System.arraycopy(data, 0, temp, 0, position);
				data = temp;
				time_end = System.currentTimeMillis() + READSTREAM_TIMEOUT_MS; // reset timeout
			}
			else
				Sleep(100);
		}
		// Trims the result to exactly the bytes read, so a silent stream yields an empty array
		// after one timeout.
		temp = new byte[position];
		System.arraycopy(data, 0, temp, 0, position);
		data = temp;

		return data;
	}

	public static byte[] readFromAssetStream(InputStream inputStream) throws IOException {
		byte[] data = new byte[1000];
		byte[] temp = null;

		int size = 0;
		int position = 0;

		// Stops only when read returns -1, while a zero-byte read just loops again.
		while (size != -1) {
			size = inputStream.read(data, position, 1000);
			if (size > 0) {
				position += size;
				temp = new byte[position + size + 1000];// allocate more
				System.arraycopy(data, 0, temp, 0, position);
				data = temp;
			}
			System.out.println("... " + Integer.toString(size));
		}

		temp = new byte[position];
		System.arraycopy(data, 0, temp, 0, position);
		data = temp;

		return data;
	}

	public static String cleanString(String string) {
		// clean /
		String values = string.replace("\\/", "/");
		// fix mis-decoded UTF-8 "ì"
		values = values.replace("\u00c3\u00ac", "\u00ec");
		return values;
	}

}
