/*
 * Runs a libGDX catapult game: it registers music tracks, queues every texture, particle effect
 * and sound, then builds nine-patches, label styles, frame animations and sound fields from the
 * loaded assets, and installs a controller listener that turns pad buttons and stick deflection
 * into screen key events. Screens are built lazily by name, cached in screenCache, and switched
 * through fadeThenEnd, which fades the current stage and changes screen after one second. Static
 * game data comes from level/proj.json into database, while the player's inventory is JSON stored
 * Base64-encoded in both a local file and a preference behind the callback. Server calls for shop,
 * wheel, challenge and coin grants dim the screen, then move on or show an error dialog, and coins
 * the server did not accept pile up as uncommitted until sendUncommittedCoins succeeds. Order
 * matters: initialize() reads what create() queued, and loadInventory() needs database from
 * initEarly() when no saved inventory exists.
 */
package de.belrivex.thewall;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerAdapter;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.controllers.PovDirection;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.Logger;
import com.galderio.catapultbase.MainGame;
import com.galderio.catapultbase.communication.multiplayer.MultiplayerManager;
import com.galderio.catapultbase.component.ConfirmationDialog;
import com.galderio.catapultbase.component.InternalMusic;
import com.galderio.catapultbase.component.MusicManager;
import com.galderio.catapultbase.component.SoundManager;
import com.galderio.catapultbase.pojo.Background;
import com.galderio.catapultbase.pojo.Decoration;
import com.galderio.catapultbase.pojo.Episode;
import com.galderio.catapultbase.pojo.Floor;
import com.galderio.catapultbase.pojo.FreeProjectiles;
import com.galderio.catapultbase.pojo.GameCharacter;
import com.galderio.catapultbase.pojo.InventoryCharacter;
import com.galderio.catapultbase.pojo.Level;
import com.galderio.catapultbase.pojo.Obstacle;
import com.galderio.catapultbase.pojo.PhysicProjectile;
import com.galderio.catapultbase.pojo.PvpLevel;
import com.galderio.catapultbase.screens.BackListener;
import com.galderio.catapultbase.screens.GameInterface;
import com.galderio.catapultbase.screens.SlideshowScreen;
import com.galderio.catapultbase.screens.StagedScreen;

import de.belrivex.net.Request;
import de.belrivex.net.RequestQueue;
import de.belrivex.net.Response;
import de.belrivex.net.ServerComm;
import de.belrivex.net.VolleyError;
import de.belrivex.thewall.communication.FetchPlayerRequest;
import de.belrivex.thewall.communication.Objects.WheelResponse;
import de.belrivex.thewall.communication.ShopRequest;
import de.belrivex.thewall.communication.TakeChallengeRequest;
import de.belrivex.thewall.communication.WheelRequest;
import de.belrivex.thewall.communication.WinCoinsRequest;
import de.belrivex.thewall.component.GiftDialog;
import de.belrivex.thewall.component.MainBk;
import de.belrivex.thewall.component.NewShopDialog;
import de.belrivex.thewall.component.PromoDialog;
import de.belrivex.thewall.component.Themeing;
import de.belrivex.thewall.pojo.Database;
import de.belrivex.thewall.pojo.Inventory;
import de.belrivex.thewall.pojo.InventoryItem;
import de.belrivex.thewall.pojo.Item;
import de.belrivex.thewall.pojo.ItemHolder;
import de.belrivex.thewall.pojo.ShopArticle;
import de.belrivex.thewall.pojo.ShopInfo;
import de.belrivex.thewall.screens.ChallengeScreen;
import de.belrivex.thewall.screens.CharacterScreen;
import de.belrivex.thewall.screens.InfoScreen;
import de.belrivex.thewall.screens.LoadingScreen;
import de.belrivex.thewall.screens.MenuScreen;
import de.belrivex.thewall.screens.OptionsScreen;
import de.belrivex.thewall.screens.PlayScreen;
import de.belrivex.thewall.screens.PvpScreen;
import de.belrivex.thewall.screens.PvpSelectScreen;
import de.belrivex.thewall.screens.SelectScreen;
import de.belrivex.thewall.screens.SplashScreen;
import de.belrivex.thewall.screens.WheelScreen;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * One instance is shared by all screens and requests: create() stores it in ServerComm.game, and
 * every request, dialog and screen in this class is built with it, so its public fields act as
 * state shared between screens.
 */
public class TheWall extends MainGame implements GameInterface, BackListener, Response.ErrorListener {

	/**
	 * Key into knownMusic; create() registers it and then takes level1music from it, and
	 * initEarly() starts that track looping.
	 */
	public static final String MUSIC_START = "StartMenu_jazzyfrenchy";
	/**
	 * The REWARD_* strings are the only values rewardReason is compared against in rewardForVideo;
	 * REWARD_ITEM is private because only showVideo4Item sets it, together with rewardItem.
	 */
	public static final String REWARD_COINS = "coins";
	private static final String REWARD_ITEM = "rewaitem";
	public static final String REWARD_LEVEL = "levelbonus";
	public static final String REWARD_PROCEED = "proceed";
	public static final String REWARD_RETRYDAILY = "retdai";
	public static final String REWARD_WHEEL = "wheel";
	public static final String REWARD_GIFT = "rewagift";
	/**
	 * Used three ways: as the product id whose price decides whether the promo can appear, as the
	 * preference key whose non-empty value hides it, and as the id consume() matches to grant the
	 * promo articles.
	 */
	public static final String PROMO1 = "jtwpromo";
	protected Themeing theme;
	/**
	 * Platform bridge returned by getGoogleServices(); preferences, volumes, level and episode
	 * progress, videos, prices, uncommitted coins and analytics events all go through it.
	 */
	private final ICallback callback;
	
	public Label.LabelStyle darkLevelStyle;

	public TextureRegion empty;
	public long serverTime;
	/**
	 * Millisecond timestamps; rewardForVideo sets them to one second before the current time for
	 * the retry-daily and wheel rewards.
	 */
	public long nextChallenge;
	public long nextWheel;
	/**
	 * Set from the WheelRequest result just before the wheel screen is faded in.
	 */
	public WheelResponse wheel;
	/**
	 * Null until initEarly() parses level/proj.json; episode lookups, character cycling, fresh
	 * inventories and projectile rewards all read it.
	 */
	public Database database;
	private Inventory inventory;
	public Label.LabelStyle redMenuStyle;
	public InternalMusic level1music;
	public Label.LabelStyle dailyStyle;
	public String challengeid;
	public TextureRegion navoff, navon;
	public Animation<TextureRegion> lizwalk;
	public Animation<TextureRegion> lick;
	public Animation<TextureRegion> stand;
	public Animation<TextureRegion> shout;
	public Animation<TextureRegion> coin;
	public Animation<TextureRegion> volcano;
	/**
	 * Built in initialize() and registered with Controllers; pressKey() also calls its buttonDown
	 * directly with a null controller.
	 */
	protected ControllerAdapter listener;
	/**
	 * Filled when getScreen creates the menu screen, alongside the cached copy in screenCache.
	 */
	public StagedScreen menuScreen;
	private StagedScreen loadingScreen;

	private MusicManager musicManager;
	/**
	 * The Sound fields are assigned in initialize() only when useSound is true and stay null
	 * otherwise; every play method returns early on !useSound before touching them, and stopSounds
	 * checks for null.
	 */
	private Sound yahoo1, yahoo2, yahoo3, ouch1, ouch2, ouch3, ouch4, ouch5, ouch6;
	private Sound sfxhitpolice;
	private Sound sfxhitdog;
	private Sound sfxsmuggler;
	private Sound sfxclick;
	private Sound sfxstar;
	private Sound sfxscore;
	private Sound sfxcata;
	private Sound sfxcrabup;
	private Sound sfxcrabdown;
	private Sound sfxcrabshock;
	private Sound sfxcrabouch;
	private Sound sfxdogeat;
	private Sound sfxpoliceeat;
	private Sound sfxspiderbite;
	private Sound guardsnore1;
	private Sound guardsnore2;
	private Sound guardhit1;
	private Sound guardhit2;
	private Sound guardhit3;
	private Sound guardhit4;
	private Sound hole1;
	private Sound hole2;
	private Sound hole3;
	private Sound water1;
	private Sound water2;
	private Sound water3;
	private Sound reach1;
	private Sound reach2;
	private Sound reach3;
	private Sound boat;
	private Sound sfxexplo;
	private Sound sfxmexilost;
	private Sound sfxreach;
	private Sound sfxflame;
	/**
	 * Name of the last track started by a playMusic overload; playMusic(String) skips a repeat of
	 * it and playMenuMusic checks its prefix.
	 */
	private String lastPlayed;
	/**
	 * Screen name to open after the info screen; set by openInfo, read through getAfterInfo and
	 * cleared once onInfoBackPressed has scheduled the switch.
	 */
	private String afterInfo;
	public int lastLost;
	/**
	 * Written by showVideo before a rewarded video starts and read later by rewardForVideo to pick
	 * the reward.
	 */
	public String rewardReason;
	/**
	 * Projectile id granted for REWARD_ITEM; set by showVideo4Item.
	 */
	private int rewardItem;
	public boolean requireCatapultGift = false;

	public NinePatchDrawable poster,diamondBack, textballoon;
	private NinePatchDrawable panel;
	public NinePatchDrawable btnback;
	public int lastEpisode, lastLevel;
	public int levelBonus;
	/**
	 * Built inside addPromo's posted runnable; consume() grants these articles when the promo
	 * purchase is consumed, and does nothing for the promo while this is still null.
	 */
	private List<ShopArticle> promoArticles;
	public ShopInfo shopData;
	public int teamtotal;
	public int teamside1;

	private SplashScreen splashScreen;
	/**
	 * Lets canStop() read the "jumpnrun" preference once per run and rely on the base class value
	 * afterwards.
	 */
	private boolean canJumpStored = false;
	
	/**
	 * Static switch read in create() when deciding whether to queue sound files, and at the start
	 * of each play method.
	 */
	public static boolean useSound = true;
	/**
	 * Static, so it lasts for the process; addPromo skips the automatic promo once it is set
	 * unless a caller passes an onClose callback.
	 */
	public static boolean promoShown = false;
	
	public static final String COIN100000 = "jtw100000";
	public static final String COIN15000 = "jtw15000";
	public static final String COIN1000 = "jtw1000";
	public static final String COIN5000 = "jtw5000";
	public static final String COIN100 = "jtw100";
	public static final String NOADS = "jtwnoads";
	public static boolean doDebug = false;
	public static final String TAG = "THEWALL";
	/**
	 * Overwrites the static tag in MainGame with this class's TAG.
	 */
	public TheWall(ICallback callback) {
		this.callback = callback;
		MainGame.TAG = TAG;
	}
	
	/**
	 * Prints memory status
	 */
	public void printAnalytics() {
		final Runtime r = Runtime.getRuntime();
		// Each figure is integer-divided by 1024*1024 and so truncated to whole megabytes, e.g.
		// 1,572,864 bytes prints as 1.
		Gdx.app.log(TAG, "\n***** Heap utilization statistics [MB] *****\n");
		Gdx.app.log(TAG, "Total Memory: "+ r.totalMemory()/(1024*1024));
		Gdx.app.log(TAG, "Free Memory: "+r.freeMemory()/(1024*1024));
		Gdx.app.log(TAG, "Used Memory: "+(r.totalMemory()-r.freeMemory())/(1024*1024));
		Gdx.app.log(TAG, "Max Memory: "+r.maxMemory()/(1024*1024));
		Gdx.app.log(TAG, "Gdx Java Heap: "+Gdx.app.getJavaHeap()/(1024*1024));
		Gdx.app.log(TAG, "Gdx Native Heap: "+Gdx.app.getNativeHeap()/(1024*1024));
	}
	
	@Override
	public void create() {
		// The base setup runs first; everything below uses the inherited manager and knownMusic.
		super.create();

		if (doDebug) {
			manager.getLogger().setLevel(Logger.DEBUG);
		}
		// Static back-reference used by the networking code to reach this instance.
		ServerComm.game = this;
		Gdx.app.log(TAG, "Starting Jump The Wall");

		theme = new Themeing();
		// loadMusic only registers an InternalMusic for sfx/<name>.ogg in knownMusic; the name,
		// spaces included, must match exactly what playMusic callers later pass.
		loadMusic("Level_bordernoise_1_kd1865p7");
		loadMusic("Level_bordernoise_2_ kd1865p7");
		loadMusic("Level_bordernoise_dog_3_kd1865p7");
		loadMusic("Level - desert, quiet water, sheep, river 2 - 390181");
		loadMusic("Level - desert, quiet, with wind 1 - 104320");
		loadMusic("Level - desert, quiet, with wind 2 - 104320");
		loadMusic("Special Level (daily level) - Mischief Maker");
		loadMusic("Special Level (time pressure) - Run Amok");
		loadMusic("ReturnMenu_funnysong1");
		loadMusic("ReturnMenu_funnysong2");
		loadMusic("ReturnMenu_funnysong3");
		loadMusic(MUSIC_START);
		loadMusic("WIN_Mexico_Mariachi_Snooze");
		loadMusic("WIN_USA_Cowboy_Sting");
		//Episode 2 songs
		loadMusic("EP2_Level_LowWind1_360579");
		loadMusic("EP2_Level_LowWind2_198890");
		loadMusic("EP2_Level_VariableWind_63790");
		loadMusic("EP2_Level_VeryWindy_331226");
		loadMusic("EpisodeEndv1_The Show Must Be Go");
		loadMusic("EpisodeEndv2_Waunobe March");
		// Must follow the loadMusic(MUSIC_START) call above; looking the key up earlier would
		// leave level1music null.
		level1music = knownMusic.get(MUSIC_START);
		// The queue has to exist before any request is sent, since add(Request) hands requests
		// straight to it.
		mRequestQueue = ServerComm.getInstance().newRequestQueue(this);
		// The splash screen is shown while the loads queued below run in the background.
		setScreen(getSplashScreen());
		
		TextureLoader.TextureParameter parm = new TextureLoader.TextureParameter();
		parm.format = Pixmap.Format.RGBA8888;
		
		if (doDebug) printAnalytics();
		// manager.load only queues a file; nothing here is usable until loading has finished, and
		// initialize() later reads many of these paths back.
		manager.load("data/selector.png", Texture.class);
		manager.load("data/button.png", Texture.class);
		manager.load("data/modal-mask_01.png", Texture.class);
		manager.load("data/modal-mask_02.png", Texture.class);
		manager.load("data/layersky.png", Texture.class);
		manager.load("data/Sign_1.png", Texture.class);
		manager.load("data/Skeleton.png", Texture.class);
		manager.load("data/Grass1.png", Texture.class);
		manager.load("data/white_selector.png", Texture.class);
		manager.load("data/wall.png", Texture.class);
		manager.load("data/sombrero.png", Texture.class);
		manager.load("data/circle.png", Texture.class);
		manager.load("data/arrow.png", Texture.class);
		manager.load("data/lock.png", Texture.class);

		manager.load("data/tomato.party", ParticleEffect.class);
		manager.load("data/feathers.party", ParticleEffect.class);
		manager.load("data/pumpkin.party", ParticleEffect.class);
		manager.load("data/sand.party", ParticleEffect.class);
		manager.load("data/stars.party", ParticleEffect.class);
		manager.load("data/water.party", ParticleEffect.class);
		manager.load("data/fire.party", ParticleEffect.class);
		manager.load("data/episodewon.party", ParticleEffect.class);
		manager.load("data/chips.party", ParticleEffect.class);
		manager.load("data/splash.party", ParticleEffect.class);
		manager.load("data/megarun.party", ParticleEffect.class);
		manager.load("data/megajump.party", ParticleEffect.class);
		manager.load("data/coins.party", ParticleEffect.class);
		manager.load("data/particle.png", Texture.class);

		manager.load("data/level_diamond_off.png", Texture.class);
		manager.load("data/level_diamond_on.png", Texture.class);
		manager.load("data/level_diamond.png", Texture.class);
		manager.load("data/sky_home.png", Texture.class);
		manager.load("data/sand_cactus.png", Texture.class);
		manager.load("data/Cloud_home.png", Texture.class);
		manager.load("data/diaback.png", Texture.class);
		manager.load("data/pre-game_bg.png", Texture.class);
		// The bound is exclusive, so this queues pre-game_01 through pre-game_07; the "0"+i
		// pattern only works for single-digit indices.
		for (int i=1;i<8;i++) {
			manager.load("data/pre-game_0"+i+".png", Texture.class);
		}
		manager.load("data/episodes_box_bk.png", Texture.class);

		manager.load("data/info_2-droolians.png", Texture.class);
		manager.load("data/info_3-droolians.png", Texture.class);
		manager.load("data/info_bomb.png", Texture.class);
		manager.load("data/info_burrito.png", Texture.class);
		manager.load("data/info_chili.png", Texture.class);
		manager.load("data/info_hamburger.png", Texture.class);
		manager.load("data/info_hot-dog.png", Texture.class);
		manager.load("data/info_ships.png", Texture.class);
		manager.load("data/info_stone.png", Texture.class);
		manager.load("data/info_taco.png", Texture.class);
		manager.load("data/info_tnt.png", Texture.class);
		manager.load("data/pj_bone.png", Texture.class);
		manager.load("data/pj_hot-dog.png", Texture.class);
		manager.load("data/pj_pumpkin.png", Texture.class);
		manager.load("data/pj_stone.png", Texture.class);
		manager.load("data/pj_tnt.png", Texture.class);
		manager.load("data/pj_tomato.png", Texture.class);
		manager.load("data/food_chips.png", Texture.class);
		manager.load("data/food_hamburger.png", Texture.class);
		manager.load("data/food_soda.png", Texture.class);

		manager.load("data/shop_coin.png", Texture.class);
		manager.load("data/shop_coins-topo.png", Texture.class);
		manager.load("data/shop_coins_100.png", Texture.class);
		manager.load("data/shop_coins_500.png", Texture.class);
		manager.load("data/shop_coins-bag_1200.png", Texture.class);
		manager.load("data/shop_coins-bag_2500.png", Texture.class);

		manager.load("data/free_stamp.png", Texture.class);
		manager.load("data/shop_2_buy-coins.png", Texture.class);
		manager.load("data/shop_2_projectailes.png", Texture.class);
		manager.load("data/shop_2_row.png", Texture.class);
		manager.load("data/shop_2_special-items.png", Texture.class);
		manager.load("data/shop_coins.png", Texture.class);
		manager.load("data/ic_shop_mega-jump.png", Texture.class);
		manager.load("data/ic_shop_mega-run.png", Texture.class);
		manager.load("data/ic_shop_radar-aim.png", Texture.class);
		manager.load("data/ic_shop_stop-fan.png", Texture.class);

		manager.load("data/wheel_disabled.png", Texture.class);
		manager.load("data/finger.png", Texture.class);
		manager.load("data/Text-balloon.png", Texture.class);

		// Loops with "i<3" queue frames 01 and 02, "i<4" frames 01 to 03, and so on.
		for (int i=1;i<3;i++) {
			manager.load("data/home_droolian_blink of eyes_0"+i+".png", Texture.class);
			manager.load("data/home_droolian_wave-hand_0"+i+".png", Texture.class);
		}
		for (int i=1;i<4;i++) {
			manager.load("data/home_droolian_deep-breath_0"+i+".png", Texture.class);
		}
		for (int i=1;i<5;i++) {
			manager.load("data/home_droolian_licking_0"+i+".png", Texture.class);
		}

		manager.load("data/level-lost-bk.png", Texture.class);
		manager.load("data/level-won-bk_0stars.png", Texture.class);
		// Win and lose portraits for characters 1 to 8.
		for (int i=1;i<9;i++) {
			manager.load("data/level_char_"+i+"-lose.png", Texture.class);
			manager.load("data/level_char_"+i+"-win.png", Texture.class);
		}

		manager.load("data/won_coin.png", Texture.class);
		manager.load("data/chips_pack.png", Texture.class);
		manager.load("data/chips.png", Texture.class);
		manager.load("data/tnt_01.png", Texture.class);
		manager.load("data/text-ballon.png", Texture.class);
		manager.load("data/bridge_01.png", Texture.class);
		manager.load("data/bridge_02.png", Texture.class);
		manager.load("data/catapult_mexico_01_base.png", Texture.class);
		manager.load("data/catapult_mexico_01_arm.png", Texture.class);
		manager.load("data/blue_catapult_usa_arm.png", Texture.class);
		manager.load("data/blue_catapult_usa_base.png", Texture.class);

		manager.load("data/player-vs-player_poster.png", Texture.class);
		manager.load("data/episodes_poster.png", Texture.class);
		manager.load("data/daily-quests_poster.png", Texture.class);
		manager.load("data/diamond.png", Texture.class);

		manager.load("data/share_bar_bg.png", Texture.class);
		manager.load("data/sky.png", Texture.class);
		manager.load("data/white.png", Texture.class);
		manager.load("data/sky-clouds.png", Texture.class);
		manager.load("data/title.png", Texture.class);
		manager.load("data/clouds.png", Texture.class);
		manager.load("data/char1.png", Texture.class);
		manager.load("data/char1s.png", Texture.class);
		manager.load("data/char2.png", Texture.class);
		manager.load("data/char2s.png", Texture.class);
		manager.load("data/char3.png", Texture.class);
		manager.load("data/char3s.png", Texture.class);
		manager.load("data/char4.png", Texture.class);
		manager.load("data/char4s.png", Texture.class);
		manager.load("data/char5.png", Texture.class);
		manager.load("data/char5s.png", Texture.class);
		manager.load("data/char6.png", Texture.class);
		manager.load("data/char6s.png", Texture.class);
		manager.load("data/char7.png", Texture.class);
		manager.load("data/char7s.png", Texture.class);
		manager.load("data/char8.png", Texture.class);
		manager.load("data/char8s.png", Texture.class);

		manager.load("data/star-level_lef.png", Texture.class);
		manager.load("data/star-level_mid.png", Texture.class);
		manager.load("data/star-level_rgt.png", Texture.class);

		manager.load("data/stone_01.png", Texture.class);
		manager.load("data/stone_02.png", Texture.class);
		manager.load("data/tnt.png", Texture.class);
		manager.load("data/bone.png", Texture.class);
		manager.load("data/nuclear-bomb.png", Texture.class);
		manager.load("data/tnt-clock-bomb.png", Texture.class);
		manager.load("data/tomato.png", Texture.class);
		manager.load("data/chili.png", Texture.class);
		manager.load("data/nfl-hat-01.png", Texture.class);
		manager.load("data/cannon-bomb.png", Texture.class);
		manager.load("data/cowboy-hat.png", Texture.class);
		manager.load("data/Mexican-hat-life.png", Texture.class);
		manager.load("data/mexican-hat.png", Texture.class);
		manager.load("data/hotdog.png", Texture.class);
		manager.load("data/cactus-01.png", Texture.class);
		manager.load("data/cactus-02.png", Texture.class);
		manager.load("data/cactus-03.png", Texture.class);
		manager.load("data/cactus-04.png", Texture.class);
		manager.load("data/cactus-05.png", Texture.class);
		manager.load("data/cactus-06-01.png", Texture.class);
		manager.load("data/cactus-07.png", Texture.class);
		manager.load("data/sn-bone-buried.png", Texture.class);
		manager.load("data/sn-buffalo-skull-buried.png", Texture.class);
		manager.load("data/sn-skull-buried.png", Texture.class);
		manager.load("data/shadow.png", Texture.class);
		manager.load("data/wall-01.png", Texture.class);
		manager.load("data/mist-01.png", Texture.class);
		manager.load("data/Cloud_01.png", Texture.class);
		manager.load("data/Cloud_02.png", Texture.class);
		manager.load("data/Cloud_03.png", Texture.class);
		manager.load("data/Cloud_04.png", Texture.class);
		manager.load("data/Cloud_05.png", Texture.class);
		manager.load("data/orange_wall.png", Texture.class);
		manager.load("data/blue_wall.png", Texture.class);
		manager.load("data/me_driver_2.png", Texture.class);
		manager.load("data/me_driver_4.png", Texture.class);
		manager.load("data/me_driver_6.png", Texture.class);
		manager.load("data/me_driver_8.png", Texture.class);
		manager.load("data/me_van.png", Texture.class);
		manager.load("data/me_van_wheels.png", Texture.class);
		manager.load("data/me_van_shadow.png", Texture.class);
		manager.load("data/me_wood_signboard.png", Texture.class);
		manager.load("data/us_driver_1.png", Texture.class);
		manager.load("data/us_driver_3.png", Texture.class);
		manager.load("data/us_driver_5.png", Texture.class);
		manager.load("data/us_driver_7.png", Texture.class);
		manager.load("data/us_van.png", Texture.class);
		manager.load("data/us_van_wheels.png", Texture.class);
		manager.load("data/us_van_shadow.png", Texture.class);
		manager.load("data/us_wood_signboard.png", Texture.class);
		for (int i=1;i<3;i++) {
			manager.load("data/droolian_blinking_0"+i+".png", Texture.class);
		}
		for (int i=1;i<5;i++) {
			manager.load("data/Droolian_flying_0"+i+".png", Texture.class);
		}
		for (int i=1;i<6;i++) {
			manager.load("data/droolian_flash_0"+i+".png", Texture.class);
		}
		for (int i=1;i<4;i++) {
			manager.load("data/droolian_jump-up_0"+i+".png", Texture.class);
		}
		for (int i=1;i<4;i++) {
			manager.load("data/droolian_jump-down_0"+i+".png", Texture.class);
		}
		// Written with "<=4" but queues the same 01 to 04 as the "<5" loops.
		for (int i=1;i<=4;i++) {
			manager.load("data/Droolian_walking_0"+i+".png", Texture.class);
		}
		for (int i=1;i<5;i++) {
			manager.load("data/droolian_lick_0"+i+".png", Texture.class);
		}
		for (int i=1;i<3;i++) {
			manager.load("data/droolian_shout-out_0"+i+".png", Texture.class);
		}
		for (int i=1;i<4;i++) {
			manager.load("data/droolian_stand-by_0"+i+".png", Texture.class);
		}
		// Frames 01 to 09 use the zero-padded name; the next loop covers 10 to 12 without the pad,
		// since "0"+10 would give "010".
		for (int i=1;i<10;i++) {
			manager.load("data/catapulta-0"+i+".png", Texture.class);
		}
		for (int i=10;i<13;i++) {
			manager.load("data/catapulta-"+i+".png", Texture.class);
		}
		manager.load("data/coin-topo.png", Texture.class);
		for (int i=1;i<5;i++) {
			manager.load("data/me_eagle_0"+i+".png", Texture.class);
		}
		for (int i=1;i<5;i++) {
			manager.load("data/us_eagle_0"+i+".png", Texture.class);
		}
		for (int i=1;i<3;i++) {
			manager.load("data/us_eagle_fall_0"+i+".png", Texture.class);
		}
		for (int i=1;i<4;i++) {
			manager.load("data/us_eagle_floor_0"+i+".png", Texture.class);
		}
		for (int i=1;i<5;i++) {
			manager.load("data/dog_sleeping_0"+i+".png", Texture.class);
		}
		for (int i=1;i<5;i++) {
			manager.load("data/dog_dizzy_0"+i+".png", Texture.class);
		}
		for (int i=1;i<4;i++) {
			manager.load("data/dog_eating_0"+i+".png", Texture.class);
		}
		for (int i=1;i<4;i++) {
			manager.load("data/dog_seated_0"+i+".png", Texture.class);
		}
		for (int i=1;i<5;i++) {
			manager.load("data/dog_sniffing-0"+i+".png", Texture.class);
		}
		for (int i=1;i<3;i++) {
			manager.load("data/dog_stand-by_0"+i+".png", Texture.class);
		}
		for (int i=1;i<4;i++) {
			manager.load("data/us_fat_cop_dizziness_0"+i+".png", Texture.class);
		}
		for (int i=1;i<4;i++) {
			manager.load("data/me_smuggler_dizziness_0"+i+".png", Texture.class);
		}
		
		for (int i=1;i<6;i++) {
			manager.load("data/us_fat_cop_eating_0"+i+".png", Texture.class);
		}
		for (int i=1;i<4;i++) {
			manager.load("data/us_fat_cop_sleeping_0"+i+".png", Texture.class);
		}
		// This loop starts at 0, so it queues stand-by_00 to _03; initialize() builds copwait from
		// the same 00-based names.
		for (int i=0;i<4;i++) {
			manager.load("data/us_fat_cop_stand-by_0"+i+".png", Texture.class);
		}
		for (int i=1;i<5;i++) {
			manager.load("data/us_fat_cop_walking_0"+i+".png", Texture.class);
		}
		for (int i=1;i<4;i++) {
			manager.load("data/me_smuggler_sleeping_0"+i+".png", Texture.class);
		}
		for (int i=1;i<6;i++) {
			manager.load("data/me_smuggler_eating_0"+i+".png", Texture.class);
		}
		// Also 0-based, queueing smuggler stand-by frames 00 to 03 for smuggwait.
		for (int i=0;i<4;i++) {
			manager.load("data/me_smuggler_stand-by_0"+i+".png", Texture.class);
		}
		for (int i=1;i<5;i++) {
			manager.load("data/me_smuggler_walking_0"+i+".png", Texture.class);
		}
		manager.load("data/us_fat_cop_hit.png", Texture.class);
		manager.load("data/me_smuggler_hit.png", Texture.class);

		for (int i=1;i<3;i++) {
			manager.load("data/crab_bite_0"+i+".png", Texture.class);
		}
		for (int i=1;i<7;i++) {
			manager.load("data/crab_bury_0"+i+".png", Texture.class);
		}
		for (int i=1;i<3;i++) {
			manager.load("data/crab_walking_0"+i+".png", Texture.class);
		}
		manager.load("data/spider_thread.png", Texture.class);
		manager.load("data/piece-of-rope.png", Texture.class);
		manager.load("data/st_pulley_02.png", Texture.class);
		manager.load("data/st_pulley_03.png", Texture.class);
		manager.load("data/st_pulley_04.png", Texture.class);
		manager.load("data/st_pulley_05.png", Texture.class);
		for (int i=1;i<4;i++) {
			manager.load("data/spider_0"+i+".png", Texture.class);
		}
		for (int i=1;i<5;i++) {
			manager.load("data/me_flag_0"+i+".png", Texture.class);
			manager.load("data/us_flag_0"+i+".png", Texture.class);
		}
		manager.load("data/flag-mast.png", Texture.class);
		manager.load("data/me_flag_down_big.png", Texture.class);
		manager.load("data/me_flag_down_small.png", Texture.class);
		manager.load("data/us_flag_down_big.png", Texture.class);
		manager.load("data/us_flag_down_small.png", Texture.class);
		manager.load("data/me_food_corn.png", Texture.class);
		manager.load("data/me_food_margarita.png", Texture.class);
		manager.load("data/me_food_taco.png", Texture.class);
		manager.load("data/us_food_chips.png", Texture.class);
		manager.load("data/us_food_hamburger.png", Texture.class);
		manager.load("data/us_food_soda.png", Texture.class);
		manager.load("data/boat_sailing_01.png", Texture.class);
		manager.load("data/boat_sailing_02.png", Texture.class);
		manager.load("data/boat_sailing_03.png", Texture.class);
		manager.load("data/boat_stoped_01.png", Texture.class);
		manager.load("data/boat_stoped_02.png", Texture.class);
		manager.load("data/boat_stoped_03.png", Texture.class);
		manager.load("data/road-sand.png", Texture.class);
		manager.load("data/road-tar_01.png", Texture.class);
		manager.load("data/road-tar_02.png", Texture.class);
		manager.load("data/episode_box.png", Texture.class);
		manager.load("data/poster_.png", Texture.class);
		manager.load("data/episode_filter_lock.png", Texture.class);
		manager.load("data/star_levels.png", Texture.class);
		manager.load("data/levels_lock.png", Texture.class);
		manager.load("data/levels_stars_0.png", Texture.class);
		manager.load("data/levels_stars_1.png", Texture.class);
		manager.load("data/levels_stars_2.png", Texture.class);
		manager.load("data/levels_stars_3.png", Texture.class);
		manager.load("data/road.png", Texture.class);
		manager.load("data/us_fat_cop.png", Texture.class);
		manager.load("data/droolian_falling-down.png", Texture.class);
		manager.load("data/droolian_hat.png", Texture.class);
		manager.load("data/droolian-hit.png", Texture.class);
		manager.load("data/splash.png", Texture.class);
		
		manager.load("data/ic_no-ads.png", Texture.class);
		manager.load("data/ic_super-bonus.png", Texture.class);
		
	    manager.load("data/passport_01.png", Texture.class);
	    manager.load("data/passport_02.png", Texture.class);
	    manager.load("data/passport_02A.png", Texture.class);
	    manager.load("data/passport_02B.png", Texture.class);
	    manager.load("data/passport_03A.png", Texture.class);
	    manager.load("data/passport_03B.png", Texture.class);
	    manager.load("data/passport_04.png", Texture.class);
	    manager.load("data/passport_05.png", Texture.class);
	    manager.load("data/episodes_unavailable_stamps.png", Texture.class);

		// Queues barfg_00 through barfg_08.
		for (int i=0;i<9;i++) {
			manager.load("data/barfg_0"+i+".png", Texture.class);
		}
		for (int i=1;i<8;i++) {
			manager.load("data/catapulta-spoon_0"+i+".png", Texture.class);
		}
		for (int i=1;i<8;i++) {
			manager.load("data/catapulta_0"+i+".png", Texture.class);
		}
		// Starts at 3, so only catapulta-wheel_03 to _07 are queued.
		for (int i=3;i<8;i++) {
			manager.load("data/catapulta-wheel_0"+i+".png", Texture.class);
		}
		for (int i=1;i<4;i++) {
			manager.load("data/droolian_clash-wall_0"+i+".png", Texture.class);
		}
		for (int i=1;i<3;i++) {
			manager.load("data/droolian_up-down_stairs_0"+i+".png", Texture.class);
		}
		for (int i=1;i<7;i++) {
			manager.load("data/droolian_hit_0"+i+".png", Texture.class);
		}
		// Runs once, queueing the single frame falling-dow_01.
		for (int i=1;i<2;i++) {
			manager.load("data/falling-dow_0"+i+".png", Texture.class);
		}
		for (int i=1;i<7;i++) {
			manager.load("data/volcano_smoke_0"+i+".png", Texture.class);
		}

		manager.load("data/dark-filter.png", Texture.class);
		
		manager.load("data/spaceship_cabin.png", Texture.class);
		manager.load("data/spaship_lleft-eg.png", Texture.class);
		manager.load("data/spaship_mid-leg.png", Texture.class);
		manager.load("data/spaship_right-eg.png", Texture.class);
		manager.load("data/spaceship_shadow.png", Texture.class);

		manager.load("data/bt_appcoin.png", Texture.class);
		manager.load("data/bt_coins.png", Texture.class);
		manager.load("data/bt_free-video.png", Texture.class);

		manager.load("data/pop-up-screen.png", Texture.class);

		manager.load("data/timer.png", Texture.class);
		manager.load("data/timer-circular.png", Texture.class);
		
		// Sound files are queued only when useSound is true at this point; initialize() fetches
		// them back under the same flag.
		if (useSound) {
		    manager.load("sfx/hit.wav", Sound.class);
		    manager.load("sfx/boink.ogg", Sound.class);
		    manager.load("sfx/click.ogg", Sound.class);
		    manager.load("sfx/wallhit.ogg", Sound.class);
		    manager.load("sfx/acmesiren.ogg", Sound.class);
		    manager.load("sfx/explosion.mp3", Sound.class);
		    manager.load("sfx/star.ogg", Sound.class);
		    manager.load("sfx/collected.wav", Sound.class);
		    manager.load("sfx/mexilost.wav", Sound.class);
		    manager.load("sfx/reach.ogg", Sound.class);
		    manager.load("sfx/water.ogg", Sound.class);
		    manager.load("sfx/Droolian_flying_yahoo_1_209737.ogg", Sound.class);
		    manager.load("sfx/Droolian_flying_yahoo_2_209740.ogg", Sound.class);
		    manager.load("sfx/Droolian_flying_yahoo_3_209739.ogg", Sound.class);
		    manager.load("sfx/Catapult_2_10333.ogg", Sound.class);
		    manager.load("sfx/Droolian_river_splash_1_352098.ogg", Sound.class);
		    manager.load("sfx/Droolian_river_splash_2_352100.ogg", Sound.class);
		    manager.load("sfx/Droolian_river_splash_3_352105.ogg", Sound.class);
		    manager.load("sfx/Droolian_Hit_Dog_1_144702.ogg", Sound.class);
		    manager.load("sfx/Droolian_Hit_Police_1_144702.ogg", Sound.class);
		    manager.load("sfx/Droolian_Hit_Smuggler_1.ogg", Sound.class);
		    manager.load("sfx/Droolian_Ouch_1_44428.ogg", Sound.class);
		    manager.load("sfx/Droolian_Ouch_2_331938.ogg", Sound.class);
		    manager.load("sfx/Droolian_Ouch_3_331938.ogg", Sound.class);
		    manager.load("sfx/Droolian_Ouch_4_331938.ogg", Sound.class);
		    manager.load("sfx/Droolian_Ouch_5_234039.ogg", Sound.class);
		    manager.load("sfx/Droolian_Ouch_6_234039.ogg", Sound.class);
		    manager.load("sfx/Win_reach_Car_First_369522.ogg", Sound.class);
		    manager.load("sfx/Win_reach_Car_First_Last_369522.ogg", Sound.class);
		    manager.load("sfx/Win_reach_Car_First_Intermediate_369522.ogg", Sound.class);
	
		    manager.load("sfx/Droolian_falling_hole_1.ogg", Sound.class);
		    manager.load("sfx/Droolian_falling_hole_2.ogg", Sound.class);
		    manager.load("sfx/Droolian_falling_hole_3.ogg", Sound.class);
		    manager.load("sfx/Win_Boat_departing.ogg", Sound.class);
		    manager.load("sfx/Opponent_hit_by_object_1.ogg", Sound.class);
		    manager.load("sfx/Opponent_hit_by_object_2.ogg", Sound.class);
		    manager.load("sfx/Opponent_hit_by_object_3.ogg", Sound.class);
		    manager.load("sfx/Opponent_hit_by_object_4.ogg", Sound.class);
	
		    manager.load("sfx/Guard_snoring_1.ogg", Sound.class);
		    manager.load("sfx/Guard_snoring_2.ogg", Sound.class);
	
		    manager.load("sfx/CrabIn_407533.ogg", Sound.class);
		    manager.load("sfx/CrabOut_407533.ogg", Sound.class);
		    manager.load("sfx/CrabShock_19487.ogg", Sound.class);
		    manager.load("sfx/CrabShock_Ouch_19487.ogg", Sound.class);
		    manager.load("sfx/DogEating_367127.ogg", Sound.class);
		    manager.load("sfx/PoliceEating_124794.ogg", Sound.class);
		    manager.load("sfx/SpiderBite_395395.ogg", Sound.class);
		    manager.load("sfx/BarrelFire_176724.ogg", Sound.class);
		}
		if (theme != null)
			theme.init(this);
		if (doDebug) Gdx.app.log(TAG, "Finished create");
	}

	public void initEarly() {
		if (useSound) {
			getMusicManager().play(level1music, true);
		}
		// lastPlayed is not updated by this play call. The stored side preference defaults to "0";
		// a non-numeric stored value would throw NumberFormatException here, outside the try
		// below.
		side = Integer.parseInt(getGoogleServices().getPrefValue("side", "0"));

		// When the file is missing, database keeps its previous value, which is null on the first
		// call.
		FileHandle f = Gdx.files.internal("level/proj.json");
		if (f.exists()) {
			try {
				Json j = new Json();
				// setElementType tells libGDX Json which class to build for the elements of each
				// collection field, because generic element types are not available when
				// reflecting.
				j.setElementType(Database.class, "projectiles", PhysicProjectile.class);
				j.setElementType(Database.class, "episodes", Episode.class);
				j.setElementType(Database.class, "pvpepisodes", Episode.class);
				j.setElementType(Database.class, "characters", GameCharacter.class);
				j.setElementType(Episode.class, "background", Background.class);
				j.setElementType(Database.class, "items", Item.class);
				database = j.fromJson(Database.class, f.readString());
				// Each episode gets its progress from the callback and a localized name under
				// "episode"+id; any exception from that lookup keeps the name read from the JSON.
				for (Episode e : database.episodes) {
					getGoogleServices().fill(e);
					try {
						e.name = getMsg().get("episode" + e.id);
					} catch (Exception ignored) {
					}
				}
				// The first episode is always unlocked whatever fill() reported; with an empty
				// episode list this throws and is caught below.
				database.episodes.get(0).locked = false;
			} catch (Exception e) {
				Gdx.app.log(TAG, e.getMessage(),e);
			}
		}
		// Comes after the database parse because a fresh inventory is seeded with
		// database.createChar.
		loadInventory();
		if (doDebug) Gdx.app.log(TAG, "Finished early init");
	}

	@Override
	public void initialize() {
		if (doDebug) Gdx.app.log(TAG, "Starting initialize");
		// The inherited fields read below (buttons, font, levelfnt, animations and the animation
		// fields) are used only after the base initialization has run.
		super.initialize();
		if (doDebug) {
			Gdx.app.log(TAG, "After Loading");
			printAnalytics();
		}
		navoff = buttons.findRegion("nav_dots_normal-01");
		navon = buttons.findRegion("nav_dots_on-01.png");

		// NinePatch takes left, right, top and bottom border sizes; here 41 pixels on each side
		// and 3 on top and bottom stay fixed and only the middle stretches.
		selector = new NinePatchDrawable(new NinePatch(tr("selector"), 41, 41, 3, 3));
		textballoon = new NinePatchDrawable(new NinePatch(tr("text-ballon"), 107, 20, 20, 20));

		button = new NinePatchDrawable(new NinePatch(tr("btn_lrg_empty"), 11, 11, 5, 5));
		barbg = tr("share_bar_bg");

		diaback = new NinePatchDrawable(new NinePatch(tr("diaback"), 20, 20, 20, 20));

		// The poster keeps 53 px left, 130 px right, 46 px top and 75 px bottom fixed.
		poster = new NinePatchDrawable(new NinePatch(tr("poster_"), 53, 130, 46, 75));
		diamondBack = new NinePatchDrawable(new NinePatch(tr("nb_diamond"), 35, 100, 35, 35));
		empty = tr("btn_empty");
		// Color components are 0 to 1, so (1, .5, .5, 1) is an opaque light red.
		redMenuStyle = new Label.LabelStyle(font, new Color(1f, .5f, .5f, 1f));

		levelStyle = new Label.LabelStyle(levelfnt, new Color(1f, 1f, 1f, 1f));

		dailyStyle = new Label.LabelStyle(levelfnt, new Color(0f, .58f, .85f, 1f));

		darkLevelStyle = new Label.LabelStyle(levelfnt, new Color(.1f, .1f, .1f, 1f));

		if (doDebug) Gdx.app.log(TAG, "Starting initialize textures");
		// Four frames at 0.07 s each give a 0.28 s loop; the frame names are built 1-based from
		// the 0-based index.
		TextureRegion[] mexiflyaFrames = new TextureRegion[4];
		for (int i=0;i<mexiflyaFrames.length;i++) {
			mexiflyaFrames[i] = tr("Droolian_flying_0" + (i + 1));
		}
		mexiflya = new Animation<TextureRegion>(0.07f, mexiflyaFrames);
		mexiflya.setPlayMode(Animation.PlayMode.LOOP);

		TextureRegion[] mexiwalkFrames = new TextureRegion[4];
		for (int i=0;i<mexiwalkFrames.length;i++) {
			mexiwalkFrames[i] = tr("Droolian_walking_0" + (i + 1));
		}
		mexiwalk = new Animation<TextureRegion>(0.07f, mexiwalkFrames);
		mexiwalk.setPlayMode(Animation.PlayMode.LOOP);

		TextureRegion[] mexijumpuFrames = new TextureRegion[3];
		for (int i=0;i<mexijumpuFrames.length;i++) {
			mexijumpuFrames[i] = tr("droolian_jump-up_0" + (i + 1));
		}
		mexijumpu = new Animation<TextureRegion>(0.07f, mexijumpuFrames);
		// NORMAL plays the frames once and then holds the last one, unlike the looping modes.
		mexijumpu.setPlayMode(Animation.PlayMode.NORMAL);

		TextureRegion[] mexijumpdFrames = new TextureRegion[3];
		for (int i=0;i<mexijumpdFrames.length;i++) {
			mexijumpdFrames[i] = tr("droolian_jump-down_0" + (i + 1));
		}
		mexijumpd = new Animation<TextureRegion>(0.07f, mexijumpdFrames);
		mexijumpd.setPlayMode(Animation.PlayMode.NORMAL);

		TextureRegion[] mexiflashFrames = new TextureRegion[5];
		for (int i=0;i<mexiflashFrames.length;i++) {
			mexiflashFrames[i] = tr("droolian_flash_0" + (i + 1));
		}
		mexiflash = new Animation<TextureRegion>(0.07f, mexiflashFrames);
		mexiflash.setPlayMode(Animation.PlayMode.LOOP);
		
		TextureRegion[] bird1flyFrames = new TextureRegion[4];
		for (int i=0;i<bird1flyFrames.length;i++) {
			bird1flyFrames[i] = tr("me_eagle_0" + (i + 1));
		}
		bird1fly = new Animation<TextureRegion>(0.07f, bird1flyFrames);
		// LOOP_PINGPONG plays 01, 02, 03, 04, 03, 02 and back to 01 rather than jumping from 04 to
		// 01.
		bird1fly.setPlayMode(Animation.PlayMode.LOOP_PINGPONG);

		TextureRegion[] bird2flyFrames = new TextureRegion[4];
		for (int i=0;i<bird2flyFrames.length;i++) {
			bird2flyFrames[i] = tr("us_eagle_0" + (i + 1));
		}
		bird2fly = new Animation<TextureRegion>(0.07f, bird2flyFrames);
		bird2fly.setPlayMode(Animation.PlayMode.LOOP_PINGPONG);

		TextureRegion[] bird2fallFrames = new TextureRegion[2];
		for (int i=0;i<bird2fallFrames.length;i++) {
			bird2fallFrames[i] = tr("us_eagle_fall_0" + (i + 1));
		}
		bird2fall = new Animation<TextureRegion>(0.07f, bird2fallFrames);
		bird2fall.setPlayMode(Animation.PlayMode.LOOP_PINGPONG);

		TextureRegion[] bird2floorFrames = new TextureRegion[3];
		for (int i=0;i<bird2floorFrames.length;i++) {
			bird2floorFrames[i] = tr("us_eagle_floor_0" + (i + 1));
		}
		// Three frames at 0.25 s play once over 0.75 s and then hold the last frame.
		bird2floor = new Animation<TextureRegion>(0.25f, bird2floorFrames);
		bird2floor.setPlayMode(Animation.PlayMode.NORMAL);

		TextureRegion[] oilflameFrames = new TextureRegion[4];
		for (int i=0;i<oilflameFrames.length;i++) {
			oilflameFrames[i] = tr(animations, "oil-flame_0" + (i + 1));
		}
		oilflame = new Animation<TextureRegion>(0.12f, oilflameFrames);
		oilflame.setPlayMode(Animation.PlayMode.LOOP);

		TextureRegion[] floorsplashFrames = new TextureRegion[4];
		for (int i=0;i<floorsplashFrames.length;i++) {
			floorsplashFrames[i] = tr(animations, "splash-on-floor_0" + (i + 1));
		}
		floorsplash = new Animation<TextureRegion>(0.12f, floorsplashFrames);
		floorsplash.setPlayMode(Animation.PlayMode.NORMAL);

		TextureRegion[] watersplashFrames = new TextureRegion[8];
		for (int i=0;i<watersplashFrames.length;i++) {
			watersplashFrames[i] = tr(animations, "water_splash_0" + (i + 1));
		}
		watersplash = new Animation<TextureRegion>(0.12f, watersplashFrames);
		watersplash.setPlayMode(Animation.PlayMode.NORMAL);

		TextureRegion[] explosionFrames = new TextureRegion[9];
		for (int i=0;i<explosionFrames.length;i++) {
			explosionFrames[i] = tr(animations, "explosion_0" + (i + 1));
		}
		explosion = new Animation<TextureRegion>(0.1f, explosionFrames);
		explosion.setPlayMode(Animation.PlayMode.NORMAL);

		TextureRegion[] tomatosplashFrames = new TextureRegion[8];
		for (int i=0;i<tomatosplashFrames.length;i++) {
			tomatosplashFrames[i] = tr(animations, "tomato_splash_0" + (i + 1));
		}
		tomatosplash = new Animation<TextureRegion>(0.12f, tomatosplashFrames);
		tomatosplash.setPlayMode(Animation.PlayMode.NORMAL);

		TextureRegion[] pumpkinsplashFrames = new TextureRegion[5];
		for (int i=0;i<pumpkinsplashFrames.length;i++) {
			pumpkinsplashFrames[i] = tr(animations, "pumpkin_splash_0" + (i + 1));
		}
		pumpkinsplash = new Animation<TextureRegion>(0.12f, pumpkinsplashFrames);
		pumpkinsplash.setPlayMode(Animation.PlayMode.NORMAL);
		
		TextureRegion[] spiderFrames = new TextureRegion[3];
		for (int i=0;i<spiderFrames.length;i++) {
			spiderFrames[i] = tr("spider_0" + (i + 1));
		}
		spider = new Animation<TextureRegion>(0.12f, spiderFrames);
		spider.setPlayMode(Animation.PlayMode.LOOP_PINGPONG);

		spiderThread = tr("spider_thread");
		rope = tr("piece-of-rope");
		fallpulley = tr("st_pulley_02");
		TextureRegion[] pulleyaniFrames = new TextureRegion[3];
		for (int i = 0; i < pulleyaniFrames.length; i++) {
			pulleyaniFrames[i] = tr("st_pulley_0"+(3+i));
		}
		pulleyani = new Animation<TextureRegion>(0.1f, pulleyaniFrames);
		pulleyani.setPlayMode(Animation.PlayMode.NORMAL);

		TextureRegion[] crabbiteFrames = new TextureRegion[2];
		for (int i=0;i<crabbiteFrames.length;i++) {
			crabbiteFrames[i] = tr("crab_bite_0" + (i + 1));
		}
		crabbite = new Animation<TextureRegion>(0.06f, crabbiteFrames);
		crabbite.setPlayMode(Animation.PlayMode.LOOP_PINGPONG);

		TextureRegion[] crabwalkFrames = new TextureRegion[2];
		for (int i=0;i<crabwalkFrames.length;i++) {
			crabwalkFrames[i] = tr("crab_walking_0" + (i + 1));
		}
		crabwalk = new Animation<TextureRegion>(0.08f, crabwalkFrames);
		crabwalk.setPlayMode(Animation.PlayMode.LOOP_PINGPONG);

		TextureRegion[] crabburyFrames = new TextureRegion[6];
		for (int i=0;i<crabburyFrames.length;i++) {
			crabburyFrames[i] = tr("crab_bury_0" + (i + 1));
		}
		crabbury = new Animation<TextureRegion>(0.08f, crabburyFrames);
		crabbury.setPlayMode(Animation.PlayMode.NORMAL);

		TextureRegion[] dogFrames = new TextureRegion[4];
		for (int i=0;i<dogFrames.length;i++) {
			dogFrames[i] = tr("dog_sniffing-0" + (i + 1));
		}
		dog = new Animation<TextureRegion>(0.08f, dogFrames);
		dog.setPlayMode(Animation.PlayMode.LOOP);

		TextureRegion[] dogsleepFrames = new TextureRegion[4];
		for (int i=0;i<dogsleepFrames.length;i++) {
			dogsleepFrames[i] = tr("dog_sleeping_0" + (i + 1));
		}
		dogsleep = new Animation<TextureRegion>(0.07f, dogsleepFrames);
		dogsleep.setPlayMode(Animation.PlayMode.LOOP);

		TextureRegion[] dogsitFrames = new TextureRegion[6];
		// Builds 01, 02, 03 and then appends 03, 02, 01, so the one-shot animation goes down and
		// back up over 6 × 0.13 = 0.78 s.
		for (int i=0;i<3;i++) {
			dogsitFrames[i] = tr("dog_seated_0" + (i + 1));
		}
		dogsitFrames[3] = tr("dog_seated_03");
		dogsitFrames[4] = tr("dog_seated_02");
		dogsitFrames[5] = tr("dog_seated_01");
		dogsit = new Animation<TextureRegion>(0.13f, dogsitFrames);
		dogsit.setPlayMode(Animation.PlayMode.NORMAL);

		TextureRegion[] dogwaitFrames = new TextureRegion[9];
		// i%2+1 alternates the two stand-by frames over nine slots: 01, 02, 01, 02, 01, 02, 01,
		// 02, 01.
		for (int i=0;i<dogwaitFrames.length;i++) {
			dogwaitFrames[i] = tr("dog_stand-by_0" + ((i%2) + 1));
		}
		dogwait = new Animation<TextureRegion>(0.11f, dogwaitFrames);
		dogwait.setPlayMode(Animation.PlayMode.LOOP);

		// Frames 01 to 09 fill indices 0 to 8 and coin_10 is added separately at index 9, because
		// the "0" prefix only suits single digits.
		TextureRegion[] coinFrames = new TextureRegion[10];
		for (int i=1;i<10;i++) {
			coinFrames[i-1] = tr(animations, "coin_0" + i);
		}
		coinFrames[9] = tr(animations, "coin_10");
		coin = new Animation<TextureRegion>(0.12f, coinFrames);
		coin.setPlayMode(Animation.PlayMode.LOOP);

		// Repeated entries act as timing weights: frame 01 shows for 4 × 0.06 = 0.24 s, frames 02
		// and 03 for 0.18 s each.
		TextureRegion[] dizzinessFrames = new TextureRegion[]{
			tr(animations, "dizziness_stars_01"),
			tr(animations, "dizziness_stars_01"),
			tr(animations, "dizziness_stars_01"),
			tr(animations, "dizziness_stars_01"),
			tr(animations, "dizziness_stars_02"),
			tr(animations, "dizziness_stars_02"),
			tr(animations, "dizziness_stars_02"),
			tr(animations, "dizziness_stars_03"),
			tr(animations, "dizziness_stars_03"),
			tr(animations, "dizziness_stars_03"),
		};
		dizziness = new Animation<TextureRegion>(0.06f, dizzinessFrames);
		dizziness.setPlayMode(Animation.PlayMode.LOOP);

		TextureRegion[] copdizziFrames = new TextureRegion[]{
			tr("us_fat_cop_dizziness_01"),
			tr("us_fat_cop_dizziness_02"),
			tr("us_fat_cop_dizziness_03"),
		};
		copdizzi = new Animation<TextureRegion>(0.12f, copdizziFrames);
		copdizzi.setPlayMode(Animation.PlayMode.LOOP_PINGPONG);

		TextureRegion[] dogdizziFrames = new TextureRegion[]{
			tr("dog_dizzy_01"),
			tr("dog_dizzy_02"),
			tr("dog_dizzy_03"),
			tr("dog_dizzy_04"),
		};
		dogdizzi = new Animation<TextureRegion>(0.12f, dogdizziFrames);
		dogdizzi.setPlayMode(Animation.PlayMode.LOOP);

		TextureRegion[] dogeatFrames = new TextureRegion[]{
			tr("dog_eating_01"),
			tr("dog_eating_02"),
			tr("dog_eating_03"),
		};
		dogeat = new Animation<TextureRegion>(0.12f, dogeatFrames);
		dogeat.setPlayMode(Animation.PlayMode.LOOP);

		TextureRegion[] smuggdizziFrames = new TextureRegion[]{
			tr("me_smuggler_dizziness_01"),
			tr("me_smuggler_dizziness_02"),
			tr("me_smuggler_dizziness_03"),
		};
		smuggdizzi = new Animation<TextureRegion>(0.12f, smuggdizziFrames);
		smuggdizzi.setPlayMode(Animation.PlayMode.LOOP_PINGPONG);

		// After frames 01 and 02 the chewing cycle 03, 04, 05, 04 repeats; 19 frames at 0.11 s
		// make a 2.09 s loop.
		TextureRegion[] copeatFrames = new TextureRegion[]{
			tr("us_fat_cop_eating_01"),
			tr("us_fat_cop_eating_02"),
			tr("us_fat_cop_eating_03"),
			tr("us_fat_cop_eating_04"),
			tr("us_fat_cop_eating_05"),
			tr("us_fat_cop_eating_04"),
			tr("us_fat_cop_eating_03"),
			tr("us_fat_cop_eating_04"),
			tr("us_fat_cop_eating_05"),
			tr("us_fat_cop_eating_04"),
			tr("us_fat_cop_eating_03"),
			tr("us_fat_cop_eating_04"),
			tr("us_fat_cop_eating_05"),
			tr("us_fat_cop_eating_04"),
			tr("us_fat_cop_eating_03"),
			tr("us_fat_cop_eating_04"),
			tr("us_fat_cop_eating_05"),
			tr("us_fat_cop_eating_04"),
			tr("us_fat_cop_eating_03"),
		};
		copeat = new Animation<TextureRegion>(0.11f, copeatFrames);
		copeat.setPlayMode(Animation.PlayMode.LOOP);

		TextureRegion[] smuggeatFrames = new TextureRegion[]{
			tr("me_smuggler_eating_01"),
			tr("me_smuggler_eating_02"),
			tr("me_smuggler_eating_03"),
			tr("me_smuggler_eating_04"),
			tr("me_smuggler_eating_05"),
			tr("me_smuggler_eating_04"),
			tr("me_smuggler_eating_03"),
			tr("me_smuggler_eating_04"),
			tr("me_smuggler_eating_05"),
			tr("me_smuggler_eating_04"),
			tr("me_smuggler_eating_03"),
			tr("me_smuggler_eating_04"),
			tr("me_smuggler_eating_05"),
			tr("me_smuggler_eating_04"),
			tr("me_smuggler_eating_03"),
			tr("me_smuggler_eating_04"),
			tr("me_smuggler_eating_05"),
			tr("me_smuggler_eating_04"),
			tr("me_smuggler_eating_03"),
		};
		smuggeat = new Animation<TextureRegion>(0.11f, smuggeatFrames);
		smuggeat.setPlayMode(Animation.PlayMode.LOOP);

		// Three frames of 01, three of 02 and eleven of 03 at 0.08 s give a 1.36 s loop that
		// lingers on the last pose.
		TextureRegion[] copsleepFrames = new TextureRegion[17];
		copsleepFrames[0] = tr("us_fat_cop_sleeping_01");
		copsleepFrames[1] = tr("us_fat_cop_sleeping_01");
		copsleepFrames[2] = tr("us_fat_cop_sleeping_01");
		copsleepFrames[3] = tr("us_fat_cop_sleeping_02");
		copsleepFrames[4] = tr("us_fat_cop_sleeping_02");
		copsleepFrames[5] = tr("us_fat_cop_sleeping_02");
		for (int i=6;i<copsleepFrames.length;i++) {
			copsleepFrames[i] = tr("us_fat_cop_sleeping_03");
		}
		copsleep = new Animation<TextureRegion>(0.08f, copsleepFrames);
		copsleep.setPlayMode(Animation.PlayMode.LOOP);

		TextureRegion[] copwaitFrames = new TextureRegion[4];
		for (int i=0;i<copwaitFrames.length;i++) {
			// Indexed from 0 to match the stand-by_00 to _03 files queued in create().
			copwaitFrames[i] = tr("us_fat_cop_stand-by_0" + (i));
		}
		copwait = new Animation<TextureRegion>(0.15f, copwaitFrames);
		copwait.setPlayMode(Animation.PlayMode.LOOP);

		TextureRegion[] copwalkFrames = new TextureRegion[4];
		for (int i=0;i<copwalkFrames.length;i++) {
			copwalkFrames[i] = tr("us_fat_cop_walking_0" + (i + 1));
		}
		copwalk = new Animation<TextureRegion>(0.15f, copwalkFrames);
		copwalk.setPlayMode(Animation.PlayMode.LOOP);

		// Same 3/3/11 weighting as copsleep, with the smuggler frames.
		TextureRegion[] smuggsleepFrames = new TextureRegion[17];
		smuggsleepFrames[0] = tr("me_smuggler_sleeping_01");
		smuggsleepFrames[1] = tr("me_smuggler_sleeping_01");
		smuggsleepFrames[2] = tr("me_smuggler_sleeping_01");
		smuggsleepFrames[3] = tr("me_smuggler_sleeping_02");
		smuggsleepFrames[4] = tr("me_smuggler_sleeping_02");
		smuggsleepFrames[5] = tr("me_smuggler_sleeping_02");
		for (int i=6;i<smuggsleepFrames.length;i++) {
			smuggsleepFrames[i] = tr("me_smuggler_sleeping_03");
		}
		smuggsleep = new Animation<TextureRegion>(0.08f, smuggsleepFrames);
		smuggsleep.setPlayMode(Animation.PlayMode.LOOP);

		TextureRegion[] smuggwaitFrames = new TextureRegion[4];
		for (int i=0;i<smuggwaitFrames.length;i++) {
			smuggwaitFrames[i] = tr("me_smuggler_stand-by_0" + (i));
		}
		smuggwait = new Animation<TextureRegion>(0.15f, smuggwaitFrames);
		smuggwait.setPlayMode(Animation.PlayMode.LOOP);

		TextureRegion[] smuggwalkFrames = new TextureRegion[4];
		for (int i=0;i<smuggwalkFrames.length;i++) {
			smuggwalkFrames[i] = tr("me_smuggler_walking_0" + (i + 1));
		}
		smuggwalk = new Animation<TextureRegion>(0.15f, smuggwalkFrames);
		smuggwalk.setPlayMode(Animation.PlayMode.LOOP);

		TextureRegion[] lizwalkFrames = new TextureRegion[2];
		for (int i=0;i<lizwalkFrames.length;i++) {
			lizwalkFrames[i] = tr(animations, "lizard_walk_" + (i + 1));
		}
		lizwalk = new Animation<TextureRegion>(0.11f, lizwalkFrames);
		lizwalk.setPlayMode(Animation.PlayMode.LOOP);

		TextureRegion[] clashwallFrames = new TextureRegion[3];
		for (int i=0;i<clashwallFrames.length;i++) {
			clashwallFrames[i] = tr("droolian_clash-wall_0" + (i + 1));
		}
		clashwall = new Animation<TextureRegion>(0.11f, clashwallFrames);
		clashwall.setPlayMode(Animation.PlayMode.NORMAL);

		TextureRegion[] updownFrames = new TextureRegion[2];
		for (int i=0;i<updownFrames.length;i++) {
			updownFrames[i] = tr("droolian_up-down_stairs_0" + (i + 1));
		}
		updown = new Animation<TextureRegion>(0.11f, updownFrames);
		updown.setPlayMode(Animation.PlayMode.LOOP);

		TextureRegion[] lickFrames = new TextureRegion[4];
		for (int i=0;i<lickFrames.length;i++) {
			lickFrames[i] = tr("droolian_lick_0" + (i + 1));
		}
		lick = new Animation<TextureRegion>(0.11f, lickFrames);
		lick.setPlayMode(Animation.PlayMode.NORMAL);

		TextureRegion[] shoutFrames = new TextureRegion[2];
		for (int i=0;i<shoutFrames.length;i++) {
			shoutFrames[i] = tr("droolian_shout-out_0" + (i + 1));
		}
		shout = new Animation<TextureRegion>(0.11f, shoutFrames);
		shout.setPlayMode(Animation.PlayMode.NORMAL);

		TextureRegion[] standFrames = new TextureRegion[3];
		for (int i=0;i<standFrames.length;i++) {
			standFrames[i] = tr("droolian_stand-by_0" + (i + 1));
		}
		stand = new Animation<TextureRegion>(0.11f, standFrames);
		stand.setPlayMode(Animation.PlayMode.NORMAL);

		TextureRegion[] puffFrames = new TextureRegion[6];
		for (int i=0;i<puffFrames.length;i++) {
			puffFrames[i] = tr("droolian_hit_0" + (i + 1));
		}
		puff = new Animation<TextureRegion>(0.1f, puffFrames);
		puff.setPlayMode(Animation.PlayMode.NORMAL);

		// A single frame, so the ping-pong mode has no visible effect.
		TextureRegion[] slidedownFrames = new TextureRegion[1];
		for (int i=0;i<slidedownFrames.length;i++) {
			slidedownFrames[i] = tr("falling-dow_0" + (i + 1));
		}
		slidedown = new Animation<TextureRegion>(0.11f, slidedownFrames);
		slidedown.setPlayMode(Animation.PlayMode.LOOP_PINGPONG);

		// No play mode is set, so the Animation default applies.
		TextureRegion[] droolfallFrames = new TextureRegion[]{
			tr("droolian_falling-down"),
		};
		droolfall = new Animation<TextureRegion>(0.11f, droolfallFrames);

		TextureRegion[] droolhitFrames = new TextureRegion[]{
			tr("droolian-hit"),
		};
		droolhit = new Animation<TextureRegion>(0.11f, droolhitFrames);
		bridge02 = tr("bridge_02");

		TextureRegion[] volcanoFrames = new TextureRegion[6];
		for (int i=0;i<volcanoFrames.length;i++) {
			volcanoFrames[i] = tr("volcano_smoke_0" + (i + 1));
		}
		volcano = new Animation<TextureRegion>(0.15f, volcanoFrames);
		volcano.setPlayMode(Animation.PlayMode.LOOP);

		// Indices 0 to 8 use catapulta-01 to -09 and indices 9 to 11 use catapulta-10 to -12; 12
		// frames at 0.06 s run once in 0.72 s.
		TextureRegion[] catapultFrames = new TextureRegion[12];
		for (int i=0;i<9;i++) {
			catapultFrames[i] = tr("catapulta-0" + (i + 1));
		}
		for (int i=9;i<12;i++) {
			catapultFrames[i] = tr("catapulta-" + (i + 1));
		}
		catapult = new Animation<TextureRegion>(0.06f, catapultFrames);
		catapult.setPlayMode(Animation.PlayMode.NORMAL);

		if (doDebug) Gdx.app.log(TAG, "Starting initialize controller");
		// Maps pad input to the key codes screens already understand, CENTER and MEDIA_PLAY_PAUSE,
		// and forwards anything unmapped unchanged.
		listener = new ControllerAdapter() {
			@Override
			public boolean buttonDown(Controller controller, int buttonCode) {
				// Guards against the null controller that pressKey passes.
				if (doDebug) Gdx.app.log(TAG, "Button " + buttonCode + " from " + (controller == null ? "emu" : controller.getName()));
				boolean isset = false;
				// A null controller comes from pressKey; no mapping is tried, so isset stays false
				// and the raw code is forwarded below.
				if (controller == null) {
					// emulated button press without a physical controller
				}
				else if (controller.getName().startsWith("OUYA")) {
					// First name branch: getButton asks which buttons are held right now, not what
					// buttonCode was; held 97 becomes CENTER and held 96 MEDIA_PLAY_PAUSE, the
					// reverse of the other branches.
					boolean O = controller.getButton(97);
					boolean U = controller.getButton(96);
					if (O && getScreen() != null) {
						((StagedScreen) getScreen()).onButtonDown(Input.Keys.CENTER);
						isset = true;
					}
					if (U && getScreen() != null) {
						((StagedScreen) getScreen()).onButtonDown(Input.Keys.MEDIA_PLAY_PAUSE);
						isset = true;
					}
				}
				else if (controller.getName().toLowerCase().contains("x-box") || controller.getName().toLowerCase().contains("xbox")) {
					// Second branch, matched on either spelling in the lower-cased name: held 96
					// becomes CENTER and held 97 MEDIA_PLAY_PAUSE.
					boolean A = controller.getButton(96);
					boolean B = controller.getButton(97);
					if (A && getScreen() != null) {
						((StagedScreen) getScreen()).onButtonDown(Input.Keys.CENTER);
						isset = true;
					}
					if (B && getScreen() != null) {
						((StagedScreen) getScreen()).onButtonDown(Input.Keys.MEDIA_PLAY_PAUSE);
						isset = true;
					}
				}
				else {
					// Any other pad treats 96, 109 or 106 as CENTER and 97 as MEDIA_PLAY_PAUSE.
					boolean A = controller.getButton(96) || controller.getButton(109) || controller.getButton(106);
					boolean B = controller.getButton(97);
					if (A && getScreen() != null) {
						((StagedScreen) getScreen()).onButtonDown(Input.Keys.CENTER);
						isset = true;
					}
					if (B && getScreen() != null) {
						((StagedScreen) getScreen()).onButtonDown(Input.Keys.MEDIA_PLAY_PAUSE);
						isset = true;
					}
				}
				// When no mapped button was held, for example for the direction codes sent from
				// axisMoved, the raw code goes to pressedKey; returning true always consumes the
				// event.
				if (getScreen() != null && !isset) {
					TheWall.this.pressedKey(buttonCode);
				}
				return true;
			}

			@Override
			public boolean buttonUp(Controller controller, int buttonCode) {
				if (doDebug) Gdx.app.log(TAG, "Button up " + buttonCode + " from " + controller.getName());
				// Release mapping compares buttonCode itself instead of polling the pad, with the
				// same per-branch codes as buttonDown.
				if (controller.getName().startsWith("OUYA")) {
					boolean O = buttonCode == 97;
					boolean U = buttonCode == 96;
					if (O && getScreen() != null) {
						((StagedScreen) getScreen()).onButtonUp(Input.Keys.CENTER);
					}
					if (U && getScreen() != null) {
						((StagedScreen) getScreen()).onButtonUp(Input.Keys.MEDIA_PLAY_PAUSE);
					}
				}
				else if (controller.getName().toLowerCase().contains("x-box") || controller.getName().toLowerCase().contains("xbox")) {
					boolean A = buttonCode == 96;
					boolean B = buttonCode == 97;
					if (A && getScreen() != null) {
						((StagedScreen) getScreen()).onButtonUp(Input.Keys.CENTER);
					}
					if (B && getScreen() != null) {
						((StagedScreen) getScreen()).onButtonUp(Input.Keys.MEDIA_PLAY_PAUSE);
					}
				} else {
					boolean A = buttonCode == 96 || buttonCode == 109 || buttonCode == 106;
					boolean B = buttonCode == 97;
					if (A && getScreen() != null) {
						((StagedScreen) getScreen()).onButtonUp(Input.Keys.CENTER);
					}
					if (B && getScreen() != null) {
						((StagedScreen) getScreen()).onButtonUp(Input.Keys.MEDIA_PLAY_PAUSE);
					}
				}
				// The raw code is always forwarded too, so releasing a mapped button gives two
				// calls, e.g. 96 on a fallback pad sends onButtonUp(CENTER) and then
				// onButtonUp(96).
				if (getScreen() != null) {
					((StagedScreen) getScreen()).onButtonUp(buttonCode);
				}
				return true;
			}

			// maps stick movement to directional key presses
			@Override
			public boolean axisMoved(Controller controller, int axisCode,
					float value) {
				// Only deflections beyond ±0.5 count; inside this block the ±0.2 tests merely pick
				// the sign.
				if (value < -0.5f || value > .5f) {
					if (controller.getName().startsWith("OUYA")) {
						float axis = controller.getAxis(0);
						boolean O = controller.getButton(97);
						boolean U = controller.getButton(96);
						// In the first name branch every strong reading fires a key, so a held
						// stick repeats with each axis event.
						if (axisCode == 0 && value > 0.2) {
							buttonDown(controller, Input.Keys.RIGHT);
						} else
						if (axisCode == 0 && value < -0.2) {
							buttonDown(controller, Input.Keys.LEFT);
						} else
						if (axisCode == 1 && value > 0.2) {
							buttonDown(controller, Input.Keys.DOWN);
						} else
						if (axisCode == 1 && value < -0.2) {
							buttonDown(controller, Input.Keys.UP);
						}
					} else if (controller.getName().toLowerCase().contains("x-box") || controller.getName().toLowerCase().contains("xbox")) {
						// Axes 0/8 are read as horizontal and 1/9 as vertical. A key fires only
						// when the stick is at or beyond its last value in that direction: with
						// oldx 0.6, 0.8 fires RIGHT, a following 0.7 fires nothing and only
						// updates oldx, and 0.9 fires again.
						if ((axisCode==0||axisCode==8) && value > 0.2) {
							if (value >= oldx) {
								buttonDown(controller, Input.Keys.RIGHT);
							}
							oldx = value;
						} else
						if ((axisCode==0||axisCode==8) && value < -0.2) {
							if (value <= oldx) {
								buttonDown(controller, Input.Keys.LEFT);
							}
							oldx = value;
						} else
						if ((axisCode==1||axisCode==9) && value > 0.2) {
							if (value >= oldy) {
								buttonDown(controller, Input.Keys.DOWN);
							}
							oldy = value;
						} else
						if ((axisCode==1||axisCode==9) && value < -0.2) {
							if (value <= oldy) {
								buttonDown(controller, Input.Keys.UP);
							}
							oldy = value;
						}
					} else {
						// The fallback also treats axes 4/6 as horizontal and 5/7 as vertical,
						// with the same oldx/oldy filtering.
						if ((axisCode==0||axisCode==4||axisCode==8||axisCode==6) && value > 0.2) {
							if (value >= oldx) {
								buttonDown(controller, Input.Keys.RIGHT);
							}
							oldx = value;
						} else
						if ((axisCode==0||axisCode==4||axisCode==8||axisCode==6) && value < -0.2) {
							if (value <= oldx) {
								buttonDown(controller, Input.Keys.LEFT);
							}
							oldx = value;
						} else
						if ((axisCode==1||axisCode==5||axisCode==9||axisCode==7) && value > 0.2) {
							if (value >= oldy) {
								buttonDown(controller, Input.Keys.DOWN);
							}
							oldy = value;
						} else
						if ((axisCode==1||axisCode==5||axisCode==9||axisCode==7) && value < -0.2) {
							if (value <= oldy) {
								buttonDown(controller, Input.Keys.UP);
							}
							oldy = value;
						}
					}
				}
				// The direction keys are sent in addition to the adapter's default handling, whose
				// result is returned.
				return super.axisMoved(controller, axisCode, value);
			}
			
			@Override
			public boolean povMoved(Controller controller, int povCode,
					PovDirection value) {
				return super.povMoved(controller, povCode, value);
			}
			
			@Override
			public boolean xSliderMoved(Controller controller,
					int sliderCode, boolean value) {
				return super.xSliderMoved(controller, sliderCode, value);
			}
		};
		// Registered globally, so it receives events from every connected controller.
		Controllers.addListener(listener);
		if (doDebug) Gdx.app.log(TAG, "Starting initialize sound");
		if (useSound) {
		    // manager.get needs each file to have finished loading, so these lookups match the
		    // sound paths queued in create() under the same useSound check.
		    yahoo1 = manager.get("sfx/Droolian_flying_yahoo_1_209737.ogg", Sound.class);
		    yahoo2 = manager.get("sfx/Droolian_flying_yahoo_2_209740.ogg", Sound.class);
		    yahoo3 = manager.get("sfx/Droolian_flying_yahoo_3_209739.ogg", Sound.class);
	
		    // Keys 1 to 6 back playSound's fallback branches; key 6 holds yahoo1, the same sound
		    // as the first yahoo choice.
		    sounds.put(1, manager.get("sfx/hit.wav", Sound.class));
		    sounds.put(2, manager.get("sfx/boink.ogg", Sound.class));
		    sounds.put(3, manager.get("sfx/wallhit.ogg", Sound.class));
		    sounds.put(4, manager.get("sfx/acmesiren.ogg", Sound.class));
		    sounds.put(5, manager.get("sfx/water.ogg", Sound.class));
		    sounds.put(6, yahoo1);
		    ouch1 = manager.get("sfx/Droolian_Ouch_1_44428.ogg", Sound.class);
		    ouch2 = manager.get("sfx/Droolian_Ouch_2_331938.ogg", Sound.class);
		    ouch3 = manager.get("sfx/Droolian_Ouch_3_331938.ogg", Sound.class);
		    ouch4 = manager.get("sfx/Droolian_Ouch_4_331938.ogg", Sound.class);
		    ouch5 = manager.get("sfx/Droolian_Ouch_5_234039.ogg", Sound.class);
		    ouch6 = manager.get("sfx/Droolian_Ouch_6_234039.ogg", Sound.class);
		    reach1 = manager.get("sfx/Win_reach_Car_First_369522.ogg", Sound.class);
		    reach2 = manager.get("sfx/Win_reach_Car_First_Intermediate_369522.ogg", Sound.class);
		    reach3 = manager.get("sfx/Win_reach_Car_First_Last_369522.ogg", Sound.class);
		    boat = manager.get("sfx/Win_Boat_departing.ogg", Sound.class);
		    water1 = manager.get("sfx/Droolian_river_splash_1_352098.ogg", Sound.class);
		    water2 = manager.get("sfx/Droolian_river_splash_2_352100.ogg", Sound.class);
		    water3 = manager.get("sfx/Droolian_river_splash_3_352105.ogg", Sound.class);
	
		    guardhit1 = manager.get("sfx/Opponent_hit_by_object_1.ogg", Sound.class);
		    guardhit2 = manager.get("sfx/Opponent_hit_by_object_2.ogg", Sound.class);
		    guardhit3 = manager.get("sfx/Opponent_hit_by_object_3.ogg", Sound.class);
		    guardhit4 = manager.get("sfx/Opponent_hit_by_object_4.ogg", Sound.class);
	
		    guardsnore1 = manager.get("sfx/Guard_snoring_1.ogg", Sound.class);
		    guardsnore2 = manager.get("sfx/Guard_snoring_2.ogg", Sound.class);
	
		    sfxhitdog = manager.get("sfx/Droolian_Hit_Dog_1_144702.ogg", Sound.class);
		    sfxhitpolice = manager.get("sfx/Droolian_Hit_Police_1_144702.ogg", Sound.class);
		    sfxsmuggler = manager.get("sfx/Droolian_Hit_Smuggler_1.ogg", Sound.class);
		    sfxclick = manager.get("sfx/click.ogg", Sound.class);
		    sfxstar = manager.get("sfx/star.ogg", Sound.class);
		    sfxscore = manager.get("sfx/collected.wav", Sound.class);
		    sfxmexilost = manager.get("sfx/mexilost.wav", Sound.class);
		    sfxreach = manager.get("sfx/reach.ogg", Sound.class);
		    sfxexplo = manager.get("sfx/explosion.mp3", Sound.class);
		    sfxcata = manager.get("sfx/Catapult_2_10333.ogg", Sound.class);
	
		    hole1 = manager.get("sfx/Droolian_falling_hole_1.ogg", Sound.class);
		    hole2 = manager.get("sfx/Droolian_falling_hole_2.ogg", Sound.class);
		    hole3 = manager.get("sfx/Droolian_falling_hole_3.ogg", Sound.class);
	
		    sfxcrabup = manager.get("sfx/CrabIn_407533.ogg", Sound.class);
		    sfxcrabdown = manager.get("sfx/CrabOut_407533.ogg", Sound.class);
		    sfxcrabshock = manager.get("sfx/CrabShock_19487.ogg", Sound.class);
		    sfxcrabouch = manager.get("sfx/CrabShock_Ouch_19487.ogg", Sound.class);
		    sfxdogeat = manager.get("sfx/DogEating_367127.ogg", Sound.class);
		    sfxpoliceeat = manager.get("sfx/PoliceEating_124794.ogg", Sound.class);
		    sfxspiderbite = manager.get("sfx/SpiderBite_395395.ogg", Sound.class);
		    sfxflame = manager.get("sfx/BarrelFire_176724.ogg", Sound.class);
		}

		btnback = new NinePatchDrawable(new NinePatch(tr("btn_empty"), 50, 50, 40, 40));
		if (doDebug) {
			Gdx.app.log(TAG, "After initialize");
			printAnalytics();
		}
		if (theme != null)
			theme.initTextures(this);
		// The callback is told only after all textures, animations and sounds above are set up.
		getGoogleServices().initialized();
	}
	
	@Override
	public void dispose() {
		super.dispose();
	}
	
	public ICallback getGoogleServices() {
		return callback;
	}
	
	/**
	 * Created on first use with the volume the callback reports at that moment; later volume
	 * changes are not re-read here.
	 */
	public MusicManager getMusicManager() {
		if (musicManager == null) {
			musicManager = new MusicManager();
			musicManager.setVolume(getGoogleServices().getMusicVolume());
		}
		return musicManager;
	}

	/**
	 * Same lazy pattern for the effects manager and its volume.
	 */
	public SoundManager getSoundManager() {
		if (soundManager == null) {
			soundManager = new SoundManager();
			soundManager.setVolume(getGoogleServices().getSfxVolume());
		}
		return soundManager;
	}

	@Override
	public boolean isDebug() {
		return doDebug;
	}
	
	@Override
	public void consume(String id) {
		// Every consumed purchase first triggers a player refresh with no success or failure
		// handlers.
		new FetchPlayerRequest(this).send(null, null);
		// The promo bundle is granted only when promoArticles exists, which requires addPromo to
		// have shown the promo in this process.
		if (PROMO1.equals(id) && promoArticles != null) {
			for (final ShopArticle sa : promoArticles) {
				// The coin article is granted through the server; the second runnable, the failure
				// path as in openShop, keeps the amount as uncommitted coins for a later resend.
				if (sa.type == ItemHolder.TYPE_POWERUP && sa.id == 2) {
					new WinCoinsRequest(this, sa.amount, -1).send(new Runnable() {
						@Override
						public void run() {
						}
					},
					new Runnable() {
					@Override
						public void run() {
							addUncommittedCoins(sa.amount);
						}
					});
				} else {
					// Every other article goes into the local inventory through add(ShopArticle).
					add(sa);
				}
			}
		}
	}
	
	@Override
	public void pressKey(char c) {
		if (c == '1') {
			// Key '1' is simulated as button 8 from a null controller, which skips all mapping and
			// ends as pressedKey(8).
			listener.buttonDown(null, 8);
		}
	}

	@Override
	public void updateShop() {
		// Only sets the NewShopDialog.needInit flag; nothing is rebuilt here.
		NewShopDialog.needInit = true;
	}
	
	private Screen getSplashScreen() {
		if (splashScreen == null) {
			splashScreen = new SplashScreen(this);
		}
		return splashScreen;
	}
	
	public void startLevel(int id) {
		// Uses the currently selected episode; load() always returns a Level, a placeholder if the
		// file is absent.
		level = load(episode.id, id);
		getGoogleServices().fill(level);
		// While the "first" preference is empty the info screen opens first, with "loading" stored
		// as the screen to continue to.
		if ("".equals(getGoogleServices().getPrefValue("first", ""))) {
			openInfo("loading");
		}
		else
			fadeThenEnd((StagedScreen) getScreen(), "loading");
	}

	public void retryLevel(int id) {
		// Unlike startLevel, this switches straight to the loading screen without the fade or the
		// info check.
		level = load(episode.id, id);
		getGoogleServices().fill(level);
		if (level.needDownload) {
			startScreen("loading");
		} else {
			startScreen("loading");
		}
	}
	
	@Override
	public StagedScreen getScreen(String screen) {
		// Each screen exists at most once; any name not listed below yields null, and that null is
		// cached as well.
		if (screenCache.containsKey(screen)) {
			return screenCache.get(screen);
		}
		StagedScreen stageScreen = null;
		if ("play".equals(screen)) {
			stageScreen = new PlayScreen(this);
		}
		else
		if ("menu".equals(screen)) {
			stageScreen = new MenuScreen(this);
			menuScreen = stageScreen;
		}
		else
		if ("select".equals(screen)) {
			stageScreen = new SelectScreen(this);
		}
		else
		if ("pvpselect".equals(screen)) {
			stageScreen = new PvpSelectScreen(this);
		}
		else
		if ("wheel".equals(screen)) {
			stageScreen = new WheelScreen(this);
		}
		else
		if ("challenge".equals(screen)) {
			stageScreen = new ChallengeScreen(this);
		}
		else
		if ("char".equals(screen)) {
			stageScreen = new CharacterScreen(this);
		}
		else
		if ("info".equals(screen)) {
			stageScreen = new InfoScreen(this);
		}
		else
		if ("options".equals(screen)) {
			stageScreen = new OptionsScreen(this);
		}
		else
		if ("loading".equals(screen)) {
			stageScreen = new LoadingScreen(this);
			loadingScreen = stageScreen;
		}
		else
		if ("story".equals(screen)) {
			stageScreen = new SlideshowScreen(this);
			SlideshowScreen ss = (SlideshowScreen) stageScreen;
			// Because the screen is cached, story.json is read only when the slideshow screen is
			// first created.
			ss.load("story.json");
		}
		else
		if ("pvpscreen".equals(screen)) {
			stageScreen = new PvpScreen(this);
		}
		screenCache.put(screen, stageScreen);
		return stageScreen;
	}
	
	public void fadeThenEnd(final StagedScreen stagedScreen, final String nextScreen) {
		// The fade starts at once; one second later the next screen starts and only then is onEnd
		// called on the old one.
		fadeOut(stagedScreen.getStage());
		stagedScreen.getStage().addAction(Actions.sequence(Actions.delay(1), Actions.run(new Runnable() {
			@Override
			public void run() {
				// Leaving a PlayScreen switches back to menu music before the next screen starts.
				if (stagedScreen != null && stagedScreen instanceof PlayScreen) {
					TheWall.this.playMenuMusic();
				}
				startScreen(nextScreen);
				if (stagedScreen != null) {
					stagedScreen.onEnd();
				}
			}
		})));
	}
	
	@Override
	public boolean onBackPressed() {
		// The current screen handles back first; returning false lets the platform handle the key.
		if (getScreen() == null) {
			return false;
		}
		if (((StagedScreen)getScreen()).onBackPressed()) {
			playClick();
			return true;
		}
		// On the menu the press is passed to the platform; any other screen without its own
		// handling is faded back to the menu.
		if (getScreen() == screenCache.get("menu")) {
			return false;
		}
		//Back from a screen without back button?
		//Go to menu
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				playClick();
				fadeThenEnd((StagedScreen)getScreen(), "menu");
			}
		});
		// The fade is posted to run on the render thread, while true is returned at once to mark
		// the press as handled.
		return true;
	}
	
	public long writeFile(String fileName, String data) {
		// The same Base64 text goes both into a preference and into a local file, overwriting it,
		// so readFile can fall back to the preference if the file is gone; e.g. "abc" is stored as
		// "YWJj".
		getGoogleServices().setPrefValue(fileName, Base64Coder.encodeString(data));
		Gdx.files.local(fileName).writeString(Base64Coder.encodeString(data), false);
		if (doDebug) Gdx.app.log(TAG, "saved to " + fileName);
		// The return value is always 0.
		return 0;
	}
	public String readFile(String fileName) {
        // The local file is tried first; an empty file falls through to the preference copy.
        FileHandle savefile = Gdx.files.local(fileName);
        if (savefile != null && savefile.exists()) {
        	String s = savefile.readString();
        	if (!s.isEmpty())
        		return Base64Coder.decodeString(s);
        }
		String tempsave = getGoogleServices().getPrefValue(fileName, "");
		if (!"".equals(tempsave) && !tempsave.isEmpty()) {
			return Base64Coder.decodeString(tempsave);
		}
		if (doDebug) Gdx.app.log(TAG, "could not load " + fileName);
		// Callers get "" when neither copy holds data.
		return "";
	}
	
	public Level load(int episode, int id) {
		if (doDebug) Gdx.app.log(TAG, "Loading level " + id);
		// Episode 2, level 5 reads level/episode2/5.json from the internal assets.
		FileHandle f = Gdx.files.internal("level/episode" + episode + "/"+id+".json");
		if (f.exists()) {
			try {
				String text = f.readString();
				return ServerComm.getInstance().fromJson(Level.class, text);
			} catch (Exception e) {
				Gdx.app.log(TAG, e.getMessage(),e);
			}
		}
		// When the file is missing or fails to parse, a placeholder Level with only episode and id
		// set and needDownload true is returned instead of null.
		Level l = new Level();
		l.episode = episode;
		l.id = id;
		l.needDownload = true;
		return l;
	}

	/**
	 * Selects a new episode, shows the episode map afterwards
	 */
	public void loadEpisode(Episode e) {
		// Sets the episode and fades to the level-select screen.
		episode = e;
		fadeThenEnd(((StagedScreen)getScreen()), "select");
	}

	/**
	 * Same path as loadEpisode: the PvP episode goes into the same episode field and opens the
	 * same "select" screen.
	 */
	public void loadPvpEpisode(Episode episode) {
		this.episode = episode;
		fadeThenEnd(((StagedScreen)getScreen()), "select");
	}

	public void selectEpisode(int episodeid) {
		// Every match is filled and assigned, so with duplicate ids the last one wins; an unknown
		// id leaves episode unchanged.
		for (Episode e : database.episodes) {
			if (e.id == episodeid) {
				getGoogleServices().fill(e);
				episode = e;
			}
		}
	}
	
	public List<Level> getCurrentLevels() {
		// Returns an empty list when no episode is selected; otherwise levels 1 to levelCount are
		// built fresh and filled from saved progress.
		List<Level> result = new LinkedList<Level>();
		if (episode == null)
			return new LinkedList<Level>();
		for (int i=1;i<=episode.levelCount;i++) {
			Level l = new Level();
			l.episode = episode.id;
			l.id = i;
			getGoogleServices().fill(l);
			// A level is unlocked if it is done or the next one, or in debug: with done = 3,
			// levels 1 to 4 are open and the rest stay as fill() left them.
			if (i <= episode.done + 1 || isDebug()) {
				l.locked = false;
			}
			result.add(l);
		}
		return result;
	}
	
	public Inventory loadInventory() {
		String json = "";
		Inventory loaded = null;

		try {
			// readFile gives "" when nothing was saved, and any parse exception is swallowed, so
			// both cases leave loaded null.
			json = readFile("inv.dat");
			Json j = new Json();
			j.setElementType(Inventory.class, "projectiles", FreeProjectiles.class);
			j.setElementType(Inventory.class, "sideChars", InventoryCharacter.class);
			j.setElementType(Inventory.class, "items", InventoryItem.class);

			loaded = j.fromJson(Inventory.class, json);
		} catch (Exception e) {
			if (doDebug) Gdx.app.log(TAG, e.getMessage(),e);
		}
		
		// A fresh inventory starts with characters 1 and 2 from database, plus 500 coins in debug
		// builds.
		if (loaded == null) {
			inventory = new Inventory();
			if (doDebug) inventory.coins = 500;
			inventory.sideChars.add(database.createChar(1));
			inventory.sideChars.add(database.createChar(2));
		}
		else {
			inventory = loaded;
		}
		// lastChar stores a bodyShape written by setCharacter; 0 or less means no character is
		// restored.
		if (inventory.lastChar > 0) {
			setCharacter(inventory.findChar(inventory.lastChar));
		}
		return inventory;
	}
	
	public void saveInventory() {
		// The same element types as in loadInventory are registered so the file round-trips; if
		// serialization throws, json is still "" and that is what gets written.
		String json = "";
		try {
			Json j = new Json();
			j.setElementType(Inventory.class, "projectiles", FreeProjectiles.class);
			j.setElementType(Inventory.class, "sideChars", InventoryCharacter.class);
			j.setElementType(Inventory.class, "items", InventoryItem.class);
			json = j.toJson(inventory);
		} catch (Exception e) {
		}
		writeFile("inv.dat", json);
	}

	public Inventory getInventory() {
		return inventory;
	}
	
	public void setSide(int side) {
		// The side is kept in memory and persisted under the "side" preference that initEarly
		// reads back.
		this.side = side;
		getGoogleServices().setPrefValue("side", Integer.toString(side));
	}

	public void reduceProjectileInventory(int id, int amount) {
		// Amounts are clamped at zero, e.g. 2 minus 3 gives 0; the inventory is saved even when no
		// entry has the id.
		for (FreeProjectiles fp : getInventory().getProjectiles()) {
			if (fp.id == id) {
				fp.amount -= amount;
				if (fp.amount < 0)
					fp.amount = 0;
			}
		}
		saveInventory();
	}
	
	public void playStars() {
		if (useSound)
			getSoundManager().play(sfxstar);
	}
	
	public boolean winLevel() {
		// Only levels with a positive id are saved; challenge levels get a negative id in
		// openChallenge and return false here.
		if (getLevel().id > 0) {
			boolean r = getGoogleServices().saveLevel(getLevel());
			getGoogleServices().fill(episode);
			return r;
		}
		return false;
	}

    /**
     * Created in create() from ServerComm and tied to this instance.
     */
    private RequestQueue mRequestQueue;

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public <T> void add(Request<T> req) {
        // Every request is tagged with TAG before entering the queue.
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

	public void setLevel(Level level) {
		// Clearing the level also clears the episode; a non-null level is filled with saved
		// progress.
		this.level = level;
		if (this.level == null) {
			episode = null;
		}
		else
			getGoogleServices().fill(this.level);

	}

	public void setCharacter(InventoryCharacter selectedChar) {
		// Only remembers the body shape in the inventory; nothing is saved here, so a later
		// saveInventory is needed for it to persist.
		this.character = selectedChar;
		if (character != null) {
			inventory.lastChar = selectedChar.bodyShape;
		}
	}

	@Override
	public Sound getSound(int sound) {
		// Only id 9 returns a sound, guardsnore1 when random(2) gives 1 and guardsnore2 for 0 or
		// 2; every other id returns null.
		if (sound == 9) {
			if (MathUtils.random(2) == 1) {
				return guardsnore1;
			}
			else
				return guardsnore2;
		}
		return null;
	}
	@Override
	public void playSound(int sound) {
		// Ids 10 to 17 map to fixed creature and object sounds, 12 picks one of two crab sounds
		// and 9 delegates to playOuch; lower ids use the random choices below.
		if (!useSound) return;
		if (sound == 10) {
			getSoundManager().play(sfxcrabup);
		}
		else if (sound == 11) {
			getSoundManager().play(sfxcrabdown);
		}
		else if (sound == 13) {
			getSoundManager().play(sfxdogeat);
		}
		else if (sound == 15) {
			getSoundManager().play(sfxspiderbite);
		}
		else if (sound == 16) {
			getSoundManager().play(guardhit1);
		}
		else if (sound == 17) {
			getSoundManager().play(sfxflame);
		}
		else if (sound == 12) {
			if (MathUtils.randomBoolean())
				getSoundManager().play(sfxcrabshock);
			else
				getSoundManager().play(sfxcrabouch);
		}
		else if (sound == 14) {
			getSoundManager().play(sfxpoliceeat);
		}
		else if (sound == 9) {
			playOuch();
		}
		else if (sound == 8) {
			// random(4) returns 0 to 4, so 3 and 4 both pick guardhit4, giving it a 2 in 5 chance.
			int r = MathUtils.random(4);
			if (r == 0)
				getSoundManager().play(guardhit1);
			else if (r == 1)
				getSoundManager().play(guardhit2);
			else if (r == 2)
				getSoundManager().play(guardhit3);
			else
				getSoundManager().play(guardhit4);
		}
		else if (sound == 7) {
			// random(3) returns 0 to 3, so hole3 covers both 2 and 3.
			int r = MathUtils.random(3);
			if (doDebug) Gdx.app.log(TAG, "Playing hole " + r);
			if (r == 0)
				getSoundManager().play(hole1);
			else if (r == 1)
				getSoundManager().play(hole2);
			else
				getSoundManager().play(hole3);
		} 
		else if (sound == 6) {
			// Values 3 and 4 fall back to sounds.get(6), which is yahoo1, so yahoo1 plays 2 times
			// in 5.
			int r = MathUtils.random(4);
			if (r == 0)
				getSoundManager().play(yahoo1);
			else if (r == 1)
				getSoundManager().play(yahoo2);
			else if (r == 2)
				getSoundManager().play(yahoo3);
			else
				getSoundManager().play(sounds.get(sound));
		} 
		else if (sound == 2) {
			getSoundManager().play(sfxcata);
		} 
		else if (sound == 5) {
			// The value 3 falls back to sounds.get(5), the generic water sound, next to the three
			// splash variants.
			int r = MathUtils.random(3);
			if (r == 0)
				getSoundManager().play(water1);
			else if (r == 1)
				getSoundManager().play(water2);
			else if (r == 2)
				getSoundManager().play(water3);
			else
				getSoundManager().play(sounds.get(sound));
		} 
		else if (sound > 0) {
			// Any other positive id plays from the sounds map; ids above 6 that are not handled
			// above play a null sound.
			getSoundManager().play(sounds.get(sound));
		}
	}

	@Override
	public void playPlop() {
		if (!useSound) return;
	}

	@Override
	public void playClick() {
		if (!useSound) return;
		getSoundManager().play(sfxclick);
	}

	public void playOuch() {
		if (!useSound) return;
		// random(5) returns 0 to 5; 0 maps to ouch6, so each of the six sounds has a 1 in 6
		// chance.
		int r = MathUtils.random(5);
		if (r == 1) {
			getSoundManager().play(ouch1);
		}
		else if (r == 2) {
			getSoundManager().play(ouch2);
		}
		else if (r == 3) {
			getSoundManager().play(ouch3);
		}
		else if (r == 4) {
			getSoundManager().play(ouch4);
		}
		else if (r == 5) {
			getSoundManager().play(ouch5);
		} else
			getSoundManager().play(ouch6);
	}
	
	public void playOuchPolice() {
		if (!useSound) return;
		// Side 1 plays the smuggler hit sound and any other side the police hit sound.
		if (getCharacter().side == 1) {
			getSoundManager().play(sfxsmuggler);
		} else {
			getSoundManager().play(sfxhitpolice);
		}
	}
	
	public void playOuchDog() {
		if (!useSound) return;
		getSoundManager().play(sfxhitdog);
	}
	
	public void playReach(int type) {
		if (!useSound) return;
		// Types 1 to 4 choose the sound; any other type plays nothing.
		if (type == 1) {
			getSoundManager().play(reach1);
		} else if (type == 2) {
			getSoundManager().play(reach2);
		} else if (type == 3) {
			getSoundManager().play(reach3);
		} else if (type == 4) {
			getSoundManager().play(boat);
		}
	}

	public void playAddScore() {
		if (!useSound) return;
		getSoundManager().play(sfxscore);
	}

	@Override
	public void playMexiLost() {
		if (!useSound) return;
		getSoundManager().play(sfxmexilost);
	}
	
	public void setCoins(int coins) {
		// Sets the local coin count and persists the inventory.
		getInventory().coins = coins;
		saveInventory();
	}

	public void openShop() {
		// Tints a black image with 0.6 alpha over the whole stage as a waiting overlay.
		final Image black = new Image(TheWall.this.black);
		black.setWidth(((StagedScreen)getScreen()).getStage().getWidth());
		black.setHeight(((StagedScreen)getScreen()).getStage().getHeight());
		black.setColor(1, 1, 1, 0.6f);
		
		final Label wait = new Label(getMsg().get("loadShop"), menuStyle);
		// Centres the label horizontally and sets its baseline at mid-height: on an 800 px stage
		// with a 200 px label, x is 300.
		wait.setPosition(black.getWidth() / 2f - wait.getWidth() / 2f, black.getHeight() / 2f);
		
		((StagedScreen)getScreen()).getStage().addActor(black);
		((StagedScreen)getScreen()).getStage().addActor(wait);
		
		ShopRequest shopRequest = new ShopRequest(TheWall.this);
		// On success the overlay is not removed; it stays on the old stage as the shop screen
		// fades in.
		shopRequest.send(new Runnable() {
			@Override
			public void run() {
				fadeThenEnd(((StagedScreen)getScreen()), "shop");
			}
		},
		new Runnable() {
			@Override
			public void run() {
				// On failure the overlay and label are removed and a network-error dialog is shown
				// on the current screen.
				black.remove();
				wait.remove();
				new ConfirmationDialog(TheWall.this, ((StagedScreen)getScreen()), "error", "", getMsg().get("networkError")).show();
			}
		});
	}

	public void openWheel() {
		final Image black = new Image(TheWall.this.black);
		black.setWidth(((StagedScreen)getScreen()).getStage().getWidth());
		black.setHeight(((StagedScreen)getScreen()).getStage().getHeight());
		black.setColor(1, 1, 1, 0.6f);
		
		final Label wait = new Label(getMsg().get("loadShop"), menuStyle);
		wait.setPosition(black.getWidth() / 2f - wait.getWidth() / 2f, black.getHeight() / 2f);
		
		((StagedScreen)getScreen()).getStage().addActor(black);
		((StagedScreen)getScreen()).getStage().addActor(wait);
		
		final WheelRequest wheelRequest = new WheelRequest(TheWall.this);
		wheelRequest.send(new Runnable() {
			@Override
			public void run() {
				// The result is stored before the fade so the wheel screen can read it.
				wheel = wheelRequest.result;
				fadeThenEnd(((StagedScreen)getScreen()), "wheel");
			}
		},
		new Runnable() {
			@Override
			public void run() {
				black.remove();
				wait.remove();
				new ConfirmationDialog(TheWall.this, ((StagedScreen)getScreen()), "error", "", getMsg().get("networkError")).show();
			}
		});
	}

	public void openChars() {
		fadeThenEnd(((StagedScreen)getScreen()), "char");
	}

	public void openChallenge() {
		final Image black = new Image(TheWall.this.black);
		black.setWidth(((StagedScreen)getScreen()).getStage().getWidth());
		black.setHeight(((StagedScreen)getScreen()).getStage().getHeight());
		black.setColor(1, 1, 1, 0.6f);
		
		final Label wait = new Label(getMsg().get("loadChallenge"), menuStyle);
		wait.setPosition(black.getWidth() / 2f - wait.getWidth() / 2f, black.getHeight() / 2f);
		
		((StagedScreen)getScreen()).getStage().addActor(black);
		((StagedScreen)getScreen()).getStage().addActor(wait);
		
		final TakeChallengeRequest challengeRequest = new TakeChallengeRequest(TheWall.this);
		challengeRequest.send(new Runnable() {
			@Override
			public void run() {
				// The challenge level replaces the current level whether or not it is null.
				level = challengeRequest.result.level;
				if (level != null) {
					ServerComm.getInstance().performReplacements(level);
					// The id is negated, e.g. 7 becomes -7, which makes winLevel skip it and keeps
					// it apart from episode levels.
					level.id = -level.id;
				}
				fadeThenEnd(((StagedScreen)getScreen()), "challenge");
			}
		},
		new Runnable() {
			@Override
			public void run() {
				black.remove();
				wait.remove();
				new ConfirmationDialog(TheWall.this, ((StagedScreen)getScreen()), "error", "", getMsg().get("networkError")).show();
			}
		});
	}

	public int getNextShape(int shape, int side) {
		// Returns the next character id of the given side after shape, wrapping to the first one
		// of that side. With ids 1 (side 0), 2 (side 1), 3 (side 0): (1, 0) gives 3 and (3, 0)
		// gives 1. An unknown shape gives the first of the side, and a side with no characters
		// gives 0.
		boolean shapeFound = false;
		int wrapAround = 0;
		for (int j=0;j<database.characters.size();j++) {
			if (shapeFound && side == database.characters.get(j).side) { return database.characters.get(j).id; }
			if (database.characters.get(j).id == shape) { shapeFound = true; }
			if (wrapAround == 0 && side == database.characters.get(j).side) { wrapAround = database.characters.get(j).id; }
		}
		return wrapAround;
	}

	public int getPrevShape(int shape, int side) {
		// Mirror of getNextShape walking backwards, so the wrap-around value is the last character
		// of that side in list order.
		boolean shapeFound = false;
		int wrapAround = 0;
		for (int j=database.characters.size()-1;j>=0;j--) {
			if (shapeFound && side == database.characters.get(j).side) { return database.characters.get(j).id; }
			if (database.characters.get(j).id == shape) { shapeFound = true; }
			if (wrapAround == 0 && side == database.characters.get(j).side) { wrapAround = database.characters.get(j).id; }
		}
		return wrapAround;
	}

	public void add(ShopArticle sa) {
		// Projectiles and powerup 1 (level keys) change the local inventory; powerup 2 only saves,
		// since its coins go through WinCoinsRequest in consume; any other powerup becomes an
		// item; other types are ignored without saving.
		if (sa.type == ItemHolder.TYPE_PROJECTILE) {
			getInventory().addProjectile(sa.id, sa.amount);
			saveInventory();
		} else
		if (sa.type == ItemHolder.TYPE_POWERUP && sa.id == 1) {
			getInventory().levelKeys += sa.amount;
			saveInventory();
		} else
		if (sa.type == ItemHolder.TYPE_POWERUP && sa.id == 2) {
			saveInventory();
		} else
		if (sa.type == ItemHolder.TYPE_POWERUP) {
			getInventory().addItem(sa.id, sa.amount);
			saveInventory();
		}
	}

	public void addLevelKey() {
		// Adds one level key and persists at once.
		getInventory().levelKeys++;
		saveInventory();
	}
	
	@Override
	public void playTrampoline() {
		// Id 2 plays the catapult sound in playSound.
		playSound(2);
	}

	@Override
	public void playExplosion() {
		if (!useSound) return;
		getSoundManager().play(sfxexplo);
	}

	public void openOptions() {
		fadeThenEnd(((StagedScreen)getScreen()), "options");
	}

	public void loadMusic(String name) {
		// Only registers the track under sfx/<name>.ogg; nothing is played or loaded from disk
		// here.
		knownMusic.put(name, new InternalMusic("sfx/"+name+".ogg"));
	}

	public void playMusic(String name) {
		if (!useSound) return;
		// Asking for the track already playing does nothing, so screens can request their music on
		// every show without restarting it.
		if (lastPlayed != null && lastPlayed.equals(name)) {
			return;
		}
		InternalMusic music = knownMusic.get(name);
		if (music != null) {
			// The completion listener is cleared so a callback set by the one-shot overload cannot
			// fire for this looping track.
			getMusicManager().setListener(null);
			try {
			getMusicManager().play(music, true);
			} catch (Exception ignored){}
			// lastPlayed is set even if play threw, since that exception is ignored; unknown names
			// change nothing.
			lastPlayed = name;
		}
	}

	public void playMusic(String name, final Runnable onFinish) {
		if (!useSound) return;
		// Unlike playMusic(String), this overload has no repeat check, plays the track once and
		// does not loop.
		InternalMusic music = knownMusic.get(name);
		if (music != null) {
			getMusicManager().setListener(null);
			try {
			getMusicManager().play(music, false);
			} catch (Exception ignored){}
			lastPlayed = name;
			if (onFinish != null) {
				// The listener is attached after play starts; with a null onFinish the listener
				// stays cleared.
				getMusicManager().setListener(new Music.OnCompletionListener() {
					@Override
					public void onCompletion(Music music) {
						onFinish.run();
					}
				});
			}
		}
	}
	
	public String getCharNum() {
		// Takes only the last character of the texture name, e.g. "char3" gives "3"; a two-digit
		// suffix such as "char10" would give "0".
		String tex = database.getCharacter(getCharacter().bodyShape).tex;
		return tex.substring(tex.length()-1);
	}

	public void openInfo(String afterInfo) {
		// Stores where to continue, which onInfoBackPressed reads once the user leaves the info
		// screen.
		this.afterInfo = afterInfo;
		fadeThenEnd(((StagedScreen)getScreen()), "info");
	}
	
	public String getAfterInfo() {
		return afterInfo;
	}

	public String getSideString() {
		// Side 1 gives "us" and any other value "me", matching the us_/me_ prefixes of the asset
		// names.
		if (getSide() == 1) {
			return "us";
		} else
			return "me";
	}

	public String getReverseSideString() {
		if (getSide() == 1) {
			return "me";
		} else
			return "us";
	}

	public void playMenuMusic() {
		// Keeps any return-menu track already playing; otherwise MathUtils.random(1, 3) picks one
		// of the three, both bounds inclusive.
		if (lastPlayed != null && lastPlayed.startsWith("ReturnMenu"))
			return;
		playMusic("ReturnMenu_funnysong"+MathUtils.random(1, 3));
	}
	
	public int getSelectedWeapon() {
		// With exactly one allowed weapon that one is used; otherwise weapon 1 is chosen.
		if (getLevel().allowedWeapons.size() == 1)
			return getLevel().allowedWeapons.get(0);
		else
			return 1;
	}
	
	public void sendBuyEvent(ShopArticle shopArticle){
		getGoogleServices().sendBuyEvent(shopArticle);
	}
	
	public void sendLooseEvent() {
		getGoogleServices().sendLooseEvent();
	}

	@Override
	public boolean onInfoBackPressed() {
		// With a stored target the user is sent there, otherwise to the menu; the transition is
		// posted to the render thread while true is returned at once.
		if (afterInfo != null && !"".equals(afterInfo)) {
			if (getScreen() == null) {
				return false;
			}
			// Already on the target screen: false passes the press on.
			if (getScreen() == screenCache.get(afterInfo)) {
				return false;
			}
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					playClick();
					fadeThenEnd(((StagedScreen)getScreen()), afterInfo);
					// Cleared after the fade is scheduled so a later back press goes to the menu.
					afterInfo = "";
				}
			});
		} else {
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					playClick();
					fadeThenEnd(((StagedScreen)getScreen()), "menu");
				}
			});
		}
		return true;
	}
	
	public void sendWinAgainEvent() {
		getGoogleServices().sendWinAgainEvent();
	}

	public void sendWinFirstEvent() {
		getGoogleServices().sendWinFirstEvent();
	}

	public void sendLuckyFree() {
		getGoogleServices().sendLuckyFree();
	}

	public void sendLuckyBuy() {
		getGoogleServices().sendLuckyBuy();
	}

	public void stopSounds() {
	    try {
			// Only the snoring sounds are stopped; Sound.stop halts every playing instance of
			// each.
			if (guardsnore1 != null) {
				guardsnore1.stop();
			}
			if (guardsnore2 != null) {
				guardsnore2.stop();
			}
	    } catch (Exception ignored){}
	}

	public void rewardForVideo(final int coins) {
		// Coins are granted through the server; a failed request keeps them as uncommitted coins.
		if (REWARD_COINS.equals(rewardReason)) {
			//reward coins
			new WinCoinsRequest(this, coins, -1).send(new Runnable() {
				@Override
				public void run() {
					// The congratulation dialog appears only for more than one coin.
					if (coins > 1) {
						new ConfirmationDialog(TheWall.this, ((StagedScreen)getScreen()), "congratz", "",
							getMsg().format("receiveCoins", coins)).show();
					}
				}
			},
			new Runnable() {
				@Override
				public void run() {
					addUncommittedCoins(coins);
				}
			});
		} else
		if (REWARD_LEVEL.equals(rewardReason)) {
			//reward coins
			new WinCoinsRequest(this, levelBonus, -1).send(new Runnable() {
				@Override
				public void run() {
					new ConfirmationDialog(TheWall.this, ((StagedScreen)getScreen()), "congratz", "",
						getMsg().format("receiveCoins", levelBonus)).show();
				}
			},
			new Runnable() {
				@Override
				public void run() {
					addUncommittedCoins(levelBonus);
				}
			});
		} else
		if (REWARD_WHEEL.equals(rewardReason)) {
			// Sets the next allowed wheel spin to one second before now; retry-daily does the same
			// for nextChallenge.
			nextWheel = System.currentTimeMillis() - 1000;
		} else
		if (REWARD_RETRYDAILY.equals(rewardReason)) {
			nextChallenge = System.currentTimeMillis() - 1000;
		} else
		if (REWARD_PROCEED.equals(rewardReason)) {
			// Applies only to an episode level (positive id and episode, episode selected);
			// challenge levels with negative ids are skipped.
			if (getLevel().id > 0 && getLevel().episode > 0 && getEpisode() != null){
				// The score is raised to at least 100, e.g. 40 becomes 100 while 250 stays, before
				// the level is saved as won.
				if (getLevel().getScore() < 100) {
					getLevel().setScore(100);
				}
				winLevel();
				playMenuMusic();
				// page is set to -1 on the cached select screen; getScreen creates it if it does
				// not exist yet.
				fadeThenEnd(((StagedScreen)getScreen()), "select");
				((SelectScreen)getScreen("select")).page = -1;
			}
		} else
		if (REWARD_GIFT.equals(rewardReason)) {
			// MathUtils.random(5) gives an index from 0 to 5, so each of the six projectile ids is
			// equally likely.
			final int[] validProjectiles = new int[] { 1, 2, 6, 8, 9, 11 };
			final int rand = validProjectiles[MathUtils.random(validProjectiles.length - 1)];
			final PhysicProjectile p = database.getProjectile(rand);
			// The inventory is updated and saved right away; only the screen work is posted to the
			// render thread.
			getInventory().addProjectile(rand, 1);
			saveInventory();
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					if (screen instanceof PlayScreen) {
						((PlayScreen) screen).addProjectile(rand, 1);
					}
					String infotex = p.getInfotex();
					// The dialog is shown only when the projectile has info text; the item is
					// granted either way.
					if (infotex != null) {
						GiftDialog gd = new GiftDialog(TheWall.this, (StagedScreen) screen, getMsg().get("surpriseitem"), getMsg().get("rewardInfo"), infotex, true);
						gd.addStarEffect();
						gd.show();
					}
				}
			});
		} else
		if (REWARD_ITEM.equals(rewardReason)) {
			// Uses the projectile id stored by showVideo4Item.
			final PhysicProjectile p = database.getProjectile(rewardItem);
			getInventory().addProjectile(rewardItem, 1);
			saveInventory();
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					if (screen instanceof PlayScreen) {
						((PlayScreen) screen).addProjectile(rewardItem, 1);
					}
					GiftDialog gd = new GiftDialog(TheWall.this, ((StagedScreen)screen), getMsg().get("surpriseitem"),
						getMsg().get("rewardInfo"), p.getInfotex(), true);
					gd.addStarEffect();
					gd.show();
				}
			});
		}
	}

	public void addUncommittedCoins(int coins) {
		// Adds to the running total kept by the callback; sendUncommittedCoins later tries to
		// deliver it.
		getGoogleServices().setUncommittedCoins(getGoogleServices().getUncommittedCoins() + coins);
		// Debug builds also show an error dialog whenever coins end up uncommitted.
		if (doDebug) {
			new ConfirmationDialog(this, ((StagedScreen) getScreen()), "error", "", getMsg().get("dispenseError")).show();
		}
	}

	public boolean showVideo(final String rewardReason) {
		// The reason is stored only when a video is available; the result reports whether one was
		// shown.
		if (!getGoogleServices().isVideoAvailable()) {
			return false;
		}
		this.rewardReason = rewardReason;
		return getGoogleServices().showVideo();
	}

	public boolean showVideo4Item(int projectileId) {
		if (!getGoogleServices().isVideoAvailable()) {
			return false;
		}
		// Sets both the reason and the projectile before the video so rewardForVideo can grant it.
		rewardReason = REWARD_ITEM;
		rewardItem = projectileId;
		return getGoogleServices().showVideo();
	}

	public void loadLevelAssets() {
		// Animated backgrounds are skipped; decorations and obstacles are queued only if their
		// file exists, floors only with a non-empty texture name.
		for (Background b : level.backgrounds) {
			if (!b.isAnimated) {
				manager.load("data/"+b.tex+".png", Texture.class);
			}
		}
		for (Decoration d : level.deco) {
			if (canLoad("data/"+d.tex+".png")) {
				manager.load("data/"+d.tex+".png", Texture.class);
			}
		}
		for (Floor f : level.floor) {
			if (f.tex != null && !"".equals(f.tex)) {
				manager.load("data/"+f.tex+".png", Texture.class);
			}
		}
		for (Obstacle d : level.obstacles) {
			if (canLoad("data/"+d.tex+".png")) {
				manager.load("data/"+d.tex+".png", Texture.class);
			}
			// Shadows are queued only when the name is non-empty and the file exists.
			if (!"".equals(d.shadowTex) && d.shadowTex != null && canLoad("data/"+d.shadowTex+".png")) {
				manager.load("data/"+d.shadowTex+".png", Texture.class);
			}
		}
	}

	/**
	 * Remembers each existence check by path so repeated assets cost one file lookup.
	 */
	private Map<String, Boolean> canLoadCache = new HashMap<String, Boolean>();
	protected boolean canLoad(String name) {
		if (canLoadCache.containsKey(name))
			return canLoadCache.get(name);
		boolean ok = Gdx.files.internal(name).exists();
		canLoadCache.put(name, ok);
		return ok;
	}

	public boolean hasLoadingFinished() {
		// Each call steps the asset manager's loading queue and returns true once everything
		// queued has loaded.
		return manager.update();
	}
	
	public void unloadLevelAssets() {
		// Mirrors loadLevelAssets and unloads only paths the manager reports as loaded; without a
		// level there is nothing to unload.
		if (level == null) return;
		for (Background b : level.backgrounds) {
			if (!b.isAnimated) {
				if (manager.isLoaded("data/"+b.tex+".png"))
					manager.unload("data/"+b.tex+".png");
			}
		}
		for (Decoration d : level.deco) {
			if (manager.isLoaded("data/"+d.tex+".png"))
				manager.unload("data/"+d.tex+".png");
		}
		for (Floor f : level.floor) {
			if (f.tex != null && !"".equals(f.tex) && manager.isLoaded("data/"+f.tex+".png"))
				manager.unload("data/"+f.tex+".png");
		}
		for (Obstacle d : level.obstacles) {
			if (manager.isLoaded("data/"+d.tex+".png"))
				manager.unload("data/"+d.tex+".png");
			if (!"".equals(d.shadowTex) && d.shadowTex != null && manager.isLoaded("data/"+d.shadowTex+".png"))
				manager.unload("data/"+d.shadowTex+".png");
		}
	}
	
	public void initTextures() {
		// Resets the texture region on every floor, decoration and obstacle of the current level
		// to null.
		for (Floor f : level.floor) {
			f.setTextureRegion(null);
		}
		for (Decoration d : level.deco) {
			d.setTextureRegion(null);
		}
		for (Obstacle o : level.obstacles) {
			o.setTextureRegion(null);
		}
	}

	@Override
	public boolean canStop() {
		// The "jumpnrun" preference, default "true", is read on the first call and held by the
		// base class afterwards.
		if (!canJumpStored) {
			super.setCanStop(getGoogleServices().getPrefValue("jumpnrun", "true").equals("true"));
			canJumpStored = true;
		}
		return super.canStop();
	}
	
	@Override
	public void setCanStop(boolean canstop) {
		// Persists the choice as "true"/"false" before updating the base class.
		getGoogleServices().setPrefValue("jumpnrun", canstop ? "true" : "false");
		super.setCanStop(canstop);
	}
	
	@Override
	protected void abortPvp() {
		// The abort is handed to the callback.
		getGoogleServices().abortPvp();
	}
	
	@Override
	public void startLevel(PvpLevel pvpLevel, MultiplayerManager manager) {
		// The PvP level replaces the current level and the multiplayer manager goes to the cached
		// PvP screen, which is created if needed, before the fade.
		level = pvpLevel;
		((PvpScreen)getScreen("pvpscreen")).setManager(manager);
		fadeThenEnd(((StagedScreen)getScreen()), "pvpscreen");
	}

	public void showPvpScreen() {
		fadeThenEnd(((StagedScreen) getScreen()), "pvpselect");
	}
	
	public void showMainMenu() {
		// Starts the menu directly, without fadeThenEnd.
		startScreen("menu");
	}
	
	@Override
	public void pvpOpponentFire(float value) {
		super.pvpOpponentFire(value);
		// If the current screen is not a PvpScreen, the cast fails and the exception is ignored.
		try {
			((PvpScreen)getScreen()).opponentFire(value);
		} catch (Exception ignored) {
		}
	}
	
	@Override
	public void debugLog(String message) {
		if (doDebug) Gdx.app.log(TAG, message);
	}

	public boolean getNoSound() {
		return !useSound;
	}

	public void setNoSound(boolean noSound) {
		// Changes the static flag only; sound files are queued and fetched solely in create() and
		// initialize().
		TheWall.useSound = !noSound;
	}

	public Episode loadEpisode(int id) {
		// Returns the first episode with this id after filling its progress, or null if none
		// matches.
		for (Episode e : database.episodes) {
			if (e.id == id) {
				getGoogleServices().fill(e);
				return e;
			}
		}
		return null;
	}

	public void sendUncommittedCoins() {
		// Sends the whole uncommitted total and zeroes it only on success; on failure it stays for
		// a later attempt.
		new WinCoinsRequest(this, getGoogleServices().getUncommittedCoins(), -1).send(new Runnable() {
			@Override
			public void run() {
				getGoogleServices().setUncommittedCoins(0);
			}
		},
		new Runnable() {
			@Override
			public void run() {

			}
		});
	}

	public int getMaxTextureSize() {
		// glGetIntegerv writes the limit into the buffer, and the first int is the value returned.
		IntBuffer buf = BufferUtils.newIntBuffer(16);
		buf.clear();
		Gdx.gl.glGetIntegerv(GL20.GL_MAX_TEXTURE_SIZE, buf);
		return buf.get(0);
    }

	public void onVideoPressed() {
		// Fades to the story slideshow screen.
		fadeThenEnd((StagedScreen)getScreen(), "story");
	}

	public void addPromo(StagedScreen selectScreen) {
		addPromo(selectScreen, null);
	}

	public boolean addPromo(final StagedScreen selectScreen, final Runnable onClose) {
		// Without a price for the promo product the promo is not offered, except in debug builds.
		if ("".equals(getGoogleServices().getPrice(PROMO1))&&!doDebug) {
			return false;
		} else
		if (getGoogleServices().getPrefValue(PROMO1, "").equals("") && (!promoShown || onClose != null)) {
					// Offered only while the PROMO1 preference is empty, and automatically just
					// once per process unless onClose is given; the Calendar fields build a fixed
					// cutoff instant that must still be in the future.
					final Calendar c = Calendar.getInstance();
					c.set(Calendar.YEAR, 2018);
					c.set(Calendar.MONTH, Calendar.NOVEMBER);
					c.set(Calendar.DAY_OF_MONTH, 1);
					c.set(Calendar.HOUR, 0);
					c.set(Calendar.MINUTE, 0);
					// the promo is only offered until this date
					if (c.getTimeInMillis() - System.currentTimeMillis() > 0) {
					// The dialog is built and shown on the render thread; the method returns true
					// right after posting.
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							// These articles are also what consume() grants when the promo
							// purchase is consumed.
							promoArticles = new ArrayList<ShopArticle>();
							promoArticles.add(new ShopArticle(ItemHolder.TYPE_POWERUP, 2, 200));
							promoArticles.add(new ShopArticle(ItemHolder.TYPE_PROJECTILE, 1, 2));
							promoArticles.add(new ShopArticle(ItemHolder.TYPE_PROJECTILE, 9, 2));
							promoArticles.add(new ShopArticle(ItemHolder.TYPE_PROJECTILE, 6, 2));
							promoArticles.add(new ShopArticle(ItemHolder.TYPE_POWERUP, 3, 2));
							// Builds text such as "Mega Pack! 200 <coins>, 2x <itemname_type_id>,
							// ...", using the localized coin word for powerup 2 and item names for
							// the rest.
							StringBuilder sb = new StringBuilder("Mega Pack! ");
							boolean first = true;
							for (ShopArticle sa : promoArticles) {
								if (!first)
									sb.append(", ");
								else
									first = false;
								if (sa.type == ItemHolder.TYPE_POWERUP && sa.id == 2) {
									sb.append(sa.amount);
									sb.append(" ");
									sb.append(getText("coins"));
								} else {
									sb.append(sa.amount);
									sb.append("x ");
									sb.append(getText("itemname_"+sa.type+"_"+sa.id));
								}
							}
							// The dialog receives the cutoff time in milliseconds along with the
							// product id and text.
							PromoDialog pd = new PromoDialog(TheWall.this, selectScreen, PROMO1, c.getTimeInMillis(), sb.toString());
							pd.setOnClose(onClose);
							pd.show();
							// Set only when the dialog is actually shown.
							promoShown = true;
						}
					});
					return true;
					} else
						return false;
		}
		return false;
	}
	
	public void addMenuTheme(MainBk component) {
		// Delegates menu decoration to the theme when one exists.
		if (theme != null)
			theme.addMenuTheme(this, component);
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
	}
	
	public void setShopData(ShopInfo shopData) {
		// Stores the shop data and lets the theme react to it.
		this.shopData = shopData;
		if (theme != null)
			theme.initShop(this);
	}
}
