/*
 * Shows one artifact entry as a two-row card: the top row holds the icon, name, level, five stars
 * and the current description, and the bottom row previews the next level beside a level-up
 * button. The constructor builds every widget once with placeholder text, and bind fills them from
 * a character entry and a zero-based level, so one card can be rebound to different entries.
 * Listeners added through addButtonListener receive the button's clicks and can read the bound
 * entry from the button's user object.
 */
package app.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;

import app.battle.DescText;
import app.battle.GameUtils;
import app.bounds.UiUtils;
import app.core.ServiceLocator;
import app.game2.GameAssets;
import app.game2.SaveProfile;
import app.ui4.Grid;
import app.data.CharacterTable2;

public class ArtifactCard extends Table {

    Image artifactIcon;
    Label nameLabel;
    Label levelLabel;
    Label descLabel;
    Label nextLevelLabel;
    Grid starRow;
    LevelUpButton nextButton;

    public ArtifactCard () {
        GameAssets gameAssets = ServiceLocator.get().getInstance(GameAssets.class);

        Skin skin = gameAssets.getSkin();
        setBackground(UiUtils.wrapDrawable(skin.newDrawable("artifact_bg")));
        pad(8, 10, 10, 10);

        Table infoTable = new Table();
        infoTable.defaults().space(7);
        infoTable.add(artifactIcon = new Image(skin.getDrawable("ic_artifact8"))).size(80).pad(10).center();

        Table nameTable = new Table();
        nameTable.defaults().space(8);
        nameTable.add(nameLabel = new Label("", gameAssets.getLabelStyle()));
        nameLabel.setColor(Color.valueOf("ffcb21"));
        nameLabel.setFontScale(0.8f);

        nameTable.add(levelLabel = new Label("Lv.1", gameAssets.getLabelStyle())).left();
        levelLabel.setColor(Color.valueOf("ffcb21"));
        levelLabel.setFontScale(0.7f);

        // All five stars are created up front; bind hides the ones above the current level instead
        // of adding or removing actors.
        starRow = new Grid(1, 5);
        starRow.setSpacing(4, 0);
        for (int i = 0; i < 5; i ++) {
            starRow.addActor(new Image(skin.getDrawable("ic_star_small"), Scaling.fit));
        }
        nameTable.add(starRow).expandX().left();

        nameTable.row();
        // The description spans the name, level and star columns and has a fixed height, so
        // wrapped text of any length leaves the card height unchanged.
        nameTable.add(descLabel = new Label("", gameAssets.getLabelStyle())).colspan(3).expandX().fillX().height(65);
        descLabel.setWrap(true);
        descLabel.setAlignment(Align.left | Align.top);
        descLabel.setFontScale(0.6f);

        infoTable.add(nameTable).expand().fill().padTop(5);

        add(infoTable).expandX().fillX().height(90);
        row();

        Table nextLevelTable = new Table();
        nextLevelTable.defaults().space(3);

        Label nextLevel = new Label(GameUtils.getText("text_next_level"), gameAssets.getLabelStyle());
        nextLevelTable.add(nextLevel).size(90, 54); nextLevel.setFontScale(0.8f); nextLevel.setAlignment(Align.center);
        nextLevelTable.add(new Image(skin.getDrawable("tip_arrow2"))).padRight(15);
        nextLevelTable.add(nextLevelLabel = new Label("", gameAssets.getLabelStyle())).expandX().fillX().height(75);
        nextLevelLabel.setFontScale(0.6f);
        nextLevelLabel.setWrap(true); nextLevelLabel.setAlignment(Align.left | Align.top);
        // The cost, title and red background set here are only starting values; bind replaces the
        // cost and background whenever the entry can still be upgraded.
        nextLevelTable.add(nextButton = new LevelUpButton()).size(130, 65).padLeft(15).padRight(10);
        nextButton.setCoinIcon(gameAssets.getSkin().getDrawable("longyu"));
        nextButton.showRedBackground();
        nextButton.setTitle(GameUtils.getText("text_lv") + "+1");
        nextButton.setTitleColor(Color.WHITE);
        nextButton.setCost("100");
        nextButton.setTitleScale(0.8f);

        add(nextLevelTable).height(65).expandX().fillX().padTop(20);
    }

    public void addButtonListener (EventListener listener) {
        nextButton.addListener(listener);
    }

    /**
     * The level is zero-based: it is shown as one higher, it indexes the level-up cost table, and
     * a level of maxLevel minus one counts as fully upgraded.
     */
    public void bind (CharacterTable2.CharacterEntry characterEntry, int artifactLevel) {
        Skin skin = ServiceLocator.get().getInstance(GameAssets.class).getSkin();
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
        artifactIcon.setDrawable(skin.getDrawable(characterEntry.icon));
        nameLabel.setText(GameUtils.getText(characterEntry.name));
        descLabel.setText(DescText.swordmanSkillDesc(characterEntry, artifactLevel));
        // Storing the entry on the button lets a listener registered with addButtonListener know
        // which entry to upgrade without a reference to the card.
        nextButton.setUserObject(characterEntry);
        levelLabel.setText(String.format("Lv.%d", artifactLevel + 1));
        // Star i is visible when i is at most the level, so level 0 shows one star, level 2 shows
        // three, and level 4 or above shows all five.
        Array<Actor> stars = starRow.getChildren();
        for (int i = 0; i < stars.size; i ++) {
            (stars.get(i)).setVisible(i <= artifactLevel);
        }

        // For example, with maxLevel 5, levels 0 to 3 show the next-level preview and cost, and
        // level 4 takes the max branch.
        if (artifactLevel < characterEntry.maxLevel - 1) {
            int requiredBricks = characterEntry.levelupCost[artifactLevel].get();
            nextLevelLabel.setVisible(true);
            // Alignment and font scale are set again here because the max branch changes both and
            // the same card may be rebound afterwards.
            nextLevelLabel.setAlignment(Align.left | Align.top);
            nextLevelLabel.setText(DescText.swordmanSkillDesc(characterEntry, artifactLevel + 1));

            nextButton.setVisible(true);
            nextButton.setCost(GameUtils.formatCompactNumber((long)requiredBricks));
            nextLevelLabel.setFontScale(0.6f);

            // The button is red only when the profile's fragment counter is greater than the cost,
            // and gray otherwise.
            if (requiredBricks < profile.userData.getFragmentCounter()) {
                nextButton.showRedBackground();
            } else {
                nextButton.showGrayBackground();
            }
        } else {
            nextButton.setVisible(false);
            // With the button hidden, the label is centered and enlarged to show only the max
            // text.
            nextLevelLabel.setAlignment(Align.center);
            nextLevelLabel.setText("     " + GameUtils.getText("text_max"));
            nextLevelLabel.setFontScale(0.9f);
        }
    }
}
