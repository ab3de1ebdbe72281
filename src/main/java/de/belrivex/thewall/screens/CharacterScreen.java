/*
 * Runs a two-page selection screen: page 0 picks a side from two team boxes, and page 1 edits the
 * character held in current. On page 1 the player cycles body shapes, renames through a text-input
 * callback and confirms with ok. onStart opens page 0 when the game has no character, else page 1.
 * The back button steps from page 1 to page 0 and leaves from page 0. Shape changes and renames
 * save the inventory at once, but current becomes the game's character only when ok is pressed.
 */
package de.belrivex.thewall.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.galderio.catapultbase.component.CenteredImage;
import com.galderio.catapultbase.component.EffectLabel;
import com.galderio.catapultbase.component.InputReceiver;
import com.galderio.catapultbase.pojo.InventoryCharacter;
import com.galderio.catapultbase.screens.StagedScreen;

import de.belrivex.thewall.TheWall;
import de.belrivex.thewall.component.CoinDisplay;
import de.belrivex.thewall.component.MainBk;

public class CharacterScreen extends StagedScreen implements InputReceiver {

	private Image selector;
	private Image back;
	private Image back2;
	private Image vs;
	/**
	 * The character being edited. It is taken from game.getCharacter() in onStart and may be
	 * replaced by selectSide. setupChar reads its name and bodyShape.
	 */
	private InventoryCharacter current;
	/**
	 * 0 is the side page and 1 the character page. buildPage picks its layout from this value.
	 */
	private int page;

	private final CenteredImage btn_back;
	private final CenteredImage btn_ok;
	private final CenteredImage prevShape;

	private final CenteredImage nextShape;

	private final Label sidesel;
	private final Label charsel;
	private final Label charname;
	private final CenteredImage btn_editChar;

	private final CoinDisplay coindisplay;
	protected Image shape;
	private final Label charinfo;

	public CharacterScreen(final TheWall game) {
		super(game);

		btn_back = new CenteredImage(game, "btn_back", 100, 100);
		btn_back.setOnClick(new Runnable() {

			@Override
			public void run() {
				if (page > 0) {
					page--;
					buildPage();
				} else
					game.onBackPressed();
			}
		});
		btn_ok = new CenteredImage(game, "btn_ok", stage.getWidth() / 2, 120);
		btn_ok.setOnClick(new Runnable() {

			@Override
			public void run() {
				// Confirming while the game has no character sets requireCatapultGift before the
				// character is stored.
				if (game.getCharacter() == null)
					game.requireCatapultGift = true;
				game.setCharacter(current);
				game.saveInventory();
				game.onBackPressed();
			}
		});
		prevShape = new CenteredImage(game, "btn_left", 250, 550);
		prevShape.setOnClick(new Runnable() {

			@Override
			public void run() {
				prevShape();
			}
		});
		nextShape = new CenteredImage(game, "btn_right", 1650, 550);
		nextShape.setOnClick(new Runnable() {

			@Override
			public void run() {
				nextShape();
			}
		});
		sidesel = new EffectLabel(game.getMsg().get("sideselect"), game.captionStyle);
		sidesel.setFontScale(0.75f);
		sidesel.setPosition(stage.getWidth() / 2 - sidesel.getPrefWidth() / 2, stage.getHeight() - 270);
		charsel = new EffectLabel(game.getMsg().get("charselect"), game.captionStyle);
		charsel.setFontScale(0.75f);
		charsel.setPosition(stage.getWidth() / 2 - charsel.getPrefWidth() / 2, stage.getHeight() - 270);

		charname = new Label("", game.captionStyle);
		charname.setFontScale(0.65f);
		charname.setPosition(1020, 750);

		btn_editChar = new CenteredImage(game, "btn_edit", 1550, 760);
		btn_editChar.setOnClick(new Runnable() {

			@Override
			public void run() {
				editCharName();
			}
		});

		coindisplay = new CoinDisplay(game);

		shape = new Image();

		charinfo = new Label("", game.blackStyle);
		charinfo.setColor(1f, 1f, 1f, 1f);
		charinfo.setFontScale(0.65f);
		charinfo.setWidth(480);
		charinfo.setWrap(true);
		charinfo.setPosition(1020, 420);
	}

	private void nextShape() {
		// Checked against the old shape's default name before bodyShape changes. A name still
		// equal to that default follows the new shape's default, while a custom name stays as it
		// is.
		boolean hasDefaultName = current.name.equals(getGame().database.getCharacter(current.bodyShape).name);
		current.bodyShape = getGame().getNextShape(current.bodyShape, current.side);
		if (hasDefaultName)
			current.name = getGame().database.getCharacter(current.bodyShape).name;
		getGame().saveInventory();
		setupChar();
	}

	private void prevShape() {
		boolean hasDefaultName = current.name.equals(getGame().database.getCharacter(current.bodyShape).name);
		current.bodyShape = getGame().getPrevShape(current.bodyShape, current.side);
		if (hasDefaultName)
			current.name = getGame().database.getCharacter(current.bodyShape).name;
		getGame().saveInventory();
		setupChar();
	}

	private void editCharName() {
		// Clearing the processor blocks taps while the name input is open. The multiplexer comes
		// back after 1 second whatever the outcome, and the text arrives later in inputReceived.
		Gdx.input.setInputProcessor(null);
		getGame().getGoogleServices().fetchInput(current.name, this);
		stage.addAction(Actions.delay(1f, Actions.run(new Runnable() {

			@Override
			public void run() {
				Gdx.input.setInputProcessor(getMultiplexer());
			}
		})));
	}

	@Override
	public void onStart() {
		super.onStart();
		back = new Image(game.tr("episodes_box_bk"));
		back2 = new Image(localTr("team_bg"));
		selector = new Image(game.tr("white_selector"));
		vs = new Image(localTr("team-vs"));
		MainBk.getInstance(getGame()).clearGroups();
		getGame().addMenuTheme(MainBk.getInstance(getGame()));
		MainBk.getInstance(getGame()).darken();

		current = game.getCharacter();
		coindisplay.setPosition(stage.getWidth() - coindisplay.getWidth() - 100, stage.getHeight() - 100);
		back.setPosition(stage.getWidth() / 2 - back.getWidth() / 2, stage.getHeight() / 2 - back.getHeight() / 2);
		back2.setPosition(stage.getWidth() / 2 - back2.getWidth() / 2, stage.getHeight() / 2 - back2.getHeight() / 2);
		// No character yet means the player must pick a side first.
		page = game.getCharacter() == null ? 0 : 1;

		buildPage();

		Gdx.input.setInputProcessor(getMultiplexer());
	}

	/**
	 * Each page clears the stage and re-adds its actors in draw order. The back button's image
	 * changes per page: "btn_back" on page 0, and on page 1 "btn_usa" when there is no character
	 * or it is on side 0, else "btn_mexico".
	 */
	public void buildPage() {
		if (page == 0) {
			btn_back.setDrawable(new TextureRegionDrawable(game.tr("btn_back")));
			stage.clear();

			stage.addActor(MainBk.getInstance(getGame()));
			stage.addActor(back);

			stage.addActor(coindisplay);

			TextureRegion tex = game.tr("team_mexico_box");
			Image mexicoBox = new Image(tex);
			mexicoBox.setPosition(stage.getWidth() / 2 - 100 - mexicoBox.getWidth(), 180);
			mexicoBox.addListener(new ClickListener() {

				/**
				 * @see com.badlogic.gdx.scenes.scene2d.utils.ClickListener#clicked(com.badlogic.gdx.scenes.scene2d.InputEvent,
				 *      float, float)
				 */
				@Override
				public void clicked(InputEvent event, float x, float y) {
					selectSide(0);
				}
			});
			tex = game.tr("team_usa_box");
			Image usaBox = new Image(tex);
			usaBox.setPosition(stage.getWidth() / 2 + 100, 180);
			usaBox.addListener(new ClickListener() {

				/**
				 * @see com.badlogic.gdx.scenes.scene2d.utils.ClickListener#clicked(com.badlogic.gdx.scenes.scene2d.InputEvent,
				 *      float, float)
				 */
				@Override
				public void clicked(InputEvent event, float x, float y) {
					selectSide(1);
				}
			});

			stage.addActor(mexicoBox);
			stage.addActor(usaBox);

			// Disabled touch lets clicks on the selector reach the team box under it.
			selector.setTouchable(Touchable.disabled);

			// The selector marks only side 0 or 1; any other side shows none.
			if (game.getSide() == 0) {
				selector.setPosition(mexicoBox.getX(), mexicoBox.getY());
				stage.addActor(selector);
			} else if (game.getSide() == 1) {
				selector.setPosition(usaBox.getX(), usaBox.getY());
				stage.addActor(selector);
			}

			vs.setPosition(stage.getWidth() / 2 - vs.getWidth() / 2, 400);

			stage.addActor(sidesel);
			stage.addActor(btn_back);
			stage.addActor(vs);
		} else {
			btn_back.setDrawable(new TextureRegionDrawable(game.tr(game.getCharacter() == null
			        || game.getCharacter().side == 0 ? "btn_usa" : "btn_mexico")));
			stage.clear();

			stage.addActor(MainBk.getInstance(getGame()));
			stage.addActor(back2);

			stage.addActor(coindisplay);

			stage.addActor(charsel);
			stage.addActor(btn_editChar);
			stage.addActor(prevShape);
			stage.addActor(nextShape);

			stage.addActor(shape);

			stage.addActor(charname);
			stage.addActor(btn_back);
			stage.addActor(btn_ok);

			stage.addActor(charinfo);

			setupChar();
		}
	}

	public void selectSide(int side) {
		game.playClick();
		getGame().setSide(side);
		// Switching sides drops a character of the other side; then the first inventory character
		// on the new side becomes current, and the game's character is set only when it is
		// confirmed. With none, current is unchanged.
		if (game.getCharacter() != null && game.getCharacter().side != side)
			getGame().setCharacter(null);
		if (game.getCharacter() == null)
			for (InventoryCharacter ch : getGame().getInventory().sideChars) {
				if (ch.side != game.getSide())
					continue;
				current = ch;
				break;
			}
		// Choosing a side always moves on to the character page.
		page = 1;
		buildPage();
	}

	public void setupChar() {
		charname.setText(current.name);
		// The texture key comes from the database entry's team field for the current body shape.
		TextureRegion region = game.tr(getGame().database.getCharacter(current.bodyShape).team);
		shape.setDrawable(new TextureRegionDrawable(region));
		shape.setWidth(region.getRegionWidth());
		shape.setHeight(region.getRegionHeight());

		// The info message key is built from the shape, so shape 2 reads "charinfo2", formatted
		// with the character's name.
		charinfo.setText(game.getMsg().format("charinfo" + current.bodyShape, current.name));
		// Centres the figure on x = 662: a 300-wide region starts at x = 512.
		shape.setPosition(662 - shape.getWidth() / 2, 175);
	}

	@Override
	public void inputReceived(String text) {
		current.name = text;
		getGame().saveInventory();
		// The name is saved at once, but the label update is posted so it runs on the rendering
		// thread.
		Gdx.app.postRunnable(new Runnable() {

			@Override
			public void run() {
				setupChar();
			}
		});
	}

	/**
	 * A cancelled input leaves the name unchanged.
	 */
	@Override
	public void inputCancelled() {
	}

	@Override
	public TheWall getGame() {
		return (TheWall) super.getGame();
	}
}
