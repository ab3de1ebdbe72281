/*
 * Level selection screen that shows one page of up to six levels of the current episode over a map
 * picture. onStart rebuilds everything: it resets the stage and background, then finds the highest
 * unlocked level id. From that id it chooses the page and calls buildLevels to place a lock or
 * star icon per level. It then adds navigation, an optional no-ads button, the banner and a promo.
 * The arrow buttons change the shared page field and call onStart again, so paging is a full
 * rebuild. onEnd hides the banner except when the next screen is loading.
 */
package de.belrivex.thewall.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.galderio.catapultbase.component.CenteredImage;
import com.galderio.catapultbase.component.ConfirmationDialog;
import com.galderio.catapultbase.component.EffectLabel;
import com.galderio.catapultbase.pojo.Level;
import com.galderio.catapultbase.screens.StagedScreen;

import de.belrivex.thewall.TheWall;
import de.belrivex.thewall.component.MainBk;

public class SelectScreen extends StagedScreen {
    /**
     * The camera uses a 1920-wide virtual viewport whose height comes from calcHeight. It feeds
     * the batch projection in render and the tiling maths in drawBg.
     */
    private final OrthographicCamera camera;
    private final SpriteBatch batch;
    private final CenteredImage btn_back;
    private final CenteredImage btn_next;
    private final CenteredImage btn_prev;
    private final CenteredImage btn_info;
    protected Image lvlBack;
    /**
     * -1 means no page chosen yet; onStart replaces it with 0 or 1. Once the highest unlocked id
     * is at least 7, the value then survives later starts.
     */
    public int page = -1;
    private Label episodeTitle;
    private Group lvlGroup;
    private CenteredImage btn_noads;

    public SelectScreen(TheWall game) {
        super(game);

        camera = new OrthographicCamera(1920, game.calcHeight(1920));
        camera.setToOrtho(false, 1920, game.calcHeight(1920));
        batch = new SpriteBatch();

        btn_back = new CenteredImage(game, "btn_back", 100, 200);
        btn_back.setOnClick(new Runnable() {
            @Override
            public void run() {
                game.onBackPressed();
            }
        });

        // The arrow positions come from the stage size at construction time: 250 units in from
        // each side, at mid height.
        btn_next = new CenteredImage(game, "btn_right", stage.getWidth() - 250, stage.getHeight() / 2);
        btn_next.setOnClick(new Runnable() {
            @Override
            public void run() {
                // The screen is rebuilt through onStart; the arrows show only while max_level is at
                // least 7, which keeps the new page.
                page += 1;
                onStart();
            }
        });

        btn_prev = new CenteredImage(game, "btn_left", 250, stage.getHeight() / 2);
        btn_prev.setOnClick(new Runnable() {
            @Override
            public void run() {
                page -= 1;
                onStart();
            }
        });

        btn_info = new CenteredImage(game, "btn_info", 100, stage.getHeight() - 100);
        btn_info.setOnClick(new Runnable() {
            @Override
            public void run() {
                game.openInfo("select");
            }
        });
    }

    public TheWall getGame() {
        return (TheWall) super.getGame();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The camera is reset on every start, so drawBg always begins from x=0 at zoom 1.
        camera.position.x = 0;
        camera.zoom = 1;

        // Level icons are added straight to the stage by buildLevels, so this clear is what
        // removes the previous page's icons before a rebuild.
        stage.clear();
        stage.addActor(MainBk.getInstance(getGame()));
        MainBk.getInstance(getGame()).clearGroups();
        getGame().addMenuTheme(MainBk.getInstance(getGame()));
        MainBk.getInstance(getGame()).darken();

        lvlBack = new Image();
        lvlGroup = new Group();
        lvlGroup.setSize(stage.getWidth(), stage.getHeight());

        stage.addActor(lvlBack);
        stage.addActor(lvlGroup);

        // Highest id among unlocked levels; it stays 0 if the list is empty or every level is
        // locked.
        int max_level = 0;
        for (Level level : getGame().getCurrentLevels()) {
            if (!level.locked && level.id > max_level) max_level = level.id;
        }

        // Trace: first start with max_level 9 has page -1, so it becomes 1 (the later page). With
        // max_level 5 the page is forced to 0 on every start. With max_level 9 after pressing
        // prev, page 0 is kept.
        if (max_level > 6 && page == -1) page = 1;
        else if (max_level < 7) page = 0;
        else if (page == -1) page = 0;

        buildLevels();

        stage.addActor(btn_back);
        stage.addActor(btn_info);
        // At most one arrow shows, next on page 0 and prev on page 1. With six or fewer levels
        // unlocked neither appears.
        if (max_level > 6) {
            if (page < 1) stage.addActor(btn_next);
            else stage.addActor(btn_prev);
        }

        // The no-ads button is added only when the purchase is not yet owned and the store reports
        // a non-empty price for the item.
        if (!getGame().getGoogleServices().getNoAds() && !"".equals(getGame().getGoogleServices().getPrice("jtwnoads"))) {
            new ClickListener() {
                public void clicked(InputEvent event, float x, float y) {
                    buyNoAds();
                }
            };

            btn_noads = new CenteredImage(getGame(), "ic_no-ads",
                    stage.getWidth() - 125, 200);
            btn_noads.setOnClick(new Runnable() {
                @Override
                public void run() {
                    buyNoAds();
                }
            });
            stage.addActor(btn_noads);
        }

        // The banner is requested on every start and hidden in onEnd, so each visit shows it
        // again.
        getGame().getGoogleServices().showSmartBanner();

        // The promo is added only once a level id above 4 is unlocked.
        if (max_level > 4)
            getGame().addPromo(this);
    }

    @Override
    public void onEnd() {
        super.onEnd();
        // When the next screen is "loading", the banner is left visible.
        if (!"loading".equals(getGame().newscreen))
            getGame().getGoogleServices().hideSmartBanner();
    }

    /**
     * Expects page to be 0 or 1 and lvlBack and lvlGroup to exist, both set by onStart before it
     * calls this.
     */
    public void buildLevels() {
        String prefix;

        // Episode side 0 selects the first coordinate table below; any other side selects the
        // second.
        if (game.getEpisode().side == 0) prefix = "mexico";
        else prefix = "usa";


        // Pages are 0-based here, but the episode's background lookup is given page + 1.
        lvlBack.setDrawable(new TextureRegionDrawable(localTr(game.getEpisode().getBackgroundFor(page + 1))));

        // The map has a fixed size of 1436 by 861 and is centred. Its left edge, offsetX, is the
        // origin for every slot x in the tables below.
        lvlBack.setSize(1436, 861);
        lvlBack.setPosition(stage.getWidth() / 2 - lvlBack.getWidth() / 2, stage.getHeight() / 2 - lvlBack.getHeight() / 2);
        stage.addActor(lvlBack);

        lvlGroup.clearChildren();

        episodeTitle = new EffectLabel(game.getEpisode().name.toUpperCase(), game.captionStyle);
        episodeTitle.setFontScale(.75f);
        episodeTitle.setPosition(stage.getWidth() / 2 - episodeTitle.getPrefWidth() / 2, stage.getHeight() - 270);

        // Only the first six slots are filled. A level's slot index is id - page*6 - 1; for
        // example, id 8 on page 1 gives 8 - 6 - 1 = 1.
        Vector2[] positions = new Vector2[12];
        float offsetX = stage.getWidth() / 2 - lvlBack.getWidth() / 2;
        if (page == 0) {
            if (prefix.equals("mexico")) {
                positions[0] = new Vector2(offsetX + 246, 724);
                positions[1] = new Vector2(offsetX + 515, 661);
                positions[2] = new Vector2(offsetX + 705, 550);
                positions[3] = new Vector2(offsetX + 682, 322);
                positions[4] = new Vector2(offsetX + 898, 245);
                positions[5] = new Vector2(offsetX + 1118, 339);
            } else {
                positions[0] = new Vector2(offsetX + 182, 624);
                positions[1] = new Vector2(offsetX + 285, 430);
                positions[2] = new Vector2(offsetX + 488, 505);
                positions[3] = new Vector2(offsetX + 585, 288);
                positions[4] = new Vector2(offsetX + 817, 325);
                positions[5] = new Vector2(offsetX + 1079, 314);
            }
        } else if (page == 1) {
            if (prefix.equals("mexico")) {
                positions[0] = new Vector2(offsetX + 236, 724);
                positions[1] = new Vector2(offsetX + 515, 661);
                positions[2] = new Vector2(offsetX + 705, 550);
                positions[3] = new Vector2(offsetX + 682, 322);
                positions[4] = new Vector2(offsetX + 898, 245);
                positions[5] = new Vector2(offsetX + 1118, 339);
            } else {
                positions[0] = new Vector2(offsetX + 182, 624);
                positions[1] = new Vector2(offsetX + 285, 430);
                positions[2] = new Vector2(offsetX + 488, 505);
                positions[3] = new Vector2(offsetX + 585, 288);
                positions[4] = new Vector2(offsetX + 817, 325);
                positions[5] = new Vector2(offsetX + 1079, 314);
            }
        }

        for (Level level : getGame().getCurrentLevels()) {
            // Skips levels outside this page: page 0 keeps ids 1 to 6 and page 1 keeps ids 7 to
            // 12.
            if (level.id < (page * 6 + 1) || level.id > (page * 6 + 6)) continue;
            if (level.locked) {
                Image iconLocked = new Image(game.tr("levels_lock"));
                final Vector2 position = positions[level.id - page * 6 - 1];
                // A locked level is only an icon centred on its slot point, with no listener, so
                // it cannot be clicked.
                iconLocked.setPosition(position.x - iconLocked.getWidth() / 2, position.y - iconLocked.getHeight() / 2);
                stage.addActor(iconLocked);
            } else {
                // Levels with food below 1 show the zero-star texture. The other branch caps the
                // star count at 3, so food 5 shows levels_stars_3.
                if (level.getFood() < 1) {
                    final Vector2 position = positions[level.id - page * 6 - 1];

                    Group group = new Group();
                    group.setWidth(210);
                    group.setHeight(215);
                    // The 210 by 215 box is centred on the slot's x, with its bottom edge 80 units
                    // below the slot point.
                    group.setPosition(position.x - group.getWidth() / 2, position.y - 80);

                    Image lvlImage = new Image(new TextureRegionDrawable(game.tr("levels_stars_0")));
                    // With the image untouchable and the group touchable, clicks anywhere in the
                    // group's 210 by 215 bounds reach the group's listener.
                    lvlImage.setTouchable(Touchable.disabled);
                    lvlImage.setPosition(group.getWidth() / 2 - lvlImage.getWidth() / 2, group.getHeight() - lvlImage.getHeight());

                    group.addActor(lvlImage);

                    group.setTouchable(Touchable.enabled);
                    group.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            playLevel(level);
                        }
                    });

                    stage.addActor(group);
                } else {
                    final Vector2 position = positions[level.id - page * 6 - 1];

                    Group group = new Group();
                    group.setWidth(210);
                    group.setHeight(215);
                    group.setPosition(position.x - group.getWidth() / 2, position.y - 80);

                    Image lvlImage = new Image(new TextureRegionDrawable(game.tr("levels_stars_" + Math.min(3, level.getFood()))));
                    lvlImage.setTouchable(Touchable.disabled);
                    lvlImage.setPosition(group.getWidth() / 2 - lvlImage.getWidth() / 2, group.getHeight() - lvlImage.getHeight());

                    group.addActor(lvlImage);

                    group.setTouchable(Touchable.enabled);
                    group.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            playLevel(level);
                        }
                    });

                    stage.addActor(group);
                }
            }
        }
        // The title is lvlGroup's only child, and the clearChildren call earlier in this method
        // removes the old one on rebuild.
        lvlGroup.addActor(episodeTitle);

        // set the InputProcessors
        Gdx.input.setInputProcessor(getMultiplexer());
    }

    private void playLevel(Level level) {
        game.playClick();
        getGame().startLevel(level.id);
    }

    /**
     * Tiles a texture horizontally with parallax. layerOffsetX shifts the layer by bgOffsetX*(1 -
     * 1/parallax); parallax 2 with bgOffsetX 100 gives 50. The first loop advances past tiles
     * lying entirely left of the view. The second draws tiles until offsetX passes the right edge.
     * Each tile is drawn one unit wider so neighbours overlap.
     */
    protected void drawBg(SpriteBatch batch, TextureRegion bg, int y, float parallax) {
        float layerWidth = bg.getRegionWidth();
        float bgOffsetX = camera.position.x - (camera.viewportWidth / 2);
        float offsetX = 0;
        float layerOffsetX = bgOffsetX - (bgOffsetX / parallax);

        //draw first image only until it's out of camera viewport
        offsetX -= layerWidth;
        while (layerOffsetX + offsetX + bg.getRegionWidth() < camera.position.x - (camera.viewportWidth * camera.zoom) / 2) {
            offsetX += bg.getRegionWidth();
        }

        //draw as many images as needed to fill the right side of the viewport
        while (offsetX < camera.position.x + camera.viewportWidth) {
            batch.draw(bg, layerOffsetX + offsetX, y, bg.getRegionWidth() + 1, bg.getRegionHeight());
            offsetX += bg.getRegionWidth();
        }
    }

    @Override
    public void render(float delta) {
        // Actors are updated before the clear and draw, so the frame shows this tick's state.
        getStage().act(delta);

        Gdx.gl.glClearColor(backgroundColor.r, backgroundColor.g, backgroundColor.b, backgroundColor.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        camera.update();
        batch.setProjectionMatrix(camera.combined);

        getStage().draw();
    }

    private void buyNoAds() {
        ConfirmationDialog dialog = new ConfirmationDialog(
                getGame(), SelectScreen.this, "noads",
                "", game.getMsg().get("noadsinfo")
        );
        dialog.setButtonText(getGame().getGoogleServices().getPrice("jtwnoads"));
        dialog.setOnClick(new Runnable() {
            @Override
            public void run() {
                // Clearing the input processor stops further taps once the purchase is started.
                // The button is removed so the offer is not shown again on this stage.
                Gdx.input.setInputProcessor(null);
                game.playClick();
                btn_noads.remove();
                getGame().getGoogleServices().buyItem("jtwnoads");
            }
        });
        dialog.show();
    }
}
