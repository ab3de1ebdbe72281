/*
 * Lost-level dialog showing a message, the character's lose picture and buttons to leave or retry,
 * plus an offer to proceed after repeated losses. show counts consecutive losses on the same level
 * in fields on the game object. hide removes the offer, which sits on the stage rather than in the
 * dialog.
 */
package de.belrivex.thewall.component;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.galderio.catapultbase.component.CenteredImage;
import com.galderio.catapultbase.component.EffectLabel;
import com.galderio.catapultbase.component.StageDialog;
import com.galderio.catapultbase.screens.StagedScreen;

import de.belrivex.thewall.TheWall;

public class LooseDialog extends StageDialog {

	private Group offerGroup;
	private CenteredImage offerbtn;
	protected TheWall game;

	public LooseDialog(TheWall game, final StagedScreen context, int id) {
		super(game, context, game.getMsg().get("youLost"));
		this.game = game;
		
		TextureRegion tr = game.tr("level-lost-bk");
		setBackground(new TextureRegionDrawable(tr));
		
		setWidth(580);
		setHeight(945);

		caption.setY(250);
		caption.setFontScale(0.75f);

		// Loss id 2 picks the time-out text; any other id picks the general one.
		String text = id == 2 ? game.getMsg().get("looseTextTime") : game.getMsg().get("looseText");
		Label label = new Label(text, game.levelStyle);
		label.setWrap(true);
		label.setWidth(500);
		label.setAlignment(Align.center);
		label.setX(-500/2);
		label.setY(-300);
		label.setFontScale(0.5f);
		getActor().addActor(label);

		tr = game.tr("level_char_" + game.getCharNum() + "-lose");
		Image character = new Image(tr);
		character.setPosition(-character.getWidth() / 2, -100);
		getActor().addActor(character);
		
		CenteredImage abort = new CenteredImage(game, "btn_items", -270, -450);
		abort.setOnClick(new Runnable() {
			public void run() {
				abortClick();
			}
		});
		// Only abort goes into the inherited buttons list; forward is a gray image with no click
		// handler.
		buttons.add(abort);
		getActor().addActor(abort);

		CenteredImage forward = new CenteredImage(game, "btn_btn_forward_gray", 0, -450);
		getActor().addActor(forward);
			
		CenteredImage replay = new CenteredImage(game, "btn_retry", 270, -450);
		replay.setOnClick(new Runnable() {
			public void run() {
				retryClick();
			}
		});

		// Retry appears only for a positive level id with an episode set.
		if (game.getLevel().id > 0 && game.getEpisode() != null) {
			getActor().addActor(replay);
		}

		setX(context.getStage().getWidth() / 2 - getWidth() / 2);
	}

	@Override
	protected void calcCaption() {
		// Puts the caption below the dialog's top edge by its preferred height plus 20, plus 90
		// more, and 10 px left of the dialog.
		caption.setY(getY() + getHeight() - (caption.getPrefHeight() + 20) - 90);
		caption.setX(getX() - 10);
		caption.setWidth(getWidth());
	}

	private void retryClick() {
		// Hides before restarting the level, then switches to menu music and shows the banner.
		hide();
		game.retryLevel(game.getLevel().id);
		game.playMenuMusic();
		game.getGoogleServices().showSmartBanner();
	}

	private void abortClick() {
		game.playMenuMusic();
		hide();
		// No level goes to the menu; a positive id with a positive episode and an episode set goes
		// to level select; a negative id opens the challenge; any other case only plays music and
		// hides.
		if (game.getLevel() == null) {
			game.fadeThenEnd(context, "menu");
		} else if(game.getLevel().id > 0 && game.getLevel().episode > 0 && game.getEpisode() != null) {
			game.fadeThenEnd(context, "select");
			game.getGoogleServices().showSmartBanner();
		} else if (game.getLevel().id < 0) {
			game.openChallenge();
		}
	}

	@Override
	public boolean onBackPressed() {
		abortClick();
		return true;
	}
	
	@Override
	public void show() {
		super.show();
		
		// Without a level the streak fields stay unchanged.
		if (game.getLevel() == null) return;
		// The streak counter is 0 on the first loss of a streak and rises by one per repeat, so it
		// reaches 3 on the fourth loss in a row.
		if (game.lastEpisode == game.getLevel().episode && game.lastLevel == game.getLevel().id) {
			game.lastLost++;
		} else {
			game.lastLost = 0;
		}

		// after three losses in a row on the same level, offer a way to proceed
		if (game.lastLost >= 3
				&& game.getLevel().id > 0 && game.getLevel().getEpisode() > 0) {
			
			offerGroup = new Group();

			// Picks at random between invites and a video; both clear levelBonus before starting.
			if (MathUtils.randomBoolean()) {
				offerbtn = new CenteredImage(game, "btn_gplay", 150, 85);
				offerbtn.setOnClick(new Runnable() {
					public void run() {
						offerGroup.remove();
						game.levelBonus = 0;
						game.rewardReason = "proceed";
						game.getGoogleServices().sendInvites();
					}
				});
			} else {
				offerbtn = new CenteredImage(game, "bt_video", 150, 85);
				offerbtn.setOnClick(new Runnable() {
					public void run() {
						offerGroup.remove();
						game.levelBonus = 0;
						game.showVideo("proceed");
					}
				});
			}

			offerGroup.setPosition(1300, 500);
			offerGroup.addActor(offerbtn);
			EffectLabel label = new EffectLabel(game.getMsg().format("proceed"), game.captionStyle);
			label.setFontScale(0.4f);
			label.setPosition(250, 50);
			offerGroup.addActor(label);

			// Added to the stage, not the dialog, so hide must remove it separately.
			getStage().addActor(offerGroup);
		}
		// Recording this level lets the next loss compare against it.
		game.lastEpisode = game.getLevel().episode;
		game.lastLevel = game.getLevel().id;

	}
	
	@Override
	public void hide() {
		super.hide();
		if (offerGroup != null) offerGroup.remove();
	}
}
