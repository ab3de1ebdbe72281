/*
 * Animates a clipped, background-framed panel open and closed. show starts it as a thin collapsed
 * strip, stretches it to full height and then to full width; hide runs the reverse and then makes
 * it invisible. adjust resizes an already open window to new target dimensions set by
 * setDimensions. The direction decides which edges stay fixed, by pairing each resize with a
 * matching move. While any of these animations runs, the application's input processor is removed
 * and is given back by the animation's last step.
 */
package com.galderio.catapultbase.component;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.galderio.catapultbase.MainGame;
import com.galderio.catapultbase.screens.StagedScreen;

public class PopupWindow extends Container<Group> {

    protected OpenDirection direction = OpenDirection.RIGHT;

    /**
     * Chooses which edges show, hide and adjust keep fixed while the window resizes.
     */
    public enum OpenDirection {
        LEFT,
        CENTER,
        RIGHT,
        CENTERRIGHT,
        CENTERDOWN;
    }

    private final MainGame game;
    private final StagedScreen context;
    private final TextureRegion backgroundRegion;
    private final float minWidth;
    /**
     * Target size for the open window, set by setDimensions; both are zero until then, so show
     * would animate to nothing.
     */
    private int fullWidth, fullHeight;
    /**
     * The processor that the running animation took input from, given back by its last step.
     */
    private InputProcessor blockedInputProcessor;

    /**
     * The target width, not the current animated width.
     */
    public int getDimensionWidth() {
        return this.fullWidth;
    }

    public PopupWindow(MainGame game, StagedScreen context) {
        super(new Group());
        this.game = game;
        this.context = context;

        // A copy of the shared game.barbg region, so flipping it affects this window only.
        backgroundRegion = new TextureRegion(game.barbg);

        setBackground(new TextureRegionDrawable(backgroundRegion));

        // Starts hidden; adjust does nothing until show makes it visible.
        setVisible(false);

        // Clipping hides the child group outside the current bounds while the window grows and
        // shrinks.
        setClip(true);

        // The collapsed width is the horizontal padding, but never under 5: pads of 2 and 1 give
        // 5, pads of 4 and 4 give 8. It is read once here, so padding set later does not change
        // it.
        minWidth = Math.max(5, getPadLeft() + getPadRight());
    }

    public PopupWindow setDimensions(int dimWidth, int dimHeight) {
        this.fullWidth = dimWidth;
        this.fullHeight = dimHeight;
        return this;
    }

    public OpenDirection getDirection() {
        return this.direction;
    }

    public PopupWindow setDirection(OpenDirection directionIn) {
        this.direction = directionIn;
        // A right-opening window shows the background flipped, however often it is set.
        if ((directionIn == OpenDirection.CENTERRIGHT || directionIn == OpenDirection.RIGHT) && !backgroundRegion.isFlipX()) {
            backgroundRegion.flip(true, false);
        }
        return this;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {

        if(isVisible()) {
            super.draw(batch, parentAlpha);
        }

    }

    @Override
    protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
        super.drawBackground(batch, parentAlpha, x, y);
    }

    //animate a visible window to its full dimensions
    public void adjust() {

        if(!isVisible()){
            return;
        }


        //input is blocked while the animation runs, then restored
        // The processor captured here is restored at the end. If another show, hide or adjust
        // starts mid-animation, input is already blocked, and the one blocked first is kept.
        if (Gdx.input.getInputProcessor() != null) blockedInputProcessor = Gdx.input.getInputProcessor();
        final InputProcessor previousInputProcessor = blockedInputProcessor;
        Gdx.input.setInputProcessor(null);

        if (direction == OpenDirection.RIGHT) {

            // Grows straight to the target size from wherever the window stands; in adjust only
            // LEFT, CENTERDOWN and CENTER also move it.
            addAction(Actions.sequence(Actions.sizeTo(fullWidth, fullHeight, 0.5f, Interpolation.sine),
                    Actions.run(new Runnable(){
                        @Override
                        public void run() {
                            Gdx.input.setInputProcessor(previousInputProcessor);
                        }
                    })
            ));

        } else if (direction == OpenDirection.LEFT) {

            // Moving left by the width difference keeps the right edge fixed; example: a width of
            // 50 growing to 200 moves by -150.
            addAction(Actions.sequence(
                    Actions.parallel(Actions.sizeTo(fullWidth, fullHeight, 0.5f, Interpolation.sine),
                            Actions.moveBy(-fullWidth + getWidth(), 0, 0.5f, Interpolation.sine)),
                    Actions.run(new Runnable(){
                        @Override
                        public void run() {
                            Gdx.input.setInputProcessor(previousInputProcessor);
                        }
                    })

            ));

        } else if (direction == OpenDirection.CENTERRIGHT) {

            addAction(Actions.sequence(Actions.sizeTo(fullWidth, fullHeight, 0.5f, Interpolation.sine),
                    Actions.run(new Runnable(){
                        @Override
                        public void run() {
                            Gdx.input.setInputProcessor(previousInputProcessor);
                        }
                    })
                    ));

        } else if (direction == OpenDirection.CENTERDOWN) {

            // Shifting left by half of (fullWidth - current width) keeps the window's centre fixed.
            // Example: 200 and 5 give -97.5. fullWidth / 2 is integer division, so odd widths lose
            // half a pixel.
            addAction(Actions.sequence(Actions.parallel(Actions.sizeTo(fullWidth, fullHeight, 0.5f, Interpolation.sine),
                            Actions.moveBy(-fullWidth / 2 + getWidth() / 2.0f, 0, 0.5f, Interpolation.sine)),
                    Actions.run(new Runnable(){
                        @Override
                        public void run() {
                            Gdx.input.setInputProcessor(previousInputProcessor);
                        }
                    })

            ));

        } else {  //"CENTER"

            // The same centred widening as CENTERDOWN.
            addAction(Actions.sequence(Actions.parallel(Actions.sizeTo(fullWidth, fullHeight, 0.5f, Interpolation.sine),
                            Actions.moveBy(-fullWidth / 2 + getWidth() / 2.0f, 0, 0.5f, Interpolation.sine)),
                    Actions.run(new Runnable(){
                        @Override
                        public void run() {
                            Gdx.input.setInputProcessor(previousInputProcessor);
                        }
                    })

            ));

        }

    }

    public void show() {

        // Dropping running actions also drops the pending input restore of an interrupted
        // animation, so this sequence's final step is what gives input back.
        clearActions();
        setVisible(true);

        // Collapsed start: a minWidth-wide strip with no height, which every direction first
        // stretches to full height.
        this.setWidth(minWidth);
        this.setHeight(0);


        if (Gdx.input.getInputProcessor() != null) blockedInputProcessor = Gdx.input.getInputProcessor();
        final InputProcessor previousInputProcessor = blockedInputProcessor;
        Gdx.input.setInputProcessor(null);


        // Height grows with the bottom edge fixed, then width grows rightward with the left edge
        // fixed; the window never moves.
        if (direction == OpenDirection.RIGHT) {

            addAction(Actions.sequence(
                    Actions.sizeTo(minWidth, fullHeight, 0.5f, Interpolation.sine),
                    Actions.sizeTo(fullWidth, fullHeight, 0.5f, Interpolation.sine),
                    Actions.run(new Runnable(){
                            @Override
                            public void run() {
                                Gdx.input.setInputProcessor(previousInputProcessor);
                            }
                        })
            ));


        } else if (direction == OpenDirection.LEFT) {

            // Widening while moving left by fullWidth - minWidth keeps the right edge fixed;
            // example: 200 and 5 move by -195.
            addAction(Actions.sequence(
                    Actions.sizeTo(minWidth, fullHeight, 0.5f, Interpolation.sine),
                    (Actions.parallel(Actions.sizeTo(fullWidth, fullHeight, 0.5f, Interpolation.sine),
                            Actions.moveBy(-fullWidth + minWidth, 0, 0.5f, Interpolation.sine))),
                    Actions.run(new Runnable(){
                            @Override
                            public void run() {
                                Gdx.input.setInputProcessor(previousInputProcessor);
                            }
                        })
            ));


        } else if (direction == OpenDirection.CENTERRIGHT) {

            // Moving down by half the height as it grows keeps the vertical centre fixed;
            // fullHeight 101 moves by -50 through integer division. The window then widens
            // rightward.
            addAction(Actions.sequence(
                    Actions.parallel(
                            Actions.sizeTo(minWidth, fullHeight, 0.5f, Interpolation.sine),
                            Actions.moveBy(0, -fullHeight / 2, 0.5f, Interpolation.sine)),
                    Actions.sizeTo(fullWidth, fullHeight, 0.5f, Interpolation.sine),
                    Actions.run(new Runnable(){
                        @Override
                        public void run() {
                            Gdx.input.setInputProcessor(previousInputProcessor);
                        }
                    })

            ));


        } else if (direction == OpenDirection.CENTERDOWN) {

            // Moving down by the full height keeps the top edge fixed while the window grows
            // downward; it then widens about its centre.
            addAction(Actions.sequence(
                    Actions.parallel(
                            Actions.sizeTo(minWidth, fullHeight, 0.5f, Interpolation.sine),
                            Actions.moveBy(0, -fullHeight, 0.5f, Interpolation.sine)),
                    Actions.parallel(
                            Actions.sizeTo(fullWidth, fullHeight, 0.5f, Interpolation.sine),
                            Actions.moveBy(-fullWidth / 2 + minWidth / 2.0f, 0, 0.5f, Interpolation.sine)),
                    Actions.run(new Runnable(){
                        @Override
                        public void run() {
                            Gdx.input.setInputProcessor(previousInputProcessor);
                        }
                    })

            ));


        } else {  //"CENTER"

            // Height grows with the bottom edge fixed, then the window widens about its centre;
            // the one-action parallel only wraps the first step.
            addAction(Actions.sequence(
                    Actions.parallel(
                            Actions.sizeTo(minWidth, fullHeight, 0.5f, Interpolation.sine)),
                    Actions.parallel(
                            Actions.sizeTo(fullWidth, fullHeight, 0.5f, Interpolation.sine),
                            Actions.moveBy(-fullWidth / 2 + minWidth / 2.0f, 0, 0.5f, Interpolation.sine)),
                    Actions.run(new Runnable(){
                        @Override
                        public void run() {
                            Gdx.input.setInputProcessor(previousInputProcessor);
                        }
                    })

            ));


        }
    }

    public void hide() {
        // The last step of each sequence below also hides the window, after which draw skips it
        // and adjust returns early.
        clearActions();


        if (Gdx.input.getInputProcessor() != null) blockedInputProcessor = Gdx.input.getInputProcessor();
        final InputProcessor previousInputProcessor = blockedInputProcessor;
        Gdx.input.setInputProcessor(null);


        // Reverse of show: narrows to minWidth with the left edge fixed, then the height collapses
        // toward the bottom edge.
        if (direction == OpenDirection.RIGHT) {

            addAction(Actions.sequence(Actions.sizeTo(minWidth, fullHeight, 0.5f, Interpolation.sine),
                    Actions.sizeTo(minWidth, 0, 0.5f, Interpolation.sine),
                    Actions.run(new Runnable(){
                        @Override
                        public void run() {
                            PopupWindow.this.setVisible(false);
                            Gdx.input.setInputProcessor(previousInputProcessor);
                        }
                    })
            ));


        } else if (direction == OpenDirection.LEFT) {

            // Moving right by fullWidth - minWidth while narrowing keeps the right edge fixed,
            // undoing show's leftward move when the window was fully open.
            addAction(Actions.sequence(Actions.parallel(
                    Actions.sizeTo(minWidth, fullHeight, 0.5f, Interpolation.sine),
                    Actions.moveBy(fullWidth - minWidth, 0, 0.5f, Interpolation.sine)),
                    Actions.sizeTo(minWidth, 0, 0.5f, Interpolation.sine),
                    Actions.run(new Runnable(){
                        @Override
                        public void run() {
                            PopupWindow.this.setVisible(false);
                            Gdx.input.setInputProcessor(previousInputProcessor);
                        }
                    })
            ));


        } else if (direction == OpenDirection.CENTERRIGHT) {

            // Moving up by half the height while collapsing keeps the vertical centre fixed and
            // undoes show's downward move.
            addAction(Actions.sequence(
                    Actions.sizeTo(minWidth, fullHeight, 0.5f, Interpolation.sine),
                    Actions.parallel(Actions.sizeTo(minWidth, 0, 0.5f, Interpolation.sine),
                            Actions.moveBy(0, fullHeight / 2, 0.5f, Interpolation.sine)),
                    Actions.run(new Runnable(){
                        @Override
                        public void run() {
                            PopupWindow.this.setVisible(false);
                            Gdx.input.setInputProcessor(previousInputProcessor);
                        }
                    })
            ));

        } else if (direction == OpenDirection.CENTERDOWN) {

            // Narrows about the centre, then collapses while moving up by the full height, so the
            // top edge stays fixed.
            addAction(Actions.sequence(Actions.parallel(Actions.sizeTo(minWidth, fullHeight, 0.5f, Interpolation.sine),
                            Actions.moveBy(fullWidth / 2 - minWidth / 2.0f, 0, 0.5f, Interpolation.sine)),
                    Actions.parallel(Actions.sizeTo(minWidth, 0, 0.5f, Interpolation.sine), Actions.moveBy(0, fullHeight, 0.5f, Interpolation.sine)),
                    Actions.run(new Runnable(){
                        @Override
                        public void run() {
                            PopupWindow.this.setVisible(false);
                            Gdx.input.setInputProcessor(previousInputProcessor);
                        }
                    })
            ));
        } else {  //"CENTER"

            // Narrows about the centre, then the height collapses toward the bottom edge.
            addAction(Actions.sequence(Actions.parallel(Actions.sizeTo(minWidth, fullHeight, 0.5f, Interpolation.sine),
                            Actions.moveBy(fullWidth / 2 - minWidth / 2.0f, 0, 0.5f, Interpolation.sine)),
                    Actions.sizeTo(minWidth, 0, 0.5f, Interpolation.sine),
                    Actions.run(new Runnable(){
                        @Override
                        public void run() {
                            PopupWindow.this.setVisible(false);
                            Gdx.input.setInputProcessor(previousInputProcessor);
                        }
                    })
            ));
        }
    }

    /**
     * While visible, y is taken as the vertical centre: a height of 100 at y 300 puts the bottom
     * edge at 250. While hidden, the position is used as given.
     */
    public void setPosition(float x, float y) {
        if (isVisible())
            super.setPosition(x, y - getHeight() / 2.0f);
        else
            super.setPosition(x, y);
    }
}
