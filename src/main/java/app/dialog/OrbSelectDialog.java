/*
 * Lets the player pick an owned orb for one equipped orb slot, or clear that slot.
 * populateSlots(index) must run before showing: it stores the slot index and fills up to six
 * reusable OrbSlot cells with orbs that are owned but not equipped anywhere, hiding the rest.
 * Clicking a cell writes that orb's id into usingOrbs at the stored index, hides the dialog,
 * refreshes the home dialog and posts event 1007; the OK button, relabelled as remove, stores 0
 * there through result(). Looping animations are built once per sprite name and cached in this
 * dialog.
 */
package app.dialog;

import app.battle.GameUtils;
import app.bounds.ProtectedInt;
import app.bounds.UiUtils;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.data.LevelTable;
import app.game2.AnimationCache;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.SaveProfile;
import app.game2.SoundManager;
import app.game3.PlayerData2;
import app.hit.Hittable;
import app.ui4.Grid;
import app.ui.effects.AnimatedDrawable;
import app.ui.effects.AnimatedImage;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;

public class OrbSelectDialog extends BaseDialog{
    private int selectedIndex;
    private Grid orbGrid;
    private DialogRouter parent;

    /**
     * Keyed by spriteName; each entry is a new Animation at 0.1 seconds per frame set to LOOP, so
     * the play mode change never touches the animation held by AnimationCache.
     */
    ObjectMap<String, Animation> animationCache = new ObjectMap<>();

    public OrbSelectDialog(DialogRouter parent) {
        super(parent.getSkin());
        this.parent = parent;
        buildUi();
    }

    private void buildUi(){
        orbGrid = new Grid(3, 2, true);
        orbGrid.setSpacing(10f, 15f);
        // Six slots are created once and reused on every populateSlots call, so at most six orbs
        // are ever listed.
        for(int i=0;i<6;i++) {
            OrbSlot actor = new OrbSlot();
            actor.addListener(slotClickListener);
            orbGrid.addActor(actor);
        }
        setContent(orbGrid, 80f, 40f, 10, 40);
        okButton.setText(GameUtils.getText("text_remove"));
        removeButtons(false, true);
        setPrefSize(690,580);
        setTitle(GameUtils.getText("text_choose_orb"));
    }
    public Animation getAnimation(LevelTable.LevelInfo info) {
        Animation animation = animationCache.get(info.spriteName);
        if (animation == null) {
            Animation anim = ServiceLocator.get().getInstance(AnimationCache.class).getAnimation(info.spriteName);
            animation = new Animation(0.1f, anim.getKeyFrames());
            animation.setPlayMode(Animation.PlayMode.LOOP);
            animationCache.put(info.spriteName, animation);
        }
        return animation;
    }

    @Override
    protected void result(Object object) {
        //gỡ bỏ
        ServiceLocator.get().getInstance(SaveProfile.class).userData.usingOrbs.set(selectedIndex, 0);
        parent.homeDialog.refreshAll();
    }

    public void populateSlots(int index){
        this.selectedIndex = index;
        SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
        PlayerData2 userData = save.userData;
        IntMap<ProtectedInt> orbs = userData.orbs;
        // The orb now in the chosen slot, or null when that slot's id has no entry in save.orbs.
        LevelTable.LevelInfo endOrb = save.orbs.get(userData.usingOrbs.get(index));

        Array<Actor> slots = orbGrid.getChildren();
        int shown = 0;
        // IntMap iteration order is not sorted by id, so the listed order follows the map's
        // internal layout.
        for(IntMap.Entry<ProtectedInt> entry : orbs.entries()) {
            // Orbs equipped in any slot are skipped, and so is the chosen slot's own orb; owned
            // orbs past the sixth are dropped.
            if(!userData.usingOrbs.contains(entry.key)) {
                if(endOrb == null || endOrb.id != entry.key){
                    LevelTable.LevelInfo orb = save.orbs.get(entry.key);
                    if(shown < slots.size) {
                        OrbSlot actor = (OrbSlot) slots.get(shown);
                        actor.setOrb(orb);
                        actor.setVisible(true);
                        shown++;
                    }
                }
            }
        }
        // Hides the leftover slots so orbs from an earlier call stay off screen; scene2d does not
        // hit-test invisible actors, so they cannot be clicked.
        for(int i=shown;i<slots.size;i++) slots.get(i).setVisible(false);
    }

    /**
     * The first listed orb, or null when none is listed.
     */
    public Actor getGuideTarget() {
        // populateSlots fills slots from index 0, so the first slot is visible whenever at least
        // one orb is listed.
        Array<Actor> slots = orbGrid.getChildren();
        if (slots.size > 0 && slots.get(0).isVisible()) {
            return slots.get(0);
        }
        return null;
    }

    public Rectangle getGuideBounds() {
        Actor target = getGuideTarget();
        return target == null ? null : UiUtils.getBounds(target);
    }


    /**
     * One listener is shared by all six slots; getListenerActor returns the slot it is attached
     * to. A slot whose orb was never set is ignored apart from the click sound.
     */
    ClickListener slotClickListener = new ClickListener(){
        @Override
        public void clicked(InputEvent event, float x, float y) {
            OrbSlot slot = (OrbSlot)event.getListenerActor();
            LevelTable.LevelInfo orb = slot.getOrb();
            ServiceLocator.get().getInstance(SoundManager.class).playClick();
            if(orb != null){
                SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
                save.userData.usingOrbs.set(selectedIndex, orb.id);
                hide();
                parent.homeDialog.refreshAll();
                ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
            }
        }
    };


    private class OrbSlot extends Table implements Hittable  {
        AnimatedImage icon;
        Label nameLabel, descLabel;
        LevelTable.LevelInfo orb;
        /**
         * Each slot starts with the "orb_thunder" animation as its icon until setOrb assigns the
         * orb's own one.
         */
        public OrbSlot(){
            GameAssets add = ServiceLocator.get().getInstance(GameAssets.class);
            AnimationCache animCache = ServiceLocator.get().getInstance(AnimationCache.class);
            Animation anim = animCache.getAnimation("orb_thunder");
            anim = new Animation(0.1f, anim.getKeyFrames());
            anim.setPlayMode(Animation.PlayMode.LOOP);
            setBackground(UiUtils.wrapDrawable(skin.newDrawable("frame_bg1")));

            add(icon = new AnimatedImage(new AnimatedDrawable(anim), Scaling.fit)).size(70f).pad(10);

            // The bottom padding leaves room under the name for descLabel, which sits outside the
            // cell layout and is placed in layout().
            add(nameLabel = new Label("", add.getLabelStyle())).expandX().center().padBottom(40).padRight(30f);
            nameLabel.setFontScale(0.9f);
            descLabel = new Label("", add.getLabelStyle());
            descLabel.setColor(Color.valueOf("ffcb21"));
            descLabel.setFontScale(0.6f);
            descLabel.pack();
            addActor(descLabel);

            UiUtils.registerHittable(this);
        }
        @Override
        public boolean handleInput(InputEvent event, int pointer) {
            return false;
        }

        @Override
        public Rectangle getHitArea() {
            return UiUtils.getBounds(this);
        }
        public void setOrb(LevelTable.LevelInfo orb){
            this.orb = orb;
            // A null orb is stored but leaves the previous icon and name in place.
            if(orb != null){
                icon.getDrawable().setAnimation(getAnimation(orb));
                nameLabel.setText(GameUtils.getText(orb.name));
            }
        }
        public LevelTable.LevelInfo getOrb() {
            return orb;
        }

        @Override
        public void layout() {
            // Running super.layout first gives the name label its final position; descLabel is
            // then set 10 units below it, so a name at y 50 and a description 20 high put the
            // description at y 20.
            super.layout();
            float x = nameLabel.getX(), y = nameLabel.getY();
            descLabel.setPosition(x, y - descLabel.getHeight() - 10);
        }
    }
}
