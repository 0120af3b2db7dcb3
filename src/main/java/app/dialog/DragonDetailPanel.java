/*
 * Shows a detail dialog for one dragon pet. The top strip holds the pet's animated model, name,
 * level and stars, its current stats beside the gain at the next level, and the level-up button.
 * Below it are a talent skill panel with its badge and a scrollable two-column grid of passive
 * skills. setDragon stores the pet and calls refresh, which fills both inner panels, rebuilds the
 * passive list from the pet's records and sets the level-up button's title, cost and enabled
 * state; act repeats refresh about once a second so affordability follows the player's balance.
 * setDragon must run before the first refresh, because refresh reads the pet without a null check.
 */
package app.dialog;

import app.dialog.PetSkillTable.PetSkillEntry;
import app.battle.DescText;
import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.bounds.UiUtils;
import app.data.AttackSkillTable;
import app.data.AvatarTable;
import app.data.MonsterTable2;
import app.data.PetTable3;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.GameData;
import app.game2.SaveProfile;
import app.game2.SkeletonRegistry;
import app.game3.ArtifactStats;
import app.game3.PlayerData2;
import app.game3.PlayerStats;
import app.hit.TextButtonWidget;
import app.ui4.Grid;
import app.core.ServiceLocator;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import app.ui.LevelUpButton;
import app.ui.ShaderActor;
import app.ui.effects.ScaleTextButton;
import app.ui.effects.ShaderImage;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.SnapshotArray;

/**
 * The content is built once in buildLayout, and both inner panels read this outer instance's
 * dragon and evolveButton fields.
 */
public class DragonDetailPanel extends BaseDialog
{
    private class HeroInfoPanel extends Table
    {
        /**
         * Both caches are keyed by avatar id, so switching pets reuses one AnimationState and one
         * Skeleton per avatar instead of building new ones on every setHero call.
         */
        IntMap<AnimationState> heroModels = new IntMap<>();
        IntMap<Skeleton> heroIcons = new IntMap<>();

        /**
         * It starts with the red_fire_dragon skeleton; setHero swaps in the pet's own model and
         * state machine.
         */
        ShaderActor dragonActor;
        Label nameLabel, levelLabel;
        Grid starRow;
        Label tipLabel;

        /**
         * This left stat column is filled by setHero from the current record and the pet's
         * getters.
         */
        Label currentHp;
        Label currentAttack;
        Label currentCritDamage;
        Label currentCritChance;

        /**
         * This right column shows the gain from the next level, or the max text when no next
         * record exists.
         */
        Label nextHp;
        Label nextAttack;
        Label nextCritDamage;
        Label nextCritChance;

        public HeroInfoPanel()
        {
            GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
            Skin skin = assets.getSkin();

            pad(5, 10, 5, 10);
            setBackground(UiUtils.wrapDrawable(skin.newDrawable("hero_info_bg")));

            SkeletonRegistry registry = ServiceLocator.get().getInstance(SkeletonRegistry.class);
            AnimationStateData data = registry.getAnimationState("red_fire_dragon");
            dragonActor = new ShaderActor(assets.batchQueue, new Skeleton(data.getSkeletonData()), new AnimationState(data));
            add(dragonActor).size(240, 120);
            // Track 0 loops move, and playSkillAnimation uses track 1 so the skill plays on top of
            // it.
            dragonActor.getStateMachine().setAnimation(0, "move", true);
            // The offset of 120, 60 equals half of the 240 by 120 cell size.
            dragonActor.setOffset(120, 60);

            Table basicInfo = new Table();

            basicInfo.defaults().left().expandY();
            basicInfo.add(nameLabel = new Label("Fir dragon", assets.getLabelStyle()));
            nameLabel.setFontScale(0.8f);
            basicInfo.row();

            basicInfo.add(levelLabel = new Label("Lv.10", assets.getLabelStyle()));
            levelLabel.setFontScale(0.8f);
            basicInfo.row();

            // The row always holds five star images; setHero hides the ones above the pet's star
            // level instead of removing them.
            this.starRow = new Grid(1, 5);
            this.starRow.setSpacing(5, 0);

            for (int i = 0; i < 5; i++)
                starRow.addActor(new Image(skin.getDrawable("ic_star_small")));

            basicInfo.add(starRow);
            basicInfo.row();

            tipLabel = new Label("", assets.getLabelStyle());
            tipLabel.setFontScale(0.7f);
            basicInfo.add(tipLabel);

            add(basicInfo).pad(10).expandY().fillY();

            // 添加属性列 7-20-40
            Table attributeTable = new Table();
            attributeTable.setBackground(UiUtils.wrapDrawable(skin.getDrawable("frame_bg3")));
            attributeTable.pad(7, 20, 7, 40);

            Table iconColumn = new Table();

            iconColumn.defaults().height(25).space(4).center().expandY();
            iconColumn.add(new Image(skin.getDrawable("hp"), Scaling.fit));
            iconColumn.row();
            iconColumn.add(new Image(skin.getDrawable("sword_icon"), Scaling.fit));
            iconColumn.row();
            iconColumn.add(new Image(skin.getDrawable("ic_cirhit_dmg"), Scaling.fit));
            iconColumn.row();
            iconColumn.add(new Image(skin.getDrawable("ic_crihit_chance"), Scaling.fit));
            attributeTable.add(iconColumn).expandY().fillY();

            Table currentDps = new Table();
            currentDps.defaults().height(25).space(4).center().expandY();
            currentDps.add(currentHp = new Label("1900", assets.getLabelStyle()));
            currentHp.setFontScale(0.6f);
            currentDps.row();
            currentDps.add(currentAttack = new Label("250", assets.getLabelStyle()));
            currentAttack.setFontScale(0.6f);
            currentDps.row();
            currentDps.add(currentCritDamage = new Label("200%", assets.getLabelStyle()));
            currentCritDamage.setFontScale(0.6f);
            currentDps.row();
            currentDps.add(currentCritChance = new Label("8%", assets.getLabelStyle()));
            currentCritChance.setFontScale(0.6f);
            currentDps.row();
            attributeTable.add(currentDps).expandY().fillY();
            // This arrow sits between the current and next columns, and expand lets it take the
            // spare width.
            attributeTable.add(new Image(skin.getDrawable("icon_next_lv"))).expand().center();

            Table nextDps = new Table();
            nextDps.defaults().height(25).space(4).center().expandY();
            nextDps.add(nextHp = new Label("1900", assets.getLabelStyle()));
            nextHp.setFontScale(0.6f);
            nextDps.row();
            nextDps.add(nextAttack = new Label("250", assets.getLabelStyle()));
            nextAttack.setFontScale(0.6f);
            nextDps.row();
            nextDps.add(nextCritDamage = new Label("200%", assets.getLabelStyle()));
            nextCritDamage.setFontScale(0.6f);
            nextDps.row();
            nextDps.add(nextCritChance = new Label("8%", assets.getLabelStyle()));
            nextCritChance.setFontScale(0.6f);
            attributeTable.add(nextDps).expandY().fillY();

            add(attributeTable).expand().fill().pad(10);

            // This assigns the outer evolveButton field, so heroPanel must be constructed before
            // refresh touches the button, which buildLayout ensures by creating it first.
            evolveButton = new LevelUpButton();

            evolveButton.addListener(new ClickListener()
            {
                @Override
                public void clicked(InputEvent event, float x, float y)
                {
                    // refresh disables the button when the player can't pay, when no next record
                    // exists, or when the pet has no level.
                    if (!evolveButton.isDisabled())
                    {
                        SaveProfile pd = ServiceLocator.get().getInstance(SaveProfile.class);
                        PetTable3.PetRecord current = dragon.getCurrentRecord();
                        ArtifactStats as = ServiceLocator.get().getInstance(ArtifactStats.class);
                        ServiceLocator.get().getInstance(PlayerStats.class);
                        PlayerData2 p = pd.userData;
                        boolean levelUped;

                        // In foreign land the full lastUpdate is paid in coin; otherwise money is
                        // paid with the artifact discount, e.g. lastUpdate 1000 with a decrease of
                        // 0.25 costs 750, and the long cast truncates any fraction.
                        if (p.foreignLand)
                            levelUped = p.spendCoinOn(current.lastUpdate, 2);
                        else
                            levelUped = p.spendMoneyOn((long)(current.lastUpdate * (1.0f - as.petLevelupMoneyDecrease)), 1);

                        // The pet tries to level only after a successful spend; even when levelUp
                        // returns false, refresh still runs so the new balance shows.
                        if (levelUped)
                        {
                            if (dragon.levelUp())
                            {
                                // Only a successful levelUp is recorded in player data and
                                // announced with message event type 15, which carries the pet as
                                // its source.
                                p.addDragonLevel(dragon.id);
                                MessageEvent me = MessageEvent.create(15);
                                me.source = dragon;
                                game.getApp().getSceneManager().addListener(me);
                            }

                            refresh();
                        }
                    }
                }
            });

            add(evolveButton).pad(10).size(200, 110);
        }

        /**
         * When the pet has no current record, this falls back to the first record, so a level 0
         * pet still shows stats, a model and a cost.
         */
        public void setHero(PetTable3.PetInfo hero)
        {
            SaveProfile pd = ServiceLocator.get().getInstance(SaveProfile.class);
            nameLabel.setText(GameUtils.getText(hero.name));
            // rarityColors is indexed from zero, so starLevel must be at least 1; a 3-star pet
            // takes index 2.
            nameLabel.setColor(GameData.rarityColors[hero.starLevel - 1]);
            levelLabel.setText(GameUtils.formatText("tip_lv", hero.skillCounter.get()));

            tipLabel.setText(GameUtils.formatText("tip_dps_in_farm", GameUtils.formatCompactNumber(hero.getRemainingEnergy())));

            PetTable3.PetRecord current = hero.getCurrentRecord();

            if (current == null)
                current = hero.records.get(0);

            PetTable3.PetRecord next = hero.getNextRecord();
            // The model comes from the avatar named by the record's rewardDrop, so a record with a
            // different rewardDrop changes the displayed model.
            AvatarTable.AvatarInfo av = pd.resources.get(current.rewardDrop);
            SkeletonRegistry registry = ServiceLocator.get().getInstance(SkeletonRegistry.class);
            // A state is created once per avatar and then shared with dragonActor through
            // setStateMachine.
            AnimationState sma = heroModels.get(av.id);
            AnimationStateData data;

            if (sma == null)
            {
                data = registry.getAnimationState(av.skeleton);
                sma = new AnimationState(data);
                heroModels.put(av.id, sma);
            }

            dragonActor.setStateMachine(sma);

            Skeleton icon = heroIcons.get(av.id);

            if (icon == null)
            {
                // The icon skeleton is built from the cached state's skeleton data, so model and
                // state always belong to the same avatar.
                icon = new Skeleton(sma.getData().getSkeletonData());
                heroIcons.put(av.id, icon);

                // Slot visibility is changed only when the skeleton is first created for pet id
                // 12; later calls reuse the cached skeleton as it is.
                if (hero.id == 12)
                    GameUtils.setSlotVisibility(icon, false);
            }

            // This is reapplied on every call because the level can pass 120 after the skeleton
            // was cached.
            GameUtils.setExclusiveToggle(icon, current.level > 120);
            dragonActor.setModel(icon);

            // currentHp receives getAttack and currentAttack receives getDamage, and the
            // next-level deltas below subtract this same pair, so keep them matched.
            long att = hero.getAttack();
            long damage = hero.getDamage();
            // This restarts the looping move on whichever state was just swapped in.
            dragonActor.getStateMachine().setAnimation(0, "move", true);

            currentHp.setText(GameUtils.formatCompactNumber(att));
            currentAttack.setText(GameUtils.formatCompactNumber(damage));
            // Ratios are shown as whole percents, and the int cast drops the fraction, so 1.555
            // shows as 155%.
            currentCritDamage.setText(String.format("%d%%", (int)(current.critRateDelta * 100)));
            currentCritChance.setText(String.format("%d%%", (int)(hero.getDamageRate() * 100)));

            // Only the first starLevel stars stay visible; with starLevel 3, stars 0 to 2 show and
            // stars 3 and 4 are hidden.
            SnapshotArray<Actor> children = starRow.getChildren();

            for (int i = 0; i < children.size; i++)
                children.get(i).setVisible(i < hero.starLevel);

            // The coin icon follows the same foreignLand switch that picks the currency in the
            // click handler.
            evolveButton.setCoinIcon(DragonDetailPanel.this.skin.getDrawable(pd.userData.foreignLand? "scoin": "coin"));

            if (next != null)
            {
                ArtifactStats as = ServiceLocator.get().getInstance(ArtifactStats.class);
                // refresh calls setHero before it updates the button, so this discounted cost is
                // overwritten by the cost text refresh sets.
                long cost = (long)(current.lastUpdate * (1.0f - as.petLevelupMoneyDecrease));
                evolveButton.setCost(String.valueOf(cost));

                long nextAtt = hero.getNextAttack();
                long nextDamage = hero.getNextDamage();

                // The next column shows differences, not totals: nextAtt 1500 against att 1200
                // shows +300 after compact formatting.
                nextHp.setText("+" + GameUtils.formatCompactNumber(nextAtt - att));
                nextAttack.setText("+" + GameUtils.formatCompactNumber(nextDamage - damage));
                nextCritDamage.setText("+" + String.format("%d%%", (int)((next.critRateDelta - current.critRateDelta) * 100)));
                nextCritChance.setText("+" + String.format("%d%%", (int)((next.critRate - current.critRate) * 100)));
            }
            else
            {
                // At the last record, the cost and every next label show the max text.
                String max = GameUtils.getText("text_max");

                evolveButton.setCost(max);
                nextHp.setText(max);
                nextAttack.setText(max);
                nextCritDamage.setText(max);
                nextCritChance.setText(max);
            }
        }

        /**
         * The skill plays once on track 1, then a looping move is queued on the same track with a
         * delay of 1; track 0 keeps looping move underneath.
         */
        public void playSkillAnimation()
        {
            dragonActor.getStateMachine().setAnimation(1, "skill", false);
            dragonActor.getStateMachine().addAnimation(1, "move", true, 1);
        }
    }

    /**
     * The middle strip shows the talent skill's icon, name and description, a badge button, and a
     * preview button that replays the skill animation in the hero panel.
     */
    private class TalentSkillPanel extends Table
    {
        Image icon;
        Label nameLabel, descLabel, talentLabel;
        ShaderImage badge;
        ScaleTextButton previewButton;

        public TalentSkillPanel()
        {
            GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
            Skin skin = assets.getSkin();

            setBackground(UiUtils.wrapDrawable(skin.newDrawable("skill_info_bg")));

            add(icon = new Image(skin.getDrawable("sk_icon1"))).pad(10).size(80).padLeft(30);

            Table infoColumn = new Table();

            infoColumn.add(nameLabel = new Label("Hell fire", assets.getLabelStyle()));
            nameLabel.setFontScale(0.9f);
            // This empty expanding cell keeps the name at the left, and descLabel on the next row
            // spans both columns.
            infoColumn.add().expandX().left().padLeft(10);
            infoColumn.row();
            // The fixed 580 width gives the wrapping label a width to break its lines against.
            infoColumn.add(descLabel = new Label("", assets.getLabelStyle())).width(580).colspan(2).left();
            descLabel.setAlignment(Align.topLeft);
            descLabel.setWrap(true);
            descLabel.setFontScale(0.6f);

            add(infoColumn).padLeft(10).expandX().fillX();

            badge = new ShaderImage(skin.getDrawable("badge_ic_billy"), Scaling.fit);

            // The shown dragon is read from the outer field at click time, so the badge detail
            // always matches the current pet.
            badge.addListener(new ClickListener()
            {
                @Override
                public void clicked(InputEvent event, float x, float y)
                {
                    SaveProfile pd = ServiceLocator.get().getInstance(SaveProfile.class);
                    PetSkillEntry bi = pd.badges.getEntry(dragon.id);
                    game.showBadgeDetail(bi);
                }
            });

            add(badge).size(79).padRight(20);

            Label.LabelStyle style = new Label.LabelStyle(assets.getGeneratedFont(), Color.WHITE);

            // The left, right, top and bottom sizes set on the background drawable act as the
            // label's text insets.
            style.background = skin.newDrawable("talnet_skill_deco");
            style.background.setLeftWidth(18);
            style.background.setRightWidth(10);
            style.background.setTopHeight(6);
            style.background.setBottomHeight(6);
            style.fontColor = Color.valueOf("f7cc1f");
            talentLabel = new Label(GameUtils.getText("text_talent_skill"), style);
            talentLabel.setSize(190, 24);
            talentLabel.setFontScale(0.7f);

            // The label is added as a free child rather than a cell, so Table layout ignores it
            // and layout() places it.
            addActor(talentLabel);

            TextButton.TextButtonStyle ts = new TextButton.TextButtonStyle();

            ts.font = assets.getGeneratedFont();
            ts.up = UiUtils.wrapDrawable(skin.newDrawable("btn_lv_up"));
            ts.disabled = UiUtils.wrapDrawable(skin.newDrawable("btn_bg_gray"));
            ts.fontColor = Color.valueOf("f7cc1f");

            previewButton = new TextButtonWidget(GameUtils.getText("text_preview"), ts);

            previewButton.getLabel().setFontScale(0.8f);
            previewButton.addListener(new ClickListener()
            {
                @Override
                public void clicked(InputEvent event, float x, float y)
                {
                    // This uses the outer heroPanel, which buildLayout creates before this panel.
                    heroPanel.playSkillAnimation();
                }
            });

            add(previewButton).size(183, 54).bottom().padRight(10).padBottom(6);
        }

        /**
         * The advanced name and description are chosen when the player owns this pet's badge; the
         * badge itself shows only after chapter six or at least one reincarnation.
         */
        public void setSkill(PetTable3.PetInfo hero)
        {
            SaveProfile pd = ServiceLocator.get().getInstance(SaveProfile.class);
            Skin skin = ServiceLocator.get().getInstance(GameAssets.class).getSkin();
            AttackSkillTable.AttackSkillInfo attackSkill = pd.attackSkills.get(hero.talentSkill);
            PetSkillEntry badge = pd.badges.getEntry(hero.id);

            icon.setDrawable(skin.getDrawable(attackSkill.icon));

            if (pd.userData.hasBadge(badge.petId))
            {
                // The advanced name key is the base key plus _advance, formatted with the
                // text_aoyi string.
                nameLabel.setText(GameUtils.formatText(attackSkill.name + "_advance", GameUtils.getText("text_aoyi")));
                descLabel.setText(DescText.talentDesc(attackSkill, badge, true));
            }
            else
            {
                nameLabel.setText(GameUtils.getText(attackSkill.name));
                descLabel.setText(DescText.talentDesc(attackSkill, badge, false));
            }

            if (pd.userData.isChapterSixCompleted() || pd.userData.getReincarnationCount() > 0)
            {
                this.badge.setVisible(true);
                // The shader is on while the badge is not owned and off once it is owned.
                this.badge.setUseShader(!pd.userData.hasBadge(badge.petId));
                this.badge.setDrawable(skin.getDrawable(badge.iconPath));
            }
            else
                this.badge.setVisible(false);
        }

        @Override
        public void layout()
        {
            super.layout();
            // This runs after the table has laid out its cells, so the label sits over them at the
            // right edge, 12 pixels below the top.
            talentLabel.setPosition(getWidth() - talentLabel.getWidth(), getHeight() - talentLabel.getHeight() - 12);
        }
    }

    /**
     * The router opens badge details and gives access to the scene manager that receives level-up
     * events.
     */
    DialogRouter game;
    HeroInfoPanel heroPanel;
    TalentSkillPanel skillPanel;
    Table skillList;
    ScrollPane scrollPane;
    PetTable3.PetInfo dragon;
    /**
     * refresh fills these two lists in parallel: each passive skill id and the record level it
     * came from share an index.
     */
    IntArray skillIds = new IntArray();
    IntArray skillLevels = new IntArray();
    LevelUpButton evolveButton;
    /**
     * This counts the seconds since act last called refresh.
     */
    float elapsed;

    public DragonDetailPanel(DialogRouter panel)
    {
        super(panel.getSkin());

        this.game = panel;
        buildLayout();
    }

    private void buildLayout()
    {
        Skin skin = ServiceLocator.get().getInstance(GameAssets.class).getSkin();
        Table root = new Table();

        root.add(heroPanel = new HeroInfoPanel()).expandX().fillX().height(170);
        root.row();
        root.add(skillPanel = new TalentSkillPanel()).expandX().fillX().padTop(10);
        root.row();

        skillList = new Table();
        // Every cell defaults to 130 high; refresh collapses hidden cells to 0 and sets shown ones
        // back to 130.
        skillList.defaults().space(8).expandX().fillX().height(130);
        Color nameColor = Color.valueOf("4ae28a");

        // This builds a fixed pool of 24 panels, and refresh walks only these cells, so any
        // collected skills past 24 are not shown.
        for (int i = 0; i < 24; i++)
        {
            app.ui.SkillInfoPanel sip = new app.ui.SkillInfoPanel();

            sip.setTitleColor(nameColor);
            skillList.add(sip);

            // A row ends after each odd index, which gives 12 rows of two.
            if (i % 2 != 0)
                skillList.row();
        }

        scrollPane = new ScrollPane(skillList);

        // Horizontal scrolling is off and vertical scrolling stays on.
        scrollPane.setScrollingDisabled(true, false);
        root.add(scrollPane).expandX().fillX().padTop(10).height(290);
        root.row();
        root.add().expand();

        setContent(root, 75, 30, 0, 30);
        setPrefSize(1000, 700);
        setTitle(GameUtils.getText("title_dragon_infomation"));
        resetButtons();
    }

    @Override
    public void act(float delta)
    {
        super.act(delta);

        // Once the total passes one second, refresh runs and the counter resets to 0, dropping any
        // leftover time; frames of 0.6 and 0.6 reach 1.2, refresh, and start again from 0.
        if ((elapsed += delta) > 1)
        {
            elapsed = 0;
            refresh();
        }
    }

    /**
     * This replaces the shown pet and redraws at once instead of waiting for act's next tick.
     */
    public void setDragon(PetTable3.PetInfo dragon)
    {
        this.dragon = dragon;
        refresh();
    }

    /**
     * All shown data is rebuilt from the current pet, the profile and the player stats; this also
     * runs after each level-up click and from act.
     */
    public void refresh() {
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
        PlayerStats playerStats = ServiceLocator.get().getInstance(PlayerStats.class);

        heroPanel.setHero(dragon);
        skillPanel.setSkill(dragon);

        skillIds.clear();
        skillLevels.clear();
        // The pet's level decides which collected passives count as unlocked.
        int basePlayerLevel = dragon.skillCounter.get();
        // Only records below this index are scanned, so records above it never enter the list.
        int evolutionLevel = playerStats.getUnitLevel(dragon.id);
        boolean isPriceTooHigh = false;
        int numExclusiveSkills = 0;

        // 收集技能数据
        for (int i = 0; i < evolutionLevel; i++) {
            // records must hold at least evolutionLevel entries.
            PetTable3.PetRecord rec = dragon.records.get(i);
            int skillId = rec.skillLevel;

            // Records with skillLevel 0 carry no passive and are skipped, so list positions can
            // differ from record positions.
            if (skillId == 0) continue;
            // This counts collected records at or below the pet's level, and the count is later
            // applied by position to the first that many entries.
            if (basePlayerLevel >= rec.level) numExclusiveSkills++;

            skillIds.add(skillId);
            skillLevels.add(rec.level);
        }

        Array<Cell> cells = skillList.getCells();
        app.ui.SkillInfoPanel sip;
        Cell cell;

        // 更新UI
        for (int i = 0, len = cells.size; i < len; i++) {
            // Each actor here is one of the SkillInfoPanel instances created in buildLayout.
            cell = cells.get(i);
            sip = (app.ui.SkillInfoPanel) cell.getActor();

            // Surplus panels are hidden and collapsed to zero height so they leave no gap in the
            // scroll area.
            if (i >= skillIds.size) {
                sip.setVisible(false);
                cell.height(0);
                continue;
            }

            int skillLevel = skillLevels.get(i);
            MonsterTable2.Monster skillInfo = profile.passiveSkills.get(skillIds.get(i));

            // An entry whose record level is above evolutionLevel is hidden and collapsed the same
            // way.
            if (skillLevel > evolutionLevel) {
                sip.setVisible(false);
                cell.height(0);
                continue;
            }

            // 启用并显示技能面板
            sip.setVisible(true);
            // The default height is restored because an earlier refresh may have collapsed this
            // cell.
            cell.height(130);
            sip.setIcon(skin.getDrawable(skillInfo.icon));
            sip.setTitle(GameUtils.getText(skillInfo.name));
            sip.setDescription(GameUtils.buildSkillBonusText(skillInfo));

            // 设置需求等级显示

            if (i < numExclusiveSkills) {
                // The check is by position: with numExclusiveSkills 2, entries 0 and 1 show as
                // unlocked and entry 2 shows its record level.
                sip.setRequiredLevel(0); // 已解锁
            } else {
                sip.setRequiredLevel(skillLevel); // 显示需要的等级
            }
        }

        // 检查进化按钮状态
        PetTable3.PetRecord currentRecord = dragon.getCurrentRecord();

        // With no current record (level 0), the first record stands in for the shown cost, as in
        // setHero.
        if (currentRecord == null)
            currentRecord = dragon.records.get(0);

        // The next record is looked up through playerStats at level + 1, and a null result is
        // treated as max level, both for the cost text and for disabling.
        PetTable3.PetRecord nextRecord = playerStats.getSkillEntry(dragon.id, currentRecord.level + 1);
        ArtifactStats artifactStats = ServiceLocator.get()
                .getInstance(ArtifactStats.class);

        // 判断是否为进化
        boolean isCarvingEvolution = nextRecord != null &&
                nextRecord.rewardDrop != currentRecord.rewardDrop;

        // 检查资源是否足够
        long cost;
        PlayerData2 userData = profile.userData;

        // Each currency is checked against its own price, as in the click handler: foreign land
        // compares the longyu count with the undiscounted lastUpdate, and otherwise money is
        // compared with the discounted price.
        if (userData.foreignLand) {
            cost = currentRecord.lastUpdate;
            isPriceTooHigh = userData.getLongyuCount() < cost || nextRecord == null;
        } else {
            cost = (long)(currentRecord.lastUpdate * (1 - artifactStats.petLevelupMoneyDecrease));
            isPriceTooHigh = userData.getMoneyCount() < cost || nextRecord == null;
        }
        // levelUp cannot advance a pet at level 0 and the click handler reads the current record,
        // so the button stays disabled until the dragon has a level.
        if (!dragon.hasLevel())
            isPriceTooHigh = true;

        // 更新按钮状态
        evolveButton.setHighlighted(isCarvingEvolution);
        // The title reads evolution instead of level up when the next record has a different
        // rewardDrop, which means the model changes.
        evolveButton.setTitle(GameUtils.getText(isCarvingEvolution ? "text_evolution" : "text_levelup"));
        // This replaces the cost text setHero wrote with the compact-formatted cost, or with max
        // when no next record exists.
        evolveButton.setCost(nextRecord == null ? GameUtils.getText("text_max") : GameUtils.formatCompactNumber(cost));
        evolveButton.setDisabled(isPriceTooHigh);
    }

    @Override
    protected void setParent(Group parent)
    {
        super.setParent(parent);

        // Each time the dialog is attached to a parent, the skill list scrolls back to the top;
        // detaching passes null and leaves the scroll position as it is.
        if (parent != null)
            scrollPane.setScrollY(0);
    }
}
