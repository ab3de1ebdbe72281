/*
 * Builds the daily-task screen over the shared darkened menu background. When the game has no
 * level it shows how long until the next challenge; otherwise it shows the level's goal, an info
 * text, a gift image and a next button that fades to "play". A dialog passed to setDisplayDialog
 * is shown once, 1.1 seconds after the next onStart, and then dropped. The claimInput flag links
 * onStart, render and the exit paths, so that render keeps input on this screen only until the
 * player leaves.
 */
package de.belrivex.thewall.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.galderio.catapultbase.component.CenteredImage;
import com.galderio.catapultbase.component.EffectLabel;
import com.galderio.catapultbase.component.ValueFormatter;
import com.galderio.catapultbase.pojo.FreeProjectiles;
import com.galderio.catapultbase.screens.StagedScreen;

import de.belrivex.thewall.TheWall;
import de.belrivex.thewall.component.GiftDialog;
import de.belrivex.thewall.component.MainBk;

import java.util.HashMap;
import java.util.Map;

public class ChallengeScreen extends StagedScreen {

	private Image back;
	/**
	 * Pending dialog for the next onStart; it is nulled after being shown so a later visit does
	 * not show it again.
	 */
	private GiftDialog displayDialog;
	private Label waitLabel;
	/**
	 * While true, render() puts this screen's multiplexer back whenever another input processor
	 * has replaced it. onStart sets it, and every exit path (back button, back key, next button)
	 * clears it before leaving.
	 */
	private boolean claimInput = false;

	private final CenteredImage btn_back;
	private final CenteredImage btn_next;

	public ChallengeScreen(final TheWall game) {
		super(game);

		btn_back = new CenteredImage(game, "btn_back", 100, 100);
		btn_back.setOnClick(new Runnable() {

			@Override
			public void run() {
				claimInput = false;
				game.onBackPressed();
			}
		});
		// Only addLevelInfo adds this button to the stage, so it appears only when a level exists.
		btn_next = new CenteredImage(game, "btn_right", stage.getWidth() - 100, 100);
		btn_next.setOnClick(new Runnable() {
			@Override
			public void run() {
				// Pending loading is finished before the fade, so the play screen does not start
				// with assets still loading, such as those queued by loadLevelAssets in
				// addLevelInfo.
				game.getManager().finishLoading();
				claimInput = false;
				game.fadeThenEnd(ChallengeScreen.this, "play");
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		claimInput = true;
		// Created before the info methods run, because both use its height to place their heading.
		back = new Image(localTr("options_bk"));
		back.setPosition(stage.getWidth() / 2 - back.getWidth() / 2, 100);
		// Removes the previous visit's actors. Everything is re-added below in draw order:
		// background, box, back button, then the wait or level info.
		stage.clear();

		stage.addActor(MainBk.getInstance(getGame()));

		// do not have any ground
		MainBk.getInstance(getGame()).clearGroups();
		getGame().addMenuTheme(MainBk.getInstance(getGame()));
		MainBk.getInstance(getGame()).darken();

		stage.addActor(back);

		stage.addActor(btn_back);

		if (game.getLevel() == null) {
			addWaitInfo();
		} else {
			addLevelInfo();
		}

		// The delay lets the screen's own content appear before the dialog opens.
		if (displayDialog != null) {
			getStage().addAction(Actions.delay(1.1f, Actions.run(new Runnable() {

				@Override
				public void run() {
					displayDialog.show();
					displayDialog = null;
				}
			})));
		}

		Gdx.input.setInputProcessor(getMultiplexer());
	}

	private void addWaitInfo() {
		// The wait is nextChallenge - now + serverTime, floored at 2000. So a challenge time that
		// is already due or almost due still shows a positive wait, for example a computed 1500
		// shows as 2000.
		long now = System.currentTimeMillis();
		Label heading = new EffectLabel(game.getMsg().get("dailyTask"), game.captionStyle);
		heading.setFontScale(0.75f);
		// The box sits at y = 100, so its top is back height + 100. The heading's top edge ends 20
		// below that: with a box height of 800, the box top is 900 and the heading top is 880.
		heading.setPosition(stage.getWidth() / 2 - heading.getPrefWidth() / 2, back.getHeight() + 110 - heading.getHeight() - 30);
		stage.addActor(heading);

		waitLabel = new Label(game.getMsg().format("waitChallenge", ValueFormatter
		        .formatTimestamp(Math.max(2000L, getGame().nextChallenge - now + getGame().serverTime))), getGame().blackStyle);
		waitLabel.setWidth(1170);
		waitLabel.setWrap(true);
		waitLabel.setAlignment(Align.center);
		waitLabel.setPosition(stage.getWidth() / 2 - waitLabel.getWidth() / 2, 500);
		stage.addActor(waitLabel);
	}

	private void addLevelInfo() {
		((TheWall) game).loadLevelAssets();
		Label heading = new EffectLabel(game.getMsg().get("dailyTask"), game.captionStyle);
		heading.setFontScale(0.75f);
		heading.setPosition(stage.getWidth() / 2 - heading.getPrefWidth() / 2, back.getHeight() + 110 - heading.getHeight() - 30);
		stage.addActor(heading);

		// At most one goal label is added, chosen by goalText. A 1 with a positive collectAmount
		// uses "goal1c" with both amounts, a plain 1 uses "goal1", 2 uses "goal2" and -1 uses
		// "goal101". Any other value adds no goal label.
		if (game.getLevel().goal.goalText == 1 && game.getLevel().goal.collectAmount > 0) {
			Label goalLabel = new Label(game.getMsg().format("goal1c", Integer.toString(game.getLevel().goal.reachAmount),
			        Integer.toString(game.getLevel().goal.collectAmount)), getGame().blackStyle);
			goalLabel.setFontScale(0.65f);
			goalLabel.setWidth(1170);
			goalLabel.setWrap(true);
			goalLabel.setAlignment(Align.center);
			goalLabel.setPosition(stage.getWidth() / 2 - goalLabel.getWidth() / 2, stage.getHeight() - goalLabel.getHeight() - 340);
			stage.addActor(goalLabel);
		} else if (game.getLevel().goal.goalText == 1) {
			Label goalLabel = new Label(game.getMsg().format("goal1", Integer.toString(game.getLevel().goal.reachAmount)),
			        getGame().blackStyle);
			goalLabel.setFontScale(0.65f);
			goalLabel.setWidth(1170);
			goalLabel.setWrap(true);
			goalLabel.setAlignment(Align.center);
			goalLabel.setPosition(stage.getWidth() / 2 - goalLabel.getWidth() / 2, stage.getHeight() - goalLabel.getHeight() - 340);
			stage.addActor(goalLabel);
		} else if (game.getLevel().goal.goalText == 2) {
			Label goalLabel = new Label(game.getMsg().format("goal2", Integer.toString(game.getLevel().goal.reachAmount)),
			        getGame().blackStyle);
			goalLabel.setFontScale(0.65f);
			goalLabel.setWrap(true);
			goalLabel.setWidth(1170);
			goalLabel.setAlignment(Align.center);
			goalLabel.setPosition(stage.getWidth() / 2 - goalLabel.getWidth() / 2, stage.getHeight() - goalLabel.getHeight() - 340);
			stage.addActor(goalLabel);
		} else if (game.getLevel().goal.goalText == -1) {
			Label goalLabel = new Label(game.getMsg().format("goal101", Integer.toString(game.getLevel().goal.reachAmount)),
			        getGame().blackStyle);
			goalLabel.setFontScale(0.65f);
			goalLabel.setWidth(1170);
			goalLabel.setWrap(true);
			goalLabel.setAlignment(Align.center);
			goalLabel.setPosition(stage.getWidth() / 2 - goalLabel.getWidth() / 2, stage.getHeight() - goalLabel.getHeight() - 340);
			stage.addActor(goalLabel);
		}
		// Collects free projectile amounts by id, leaving out the projectile the goal counts. A
		// repeated id keeps its last amount.
		Map<Integer, Integer> freePower = new HashMap<Integer, Integer>();
		for (FreeProjectiles p : game.getLevel().free) {
			if (p.id == game.getLevel().goal.reachWhat)
				continue;
			freePower.put(p.id, p.amount);
		}

		Label challengeInfo = new Label(game.getMsg().get("challengeInfo"), game.blackStyle);
		challengeInfo.setFontScale(0.65f);
		challengeInfo.setWrap(true);
		challengeInfo.setAlignment(Align.center);
		challengeInfo.setWidth(1170);
		challengeInfo.setPosition(stage.getWidth() / 2 - challengeInfo.getWidth() / 2, 400);

		Image img = new Image(game.tr("gift_tap_01"));
		img.setScale(0.5f);
		// Centres the image by its scaled width. A 200-wide image at scale 0.5 starts 50 left of
		// the stage centre.
		img.setPosition(stage.getWidth() / 2 - img.getWidth() * img.getScaleX() / 2, 150);
		stage.addActor(img);

		stage.addActor(challengeInfo);

		stage.addActor(btn_next);
	}

	@Override
	public boolean onBackPressed() {
		// As btn_back: render() must not take input back from the screen back leads to.
		claimInput = false;
		return super.onBackPressed();
	}

	@Override
	public void render(float delta) {
		super.render(delta);
		((TheWall) game).hasLoadingFinished();

		// Reclaims input each frame while claimInput is set, in case another processor was
		// installed meanwhile.
		if (Gdx.input.getInputProcessor() != getMultiplexer() && claimInput) {
			Gdx.input.setInputProcessor(getMultiplexer());
		}
	}

	@Override
	public TheWall getGame() {
		return (TheWall) super.getGame();
	}

	/**
	 * @param gift
	 *            the gift to set
	 */
	public void setDisplayDialog(GiftDialog gift) {
		this.displayDialog = gift;
	}

	/**
	 * @return the gift
	 */
	public GiftDialog getDisplayDialog() {
		return displayDialog;
	}
}
