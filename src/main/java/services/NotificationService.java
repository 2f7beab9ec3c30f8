/*
 * Keeps an ongoing foreground notification showing the current radio station, its artist and title
 * or a split station name, album art, and playback buttons. Every button press and every request
 * from the app arrives as a start command; the startforeground action builds the notification,
 * while the prev, play and next actions are forwarded to the MediaController singleton and the two
 * stop actions unregister from it and stop the service. MediaController then pushes state through
 * updateMedia and text through updateMetadata. These edit the shared small and expanded
 * RemoteViews, and refreshData reposts the status notification through a Goro queue. Most update
 * methods do nothing until showNotification has set status and mNotificationManager, so a
 * startforeground command must come first.
 */
package services;

import activities.MainActivity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.NotificationTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.stanfy.enroscar.goro.Goro;

import data_base.models.RadioStation;

import interfaces.callbacks.MetadataChangedCallback;
import interfaces.callbacks.UpdateRadioStationsCallback;
import interfaces.constants.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Callable;

import media.MediaController;

import utils.LocationData;
import utils.StoreUserData;

/**
 * Foreground service that owns the ongoing player notification (NOTIFICATION_ID) and mirrors
 * player state into its small and expanded RemoteViews. It receives its own button presses as start
 * commands and registers with MediaController under the observer key MUSIC_SERVICE.
 */
public class NotificationService extends Service implements
		UpdateRadioStationsCallback, MetadataChangedCallback {

	/**
	 * Set only in showNotification. The private update methods check it, so nothing is reposted
	 * before the first startforeground command.
	 */
	private NotificationManager mNotificationManager;
	/**
	 * The small layout; it is attached to status, so edits to it appear on the next notify of that
	 * notification.
	 */
	private RemoteViews views;
	private RemoteViews bigViews;
	/**
	 * Queue name used both to schedule RefreshNotification and, inside that task, to clear the
	 * same queue.
	 */
	private static final String REFRESH = "refresh";
	private NotificationTarget notificationTargetSmallView,
			notificationTargetBigView;
	private MediaController mediaController;
	private StoreUserData storeUserData;
	private Goro goro;
	/**
	 * Shared by every PendingIntent here. They stay distinct because each wrapped intent has its
	 * own action, and PendingIntent matching compares actions.
	 */
	private static final int REQUEST_CODE = 12345;
	private String currStream;
	private String logoUrl;
	private RadioStation radioStation;
	/**
	 * Last state received in updateMedia; task redraws only while it equals PLAY.
	 */
	private short state;
	private Notification status;
	private String composition;
	private String artist;
	/**
	 * Stream URL the notification currently shows. task compares it with the station's stream to
	 * detect a change, and its "http" prefix selects between the artist/album layout and the
	 * split-name layout.
	 */
	private String stream;
	private String name;
	/**
	 * Created when the service is constructed, so task runs on the thread that creates services,
	 * which is the main thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Runs 500 ms after the latest updateMedia call. Because updateMedia removes any pending copy
	 * first, a burst of updates leads to a single run.
	 */
	private Runnable task = new Runnable() {

		@Override
		public void run() {

			if (status != null) {
				Log.d("pcradio","STATUS NOT NULL");
				if (state == MediaController.State.PLAY) {
					Log.d("pcradio","STATTE == PLAY");
					// A case-insensitive match means the same station is still shown, so the
					// layout and logo are left alone.
					if (!stream.equalsIgnoreCase(radioStation.getStream())) {
						try {
							// Recorded before redrawing, so the next run skips this station even
							// if the redraw below throws.
							stream = radioStation.getStream();
							Log.d("pcradio","not equals");
							// Empties the composition row so text from the previous station does
							// not carry over.
							setUpComp("");
							if (stream.startsWith("http")) {
								setUpByDefault(radioStation.getName());
							} else {
								// For example, "Rock FM - Hits" gives "Rock FM " and " Hits",
								// which are trimmed to "Rock FM" and "Hits". With more than one
								// dash, only the first two pieces are shown.
								String arrayString[] = splitString(radioStation
										.getName());
								// Split the string
								if (arrayString.length > 1) {
									showComp();
									updateName(arrayString[0].trim());
									setUpComp(arrayString[1].trim());
									updateMetadata("","");
								}
								// If array of string is smaller like by default
								// as player
								else {
									setUpByDefault(radioStation.getName());
								}
							}
						} catch (Throwable e) {

						}
						// Sits outside the try, so the new logo is requested even when the text
						// redraw failed.
						startFetchIcon(radioStation.getLogo());
					}

				}
			}
		}

	};

	/**
	 * Returns the same bitmap unless it has been recycled, in which case it returns a mutable copy
	 * made with the bitmap's own config.
	 */
	private Bitmap get(Bitmap b) {
		if (b.isRecycled())
			return b.copy(b.getConfig(), true);
		return b;
	}

	/**
	 * Switches both layouts to artist/album mode. showComp is the exact inverse, so any id added
	 * here must also be added there.
	 */
	private void hideComp() {
		views.setViewVisibility(
				ru.talrario.pcradio.R.id.status_bar_comp_name,
				View.GONE);
		bigViews.setViewVisibility(
				ru.talrario.pcradio.R.id.status_bar_comp_name,
				View.GONE);
		views.setViewVisibility(
				ru.talrario.pcradio.R.id.status_bar_artist_name,
				View.VISIBLE);
		bigViews.setViewVisibility(
				ru.talrario.pcradio.R.id.status_bar_artist_name,
				View.VISIBLE);
		views.setViewVisibility(
				ru.talrario.pcradio.R.id.status_bar_album_name,
				View.VISIBLE);
		bigViews.setViewVisibility(
				ru.talrario.pcradio.R.id.status_bar_album_name,
				View.VISIBLE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; other components reach this service only through start
		// commands.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent arrives when the system restarts this sticky service; nothing is done in
		// that case.
		if (intent != null && intent.getAction() != null) {
			if (intent.getAction().equals("com.pcradio3and.action.startforeground")) {
				Bundle extras = intent.getExtras();
				if (extras != null) {

					name = extras
							.getString("com.pcradio3and.extras.name");
					currStream = extras
							.getString("com.pcradio3and.extras.stream");
					logoUrl = extras.getString("com.pcradio3and.extras.logo");
					stream = currStream;
					// Extras fill artist and composition only when they are still unset, so values
					// from an earlier metadata callback win over a later start command.
					if (artist == null)
						artist = extras.getString("com.pcradio3and.extras.artist");
					if (composition == null)
						composition = extras
								.getString("com.pcradio3and.extras.composition");
					showNotification(name, currStream, logoUrl, artist,
							composition);
				}
			} else if (intent.getAction().equals("com.pcradio3and.action.prev")) {
				// Works only once a controller is held, which happens after a startforeground,
				// play or stopforeground command.
				if (mediaController != null)
					try {
						mediaController.prev();
					} catch (NullPointerException n) {
					}
			} else if (intent.getAction().equals("com.pcradio3and.action.play")) {
				Log.d("pcradio","PLAY ACTION");
				if (mediaController == null) {
					mediaController = MediaController.getInstance();
				}
				// Before the first updateMedia call no station is known, so the widget variant is
				// used; both codes are passed through unchanged.
				if (radioStation != null) {
					mediaController.detectMediaState(radioStation,
							(short) 101);
				} else {
					mediaController.detectMediaStateWidget((short) 1765);
				}
			} else if (intent.getAction().equals("com.pcradio3and.action.stop")) {
				try {
					if (mediaController != null) {
						// Unregisters both callbacks under the same key before stopping all
						// playback, so this service gets no further updates.
						mediaController.setNotificationDestroyed(true);
						mediaController = MediaController
								.getInstance();
						// MUSIC_SERVICE must match the key used to register in showNotification, or the
						// callbacks stay attached after the service stops.
						mediaController
								.removeObserverFromMediaUpdate(Constants.MUSIC_SERVICE);
						mediaController
								.removeMetadataChangedCallback(Constants.MUSIC_SERVICE);
						Log.d("pcradio","STOP ALL");
						mediaController.stopAll();
						// MusicService is stopped only when isOnActivity reports false; otherwise
						// it keeps running after the notification goes away.
						if (!mediaController.isOnActivity()) {
							try {
								stopService(new Intent(
										this, MusicService.class));
							} catch (Throwable z) {

							}
						}
					}

					// Inside the try, so a NullPointerException thrown above skips removing the
					// notification in this branch.
					stopForeground(true);
					stopSelf();
				} catch (NullPointerException n) {
				}
			} else if (intent.getAction().equals("com.pcradio3and.action.next")) {
				if (mediaController != null)
					try {
						mediaController.next();
					} catch (NullPointerException n) {
					}
			} else if (intent.getAction().equals(
					"com.pcradio3and.action.stopforeground")) {
				Log.i("pcradio", "Received Stop Foreground Intent");
				try {
					// Unlike the stop branch, this one fetches the controller when none is held,
					// so cleanup runs even if no notification was ever built.
					if (mediaController == null)
						mediaController = MediaController
								.getInstance();
					mediaController.setNotificationDestroyed(true);
					mediaController
							.removeObserverFromMediaUpdate(Constants.MUSIC_SERVICE);
					mediaController
							.removeMetadataChangedCallback(Constants.MUSIC_SERVICE);
					Log.d("pcradio","STOP ALL");
					mediaController.stopAll();
					if (!mediaController.isOnActivity()) {
						try {
							stopService(new Intent(
									this,
									MusicService.class));
						} catch (Throwable z) {

						}
					}
				} catch (NullPointerException n) {
				}
				// Outside the try, so this branch always removes the notification and stops the
				// service.
				stopForeground(true);
				stopSelf();
			}
		}
		// Asks for a restart after the process is killed; the restart delivers the null intent
		// handled at the top.
		return START_STICKY;
	}

	/**
	 * RemoteViews edits show up only after a new notify, so every update method ends with
	 * refreshData. Posting under NOTIFICATION_ID, the same id used by startForeground, replaces the
	 * foreground notification instead of adding a second one.
	 */
	private final class RefreshNotification implements Callable<Boolean> {
		@Override
		public Boolean call() throws Exception {
			if (goro != null) {
				goro.clear(REFRESH);
			}
			// Before showNotification the manager is null and the task only returns true.
			if (NotificationService.this.mNotificationManager != null) {
				NotificationService.this.mNotificationManager.notify(
						Constants.NOTIFICATION_ID,
						NotificationService.this.status);
			}
			return true;
		}
	}

	/**
	 * Creates Goro lazily so update methods work even before showNotification. All refreshes share
	 * the REFRESH queue.
	 */
	private void refreshData() {
		if (goro == null) {
			goro = Goro.create();
		}
		this.goro.schedule(REFRESH, new RefreshNotification());
	}

	/**
	 * Fallback for a station without a split name: the station name becomes the title and the
	 * artist/album rows stay visible but empty. updateName and updateMetadata each schedule a
	 * refresh.
	 */
	private void setUpByDefault(String nameOfStation) {
		hideComp();
		Log.d("pcradio","By def");
		updateName(nameOfStation);
		updateMetadata("", "");
	}

	/**
	 * Only changes text and schedules no refresh; callers follow it with updateName or
	 * updateMetadata, which do.
	 */
	private void setUpComp(String comp) {
		views.setTextViewText(
				ru.talrario.pcradio.R.id.status_bar_comp_name,
				comp);
		bigViews.setTextViewText(
				ru.talrario.pcradio.R.id.status_bar_comp_name,
				comp);
	}

	private void showComp() {
		views.setViewVisibility(
				ru.talrario.pcradio.R.id.status_bar_comp_name,
				View.VISIBLE);
		bigViews.setViewVisibility(
				ru.talrario.pcradio.R.id.status_bar_comp_name,
				View.VISIBLE);
		views.setViewVisibility(
				ru.talrario.pcradio.R.id.status_bar_artist_name,
				View.GONE);
		bigViews.setViewVisibility(
				ru.talrario.pcradio.R.id.status_bar_artist_name,
				View.GONE);
		views.setViewVisibility(
				ru.talrario.pcradio.R.id.status_bar_album_name,
				View.GONE);
		bigViews.setViewVisibility(
				ru.talrario.pcradio.R.id.status_bar_album_name,
				View.GONE);
	}

	/**
	 * Rebuilds both layouts and the notification from scratch on every start command, and
	 * registers this service with MediaController under MUSIC_SERVICE.
	 */
	private void showNotification(String nameOfStation, String stream,
			String logoUrl, String artist, String composition) {
		// Replaces any Goro created earlier, for example by refreshData.
		goro = Goro.create();
		storeUserData = StoreUserData.getInstance();
		mediaController = MediaController
				.getInstance();
		// MUSIC_SERVICE identifies this service as the observer
		mediaController.registerObserverForMediaUpdate(
				Constants.MUSIC_SERVICE, this);
		mediaController.registerMetadataChangedCallback(
				Constants.MUSIC_SERVICE, this);
		// Station data is read from the controller only when both name and artist are missing;
		// language "ru" chooses the Russian fields and any other language the English ones.
		if (artist == null && nameOfStation == null) {
			if (LocationData.getInstance().getLanguage()
					.equalsIgnoreCase("ru")) {
				artist = mediaController.getArtistInfo();
				composition = mediaController.getNameInfo();
			} else {
				artist = mediaController.getArtistInfoEn();
				composition = mediaController.getNameInfoEn();
			}
		}
		// Artist and composition survive only for streams starting with "http". For any other
		// stream they become "", since the split name carries the title instead.
		if (artist != null && stream.startsWith("http")) {
		} else {
			artist = "";
		}
		if (composition != null && stream.startsWith("http")) {
		} else {
			composition = "";
		}
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// New RemoteViews on every call, so text, visibility and bitmap actions recorded on the
		// old layouts are dropped.
		views = new RemoteViews(getPackageName(),
				ru.talrario.pcradio.R.layout.status_bar);
		bigViews = new RemoteViews(getPackageName(),
				ru.talrario.pcradio.R.layout.status_bar_expanded);
		views.setInt(ru.talrario.pcradio.R.id.okey, "setBackgroundResource",
				ru.talrario.pcradio.R.color.black);
		bigViews.setInt(ru.talrario.pcradio.R.id.notificationbg,
				"setBackgroundResource", ru.talrario.pcradio.R.color.black);

		views.setViewVisibility(ru.talrario.pcradio.R.id.status_bar_album_art,
				View.VISIBLE);
		// Tapping the body opens MainActivity, clears the activities above it, and asks it to open
		// the player.
		Intent notificationIntent = new Intent(this, MainActivity.class);
		notificationIntent.setAction("com.pcradio3and.action.main");
		notificationIntent.putExtra("com.pcradio3and.action.open_player", true);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(this,
				REQUEST_CODE, notificationIntent, 0);

		// Each button targets this service, so presses come back into onStartCommand under these
		// actions.
		Intent previousIntent = new Intent(this, NotificationService.class);
		previousIntent.setAction("com.pcradio3and.action.prev");
		PendingIntent ppreviousIntent = PendingIntent.getService(this,
				REQUEST_CODE, previousIntent, 0);

		Intent playIntent = new Intent(this, NotificationService.class);
		playIntent.setAction("com.pcradio3and.action.play");
		PendingIntent pplayIntent = PendingIntent.getService(this, REQUEST_CODE,
				playIntent, 0);

		Intent nextIntent = new Intent(this, NotificationService.class);
		nextIntent.setAction("com.pcradio3and.action.next");
		PendingIntent pnextIntent = PendingIntent.getService(this, REQUEST_CODE,
				nextIntent, 0);

		Intent closeIntent = new Intent(this, NotificationService.class);
		closeIntent.setAction("com.pcradio3and.action.stop");
		PendingIntent pcloseIntent = PendingIntent.getService(this, REQUEST_CODE,
				closeIntent, 0);

		// Only the expanded layout has prev, play and next; both layouts get the close button.
		bigViews.setOnClickPendingIntent(ru.talrario.pcradio.R.id.status_bar_play,
				pplayIntent);
		bigViews.setOnClickPendingIntent(ru.talrario.pcradio.R.id.status_bar_next,
				pnextIntent);
		bigViews.setOnClickPendingIntent(ru.talrario.pcradio.R.id.status_bar_prev,
				ppreviousIntent);
		views.setOnClickPendingIntent(ru.talrario.pcradio.R.id.selector_close,
				pcloseIntent);
		bigViews.setOnClickPendingIntent(ru.talrario.pcradio.R.id.selector_close,
				pcloseIntent);

		// The play button starts with the pause icon; updateMedia later switches it to match the
		// player state.
		bigViews.setImageViewResource(ru.talrario.pcradio.R.id.status_bar_play,
				ru.talrario.pcradio.R.drawable.pause);
		bigViews.setImageViewResource(ru.talrario.pcradio.R.id.status_bar_next,
				ru.talrario.pcradio.R.drawable.skip_next);
		bigViews.setImageViewResource(ru.talrario.pcradio.R.id.status_bar_prev,
				ru.talrario.pcradio.R.drawable.skip_previous);
		views.setImageViewResource(ru.talrario.pcradio.R.id.close,
				ru.talrario.pcradio.R.drawable.close_estimate);
		bigViews.setImageViewResource(ru.talrario.pcradio.R.id.close,
				ru.talrario.pcradio.R.drawable.close_estimate);
		views.setTextViewText(ru.talrario.pcradio.R.id.status_bar_track_name,
				nameOfStation);
		bigViews.setTextViewText(ru.talrario.pcradio.R.id.status_bar_track_name,
				nameOfStation);
		views.setTextViewText(ru.talrario.pcradio.R.id.status_bar_artist_name,
				artist);
		bigViews.setTextViewText(ru.talrario.pcradio.R.id.status_bar_artist_name,
				artist);
		views.setTextViewText(ru.talrario.pcradio.R.id.status_bar_album_name,
				composition);
		bigViews.setTextViewText(ru.talrario.pcradio.R.id.status_bar_album_name,
				composition);
		// On the first call status is still null, so updateName and updateMetadata skip their work
		// and only showComp and setUpComp apply here. For "Name - Song", the row becomes "Song"
		// with a leading space, since this path does not trim as task does.
		if (!this.stream.startsWith("http")) {
			String arrayString[] = splitString(nameOfStation);
			// Split the string
			if (arrayString.length > 1) {
				showComp();
				updateName(arrayString[0]);
				setUpComp(arrayString[1]);
				updateMetadata("","");
			}
		} else {
			hideComp();
		}

		// The builder only produces an empty Notification; the layouts, flags and icon are then
		// set directly on its public fields.
		this.status = new Notification.Builder(this).build();

		this.status.contentView = views;
		this.status.bigContentView = bigViews;
		this.status.flags = Notification.FLAG_ONGOING_EVENT;
		this.status.icon = ru.talrario.pcradio.R.drawable.pcradio_ic_launcher;
		this.status.contentIntent = pendingIntent;
		// Uses the same id that RefreshNotification notifies with, so later refreshes replace this
		// notification.
		startForeground(Constants.NOTIFICATION_ID,
				this.status);

		// Ties the album-art view of each layout to this notification and its id.
		notificationTargetSmallView = new NotificationTarget(
				this, views, ru.talrario.pcradio.R.id.status_bar_album_art,
				status, Constants.NOTIFICATION_ID);

		notificationTargetBigView = new NotificationTarget(this, bigViews,
				ru.talrario.pcradio.R.id.status_bar_album_art, status,
				Constants.NOTIFICATION_ID);
		startFetchIcon(logoUrl);
	}

	/**
	 * The separator is a regex. Input without a dash yields a one-element array holding the whole
	 * string, and null input a one-element array holding null.
	 */
	private String[] splitString(String input) {
		// Without input, the single slot stays null.
		String arrayUrl[] = new String[1];
		if (input != null)
			arrayUrl = input.split("-");
		return arrayUrl;
	}

	/**
	 * Glide loads the URL as a bitmap without animation. onResourceReady puts it into both layouts
	 * and schedules a refresh, and any error inside is swallowed, leaving the previous art in
	 * place.
	 */
	private void startFetchIcon(String url) {
		Log.d("pcradio","FETCH HERE");
		try {
			Glide.with(getApplicationContext()).load(url).asBitmap()
					.dontAnimate()
					.into(new SimpleTarget<Bitmap>() {

						@Override
						public void onResourceReady(Bitmap myBitmap,
								GlideAnimation<? super Bitmap> glideAnimation) {
							Log.d("pcradio","IS READY");
							boolean update = false;
							try {
								if (bigViews != null) {
									bigViews.setImageViewBitmap(
											ru.talrario.pcradio.R.id.status_bar_album_art,
											get(myBitmap));
									update = true;
								}
								if (views != null) {
									views.setImageViewBitmap(
											ru.talrario.pcradio.R.id.status_bar_album_art,
											get(myBitmap));
									update = true;
								}
								if (update) {
									refreshData();
								}
							} catch (Throwable z) {

							}
						}

					});
		} catch (Throwable e) {

		}
	}

	/**
	 * Downloads an image on a background thread with HttpURLConnection and decodes it. The result
	 * is null for a null URL, a malformed URL, an IO error, or undecodable data. onPostExecute
	 * passes only non-null bitmaps to updateBitmap with a 500 ms delay.
	 */
	private class FetchBitmapNotification extends AsyncTask<String, Void, Bitmap> {
		public FetchBitmapNotification() {
		}

		private String logoUrl;

		@Override
		protected Bitmap doInBackground(String... stringUrl) {
			logoUrl = stringUrl[0];
			URL myFileUrl;
			HttpURLConnection connection;
			InputStream is;
			Bitmap myBitmap = null;
			if (logoUrl == null)
				return myBitmap;
			try {
				myFileUrl = new URL(logoUrl);
				connection = (HttpURLConnection) myFileUrl.openConnection();
				connection.setDoInput(true);
				connection.connect();
				is = connection.getInputStream();
				myBitmap = BitmapFactory.decodeStream(is);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return myBitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					updateBitmap(result, 500);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Posts to the main looper. The status and manager checks run when the runnable executes, not
	 * when it is posted.
	 */
	private void updateBitmap(final Bitmap b, int delay) {

		Handler mainHandler = new Handler(Looper.getMainLooper());

		Runnable myRunnable = new Runnable() {
			public void run() {
				if (mNotificationManager != null && status != null) {
					if (views != null)
						views.setImageViewBitmap(
								ru.talrario.pcradio.R.id.status_bar_album_art, b);
					if (bigViews != null)
						bigViews.setImageViewBitmap(
								ru.talrario.pcradio.R.id.status_bar_album_art, b);
					refreshData();
				}
			}
		};
		mainHandler.postDelayed(myRunnable, delay);
	}

	/**
	 * Only the expanded layout has a play button, so the small one is untouched.
	 */
	private void updateIcon(int res) {
		if (mNotificationManager != null && status != null) {
			if (bigViews != null)
				bigViews.setImageViewResource(
						ru.talrario.pcradio.R.id.status_bar_play, res);
			refreshData();
		}
	}

	/**
	 * Writes the same two texts into both layouts; it is a no-op until showNotification has built
	 * status.
	 */
	private void updateMetadata(String artist, String composition) {
		if (mNotificationManager != null && status != null) {
			if (views != null) {
				views.setTextViewText(
						ru.talrario.pcradio.R.id.status_bar_artist_name, artist);
				views.setTextViewText(
						ru.talrario.pcradio.R.id.status_bar_album_name, composition);
			}
			if (bigViews != null) {
				bigViews.setTextViewText(
						ru.talrario.pcradio.R.id.status_bar_artist_name, artist);
				bigViews.setTextViewText(
						ru.talrario.pcradio.R.id.status_bar_album_name, composition);
			}
			refreshData();
		}

	}

	/**
	 * Sets the title row in both layouts, then schedules a refresh; it is skipped until status
	 * exists.
	 */
	private void updateName(String name) {
		if (mNotificationManager != null && status != null) {
			Log.d("pcradio","set text !!!");
			if (views != null) {
				Log.d("pcradio","set text prop = " + name);
				views.setTextViewText(ru.talrario.pcradio.R.id.status_bar_track_name,
						name);
			}
			if (bigViews != null) {
				Log.d("pcradio","set text prop big = " + name);
				bigViews.setTextViewText(
						ru.talrario.pcradio.R.id.status_bar_track_name, name);
			}
			refreshData();
		}
	}

	@Override
	public void updateMedia(RadioStation radioStation, short newState, short from) {
		handler.removeCallbacks(task);
		state = newState;
		this.radioStation = radioStation;
		// Before showNotification, bigViews is null; the resulting exception is caught here, and
		// the icon is set again when the layouts are rebuilt.
		try {
			// Playing shows the pause button. Every other state shows play.
			if (state == MediaController.State.PLAY) {
				bigViews.setImageViewResource(ru.talrario.pcradio.R.id.status_bar_play,
						ru.talrario.pcradio.R.drawable.pause);
			} else {
				bigViews.setImageViewResource(ru.talrario.pcradio.R.id.status_bar_play,
						ru.talrario.pcradio.R.drawable.play);
			}
		} catch (Throwable e) {
		}

		handler.postDelayed(task, 500);
		refreshData();
		Log.d("pcradio","UPDATE NOT SERVICE = " + from);
	}

	@Override
	public void updateMetadata(String artist, String composition, String artistEn, String compositionEn) {
		Log.d("pcradio","METADATA MUSIC SERVICE -------------------------");
		if (status != null) {
			if (LocationData.getInstance().getLanguage()
					.equalsIgnoreCase("ru")) {
				this.artist = artist;
				this.composition = composition;
			} else {
				this.artist = artistEn;
				this.composition = compositionEn;
			}

			updateMetadata(this.artist, this.composition);
		}
	}

	@Override
	public void updateMetadata(String artistRu, String titleRu, String artistEn, String titleEn, String logoUrl, String streamUrl, String nameRu, String nameEn, String genresRu, String genresEn) {

	}

}
