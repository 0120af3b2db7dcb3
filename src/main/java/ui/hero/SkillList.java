/*
 * Builds a two-column grid with one SkillInfoPanel for each swordman upgrade level that carries a
 * skill id. Later it shows or collapses each panel depending on whether the player's cap reaches
 * the skill's required level. buildItems runs once from the constructor, and refreshItems runs
 * from SkillsPanel.refresh.
 */
package ui.hero;

import app.battle.GameUtils;
import app.battle3.BattleStats;
import app.data.MonsterTable2;
import app.data.UpgradeTable;
import app.game2.GameAssets;
import app.game2.SaveProfile;
import app.game3.PlayerStats;
import app.ui.SkillInfoPanel;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

import app.core.ServiceLocator;

public class SkillList extends Table {

    public SkillList(SkillsPanel panel) {
        this.panel = panel;
        buildItems();
    }

    private void buildItems() {
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
        Skin skin = assets.getSkin();
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
        defaults().space(8).expandX().fillX();
        int count = 0;
        // Levels with sid 0 carry no skill and are skipped. count counts only added panels, so a
        // new row starts after every second one: skills on levels 5, 10 and 20 put the first two
        // in row one.
        for (UpgradeTable.UpgradeLevel level : profile.getSwordman().getLevels()) {
            if (level.sid != 0) {
                SkillInfoPanel panel = new SkillInfoPanel();
                MonsterTable2.Monster monster = profile.passiveSkills.get(level.sid);
                panel.setIcon(skin.getDrawable(monster.icon));
                panel.setTitle(GameUtils.getText(monster.name));
                panel.setDescription(GameUtils.buildSkillBonusText(monster));
                panel.setUserObject(monster);
                count++;
                add(panel);
                if (count % 2 == 0) {
                    row();
                }
            }
        }
    }

    /**
     * Every cell holds a SkillInfoPanel with a Monster user object, since buildItems adds nothing
     * else. A skill whose effect is already active needs level 0; otherwise battleStats gives the
     * required level. Hidden panels get zero cell height so the grid closes the gap, for example
     * cap 40 with a required 60, and visible ones get 130 back.
     */
    public void refreshItems() {
        BattleStats battleStats = ServiceLocator.get().getInstance(BattleStats.class);
        PlayerStats stats = ServiceLocator.get().getInstance(PlayerStats.class);
        Array<Cell> cells = getCells();
        int currentLevel = stats.getCap();
        for (int i = 0; i < cells.size; i++) {
            Cell cell = cells.get(i);
            SkillInfoPanel panel = (SkillInfoPanel) cell.getActor();
            MonsterTable2.Monster monster = (MonsterTable2.Monster) panel.getUserObject();
            int requiredLevel = battleStats.hasEffect(monster.monsterId) ? 0 : battleStats.getLevel(monster.monsterId);
            if (requiredLevel <= currentLevel) {
                cell.height(130);
                panel.setRequiredLevel(requiredLevel);
                panel.setVisible(true);
            } else {
                panel.setVisible(false);
                cell.height(0);
            }
        }
    }

    SkillsPanel panel;
}
