/*
 * Lists combo skills as one SkillCell per hero entry in a vertically scrolling table, with two
 * looping hero animations and a title strip placed by hand above it. refresh gives each row a
 * state: learned skills LEVEL, the first unlearned one PURCHASE, the next LOCKED, and rows after
 * that are hidden at zero height. The cells have no state applied until refresh runs. One
 * upgradeListener serves all cells and acts only when the press falls inside a cell's upgrade
 * button. It counts each fragment owned as 10 off the cost, charges the rest in diamonds, spends
 * the fragments, raises the level, posts an event and calls refresh again.
 */
package app.dialog;

import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import app.battle.DescText;
import app.battle.GameUtils;
import app.bounds.UiUtils;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.data.HeroTable;
import app.data.ItemTable;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.SaveProfile;
import app.game2.SkeletonRegistry;
import app.game2.SoundManager;
import app.ui.LevelUpButton;
import app.ui.ShaderActor;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;

import java.text.NumberFormat;
import java.util.Locale;

public class SkillDialog extends BaseDialog {
    ScrollPane scroll;
    /**
     * The hero actors and infoTable are added with addActor, outside the content layout, so their
     * places are set by hand.
     */
    ShaderActor leftHero;
    ShaderActor rightHero;
    Table infoTable;
    Table skillTable;
    DialogRouter parent;

    public SkillDialog(DialogRouter parent) {
        super(parent.getSkin());
        this.parent = parent;
        build();
    }

    private void build() {
        GameAssets ga = ServiceLocator.get().getInstance(GameAssets.class);
        final SaveProfile hgd = ServiceLocator.get().getInstance(SaveProfile.class);


        // The skill list is read once here; refresh pairs cells with the list by index, so its
        // order must stay the same between the two calls.
        Array<HeroTable.Hero> skills = hgd.twoPunchSkills.getHeroes();
        Table content = new Table();
        skillTable = new Table();
        skillTable.defaults().space(16).expandX().fillX();
        skillTable.padTop(10).padBottom(15);
        skillTable.top();

        // Each skill takes its own row, so cell index i in skillTable matches skill index i, which
        // refresh relies on.
        for (int i = 0; i < skills.size; i++) {
            HeroTable.Hero skill = skills.get(i);
            SkillDialog.SkillCell cell = new SkillDialog.SkillCell(skill);
            cell.addListener(upgradeListener);
            skillTable.add(cell);
            skillTable.row();
        }

        SkeletonRegistry sr = ServiceLocator.get().getInstance(SkeletonRegistry.class);
        // Each ShaderActor gets its own Skeleton and AnimationState built from the shared data,
        // and loops "idle" on track 0.
        AnimationStateData sd = sr.getAnimationState("hero_Alvis_gold");
        leftHero = new ShaderActor(ga.batchQueue, new Skeleton(sd.getSkeletonData()),
                new AnimationState(sd));
        leftHero.getStateMachine().setAnimation(0, "idle", true);
        leftHero.setPosition(80, 530);
        GameUtils.refreshWeaponIcons(leftHero.getModel());


        sd = sr.getAnimationState("Swordman_mangod");
        rightHero = new ShaderActor(ga.batchQueue, new Skeleton(sd.getSkeletonData()),
                new AnimationState(sd));
        // Flipped on X so the right hero is mirrored.
        rightHero.getModel().setFlipX(true);
        rightHero.getStateMachine().setAnimation(0, "idle", true);
        rightHero.setPosition(780, 535);

        GameUtils.refreshSwordIcons(rightHero.getModel());

        // Copies the region before flipping it horizontally, so the shared region used by the left
        // image stays as it is and the two decorations mirror each other.
        TextureRegion deco = new TextureRegion(Assets.getRegion("deco_s_skill"));
        deco.flip(true, false);
        infoTable = new Table();
        infoTable.defaults().space(8);
        infoTable.add(new Image(Assets.getDrawable("deco_s_skill")));
        Label infoLabel = new Label("绝世合击", ga.getLabelStyle());
        infoTable.add(infoLabel);

        // RGB values given as 0 to 255 and divided by 255 into the 0 to 1 range that Color uses.
        infoLabel.setColor(new Color(239 / 255f, 179 / 255f, 65 / 255f, 1));
        infoTable.add(new Image(new TextureRegionDrawable(deco)));

        // Packing now gives infoTable its width, which layout needs in order to centre it.
        infoTable.pack();
        content.add(scroll = new ScrollPane(skillTable)).expand().fill().height(400);
        scroll.setScrollingDisabled(true, false);
        // The top pad of 212 leaves room for the heroes and the title strip above the scroll pane.
        setContent(content, 212, 10, 0, 10);
        resetButtons();
        setPrefSize(860, 610);
        addActor(leftHero);
        addActor(rightHero);
        addActor(infoTable);
    }

    @Override
    protected void init() {
        // Set before super.init() so the value is already in place while the base class
        // initialises.
        closeDrawableName = "ic_close_white";
        super.init();
        // Wraps a new NinePatchDrawable built from the skin's one and uses it as this dialog's own
        // background.
        background = new NinePatchDrawable((NinePatchDrawable) Assets.getDrawable("s_skill_dialog_bg"));
        UiUtils.wrapDrawable(background);
        setBackground(background);

    }

    @Override
    public void layout() {
        // Runs after the base layout so the positions set here are not overridden. The close
        // button sits at (w - 90, h - 222). Example: with w 860 and an infoTable 300 wide, the
        // strip goes at x = 280, 200 below the top.
        super.layout();
        float x, y, w, h;
        w = getWidth();
        h = getHeight();

        if (closeButton != null) {
            closeButton.setPosition(w - 90, h - 222);
        }

        x = (w - infoTable.getWidth()) / 2;
        y = h - 200;
        infoTable.setPosition(x, y);
    }

    /**
     * Example: skills [A learned, B learned, C, D, E] in five cells give A and B LEVEL, C PURCHASE
     * and D LOCKED, then the loop breaks. shownCells is 4, because the count rises before the
     * state is chosen, so only E is hidden.
     */
    public void refresh() {
        SaveProfile hgd = ServiceLocator.get().getInstance(SaveProfile.class);
        Array<HeroTable.Hero> skills = hgd.twoPunchSkills.getHeroes();

        Array<Cell> cells = skillTable.getCells();
        boolean buttonSet = false;
        int shownCells = 0;
        for (int i = 0; i < skills.size && i < cells.size; i++) {
            HeroTable.Hero skill = skills.get(i);
            Cell cell = cells.get(i);
            // Height 140 is set again on each shown cell because an earlier refresh may have
            // collapsed it to 0.
            cell.height(140);
            SkillDialog.SkillCell sc = (SkillDialog.SkillCell) cell.getActor();
            sc.setVisible(true);
            shownCells++;

            if (hgd.userData.swman.hasPassiveSkill(skill.type)) {
                sc.setState(SkillDialog.SkillCell.LEVEL);
            } else {
                //user can only purchase the first available skill
                if (!buttonSet) {
                    sc.setState(SkillDialog.SkillCell.PURCHASE);
                    buttonSet = true;
                } else {
                    sc.setState(SkillDialog.SkillCell.LOCKED);
                    break;
                }
            }
        }

        // Hidden rows also get height 0, so they take up no room in the list.
        for (int i = shownCells; i < cells.size; i++) {
            Cell cell = cells.get(i);
            cell.getActor().setVisible(false);
            cell.height(0);
        }
    }

    /**
     * The field named level holds one of the three state constants, not a skill level.
     */
    private static class SkillCell extends Table {
        static final int LEVEL = 0;
        static final int PURCHASE = 1;
        static final int LOCKED = 2;
        HeroTable.Hero skill;
        int level;
        Label name;
        Label levelLabel;
        Label costLabel;
        Label descLabel;
        Image icon;
        Image mask;
        Image lock;
        LevelUpButton upgradeButton;
        Stack iconStack;

        public SkillCell(HeroTable.Hero d) {
            skill = d;
            GameAssets ga = ServiceLocator.get().getInstance(GameAssets.class);
            Skin skin = ga.getSkin();
            SaveProfile hgd = ServiceLocator.get().getInstance(SaveProfile.class);
            // The fragment item's sprite is shown beside the owned count label.
            ItemTable.Item costItem = hgd.items.get(d.fragmentId);

            setBackground(UiUtils.wrapDrawable(skin.newDrawable("s_skill_bg")));
            pad(10, 20, 10, 20);

            iconStack = new Stack();
            // The mask is stacked over the icon; the lock is added with addActor and centred over
            // the stack in layout.
            iconStack.add(icon = new Image(skin.getDrawable(d.icon), Scaling.fit));
            iconStack.add(mask = new Image(skin.getDrawable("mask_s_skill"), Scaling.fit));
            lock = new Image(skin.getDrawable("icon_lock"), Scaling.fit);
            // Packing gives the lock its preferred size, which layout uses to centre it.
            lock.pack();
            add(iconStack).pad(4, 0, 4, 14);

            Table midB = new Table();
            midB.defaults().space(5);

            midB.add(name = new Label(GameUtils.getText(d.name), ga.getLabelStyle()));
            name.setFontScale(0.8f);
            name.setColor(new Color(239 / 255f, 179 / 255f, 65 / 255f, 1));

            midB.add(levelLabel = new Label("初级", ga.getLabelStyle())).padLeft(5).expandX().left();
            levelLabel.setFontScale(0.8f);
            levelLabel.setColor(new Color(64 / 255f, 241 / 255f, 247 / 255f, 1));
            // The first row has five columns (name, level, filler, item icon, count), which the
            // description's colspan of 5 matches.
            midB.add().expandX();
            //set cost
            //item icon
            midB.add(new Image(skin.getDrawable(costItem.spriteName), Scaling.fit)).size(25);
            midB.add(costLabel = new Label("x 10", ga.getLabelStyle())).padLeft(4);
            costLabel.setFontScale(0.7f);

            midB.row();
            String text = DescText.twoPunchSkillDesc(d, 0);
            midB.add(descLabel = new Label(text, ga.getLabelStyle()))
                    .colspan(5).expandX().fillX().height(60);
            descLabel.setWrap(true);
            descLabel.setAlignment(Align.top | Align.left);
            descLabel.setFontScale(0.65f);

            add(midB).expandX().fillX().width(500);
            //upgrade button
            add(upgradeButton = new LevelUpButton() {
                @Override
                public boolean handleInput(InputEvent event, int keycode) {
                    // Keys other than CENTER and ENTER keep the button's normal handling.
                    if (keycode != Input.Keys.CENTER && keycode != Input.Keys.ENTER) {
                        return super.handleInput(event, keycode);
                    }
                    // Confirm keys fake a click. Each ClickListener on the parent cell gets a
                    // pooled event with the cell as listener actor and stage coordinates at the
                    // centre of this button. That makes upgradeListener's bounds check pass. The
                    // event goes back to the pool afterwards, and true marks the key as used.
                    Array<EventListener> listeners = SkillCell.this.getListeners();
                    for (int i = 0; i < listeners.size; i++) {
                        EventListener l = listeners.get(i);
                        if (l instanceof ClickListener) {
                            Rectangle hitArea = UiUtils.getBounds(this);
                            InputEvent touchEvent = Pools.obtain(InputEvent.class);
                            touchEvent.setListenerActor(SkillCell.this);
                            touchEvent.setStageX(hitArea.x + hitArea.width / 2);
                            touchEvent.setStageY(hitArea.y + hitArea.height / 2);
                            ((ClickListener) l).clicked(touchEvent, 0, 0);
                            Pools.free(touchEvent);
                        }
                    }
                    return true;
                }
            }).size(140, 80).center().padLeft(20).padRight(10);
            upgradeButton.setCoinIcon(skin.getDrawable("diamond_pink"));

            addActor(lock);
        }

        private void updateView() {
            final SaveProfile hgd = ServiceLocator.get().getInstance(SaveProfile.class);
            // costLabel shows the number of fragments owned, not a price.
            int count = hgd.userData.getItemCount(skill.fragmentId);

            String text;
            int cost;
            costLabel.setText(String.format("x %d", count));

            switch (level) {
                case SkillCell.LEVEL:
                    int skillLevel = hgd.userData.swman.getPassiveSkillLevel(skill.type);
                    // Each fragment counts as 10 off the level cost, clamped at 0. Example: a cost
                    // of 120 with 5 fragments gives 70; with 15 fragments it gives -30, shown as
                    // 0.
                    cost = skill.levelupCosts[skillLevel].get() - count * 10;
                    cost = Math.max(0, cost);
                    text = DescText.twoPunchSkillDesc(skill, Math.max(0, skillLevel));
                    descLabel.setText(text);
                    // The button shows only while the level is below the last cost index. Example:
                    // with five costs, levels 0 to 3 show it and level 4 hides it.
                    if (skillLevel < skill.levelupCosts.length - 1) {
                        upgradeButton.setVisible(true);
                        upgradeButton.setTitle(GameUtils.getText("text_levelup"));
                        upgradeButton.setCost(GameUtils.formatNumberUS(cost));
                    } else {
                        upgradeButton.setVisible(false);
                    }
                    mask.setVisible(false);
                    lock.setVisible(false);
                    levelLabel.setVisible(true);
                    levelLabel.setText(DescText.gradeText(skillLevel));
                    break;
                case SkillCell.PURCHASE:
                    cost = skill.levelupCosts[0].get() - count * 10;
                    cost = Math.max(0, cost);
                    text = DescText.twoPunchSkillDesc(skill, 0);
                    descLabel.setText(text);
                    upgradeButton.setVisible(true);
                    upgradeButton.setTitle(GameUtils.getText("text_learn"));
                    mask.setVisible(true);
                    lock.setVisible(false);
                    levelLabel.setVisible(false);
                    // Formats with US grouping, so 1200 is shown as "1,200".
                    upgradeButton.setCost(NumberFormat.getInstance(Locale.US).format(cost));
                    break;
                case SkillCell.LOCKED:
                    // Locked rows hide the skill text and button and show the mask and lock
                    // together.
                    descLabel.setText(GameUtils.getText("tip_unknown_question"));
                    upgradeButton.setVisible(false);
                    mask.setVisible(true);
                    lock.setVisible(true);
                    levelLabel.setVisible(false);
                    break;

            }
        }

        /**
         * Stores the state and redraws right away.
         */
        public void setState(int level) {
            this.level = level;
            updateView();
        }

        public void layout() {
            // Runs after super.layout so the icon stack has its final bounds. Example: a stack at
            // x 20, 100 wide, with a lock 40 wide puts the lock at x 50.
            super.layout();
            float x, y, w, h;
            x = iconStack.getX();
            y = iconStack.getY();
            w = iconStack.getWidth();
            h = iconStack.getHeight();

            x = x + (w - lock.getWidth()) / 2;
            y = y + (h - lock.getHeight()) / 2;

            lock.setPosition(x, y);
        }
    }

    /**
     * Fires on any click on a cell, whether from touch or from the keyboard path in the button.
     */
    ClickListener upgradeListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            SkillDialog.SkillCell sc = (SkillDialog.SkillCell) event.getListenerActor();
            Rectangle hitArea = UiUtils.getBounds(sc.upgradeButton);
            // Only presses whose stage point lies inside this cell's upgrade button bounds do
            // anything.
            if (hitArea.contains(event.getStageX(), event.getStageY())) {
                HeroTable.Hero skill = sc.skill;
                final SaveProfile hgd = ServiceLocator.get().getInstance(SaveProfile.class);
                int count = hgd.userData.getItemCount(skill.fragmentId);

                int skillLevel = hgd.userData.swman.getPassiveSkillLevel(skill.type);
                skillLevel = Math.max(0, skillLevel);
                int cost = skill.levelupCosts[skillLevel].get() - count * 10;
                cost = Math.max(0, cost);
                // Works out how many fragments the discount used. Example: a base of 120 with 5
                // fragments gives cost 70 and removes 5; with 20 fragments it gives cost 0 and
                // removes 12, leaving 8.
                int removeCount = (skill.levelupCosts[skillLevel].get() - cost) / 10;
                SoundManager sm = ServiceLocator.get().getInstance(SoundManager.class);
                // The click sound plays before the check, whether or not the upgrade goes through.
                sm.playClick();
                // The && short-circuits, so diamonds are not spent on a maxed skill, and fragments
                // are spent only after the diamond charge succeeds. Both a maxed skill and a
                // failed charge end in the pink diamond purchase.
                if (!hgd.userData.swman.isMaxed(skill) && hgd.userData.spendDiamondOn(cost, 3)) {
                    hgd.userData.spendItem(skill.fragmentId, removeCount);
                    hgd.userData.swman.incrementPassive(skill);
                    //trigger event
                    ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
                    //update
                    sm.playSound("sfx_upgrade_two_punch_skill.mp3");
                    // Refreshing again recomputes every row, so the next unlearned skill can move
                    // from LOCKED to PURCHASE.
                    refresh();
                } else {
                    parent.showPinkDiamondPurchase();
                }
            }
        }
    };
}
