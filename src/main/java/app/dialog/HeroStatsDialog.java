/*
 * Shows the hero's stats: an animated skeleton of the hero, a grid of level-based values, and a
 * table of percentage bonuses for the hero and the pet. buildUi runs once from the constructor and
 * lays out every widget, filling the value labels with placeholder text. refresh() must be called
 * to show real data: it reads SaveProfile, PlayerStats and several bonus resolvers from
 * ServiceLocator, rewrites every value label through the two inner tables, and swaps the skeleton
 * only when the resource id differs from the one cached in heroId. The wand button sends control
 * to the DialogRouter's bag view.
 */
package app.dialog;

import app.battle.GameUtils;
import app.bounds.UiUtils;
import app.core.ServiceLocator;
import app.data.AvatarTable;
import app.data.PetTable;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.SaveProfile;
import app.game2.SkeletonRegistry;
import app.game2.SoundManager;
import app.game3.ArtifactStats;
import app.game3.BattleHero;
import app.game3.EpicArtifactStateResolver;
import app.game3.GemPowers;
import app.game3.HeroStateResolver;
import app.game3.PlayerData2;
import app.game3.PlayerStats;
import app.game3.SuperOrbResolver;
import app.hit.TextButtonWidget;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import app.ui.ShaderActor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

public class HeroStatsDialog extends BaseDialog {
    Label statBaseLabel, statAdditionalLabel;
    ShaderActor heroActor;
    LevelStatsTable levelStats;
    ArtifactStatsTable artifactStats;
    TextButtonWidget wandButton;
    /**
     * Resource id of the skeleton now loaded in heroActor; refresh compares against it so the
     * skeleton and animation state are rebuilt only when the look changes.
     */
    int heroId;
    DialogRouter parent;

    public HeroStatsDialog(DialogRouter parent) {
        super(parent.getSkin());
        this.parent = parent;
        buildUi();
    }

    private void buildUi(){
        GameAssets add = ServiceLocator.get().getInstance(GameAssets.class);
        SkeletonRegistry assets = ServiceLocator.get().getInstance(SkeletonRegistry.class);
        Table content = new Table();

        final SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
        PlayerStats playerStats = ServiceLocator.get().getInstance(PlayerStats.class);
        Table heroTable = new Table();
        heroTable.setBackground(UiUtils.wrapDrawable(skin.newDrawable("frame_bg4")));

        // heroId is set from the current wave's resId only, ignoring any dress, so the first
        // refresh swaps the skeleton when save.userData.dressId is nonzero.
        AvatarTable.AvatarInfo heroInfo = save.resources.get(heroId = playerStats.currentWave().resId);
        AnimationStateData skeletonData = assets.getAnimationState(heroInfo.skeleton);
        heroActor = new ShaderActor(add.batchQueue,new Skeleton(skeletonData.getSkeletonData()), new AnimationState(skeletonData));
        heroActor.getStateMachine().setAnimation(0, "idle", true);
        // The offsets equal half of the 98 by 133 cell size the actor gets below (98 / 2 = 49, 133
        // / 2 rounded down = 66).
        heroActor.setOffset(49, 66);

        heroTable.add(heroActor).size(98,133).center().pad(0,60, 0,60);
        heroTable.add(levelStats = new LevelStatsTable()).expand().fill().pad(10, 20, 10, 20);

        Label.LabelStyle titleStyle = new Label.LabelStyle(add.getGeneratedFont(), Color.WHITE);
        titleStyle.background = skin.newDrawable("title_deco_bg1");
        titleStyle.background.setTopHeight(5);
        titleStyle.background.setBottomHeight(5);

        TextButton.TextButtonStyle wandStyle = new TextButton.TextButtonStyle();
        wandStyle.font = add.getGeneratedFont();
        wandStyle.up = UiUtils.wrapDrawable(skin.newDrawable("btn_bg_purple"));
        wandButton = new TextButtonWidget(GameUtils.getText("text_courage_wand_name"), wandStyle);
        wandButton.getLabel().setFontScale(0.8f);
        wandButton.setSize(160f, 40f);
        // The button is added with addActor rather than as a cell, so this position is relative to
        // heroTable's bottom-left corner and the table layout never moves or resizes it.
        wandButton.setPosition(35f, 16f);
        wandButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ServiceLocator.get().getInstance(SoundManager.class).playClick();
                // The first argument to showBag is the negation of hasPendingTrace().
                parent.showBag(!save.userData.hasPendingTrace(), false);
            }
        });
        heroTable.addActor(wandButton);

        // The title label and the hero table share one column, so the fixed 230 width centres the
        // title above the full-width table.
        content.add(statBaseLabel = new Label(GameUtils.getText("text_stat_base"), titleStyle)).center().width(230f);
        statBaseLabel.setAlignment(Align.center);
        statBaseLabel.setFontScale(0.8f);
        content.row();
        content.add(heroTable).expandX().fillX().height(250).padTop(5);
        content.row();

        Label.LabelStyle titleStyle2 = new Label.LabelStyle(add.getGeneratedFont(), Color.WHITE);
        titleStyle2.background = skin.newDrawable("title_deco_bg2");
        titleStyle2.background.setTopHeight(5);
        titleStyle2.background.setBottomHeight(5);

        content.add(statAdditionalLabel = new Label(GameUtils.getText("text_stat_additional"), titleStyle2)).center().width(230f).padTop(15f);
        statAdditionalLabel.setAlignment(Align.center);
        statAdditionalLabel.setFontScale(0.8f);
        content.row();

        content.add(artifactStats = new ArtifactStatsTable()).expandX().fillX().padTop(5);

        // setContent, setPrefSize, resetButtons and setTitle are BaseDialog calls that must follow
        // the building of content so the finished table is handed over.
        setContent(content, 80, 40, 20, 40);
        setPrefSize(730, 500);
        resetButtons();
        setTitle(GameUtils.getText("text_hero_stat_data"));
    }
    public void refresh(){
        SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
        levelStats.refresh();
        artifactStats.refresh();
        // The wand button shows only once the land is unlocked; the same flag adds fixed bonuses
        // in ArtifactStatsTable.refresh.
        wandButton.setVisible(save.userData.isLandUnlocked());

        PlayerStats playerStats = ServiceLocator.get().getInstance(PlayerStats.class);
        PetTable.PetLevel petLevel = playerStats.currentWave();
        int type = save.userData.dressId;
        // A nonzero dressId picks the dress's resId; with dressId 0 the current wave's resId is
        // used, matching what buildUi loaded.
        int id = type != 0 ? save.dresses.get(type).resId : petLevel.resId;
        if(id != heroId){
            heroId = id;
            AvatarTable.AvatarInfo heroInfo = save.resources.get(heroId);
            SkeletonRegistry assets = ServiceLocator.get().getInstance(SkeletonRegistry.class);
            AnimationStateData skeletonData = assets.getAnimationState(heroInfo.skeleton);
            // Model and state machine are replaced together because the new AnimationState is
            // built from the same AnimationStateData as the new Skeleton; restarting "idle"
            // looping matches buildUi.
            heroActor.setModel(new Skeleton(skeletonData.getSkeletonData()));
            heroActor.setStateMachine(new AnimationState(skeletonData));
            heroActor.getStateMachine().setAnimation(0, "idle", true);
        }

        // Runs on every refresh, after any skeleton swap, so the wand and trace visibility is
        // applied to whichever skeleton is current.
        GameUtils.setPlayerSkinVisibility(heroActor.getModel(), save.userData.isCourageWandVisible(), save.userData.hasPendingTrace());
    }

    /**
     * Four-column grid of label and value pairs; the numbers given to the value labels here are
     * only placeholders that refresh overwrites.
     */
    class LevelStatsTable extends Table {
        Label levelValue, clothValue, hpValue, damageValue, critDamageValue, critChanceValue, prestigeValue, reincarnationValue, coinWealthValue;

        public LevelStatsTable(){
            Label.LabelStyle labelStyle = ServiceLocator.get().getInstance(GameAssets.class).getLabelStyle();
            defaults().space(8);

            Label heroLevelLabel = new Label(GameUtils.getText("text_hero_level"), labelStyle);
            add(heroLevelLabel).right();
            heroLevelLabel.setFontScale(0.7f);
            add(levelValue = new Label("250", labelStyle)).expandX().left();
            levelValue.setFontScale(0.7f);
            Label clothLabel = new Label(GameUtils.getText("text_hero_cloth"), labelStyle);
            add(clothLabel).right();
            clothLabel.setFontScale(0.7f);
            add(clothValue = new Label("", labelStyle)).expandX().left();
            clothValue.setFontScale(0.7f);
            row();
            // The separator spans all four columns so it runs under both label and value pairs.
            add(new Image(skin.getDrawable("line_white"))).expandX().fillX().height(1f).pad(4).colspan(4);
            row();

            Label baseHpLabel = new Label(GameUtils.getText("text_stat_hp_base"), labelStyle);
            add(baseHpLabel).right();
            baseHpLabel.setFontScale(0.7f);
            add(hpValue = new Label("25000", labelStyle)).expandX().left();
            hpValue.setFontScale(0.7f);
            Label dmgLabel = new Label(GameUtils.getText("text_stat_dmg_base"), labelStyle);
            add(dmgLabel).right();
            dmgLabel.setFontScale(0.7f);
            add(damageValue = new Label("1000", labelStyle)).expandX().left();
            damageValue.setFontScale(0.7f);
            row();

            Label baseCriDmgLabel = new Label(GameUtils.getText("text_stat_cridmg_base"), labelStyle);
            add(baseCriDmgLabel).right();
            baseCriDmgLabel.setFontScale(0.7f);
            add(critDamageValue = new Label("100%", labelStyle)).expandX().left();
            critDamageValue.setFontScale(0.7f);
            Label baseCriLabel = new Label(GameUtils.getText("text_stat_crichance_base"), labelStyle);
            add(baseCriLabel).right();
            baseCriLabel.setFontScale(0.7f);
            add(critChanceValue = new Label("5%", labelStyle)).expandX().left();
            critChanceValue.setFontScale(0.7f);
            row();

            Label prestigeLabel = new Label(GameUtils.getText("text_stat_prestige"), labelStyle);
            add(prestigeLabel).right();
            prestigeLabel.setFontScale(0.7f);
            add(prestigeValue = new Label("2", labelStyle)).expandX().left();
            prestigeValue.setFontScale(0.7f);
            Label reincarnationLabel = new Label(GameUtils.getText("text_stat_reincarnation"), labelStyle);
            add(reincarnationLabel).right();
            reincarnationLabel.setFontScale(0.7f);
            add(reincarnationValue = new Label("3", labelStyle)).expandX().left();
            reincarnationValue.setFontScale(0.7f);
            row();

            Label coinBonusLabel = new Label(GameUtils.getText("text_stat_coin_wealth"), labelStyle);
            add(coinBonusLabel).right();
            coinBonusLabel.setFontScale(0.7f);
            add(coinWealthValue = new Label("20%", labelStyle)).expandX().left();
            coinWealthValue.setFontScale(0.7f);

            // Two empty cells fill the third and fourth columns of the last row, which has only
            // one pair, keeping the grid at four columns.
            add();
            add();
            row();
        }
        /**
         * Reads the save and player stats afresh on each call, so it shows whatever state is
         * current when the dialog refreshes.
         */
        void refresh(){
            SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
            PlayerStats playerStats = ServiceLocator.get().getInstance(PlayerStats.class);
            PlayerData2 userData = save.userData;
            // In an assistant battle the level comes from swman instead of the player's energy,
            // and the wave stats for hp and damage follow that level.
            int energy = userData.assistantBattle ? userData.swman.getLevel() : userData.getEnergy();
            PetTable.PetLevel petLevel = playerStats.getWave(energy);
            int reincarnation = save.userData.getReincarnationCount();
            int counter = 0;
            int id = 0;
            // The loop bound always uses the player's own energy, even when the displayed level
            // comes from swman.
            int maxEnergy = save.userData.getEnergy();
            // count distinct hero looks unlocked up to the current energy level
            for(int i=1;i<=maxEnergy;i++){
                PetTable.PetLevel curPet = save.heroes.getLevel(i);
                if(curPet != null && curPet.resId != id){
                    counter++;
                    id = curPet.resId;
                }
            }
            // The reincarnation count is clamped to the last index, so with five caps a count of 7
            // reads index 4 and higher counts share the final cap.
            int coinCap = save.gameConfig.coinWealthCaps[Math.min(reincarnation, save.gameConfig.coinWealthCaps.length - 1)];
            // [GREEN] and [] are libGDX font colour markup, rendered as green text when the font
            // has markup enabled; the stage maximum appears after the slash.
            levelValue.setText(String.format("%d / [GREEN]%d[]", energy, playerStats.getMaxStage()));
            clothValue.setText(String.format("%d", counter));
            damageValue.setText(GameUtils.formatCompactNumber(petLevel.damage));
            hpValue.setText(GameUtils.formatCompactNumber(petLevel.hp));
            // Crit damage shows a fixed 300% and crit chance a fixed Math.round(0.01f * 100) = 1,
            // so "1%", independent of save data.
            critDamageValue.setText(String.format("%d%%", 300));
            critChanceValue.setText(String.format("%d%%", Math.round(0.01f * 100)));
            prestigeValue.setText(String.valueOf(save.userData.prestigeCount));
            reincarnationValue.setText(String.valueOf(reincarnation));
            // Shows the current coin bonus against the cap picked on the clamped reincarnation
            // index.
            coinWealthValue.setText(String.format("%d%% / [GREEN]%d%%[]", save.userData.getCoinBonusPercent(), coinCap));
        }
    }
    /**
     * A header row spanning three columns, then three cells: hero bonuses, a vertical divider, and
     * pet bonuses.
     */
    class ArtifactStatsTable extends Table{
        Label heroHpValue, heroDmgValue, heroCritDmgValue, heroCritChanceValue, petHpValue, petDmgValue, petCritDmgValue, petCritChanceValue;

        public ArtifactStatsTable(){
            GameAssets add = ServiceLocator.get().getInstance(GameAssets.class);
            Label.LabelStyle labelStyle = add.getLabelStyle();
            setBackground(UiUtils.wrapDrawable(skin.newDrawable("frame_bg5")));
            Label label = new Label(GameUtils.getText("text_artifact_stat_additional"), add.getLabelStyle());
            add(label).colspan(3).center().padBottom(10).padTop(5);
            label.setFontScale(0.8f);
            label.setColor(Color.valueOf("ffcb21"));
            row();
            // Table padding applies to the whole table regardless of when it is set, so placing it
            // after the header row has no ordering effect.
            pad(8f);
            Table player = new Table();
            player.defaults().space(12).expandX();
            Label hero = new Label(GameUtils.getText("text_stat_hero_hp"), labelStyle);
            player.add(hero).right();
            hero.setFontScale(0.7f);
            player.add(heroHpValue = new Label("+100%", labelStyle)).expandX().left();
            heroHpValue.setFontScale(0.7f);
            player.row();
            Label heroDmg = new Label(GameUtils.getText("text_stat_hero_dmg"), labelStyle);
            player.add(heroDmg).right();
            heroDmg.setFontScale(0.7f);
            player.add(heroDmgValue = new Label("+100%", labelStyle)).expandX().left();
            heroDmgValue.setFontScale(0.7f);
            player.row();
            Label heroCriDmg = new Label(GameUtils.getText("text_stat_hero_cridmg"), labelStyle);
            player.add(heroCriDmg).right();
            heroCriDmg.setFontScale(0.7f);
            player.add(heroCritDmgValue = new Label("+100%", labelStyle)).expandX().left();
            heroCritDmgValue.setFontScale(0.7f);
            player.row();
            Label heroCriChance = new Label(GameUtils.getText("text_stat_hero_crichance"), labelStyle);
            player.add(heroCriChance).right();
            heroCriChance.setFontScale(0.7f);
            player.add(heroCritChanceValue = new Label("+100%", labelStyle)).expandX().left();
            heroCritChanceValue.setFontScale(0.7f);
            Table pet = new Table();
            pet.defaults().space(12).expandX();
            Label petHp = new Label(GameUtils.getText("text_stat_pet_hp"), labelStyle);
            pet.add(petHp).right();
            petHp.setFontScale(0.7f);
            pet.add(petHpValue = new Label("+100%", labelStyle)).expandX().left();
            petHpValue.setFontScale(0.7f);
            pet.row();
            Label petDmg = new Label(GameUtils.getText("text_stat_pet_dmg"), labelStyle);
            pet.add(petDmg).right();
            petDmg.setFontScale(0.7f);
            pet.add(petDmgValue = new Label("+100%", labelStyle)).expandX().left();
            petDmgValue.setFontScale(0.7f);
            pet.row();
            Label petCriDmg = new Label(GameUtils.getText("text_stat_pet_cridmg"), labelStyle);
            pet.add(petCriDmg).right();
            petCriDmg.setFontScale(0.7f);
            pet.add(petCritDmgValue = new Label("+100%", labelStyle)).expandX().left();
            petCritDmgValue.setFontScale(0.7f);
            pet.row();
            Label petCriChance = new Label(GameUtils.getText("text_stat_pet_crichance"), labelStyle);
            pet.add(petCriChance).right();
            petCriChance.setFontScale(0.7f);
            pet.add(petCritChanceValue = new Label("+100%", labelStyle)).expandX().left();
            petCritChanceValue.setFontScale(0.7f);

            add(player).expandX().fillX().height(140f);
            Image line = new Image(skin.newDrawable("white_line_v"));
            add(line).width(1f).height(120f).center();
            line.setColor(Color.valueOf("ffcb21"));
            add(pet).expandX().fillX().height(140f);
        }
        /**
         * Sums bonus fractions from the resolvers and shows each as a rounded percentage: a hero
         * hp sum of 0.35 plus the land bonus of 1 gives 1.35, shown as "+135%".
         */
        void refresh() {
            EpicArtifactStateResolver stats1 = ServiceLocator.get().getInstance(EpicArtifactStateResolver.class);
            HeroStateResolver stats2 = ServiceLocator.get().getInstance(HeroStateResolver.class);
            ArtifactStats stats3 = ServiceLocator.get().getInstance(ArtifactStats.class);
            BattleHero battleHero = ServiceLocator.get().getInstance(BattleHero.class);
            GemPowers.GemPowerState state = ServiceLocator.get().getInstance(GemPowers.class).getNoneState();
            SuperOrbResolver stats4 = ServiceLocator.get().getInstance(SuperOrbResolver.class);
            final SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
            PlayerData2 userData = save.userData;
            float heroHp, heroDmg, heroCriDmg, heroCriChance;
            // In an assistant battle the ArtifactStats and gem-state terms are left out;
            // heroDmgPercent, battleHero.damageBonus and the SuperOrbResolver terms count in both
            // branches.
            if(userData.assistantBattle){
                heroHp = stats2.hpAdded + stats4.heroHp;
                // With the land unlocked, fixed amounts are added: hp +1, damage +2, crit damage
                // +4 and crit chance +0.05, that is +100%, +200%, +400% and +5% on screen.
                if (userData.isLandUnlocked()) heroHp += 1f;
                heroDmg = stats1.heroDmgPercent + stats2.dmgAdded + battleHero.damageBonus + stats4.heroDmg;
                if (save.userData.isLandUnlocked()) heroDmg += 2f;
                heroCriDmg = stats2.criDmgAdded + stats4.heroCriDmg;
                if (save.userData.isLandUnlocked()) heroCriDmg += 4f;
                heroCriChance = stats2.criChanceAdded;
                if (save.userData.isLandUnlocked()) heroCriChance += 0.05f;
            }else {
                heroHp = stats2.hpAdded + stats3.heroHpAdded + state.hp + stats4.heroHp;
                if (userData.isLandUnlocked()) heroHp += 1f;
                heroDmg = stats1.heroDmgPercent + stats2.dmgAdded + stats3.heroDmgAdded + battleHero.damageBonus + state.damage + stats4.heroDmg;
                if (save.userData.isLandUnlocked()) heroDmg += 2f;
                heroCriDmg = stats2.criDmgAdded + stats3.heroCriDmgAdded + state.criDmg + stats4.heroCriDmg;
                if (save.userData.isLandUnlocked()) heroCriDmg += 4f;
                heroCriChance = stats2.criChanceAdded + stats3.heroCriChanceAdded + state.criChance;
                if (save.userData.isLandUnlocked()) heroCriChance += 0.05f;
            }
            // Math.round on a float returns an int, which matches the %d format; a negative total
            // would show as "+-" since the plus sign is literal.
            heroHpValue.setText(String.format("+%d%%", Math.round(heroHp * 100)));
            heroDmgValue.setText(String.format("+%d%%", Math.round(heroDmg * 100)));
            heroCritDmgValue.setText(String.format("+%d%%", Math.round(heroCriDmg * 100)));
            heroCritChanceValue.setText(String.format("+%d%%", Math.round(heroCriChance * 100)));
            // Pet values are the same in both battle modes; the land bonus adds +1, +1.5, +3 and
            // +0.03, and crit chance has no SuperOrbResolver term.
            petHpValue.setText(String.format("+%d%%", Math.round((stats3.petHpAdded + stats4.dragonHp + (save.userData.isLandUnlocked() ? 1f : 0)) * 100)));
            petDmgValue.setText(String.format("+%d%%", Math.round((stats3.petDmgAdded + stats4.dragonDmg + (save.userData.isLandUnlocked() ? 1.5f : 0)) * 100)));
            petCritDmgValue.setText(String.format("+%d%%", Math.round((stats3.petCriDmgAdded + stats4.dragonCriDmg + (save.userData.isLandUnlocked() ? 3f : 0)) * 100)));
            petCritChanceValue.setText(String.format("+%d%%", Math.round((stats3.petCriChanceAdded + (save.userData.isLandUnlocked() ? 0.03f : 0)) * 100)));
        }
    }
}
