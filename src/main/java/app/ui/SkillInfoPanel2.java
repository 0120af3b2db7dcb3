/*
 * Shows one pet as a single row: a framed avatar, a name, level and star column, a stats bar with
 * current values, next-level gains and skill icons, and an action button carrying a cost. The
 * constructor fills these widgets with placeholders, and refresh(pet) rewrites them from
 * SaveProfile and other services fetched from ServiceLocator. It chooses an egg view at level 0
 * and a level-up view otherwise. D-pad keys move focus between avatar and button, and CENTER or
 * ENTER replay the panel's own ClickListeners. showLevelUp floats a temporary button left of the
 * action button and posts both through EventBus code 1033.
 */
package app.ui;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;

import app.battle.ActorRemover;
import app.battle.GameUtils;
import app.bounds.UiUtils;
import app.data.AvatarTable;
import app.dialog.PetSkillTable;
import app.data.MonsterTable2;
import app.data.PetTable3;
import app.game2.GameAssets;
import app.game2.GameData;
import app.game2.SaveProfile;
import app.game3.ArtifactStats;
import app.game3.PetAbilityIndex;
import app.game3.PlayerStats;
import app.geom.Health;
import app.ui.effects.ShaderImage;
import app.hit.Hittable;
import app.shader.Shaders;
import app.core.EventBus;
import app.core.ServiceLocator;
import ecs.Entity;
import app.ui4.Grid;
import app.core.Components;

public class SkillInfoPanel2 extends Table {
    /**
     * Passed to the avatar, which moves focus here on DPAD_UP; with null, DPAD_UP on the avatar is
     * not consumed.
     */
    Actor target;
    AvatarFrame avatar;
    Label nameLabel;
    Label levelLabel;
    Grid starRow;
    StatsBar statsBar;
    LevelUpButton evolveButton;

    /**
     * The badge and farming label are added with addActor, not as cells, so table layout leaves
     * them where they are placed here and in layout().
     */
    Image badgeIcon;
    Label farmingLabel;
    /**
     * Created on the first showLevelUp call and reused afterwards; null before that.
     */
    LevelUpButton levelUpPopup;

    public SkillInfoPanel2(Actor target) {
        this.target = target;
        GameAssets ga = ServiceLocator.get().getInstance(GameAssets.class);
        Skin skin = ga.getSkin();

        setBackground(UiUtils.wrapDrawable(skin.newDrawable("skill_info_bg")));

        // The panel is passed twice: once as the enclosing instance of the inner AvatarFrame,
        // whose listeners DPAD_CENTER replays, and once as the panel whose evolve button
        // DPAD_RIGHT focuses.
        add(avatar = new GuardedAvatar(this, this, target))
                .size(77, 63)
                .center()
                .padLeft(45)
        ;

        {
            Table layout = new Table();
            layout.defaults()
                    .left()
                    .space(4)
            ;

            layout.add(nameLabel = new Label("Red fire", ga.getLabelStyle()));
            nameLabel.setFontScale(0.8f);
            layout.row();

            layout.add(levelLabel = new Label("Lv. 10", ga.getLabelStyle()));
            levelLabel.setFontScale(0.8f);
            layout.row();

            // Five star images in one row; refresh shows the first starLevel of them.
            starRow = new Grid(1, 5);
            starRow.setSpacing(10, 0);
            for (int i = 0; i < 5; i++) {
                Image star = new Image(skin.getDrawable("ic_star_small"));
                starRow.addActor(star);
            }
            layout.add(starRow).left();

            add(layout)
                    .pad(0, 20, 0, 10)
                    .width(100)
            ;
        }

        add(statsBar = new StatsBar())
                .expand()
                .fill()
                .height(86)
        ;

        // Keys on the button: DPAD_LEFT hands focus toward the avatar, and CENTER or ENTER fake a
        // tap on the whole panel. Any other key, or a LEFT that focusActor refuses, falls
        // through to the default handling.
        add(evolveButton = new LevelUpButton() {
            @Override
            public boolean handleInput(InputEvent ev, int key) {
                if (key == Input.Keys.DPAD_LEFT) {
                    if (ActorRemover.focusActor(avatar)) {
                        return true;
                    }
                } else if (key == Input.Keys.DPAD_CENTER || key == Input.Keys.ENTER) {
                    // Each ClickListener on the panel, not on the button, is called with a pooled
                    // event that carries the panel as listener actor and the button's centre as
                    // its stage point; the event returns to the pool right after each call.
                    Array<EventListener> ls = SkillInfoPanel2.this.getListeners();
                    for (int i = 0; i < ls.size; i++) {
                        EventListener li = ls.get(i);
                        if (li instanceof ClickListener l) {
                            Rectangle bounds = UiUtils.getBounds(this);
                            InputEvent et = Pools.obtain(InputEvent.class);
                            et.setListenerActor(SkillInfoPanel2.this);
                            et.setStageX(bounds.x + bounds.width / 2);
                            et.setStageY(bounds.y + bounds.height / 2);
                            l.clicked(et, 0, 0);
                            Pools.free(et);
                        }
                    }
                    // The key counts as handled even when the panel has no ClickListener.
                    return true;
                }
                return super.handleInput(ev, key);
            }
        })
                .size(200, 80)
                .pad(10)
                .padLeft(20)
        ;

        UiUtils.registerHittable(this);
        evolveButton.setTouchable(Touchable.enabled);

        badgeIcon = new Image(skin.getDrawable("badge_ic_billy"), Scaling.fit);
        badgeIcon.setSize(35, 35);
        // Fixed at (10, 33) in panel coordinates as a 35-pixel square; refresh hides it for pets
        // without a badge.
        badgeIcon.setPosition(10, 33);
        addActor(badgeIcon);

        Label.LabelStyle ls = new Label.LabelStyle(ga.getGeneratedFont(), Color.WHITE);
        // Skin.newDrawable returns a copy, so the paddings and minimum width set below change only
        // this label's background.
        ls.background = skin.newDrawable("farming_deco");
        ls.background.setLeftWidth(20);
        ls.background.setRightWidth(40);
        ls.background.setTopHeight(6);
        ls.background.setMinWidth(120);
        ls.background.setBottomHeight(9);

        farmingLabel = new Label(GameUtils.getText("text_farming"), ls);
        farmingLabel.setFontScale(0.6f);
        // pack sizes the label to its text plus those paddings, giving layout() the height it uses
        // to pin the label.
        farmingLabel.pack();
        addActor(farmingLabel);
    }

    /**
     * Expects a non-null pet with starLevel of at least 1, since the name colour is read at index
     * starLevel - 1; for example, starLevel 3 picks rarityColors[2].
     */
    public void refresh(PetTable3.PetInfo pet) {
        GameAssets ga = ServiceLocator.get().getInstance(GameAssets.class);
        Skin skin = ga.getSkin();
        SaveProfile p = ServiceLocator.get().getInstance(SaveProfile.class);
        // Ordinary coin balance, read once and used both for the coin-cost check and for the
        // new-skill check further down.
        long coin = p.userData.getMoneyCount();

        setUserObject(pet);
        evolveButton.setUserObject(pet);

        farmingLabel.setVisible(p.userData.isFarming(pet.id));

        int level = p.userData.getDragonLevel(pet.id);

        nameLabel.setText(GameUtils.getText(pet.name));
        nameLabel.setColor(GameData.rarityColors[pet.starLevel - 1]);
        levelLabel.setText(String.format("Lv.%d", level));

        if (p.userData.hasBadge(pet.id)) {
            badgeIcon.setVisible(true);
            PetSkillTable.PetSkillEntry badge = p.badges.getEntry(pet.id);
            badgeIcon.setDrawable(skin.getDrawable(badge.iconPath));
        } else {
            badgeIcon.setVisible(false);
        }

        Array<Actor> stars = starRow.getChildren();
        // Star i is visible when i < starLevel: starLevel 3 shows stars 0 to 2 and hides 3 and 4,
        // and any starLevel of 5 or more shows all five.
        for (int i = 0; i < stars.size; i++) {
            Actor actor = stars.get(i);
            actor.setVisible(i < pet.starLevel);
        }

        // Level 0 takes the egg view: egg art, zeroed stats, unknown skills, and the button turned
        // into an incubation timer.
        if (level == 0) {
            // The incubation value is cut to whole seconds and split into hours, minutes and
            // seconds: 3725 gives 1, 2 and 5, shown as 01:02:05. Hours are not wrapped, so 90000
            // shows as 25:00:00.
            int totalSecs = (int) p.userData.getIncubation(pet.id);
            int hrs = totalSecs / 3600;
            int mins = (totalSecs % 3600) / 60;
            int secs = totalSecs % 60;

            avatar.setDrawable(skin.getDrawable(pet.egg));

            statsBar.hpValue.setText("0");
            statsBar.attackValue.setText("0");
            statsBar.hpGain.setText("???");
            statsBar.attackGain.setText("???");

            // All twelve skill slots are shown with the unknown-skill icon and unlit, whatever the
            // pet's real skill count.
            Array<Actor> skillIcons = statsBar.skillRow.getChildren();
            for (int i = 0; i < skillIcons.size; i++) {
                StarIcon icon = (StarIcon) skillIcons.get(i);
                icon.setDrawable(skin.getDrawable("sk_unknow"));
                icon.setVisible(true);
                icon.setLit(false);
            }

            evolveButton.setHighlighted(false);
            // The button stays enabled in the egg view. Its title switches to the crack text once
            // the timer reaches zero, and the background turns green in that case.
            evolveButton.setDisabled(false);

            evolveButton.setTitle(GameUtils.getText(totalSecs == 0 ? "text_crack" : "text_incubation"));
            evolveButton.setCoinIcon(skin.getDrawable("ic_time"));
            evolveButton.setCost(String.format("%02d:%02d:%02d", hrs, mins, secs));

            if (totalSecs == 0) {
                evolveButton.showGreenBackground();
            } else {
                evolveButton.showNormalBackground();
            }
        } else {
            PlayerStats stats = ServiceLocator.get().getInstance(PlayerStats.class);
            PetTable3.PetRecord curRecord = pet.getCurrentRecord();
            // Pets without a current record fall back to their first record for avatar and cost.
            if (curRecord == null) {
                curRecord = pet.records.get(0);
            }
            // The record for the next level; null means the pet is at its top level, which shows
            // max texts and disables the button.
            PetTable3.PetRecord nextRecord = stats.getSkillEntry(pet.id, level + 1);
            AvatarTable.AvatarInfo avatarInfo = p.resources.get(curRecord.rewardDrop);
            avatar.setDrawable(skin.getDrawable(avatarInfo.avatar));

            long attackDmg = pet.getDamage();
            // The first value shown is the max HP of the pet's first guard entity, when one exists
            // with an id other than -1 and a Health component; if that is missing or truncates to
            // 0, pet.getAttack() is shown instead.
            long defValue = 0;
            Entity e = GameUtils.findFirstGuardOf(pet);
            if (e != null && e.id != -1) {
                Health hs = Components.healths.get(e);
                if (hs != null) {
                    defValue = (long) hs.maxHp;
                }
            }
            if (defValue == 0) {
                defValue = pet.getAttack();
            }
            statsBar.hpValue.setText(GameUtils.formatCompactNumber(defValue));
            statsBar.attackValue.setText(GameUtils.formatCompactNumber(attackDmg));

            statsBar.refresh(pet);

            if (nextRecord != null) {
                long nextAtk = pet.getNextAttack();
                long nextDmg = pet.getNextDamage();
                // Gains are next minus current, floored at zero: nextAtk 1200 against a shown 1000
                // gives +200, and a guard max HP above nextAtk gives +0.
                statsBar.hpGain.setText("+" + GameUtils.formatCompactNumber(Math.max(0, nextAtk - defValue)));
                statsBar.attackGain.setText("+" + GameUtils.formatCompactNumber(Math.max(0, nextDmg - attackDmg)));
            } else {
                statsBar.hpGain.setText(GameUtils.getText("text_max"));
                statsBar.attackGain.setText(GameUtils.getText("text_max"));
            }

            // A level-up counts as an evolution when the next record points at a different
            // rewardDrop, the same key that picks the avatar art; the button is then highlighted
            // and titled for evolution.
            boolean isEvolution = nextRecord != null && nextRecord.rewardDrop != curRecord.rewardDrop;
            evolveButton.setHighlighted(isEvolution);

            long lvCost;
            Drawable currencyIcon;
            ArtifactStats bonus = ServiceLocator.get().getInstance(ArtifactStats.class);

            if (!p.userData.foreignLand) {
                // Coin cost is lastUpdate reduced by the artifact discount and truncated:
                // lastUpdate 1000 with petLevelupMoneyDecrease 0.2 gives 800. The other-currency
                // path below pays the full lastUpdate from getLongyuCount.
                lvCost = (long) (curRecord.lastUpdate * (1f - bonus.petLevelupMoneyDecrease));
                currencyIcon = skin.getDrawable("coin");
                // Disabled when the balance cannot cover the cost or no next level exists.
                evolveButton.setDisabled(coin < lvCost || nextRecord == null);
            } else {
                lvCost = curRecord.lastUpdate;
                currencyIcon = skin.getDrawable("scoin");
                evolveButton.setDisabled(p.userData.getLongyuCount() < lvCost || nextRecord == null);
            }
            evolveButton.setTitle(GameUtils.getText(isEvolution ? "text_evolution" : "text_levelup"));
            evolveButton.setCost(nextRecord == null ? GameUtils.getText("text_max") : GameUtils.formatCompactNumber(lvCost));
            evolveButton.setCoinIcon(currencyIcon);

            // A plain level-up whose next record has a non-zero skillLevel, and whose cost the
            // ordinary coin balance covers in either currency branch, gets the new-skill title and
            // purple background instead.
            if (nextRecord != null && !isEvolution && nextRecord.skillLevel != 0 && coin >= lvCost) {
                evolveButton.setTitle(GameUtils.getText("text_new_skill"));
                evolveButton.showPurpleBackground();
            }
        }

        // Frame colour by star level: 1 default, 2 orange, 3 blue, 4 purple, and every other
        // value, including 5 and above, red.
        int starLevel = pet.starLevel;
        Drawable frame =
                skin.getDrawable(
                        starLevel == 1 ? "avatar_bg" :
                                starLevel == 2 ? "avatar_bg_orange" :
                                        starLevel == 3 ? "avatar_bg_blue" :
                                                starLevel == 4 ? "avatar_bg_purple" :
                                                        "avatar_bg_red"
                );
        avatar.setFrame(frame);
    }

    public LevelUpButton getEvolveButton() {
        return evolveButton;
    }

    /**
     * Clearing actions stops a pending fade, so its closing step, which posts code 1033 for the
     * evolve button, does not run after a hide.
     */
    public void hideLevelUp() {
        if (levelUpPopup != null) {
            levelUpPopup.clearActions();
            levelUpPopup.setVisible(false);
        }
    }

    /**
     * x and y must be in the same space as the rectangle UiUtils.getBounds returns; the result is
     * false whenever the popup is missing or hidden.
     */
    public boolean hitsLevelUp(float x, float y) {
        if (levelUpPopup != null && levelUpPopup.isVisible()) {
            Rectangle rect = UiUtils.getBounds(levelUpPopup);
            return rect.contains(x, y);
        }
        return false;
    }

    public void showLevelUp(long cost, Drawable coinIcon) {
        // Built once; its position is copied from the evolve button at creation, 210 pixels to its
        // left, so later layout changes do not move it.
        if (levelUpPopup == null) {
            levelUpPopup = new LevelUpButton() {
                @Override
                public boolean handleInput(InputEvent ev, int key) {
                    // Same click replay as the evolve button, without the DPAD_LEFT focus move.
                    if (key == Input.Keys.DPAD_CENTER || key == Input.Keys.ENTER) {
                        Array<EventListener> ls = SkillInfoPanel2.this.getListeners();
                        for (int i = 0; i < ls.size; i++) {
                            EventListener li = ls.get(i);
                            if (li instanceof ClickListener l) {
                                Rectangle bounds = UiUtils.getBounds(this);
                                InputEvent et = Pools.obtain(InputEvent.class);
                                et.setListenerActor(SkillInfoPanel2.this);
                                et.setStageX(bounds.x + bounds.width / 2);
                                et.setStageY(bounds.y + bounds.height / 2);
                                l.clicked(et, 0, 0);
                                Pools.free(et);
                            }
                        }
                        return true;
                    }
                    return super.handleInput(ev, key);
                }
            };
            levelUpPopup.setHighlighted(false);
            levelUpPopup.showYellowBackground();
            levelUpPopup.setTitle(GameUtils.getText("text_levelup") + " +10 ");
            levelUpPopup.setTitleColor(Color.WHITE);
            levelUpPopup.setSize(200, 80);
            levelUpPopup.setPosition(evolveButton.getX() - 210, evolveButton.getY());
            addActor(levelUpPopup);
        }
        // Clearing first lets a repeat call restart the timeline: full alpha, a 2 second hold, a 1
        // second fade, hide, then post 1033 with the evolve button. Calls less than 3 seconds
        // apart therefore keep the popup up.
        levelUpPopup.clearActions();
        levelUpPopup.setCoinIcon(coinIcon);
        levelUpPopup.setVisible(true);
        levelUpPopup.addAction(Actions.sequence(
                Actions.alpha(1f),
                Actions.delay(2f),
                Actions.fadeOut(1f, Interpolation.pow2In),
                Actions.hide(),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        ServiceLocator.get().getInstance(EventBus.class).post(1033, evolveButton);
                    }
                })
        ));
        levelUpPopup.setCost(GameUtils.formatCompactNumber(cost));
        // The popup itself is posted right away, before its fade begins.
        ServiceLocator.get().getInstance(EventBus.class).post(1033, levelUpPopup);
    }

    @Override
    public void layout() {
        super.layout();
        final float h = getHeight();
        // Runs after super.layout so the height is current; with height 120 and a 30-high label,
        // the label sits at y 77, its top 13 pixels below the panel top.
        farmingLabel.setPosition(0, h - farmingLabel.getHeight() - 13);
    }

    /**
     * Its DPAD_CENTER replay reads listeners from the enclosing panel instance but sets the panel
     * field as listener actor; in this file both are the same object.
     */
    class AvatarFrame extends Table implements Hittable {
        boolean highlighted;
        SkillInfoPanel2 panel;
        Image image;

        public AvatarFrame(SkillInfoPanel2 panel) {
            this.panel = panel;
            GameAssets ga = ServiceLocator.get().getInstance(GameAssets.class);
            Skin skin = ga.getSkin();

            setBackground(skin.getDrawable("avatar_bg"));

            add(image = new Image(skin.getDrawable("avatar_dragon_red"), Scaling.fit))
                    .expand()
                    .center()
                    .pad(2)
            ;

            UiUtils.registerHittable(this);
        }

        @Override
        public boolean handleInput(InputEvent ev, int key) {
            // DPAD_RIGHT moves focus to the panel's evolve button. A refused focus, ENTER and
            // every other key return false, unlike the buttons, which also accept ENTER.
            if (key == Input.Keys.DPAD_RIGHT) {
                if (ActorRemover.focusActor(panel.evolveButton)) {
                    return true;
                }
            } else if (key == Input.Keys.DPAD_CENTER) {
                Array<EventListener> ls = SkillInfoPanel2.this.getListeners();
                for (int i = 0; i < ls.size; i++) {
                    EventListener li = ls.get(i);
                    if (li instanceof ClickListener l) {
                        Rectangle bounds = UiUtils.getBounds(this);
                        InputEvent et = Pools.obtain(InputEvent.class);
                        et.setListenerActor(panel);
                        et.setStageX(bounds.x + bounds.width / 2);
                        et.setStageY(bounds.y + bounds.height / 2);
                        l.clicked(et, 0, 0);
                        Pools.free(et);
                    }
                }
                return true;
            }
            return false;
        }

        @Override
        public Rectangle getHitArea() {
            return UiUtils.getBounds(this);
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            if (highlighted) {
                // The highlight shader applies to everything this frame and its children draw, and
                // setting null afterwards puts the batch back on its default shader for later
                // actors.
                batch.setShader(Shaders.highlightShader);
                super.draw(batch, parentAlpha);
                batch.setShader(null);
            } else {
                super.draw(batch, parentAlpha);
            }
        }

        public void setFrame(Drawable frame) {
            setBackground(frame);
        }

        public void setDrawable(Drawable drawable) {
            // A null drawable hides the image and keeps its previous drawable.
            if (drawable == null) {
                image.setVisible(false);
            } else {
                image.setVisible(true);
                image.setDrawable(drawable);
            }
        }
    }

    /**
     * The first row has ten cells: a 50-pixel spacer, HP and attack values, an arrow icon, then HP
     * and attack gains. The second row's 20-pixel spacer plus the skill grid spanning nine columns
     * matches those ten.
     */
    private class StatsBar extends Table {
        Label hpValue;
        Label attackValue;
        Label attackGain;
        Label hpGain;
        Grid skillRow;

        public StatsBar() {
            GameAssets ga = ServiceLocator.get().getInstance(GameAssets.class);
            Skin skin = ga.getSkin();

            setBackground(UiUtils.wrapDrawable(skin.newDrawable("hpdmg_bg")));

            add().width(50);
            add(new Image(skin.getDrawable("hp"), Scaling.fit)).size(30);
            add(hpValue = new Label("1980", ga.getLabelStyle())).padLeft(5);
            hpValue.setFontScale(0.6f);
            add(new Image(skin.getDrawable("sword_icon"), Scaling.fit)).size(30).padLeft(20);
            add(attackValue = new Label("250", ga.getLabelStyle())).padLeft(5);
            attackValue.setFontScale(0.6f);

            add(new Image(skin.getDrawable("icon_lvadd1")))
                    .padLeft(50)
            ;

            add(new Image(skin.getDrawable("hp"), Scaling.fit)).size(30).padLeft(40);
            add(hpGain = new Label("+250", ga.getLabelStyle())).padLeft(5);
            hpGain.setFontScale(0.6f);
            add(new Image(skin.getDrawable("sword_icon"), Scaling.fit)).size(30).padLeft(20);
            // expandX with left alignment puts spare width after the last gain label.
            add(attackGain = new Label("+250", ga.getLabelStyle())).padLeft(5)
                    .expandX()
                    .left()
                    .padRight(10)
            ;
            attackGain.setFontScale(0.6f);

            row();

            // Twelve fixed slots; refresh hides those beyond the pet's skill count, so a pet with
            // more than twelve skills shows only its first twelve.
            skillRow = new Grid(1, 12);
            skillRow.setSpacing(10, 0);

            for (int i = 0; i < 12; i++) {
                StarIcon icon = new StarIcon(skin.getDrawable("sk_icon1"));
                icon.setLit(false);
                skillRow.addActor(icon);
            }

            add().width(20);
            add(skillRow)
                    .size(380, 32)
                    .left()
                    .colspan(9)
                    .padTop(5)
                    .expandX();
            ;
        }

        /**
         * Slot i shows skill allSkills[i] with its passive-skill icon and is lit when the active
         * list contains that entry's monsterId. For example, three skills, only the second of
         * which has its monsterId active, show slots 0 to 2, light slot 1 and hide slots 3 to 11.
         */
        public void refresh(PetTable3.PetInfo pet) {
            PetAbilityIndex index = ServiceLocator.get().getInstance(PetAbilityIndex.class);
            IntArray allSkills = index.getAllSkillIds(pet.id);
            IntArray active = index.getActiveSkillIds(pet.id);
            SaveProfile p = ServiceLocator.get().getInstance(SaveProfile.class);
            GameAssets ga = ServiceLocator.get().getInstance(GameAssets.class);
            Skin skin = ga.getSkin();

            Array<Actor> skillIcons = skillRow.getChildren();
            for (int i = 0; i < skillIcons.size; i++) {
                StarIcon icon = (StarIcon) skillIcons.get(i);
                if (i < allSkills.size) {
                    int skillId = allSkills.get(i);
                    MonsterTable2.Monster sk = p.passiveSkills.get(skillId);
                    icon.setDrawable(skin.getDrawable(sk.icon));
                    icon.setLit(active.contains(sk.monsterId));
                    icon.setVisible(true);
                } else {
                    icon.setVisible(false);
                }
            }
        }
    }

    /**
     * Unlit icons turn the ShaderImage shader on and drop to half alpha; lit icons draw without it
     * at full alpha.
     */
    private class StarIcon extends ShaderImage {
        private boolean lit;

        public StarIcon(Drawable drawable) {
            super(drawable, Scaling.fit);
        }

        public void setLit(boolean lit) {
            this.lit = lit;
            setUseShader(!lit);
            getColor().a = lit ? 1f : 0.5f;
        }
    }
}
