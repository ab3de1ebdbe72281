/*
 * Builds the multiplayer menu each time the screen starts. It clears the stage, re-adds the shared
 * menu background, then adds a panel, a title and three buttons. Each button asks the game's
 * services object to open a match or invitation UI. When that call returns false, showError queues
 * an error dialog for the next frame. The back button is built once in the constructor and only
 * re-added on each start.
 */
package de.belrivex.thewall.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.galderio.catapultbase.component.CenteredImage;
import com.galderio.catapultbase.component.ConfirmationDialog;
import com.galderio.catapultbase.component.EffectLabel;
import com.galderio.catapultbase.component.LabelContainer;
import com.galderio.catapultbase.screens.StagedScreen;

import de.belrivex.thewall.TheWall;
import de.belrivex.thewall.component.MainBk;

public class PvpSelectScreen extends StagedScreen {
    private final CenteredImage btn_back;
    private Image back;

    public PvpSelectScreen(TheWall game) {
        super(game);
        // Created once rather than in onStart, so repeated starts re-add the same actor instead of
        // building a new button with a new click handler.
        btn_back = new CenteredImage(game, "btn_back", 100, 100);
        btn_back.setOnClick(new Runnable() {
            @Override
            public void run() {
                game.onBackPressed();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // The panel texture is preloaded here before game.tr looks it up on the next line.
        preloadTr("options_bk");

        back = new Image(game.tr("options_bk"));

        // Clearing first drops every actor left from an earlier start, so calling onStart again
        // does not stack duplicates. The background singleton is added before anything else, so it
        // draws underneath.
        stage.clear();
        stage.addActor(MainBk.getInstance(getGame()));
        MainBk.getInstance(getGame()).clearGroups();
        getGame().addMenuTheme(MainBk.getInstance(getGame()));
        MainBk.getInstance(getGame()).darken();

        // The panel is centred horizontally with its bottom edge at y=100. The title below uses
        // the same 100 offset to sit inside the panel.
        back.setPosition(stage.getWidth() / 2 - back.getWidth() / 2, 100);
        stage.addActor(back);

        stage.addActor(btn_back);

        // set the InputProcessors
        Gdx.input.setInputProcessor(getMultiplexer());


        final Label label = new EffectLabel(game.getMsg().get("pvp"), game.captionStyle);
        label.setFontScale(.75f);
        // Width is multiplied by the font scale before halving to centre the text. The y value
        // puts the label 30 units below the panel's top edge.
        label.setPosition(stage.getWidth() / 2 - label.getWidth() * label.getFontScaleX() / 2, 100 + back.getHeight() - label.getHeight() - 30);
        stage.addActor(label);


        LabelContainer lbl_invite = new LabelContainer("Invite", getGame().buttonStyle);
        lbl_invite.getLabel().setFontScale(.75f);
        lbl_invite.setBackground(new TextureRegionDrawable(game.tr("btn_lrg_empty")));
        lbl_invite.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A false return from the services call is the only failure signal handled here;
                // it leads to the error dialog.
                if (!getGame().getGoogleServices().showInviteUi()) {
                    showError();
                }
            }
        });
        // Width is the measured label text plus 50 padding, and it must be set before setPosition,
        // which centres using it.
        lbl_invite.setWidth(lbl_invite.getLabel().getWidth() + 50);
        lbl_invite.setHeight(145);
        lbl_invite.setPosition(stage.getWidth() / 2 - lbl_invite.getWidth() / 2, 450);
        stage.addActor(lbl_invite);


        LabelContainer lbl_instant = new LabelContainer("Instant", getGame().buttonStyle);
        lbl_instant.getLabel().setFontScale(.75f);
        lbl_instant.setBackground(new TextureRegionDrawable(game.tr("btn_lrg_empty")));
        lbl_instant.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (!getGame().getGoogleServices().showQuickGame()) {
                    showError();
                }
            }
        });
        lbl_instant.setWidth(lbl_instant.getLabel().getWidth() + 50);
        lbl_instant.setHeight(145);
        // Instant and Inbox share the row at y=150, centred at one third and two thirds of the
        // stage width; for a width of 1920 that is x=640 and x=1280.
        lbl_instant.setPosition(stage.getWidth() / 3 - lbl_instant.getWidth() / 2, 150);
        stage.addActor(lbl_instant);


        LabelContainer lbl_inbox = new LabelContainer("Inbox", getGame().buttonStyle);
        lbl_inbox.getLabel().setFontScale(.75f);
        lbl_inbox.setBackground(new TextureRegionDrawable(game.tr("btn_lrg_empty")));
        lbl_inbox.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (!getGame().getGoogleServices().showInvitations()) {
                    showError();
                }
            }
        });
        lbl_inbox.setWidth(lbl_inbox.getLabel().getWidth() + 50);
        lbl_inbox.setHeight(145);
        lbl_inbox.setPosition(2 * stage.getWidth() / 3 - lbl_inbox.getWidth() / 2, 150);
        stage.addActor(lbl_inbox);

    }

    /**
     * Casts the base screen's game to TheWall so the menu theme and services calls are reachable.
     */
    public TheWall getGame() {
        return (TheWall) super.getGame();
    }

    public void showError() {
        // postRunnable builds the dialog on the render thread on the next frame, wherever
        // showError is called from.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                new ConfirmationDialog(getGame(), PvpSelectScreen.this, "Error",
                        "", "There was an error, please try again later."
                ).show();
            }
        });


    }
}
