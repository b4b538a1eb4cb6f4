/*
 * Reads an HTTP 200 body into a byte array on the owning HttpFetchTask and returns "0" on success
 * or "-1" otherwise. The task's bytesRead tracks progress during the read, body receives the
 * finished bytes, and loading is cleared once the result is decided.
 */
package jp.co.cymevan.spoonpetatsume;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;

final class ByteArrayResponseHandler implements ResponseHandler {

	final HttpFetchTask task;
	ByteArrayResponseHandler(HttpFetchTask task) {
		this.task = task;
	}
	
	@Override
	public final Object handleResponse(HttpResponse httpResponse) throws IOException {
		return readBody(httpResponse);
	}


	private String readBody(HttpResponse httpResponse) throws IOException {
		// リクエスト結果の解析
		String result = "-1";

		switch (httpResponse.getStatusLine().getStatusCode()) {
		case 200:
			InputStream in = null;
			in = httpResponse.getEntity().getContent();

			try {
				// 受信したデータのサイズを取得し、そのサイズ分のデータを読み込んで byte[] body
				// に格納する
				long contentLength = httpResponse.getEntity().getContentLength();
				// An unknown length is reported as negative, so responses without a length are
				// rejected; the throw lands in the catch below and yields "-1".
				if (contentLength < 0 || contentLength > Integer.MAX_VALUE) {
					throw new IOException("invalid content length");
				}

				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				this.task.bytesRead = 0;
				int readSize = 0;
				// Each read is capped at the bytes still owed, so a 20000-byte body is read as
				// 8192, 8192, then 3616.
				while (this.task.bytesRead < contentLength) {
					// 読み込むデータの上限を指定し、その容量ずつ読み込む bytesRead は読み込んだデータサイズの累計
					readSize = in.read(buffer, 0,
							(int) Math.min(buffer.length, contentLength - this.task.bytesRead));
					// Without this check a return of -1 would be subtracted from bytesRead and the
					// loop would never reach contentLength.
					if (readSize < 0) {
						throw new IOException("unexpected end of stream");
					}
					out.write(buffer, 0, readSize);
					this.task.bytesRead += readSize;
				}
				this.task.body = out.toByteArray();
				result = "0";

			} catch (Exception e) {
				result = "-1";
			} finally {
				if (in != null) {
					in.close();
				}
			}
			break;

		default:
			result = "-1";
			break;
		}

		// Cleared for non-200 statuses and after every read attempt, whether it succeeded or
		// failed.
		this.task.loading = false;
		return result;
	}
}
