/*
 * An Image built from a TextureRegion; its setStage override only calls the superclass, so it acts
 * as a plain Image.
 */
package com.galderio.catapultbase.component;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class StagedImage extends Image{

    public StagedImage(TextureRegion region){
        super(region);
    }

    @Override
    public void setStage(Stage stage) {
        super.setStage(stage);
    }
}
