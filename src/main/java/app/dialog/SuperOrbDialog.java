/*
 * Shows the super orb screen: a row of six orb thumbnails around an animated Spine skeleton, a
 * count line, a description and six stat gauges. The constructor builds the layout once, leaving
 * the gauges and the count text empty. refreshStats then reads the current bonuses from the
 * SuperOrbResolver and writes each gauge's label and progress, plus the count. Nothing updates on
 * its own, so refreshStats has to be called whenever the values may have changed.
 */
package app.dialog;

import app.battle.GameUtils;
import app.bounds.UiUtils;
import app.core.ServiceLocator;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.SkeletonRegistry;
import app.game3.SuperOrbResolver;
import app.ui.ShaderActor;
import app.ui.SuperOrbGauge;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;

public class SuperOrbDialog extends BaseDialog
{
    /**
     * Spine skeleton actor drawn through the batchQueue held by GameAssets.
     */
    ShaderActor superOrbActor;
    /**
     * Gauges are laid out in two columns of three rows, hero stats on the left and pet stats on
     * the right.
     */
    SuperOrbGauge heroHpRow, heroDmgRow, heroCritRow, petHpRow, petCritRow, devPetDmgRow;
    Label countLabel;
    Label descLabel;
    DialogRouter context;
    
    public SuperOrbDialog(DialogRouter context)
    {
        super(context.getSkin());
        this.context = context;
        
        buildLayout();
    }
    
    private void buildLayout()
    {
        GameAssets ga = ServiceLocator.get()
                .getInstance(GameAssets.class);

        Table table = new Table();
        
        Table table1 = new Table();
        table1.defaults().space(12);
        table1.add(new Image(Assets.getDrawable("orb_green_thumb")));
        table1.add(new Image(Assets.getDrawable("orb_fire_thumb")));
        table1.add(new Image(Assets.getDrawable("orb_earth_thumb")));
        // The super_ball state data supplies the skeleton data for the actor, and the idle
        // animation loops on track 0 from the start.
        AnimationStateData data = ServiceLocator.get().getInstance(SkeletonRegistry.class).getAnimationState("super_ball");
        AnimationState anilistener = new AnimationState(data);
        anilistener.setAnimation(0, "idle", true);
        ShaderActor superOrb = new ShaderActor(ga.batchQueue,
            new Skeleton(data.getSkeletonData()), anilistener);
        // 39 is half of the 78 cell size set on the next line.
        superOrb.setOffset(39, 39);
        table1.add(this.superOrbActor = superOrb).size(78).center().padLeft(10).padRight(10);
        table1.add(new Image(Assets.getDrawable("orb_golden_thumb")));
        table1.add(new Image(Assets.getDrawable("orb_thunder_thumb")));
        table1.add(new Image(Assets.getDrawable("orb_water_thumb")));
        table.add(table1).expandX().center();
        table.row();
        
        Color color = Color.valueOf("403020");
        Table table2 = new Table();
        Label label = new Label(GameUtils.getText("text_level"), ga.getLabelStyle());
        table2.add(label).padRight(6);
        label.setFontScale(0.7f);
        label.setColor(color);
        table2.add(new Image(Assets.getDrawable("num_infinity")));
        // An empty expanding cell pushes countLabel to the right edge of the row.
        table2.add().expandX();
        table2.add(countLabel = new Label("", ga.getLabelStyle())).padRight(10);
        countLabel.setFontScale(0.7f);
        countLabel.setColor(color);
        table.add(table2).expandX().fillX().center().pad(6, 15, 6, 15);
        table.row();
        Image line = new Image(Assets.getDrawable("line_white"));
        table.add(line).expandX().fillX().pad(2, 15, 5, 15).height(1);
        // The separator is tinted with the same 403020 colour as the level label and the count
        // label.
        line.setColor(color);
        table.row();
        descLabel = new Label(GameUtils.getText("tip_super_orb_desc"), ga.getLabelStyle());
        table.add(descLabel).size(490, 85).padTop(4).padBottom(6);
        table.row();
        descLabel.setFontScale(0.7f);
        descLabel.setWrap(true);
        descLabel.setColor(Color.valueOf("4b4847"));
        descLabel.setAlignment(Align.topLeft);
        
        Table table3 = new Table();
        table3.setBackground(UiUtils.wrapDrawable(Assets.newDrawable("jinengbg")));
        
        Label lab2 = new Label(GameUtils.getText("tip_epic_artifact_effect"), ga.getLabelStyle());
        table3.add(lab2).center().padTop(6);
        lab2.setColor(Color.valueOf("403020"));
        lab2.setFontScale(0.9f);
        
        table3.row();
        Table table4 = new Table();
        table4.pad(10).padTop(22);
        table4.top();
        // These defaults give each gauge added afterwards a 200 by 45 cell with 15 spacing.
        table4.defaults().size(200, 45).expand().center().space(15);
        table4.add(heroHpRow = new SuperOrbGauge());
        table4.add(petHpRow = new SuperOrbGauge());
        table4.row();
        table4.add(heroDmgRow = new SuperOrbGauge());
        // devPetDmgRow sits in the pet column next to heroDmgRow and is filled from the dragon
        // damage values.
        table4.add(devPetDmgRow = new SuperOrbGauge());
        table4.row();
        table4.add(heroCritRow = new SuperOrbGauge());
        table4.add(petCritRow = new SuperOrbGauge());
        table4.row();
        table3.add(table4).expandX().fillX();
        // expand().fill() lets the effect panel take the remaining space in the dialog's content
        // table.
        table.add(table3).expand().fill();
        
        
        setTitle(GameUtils.getText("text_super_dragonball"));
        
        setContent(table, 90, 40, 10, 40);
        
        setPrefSize(600, 400);
        
        resetButtons();
    }
    
    /**
     * Each gauge takes two resolver values: a step shown as a percentage in its text and a percent
     * used as its progress. For example, heroHpStep 15 renders "  <hero hp text> +15%", where %%
     * prints a literal percent sign.
     */
    public void refreshStats()
    {
        SuperOrbResolver sor = ServiceLocator.get().getInstance(SuperOrbResolver.class);
        
        heroHpRow.setText(String.format("  %s +%d%%", GameUtils.getText("text_stat_hero_hp"), sor.heroHpStep));
        heroHpRow.setProgress(sor.heroHpPercent);
        heroDmgRow.setText(String.format("  %s +%d%%", GameUtils.getText("text_stat_hero_dmg"), sor.heroDmgStep));
        heroDmgRow.setProgress(sor.heroDmgPercent);
        heroCritRow.setText(String.format("  %s +%d%%", GameUtils.getText("text_stat_hero_cridmg"), sor.heroCriDmgStep));
        heroCritRow.setProgress(sor.heroCriDmgPercent);
        petHpRow.setText(String.format("  %s +%d%%", GameUtils.getText("text_stat_pet_hp"), sor.dragonHpStep));
        petHpRow.setProgress(sor.dragonHpPercent);
        devPetDmgRow.setText(String.format("  %s +%d%%", GameUtils.getText("text_stat_pet_dmg"), sor.dragonDmgStep));
        devPetDmgRow.setProgress(sor.dragonDmgPercent);
        petCritRow.setText(String.format("  %s +%d%%", GameUtils.getText("text_stat_pet_cridmg"), sor.dragonCriDmgStep));
        petCritRow.setProgress(sor.dragonCriDmgPercent);
        
        // The count is the number of triples in orbSkModel, inserted into the tip_orb_forge_count
        // text.
        countLabel.setText(GameUtils.formatText("tip_orb_forge_count", sor.gameData.userData.orbSkModel.triples.size));
    }
}
