/*
 * Level carrying a random decimal nonce string, drawn once per instance.
 */
package com.galderio.catapultbase.pojo;

import com.badlogic.gdx.math.MathUtils;

public class PvpLevel extends Level {
    
    public String nonce = Long.toString(MathUtils.random(Long.MAX_VALUE - 1));
}
