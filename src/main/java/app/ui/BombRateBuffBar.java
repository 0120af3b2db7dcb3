/*
 * Shows up to six active battle buff icons in one row that refreshes itself about once per second.
 * Each refresh checks six stat values in a fixed order and, for each active one, puts the icon of
 * the matching profile buff entry into the next free cell, then hides the leftover cells, so
 * active icons sit packed at the front.
 */
package app.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;

import app.game3.StatResolver;
import app.core.ServiceLocator;
import app.game2.GameAssets;
import app.game2.SaveProfile;
import app.ui4.Grid;
import app.data.CharacterTable;

public class BombRateBuffBar extends Grid {

    float elapsed;

    public BombRateBuffBar () {
        // One row of six cells matches the six buff checks in refreshBuffIcons, so the running
        // index never goes past the last cell.
        super(1, 6, true);
        setSpacing(6, 0);
        Drawable bg = ServiceLocator.get().getInstance(GameAssets.class).getSkin().getDrawable("ic_battle_buff_bomb_rate");
        for (int i = 0; i < 6; i ++) {
            // Every cell starts visible with the same placeholder drawable until a refresh
            // replaces or hides it.
            addActor(new Image(bg, Scaling.fit));
        }
    }

    @Override
    public void act (float delta) {
        super.act(delta);
        elapsed += delta;
        // The timer is set back to zero rather than reduced by one, so time beyond the second is
        // dropped and refreshes come slightly more than a second apart.
        if (elapsed > 1) {
            elapsed = 0;
            refreshBuffIcons();
        }
    }

    /**
     * Public, so a caller can refresh at once instead of waiting for the timer in act.
     */
    public void refreshBuffIcons () {
        StatResolver statResolver = ServiceLocator.get().getInstance(StatResolver.class);
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
        Skin skin = ServiceLocator.get().getInstance(GameAssets.class).getSkin();
        Array<Actor> cells = this.getChildren();

        // For example, if only regenBonus and fistEnabled are active, cell 0 gets the icon of buff
        // entry 2, cell 1 that of entry 6, and cells 2 to 5 are hidden.
        int index = 0;
        if (statResolver.levelBonus > 0) {
            CharacterTable.CharacterInfo characterInfo = profile.battleBuffs.get(1);
            Image cell = (Image)cells.get(index++);
            cell.setVisible(true);
            cell.setDrawable(skin.getDrawable(characterInfo.icon));
        }
        if (statResolver.regenBonus > 0) {
            CharacterTable.CharacterInfo characterInfo = profile.battleBuffs.get(2);
            Image cell = (Image)cells.get(index++);
            cell.setVisible(true);
            cell.setDrawable(skin.getDrawable(characterInfo.icon));
        }
        if (statResolver.lootBonus > 0) {
            CharacterTable.CharacterInfo characterInfo = profile.battleBuffs.get(3);
            Image cell = (Image)cells.get(index++);
            cell.setVisible(true);
            cell.setDrawable(skin.getDrawable(characterInfo.icon));
        }
        if (statResolver.bloomChance > 0) {
            CharacterTable.CharacterInfo characterInfo = profile.battleBuffs.get(4);
            Image cell = (Image)cells.get(index++);
            cell.setVisible(true);
            cell.setDrawable(skin.getDrawable(characterInfo.icon));
        }
        if (statResolver.bleedDamage > 0) {
            CharacterTable.CharacterInfo characterInfo = profile.battleBuffs.get(5);
            Image cell = (Image)cells.get(index++);
            cell.setVisible(true);
            cell.setDrawable(skin.getDrawable(characterInfo.icon));
        }
        if (statResolver.fistEnabled) {
            CharacterTable.CharacterInfo characterInfo = profile.battleBuffs.get(6);
            Image cell = (Image)cells.get(index++);
            cell.setVisible(true);
            cell.setDrawable(skin.getDrawable(characterInfo.icon));
        }

        for (int i = index; i < cells.size; i ++) {
            cells.get(i).setVisible(false);
        }
        // Invalidates the hierarchy after the visibility changes so that parents lay the row out
        // again.
        invalidateHierarchy();
    }
}
