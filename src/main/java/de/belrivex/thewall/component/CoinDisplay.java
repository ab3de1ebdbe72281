/*
 * A coin badge that shows the inventory's coin count. act() rewrites the label from the inventory
 * on every frame, so a number written by addCoins shows only until the next act. addCoins also
 * pulses the badge and calls the game's playStars.
 */
package de.belrivex.thewall.component;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.galderio.catapultbase.component.LabelContainer;

import de.belrivex.thewall.TheWall;

public class CoinDisplay extends Group {

    private final TheWall game;
    private final LabelContainer label;
    private final Image img;

    private float oldwidth;

    public CoinDisplay(TheWall game) {
        this.game = game;
        label = new LabelContainer("", game.scoreMenuStyle);
        img = new Image(game.tr("nb_coin"));
        addActor(img);
        label.setPosition(75, 41);
        label.getLabel().setFontScale(.5f);
        label.setAlignment(Align.right);
        addActor(label);
        setWidth(img.getWidth());
        oldwidth = getWidth();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        label.getLabel().setText(Integer.toString(game.getInventory().coins));

    }

    public void addCoins(int count) {
        // A zero count returns early, so no pulse or sound happens without a change.
        if(count == 0)
            return;

        // Expects the label to hold a plain integer, which act supplies each frame; the empty
        // initial text would not parse.
        int coins = count + Integer.parseInt(label.getLabel().getText().toString());
        label.getLabel().setText(Integer.toString(coins));

        clearActions();
        addAction(Actions.sequence(Actions.scaleTo(1.5f, 1.5f, .25f, Interpolation.sineOut), Actions.scaleTo(1, 1, .25f, Interpolation.sineIn)));

        game.playStars();
    }

}
