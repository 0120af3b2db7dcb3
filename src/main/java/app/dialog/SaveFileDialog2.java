/*
 * Shows a summary of a save file and lets the player restore it or decline. showSaveData fills the
 * hero, stat, currency and dragon-icon widgets from a parsed JSON save and remembers the file's
 * path. After confirmation, the restore button hands that path to SaveProfile.saveAndQuit, while
 * the restart button only hides the dialog. The layout is built once in the constructor, so
 * showSaveData must run before the dialog is shown for the labels to reflect a save. It can be
 * called again for another file because it rebuilds the dragon row.
 */
package app.dialog;

import app.bounds.StringUtils;
import app.bounds.UiUtils;
import app.battle.GameUtils;
import app.core.ServiceLocator;
import app.data.AvatarTable;
import app.data.PetTable3;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.SaveProfile;
import app.game2.SkeletonRegistry;
import app.hit.TextButtonWidget;
import app.ui.ShaderActor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Scaling;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;

public class SaveFileDialog2 extends BaseDialog {
    Label diamondLabel;
    Label longzhuLabel;
    TextButtonWidget restoreButton;
    TextButtonWidget restartButton;
    Table dragonRow;
    /**
     * Set by showSaveData and read when the restore confirmation runs.
     */
    String savePath;
    ShaderActor heroCard;
    Label heroNameLabel;
    Label levelLabel;
    Label prestigeLabel;
    Label reincarnationLabel;
    Label moneyLabel;
    ClickListener clickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            Actor target = event.getListenerActor();
            if (target == SaveFileDialog2.this.restoreButton) {
                // Both buttons defer their work into a Runnable handed to showConfirm.
                SaveFileDialog2.this.game.showConfirm(GameUtils.getText("tip_confirm_restore_save_file"), new Runnable() {
                    @Override
                    public void run() {
                        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
                        // Skips the restore when showSaveData has not supplied a usable path.
                        if (!StringUtils.isBlank(SaveFileDialog2.this.savePath)) {
                            profile.saveAndQuit(SaveFileDialog2.this.savePath);
                        }
                    }
                });
            } else if (target == SaveFileDialog2.this.restartButton) {
                SaveFileDialog2.this.game.showConfirm(GameUtils.getText("tip_confirm_startover"), new Runnable() {
                    @Override
                    public void run() {
                        // Restart only closes this dialog; nothing in the save is touched here.
                        SaveFileDialog2.this.hide();
                    }
                });
            }
        }
    };
    DialogRouter game;

    public SaveFileDialog2(DialogRouter gameDialogRouter) {
        super(gameDialogRouter.getSkin());
        game = gameDialogRouter;
        buildLayout();
    }

    private void buildLayout() {
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
        TextButton.TextButtonStyle buttonStyle;
        Table table = new Table();
        SkeletonRegistry registry = ServiceLocator.get().getInstance(SkeletonRegistry.class);
        AnimationStateData skeleton = registry.getAnimationState("hero_Alvis");
        Table heroTable = new Table();
        heroTable.pad(10.0F);
        heroTable.setBackground(UiUtils.wrapDrawable(Assets.newDrawable("frame_bg4")));
        this.heroCard = new ShaderActor(assets.batchQueue, new Skeleton(skeleton.getSkeletonData()), new AnimationState(skeleton));
        this.heroCard.getStateMachine().setAnimation(0, "idle", true);
        // 49 is half the 98-wide cell and 66 is half the 133-high cell, rounded down from 66.5.
        this.heroCard.setOffset(49.0F, 66.0F);
        GameUtils.setPlayerSkinVisibility(this.heroCard.getModel(), false, false);
        heroTable.add(this.heroCard).size(98.0F, 133.0F).pad(20.0F);
        Table detailTable = new Table();
        Label.LabelStyle labelStyle = assets.getLabelStyle();
        // detailTable is a four-column grid, with tag, value, tag, value on each stat row. The
        // separator, the currency strip and the dragon row span all four columns through
        // colspan(4).
        detailTable.defaults().space(6.0F);
        detailTable.padTop(15.0F);
        Label heroTag = new Label(GameUtils.getText("tip_hero_name"), labelStyle);
        detailTable.add(heroTag);
        heroTag.setFontScale(0.8F);
        this.heroNameLabel = new Label(GameUtils.getText("text_hero_name"), labelStyle);
        detailTable.add(this.heroNameLabel).expandX().left();
        this.heroNameLabel.setFontScale(0.8F);
        Label levelTag = new Label(GameUtils.getText("text_hero_level"), labelStyle);
        detailTable.add(levelTag);
        levelTag.setFontScale(0.8F);
        // showSaveData overwrites the text of this label and the other value labels.
        this.levelLabel = new Label("Lv.10", labelStyle);
        detailTable.add(this.levelLabel).expandX().left();
        this.levelLabel.setFontScale(0.8F);
        detailTable.row();
        Label prestigeTag = new Label(GameUtils.getText("text_stat_prestige"), labelStyle);
        detailTable.add(prestigeTag);
        prestigeTag.setFontScale(0.8F);
        this.prestigeLabel = new Label("5", labelStyle);
        detailTable.add(this.prestigeLabel).expandX().left();
        this.prestigeLabel.setFontScale(0.8F);
        Label reincarnationTag = new Label(GameUtils.getText("text_stat_reincarnation"), labelStyle);
        detailTable.add(reincarnationTag);
        reincarnationTag.setFontScale(0.8F);
        this.reincarnationLabel = new Label("5", labelStyle);
        detailTable.add(this.reincarnationLabel).expandX().left();
        this.reincarnationLabel.setFontScale(0.8F);
        detailTable.row();
        // pad(8, 4, 0, 10) is top, left, bottom, right: a 1-unit white rule with space above it.
        detailTable.add(new Image(Assets.newDrawable("line_white"))).height(1.0F).expandX().fillX().colspan(4).pad(8.0F, 4.0F, 0.0F, 10.0F);
        detailTable.row();
        Table currencyTable = new Table();
        currencyTable.defaults().space(5.0F);
        currencyTable.add(new Image(Assets.getDrawable("coin"), Scaling.fit)).size(25.0F);
        this.moneyLabel = new Label("110M", labelStyle);
        currencyTable.add(this.moneyLabel).expandX().left().padLeft(10.0F);
        this.moneyLabel.setFontScale(0.8F);
        currencyTable.add(new Image(Assets.getDrawable("diamond"), Scaling.fit)).size(25.0F);
        this.diamondLabel = new Label("110M", labelStyle);
        currencyTable.add(this.diamondLabel).expandX().left().padLeft(10.0F);
        this.diamondLabel.setFontScale(0.8F);
        currencyTable.add(new Image(Assets.getDrawable("longzu"), Scaling.fit)).size(25.0F);
        this.longzhuLabel = new Label("110M", labelStyle);
        currencyTable.add(this.longzhuLabel).expandX().left().padLeft(10.0F);
        this.longzhuLabel.setFontScale(0.8F);
        detailTable.add(currencyTable).expandX().fillX().height(40.0F).colspan(4);
        detailTable.row();
        this.dragonRow = new Table();
        detailTable.add(this.dragonRow).expandX().fillX().height(50.0F).colspan(4);
        heroTable.add(detailTable).expand().fill().pad(10.0F);
        table.add(heroTable).expandX().fillX().height(210.0F);
        table.row();
        Label restoreTip = new Label(GameUtils.getText("tip_restore_save_file"), labelStyle);
        table.add(restoreTip).size(580.0F, 100.0F).padTop(10.0F);
        table.row();
        restoreTip.setFontScale(0.8F);
        // Alignment 10 is top-left, so the wrapped tip fills its 580 by 100 cell from the top-left
        // corner.
        restoreTip.setAlignment(10);
        restoreTip.setWrap(true);
        restoreTip.setColor(Color.valueOf("59493f"));
        Table buttonTable = new Table();
        buttonTable.defaults().space(10.0F);
        TextButton.TextButtonStyle upButtonStyle = new TextButton.TextButtonStyle();
        upButtonStyle.up = UiUtils.wrapDrawable(Assets.newDrawable("btn_lv_up"));
        upButtonStyle.font = assets.getGeneratedFont();
        // Copies upButtonStyle, keeping its font, then swaps only the up drawable, so the two
        // buttons differ only in background.
        buttonStyle = new TextButton.TextButtonStyle(upButtonStyle);
        buttonStyle.up = UiUtils.wrapDrawable(Assets.newDrawable("btn_bg_purple"));
        // Restart sits on the left and restore on the right.
        this.restartButton = new TextButtonWidget(GameUtils.getText("text_restart"), buttonStyle);
        this.restartButton.addListener(this.clickListener);
        buttonTable.add(this.restartButton).size(230.0F, 60.0F).padRight(10.0F);
        this.restoreButton = new TextButtonWidget(GameUtils.getText("tip_restore_immediately"), upButtonStyle);
        this.restoreButton.addListener(this.clickListener);
        buttonTable.add(this.restoreButton).size(230.0F, 60.0F).padLeft(10.0F);
        table.add(buttonTable).expandX().center();
        setContent(table, 80.0F, 30.0F, 10.0F, 30.0F);
        resetButtons();
        setPrefSize(680.0F, 480.0F);
        setDismissable(false);
        setCloseVisible(false);
        setDismissable(false);
        setTitle(GameUtils.getText("tip_save_file_title"));
    }

    public void showSaveData(JsonValue value, String savePath) {
        this.savePath = savePath;
        // The save root must hold a user object. getInt and getLong without a default throw when
        // their key is missing, so only reincarnationCount and heroName may be absent, falling
        // back to 0 and an empty name.
        JsonValue userValues = value.get("user");
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
        int diamond = userValues.getInt("diamond");
        long money = userValues.getLong("money");
        int longzu = userValues.getInt("longzhu");
        int heroLevel = userValues.getInt("heroLevel");
        int prestige = userValues.getInt("prestigeCount");
        int reincarnation = userValues.getInt("reincarnationCount", 0);
        this.reincarnationLabel.setText(String.valueOf(reincarnation));
        // Diamonds are shown as a plain integer, while money, which is read as a long, and longzhu
        // go through formatCompactNumber.
        this.diamondLabel.setText(String.valueOf(diamond));
        this.longzhuLabel.setText(GameUtils.formatCompactNumber(longzu));
        this.levelLabel.setText(GameUtils.formatText("tip_lv", heroLevel));
        this.moneyLabel.setText(GameUtils.formatCompactNumber(money));
        this.prestigeLabel.setText(String.valueOf(prestige));
        this.heroNameLabel.setText(userValues.getString("heroName", ""));
        // The dragons array is required: without it, get returns null and asIntArray fails.
        int[] dragons = userValues.get("dragons").asIntArray();
        // clear removes the icons from any earlier call. reset also wipes the row's defaults and
        // alignment, so spacing and left alignment are set again afterwards.
        this.dragonRow.clear();
        this.dragonRow.reset();
        this.dragonRow.defaults().space(8.0F);
        this.dragonRow.left();
        // the array holds pairs; the first value of each pair is the pet type
        int count = dragons.length / 2;
        // An odd trailing element is ignored. For example, length 5 gives count 2, which reads the
        // types at indexes 0 and 2.
        for (int i = 0; i < count; ++i) {
            int type = dragons[i * 2];
            PetTable3.PetInfo petInfo = profile.pets.getPet(type);
            // Types unknown to profile.pets are skipped, so the row can show fewer icons than
            // there are pairs.
            if (petInfo != null) {
                // The icon comes from the first record's rewardDrop looked up in
                // profile.resources, so every listed pet needs at least one record.
                AvatarTable.AvatarInfo info = profile.resources.get(petInfo.records.get(0).rewardDrop);
                this.dragonRow.add(new Image(Assets.getDrawable(info.avatar), Scaling.fit)).size(40.0F);
            }
        }
        // A trailing empty cell that expands takes the spare width, which keeps the icons packed
        // at the left.
        this.dragonRow.add().expandX();
    }
}
