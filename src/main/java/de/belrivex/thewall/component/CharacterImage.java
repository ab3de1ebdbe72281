/*
 * A group that draws a character image with an optional shadow clipped against a wall image. The
 * shadow exists only when a region named with an extra "s" is available, and it is drawn only once
 * setWall has supplied a wall. draw() paints the shadow first and the front image last, at the
 * group's position, so the front covers the shadow.
 */
package de.belrivex.thewall.component;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.galderio.catapultbase.component.StagedImage;

import de.belrivex.thewall.TheWall;

public class CharacterImage extends Group {

    protected Image wall;
    private final Image imgFront;
    private StagedImage imgShadow;

    public CharacterImage(TheWall game, String img) {
        imgFront = new Image(game.tr(img));

        if(game.hasTr(img+"s"))
            imgShadow = new StagedImage(game.tr(img+"s"));

        setWidth(imgFront.getWidth());
        setHeight(imgFront.getHeight());
    }

    public Image getWall() {
        return wall;
    }

    public void setWall(Image wall) {
        this.wall = wall;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if(imgShadow != null && wall != null) {
            imgShadow.setStage(getStage());
            imgShadow.setPosition(getX(), getY());
            // shadow is only drawn up to just below the top of the wall
            float localHeight = Math.min(getHeight(), wall.getHeight()+wall.getY()-10-getY());
            if(localHeight > 0) {
                // Source rows start at the shadow height minus localHeight, so only the bottom
                // part of the texture is drawn, at the group's width.
                batch.draw(((TextureRegionDrawable) imgShadow.getDrawable()).getRegion().getTexture(), getX(), getY(), getWidth(), localHeight, 0, (int) (imgShadow.getHeight() - localHeight), (int) getWidth(), (int) localHeight, false, false);
            }
        }
        //local texture
        imgFront.setPosition(getX(), getY());
        imgFront.draw(batch, parentAlpha);
    }
}
