/*
 * Sends HTTP requests with HttpURLConnection and hands back the body. getJSONFromUrl POSTs
 * form-encoded pairs, while getJSONFromUrlAll and getJSONFromUrlCity GET. The first two parse the
 * body as a JSONObject, and the third returns the raw text. No failure reaches the caller as an
 * exception: request returns null, and toJSON turns that, or any non-JSON body, into an empty
 * object.
 */
package com.garsabex.ecomlanka.library;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

	// POSTs the pairs form-encoded and returns the answer
	public JSONObject getJSONFromUrl(String url, List<NameValuePair> params) {
		StringBuilder body = new StringBuilder();
		try {
			for (NameValuePair pair : params) {
				// & goes only between pairs, so three pairs give a=1&b=2&c=3.
				if (body.length() > 0) {
					body.append('&');
				}
				// A null value is sent as an empty one, so the name still reaches the server as
				// "name=".
				String value = pair.getValue() == null ? "" : pair.getValue();
				body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
		} catch (Exception e) {
			// If encoding stops part way, the pairs built so far are still sent.
			Log.e("JSON Parser", "Error encoding params " + e.toString());
		}
		return toJSON(request(url, body.toString()));
	}

	public JSONObject getJSONFromUrlAll(String url) {
		return toJSON(request(url, null));
	}

	public String getJSONFromUrlCity(String url) {
		return request(url, null);
	}

	private JSONObject toJSON(String json) {
		try {
			return new JSONObject(json);
		} catch (JSONException | NullPointerException e) {
			Log.e("JSON Parser", "Error parsing data " + e.toString());
			// no answer or not JSON: an empty object, which callers read as no success (JSONException)
			return new JSONObject();
		}
	}

	// GET when body is null, else POST
	private String request(String url, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream os = conn.getOutputStream();
				os.write(body.getBytes("UTF-8"));
				os.close();
			}
			// Status 400 and above reads the error stream, so the server's error body is still
			// returned rather than an exception being thrown.
			InputStream is = conn.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read gives -1 at the end of the stream, which stops the loop.
			for (int n; (n = is.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			is.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			Log.e("Buffer Error", "Error converting result " + e.toString());
			// null marks any failure: toJSON maps it to an empty object, and getJSONFromUrlCity
			// returns it unchanged.
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
