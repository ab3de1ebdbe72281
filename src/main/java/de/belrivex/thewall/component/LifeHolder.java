/*
 * Draws amount copies of a life region in a row running leftwards from the actor's position.
 */
package de.belrivex.thewall.component;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

import de.belrivex.thewall.screens.PlayScreen;

public class LifeHolder extends Actor {

	private final PlayScreen screen;
	private final TextureRegion life;
	private int amount;

	public LifeHolder(PlayScreen screen, TextureRegion life) {
		this.screen = screen;
		this.life = life;
		amount = 0;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		float x = getX();
		for (int i = 0; i < amount; i++) {
			batch.draw(life, x, getY());
			// Each copy steps left by 1.5 region widths, so a 40 px region gives x, x-60 and
			// x-120; zero or a negative amount draws nothing.
			x -= life.getRegionWidth() * 1.5f;
		}
	}
}
