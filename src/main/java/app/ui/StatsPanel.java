/*
 * Shows six labeled gauges in two rows of three: the hero's HP, damage and crit-damage stats, then
 * the pet's. A final row holds an orb icon and a quantity text. buildLayout creates the widgets
 * with placeholder values. refresh reads the current numbers from the SuperOrbResolver service and
 * rewrites every gauge and the quantity, so it must run again whenever those values change.
 */
package app.ui;

import app.battle.GameUtils;
import app.game2.GameAssets;
import app.game3.SuperOrbResolver;
import app.core.ServiceLocator;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;

public class StatsPanel extends Table {
    Label orbCount;
    SuperOrbGauge dmgBar;
    SuperOrbGauge hpBar;
    SuperOrbGauge critBar;
    SuperOrbGauge petDmgBar;
    SuperOrbGauge petHpBar;
    SuperOrbGauge petCritBar;

    public StatsPanel() {
        buildLayout();
    }

    private void buildLayout() {
        final var assets = ServiceLocator.get().getInstance(GameAssets.class);
        var skin = assets.getSkin();

        // Every cell gets 6 pixels of spacing, expands horizontally and centers its widget; each
        // gauge is fixed at 180 wide.
        defaults().space(6).expandX().center();
        
        add(hpBar = new SuperOrbGauge()).width(180);
        add(dmgBar = new SuperOrbGauge()).width(180);
        add(critBar = new SuperOrbGauge()).width(180);
        row();
        add(petHpBar = new SuperOrbGauge()).width(180);
        add(petDmgBar = new SuperOrbGauge()).width(180);
        add(petCritBar = new SuperOrbGauge()).width(180);
        row();
        // SUPER ORB
        var orbRow = new Table();
        var orbIcon = new Image(skin.getDrawable("longzu"), Scaling.fit);
        orbRow.add(orbIcon).padRight(4).size(20);
        // The quantity of 100_000 is a placeholder that refresh replaces with the resolver's
        // value.
        orbRow.add(orbCount = new Label(GameUtils.formatText("tip_charge_orb_quantity", 100_000), assets.getLabelStyle()));
        orbCount.setFontScale(0.7f);
        // The orb row spans all three gauge columns, so it sits centered under them.
        add(orbRow).colspan(3);

        row();
    }

    public void refresh() {
        final var resolver = ServiceLocator.get().getInstance(SuperOrbResolver.class);
        // Example: heroHpStep 12 gives two spaces, the localized text, then " +12%", with %%
        // making a literal percent sign. The step fields must be integral, since %d throws
        // IllegalFormatConversionException for floating-point values.
        hpBar.setText(String.format("  %s +%d%%", GameUtils.getText("text_stat_hero_hp"), resolver.heroHpStep));
        // ProgressBar.setValue clamps the percent to the bar's range and rounds it to the bar's
        // step size.
        hpBar.setProgress(resolver.heroHpPercent);
        dmgBar.setText(String.format("  %s +%d%%", GameUtils.getText("text_stat_hero_dmg"), resolver.heroDmgStep));
        dmgBar.setProgress(resolver.heroDmgPercent);
        critBar.setText(String.format("  %s +%d%%", GameUtils.getText("text_stat_hero_cridmg"), resolver.heroCriDmgStep));
        critBar.setProgress(resolver.heroCriDmgPercent);

        petHpBar.setText(String.format("  %s +%d%%", GameUtils.getText("text_stat_pet_hp"), resolver.dragonHpStep));
        petHpBar.setProgress(resolver.dragonHpPercent);
        petDmgBar.setText(String.format("  %s +%d%%", GameUtils.getText("text_stat_pet_dmg"), resolver.dragonDmgStep));
        petDmgBar.setProgress(resolver.dragonDmgPercent);
        petCritBar.setText(String.format("  %s +%d%%", GameUtils.getText("text_stat_pet_cridmg"), resolver.dragonCriDmgStep));
        petCritBar.setProgress(resolver.dragonCriDmgPercent);

        // forgeQuantity is read through get() on each refresh, so the label shows the value at the
        // time of the call.
        orbCount.setText(GameUtils.formatText("tip_charge_orb_quantity", resolver.forgeQuantity.get()));
    }
}
