/*
 * Shows a reward dialog in which the player taps a wrapped gift until it opens, then reveals the
 * prize with a result text and a collect button that closes the dialog. Both the gift image and
 * the spinning glow behind it raise the shared tap counter state and call setupGiftImage. That
 * method swaps the wrapped drawable until the count reaches 4, then fades in a full-stage mask
 * before revealing the prize. With no prize region, an eight-frame opening animation plays, and
 * finishOpen adds its last frame, the text and the button when it ends; with a prize region,
 * showGift displays that region directly.
 */
package de.belrivex.thewall.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.galderio.catapultbase.component.AnimatedImage;
import com.galderio.catapultbase.component.EffectLabel;
import com.galderio.catapultbase.component.LabelContainer;
import com.galderio.catapultbase.component.ParticleEffectActor;
import com.galderio.catapultbase.component.StageDialog;
import com.galderio.catapultbase.screens.StagedScreen;

import de.belrivex.thewall.TheWall;

public class GiftDialog extends StageDialog {

	private Image fader2;
	private Image img;
	/**
	 * Tap counter shared by both click listeners; it starts at 1 and is raised before
	 * setupGiftImage reads it.
	 */
	protected int state = 1;
	/**
	 * Prize region; when null the animated path is used, and finishOpen later sets it to the last
	 * opening frame.
	 */
	private TextureRegion gift;

	private final String name;
	private final TextureRegion[] giftFrames;
	private final Animation<TextureRegion> giftAniTr;

	private final Image radiance;
	private final Image radiance2;
	private final EffectLabel nameLabel;
	private final EffectLabel congratz;
	private final Image giftImage;
	private AnimatedImage giftAni;
	private ParticleEffectActor effect;
	private final EffectLabel tapToOpen;
	private final EffectLabel winInfo;
	private final LabelContainer creditButton;
	private float shiftX;

	public GiftDialog(TheWall game, StagedScreen context, String name,
			String finalInfo, TextureRegion gift) {
		super(game, context, "");
		setSize(1478, 852);
		setPosition(context.getStage().getWidth() / 2 - getWidth() / 2,
				context.getStage().getHeight() / 2 - getHeight() / 2);
		setBackground(new TextureRegionDrawable(localTr("blue-box")));

		this.gift = gift;
		this.name = name;

		giftFrames = new TextureRegion[8];
		for (int i = 0; i < giftFrames.length; i++) {
			giftFrames[i] = localTr("gift_open_0" + (i + 1));
		}
		// Eight frames at 0.15 s each make the opening animation last 1.2 s.
		giftAniTr = new Animation<TextureRegion>(0.15f, giftFrames);

		radiance = new Image(localTr("brightness-spin_01"));
		radiance.setOrigin(radiance.getWidth() / 2, radiance.getHeight() / 2);
		// 90 degrees every 2 seconds about the centered origin spins the glow in place at 45
		// degrees per second.
		radiance.addAction(Actions.forever(Actions.rotateBy(90, 2)));
		radiance.setPosition(0 - radiance.getWidth() / 2,
				-50 - radiance.getHeight() / 2);

		radiance2 = new Image(localTr("brightness-spin_02"));
		radiance2.setOrigin(radiance2.getWidth() / 2, radiance2.getHeight() / 2);
		// Starts at zero scale; actions only advance while the actor acts in the stage tree, so
		// the 0.5 s grow runs once setupGiftImage adds it, and then it spins like radiance.
		radiance2.setScale(0);
		radiance2.addAction(Actions.sequence(
				Actions.scaleTo(1, 1, 0.5f),
				Actions.forever(Actions.rotateBy(90, 2))));
		radiance2.setPosition(0 - radiance2.getWidth() / 2,
				50 - radiance2.getHeight() / 2);
		getActor().addActor(radiance);

		nameLabel = new EffectLabel(name, game.captionStyle);
		nameLabel.setFontScale(0.75f);
		nameLabel.setWidth(1200);
		nameLabel.setAlignment(Align.center);
		nameLabel.setWrap(true);

		nameLabel.setPosition(-600, 230);
		getActor().addActor(nameLabel);
		// congratz is built here but added only when the gift opens.
		congratz = new EffectLabel(game.getMsg().get("congratz"), game.scoreMenuStyle);
		congratz.setWidth(1200);
		congratz.setAlignment(Align.center);
		congratz.setWrap(true);
		congratz.setPosition(-600, 300);

		giftImage = new Image(localTr("gift_tap_01"));
		giftImage.setPosition(-giftImage.getWidth() / 2, 0 - giftImage.getHeight() / 2);
		giftImage.setOrigin(giftImage.getWidth() / 2, giftImage.getHeight() / 2);
		giftImage.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				state++;
				setupGiftImage();
			}
		});

		// The glow counts taps too, so tapping around the gift advances the same counter.
		radiance.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				state++;
				setupGiftImage();
			}
		});

		// flip the gift horizontally back and forth
		final float dw = giftImage.getWidth();
		// Each half squashes the X scale to 0 over 0.5 s, switches to a negative width so the
		// image draws mirrored, moves by dw to stay in place, and puts the origin at the mirrored
		// center before growing back; one full cycle takes 2 s.
		giftImage.addAction(Actions.forever(Actions.sequence(
				Actions.scaleTo(0, 1, 0.5f, Interpolation.sine),
				Actions.sizeTo(-dw, giftImage.getHeight()),
				Actions.moveBy(dw, 0),
				Actions.run(new Runnable() { public void run() {
					giftImage.setOrigin(-dw/2, giftImage.getHeight()/2);
				}}),
				Actions.scaleTo(1, 1, 0.5f, Interpolation.sine),

				Actions.scaleTo(0, 1, 0.5f, Interpolation.sine),
				Actions.sizeTo(dw, giftImage.getHeight()),
				Actions.moveBy(-dw, 0),
				Actions.run(new Runnable() { public void run() {
					giftImage.setOrigin(dw/2, giftImage.getHeight() / 2);
				}}),
				Actions.scaleTo(1, 1, 0.5f, Interpolation.sine)
				)));

		// Only a gift without its own region gets the opening animation and coin particles;
		// otherwise giftAni and effect stay null unless addStarEffect sets effect.
		if (gift == null) {
			giftAni = new AnimatedImage(giftAniTr);
			giftAni.setPosition(-giftAni.getWidth()/2, 0 - giftAni.getHeight() / 2);
			giftAni.setOnFinish(new Runnable() {
				@Override
				public void run() {
					finishOpen();
				}
			});

			effect = new ParticleEffectActor(game, "coins");
			effect.setPosition(0, 0);
		}
		getActor().addActor(giftImage);

		tapToOpen = new EffectLabel(game.getMsg().get("tapToWin"), game.scoreMenuStyle);
		tapToOpen.setWidth(1000);
		tapToOpen.setAlignment(Align.center);
		tapToOpen.setPosition(-500, -400);
		getActor().addActor(tapToOpen);

		winInfo = new EffectLabel(finalInfo, game.levelStyle);
		winInfo.setFontScale(0.75f);
		winInfo.setWidth(1000);
		winInfo.setAlignment(Align.center);
		winInfo.setPosition(-500, -350);

		creditButton = new LabelContainer(game.getMsg().get("collect"), game.buttonStyle);
		creditButton.getLabel().setFontScale(0.55f);
		creditButton.setBackground(new TextureRegionDrawable(game.tr("bt_money")));
		creditButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				collect();
			}
		});
		// Width is the label's preferred width plus 100, so the button grows with the text; x then
		// centers it.
		creditButton.setWidth(creditButton.getLabel().getPrefWidth() + 100);
		creditButton.setHeight(145);
		creditButton.setPosition(-creditButton.getWidth() / 2, -500);
	}

	/**
	 * Looks up the prize region by name before delegating; names starting with "catap" get star
	 * particles and a 150 px left shift of the shown prize.
	 */
	public GiftDialog(TheWall game, StagedScreen context, String name, String finalInfo, String gift, boolean startOpened) {
		this(game, context, name, finalInfo, context.localTr(gift));
		if (gift.startsWith("catap")) {
			addStarEffect();
			// addStarEffect just added the stars to the group; removing them keeps effect set, so
			// setupGiftImage adds them again when the opening starts.
			effect.remove();
		}
		if (startOpened) {
			setupGiftImage();
		}
		if (gift.startsWith("catap")) {
			// Assigned after setupGiftImage, but showGift reads it only from a delayed action, so
			// the shift is in place when the prize appears.
			shiftX = 150;
		}
	}
	
	public void addStarEffect() {
		effect = new ParticleEffectActor(game, "stars");
		effect.setPosition(0, 0);
		getActor().addActor(effect);
	}

	private void collect() {
		hide();
	}

	/**
	 * End callback of the opening animation: when the prize region was null it shows the last
	 * opening frame plus the text and button, and in both cases it drops the animation.
	 */
	private void finishOpen() {
		if (gift == null) {
			gift = localTr("gift_open_08");
			img = new Image(gift);
			img.setPosition(-img.getWidth()/2, 0 - img.getHeight()/2);
			getActor().addActor(img);

			getActor().addActor(winInfo);
			getActor().addActor(creditButton);
		}

		if (giftAni != null) {
			giftAni.remove();
		}

		getActor().addActorBefore(radiance, radiance2);
		radiance.remove();
	}

	public void setupGiftImage() {
		// On a shown dialog, taps 1 to 3 only change the gift's drawable; the fourth opens it.
		if (visible && state < 4) {
			// With state starting at 1, this shows gift_tap_02 after the first click and
			// gift_tap_03 after the second.
			giftImage.setDrawable(new TextureRegionDrawable(localTr("gift_tap_0" + state)));
			return;
		}
		// From here the gift opens: the wrapped gift, its glow, the prompt and the name are
		// removed.
		radiance.remove();
		giftImage.remove();
		tapToOpen.remove();
		nameLabel.remove();
		// The mask covers the whole stage, is touchable so taps stop at it, and is centered on the
		// group's origin; alpha starts at 0 so the 0.5 s fadeIn can raise it.
		fader2 = new Image(game.getManager().get("data/modal-mask_02.png", Texture.class));
		fader2.setWidth(context.getStage().getWidth());
		fader2.setHeight(context.getStage().getHeight());
		fader2.setTouchable(Touchable.enabled);
		fader2.setPosition(-fader2.getWidth()/2, -fader2.getHeight()/2);
		Color color = fader2.getColor();
		color.a = 0;
		fader2.setColor(color);
		fader2.addAction(Actions.sequence(Actions.fadeIn(0.5f), Actions.run(new Runnable() { public void run() {
			getActor().addActor(congratz);
			if (giftAni != null) {
				openGift();
			} else {
				showGift();
			}
		}})));
		getActor().addActor(fader2);
		getActor().addActor(radiance2);
		if (effect != null) {
			getActor().addActor(effect);
		}
		// While visible is true, the fade path above opens the gift and the stages below are
		// skipped.
		if (visible) return;

		// Reached only while the dialog isn't visible, for example when the constructor opens it
		// at once.
		if (state < 4) {
			giftImage.setDrawable(new TextureRegionDrawable(localTr("gift_tap_0" + state)));

		} else {
			nameLabel.remove();
			tapToOpen.remove();
			getActor().addActor(congratz);
			// Clearing the listeners stops further clicks from raising state.
			giftImage.clearListeners();
			giftImage.setDrawable(new TextureRegionDrawable(localTr("gift_tap_04")));
			
			if (giftAni != null) {
				// The animated gift shrinks to 85% while rising 100 px over 0.5 s; a prize region
				// instead shrinks the gift to nothing over 1 s before showGift.
				giftImage.addAction(Actions.sequence(Actions.parallel(
						Actions.scaleTo(0.85f, 0.85f, 0.5f),
						Actions.moveBy(0, 100, 0.5f)),
						Actions.run(new Runnable() { public void run() {
							openGift();
						}})));
	
			} else {
				giftImage.addAction(Actions.sequence(Actions.scaleTo(0, 0, 1),
						Actions.run(new Runnable() { public void run() {
							showGift();
						}})));
			}
		}
	}

	@Override
	public void hide() {
		// fader2 is null until the gift has been opened.
		if (fader2 != null) fader2.remove();
		super.hide();
	}

	private void showGift() {
		giftImage.remove();
		img = new Image(gift);
		img.setPosition(-img.getWidth()/2 - shiftX, -img.getHeight()/2);
		getActor().addActor(img);

		getActor().addActor(winInfo);
		getActor().addActor(creditButton);
	}

	private void openGift() {
		giftImage.remove();
		getActor().addActor(giftAni);
	}

	@Override
	public boolean onBackPressed() {
		// Returns true without hiding, so the back key never closes this dialog.
		return true;
	}
}
