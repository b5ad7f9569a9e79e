/*
 * Sends HTTP requests through the Apache HttpClient API and turns the replies into strings or
 * org.json values, returning null on any failure instead of throwing. POST calls go through
 * executePost, whose body text fetchJsonArray and fetchJsonObject parse; GET calls go through
 * fetchString, which first rebuilds its client with an HTTPS scheme backed by the platform's
 * default trust store. Each call makes its own client and shuts its connection manager down when
 * finished, so calls share no connection state.
 */
package com.elvetra.libs.ads2;

import java.net.URI;
import java.security.KeyStore;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class HttpHelper {
	/**
	 * Returns the response body as UTF-8 text whatever the status code, or null if building,
	 * sending or reading the request throws.
	 */
	private String executePost(String urlString, List<NameValuePair> params,
			UsernamePasswordCredentials authentication, StringEntity entity) {
		String text = null;
		BasicScheme scheme = new BasicScheme();
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpPost request = new HttpPost(urlString);
			// BasicScheme turns the credentials into a Basic Authorization header added to this
			// request.
			if (authentication != null)
				request.addHeader(scheme.authenticate(authentication, request));
			if (entity != null) {
				request.setEntity(entity);
				request.setHeader("Accept", "application/json");
				request.setHeader("Content-type", "application/json");
			}
			// When params is non-empty, the URL-encoded UTF-8 form entity replaces any entity set
			// just above.
			if ((params != null) && (params.size() > 0))
				request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = httpClient.execute(request);
			text = EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			// Runs on success and failure alike, so the client's connections are released even
			// when null is returned.
			httpClient.getConnectionManager().shutdown();
		}

		return text;
	}

	/**
	 * Returns a new client that shares base's connection manager and parameters, so shutting down
	 * either client's manager closes both; any setup failure returns null.
	 */
	private HttpClient withDefaultTrustSsl(HttpClient base) {
		try {
			// platform default trust store
			TrustManagerFactory tmf = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform's default trust anchors.
			tmf.init((KeyStore) null);

			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(null, tmf.getTrustManagers(), null);
			SSLSocketFactory ssf = new ContextSslSocketFactory(ctx, null);
			ssf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			ClientConnectionManager ccm = base.getConnectionManager();
			SchemeRegistry sr = ccm.getSchemeRegistry();
			// Registering "https" replaces any existing entry for that scheme in the shared
			// registry, so base also uses this socket factory afterwards.
			sr.register(new Scheme("https", ssf, 443));
			return new DefaultHttpClient(ccm, base.getParams());
		} catch (Exception ex) {
			return null;
		}
	}

	public JSONArray fetchJsonArray(String path, List<NameValuePair> params,
			UsernamePasswordCredentials authentication, StringEntity entity) {
		try {
			String data = executePost(path, params, authentication, entity);
			// A body that does not parse as a JSON array throws into the catch, so callers get
			// null for both network and parse failures.
			return new JSONArray(data);
		} catch (Exception e) {
			return null;
		}
	}

	public JSONObject fetchJsonObject(String path, List<NameValuePair> params,
			UsernamePasswordCredentials authentication, StringEntity entity) {
		try {
			String data = executePost(path, params, authentication, entity);
			return new JSONObject(data);
		} catch (Exception e) {
			return null;
		}
	}

	public String fetchString(String url) {
		HttpClient client = new DefaultHttpClient();
		// If withDefaultTrustSsl returned null, execute throws inside the try and this method returns
		// null.
		client = withDefaultTrustSsl(client);
		HttpGet request = null;
		HttpResponse response = null;
		try {

			request = new HttpGet(new URI(url));
			response = client.execute(request);
			// Only status 200 yields the body; any other code, e.g. 404 or 304, gives null without
			// reading the entity.
			if (response.getStatusLine().getStatusCode() == 200)
				return EntityUtils.toString(response.getEntity(), "UTF-8");
			else
				return null;
		} catch (Exception e) {
			return null;
		} finally {
			if (client != null)
				client.getConnectionManager().shutdown();
		}
	}
}
