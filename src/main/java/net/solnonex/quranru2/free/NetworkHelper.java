package net.solnonex.quranru2.free;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network checks and plain downloads for the screens and the dictionary updater.
 */
public class NetworkHelper {

	public boolean isNetworkAvailable(Context context) {
		return DBDownloadActivity.isNetworkAvailable(context);
	}

	/**
	 * Returns the body of an HTTP GET as UTF-8 text, or "" when the request fails, so the caller
	 * can try a mirror.
	 */
	public String download(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Limits are 5 s to connect and 10 s per read, so a dead host fails quickly and the
			// caller can go on to a mirror.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				connection.disconnect();
				return "";
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				body.write(buffer, 0, n);
			}
			in.close();
			connection.disconnect();
			return body.toString("UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
