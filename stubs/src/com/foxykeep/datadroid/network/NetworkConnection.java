/*
 * Stand-in for DataDroid's NetworkConnection, which no registry here serves: a working
 * replacement written from this app's calls, doing real HTTP over HttpURLConnection.
 */
package com.foxykeep.datadroid.network;

import android.content.Context;

import com.foxykeep.datadroid.exception.ConnectionException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class NetworkConnection {
	public enum Method {
		GET, POST, PUT, DELETE
	}

	public static final class ConnectionResult {
		public final String body;

		ConnectionResult(String body) {
			this.body = body;
		}
	}

	private static final int TIMEOUT_MS = 15000;

	private final String url;
	private Method method = Method.GET;
	private HashMap<String, String> parameters;
	private HashMap<String, String> headers;
	private String postText;
	private boolean gzipEnabled = true;
	private String userAgent;

	public NetworkConnection(Context context, String url) {
		this.url = url;
	}

	public void setMethod(Method method) {
		this.method = method;
	}

	public void setParameters(HashMap<String, String> parameters) {
		this.parameters = parameters;
	}

	public void setHeaderList(HashMap<String, String> headers) {
		this.headers = headers;
	}

	public void setPostText(String postText) {
		this.postText = postText;
	}

	public void setGzipEnabled(boolean gzipEnabled) {
		this.gzipEnabled = gzipEnabled;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public ConnectionResult execute() throws ConnectionException {
		boolean hasBody = method == Method.POST || method == Method.PUT;
		String query = encode(parameters);
		String target = url;
		if (!hasBody && query.length() > 0) {
			target += (url.contains("?") ? "&" : "?") + query;
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(target).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setRequestMethod(method.name());
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			if (userAgent != null) {
				connection.setRequestProperty("User-Agent", userAgent);
			}
			connection.setRequestProperty("Accept-Encoding", gzipEnabled ? "gzip" : "identity");
			if (hasBody) {
				byte[] body = (postText != null ? postText : query).getBytes("UTF-8");
				connection.setDoOutput(true);
				if (postText == null) {
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				}
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}
			int status = connection.getResponseCode();
			if (status < 200 || status >= 300) {
				throw new ConnectionException("HTTP " + status + " from " + target);
			}
			InputStream in = connection.getInputStream();
			if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
				in = new GZIPInputStream(in);
			}
			return new ConnectionResult(read(in));
		} catch (IOException e) {
			throw new ConnectionException(e.getMessage(), e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static String encode(HashMap<String, String> values) {
		StringBuilder text = new StringBuilder();
		if (values != null) {
			try {
				for (Map.Entry<String, String> value : values.entrySet()) {
					if (text.length() > 0) {
						text.append('&');
					}
					text.append(URLEncoder.encode(value.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(value.getValue(), "UTF-8"));
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return text.toString();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
