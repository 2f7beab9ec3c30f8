/*
 * Watches the device's network connectivity and starts or stops radio playback when the connection
 * comes or goes. A single eagerly created instance holds the current and previous connection
 * states. The ReactiveNetwork subscriber updates these states on the main thread, and
 * playWhenWasDisconnected reads them. attachContext must be called before startCheckConnection,
 * because the observer is built from that context. Playback reacts only after
 * setCheckConnectionEnable(true) and only while no call is in progress. stopCheckConnection resets
 * both states to UNKNOWN, so the next subscription's first event only seeds them.
 */
package utils;

import android.content.Context;
import android.media.AudioManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.github.pwittchen.reactivenetwork.library.Connectivity;
import com.github.pwittchen.reactivenetwork.library.ReactiveNetwork;

import media.MediaController;
import media.StreamPlayer;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class NetworkConnection {
    /**
     * Created when the class loads, so the constructor's StreamPlayer and MediaController lookups
     * run then too.
     */
    private static NetworkConnection ourInstance = new NetworkConnection();
    private Subscription networkConnectivitySubscription;
    private Subscription internetConnectivitySubscription;
    /**
     * Stays UNKNOWN until the first CONNECTED or DISCONNECTED event, which sets both this field
     * and PREV_STATE.
     */
    private NetworkInfo.State CURR_STATE = NetworkInfo.State.UNKNOWN;
    private NetworkInfo.State PREV_STATE = NetworkInfo.State.UNKNOWN;
    private Context context;
    private AudioManager manager;
    /**
     * Defaults to false, so playOrStop does nothing until setCheckConnectionEnable(true) is
     * called.
     */
    private boolean isConnectionEnable;
    private boolean alreadyCheckConnection = false;

    private StreamPlayer streamPlayer;
    private MediaController mediaController;

    public static NetworkConnection getInstance() {
        return ourInstance;
    }

    private NetworkConnection() {
        streamPlayer = StreamPlayer.getInstance();
        mediaController = MediaController.getInstance();
    }

    private boolean isFocusGain() {
        return streamPlayer == null || streamPlayer.getFocusType() == AudioManager.AUDIOFOCUS_GAIN;
    }

    /**
     * Reacts to a network state change; {@code curr_state} is the state before the change.
     */
    private void playOrStop(NetworkInfo.State curr_state) {
        Log.d("pcradio", "is Calling " + mediaController.isCallingNow());
        Log.d("pcradio", "is ConnectionEnable " + isConnectionEnable);
        // Example: with the old state CONNECTED and a new state of DISCONNECTED, playback stops;
        // with the old state DISCONNECTED, playback starts.
        if (!mediaController.isCallingNow() && isConnectionEnable) {
            // The argument is the state before the change, so CONNECTED here means the network was
            // just lost.
            if (curr_state == NetworkInfo.State.CONNECTED) {
                mediaController.stopWhenDisconnected();
            } else {
                Log.d("pcradio", "CONNECTED START PLAY");
                mediaController.playWhenConnected();
            }
        }

    }

    public NetworkInfo.State getNetworkState() {
        return this.CURR_STATE;
    }

    /**
     * Blocks the calling thread until the ping process exits. Only exit code 0 counts as online,
     * and any exception yields false. The process is destroyed afterwards, closing its streams.
     */
    public Boolean isPingResultOnline() {
        String command = "ping -c 1 www.google.com";
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);
            return process.waitFor() == 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return false;
    }

    public void playWhenWasDisconnected() {
        Log.e("pcradio", String.format("prev_state: %s, curr_state: %s", PREV_STATE, CURR_STATE));
        // Fires only after the subscriber has recorded a DISCONNECTED to CONNECTED change, and
        // unlike playOrStop it ignores isConnectionEnable.
        if (PREV_STATE == NetworkInfo.State.DISCONNECTED && CURR_STATE == NetworkInfo.State.CONNECTED ) {
            if (!mediaController.isCallingNow()) {
                mediaController.playWhenConnected();
            }
        }
    }

    public void setCheckConnectionEnable(boolean isEnable) {
        this.isConnectionEnable = isEnable;
    }

    public void startCheckConnection() {
        Log.e("pcradio", "START CHECK CONNECTION");
        // Drops any live subscription first, so only one observer updates the shared states.
        if (this.networkConnectivitySubscription != null && !this.networkConnectivitySubscription.isUnsubscribed()) {
            this.networkConnectivitySubscription.unsubscribe();
        }
        // Uses the context from attachContext, so that method must run first; the events are
        // delivered on the main thread.
        this.networkConnectivitySubscription = ReactiveNetwork.observeNetworkConnectivity(context)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Connectivity>() {
                    @Override
                    public void call(Connectivity connectivity) {
                        NetworkInfo.State newState = connectivity.getState();
                        String networkName = connectivity.getName();
                        // Other states, such as CONNECTING or SUSPENDED, leave both fields
                        // untouched.
                        if (newState == NetworkInfo.State.CONNECTED || newState == NetworkInfo.State.DISCONNECTED) {
                            // The first usable event seeds both states and triggers no playback
                            // change.
                            if (CURR_STATE == NetworkInfo.State.UNKNOWN) {
                                CURR_STATE = newState;
                                PREV_STATE = newState;
                            } else {
                                // A repeated event with the same state is skipped, so playback is
                                // toggled only on real transitions.
                                if (CURR_STATE != newState) {
                                    // Runs before the fields are updated, so playOrStop receives
                                    // the old state.
                                    playOrStop(CURR_STATE);
                                    PREV_STATE = CURR_STATE;
                                    CURR_STATE = newState;
                                }
                            }
                            Log.e("pcradio", String.format("prev_state: %s, curr_state: %s, new_state: %s, name: %s", PREV_STATE, CURR_STATE, newState, networkName));
                        }
                    }
                });
    }

    public void startCheckConnectionIfNeeded() {
        // Starts a subscription only when none exists or the last one was unsubscribed, which
        // keeps a live one from being replaced.
        if (this.networkConnectivitySubscription == null || this.networkConnectivitySubscription.isUnsubscribed()) {
            startCheckConnection();
        }
    }

    public void stopCheckConnection() {
        alreadyCheckConnection = false;
        // After a restart, the first event then only seeds the states and cannot trigger playback.
        CURR_STATE = NetworkInfo.State.UNKNOWN;
        PREV_STATE = NetworkInfo.State.UNKNOWN;
        safelyUnsubscribe(networkConnectivitySubscription);
    }

    private void safelyUnsubscribe(Subscription... subscriptions) {
        for (Subscription subscription : subscriptions) {
            // Null entries and subscriptions that are already unsubscribed are skipped.
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
    }

    public void attachContext(Context ctx) {
        this.context = ctx;
        manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

}
