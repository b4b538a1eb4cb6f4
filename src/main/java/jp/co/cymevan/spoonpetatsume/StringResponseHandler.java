/*
 * Turns an HTTP response into its UTF-8 body text for HttpFetchTask.
 */
package jp.co.cymevan.spoonpetatsume;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

final class StringResponseHandler implements ResponseHandler {
	final HttpFetchTask task;
	
	StringResponseHandler(HttpFetchTask task) {
		this.task = task;
	}

	@Override
	public final Object handleResponse(HttpResponse httpResponse) throws IOException {

		String httpString = null;

		// Only status 200 produces text. Any other status returns null, and HttpFetchTask.request
		// passes that back as its response instead of an empty string.
		switch (httpResponse.getStatusLine().getStatusCode()) {
		case 200:
			HttpEntity entity = httpResponse.getEntity();
			httpString = EntityUtils.toString(entity, "UTF-8");
			break;
		default:
			break;
		}

		return httpString;
	}
}
