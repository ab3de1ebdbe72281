/*
 * Shows the end-of-level win dialog. The constructor builds the labels, star animations, flying
 * coins and buttons, and it writes the new best score, stars and food back to the level before
 * calling game.winLevel(). show() drops a coin display in from the top and credits the earned
 * coins after a short delay, then may add a bonus offer. hide() removes the offer and the coin
 * display and picks at most one follow-up from rating, promo, episode done or gift; it sets
 * hasSecond, which retryClick and abortClick read after calling hide(). show() has to run before
 * hide(), and setReward must be called before hide() if a gift should appear.
 */
package de.belrivex.thewall.component;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.CatmullRomSpline;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.galderio.catapultbase.component.AnimatedImage;
import com.galderio.catapultbase.component.CenteredImage;
import com.galderio.catapultbase.component.EffectLabel;
import com.galderio.catapultbase.component.MoveAlongAction;
import com.galderio.catapultbase.component.StageDialog;
import com.galderio.catapultbase.pojo.PhysicProjectile;
import com.galderio.catapultbase.screens.StagedScreen;

import de.belrivex.thewall.TheWall;
import de.belrivex.thewall.communication.WinCoinsRequest;
import de.belrivex.thewall.screens.PlayScreen;
import de.belrivex.thewall.screens.SelectScreen;

import java.util.Random;

public class WinDialog extends StageDialog {

	protected TheWall game;
	protected CoinDisplay coinDisplay;
	/**
	 * Stars earned beyond the level's earlier best; one coin flies for each.
	 */
	protected int addedStars;
	/**
	 * How far the chip count rose above the level's stored food, or 0.
	 */
	protected int addedFood;
	/**
	 * Coins earned, addedFood*2 + addedStars; for example 3 food and 2 stars give 8.
	 */
	private int addedCoins;
	/**
	 * Result of game.winLevel(); hide() uses it to decide on the episode-done dialog.
	 */
	private boolean episodeDone = false;
	/**
	 * Recreated in showOffer even when no offer is shown, so hide() always has a group to remove.
	 */
	private Group offerGroup;
	private CenteredImage offerbtn;
	private boolean hasReward = false;
	private int reward;
	/**
	 * Set in hide() when a follow-up dialog or promo opens; retry and abort then skip their own
	 * navigation.
	 */
	private boolean hasSecond = false;
	/**
	 * Set by showOffer when the like button was offered; hide() then tries the rating dialog.
	 */
	private boolean hasRating = false;
	private Image bonus;
	/**
	 * Stays non-null after the first gift dialog, so a repeated hide() does not open a second one.
	 */
	private GiftDialog giftDialog;

	public WinDialog(final TheWall game, StagedScreen context) {
		super(game, context, "");
		this.game = game;

		coinDisplay = new CoinDisplay(game);

		setBackground(new TextureRegionDrawable(game.tr("level-won-bk_0stars")));

		setWidth(575);
		setHeight(913);

		// The stored score is read before it is updated further down, so a positive value means
		// the level had been won before.
		if (game.getLevel().getScore() > 0)
			game.sendWinAgainEvent();
		else
			game.sendWinFirstEvent();

		Label win = new Label(game.getMsg().get("youWin"), game.captionStyle);
		win.setWrap(true);
		win.setFontScale(0.65f);
		win.setWidth(920);
		win.setAlignment(Align.center);
		win.setX(-462);
		win.setY(200);
		getActor().addActor(win);

		// context is cast to PlayScreen throughout; any other screen type would throw
		// ClassCastException here.
		Label score = new Label("" + ((PlayScreen) context).currentScore,
				game.scoreMenuStyle);
		score.setWrap(true);
		score.setWidth(920);
		score.setAlignment(Align.center);
		score.setX(-462);
		score.setY(-200);
		getActor().addActor(score);

		Image coinIma = new Image(game.tr("won_coin"));
		coinIma.setPosition(60, -400);
		getActor().addActor(coinIma);

		// Compared before setScore runs below, so the new-highscore text reflects the score stored
		// before this win.
		if (game.getLevel().getScore() < ((PlayScreen) context).currentScore) {
			Label hs = new Label(game.getMsg().get("newHighscore"),
					game.levelStyle);
			hs.setFontScale(0.65f);
			hs.setWrap(true);
			hs.setWidth(920);
			hs.setAlignment(Align.center);
			hs.setX(-462);
			hs.setY(-300);
			getActor().addActor(hs);
		} else {
			Label well = new Label(game.getMsg().get("wellDone"),
					game.levelStyle);
			well.setFontScale(0.65f);
			well.setWrap(true);
			well.setWidth(920);
			well.setAlignment(Align.center);
			well.setX(-462);
			well.setY(-300);
			getActor().addActor(well);
		}

		Image character = new Image(game.tr("level_char_" + game.getCharNum() + "-win"));
		character.setPosition(-character.getWidth()/2, -100);
		getActor().addActor(character);

		// next or back
		CenteredImage ok = new CenteredImage(game, "btn_items", -250, -450);
		// The items button and the forward button both end in abortClick.
		ok.setOnClick(new Runnable() {
			@Override
			public void run() {
				abortClick();
			}
		});
		getActor().addActor(ok);

		// next or back
		ok = new CenteredImage(game, "btn_forward_2", 250, -450);
		ok.setOnClick(new Runnable() {
			@Override
			public void run() {
				abortClick();
			}
		});
		getActor().addActor(ok);

		ok = new CenteredImage(game, "btn_retry", 0, -450);
		ok.setOnClick(new Runnable() {
			@Override
			public void run() {
				retryClick();
			}
		});
		// Retry is only offered for positive level ids inside an episode.
		if (game.getLevel().id > 0 && game.getEpisode() != null)
			getActor().addActor(ok);

		// Centers the dialog horizontally on the stage.
		setX(context.getStage().getWidth() / 2 - getWidth() / 2);

		// ZwischencoinDisplay
		int sc = ((PlayScreen) context).currentScore;
		addedStars = 0;
		addedFood = 0;
		int stars = 0;
		if (((PlayScreen) context).chipsDisplay != null)
			stars = ((PlayScreen) context).chipsDisplay.getValue();
		// Integer division drops the remainder: a score of 4500 gives 4500/1000*2 = 8; with 5
		// stars stored, addedStars is 3, three coins fly and 8 is stored.
		int addcoins = sc / 1000 * 2;
		if (addcoins > game.getLevel().getStars()) {
			addedStars = addcoins - game.getLevel().getStars();
			for (int i = 0; i < addedStars; i++) {
				getActor().addActor(
						flyCoin(
								MathUtils.random(600) - 300,
								MathUtils.random(100) + 300,
								coinDisplay.getX() + coinDisplay.getWidth() / 2,
								coinDisplay.getY()+20));
			}
			game.getLevel().setStars(addcoins);
		}

		 // The local stars holds the chip count and decides how many star images appear; each
		 // starts ten times larger and invisible, then shrinks to normal size while fading in.
		 if (stars > 0) {
			 Image star = new Image(game.tr("star-level_lef"));
			 star.setX(-198);
			 star.setY(335);
			 getActor().addActor(star);
			 star.setScale(10);
			 Color col = star.getColor();
			 col.a = 0;
			 star.setColor(col);
			 game.playStars();
			 star.addAction(Actions.parallel(Actions.scaleTo(1, 1, 1),
			 Actions.fadeIn(1)));
			 getActor().addActor(star);
		 }
		 if (stars > 1) {
			 Image star = new Image(game.tr("star-level_mid"));
			 star.setX(-66);
			 star.setY(358);
			 getActor().addActor(star);
			 star.setScale(10);
			 final Color col = star.getColor();
			 col.a = 0;
			 star.setColor(col);
			 // The second and third stars wait 0.25 s and 0.5 s and play their sound only when
			 // their animation starts, so the sounds come one after another.
			 star.addAction(Actions.sequence(
					 	Actions.delay(0.25f),
					 	Actions.run(new Runnable(){
							@Override
							public void run() {
								game.playStars();
							}
					 	}),
					 	Actions.parallel(Actions.scaleTo(1, 1, 1,Interpolation.bounceOut),
						Actions.fadeIn(1))));
			 getActor().addActor(star);
		 }
		 if (stars > 2) {
			 Image star = new Image(game.tr("star-level_rgt"));
			 star.setX(75);
			 star.setY(335);
			 getActor().addActor(star);
			 star.setScale(10);
			 Color col = star.getColor();
			 col.a = 0;
			 star.setColor(col);
			 star.addAction(
					 Actions.sequence(
					 Actions.delay(0.5f),
					 Actions.run(new Runnable(){
						@Override
						public void run() {
							game.playStars();
						}
				 	}),
					 	Actions.parallel(Actions.scaleTo(1, 1, 1,Interpolation.bounceOut), 
					 			Actions.fadeIn(1))));
			 getActor().addActor(star);
		 }

		// Runs after the highscore check above, which still compared against the old value.
		if (((PlayScreen) context).currentScore > game.getLevel().getScore())
			game.getLevel().setScore(((PlayScreen) context).currentScore);
		// Food only goes up: 3 chips against 1 stored gives addedFood 2 and stores 3; a lower
		// count leaves both unchanged.
		if (((PlayScreen) context).chipsDisplay != null) {
			if (((PlayScreen) context).chipsDisplay.getValue() > game
					.getLevel().getFood()) {
				addedFood = ((PlayScreen) context).chipsDisplay.getValue()
						- game.getLevel().getFood();
				game.getLevel().setFood(
						((PlayScreen) context).chipsDisplay.getValue());
			}
		}

		addedCoins = addedFood*2 + addedStars;

		Label coinsLab = new Label("+"+addedCoins,game.scoreMenuStyle);
		coinsLab.setWrap(true);
		coinsLab.setWidth(400);
		coinsLab.setAlignment(Align.right);
		coinsLab.setX(-462);
		coinsLab.setY(-400);
		getActor().addActor(coinsLab);

		// Called last, after score, stars and food have been written to the level.
		episodeDone = game.winLevel();

	}

	/**
	 * Builds a Catmull-Rom path through five points, with the first and last points repeated so
	 * the open spline starts at (x0, y0) and ends at (-50, 500). The middle point lies at a random
	 * x across 1920 units, offset by the dialog's own x, and at a random y between -500 and 0.
	 * After 0.5 s the coin follows the path for 1.5 s while shrinking from scale 2 to 0.75, then
	 * removes itself.
	 */
	public Actor flyCoin(float x0, float y0, float x1, float y1) {
		Random random = new Random();
		Vector2[] controls = { new Vector2(x0, y0), new Vector2(x0, y0),
				new Vector2(-getX() + random.nextFloat() * 1920,
						random.nextFloat() * -500), new Vector2(-50, 500),
				new Vector2(-50, 500) };
		final CatmullRomSpline<Vector2> myCatmull = new CatmullRomSpline<Vector2>(
				controls, false);
		final AnimatedImage ai = new AnimatedImage(game.coin);
		ai.setPosition(0, 0);
		ai.setScale(2);
		ai.addAction(Actions.sequence(Actions.delay(0.5f), Actions.parallel(
				MoveAlongAction.obtain(myCatmull, 1.5f),
				Actions.scaleTo(0.75f, 0.75f, 1.5f)), Actions.run(new Runnable() {

			@Override
			public void run() {
				ai.remove();
			}
		})));
		return ai;
	}

	/**
	 * hide() runs first because it sets hasSecond; the level is only restarted when no follow-up
	 * dialog took over.
	 */
	private void retryClick() {
		hide();
		game.playMenuMusic();
		if (game.getLevel().id > 0 && !hasSecond) {
			game.retryLevel(game.getLevel().id);
			game.getGoogleServices().showSmartBanner();
		}

	}

	/**
	 * As in retryClick, hide() must come first so that hasSecond is known before navigating to the
	 * select screen with page -1.
	 */
	private void abortClick() {
		game.playMenuMusic();
		hide();
		if (game.getLevel().id > 0 && game.getLevel().episode > 0
				&& game.getEpisode() != null && !hasSecond) {
			game.fadeThenEnd(context, "select");
			((SelectScreen) game.getScreen("select")).page = -1;
			game.getGoogleServices().showSmartBanner();
		}
	}

	@Override
	public boolean onBackPressed() {
		// Returns true so the back press is treated as handled.
		abortClick();
		return true;
	}

	@Override
	public void show() {
		super.show();
		// Resets lastLost because the level was won.
		game.lastLost=0;
		// Starts 100 above the top of the stage and drops 200 with a bounce, ending 100 below the
		// top edge.
		coinDisplay.setPosition(getStage().getWidth() / 2
				- coinDisplay.getWidth() / 2, getStage().getHeight() + 100);
		getStage().addActor(coinDisplay);
		coinDisplay.addAction(Actions.moveBy(0, -200, 1, Interpolation.bounceOut));
		// Grabbed right after super.show() and set back as the input processor once the 1.5 s
		// delay has passed.
		final InputProcessor oldInputProc = Gdx.input.getInputProcessor();
		getStage().addAction(Actions.sequence(Actions.delay(1.5f),Actions.run(new Runnable(){

			@Override
			public void run() {
				// Same formula as in the constructor; the request id joins episode and level, so
				// episode 2, level 5 gives 205.
				addedCoins = (addedFood*2 + addedStars);
				coinDisplay.addCoins(addedCoins);
				// The first callback does nothing; the second one adds the coins as uncommitted
				// coins instead.
				new WinCoinsRequest(game,addedCoins,game.getLevel().episode*100+game.getLevel().id).send(new Runnable() {
					@Override
					public void run() {
					}
				}, new Runnable() {
					@Override
					public void run() {
						game.addUncommittedCoins(addedCoins);
					}
				});
				Gdx.input.setInputProcessor(oldInputProc);
			}
		})));
		showOffer();
	}

	/**
	 * Resets the offer state first, so hide() can always remove offerGroup; with no earned coins
	 * nothing is offered.
	 */
	private void showOffer() {
		offerbtn=null;
		offerGroup=new Group();
		if(addedCoins<1) return;
		int mul=2;
		// From episode 2 on (episode%100 > 1), levels 11, 13, 15 and 17 offer a video that doubles
		// the coins.
		if(game.getLevel()!=null && game.getLevel().episode%100>1 && (game.getLevel().id==11 || game.getLevel().id==13 || game.getLevel().id==15 || game.getLevel().id==17)){
			offerbtn = createOffer2xCoins(2);
			mul=2;
		}else if(game.getLevel()!=null && (game.getLevel().episode%100==1 && game.getLevel().id == 4 || game.getLevel().episode%100 == 2 && game.getLevel().id == 5)){
			offerbtn = new CenteredImage(game, "btn_facebook", 150, 85);
			offerbtn.setOnClick(new Runnable() {
				@Override
				public void run() {
					offerGroup.remove();
					// Triple offer: the bonus is the extra two shares, so 8 earned coins give a
					// levelBonus of 16.
					game.levelBonus=(3-1)*addedCoins;
					game.rewardReason="levelbonus";
					game.rewardForVideo(game.levelBonus);
					game.getGoogleServices().facebookInvite();
				}
			});
			mul=3;
		}else if(game.getLevel()!=null && (game.getLevel().episode%100==1 && (game.getLevel().id == 2  ||  game.getLevel().id == 6) || game.getLevel().episode%100 == 2 && game.getLevel().id == 3)){
			// If rating is not possible, the usual double-coin video offer is used instead.
			if(!game.getGoogleServices().canRate()){
				offerbtn = createOffer2xCoins(2);
				mul=2;
			}else{
				hasRating=true;
				offerbtn = new CenteredImage(game, "btn_like", 150, 85);
				offerbtn.setOnClick(new Runnable() {
					@Override
					public void run() {
						offerGroup.remove();
						game.levelBonus=(3-1)*addedCoins;
						game.rewardReason="levelbonus";
						game.rewardForVideo(game.levelBonus);
						game.getGoogleServices().showRating();
					}
				});
				mul=3;
			}
		}else if(game.getLevel()!=null && (game.getLevel().episode%100==1 && game.getLevel().id == 10 || game.getLevel().episode%100 == 2 && game.getLevel().id == 9)){
			// Sets the bonus and reason, then sends invites.
			offerbtn = new CenteredImage(game, "btn_gplay", 150, 85);
			offerbtn.setOnClick(new Runnable() {
				@Override
				public void run() {
					offerGroup.remove();
					game.levelBonus=(3-1)*addedCoins;
					game.rewardReason="levelbonus";
					game.getGoogleServices().sendInvites();
				}
			});
			mul=3;
		}
		// No level matched, so nothing is added to the stage; offerGroup stays empty for hide().
		if(offerbtn==null) return;
		Image p = new Image(game.tr("ic_super-bonus"));
		this.bonus=p;
		
		p.setPosition(0,85);
		// Placed at x 1300 in stage coordinates, to the right of the centered dialog.
		offerGroup.setPosition(1300,400);
		offerGroup.addActor(offerbtn);
		offerGroup.addActor(p);
		EffectLabel multiplierLabel = new EffectLabel(game.getMsg().format("xReward", Integer.toString(mul)), game.captionStyle);
		multiplierLabel.setFontScale(0.4f);
		multiplierLabel.setPosition(250,50);
		offerGroup.addActor(multiplierLabel);
		EffectLabel offer = new EffectLabel(game.getMsg().get("specialOffer"), game.captionStyle);
		offer.setFontScale(0.7f);
		offer.setPosition(0, 230);
		offerGroup.addActor(offer);
		offer.addAction(Actions.forever(Actions.sequence(Actions.color(Color.WHITE), Actions.delay(0.75f), Actions.color(Color.YELLOW), Actions.delay(0.75f))));
		String txt2x = mul==3 ? game.getMsg().get("triple") : game.getMsg().get("double") ;
		EffectLabel twox = new EffectLabel(txt2x, game.captionStyle);
		twox.setFontScale(0.7f);
		twox.setPosition(0, 160);
		offerGroup.addActor(twox);
		twox.addAction(Actions.forever(Actions.sequence(Actions.color(Color.WHITE), Actions.delay(0.75f), Actions.color(Color.YELLOW), Actions.delay(0.75f))));
		// Shows only the extra coins: with mul 3 and 8 earned coins it reads +16.
		Label coinsLab = new Label("+"+(mul-1)*addedCoins,game.scoreMenuStyle);
		coinsLab.setPosition(250,0);
		offerGroup.addActor(coinsLab);
		Image coinIma = new Image(game.tr("won_coin"));
		// The coin icon goes right after the label's preferred width plus the label's x of 250 and
		// a 50-unit gap.
		coinIma.setPosition(coinsLab.getPrefWidth()+300, 0);
		offerGroup.addActor(coinIma);
		getStage().addActor(offerGroup);

	}

	/**
	 * Sets levelBonus to the extra share, (rewardMultiplier-1)*addedCoins, before the video
	 * starts, using "levelbonus" as the reason.
	 */
	private CenteredImage createOffer2xCoins(final int rewardMultiplier) {
		CenteredImage videobtn = new CenteredImage(game, "bt_video", 150, 85);
		videobtn.setOnClick(new Runnable() {
			@Override
			public void run() {
				offerGroup.remove();
				game.levelBonus=(rewardMultiplier-1)*addedCoins;
				game.showVideo("levelbonus");
			}
		});
		return videobtn;
	}

	@Override
	public void hide() {
		// Slides the coin display back up the 200 units it dropped and removes it once the move
		// ends.
		coinDisplay.addAction(Actions.sequence(Actions.moveBy(0, 200, 1, Interpolation.sineIn),Actions.run(new Runnable() {
			@Override
			public void run() {
				coinDisplay.remove();
			}
		})));
		
		// Follow-up dialogs are tried in this order: rating, promo, episode finished, reward gift.
		// Each one that opens sets hasSecond so the button handlers do not also navigate.
		offerGroup.remove();
		// The rating dialog needs the like offer from showOffer, a rating that is still possible
		// and an active episode.
		if (hasRating && game.getGoogleServices().canRate() && game.getEpisode()!=null){
			hasSecond = true;
			RatingDialog ratingDialog = new RatingDialog(game, context, game.getLevel().id==2); 
			// RatingDialog.showing keeps a second rating dialog from opening; setOnClose(null)
			// below still runs either way.
			if (!RatingDialog.showing) {
				// The earlier close handler is moved to the rating dialog's close, followed by the
				// trip to the select screen.
				final Runnable or = getOnClose();
				ratingDialog.setOnClose(new Runnable() {
					@Override
					public void run() {
						if (or != null)
							or.run();
						game.playMenuMusic();
						if (game.getLevel().id > 0	&& game.getLevel().episode > 0&& game.getEpisode() != null ) {
							game.fadeThenEnd(context, "select");
							((SelectScreen) game.getScreen("select")).page = -1;
							game.getGoogleServices().showSmartBanner();
						}
					}
				});
				ratingDialog.show();
			}
			setOnClose(null);
		}else if (game.getLevel()!=null && (game.getLevel().episode%100==1 && game.getLevel().id == 8 || game.getLevel().episode%100==2 && (game.getLevel().id == 1 || game.getLevel().id == 9))){
			hasSecond = true;
			final Runnable or = getOnClose();
			Runnable openSelect = new Runnable() {
				@Override
				public void run() {
					if (or != null)
						or.run();
					game.playMenuMusic();
					if (game.getLevel().id > 0	&& game.getLevel().episode > 0&& game.getEpisode() != null ) {
						game.fadeThenEnd(context, "select");
						((SelectScreen) game.getScreen("select")).page = -1;
						game.getGoogleServices().showSmartBanner();
					}
				}
			};
			// The close handler is cleared only if a promo was actually added; without one the
			// buttons navigate as usual.
			if (game.addPromo(context,openSelect))
				setOnClose(null);
			else
				hasSecond = false;
		}else if (game.getLevel().id > 0	&& game.getLevel().episode > 0
				&& game.getEpisode() != null && game.getLevel().id >= game.getEpisode().levelCount && (game.isDebug()||episodeDone)) {
			hasSecond = true;
			EpisodeDoneDialog episodeDoneDialog = new EpisodeDoneDialog(game, context, null);
			// Episode 1 gets one end theme and other episodes another; both switch back to menu
			// music when the theme ends.
			if(game.getLevel().episode%100==1)
				game.playMusic("EpisodeEndv1_The Show Must Be Go",new Runnable() {
					@Override
					public void run() {
						game.playMenuMusic();
					}
				});
			else
				game.playMusic("EpisodeEndv2_Waunobe March",new Runnable() {
					@Override
					public void run() {
						game.playMenuMusic();
					}
				});
			if (!EpisodeDoneDialog.showing) {
				episodeDoneDialog.show();
				// Without an earlier close handler the dialog gets its own, which opens the
				// challenge for negative level ids.
				if(getOnClose()==null){
					episodeDoneDialog.setOnClose(new Runnable() {
						@Override
						public void run() {
							if (game.getLevel().id < 0)
								game.openChallenge();
							game.playMenuMusic();
		
						}
					});		
				} else {
					episodeDoneDialog.setOnClose(getOnClose());
				}
			}
			setOnClose(null);
		}else if (hasReward) {
			hasSecond = true;
			// The reward id picks the projectile whose info texture is shown in the gift dialog.
			PhysicProjectile pj = game.database.getProjectile(reward);
			// Checking giftDialog keeps the gift dialog to one, even if hide() runs again.
			if (giftDialog == null) {
				giftDialog = new GiftDialog(game, context, game.getMsg().get("REWARD"),
						game.getMsg().get("rewardInfo"),
						game.tr(pj.getInfotex()));
				giftDialog.show();
				final Runnable onr = new Runnable() {
					@Override
					public void run() {
						if (game.getLevel().id < 0)
							game.fadeThenEnd(context, "menu");
					}
				};
				// With an earlier close handler, that handler runs first and then the one that
				// fades to the menu for negative level ids.
				if (getOnClose() == null)
					giftDialog.setOnClose(onr);
				else {
					final Runnable oldr = getOnClose();
					giftDialog.setOnClose(new Runnable() {
						@Override
						public void run() {
							oldr.run();
							onr.run();
						}
					});
				}
				setOnClose(null);
			}
		} else {
			// No follow-up applies: a negative level id opens the challenge.
			if (game.getLevel().id < 0) {
				game.openChallenge();

			}
		}
		// The parent hide runs last, after the follow-up choice and the close-handler changes.
		super.hide();
	}

	/**
	 * Must be called before hide() so that hide() shows the gift dialog for this projectile id.
	 */
	public void setReward(int reward) {
		hasReward = true;
		this.reward = reward;
	}
}
