package com.vs.ezlicmgrgui.actions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Post files: form data ("k=v&k=v") the console keeps in its errlog folder and sends to the
 * vendor's web site.
 */
public class HttpAction {

	private static final int CONNECT_TIMEOUT_MS = 10000;
	private static final int READ_TIMEOUT_MS = 20000;

	/**
	 * @return the full path of the named post file, in <user.dir>/errlog
	 */
	public static String makeFullPostFileName(String name) {
		return System.getProperty("user.dir") + System.getProperty("file.separator") + "errlog"
			+ System.getProperty("file.separator") + name;
	}

	/**
	 * Writes the form data into the named post file, replacing it.
	 * @return true when the file was written
	 */
	public static boolean makePostFile(String data, String name) throws Exception {
		PrintStream ps = new PrintStream(new FileOutputStream(makeFullPostFileName(name)));
		ps.println(data);
		ps.close();
		return !ps.checkError();
	}

	/**
	 * Posts the form data of the named post file to the URL.
	 * @return true when the site took it; false when the file is missing or the site can't be
	 * reached or refuses it
	 */
	public static boolean doPost(String url, String name) {
		try {
			File file = new File(makeFullPostFileName(name));
			if (!file.exists()) {
				return false;
			}
			InputStream in = new FileInputStream(file);
			byte[] data = in.readAllBytes();
			in.close();

			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
			conn.setReadTimeout(READ_TIMEOUT_MS);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(new String(data).trim().getBytes());
			out.close();
			int code = conn.getResponseCode();
			conn.disconnect();
			return code == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			return false;
		}
	}
}
