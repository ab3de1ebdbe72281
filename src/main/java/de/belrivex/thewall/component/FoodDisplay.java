/*
 * A badge that counts items and shows a ball for each of the first three, in a row beside the
 * badge image. add raises the count by any amount but adds balls only while fewer than three have
 * been counted. reset clears back to the badge alone. isDisplayed reports whether the group is
 * attached to a parent.
 */
package de.belrivex.thewall.component;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import de.belrivex.thewall.TheWall;

public class FoodDisplay extends Group {

    private final TheWall game;
    private final Image img;
    private float oldwidth;
    protected int count = 0;

    public FoodDisplay(TheWall game) {
        this.game = game;
        img = new Image(game.tr("nb_food"));
        addActor(img);
        setWidth(img.getWidth());
        setHeight(img.getHeight());
        oldwidth = getWidth();
        setOrigin(getWidth() / 2, getHeight() / 2);
    }

    public void add(int count) {
        if(count == 0)
            return;

        for(int i = 0; i < count; i++) {
            // The count keeps growing past 3 while balls stop: they land at x 142, 85 and 28, then
            // no more are added.
            if(this.count < 3) {
                Image img = new Image(game.tr("score_ball_food"));
                img.setPosition(142 - this.count * 57, 27);
                addActor(img);
            }

            this.count++;
        }

        clearActions();
        addAction(Actions.sequence(Actions.scaleTo(1.5f, 1.5f, .25f, Interpolation.sineOut), Actions.scaleTo(1, 1, .25f, Interpolation.sineIn)));
    }

    public void reset() {
        count = 0;
        clearChildren();
        addActor(img);
    }

    public int getCount() {
        return count;
    }

    public boolean isDisplayed() {
        return hasParent();
    }

}
