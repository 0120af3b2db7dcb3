/*
 * Shows one achievement as a card: icon, name, five stars for claimed steps, a progress bar with
 * value and target, and a claim button with the reward. setSkill stores the achievement as the
 * user object and refresh rebuilds every widget from the saved StageProgress. One click listener,
 * on both card and button, credits diamonds or pink diamonds, advances the step, shows a banner
 * animation, plays a sound, refreshes and posts event 1007.
 */
package app.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;

import app.battle.GameUtils;
import app.bounds.UiUtils;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.data.AchievementTable;
import app.data2.AnimationTable;
import app.game2.AnimationCache;
import app.game2.GameAssets;
import app.game2.GameController;
import app.game2.SaveProfile;
import app.game2.SoundManager;
import app.game3.StageProgress;
import app.hit.Hittable;
import app.ui4.Grid;

public class SkillCardPanel extends Table implements Hittable {
    Image icon;
    Label nameLabel;
    Grid starBar;
    ProgressBar progressBar;
    Label descLabel;
    Label countLabel;
    ClaimButton claimButton;

    /**
     * Builds the layout once with sample content ("Tap master", 50%, "100/100") that stays until
     * setSkill runs refresh.
     */
    public SkillCardPanel() {
        GameAssets res = ServiceLocator.get().getInstance(GameAssets.class);
        Skin skin = res.getSkin();

        setBackground(UiUtils.wrapDrawable(skin.newDrawable("skill_info_bg")));

        icon = new Image(skin.getDrawable("sk_icon1"));
        // The card row has three cells: icon, the container, and the claim button.
        add(icon).size(80).pad(6).padLeft(20);

        Table container = new Table();

        // top bar
        Table topBar = new Table();
        topBar.add(nameLabel = new Label("Tap master", res.getLabelStyle())).padRight(10);
        nameLabel.setFontScale(0.8f);
        nameLabel.setColor(Color.YELLOW);

        // refresh casts every child to Image, so only Images may be added here.
        starBar = new Grid(1, 5, true);
        for (int i = 0; i < 5; i++) {
            starBar.addActor(new Image(skin.getDrawable("star_full"), Scaling.fit));
        }
        topBar.add(starBar).size(120, 16).expandX().right();
        // colspan(3) lets the top bar and description span the progress row's left cap, bar stack
        // and right cap.
        container.add(topBar).expandX().fillX().colspan(3);

        // second line
        container.row();
        container.add(descLabel = new Label("Tap the screen 100 times", res.getLabelStyle())).colspan(3).expandX().fillX().height(25).padTop(5);
        descLabel.setFontScale(0.6f);
        descLabel.setAlignment(Align.topLeft);

        // progress bar
        container.row();
        container.add(new Image(skin.getDrawable("pleft"), Scaling.fit)).width(8);
        // The stack overlays the count label on the bar, centered over the fill.
        container.stack(
                progressBar = GameUtils.createProgressBar("spbar_bg", "spbar_fg"),
                countLabel = new Label("100/100", new Label.LabelStyle(res.getSysSmallFont(), Color.WHITE))
        ).expandX().fillX().pad(0, 4, 0, 4);
        progressBar.setValue(50);
        countLabel.setAlignment(Align.center);
        countLabel.setFontScale(0.8f);
        progressBar.getStyle().background.setMinHeight(10);
        progressBar.getStyle().knobBefore.setMinHeight(10);
        container.add(new Image(skin.getDrawable("pright"), Scaling.fit)).width(8);


        add(container).expand().fill().pad(0, 10, 0, 10);

        // clickListener is a field initializer, so it already exists here though declared after
        // the constructor.
        add(claimButton = new ClaimButton()).size(120, 70).padRight(10).padLeft(10);
        claimButton.addListener(clickListener);

        // Tapping anywhere on the card runs the same claim logic as the button.
        addListener(clickListener);
    }

    public void setSkill(AchievementTable.Achievement ach) {

        // The user object is where refresh and the click listener read the achievement back, so
        // setSkill must run before either.
        setUserObject(ach);
        refresh();
    }

    public void refresh() {
        AchievementTable.Achievement ach = (AchievementTable.Achievement) getUserObject();

        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);

        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
        Skin skin = assets.getSkin();

        icon.setDrawable(skin.getDrawable(ach.icon));
        nameLabel.setText(GameUtils.getText(ach.name));
        claimButton.setIcon(skin.getDrawable(ach.category == 1 ? "diamond" : "diamond_pink"));

        StageProgress pr = profile.userData.getAchievement(ach.type);
        long currentValue = pr.currentValue();
        long nextStepValue = pr.currentStepValue();

        descLabel.setText(GameUtils.formatText(ach.desc, nextStepValue));
        countLabel.setText(currentValue + "/" + nextStepValue);
        // Scaled to a percentage: 30 of 100 gives 30. In float math a target of 0 gives Infinity,
        // or NaN when the value is also 0.
        progressBar.setValue(currentValue * 100f / nextStepValue);

        Array<Actor> childs = starBar.getChildren();
        for (int i = 0; i < childs.size; i++) {
            ((Image) childs.get(i)).setDrawable(skin.getDrawable(i < pr.step ? "star_full" : "star_empty"));
        }

        int[] thresholds = pr.thresholds;
        // Clamped so a step past the table shows the last entry: thresholds {10, 20, 50} at step 5
        // show "x50".
        claimButton.setText("x" + thresholds[Math.min(thresholds.length - 1, pr.step)]);

        // When finished the button is hidden and its cell shrunk to 20 by 0, leaving a small right
        // margin; invalidateHierarchy makes the parents lay out again for the new size.
        if (pr.isStepAtLeastFive()) {
            claimButton.setVisible(false);
            getCell(claimButton).size(20, 0);
            invalidateHierarchy();
        } else {
            // Enabled only once progress reaches the target; 99/100 stays gray.
            claimButton.setDisabled(!(currentValue >= nextStepValue));
        }
    }

    @Override
    public boolean handleInput(InputEvent event, int type) {
        // Returns false for every type, leaving input to the scene2d listeners.
        return false;
    }

    @Override
    public Rectangle getHitArea() {
        return UiUtils.getBounds(this);
    }

    /**
     * Two-row button: reward icon and amount above, claim text below. It swaps between green and
     * gray backgrounds as it is disabled and shrinks while pressed.
     */
    private class ClaimButton extends Table {
        Drawable enabledBackground;
        Drawable disabledBackground;

        boolean disabled;

        Image diamondIcon;
        Label amountLabel;
        Label claimLabel;

        public ClaimButton() {
            GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
            Skin skin = assets.getSkin();

            enabledBackground = UiUtils.wrapDrawable(skin.newDrawable("btn_bg_green"));
            disabledBackground = UiUtils.wrapDrawable(skin.newDrawable("btn_bg_gray"));
            setBackground(enabledBackground);

            add(diamondIcon = new Image(skin.getDrawable("diamond"), Scaling.fit)).size(20);
            add(amountLabel = new Label("150K", assets.getLabelStyle())).padLeft(10);
            amountLabel.setFontScale(0.7f);
            row();
            add(claimLabel = new Label(GameUtils.getText("text_claim"), assets.getLabelStyle())).colspan(2).center();
            claimLabel.setFontScale(0.8f);

            // Without transform a Table ignores scale when drawing, so the press effect needs it.
            setTransform(true);
            addListener(new ClickListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // A disabled button still takes the touch but neither scales nor starts this
                    // listener's press tracking.
                    if (disabled) {
                        return true;
                    }
                    // Scaling about the center keeps the 0.9 press shrink from drifting toward a
                    // corner.
                    setOrigin(getWidth() / 2, getHeight() / 2);
                    setScale(0.9f);
                    return super.touchDown(event, x, y, pointer, button);
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // Scale is reset whether or not touchDown scaled.
                    setScale(1f);
                    super.touchUp(event, x, y, pointer, button);
                }
            });


            UiUtils.registerHittable(this);
        }

        public boolean isDisabled() {
            return disabled;
        }

        public void setDisabled(boolean disabled) {
            // Skips the background swap when the state is unchanged.
            if (this.disabled == disabled) {
                return;
            }
            this.disabled = disabled;
            setBackground(disabled ? disabledBackground : enabledBackground);
        }

        public void setIcon(Drawable drawable) {
            diamondIcon.setDrawable(drawable);
        }

        public void setText(String text) {
            amountLabel.setText(text);
        }
    }

    /**
     * Pays out only when the button is visible and enabled and the progress has reached its value.
     */
    ClickListener clickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            if (claimButton.isDisabled() || !claimButton.isVisible()) {
                return;
            }

            AchievementTable.Achievement ach = (AchievementTable.Achievement) getUserObject();
            SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
            StageProgress pr = profile.userData.getAchievement(ach.type);
            if (pr.isValueReached()) { // completed
                int reward = pr.currentThreshold();
                // Category 1 pays diamonds and any other category pink diamonds, matching the icon
                // refresh chose.
                if (ach.category == 1) {
                    if (profile.userData.canGainDiamonds(reward)) {
                        profile.userData.addDiamondSrc(reward, 2);
                        // The step advances only after the credit; if canGainDiamonds refuses,
                        // nothing changes and the button stays enabled.
                        pr.step++;
                        String param = "diamond_light";
                        AnimationTable.AnimationEntry animEntry = profile.spriteRes.getAnimation(param);
                        Animation<TextureRegion> anim = ServiceLocator.get().getInstance(AnimationCache.class).buildAnimation(animEntry);
                        ServiceLocator.get().getInstance(GameController.class).screen.getHud().showBannerAnim(anim, reward);
                        ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_diamond.mp3");
                        // Shows the next step's stars, target and reward.
                        refresh();
                    }
                } else {
                    if (profile.userData.canGainPinkDiamonds(reward)) {
                        profile.userData.addPinkDiamond(reward, 6);
                        pr.step++;
                        String param = "diamondp_light";
                        AnimationTable.AnimationEntry animEntry = profile.spriteRes.getAnimation(param);
                        Animation<TextureRegion> anim = ServiceLocator.get().getInstance(AnimationCache.class).buildAnimation(animEntry);
                        ServiceLocator.get().getInstance(GameController.class).screen.getHud().showBannerAnim(anim, reward);
                        ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_diamond.mp3");
                        refresh();
                    }
                }

                // Posted whenever the value was reached, even if the gain check refused the
                // reward.
                ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
            }

        }
    };
}
