/*
 * Plays one music track at a time from an internal file, keeping a single Music instance that each
 * new play stops and disposes before loading the next. The volume, kept in [0,1], is applied to
 * the current track and to later ones. A volume of 0 also pauses the track and refuses play until
 * it rises again. Track completion goes to an optional listener, unless a play overload installs
 * its own listener on the track.
 */
package com.galderio.catapultbase.component;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Disposable;
import com.galderio.catapultbase.MainGame;

public class MusicManager implements Disposable, Music.OnCompletionListener {

    /**
     * Kept across tracks and applied to each newly loaded one; setVolume rejects anything outside
     * [0,1].
     */
    private float volume = 1f;
    /**
     * False exactly while the volume is 0, and play returns at once then.
     */
    private boolean enabled = true;

    /**
     * The only live track; null before the first play, after stop, and when the file could not be
     * opened.
     */
    private Music musicBeingPlayed;

    private InternalMusic currentMusic;

    public MusicManager() {

    }

    public void play(InternalMusic music) {

        if (!enabled) {
            return;
        }

        stop();

        // Recorded before loading, so getCurrentMusic reports the requested track even if loading
        // then fails.
        currentMusic = music;

        FileHandle track = Gdx.files.internal(music.getFilename());

        try {
            musicBeingPlayed = Gdx.audio.newMusic(track);
            musicBeingPlayed.setVolume(volume);
            musicBeingPlayed.setLooping(true);
            musicBeingPlayed.play();
            musicBeingPlayed.setOnCompletionListener(this);

        } catch (Throwable t) {
            // Any Throwable, errors included, is logged and not rethrown.
            Gdx.app.log(MainGame.TAG, t.getMessage(), t);
        }

    }

    public void play(InternalMusic music, boolean loop) {

        if (music == null) {
            return;
        }
        play(music);
        if (musicBeingPlayed != null) {
            musicBeingPlayed.setLooping(loop);
        }

    }

    public InternalMusic getCurrentMusic() {
        return currentMusic;
    }

    public void play(InternalMusic music, Music.OnCompletionListener listener) {

        if (music == null) {
            return;
        }
        play(music);
        if (musicBeingPlayed != null) {
            // Replaces the manager as listener for this track, so the listener set through
            // setListener is not called for it.
            musicBeingPlayed.setOnCompletionListener(listener);
        }
    }

    public void stop() {
        if (musicBeingPlayed != null) {
            musicBeingPlayed.stop();
            // Disposing frees the track's audio resources, and nulling the field makes later stop,
            // pause and resume calls do nothing.
            musicBeingPlayed.dispose();
            musicBeingPlayed = null;
        }
    }

    public void pause() {
        if (musicBeingPlayed != null) {
            musicBeingPlayed.pause();
        }
    }

    public void resume() {
        if (musicBeingPlayed != null) {
            musicBeingPlayed.play();
        }
    }

    @Override
    public void dispose() {
        stop();
    }

    public void setVolume(float volume) {

        if (volume < 0 || volume > 1) {
            throw new IllegalArgumentException("The volume must be inside the range: [0,1]");
        }

        this.volume = volume;

        if (musicBeingPlayed != null) {
            musicBeingPlayed.setVolume(volume);
        }

        // Volume 0 pauses the track and blocks play until the volume is above 0 again, which
        // resumes it.
        boolean wasEnabled = enabled;
        enabled = this.volume > 0;

        // Going from 0.3 to 0.6 leaves a playing track alone, since wasEnabled is already true.
        if (!enabled & musicBeingPlayed != null) {
            pause();
        } else if (enabled & !wasEnabled & musicBeingPlayed != null) {
            resume();
        }

    }

    public float getVolume() {
        return this.volume;
    }


    @Override
    public void onCompletion(Music music) {
        if (listener != null) {
            listener.onCompletion(music);
        }

    }

    public Music.OnCompletionListener getListener() {
        return listener;
    }

    public void setListener(Music.OnCompletionListener listener) {
        this.listener = listener;
    }

    protected Music.OnCompletionListener listener;
}
