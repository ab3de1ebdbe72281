package com.galderio.catapultbase;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.I18NBundle;
import com.galderio.catapultbase.communication.multiplayer.MultiplayerManager;
import com.galderio.catapultbase.component.ConfirmationDialog;
import com.galderio.catapultbase.component.InternalMusic;
import com.galderio.catapultbase.component.SoundManager;
import com.galderio.catapultbase.net.ServerComm;
import com.galderio.catapultbase.pojo.Episode;
import com.galderio.catapultbase.pojo.InventoryCharacter;
import com.galderio.catapultbase.pojo.Level;
import com.galderio.catapultbase.pojo.PvpLevel;
import com.galderio.catapultbase.screens.PlayScreenInterface;
import com.galderio.catapultbase.screens.StagedScreen;

import java.util.HashMap;
import java.util.Map;

public abstract class MainGame extends Game {
	protected AssetManager manager;

	/** we need this text msg a lot on screens */
	private I18NBundle msg;

	/** used to be able to fade out/in */
	protected StagedScreen oldStage;

	/** cache of screens by name */
	protected Map<String, StagedScreen> screenCache = new HashMap<String, StagedScreen>();

	/** log tag */
	public static String TAG = "CataBase";
	private boolean jumpNRun = false;

	/** what's the last pressed key? default is 0 (no key). */
	protected int lastPress;

	/** When was the key pressed? Used to release the key again after a while */
	protected long lastPressTime;

	/** last stick positions, so only outward stick moves press a key */
	protected float oldx, oldy;

	protected int side;

	/** allows us to cache the background music */
	protected Map<String, InternalMusic> knownMusic = new HashMap<String, InternalMusic>();

	/** keeps track of the currently selected level. */
	protected Level level;

	/** keeps track of the currently selected episode. */
	protected Episode episode;

	/** keeps track of the currently selected character. */
	protected InventoryCharacter character;

	/** manages sound fx and background music. */
	protected SoundManager soundManager;

	/** cached sounds by id */
	protected Map<Integer, Sound> sounds = new HashMap<Integer, Sound>();

	public final AssetManager getManager() {
		return manager;
	}

	public I18NBundle getMsg() {
		return msg;
	}

	public void create() {
		// Must run before createBundle, because a bundle's formatter is picked when the bundle is
		// created. With the simple formatter, only {0}-style placeholders are replaced and
		// apostrophes are not treated as escapes.
		I18NBundle.setSimpleFormatter(true);
		this.manager = new AssetManager();
		// Lets managed textures be reloaded through this manager when the GL context is lost.
		Texture.setAssetManager(this.manager);

		msg = I18NBundle.createBundle(Gdx.files.internal("i18n/msg"));

		manager.load("data/black.png", Texture.class);
		manager.load("font/menu.fnt", BitmapFont.class);
		manager.load("font/level.fnt", BitmapFont.class);
		manager.load("font/caption.fnt", BitmapFont.class);
		manager.load("data/buttons.atlas", TextureAtlas.class);
		manager.load("data/animations.atlas", TextureAtlas.class);
	}

	/** waits for the assets queued in create() and sets up atlases, fonts and label styles */
	public void initialize() {
		// Blocks until everything queued in create() is loaded. Otherwise the get() calls below
		// would throw.
		manager.finishLoading();
		buttons = manager.get("data/buttons.atlas", TextureAtlas.class);
		animations = manager.get("data/animations.atlas", TextureAtlas.class);
		Gdx.app.log(TAG, "Allocating resources");
		black = manager.get("data/black.png", Texture.class);
		font = manager.get("font/menu.fnt", BitmapFont.class);
		levelfnt = manager.get("font/level.fnt", BitmapFont.class);
		captionfont = manager.get("font/caption.fnt", BitmapFont.class);
		scoreMenuStyle = new Label.LabelStyle(levelfnt, new Color(1.0f, 0.95f, 0.0f, 1.0f));
		captionStyle = new Label.LabelStyle(captionfont, new Color(1.0f, 1.0f, 1.0f, 1.0f));
		blackScoreStyle = new Label.LabelStyle(levelfnt, new Color(0.0f, 0.0f, 0.0f, 1.0f));
		blackStyle = new Label.LabelStyle(font, new Color(0.1f, 0.1f, 0.1f, 1.0f));
		whiteStyle = new Label.LabelStyle(font, new Color(1.0f, 1.0f, 1.0f, 1.0f));
		menuStyle = new Label.LabelStyle(font, new Color(0.97f, 0.78f, 0.176f, 1.0f));
		buttonStyle = new Label.LabelStyle(captionfont, new Color(1.0f, 1.0f, 1.0f, 1.0f));
	}

	/** fonts and label styles, set up in initialize() */
	public BitmapFont font, levelfnt, captionfont;
	public Label.LabelStyle scoreMenuStyle, captionStyle, blackScoreStyle, blackStyle, whiteStyle, menuStyle, buttonStyle;
	/** style of level texts, set by the game's initialize() */
	public Label.LabelStyle levelStyle;
	public TextureAtlas buttons, animations;
	public NinePatchDrawable button, selector;
	public NinePatchDrawable diaback;
	public Texture black;
	public Animation<TextureRegion> catapult, slidedown, mexiwalk, mexijumpd, oilflame, explosion, pulleyani, floorsplash, puff;
	public Animation<TextureRegion> mexijumpu, mexiflash, mexiflya, tomatosplash, pumpkinsplash, watersplash;
	public Animation<TextureRegion> copwalk, crabwalk, clashwall, droolhit, dizziness;
	public Animation<TextureRegion> spider, copdizzi, copeat, copsleep, copwait, dog, dogdizzi, dogeat, dogsit, dogsleep, dogwait, smuggdizzi;
	public Animation<TextureRegion> crabbite, crabbury, bird1fly, bird2floor, bird2fall, bird2fly, droolfall, updown, smuggwalk, smuggeat, smuggsleep, smuggwait;
	public TextureRegion rope, fallpulley, barbg, spiderThread, bridge02;
	public Color cursorColor = new Color(0.03f,0.91f,1.0f,0.5f);

	/** will create a texture region from a jpg in data/ */
	public TextureRegion jtr(String name) {
		return new TextureRegion(manager.get("data/"+name+".jpg", Texture.class));
	}

	public boolean hasTr(String name) {
		return manager.isLoaded("data/"+name+(!name.contains(".") ? ".png": ""));
	}

	/** looks the region up in the buttons atlas, otherwise loads the texture from data/ on demand */
	public TextureRegion tr(String name) {
		AtlasRegion at = buttons.findRegion(name);
		if (at != null) {
			// A region in the buttons atlas wins over a loose file with the same name.
			return at;
		}
		// A name without a dot gets ".png", e.g. "rope" -> "data/rope.png", while "bg.jpg" ->
		// "data/bg.jpg". hasTr and unload build the same path.
		String path = "data/"+name+(!name.contains(".") ? ".png": "");
		if (!manager.isLoaded(path)) {
			Gdx.app.debug(TAG, "On demand loading "+ name);
			manager.load(path, Texture.class);
			// Blocks only for this one asset, so the get() below finds it loaded.
			manager.finishLoadingAsset(path);
		}
		Texture tex = manager.get(path, Texture.class);
		// Only screens wider than 1920 px get linear minification. The filter is set on the shared
		// texture, so every region of that file gets it.
		if(Gdx.graphics.getWidth() > 1920) {
			tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Nearest);
		}
		return new TextureRegion(tex);
	}

	public TextureRegion tr(TextureAtlas atlas, String name) {
		AtlasRegion at = atlas.findRegion(name);
		if (at != null) {
			return at;
		} else {
			// Falls back to the buttons atlas, then to a file under data/.
			return tr(name);
		}
	}

	public void unload(String name) {
		if (hasTr(name))
			manager.unload("data/"+name+(!name.contains(".") ? ".png": ""));
	}

	/** remembers the last pressed keycode and notifies the current screen.
	 * @param kc the key code
	 */
	protected void pressedKey(int kc) {
		((StagedScreen) getScreen()).onButtonDown(kc);
		this.lastPress = kc;
		this.lastPressTime = System.currentTimeMillis();
	}

	/** releases the last pressed key after 500 ms and notifies the current screen. */
	protected void unpress() {
		// Releases the key only after 500 ms. E.g. a key pressed at t=1000 is released on the
		// first frame after t=1500. Keys.UNKNOWN (0) means nothing is held.
		if (lastPress != Keys.UNKNOWN && lastPressTime < System.currentTimeMillis() - 500) {
			((StagedScreen) getScreen()).onButtonUp(lastPress);
			lastPress = Keys.UNKNOWN;
		}
	}

	public Level getLevel() {
		return level;
	}

	public Episode getEpisode() {
		return episode;
	}

	public InventoryCharacter getCharacter() {
		return character;
	}

	public int getSide() {
		return side;
	}

	protected void startGame () {
	}

	/** switches to newscreen and fades it in, while oldStage keeps being rendered until the fade is done.
	 * @param oldStage the screen you leave
	 * @param newscreen the screen you enter (name instead of reference)
	 */
	public void fadeOver(StagedScreen oldStage, String newscreen) {
		this.oldStage = oldStage;
		startScreen(newscreen);
		((StagedScreen) getScreen()).getStage().getRoot().setColor(0, 0, 0, 0);
		((StagedScreen) getScreen()).getStage().getRoot().addAction(Actions.sequence(Actions.fadeIn(1), Actions.run(new Runnable(){

			@Override
			public void run() {
				// Restores the old screen's root to opaque so it isn't transparent when shown
				// again, and stops render() from drawing it.
				MainGame.this.oldStage.getStage().getRoot().setColor(1, 1, 1, 1);
				MainGame.this.oldStage = null;
			}
		})));
	}

	/** will add an invisible actor to the stage, which gets visible */
	public void fadeOut(Stage stage) {
		final Image fader = new Image(black);
		fader.setWidth(stage.getWidth());
		fader.setHeight(stage.getHeight());
		Color color = fader.getColor();
		// Starts transparent and fades to black in 1 second. This fader is never removed, so the
		// stage stays covered.
		color.a = 0;
		fader.setColor(color);
		fader.addAction(Actions.fadeIn(1));
		stage.addActor(fader);
	}

	/** will add a visible actor to the stage, which gets invisible and is removed afterwards */
	public void fadeIn (final Stage stage) {
		final Image fader = new Image(black);
		fader.setWidth(stage.getWidth());
		fader.setHeight(stage.getHeight());
		Color color = fader.getColor();
		// Starts black, fades out in 1 second and removes itself.
		color.a = 1;
		fader.setColor(color);
		fader.addAction(Actions.sequence(Actions.fadeOut(1), Actions.run(new Runnable() {
			@Override
			public void run () {
				fader.remove();
			}
		})));
		stage.addActor(fader);
	}

	/** switches to the requested screen.
	 * @param newScreen one of the names from known screens. if there is no such screen, the menu is shown */
	public void startScreen(String newScreen) {
		this.newscreen = newScreen;
		// Asking for "play" while a play screen is shown keeps that screen. onEnd/onStart are not
		// called, but newscreen is still updated.
		if("play".equals(newScreen) && (screen instanceof PlayScreenInterface))
			return;

		((StagedScreen) screen).onEnd();

		StagedScreen nextScreen = getScreen(newScreen);
		// error case: Wrong screen name called
		if (nextScreen == null) {
			debugLog("Could find screen "+newScreen);
			// An unknown name shows the menu, but startGame() then isn't called, because that
			// check uses the requested name.
			nextScreen = getScreen("menu");
		}
		nextScreen.onStart();
		setScreen(nextScreen);

		if ("menu".equals(newScreen)) {
			startGame();
		}
	}

	@Override
	public void render() {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		/* remember what's been clicked */
		if (Gdx.input.isKeyJustPressed(Keys.DOWN)) {
			pressedKey(Keys.DOWN);
		} else if (Gdx.input.isKeyJustPressed(Keys.UP)) {
			pressedKey(Keys.UP);
		} else if (Gdx.input.isKeyJustPressed(Keys.LEFT)) {
			pressedKey(Keys.LEFT);
		} else if (Gdx.input.isKeyJustPressed(Keys.RIGHT)) {
			pressedKey(Keys.RIGHT);
		} else if (Gdx.input.isKeyJustPressed(Keys.CENTER)) {
			pressedKey(Keys.CENTER);
		} else if (Gdx.input.isKeyJustPressed(Keys.BUTTON_A)) {
			pressedKey(Keys.BUTTON_A);
		} else if (Gdx.input.isKeyJustPressed(Keys.BUTTON_B)) {
			pressedKey(Keys.BUTTON_B);
		} else if (Gdx.input.isKeyJustPressed(Keys.MEDIA_PLAY_PAUSE)) {
			pressedKey(Keys.MEDIA_PLAY_PAUSE);
		} else {
			unpress();
		}

		// Draws the current screen after the clear. The old stage is drawn on top of it
		// afterwards, without a clear of its own, fading out as the new one fades in.
		super.render(); //important!

		// Stays non-null only until the fade action in fadeOver has finished.
		if(oldStage != null) {
			this.oldStage.getStage().getRoot().getColor().a = 1 - ((StagedScreen) screen).getStage().getRoot().getColor().a;
			this.oldStage.getStage().draw();
		}
	}

	/** scales the given value by the screen's height/width ratio */
	public float calcHeight(float width) {
		// E.g. on a 1920x1080 screen, calcHeight(100) = 100 * 1080 / 1920 = 56.25.
		return (width * ((float) Gdx.graphics.getHeight() / (float) Gdx.graphics.getWidth()));
	}

	/** reads the given internal level file and deserializes it. returns null if it doesn't exist or can't be read */
	public Level loadLevelFile(String filename) {
		FileHandle hand =  Gdx.files.internal(filename);
		if (!hand.exists()) {
			return null;
		}
		try {
			String json = hand.readString();
			// Any read or parse error is logged and turns into null, same as a missing file.
			return ServerComm.getInstance().fromJson(Level.class, json);
		} catch (Exception e) {
			Gdx.app.log(TAG, e.getMessage(), e);
			return null;
		}
	}

	/** returns false for a real level of an auto running episode, otherwise the flag set by setCanStop */
	public boolean canStop() {
		// The ternary binds looser than &&, so the whole chain is the condition. A level with id
		// <= 0, or no level or episode, falls through to jumpNRun.
		return (getLevel() != null && getLevel().id > 0 && getEpisode() != null && getEpisode().autoRun ? false : jumpNRun);
	}

	public void setCanStop(boolean jumpNRun) {
		this.jumpNRun = jumpNRun;
	}

	protected abstract StagedScreen getScreen(String newScreen);

	/** convenience method for converting i18n keys into localized Strings */
	public String getText(String msgKey) {
		try {
			// A missing key or a failed lookup returns the key itself instead of throwing.
			return getMsg().get(msgKey);
		} catch (Exception ex) {
			return msgKey;
		}
	}

	/** convenience method for converting i18n keys into localized Strings */
	public String getText(String msgKey, String arg) {
		try {
			// The argument fills the {0} placeholder. On failure, the raw key is returned.
			return getMsg().format(msgKey, arg);
		} catch (Exception ex) {
			return msgKey;
		}
	}

    public abstract void startLevel(PvpLevel pvpLevel, MultiplayerManager multi);
    public abstract boolean onInfoBackPressed();
	public abstract boolean onBackPressed();
	public abstract void playExplosion();
	public abstract void playPlop();
	public abstract void playTrampoline();
	public abstract void playMexiLost();
	public abstract void playClick();
	public abstract void debugLog(String string);
	public abstract Sound getSound(int id);
	public abstract void playSound(int id);
    protected abstract void abortPvp();

	/** default implementation does nothing */
	public void pvpOpponentFire(float strength) {
	}

	/** opponent left the match. exit the fight */
	public void pvpOpponentGone() {
		// The current screen must be a StagedScreen. Closing the dialog aborts the match.
		ConfirmationDialog dia = new ConfirmationDialog(this, (StagedScreen) getScreen(), "Oh", "", getMsg().get("opponentFlew"));
		dia.setOnClose(new Runnable() { public void run() { abortPvp(); } });
		dia.show();
	}

    /** opponent declined fight. exit the fight */
    public void pvpDeclined() {
        ConfirmationDialog dia = new ConfirmationDialog(this, (StagedScreen) getScreen(), "Info", "", getMsg().get("opponentDeclined"));
        dia.setOnClose(new Runnable() { public void run() { abortPvp(); } });
        dia.show();
    }

	public void showPvpWaiting() {
		ConfirmationDialog dia = new ConfirmationDialog(this, (StagedScreen) getScreen(), "Info", "", getMsg().get("WaitingForOpponent"));
		// Closing this dialog, e.g. with the withdraw button, aborts the match.
		dia.setButtonText(getMsg().get("withdraw"));
		dia.setOnClose(new Runnable() { public void run() { abortPvp(); }});
		dia.show();
	}

	public String newscreen;
}
