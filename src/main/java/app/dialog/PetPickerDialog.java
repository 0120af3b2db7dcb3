/*
 * Lets the player choose a pet to send to a farm chapter. setFarm stores the chapter and rebuilds
 * the list, and both refreshList and the click handler read farm, so setFarm must run first.
 * refreshList filters the profile's pets, sorts them by remaining energy and binds them to pooled
 * PetCell rows. Each row locks itself when the pet's energy is below the chapter's farmingDps.
 * Clicking an unlocked row syncs server time, then queues a type-23 MessageEvent on the scene
 * manager, hides this dialog and the farm view, and posts two event-bus ids.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Scaling;

import java.util.Calendar;
import java.util.Comparator;

import app.game2.CalendarListener;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.SaveProfile;
import app.game2.SoundManager;
import app.data.AvatarTable;
import app.data.ChapterTable;
import app.data.PetTable3;
import app.battle2.MessageEvent;
import app.game3.PlayerData2;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.ui.ShaderTable;
import app.bounds.UiUtils;
import app.battle.GameUtils;
import app.hit.Hittable;

public class PetPickerDialog extends BaseDialog {
    DialogRouter context;
    ChapterTable.Chapter farm;
    Table petList;

    /**
     * The shared click listener is attached only when a cell is first created, so recycled cells
     * keep it. newObject runs at obtain time, after every field initializer, so cellClickListener
     * is already set even though it is declared below.
     */
    Pool<PetCell> cellPool = new Pool<PetCell>() {
        @Override
        protected PetCell newObject() {
            PetCell item = new PetCell();
            item.addListener(cellClickListener);
            return item;
        }
    };

    ClickListener cellClickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // The cast holds because this listener is only attached to pool-created PetCells.
            final PetCell cell = (PetCell) event.getListenerActor();
            if (cell.locked) {
                ServiceLocator.get().getInstance(SoundManager.class).playNullClick();
                return;
            } else {
                ServiceLocator.get().getInstance(SoundManager.class).playClick();
            }
            // The callback runs only once the time sync answers. A null calendar means no server
            // time was obtained, so only the error is shown and the pet is not sent.
            GameUtils.syncServerTime(new CalendarListener() {
                @Override
                public void onCalendarChanged(Calendar e) {
                    if (e == null) {
                        GameUtils.showNetworkTimeError();
                        return;
                    }
                    // The event carries the farm as source, the chosen pet as target, and the
                    // synced server time in milliseconds.
                    MessageEvent messageEvent = MessageEvent.create(23);
                    messageEvent.source = farm;
                    messageEvent.target = cell.getPet();
                    messageEvent.time = e.getTimeInMillis();
                    context.getApp().getSceneManager().addListener(messageEvent);

                    // Both dialogs close only after the event has been queued. Ids 1030 and 1007
                    // are posted with no payload.
                    hide();
                    context.farmView.hide();
                    ServiceLocator.get().getInstance(EventBus.class).post(1030, null);
                    ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
                }
            }, true);
        }
    };

    public PetPickerDialog(DialogRouter context) {
        super(context.getSkin());

        this.context = context;

        buildUi();
    }

    private void buildUi() {
        Table root = new Table();

        petList = new Table();
        petList.defaults().expandX().fillX().pad(0, 0, 10, 0);
        // Four unbound placeholder cells fill the list until refreshList replaces them. The
        // trailing empty cell with expandY pushes the rows to the top.
        for (int i = 0; i < 4; i++) {
            PetCell cell = cellPool.obtain();
            petList.add(cell);
            petList.row();
        }
        petList.add().expandY();

        final ScrollPane scrollPane = new ScrollPane(petList);
        // Only vertical scrolling is allowed, inside a fixed 650x490 area.
        scrollPane.setScrollingDisabled(true, false);
        root.add(scrollPane).size(650, 490);

        setContent(root, 80, 30, 10, 30);
        resetButtons();
        setPrefSize(740, 600);

        setTitle(GameUtils.getText("title_choose_pet"));
    }

    public void setFarm(ChapterTable.Chapter farm) {
        this.farm = farm;
        refreshList();
    }

    public void refreshList() {
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);

        Array<PetTable3.PetInfo> pets = new Array<>();
        for (PetTable3.PetInfo pet : profile.pets.getPets().values()) {
            // In foreign land only type 2 pets are kept, elsewhere only type 1. Pets without a
            // level, or already farming, are skipped.
            if (profile.userData.foreignLand && pet.type != 2) {
                continue;
            }
            if (!profile.userData.foreignLand && pet.type != 1) {
                continue;
            }
            if (pet.hasLevel() == false) {
                continue;
            }
            if (profile.userData.isFarming(pet.id)) {
                continue;
            }
            pets.add(pet);
        }
        // 异域中额外加入 flm 指定的宠物
        PlayerData2 playerData = profile.userData;
        int flmId = playerData.flm.currentDragon;
        // The flm pet is added without the type and level checks above; it is only required to be
        // non-zero and not farming.
        if (playerData.foreignLand && flmId != 0) {
            if (!playerData.isFarming(flmId)) {
                pets.add(profile.pets.getPet(flmId));
            }
        }
        // 按DPS排序
        pets.sort(new Comparator<PetTable3.PetInfo>() {
            @Override
            public int compare(PetTable3.PetInfo o1, PetTable3.PetInfo o2) {
                long dps1 = o1.getRemainingEnergy();
                long dps2 = o2.getRemainingEnergy();
                if (dps1 > dps2) return -1;
                else if (dps1 < dps2) return 1;
                return 0;
            }
        });

        // Every PetCell actor is returned to the pool before clear, so the rebuild reuses them;
        // the trailing spacer cell has no actor and is skipped. Freed cells keep their old
        // bindings until bindPet overwrites them.
        Array<Cell> cells = petList.getCells();
        for (int i = 0; i < cells.size; i++) {
            Cell cell = cells.get(i);
            Actor actor = cell.getActor();
            if (actor != null && actor instanceof PetCell) {
                PetCell petCell = (PetCell) actor;
                cellPool.free(petCell);
            }
        }
        petList.clear();

        for (int i = 0; i < pets.size; i++) {
            PetCell petCell = cellPool.obtain();
            // The chapter's farmingDps is the lock threshold for each row.
            petCell.bindPet(pets.get(i), farm.farmingDps);
            petList.add(petCell);
            petList.row();
        }
        petList.add().expandY();
    }

    /**
     * One selectable pet row. locked is set in bindPet and checked both by the press animation and
     * by the dialog's click listener.
     */
    private class PetCell extends Table implements Hittable {
        PetTable3.PetInfo pet;

        ShaderTable avatar;
        Label levelLabel;
        Label dpsLabel;
        Image coinIcon;
        Label revenueLabel;
        boolean locked;

        @Override
        public boolean handleInput(InputEvent event, int button) {
            return false;
        }

        @Override
        public Rectangle getHitArea() {
            return UiUtils.getBounds(this);
        }

        public PetCell() {
            GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
            Skin skin = assets.getSkin();

            setBackground(UiUtils.wrapDrawable(skin.newDrawable("skill_info_bg")));

            add(avatar = new ShaderTable(skin.getDrawable("avatar_bg"),
                    skin.getDrawable("avatar_dragon_red"), 0)).size(77, 63).center().padLeft(15);
            Table info = new Table();
            info.add(levelLabel = new Label("", assets.getLabelStyle())).expandX().left().fillX();
            levelLabel.setFontScale(0.8f);
            levelLabel.setAlignment(Align.left);
            info.row();
            info.add(dpsLabel = new Label("", assets.getLabelStyle())).expandX().left().padTop(8).fillX();
            dpsLabel.setFontScale(0.8f);
            dpsLabel.setAlignment(Align.left);

            add(info).expandY().fillY().padLeft(10).padRight(10).width(140);

            Table info2 = new Table();
            info2.setBackground(UiUtils.wrapDrawable(skin.newDrawable("hpdmg_bg")));
            info2.defaults().space(6);

            info2.add().width(25);

            Label label = new Label(GameUtils.getText("text_estimate_revenue"),
                    new Label.LabelStyle(assets.getGeneratedFont(), Color.WHITE));
            info2.add(label).size(140, 60);
            label.setFontScale(0.9f);
            label.setWrap(true);
            label.setAlignment(Align.center);
            label.setColor(Color.valueOf("f4c024"));

            info2.add(coinIcon = new Image(skin.getDrawable("coin"), Scaling.fit)).size(35);
            info2.add(revenueLabel = new Label("140K", new Label.LabelStyle(assets.getMainFont(), Color.WHITE))).padLeft(10);

            info2.add().expandX();
            add(info2).expand().fill().pad(10);

            // Transform is enabled so the press scale is applied when the table and its children
            // are drawn.
            setTransform(true);
            addListener(new ClickListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    if (locked) {
                        return true;
                    }
                    setOrigin(getWidth() / 2, getHeight() / 2);
                    setScale(0.9f);
                    return super.touchDown(event, x, y, pointer, button);
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // Scale is restored on every release, whether or not the press counted as a
                    // click.
                    setScale(1.0f);
                    super.touchUp(event, x, y, pointer, button);
                }
            });
            UiUtils.registerHittable(this);
        }

        public void bindPet(PetTable3.PetInfo pet, long recommendDps) {
            this.pet = pet;

            GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
            SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
            Skin skin = assets.getSkin();

            // A pet with no current record falls back to its first record for the level and the
            // avatar lookup.
            PetTable3.PetRecord current = pet.getCurrentRecord();
            if (current == null) {
                current = pet.records.get(0);
            }
            AvatarTable.AvatarInfo avatarInfo = profile.resources.get(current.rewardDrop);

            setUserObject(pet);

            coinIcon.setDrawable(skin.getDrawable(profile.userData.foreignLand ? "scoin" : "coin"));

            long energy = pet.getRemainingEnergy();

            avatar.setDrawable(skin.getDrawable(avatarInfo.avatar));
            levelLabel.setText(GameUtils.formatText("tip_lv", current.level));
            dpsLabel.setText(GameUtils.formatText("tip_dps_in_farm",
                    GameUtils.formatCompactNumber(energy)));

            // Locking uses a strict comparison: with a threshold of 1000, energy 999 locks the
            // row, showing "0" revenue and a shaded avatar, while energy 1000 leaves it unlocked.
            locked = energy < recommendDps;
            if (locked) {
                revenueLabel.setText("0");
                avatar.setShaded(true);
            } else {
                // The estimated revenue comes from calcBattleReward, given the chapter's
                // farmingTime divided by 60.
                long reward = GameUtils.calcBattleReward(farm, pet,
                        farm.farmingTime / 60);
                revenueLabel.setText(GameUtils.formatCompactNumber(reward));
                avatar.setShaded(false);
            }
        }

        /**
         * Read by the click callback to set the event target.
         */
        public PetTable3.PetInfo getPet() {
            return pet;
        }
    }
}
