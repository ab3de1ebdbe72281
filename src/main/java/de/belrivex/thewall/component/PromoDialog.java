/*
 * Timed offer dialog for one store product. It shows a countdown to an absolute end time, a text,
 * a buy button priced through the Google services object, and close and back buttons that both
 * play a click and go through onBackPressed. Showing the dialog adds the back button to the stage
 * and hides the smart banner; hiding removes the button and shows the banner again. Buying plays a
 * click, blocks all input for half a second while the purchase is started, then restores input,
 * closes the dialog and, outside debug mode, stores the product as bought.
 */
package de.belrivex.thewall.component;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.galderio.catapultbase.component.CenteredImage;
import com.galderio.catapultbase.component.LabelContainer;
import com.galderio.catapultbase.component.StageDialog;
import com.galderio.catapultbase.component.ValueFormatter;
import com.galderio.catapultbase.screens.StagedScreen;

import de.belrivex.thewall.TheWall;

public class PromoDialog extends StageDialog
{
    protected TheWall game;
    private final LabelContainer label;
    private final CenteredImage btn_back;
    private final String prodname;
    private final CenteredImage btn_close;
    private final Label lb;
    /**
     * End of the offer in epoch milliseconds; draw subtracts the current time from it.
     */
    private final long timeout;

    public PromoDialog(final TheWall game, StagedScreen screen, final String prodname, long timeout, String text )
    {
        super( game, screen, game.getText("specialPromo") );
        this.game = game;
        this.prodname = prodname;
        this.timeout = timeout;
        setSize( 1066, 932 );


        setBackground( new TextureRegionDrawable( localTr("pop-up-screen_mega-bonus") ) );
        btn_back = new CenteredImage( game, "btn_back", 100, 100 );
        btn_back.setOnClick( new Runnable()
        {
            @Override
            public void run()
            {
                game.playClick();
                onBackPressed();
            }
        } );

        btn_close = new CenteredImage( game, "btn_close", 490, 430 );
        btn_close.setOnClick( new Runnable()
        {
            @Override
            public void run()
            {
                game.playClick();
                onBackPressed();
            }
        } );
        Image timer = new Image( localTr( "timer" ) );

        // If the service returns an empty price string, the button shows "1" instead; the listener
        // buys the product this dialog was made for.
        LabelContainer buy = createBuyButton( "".equals( game.getGoogleServices().getPrice(prodname)) ? "1" : game.getGoogleServices().getPrice(prodname), new ClickListener()
        {
            @Override
            public void clicked( InputEvent event, float x, float y )
            {
                super.clicked( event, x, y );
                buy( prodname );
            }
        } );
        // Shifting by half the timer width centres it on x 0; the countdown label is then placed
        // relative to the timer.
        timer.setPosition( -timer.getWidth()/2, -200 );
        addActor( timer );
        addActor( buy );

        label = new LabelContainer( "", game.scoreMenuStyle );
        addActor( label );
        label.setPosition( timer.getX() + 215, timer.getY()+40 );
        label.getLabel().setFontScale( 0.5f);
        label.setAlignment( Align.right );


        lb = new Label( text, game.whiteStyle);
        lb.setWrap( true );
        lb.setWidth( 900 );
        lb.setAlignment( Align.center );
        lb.setX( -450 );
        lb.setY( -350 );
        lb.setFontScale( 0.65f );
        getActor().addActor( lb );

        getActor().addActor( btn_close );
        
   }

    /**
     * The showing flag makes a second call do nothing, so the back button is not added to the
     * stage twice.
     */
    @Override
    public void show()
    {
        if( showing ) return;
        showing = true;
        super.show();

        getStage().addActor( btn_back );

        game.getGoogleServices().hideSmartBanner();
    }

    /**
     * Resets the showing flag so a later show call works again.
     */
    @Override
    public void hide()
    {
        super.hide();
        showing = false;
        btn_back.remove();

        game.getGoogleServices().showSmartBanner();
    }

    /**
     * Saves the current input processor and sets none, so further taps are ignored until the
     * delayed action on the context stage puts it back 0.5 seconds later and closes the dialog.
     */
    private void buy( String sku )
    {
        game.playClick();
        final InputProcessor ip = Gdx.input.getInputProcessor();
        Gdx.input.setInputProcessor(null );
        context.getStage().addAction( Actions.delay( 0.5f, Actions.run( new Runnable()
        {
            @Override
            public void run()
            {
                Gdx.input.setInputProcessor( ip);
                hide();
                if( !TheWall.doDebug ) game.getGoogleServices().setPrefValue( prodname, "bought" );
            }
        } ) ) );
        // The purchase request is sent after the restore action is scheduled, so input comes back
        // even if the request returns at once.
        game.getGoogleServices().buyItem( sku );

    }


    /**
     * Builds a clickable price box: the text gets three trailing spaces, the width is the label's
     * preferred width plus 150, and the box is centred on x 0 at y -515; the background depends on
     * whether free coins are preferred.
     */
    private LabelContainer createBuyButton( String text, ClickListener click)
    {
        final LabelContainer box = new LabelContainer( text + "   ", game.captionStyle );
        box.setBackground( new TextureRegionDrawable( localTr( game.getGoogleServices().preferFreeCoins() ? "bt_coins" : "bt_appcoin" ) ) );
        box.addListener( click );
        box.getLabel().setFontScale( 0.55f );
        box.setWidth( box.getLabel().getPrefWidth() + 150 );
        box.setHeight( 125 );
        box.setPosition( -box.getWidth()/2, -515 );

        return box;
    }

    /**
     * Refreshes the countdown text from the time left on each frame before the dialog is drawn.
     */
    @Override
    public void draw( Batch batch, float parentAlpha )
    {
        this.label.getLabel().setText( ValueFormatter.formatTimestampShort( timeout - System.currentTimeMillis() ));
        super.draw( batch, parentAlpha );
    }
}
