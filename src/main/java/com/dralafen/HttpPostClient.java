/*
 * Sends one form-encoded POST with a fixed body to the given URL and returns the response body as
 * a string on status 200, an empty string for any other status, and null when the request throws.
 */
package com.dralafen;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpPostClient {
	private String url;

	public HttpPostClient(String url) {
		this.url = url;
	}

	public String post() {

		String result = "";
		HttpParams params = new BasicHttpParams();
		// Both the read and connect timeouts are in milliseconds, so 50000 waits up to 50 seconds
		// each.
		params.setIntParameter(HttpConnectionParams.SO_TIMEOUT, 50000)
				.setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 50000)
				.setBooleanParameter(HttpConnectionParams.STALE_CONNECTION_CHECK, true);

		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		httpClient.setParams(params);
		try {
			ByteArrayEntity entity = new ByteArrayEntity("a=a".getBytes());
			httpPost.setHeader("Content-Type",
					"application/x-www-form-urlencoded");
			httpPost.setEntity(entity);
			HttpResponse httpResponse = httpClient.execute(httpPost);

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (ClientProtocolException e) {
			// Every exception type, runtime ones included, maps to null, so callers can tell a
			// failed request (null) from a non-200 reply ("").
			result = null;
		} catch (IOException e) {
			result = null;
		} catch (Exception e) {
			result = null;
		} finally {
			// Closes the connection, whatever the status was.
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}
}
