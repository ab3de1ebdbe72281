package de.belrivex.thewall.component;

import de.belrivex.thewall.TheWall;

/**
 * Every method is a no-op, so calling any of them has no effect.
 */
public class Themeing {

    public void init(TheWall game)
    {

    }

    public void initTextures(TheWall game)
    {

    }

    public void addMenuTheme(TheWall game,MainBk mainbk)
    {

    }

    public void initShop(TheWall game)
    {

    }

}
