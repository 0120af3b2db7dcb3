/*
 * Shows a travel dialog with a top panel, four wrapped tip lines, a start button and a
 * remaining-travel counter. The panel has two spinning universe icons joined by a line, with
 * animated skeleton figures standing on one of them. The dialog uses its own nine-patch background
 * and a white close icon, and an avatar image sits centred on the top edge. refresh copies the
 * travel count into the counter and lets the panel rebuild changed figures and move them to the
 * right universe. Pressing start asks the server for a record and uses its timestamp to choose
 * between resetting the daily count, spending a free travel, or offering a paid one.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import app.battle.GameUtils;
import app.battle.ServerClient;
import app.bounds.UiUtils;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.data.AvatarTable;
import app.data.PetTable;
import app.data.PetTable3;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.GameGlobals;
import app.game2.SaveProfile;
import app.game2.SkeletonRegistry;
import app.game2.SoundManager;
import app.game3.ActionParams;
import app.game3.ActivityRecord;
import app.game3.PlayerData2;
import app.hit.Hittable;
import app.hit.TextButtonWidget;
import app.ui.ShaderActor;

public class TravelTimeDialog extends BaseDialog {
    Image avatarImage;
    /**
     * Two styles for the start button, and setSelected swaps between them.
     */
    Drawable upButtonDrawable;
    Drawable bgButtonDrawable;
    HorizontalGroup remainRow;
    Label remainLabel;
    TextButtonWidget travelButton;
    /**
     * Passed to the HUD's showInfo when a travel starts.
     */
    boolean selected;
    TravelPanel travelPanel;
    DialogRouter owner;

    public TravelTimeDialog(DialogRouter app) {
        super(app.getSkin());
        owner = app;
        buildUi();
    }

    private void buildUi() {
        GameAssets factory = ServiceLocator.get().getInstance(GameAssets.class);

        Table content = new Table();
        content.defaults().space(5);
        Color textColor = Color.valueOf("c2c9cf");

        TravelPanel panel = new TravelPanel();
        travelPanel = panel;
        // The panel gets a fixed 800x240 cell, which its own layout uses to place the two
        // universes.
        content.add(panel).padBottom(10).size(800, 240);
        content.row();

        Label tip1;
        tip1 = new Label(GameUtils.getText("tip_travel_time_1"), factory.getLabelStyle());
        content.add(tip1).expandX().fillX();
        content.row();
        tip1.setFontScale(0.75f);
        tip1.setColor(textColor);
        tip1.setWrap(true);
        tip1.setAlignment(Align.topLeft);

        tip1 = new Label(GameUtils.getText("tip_travel_time_2"), factory.getLabelStyle());
        content.add(tip1).expandX().fillX();
        content.row();
        tip1.setFontScale(0.75f);
        tip1.setColor(textColor);
        tip1.setWrap(true);
        tip1.setAlignment(Align.topLeft);

        tip1 = new Label(GameUtils.getText("tip_travel_time_3"), factory.getLabelStyle());
        content.add(tip1).expandX().fillX();
        content.row();
        tip1.setFontScale(0.75f);
        tip1.setColor(textColor);
        tip1.setWrap(true);
        tip1.setAlignment(Align.topLeft);

        tip1 = new Label(GameUtils.getText("tip_travel_time_4"), factory.getLabelStyle());
        content.add(tip1).expandX().fillX();
        content.row();
        tip1.setFontScale(0.75f);
        tip1.setColor(textColor);
        tip1.setWrap(true);
        tip1.setAlignment(Align.topLeft);

        // Both drawables are built once, so setSelected only swaps references instead of creating
        // new drawables.
        upButtonDrawable = UiUtils.wrapDrawable(skin.newDrawable("btn_lv_up"));
        bgButtonDrawable = UiUtils.wrapDrawable(skin.newDrawable("btn_bg_purple"));

        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        buttonStyle.up = upButtonDrawable;
        buttonStyle.font = factory.getGeneratedFont();

        TextButtonWidget button = new TextButtonWidget(GameUtils.getText("text_start_travel_time"), buttonStyle);
        travelButton = button;
        content.add(button).size(240, 55).center().padTop(15).bottom().expandY();
        button.addListener(travelListener);

        content.row();

        HorizontalGroup group = new HorizontalGroup();
        remainRow = group;
        group.space(4);
        Label label = new Label(GameUtils.getText("text_travel_remain"), factory.getLabelStyle());
        group.addActor(label);
        textColor = Color.YELLOW;
        label.setColor(textColor);
        label.setFontScale(0.7f);
        // The "1" text is a placeholder; refresh writes the real travel count.
        group.addActor(remainLabel = new Label("1", factory.getLabelStyle()));
        remainLabel.setColor(textColor);
        remainLabel.setFontScale(0.7f);
        group.pack();
        // The x position uses the width of the placeholder text. The group is added with addActor
        // rather than as a cell, so the table never lays it out and it keeps this fixed spot near
        // the bottom.
        group.setPosition(590 - remainLabel.getWidth(), 5);
        content.addActor(group);

        Image avatar = new Image(skin.getDrawable("timespace_avatar"));

        avatar.pack();
        // Touch is disabled so touches pass through to the actors under the avatar.
        avatar.setTouchable(Touchable.disabled);

        // The avatar is added to the dialog itself rather than the content table, so layout can
        // pin it to the dialog's top edge.
        addActor(avatar);
        avatarImage = avatar;

        setContent(content, 160, 40, 8, 40);
        resetButtons();
        setPrefSize(700, 550);
    }

    @Override
    protected void init() {
        // Assigned before super.init() runs, so anything the base initialization does with the
        // name sees the white icon.
        closeDrawableName = "ic_close_white";
        super.init();
        // Copying the skin's nine-patch drawable means the wrapping below changes this copy, not
        // the drawable shared through the skin.
        background = new NinePatchDrawable((NinePatchDrawable) skin.getDrawable("timespace_dialog_bg"));
        UiUtils.wrapDrawable(background);
        setBackground(background);
    }

    @Override
    public void layout() {
        super.layout();
        float width = getWidth();
        float height = getHeight();
        if(closeButton != null) {
            // The close button is placed at a fixed offset from the top-right corner to match this
            // dialog's background.
            closeButton.setPosition(width - 90, height - 158);
        }
        // Centred horizontally with its top flush to the dialog's top. For example, a width of 700
        // and an avatar width of 300 give x = 200.
        avatarImage.setPosition((width - avatarImage.getWidth()) / 2,
                height - avatarImage.getHeight());
    }

    public void refresh() {
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
        remainLabel.setText(String.valueOf(profile.userData.getTravelCount()));
        travelPanel.refreshOrbits();
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        TextButton.TextButtonStyle style = travelButton.getStyle();
        // This changes the button's own style object (the one built in buildUi), so the new
        // background shows on the next draw.
        style.up = selected ? upButtonDrawable : bgButtonDrawable;
    }

    ClickListener travelListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // Only clicks whose listener actor is the start button do anything.
            if(event.getListenerActor() == travelButton) {
                ActionParams params = new ActionParams(18);
                ServiceLocator.get().getInstance(ServerClient.class).connectServer(params, true,
                        new ServerClient.ConnectCallback() {
                            @Override
                            public void onSuccess(ActivityRecord record) {
                                // The record time is read as epoch milliseconds and converted in a
                                // fixed GMT+8 zone, so the day boundary comes from the server
                                // clock rather than the device.
                                long time = record.time;
                                Calendar time2 = new GregorianCalendar();
                                time2.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                                time2.setTimeInMillis(time);
                                SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
                                int daty = time2.get(Calendar.DAY_OF_YEAR);
                                // a new server day resets the daily travel count
                                if(daty != save.userData.travelDate) {
                                    save.userData.travelDate = daty;
                                    // This travel uses up one of the new day's allowance. For
                                    // example, with hud.travelCount at 3, the saved count becomes
                                    // 2.
                                    save.userData.setTravelCount(GameGlobals.hud.travelCount - 1);
                                }
                                else {
                                    int count = save.userData.getTravelCount();
                                    // With no free travel left, a confirm dialog offers one for
                                    // 100 pink diamonds. The count is not decremented on this
                                    // path.
                                    if(count <= 0) {
                                        // no free travel left: offer one for pink diamonds
                                        owner.showConfirm(
                                                GameUtils.formatText("tip_travel_time_by_pink_diamond", 100), new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        boolean b = save.userData.spendPinkDiamondOn(100, 12);
                                                        if(b) {
                                                            // A paid travel goes through the same HUD call and
                                                            // hide as a free one, and also posts event 1016.
                                                            owner.getApp().getHud().showInfo(selected);
                                                            TravelTimeDialog.this.hide();
                                                            ServiceLocator.get().getInstance(EventBus.class)
                                                                    .post(1016, null);
                                                        }
                                                        else {
                                                            // On failure, event 1031 carries the
                                                            // not-enough-pink-diamonds text as its payload, and
                                                            // the dialog stays open.
                                                            ServiceLocator.get().getInstance(EventBus.class)
                                                                    .post(1031,
                                                                            GameUtils.getText("tip_pink_diamond_no_enough"));
                                                        }
                                                    }
                                                });
                                        // Returning here keeps the free-travel code below from
                                        // running while the confirm dialog is waiting.
                                        return;
                                    }
                                    // For example, a count of 2 is saved as 1 before the travel
                                    // starts.
                                    save.userData.setTravelCount(count - 1);
                                }

                                owner.getApp().getHud().showInfo(selected);
                                hide();
                            }

                            // A failed server call does nothing, so the dialog stays open and the
                            // count is unchanged.
                            @Override
                            public void onFailure(ActivityRecord record) {

                            }
                        });
            }
        }
    };

    /**
     * The panel's left figure shows the player's dress or level resource, and its right figure
     * shows the current dragon record's rewardDrop resource. Both stand on whichever universe icon
     * matches the foreignLand flag, and clicking the left universe can open the dragon's details.
     */
    class TravelPanel extends WidgetGroup {
        ShaderActor leftOrbit;
        ShaderActor rightOrbit;
        SpinningIcon leftUniverse;
        SpinningIcon rightUniverse;
        Image dragLine;
        /**
         * Caches the rewardDrop value last loaded into the right figure. It starts at 0, so the
         * first refreshOrbits builds that figure unless rewardDrop is 0.
         */
        int lastBgId;
        /**
         * Caches the resource id that the left figure was built from, so refreshOrbits can skip
         * rebuilding it.
         */
        int currentRegion;

        public TravelPanel() {
            GameAssets factory = ServiceLocator.get().getInstance(GameAssets.class);
            TextureAtlas atlas = factory.loadAtlas("pack/stuff.atlas");
            NinePatch bgPatch = atlas.createPatch("travetime_top_bg");
            NinePatchDrawable bgDrawable = new NinePatchDrawable(bgPatch);

            SaveProfile sp = ServiceLocator.get().getInstance(SaveProfile.class);
            PetTable.PetLevel petLevel = sp.heroes.getLevel(sp.userData.getEnergy());

            Image image = new Image(bgDrawable);
            image.setFillParent(true);
            image.setTouchable(Touchable.disabled);
            addActor(image);

            int resId;
            // A non-zero dressId takes priority over the resource of the level derived from
            // energy.
            if(sp.userData.dressId != 0) {
                resId = sp.dresses.get(sp.userData.dressId).resId;
            }
            else {
                resId = petLevel.resId;
            }
            currentRegion = resId;
            AvatarTable.AvatarInfo entity = sp.resources.get(resId);
            AnimationStateData loader =
                    ServiceLocator.get().getInstance(SkeletonRegistry.class).getAnimationState(entity.skeleton);

            leftOrbit = new ShaderActor(factory.batchQueue,
                    new Skeleton(loader.getSkeletonData()),
                    new AnimationState(loader));
            // Plays the looping "move" animation on track 0 at normal speed, at half scale.
            leftOrbit.getStateMachine().setAnimation(0, "move", true).setTimeScale(1);
            leftOrbit.getModel().getRootBone().setScale(0.5f);
            GameUtils.setPlayerSkinVisibility(leftOrbit.getModel(), sp.userData.isLandUnlocked(),
                    sp.userData.hasPendingTrace());

            // The right figure starts with the left figure's skeleton data and an empty
            // AnimationState. refreshOrbits replaces its model when the record's rewardDrop
            // differs from lastBgId.
            rightOrbit = new ShaderActor(factory.batchQueue,
                    new Skeleton(loader.getSkeletonData()),
                    new AnimationState());
            rightOrbit.getModel().getRootBone().setScale(0.3f);

            TextureRegionDrawable universe1 = new TextureRegionDrawable(atlas.findRegion("universe1"));
            TextureRegionDrawable universe2 = new TextureRegionDrawable(atlas.findRegion("universe2"));

            leftUniverse = new SpinningIcon(universe1, false);
            rightUniverse = new SpinningIcon(universe2, true);
            dragLine = new Image(TravelTimeDialog.this.skin.newDrawable("drag_line"));
            leftUniverse.setSize(155, 155);
            rightUniverse.setSize(155, 155);

            addActor(dragLine);
            addActor(leftUniverse);
            addActor(rightUniverse);

            // Both figures stand on the left universe, at 40% and 60% of its width and 90% of its
            // height. With the 155 size, that puts them at (62, 139.5) and (93, 139.5).
            leftOrbit.setPosition(leftUniverse.getWidth() * 0.4f,
                    leftUniverse.getHeight() * 0.9f);
            rightOrbit.setPosition(leftUniverse.getWidth() * 0.6f,
                    leftUniverse.getHeight() * 0.9f);
            leftUniverse.addActor(leftOrbit);
            leftUniverse.addActor(rightOrbit);

            // Each universe is registered as a hittable and given the press effect before the
            // shared click listener is attached.
            UiUtils.registerHittable(leftUniverse);
            UiUtils.registerHittable(rightUniverse);
            GameUtils.attachPressEffect(leftUniverse);
            GameUtils.attachPressEffect(rightUniverse);
            leftUniverse.addListener(clickListener);
            rightUniverse.addListener(clickListener);
        }

        public void refreshOrbits() {
            SaveProfile sp = ServiceLocator.get().getInstance(SaveProfile.class);
            PetTable.PetLevel petLevel = sp.heroes.getLevel(sp.userData.getEnergy());
            int resId;
            if(sp.userData.dressId != 0) {
                resId = sp.dresses.get(sp.userData.dressId).resId;
            }
            else {
                resId = petLevel.resId;
            }
            // The left skeleton and animation state are rebuilt only when the resource id changes,
            // so the twice-called refresh does not create new skeletons each time.
            if(resId != currentRegion) {
                currentRegion = resId;
                AvatarTable.AvatarInfo entity = sp.resources.get(resId);
                AnimationStateData loader =
                        ServiceLocator.get().getInstance(SkeletonRegistry.class).getAnimationState(entity.skeleton);

                leftOrbit.setModel(new Skeleton(loader.getSkeletonData()));
                leftOrbit.getModel().getRootBone().setScale(0.5f);
                leftOrbit.setStateMachine(new AnimationState(loader));
                leftOrbit.getStateMachine().setAnimation(0, "move", true).setTimeScale(1);
            }

            PetTable3.PetInfo pet = sp.pets.getPet(sp.userData.flm.currentDragon);
            PetTable3.PetRecord record = pet.getCurrentRecord();
            // When the dragon has no current record, its first record is used instead.
            if(record == null)
                record = pet.records.get(0);
            if(record.rewardDrop != lastBgId) {
                AvatarTable.AvatarInfo entity = sp.resources.get(record.rewardDrop);
                lastBgId = record.rewardDrop;
                AnimationStateData loader =
                        ServiceLocator.get().getInstance(SkeletonRegistry.class).getAnimationState(entity.skeleton);
                rightOrbit.setModel(new Skeleton(loader.getSkeletonData()));
                // Rebuilt at scale 0.4, not the 0.3 used when the panel was constructed.
                rightOrbit.getModel().getRootBone().setScale(0.4f);
                rightOrbit.setStateMachine(new AnimationState(loader));
                rightOrbit.getStateMachine().setAnimation(0, "move", true).setTimeScale(1);
            }

            // Both figures are taken off their current parent, then added again under the universe
            // chosen below, so they never end up under both.
            leftOrbit.remove();
            rightOrbit.remove();

            // On foreign land, the figures move to the right universe and are mirrored. Positions
            // still use leftUniverse's size, which is the same 155x155 as the right one.
            if(sp.userData.foreignLand) {
                leftOrbit.setPosition(leftUniverse.getWidth() * 0.4f,
                        leftUniverse.getHeight() * 0.9f);
                rightOrbit.setPosition(leftUniverse.getWidth() * 0.6f,
                        leftUniverse.getHeight() * 0.9f);
                leftOrbit.getModel().setFlipX(true);
                rightOrbit.getModel().setFlipX(true);
                // rightOrbit is added first in both branches, so leftOrbit is drawn on top.
                rightUniverse.addActor(rightOrbit);
                rightUniverse.addActor(leftOrbit);
            }
            else {
                leftOrbit.setPosition(leftUniverse.getWidth() * 0.4f,
                        leftUniverse.getHeight() * 0.9f);
                rightOrbit.setPosition(leftUniverse.getWidth() * 0.6f,
                        leftUniverse.getHeight() * 0.9f);
                leftUniverse.addActor(rightOrbit);
                leftUniverse.addActor(leftOrbit);
                leftOrbit.getModel().setFlipX(false);
                rightOrbit.getModel().setFlipX(false);
            }
        }

        @Override
        public void layout() {
            super.layout();
            float width = getWidth();
            float height = getHeight();

            float iconWidth = leftUniverse.getWidth();
            // For an 800x240 panel, the left universe sits at (50, 42.5) and the right one at x =
            // 800 - 155 - 50 = 595. The drag line is then 545 wide, centred at (127.5, 85).
            leftUniverse.setPosition(50,(height - iconWidth) / 2);
            rightUniverse.setPosition(width - iconWidth - 50, leftUniverse.getY());
            dragLine.setSize(rightUniverse.getX() - leftUniverse.getX(), 70);
            dragLine.setPosition((width - dragLine.getWidth()) / 2,
                    (height - dragLine.getHeight()) / 2);
        }

        ClickListener clickListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Every click plays the click sound, but only the left universe does anything
                // more.
                Actor actor = event.getListenerActor();
                SoundManager sound = ServiceLocator.get().getInstance(SoundManager.class);
                sound.playClick();
                if(actor == leftUniverse) {
                    SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
                    PlayerData2 data = save.userData;
                    // The dragon details open only when the player is not on foreign land, because
                    // the figures then stand on the left universe.
                    if(!data.foreignLand) {
                        owner.showDragonDetail(save.pets.getPet(data.flm.currentDragon));
                    }
                }
            }
        };

    }

    /**
     * A group holding one image that rotates forever, one full turn every 2 seconds. scene2d
     * treats positive degrees as counterclockwise, so clockwise uses -360. The hit area is the
     * group's bounds.
     */
    class SpinningIcon extends WidgetGroup implements Hittable {
        public SpinningIcon(Drawable icon, boolean clockwise) {
            Image image = new Image(icon);
            image.pack();
            image.setOrigin(Align.center);
            image.addAction(Actions.forever(Actions.rotateBy(clockwise ? -360 : 360, 2)));
            addActor(image);
        }

        @Override
        public boolean handleInput(InputEvent event, int touch) {
            return false;
        }

        @Override
        public Rectangle getHitArea() {
            return UiUtils.getBounds(this);
        }
    }


}
