/*
 * Builds the options menu, where players set music and sound volume, toggle auto-run and open the
 * credits. The constructor makes the parts that live for the whole screen once: the back button,
 * the slider style, the on and off icon drawables and the auto-run checkbox with its listener.
 * onStart clears the stage and builds the rest again on every visit, including new icons and
 * sliders. Each volume lives in two places: the value returned by getGoogleServices, which seeds
 * the sliders, and the music or sound manager that plays audio. Every slider change and icon click
 * writes to both and swaps the icon so they stay in step.
 */
package de.belrivex.thewall.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.galderio.catapultbase.component.CenteredImage;
import com.galderio.catapultbase.component.EffectLabel;
import com.galderio.catapultbase.component.LabelContainer;
import com.galderio.catapultbase.screens.StagedScreen;

import de.belrivex.thewall.TheWall;
import de.belrivex.thewall.component.MainBk;

public class OptionsScreen extends StagedScreen {

    private Image back;
    private LabelContainer creditButton;
    private CenteredImage music;
    private Slider musicSlider;
    private CenteredImage sound;
    private Slider soundSlider;
    private final CenteredImage btn_back;
    private Slider.SliderStyle sliderStyle;
    private final CenteredImage btn_info;
    private final TextureRegionDrawable musicoff;
    private final TextureRegionDrawable musicon;
    private final TextureRegionDrawable sfxon;
    private final TextureRegionDrawable sfxoff;
    private final CheckBox autorun;
    private final CheckBox.CheckBoxStyle checkboxStyle;

    public OptionsScreen(final TheWall game) {
        super(game);

        btn_back = new CenteredImage(game, "btn_back", 100, 100);
        btn_back.setOnClick(new Runnable() {

            @Override
            public void run() {
                game.onBackPressed();
            }
        });
        TextureRegionDrawable bar = new TextureRegionDrawable(game.tr(game.buttons, "opt_bar_md-on"));
        // The "-on" bar is the background across the whole track, and knobAfter covers the part
        // right of the knob with the plain bar. Only the stretch left of the knob therefore shows
        // as filled, which matches the "-on" left cap and plain right cap placed in onStart.
        sliderStyle = new Slider.SliderStyle(bar, new TextureRegionDrawable(game.tr(game.buttons, "btn_empty_small")));
        sliderStyle.knobAfter = new TextureRegionDrawable(game.tr(game.buttons, "opt_bar_md"));
        btn_info = new CenteredImage(game, "btn_info", 100, stage.getHeight() - 300);
        btn_info.setOnClick(new Runnable() {

            @Override
            public void run() {
                game.getGoogleServices().showOptions();
            }
        });

        musicon = new TextureRegionDrawable(game.tr(game.buttons, "btn_musicon"));
        musicoff = new TextureRegionDrawable(game.tr(game.buttons, "btn_musicmute"));
        sfxon = new TextureRegionDrawable(game.tr(game.buttons, "btn_soundon"));
        sfxoff = new TextureRegionDrawable(game.tr(game.buttons, "btn_soundmute"));
        checkboxStyle = new CheckBox.CheckBoxStyle(new TextureRegionDrawable(game.tr(game.buttons, "btn_empty_gray")),
                new TextureRegionDrawable(game.tr(game.buttons, "btn_close")), game.levelfnt, Color.WHITE);
        autorun = new CheckBox(" Auto-Run", checkboxStyle);
        // Added once here; onStart runs on every visit.
        autorun.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                // The checkbox is the inverse of canStop: checked means the game may not stop.
                // Each toggle writes that inverse back.
                getGame().setCanStop(!autorun.isChecked());
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        preloadTr("options_bk");
        // Clears the game's current level while this menu is open.
        getGame().setLevel(null);
        back = new Image(game.tr("options_bk"));

        // onStart makes new icons, sliders, caps and labels each time, so the old actors must be
        // removed first or they would stack on every visit. btn_back and autorun persist and are
        // simply added again.
        stage.clear();
        stage.addActor(MainBk.getInstance(getGame()));
        MainBk.getInstance(getGame()).clearGroups();
        getGame().addMenuTheme(MainBk.getInstance(getGame()));
        MainBk.getInstance(getGame()).darken();

        // Centres the background horizontally with its bottom edge at y 100, so its top edge is at
        // back.getHeight() + 100.
        back.setPosition(stage.getWidth() / 2 - back.getWidth() / 2, 100);
        stage.addActor(back);
        stage.addActor(btn_back);

        Gdx.input.setInputProcessor(getMultiplexer());
        Label caption = new EffectLabel(game.getMsg().get("options"), game.captionStyle);
        // Puts the caption's top 30 units below the background's top edge. For a background 800
        // high and a caption 60 high, y = 900 - 60 - 30 = 810.
        caption.setPosition(stage.getWidth() / 2 - caption.getWidth() / 2, (back.getHeight() + 100) - caption.getHeight() - 30);
        stage.addActor(caption);

        music = new CenteredImage(getGame(), "btn_musicon", 550, 650);
        music.setOnClick(new Runnable() {

            @Override
            public void run() {
                // musicSlider is assigned further down in this method; the runnable reads the
                // field when clicked, so it sees the slider from the current visit. A click mutes
                // a positive volume, and any zero volume goes to 0.5.
                if (musicSlider.getValue() > 0) {
                    // In libGDX, Slider.setValue fires the slider's ChangeListener when the value
                    // changes, and that listener writes the same volume and sets the same icon.
                    musicSlider.setValue(0);
                    getGame().getGoogleServices().setMusicVolume(0);
                    getGame().getMusicManager().setVolume(0);
                    music.setDrawable(musicoff);
                } else {
                    musicSlider.setValue(0.5f);
                    getGame().getGoogleServices().setMusicVolume(0.5f);
                    getGame().getMusicManager().setVolume(0.5f);
                    music.setDrawable(musicon);
                }
            }
        });
        sound = new CenteredImage(getGame(), "btn_soundon", 550, 475);
        sound.setOnClick(new Runnable() {

            @Override
            public void run() {
                // Same toggle as music, but unmuting restores 0.8 instead of 0.5.
                if (soundSlider.getValue() > 0) {
                    soundSlider.setValue(0);
                    getGame().getGoogleServices().setSfxVolume(0);
                    getGame().getSoundManager().setVolume(0);
                    sound.setDrawable(sfxoff);
                } else {
                    soundSlider.setValue(0.8f);
                    getGame().getGoogleServices().setSfxVolume(0.8f);
                    getGame().getSoundManager().setVolume(0.8f);
                    sound.setDrawable(sfxon);
                }
            }
        });
        musicSlider = new Slider(0, 1, 0.01f, false, sliderStyle);
        musicSlider.setValue(getGame().getGoogleServices().getMusicVolume());
        // the listener is not attached yet, so match the icon to the stored volume here
        if (musicSlider.getValue() <= 0) {
            music.setDrawable(musicoff);
        }
        musicSlider.setPosition(700, 610);
        musicSlider.setWidth(600);
        musicSlider.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                getGame().getGoogleServices().setMusicVolume(musicSlider.getValue());
                getGame().getMusicManager().setVolume(musicSlider.getValue());
                if (musicSlider.getValue() > 0) {
                    music.setDrawable(musicon);
                } else {
                    music.setDrawable(musicoff);
                }
            }
        });
        soundSlider = new Slider(0, 1, 0.01f, false, sliderStyle);
        soundSlider.setValue(getGame().getGoogleServices().getSfxVolume());
        // Only the muted icon needs setting, because sound was created with the "btn_soundon"
        // image.
        if (soundSlider.getValue() <= 0) {
            sound.setDrawable(sfxoff);
        }
        soundSlider.setPosition(700, 435);
        soundSlider.setWidth(600);
        soundSlider.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                getGame().getGoogleServices().setSfxVolume(soundSlider.getValue());
                getGame().getSoundManager().setVolume(soundSlider.getValue());
                if (soundSlider.getValue() > 0) {
                    sound.setDrawable(sfxon);
                } else {
                    sound.setDrawable(sfxoff);
                }
            }
        });

        Image barCap = new Image(game.tr(game.buttons, "opt_bar_lf-on"));
        // The left cap ends where the slider starts and the right cap begins where it ends. With x
        // 700 and width 600, the right cap sits at x 1300, and the left cap at 700 minus its own
        // width.
        barCap.setPosition(musicSlider.getX() - barCap.getWidth(), musicSlider.getY() + 21);
        stage.addActor(barCap);
        barCap = new Image(game.tr(game.buttons, "opt_bar_rg"));
        barCap.setPosition(musicSlider.getX() + musicSlider.getWidth(), musicSlider.getY() + 21);
        stage.addActor(barCap);
        stage.addActor(music);

        barCap = new Image(game.tr(game.buttons, "opt_bar_lf-on"));
        barCap.setPosition(soundSlider.getX() - barCap.getWidth(), soundSlider.getY() + 21);
        stage.addActor(barCap);
        barCap = new Image(game.tr(game.buttons, "opt_bar_rg"));
        barCap.setPosition(soundSlider.getX() + soundSlider.getWidth(), soundSlider.getY() + 21);
        stage.addActor(barCap);
        stage.addActor(sound);
        stage.addActor(musicSlider);
        stage.addActor(soundSlider);

        // The listener from the constructor is already attached. Even if setChecked fires it, it
        // writes canStop back to the value it was read from.
        autorun.setChecked(!getGame().canStop());
        autorun.setPosition(music.getX(), 275);
        stage.addActor(autorun);

        creditButton = new LabelContainer(game.getMsg().get("credits"), getGame().buttonStyle);
        creditButton.getLabel().setFontScale(0.75f);
        creditButton.setBackground(new TextureRegionDrawable(game.tr(game.buttons, "btn_lrg_empty")));
        creditButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                getGame().getGoogleServices().showOptions();
            }
        });
        // Sizes the button to the scaled label plus 50 units, then centres it horizontally at y
        // 150. Clicking it calls showOptions, as btn_info does.
        creditButton.setWidth(creditButton.getLabel().getWidth() + 50);
        creditButton.setHeight(145);
        creditButton.setPosition(stage.getWidth() / 2 - creditButton.getWidth() / 2, 150);
        stage.addActor(creditButton);

    }

    @Override
    public TheWall getGame() {
        // Narrows the return type to TheWall so callers here can reach game-specific members
        // without casting.
        return (TheWall) super.getGame();
    }
}
