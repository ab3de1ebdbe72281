/*
 * A badge that shows the inventory's levelKeys count. It rewrites its label from the inventory on
 * every act() call and keeps no count of its own.
 */
package de.belrivex.thewall.component;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.galderio.catapultbase.component.LabelContainer;

import de.belrivex.thewall.TheWall;

public class DiamondDisplay extends Group {

    private final TheWall game;
    private final LabelContainer label;
    private final Image img;

    private float oldwidth;

    public DiamondDisplay(TheWall game) {
        this.game = game;
        label = new LabelContainer("", game.scoreMenuStyle);
        img = new Image(game.tr("nb_diamond"));
        addActor(img);
        // The label sits 50 px right and 44 px up over the badge image, right-aligned at half font
        // scale.
        label.setPosition(50, 44);
        label.getLabel().setFontScale(.5f);
        label.setAlignment(Align.right);
        addActor(label);
        setWidth(img.getWidth());
        oldwidth = getWidth();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        label.getLabel().setText(Integer.toString(game.getInventory().levelKeys));

    }

}
