/*
 * A chip counter badge whose label text "count/goal" is itself the stored state. getValue parses
 * the part before the slash, and addChips adds to it and rewrites the text using the current
 * level's collect amount. reset sets the count back to zero. Each add pulses the group around its
 * centre and calls the game's playStars.
 */
package de.belrivex.thewall.component;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.galderio.catapultbase.component.LabelContainer;

import de.belrivex.thewall.TheWall;

public class ChipsDisplay extends Group {

    private final TheWall game;
    private final LabelContainer label;
    private final Image img;

    private float oldwidth;

    public ChipsDisplay(TheWall game) {
        this.game = game;
        label = new LabelContainer("0/0", game.scoreMenuStyle);
        img = new Image(game.tr("nb_chips"));
        addActor(img);
        label.setPosition(100, 41);
        label.getLabel().setFontScale(.5f);
        label.setAlignment(Align.right);
        addActor(label);
        setWidth(img.getWidth());
        setHeight(img.getHeight());
        oldwidth = getWidth();
        setOrigin(getWidth() / 2, getHeight() / 2);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

    }

    public void addChips(int count) {
        // Relies on getValue, so the label must already hold "n/..." from construction or reset;
        // "3/10" plus 2 gives "5/10".
        int chips = count + getValue();
        label.getLabel().setText(Integer.toString(chips) + "/" + game.getLevel().goal.collectAmount);

        clearActions();
        // Clearing actions drops a running pulse so a rapid add restarts it: up to 1.5x in .25 s,
        // then back to 1x in .25 s.
        addAction(Actions.sequence(Actions.scaleTo(1.5f, 1.5f, .25f, Interpolation.sineOut), Actions.scaleTo(1, 1, .25f, Interpolation.sineIn)));

        game.playStars();
    }

    public void reset() {
        label.getLabel().setText("0/" + game.getLevel().goal.collectAmount);
    }

    public int getValue() {
        // Parses the digits before the first slash; text with no slash makes substring throw, and
        // a non-numeric prefix makes parseInt throw.
        return Integer.parseInt(label.getLabel().getText().toString().substring(0, label.getLabel().getText().toString().indexOf("/")));
    }

}
