/*
 * Shows two mirrored land progress columns, one for the normal land and one for the foreign land,
 * each with an avatar, name, percent label and progress bar. refreshProgress reads each land's
 * stored energy and the capacity for its current land index from the profile and turns them into a
 * percentage per column. A decoration image sits over the panel outside the table layout and is
 * placed in layout, and the panel registers itself as a hittable with a press effect.
 */
package app.ui;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;

import app.battle.GameUtils;
import app.bounds.UiUtils;
import app.hit.Hittable;
import app.core.ServiceLocator;
import app.game2.GameAssets;
import app.game2.SaveProfile;

public class LandProgressPanel extends Table implements Hittable {

    LandColumn normalLand;
    LandColumn foreignLand;

    Image energyDeco;

    public LandProgressPanel () {
        build();
    }

    private void build() {
        GameAssets gameAssets = ServiceLocator.get().getInstance(GameAssets.class);
        Skin skin = gameAssets.getSkin();

        Drawable bg = skin.newDrawable("bg_extend_skill");
        setBackground(UiUtils.wrapDrawable(bg));

        defaults().space(10).expandX().fillX().height(80);
        add(normalLand = new LandColumn(1)).padLeft(20).padRight(20);
        add(foreignLand = new LandColumn(2)).padRight(20).padLeft(20);

        energyDeco = new Image(skin.getDrawable("deco_universe_energy"));
        energyDeco.pack();
        // Added with addActor rather than add, so the table layout ignores it and the layout
        // override positions it.
        addActor(energyDeco);

        UiUtils.registerHittable(this);
        GameUtils.attachPressEffect(this);
    }

    @Override
    public boolean handleInput (InputEvent event, int buttonIndex) {
        return false;
    }

    @Override
    public Rectangle getHitArea () {
        return UiUtils.getBounds(this);
    }

    public void refreshProgress () {
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
        int normalProgress = profile.userData.landEnergy.energy2.get();
        // Each capacity table is indexed by the land's current value: normal uses the secondary
        // table with land2 and energy2, and foreign the primary table with land1 and energy1.
        int normalCost = profile.landEnergy.secondary.capacities[profile.userData.landEnergy.land2.get()].get();

        int foreignProgress = profile.userData.landEnergy.energy1.get();
        int foreignCost = profile.landEnergy.primary.capacities[profile.userData.landEnergy.land1.get()].get();

        // For example, 30 energy against a capacity of 120 gives 25, and results are capped at
        // 100. A zero capacity gives 100 for positive energy, because float division yields
        // infinity, and 0 when energy is also zero, because NaN rounds to 0.
        normalLand.setPercent(Math.min(100, Math.round((float)normalProgress / normalCost * 100)));
        foreignLand.setPercent(Math.min(100, Math.round((float)foreignProgress / foreignCost * 100)));
    }

    @Override
    public void layout () {
        super.layout();
        float w = getWidth();
        float h = getHeight();
        // Centers the decoration horizontally with its top 14 units below the panel's top; for a
        // 600 wide panel and a 100 wide image, x is 250.
        energyDeco.setPosition((w - energyDeco.getWidth()) / 2, h - energyDeco.getHeight() - 14);
    }

    private class LandColumn extends Table {
        Label percentLabel;
        ProgressBar progressBar;
        Image icon;

        int landType;

        public LandColumn (int landType) {
            super();
            this.landType = landType;

            GameAssets gameAssets = ServiceLocator.get().getInstance(GameAssets.class);
            Skin skin = gameAssets.getSkin();

            Drawable iconDrawable;
            String landName;
            if (landType == 1) {
                iconDrawable = skin.getDrawable("avatar_player");
                landName = GameUtils.getText("tip_normal_land_name");
            } else {
                // The region is copied before flipping, so the skin's shared avatar region stays
                // unmirrored.
                TextureRegion mangod = skin.getRegion("avatar_mangod");
                TextureRegion image = new TextureRegion(mangod);
                image.flip(true, false);
                iconDrawable = new TextureRegionDrawable(image);
                landName = GameUtils.getText("tip_foreign_land_name");
            }

            Table percentTable = new Table();
            percentTable.defaults().space(6);

            Label.LabelStyle style = gameAssets.getLabelStyle();
            if (landType == 1) {
                Label nameLabel = new Label(landName, style);
                percentTable.add(nameLabel);
                nameLabel.setFontScale(0.7f);
                style = gameAssets.getLabelStyle();
                percentTable.add(percentLabel = new Label("50%", style)).padLeft(8).expandX().left();
                percentLabel.setFontScale(0.7f);
            } else {
                percentTable.add(percentLabel = new Label("50%", style)).padLeft(8).expandX().right();
                percentLabel.setFontScale(0.7f);
                style = gameAssets.getLabelStyle();
                Label nameLabel = new Label(landName, style);
                percentTable.add(nameLabel);
                nameLabel.setFontScale(0.7f);
            }

            percentTable.row();
            ProgressBar.ProgressBarStyle progressBarStyle = new ProgressBar.ProgressBarStyle();
            // The foreign bar paints its fill with knobAfter, to the right of the value, while the
            // normal bar uses knobBefore, to the left; setPercent converts the value to match.
            // newDrawable returns new drawables, so changing their widths leaves the skin's own
            // untouched.
            if (landType == 2) {
                progressBarStyle.background = skin.newDrawable("land_foreign_bg");
                progressBarStyle.knobAfter = skin.newDrawable("land_foreign_fg");
                progressBarStyle.knobAfter.setRightWidth(0);
            } else {
                progressBarStyle.background = skin.newDrawable("land_normal_bg");
                progressBarStyle.knobBefore = skin.newDrawable("land_normal_fg");
                // Zeroing the background's side widths removes the insets the progress bar would
                // leave at both ends of its range.
                progressBarStyle.background.setLeftWidth(0);
                progressBarStyle.background.setRightWidth(0);
            }

            percentTable.add(progressBar = new ProgressBar(0, 100, 1, false, progressBarStyle))
                .expandX().fillX().height(15).padTop(8).colspan(2);

            if (landType == 1) {
                add(icon = new Image(iconDrawable, Scaling.fit)).pad(10);
                add(percentTable).expand().fill();
            } else {
                add(percentTable).expand().fill();
                add(icon = new Image(iconDrawable, Scaling.fit)).pad(10);
            }
        }

        public void setPercent (int per) {
            percentLabel.setText(String.format("%d%%", per));
            if (landType == 1) {
                // The label keeps the real percent, but the normal bar's value never drops below
                // 4, so a small fill still shows at 0 percent.
                progressBar.setValue(Math.max(4, per));
            } else {
                // The foreign value is the remainder, so knobAfter covers the percent on the
                // right: 30 gives a value of 70, and 0 gives 98, keeping at least 2 units of fill.
                progressBar.setValue(Math.min(98, 100 - per));
            }
        }
    }
}
