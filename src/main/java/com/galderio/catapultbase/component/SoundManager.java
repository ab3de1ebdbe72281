/*
 * Plays short sounds at one shared volume, loading each InternalMusic from an internal file on
 * first use and keeping it in an LRUCache created with 10. The manager listens to that cache, so
 * every entry the cache reports as removed has its Sound disposed, and dispose stops and frees
 * whatever is still cached. A volume of 0 turns each play call into a no-op before any file is
 * loaded.
 */
package com.galderio.catapultbase.component;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Disposable;

public class SoundManager implements Disposable, LRUCache.CacheEntryRemovedListener<InternalMusic, Sound> {

    private float volume = 1f;
    private final LRUCache<InternalMusic, Sound> soundCache = new LRUCache(10);

    public SoundManager() {
        soundCache.setEntryRemovedListener(this);
    }

    public void setVolume(float volume) {

        // Values outside 0..1 are rejected rather than clamped, so the previous volume stays in
        // place.
        if (volume<0 || volume>1) {
            throw new IllegalArgumentException("The volume must be inside the range: [0,1]");
        }

        this.volume = volume;
    }

    @Override
    public void dispose() {

        //we want to make sure the sounds are stopped before they are deleted
        for (Sound sound : soundCache.retrieveAll()) {
            sound.stop();
            sound.dispose();
        }
    }

    public float getVolume() {
        return volume;
    }

    @Override
    public void notifyEntryRemoved(InternalMusic key, Sound value) {
        // Removal from the cache ends the Sound's life, so a Sound taken from the cache must not
        // be kept and played after the cache drops it.
        value.dispose();
    }

    public void play(InternalMusic internalMusic) {

        //skip if the audio is turned off
        if (volume == 0) {
            return;
        }

        //retrieves the sound from the cache
        Sound sound=soundCache.get(internalMusic);

        if (sound == null) {

            FileHandle fileHandle = Gdx.files.internal(internalMusic.getFilename());

            try {
                sound = Gdx.audio.newSound(fileHandle);
            } catch (Exception ex) {
                // A file that fails to load is skipped silently: nothing is cached and nothing
                // plays.
                return;
            }

            try {
                // If caching fails, the freshly loaded sound still plays below, just uncached.
                soundCache.add(internalMusic, sound);
            } catch (Exception ex) {
            }
        }

        sound.play(volume);
    }

    public void addToCache(InternalMusic internalMusic) {

        //retrieves the sound from the cache
        Sound sound=soundCache.get(internalMusic);

        if (sound == null) {

            FileHandle fileHandle = Gdx.files.internal(internalMusic.getFilename());

            try {
                sound = Gdx.audio.newSound(fileHandle);
                soundCache.add(internalMusic, sound);
            } catch (Exception ex) {
            }
        }
    }

    public void play(final Sound sound) {
        //skip if the audio is turned off
        if (volume == 0) {
            return;
        }

        if (sound == null) {
            return;
        }

        try {
            sound.play(volume);
        } catch (Exception e) {}
    }

}
