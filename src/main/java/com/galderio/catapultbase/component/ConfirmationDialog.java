/*
 * Builds a confirmation dialog on a StageDialog, with every child placed relative to the dialog
 * actor's center using negative offsets. It holds a wrapped confirm text, an optional image above
 * that text, optional subtext, an OK ImageButton and an invisible hit area for going back. OK
 * hides the dialog and then runs onClick. The back area and onBackPressed only hide it.
 */
package com.galderio.catapultbase.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.galderio.catapultbase.MainGame;
import com.galderio.catapultbase.screens.StagedScreen;

public class ConfirmationDialog extends StageDialog {
	protected final ImageButton start;
	protected Runnable onClick;

	public ConfirmationDialog(final MainGame game, StagedScreen screen, String titleId, String textId, String confirmText) {
		// The cast picks the TextureRegion overload, because a bare null would match more than one
		// constructor.
		this(game, screen, titleId, textId, confirmText, (TextureRegion) null);
	}
	
	public ConfirmationDialog(final MainGame game, StagedScreen screen, String titleId, Texture texture, String confirmText) {
		this(game, screen, titleId, null, confirmText, texture);
	}

	public ConfirmationDialog(final MainGame game, StagedScreen screen, String titleId, TextureRegion texture, String confirmText) {
		this(game, screen, titleId, null, confirmText, texture);
	}

	public ConfirmationDialog(final MainGame game, StagedScreen screen, String titleId, String textId, String confirmText, Texture texture) {
		this(game, screen, titleId, textId, confirmText, new TextureRegion(texture));
	}
	
	public ConfirmationDialog(final MainGame game, final StagedScreen screen, String titleId, String textId, String confirmText, TextureRegion texture) {
		super(game, screen, game.getText(titleId));

		Label.LabelStyle labelStyle = new Label.LabelStyle(game.font, Color.BLACK);

		Label label = new Label(confirmText, labelStyle);
		label.setWrap(true);
		// Width 860 with x at -430 centers the wrapped text horizontally on the dialog origin.
		label.setWidth(860);
		label.setAlignment(Align.center);
		label.setFontScale(0.75f);
		
		label.setX(-430);
		label.setY(-124);
		
		getActor().addActor(label);
		
		if (texture != null) {
			CenteredImage image = new CenteredImage(game, texture, -4, 76);
			getActor().addActor(image);
		}
		else {
			// With no image, the confirm text moves up to the center where the image would have
			// been.
			label.setY(0);
		}
		
		if (textId != null) {
			// textId is used directly as the label's text and is not looked up.
			Label sublabel = new Label(textId, game.menuStyle);
			sublabel.setWrap(true);
			sublabel.setWidth(620);
			sublabel.setAlignment(Align.center);
			sublabel.setX(-312);
			// The subtext sits lower when there is no image, because the confirm text has moved up
			// to 0.
			sublabel.setY((texture == null) ? -137 : -53);
			getActor().addActor(sublabel);
		}
		
		start = new ImageButton(game, game.getText("ok"), new Runnable() {
			@Override
			public void run() {
				abortClick();
			}
		});

		setWidth(983);
		setHeight(617);
		start.setPosition(-start.getWidth() / 2, -250);
		buttons.add(start);
		getActor().addActor(start);
		// Centers the dialog horizontally on the stage, using the 983 width set just above.
		setX(screen.getStage().getWidth() / 2 - getWidth() / 2);
		
		Group backButton = new Group();
		backButton.setTouchable(Touchable.enabled);
		backButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				onBackPressed();
			}
		});
		// This needs the size set first: with 983 by 617 it gives x 870 - 491.5 = 378.5 and y
		// 308.5 - 114 = 194.5, an 85 by 75 area near the top-right corner.
		backButton.setBounds((870 - getWidth() / 2), (getHeight() / 2 - 114), 85, 75);
		
		getActor().addActor(backButton);
	}

	/**
	 * The dialog hides before onClick runs, so the callback can open another dialog or screen.
	 */
	private void abortClick() {
		hide();

		if (onClick != null)
			onClick.run();
	}
	
	@Override
	public boolean onBackPressed() {
		hide();
		
		return true;
	}

	public Runnable getOnClick() {
		return onClick;
	}

	public void setOnClick(Runnable onClick) {
		this.onClick = onClick;
	}
	
	public void setButtonText(String text) {
		start.setText(text);
		start.setPosition(-start.getWidth() / 2, -240);
	}

	public void setImageButton(String name) {
		start.setImage(name);
		start.autosize();
		start.setPosition(-start.getWidth() / 2, -240);
	}
}
