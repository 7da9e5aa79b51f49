package hu.jalmetra.EContentViewer.db;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventCategory;
import hu.jalmetra.EContentViewer.Bean.EventCity;
import hu.jalmetra.EContentViewer.Bean.EventImage;
import hu.jalmetra.EContentViewer.Bean.EventParams;
import hu.jalmetra.EContentViewer.Bean.PackOffer;
import hu.jalmetra.EContentViewer.Bean.Region;
import hu.jalmetra.EContentViewer.Bean.Sight;
import hu.jalmetra.EContentViewer.Bean.SightCategory;
import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Bean.TourCategory;
import hu.jalmetra.EContentViewer.Bean.TourCity;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.db.Bean.AudioPackage;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.Bean.ProjectUpdateData;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.bajasomborgreenways.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's link to its servers (content server, tourism database API) and the sender of the
 * progress broadcasts: action "receiver" with one extra per intent. The server address is the
 * string resource server_url.
 */
public class Conn {

	private static final String TAG = "Conn";

	private static final int TIMEOUT = 20000;

	private static final Gson gson = new Gson();

	// Network state ============================================================================

	/**
	 * 0: offline, 1: Wi-Fi, 2: mobile (any other connected network).
	 */
	public static int isOnline() {
		ConnectivityManager cm = (ConnectivityManager) ApplicationContext.getAppContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	// Progress broadcasts ======================================================================

	private static void send(Intent intent) {
		ApplicationContext.getAppContext().sendBroadcast(intent);
	}

	public static void sendShow() {
		send(new Intent("receiver").putExtra("show", true));
	}

	public static void sendClose() {
		send(new Intent("receiver").putExtra("close", true));
	}

	public static void sendTitle(String title) {
		send(new Intent("receiver").putExtra("title", title));
	}

	public static void sendMessage(String message) {
		send(new Intent("receiver").putExtra("message", message));
	}

	public static void sendProgress(int progress) {
		send(new Intent("receiver").putExtra("progress", progress));
	}

	public static void sendMax(int max) {
		send(new Intent("receiver").putExtra("max", max));
	}

	// HTTP =====================================================================================

	private static URL url(String path) throws IOException {
		return new URL(new URL(ApplicationContext.getAppContext().getString(R.string.server_url)), path);
	}

	/**
	 * Query or form text from name, value pairs; null values are left out.
	 */
	private static String encode(String... pairs) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			if (pairs[i + 1] != null) {
				sb.append(sb.length() == 0 ? "" : "&").append(pairs[i]).append('=')
						.append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
			}
		}
		return sb.toString();
	}

	private static String read(HttpURLConnection c) throws IOException {
		int status = c.getResponseCode();
		if (status == HttpURLConnection.HTTP_NOT_FOUND) {
			throw new FileNotFoundException(c.getURL().toString());
		}
		if (status != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + status + " " + c.getURL());
		}
		InputStream in = c.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
			c.disconnect();
		}
	}

	/**
	 * GET of a server path (relative to server_url) with the given query pairs; the body as text.
	 * Throws on anything but 200 (FileNotFoundException on 404).
	 */
	public static String get(String path, String... query) throws IOException {
		String q = encode(query);
		URL u = url(q.isEmpty() ? path : path + "?" + q);
		Log.d(TAG, "GET " + u);
		HttpURLConnection c = (HttpURLConnection) u.openConnection();
		c.setConnectTimeout(TIMEOUT);
		c.setReadTimeout(TIMEOUT);
		return read(c);
	}

	/**
	 * Form POST of a server path with the given pairs; the body as text. Throws on anything but
	 * 200.
	 */
	public static String post(String path, String... form) throws IOException {
		URL u = url(path);
		Log.d(TAG, "POST " + u);
		HttpURLConnection c = (HttpURLConnection) u.openConnection();
		c.setConnectTimeout(TIMEOUT);
		c.setReadTimeout(TIMEOUT);
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = c.getOutputStream();
		out.write(encode(form).getBytes("UTF-8"));
		out.close();
		return read(c);
	}

	/**
	 * Whether a POST was answered with {"success":true}.
	 */
	public static boolean postForSuccess(String path, String... form) {
		try {
			JsonObject o = JsonParser.parseString(post(path, form)).getAsJsonObject();
			return o.has("success") && o.get("success").getAsBoolean();
		} catch (Exception e) {
			Log.e(TAG, path + ": " + e);
			return false;
		}
	}

	private static String join(List<Integer> ids) {
		StringBuilder sb = new StringBuilder();
		for (Integer id : ids) {
			sb.append(sb.length() == 0 ? "" : ",").append(id);
		}
		return sb.toString();
	}

	// Content server ===========================================================================

	/**
	 * The server's state of each project: its version, whether it is newer than the stored one,
	 * the package size (KB) and the update messages. Projects the server does not know are left
	 * out.
	 */
	public static ArrayList<ProjectUpdateData> checkProjectsUpdate(ArrayList<Integer> projectIds) throws Exceptions.ApplicationException {
		List<Integer> versions = new ArrayList<Integer>();
		for (Integer id : projectIds) {
			Project project = ProjectDAO.getInstance(ApplicationContext.getAppContext()).selectByPriKey(id, ApplicationContext.getContentLang());
			versions.add(project == null ? 0 : project.getVersion());
		}
		try {
			String json = get("content/projects/check", "ids", join(projectIds), "versions", join(versions));
			return gson.fromJson(json, new TypeToken<ArrayList<ProjectUpdateData>>() {}.getType());
		} catch (Exception e) {
			throw new Exceptions.ApplicationException(ApplicationContext.getAppContext().getString(R.string.d_err_server), e);
		}
	}

	/**
	 * Bytes of the default project's package, the first-run download; 0 when it cannot be
	 * asked.
	 */
	public static long getApplicationSize() {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		ids.add(ApplicationContext.getDefaultProject());
		try {
			long size = 0;
			for (ProjectUpdateData d : checkProjectsUpdate(ids)) {
				size += d.getSize() * 1024L;
			}
			return size;
		} catch (Exceptions.ApplicationException e) {
			Log.e(TAG, e.getError());
			return 0;
		}
	}

	/**
	 * The downloadable audio packages of the projects.
	 */
	public static ArrayList<AudioPackage> checkAudioFiles(ArrayList<Integer> projectIds) throws Exceptions.ApplicationException {
		try {
			return gson.fromJson(get("content/audio", "ids", join(projectIds)), new TypeToken<ArrayList<AudioPackage>>() {}.getType());
		} catch (Exception e) {
			throw new Exceptions.ApplicationException(ApplicationContext.getAppContext().getString(R.string.d_err_server), e);
		}
	}

	/**
	 * A project's package in one language: {"tables": {table: [row, ...]}, "files": [{name, size,
	 * url}]}, rows as column to value. null when the project has no package in that language.
	 */
	public static JsonObject getProjectPackage(int projectId, String lang) throws Exceptions.ApplicationException {
		try {
			return JsonParser.parseString(get("content/projects/" + projectId + "/package", "lang", lang)).getAsJsonObject();
		} catch (FileNotFoundException e) {
			return null;
		} catch (Exception e) {
			throw new Exceptions.ApplicationException(ApplicationContext.getAppContext().getString(R.string.d_err_server), e);
		}
	}

	/**
	 * Saves a file of the server (url absolute or relative to server_url) as target. The
	 * dialog, if any, shows the progress in KB.
	 */
	public static void download(String fileUrl, File target, final ProgressDialog pd) throws IOException {
		URL u = url(fileUrl);
		Log.d(TAG, "download " + u + " -> " + target);
		HttpURLConnection c = (HttpURLConnection) u.openConnection();
		c.setConnectTimeout(TIMEOUT);
		c.setReadTimeout(TIMEOUT);
		if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + c.getResponseCode() + " " + u);
		}
		final int kb = (c.getContentLength() + 1023) / 1024;
		Handler ui = new Handler(Looper.getMainLooper());
		if (pd != null && kb > 0) {
			ui.post(new Runnable() {
				public void run() {
					pd.setIndeterminate(false);
					pd.setMax(kb);
				}
			});
		}
		target.getParentFile().mkdirs();
		InputStream in = c.getInputStream();
		OutputStream out = new FileOutputStream(target);
		try {
			byte[] buffer = new byte[8192];
			int n;
			long total = 0;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
				total += n;
				final int done = (int) (total / 1024);
				if (pd != null && kb > 0) {
					ui.post(new Runnable() {
						public void run() {
							pd.setProgress(done);
						}
					});
				}
			}
		} finally {
			out.close();
			in.close();
			c.disconnect();
		}
	}

	/**
	 * Downloads a file into the app's downloads folder and returns its local path.
	 */
	public static String downloadFile(String fileUrl, ProgressDialog pd) throws Exceptions.ApplicationException {
		try {
			String name = new File(url(fileUrl).getPath()).getName();
			File target = new File(ApplicationContext.getAppPath() + File.separator + "downloads", name);
			download(fileUrl, target, pd);
			return target.getAbsolutePath();
		} catch (IOException e) {
			throw new Exceptions.ApplicationException(ApplicationContext.getAppContext().getString(R.string.msg_download_files_failed), e);
		}
	}

	/**
	 * Sends a rating (type "sight" or "tour", value 0-5); true when the server took it.
	 */
	public static boolean rate(String type, int id, int value, String description) {
		return postForSuccess("content/rate", "type", type, "id", String.valueOf(id),
				"value", String.valueOf(value), "description", description);
	}

	/**
	 * Subscribes the address to the newsletter in the language (may be null); true on success.
	 */
	public static boolean subscribe(String email, String lang) {
		return postForSuccess("content/subscribe", "email", email, "lang", lang);
	}

	// Tourism database API =====================================================================

	/**
	 * since comes either ready for a URL ("%20" for the space) or plain; it is sent plain.
	 */
	private static String plain(String since) {
		try {
			return since == null ? null : URLDecoder.decode(since, "UTF-8");
		} catch (Exception e) {
			return since;
		}
	}

	/**
	 * Whether anything of the kind was changed or deleted after since; false when it cannot be
	 * asked.
	 */
	private static boolean checkUpdate(String kind, String since, String apiKey, String groupId) {
		try {
			JsonObject o = JsonParser.parseString(get("tdb/changes", "kind", kind, "since", plain(since),
					"key", apiKey, "group", groupId)).getAsJsonObject();
			return o.get("changed").getAsBoolean();
		} catch (Exception e) {
			Log.e(TAG, "check " + kind + ": " + e);
			return false;
		}
	}

	/**
	 * A list resource of the database; null when it cannot be had.
	 */
	private static <T> T tdb(Type type, String groupId, String resource, String apiKey, String lang, String since, boolean all) {
		try {
			String json = get("tdb/" + groupId + "/" + resource, "key", apiKey, "lang", lang,
					"since", plain(since), "all", all ? "true" : null);
			return gson.fromJson(json, type);
		} catch (Exception e) {
			Log.e(TAG, resource + ": " + e);
			return null;
		}
	}

	private static <T> List<T> orEmpty(List<T> list) {
		return list == null ? new ArrayList<T>() : list;
	}

	public static boolean checkSightsUpdate(String since, String apiKey, String groupId) {
		return checkUpdate("sights", since, apiKey, groupId);
	}

	public static boolean checkToursUpdate(String since, String apiKey, String groupId) {
		return checkUpdate("tours", since, apiKey, groupId);
	}

	public static boolean checkPackOffersUpdate(String since, String apiKey, String groupId) {
		return checkUpdate("packoffers", since, apiKey, groupId);
	}

	public static boolean checkEventsUpdate(String since, String apiKey, String groupId) {
		return checkUpdate("events", since, apiKey, groupId);
	}

	/**
	 * Sights of the language changed after since, or all of them; empty on failure.
	 */
	public static List<Sight> getAllSights(String apiKey, String groupId, String lang, String since, boolean all) {
		return orEmpty(Conn.<List<Sight>>tdb(new TypeToken<List<Sight>>() {}.getType(), groupId, "sights", apiKey, lang, since, all));
	}

	public static List<Integer> getDeletedSights(String apiKey, String groupId, String lang, String since) {
		return orEmpty(Conn.<List<Integer>>tdb(new TypeToken<List<Integer>>() {}.getType(), groupId, "sights-deleted", apiKey, lang, since, false));
	}

	public static List<SightCategory> getSightCategories(String apiKey, String groupId, String lang) {
		return orEmpty(Conn.<List<SightCategory>>tdb(new TypeToken<List<SightCategory>>() {}.getType(), groupId, "sight-categories", apiKey, lang, null, false));
	}

	/**
	 * null on failure.
	 */
	public static List<EventCity> getSightCities(String apiKey, String groupId, String lang) {
		return tdb(new TypeToken<List<EventCity>>() {}.getType(), groupId, "sight-cities", apiKey, lang, null, false);
	}

	/**
	 * null on failure.
	 */
	public static ArrayList<Region> getRegions(String groupId, String apiKey, String lang) {
		return tdb(new TypeToken<ArrayList<Region>>() {}.getType(), groupId, "regions", apiKey, lang, null, false);
	}

	/**
	 * Package offers of the language changed after since; empty on failure.
	 */
	public static List<PackOffer> getPackOffers(String apiKey, String groupId, String lang, String since) {
		return orEmpty(Conn.<List<PackOffer>>tdb(new TypeToken<List<PackOffer>>() {}.getType(), groupId, "packoffers", apiKey, lang, since, false));
	}

	public static List<Integer> getDeletedPackOffers(String apiKey, String groupId, String lang, String since) {
		return orEmpty(Conn.<List<Integer>>tdb(new TypeToken<List<Integer>>() {}.getType(), groupId, "packoffers-deleted", apiKey, lang, since, false));
	}

	/**
	 * Every tour of the language with its stops; empty on failure.
	 */
	public static List<Tour> getTours(String groupId, String apiKey, String lang) {
		return orEmpty(Conn.<List<Tour>>tdb(new TypeToken<List<Tour>>() {}.getType(), groupId, "tours", apiKey, lang, null, false));
	}

	public static List<Integer> getDeletedTours(String groupId, String apiKey, String lang, String since) {
		return orEmpty(Conn.<List<Integer>>tdb(new TypeToken<List<Integer>>() {}.getType(), groupId, "tours-deleted", apiKey, lang, since, false));
	}

	public static List<TourCategory> getTourCategories(String groupId, String apiKey, String lang) {
		return orEmpty(Conn.<List<TourCategory>>tdb(new TypeToken<List<TourCategory>>() {}.getType(), groupId, "tour-categories", apiKey, lang, null, false));
	}

	/**
	 * null on failure.
	 */
	public static List<TourCity> getTourCities(String groupId, String apiKey, String lang) {
		return tdb(new TypeToken<List<TourCity>>() {}.getType(), groupId, "tour-cities", apiKey, lang, null, false);
	}

	/**
	 * One event of the database with what belongs to it.
	 */
	public static class EventData {
		public Event event;
		public EventParams params;
		public List<EventInstance> instances;
		public List<EventImage> images;
		/** Ids of its event categories. */
		public List<String> categories;
	}

	/**
	 * Events of the language changed after since; null on failure.
	 */
	public static List<EventData> getEvents(String apiKey, String groupId, String lang, String since) {
		return tdb(new TypeToken<List<EventData>>() {}.getType(), groupId, "events", apiKey, lang, since, false);
	}

	/**
	 * Ids of the events deleted after since; null on failure.
	 */
	public static List<Integer> getDeletedEvents(String apiKey, String groupId, String lang, String since) {
		return tdb(new TypeToken<List<Integer>>() {}.getType(), groupId, "events-deleted", apiKey, lang, since, false);
	}

	/**
	 * null on failure.
	 */
	public static List<EventCategory> getEventCategories(String apiKey, String groupId, String lang) {
		return tdb(new TypeToken<List<EventCategory>>() {}.getType(), groupId, "event-categories", apiKey, lang, null, false);
	}
}
