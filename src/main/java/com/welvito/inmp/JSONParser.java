package com.welvito.inmp;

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

/**
 * POSTs form parameters to the web API and returns its answer as a JSONObject. A failed request
 * or an answer that is not JSON gives an empty JSONObject, so the caller's JSONException path
 * runs. When the system property "inm.server" is set (e.g. "http://127.0.0.1:8080"), it replaces
 * the URL's scheme, host and port; the path stays.
 */
public class JSONParser {

	public JSONObject makeHttpRequest(String url, List<NameValuePair> params) {
		try {
			StringBuilder body = new StringBuilder();
			for (NameValuePair pair : params) {
				if (body.length() > 0) {
					body.append('&');
				}
				String value = pair.getValue() == null ? "" : pair.getValue();
				body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
			URL target = new URL(url);
			String server = System.getProperty("inm.server");
			if (server != null) {
				target = new URL(server + target.getFile());
			}
			HttpURLConnection connection = (HttpURLConnection) target.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				answer.write(buffer, 0, n);
			}
			in.close();
			connection.disconnect();
			return new JSONObject(answer.toString("UTF-8"));
		} catch (java.io.IOException e) {
			Log.e("JSONParser", "Request to " + url + " failed", e);
		} catch (JSONException e) {
			Log.e("JSONParser", "Answer from " + url + " is not JSON", e);
		}
		return new JSONObject();
	}
}
