/*
 * Shows one boss row in the battle HUD. refresh reads the entity in GameGlobals.bulletSprite,
 * looks up its ActorState in GameWorld.hitPool and its avatar in the save profile's resources,
 * then fills the icon, the name and the health. updateHp can be called on its own to push only
 * current and max health into the row, and setHp first undoes any expanded state. The row stays as
 * it is until refresh finds an entity, and hide and hideBoss both only hide it again.
 */
package app.ui;

import app.battle.GameUtils;
import app.core.Components;
import app.data.AvatarTable.AvatarInfo;
import app.endless.BattleHud;
import ecs.Entity;
import app.game2.GameAssets;
import app.game2.GameWorld;
import app.game2.GameGlobals;
import app.game2.SaveProfile;
import app.core.ServiceLocator;
import app.slot.ActorState;
import app.geom.Health;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

public class BossPanel extends Table
{
    BattleHud screen;
    
    BossInfoRow bossInfo;

    public BossPanel(BattleHud screen)
    {
        this.screen = screen;
        buildLayout();
    }

    private void buildLayout()
    {
        bossInfo = new BossInfoRow();
        // Padding is 75 pixels on the left and 6 on the right; expand and fill let the row take
        // the rest of the panel's cell.
        add(bossInfo).expand().fill().pad(0, 75, 0, 6);
    }

    public void hide()
    {
        bossInfo.setVisible(false);
    }
    
    public void hideBoss()
    {
        bossInfo.setVisible(false);
    }
    
    // Cập nhật thông tin boss trên bảng boss
    public void refresh()
    {
        // With no boss entity there is nothing to look up, so the row keeps its current visibility
        // and contents.
        if (GameGlobals.bulletSprite == null) return;
        
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
        SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
        Skin skin = assets.getSkin();
        
        ActorState boss = GameWorld.hitPool.get(GameGlobals.bulletSprite);
        // The boss's skill data gives both the resource id used to find its avatar and the text
        // key for its name.
        AvatarInfo ava = save.resources.get(boss.skillData.resId);
        
        bossInfo.setVisible(true);
        bossInfo.icon.setDrawable(skin.getDrawable(ava.avatar));
        bossInfo.nameLabel.setText(GameUtils.getText(boss.skillData.name));
        
        // Health goes through updateHp, so its entity id check also applies here.
        updateHp();
    }

    public void updateHp()
    {
        Entity effect = GameGlobals.bulletSprite;
        // An entity with id -1 is skipped, and the health shown last stays on screen.
        if (effect == null || effect.id == -1) return;
        Health health = Components.healths.get(effect);
        bossInfo.setHp(health.currentHp, health.maxHp);
    }

    private class BossInfoRow extends Table
    {
        /**
         * When expanded is true, the hp label, hp bar, level label and portrait image are hidden,
         * leaving the name and the icon frame.
         */
        boolean expanded;
        Label nameLabel;
        Label levelLabel;
        ProgressBar hpBar;
        BossIcon icon;
        Label hpLabel;

        public BossInfoRow()
        {
            GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
            Skin skin = assets.getSkin();
            Color color = Color.WHITE;
            
            Table infoPanel = new Table();
            infoPanel.add(nameLabel = new Label("Kingkong", new Label.LabelStyle(assets.getDialogFont(), color))).right();
            nameLabel.setFontScale(0.7f);
            infoPanel.row();
            infoPanel.add(levelLabel = new Label("Lv.1", new Label.LabelStyle(assets.getDialogFont(), color))).right();
            levelLabel.setFontScale(0.7f);
            infoPanel.row();
            infoPanel.add(hpBar = GameUtils.createProgressBar("hpbg", "hpbg_alien")).expandX().fillX();
            // The bar works in percent; MathUtils.random(100) gives a whole number from 0 to 100
            // that stays until the first setHp.
            hpBar.setValue(MathUtils.random(100));

            add(infoPanel).expandX().fillX();
            add(icon = new BossIcon()).padLeft(10).size(78);
            icon.setFrame(skin.newDrawable("boss_bg"));
            // hpLabel is added with addActor rather than as a cell, so it sits at the fixed
            // position (10, 9) on top of the row and table layout never moves it.
            hpLabel = new Label("1000/2000", new Label.LabelStyle(assets.getSysSmallFont(), color));
            hpLabel.setSize(155, 20);
            hpLabel.setAlignment(Align.left);
            hpLabel.setPosition(10, 9);
            addActor(hpLabel);
        }

        public void setExpanded(boolean flag)
        {
            expanded = flag;
            hpLabel.setVisible(!expanded);
            hpBar.setVisible(!expanded);
            levelLabel.setVisible(!expanded);
            icon.setIconVisible(!expanded);
        }
        
        public void setHp(float value, float max)
        {
            // Any health update brings back the parts that setExpanded(true) hid.
            if (expanded) setExpanded(false);
            
            // Both values are cut to whole numbers for display, so 1234.7 of 2000 shows as
            // 1234/2000.
            hpLabel.setText(String.format("%d/%d", (long)value, (long)max));
            // The value is scaled to the bar's percent range: 500 of 2000 gives 25.
            hpBar.setValue(value / max * 100);
        }
    }

    /**
     * The frame is the table background and the portrait is an image inside it, padded by 2 and
     * scaled to fit, so setIconVisible can hide the portrait while the frame stays.
     */
    private class BossIcon extends Table
    {
        Image image;

        public BossIcon()
        {
            GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
            Skin skin = assets.getSkin();
            
            add(image = new Image()).expand().center().pad(2);
            image.setScaling(Scaling.fit);
        }

        public void setFrame(Drawable drawable)
        {
            setBackground(drawable);
        }

        public void setIconVisible(boolean flag)
        {
            image.setVisible(flag);
        }

        public void setDrawable(Drawable drawable)
        {
            image.setDrawable(drawable);
        }
    }
}
