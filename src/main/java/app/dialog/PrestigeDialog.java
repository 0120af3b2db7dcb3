/*
 * Shows the prestige screen, which has a tips panel, a breakdown of the bonus a prestige would
 * grant, and two buttons that start a prestige. buildUi() creates every label once. refresh() then
 * recomputes four bonus parts from SaveProfile, writes them to those labels, decides which buttons
 * are enabled, and copies the total into BattleHero.hitEffects. Both buttons share one flow: guard
 * checks, a confirmation whose text depends on hasTraceDst(), an in-battle check when the player
 * confirms, and then a ServerClient request built from ActionParams(17). The advance button also
 * requires enough pink diamonds, and opens the purchase screen when there are not.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import app.battle.GameUtils;
import app.battle.ServerClient;
import app.bounds.ProtectedInt;
import app.bounds.UiUtils;
import app.core.ServiceLocator;
import app.data.ChapterTable;
import app.data.PetTable3;
import app.data.UpgradeTable;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.SaveProfile;
import app.game3.ActionParams;
import app.game3.ActivityRecord;
import app.game3.BattleHero;
import app.game3.ChapterProgress;
import app.game3.PlayerData2;
import app.game3.PlayerStats;
import app.hit.TextButtonWidget;

public class PrestigeDialog extends BaseDialog {
    Label tip5Label;
    Label diamondCountLabel;
    app.hit.TextButtonWidget prestigeButton;
    HorizontalGroup diamondRow;
    app.hit.TextButtonWidget advanceButton;
    /**
     * Sum of the four bonus parts. It is set in refresh(), shown in currentBonusLabel and written
     * to BattleHero.hitEffects.
     */
    ProtectedInt totalBonus = new ProtectedInt(0);
    /**
     * Divisors that turn accumulated dragon record values and the longyu count into bonus points.
     * refresh() picks one entry from the swordman level.
     */
    int[] prestigeCosts = new int[]{480000, 840000, 1512000, 2520000, 4200000, 6720000};
    /**
     * Listener for the advance button, kept in a field and attached in buildUi(). The disabled
     * state, the currency consistency check and foreignLand are all tested before the click sound
     * plays, so a refused click stays silent.
     */
    ClickListener advanceClickListener = new ClickListener() {
        public void clicked(InputEvent event, float x, float y) {
            if (advanceButton.isDisabled()) return;
            final app.game2.SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
            if (!GameUtils.checkCurrencyConsistent() || !profile.userData.foreignLand) return;
            ServiceLocator.get().getInstance(app.game2.SoundManager.class).playClick();
            // The pink diamond price is the swordman's getExpCap(). A price of 0 never passes this
            // test. For example, a cap of 5000 with 4999 diamonds goes to the purchase screen.
            int pinkDiamondCost = profile.userData.swman.getExpCap();
            if (profile.userData.getPinkDiamonds() >= pinkDiamondCost && pinkDiamondCost != 0) {
                // hasTraceDst() chooses only the confirmation text. Once the player confirms, both
                // branches send the same request.
                if (profile.userData.hasTraceDst()) {
                    game.showConfirm(GameUtils.getText("tip_collect_egg"), new Runnable() {
                        @Override
                        public void run() {
                            // Checked when the player confirms, not when they click, because the
                            // hero's battle state can change while the confirmation is open.
                            if (ServiceLocator.get().getInstance(BattleHero.class).alive) {
                                game.getApp().getHud().showText(GameUtils.getText("tip_cannot_prestige_in_battle"));
                                return;
                            }
                            ServerClient serverClient = ServiceLocator.get().getInstance(ServerClient.class);
                            // The request carries the reincarnation count and the swordman level
                            // as they stand at the moment the player confirms.
                            ActionParams params = new ActionParams(17);
                            params.paramInt1 = profile.userData.getReincarnationCount();
                            params.paramInt2 = profile.userData.swman.getLevel();
                            serverClient.connectServer(params, true, new ServerClient.ConnectCallback() {
                                @Override
                                public void onSuccess(ActivityRecord record) {
                                    // The advance path passes true to showWarning, while the
                                    // normal prestige button passes false.
                                    game.getApp().getHud().showWarning(true);
                                    ServiceLocator.get().getInstance(app.game2.SoundManager.class).playSound("sfx_prestige.mp3");
                                }

                                @Override
                                public void onFailure(ActivityRecord record) {

                                }
                            });
                        }
                    });
                } else {
                    game.showConfirm(GameUtils.getText("tip_confirm_prestige"), new Runnable() {
                        @Override
                        public void run() {
                            BattleHero bh = ServiceLocator.get().getInstance(BattleHero.class);
                            // This branch checks foreignLand again at confirm time. The
                            // tip_collect_egg branch above only checks the battle state.
                            if (!profile.userData.foreignLand) return;
                            if (bh.alive) {
                                game.getApp().getHud().showText(GameUtils.getText("tip_cannot_prestige_in_battle"));
                                return;
                            }
                            ServerClient serverClient = ServiceLocator.get().getInstance(ServerClient.class);
                            ActionParams params = new ActionParams(17);
                            params.paramInt1 = profile.userData.getReincarnationCount();
                            params.paramInt2 = profile.userData.swman.getLevel();
                            serverClient.connectServer(params, true, new ServerClient.ConnectCallback() {
                                @Override
                                public void onSuccess(ActivityRecord record) {
                                    game.getApp().getHud().showWarning(true);
                                    ServiceLocator.get().getInstance(app.game2.SoundManager.class).playSound("sfx_prestige.mp3");
                                }

                                @Override
                                public void onFailure(ActivityRecord record) {

                                }
                            });
                        }
                    });
                }
            } else {
                // Reached when there are too few pink diamonds or the price is 0.
                game.showPinkDiamondPurchase();
            }
        }
    };

    /**
     * Router that supplies the skin and that both click listeners use for confirmations, the HUD
     * and the purchase screen.
     */
    DialogRouter game;

    public PrestigeDialog(DialogRouter game) {
        super(game.getSkin());
        this.game = game;
        buildUi();
    }

    /**
     * Stacks three rows in cont: the tips panel, the bonus breakdown, and the row with the two
     * buttons. Every label that refresh() writes to is created and stored in a field here, so
     * refresh() depends on this having run.
     */
    private void buildUi() {
        GameAssets res = ServiceLocator.get().getInstance(GameAssets.class);
        Table cont = new Table();
        final PlayerStats model = ServiceLocator.get().getInstance(PlayerStats.class);

        Table tipTable = new Table();
        // A small pixmap filled with one colour becomes the tips panel background.
        // TextureRegionDrawable stretches it over the whole table.
        Pixmap tipPixmap = new Pixmap(4, 4, Pixmap.Format.RGBA4444);
        tipPixmap.setColor(Color.valueOf("755a40"));
        tipPixmap.fill();
        tipTable.setBackground(new TextureRegionDrawable(new TextureRegion(new Texture(tipPixmap))));

        HorizontalGroup tipTitleGroup = new HorizontalGroup();
        tipTitleGroup.space(10);
        tipTitleGroup.addActor(new Image(Assets.getDrawable("pleft")));
        Label tipText = new Label(GameUtils.getText("text_my_tips"), res.getLabelStyle());
        tipTitleGroup.addActor(tipText);
        tipText.setFontScale(0.8f);
        tipTitleGroup.addActor(new Image(Assets.getDrawable("pright")));
        tipTable.defaults().space(8);
        tipTable.add(tipTitleGroup).center().padBottom(5).padTop(10);
        tipTable.row();

        // Formatted here with the current getRewardCap(). refresh() formats it again, so the text
        // follows later changes to the cap.
        tip1Label = new Label(GameUtils.formatText("tip_swordman_prestige1", model.getRewardCap()), res.getLabelStyle());
        tipTable.add(tip1Label).left().padLeft(20).padRight(20);
        tip1Label.setFontScale(0.8f);
        tipTable.row();

        Label tip2Label = new Label(GameUtils.getText("tip_swordman_prestige2"), res.getLabelStyle());
        tipTable.add(tip2Label).left().padLeft(20).padRight(20);
        tip2Label.setFontScale(0.8f);
        tipTable.row();

        Label tip3Label = new Label(GameUtils.getText("tip_swordman_prestige3"), res.getLabelStyle());
        tipTable.add(tip3Label).left().padLeft(20).padRight(20);
        tip3Label.setFontScale(0.8f);
        tipTable.row();

        Label tip4Label = new Label(GameUtils.getText("tip_swordman_prestige4"), res.getLabelStyle());
        tipTable.add(tip4Label).left().padLeft(20).padRight(20);
        tip4Label.setFontScale(0.8f);
        tipTable.row();

        tip5Label = new Label(GameUtils.getText("tip_swordman_prestige5"), res.getLabelStyle());
        tipTable.add(tip5Label).left().padLeft(20).padRight(20);
        tip5Label.setFontScale(0.8f);
        tipTable.row();

        Label tip6Label = new Label(GameUtils.getText("tip_swordman_prestige6"), res.getLabelStyle());
        tipTable.add(tip6Label).left().padLeft(20).padRight(20).padBottom(10);
        tip6Label.setFontScale(0.8f);
        tipTable.row();

        cont.add(tipTable).expandX().fillX().height(250);
        cont.row();

        Table prestigeTable = new Table();
        prestigeTable.defaults().space(6);
        prestigeTable.setBackground(UiUtils.wrapDrawable(Assets.newDrawable("jiesuanbg")));

        HorizontalGroup prestigeTitleGroup = new HorizontalGroup();
        prestigeTitleGroup.space(20);
        prestigeTitleGroup.addActor(new Image(Assets.getDrawable("pleft")));
        Label prestigeText = new Label(GameUtils.getText("text_prestige_bonus"), res.getLabelStyle());
        prestigeTitleGroup.addActor(prestigeText);
        prestigeText.setFontScale(0.8f);
        prestigeTitleGroup.addActor(new Image(Assets.getDrawable("pright")));
        // The title spans all three columns used below: a right-aligned name, a right-aligned
        // value and an icon.
        prestigeTable.add(prestigeTitleGroup).center().colspan(3).padBottom(5).padTop(16);
        prestigeTable.row();

        Label heroPrestigeNameLabel = new Label(GameUtils.getText("text_hero_prestige"), res.getLabelStyle());
        prestigeTable.add(heroPrestigeNameLabel).width(340).padLeft(80);
        heroPrestigeNameLabel.setAlignment(Align.right);
        heroPrestigeNameLabel.setColor(Color.valueOf("4acbef"));
        heroPrestigeNameLabel.setFontScale(0.8f);
        heroPrestigeLabel = new Label("10", res.getLabelStyle());
        prestigeTable.add(heroPrestigeLabel).width(340);
        heroPrestigeLabel.setAlignment(Align.right);
        heroPrestigeLabel.setColor(Color.valueOf("4acbef"));
        heroPrestigeLabel.setFontScale(0.8f);
        prestigeTable.add(new Image(Assets.getDrawable("longyu"), Scaling.fit)).padLeft(4).padRight(20).size(30);
        prestigeTable.row();

        Label dragonPrestigeNameLabel = new Label(GameUtils.getText("text_dragon_prestige"), res.getLabelStyle());
        prestigeTable.add(dragonPrestigeNameLabel).width(340).padLeft(80);
        dragonPrestigeNameLabel.setAlignment(Align.right);
        dragonPrestigeNameLabel.setColor(Color.valueOf("a3d455"));
        dragonPrestigeNameLabel.setFontScale(0.8f);
        dragonPrestigeLabel = new Label("10", res.getLabelStyle());
        prestigeTable.add(dragonPrestigeLabel).width(340);
        dragonPrestigeLabel.setAlignment(Align.right);
        dragonPrestigeLabel.setColor(Color.valueOf("a3d455"));
        dragonPrestigeLabel.setFontScale(0.8f);
        prestigeTable.add(new Image(Assets.getDrawable("longyu"), Scaling.fit)).padLeft(4).padRight(20).size(30);
        prestigeTable.row();

        Label chapterPrestigeNameLabel = new Label(GameUtils.getText("text_chapter_prestige"), res.getLabelStyle());
        prestigeTable.add(chapterPrestigeNameLabel).width(340).padLeft(80);
        chapterPrestigeNameLabel.setAlignment(Align.right);
        chapterPrestigeNameLabel.setColor(Color.valueOf("ffb400"));
        chapterPrestigeNameLabel.setFontScale(0.8f);
        chapterPrestigeLabel = new Label("10", res.getLabelStyle());
        prestigeTable.add(chapterPrestigeLabel).width(340);
        chapterPrestigeLabel.setAlignment(Align.right);
        chapterPrestigeLabel.setColor(Color.valueOf("ffb400"));
        chapterPrestigeLabel.setFontScale(0.8f);
        prestigeTable.add(new Image(Assets.getDrawable("longyu"), Scaling.fit)).padLeft(4).padRight(20).size(30);
        prestigeTable.row();

        Label silverRemainNameLabel = new Label(GameUtils.getText("text_silver_coin_remain_prestige"), res.getLabelStyle());
        prestigeTable.add(silverRemainNameLabel).width(340).padLeft(80);
        silverRemainNameLabel.setAlignment(Align.right);
        silverRemainNameLabel.setColor(Color.valueOf("ffb400"));
        silverRemainNameLabel.setFontScale(0.8f);
        silverRemainLabel = new Label("10", res.getLabelStyle());
        prestigeTable.add(silverRemainLabel).width(340);
        silverRemainLabel.setAlignment(Align.right);
        silverRemainLabel.setColor(Color.valueOf("ffb400"));
        silverRemainLabel.setFontScale(0.8f);
        prestigeTable.add(new Image(Assets.getDrawable("longyu"), Scaling.fit)).padLeft(4).padRight(20).size(30);
        prestigeTable.row();

        HorizontalGroup currentBonusGroup = new HorizontalGroup();
        currentBonusGroup.space(12);
        Label currentBonusNameLabel = new Label(GameUtils.getText("tip_current_prestige_bonus"), res.getLabelStyle());
        currentBonusGroup.addActor(currentBonusNameLabel);
        currentBonusNameLabel.setFontScale(0.8f);
        currentBonusLabel = new Label("100", res.getLabelStyle());
        currentBonusGroup.addActor(currentBonusLabel);
        currentBonusLabel.setFontScale(0.8f);
        currentBonusGroup.addActor(new Image(Assets.getDrawable("longyu"), Scaling.fit));
        // expand() on this last row pushes the current total to the table's bottom-right corner.
        prestigeTable.add(currentBonusGroup).colspan(3).right().bottom().pad(0, 0, 6, 15).expand();
        Image dragonImg = new Image(Assets.getDrawable("dragon_tuibian"));
        dragonImg.pack();
        dragonImg.setPosition(40, 30);
        // Added with addActor rather than add, so the image sits at a fixed position inside the
        // table and takes no cell in its layout.
        prestigeTable.addActor(dragonImg);
        cont.add(prestigeTable).expandX().fillX().height(240).padTop(10);
        cont.row();

        TextButton.TextButtonStyle style;
        // Only the up and disabled drawables are set. The gray disabled drawable is shared with
        // the advance button below.
        style = new TextButton.TextButtonStyle(UiUtils.wrapDrawable(Assets.newDrawable("btn_bg_purple")), null, null, res.getGeneratedFont());
        style.disabled = UiUtils.wrapDrawable(Assets.newDrawable("btn_bg_gray"));
        prestigeButton = new app.hit.TextButtonWidget(GameUtils.getText("text_prestige_now"), style);
        // Same flow as advanceClickListener without the pink diamond check. On success it passes
        // false to showWarning.
        prestigeButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                if (prestigeButton.isDisabled()) return;
                if (!GameUtils.checkCurrencyConsistent()) return;
                final app.game2.SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
                if (!profile.userData.foreignLand) return;
                ServiceLocator.get().getInstance(app.game2.SoundManager.class).playClick();
                if (profile.userData.hasTraceDst()) {
                    game.showConfirm(GameUtils.getText("tip_collect_egg"), new Runnable() {
                        @Override
                        public void run() {
                            if (ServiceLocator.get().getInstance(BattleHero.class).alive) {
                                game.getApp().getHud().showText(GameUtils.getText("tip_cannot_prestige_in_battle"));
                                return;
                            }
                            ServerClient serverClient = ServiceLocator.get().getInstance(ServerClient.class);
                            ActionParams params = new ActionParams(17);
                            params.paramInt1 = profile.userData.getReincarnationCount();
                            params.paramInt2 = profile.userData.swman.getLevel();
                            serverClient.connectServer(params, true, new ServerClient.ConnectCallback() {
                                @Override
                                public void onSuccess(ActivityRecord record) {
                                    game.getApp().getHud().showWarning(false);
                                    ServiceLocator.get().getInstance(app.game2.SoundManager.class).playSound("sfx_prestige.mp3");
                                }

                                @Override
                                public void onFailure(ActivityRecord record) {

                                }
                            });
                        }
                    });
                } else {
                    game.showConfirm(GameUtils.getText("tip_confirm_prestige"), new Runnable() {
                        @Override
                        public void run() {
                            BattleHero bh = ServiceLocator.get().getInstance(BattleHero.class);
                            // foreignLand is checked again here because it may have changed while
                            // the confirmation was open.
                            if (!profile.userData.foreignLand) return;
                            if (bh.alive) {
                                game.getApp().getHud().showText(GameUtils.getText("tip_cannot_prestige_in_battle"));
                                return;
                            }
                            ServerClient serverClient = ServiceLocator.get().getInstance(ServerClient.class);
                            ActionParams params = new ActionParams(17);
                            params.paramInt1 = profile.userData.getReincarnationCount();
                            params.paramInt2 = profile.userData.swman.getLevel();
                            serverClient.connectServer(params, true, new ServerClient.ConnectCallback() {
                                @Override
                                public void onSuccess(ActivityRecord record) {
                                    game.getApp().getHud().showWarning(false);
                                    ServiceLocator.get().getInstance(app.game2.SoundManager.class).playSound("sfx_prestige.mp3");
                                }

                                @Override
                                public void onFailure(ActivityRecord record) {

                                }
                            });
                        }
                    });
                }
            }
        });
        TextButton.TextButtonStyle advanceStyle = new TextButton.TextButtonStyle();
        advanceStyle.font = res.getGeneratedFont();
        advanceStyle.up = UiUtils.wrapDrawable(Assets.newDrawable("btn_bg_purple"));
        advanceStyle.disabled = style.disabled;
        advanceButton = new app.hit.TextButtonWidget(GameUtils.getText("text_advance_prestige"), advanceStyle);
        Image pinkDiamond = new Image(Assets.getDrawable("diamond_pink"));
        pinkDiamond.pack();
        diamondRow = new HorizontalGroup();
        diamondRow.space(7);
        diamondRow.addActor(pinkDiamond);
        diamondCountLabel = new Label("x 5000", res.getLabelStyle());
        diamondRow.addActor(diamondCountLabel);
        diamondRow.pack();
        // Positioned by hand inside the button, to the right of the label that is left-aligned
        // just below.
        diamondRow.setPosition(140, 15);
        // Touch is disabled on the overlay so that presses on the diamond row fall through to the
        // button's own listener.
        diamondRow.setTouchable(Touchable.disabled);
        advanceButton.addActor(diamondRow);
        advanceButton.getLabel().setAlignment(Align.left);
        advanceButton.getLabelCell().padLeft(15);
        advanceButton.addListener(advanceClickListener);
        Table prestigeRow = new Table();
        // Both buttons get the same 280 by 61 size, and the two 30-pixel pads leave 60 pixels
        // between them.
        prestigeRow.defaults().size(280, 61);
        prestigeRow.add(prestigeButton).padRight(30);
        prestigeRow.add(advanceButton).padLeft(30);
        cont.add(prestigeRow).expandX().fillX().height(61).padTop(10);
        setContent(cont, 80, 30, 10, 30);
        setPrefSize(800, 500);

        resetButtons();
        setTitle(GameUtils.getText("text_prestige"));
    }

    /**
     * Recomputes everything from the current save. The constructor runs buildUi() first, so every
     * label written here exists. The bonus is the sum of four parts: pets and the current dragon,
     * star chapters, the hero's upgrade row, and the longyu count.
     */
    public void refresh() {
        final app.game2.SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
        // Upgrade row for the current swordman level. Its jade value is the hero part of the
        // bonus.
        UpgradeTable.UpgradeLevel levelTable = profile.getSwordman().getByLevel(profile.userData.swman.getLevel());
        PlayerStats model = ServiceLocator.get().getInstance(PlayerStats.class);
        int cost = profile.userData.swman.getExpCap();
        int level = profile.userData.swman.getLevel();
        // (level + 3) / 5 moves to the next cost every five levels and is clamped to the array.
        // Level 1 gives index 0 (480000), level 7 gives 2 (1512000), and level 30 gives 6, clamped
        // to 5 (6720000).
        int costIndex = MathUtils.clamp((level + 3) / 5, 0, prestigeCosts.length - 1);
        // Levels past the end of levelTable reuse its last entry.
        int lv = profile.gameConfig.levelTable[Math.min(level, profile.gameConfig.levelTable.length - 1)];
        // Chapter and stage that have to be cleared before prestige is allowed
        int chapterIndex = (lv - 1) / 4 + 24;
        // For example, lv 5 gives chapter 25 and stage 1, while lv 8 gives chapter 25 and stage 0,
        // which the check below treats as the whole chapter. lv 0 gives chapter 24 and stage 0,
        // because Java's integer division truncates -1 / 4 to 0.
        int stageIndex = lv % 4;
        ProtectedInt dragonPetBonus = new ProtectedInt();
        // Adds the rebirthCount of every pet whose hasLevel() is true and whose type is 2.
        for (PetTable3.PetInfo value : profile.pets.getPets().values()) {
            if (!value.hasLevel() || value.type != 2) continue;
            dragonPetBonus.add(value.getCurrentRecord().rebirthCount);
        }
        long sum = 0;
        // A currentDragon of 0 adds nothing from this step. Otherwise the lastUpdate values of the
        // dragon's first records are summed, up to the smaller of its level and its record count,
        // so the loop stays inside the records array.
        if (profile.userData.flm.currentDragon != 0) {
            PetTable3.PetInfo petInfo = profile.pets.getPet(profile.userData.flm.currentDragon);
            int petLevel = profile.userData.getDragonLevel(petInfo.id);
            int min = Math.min(petInfo.records.size, petLevel);
            for (int i = 0; i < min; i++) {
                sum += petInfo.records.get(i).lastUpdate;
            }
        }
        // The long sum is divided by the level's cost before the int cast. For example, 1000000 at
        // cost 480000 adds 2.
        dragonPetBonus.add((int) (sum / prestigeCosts[costIndex]));
        dragonPetBonus.set(Math.round(dragonPetBonus.get() * 1f));
        ProtectedInt chapterExtraBonus = new ProtectedInt();
        for (ChapterProgress value : profile.userData.results.values()) {
            ChapterTable.Chapter chapter = profile.chapters.get(value.chapterId);
            if (chapter == null) continue;
            // Only chapter types 101, 102 and 103 count. Each stage adds its dragonBalls value
            // times the stars earned there, so 3 and 2 stars on stages worth 5 each add 25. A star
            // total of exactly 20 also adds allStarDb. Progress for chapters missing from the
            // table is skipped above.
            if (chapter.type == 102 || chapter.type == 101 || chapter.type == 103) {
                for (int i = 0; i < value.stars.size; i++) {
                    chapterExtraBonus.add(chapter.dragonBalls[i] * value.stars.get(i));
                }
                if (value.sumStars() == 20) {
                    chapterExtraBonus.add(chapter.allStarDb);
                }
            }
        }
        chapterExtraBonus.set(Math.round(chapterExtraBonus.get() * 1f));
        ProtectedInt heroExtraBonus = new ProtectedInt(levelTable.jade);
        // The longyu count is divided by the same level cost, then rounded and floored at zero.
        int silverCost = Math.max(0, Math.round(profile.userData.getLongyuCount() / prestigeCosts[costIndex]));
        boolean canPrestige;
        PlayerData2 playerData = profile.userData;
        // Stage 0 requires the whole chapter to be completed. Otherwise the chapter's progress
        // must hold at least one star at index stageIndex - 1, so stage 1 checks stars[0]. A
        // missing progress record or a star list that is too short leaves canPrestige false.
        if (stageIndex == 0) {
            canPrestige = playerData.isChapterCompleted(chapterIndex);
        } else {
            ChapterProgress progress = playerData.results.get(chapterIndex);
            canPrestige = false;
            if (progress != null && stageIndex - 1 < progress.stars.size && (progress.stars.get(stageIndex - 1) > 0)) {
                canPrestige = true;
            }
        }
        totalBonus.set(dragonPetBonus.get() + chapterExtraBonus.get() + heroExtraBonus.get() + silverCost);
        // String.valueOf on a ProtectedInt prints whatever its toString() returns, while the total
        // below prints get().
        heroPrestigeLabel.setText(String.valueOf(heroExtraBonus));
        dragonPrestigeLabel.setText(String.valueOf(dragonPetBonus));
        chapterPrestigeLabel.setText(String.valueOf(chapterExtraBonus));
        silverRemainLabel.setText(String.valueOf(silverCost));
        currentBonusLabel.setText(String.valueOf(totalBonus.get()));
        // The price shown on the advance button is the same getExpCap() value that its listener
        // compares against the pink diamond count.
        diamondCountLabel.setText(String.format("x %d", cost));
        tip5Label.setText(GameUtils.formatText("tip_swordman_prestige5",
                Math.round(profile.userData.swman.getLevelBonus(level + 1) * 100)));
        // Prestige needs both the gate stage and a level of at least getRewardCap(). The advance
        // button checks only the level.
        prestigeButton.setDisabled(canPrestige ? profile.userData.swman.getLevel() < model.getRewardCap() : true);
        advanceButton.setDisabled(profile.userData.swman.getLevel() < model.getRewardCap());
        tip1Label.setText(GameUtils.formatText("tip_swordman_prestige1",model.getRewardCap()));
        // The chapter is shown counting from 24 as 1, and stage 0 is shown as 4. For example,
        // chapter 25 at stage 0 reads as 2 and 4.
        prestigeButton.setText(GameUtils.formatText("tip_prestige_when_pass_chapter1", chapterIndex - 23, stageIndex == 0 ? 4: stageIndex));
        // Every refresh writes the current total into BattleHero.hitEffects.
        ServiceLocator.get().getInstance(BattleHero.class).hitEffects.set(totalBonus.get());
    }

    /**
     * Created in buildUi() and rewritten on each refresh().
     */
    Label tip1Label;
    Label heroPrestigeLabel;
    Label dragonPrestigeLabel;
    Label chapterPrestigeLabel;
    Label silverRemainLabel;
    Label currentBonusLabel;
}
