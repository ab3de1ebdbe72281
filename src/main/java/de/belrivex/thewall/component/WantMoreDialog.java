/*
 * Shows a popup offering one shop article, with the item image inside a radial countdown, a text
 * naming the item, a coin-price buy button and a free-video button. act() counts the timeout down,
 * hides the dialog when it runs out (debug mode restarts it instead), and stores the fraction that
 * draw() turns into the timer sweep. Buying opens the shop when coins are short, fetching shop
 * data first if it is missing. Otherwise it asks for confirmation and sends a buy request whose
 * success adds the item and updates a PlayScreen context.
 */
package de.belrivex.thewall.component;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.galderio.catapultbase.component.CenteredImage;
import com.galderio.catapultbase.component.ConfirmationDialog;
import com.galderio.catapultbase.component.LabelContainer;
import com.galderio.catapultbase.component.RadialSprite;
import com.galderio.catapultbase.component.StageDialog;
import com.galderio.catapultbase.screens.StagedScreen;

import de.belrivex.thewall.TheWall;
import de.belrivex.thewall.communication.BuyRequest;
import de.belrivex.thewall.communication.ShopRequest;
import de.belrivex.thewall.pojo.ItemHolder;
import de.belrivex.thewall.pojo.ShopArticle;
import de.belrivex.thewall.screens.PlayScreen;

public class WantMoreDialog extends StageDialog {

	private final static float MAX_TIME = 5f;
	
	protected TheWall game;

	private final TextureRegion prodtex, timer;
	private final RadialSprite radialSprite;
	private float percent, timeout;
	private final int prodId;

	private final CenteredImage btn_back, btn_close;
	private final int backCol;

	private long lastClick;

	public WantMoreDialog(TheWall game, StagedScreen screen, int prodId) {
		super(game, screen, "");
		this.game = game;
		this.prodId = prodId;
		// Starting half a second above MAX_TIME keeps percent clamped at 1 for the first 0.5 s, so
		// the timer stays full before it sweeps; after 1 s timeout is 4.5 and percent 0.9.
		timeout = MAX_TIME + 0.5f;
		percent = 1f;
		setSize(858, 732);
		setBackground(new TextureRegionDrawable(localTr("pop-up-screen")));
		timer = localTr("timer-circular");
		radialSprite = new RadialSprite(timer);
		radialSprite.setRotation(270);

		btn_back = new CenteredImage(game, "btn_back", 100, 100);
		btn_back.setOnClick(new Runnable() {
			@Override
			public void run() {
				game.playClick();
				onBackPressed();
			}
		});

		btn_close = new CenteredImage(game, "btn_close", 390, 330);
		btn_close.setOnClick(new Runnable() {
			@Override
			public void run() {
				game.playClick();
				onBackPressed();
			}
		});
		
		final ShopArticle sa = game.shopData.getArticle(prodId);
		prodtex = game.tr(sa.getTex(game));
		
		Label label = new Label(game.getText("getmore",game.getText("itemname_" + sa.type + "_" + sa.id)), game.whiteStyle);
		label.setWrap(true);
		label.setWidth(750);
		label.setAlignment(Align.center);
		label.setX(-400);
		label.setY(200);
		label.setFontScale(0.65f);
		getActor().addActor(label);

		LabelContainer container = createBuyButton(Integer.toString(sa.price), new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				buy(sa);
			}
		});
		// Centers the buy button horizontally on x = 150, replacing the position createBuyButton
		// set.
		container.setPosition(150 - container.getWidth() / 2, -325);	
		addActor(container);

		
		ClickListener videoListener = new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				showVideo();
			}
		};
		
		Image image = new Image(game.tr("bt_free-video"));
		image.setPosition(-350, -325);
		image.addListener(videoListener);
		addActor(image);
		
		addActor(btn_close);
		backCol = Color.rgba8888(1, 1, 1, 0.9f);
	}

	private void showVideo() {
		ConfirmationDialog dialog = new ConfirmationDialog(game, context, "freeItems", "", game.getMsg().get("freeItemsInfo"));
		dialog.setButtonText("");
		dialog.setImageButton("bt_video");
		dialog.setOnClick(new Runnable() {
			@Override
			public void run() {
				// The dialog closes after the confirm whether or not a video could be shown.
				if(!game.showVideo4Item(prodId))
					new ConfirmationDialog(game, context, "error", "", game.getMsg().get("noVideo")).show();
				hide();
		}});
		dialog.show();
		
	}

	public void show() {
		super.show();
		// The back button is added to the stage itself rather than the dialog, so it is placed in
		// stage coordinates and must be removed separately in hide().
		getStage().addActor(btn_back);
	}

	public void hide() {
		super.hide();
		btn_back.remove();
	}

	public void act(float delta) {
		super.act(delta);
		timeout -= delta;
		// After 3 s timeout is 2.5 and percent 0.5, which draw() turns into a sweep of 360 - 180 =
		// 180.
		percent = timeout / MAX_TIME;
		if (percent > 1f)
			percent = 1f;
		if (percent < 0f) {
			// The showing check makes hide() run only once; in debug the countdown restarts from
			// MAX_TIME so the dialog stays open.
			if (showing) {
				if(game.isDebug()) {
					timeout = MAX_TIME;
				} else hide();
			}
			percent = 0f;
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		// The full timer is drawn translucent as a backdrop, then the color is reset to opaque so
		// the sweep and product image are not dimmed.
		batch.setColor(1, 1, 1, 0.3f);
		batch.draw(timer, getX() + 300, getY() + 250);
		batch.setColor(1, 1, 1, 1f);
		// The cast requires the batch passed in to be a SpriteBatch; percent 1 gives a sweep of 0
		// and percent 0 a full 360.
		radialSprite.draw((SpriteBatch) batch, getX() + 300, getY() + 250, 360 - percent * 360);
		batch.draw(prodtex, getX() + 375, getY() + 325);
	}

	private LabelContainer createBuyButton(String text, ClickListener listener) {
		LabelContainer container = new LabelContainer(text + "   ", game.captionStyle);
		container.setBackground(new TextureRegionDrawable(localTr("bt_coins")));
		container.addListener(listener);
		container.getLabel().setFontScale(0.55f);
		// The width is the label's preferred width plus 150 px of room for the coin background.
		container.setWidth(container.getLabel().getPrefWidth() + 150);
		container.setHeight(125);
		container.setPosition(-container.getWidth() / 2, -500);
		return container;
	}

	private void buy(final ShopArticle sa) {
		// Clicks within 1000 ms of the last accepted one are ignored; lastClick starts at 0, so
		// the first click always passes.
		if(System.currentTimeMillis() < lastClick + 1000)
			return;
		lastClick = System.currentTimeMillis();
		// block input for a second to avoid double purchases
		final InputProcessor ip = Gdx.input.getInputProcessor();
		// Input stays off until the delayed action restores the saved processor, which only
		// happens while the context stage keeps acting.
		Gdx.input.setInputProcessor(null);
		game.playClick();
		context.getStage().addAction(Actions.delay(1, Actions.run(new Runnable() {
			@Override
			public void run() {
				Gdx.input.setInputProcessor(ip);

			}
		})));
		// Having fewer coins than the price leads to the shop instead of a purchase.
		if (sa.price > game.getInventory().coins) {
			// Shop data already loaded opens the shop at once; otherwise a ShopRequest loads it
			// and either opens the shop or shows a network error.
			if(game.shopData != null && game.shopData.articles != null) {
				new NewShopDialog(game, context).show();
			} else {
				new ShopRequest(game).send(new Runnable() {
					@Override
					public void run() {
						new NewShopDialog(game, context, 2).show();
					}
				}, new Runnable() {
					@Override
					public void run() {
						new ConfirmationDialog(game, context, "error", "", game.getMsg().get("networkError")).show();
					}
				});
			}
		} else {
			// The current amount is read before buying so the confirmation text can show how many
			// items are already owned.
			int amount = game.getInventory().getAmount(sa.type, sa.id);
			String s = game.getMsg().get("itemname_" + sa.type + "_" + sa.id);
			ConfirmationDialog dialog = new ConfirmationDialog(game, context, "buy", "",
					game.getMsg().format("buyArticle", sa.amount, s, sa.price, amount));
			dialog.setButtonText(game.getMsg().get("buy"));
			dialog.setOnClick(new Runnable() {
				@Override
				public void run() {
					// Input is turned off again while the buy request is in flight.
					Gdx.input.setInputProcessor(null);
					new BuyRequest(game).send(sa, new Runnable() {
						@Override
						public void run() {
							game.add(sa);
							// Projectile purchases are added to the play screen's projectiles,
							// other types refresh its specials, and any context other than a
							// PlayScreen gets neither update.
							if(context instanceof PlayScreen && sa.type == ItemHolder.TYPE_PROJECTILE) {
								((PlayScreen)context).addProjectile(sa.id, sa.amount);
							} else if(context instanceof PlayScreen) {
								((PlayScreen)context).updateSpecials();
							}
							new ConfirmationDialog(game, context, "success", "", game.getMsg().get("buySuccess"), game.tr(sa.getTex(game)).getTexture()).show();
							game.sendBuyEvent(sa);
						}
					}, new Runnable() {
						@Override
						public void run() {
							new ConfirmationDialog(game, context, "error", "", game.getMsg().get("buyError")).show();
						}
					});
				}
			});
			dialog.show();
		}
	}
}
