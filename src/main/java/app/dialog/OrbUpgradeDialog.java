/*
 * Shows one orb's upgrade screen: an animated icon, name and level, the current description, the
 * attach effect, the next level's description and an upgrade button priced in longzhu.
 * showArtifact fills every widget from a LevelInfo and decides whether the button is enabled. The
 * click handler attempts the purchase, syncs the orb's level counter from the save, reports
 * through the HUD, the event bus and a sound, and then calls showArtifact again to redraw with the
 * new level. showArtifact must run before any click, because the handler reads artifact.
 */
package app.dialog;

import app.battle.DescText;
import app.battle.GameUtils;
import app.bounds.UiUtils;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.data.LevelTable;
import app.game2.AnimationCache;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.SaveProfile;
import app.game2.SoundManager;
import app.ui.LevelUpButton;
import app.ui.effects.AnimatedDrawable;
import app.ui.effects.AnimatedImage;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;

public class OrbUpgradeDialog extends BaseDialog
{
    private LevelUpButton upgradeButton;
    private LevelTable.LevelInfo artifact;
    private Label nameLabel, levelLabel, descLabel, effectLabel, nextLevelLabel;
    private AnimatedImage orbIcon;
    /**
     * Per-dialog cache of looping icon animations keyed by sprite name, filled by getOrbAnimation.
     */
    private ObjectMap<String, Animation> animations = new ObjectMap();
    private DialogRouter context;
    
    public OrbUpgradeDialog(DialogRouter context)
    {
        super(context.getSkin());
        this.context = context;
        
        buildLayout();
    }
    
    private void buildLayout()
    {
        GameAssets ga = ServiceLocator.get().getInstance(GameAssets.class);
        
        Table table = new Table();
        
        Table table1 = new Table();
        table1.setBackground(UiUtils.wrapDrawable(Assets.newDrawable("frame_bg3")));
        
        AnimationCache cache = ServiceLocator.get().getInstance(AnimationCache.class);
        // Initial icon until showArtifact sets the orb's own animation.
        AnimatedDrawable aniDraw = new AnimatedDrawable(cache.getAnimation("orb_thunder"));
        AnimatedImage iconImage = new AnimatedImage(aniDraw, Scaling.fit);
        orbIcon = iconImage;
        table1.add(iconImage).pad(10, 20, 10, 20).size(80);
        
        // 名称，等级
        
        Table vpEvalTable = new Table();
        vpEvalTable.add(nameLabel = new Label("", ga.getLabelStyle())).left();
        vpEvalTable.add(levelLabel = new Label("", ga.getLabelStyle())).left().padLeft(40).bottom().expandX();
        levelLabel.setFontScale(0.6f);
        levelLabel.setColor(Color.valueOf("ffcb21"));
        vpEvalTable.row();
        // colspan(2) lets the description span both the name and level columns of the row above.
        vpEvalTable.add(descLabel = new Label("", ga.getLabelStyle())).colspan(2).size(540, 60).padTop(5).left();
        vpEvalTable.row();
        descLabel.setFontScale(0.7f);
        descLabel.setWrap(true);
        descLabel.setAlignment(Align.topLeft);
        
        vpEvalTable.add(new Image(Assets.getDrawable("line_white"))).expandX().fillX().height(1).colspan(2)
            .pad(5, 0, 10, 0);
        vpEvalTable.row();
        vpEvalTable.add(new Label(GameUtils.getText("text_orb_attach_effect"), ga.getLabelStyle())).colspan(2).left();
        vpEvalTable.row();
        // The effect label starts with the wood orb text; showArtifact overwrites it with the
        // shown orb's effect.
        vpEvalTable.add(effectLabel = new Label(GameUtils.getText("orb_wood_attach_desc"), ga.getLabelStyle())).size(540, 50).colspan(2).left().padTop(5);
        effectLabel.setFontScale(0.7f);
        effectLabel.setWrap(true);
        effectLabel.setAlignment(Align.topLeft);
        
        table1.add(vpEvalTable).expandX().fillX().height(180).padRight(20);
        
        Table table3 = new Table();
        table3.setBackground(UiUtils.wrapDrawable(Assets.newDrawable("frame_bg1")));
        
        Label lab2 = new Label(GameUtils.getText("text_next_level"), ga.getLabelStyle());
        table3.add(lab2).pad(5);
        lab2.setFontScale(0.8f);
        lab2.setAlignment(Align.center);
        lab2.setColor(Color.valueOf("ffcb21"));
        table3.row();
        nextLevelLabel = new Label("", ga.getLabelStyle());
        table3.add(nextLevelLabel).size(590, 60);
        nextLevelLabel.setWrap(true);
        nextLevelLabel.setFontScale(0.7f);
        nextLevelLabel.setAlignment(Align.center);
        
        table.add(table1).expandX().fillX().height(230);
        table.row();
        table.add(table3).expandX().fillX().height(130).padTop(20);
        table.row();
        
        // The button's cost text and enabled state are set only in showArtifact, so they stay
        // blank until it runs.
        upgradeButton = new LevelUpButton();
        table.add(upgradeButton).center().padTop(25);
        upgradeButton.setTitle(GameUtils.getText("text_levelup"));
        upgradeButton.setCoinIcon(Assets.getDrawable("longzu"));
        upgradeButton.addListener(clickListener);
        
        setContent(table, 90, 40, 10, 40);
        resetButtons();
        setPrefSize(700, 500);
        
        setTitle(GameUtils.getText("text_orb_info"));
        
    }

    ClickListener clickListener = new ClickListener()
    {
        @Override
        public void clicked(InputEvent event, float x, float y)
        {
            Actor actor = event.getListenerActor();
            
            if(actor == upgradeButton)
            {
                // showArtifact disables the button at max level or when longzhu is short, and the
                // click is ignored in that state.
                if(upgradeButton.isDisabled()) return;
                
                SaveProfile userData = ServiceLocator.get().getInstance(SaveProfile.class);
                
                // The three checks run left to right and stop at the first false one: a max-level
                // orb spends nothing, and upgradeOrb is called only after spendLongzhuOn has
                // returned true.
                if(artifact.isMaxLevel() == false && userData.userData.spendLongzhuOn(artifact.getLevelupCost(), 3)
                    && userData.userData.upgradeOrb(artifact.id))
                {
                    // The counter is set from the saved level rather than incremented, so the
                    // displayed level matches the profile.
                    artifact.levelCounter.set(userData.userData.getOrbLevel(artifact.id));
                    
                    // 全屏提示已升级
                    context.getApp().getHud().showTextColored(
                            GameUtils.formatText("tip_upgrade_orb_success", GameUtils.getText(artifact.name)), 
                            Color.YELLOW);
                    
                    // Two bus events follow a successful upgrade: 1007 with no payload, then 1041
                    // carrying the orb id.
                    ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
                    
                    ServiceLocator.get().getInstance(EventBus.class).post(1041, artifact.id);
                    
                    // sfx
                    ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_upgrade_artifact.mp3");
                    
                    // 刷新界面
                    showArtifact(artifact);
                }
            }
        }
    };
    
    

    /**
     * Reads the level from artifact.levelCounter, not from the save, so the counter must be
     * current before this is called.
     */
    public void showArtifact(LevelTable.LevelInfo artifact)
    {
        SaveProfile userData = ServiceLocator.get().getInstance(SaveProfile.class);
        this.artifact = artifact;
        
        nameLabel.setText(GameUtils.getText(artifact.name));
        levelLabel.setText(GameUtils.formatText("tip_lv", artifact.levelCounter.get()));
        descLabel.setText(DescText.orbDesc(artifact, artifact.levelCounter.get()));
        
        effectLabel.setText(DescText.orbAttachDesc(artifact));
        
        // At max level, the next-level area shows text_max; otherwise it describes level plus one,
        // so a level 4 orb shows the level 5 description.
        nextLevelLabel.setText(artifact.isMaxLevel() ? 
            GameUtils.getText("text_max") 
            : DescText.orbDesc(artifact, artifact.levelCounter.get() + 1));
        
        orbIcon.getDrawable().setAnimation(getOrbAnimation(artifact));
        
        // The button follows the same max-level test as the next-level text, so both switch to
        // text_max together.
        if(artifact.isMaxLevel())
        {
            upgradeButton.setCost(GameUtils.getText("text_max"));
            upgradeButton.setDisabled(true);
        }
        else
        {
            int cost = artifact.getLevelupCost();
            long points = userData.userData.getLongzhuCount();
            // For example, with a cost of 1500 and 1200 longzhu, the button shows the compact cost
            // and stays disabled until the balance reaches 1500.
            upgradeButton.setCost(GameUtils.formatCompactNumber(cost));
            
            // The button is enabled only when the longzhu balance covers the cost; longzhu is a long
            // and the cost an int, so the compare widens the cost.
            if(points >= cost) upgradeButton.setDisabled(false);
            else upgradeButton.setDisabled(true);
        }
    }
    
    public Animation getOrbAnimation(LevelTable.LevelInfo orb)
    {
        // On the first request for a sprite name, builds a looping copy at 0.1 seconds per frame
        // from the cached key frames; this dialog keeps its own map, so its copies are not shared
        // with the unlock dialog.
        Animation ani = animations.get(orb.spriteName);
        
        if(ani == null)
        {
            AnimationCache cache = ServiceLocator.get().getInstance(AnimationCache.class);
            Animation a = cache.getAnimation(orb.spriteName);
            ani = new Animation(0.1f, a.getKeyFrames());
            ani.setPlayMode(Animation.PlayMode.LOOP);
            animations.put(orb.spriteName, ani);
        }
        
        return ani;
    }
    
}
