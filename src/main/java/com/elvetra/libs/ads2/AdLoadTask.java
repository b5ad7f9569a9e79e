/*
 * Runs one request in the background and posts the result to a handler, with the request's message
 * id choosing the work. Id 7 translates a word by trying several sources in turn. Id 8 loads the
 * nation's ad list from an XML cache file. Ids 4 and 5 fetch video categories or one category's
 * videos as JSON, falling back to a cached copy. downloadFile writes the "ads" cache file that
 * loadAds parses, and AdDownloadRunnable runs downloadFile on a separate thread.
 */
package com.elvetra.libs.ads2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Message;
import android.text.Html;

import com.elvetra.bibo.R;
import com.elvetra.libs.common.AgentInfo;
import com.elvetra.libs.common.AppUtils;
import com.elvetra.libs.common.StorageUtil;
import com.elvetra.libs.entry.AdEntry;
import com.elvetra.libs.entry.Mean;
import com.elvetra.libs.entry.TranslateEntry;
import com.elvetra.libs.entry.VideoCategoryEntry;
import com.elvetra.libs.entry.VideoEntry;
import com.elvetra.libs.entry.WebserviceMess;
import com.elvetra.libs.translate.TranslationFetcher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class AdLoadTask extends AsyncTask<Void, Void, Object> {

	private final Context context;
	/**
	 * Its message id picks the branch in doInBackground and comes back as the Message what; its
	 * data carries the input for cases 7 and 5.
	 */
	private final WebserviceMess request;
	/**
	 * Receives the result; when null, the result is dropped.
	 */
	private final android.os.Handler handler;
	private Boolean showProgress;
	private ProgressDialog progressDialog;

	/**
	 * Instantiates a new load task.
	 *
	 * @param context
	 *            the context
	 * @param handler
	 *            the handler that receives the result
	 * @param request
	 *            the request
	 */
	public AdLoadTask(Context context, android.os.Handler handler, WebserviceMess request) {
		progressDialog = null;
		this.context = context;
		this.handler = handler;
		this.request = request;
		this.showProgress = false;
	
		System.gc();
	}

	/**
	 * While an Activity context is finishing, the dialog is left alone and the field is not
	 * cleared; any dismiss failure is swallowed so a closing screen cannot crash the task.
	 */
	private void dismissProgress() {
		if (progressDialog == null) {
			return;
		}
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			if (activity.isFinishing()) {
				return;
			}
		}
		try {
			progressDialog.dismiss();
		} catch (Exception e) {
			// ignore
		}
		progressDialog = null;
	}

	/**
	 * Always returns an empty reply that carries only the message id; no network, no target file
	 * or any failure leaves the existing cached file untouched.
	 */
	final WebserviceMess downloadFile(String urlfile, String filename) {

		WebserviceMess reply = new WebserviceMess();
		reply.setMessId(request.getMessId());
		if (!AppUtils.isNetworkAvailable(context)) {
			return reply;
		}
		File fileTarget = StorageUtil.createCacheFile(context, "ads", filename);
		if (fileTarget == null) {
			return reply;
		}
		try {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpGet get = new HttpGet(urlfile);
			get.setHeader("User-Agent", AgentInfo.getUserAgent());
			HttpResponse response = httpclient.execute(get);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			// written beside the cached file, which it replaces only when whole
			File part = new File(fileTarget.getPath() + ".part");
			try (OutputStream stream = new FileOutputStream(part)) {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = is.read(buffer)) != -1) {
					// Stopping here leaves read other than -1, so the partial download is never
					// kept.
					if (isCancelled()) {
						break;
					}
					stream.write(buffer, 0, read);
				}
				stream.flush();
				stream.close();
				// The part replaces the target only when the stream reached its end, the status is
				// 200 and, if a length was sent, the sizes match; e.g. Content-Length 5000 with
				// 4096 bytes written keeps the old file.
				if (read == -1 && response.getStatusLine().getStatusCode() == 200
						&& (entity.getContentLength() < 0 || part.length() == entity.getContentLength()))
					part.renameTo(fileTarget);
			} catch (Exception ex) {

			} finally {
				// After a successful rename the part no longer exists, so this only removes an
				// incomplete download.
				part.delete();
				is.close();
				httpclient.getConnectionManager().shutdown();
			}
		} catch (Exception e) {
		}

		return reply;
	}

	/**
	 * Parses the cached ads XML into a list of AdEntry set as the reply data; a missing file
	 * returns a reply with no data set, and an exception mid-parse still returns the ads gathered
	 * so far.
	 */
	private WebserviceMess loadAds(String filename) {
		WebserviceMess reply = new WebserviceMess();
		reply.setMessId(request.getMessId());
		List<AdEntry> listAds = new ArrayList<AdEntry>();
		InputStream inputStream = null;

		try {
			File fileXml = StorageUtil.findCacheFile(context, "ads", filename);
			if (fileXml == null) {
				return reply;
			}
			inputStream = new FileInputStream(fileXml.getPath());
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(inputStream, "UTF-8");
			int eventType = parser.getEventType();
			AdEntry ad = null;
			String pack = context.getPackageName();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (parser.getName().equals("ad")) {
						ad = new AdEntry();
						// Each attribute is read in its own try, so one bad value does not drop
						// the rest of the ad.
						try {
							ad.setAppname(parser.getAttributeValue(
									null, "appname"));
						} catch (Exception ex) {
						}
						try {
							ad.setIcon(parser.getAttributeValue(null, "icon"));
						} catch (Exception ex) {
						}
						try {
							ad.setPack(parser.getAttributeValue(null, "pack"));
						} catch (Exception ex) {
						}
						try {
							String textDes = parser
									.getAttributeValue(null, "des");
							if (textDes != null) {
								// Turns the two characters backslash and n in the attribute into a
								// real line break.
								textDes = textDes.replace("\\n", "\n");
								ad.setDes(textDes);
							}
						} catch (Exception ex) {
						}
						try {
							// A missing or non-numeric num_popup leaves that field unset by this
							// parser.
							ad.setNum_popup(Integer.parseInt(parser
									.getAttributeValue(null, "num_popup")));
						} catch (Exception ex) {
						}
						// skip this app itself and duplicate packages
						if (!ad.getPack().equals(pack)) {
							// The first ad for a package wins, and later ones with the same pack
							// are dropped.
							boolean isExist = false;
							for (AdEntry adEntry : listAds) {
								if (adEntry.getPack().equals(ad.getPack())) {
									isExist = true;
									break;
								}
							}
							if (!isExist) {
								listAds.add(ad);
							}
						}
					}
				}
				eventType = parser.next();
			}

			inputStream.close();
		} catch (Exception e) {
			// inputStream is still null if the failure came before the file was opened; that close
			// then throws and is ignored.
			try {
				inputStream.close();
			} catch (Exception ignored) {
			}
		}

		reply.setData(listAds);

		return reply;
	}

	@Override
	protected Object doInBackground(Void... params) {

		WebserviceMess reply = new WebserviceMess();
		// Ids other than 7, 8, 4 and 5 return an empty reply.
		switch (request.getMessId()) {
		case 7: { // translate
			TranslateEntry translate = (TranslateEntry) request.getData();
			reply = new WebserviceMess();
			Mean mean = new Mean();
			// The resource string passes through AppUtils.decodeString, and the result is used as
			// a format taking source language, target language and encoded word in that order.
			String url = context.getString(R.string.g_api);
			url = AppUtils.decodeString(url);
			String word = translate.getWord();
			String from = translate.getFrom();
			String to = translate.getTo();
			try {
				word = URLEncoder.encode(word, "UTF-8");
			} catch (Exception ex) {

			}
			url = String.format(url, from, to, word);

			String tranValue = TranslationFetcher.translate(url);

			// Each later source runs only while the earlier ones gave null or an empty string, so
			// the first non-empty answer is kept.
			if (tranValue == null || tranValue.equals("")) {
				word = translate.getWord();
				from = translate.getFrom();
				to = translate.getTo();
				url = AppUtils.decodeString(context.getString(R.string.g_tran));
				if (word != null) {
					try {
						word = URLEncoder.encode(word, "UTF-8");
					} catch (Exception ex) {

					}
					url = String.format(url, from, to, word);
					tranValue = TranslationFetcher.translate(url);
				}
			}

			if (tranValue == null || tranValue.equals("")) {
				word = translate.getWord();
				from = translate.getFrom();
				to = translate.getTo();
				if (word != null) {
					try {
						word = URLEncoder.encode(word, "UTF-8");
					} catch (Exception ex) {

					}
					// Built by concatenation, so from and to go into the query unencoded.
					url = "https://clients4.google.com/translate_a/t?"
							+ "&client=dict-chrome-ex" + "&sl=" + from + "&tl="
							+ to + "&tbb=1" + "&q=" + word;
					tranValue = TranslationFetcher.translate(url);
				}
			}

			if (tranValue == null || tranValue.equals("")) {
				word = translate.getWord();
				from = translate.getFrom();
				to = translate.getTo();
				StringBuilder builder = new StringBuilder();
				try {
					word = URLEncoder.encode(word, "UTF-8");
				} catch (Exception ex) {

				}
				// %% survives String.format as %, leaving %7C, the URL-encoded vertical bar
				// between the two language codes.
				url = "http://mymemory.translated.net/api/get?q=%s&langpair=%s%%7C%s";

				url = String.format(url, word, from, to);
				try {
					URL urlMyMem = new URL(url);
					HttpURLConnection connection = (HttpURLConnection) urlMyMem
							.openConnection();
					try {
						// Connecting gives up after 12 seconds; a failure mid-read keeps whatever
						// lines were already appended.
						connection.setConnectTimeout(12000);
						connection.addRequestProperty("User-Agent",
								AgentInfo.getUserAgent());
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(
										connection.getInputStream(), "UTF-8"));

						String line;
						while ((line = reader.readLine()) != null) {
							builder.append(line);
						}

						reader.close();
					} catch (Exception ex) {
					}
					if (connection != null) {
						try {
							connection.disconnect();
						} catch (Exception ignored) {
						}
					}
				} catch (Exception ex) {

				}
				// An empty or unreadable body throws JSONException and leaves tranValue empty.
				tranValue = "";
				try {
					String responseBody = builder.toString();
					JSONObject object = new JSONObject(responseBody);
					JSONObject responseData = object
							.optJSONObject("responseData");
					if (responseData != null) {
						String translated = responseData
								.optString("translatedText");
						if (translated != null) {
							String lower = translated.toLowerCase();
							// An answer containing a link or the service's own domain is treated
							// as no translation and blanked.
							if (lower.contains("https:")) {
								translated = "";
							} else if (lower.contains("translated.net")) {
								translated = "";
							}
						}
						tranValue = translated;
					}
				} catch (JSONException e) {
				}

				String meanVal = tranValue;
				// Only this last source's text is HTML-decoded, so entities become plain
				// characters; the flagged overload exists from Android N on, and older versions
				// use the one-argument form.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					meanVal = Html.fromHtml(meanVal, Html.FROM_HTML_MODE_LEGACY)
							.toString();
				} else {
					meanVal = Html.fromHtml(meanVal).toString();
				}
				meanVal = meanVal.trim();
				tranValue = meanVal;
			}

			// tranValue is never null here, because the last fallback starts it at an empty
			// string.
			mean.setMeanMain(tranValue);

			reply.setData(mean);
			break;
		}
		case 8: { // ads for the user's nation

			// The nation code is both the cache file name and the last path segment of the
			// download URL.
			String key = AppUtils.getNationCode(context);
			File fileXml = StorageUtil.findCacheFile(context, "ads", key);
			if (fileXml != null) {
				// The cached list is returned at once, while the thread below replaces the file
				// for the next request; the reply does not wait for it.
				reply = loadAds(key);
				String url = "http://download.learnapp.example/ad/national/";
				url += AppUtils.getNationCode(context);
				// refresh the cached ads in the background
				new Thread(new AdDownloadRunnable(AdLoadTask.this, url, key))
						.start();
			} else {
				// download
				String url = "http://download.learnapp.example/ad/national/";
				url += AppUtils.getNationCode(context);
				if (AppUtils.isNetworkAvailable(context)) {
					// Without a cached file the download runs synchronously so the parse can see
					// it; with no network, loadAds finds no file and returns a reply without data.
					downloadFile(url, key);
				}
				reply = loadAds(key);
			}

		}
			break;
	
		case 4: { // video categories
			reply = new WebserviceMess();
			List<VideoCategoryEntry> listVideoCategoryEntries = new ArrayList<>();
			// The list is attached before fetching, so every failure path still returns at least
			// an empty list.
			reply.setData(listVideoCategoryEntries);
			JSONObject result = null;
			String resultString = null;
			try {
				String url = "http://video.learnapp.example/v1/category";
				DefaultHttpClient httpclient = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				get.setHeader("User-Agent", AgentInfo.getUserAgent());
				HttpResponse response = httpclient.execute(get);
				HttpEntity entity = response.getEntity();
				resultString = EntityUtils.toString(entity, "UTF-8");
				// The raw body is cached under the empty key, and a fetch failure falls back to
				// that copy; the null check below covers the case where none is returned.
				AppPrefs.setCachedVideoList(context, "", resultString);
			} catch (Exception e) {
				resultString = AppPrefs.getCachedVideoList(context, "");
			}
			if (resultString != null) {
				try {
					result = new JSONObject(resultString);
				} catch (Exception e) {
				}
				if (result != null) {
					JSONObject data = result.optJSONObject("data");
					if (data != null) {
						JSONArray datas = data.optJSONArray("items");
						String language = AppPrefs.getLanguageCode(context);
						for (int i = 0; i < datas.length(); i++) {
							VideoCategoryEntry videoCategory = new VideoCategoryEntry(datas.optJSONObject(i));
							// Category id 16 is listed only when the app language code is vi.
							if (videoCategory.getId().equals("16")
									&& !language.equals("vi")) {
								continue;
							}
							listVideoCategoryEntries.add(videoCategory);
						}
					}
				}
			}
			break;
		}
		case 5: { // videos of a category
			reply = new WebserviceMess();
			List<VideoEntry> listVideoEntries = new ArrayList<>();
			reply.setData(listVideoEntries);
			String categoryId = (String) request.getData();
			JSONObject result = null;
			String resultString = null;
			String url = "http://video.learnapp.example/v1/video?categoryId="+categoryId;
			try {
				DefaultHttpClient httpclient = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				get.setHeader("User-Agent", AgentInfo.getUserAgent());
				HttpResponse response = httpclient.execute(get);
				HttpEntity entity = response.getEntity();
				resultString = EntityUtils.toString(entity, "UTF-8");
				// Each category id has its own cached copy as a fallback.
				AppPrefs.setCachedVideoList(context, categoryId, resultString);
			} catch (Exception e) {
				resultString = AppPrefs.getCachedVideoList(context, categoryId);
			}
			if (resultString != null) {
				try {
					result = new JSONObject(resultString);
				} catch (Exception e) {
				}
				if (result != null) {
					JSONObject data = result.optJSONObject("data");
					if (data != null) {
						JSONArray datas = data.optJSONArray("items");
						String path = context.getString(R.string.sdcard_folder_audio);
						for (int i = 0; i < datas.length(); i++) {
							VideoEntry video = new VideoEntry(datas.optJSONObject(i));
							// The video's local path is the audio folder resource plus
							// category_id_id.mp4, kept only when createCacheFile returns a file.
							File videoFile = StorageUtil.createCacheFile(context,path,video.getCategory_id()+"_"+video.getId()+".mp4");
							if (videoFile != null) {
								video.setFile_path(videoFile.getAbsolutePath());
							}
							// Items with a null or empty id are dropped.
							if (video.getId() != null && !(video.getId().equals(""))) {
								listVideoEntries.add(video);
							}
						}
					}
				}
			}
			break;
		}
		default:
			break;
		}

		return reply;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// A cancelled task posts nothing and leaves the dialog as it is.
		if (isCancelled()) {
			return;
		}

		if (handler != null) {
			// what is the request's message id, so a handler serving several tasks can tell
			// replies apart; obj is the WebserviceMess from doInBackground.
			Message message = handler.obtainMessage(request.getMessId());
			message.obj = result;
			message.sendToTarget();
		}
		dismissProgress();
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void onPreExecute() {
		// The dialog is always created, so dismissProgress has one to close, but it is shown only
		// when showProgress is set.
		progressDialog = new ProgressDialog(context);
		if (this.showProgress) {
			progressDialog.setTitle(null);
			progressDialog.setMessage(null);
			progressDialog.show();
			progressDialog.setCancelable(false);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// Interrupts the background work and closes the dialog; the isCancelled check
					// in onPostExecute then keeps any result from being posted.
					AdLoadTask.this.cancel(true);
					dismissProgress();
				}
			});
		}

		super.onPreExecute();
	}
}
