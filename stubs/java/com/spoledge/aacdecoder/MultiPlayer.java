package com.spoledge.aacdecoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for aacdecoder's MultiPlayer (not served by any registry; the real one decodes MP3/AAC
 * with a native library). This stand-in does the player's I/O but no decoding and no sound: it
 * reads an http stream or a local file, reports the response headers and in-band ICY metadata,
 * and paces the reading at a nominal 128 kbit/s, so a local file "plays" as long as its size
 * lasts at that rate.
 */
public class MultiPlayer {

    private static final int BYTES_PER_SECOND = 128000 / 8;
    private static final int CHUNK = BYTES_PER_SECOND / 4;
    private static final Pattern METADATA = Pattern.compile("([A-Za-z]+)='(.*?)'(?:;|$)", Pattern.DOTALL);

    private final int audioBufferCapacityMs;
    /**
     * Kept as given: this stand-in decodes nothing.
     */
    private final int decodeBufferCapacityMs;
    private volatile PlayerCallback playerCallback;
    private volatile boolean stopped;
    private volatile InputStream input;
    private Thread thread;

    public MultiPlayer(PlayerCallback playerCallback, int audioBufferCapacityMs, int decodeBufferCapacityMs) {
        this.playerCallback = playerCallback;
        this.audioBufferCapacityMs = audioBufferCapacityMs;
        this.decodeBufferCapacityMs = decodeBufferCapacityMs;
    }

    public void setPlayerCallback(PlayerCallback playerCallback) {
        this.playerCallback = playerCallback;
    }

    /**
     * Plays on a new thread: a url with ':' is opened as a URL, anything else as a local file.
     */
    public void playAsync(final String url) {
        stopped = false;
        thread = new Thread(() -> play(url), "MultiPlayer");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        stopped = true;
        if (thread != null) {
            thread.interrupt();
        }
        close(input); // wakes a read that waits on the network
    }

    private void play(String url) {
        AudioTrack track = null;
        Throwable failure = null;
        long audioBytes = 0;
        long waitedNanos = 0;
        try {
            int metaint = 0;
            if (url.indexOf(':') >= 0) {
                URLConnection connection = new URL(url).openConnection();
                connection.setRequestProperty("Icy-MetaData", "1");
                connection.connect();
                for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                    if (header.getKey() != null) { // null is the status line
                        for (String value : header.getValue()) {
                            metadata(header.getKey(), value);
                        }
                    }
                }
                String type = connection.getContentType();
                if (type == null || !type.startsWith("audio/")) {
                    throw new RuntimeException("Content-Type is not audio/*: " + type);
                }
                metaint = connection.getHeaderFieldInt("icy-metaint", 0);
                input = connection.getInputStream();
            } else {
                input = new FileInputStream(url);
            }
            DataInputStream in = new DataInputStream(input);
            Map<String, String> known = new HashMap<>();
            byte[] buffer = new byte[CHUNK];
            long sinceMetadata = 0;
            long start = 0;
            while (!stopped) {
                int max = metaint > 0 ? (int) Math.min(CHUNK, metaint - sinceMetadata) : CHUNK;
                long before = System.nanoTime();
                int read = in.read(buffer, 0, max);
                waitedNanos += System.nanoTime() - before;
                if (read < 0) {
                    break;
                }
                if (start == 0) {
                    start = System.currentTimeMillis();
                    track = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO,
                            AudioFormat.ENCODING_PCM_16BIT, AudioTrack.getMinBufferSize(44100,
                            AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT), AudioTrack.MODE_STREAM);
                    PlayerCallback callback = playerCallback;
                    if (callback != null) {
                        callback.playerAudioTrackCreated(track);
                        callback.playerStarted();
                    }
                }
                audioBytes += read;
                sinceMetadata += read;
                if (metaint > 0 && sinceMetadata == metaint) {
                    sinceMetadata = 0;
                    readMetadata(in, known);
                }
                // Read at most audioBufferCapacityMs ahead of the playback clock.
                long aheadMs = audioBytes * 1000 / BYTES_PER_SECOND - (System.currentTimeMillis() - start);
                PlayerCallback callback = playerCallback;
                if (callback != null) {
                    callback.playerPCMFeedBuffer(true, (int) Math.max(0, aheadMs), audioBufferCapacityMs);
                }
                if (aheadMs > audioBufferCapacityMs) {
                    Thread.sleep(aheadMs - audioBufferCapacityMs);
                }
            }
            // End of data: what is buffered still plays out.
            long restMs = audioBytes * 1000 / BYTES_PER_SECOND - (System.currentTimeMillis() - start);
            if (!stopped && start != 0 && restMs > 0) {
                Thread.sleep(restMs);
            }
        } catch (InterruptedException e) {
            // stop() during a pacing wait
        } catch (Throwable t) {
            failure = t;
        } finally {
            if (track != null) {
                track.release();
            }
            close(input);
        }
        PlayerCallback callback = playerCallback;
        if (callback == null) {
            return;
        }
        if (failure != null && !stopped) {
            callback.playerException(failure);
        } else {
            long audioMs = audioBytes * 1000 / BYTES_PER_SECOND;
            long waitedMs = waitedNanos / 1000000;
            callback.playerStopped((int) ((audioMs - waitedMs) * 100 / Math.max(audioMs, 1)));
        }
    }

    /**
     * One ICY block: a length byte L, then L*16 bytes of NUL-padded key='value'; pairs.
     * Values are reported only when they change.
     */
    private void readMetadata(DataInputStream in, Map<String, String> known) throws IOException {
        byte[] block = new byte[in.readUnsignedByte() * 16];
        in.readFully(block);
        Matcher matcher = METADATA.matcher(new String(block, StandardCharsets.UTF_8).replace("\0", ""));
        while (matcher.find()) {
            if (!matcher.group(2).equals(known.put(matcher.group(1), matcher.group(2)))) {
                metadata(matcher.group(1), matcher.group(2));
            }
        }
    }

    private void metadata(String key, String value) {
        PlayerCallback callback = playerCallback;
        if (callback != null) {
            callback.playerMetadata(key, value);
        }
    }

    private static void close(InputStream stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException ignored) {
        }
    }
}
