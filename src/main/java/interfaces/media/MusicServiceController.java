/*
 * Commands for a music service: set up the player, give it a station list with a type, and play,
 * pause, step, stop or seek.
 */
package interfaces.media;

import data_base.models.RadioStation;

import java.util.List;

/**
 * Playback commands of the music service.
 */
public interface MusicServiceController {
    void initMediaPlayer();

    void setAudioList(List<RadioStation> songs, short type);

    void play(int songIndex);

    void start(int songIndex);

    void next();

    void prev();

    void stop();

    void pause(int songIndex);

    void seekToPosition(int position);
}
