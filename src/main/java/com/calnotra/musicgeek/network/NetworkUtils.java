/*
 * Sends one HTTP request through DataDroid's NetworkConnection and returns the response body as a
 * string. Callers pass one of the METHOD_ codes, which the static table maps to a connection
 * Method. The overloads differ only in which of parameters, headers, post text, gzip and user
 * agent they set before execute. When anything throws, the overload returns null and
 * handleException logs the error and forwards it to the optional ErrorHandler.
 */
package com.calnotra.musicgeek.network;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.network.NetworkConnection.ConnectionResult;
import com.foxykeep.datadroid.network.NetworkConnection.Method;

import java.util.HashMap;

public class NetworkUtils {
	private static final String TAG = "NetworkUtils";
	public static final int METHOD_GET = 0;
	public static final int METHOD_POST = 1;
	public static final int METHOD_PUT = 2;
	public static final int METHOD_DELETE = 3;
	/**
	 * Filled once by the static block below; a code without an entry makes get return null, and
	 * that null is what setMethod then receives.
	 */
	public static SparseArray<Method> NETWORK_METHODS = new SparseArray<Method>();
	
	static {
		NETWORK_METHODS.append(METHOD_GET, Method.GET);
		NETWORK_METHODS.append(METHOD_POST, Method.POST);
		NETWORK_METHODS.append(METHOD_PUT, Method.PUT);
		NETWORK_METHODS.append(METHOD_DELETE, Method.DELETE);
	}
	
	/**
	 * A null result means the request threw; the cause reaches the caller only through the
	 * handler.
	 */
	public static String getResponse(Context context, String url, ErrorHandler handler, int method) {
		String response = null;
		
		try {
			NetworkConnection conn = new NetworkConnection(context, url);
			conn.setMethod(NETWORK_METHODS.get(method));
			
			ConnectionResult result = conn.execute();
			response = result.body;
		} catch (Exception e) {
			handleException(context, handler, e);
		}
		
		return response;
	}
	
	public static String getResponse(Context context, String url, ErrorHandler handler, int method, HashMap<String, String> params) {
		String response = null;
		
		try {
			NetworkConnection conn = new NetworkConnection(context, url);
			conn.setMethod(NETWORK_METHODS.get(method));
			
			// The parameter map is handed to the connection as given, null included.
			conn.setParameters(params);
			
			ConnectionResult result = conn.execute();
			response = result.body;
		} catch (Exception e) {
			handleException(context, handler, e);
		}
		
		return response;
	}

	public static String getResponse(Context context, String url, ErrorHandler handler, int method, HashMap<String, String> params, String postText, HashMap<String, String> headerList) {
		String response = null;
		
		try {
			NetworkConnection conn = new NetworkConnection(context, url);
			conn.setMethod(NETWORK_METHODS.get(method));
			
			conn.setParameters(params);
			conn.setHeaderList(headerList);
			// Post text is set only when non-null; params and headerList are passed on as given,
			// null included.
			if (postText != null) {
				conn.setPostText(postText);
			}
			
			ConnectionResult result = conn.execute();
			response = result.body;
		} catch (Exception e) {
			handleException(context, handler, e);
		}
		
		return response;
	}
	
	public static String getResponse(Context context, String url, ErrorHandler handler, int method, HashMap<String, String> params, HashMap<String, String> headerList, boolean useGzipContentEncoding) {
		String response = null;
		
		try {
			NetworkConnection conn = new NetworkConnection(context, url);
			conn.setMethod(NETWORK_METHODS.get(method));
			
			conn.setParameters(params);
			conn.setHeaderList(headerList);
			// The gzip flag is passed straight through, so a caller that leaves it false does not
			// ask the connection for gzip encoding.
			conn.setGzipEnabled(useGzipContentEncoding);
			
			ConnectionResult result = conn.execute();
			response = result.body;
		} catch (Exception e) {
			handleException(context, handler, e);
		}
		
		return response;
	}
	
	public static String getResponse(Context context, String url, ErrorHandler handler, int method, HashMap<String, String> params, HashMap<String, String> headerList, boolean useGzipContentEncoding, String userAgent) {
		String response = null;
		
		try {
			NetworkConnection conn = new NetworkConnection(context, url);
			conn.setMethod(NETWORK_METHODS.get(method));
			
			conn.setParameters(params);
			conn.setHeaderList(headerList);
			conn.setGzipEnabled(useGzipContentEncoding);
			// Identical to the gzip variant except that this user agent string is also set on the
			// connection.
			conn.setUserAgent(userAgent);
			
			ConnectionResult result = conn.execute();
			response = result.body;
		} catch (Exception e) {
			handleException(context, handler, e);
		}
		
		return response;
	}

	/**
	 * Always logs first; with a handler, a ConnectionException goes to handleRestClientException
	 * and any other exception to handleOtherException, so exactly one callback runs per failure,
	 * while a null handler means logging only.
	 */
	private static void handleException(Context context, ErrorHandler handler, Exception e) {
		Log.e(TAG, e.getMessage(), e);
		
		if (handler != null) {
			if (e instanceof ConnectionException) {
				ConnectionException ce = (ConnectionException) e;
				handler.handleRestClientException(ce);
			} else {
				handler.handleOtherException(e);
			}
		}
	}
}
