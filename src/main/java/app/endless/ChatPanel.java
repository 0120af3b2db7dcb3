/*
 * Shows a full-screen conversation overlay: a dimmed backdrop and a table holding two skeleton
 * portraits and a wrapped text line. showWithDelay loads the lines for a conversation id from the
 * save profile, adds the panel to a stage and shows the first line at once. Each tap on the
 * backdrop, text or tip calls advance, which shows the next localized line and swaps a portrait
 * only when its speaker id changes. After the last line, hide removes the panel and hands the
 * finish callback to the event bus. act accumulates elapsed time, which holds back taps until the
 * delay passes.
 */
package app.endless;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;

import app.battle.GameUtils;
import app.data.AvatarTable;
import app.data.DialogTable;
import app.game2.GameAssets;
import app.game2.OverlayManager;
import app.game2.SaveProfile;
import app.game2.SkeletonRegistry;
import app.hit.KeyHandler;
import app.hit.LabelWidget;
import app.ui.ShaderActor;
import app.ui2.GameStage;
import app.core.Localizer;
import app.core.ScreenSize;
import app.core.EventBus;
import app.core.ServiceLocator;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;

public class ChatPanel extends Group implements KeyHandler {
    private Table table;
    private ShaderActor leftActor;
    private ShaderActor rightActor;
    private Label textLabel;
    private Runnable onFinish;
    private int lineIndex;
    private ArrayList<DialogTable.DialogLine> lines;
    private float elapsed;
    private int targetLine;
    private float delay;
    private SpriteBatch batch;
    private Sprite sprite;

    private Rectangle bounds = new Rectangle(400, 300, 100, 100);
    private float fadeAlpha = 0.9f;
    float[] lightVector = new float[]{0.5f, 0.5f, 0.2f};
    private int lastLeftId;
    private int lastRightId;
    private OverlayManager manager;

    /**
     * One listener serves the dim background, the text label and the tip, so a tap on any of them
     * shows the next line.
     */
    private ClickListener clickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            advance();
        }
    };

    public ChatPanel(OverlayManager overlayManager) {
        super();
        this.manager = overlayManager;
        setSize(ScreenSize.width, ScreenSize.height);
        buildUi();
    }


    private void buildUi() {
        GameAssets gameAssets = ServiceLocator.get().getInstance(GameAssets.class);
        Skin skin = gameAssets.getSkin();
        sprite = new Sprite(gameAssets.getBlackTexture());
        batch = gameAssets.batch;

        Image bgImage = new Image(gameAssets.getBlackTexture());
        bgImage.setFillParent(true);
        // The full-screen backdrop is black at 70% alpha and also catches taps outside the table.
        bgImage.getColor().a = 0.7f;
        bgImage.addListener(clickListener);
        addActor(bgImage);
        this.table = new Table();
        this.table.setSize(1000, 160);

        // Both portraits start on the same skeleton with a looping idle animation; advance swaps
        // in each speaker's own skeleton later.
        AnimationStateData skeletonData = ServiceLocator.get().getInstance(SkeletonRegistry.class).getAnimationState("hero_Alvis_white");
        this.leftActor = new ShaderActor(gameAssets.batchQueue, new Skeleton(skeletonData.getSkeletonData()), new AnimationState(skeletonData));
        this.leftActor.setOffset(49, 66);
        this.leftActor.getStateMachine().setAnimation(0, "idle", true);
        this.leftActor.setPosition(30, 100);

        this.rightActor = new ShaderActor(gameAssets.batchQueue, new Skeleton(skeletonData.getSkeletonData()), new AnimationState(skeletonData));
        this.rightActor.setOffset(49, 66);
        this.rightActor.getStateMachine().setAnimation(0, "idle", true);
        // The right portrait sits 100 units in from the table's right edge, mirroring the left one
        // at 30.
        this.rightActor.setPosition(table.getWidth() - 100, 100);
        this.table.addActor(this.leftActor);
        this.table.addActor(this.rightActor);

        Label.LabelStyle labelStyle = new Label.LabelStyle(gameAssets.getGeneratedFont(), Color.WHITE);
        this.textLabel = new Label("", labelStyle);
        this.textLabel.setWrap(true);
        this.textLabel.setAlignment(Align.topLeft);
        this.textLabel.setFontScale(0.8f);
        this.textLabel.setText("");
        this.textLabel.addListener(clickListener);
        this.table.add(this.textLabel).width(700).height(120).left();
        LabelWidget tipLabel = new LabelWidget(GameUtils.getText("tip_tap_to_next"), new Label.LabelStyle(gameAssets.getGeneratedFont(), Color.WHITE));
        tipLabel.addListener(clickListener);
        tipLabel.setFontScale(0.6f);
        tipLabel.setPosition(880, 10);
        table.addActor(tipLabel);
        this.table.setBackground(skin.getDrawable("dlg_black_bg"));
        // The table is centred horizontally and placed 60 units above the bottom of the screen.
        this.table.setPosition((ScreenSize.width - this.table.getWidth()) / 2f, 60f);
        addActor(this.table);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // elapsed counts time since show and is compared against delay in advance.
        elapsed += delta;
    }


    /**
     * Same as showWithDelay with zero delay, so taps are accepted as soon as any frame has passed.
     */
    public void show(GameStage stage, int line, Runnable onFinish) {
        showWithDelay(stage, line, onFinish, 0);
    }

    /**
     * The conversation is fetched by id from the save profile; elapsed is zeroed after the panel
     * joins the stage, then advance shows the first line straight away.
     */
    public void showWithDelay(GameStage stage, int line, Runnable onFinish, float delay) {
        SaveProfile saveProfile = ServiceLocator.get().getInstance(SaveProfile.class);
        this.lines = saveProfile.conversations.get(line);
        this.lineIndex = 0;
        this.targetLine = line;
        this.onFinish = onFinish;
        this.delay = delay;
        stage.addActor(this);
        this.elapsed = 0;
        advance();
    }

    public void advance() {
        // Taps are handled while lines remain or the delay has not run out; otherwise the panel
        // hides. A new line shows only once elapsed exceeds delay, except the first, which always
        // shows. With delay 1.5, a tap at 0.8 s leaves the text unchanged but still posts 1033.
        if (lines != null && (lineIndex < lines.size() || !(elapsed > delay))) {
            if (elapsed > delay || lineIndex == 0) {
                DialogTable.DialogLine line = this.lines.get(lineIndex);
                String text = line.say;
                // If the localizer throws, the stack trace is printed and the untranslated say key
                // is shown instead.
                try {
                    Localizer localizer = ServiceLocator.get().getInstance(Localizer.class);
                    text = localizer.get(line.say);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.textLabel.setText(text);
                // A resource id of 0 means no left speaker, so the portrait is hidden.
                if (line.leftRes == 0) {
                    this.leftActor.setVisible(false);
                } else {
                    // The skeleton is rebuilt only when the speaker id changes. The new id is
                    // recorded before the lookup, so an id with no avatar entry is not looked up
                    // again and the previous model stays.
                    if (lastLeftId != line.leftRes) {
                        SaveProfile saveProfile = ServiceLocator.get().getInstance(SaveProfile.class);

                        AvatarTable.AvatarInfo info = saveProfile.resources.get(lastLeftId = line.leftRes);
                        if (info != null) {
                            SkeletonRegistry registry = ServiceLocator.get().getInstance(SkeletonRegistry.class);
                            AnimationStateData skeletonData = registry.getAnimationState(info.skeleton);
                            AnimationState anim = new AnimationState(skeletonData);
                            Animation animation = skeletonData.getSkeletonData().findAnimation("idle");
                            // A skeleton without an idle animation gets an empty animation state
                            // instead of failing.
                            if (animation != null) {
                                anim.setAnimation(0, animation, true);
                            }
                            this.leftActor.setStateMachine(anim);
                            this.leftActor.setModel(new Skeleton(skeletonData.getSkeletonData()));
                            // Only skeletons whose name starts with "hero" go through
                            // refreshWeaponIcons on the new model.
                            if (info.skeleton.startsWith("hero")) {
                                GameUtils.refreshWeaponIcons(this.leftActor.getModel());
                            }
                        }
                    }
                    this.leftActor.setVisible(true);
                }
                if (line.rightRes == 0) {
                    this.rightActor.setVisible(false);
                } else {
                    if (lastRightId != line.rightRes) {
                        SaveProfile saveProfile = ServiceLocator.get().getInstance(SaveProfile.class);

                        AvatarTable.AvatarInfo info = saveProfile.resources.get(lastRightId = line.rightRes);
                        if (info != null) {
                            SkeletonRegistry registry = ServiceLocator.get().getInstance(SkeletonRegistry.class);
                            AnimationStateData skeletonData = registry.getAnimationState(info.skeleton);
                            AnimationState anim = new AnimationState(skeletonData);
                            Animation animation = skeletonData.getSkeletonData().findAnimation("idle");
                            if (animation != null) {
                                anim.setAnimation(0, animation, true);
                            }
                            this.rightActor.setStateMachine(anim);
                            this.rightActor.setModel(new Skeleton(skeletonData.getSkeletonData()));
                            // The right speaker's skeleton is flipped horizontally so it faces the
                            // left one.
                            this.rightActor.getModel().setFlipX(true);
                            if (info.skeleton.startsWith("hero")) {
                                GameUtils.refreshWeaponIcons(this.rightActor.getModel());
                            }
                        }
                    }
                    this.rightActor.setVisible(true);
                }
                lineIndex++;
            }
            // Code 1033 is posted on every handled tap, whether or not a new line appeared.
            ServiceLocator.get().getInstance(EventBus.class).post(1033, null);
        } else {
            hide();
        }
    }


    public void hide() {
        remove();
        // The finish callback is not run here but passed along with code 1071, after the panel has
        // left the stage.
        ServiceLocator.get().getInstance(EventBus.class).post(1071, onFinish);
    }

    @Override
    public boolean remove() {
        return super.remove();
    }

}
