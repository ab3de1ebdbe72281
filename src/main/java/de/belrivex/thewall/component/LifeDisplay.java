/*
 * Shows a lives icon with a count label that pulses when the count changes; setAmount and setLives
 * both store the value, update the text and run the pulse.
 */
package de.belrivex.thewall.component;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.galderio.catapultbase.component.LabelContainer;

import de.belrivex.thewall.TheWall;

public class LifeDisplay extends Group {

	private final TheWall game;
	private final LabelContainer label;
	private final Image img;
	private float oldwidth;
	private int amount;

	public LifeDisplay(TheWall game) {
		this.game = game;
		label = new LabelContainer("", game.scoreMenuStyle);
		img = new Image(game.tr("nb_lives"));
		addActor(img);
		label.setPosition(100, 41);
		label.getLabel().setFontScale(0.5f);
		addActor(label);
		setWidth(img.getWidth());
		setHeight(img.getHeight());
		oldwidth = getWidth();
		// A centered origin makes the pulse scale in place.
		setOrigin(getWidth()/2, getHeight()/2);
		amount = 0;
	}
	
	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		setLives(amount);
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
	}

	public void setLives(int amount) {
		this.amount = amount;
		label.getLabel().setText(Integer.toString(amount));
		// Clearing first restarts the pulse on rapid changes; it grows to 1.5x over 0.25 s and
		// returns over 0.25 s.
		clearActions();
		addAction(Actions.sequence(Actions.scaleTo(1.5f, 1.5f, 0.25f, Interpolation.sineOut), Actions.scaleTo(1, 1, 0.25f, Interpolation.sineIn)));
	}

	public void reset() {
		// Resets only the text; amount keeps its last value.
		label.getLabel().setText("0");
	}


}
