/*
 * Shows a summary of a save file and lets the player restore it. buildUi builds a looping hero
 * preview animation beside labels for name, level, prestige, reincarnation and three currencies,
 * plus a row for dragon avatars. loadSaveData fills these from the "user" object of the parsed
 * JSON and remembers the file path. The restore button asks for confirmation through owner and
 * then passes that path to saveAndQuit. Until loadSaveData has stored a non-blank path, confirming
 * does nothing.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Scaling;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import app.ui.ShaderActor;
import app.battle.GameUtils;
import app.bounds.StringUtils;
import app.bounds.UiUtils;
import app.data.AvatarTable.AvatarInfo;
import app.data.PetTable3.PetInfo;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.SaveProfile;
import app.game2.SkeletonRegistry;
import app.hit.TextButtonWidget;
import app.core.ServiceLocator;

public class SaveFileDialog extends BaseDialog {

    TextButtonWidget restoreButton;

    Table dragonTable;

    Label diamondLabel, moneyLabel, longzhuLabel, levelLabel, prestigeLabel, heroNameLabel,
            reincarnationLabel;

    ShaderActor heroPreview;

    DialogRouter owner;

    public SaveFileDialog(DialogRouter owner) {
        super(owner.getSkin());
        this.owner = owner;
        buildUi();
    }

    private void buildUi() {
        GameAssets res = ServiceLocator.get().getInstance(GameAssets.class);
        Table t = new Table();

        SkeletonRegistry skeletonRegistry = ServiceLocator.get().getInstance(SkeletonRegistry.class);
        // The skeleton is built from this state data's skeleton data and loops "idle" on track 0.
        AnimationStateData skelData = skeletonRegistry.getAnimationState("hero_Alvis");

        Table table1 = new Table();
        table1.pad(10);
        table1.setBackground(UiUtils.wrapDrawable(skin.newDrawable("frame_bg4")));
        heroPreview = new ShaderActor(res.batchQueue, new Skeleton(skelData.getSkeletonData()), new AnimationState(skelData));
        heroPreview.getStateMachine().setAnimation(0, "idle", true);

        // 49 and 66 are about half of the 98 by 133 cell size given on the next line.
        heroPreview.setOffset(49, 66);

        table1.add(heroPreview).size(98, 133).pad(20);
        Table table2 = new Table();

        Label.LabelStyle lbl = res.getLabelStyle();

        // Four columns: each row holds two caption and value pairs, so the line, currency and
        // dragon rows use colspan 4 to span the full width.
        table2.defaults().space(6);
        table2.padTop(15);
        Label heroName = new Label(GameUtils.getText("tip_hero_name"), lbl);
        heroName.setFontScale(0.8f);
        table2.add(heroName);
        table2.add(heroNameLabel = new Label(GameUtils.getText("text_hero_name"), lbl)).expandX().left();
        heroNameLabel.setFontScale(0.8f);

        Label heroLevel = new Label(GameUtils.getText("text_hero_level"), lbl);
        heroLevel.setFontScale(0.8f);
        table2.add(heroLevel);
        table2.add(levelLabel = new Label("Lv.10", lbl)).expandX().left();
        levelLabel.setFontScale(0.8f);
        table2.row();
        Label prestige = new Label(GameUtils.getText("text_stat_prestige"), lbl);
        prestige.setFontScale(0.8f);
        table2.add(prestige);
        table2.add(prestigeLabel = new Label("5", lbl)).expandX().left();
        prestigeLabel.setFontScale(0.8f);

        Label reincarnation = new Label(GameUtils.getText("text_stat_reincarnation"), lbl);
        reincarnation.setFontScale(0.8f);
        table2.add(reincarnation);
        table2.add(reincarnationLabel = new Label("5", lbl)).expandX().left();
        reincarnationLabel.setFontScale(0.8f);

        table2.row();
        Image line = new Image(skin.newDrawable("line_white"));
        table2.add(line).height(1).expandX().fillX().colspan(4).pad(8, 4, 0, 10);
        table2.row();

        Table lblTable = new Table();

        lblTable.defaults().space(5);
        lblTable.add(new Image(skin.getDrawable("coin"), Scaling.fit)).size(25);
        lblTable.add(moneyLabel = new Label("110M", lbl)).expandX().left().padLeft(10);
        moneyLabel.setFontScale(0.8f);
        lblTable.add(new Image(skin.getDrawable("diamond"), Scaling.fit)).size(25);
        lblTable.add(diamondLabel = new Label("110M", lbl)).expandX().left().padLeft(10);
        diamondLabel.setFontScale(0.8f);
        lblTable.add(new Image(skin.getDrawable("longzu"), Scaling.fit)).size(25);
        lblTable.add(longzhuLabel = new Label("110M", lbl)).expandX().left().padLeft(10);
        longzhuLabel.setFontScale(0.8f);

        // coin, diamond, longzu
        table2.add(lblTable).expandX().fillX().height(40).colspan(4);
        table2.row();

        dragonTable = new Table();
        table2.add(dragonTable).expandX().fillX().height(50).colspan(4);

        table1.add(table2).expand().fill().pad(10);

        t.add(table1).expandX().fillX().height(210);
        t.row();

        Label descLabel = new Label(GameUtils.getText("tip_restore_save_file"), lbl);
        t.add(descLabel).size(580, 100).padTop(10);
        t.row();

        descLabel.setFontScale(0.8f);
        descLabel.setAlignment(Align.topLeft);
        descLabel.setWrap(true);
        descLabel.setColor(Color.valueOf("59493f"));


        TextButton.TextButtonStyle s = new TextButton.TextButtonStyle();
        s.up = UiUtils.wrapDrawable(skin.newDrawable("btn_lv_up"));
        s.font = res.getGeneratedFont();
        TextButton.TextButtonStyle ss = new TextButton.TextButtonStyle(s);
        ss.up = UiUtils.wrapDrawable(skin.newDrawable("btn_bg_purple"));
        restoreButton = new TextButtonWidget(GameUtils.getText("tip_restore_immediately"), s);
        restoreButton.addListener(restoreListener);
        // Only the button style s is used here.
        t.add(restoreButton).expandX().center().size(250, 60);

        setContent(t, 80, 30, 10, 30);
        resetButtons();
        setPrefSize(680, 480);
        setDismissable(false);
        setTitle(GameUtils.getText("tip_save_file_title"));
    }

    String filePath;

    /**
     * Reads the "user" object. diamond, money, longzhu, heroLevel, prestigeCount and dragons are
     * required, and JsonValue throws when one of them is missing. reincarnationCount defaults to 0
     * and heroName to an empty string. Diamonds are shown as a plain number, while money and
     * longzhu are shown compact.
     */
    public void loadSaveData(JsonValue jsonValue, String filePath) {
        this.filePath = filePath;
        JsonValue ret = jsonValue.get("user");
        SaveProfile saveProfile = ServiceLocator.get().getInstance(SaveProfile.class);
        int diamond = ret.getInt("diamond");
        long money = ret.getLong("money");
        int longzhu = ret.getInt("longzhu");
        int heroLevel = ret.getInt("heroLevel");
        int prestigeCount = ret.getInt("prestigeCount");
        int reincarnationCount = ret.getInt("reincarnationCount", 0);
        reincarnationLabel.setText(String.valueOf(reincarnationCount));
        diamondLabel.setText(String.valueOf(diamond));
        longzhuLabel.setText(GameUtils.formatCompactNumber(longzhu));
        levelLabel.setText(GameUtils.formatText("tip_lv", heroLevel));
        moneyLabel.setText(GameUtils.formatCompactNumber(money));
        prestigeLabel.setText(String.valueOf(prestigeCount));
        heroNameLabel.setText(ret.getString("heroName", ""));
        int[] dragons = ret.get("dragons").asIntArray();
        // clear drops the avatars from a previous load and reset drops the old cell defaults, so
        // repeated loads do not pile up images.
        dragonTable.clear();
        dragonTable.reset();
        dragonTable.defaults().space(8);
        dragonTable.left();
        // the array holds pairs; the first value of each pair is the dragon id
        int dragonCount = dragons.length / 2;
        for (int i = 0; i < dragonCount; i++) {
            int dragonId = dragons[i * 2];
            PetInfo pet = saveProfile.pets.getPet(dragonId);
            // Ids unknown to the pet table are skipped. The avatar is taken from the pet's first
            // record.
            if (pet != null) {
                AvatarInfo avatarInfo = saveProfile.resources.get(pet.records.get(0).rewardDrop);
                Image image = new Image(skin.getDrawable(avatarInfo.avatar), Scaling.fit);
                dragonTable.add(image).size(40);
            }
        }
        // A trailing expanding cell takes the spare width, so the avatars stay packed to the left.
        dragonTable.add().expandX();
    }


    ClickListener restoreListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            Actor actor = event.getListenerActor();
            // The listener acts only when it is attached to restoreButton.
            if (actor == restoreButton) {
                owner.showConfirm(GameUtils.getText("tip_confirm_restore_save_file"), new Runnable() {
                    @Override
                    public void run() {
                        SaveProfile saveProfile = ServiceLocator.get().getInstance(SaveProfile.class);
                        // A blank or never-set path skips saveAndQuit, so confirming does nothing.
                        if (!StringUtils.isBlank(filePath)) {
                            saveProfile.saveAndQuit(filePath);
                        }
                    }
                });
            }
        }
    };
}
