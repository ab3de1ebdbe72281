/*
 * Obstacle drawn in two layers: its own region in the normal pass and the game's bridge02 region
 * in the foreground pass. Both layers use the same position, size and rotation.
 */
package com.galderio.catapultbase.pojo;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.galderio.catapultbase.screens.PlayScreenInterface;

public class Bridge extends Obstacle implements ForegroundDrawable {

    /**
     * Copies the listed physical and visual fields from a plain Obstacle so performReplacements
     * can swap the parsed entry for a Bridge in place.
     */
    public Bridge(Obstacle o) {
        super();
        tex = o.tex;
        x = o.x;
        y = o.y;
        remainLife = o.remainLife;
        contactAction = o.contactAction;
        damping = o.damping;
        density = o.density;
        width = o.width;
        height = o.height;
        friction = o.friction;
        hitSound = o.hitSound;
        shape = o.shape;
        isFlying = o.isFlying;
        isStatic = o.isStatic;
        restitution = o.restitution;
    }

    @Override
    public void draw(SpriteBatch spriteBatch, PlayScreenInterface psi, float delta) {
        // x is treated as the horizontal centre, and the region is drawn 65 units below y,
        // rotating about its own centre.
        spriteBatch.draw(getTextureRegion(), x - width / 2, y - 65, width / 2,
                height / 2, width, height, 1.0f, 1.0f, rotation);
    }

    @Override
    public void drawForeground(SpriteBatch spriteBatch, float delta) {
        spriteBatch.draw(screen.getGame().bridge02, x - width / 2, y - 65,
                width / 2, height / 2, width, height, 1.0f, 1.0f, rotation);
    }

}
