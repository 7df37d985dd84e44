/*
 * Sends one blocking POST through Apache HttpClient, with 50-second socket and connect timeouts,
 * and hands back the reply text. The constructor only stores the target. Each send call builds its
 * own client and shuts it down afterwards, so no connection is kept between calls.
 */
package xray.scanner.prank;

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

/* Posts a fixed form body to the url and returns the response body, or null on failure */
public class HttpPoster {
	private String url;

	public HttpPoster(String url) {
		this.url = url;
	}

	public String send() {
		
		// Stays empty when the server answers with any status other than 200. Callers therefore
		// get an empty string for a non-OK reply and null only when an exception was thrown.
		String response = "";
		      
			    // The timeouts are in milliseconds. The stale check tests a pooled connection
			    // before it is reused.
			    HttpParams httpParams = new BasicHttpParams()
			    .setIntParameter(HttpConnectionParams.SO_TIMEOUT, 50000)
			    .setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 50000)
			    .setBooleanParameter(HttpConnectionParams.STALE_CONNECTION_CHECK, true);
			    DefaultHttpClient httpClient = new DefaultHttpClient();

				HttpPost post = new HttpPost(url);
				// Attached before execute so the timeouts and stale check apply to this request.
				httpClient.setParams(httpParams);

		try {

				ByteArrayEntity reqEntity = new ByteArrayEntity("a=a".getBytes());
				post.setHeader("Content-Type", "application/x-www-form-urlencoded");				
				post.setEntity(reqEntity);
				HttpResponse resp = httpClient.execute(post);
				if(resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					response = EntityUtils.toString(resp.getEntity());

		} catch (ClientProtocolException e) {
			response = null;
		} catch (IOException e) {
			response = null;
		}
		catch (Exception e) {
			response = null;
		} finally {
			// Closes the connection, whatever the status was.
			httpClient.getConnectionManager().shutdown();
		}
		return response;
	}
}
