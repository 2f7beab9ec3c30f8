/*
 * Keeps one shared controller that screens, the home-screen widget and MusicService all reach
 * through getInstance. A play request binds MusicService through the context given to
 * attachContext. Until onServiceConnected delivers the service, the requested list and position
 * wait in the pending fields and are handed over there, list first. The detect and stop methods
 * report each new state through updateMedia to the keyed media observers and then refresh the
 * widget by broadcast; stream metadata is stored at once and reaches observers on the main thread
 * after a short delay. Listeners live either in maps keyed by a short, where a new registration
 * under a key replaces the old one, or in single slots holding one listener each.
 */
package media;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.audiofx.Equalizer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import data_base.models.City;
import data_base.models.Country;
import data_base.models.RadioStation;

import interfaces.callbacks.DestroyPlayerActivityCallback;
import interfaces.callbacks.DownloadManagerErrorCallback;
import interfaces.callbacks.EqualizerSessionIdChanged;
import interfaces.callbacks.FavouritesListTypeChanged;
import interfaces.callbacks.ImageFetchedCallback;
import interfaces.callbacks.LocationDataChangedCallback;
import interfaces.callbacks.MainPlayerCallback;
import interfaces.callbacks.MediaCallback;
import interfaces.callbacks.MetadataChangedCallback;
import interfaces.callbacks.RefreshFragmentCallback;
import interfaces.callbacks.RemoveFromMyRecordsCallback;
import interfaces.callbacks.SelectPageCallback;
import interfaces.callbacks.SelectedDataForMyChannelsCallback;
import interfaces.callbacks.SortingChannelsCallback;
import interfaces.callbacks.StartMusicServiceCallback;
import interfaces.callbacks.StopMusicServiceCallback;
import interfaces.callbacks.StreamForAlarmSelected;
import interfaces.callbacks.TimerFinishedCallback;
import interfaces.callbacks.UpdateNewStationAfterFilter;
import interfaces.callbacks.UpdateRadioStationsCallback;
import interfaces.callbacks.data_base.FillDataBaseFinished;
import interfaces.callbacks.pages.FavouritesChangedCallback;
import interfaces.callbacks.pages.HistoryChangedCallback;
import interfaces.callbacks.pages.MyChannelsChangedCallback;
import interfaces.constants.Constants;
import interfaces.models.Model;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import services.MusicService;

import utils.LocationData;
import utils.StoreUserData;

import widget.AppWidget;

/**
 * Process-wide hub between the UI and MusicService. It holds playback and metadata state, forwards
 * commands to the bound service and fans events out to registered callbacks. Service calls
 * silently do nothing while bound is false or musicService is null, but for a play and its list,
 * which wait for the connection.
 */
public class MediaController {
  /**
   * Created lazily by getInstance and kept for the life of the process; release only resets its
   * fields and never drops the instance.
   */
  private static MediaController mediaController = null;

  /**
   * Holds one of the State constants, set from outside through setState; detectState reads it to
   * decide between pause and start, and initData puts it back to IDLE.
   */
  private short currentState;
  private int currentDuration;
  /**
   * Set to -1 by initData; changePrevPosition copies it into prevPosition, which initData also
   * resets to -1.
   */
  private int currentPosition;
  private int prevPosition;
  /**
   * Written as 0 by updateMedia and notifyMyRecordsRemoved and as a list constant by
   * updateFavourites and updateHistory; the key parameters of those methods shadow it.
   */
  private short key;
  /**
   * nameInfo and artistInfo use "-1" for metadata not yet reported, which their getters turn into
   * an empty string. initData never sets artistInfoEn or nameInfoEn, so both stay null until a
   * detect method or a metadata update assigns them.
   */
  private String id, currentAudioStream, currentArtist, currentTitle, nameInfo, artistInfo, nameInfoEn, artistInfoEn;
  /**
   * destroyed starts true and initData sets it back to true; bound records only whether a bind was
   * accepted or a binder handed in, so every service call also checks musicService.
   */
  private boolean enabledShuffle = false, enabledRepeat = false, headsetPlugg = false, destroyed = true, onPlayer = false, bound = false, isCallingNow = false, onActivity;
  private RadioStation currRadioStation;

  /**
   * Milliseconds by which notifyMetadataChangedObservers delays delivery to observers on the main
   * looper.
   */
  private static final Integer DELAY = 750;

  /**
   * Cached by updateWidgetData and updateWidgetMetadata before each widget broadcast, so the
   * getters keep returning the last values even when no context is attached.
   */
  private String widgetTitle, widgetMetadata;
  private short widgetState;

  /**
   * Scratch slot overwritten by each pass of updateMedia and by updateAudioSessionId; it holds
   * whichever observer was looked up last.
   */
  private MediaCallback observerUpdateMedia;
  /**
   * Keyed maps allow registration and removal while a notify loop iterates them. ConcurrentHashMap
   * rejects null values, so registering a null callback throws from put.
   */
  private ConcurrentHashMap<Short, MediaCallback> observersForMediaUpdate;
  private ConcurrentHashMap<Short, SelectPageCallback> observersSelectPage;
  private ConcurrentHashMap<Short, MetadataChangedCallback> observersMetadataChanged;
  /**
   * This map and observersRefreshFragment are created on first registration; initData neither
   * creates nor clears them.
   */
  private ConcurrentHashMap<Short, SortingChannelsCallback> observersSortingChannels;
  private ConcurrentHashMap<Short, RemoveFromMyRecordsCallback> observersRemoveFromMyRecords;
  private ConcurrentHashMap<Short, RefreshFragmentCallback> observersRefreshFragment;
  private ConcurrentHashMap<Short, FillDataBaseFinished> observersFillDataBaseFinished;

  /**
   * Scratch slot reused by notifyMyRecordsRemoved; after a loop it holds the last observer
   * reached, or null.
   */
  private RemoveFromMyRecordsCallback removeFromMyRecordsCallback;
  private StreamPlayer streamPlayer;
  private Context context;

  /**
   * Set by onServiceConnected or startMusicServiceFromBroadcast and cleared only by
   * onServiceDisconnected, so it can outlive bound being set to false.
   */
  private MusicService musicService;
  private ServiceConnection serviceConnection;
  private StopMusicServiceCallback stopMusicServiceCallback;
  private StartMusicServiceCallback startMusicServiceCallback;

  private DestroyPlayerActivityCallback destroyPlayerActivityCallback;
  private UpdateNewStationAfterFilter updateNewStationAfterFilter;
  private LocationDataChangedCallback locationDataChangedCallback;
  private FavouritesListTypeChanged favouritesListTypeChanged;
  private FavouritesChangedCallback favouritesChangedCallback;
  private HistoryChangedCallback historyChangedCallback;
  private MyChannelsChangedCallback myChannelsChangedCallback;
  private SelectedDataForMyChannelsCallback myChannelsCallback;
  private EqualizerSessionIdChanged equalizerSessionIdChanged;
  private StreamForAlarmSelected streamForAlarmSelected;
  private TimerFinishedCallback timerFinishedCallback;
  private DownloadManagerErrorCallback downloadManagerErrorCallback;
  private ImageFetchedCallback imageFetchedCallback;

  private StoreUserData storeUserData;
  private LocationData locationData;
  /**
   * Sleep timer; startTimer cancels and replaces it, and the task cancels it again once it fires.
   */
  private Timer mTimer;

  /**
   * What a play asked for while no service was connected (list, type, position), handed on when
   * the connection comes; -1 when no play waits.
   */
  private List<RadioStation> pendingSongs;
  /**
   * Only read when pendingSongs is non-null.
   */
  private short pendingType;
  private int pendingPosition = -1;

  /**
   * initData(true) must run first so the keyed maps and the StoreUserData and LocationData
   * instances exist before any registration. The single ServiceConnection built next is the one
   * object every bind and unbind uses, and unbindService needs that same instance.
   */
  private MediaController() {
    initData(true);
    initServiceConnector();
  }

  /**
   * The class lock keeps two threads calling at once from each building an instance with its own
   * maps and service connection.
   */
  public static synchronized MediaController getInstance() {
    if (mediaController == null) {
      mediaController = new MediaController();
    }
    return mediaController;
  }

  /**
   * Toggles playback for the stream already loaded: with currentState at PLAY, observers get PAUSE
   * and the service pauses; with any other state, IDLE and STOP included, observers get PLAY and
   * the service starts. Observers are told before the service call, and both service calls do
   * nothing without a connected service.
   */
  private void detectState(int position, RadioStation radioStation, short key) {
    Log.d("pcradio", "detect state = " + getState());
    if (getState() == MediaController.State.PLAY) {
      updateMedia(radioStation, MediaController.State.PAUSE, key);
      pause(position);
    } else {
      updateMedia(radioStation, MediaController.State.PLAY, key);
      start(position);
    }
  }

  /**
   * Must be called before play or the widget updates; play builds its bind Intent from this
   * context, and the widget methods send nothing while it is null.
   */
  public void attachContext(Context context) {
    // A receiver's context (AppWidget passes one) may not bind services, so play() binds from the
    // application's.
    this.context = context.getApplicationContext();
  }

  public void changePrevPosition() {
    this.prevPosition = this.currentPosition;
  }

  /**
   * Empties only the media-update, select-page and metadata maps; the other keyed maps and all
   * single-slot callbacks keep their entries.
   */
  public void clearObserversArray() {
    if (observersForMediaUpdate != null) observersForMediaUpdate.clear();
    if (observersSelectPage != null) observersSelectPage.clear();
    if (observersMetadataChanged != null) observersMetadataChanged.clear();
  }

  /**
   * Stores the station, then passes the list to the service or parks it for the connection before
   * deciding what to play. The incoming stream is compared, ignoring case, with the one recorded
   * through setAudioStream or setMediaControllerData; after initData that is an empty string, so
   * the first non-empty stream always goes to play.
   */
  public void detectMediaState(RadioStation radioStation, List<RadioStation> songs, boolean showPlayer, short key) {
    String stream = radioStation.getStream();
    int position = radioStation.getPosition();
    Log.d("pcradio", "Position = " + position);
    Log.d("pcradio", "Stream = " + stream);

    setCurrRadioStation(radioStation);
    setSongs(songs, key);
    // key REMEMBER_STATION always restarts playback, even for the current stream
    if (!stream.equalsIgnoreCase(getAudioStream()) || key == Constants.REMEMBER_STATION) {
      // -1 marks metadata as unknown until the stream reports it. The getters turn it into an
      // empty string; the English getters return their values as they are, so those are emptied.
      setArtistInfo("-1");
      setNameInfo("-1");
      setArtistInfoEn("");
      setNameInfoEn("");
      setWidgetMetadata("");
      updateMedia(radioStation, MediaController.State.PLAY, key);
      play(position);
    } else {
      // Same stream with showPlayer set sends nothing and leaves playback running; otherwise
      // observers get PAUSE first and detectState then sends a second update, so with state PLAY
      // they see PAUSE twice and with state PAUSE they see PAUSE then PLAY.
      if (!showPlayer) {
        updateMedia(radioStation, MediaController.State.PAUSE, key);
        detectState(position, radioStation, key);
      }
    }
  }

  /**
   * Same flow as the list variant but leaves the service's list alone, and a matching stream
   * always toggles, since there is no showPlayer check.
   */
  public void detectMediaState(RadioStation radioStation, short key) {
    String stream = radioStation.getStream();
    int position = radioStation.getPosition();
    Log.d("pcradio", "Position = " + position);
    Log.d("pcradio", "Stream = " + stream);
    Log.d("pcradio", "CUR STREAM = " + getAudioStream());

    setCurrRadioStation(radioStation);
    if (!stream.equalsIgnoreCase(getAudioStream())) {
      Log.e("pcradio", "ELSE");
      setArtistInfo("-1");
      setNameInfo("-1");
      setArtistInfoEn("");
      setNameInfoEn("");
      setWidgetMetadata("");
      updateMedia(radioStation, MediaController.State.PLAY, key);
      play(position);
    } else {
      updateMedia(radioStation, MediaController.State.PAUSE, key);
      detectState(position, radioStation, key);
    }
  }

  /**
   * Works from the station stored by an earlier detect call and does nothing until one has been
   * stored.
   */
  public void detectMediaStateWidget(short key) {
    if (currRadioStation == null) return;

    String stream = currRadioStation.getStream();
    int position = currRadioStation.getPosition();
    Log.d("pcradio", "Position = " + position);
    Log.d("pcradio", "Stream = " + stream);

    if (!stream.equalsIgnoreCase(getAudioStream())) {
      setArtistInfo("-1");
      setNameInfo("-1");
      setArtistInfoEn("");
      setNameInfoEn("");
      setWidgetMetadata("");
      updateMedia(currRadioStation, MediaController.State.PLAY, key);
      play(position);
    } else {
      updateMedia(currRadioStation, MediaController.State.PAUSE, key);
      detectState(position, currRadioStation, key);
    }
  }

  /**
   * The literal is compared first, so a null artist is returned as null; getArtistInfo and
   * getNameInfo call a method on their field and need it non-null.
   */
  public String getArtist() {
    return "-1".equals(this.currentArtist) ? "" : this.currentArtist;
  }

  public String getArtistInfo() {
    return artistInfo.equalsIgnoreCase("-1") ? "" : artistInfo;
  }

  public String getArtistInfoEn() {
    return artistInfoEn;
  }

  /**
   * Reads from the StreamPlayer singleton rather than the service, so it does not depend on bound.
   */
  public int getAudioSessionId() {
    return StreamPlayer.getInstance().getEqualizerWrapper().getAudioSessionId();
  }

  public String getAudioStream() {
    return this.currentAudioStream;
  }

  public RadioStation getCurrRadioStation() {
    return currRadioStation;
  }

  public int getDuration() {
    return this.currentDuration;
  }

  public EqualizerWrapper getEqualizer() {
    return StreamPlayer.getInstance().getEqualizerWrapper();
  }

  public String getId() {
    return id;
  }

  public String getNameInfo() {
    return nameInfo.equalsIgnoreCase("-1") ? "" : nameInfo;
  }

  public String getNameInfoEn() {
    return nameInfoEn;
  }

  public int getPosition() {
    return this.currentPosition;
  }

  /**
   * Appends the value from StoreUserData.getQuality directly to the recorded stream, with no
   * separator between them.
   */
  public String getProperAudioStream() {
    return currentAudioStream + storeUserData.getQuality();
  }

  /**
   * Returns null whenever no service is connected, so callers must handle null rather than an
   * empty list.
   */
  public List<RadioStation> getSongs() {
    if (bound && musicService != null) {
      return musicService.getSongs();
    }
    return null;
  }

  /**
   * Returns -11 when no service is connected, in place of a type read from the service.
   */
  public short getSongsType() {
    if (bound && musicService != null) {
      return musicService.getType();
    }
    return -11;
  }

  public short getState() {
    return currentState;
  }

  /**
   * Three possible results: "http" when the service's formatted stream starts with http, "phone"
   * for any other, and an empty string without a service.
   */
  public String getStreamFromService() {
    if (bound && musicService != null) {
      return musicService.getProperStreamFormat().startsWith("http") ? "http" : "phone";
    } else {
      return "";
    }
  }

  public String getTitle() {
    return this.currentTitle;
  }

  public String getWidgetMetadata() {
    return widgetMetadata;
  }

  public short getWidgetState() {
    return widgetState;
  }

  public String getWidgetTitle() {
    return widgetTitle;
  }

  /**
   * Resets playback fields but not the pending play, the widget cache, the current station, the
   * English metadata or the shuffle and repeat flags. The three cleared maps are emptied first
   * whatever the argument.
   */
  public void initData(boolean retainObservers) {
    clearObserversArray();
    this.isCallingNow = false;
    this.currentAudioStream = "";
    this.currentArtist = "";
    this.currentTitle = "";
    this.nameInfo = "";
    this.artistInfo = "";
    this.currentState = State.IDLE;
    this.currentPosition = -1;
    this.id = "-1";
    this.destroyed = true;
    // bound is cleared while musicService and the binding itself stay, which is why
    // stopMusicService checks both fields before unbinding.
    this.bound = false;
    this.prevPosition = this.currentPosition;
    // With true, all five maps here are replaced by new empty ones, dropping every entry they
    // held; with false, only the three cleared above lose entries and the records-removed and
    // fill-finished maps keep theirs.
    if (retainObservers) {
      locationData = LocationData.getInstance();
      storeUserData = StoreUserData.getInstance();
      observersForMediaUpdate = new ConcurrentHashMap<>();
      observersSelectPage = new ConcurrentHashMap<>();
      observersMetadataChanged = new ConcurrentHashMap<>();
      observersRemoveFromMyRecords = new ConcurrentHashMap<>();
      observersFillDataBaseFinished = new ConcurrentHashMap<>();
    }
  }

  /**
   * Builds the one connection shared by play, startMusicService and stopMusicService; calling it
   * again would orphan the connection an existing binding was made with.
   */
  public void initServiceConnector() {
    serviceConnection = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName name, IBinder service) {
        Log.d("pcradio", "MainActivity onServiceConnected");
        // The binder MusicService returns must be its Binder class for this cast to succeed.
        musicService = ((MusicService.Binder) service).getService();
        bound = true;
        // The parked list goes to the service before the parked position, so the play below
        // indexes into the new list rather than the old one.
        if (pendingSongs != null) {
          musicService.setAudioList(pendingSongs, pendingType);
        }
        if (pendingPosition >= 0) {
          musicService.play(pendingPosition);
        }
        // Cleared after handing over so a later reconnect does not replay the same request.
        pendingSongs = null;
        pendingPosition = -1;
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {
        Log.d("pcradio", "MainActivity onServiceDisconnected");
        // The pending fields are left alone, so a play made after this waits for the next
        // connection.
        bound = false;
        musicService = null;
      }
    };
  }

  public boolean isBound() {
    return bound;
  }

  public boolean isCallingNow() {
    return isCallingNow;
  }

  public boolean isEnabledRepeat() {
    return this.enabledRepeat;
  }

  public boolean isEnabledShuffle() {
    return this.enabledShuffle;
  }

  public boolean isHeadsetPlugg() {
    return headsetPlugg;
  }

  public boolean isOnActivity() {
    return onActivity;
  }

  public boolean isOnPlayer() {
    return onPlayer;
  }

  public void next() {
    if (bound && musicService != null) {
      musicService.next();
    }
  }

  /**
   * Returns the flag set by setNotificationDestroyed; it reads true after initData.
   */
  public boolean notificationDestroyed() {
    return destroyed;
  }

  /**
   * Iteration over a ConcurrentHashMap key set is weakly consistent, so a key can be removed
   * between next and get; the null check skips such entries. The same pattern recurs in the other
   * notify loops.
   */
  public void notifyAllThatFillDataBaseFinished() {
    if (observersFillDataBaseFinished == null) return;
    Iterator<Short> iterator = observersFillDataBaseFinished.keySet().iterator();
    while (iterator.hasNext()) {
      FillDataBaseFinished fillDataBaseFinished = observersFillDataBaseFinished.get(iterator.next());
      if (fillDataBaseFinished == null) continue;
      fillDataBaseFinished.onFinished();
    }
  }

  public void notifyDataChangedAfterFilter() {
    if (updateNewStationAfterFilter != null)
      updateNewStationAfterFilter.updateAfterFilter();
  }

  public void notifyDestroyPlayer() {
    if (destroyPlayerActivityCallback != null)
      destroyPlayerActivityCallback.finishedActivity();
  }

  public void notifyDownloadManagerStopped() {
    if (downloadManagerErrorCallback != null)
      downloadManagerErrorCallback.downloadManagerError();
  }

  public void notifyEqualizerChanged(Equalizer equalizer) {
    if (equalizerSessionIdChanged != null)
      equalizerSessionIdChanged.equalizerChanged(equalizer);
  }

  public void notifyImageFetched(final String encodedImage) {
    if (imageFetchedCallback != null)
      imageFetchedCallback.imageFetched(encodedImage);
  }

  public void notifyLocationChangedByCity(City city) {
    if (locationDataChangedCallback == null) return;
    locationDataChangedCallback.updateCity(city);
  }

  public void notifyLocationChangedByCountry(Country country) {
    if (locationDataChangedCallback == null) return;
    locationDataChangedCallback.updateCountry(country);
  }

  /**
   * The four values are stored immediately, so getters show them at once, while observers are
   * called 750 ms later on the main thread, whatever thread called this. The runnable uses the
   * captured arguments, not the fields: two calls 100 ms apart produce two deliveries, the second
   * arriving last.
   */
  public void notifyMetadataChangedObservers(final String artistInfo, final String nameInfo, final String artistInfoEn, final String nameInfoEn, final RadioStation radioStation, final boolean fetchImage) {
    setArtistInfo(artistInfo);
    setNameInfo(nameInfo);
    setArtistInfoEn(artistInfoEn);
    setNameInfoEn(nameInfoEn);

    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
      @Override
      public void run() {
        // The map field is read when the runnable runs, so if initData replaced it during the
        // delay the new map's observers are the ones notified.
        if (observersMetadataChanged == null) return;
        Iterator<Short> iterator = observersMetadataChanged.keySet().iterator();
        while (iterator.hasNext()) {
          Short key = iterator.next();
          MetadataChangedCallback metadataChangedCallback = observersMetadataChanged.get(key);
          if (metadataChangedCallback == null) continue;
          // the DownloadManager observer always gets the full station details
          if (key == Constants.DOWNLOAD_MANAGER) {
            // The station must be non-null whenever an observer is registered under DOWNLOAD_MANAGER,
            // or this call throws.
            metadataChangedCallback.updateMetadata(artistInfo, nameInfo, artistInfoEn, nameInfoEn, radioStation.getLogo(), radioStation.getStream(), radioStation.getName_ru(), radioStation.getName_en(), radioStation.getGenres_ru(), radioStation.getGenres_en());
            // Skips the short form so the DOWNLOAD_MANAGER observer is called once, with the long
            // signature.
            continue;
          }
          // When fetchImage is set, only the DOWNLOAD_MANAGER observer is notified and the widget
          // text is left as it was.
          if (!fetchImage) {
            metadataChangedCallback.updateMetadata(artistInfo, nameInfo, artistInfoEn, nameInfoEn);
          }
        }
        if (!fetchImage) {
          // A language of "ru", in any case, sends the Russian-side pair to the widget; any other
          // language sends the English pair. LocationData.getLanguage must not return null here.
          if (locationData.getLanguage().equalsIgnoreCase("ru")) {
            updateWidgetMetadata(nameInfo, artistInfo);
          } else {
            updateWidgetMetadata(nameInfoEn, artistInfoEn);
          }
        }
      }
    }, DELAY);
  }

  public void notifyMyChannelsChanged() {
    if (myChannelsChangedCallback != null)
      myChannelsChangedCallback.changeMyChannels();
  }

  /**
   * Passes the model through as a location choice to the single My Channels data listener, if one
   * is registered.
   */
  public void notifyMyChannelsDataChanged(short dataType, Model model) {
    if (myChannelsCallback == null) return;
    myChannelsCallback.dataSelectedWithLocation(dataType, model);
  }

  /**
   * A null model means an ID-based selection and passes all three IDs; with a model, only the
   * family ID and the model go on, and the country and city IDs are dropped.
   */
  public void notifyMyChannelsDataChanged(short dataType, String familyId, String countryId,
                                          String cityId, Model model) {
    if (myChannelsCallback == null) return;
    if (model == null) {
      myChannelsCallback.dataSelected(dataType, familyId, countryId, cityId);
    } else {
      myChannelsCallback.dataSelectedWithGenre(dataType, familyId, model);
    }
  }

  /**
   * Each registered records observer receives the same view and station; nothing is removed from
   * the map here.
   */
  public void notifyMyRecordsRemoved(View view, RadioStation radioStation) {
    if (observersRemoveFromMyRecords == null) return;
    removeFromMyRecordsCallback = null;
    key = 0;
    Iterator<Short> iterator = observersRemoveFromMyRecords.keySet().iterator();
    while (iterator.hasNext()) {
      removeFromMyRecordsCallback = observersRemoveFromMyRecords.get(iterator.next());
      if (removeFromMyRecordsCallback == null) continue;
      removeFromMyRecordsCallback.removeFromMyRecords(view, radioStation);
    }
  }

  /**
   * Only the page registered under this exact key is told; the other pages stay untouched.
   */
  public void notifyPageSelected(short page) {
    if (observersSelectPage == null) return;
    SelectPageCallback selectPageCallback = observersSelectPage.get(page);
    Log.d("pcradio", "update page = " + page);
    if (selectPageCallback != null) selectPageCallback.pageSelected();
  }

  /**
   * Every registered fragment gets the same fixed type string.
   */
  public void notifyRefreshFragmentCallback() {
    if (observersRefreshFragment == null) return;
    Iterator<Short> iterator = observersRefreshFragment.keySet().iterator();
    while (iterator.hasNext()) {
      RefreshFragmentCallback refreshFragmentCallback = observersRefreshFragment.get(iterator.next());
      if (refreshFragmentCallback == null) continue;
      refreshFragmentCallback.refreshFragmentByType("alarm_item_selected");
    }
  }

  public void notifyStartMusicServiceWhenStop() {
    if (startMusicServiceCallback != null)
      startMusicServiceCallback.startMusicServiceAfterStop();
  }

  public void notifyStopMusicService() {
    if (stopMusicServiceCallback != null)
      stopMusicServiceCallback.stopService();
  }

  public void notifyStreamForAlarmChanged(RadioStation radioStation) {
    if (streamForAlarmSelected != null)
      streamForAlarmSelected.streamSelected(radioStation);
  }

  public void notifyTimerChanged() {
    if (timerFinishedCallback != null)
      timerFinishedCallback.timerStopped();
  }

  public void pause(int position) {
    if (bound && musicService != null) {
      musicService.pause(position);
    }
  }

  public void play(int position) {
    try {
      Intent intent = new Intent(context, MusicService.class);
      // bindService is asynchronous. musicService is only set later in onServiceConnected, so on
      // the first call the play request waits for it there. The return value only says the bind
      // was accepted. Any exception leaves bound at its previous value.
      bound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    } catch (Throwable ignored) {}

    Log.d("pcradio", "bound = " + bound + ", mus = " + (musicService == null));
    // Without a connected service only the position is kept; a second call before the connection
    // overwrites it, so only the latest requested position plays when onServiceConnected runs.
    if (bound && musicService != null) {
      musicService.play(position);
    } else {
      pendingPosition = position;
    }
  }

  /**
   * Unlike startAfterStop, this leaves isCallingNow unchanged.
   */
  public void playWhenConnected() {
    if (bound && musicService != null) {
      musicService.startAfterStop();
    }
  }

  public void prev() {
    if (bound && musicService != null) {
      musicService.prev();
    }
  }

  /**
   * Dropped when no service is connected; unlike setSongs, nothing is parked for the connection.
   */
  public void refreshSongsByType(List<RadioStation> songs, int position, short key) {
    if (bound && musicService != null) {
      musicService.setAudioListAfterRefresh(songs, position, key);
    }
  }

  /**
   * Single-slot registration: the previous listener is cleared and replaced, so only the latest
   * registrant is ever notified. The favourites, favourites-type and history registrations below
   * assign directly with the same effect.
   */
  public void registerDestroyPlayerCallback(DestroyPlayerActivityCallback destroyPlayerActivityCallback) {
    removeDestroyPlayerCallback();
    this.destroyPlayerActivityCallback = destroyPlayerActivityCallback;
  }

  public void registerDownloadMangerCallback(DownloadManagerErrorCallback downloadManagerErrorCallback) {
    removeDownloadManagerCallback();
    this.downloadManagerErrorCallback = downloadManagerErrorCallback;
  }

  public void registerEqualizerChangedCallback(EqualizerSessionIdChanged equalizerSessionIdChanged) {
    removeEqualizerChangedCallback();
    this.equalizerSessionIdChanged = equalizerSessionIdChanged;
  }

  public void registerFavouritesChangedCallback(FavouritesChangedCallback favouritesChangedCallback) {
    this.favouritesChangedCallback = favouritesChangedCallback;
  }

  public void registerFavouritesTypeCallback(FavouritesListTypeChanged favouritesListTypeChanged) {
    this.favouritesListTypeChanged = favouritesListTypeChanged;
  }

  public void registerHistoryChangedCallback(HistoryChangedCallback historyChangedCallback) {
    this.historyChangedCallback = historyChangedCallback;
  }

  public void registerImageFetched(ImageFetchedCallback imageFetchedCallback) {
    removeImageFetchedCallback();
    this.imageFetchedCallback = imageFetchedCallback;
  }

  /**
   * Removing before put gives the same result as put alone: one callback per key, the newest
   * winning.
   */
  public void registerMetadataChangedCallback(short key, MetadataChangedCallback metadataChangedCallback) {
    if (observersMetadataChanged == null) return;
    MetadataChangedCallback metadataChanged = observersMetadataChanged.get(key);
    if (metadataChanged != null) {
      observersMetadataChanged.remove(key);
    }
    observersMetadataChanged.put(key, metadataChangedCallback);
  }

  public void registerMyChannelsChangedCallback(MyChannelsChangedCallback myChannelsChangedCallback) {
    removeMyChannelsCallback();
    this.myChannelsChangedCallback = myChannelsChangedCallback;
  }

  /**
   * Creates the map if it is missing, so registration works even before any notify call.
   */
  public void registerObserverForFillDataBaseFinishedCallback(short key, FillDataBaseFinished fillDataBaseFinished) {
    if (observersFillDataBaseFinished == null) {
      observersFillDataBaseFinished = new ConcurrentHashMap<>();
    }
    FillDataBaseFinished fillDataBaseFinished1 = observersFillDataBaseFinished.get(key);
    if (fillDataBaseFinished1 != null) {
      observersFillDataBaseFinished.remove(key);
    }
    observersFillDataBaseFinished.put(key, fillDataBaseFinished);
  }

  public void registerObserverForLocationChanged(LocationDataChangedCallback locationDataChangedCallback) {
    removeObserverFromLocationChanged();
    this.locationDataChangedCallback = locationDataChangedCallback;
  }

  /**
   * Replaces any observer already under this key; updateMedia later casts every value to
   * UpdateRadioStationsCallback, so observers stored here must implement it.
   */
  public void registerObserverForMediaUpdate(short key, MediaCallback mediaCallback) {
    if (observersForMediaUpdate == null) return;
    MediaCallback mediaCallback1 = observersForMediaUpdate.get(key);
    if (mediaCallback1 != null) {
      removeObserverFromMediaUpdate(key);
    }
    observersForMediaUpdate.put(key, mediaCallback);
  }

  public void registerObserverForMyChannelsDataChanged(SelectedDataForMyChannelsCallback myChannelsCallback) {
    removeObserverFromMyChannlesCallback();
    this.myChannelsCallback = myChannelsCallback;
  }

  public void registerObserverForSelectPage(short key, SelectPageCallback selectPageCallback) {
    if (observersSelectPage == null) return;
    SelectPageCallback selectPageCallback1 = observersSelectPage.get(key);
    if (selectPageCallback1 != null) {
      observersSelectPage.remove(key);
    }
    observersSelectPage.put(key, selectPageCallback);
  }

  /**
   * Registration is the only place that creates this map.
   */
  public void registerObserverSortingChannels(short key, SortingChannelsCallback sortingChannelsCallback) {
    if (observersSortingChannels == null) {
      observersSortingChannels = new ConcurrentHashMap<>();
    }
    SortingChannelsCallback sortingChannelsCallback1 = observersSortingChannels.get(key);
    if (sortingChannelsCallback1 != null) {
      observersSortingChannels.remove(key);
    }
    observersSortingChannels.put(key, sortingChannelsCallback);
  }

  /**
   * The map is created here, so removeRefreshFragmentCallback needs at least one registration
   * first or it dereferences a null map.
   */
  public void registerRefreshFragmentCallback(short key, RefreshFragmentCallback refreshFragmentCallback) {
    if (observersRefreshFragment == null) {
      observersRefreshFragment = new ConcurrentHashMap<>();
    }
    RefreshFragmentCallback refreshFragmentCallback1 = observersRefreshFragment.get(key);
    if (refreshFragmentCallback1 != null) {
      observersRefreshFragment.remove(key);
    }
    observersRefreshFragment.put(key, refreshFragmentCallback);
  }

  public void registerRemoveFromMyRecordsCallback(short key, RemoveFromMyRecordsCallback removeFromMyRecordsCallback) {
    if (observersRemoveFromMyRecords == null) return;
    RemoveFromMyRecordsCallback removeFromMyRecordsCallback1 = observersRemoveFromMyRecords.get(key);
    if (removeFromMyRecordsCallback1 != null) {
      observersRemoveFromMyRecords.remove(key);
    }
    observersRemoveFromMyRecords.put(key, removeFromMyRecordsCallback);
  }

  public void registerStartMusicServiceWhenStop(StartMusicServiceCallback startMusicServiceCallback) {
    removeStartMusicServiceCallback();
    this.startMusicServiceCallback = startMusicServiceCallback;
  }

  public void registerStopMusicService(StopMusicServiceCallback stopMusicServiceCallback) {
    removeStopMusicServiceCallback();
    this.stopMusicServiceCallback = stopMusicServiceCallback;
  }

  public void registerStreamForAlarmCallback(StreamForAlarmSelected streamForAlarmSelected) {
    removeStreamForAlarmCallback();
    this.streamForAlarmSelected = streamForAlarmSelected;
  }

  public void registerTimerChangedCallback(TimerFinishedCallback timerFinishedCallback) {
    removeTimerChangedCallback();
    this.timerFinishedCallback = timerFinishedCallback;
  }

  public void registerUpdateAfterFilterCallback(UpdateNewStationAfterFilter updateNewStationAfterFilter) {
    removeAfterFilterCallback();
    this.updateNewStationAfterFilter = updateNewStationAfterFilter;
  }

  /**
   * Resets state through initData; the service binding and the pending play request are left as
   * they are.
   */
  public void release(boolean retainObservers) {
    Log.d("pcradio", "RELEASE");
    initData(retainObservers);
  }

  public void removeAfterFilterCallback() {
    if (updateNewStationAfterFilter != null)
      updateNewStationAfterFilter = null;
  }

  public void removeDestroyPlayerCallback() {
    if (destroyPlayerActivityCallback != null)
      destroyPlayerActivityCallback = null;
  }

  public void removeDownloadManagerCallback() {
    if (downloadManagerErrorCallback != null)
      downloadManagerErrorCallback = null;
  }

  public void removeEqualizerChangedCallback() {
    equalizerSessionIdChanged = null;
  }

  public void removeImageFetchedCallback() {
    if (imageFetchedCallback != null)
      imageFetchedCallback = null;
  }

  /**
   * Removing an absent key does nothing.
   */
  public void removeMetadataChangedCallback(short key) {
    if (observersMetadataChanged == null) return;
    observersMetadataChanged.remove(key);
  }

  public void removeMyChannelsCallback() {
    if (myChannelsChangedCallback != null)
      myChannelsChangedCallback = null;
  }

  public void removeObserverForFillDataBaseFinishedCallback(short key) {
    if (observersFillDataBaseFinished == null) return;
    FillDataBaseFinished fillDataBaseFinished = observersFillDataBaseFinished.get(key);
    if (fillDataBaseFinished != null) {
      observersFillDataBaseFinished.remove(key);
    }
  }

  public void removeObserverFromLocationChanged() {
    locationDataChangedCallback = null;
  }

  public void removeObserverFromMediaUpdate(short key) {
    if (observersForMediaUpdate == null) return;
    MediaCallback mediaCallback = observersForMediaUpdate.get(key);
    if (mediaCallback != null) {
      observersForMediaUpdate.remove(key);
    }
  }

  /**
   * Removed only while the given page is the one registered under that key.
   */
  public void removeObserverForSelectPage(short key, SelectPageCallback selectPageCallback) {
    if (observersSelectPage == null) return;
    observersSelectPage.remove(key, selectPageCallback);
  }

  public void removeObserverFromMyChannlesCallback() {
    myChannelsCallback = null;
  }

  /**
   * Reads observersRefreshFragment without a null check, so this requires a prior
   * registerRefreshFragmentCallback.
   */
  public void removeRefreshFragmentCallback(short key) {
    RefreshFragmentCallback refreshFragmentCallback = observersRefreshFragment.get(key);
    if (refreshFragmentCallback != null) {
      observersRefreshFragment.remove(key);
    }
  }

  public void removeStartMusicServiceCallback() {
    if (startMusicServiceCallback != null)
      startMusicServiceCallback = null;
  }

  public void removeStopMusicServiceCallback() {
    if (stopMusicServiceCallback != null)
      stopMusicServiceCallback = null;
  }

  public void removeStreamForAlarmCallback() {
    streamForAlarmSelected = null;
  }

  public void removeTimerChangedCallback() {
    timerFinishedCallback = null;
  }

  /**
   * Asks the service to restart the stream, as after a quality change; nothing happens without a
   * connection.
   */
  public void replay() {
    if (bound && musicService != null) {
      musicService.replayWhenChangeQuality();
    }
  }

  public void replayWhenOnline() {
    if (bound && musicService != null) {
      musicService.replayWhenOnline();
    }
  }

  public void setArtist(String artist) {
    this.currentArtist = artist;
  }

  public void setArtistInfo(String artistInfo) {
    this.artistInfo = artistInfo;
  }

  public void setArtistInfoEn(String artistInfoEn) {
    this.artistInfoEn = artistInfoEn;
  }

  public void setAudioStream(String audioStream) {
    this.currentAudioStream = audioStream;
  }

  public void setCallingNow(boolean callingNow) {
    isCallingNow = callingNow;
  }

  public void setCurrRadioStation(RadioStation currRadioStation) {
    this.currRadioStation = currRadioStation;
  }

  public void setDuration(int duration) {
    this.currentDuration = duration;
  }

  public void setEnabledRepeat(boolean enabledRepeat) {
    this.enabledRepeat = enabledRepeat;
  }

  public void setEnabledShuffle(boolean enabledShuffle) {
    this.enabledShuffle = enabledShuffle;
  }

  public void setHeadsetPlugg(boolean headsetPlugg) {
    this.headsetPlugg = headsetPlugg;
  }

  public void setId(String id) {
    this.id = id;
  }

  /**
   * Moves the service's current index without playing; ignored when not connected.
   */
  public void setIndex(int index) {
    if (bound && musicService != null) {
      musicService.setCurrentSongIndex(index);
    }
  }

  /**
   * This is where the current stream is recorded; the detect methods compare against it to choose
   * between a fresh play and a toggle.
   */
  public void setMediaControllerData(String audioUrl, String artist, String title, String id) {
    setAudioStream(audioUrl);
    setArtist(artist);
    setTitle(title);
    setId(id);
  }

  public void setNameInfo(String nameInfo) {
    this.nameInfo = nameInfo;
  }

  public void setNameInfoEn(String nameInfoEn) {
    this.nameInfoEn = nameInfoEn;
  }

  public void setNotificationDestroyed(boolean destroyed) {
    this.destroyed = destroyed;
  }

  public void setOnActivity(boolean onActivity) {
    this.onActivity = onActivity;
  }

  public void setOnPlayer(boolean onPlayer) {
    this.onPlayer = onPlayer;
  }

  public void setPosition(int position) {
    this.currentPosition = position;
  }

  public void setSongs(List<RadioStation> songs, short type) {
    // A null list leaves the service's list unchanged; without a bound service the list waits
    // for the connection.
    if (bound && musicService != null && songs != null) {
      musicService.setAudioList(songs, type);
    } else if (songs != null) {
      // A later call replaces a list still waiting, so only the newest list reaches the service on
      // connection.
      pendingSongs = songs;
      pendingType = type;
    }
  }

  public void setState(short state) {
    this.currentState = state;
  }

  public void setTitle(String title) {
    this.currentTitle = title;
  }

  public void setWidgetMetadata(String widgetMetadata) {
    this.widgetMetadata = widgetMetadata;
  }

  public void setWidgetState(short widgetState) {
    this.widgetState = widgetState;
  }

  public void setWidgetTitle(String widgetTitle) {
    this.widgetTitle = widgetTitle;
  }

  /**
   * Resumes at a position on the loaded stream through the service's start, whereas play binds
   * first and can wait for the connection.
   */
  public void start(int position) {
    if (bound && musicService != null) {
      musicService.start(position);
    }
  }

  /**
   * The calling flag is cleared even when no service is connected, so a later resume is not held
   * back by it.
   */
  public void startAfterStop() {
    isCallingNow = false;
    if (bound && musicService != null) {
      musicService.startAfterStop();
    }
  }

  /**
   * The binding belongs to the context passed in, not the application context that play uses;
   * bound reports only that the bind was accepted, and musicService arrives later in
   * onServiceConnected.
   */
  public void startMusicService(Context context) {
    this.bound = context.bindService(new Intent(context, MusicService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    Log.d("pcradio", "BIND = " + this.bound);
  }

  /**
   * startService keeps the service running independently of any binding, until it is stopped.
   */
  public void startMusicServiceBroadcast(Context context) {
    Intent intent = new Intent(context, MusicService.class);
    context.startService(intent);
  }

  /**
   * Takes a binder obtained elsewhere; a null binder leaves both fields unchanged. Pending list
   * and position are not handed over here, unlike in onServiceConnected.
   */
  public void startMusicServiceFromBroadcast(IBinder service) {
    Log.d("pcradio", "BINDER = " + service);
    if (service != null) {
      musicService = ((MusicService.Binder) service).getService();
      bound = true;
    }
  }

  /**
   * Fires once at the given date; a date already past runs the task at once. The task runs on the
   * Timer's own thread, so it only posts to handler and then cancels the Timer, which ends that
   * thread.
   */
  public void startTimer(Date date) {
    stopTimer();
    mTimer = new Timer();
    mTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        Log.e("pcradio", "FINISHED TIMER");
        handler.sendEmptyMessage(0);
        mTimer.cancel();
      }
    }, date);
  }

  /**
   * The notification flag is cleared whenever a service object exists, even when bound is false.
   * Emptying the recorded stream makes the next detect call see a different stream and call play
   * rather than toggle.
   */
  public void stopAll() {
    Log.d("pcradio", "null no here");
    if (musicService != null) {
      musicService.setNotificationCreated(false);
    }
    if (bound && musicService != null) {
      musicService.stop();
      musicService.setNotificationCreated(false);
      musicService.stopForeground(true);
    }
    setAudioStream("");
    updateMedia(currRadioStation, State.PAUSE, (short) 101);
  }

  /**
   * Stops the audio before unbinding; any exception is swallowed so bound is still cleared.
   * unbindService does not trigger onServiceDisconnected, so musicService keeps its value and the
   * bound checks block later calls.
   */
  public void stopMusicService(Context context) {
    // release() clears bound but keeps the binding and its service, which are still released here.
    if (!bound && musicService == null) return;
    try {
      StreamPlayer.getInstance().stopAudioStream();
      context.unbindService(serviceConnection);
    } catch (Throwable ignored) {}
    bound = false;
  }

  /**
   * Cancelling an already cancelled Timer is allowed, so this is safe to call repeatedly; the
   * service's timer connection and metadata timer are stopped only when a service is connected.
   */
  public void stopTimer() {
    if (mTimer != null) {
      mTimer.cancel();
    }
    if (bound && musicService != null) {
      musicService.cancelTimerConnection();
      musicService.stopMetadataTimer();
    }
  }

  /**
   * Without a connected service the stream is stopped directly and neither isCallingNow nor the
   * observers change; with one, the flag is set, the service stops and observers get PAUSE.
   * startAfterStop clears the flag.
   */
  public void stopWhenCalling() {
    Log.d("pcradio", "STOP STREAM, CALLING NOW!!!");
    if (!bound || musicService == null) {
      StreamPlayer.getInstance().stopAudioStream();
    } else {
      isCallingNow = true;
      musicService.stop();
      updateMedia(currRadioStation, State.PAUSE, (short) 101);
    }
  }

  /**
   * Same as stopWhenCalling but leaves isCallingNow untouched.
   */
  public void stopWhenDisconnected() {
    if (!bound || musicService == null) {
      StreamPlayer.getInstance().stopAudioStream();
    } else {
      musicService.stop();
      updateMedia(currRadioStation, State.PAUSE, (short) 101);
    }
  }

  public void stopWhenUnplugged() {
    if (!bound || musicService == null) {
      StreamPlayer.getInstance().stopAudioStream();
    } else {
      musicService.stop();
      updateMedia(currRadioStation, State.PAUSE, (short) 101);
    }
  }

  /**
   * The observer under this key must implement MainPlayerCallback or the cast throws; a missing
   * key does nothing.
   */
  public void updateAudioSessionId(short key, int audioSessionId) {
    observerUpdateMedia = observersForMediaUpdate.get(key);
    if (observerUpdateMedia == null) return;
    ((MainPlayerCallback) observerUpdateMedia).updateAudioSession(audioSessionId);
  }

  /**
   * Forwards to the single favourites listener, if any; the key field is set only when one is
   * registered.
   */
  public void updateFavourites(short dataType, RadioStation radioStation) {
    if (favouritesChangedCallback == null) return;
    key = Constants.FAVOURITES_STATIONS;
    favouritesChangedCallback.changeFavourites(dataType, radioStation);
  }

  public void updateHistory(short dataType, RadioStation radioStation) {
    if (historyChangedCallback == null) return;
    key = Constants.HISTORY_STATIONS;
    historyChangedCallback.changeHistory(dataType, radioStation);
  }

  /**
   * Every media observer receives the same station, state and key argument; the key field is
   * zeroed separately. The widget is updated afterwards only for a non-null station, so stopAll
   * before any station was chosen notifies observers with null and leaves the widget as it was.
   */
  public void updateMedia(RadioStation radioStation, short state, short key) {
    if (observersForMediaUpdate == null) return;
    observerUpdateMedia = null;
    this.key = 0;
    Iterator<Short> iterator = observersForMediaUpdate.keySet().iterator();
    while (iterator.hasNext()) {
      observerUpdateMedia = observersForMediaUpdate.get(iterator.next());
      if (observerUpdateMedia == null) continue;
      ((UpdateRadioStationsCallback) observerUpdateMedia).updateMedia(radioStation, state, key);
    }
    if (radioStation != null)
      updateWidgetData(radioStation.getName(), state);
  }

  /**
   * The values are cached before the context check so the getters reflect them even with no
   * context. The update broadcast is sent explicitly to AppWidget and only when at least one
   * widget instance is placed.
   */
  public void updateWidgetData(final String widgetTitle, final short widgetState) {
    this.widgetTitle = widgetTitle;
    this.widgetState = widgetState;
    if (context == null) return;

    Log.e("pcradio", "UPDATE WIDGET METADATA");

    Intent updateWidgetIntent = new Intent(context, AppWidget.class);
    updateWidgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, AppWidget.class));
    updateWidgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);

    if (ids != null && ids.length > 0) {
      context.sendBroadcast(updateWidgetIntent);
    }
  }

  /**
   * Builds the widget line with the name first: "Song" and "" give "Song", "" and "Band" give
   * "Band", "Song" and "Band" give "Song - Band". Both blank gives a placeholder, English when the
   * language is "en" in any case and Russian for any other. Both arguments must be non-null.
   */
  public void updateWidgetMetadata(final String nameInfo, final String artistInfo) {
    if (nameInfo.trim().length() <= 0) {
      if (artistInfo.trim().length() > 0) {
        widgetMetadata = artistInfo;
      } else {
        if (locationData.getLanguage().equalsIgnoreCase("en")) {
          widgetMetadata = "Unknown artist - Unknown song";
        } else {
          widgetMetadata = "Неизвестный исполнитель - Неизвестная композиция";
        }
      }
    } else if (nameInfo.trim().length() > 0) {
      if (artistInfo.trim().length() <= 0) {
        widgetMetadata = nameInfo;
      } else {
        widgetMetadata = nameInfo + " - " + artistInfo;
      }
    } else {
      widgetMetadata = nameInfo + " - " + artistInfo;
    }

    if (context == null) return;

    Log.e("pcradio", "UPDATE WIDGET DATA");

    Intent updateWidgetIntent = new Intent(context, AppWidget.class);
    updateWidgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, AppWidget.class));
    updateWidgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
    if (ids != null && ids.length > 0) {
      context.sendBroadcast(updateWidgetIntent);
    }
  }

  /**
   * Plain short constants stored in currentState; only PLAY is tested in this controller, and
   * every other value counts as not playing.
   */
  public interface State {
    short DETECT_STATE = 0;
    short IDLE = 1;
    short PLAY = 2;
    short STOP = 3;
    short PAUSE = 4;
    short AFTER_CALLING = 5;
  }

  // Stops playback when the sleep timer fires
  Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      // A Handler built without a Looper binds to the Looper of the thread that created the
      // controller, so the first getInstance call must come from a thread that has one.
      super.handleMessage(msg);
      if (bound && musicService != null) {
        musicService.stop();
      }
      // Observers get PAUSE even when no service is connected; the stored timer setting is then
      // switched off and the timer listener told that the timer stopped.
      updateMedia(currRadioStation, MediaController.State.PAUSE, (short) 101);
      storeUserData.setTimerEnabled(false);
      notifyTimerChanged();
    }
  };

}
