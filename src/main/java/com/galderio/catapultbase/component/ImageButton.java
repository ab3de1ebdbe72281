/*
 * A button made of a stretched background image with a label on top, sized to the label's
 * preferred width plus 100. A click on either the image or the label plays the click sound and
 * runs onclick. The field is read at click time, so setOnClick works after construction.
 * getListeners returns the image's list, so code that asks the button for its listeners gets the
 * image's.
 */
package com.galderio.catapultbase.component;

import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.DelayedRemovalArray;
import com.galderio.catapultbase.MainGame;

public class ImageButton extends Group {
	private final Image image;
	private final Label label;
	private final MainGame game;
	private Runnable onclick;
	
	public ImageButton(final MainGame game, String text, final Runnable onclick) {
		this.game = game;
		
		image = new Image(game.button);
		
		image.setWidth(100);
		image.setHeight(90);
		image.setPosition(0, 0);

		addActor(image);
		image.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.playClick();
				
				// The field is read when the click happens rather than when the listener is made,
				// so a later setOnClick takes effect.
				ImageButton.this.onclick.run();
			}
		});
		
		label = new Label(text, game.buttonStyle);
		label.setFontScale(0.55f);
		
		// The image is 100 wider than the text, for example text 200 wide gives an image 300 wide.
		image.setWidth(label.getPrefWidth() + 100);
		image.setHeight(label.getPrefHeight() + 10);
		
		// x 50 is half of the 100 padding, which centers the text on the image.
		label.setPosition(50, -27);

		this.onclick = onclick;
		
		label.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.playClick();
				
				if (ImageButton.this.onclick != null) {
					ImageButton.this.onclick.run();
				}
			}
		});
		addActor(label);
		
		setWidth(image.getWidth());
		setHeight(80);
	}

	@Override
	public DelayedRemovalArray<EventListener> getListeners() {
		return image.getListeners();
	}

	public void setText(String text) {
		label.setText(text);
		
		label.setWidth(label.getPrefWidth());
		image.setWidth(label.getWidth() + 100);
		
		setWidth(image.getWidth());
	}
	
	public void setImage(final String name) {
		image.setDrawable(new TextureRegionDrawable(game.tr(name)));
		autosize();
	}
	
	public void autosize() {
		// Only an empty label lets the image's own region set the size; with text, the size comes
		// from the label.
		if (label.getText() == null || "".equals(label.getText().toString())) {
			// The casts require the drawable to be a TextureRegionDrawable, which both the
			// constructor and setImage provide.
			setWidth(((TextureRegionDrawable) image.getDrawable()).getRegion().getRegionWidth());
			setHeight(((TextureRegionDrawable) image.getDrawable()).getRegion().getRegionHeight());
			image.setWidth(getWidth());
			image.setHeight(getHeight());
		}
	}
	
	public void setOnClick(Runnable onclick) {
		this.onclick = onclick;
	}
}
