/*
 * Runs one HTTP fetch on an AsyncTask background thread and passes the parsed JSON to a Handler
 * when done. Callers set the mode and URL, plus params and credentials for the POST modes, before
 * execute; the fields are read only in doInBackground. The POST modes call
 * HttpHelper.fetchJsonObject or fetchJsonArray, the GET modes call fetchString and parse the text,
 * and each fetch is tried at most twice. The result, a JSONObject, a JSONArray or null, arrives as
 * Message.obj, so the receiver must check its type against the mode it chose.
 */
package com.elvetra.libs.ads2;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.json.JSONArray;
import org.json.JSONObject;

public class JsonFetchTask extends AsyncTask<Void, Integer, Object> {

	public static final int MODE_FETCH_LIST_OBJECT = 1;
	public static final int MODE_FETCH_OBJECT = 2;
	public static final int MODE_FETCH_ARRAY = 3;
	public static final int MODE_DOWNLOAD_FILE = 5;
	public static final int MODE_POST_ADD_WITH_JSON = 4;

	private Handler handler;
	private String path;

	private String url;
	private List<NameValuePair> params = null;
	private UsernamePasswordCredentials credentials = null;

	/**
	 * Defaults to 0, which matches no case, so a task run without setMode returns null.
	 */
	private int mode;

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setParams(List<NameValuePair> params) {
		this.params = params;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected Object doInBackground(Void... arg0) {

		HttpHelper helper = new HttpHelper();

		switch (mode) {
		case MODE_POST_ADD_WITH_JSON:
			if (url == null)
				return null;
			params.toString();
			// Sends params as the form body with the optional credentials and no JSON entity.
			JSONObject jsonObject = helper.fetchJsonObject(url, params, credentials, null);
			if (jsonObject != null) {
				return jsonObject;
			} else {
				// one retry
				jsonObject = helper.fetchJsonObject(url, params, credentials, null);
				if (jsonObject == null) {
					return null;
				} else {
					return jsonObject;
				}
			}
		case MODE_DOWNLOAD_FILE:
			if (url == null)
				return null;
			new File(path);
			new File(path);
			break;
		case MODE_FETCH_ARRAY:
			if (url == null)
				return null;
			params.toString();
			// Same POST request as the object mode, but the body is parsed as a JSON array.
			JSONArray jsonArray = helper.fetchJsonArray(url, params, credentials, null);
			if (jsonArray != null) {
				return jsonArray;
			} else {
				jsonArray = helper.fetchJsonArray(url, params, credentials, null);
				if (jsonArray == null) {
					return null;
				} else {
					return jsonArray;
				}
			}
		case MODE_FETCH_OBJECT:
			if (url == null)
				return null;
			JSONObject jObject = null;
			try {
				// A plain GET with no params or credentials; a null body or bad JSON lands in the
				// catch and leaves jObject null for the retry.
				String json = helper.fetchString(url);
				jObject = new JSONObject(json);
			} catch (Exception e) {
				jObject = null;
			}
			if (jObject != null) {
				return jObject;
			} else {
				try {
					String json = helper.fetchString(url);
					jObject = new JSONObject(json);
				} catch (Exception e) {

				}
				// After two failed attempts the task delivers null.
				if (jObject == null)
					return null;
				return jObject;
			}
		case MODE_FETCH_LIST_OBJECT:
			if (url == null)
				return null;
			JSONArray jArray = null;
			try {
				// GET mode parsed as an array; both attempts use the same URL, and a second
				// failure returns null.
				String json = helper.fetchString(url);
				jArray = new JSONArray(json);
			} catch (Exception e) {

			}
			if (jArray != null) {
				return jArray;
			} else {
				try {
					String json = helper.fetchString(url);
					jArray = new JSONArray(json);
				} catch (Exception e) {

				}
				if (jArray != null) {
					jArray.toString();
				} else
					return null;
				return jArray;
			}
		default:
			return null;
		}
		return null;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setCredentials(UsernamePasswordCredentials credentials) {
		this.credentials = credentials;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// A cancelled task sends nothing, and with no handler set the result is dropped.
		if (isCancelled())
			return;
		if (handler != null) {
			// obtainMessage leaves what at 0, so the receiver can tell results apart only by obj.
			Message msg = handler.obtainMessage();
			msg.obj = result;
			msg.sendToTarget();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer[] values) {
		super.onProgressUpdate(values);
	}

}
