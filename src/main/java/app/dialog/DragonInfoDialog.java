/*
 * Builds and updates a dialog about the assistant dragon. It shows an animated Spine figure with
 * placeholder stats, a button that switches whether the dragon goes into battle, the pet whose
 * contract it copies, and a scrollable list of its skills with unlock buttons. build() creates the
 * widget tree once from skin drawables and the SaveProfile's skill entries. refresh() later
 * rereads the SaveProfile and pushes its state into the copy-target section, the battle button and
 * every skill row. Unlock and toggle clicks write to the SaveProfile, call the outer refresh(),
 * and post numbered events on the EventBus.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;

import java.text.NumberFormat;
import java.util.Locale;

import app.battle.GameUtils;
import app.bounds.UiUtils;
import app.data.AvatarTable;
import app.data.PetTable3;
import app.data.UnlockTable;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.SaveProfile;
import app.game2.SkeletonRegistry;
import app.game2.SoundManager;
import app.hit.ImageWidget;
import app.hit.StyledButton;
import app.hit.TextButtonWidget;
import app.ui.LevelUpButton;
import app.ui.ShaderActor;
import app.core.EventBus;
import app.core.ServiceLocator;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import app.ui4.Grid;

/**
 * The DialogRouter supplies the skin and opens the pick, confirm and shortage dialogs. The
 * copy-target section shows placeholder text until refresh() is first called; skill rows get their
 * state during build().
 */
public class DragonInfoDialog extends BaseDialog {


    ScrollPane scroll;
    /**
     * Row for the skill with id 5. It is held apart from skillRows, so refresh() updates it with
     * its own call.
     */
    BonusSkillRowHolder bonusSkillRow;

    /**
     * Matched by identity in clickListener to tell its clicks from battleButton's.
     */
    TextButtonWidget copyButton;

    Container<Image> avatarContainer;
    TalentHeader talentHeader;
    ShaderActor dragonActor;
    BattleToggleButton battleButton;
    Label targetLabel, descLabel;
    DialogRouter host;
    /**
     * One row per skill other than id 5, in the iteration order of the profile's entry map.
     * refresh() walks this list.
     */
    Array<SkillItemRow> skillRows = new Array<>();

    public DragonInfoDialog(DialogRouter host) {
        super(host.getSkin());
        this.host = host;

        build();
    }

    /**
     * Builds two stacked parts into content: a fixed 150-high top bar (t1) and a 360-high scroll
     * pane over t2. t2 holds the talent header, the copy-target row, the skill rows and, last, the
     * bonus row. Every value read from the profile here can change later; refresh() rewrites it.
     */
    private void build() {
        GameAssets res = ServiceLocator.get().getInstance(GameAssets.class);


        Table content = new Table();



        Table t1 = new Table();
        t1.setBackground(UiUtils.wrapDrawable(skin.newDrawable("hero_info_bg")));

        SkeletonRegistry skeletonRegistry = ServiceLocator.get().getInstance(SkeletonRegistry.class);
        // The animation data is looked up by skeleton name. The Skeleton takes its data from it,
        // and the AnimationState drives it inside the ShaderActor, which draws through the asset
        // batch queue.
        AnimationStateData ac = skeletonRegistry.getAnimationState("Butterfly_dragon");
        Skeleton renderer = new Skeleton(ac.getSkeletonData());
        dragonActor = new ShaderActor(res.batchQueue, renderer, new AnimationState(ac));
        AnimationState controller = dragonActor.getStateMachine();
        // Track 0 loops "idle" from the moment the dialog is built, with no other animation
        // queued.
        controller.setAnimation(0, "idle", true);
        dragonActor.setOffset(60, 53);

        VerticalGroup endGroup = new VerticalGroup();
        endGroup.space(10);
        endGroup.left();

        Label nameLabel = new Label(GameUtils.getText("pet_name_nana"), res.getLabelStyle());
        endGroup.addActor(nameLabel);
        nameLabel.setFontScale(0.8f);
        nameLabel.setColor(Color.valueOf("bf87da"));

        // The level line always shows the "unknown" text; nothing in this class changes it.
        Label label = new Label(GameUtils.getText("tip_level_unknown"), res.getLabelStyle());
        endGroup.addActor(label);
        label.setFontScale(0.8f);



        // One row of four fixed small stars, spaced 5 apart horizontally; no profile value changes
        // their count.
        Grid starGrids = new Grid(1, 4);
        starGrids.setSpacing(5, 0);
        for(int i = 0; i < 4; ++i){
            Image star = new Image(skin.getDrawable("ic_star_small"));
            starGrids.addActor(star);
        }

        endGroup.addActor(starGrids);



        // Two-column stats table: icon cells of 25 and value labels. The hp, damage and crit
        // labels hold " ???? " and are never rewritten by this class.
        Table table1 = new Table();
        table1.pad(10);
        table1.setBackground(UiUtils.wrapDrawable(skin.newDrawable("frame_bg3")));
        table1.defaults().space(5).expandX().center();
        Image iconHp = new Image(skin.getDrawable("hp"), Scaling.fit);
        table1.add(iconHp).size(25);
        Label hpValue = new Label(" ???? ", res.getLabelStyle());
        table1.add(hpValue);
        hpValue.setFontScale(0.8f);
        table1.row();

        Image iconDamge = new Image(skin.getDrawable("sword_icon"), Scaling.fit);
        table1.add(iconDamge).size(25);
        Label damageLabel = new Label(" ???? ", res.getLabelStyle());
        table1.add(damageLabel);
        damageLabel.setFontScale(0.8f);

        table1.row();

        Image cirhitIcon = new Image(skin.getDrawable("ic_cirhit_dmg"), Scaling.fit);
        table1.add(cirhitIcon).size(25);
        Label cirhitLabel = new Label(" ???? ", res.getLabelStyle());
        table1.add(cirhitLabel);
        cirhitLabel.setFontScale(0.8f);

        // Shared style whose up drawable becomes battleButton's "in battle" look. copyButton takes
        // a copy of it, so a later change to ts.up does not reach the copy button.
        TextButton.TextButtonStyle ts = new TextButton.TextButtonStyle();
        ts.up = UiUtils.wrapDrawable(skin.newDrawable("btn_lv_up"));
        ts.font = res.getGeneratedFont();

        // Starts with the "in battle" text. refresh() then sets the true state from
        // userData.assistantBattle.
        battleButton = new BattleToggleButton(
                GameUtils.getText("text_in_battle"), ts,
                UiUtils.wrapDrawable(skin.newDrawable("btn_bg_purple")));

        // One listener serves both this button and copyButton and tells them apart by the listener
        // actor.
        battleButton.addListener(clickListener);

        // Top bar, left to right: the dragon actor at 120x106, name/level/stars, the stats table
        // (200 wide, the only cell that expands), then the 220x100 battle button.
        t1.add(dragonActor).size(120, 106).padLeft(30);
        t1.add(endGroup).padLeft(20).padRight(20);
        t1.add(table1).expandX().center().width(200).padTop(15).padBottom(15);
        t1.add(battleButton).padLeft(40).padRight(40).size(220, 100);

        talentHeader = new TalentHeader();

        Table titleBg = new Table();
        titleBg.setBackground(UiUtils.wrapDrawable(skin.newDrawable("skill_info_bg")));

        // Placeholder avatar. refresh() swaps its drawable for the copied pet's avatar, or hides
        // it when there is none.
        avatarContainer = new Container<>(new Image(skin.getDrawable("avatar_dragon_red")));
        avatarContainer.size(80).pad(10);
        avatarContainer.setBackground(UiUtils.wrapDrawable(skin.newDrawable("bg_road_avatar_bg")));


        titleBg.add(avatarContainer).pad(5).size(110).padLeft(25);
        Table tx = new Table();
        // targetLabel and descLabel are assigned inside the add calls. refresh() rewrites both in
        // either branch.
        tx.add(targetLabel = new Label(GameUtils.getText("text_copy_target"), res.getLabelStyle())).left();
        tx.row();
        tx.add(descLabel = new Label("", res.getLabelStyle())).size(430, 76).padTop(6);
        descLabel.setFontScale(0.7f);
        descLabel.setWrap(true);
        descLabel.setAlignment(Align.topLeft);
        titleBg.add(tx).top().padLeft(10).padTop(5).expand().fill().left();

        copyButton = new TextButtonWidget(GameUtils.getText("text_copy"), new TextButton.TextButtonStyle(ts));

        titleBg.add(copyButton).size(150, 90).padRight(40).padLeft(20);
        copyButton.addListener(clickListener);

        content.defaults().expandX().fillX().space(8);
        content.add(t1).height(150);
        content.row();

        // Scrollable part. Its defaults make each row fill the width, and top() keeps the rows
        // stacked from the top when they are shorter than the pane.
        Table t2 = new Table();
        t2.defaults().expandX().fillX().space(8);
        t2.top();

        t2.add(talentHeader).height(140);
        t2.row();

        t2.add(titleBg).height(150);

        t2.row();



        // Rows are built from the profile's current skill entries. Their lock state is read now
        // and again on each refresh().
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
        // The skill with id 5 gets its own row with a level bar below the others
        for(UnlockTable.UnlockInfo skill : profile.nanaSkills.getEntries().values()){
            if(skill.id == 5){
                continue;
            }
            // Each row gets its skill before it is added; setSkill sets icon, texts, lock icon and
            // unlock cost at once.
            SkillItemRow row = new SkillItemRow();
            row.setSkill(skill);

            t2.add(row).height(140);
            t2.row();

            skillRows.add(row);
        }

        {
            // Added after the loop, so it is always the last row. It is 150 high instead of 140 to
            // make room for the level bar.
            bonusSkillRow = new BonusSkillRowHolder();
            UnlockTable.UnlockInfo skill = profile.nanaSkills.get(5);
            bonusSkillRow.setSkill(skill);

            t2.add(bonusSkillRow).height(150);
            t2.row();
        }


        // Only t2 scrolls; the top bar t1 stays in place above it.
        scroll = new ScrollPane(t2);
        content.add(scroll).height(360);

        setContent(content, 80, 30, 4, 30);

        resetButtons();

        setPrefSize(600, 560);

        setTitle(GameUtils.getText("title_dragon_infomation"));
    }


    /**
     * Rereads the SaveProfile and updates the copy target, the battle button and every skill row.
     * Unlock callbacks call it after a purchase, and the battle toggle calls it after flipping the
     * flag.
     */
    public void refresh(){
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
        // userData.assistant holds the id of the pet being copied. getPet may return null, and
        // that case takes the else branch below.
        int targetId = profile.userData.assistant;
        PetTable3.PetInfo record = profile.pets.getPet(targetId);
        Image avatar = avatarContainer.getActor();
        battleButton.setBattleState(profile.userData.assistantBattle);
        // The pet is shown only when it has a level, or when unlockAllPets is set; a found but
        // unlevelled pet otherwise falls to the placeholder texts.
        if(record != null && (record.hasLevel() || profile.userData.unlockAllPets)){
            PetTable3.PetRecord current = record.getCurrentRecord();
            // Without a current record the first one is shown
            if(current == null){
                current = record.records.get(0);
            }
            avatar.setVisible(true);
            // The avatar name comes from the current record's rewardDrop, looked up in the
            // profile's resources table.
            AvatarTable.AvatarInfo avatarInfo = profile.resources.get(current.rewardDrop);
            avatar.setDrawable(skin.getDrawable(avatarInfo.avatar));

            targetLabel.setText(GameUtils.getText(record.contractName));
            // The contract name is shown twice: plainly as the target label, and colorized inside
            // the formatted description.
            descLabel.setText(GameUtils.formatText("tip_name_contract_skill_desc", UiUtils.colorize(GameUtils.getText(record.contractName))));
        } else {
            avatar.setVisible(false);
            targetLabel.setText(GameUtils.getText("text_copy_target"));
            descLabel.setText(GameUtils.getText("text_copy_not_target"));
        }

        {
            // Each row reruns setSkill with its stored skill, so rows unlocked elsewhere change
            // from locked to unlocked here.
            for(int j = 0; j < skillRows.size; ++j){
                skillRows.get(j).refresh();
            }
        }

        bonusSkillRow.refresh();
    }

    /**
     * Plays the click sound for any click, then acts by which button received it.
     */
    ClickListener clickListener = new ClickListener(){
        @Override
        public void clicked(InputEvent event, float x, float y) {
            Actor listener = event.getListenerActor();

            ServiceLocator.get().getInstance(SoundManager.class).playClick();

            if(listener == copyButton){
                host.showDragonPick(-1);
            } else if(listener == battleButton){
                SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
                // Flips the stored flag. refresh() then redraws the battle button, and the home
                // screen is refreshed only when the router holds one.
                profile.userData.assistantBattle = !profile.userData.assistantBattle;
                refresh();

                GameScreen screen = host.homeDialog;
                if(screen != null){
                    screen.refreshAll();
                }
            }

        }
    };

    /**
     * Fixed header with the talent icon, title and description. None of its text depends on the
     * profile. Its corner badge is placed by hand in layout().
     */
    private class TalentHeader extends Table {

        Label titleLabel;

        Label descLabel;
        public TalentHeader(){
            GameAssets res = ServiceLocator.get().getInstance(GameAssets.class);
            Skin skin = res.getSkin();
            setBackground(UiUtils.wrapDrawable(skin.newDrawable("skill_info_bg")));

            Image icon = new Image(skin.getDrawable("tk_icon11"));
            add(icon).pad(10).size(98).padLeft(30);

            Table table = new Table();

            titleLabel = new Label(GameUtils.getText("text_copy_contract"), res.getLabelStyle());
            table.add(titleLabel);
            titleLabel.setFontScale(0.9f);

            // An empty expanding cell beside the title pushes the title to the left of its row.
            table.add().expandX().left().padLeft(10);

            table.row();

            descLabel = new Label(GameUtils.getText("tip_nana_skill_desc"), res.getLabelStyle());

            table.add(descLabel).width(610).height(70).colspan(2).left().padTop(5);
            descLabel.setAlignment(Align.topLeft);
            descLabel.setWrap(true);
            descLabel.setFontScale(0.7f);

            add(table).padLeft(20).expandX().fillX();


            // The badge gets its own style. Skin.newDrawable returns a new drawable, so the
            // padding set on its background does not change the skin's shared "talnet_skill_deco".
            Label.LabelStyle labelStyle = new Label.LabelStyle(
                    res.getGeneratedFont(), Color.WHITE
            );
            labelStyle.background = skin.newDrawable("talnet_skill_deco");
            labelStyle.background.setLeftWidth(18);
            labelStyle.background.setRightWidth(10);
            labelStyle.background.setTopHeight(6);
            labelStyle.background.setBottomHeight(6);

            labelStyle.fontColor = Color.valueOf("f7cc1f");

            talnetLabel = new Label(GameUtils.getText("text_talent_skill"), labelStyle);
            talnetLabel.setSize(190, 24);
            talnetLabel.setFontScale(0.7f);
            // Added as a plain child, not a cell, so the Table does not position it; layout()
            // does.
            addActor(talnetLabel);
        }

        Label talnetLabel;
        @Override
        public void layout() {
            super.layout();
            // Top-right corner, 18 below the top edge. Example: a 700x140 header with the 190x24
            // badge puts it at x 510, y 98.
            talnetLabel.setPosition(getWidth() - talnetLabel.getWidth(), getHeight() - talnetLabel.getHeight() - 18);
        }
    }

    /**
     * TextButtonWidget that swaps its up drawable and text between the in-battle and out-of-battle
     * looks.
     */
    private class BattleToggleButton extends TextButtonWidget {
        Drawable upDrawable;
        Drawable outDrawable;
        public BattleToggleButton(String text, TextButton.TextButtonStyle style, Drawable outDrawable) {
            super(text, style);
            // The style's original up drawable is kept as the in-battle look before setBattleState
            // starts replacing style.up.
            this.upDrawable = style.up;
            this.outDrawable = outDrawable;
        }

        public void setBattleState(boolean battleState){
            // Changes the style object in place. Example: false gives the purple background and
            // the "text_out_battle" text; true restores the saved drawable.
            getStyle().up = battleState ? upDrawable : outDrawable;
            setText(GameUtils.getText(battleState ? "text_in_battle" : "text_out_battle"));
        }
    }

    /**
     * One skill row: icon, name, description, and either an unlock button (locked) or nothing. The
     * skill with id 2 also gets an on/off toggle. All state comes from setSkill.
     */
    private class SkillItemRow extends Table {
        Image icon;
        Label nameLabel;

        Label descLabel;

        LevelUpButton unlockButton;

        StyledButton toggle;
        Image lockIcon;

        /**
         * Set by setSkill. The click listeners read it when clicked, not when created.
         */
        UnlockTable.UnlockInfo skill;

        public SkillItemRow(){
            GameAssets res = ServiceLocator.get().getInstance(GameAssets.class);
            Skin skin = res.getSkin();
            setBackground(UiUtils.wrapDrawable(skin.newDrawable("skill_info_bg")));

            icon = new Image(skin.getDrawable("avatar_dragon_red"));
            add(icon).pad(10, 25, 10, 0);

            Table nameGroup = new Table();
            TextButton.TextButtonStyle ts = new TextButton.TextButtonStyle();
            ts.up = UiUtils.wrapDrawable(skin.newDrawable("btn_lv_up"));
            ts.font = res.getGeneratedFont();

            nameLabel = new Label(GameUtils.getText("text_copy_target"), res.getLabelStyle());
            nameGroup.add(nameLabel).left();
            nameGroup.row();
            descLabel = new Label("", res.getLabelStyle());
            nameGroup.add(descLabel).size(420, 76).padTop(6);
            descLabel.setFontScale(0.7f);
            descLabel.setWrap(true);
            descLabel.setAlignment(Align.topLeft);


            add(nameGroup).top().padTop(5).expand().fill().left();


            unlockButton = new LevelUpButton();
            add(unlockButton).size(150, 90).padRight(30).padLeft(10);
            unlockButton.setCoinIcon(skin.getDrawable("fragment_golden"));
            unlockButton.setTitle(GameUtils.getText("text_unlock"));
            unlockButton.showPurpleBackground();


            // Chooses the payment path. With a zero fragment cost and a diamond price, it pays in
            // diamonds. With enough fragments, it pays in fragments. Otherwise it offers diamonds
            // if there is a diamond price, or else shows the fragment balance.
            unlockButton.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    SaveProfile userProfile = ServiceLocator.get().getInstance(SaveProfile.class);
                    int golden = userProfile.userData.getFragmentCounter();
                    SoundManager soundMgr = ServiceLocator.get().getInstance(SoundManager.class);
                    soundMgr.playClick();
                    // Example: unlockFragment 0 and unlockDiamond 50 always take this path,
                    // whatever the fragment count.
                    if(skill.unlockFragment == 0 && skill.unlockDiamond > 0){
                        final int diamond = skill.unlockDiamond;
                        host.showConfirm(
                                GameUtils.formatText("tip_spend_diamond_unlock_something",
                                        diamond,
                                        GameUtils.getText(skill.name)), new Runnable() {
                            @Override
                            public void run() {
                                // The spend is tried only after the user confirms. On success the
                                // skill is unlocked, the whole dialog refreshes, and events 1016
                                // and 1007 are posted; on failure the diamond-shortage dialog
                                // opens.
                                if(userProfile.userData.spendDiamondOn(skill.unlockDiamond, 9) == true){
                                    userProfile.userData.unlockSkill(skill);
                                    DragonInfoDialog.this.refresh();

                                    ServiceLocator.get().getInstance(EventBus.class).post(1016, null);

                                    ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_upgrade_artifact.mp3");
                                    ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
                                } else {
                                    host.showDiamondShortage();
                                }
                            }
                        });

                    } else if(golden >= skill.unlockFragment){

                        // Fragment path. The balance is checked again when the confirm runs
                        // through spendFragment's result; if that is false, nothing happens and no
                        // message is shown.
                        host.showConfirm(
                                GameUtils.formatText("tip_unlock_something",
                                    GameUtils.getText(skill.name)), new Runnable() {
                            @Override
                            public void run() {
                                if(userProfile.userData.spendFragment(skill.unlockFragment)){
                                    userProfile.userData.unlockSkill(skill);
                                    DragonInfoDialog.this.refresh();

                                    ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
                                    ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_upgrade_artifact.mp3");
                                    ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
                                }
                            }
                        });


                    } else {
                        // Example: unlockFragment 30, golden 12. With unlockDiamond 50 it offers a
                        // 50-diamond unlock; with unlockDiamond 0 it only shows the 12-fragment
                        // balance on the HUD and returns.
                        int diamond = skill.unlockDiamond;
                        if(diamond <= 0){
                            host.getApp().getHud().showTextColored(GameUtils.formatText("tip_your_golden_fragment", golden), Color.WHITE);
                            return;
                        }
                        host.showConfirm(
                                GameUtils.formatText("tip_fragment_noenough",
                                        diamond), new Runnable() {
                                    @Override
                                    public void run() {
                                        if(userProfile.userData.spendDiamondOn(skill.unlockDiamond, 9) == true){
                                            userProfile.userData.unlockSkill(skill);
                                            DragonInfoDialog.this.refresh();

                                            ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
                                            ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_upgrade_artifact.mp3");
                                            ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
                                        } else {
                                            host.showDiamondShortage();
                                        }
                                    }
                                });
                    }
                }
            });

            // ButtonStyle(up, down, checked): off is the unchecked look and on is the checked
            // look; there is no pressed drawable.
            Button.ButtonStyle toggleStyle = new Button.ButtonStyle(
                    skin.getDrawable("toggle_off"),
                    null,
                    skin.getDrawable("toggle_on")
            );
            toggle = new StyledButton(toggleStyle);
            // pack() sizes the toggle to its drawable for the manual placement in layout(). It
            // stays hidden until setSkill shows it.
            toggle.pack();
            toggle.setVisible(false);
            toggle.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Guards clicks that arrive before setSkill has given the row a skill.
                    if(skill == null) return;
                    boolean checked = toggle.isChecked();
                    ServiceLocator.get().getInstance(SoundManager.class).playClick();

                    // Checked means the skill is active; the profile keeps the ids of switched-off skills
                    SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
                    if(checked == true){
                        profile.userData.naLks.removeValue(skill.id);
                    } else {
                        // The contains check keeps an id from being added twice to the
                        // switched-off list.
                        if(profile.userData.naLks.contains(skill.id)){
                            return;
                        }
                        profile.userData.naLks.add(skill.id);
                    }

                    // Event 1007 is posted after any change to the switched-off list.
                    ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
                }
            });

            // Plain child, placed by layout() instead of by a table cell.
            addActor(toggle);
        }

        /**
         * Stores the skill and redraws the row from the profile. Called once by the builder and
         * again by each refresh().
         */
        public void setSkill(UnlockTable.UnlockInfo skill){
            GameAssets res = ServiceLocator.get().getInstance(GameAssets.class);
            Skin skin = res.getSkin();
            SaveProfile userProfile = ServiceLocator.get().getInstance(SaveProfile.class);
            this.skill = skill;
            icon.setDrawable(skin.getDrawable(skill.icon));
            nameLabel.setText(GameUtils.getText(skill.name));
            descLabel.setText(GameUtils.getText(skill.desc));

            // Unlocked: hide the lock icon and unlock button and show white texts.
            if(userProfile.userData.hasNanSk(skill.id) == true){
                if(lockIcon != null){
                    lockIcon.setVisible(false);
                }
                unlockButton.setVisible(false);
                nameLabel.setColor(Color.WHITE);
                descLabel.setColor(Color.WHITE);

                // Only the skill with id 2 can be switched on and off
                if(skill.id == 2){
                    toggle.setVisible(true);
                    // Checked exactly when the id is absent from the switched-off list, matching
                    // how the toggle listener writes it.
                    toggle.setChecked( !userProfile.userData.naLks.contains(skill.id));
                } else {
                    toggle.setVisible(false);
                }
            } else {
                toggle.setVisible(false);
                nameLabel.setColor(Color.GRAY);
                descLabel.setColor(Color.GRAY);
                // The lock icon is created once, on the first locked show, and only hidden after
                // that.
                if(lockIcon == null){
                    lockIcon = new Image(skin.getDrawable("icon_lock"));
                    lockIcon.pack();
                    addActor(lockIcon);
                }
                lockIcon.setVisible(true);
                unlockButton.setVisible(true);
                // Fragments are used whenever their cost is above 0, otherwise diamonds. Example:
                // fragment 0, diamond 1200 shows the diamond icon and "x 1,200", grouped by the US
                // number format.
                unlockButton.setCoinIcon(skin.getDrawable(skill.unlockFragment > 0 ? "fragment_golden" : "diamond"));
                unlockButton.setCost("x " + NumberFormat.getInstance(Locale.US).format( (long) (skill.unlockFragment > 0 ? skill.unlockFragment : skill.unlockDiamond)));
            }
        }

        /**
         * Redraws from the stored skill. This needs setSkill to have run once, as build() does.
         */
        public void refresh(){
            setSkill(skill);
        }

        @Override
        public void layout() {
            super.layout();
            // Centres the lock icon on the skill icon after the table lays out. Example: icon
            // 100x100 at (25, 20) with a 40x40 lock puts it at (55, 50).
            if(lockIcon != null && lockIcon.isVisible()){
                lockIcon.setPosition(icon.getX() + (icon.getWidth() - lockIcon.getWidth())/2,
                        icon.getY() + (icon.getHeight() - lockIcon.getHeight()) / 2
                );
            }

            if(toggle.isVisible()){
                // 80 in from the right edge and centred vertically. Only checked while the toggle
                // is visible, that is, for the id 2 skill once it is unlocked.
                toggle.setPosition(getWidth() - toggle.getWidth() - 80, (getHeight() - toggle.getHeight()) / 2);
            }
        }
    }


    /**
     * Row for the skill with id 5. It adds a level label and an experience bar, shown only once
     * the skill is unlocked, and has its own unlock flow.
     */
    private class BonusSkillRowHolder extends Table {
        Image icon;
        Label nameLabel;

        Label descLabel;


        Label levelLabel;
        LevelUpButton unlockButton;
        Image lockIcon;
        ProgressBar progressBar;
        Label progressLabel;

        UnlockTable.UnlockInfo skill;
        public BonusSkillRowHolder(){
            GameAssets res = ServiceLocator.get().getInstance(GameAssets.class);
            Skin skin = res.getSkin();
            setBackground(UiUtils.wrapDrawable(skin.newDrawable("skill_info_bg")));

            icon = new ImageWidget(skin.getDrawable("avatar_dragon_red"));
            add(icon).pad(10, 25, 10, 0);

            Table nameGroup = new Table();
            TextButton.TextButtonStyle ts = new TextButton.TextButtonStyle();
            ts.up = UiUtils.wrapDrawable(skin.newDrawable("btn_lv_up"));
            ts.font = res.getGeneratedFont();


            nameLabel = new Label(GameUtils.getText("text_copy_target"), res.getLabelStyle());
            nameGroup.add(nameLabel).left();

            // Placeholder level text; setSkill replaces it when the skill is unlocked.
            levelLabel = new Label(GameUtils.formatText("tip_lv", 10), res.getLabelStyle());
            nameGroup.add(levelLabel).padLeft(3).expandX().left().bottom();
            levelLabel.setFontScale(0.7f);

            nameGroup.row();
            descLabel = new Label("", res.getLabelStyle());
            nameGroup.add(descLabel).width(400).padTop(8).colspan(2);
            descLabel.setFontScale(0.7f);
            nameGroup.row();


            descLabel.setWrap(true);
            descLabel.setAlignment(Align.topLeft);


            // The stacked label sits over the bar. setSkill writes bar values as percentages of
            // the current level, and 50 is only the starting value.
            progressBar = GameUtils.createProgressBar("spbar_bg", "spbar_fg");
            Label.LabelStyle labelStyle2 = new Label.LabelStyle(res.getSysSmallFont(), Color.WHITE);
            progressLabel = new Label("100/100", labelStyle2);
            nameGroup.stack(progressBar, progressLabel).colspan(2).expandX().width(380).left().padTop(6);
            progressLabel.setAlignment(Align.center);
            progressLabel.setFontScale(0.8f);
            progressBar.setValue(50);
            progressBar.getStyle().background.setMinHeight(10);
            progressBar.getStyle().knobBefore.setMinHeight(10);

            add(nameGroup).top().padTop(5).expand().fill().left().width(380).padLeft(40);


            unlockButton = new LevelUpButton();
            add(unlockButton).size(150, 90).padRight(40).padLeft(20);
            unlockButton.setCoinIcon(skin.getDrawable("fragment_golden"));
            unlockButton.setTitle(GameUtils.getText("text_unlock"));
            unlockButton.showPurpleBackground();


            // Fragments are tried first, then diamonds, then the HUD balance message. A successful
            // unlock here posts only event 1016.
            unlockButton.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    SaveProfile userProfile = ServiceLocator.get().getInstance(SaveProfile.class);
                    int golden = userProfile.userData.getFragmentCounter();
                    SoundManager soundMgr = ServiceLocator.get().getInstance(SoundManager.class);
                    soundMgr.playClick();
                    // Example: unlockFragment 30 and golden 40 take the fragment confirm; golden
                    // 20 with unlockDiamond 50 takes the diamond confirm.
                    if(golden >= skill.unlockFragment){

                        host.showConfirm(
                                GameUtils.formatText("tip_unlock_something",
                                        GameUtils.getText(skill.name)), new Runnable() {
                                    @Override
                                    public void run() {
                                        if(userProfile.userData.spendFragment(skill.unlockFragment)){
                                            userProfile.userData.unlockSkill(skill);
                                            DragonInfoDialog.this.refresh();

                                            ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
                                            ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_upgrade_artifact.mp3");
                                        }
                                    }
                                });


                    } else if(skill.unlockDiamond > 0){
                        final int diamond = skill.unlockDiamond;
                        host.showConfirm(
                                GameUtils.formatText("tip_fragment_noenough",
                                        diamond), new Runnable() {
                                    @Override
                                    public void run() {
                                        if(userProfile.userData.spendDiamondOn(skill.unlockDiamond, 9) == true){
                                            userProfile.userData.unlockSkill(skill);
                                            DragonInfoDialog.this.refresh();

                                            ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
                                            ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_upgrade_artifact.mp3");
                                        } else {
                                            host.showDiamondShortage();
                                        }
                                    }
                                });
                    } else {
                        host.getApp().getHud().showTextColored(GameUtils.formatText("tip_your_golden_fragment", golden), Color.WHITE);
                    }
                }
            });
        }

        /**
         * Like SkillItemRow.setSkill, but an unlocked skill also gets a level and experience bar
         * from userData.nanaExp.
         */
        public void setSkill(UnlockTable.UnlockInfo skill){
            GameAssets res = ServiceLocator.get().getInstance(GameAssets.class);
            Skin skin = res.getSkin();
            SaveProfile userProfile = ServiceLocator.get().getInstance(SaveProfile.class);
            this.skill = skill;
            icon.setDrawable(skin.getDrawable(skill.icon));
            nameLabel.setText(GameUtils.getText(skill.name));
            descLabel.setText(GameUtils.getText(skill.desc));

            if(userProfile.userData.hasNanSk(skill.id) == true){
                if(lockIcon != null){
                    lockIcon.setVisible(false);
                }
                unlockButton.setVisible(false);
                nameLabel.setColor(Color.WHITE);
                descLabel.setColor(Color.WHITE);
                levelLabel.setColor(Color.WHITE);

                {
                    // nanaExp is total experience. The level index and the thresholds around it
                    // turn it into progress within the current level.
                    int level = userProfile.userData.nanaExp;
                    int lvIndex = GameUtils.getLevelIndexForExp(level);
                    // -1 means there is no next level
                    int nextTh = GameUtils.getExpThreshold(lvIndex+1);
                    levelLabel.setText(GameUtils.formatText("tip_lv", lvIndex));
                    progressLabel.setVisible(true);
                    progressBar.setVisible(true);
                    // At the last level the bar is shown full with "max!" instead of a count.
                    if(nextTh == -1){
                        progressLabel.setText(String.format("max!"));
                        progressBar.setValue(100);
                    } else {
                        // Example: thresholds 100 and 250 with 160 experience give total 150 and
                        // current 60, so "60/150" and a bar at 40.
                        int currTh = GameUtils.getExpThreshold(lvIndex);
                        int total = nextTh - currTh;
                        int currExp = level - currTh;
                        progressLabel.setText(String.format("%d/%d", currExp, total));
                        progressBar.setValue(currExp * 100f/total);
                    }
                }

            } else {
                // Locked: the level label is greyed and the bar and its label are hidden, so only
                // the unlock button shows progress.
                nameLabel.setColor(Color.GRAY);
                descLabel.setColor(Color.GRAY);

                levelLabel.setColor(Color.GRAY);
                progressLabel.setVisible(false);
                progressBar.setVisible(false);

                if(lockIcon == null){
                    lockIcon = new Image(skin.getDrawable("icon_lock"));
                    lockIcon.pack();
                    addActor(lockIcon);
                }
                lockIcon.setVisible(true);
                unlockButton.setVisible(true);
                unlockButton.setCoinIcon(skin.getDrawable(skill.unlockFragment > 0 ? "fragment_golden" : "diamond"));
                // Cost text with US grouping, for example 2500 becomes "x 2,500".
                unlockButton.setCost("x " + NumberFormat.getInstance(Locale.US).format( (long) skill.unlockFragment));
            }
        }

        /**
         * Redraws from the stored skill, which setSkill in build() provides.
         */
        public void refresh(){
            setSkill(skill);
        }

        @Override
        public void layout() {
            super.layout();
            // Same centring of the lock icon over the skill icon as in SkillItemRow, run after
            // each table layout.
            if(lockIcon != null && lockIcon.isVisible()){
                lockIcon.setPosition(icon.getX() + (icon.getWidth() - lockIcon.getWidth())/2,
                        icon.getY() + (icon.getHeight() - lockIcon.getHeight()) / 2
                );
            }

        }
    }
}
