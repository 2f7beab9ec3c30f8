package com.spoledge.aacdecoder;

import android.media.AudioTrack;

/**
 * Stand-in for aacdecoder's PlayerCallback (com.spoledge:aacdecoder-android, not served by any
 * registry): the events a {@link MultiPlayer} reports, called on the player's own thread.
 */
public interface PlayerCallback {

    /** Data is flowing. */
    void playerStarted();

    /**
     * The player stopped (stop() or end of stream); perf = share of the playing time not spent
     * waiting for input, in %.
     */
    void playerStopped(int perf);

    /** The stream failed; no playerStopped follows. */
    void playerException(Throwable t);

    /** A response header, or an in-band ICY metadata value that changed. */
    void playerMetadata(String key, String value);

    /** Buffer state: milliseconds buffered ahead of playback out of the buffer's capacity. */
    void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs);

    /** The output track was created (its audio session id feeds the equalizer). */
    void playerAudioTrackCreated(AudioTrack audioTrack);
}
