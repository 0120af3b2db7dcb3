/*
 * Builds a two-column dialog about the courage wand: on the left a looping "idle" preview of the
 * player's skeleton above a captioned checkbox, on the right hero, pet and other bonus percentages
 * fixed at build time. Clicking the checkbox or its caption saves the hide-wand choice in the
 * profile, posts event 1072 and calls refresh(). refresh() takes the avatar from the equipped
 * dress or the current wave, rebuilds the preview skeleton only when that id changes, and
 * reapplies skin visibility using readOnly and toggleHidden, which setReadOnly and setToggleHidden
 * set.
 */
package app.dialog;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import app.battle.GameUtils;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.data.AvatarTable;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.SaveProfile;
import app.game2.SkeletonRegistry;
import app.game3.PlayerStats;
import app.game3.StatBonuses;
import app.hit.StyledButton;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;
import app.ui.ShaderActor;
import app.ui.TitleBanner;
import app.ui.TitledPanel;

public class WandScreen extends BaseDialog {

    DialogRouter context;


    Label heroHpValue;
    Label heroDmgValue;
    Label heroCritDmgValue;
    Label heroCritChanceValue;


    Label petHpValue;
    Label petDmgValue;
    Label petCritDmgValue;
    Label petCritChanceValue;

    /**
     * Read only by refresh(), where it is passed negated as the second visibility argument, so a
     * change shows after the next refresh().
     */
    boolean readOnly;

    ShaderActor preview;

    /**
     * Resource id of the skeleton now shown in preview; refresh() compares against it so the
     * Skeleton and AnimationState are rebuilt only when the avatar changes.
     */
    int wandId;

    StyledButton toggleBox;
    Label toggleLabel;

    /**
     * OR-ed into the first visibility argument in refresh(), so when true that argument is true
     * whatever the saved wand flag says.
     */
    boolean toggleHidden;

    /**
     * One listener shared by the checkbox and its caption, told apart by the listener actor. The
     * box branch reads isChecked as it stands, while the caption branch calls toggle() first so a
     * caption click flips the box the way a box click does; both then save hideCourageWand and
     * post event 1072 with no payload.
     */
    ClickListener toggleListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            Actor listenerActor = event.getListenerActor();
            var profile = ServiceLocator.get().getInstance(SaveProfile.class);
            if (listenerActor == toggleBox) {
                profile.userData.hideCourageWand = toggleBox.isChecked();
                ServiceLocator.get().getInstance(EventBus.class).post(1072,null);
            } else if (listenerActor == toggleLabel) {
                toggleBox.toggle();
                profile.userData.hideCourageWand = toggleBox.isChecked();
                ServiceLocator.get().getInstance(EventBus.class).post(1072,null);
            }

            // Runs after either branch so the preview reflects the new flag at once.
            refresh();
        }
    };

    public WandScreen(DialogRouter context) {
        super(context.getSkin());
        this.context = context;
        build();
    }


    private void build() {
        Table content = new Table();
        var assets = ServiceLocator.get().getInstance(GameAssets.class);
        // Every content cell defaults to 270 by 390; the widths are overridden to 290 and 450
        // further down, so only the 390 height remains from this.
        content.defaults().space(15).size(270, 390);


        String title1 = GameUtils.getText("text_wand_attr");
        Table panel1 = new TitledPanel(title1);

        String title2 = GameUtils.getText("text_wand_preview");
        Table panel2 = new TitleBanner(title2);


        var bonuses = ServiceLocator.get().getInstance(StatBonuses.class);
        var stats = ServiceLocator.get().getInstance(PlayerStats.class);
        var profile = ServiceLocator.get().getInstance(SaveProfile.class);
        var registry = ServiceLocator.get().getInstance(SkeletonRegistry.class);

        // The initial id comes from the current wave only; refresh() may then replace the skeleton
        // with the dress avatar.
        wandId = stats.currentWave().resId;

        // The AnimationStateData serves two roles: its SkeletonData builds the Skeleton, and it
        // seeds the AnimationState's mix settings.
        AnimationStateData l = registry.getAnimationState(profile.resources.get(wandId).skeleton);


        SkeletonRenderer batchQueue = assets.batchQueue;
        SkeletonData skeletonData = l.getSkeletonData();
        Skeleton model = new Skeleton(skeletonData);
        AnimationState stateMachine = new AnimationState(l);
        preview = new ShaderActor(batchQueue, model, stateMachine);
        preview.getStateMachine().setAnimation(0, "idle", true);
        // 49 and 66 are half of the 98 by 133 preview cell (66.5 truncated).
        preview.setOffset(49, 66);

        panel2.add(preview).size(98, 133).center().pad(40, 30, 0, 30);
        panel2.row();

        // The build-time visibility uses the land-unlocked and pending-trace flags; the first
        // refresh() replaces it with the wand-visible/toggleHidden and readOnly inputs.
        GameUtils.setPlayerSkinVisibility(preview.getModel(),
                profile.userData.isLandUnlocked(),
                profile.userData.hasPendingTrace());

        HorizontalGroup toggleGroup = new HorizontalGroup();
        toggleGroup.space(8);

        // A bare ButtonStyle with only up and checked drawables acts as a checkbox, the checked
        // state showing the ticked image.
        Button.ButtonStyle style = new Button.ButtonStyle();
        style.up = skin.getDrawable("checkbox2_uncheck");
        style.checked = skin.getDrawable("checkbox2_checked");

        toggleGroup.addActor(
            toggleBox = new StyledButton(style));


        String tipText1 = GameUtils.getText("tip_toggle_courage_wand");
        toggleGroup.addActor(
            toggleLabel = new Label(tipText1, assets.getLabelStyle()));
        toggleLabel.setFontScale(0.8f);

        // Both actors get the same listener instance, which is why clicked() tells them apart
        // through getListenerActor.
        toggleBox.addListener(toggleListener);
        toggleLabel.addListener(toggleListener);

        panel2.add(toggleGroup).padTop(60);
        panel2.row();

        Label.LabelStyle style2 = assets.getLabelStyle();
        Table table1 = new Table();
        // Cells expand horizontally with 12 spacing; captions are right-aligned and values
        // left-aligned so they meet at the column boundary.
        table1.defaults().space(12).expandX();

        String tipText2 = GameUtils.getText("text_stat_hero_hp");
        var label = new Label(tipText2, style2);
        table1.add(label).right();
        label.setFontScale(0.7f);

        // The (int) cast is needed because %d rejects a float; 100f becomes 100 and the text is
        // "+100%", %% being a literal percent sign.
        String value1 = String.format("+%d%%", (int) 100f);
        heroHpValue = new Label(value1, style2);
        table1.add(heroHpValue).expandX().left();
        heroHpValue.setFontScale(0.7f);
        table1.row();


        String tipText3 = GameUtils.getText("text_stat_hero_dmg");
        var label2 = new Label(tipText3, style2);
        table1.add(label2).right();
        label2.setFontScale(0.7f);
        String value2 = String.format("+%d%%", (int) 200f);
        heroDmgValue = new Label(value2, style2);

        table1.add(heroDmgValue).
            expandX().left();
        heroDmgValue.setFontScale(0.7f);
        table1.row();


        String tipText4 = GameUtils.getText("text_stat_hero_cridmg");
        var label3 = new Label(tipText4, style2);
        table1.add(label3).right();
        label3.setFontScale(0.7f);
        String value3 = String.format("+%d%%", (int) 400f);
        heroCritDmgValue = new Label(value3, style2);
        table1.add(heroCritDmgValue).
            expandX().left();
        heroCritDmgValue.setFontScale(0.7f);
        table1.row();


        String tipText5 = GameUtils.getText("text_stat_hero_crichance");
        var label4 = new Label(tipText5, style2);
        table1.add(label4).right();
        label4.setFontScale(0.7f);
        String value4 = String.format("+%d%%", (int) 5f);
        heroCritChanceValue = new Label(value4, style2);
        table1.add(heroCritChanceValue).
            expandX().left();
        heroCritChanceValue.setFontScale(0.7f);

        Table table2 = new Table();
        table2.defaults().space(12).expandX();

        String tipText6 = GameUtils.getText("text_stat_pet_hp");
        var label5 = new Label(tipText6, style2);
        table2.add(label5).right();
        label5.setFontScale(0.7f);
        String value5 = String.format("+%d%%", (int) 100f);
        petHpValue = new Label(value5, style2);
        table2.add(petHpValue).
            expandX().left();
        petHpValue.setFontScale(0.7f);
        table2.row();

        String tipText7 = GameUtils.getText("text_stat_pet_dmg");
        var label6 = new Label(tipText7, style2);
        table2.add(label6).right();
        label6.setFontScale(0.7f);
        String value6 = String.format("+%d%%", (int) 150f);
        petDmgValue = new Label(value6, style2);
        table2.add(petDmgValue).
            expandX().left();
        petDmgValue.setFontScale(0.7f);
        table2.row();

        String tipText8 = GameUtils.getText("text_stat_pet_cridmg");
        var label7 = new Label(tipText8, style2);
        table2.add(label7).right();
        label7.setFontScale(0.7f);
        String value7 = String.format("+%d%%", (int) 300f);
        petCritDmgValue = new Label(value7, style2);
        table2.add(petCritDmgValue).
            expandX().left();
        petCritDmgValue.setFontScale(0.7f);
        table2.row();

        String tipText9 = GameUtils.getText("text_stat_pet_crichance");
        var label8 = new Label(tipText9, style2);
        table2.add(label8).right();
        label8.setFontScale(0.7f);
        String value8 = String.format("+%d%%", (int) 3f);
        petCritChanceValue = new Label(value8, style2);
        table2.add(petCritChanceValue).
            expandX().left();
        petCritChanceValue.setFontScale(0.7f);

        // stats panel ------------------------------
        Table statsPanel = new Table();

        // Row one has three columns: hero stats, a 1-pixel vertical divider padded 20 on each
        // side, and pet stats, both stat tables 140 high.
        statsPanel.add(table1).
            expandX().
            fillX().
            height(140);


        statsPanel.add(new Image(skin.newDrawable("white_line_v"))).
            width(1).
            height(120).
            center().
            padLeft(20).
            padRight(20);

        statsPanel.add(table2).
            expandX().
            fillX().
            height(140);

        statsPanel.row();

        // colspan(3) stretches the 1-pixel horizontal rule under all three columns of the row
        // above.
        statsPanel.add(new Image(skin.newDrawable("line_white"))).
            height(1).
            expandX().
            fillX().
            pad(20,20,10,20).
            colspan(3);

        statsPanel.row();

        Table bonuses_table = new Table();
        // In bonus rows the caption cell expands and the value cell is a fixed 80 wide with
        // left-aligned text, so the values line up in one column.
        bonuses_table.defaults().space(8).left();

        String tipText10 = GameUtils.getText("tip_reincarnation_bonus_add");
        Label label15 = new Label(tipText10, assets.getLabelStyle());
        bonuses_table.add(label15).expandX();
        label15.setFontScale(0.7f);

        String value15 = String.format("+%d%%", (int) 10);
        Label label16 = new Label(value15, assets.getLabelStyle());
        bonuses_table.add(label16).width(80);
        label16.setFontScale(0.7f);
        label16.setAlignment(Align.left);
        bonuses_table.row();

        String tipText12 = GameUtils.getText("tip_prestige_bonus_add");
        Label label17 = new Label(tipText12, assets.getLabelStyle());
        bonuses_table.add(label17).expandX();
        label17.setFontScale(0.7f);

        String value3_2 = String.format("+%d%%", (int) 20f);
        Label label18 = new Label(value3_2, assets.getLabelStyle());
        bonuses_table.add(label18).width(80);
        label18.setFontScale(0.7f);
        label18.setAlignment(Align.left);
        bonuses_table.row();

        String tipText13 = GameUtils.getText("tip_diamond_exchange_bonus");
        Label label19 = new Label(tipText13, assets.getLabelStyle());
        bonuses_table.add(label19).expandX();
        label19.setFontScale(0.7f);

        // The cast truncates 30.00001 to 30, giving "+30%".
        String value3_3 = String.format("+%d%%", (int) 30.00001f);
        Label label20 = new Label(value3_3, assets.getLabelStyle());
        bonuses_table.add(label20).width(80);
        label20.setFontScale(0.7f);
        label20.setAlignment(Align.left);
        bonuses_table.row();

        String tipText14 = GameUtils.getText("tip_gem_spirit_bonus_add");
        Label label21 = new Label(tipText14, assets.getLabelStyle());
        bonuses_table.add(label21).expandX();
        label21.setFontScale(0.7f);

        String value3_4 = String.format("+%d%%", (int) 10);
        Label label22 = new Label(value3_4, assets.getLabelStyle());
        bonuses_table.add(label22).width(80);
        label22.setFontScale(0.7f);
        label22.setAlignment(Align.left);
        bonuses_table.row();


        String tipText16 = GameUtils.getText("text_coin_wealth");
        Label label23 = new Label(tipText16, assets.getLabelStyle());
        bonuses_table.add(label23).expandX();
        label23.setFontScale(0.7f);

        String value3_5 = String.format("+%d%%", (int) 100f);
        Label label24 = new Label(value3_5, assets.getLabelStyle());
        bonuses_table.add(label24).width(80);
        label24.setFontScale(0.7f);
        label24.setAlignment(Align.left);


        // colspan(3) lets the bonus table span the full width of both stat tables and the divider.
        statsPanel.add(bonuses_table).expandX().fillX().colspan(3).pad(10,30,10,30);

        panel1.add(statsPanel).padTop(10).expand().fill();
        panel1.row();
        // An empty cell with expandY takes the spare height so the stats stay at the top of
        // panel1.
        panel1.add().expandY();


        content.add(panel2).width(290);
        content.add(panel1).width(450);



        setContent(content,110,50,20,50);


        resetButtons();


        setTitle(GameUtils.getText("text_courage_wand_name"));
    }


    /**
     * Needs build() to have run, since it uses preview, which the constructor guarantees. Example:
     * with dressId 0 and a wave resId equal to wandId, the rebuild is skipped and only the
     * visibility is reapplied.
     */
    public void refresh() {
        var stats = ServiceLocator.get().getInstance(PlayerStats.class);
        var lv = stats.currentWave();
        var profile = ServiceLocator.get().getInstance(SaveProfile.class);
        // 有装扮时用装扮形象, 否则用当前关卡形象
        int avatarId;
        // A dressId of 0 means no dress; any other value is looked up in profile.dresses and its
        // resId used instead of the wave's.
        if (profile.userData.dressId != 0) {
            avatarId = profile.dresses.get(profile.userData.dressId).resId;
        } else {
            avatarId = lv.resId;
        }

        // A fresh AnimationState has no tracks, so "idle" must be set again on track 0 after each
        // swap.
        if (avatarId != wandId) {
            wandId = avatarId;
            AvatarTable.AvatarInfo info = profile.resources.get(avatarId);
            var r = ServiceLocator.get().getInstance(SkeletonRegistry.class);

            // 皮肤
            var l = r.getAnimationState(info.skeleton);
            preview.setModel(new Skeleton(l.getSkeletonData()));


            preview.setStateMachine(new AnimationState(l));
            preview.getStateMachine().setAnimation(0, "idle", true);
        }


        // sync view
        GameUtils.setPlayerSkinVisibility(preview.getModel(),
            profile.userData.isCourageWandVisible() || toggleHidden,
                !readOnly);
    }


    /**
     * 设置为只读模式.
     */
    public void setReadOnly(boolean readOnly) {
        // Only stores the flag; call refresh() afterwards to apply it to the preview.
        this.readOnly = readOnly;
    }


    /**
     * Hides the checkbox and its caption together, and the flag also forces wand visibility in
     * refresh(); both widgets exist because the constructor runs build().
     */
    public void setToggleHidden(boolean toggleHidden) {
        this.toggleHidden = toggleHidden;
        toggleBox.setVisible(!toggleHidden);
        toggleLabel.setVisible(!toggleHidden);
    }
}
