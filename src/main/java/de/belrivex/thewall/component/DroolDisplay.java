/*
 * A badge that shows one ball image for each counted item, in a row beside the badge image. add
 * appends balls and raises the count, remove rebuilds every ball from the lowered count, and reset
 * keeps only the badge. flip mirrors the badge and moves ball placement so the row runs from the
 * right edge.
 */
package de.belrivex.thewall.component;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import de.belrivex.thewall.TheWall;

public class DroolDisplay extends Group {

    private final TheWall game;
    private final Image img;
    private float oldwidth;
    protected int count = 0;
    private boolean flipped = false;

    public DroolDisplay(TheWall game) {
        this.game = game;
        img = new Image(game.tr("nb_drool"));
        addActor(img);
        setWidth(img.getWidth());
        setHeight(img.getHeight());
        oldwidth = getWidth();
        setOrigin(getWidth() / 2, getHeight() / 2);
    }

    public void flip() {
        // XOR with true inverts the flag on each call.
        flipped ^= true;
        // A negative width mirrors the image, and shifting it right by that width keeps it over x
        // 0 to the width.
        img.setWidth(-img.getWidth());
        if(img.getWidth() < 0)
            img.setPosition(-img.getWidth(), 0);
        else
            img.setPosition(0, 0);
        // remove(0) keeps the count but rebuilds every ball on the side that flipped now selects.
        remove(0);
    }

    public void add(int count) {
        if(count == 0)
            return;

        for(int i = 0; i < count; i++) {
            Image img = new Image(game.tr("score_ball_droolian"));
            // Balls run right to left, 57 apart from x 142: 142, 85, 28 and so on; flipped, from
            // the width less 41, as remove places them.
            if(flipped)
                img.setPosition(getWidth() - 41 - this.count * 57, 29);
            else
                img.setPosition(142 - this.count * 57, 29);
            addActor(img);

            this.count++;
        }

        clearActions();
        addAction(Actions.sequence(Actions.scaleTo(1.5f, 1.5f, .25f, Interpolation.sineOut), Actions.scaleTo(1, 1, .25f, Interpolation.sineIn)));
    }

    public void remove(int count) {
        // Clearing children also drops the badge, so it is added back first; if the count falls to
        // zero or below, no balls are drawn.
        clearChildren();
        addActor(img);
        this.count -= count;
        for(int i = 0; i < this.count; i++) {
            Image ball = new Image(game.tr("score_ball_droolian"));

            if(flipped)
                ball.setPosition(getWidth() - 41 -i*57, 29);
            else
                ball.setPosition(142 - i*57, 29);

            addActor(ball);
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

}
