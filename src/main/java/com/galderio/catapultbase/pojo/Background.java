package com.galderio.catapultbase.pojo;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * One background layer. Repeat and parallax are on unless the level data turns them off.
 */
public class Background {

    public String tex; // the texture name
    public TextureRegion region; // the texture region
    public boolean repeat = true; // repeat the texture?
    public boolean parallax = true; // apply parallax effect?
    public float dx = 0.0f;
    public int dy;
    public int dz;
    public boolean isAnimated = false;

}
