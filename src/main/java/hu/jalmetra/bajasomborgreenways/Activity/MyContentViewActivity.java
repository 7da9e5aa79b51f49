package hu.jalmetra.bajasomborgreenways.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.print.PrintManager;
import android.util.Log;
import android.webkit.JavascriptInterface;

import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.Activity.SchematicMapActivity;
import hu.jalmetra.EContentViewer.Activity.SchematicMapViewActivity;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Sight;
import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Bean.TourItem;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Pages.ContentPage;
import hu.jalmetra.EContentViewer.Util.MyLocation;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourItemDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.bajasomborgreenways.AsyncTasks.FileDownload;
import hu.jalmetra.bajasomborgreenways.MyApplicationContext;
import hu.jalmetra.bajasomborgreenways.MyPreferences;
import hu.jalmetra.bajasomborgreenways.NewFacebookShare;
import hu.jalmetra.bajasomborgreenways.Pages.CPAbout;
import hu.jalmetra.bajasomborgreenways.Pages.CPNativeEvent;
import hu.jalmetra.bajasomborgreenways.Pages.CPNativeEventList;
import hu.jalmetra.bajasomborgreenways.Pages.CPSight;
import hu.jalmetra.bajasomborgreenways.Pages.CPSightList;
import hu.jalmetra.bajasomborgreenways.Pages.CPToDoList;
import hu.jalmetra.bajasomborgreenways.Pages.CPTour;
import hu.jalmetra.bajasomborgreenways.Pages.CPTourItem;
import hu.jalmetra.bajasomborgreenways.Pages.CPTourItemList;
import hu.jalmetra.bajasomborgreenways.Pages.CPTourList;
import hu.jalmetra.bajasomborgreenways.R;
import hu.jalmetra.bajasomborgreenways.Util.DateUtil;
import hu.jalmetra.bajasomborgreenways.game.MemoryGameActivity;
import hu.jalmetra.bajasomborgreenways.game.SliderGameActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The app's content viewer. It picks the page class by the page id, runs the search the launch
 * extras ask for (sight, event and tour lists), and answers the page scripts: navigation to
 * sights, events, tours and tour stops, favourites, gallery, rating, directions, maps, tour
 * download / start / delete and the stops' audio.
 */
public class MyContentViewActivity extends ContentViewActivity {

	private static final String TAG = "MyContentViewActivity";

	public static final int REQUEST_SETTINGS = 1001;
	private static final int REQUEST_RATE = 1002;
	private static final int REQUEST_QRCODE = 1003;

	/** listType of the event list rows' favourite buttons (CPNativeEventList) */
	private static final int EVENT_LIST = 123;

	/** What the page shows: a GalleryActivity type code and the item's id; 0 for other pages. */
	private int mItemType;
	private int mItemId;
	/** The map of the page: a MyLeafletMapActivity.MapType code, with the ids of a result list. */
	private int mMapType;
	private ArrayList<Integer> mResultIds;

	private MediaPlayer mPlayer;

	@Override
	protected ContentPage createPage() {
		Intent intent = getIntent();
		int ordering = intent.getIntExtra("content_ordering_id", MyApplicationContext.getEsemenyekAlapRendezes(mLang));
		ArrayList<Integer> categories = intent.getIntegerArrayListExtra("selected_category_ids");
		if (categories == null) {
			categories = new ArrayList<Integer>();
		}
		String searchWord = intent.getStringExtra("search_word");
		int distance = intent.getIntExtra("selected_distance", 0);
		boolean byDistance = distance > 0 && MyLocation.myLocation != null;

		mItemType = 0;
		mItemId = 0;
		mMapType = MyLeafletMapActivity.MapType.CONTENTPAGE;

		if (mContentId == MyApplicationContext.getSightListPage(mLang)) {
			mMapType = MyLeafletMapActivity.MapType.SIGHT_LIST;
			mResultIds = SightDAO.getInstance(this).selectSightsBySearchWordAndRegion(categories, null, mLang, searchWord);
			if (byDistance) {
				List<Location> places = new ArrayList<Location>();
				for (Integer id : mResultIds) {
					Sight sight = SightDAO.getInstance(this).selectByIdAndLang(id, mLang);
					places.add(location(sight.getLatitude(), sight.getLongitude()));
				}
				mResultIds = nearest(mResultIds, places, distance);
			}
			CPSightList page = new CPSightList(mContentId, mLang, mResultIds, ordering);
			if (byDistance) {
				page.setLocation(MyLocation.myLocation);
			}
			return page;
		} else if (mContentId == MyApplicationContext.getSightPage(mLang)) {
			mItemType = GalleryActivity.TYPE_SIGHT;
			mItemId = intent.getIntExtra("SightId", 0);
			mMapType = MyLeafletMapActivity.MapType.SIGHT;
			return new CPSight(mItemId, mLang);
		} else if (mContentId == MyApplicationContext.getEventListPageId(mLang)) {
			mMapType = MyLeafletMapActivity.MapType.EVENT_LIST;
			// whole days: from the start of the "from" day to the end of the "to" day
			long from = intent.hasExtra("eventFrom") ? DateUtil.getDay(intent.getLongExtra("eventFrom", 0))[0] : 0;
			long to = intent.hasExtra("eventTo") ? DateUtil.getDay(intent.getLongExtra("eventTo", 0))[1] : Long.MAX_VALUE;
			mResultIds = EventInstanceDAO.getInstance(this).selectEventInstancesBySearchWord(categories, mLang, searchWord, from, to);
			if (byDistance) {
				List<Location> places = new ArrayList<Location>();
				for (Integer id : mResultIds) {
					Event event = getEvent(id);
					places.add(location(event.getLatitude(), event.getLongitude()));
				}
				mResultIds = nearest(mResultIds, places, distance);
			}
			CPNativeEventList page = new CPNativeEventList(mContentId, mLang, mResultIds, ordering);
			if (byDistance) {
				page.setLocation(MyLocation.myLocation);
			}
			return page;
		} else if (mContentId == MyApplicationContext.getEventPageId(mLang)) {
			mItemType = GalleryActivity.TYPE_EVENT;
			mMapType = MyLeafletMapActivity.MapType.EVENT;
			// from the map comes the event, from the lists its instance
			if (intent.hasExtra("event")) {
				mItemId = getFirstInstance(intent.getIntExtra("event", 0));
			} else {
				mItemId = intent.getIntExtra("EventInstanceId", 0);
			}
			return new CPNativeEvent(mItemId, mContentId, mLang);
		} else if (mContentId == MyApplicationContext.getToursListPage(mLang)) {
			return new CPTourList(mContentId, mLang, TourDAO.getInstance(this).selectToursBySearchWord(categories, mLang, searchWord));
		} else if (mContentId == MyApplicationContext.getTourPage(mLang)) {
			mItemType = GalleryActivity.TYPE_TOUR;
			mItemId = intent.getIntExtra("TourId", 0);
			return new CPTour(mItemId, mLang);
		} else if (mContentId == MyApplicationContext.getTourItemPage(mLang)) {
			mItemType = GalleryActivity.TYPE_TOUR_ITEM;
			mItemId = intent.getIntExtra("TourIteId", 0);
			return new CPTourItem(mContentId, mLang, mItemId);
		} else if (mContentId == MyApplicationContext.getTourItemsListPage(mLang)) {
			return new CPTourItemList(mContentId, mLang, intent.getIntExtra("TourId", 0));
		} else if (mContentId == MyApplicationContext.getToDoListPage(mLang)) {
			mMapType = MyLeafletMapActivity.MapType.TO_DO_LIST;
			return new CPToDoList(mContentId, mLang, ordering);
		} else if (mContentId == MyApplicationContext.getAboutPage(mLang)) {
			return new CPAbout(mContentId, mLang);
		}
		return super.createPage();
	}

	private static Location location(double latitude, double longitude) {
		Location location = new Location("");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}

	/**
	 * The ids whose place is at most km away from the current position, nearest first.
	 */
	private static ArrayList<Integer> nearest(ArrayList<Integer> ids, List<Location> places, int km) {
		final List<Float> distances = new ArrayList<Float>();
		List<Integer> indexes = new ArrayList<Integer>();
		for (int i = 0; i < ids.size(); i++) {
			distances.add(MyLocation.myLocation.distanceTo(places.get(i)));
			if (distances.get(i) <= km * 1000) {
				indexes.add(i);
			}
		}
		Collections.sort(indexes, new Comparator<Integer>() {
			@Override
			public int compare(Integer lhs, Integer rhs) {
				return distances.get(lhs).compareTo(distances.get(rhs));
			}
		});
		ArrayList<Integer> result = new ArrayList<Integer>();
		for (Integer i : indexes) {
			result.add(ids.get(i));
		}
		return result;
	}

	private Event getEvent(int eventInstanceId) {
		String eventId = EventInstanceDAO.getInstance(this).getEventInstanceById(eventInstanceId).getEventId();
		return EventDAO.getInstance(this).selectByPriKey(Integer.parseInt(eventId), mLang);
	}

	/**
	 * The event's first instance (by start), 0 when it has none.
	 */
	private int getFirstInstance(int eventId) {
		EventInstanceDAO dao = EventInstanceDAO.getInstance(this);
		for (Integer id : dao.selectEventInstancesBySearchWord(null, mLang, null, 0, Long.MAX_VALUE)) {
			if (dao.getEventInstanceById(id).getEventId().equals(String.valueOf(eventId))) {
				return id;
			}
		}
		return 0;
	}

	@Override
	protected Object createPlugin() {
		return new MyAppPlugin();
	}

	/**
	 * Opens the page of an item (a sight, event instance, tour or tour stop).
	 */
	private void openItemPage(int contentId, String idExtra, int id) {
		Intent intent = new Intent(this, MyContentViewActivity.class);
		intent.putExtra("ContentID", contentId);
		intent.putExtra("PageType", Enums.PageType.ptContent);
		intent.putExtra(idExtra, id);
		startActivity(intent);
	}

	/**
	 * Adds the item to the favourites or removes it: an event of the event list, or else the item
	 * the page shows.
	 */
	private void toggleFavourite(String eventId, int listType) {
		int type;
		int id = mItemId;
		if (listType == EVENT_LIST) {
			type = 2;
			id = Integer.parseInt(eventId.trim());
		} else if (mItemType == GalleryActivity.TYPE_SIGHT) {
			type = 0;
		} else if (mItemType == GalleryActivity.TYPE_TOUR) {
			type = 1;
		} else if (mItemType == GalleryActivity.TYPE_EVENT) {
			type = 2;
		} else {
			return;
		}
		if (MyPreferences.containsFavourite(this, type, id)) {
			MyPreferences.removeFavourite(this, type, id);
		} else {
			MyPreferences.addFavourite(this, type, id);
		}
	}

	private void handleNative(String action) {
		Log.d(TAG, "linkNative " + action);
		if (action.equals("show_gallery")) {
			Intent intent = new Intent(this, GalleryActivity.class);
			intent.putExtra("lang", mLang);
			intent.putExtra("id", mItemId);
			intent.putExtra("type", mItemType);
			startActivity(intent);
		} else if (action.equals("rate")) {
			Intent intent = new Intent(this, RateActivity.class);
			intent.putExtra("id", mItemId);
			intent.putExtra("type", mItemType == GalleryActivity.TYPE_TOUR ? "tour" : "sight");
			startActivityForResult(intent, REQUEST_RATE);
		} else if (action.equals("printList")) {
			String name = getString(R.string.to_do_list);
			((PrintManager) getSystemService(Context.PRINT_SERVICE)).print(name, mWebView.createPrintDocumentAdapter(name), null);
		} else if (action.startsWith("back#")) {
			// the list of the tour's stops
			openItemPage(MyApplicationContext.getTourItemsListPage(mLang), "TourId", Integer.parseInt(action.substring(5)));
		} else if (action.equals("memory_game")) {
			startActivity(new Intent(this, MemoryGameActivity.class));
		} else if (action.equals("slider_game")) {
			startActivity(new Intent(this, SliderGameActivity.class));
		} else if (action.equals("show_map")) {
			contentPageMapHandler();
		} else if (action.equals("about")) {
			startActivity(new Intent(this, ActivityAbout.class).putExtra("lang", mLang));
		} else if (action.equals("projects")) {
			startActivity(new Intent(this, ActivityProject.class));
		} else if (action.startsWith("schematic_map#")) {
			// the page of a schematic map link
			startActivity(new Intent(this, SchematicMapViewActivity.class).putExtra("schematicmaplinkid", Integer.parseInt(action.substring(14))));
		} else if (action.startsWith("map#")) {
			// the map of a category group
			Intent intent = mapIntent(MyLeafletMapActivity.MapType.CATEGORIES);
			intent.putExtra("group", Integer.parseInt(action.substring(4)));
			startActivity(intent);
		}
	}

	/**
	 * Position of the item the page shows, or null.
	 */
	private Location getItemLocation() {
		if (mItemType == GalleryActivity.TYPE_SIGHT) {
			Sight sight = SightDAO.getInstance(this).selectByIdAndLang(mItemId, mLang);
			return location(sight.getLatitude(), sight.getLongitude());
		} else if (mItemType == GalleryActivity.TYPE_EVENT) {
			Event event = getEvent(mItemId);
			return location(event.getLatitude(), event.getLongitude());
		} else if (mItemType == GalleryActivity.TYPE_TOUR_ITEM) {
			TourItem item = TourItemDAO.getInstance(this).selectByIdAndLang(mItemId, mLang);
			return location(item.getLatitude(), item.getLongitude());
		}
		return null;
	}

	/**
	 * Route to the shown item in the maps app.
	 */
	private void navigateToItem() {
		Location target = getItemLocation();
		if (target != null) {
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://maps.google.com/maps?daddr=" + target.getLatitude() + "," + target.getLongitude())));
		}
	}

	private void scanQRCode() {
		try {
			startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), REQUEST_QRCODE);
		} catch (ActivityNotFoundException e) {
			MyApplicationContext.showLittleMessage(this, getString(R.string.msg_no_qrcode_reader));
		}
	}

	/**
	 * Starts the tour's schematic map. The map plays the stops' stored audio paths, so the local
	 * copies of a downloaded tour are stored first (a data refresh stores the server's again).
	 */
	private void launchTour(int tourId) {
		for (TourItem item : TourDAO.getInstance(this).selectByIdAndLang(tourId, mLang).getItems()) {
			if (!Toolkit.isNullOrEmpty(item.getAudioFile()) && getLocalAudio(tourId, item.getAudioFile()).exists()) {
				setAudioFile(item.getId(), getLocalAudio(tourId, item.getAudioFile()).getAbsolutePath());
			}
		}
		Intent intent = new Intent(this, SchematicMapActivity.class);
		intent.putExtra("lang", mLang);
		intent.putExtra("proj", mContent == null ? ApplicationContext.getDefaultProject() : mContent.getProjectId());
		intent.putExtra("tourId", tourId);
		startActivity(intent);
	}

	private void setAudioFile(int tourItemId, String path) {
		ContentValues values = new ContentValues();
		values.put("audio_file", path);
		DatabaseHandler.getInstance(this).open().getDb()
				.update(TourItemDAO.TABLE, values, "id=?", new String[]{String.valueOf(tourItemId)});
	}

	/**
	 * Local copy of a tour stop's audio: TOURS_DIR/&lt;tourId&gt;/&lt;file name&gt;.
	 */
	private static File getLocalAudio(int tourId, String audioFile) {
		return new File(ApplicationContext.TOURS_DIR + File.separator + tourId, new File(Uri.parse(audioFile).getPath()).getName());
	}

	/**
	 * Saves the tour's header image, its stops' audio and its schematic image into TOURS_DIR, then
	 * shows the page again (with start and delete). The schematic comes last, since the tour
	 * counts as downloaded once it is there.
	 */
	private void downloadTour(final int tourId) {
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setTitle(getString(R.string.msg_downloading));
		pd.setMessage(getString(R.string.msg_loadwait));
		pd.setIndeterminate(true);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setCancelable(false);

		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected void onPreExecute() {
				pd.show();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					ApplicationContext.createToursDir();
					Tour tour = TourDAO.getInstance(MyContentViewActivity.this).selectByIdAndLang(tourId, mLang);
					if (!Toolkit.isNullOrEmpty(tour.getThumbnail())) {
						Conn.download(tour.getThumbnail(), new File(ApplicationContext.TOURS_DIR, tourId + ".png"), pd);
					}
					for (TourItem item : tour.getItems()) {
						if (!Toolkit.isNullOrEmpty(item.getAudioFile())) {
							File audio = getLocalAudio(tourId, item.getAudioFile());
							if (!audio.exists()) {
								Conn.download(item.getAudioFile(), audio, pd);
							}
						}
					}
					Conn.download("files/tdb/tours/" + tourId + "/" + tourId + ".jpg", new File(ApplicationContext.TOURS_DIR, tourId + ".jpg"), pd);
					return true;
				} catch (Exception e) {
					Log.e(TAG, "downloadTour " + tourId + ": " + e);
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				pd.dismiss();
				if (result) {
					refreshContent();
				} else {
					MyApplicationContext.showLittleMessage(MyContentViewActivity.this, getString(R.string.msg_download_files_failed));
				}
			}
		}.execute();
	}

	/**
	 * Removes the tour's files, then shows the page again (with download).
	 */
	private void deleteTour(int tourId) {
		new File(ApplicationContext.TOURS_DIR, tourId + ".jpg").delete();
		new File(ApplicationContext.TOURS_DIR, tourId + ".png").delete();
		File[] audio = new File(ApplicationContext.TOURS_DIR, String.valueOf(tourId)).listFiles();
		if (audio != null) {
			for (File file : audio) {
				file.delete();
			}
		}
		// a started tour's stops keep the local paths: their audio is the server's again
		for (TourItem item : TourDAO.getInstance(this).selectByIdAndLang(tourId, mLang).getItems()) {
			if (!Toolkit.isNullOrEmpty(item.getAudioFile()) && !item.getAudioFile().startsWith("http")) {
				setAudioFile(item.getId(), getString(R.string.server_url) + "files/tdb/tours/" + tourId + "/" + new File(item.getAudioFile()).getName());
			}
		}
		refreshContent();
	}

	/**
	 * Plays the stop's audio (the local copy of a downloaded tour, else from the server); a tap
	 * while it plays stops it.
	 */
	private void toggleAudio(int tourItemId) {
		if (stopAudio()) {
			return;
		}
		TourItem item = TourItemDAO.getInstance(this).selectByIdAndLang(tourItemId, mLang);
		File local = getLocalAudio(TourItemDAO.getInstance(this).selectTourIdByItem(tourItemId), item.getAudioFile());
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
		try {
			mPlayer.setDataSource(local.exists() ? local.getAbsolutePath() : item.getAudioFile());
			mPlayer.prepareAsync();
		} catch (Exception e) {
			Log.e(TAG, "audio " + tourItemId + ": " + e);
			stopAudio();
			MyApplicationContext.showLittleMessage(this, getString(R.string.msg_audio_load_failed));
		}
	}

	/**
	 * Stops the audio; false when none was playing.
	 */
	private boolean stopAudio() {
		if (mPlayer == null) {
			return false;
		}
		mPlayer.release();
		mPlayer = null;
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopAudio();
	}

	/**
	 * Links of the page: documents and images are downloaded and shown, web pages open in the
	 * web viewer, the others (phone, e-mail) in their apps.
	 */
	@Override
	protected boolean openLink(String url) {
		if (url.matches("(?i)https?://.*\\.(pdf|jpe?g|png|gif)")) {
			new FileDownload(this, url, mContentId).execute();
			return true;
		} else if (url.startsWith("http://") || url.startsWith("https://")) {
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra(WebActivity.EXTRA_URL, url);
			startActivity(intent);
			return true;
		}
		return super.openLink(url);
	}

	/**
	 * Shows a downloaded file in the viewer.
	 */
	public void showFile(String path) {
		mWebView.loadUrl(Uri.fromFile(new File(path)).toString());
	}

	private Intent mapIntent(int mapType) {
		Intent intent = new Intent(this, MyLeafletMapActivity.class);
		intent.putExtra("lang", mLang);
		intent.putExtra("proj", mContent == null ? ApplicationContext.getDefaultProject() : mContent.getProjectId());
		intent.putExtra("map_type", mapType);
		return intent;
	}

	/**
	 * Opens the map of the page: its sight or event, the result list, the favourites, or the
	 * points of the content page.
	 */
	public void contentPageMapHandler() {
		Intent intent = mapIntent(mMapType);
		switch (mMapType) {
			case MyLeafletMapActivity.MapType.SIGHT:
				intent.putExtra("sightId", mItemId);
				break;
			case MyLeafletMapActivity.MapType.EVENT:
				intent.putExtra("eventId", getEvent(mItemId).getEventId());
				break;
			case MyLeafletMapActivity.MapType.SIGHT_LIST:
			case MyLeafletMapActivity.MapType.EVENT_LIST:
				if (mResultIds.isEmpty()) {
					MyApplicationContext.showLittleMessage(this, getString(R.string.msg_no_result_found));
					return;
				}
				intent.putIntegerArrayListExtra("ids", mResultIds);
				break;
			case MyLeafletMapActivity.MapType.CONTENTPAGE:
				ArrayList<Integer> ids = new ArrayList<Integer>();
				ids.add(mContentId);
				intent.putIntegerArrayListExtra("ids", ids);
				break;
		}
		startActivity(intent);
	}

	/**
	 * Shares the name of the shown item (or of the app) with the app's link.
	 */
	public void shareIt() {
		String title = getString(R.string.app_name);
		if (mItemType == GalleryActivity.TYPE_SIGHT) {
			title = SightDAO.getInstance(this).selectByIdAndLang(mItemId, mLang).getName();
		} else if (mItemType == GalleryActivity.TYPE_EVENT) {
			title = getEvent(mItemId).getTitle();
		} else if (mItemType == GalleryActivity.TYPE_TOUR) {
			title = TourDAO.getInstance(this).selectByIdAndLang(mItemId, mLang).getName();
		} else if (mItemType == GalleryActivity.TYPE_TOUR_ITEM) {
			title = TourItemDAO.getInstance(this).selectByIdAndLang(mItemId, mLang).getName();
		}
		new NewFacebookShare(this, title, getString(R.string.url));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SETTINGS && resultCode == Activity.RESULT_OK) {
			// language, font or content changed: the first page again, in the content language
			Intent intent = new Intent(this, ApplicationContext.getContentViewActivityClass());
			intent.putExtra("ContentID", ApplicationContext.getFirstPageId(ApplicationContext.getContentLang()));
			intent.putExtra("PageType", Enums.PageType.ptContent);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("qrcode_navigated", false);
			startActivity(intent);
			finish();
		} else if (requestCode == REQUEST_RATE) {
			// shows the user's rating
			refreshContent();
		} else if (requestCode == REQUEST_QRCODE && resultCode == Activity.RESULT_OK) {
			// the code holds a content id
			try {
				Intent intent = new Intent(this, MyContentViewActivity.class);
				intent.putExtra("ContentID", Integer.parseInt(data.getStringExtra("SCAN_RESULT").trim()));
				intent.putExtra("PageType", Enums.PageType.ptContent);
				intent.putExtra("qrcode_navigated", true);
				startActivity(intent);
			} catch (NumberFormatException e) {
				MyApplicationContext.showLittleMessage(this, getString(R.string.msg_no_result_found));
			}
		}
	}

	/**
	 * The MyPlugin bridge of the app's pages (and of the template functions in content.js).
	 * Ids come as strings.
	 */
	public class MyAppPlugin extends MyPlugin {

		@JavascriptInterface
		public void navigateSightContent(final String sightId) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					openItemPage(MyApplicationContext.getSightPage(mLang), "SightId", Integer.parseInt(sightId.trim()));
				}
			});
		}

		@JavascriptInterface
		public void navigateEventContent(final String eventInstanceId) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					openItemPage(MyApplicationContext.getEventPageId(mLang), "EventInstanceId", Integer.parseInt(eventInstanceId.trim()));
				}
			});
		}

		@JavascriptInterface
		public void navigateTourContent(final String tourId) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					openItemPage(MyApplicationContext.getTourPage(mLang), "TourId", Integer.parseInt(tourId.trim()));
				}
			});
		}

		@JavascriptInterface
		public void navigateTourItemContent(final String tourItemId) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					openItemPage(MyApplicationContext.getTourItemPage(mLang), "TourIteId", Integer.parseInt(tourItemId.trim()));
				}
			});
		}

		/**
		 * Favourite button: listType 123 with the event instance id from the event list, else
		 * the item of the page.
		 */
		@JavascriptInterface
		public void addremoveMyEvent(int contentId, final String eventId, final int listType) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					toggleFavourite(eventId, listType);
				}
			});
		}

		/**
		 * 'show_gallery', 'rate', 'printList', 'back#&lt;tourId&gt;', 'memory_game', 'slider_game',
		 * 'show_map', 'map#&lt;category group&gt;', 'about', 'projects', 'schematic_map#&lt;link id&gt;'
		 */
		@JavascriptInterface
		public void linkNative(final String action) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					handleNative(action);
				}
			});
		}

		@JavascriptInterface
		public void linkNavigation(String param) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					navigateToItem();
				}
			});
		}

		@JavascriptInterface
		public void linkQRCode(String param) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					scanQRCode();
				}
			});
		}

		@JavascriptInterface
		public void downloadTour(final String tourId) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MyContentViewActivity.this.downloadTour(Integer.parseInt(tourId.trim()));
				}
			});
		}

		@JavascriptInterface
		public void launchTour(final String tourId) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MyContentViewActivity.this.launchTour(Integer.parseInt(tourId.trim()));
				}
			});
		}

		@JavascriptInterface
		public void deleteTour(final String tourId) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MyContentViewActivity.this.deleteTour(Integer.parseInt(tourId.trim()));
				}
			});
		}

		@JavascriptInterface
		public void audioHandler(final String tourItemId) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					toggleAudio(Integer.parseInt(tourItemId.trim()));
				}
			});
		}
	}
}
