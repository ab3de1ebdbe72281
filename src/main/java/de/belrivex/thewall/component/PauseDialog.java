/*
 * Pause menu for the play screen with three stacked buttons: return, shop and back to menu. Return
 * and the back key unpause the screen and close the dialog; shop closes the dialog and opens the
 * shop; menu closes it and fades the game out to the "menu" screen. The screen passed in as
 * context must be a PlayScreen for the return and shop actions, since both cast it.
 */
package de.belrivex.thewall.component;

import com.galderio.catapultbase.component.ImageButton;
import com.galderio.catapultbase.component.StageDialog;
import com.galderio.catapultbase.screens.StagedScreen;

import de.belrivex.thewall.TheWall;
import de.belrivex.thewall.screens.PlayScreen;

public class PauseDialog extends StageDialog
{
    protected TheWall game;

    public PauseDialog( TheWall game, StagedScreen screen )
    {
        super( game, screen, "");
        this.game = game;
        setWidth(580f);
        setHeight(945f);

        // create the buttons:

        ImageButton btn;

        // The three buttons share x 270 and sit 100 px apart, at y 300, 200 and 100.
        btn = new ImageButton(
                game,
                game.getMsg().get( "return" ),
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        abortClick();
                    }
                }
        );
        btn.setPosition( 270, 300 );
        getActor().addActor( btn );

        btn = new ImageButton(
                game,
                game.getMsg().get( "shop" ),
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        shopClick();
                    }
                }
        );
        btn.setPosition( 270, 200 );
        getActor().addActor( btn );

        btn = new ImageButton(
                game,
                game.getMsg().get( "backToMenu" ),
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        menuClick();
                    }
                }
        );
        btn.setPosition( 270, 100 );
        getActor().addActor( btn );

    }


    /**
     * The back key behaves like the return button, and the method returns true.
     */
    @Override
    public boolean onBackPressed()
    {
        abortClick();
        return true;
    }

    /**
     * Unpauses before hiding; the cast throws ClassCastException if the context is not a
     * PlayScreen.
     */
    private void abortClick()
    {
        ( (PlayScreen) context ).unpause();
        hide();
    }

    private void menuClick()
    {
        hide();
        game.fadeThenEnd( context, "menu" );
    }

    private void shopClick()
    {
        hide();
        ( (PlayScreen) context ).openShop();
    }
}
