package com.galderio.catapultbase.slideshow;

/**
 * A sound of a slide. The slideshow reads no field of it yet.
 */
public class ScreenSound {
}
