package com.galderio.catapultbase.slideshow;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import java.util.List;

/**
 * One slide: an image shown showTimer seconds after the start, animated in, viewed and animated
 * out, with its texts. A width of 0 fills the stage.
 */
public class ScreenImage {
    public String image;
    public float x, y, width, height;
    public float showTimer, inDuration, viewDuration, outDuration;
    public String inAnimation, outAnimation;
    public List<ScreenText> texts;
    public List<ScreenSound> sounds;

    /** set while the slide is on the stage */
    public transient Group holder;
    public transient Image loadedImage;

    /** takes the slide off the stage */
    public void hide() {
        if (holder != null)
            holder.remove();
    }
}
