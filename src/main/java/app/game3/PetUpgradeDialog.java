/*
 * Builds and drives a dialog for levelling up the colour dragon pet. buildUi() lays out a header
 * with the animated dragon, its name, level, placeholder stats and an upgrade button, followed by
 * two SkillRow panels for the talent and contract skills. updateLabels() reads the current and
 * next level from the save's colorDragons table to set the button state, cost, coin icon and
 * texts. Clicking the button checks the balance and sends a request through ServerClient. Only
 * when the server succeeds does it spend the currency, raise the saved level, refresh the labels
 * and post events.
 */
package app.game3;

import app.battle.GameUtils;
import app.battle.ServerClient;
import app.bounds.UiUtils;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.data.SpeedUpTable;
import app.dialog.BaseDialog;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.SaveProfile;
import app.game2.SkeletonRegistry;
import app.game2.SoundManager;
import app.ui4.Grid;
import app.ui.LevelUpButton;
import app.ui.ShaderActor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;

public class PetUpgradeDialog extends BaseDialog
{
    /**
     * Parent router; the click handler uses it to open the diamond shortage or pink diamond
     * purchase screens when the player cannot pay.
     */
    DialogRouter screen;
    SkillRow talentRow;
    SkillRow contractRow;
    LevelUpButton upgradeButton;
    Label levelLabel;
    /**
     * Spine actor showing the colour_dragon skeleton, looping its fly animation on track 0.
     */
    ShaderActor dragonActor;

    public PetUpgradeDialog(DialogRouter parent)
    {
        // The skin comes from the parent router; buildUi() runs here because updateLabels() and
        // the click handler rely on the fields it assigns.
        super(parent.getSkin());
        this.screen = parent;
        buildUi();
    }

    private void buildUi()
    {
        GameAssets gameAssets = ServiceLocator.get().getInstance(GameAssets.class);

        Table root = new Table();

        Table headRow = new Table();
        headRow.setBackground(UiUtils.wrapDrawable(skin.newDrawable("hero_info_bg")));

        {
            // One AnimationStateData supplies both the skeleton data and the AnimationState, so
            // the skeleton and its animations come from the same source.
            AnimationStateData skeletonData = ServiceLocator.get().getInstance(SkeletonRegistry.class).getAnimationState("colour_dragon");
            dragonActor = new ShaderActor(gameAssets.batchQueue, new Skeleton(skeletonData.getSkeletonData()),
                new AnimationState(skeletonData));
            dragonActor.getStateMachine().setAnimation(0, "fly", true);
            dragonActor.setOffset(40.0f, 37.0f);
        }

        VerticalGroup left = new VerticalGroup();
        left.space(10.0f);
        left.left();
        {
            Label nameLabel = new Label(GameUtils.getText("pet_name_color"), gameAssets.getLabelStyle());
            left.addActor(nameLabel);
            nameLabel.setFontScale(0.8f);
            nameLabel.setColor(Color.valueOf("bf87da"));
        }
        // Shows the unknown-level text until updateLabels() replaces it.
        left.addActor(levelLabel = new Label(GameUtils.getText("tip_level_unknown"), gameAssets.getLabelStyle()));
        levelLabel.setFontScale(0.8f);
        {
            // Four fixed star icons in a single row; nothing here ties them to the level.
            Grid star = new Grid(1, 4);
            star.setSpacing(5, 0);
            for (int i=0; i < 4; ++i)
            {
                star.addActor(new Image(skin.getDrawable("ic_star_small")));
            }
            left.addActor(star);
        }

        Table skilltable = new Table();
        skilltable.pad(10.f);
        skilltable.setBackground(UiUtils.wrapDrawable(skin.newDrawable("frame_bg3")));
        skilltable.defaults().space(5.f).expandX().center();
        Label hl1,hl2,hl3;
        // The three stat labels start as ???? and are local variables, so no later method can
        // update them.
        skilltable.add(new Image(skin.getDrawable("hp"), Scaling.fit)).size(25); skilltable.add(hl1 = new Label(" ???? ", gameAssets.getLabelStyle())); hl1.setFontScale(0.8f);
        skilltable.row();
        skilltable.add(new Image(skin.getDrawable("sword_icon"), Scaling.fit)).size(25); skilltable.add(hl2 = new Label(" ???? ", gameAssets.getLabelStyle())); hl2.setFontScale(0.8f);
        skilltable.row();
        skilltable.add(new Image(skin.getDrawable("ic_cirhit_dmg"), Scaling.fit)).size(25); skilltable.add(hl3 = new Label(" ???? ", gameAssets.getLabelStyle())); hl3.setFontScale(0.8f);

        upgradeButton = new LevelUpButton();
        upgradeButton.setCoinIcon(skin.getDrawable("diamond"));
        upgradeButton.setTitle(GameUtils.getText("text_levelup"));
        // upgradeListener is a field initializer, and those run before the constructor body, so it
        // is already set when buildUi() is called.
        upgradeButton.addListener(upgradeListener);
        upgradeButton.showPurpleBackground();
        headRow.add(dragonActor).size(80, 75).pad(50);
        headRow.add(left).padLeft(20).padRight(40);
        headRow.add(skilltable).expandX().center().width(200).padTop(15).padBottom(15);
        headRow.add(upgradeButton).padLeft(40).padRight(40).size(180, 100);

        talentRow = new SkillRow();

        root.defaults().expandX().fillX().space(8.f);
        root.add(headRow).height(150);
        root.row();
        root.add(talentRow).height(150);
        root.row();

        talentRow.icon.setDrawable(skin.getDrawable("tk_icon14"));
        talentRow.titleLabel.setText(GameUtils.getText("skill_talent_color"));

        contractRow = new SkillRow();
        root.add(contractRow).height(150);
        root.row();
        contractRow.icon.setDrawable(skin.getDrawable("color_contract_icon"));
        contractRow.titleLabel.setText(GameUtils.getText("pet_color_contract_skill_name"));

        setContent(root, 90, 50, 10, 50);

        resetButtons();

        setPrefSize(600.0f, 560.0f);

        setTitle(GameUtils.getText("pet_name_color"));
    }

    /**
     * Refreshes the button and texts from the saved colour dragon level and must be called again
     * whenever that level changes, as the click handler does. Levels are looked up by number, so
     * the next level is curLevel.level + 1.
     */
    public void updateLabels()
    {
        SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
        SpeedUpTable.SpeedUpLevel curLevel = save.colorDragons.get(save.userData.colorDragonLevel.get());
        if (curLevel != null)
        {
            SpeedUpTable.SpeedUpLevel nextLevel = save.colorDragons.get(curLevel.level + 1);
            if (nextLevel != null)
            {
                // Reaching level 4 requires profile flag 16; without it the button is disabled and
                // shows the max text even though a level 4 entry exists.
                if (nextLevel.level == 4 && !save.userData.hasFlag(16))
                {
                    upgradeButton.setDisabled(true);
                    upgradeButton.setCost(GameUtils.getText("text_max"));
                }
                else
                {
                    upgradeButton.setDisabled(false);

                    // Reaching level 4 is paid in pink diamonds, so the icon switches; this
                    // matches the click handler, which checks pink diamonds once the current level
                    // is 3.
                    if (nextLevel.level == 4)
                    {
                        upgradeButton.setCoinIcon(skin.getDrawable("diamond_pink"));
                    }
                    else
                    {
                        upgradeButton.setCoinIcon(skin.getDrawable("diamond"));
                    }
                    // The shown cost is the current level's levelupCost, the price of going from
                    // this level to the next.
                    upgradeButton.setCost(String.valueOf(curLevel.levelupCost));
                }
            }
            else
            {
                // No next entry in the table means the pet is at its top level.
                upgradeButton.setDisabled(true);

                upgradeButton.setCost(GameUtils.getText("text_max"));
            }

            levelLabel.setText(GameUtils.formatText("tip_lv", curLevel.level));
            // The skill descriptions are formatted from the current level's eggDiamond and speedUp
            // values.
            contractRow.descLabel.setText(GameUtils.formatText("pet_color_contract_skill_desc", curLevel.eggDiamond));
            talentRow.descLabel.setText(GameUtils.formatText("skill_talent_color_desc", curLevel.speedUp));
        }
        else
        {
            // No entry for the saved level: the button is disabled and the level is shown as
            // unknown.
            upgradeButton.setDisabled(true);

            upgradeButton.setCost(GameUtils.getText("text_max"));
            levelLabel.setText(GameUtils.getText("tip_level_unknown"));
        }

    }

    /**
     * Handles the upgrade click. Spending happens only in the server's success callback, so a
     * request that fails changes neither the balance nor the level.
     */
    ClickListener upgradeListener = new ClickListener()
    {
        @Override
        public void clicked(InputEvent e, float x, float y)
        {
            // Returns early when updateLabels() has disabled the button, such as at the top level
            // or without flag 16.
            if (upgradeButton.isDisabled()) return;

            SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
            ServerClient server = ServiceLocator.get().getInstance(ServerClient.class);
            SpeedUpTable.SpeedUpLevel curLevel = save.colorDragons.get(save.userData.colorDragonLevel.get());
            if (curLevel != null)
            {
                SpeedUpTable.SpeedUpLevel nextLevel = save.colorDragons.get(curLevel.level + 1);
                if (nextLevel != null)
                {
                    // Below level 3 the cost is checked against diamonds, from level 3 on against
                    // pink diamonds; at level 3 with a cost of 50, the player needs 50 pink
                    // diamonds.
                    boolean enough = curLevel.level < 3 ? save.userData.getDiamonds() >= curLevel.levelupCost :
                        save.userData.getPinkDiamonds() >= curLevel.levelupCost;
                    if (enough)
                    {
                        // Action 14 is sent with the current level and the getEnergy() value as
                        // its two integer parameters.
                        ActionParams params = new ActionParams(14);
                        params.paramInt1 = curLevel.level;
                        params.paramInt2 = save.userData.getEnergy();
                        server.connectServer(params, true, new ServerClient.ConnectCallback()
                        {
                            @Override
                            public void onSuccess(ActivityRecord response)
                            {
                                // The currency is spent only after the server replies, with 17
                                // passed to spendDiamondOn and 11 to spendPinkDiamondOn; if
                                // spending returns false, nothing else changes.
                                boolean success = curLevel.level < 3 ? save.userData.spendDiamondOn(curLevel.levelupCost, 17) :
                                    save.userData.spendPinkDiamondOn(curLevel.levelupCost, 11);

                                if (success)
                                {
                                    // The level is raised before updateLabels() so that the dialog
                                    // shows the new level and the next cost; events 1016 and 1007
                                    // are then posted with no payload.
                                    save.userData.colorDragonLevel.add(1);
                                    updateLabels();
                                    GameUtils.showTip(GameUtils.getText("text_levelup"));
                                    ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_upgrade_epic_artifact.mp3");
                                    ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
                                    ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
                                }
                            }


                            @Override
                            public void onFailure(ActivityRecord response)
                            {

                            }
                        });
                    }
                    else
                    {
                        // Not enough currency: at level 3 the pink diamond purchase screen is
                        // opened, at any other level the diamond shortage screen.
                        if (curLevel.level == 3)
                        {
                            screen.showPinkDiamondPurchase();
                        }
                        else
                        {
                            screen.showDiamondShortage();
                        }
                    }
                }
            }

        }
    };

    /**
     * Panel with an icon on the left and a title over a wrapped description on the right; the
     * dialog replaces the icon, title and description after constructing it.
     */
    private class SkillRow extends Table
    {
        Label titleLabel;
        Label descLabel;
        Image icon;

        public SkillRow()
        {
            GameAssets gameAssets = ServiceLocator.get().getInstance(GameAssets.class);
            Skin skin = gameAssets.getSkin();
            setBackground(UiUtils.wrapDrawable(skin.newDrawable("skill_info_bg")));
            add(icon = new Image(skin.getDrawable("tk_icon11"))).pad(10.0f).size(98.0f).padLeft(30.0f);

            Table table = new Table();
            table.add(titleLabel = new Label(GameUtils.getText("text_copy_contract"), gameAssets.getLabelStyle()));
            titleLabel.setFontScale(0.9f);
            table.add().expandX().left().padLeft(10.0f);
            table.row();
            // The description cell spans both columns, is 610 wide (605+5) and 70 high, and wraps
            // text from the top-left.
            table.add(descLabel = new Label(GameUtils.getText("tip_nana_skill_desc"), gameAssets.getLabelStyle())).width(605+5).height(70).colspan(2).left().padTop(5.0f);
            descLabel.setAlignment(Align.topLeft);
            descLabel.setWrap(true);
            descLabel.setFontScale(0.7f);
            add(table).padLeft(20.f).expandX().fillX();

            Label.LabelStyle skill_title_style = new Label.LabelStyle(gameAssets.getGeneratedFont(), Color.WHITE);
            skill_title_style.background = skin.newDrawable("talnet_skill_deco");
            skill_title_style.background.setLeftWidth(18);
            skill_title_style.background.setRightWidth(10);
            skill_title_style.background.setTopHeight(6);
            skill_title_style.background.setBottomHeight(6);
            skill_title_style.fontColor = Color.valueOf("f7cc1f");
        }
    }

}
