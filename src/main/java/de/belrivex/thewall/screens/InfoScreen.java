/*
 * Pages through instruction slides, each made of a background texture
 * "data/instructions_bk_0N.png" and the message "infoN" for page N. Previous and next buttons step
 * currPage and call buildPage, which disposes the old texture before loading the new one. onStart
 * records the "first" preference as "no", opens page 1 and shows a play button only when the
 * game's after-info target is "loading". The back button, back key and play button all go through
 * onInfoBackPressed.
 */
package de.belrivex.thewall.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.galderio.catapultbase.component.CenteredImage;
import com.galderio.catapultbase.component.EffectLabel;
import com.galderio.catapultbase.screens.StagedScreen;

import de.belrivex.thewall.TheWall;
import de.belrivex.thewall.component.MainBk;

public class InfoScreen extends StagedScreen {

	private boolean claimInput;
	private Label downloadLabel;
	private Image back;
	/**
	 * Held between 1 and 9 by button visibility: next disappears above page 8 and previous below
	 * page 2.
	 */
	private int currPage;
	private Label pageLabel;
	/**
	 * The only texture this screen loads itself; each replacement disposes the previous one first.
	 */
	private Texture pageTexture;
	private Image img;

	private final CenteredImage btn_back;

	private final CenteredImage btn_next;

	private final CenteredImage btn_prev;

	private final CenteredImage btn_play;

	private final CenteredImage btn_video;

	@Override
	public boolean onBackPressed() {
		return getGame().onInfoBackPressed();
	}

	public InfoScreen(final TheWall game) {
		super(game);

		btn_back = new CenteredImage(game, "btn_back", 100, 100);
		btn_back.setOnClick(new Runnable() {

			@Override
			public void run() {
				game.onInfoBackPressed();
			}
		});
		btn_next = new CenteredImage(game, "btn_right", stage.getWidth() - 330, stage.getHeight() / 2);
		btn_next.setOnClick(new Runnable() {
			@Override
			public void run() {
				currPage++;
				buildPage();
			}
		});
		btn_prev = new CenteredImage(game, "btn_left", 330, stage.getHeight() / 2);
		btn_prev.setOnClick(new Runnable() {
			@Override
			public void run() {
				currPage--;
				buildPage();
			}
		});
		btn_play = new CenteredImage(game, "btn_forward_2", stage.getWidth() - 100, 100);
		btn_play.setOnClick(new Runnable() {

			@Override
			public void run() {
				game.onInfoBackPressed();
			}
		});

		btn_video = new CenteredImage(game, "bt_video", stage.getWidth() - 100, stage.getHeight() - 100);
		btn_video.setOnClick(new Runnable() {

			@Override
			public void run() {
				game.onVideoPressed();
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// Disposed again by the first buildPage() call, which loads the page texture in its place.
		// The last page's texture of an earlier visit goes first.
		if (pageTexture != null)
			pageTexture.dispose();
		pageTexture = new Texture(Gdx.files.internal("data/instructions_bk_01.png"));
		back = new Image(pageTexture);
		getGame().getGoogleServices().setPrefValue("first", "no");
		claimInput = true;
		stage.clear();
		stage.addActor(MainBk.getInstance(getGame()));
		// do not have any ground

		MainBk.getInstance(getGame()).clearGroups();
		getGame().addMenuTheme(MainBk.getInstance(getGame()));
		MainBk.getInstance(getGame()).darken();

		// Moves the back button from its constructed position at (100, 100) to (50, 50) on this
		// screen.
		btn_back.setPosition(50, 50);
		back.setPosition(stage.getWidth() / 2 - back.getWidth() / 2, 0);

		stage.addActor(back);
		stage.addActor(btn_back);

		stage.addActor(btn_video);
		if ("loading".equals(getGame().getAfterInfo())) {
			stage.addActor(btn_play);
		}

		currPage = 1;
		// pageLabel and back must exist before buildPage(), which sets both.
		pageLabel = new Label("", game.blackStyle);
		pageLabel.setFontScale(0.75f);
		pageLabel.setWrap(true);
		pageLabel.setAlignment(Align.center);
		pageLabel.setWidth(back.getWidth() - 100);
		pageLabel.setPosition(stage.getWidth() / 2 - pageLabel.getWidth() / 2, 700);

		Gdx.input.setInputProcessor(getMultiplexer());

		buildPage();
		Label hints = new EffectLabel(game.getMsg().get("firstSteps"), getGame().levelStyle);

		hints.setFontScale(0.75f);
		hints.setWidth(1120 + 100);
		hints.setWrap(true);
		hints.setAlignment(Align.center);
		// The background sits at y = 0, so the hints' top edge ends 10 below the top of the
		// background.
		hints.setPosition(stage.getWidth() / 2 - hints.getWidth() / 2, back.getHeight() - hints.getHeight() - 10);
		stage.addActor(hints);

		stage.addActor(pageLabel);
	}

	private void buildPage() {
		if (pageTexture != null)
			pageTexture.dispose();
		// The page number is appended after "0", so page 3 loads "data/instructions_bk_03.png".
		pageTexture = new Texture(Gdx.files.internal("data/instructions_bk_0" + currPage + ".png"));
		back.setDrawable(new TextureRegionDrawable(new TextureRegion(pageTexture)));
		pageLabel.setText(game.getMsg().get("info" + currPage));
		// On page 9 the next button is removed; on any earlier page it is re-added.
		if (currPage > 8) {
			btn_next.remove();
		} else {
			stage.addActor(btn_next);
		}
		if (currPage < 2) {
			btn_prev.remove();
		} else {
			stage.addActor(btn_prev);
		}
	}

	@Override
	public TheWall getGame() {
		return (TheWall) super.getGame();
	}
}
