/*
 * Builds and drives a three-tab shop dialog: page 0 lists projectile articles, page 1 power-up
 * articles and page 2 real-money coin packages, each as rows in a vertically scrolling table.
 * createPage rebuilds all content from the page field and game.shopData, and runs on construction,
 * on every show, on each tab switch and after the free-coins video prompt. Coin packages are
 * bought through the Google services by product id. Articles go through a coin-balance check, a
 * confirmation dialog and a BuyRequest whose success callback updates the game and, inside a
 * PlayScreen, its projectiles or specials. Both purchase paths briefly detach the global input
 * processor and restore it through a delayed stage action, so repeated taps are swallowed.
 */
package de.belrivex.thewall.component;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.galderio.catapultbase.component.CenteredImage;
import com.galderio.catapultbase.component.ConfirmationDialog;
import com.galderio.catapultbase.component.EffectLabel;
import com.galderio.catapultbase.component.LabelContainer;
import com.galderio.catapultbase.component.StageDialog;
import com.galderio.catapultbase.screens.StagedScreen;

import de.belrivex.thewall.TheWall;
import de.belrivex.thewall.communication.BuyRequest;
import de.belrivex.thewall.pojo.ItemHolder;
import de.belrivex.thewall.pojo.ShopArticle;
import de.belrivex.thewall.screens.LoadingScreen;
import de.belrivex.thewall.screens.PlayScreen;

/**
 * Shop dialog whose content is rebuilt from scratch by createPage whenever the page changes or the
 * dialog is shown; the back button and coin display live on the stage, not inside the dialog
 * actor.
 */
public class NewShopDialog extends StageDialog {
	/**
	 * Selected tab: 0 shows TYPE_PROJECTILE articles with the projectile background, 1 shows
	 * TYPE_POWERUP articles, and any other value takes the coin-package branch with the buy-coins
	 * background.
	 */
	protected int page = 0;
	
	protected TheWall game;
	
	private final CenteredImage btn_back;
	private final CoinDisplay coinDisplay;

	private final Image shop_coins_100;
	private final Image shop_coins_500;
	private final Image shop_coins_bag_1200;
	private final Image shop_coins_bag_2500;

	private final Image shop_coin;
	private final Image shop_coins_topo;
	
	/**
	 * Replaced by a new pane on every successful createPage, after getActor().clear() has dropped
	 * the old one.
	 */
	private ScrollPane weaponScrollPane;
	/**
	 * Set when createPage finds no shop data or no article list and builds no rows; nothing in
	 * this class resets it.
	 */
	public static boolean needInit;
	
	/**
	 * Opens on the projectile tab.
	 */
	public NewShopDialog(final TheWall game, StagedScreen context) {
		this(game, context, 0);
	}
	
	public NewShopDialog(final TheWall game, StagedScreen context, int page) {
		super(game, context, "");
		this.game = game;
		
		setSize(1072, 991);
		
		btn_back = new CenteredImage(game, "btn_back", 100, 100);
		btn_back.setOnClick(new Runnable() {
			
			@Override
			public void run() {
				game.playClick();
				onBackPressed();
			}
		});
		
		this.page = page;
		
		coinDisplay = new CoinDisplay(game);
		
		shop_coins_100 = new Image(game.tr("shop_coins_100"));
		shop_coins_500 = new Image(game.tr("shop_coins_500"));
		shop_coins_bag_1200 = new Image(game.tr("shop_coins-bag_1200"));
		shop_coins_bag_2500 = new Image(game.tr("shop_coins-bag_2500"));
		shop_coin = new Image(game.tr("shop_coin"));
		shop_coins_topo = new Image(game.tr("shop_coins-topo"));
		
		createPage();
		// Provisional position only; show() places the display above the stage top before sliding
		// it in.
		coinDisplay.setPosition(1920-coinDisplay.getWidth()-100, getActor().getHeight()-100);
	}
	
	/**
	 * Chooses the free-offer variant: a rewarded video on PlayScreen or LoadingScreen, the lucky
	 * wheel on any other screen.
	 */
	private boolean useVideo() {
		return game.getScreen() instanceof PlayScreen ||game.getScreen() instanceof LoadingScreen;
	}
	
	private void openLuckyWheel() {
		game.openWheel();
	}
	
	/**
	 * Builds the price button for a coin package. Without preferFreeCoins, the price gets four
	 * trailing spaces, the bt_appcoin background and a left-aligned label; otherwise it shows the
	 * bare price on bt_money. Width is the label's preferred width at scale 0.55 plus 100, and x
	 * is 900 minus that width, so the right edge always sits at 900. Example: a 150-wide label
	 * gives width 250 at x 650.
	 */
	private LabelContainer createBuyButton(String price, ClickListener listener) {
		String text = game.getGoogleServices().preferFreeCoins() ? price : price+"    ";
		LabelContainer button = new LabelContainer(text, game.captionStyle);
		button.setBackground(new TextureRegionDrawable(game.tr(game.getGoogleServices().preferFreeCoins() ? "bt_money" : "bt_appcoin")));
		button.addListener(listener);
		button.getLabel().setFontScale(0.55F);
		float width = button.getLabel().getPrefWidth() + 100;	
		width += game.getGoogleServices().preferFreeCoins() ? 0 : 0;
		button.setWidth(width);
		button.setHeight(125);
		button.setPosition((900-width), 40);
		if (!game.getGoogleServices().preferFreeCoins()) {
			button.getLabel().setAlignment(Align.left);
		}
		button.padLeft(-10);
		
		return button;
	}

	/**
	 * Rebuilds the whole page: background, invisible tab and close hit areas, then the row table
	 * inside a scroll pane. Rows are only built when shopData and its articles exist; otherwise
	 * needInit is flagged and the actor stays cleared apart from the hit areas.
	 */
	protected void createPage() {
		setBackground(new TextureRegionDrawable(game.tr(page == 0 ? "shop_2_projectailes" : (page == 1 ? "shop_2_special-items" : "shop_2_buy-coins"))));
		getActor().clear();
		
		// The current tab gets no hit area, so tapping it does nothing. Coordinates are shifted by
		// half the dialog size, placing the actor's origin at the dialog centre; with width 1072,
		// the first tab starts at 49 - 536 = -487.
		if (page != 0) {
			Group g = new Group();
			g.setTouchable(Touchable.enabled);
			g.addListener(new ClickListener() {
				@Override
				public void clicked (InputEvent event, float x, float y) {
					switchPage(0);
				}
			});
			g.setBounds(49-getWidth()/2, getHeight()/2-154, 265, 121);
			getActor().addActor(g);
		}
		if (page != 1) {
			Group g = new Group();
			g.setTouchable(Touchable.enabled);
			g.addListener(new ClickListener() {
				@Override
				public void clicked (InputEvent event, float x, float y) {
					switchPage(1);
				}
			});
			g.setBounds(315-getWidth()/2, getHeight()/2-154, 255, 121);
			getActor().addActor(g);
		}
		if (page != 2) {
			Group g = new Group();
			g.setTouchable(Touchable.enabled);
			g.addListener(new ClickListener() {
				@Override
				public void clicked (InputEvent event, float x, float y) {
					switchPage(2);
				}
			});
			g.setBounds(598-getWidth()/2, getHeight()/2-154, 261, 121);
			getActor().addActor(g);
		}
		{
			// Invisible close area over the top-right corner; unlike btn_back, it closes without
			// playing the click sound.
			Group g = new Group();
			g.setTouchable(Touchable.enabled);
			g.addListener(new ClickListener() {
				@Override
				public void clicked (InputEvent event, float x, float y) {
					onBackPressed();
				}
			});
			g.setBounds(968-getWidth()/2, getHeight()/2-204, 103, 90);
			getActor().addActor(g);
		}
		
		final Table scrollTable = new Table();
			// Empty 50-high first row that keeps the first real row off the scroll pane's top
			// edge.
			scrollTable.add(new Group()).width(923).height(50);
			scrollTable.row();
			
			if (game.shopData != null && game.shopData.articles != null) {
				if (page == 2) {
					// One slot per coin row in display order; slots stay null when their offer is
					// unavailable and are skipped when the table is filled.
					Group[] groups = new Group[5];
					
					// Row 0 is either the free 50-coin video offer or, failing that, the jtw100
					// package. The package needs a non-empty store price, or debug mode.
					if (game.getGoogleServices().isVideoAvailable() && game.getGoogleServices().preferFreeCoins()) {
						ClickListener listener = new ClickListener() {
							@Override
							public void clicked(InputEvent event, float x, float y) {
								showVideo();
							}
						};
						
						groups[0] = addGroup(0);
						
							Image icon = new Image(game.tr("shop_coin"));
							icon.setPosition(75, 75);
							groups[0].addActor(icon);
							icon.addListener(listener);
							
							Label gain = new EffectLabel("50", game.captionStyle);
							gain.setPosition(200, 25);
							gain.setFontScale(0.55F);
							groups[0].addActor(gain);
							gain.addListener(listener);

							Label label = new Label("FREE COINS", game.blackScoreStyle);
							label.setPosition(300, 50);
							label.setFontScale(0.65F);
							groups[0].addActor(label);
							label.addListener(listener);
							
							Image buy = new Image(game.tr("bt_video_free"));
							buy.setPosition(700, 40);
							buy.addListener(listener);
							groups[0].addActor(buy);
					} else if (!"".equals(game.getGoogleServices().getPrice("jtw100")) || TheWall.doDebug) {
						ClickListener listener = new ClickListener() {
							@Override
							public void clicked(InputEvent event, float x, float y) {
								buy("jtw100");
							}
						};
						
						groups[0] = addGroup(0);
						
							Image icon = new Image(game.tr("shop_coins_100"));
							icon.setPosition(40, 55);
							icon.setScale(0.75F);
							groups[0].addActor(icon);
							icon.addListener(listener);
							
							Label gain = new EffectLabel("100", game.captionStyle);
							gain.setPosition(200, 25);
							gain.setFontScale(0.55F);
							groups[0].addActor(gain);
							gain.addListener(listener);

							// Places "COINS" 10 pixels right of the amount's preferred width; if
							// "100" measures 60, the word starts at x 270.
							float dist = gain.getPrefWidth()+10;
							Label label = new Label("COINS", game.blackScoreStyle);
							label.setPosition(200+dist, 50);
							label.setFontScale(0.65F);
							groups[0].addActor(label);
							label.addListener(listener);
							
							LabelContainer buy = createBuyButton(game.getGoogleServices().getPrice("jtw100"), listener);
							groups[0].addActor(buy);
					}
					
					// without a price for the base package no coin packages are listed at all
					if (!"".equals(game.getGoogleServices().getPrice("jtw1000")) || TheWall.doDebug) {
					{
						ClickListener listener = new ClickListener() {
							@Override
							public void clicked(InputEvent event, float x, float y) {
								buy("jtw1000");
							}
						};
						
						groups[1] = addGroup(1);
						
							Image icon = new Image(game.tr("shop_coins_100"));
							icon.setPosition(40, 55);
							icon.setScale(0.75F);
							groups[1].addActor(icon);
							icon.addListener(listener);
							
							Label gain = new EffectLabel("1000", game.captionStyle);
							gain.setPosition(200, 25);
							gain.setFontScale(0.55F);
							groups[1].addActor(gain);
							gain.addListener(listener);

							float dist = gain.getPrefWidth()+10;
							Label label = new Label("COINS", game.blackScoreStyle);
							label.setPosition(200+dist, 50);
							label.setFontScale(0.65F);
							groups[1].addActor(label);
							label.addListener(listener);
							
							LabelContainer buy = createBuyButton(game.getGoogleServices().getPrice("jtw1000"), listener);
							groups[1].addActor(buy);
					}
					
					{
						ClickListener listener = new ClickListener() {
							@Override
							public void clicked(InputEvent event, float x, float y) {
								buy("jtw5000");
							}
						};
						
						groups[2] = addGroup(2);
						
							Image icon = new Image(game.tr("shop_coins_500"));
							icon.setScale(0.75F);
							icon.setPosition(40, 55);
							groups[2].addActor(icon);
							icon.addListener(listener);
							
							Label gain = new EffectLabel("5000", game.captionStyle);
							gain.setPosition(200, 25);
							gain.setFontScale(0.55F);
							groups[2].addActor(gain);
							gain.addListener(listener);

							float dist = gain.getPrefWidth()+10;
							Label label = new Label("COINS", game.blackScoreStyle);
							label.setPosition(200+dist, 50);
							label.setFontScale(0.65F);
							label.addListener(listener);
							groups[2].addActor(label);
							
							LabelContainer buy = createBuyButton(game.getGoogleServices().getPrice("jtw5000"), listener);
							groups[2].addActor(buy);
					}
					{
						ClickListener listener = new ClickListener() {
							@Override
							public void clicked(InputEvent event, float x, float y) {
								buy("jtw15000");
							}
						};
						
						groups[3] = addGroup(3);
						
							Image icon = new Image(game.tr("shop_coins-bag_1200"));
							icon.setScale(0.75F);
							icon.setPosition(40, 43);
							groups[3].addActor(icon);
							icon.addListener(listener);
							
							Label gain = new EffectLabel("15.000", game.captionStyle);
							gain.setPosition(200, 25);
							gain.setFontScale(0.55F);
							groups[3].addActor(gain);
							gain.addListener(listener);

							float dist = gain.getPrefWidth()+10;
							Label label = new Label("COINS", game.blackScoreStyle);
							label.setPosition(200+dist, 50);
							label.setFontScale(0.65F);
							label.addListener(listener);
							groups[3].addActor(label);
							
							LabelContainer buy = createBuyButton(game.getGoogleServices().getPrice("jtw15000"), listener);
							groups[3].addActor(buy);
					}
					{
						ClickListener listener = new ClickListener() {
							@Override
							public void clicked(InputEvent event, float x, float y) {
								buy("jtw100000");
							}
						};
						
						groups[4] = addGroup(4);
						
							Image icon = new Image(game.tr("shop_coins-bag_2500"));
							icon.setPosition(35, 38);
							icon.setScale(0.75F);
							groups[4].addActor(icon);
							icon.addListener(listener);
							
							Label gain = new EffectLabel("100.000", game.captionStyle);
							gain.setPosition(200, 25);
							gain.setFontScale(0.5F);
							groups[4].addActor(gain);
							gain.addListener(listener);

							float dist = gain.getPrefWidth()+10;
							Label label = new Label("COINS", game.blackScoreStyle);
							label.setPosition(200+dist, 50);
							label.setFontScale(0.65F);
							groups[4].addActor(label);
							
							LabelContainer buy = createBuyButton(game.getGoogleServices().getPrice("jtw100000"), listener);
							groups[4].addActor(buy);
					}
					// Adds the built rows in slot order. This loop sits inside the jtw1000 price
					// check, so when that check fails, not even row 0 reaches the table.
					for (Group group : groups) {
						if (group != null) {
							scrollTable.add(group).width(923).height(group.getHeight());
							scrollTable.row();
						}
					}
					}
				} else {
					// Article pages start with a free-offer row, then one row per matching
					// article.
					Group freeOffer = addGroup(0);
						Image freeItem = useVideo() ? new Image(game.tr("gift_tap_01")) : new Image(game.tr("btn_lucky"));
						ClickListener listener = useVideo() ? new ClickListener() {
							@Override
							public void clicked(InputEvent event, float x, float y) {
								showVideo4Item();
							}
						} : new ClickListener() {
							@Override
							public void clicked(InputEvent event, float x, float y) {
								openLuckyWheel();
							}
						};
						// The video gift icon is given an explicit size; the lucky-wheel image
						// keeps its texture size.
						if (useVideo()) {
							freeItem.setSize(101, 132.5F);
						}
						freeItem.setPosition(40, 55);
						freeItem.setScale(0.8F);
						freeOffer.addActor(freeItem);
						
						freeItem.addListener(listener);
						
						// If a message lookup throws, the remaining labels are skipped and the row
						// is still shown.
						try {
							Label label = new Label(game.getMsg().get("surpriseitem"), game.blackScoreStyle);
							label.setPosition(200, 75);
							label.setFontScale(0.55F);
							freeOffer.addActor(label);
							
							Label descLabel = new Label(game.getMsg().get(useVideo() ? "videoitem" : "freeitem"), game.whiteStyle);
							descLabel.setPosition(200, 30);
							descLabel.setFontScale(0.45F);
							freeOffer.addActor(descLabel);
						} catch (Exception e) {}
						
						CenteredImage buyImage = new CenteredImage(game, useVideo() ? "bt_video_free" : "btn_lucky", 805, 115);
						buyImage.setOnClick(new Runnable() {
							
							@Override
							public void run() {
								if (useVideo()) {
									showVideo4Item();
								} else {
									openLuckyWheel();
								}
							}
						});
						freeOffer.addActor(buyImage);
					scrollTable.add(freeOffer).width(923).height(freeOffer.getHeight());
					scrollTable.row();
					// Counts article rows only to pass an increasing index to addGroup after the
					// free-offer row at 0.
					int c = 0;
					for (final ShopArticle article : game.shopData.articles) {
						if ((article.type == ItemHolder.TYPE_PROJECTILE && page == 0) || (article.type == ItemHolder.TYPE_POWERUP && page == 1)) {
							String path = article.getTex(game);
							// Articles whose texture path resolves to null get no row.
							if (path != null) {
								final Group group;
								ClickListener listener2 = new ClickListener() {
									@Override
									public void clicked(InputEvent event, float x, float y) {
										buy(article);
									}
								};
								
								// The assignment inside add() runs before the chained height()
								// call is evaluated, so group is already set when
								// group.getHeight() is read.
								scrollTable.add(
										group = addGroup(++c)
									).width(923).height(group.getHeight());
								scrollTable.row();
									
									Image icon = new Image(game.tr("shop_coins"));
									icon.setPosition(630, 112);
									group.addActor(icon);
									icon.addListener(listener2);
									// The whole row also buys. A tap on the icon reaches both
									// listeners as the event bubbles; the one-second guard in
									// buy(ShopArticle) drops the second call.
									group.addListener(listener2);
									
									Image weaponImage = new Image(game.tr(path));
									weaponImage.setPosition(40, 55);
									weaponImage.setScale(0.8F);
									group.addActor(weaponImage);
									weaponImage.addListener(listener2);
									
									// The quantity stamp appears only for multi-unit articles, for
									// example "x5" when amount is 5.
									if (article.amount > 1) {
										Image counterImage = new Image(game.tr("nbr_stamp"));
										counterImage.setPosition(100, 20);
										group.addActor(counterImage);
										
										Label amount = new EffectLabel("x" + Integer.toString(article.amount), game.captionStyle);
										amount.setPosition(120, -20);
										amount.setFontScale(0.25F);
										group.addActor(amount);
										amount.addListener(listener2);
									}
		
									// Each digit 0 is replaced by the letter O before display, so
									// 1500 is shown as "15OO".
									Label price = new EffectLabel(Integer.toString(article.price).replace('0', 'O'), game.captionStyle);
									price.setFontScale(0.5F);
									// A new Label is sized to its unscaled preferred size, so
									// width times the 0.5 font scale is the drawn width;
									// subtracting it right-aligns the price at x 610.
									price.setPosition(610-price.getWidth()*price.getFontScaleX(), 60);
									group.addActor(price);
									
									try {
										Label nameLabel = new Label(game.getMsg().get("itemname_"+article.type+"_"+article.id), game.blackScoreStyle);
										nameLabel.setPosition(200, 75);
										nameLabel.setFontScale(0.55F);
										group.addActor(nameLabel);
										
										Label descLabel = new Label(game.getMsg().get("itemdesc_"+article.type+"_"+article.id), game.whiteStyle);
										descLabel.setPosition(200, 30);
										descLabel.setFontScale(0.45F);
										group.addActor(descLabel);
									} catch (Exception e) {}
									
									CenteredImage buyImage2 = new CenteredImage(game, "btn_shop", 830, 105);
									buyImage2.setOnClick(new Runnable() {
										
										@Override
										public void run() {
											buy(article);
										}
									});
									group.addActor(buyImage2);
							}
								
						}
					}
				}
				// Vertical scrolling only; the pane is 1000 by 750 and placed relative to the
				// centred actor origin.
				weaponScrollPane = new ScrollPane(scrollTable);
				weaponScrollPane.setScrollingDisabled(true, false);
				weaponScrollPane.setWidth(1000);
				weaponScrollPane.setHeight(750);
				weaponScrollPane.setY(-450);
				weaponScrollPane.setX(-525);
				weaponScrollPane.layout();
				getActor().addActor(weaponScrollPane);
				
				// Recentres the dialog horizontally on the context stage after each rebuild.
				setX(context.getStage().getWidth()/2 - getWidth()/2);
				
				clearListeners();
			} else {
				needInit = true;
			}
	}
	
	protected void switchPage(int i) {
		page  = i;
		game.playClick();
		createPage();
	}

	/**
	 * Creates a 923 by 188 row holding the shared row background raised by 20 pixels. Callers add
	 * their own actors and listeners.
	 */
	public Group addGroup(int row) {
		Group g = new Group();
		g.setWidth(923);
		g.setHeight(188);
		
		Image unsel = new Image(game.tr("shop_2_row"));
		unsel.setPosition(0, 20);
		g.addActor(unsel);
		return g;
	}
	
	/**
	 * The coin display starts 100 pixels above the stage top and bounces down 200 over one second,
	 * ending 100 pixels below the top. The page is rebuilt so that shop data loaded since
	 * construction is shown.
	 */
	@Override
	public void show() {
		super.show();
		coinDisplay.setPosition(getStage().getWidth() - coinDisplay.getWidth() - 50, getStage().getHeight() + 100);
		getStage().addActor(coinDisplay);
		coinDisplay.addAction(Actions.moveBy(0, -200, 1, Interpolation.bounceOut));
		
		getStage().addActor(btn_back);
		game.getGoogleServices().hideSmartBanner();
		createPage();
	}

	/**
	 * Slides the coin display back up and removes it only after the one-second animation. The
	 * smart banner is shown again only when the dialog was opened from a LoadingScreen.
	 */
	@Override
	public void hide() {
		super.hide();
		coinDisplay.addAction(Actions.sequence(Actions.moveBy(0, 200, 1, Interpolation.sineIn), Actions.run(new Runnable() {
			@Override
			public void run() {
				coinDisplay.remove();
			}
		})));
		btn_back.remove();
		if (context instanceof LoadingScreen) {
			game.getGoogleServices().showSmartBanner();
		}
	}

	/**
	 * Time of the last accepted article tap, used for the one-second guard in buy(ShopArticle).
	 */
	private long lastClick;
	
	/**
	 * Coin-package purchase. Input is cut off for half a second by nulling the processor, and the
	 * previous processor is restored by a delayed action on the context stage, so that stage must
	 * keep acting. The store flow itself is started by buyItem.
	 */
	private void buy(String itemID) {
		game.playClick();
		final InputProcessor old = Gdx.input.getInputProcessor();
		Gdx.input.setInputProcessor(null);
		context.getStage().addAction(Actions.delay(0.5F, Actions.run(new Runnable() {
			@Override
			public void run() {
				Gdx.input.setInputProcessor(old);
			}
		})));
		game.getGoogleServices().buyItem(itemID);
	}
	
	/**
	 * Article purchase paid with in-game coins. Taps within one second of the last accepted one
	 * are ignored, and input is also suspended for one second. If the price exceeds the coin
	 * balance, only an error dialog appears. Otherwise the confirmation text is formatted with
	 * amount, name, price and current holding, and the request is sent only when the dialog's
	 * button is pressed.
	 */
	private void buy(final ShopArticle article) {
		if (System.currentTimeMillis() < lastClick + 1000) {
			return;
		}
		
		lastClick = System.currentTimeMillis();
		
		final InputProcessor old = Gdx.input.getInputProcessor();
		Gdx.input.setInputProcessor(null);
		game.playClick();
		
		context.getStage().addAction(Actions.delay(1F, Actions.run(new Runnable() {
			@Override
			public void run() {
				Gdx.input.setInputProcessor(old);
			}
		})));
		
		if (article.price > game.getInventory().coins) {
			ConfirmationDialog dialog = new ConfirmationDialog(game, context, "error", "", game.getMsg().get("tooFewCoins"));
			dialog.show();
		} else {
			int in_possession = game.getInventory().getAmount(article.type, article.id);
			String name = game.getMsg().get("itemname_" + article.type + "_" + article.id);
			ConfirmationDialog dialog = new ConfirmationDialog(game, context, "buy", "", game.getMsg().format("buyArticle", article.amount, name, article.price, in_possession));
			dialog.setButtonText(game.getMsg().get("buy"));
			dialog.setOnClick(new Runnable() {
				@Override
				public void run() {
					// Blocks input again while the BuyRequest is in flight.
					Gdx.input.setInputProcessor(null);
					new BuyRequest(game).send(article, new Runnable() {
						@Override
						public void run() {
							// On success the article is added to the game. In a PlayScreen, a
							// projectile is added and selected, and any other type refreshes the
							// specials. A success dialog with the article's texture follows, then
							// the purchase event.
							game.add(article);
							if (context instanceof PlayScreen && article.type == ItemHolder.TYPE_PROJECTILE) {
								((PlayScreen) context).addProjectile(article.id, article.amount);
								((PlayScreen) context).selectProjectile(article.id);
							} else if (context instanceof PlayScreen) {
								((PlayScreen) context).updateSpecials();
							}
							ConfirmationDialog dialog = new ConfirmationDialog(game, context, "success", "", game.getMsg().get("buySuccess"), game.tr(article.getTex(game)).getTexture());
							dialog.show();
							
							game.sendBuyEvent(article);
						}
					}, new Runnable() {
						@Override
						public void run() {
							ConfirmationDialog dialog = new ConfirmationDialog(game, context, "error", "", game.getMsg().get("buyError"));
							dialog.show();
						}
					});
				}
			});
			dialog.show();
		}
	}

	/**
	 * Explains the free-coins offer in a dialog with a video image button. Its handler shows an
	 * error when showVideo("coins") returns false, and then rebuilds the page in both cases so the
	 * offer row reflects current availability.
	 */
	private void showVideo() {
		ConfirmationDialog dialog = new ConfirmationDialog(game, context, "freeCoins", "", game.getMsg().get("freeCoinsInfo"));
		dialog.setButtonText("");
		dialog.setImageButton("bt_video");
		dialog.setOnClick(new Runnable() {
			@Override
			public void run() {
				if (!game.showVideo("coins")) {
					ConfirmationDialog dialog = new ConfirmationDialog(game, context, "error", "", game.getMsg().get("noVideo"));
					dialog.show();
				}
				createPage();
			}
		});
		dialog.show();
	}
	
	/**
	 * Rewarded-video gift flow: a successful start of the "rewagift" video closes the shop, and a
	 * failure shows the noVideo error while the shop stays open.
	 */
	private void showVideo4Item() {
		ConfirmationDialog dialog = new ConfirmationDialog(game, context, "surpriseitem", "", game.getMsg().get("freeItemInfo"));
		dialog.setButtonText("");
		dialog.setImageButton("bt_video");
		dialog.setOnClick(new Runnable() {
			@Override
			public void run() {
				if (game.showVideo("rewagift")) {
					hide();
				} else {
					ConfirmationDialog dialog = new ConfirmationDialog(game, context, "error", "", game.getMsg().get("noVideo"));
					dialog.show();
				}
			}
		});
		dialog.show();
	}
}
