/*
 * Sends a map of fields as a URL-encoded form POST through the Apache HTTP client and turns the
 * outcome into a small status number instead of throwing. Each call builds its own client and
 * shuts it down before returning, so calls share no connection state.
 */
package com.zenlavex.irhost.util;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HttpUtil {

	private static final String TAG = HttpUtil.class.getSimpleName();

	/** Connect and read timeout, in milliseconds. */
	private static final int TIMEOUT = 10000;

	/**
	 * Posts params as an UTF-8 form to url. Returns 1 when the server answers 200, 3 when it answers
	 * anything else, 4 when no connection can be made, 5 when connecting or reading times out, and 2
	 * for any other failure.
	 */
	public static int HttpClientDoPost(Map<String, String> params, String url) {
		// Both limits use TIMEOUT, so the post gives up after 10 seconds spent connecting or 10
		// seconds without data.
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);
		DefaultHttpClient client = new DefaultHttpClient(httpParams);
		try {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			HttpResponse response = client.execute(post);
			int status = response.getStatusLine().getStatusCode();
			LogUtil.d(TAG, "HttpClientDoPost()-status:" + status);
			// Only an exact 200 counts as success; a 204 or any other status returns 3.
			return status == 200 ? 1 : 3;
		} catch (ConnectTimeoutException | SocketTimeoutException e) {
			LogUtil.e(TAG, "HttpClientDoPost()-" + e);
			return 5;
		} catch (ConnectException | UnknownHostException e) {
			LogUtil.e(TAG, "HttpClientDoPost()-" + e);
			return 4;
		} catch (Exception e) {
			LogUtil.e(TAG, "HttpClientDoPost()-" + e);
			// 2 also covers a null params map or a malformed url, since both throw before any
			// connection is tried.
			return 2;
		} finally {
			// Runs on every return path, releasing the client's sockets.
			client.getConnectionManager().shutdown();
		}
	}
}
