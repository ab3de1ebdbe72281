package com.galderio.catapultbase.slideshow;

/**
 * A text on a slide: a message key (or the text itself), attached waitTimer seconds after its
 * slide, animated in, shown and animated out. A width above 0 wraps it.
 */
public class ScreenText {
    public String text, color;
    public float x, y, width;
    public float waitTimer, inDuration, showTimer, outDuration;
    public String inAnimation, outAnimation;
}
