/*
 * Shows a rating prompt with a back button, an info text and two buttons. "Not now" only closes
 * the dialog; "rate" closes it and then asks the game's Google services to show the rating page.
 * The back button sits on the stage rather than inside the dialog, so show adds it and hide
 * removes it. Both text buttons go through hide, so the back button leaves with the dialog on
 * either path.
 */
package de.belrivex.thewall.component;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.galderio.catapultbase.component.CenteredImage;
import com.galderio.catapultbase.component.LabelContainer;
import com.galderio.catapultbase.component.StageDialog;
import com.galderio.catapultbase.screens.StagedScreen;

import de.belrivex.thewall.TheWall;

public class RatingDialog extends StageDialog
{/**
     * The game.
     */
    protected TheWall game;

    private final CenteredImage btn_back;

    private final Label lb;

    public RatingDialog(final TheWall game, StagedScreen screen,boolean alternate) {
        super(game, screen, game.getText("rateheader"));
        this.game = game;
        setSize(858f, 732f);
        // The alternate flag only picks the second background texture; the layout is the same
        // either way.
        String bg= !alternate?"review_pop-up_01":"review_pop-up_02";
        setBackground(new TextureRegionDrawable(localTr(bg)));

        btn_back =new CenteredImage(game, "btn_back", 100f, 100f);
        btn_back.setOnClick(new Runnable()
        {
            @Override
            public void run() {
                game.playClick();
                onBackPressed();
            }
        });

        caption.setFontScale(0.65f);

        lb=new Label(game.getText("ratinginfo"),game.whiteStyle);
        lb.setWrap(true);
        lb.setWidth(700f);
        lb.setAlignment(Align.center);
        // An x of -350 with a width of 700 puts the label's middle at x 0 of the dialog's content
        // actor.
        lb.setX(-350f);
        lb.setY(100f);
        lb.setFontScale(0.5f);
        getActor().addActor(lb);



        LabelContainer btn = createBuyButton(game.getText("notnow"), new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                hide();

            }
        });

        // This overrides the default position set in createBuyButton, as does the same call for
        // the second button.
        btn.setPosition(-400f, -350f);
        getActor().addActor(btn);
        LabelContainer btn2 = createBuyButton(game.getText("rate"), new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                hide();
                game.getGoogleServices().showRating();

            }
        });
        btn2.setPosition(100f, -350f);
        getActor().addActor(btn2);



    }

    @Override
    public void show() {
        super.show();
        // The back button is added to the stage itself, outside the dialog actor, so hide must
        // remove it or it would stay on screen.
        getStage().addActor(btn_back);
    }

    @Override
    public void hide() {
        super.hide();
        btn_back.remove();
    }

    private LabelContainer createBuyButton(String text, ClickListener listener)
    {
        LabelContainer buy = new LabelContainer(text, game.captionStyle);
        buy.setBackground(new TextureRegionDrawable(game.tr("bt_money")));
        buy.addListener(listener);

        buy.getLabel().setFontScale(0.55f);
        // The width is the scaled label's preferred width plus 100 of padding; for example, a
        // preferred width of 300 gives a 400-wide button.
        buy.setWidth(buy.getLabel().getPrefWidth() + 100);
        buy.setHeight(125);

        // The default puts the button's right edge at x 900, 40 up; both callers replace this
        // position.
        buy.setPosition(900 - buy.getWidth(), 40);
        return buy;
    }
}
