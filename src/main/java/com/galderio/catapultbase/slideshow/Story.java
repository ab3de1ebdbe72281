package com.galderio.catapultbase.slideshow;

import java.util.List;

/**
 * A slideshow: the images in the order they are shown.
 */
public class Story {
    public List<ScreenImage> images;
}
