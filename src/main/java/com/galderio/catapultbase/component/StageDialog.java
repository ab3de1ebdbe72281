/*
 * A modal dialog that slides in from above the stage over a fading mask, takes the stage's input
 * and registers as the screen's back listener until hidden. Subclasses fill buttons and add
 * content through addActor; a selector cursor then moves among the buttons on key input, and
 * confirming fires the selected button's ClickListeners. Hiding reverses the slide, runs onClose,
 * hands input back to the screen's multiplexer and, once the dialog leaves the stage, unloads
 * every texture fetched through localTr. The static showing flag is shared by all dialogs.
 */
package com.galderio.catapultbase.component;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.galderio.catapultbase.MainGame;
import com.galderio.catapultbase.screens.BackListener;
import com.galderio.catapultbase.screens.StagedScreen;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StageDialog extends Container<Group> implements BackListener {

    public static boolean showing;
    private Runnable onClose;
    /**
     * Index into buttons of the highlighted entry; -1 until the first draw or key move picks one.
     */
    protected int selectedButton=-1;
    /**
     * the list of buttons
     */
    protected List<Actor> buttons=new ArrayList();
    public boolean visible=false;
    /**
     * the game context
     */
    protected final MainGame game;
    /**
     * the local context
     */
    protected final StagedScreen context;
    /**
     * the black fade panel
     */
    private final Image fader;
    /**
     * current caption
     */
    protected Label caption;
    private final Image cursor;
    /**
     * Texture locations loaded through localTr, unloaded together in remove.
     */
    protected Set<String> resources=new HashSet<String>();

    public StageDialog(final MainGame game, final StagedScreen context, String caption) {
        super(new Group());
        this.game=game;
        this.context=context;

        //sets the background
        this.setBackground(game.diaback);

        //the fading screen
        fader=new Image(game.getManager().get("data/modal-mask_01.png",Texture.class));
        fader.setWidth(context.getStage().getWidth());
        fader.setHeight(context.getStage().getHeight());
        fader.setTouchable(Touchable.enabled);
        Color tmpColor=fader.getColor();
        // Starts fully transparent so the queued fadeIn brings it up over 0.5 seconds.
        tmpColor.a=0f;
        fader.setColor(tmpColor);
        fader.addAction(Actions.fadeIn(0.5f));
        // A null or empty caption leaves the field null, and draw and sizeChanged then skip it.
        if(caption!=null && !"".equals(caption)){
            this.caption=new EffectLabel(caption, game.levelStyle);
            this.caption.setAlignment(Align.center);
        }

        addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onBackPressed();
            }
        });
        
        cursor = new Image(game.selector);
        cursor.setWidth(500);
        cursor.setHeight(80);
        cursor.setColor(game.cursorColor);
        // Clicking the cursor sends code 0, which onButtonDown treats as confirm for the selected
        // button.
        cursor.addListener(new ClickListener(){

            @Override
            public void clicked(InputEvent event, float x, float y) {
                onButtonDown(0);
            }

        });

    }
    
    @Override
    public void sizeChanged() {
        super.sizeChanged(); 
        if(caption!=null){
            caption.setWidth(this.getWidth());
        }
    }

    /**
     * Presents the dialog...
     */
    public void show() {
        showing = true;
        //puts the dialog off outside the screen (above)
        setY(context.getStage().getHeight() + 5f);
        setX(context.getStage().getWidth() / 2f - getWidth() / 2f);

        Color tmpColor=fader.getColor();
        tmpColor.a=0f;
        fader.setColor(tmpColor);
        fader.addAction(Actions.fadeIn(0.5f));

        // The mask goes on first so the dialog is drawn above it; both must be on the stage before
        // getStage is called below.
        context.getStage().addActor(fader);
        context.getStage().addActor(this);


        this.addAction(Actions.moveTo(getX(), getStage().getHeight() / 2f - getHeight() / 2f, 0.5f,Interpolation.swingOut));

        //go into the modal context..
        context.registerBackListener(this);

        // While the dialog is open only the stage receives input; hide restores the screen's
        // multiplexer.
        Gdx.input.setInputProcessor(context.getStage());
        
        //add the cursor.. 
        if(buttons.size()>1){
            getActor().addActor(cursor);
        }

        visible = true;
    }

    /**
     * Removes the dialog from the stage
     */
    public void hide() {
        showing = false;
        context.unregisterBackListener(this);

        // Mask and dialog are removed only when their animations end, the dialog after a
        // 0.3-second slide below the bottom edge.
        fader.addAction(Actions.sequence(Actions.fadeOut(0.5f), Actions.run(new Runnable() {
            @Override
            public void run() {
                fader.remove();
            }
        })));
        this.addAction(
                Actions.sequence(Actions.moveTo(getX(), -getHeight() - 50f, 0.3f, Interpolation.swingIn), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        StageDialog.this.remove();
                    }
        })));

        visible = false;
        // onClose runs at once, before the slide-out finishes and before the dialog leaves the
        // stage.
        if (onClose != null) {
            onClose.run();
        }

        Gdx.input.setInputProcessor(context.getMultiplexer());
    }

    @Override
    public boolean onBackPressed() {
        hide();
        return true;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The first button is selected lazily on the first draw, so buttons added after
        // construction are still picked up.
        if(selectedButton<0 && buttons.size()>0){
           selectButton(0); 
        }
        super.draw(batch, parentAlpha);
        if(caption!=null){
            // The caption is not a child, so it is positioned and drawn by hand each frame after
            // the dialog itself.
            calcCaption();
            caption.draw(batch, parentAlpha);
        }
    }

    protected void calcCaption(){
        // Sits the caption its preferred height plus 60 below the dialog's top; y 100, height 300
        // and preferred height 40 give 400 - 60 - 40 = 300.
        caption.setY((this.getY()+this.getHeight())-(caption.getPrefHeight()+20)-40);
        caption.setX(this.getX()-10);
        caption.setWidth(this.getWidth());
    }

    public void setOnClose(Runnable onClose) {
        this.onClose = onClose;
    }

    public Runnable getOnClose() {
        return this.onClose;
    }

    @Override
    public void addActor(Actor actor) {
        // Children go into the inner Group, not the Container, which holds only that one group.
        getActor().addActor(actor);
    }
    
    private void selectButton(int position){
        // The first selection snaps the cursor onto the button; later ones animate its position
        // and size over 1 second with a sine ease.
        if(this.selectedButton<0){
            Actor a=buttons.get(position);
            cursor.setPosition(a.getX(),a.getY());
            cursor.setSize(a.getWidth(),a.getHeight());
        } else {
            Actor a=buttons.get(position);
            cursor.addAction(Actions.parallel(
                    Actions.moveTo(a.getX(), a.getY(), 1f, Interpolation.sine),
                    Actions.sizeTo(a.getWidth(),a.getHeight(),1f,Interpolation.sine)));
        }
        selectedButton=position;
    }
    
    /**
     * Re-attaches mask and dialog to the screen's stage, resizing the mask to the given stage and
     * centring the dialog at once without animation.
     */
    public void readd(Stage stage){
        fader.setWidth(stage.getWidth());
        fader.setHeight(stage.getHeight());
        context.getStage().addActor(fader);
        context.getStage().addActor(this);
        setY(getStage().getHeight() / 2f - getHeight() / 2f);
        setX(stage.getWidth() / 2f - getWidth() / 2f);
    }
    
    public void onButtonDown(int keycode) {
        // confirm keys
        if (keycode == 0 || keycode == 23 || keycode == 96) {
            if (selectedButton >= 0) {
               Actor a=buttons.get(selectedButton);
               // Each ClickListener on the selected button gets clicked with a null event and 0,0,
               // so those listeners must not read the event.
               for(int i=0;i<a.getListeners().size;i++){
                   if(a.getListeners().get(i) instanceof ClickListener){
                       ((ClickListener)a.getListeners().get(i)).clicked(null,0,0);
                   }
               }
            }
        // back keys
        }else if(keycode == 1 || keycode == 97 || keycode == 7 || keycode == 108 || keycode == 2
                || keycode == 8 || keycode == 145 || keycode == 67 || keycode == 85){
            // Back keys go to the game's own back handling, not straight to this dialog's hide.
            game.onBackPressed();       
        }else if(keycode == Input.Keys.DOWN){
            // Down and right step forward and wrap to the first button; with 3 buttons, index 2
            // goes to 0.
            if (buttons.size() >= 1) {
                if (selectedButton < buttons.size()-1 ) {
                    selectButton(selectedButton+1);
                }else{
                    selectButton(0);
                }
            }
        }else if(keycode == Input.Keys.UP){
            // Up and left step back and wrap to the last; before any selection (-1) they pick the
            // last button.
            if (buttons.size() >= 1) {
                if (selectedButton >0 ) {
                    selectButton(selectedButton-1);
                }else{
                    selectButton(buttons.size()-1);
                }
            }
        }else if(keycode == Input.Keys.LEFT){
            if (buttons.size() >= 1) {
                if (selectedButton >0 ) {
                    selectButton(selectedButton-1);
                }else{
                    selectButton(buttons.size()-1);
                }
            }
        }else if(keycode == Input.Keys.RIGHT){
            if (buttons.size() >= 1) {
                if (selectedButton < buttons.size()-1 ) {
                    selectButton(selectedButton+1);
                }else{
                    selectButton(0);
                }
            }
        }
    }

    public void onButtonUp(int keycode) {
    }

    public TextureRegion localTr(String location){
        TextureRegion tr=game.tr(location);
        // Missing regions are returned as null and not recorded, so remove unloads only locations
        // for which a region was found.
        if(tr==null){
            return null;
        }
        resources.add(location);
        return tr;
    }

    @Override
    public boolean remove(){
        boolean ok=super.remove();
        // Resources are unloaded only when super.remove reports the dialog was attached.
        if(ok){
            for(String item:resources){
                game.unload(item);
            }
            resources.clear();
        }
        return ok;
    }


    /**
     * Scales a height so that it keeps its proportion at the given width
     */
    public float calcHeightFromWidth(float originalHeight,float originalWidth,float withWidth){
        // A 200-high, 100-wide image at width 50 gets height 100; an original width of 0 yields an
        // infinite or NaN result.
        return originalHeight*(withWidth/originalWidth);
    }



}
