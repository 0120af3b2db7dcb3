/*
 * Shows the swordsman's pets as a pool of twelve pre-built cells inside a scroll pane that scrolls
 * only vertically. refresh walks the store items in order, binds each pet that passes its filters
 * to the next free cell and hides the rest. Each cell keeps its pet as its user object, and the
 * one shared click listener reads it back. A click is refused with a tip when the swordsman's
 * prestige is below the pet's unlock prestige. Otherwise it stores the pet as selected, hides the
 * dialog, refreshes the purchase dialog if there is one and posts an event.
 */
package app.dialog;

import app.battle.GameUtils;
import app.bounds.UiUtils;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.data.AvatarTable;
import app.data.PetTable3;
import app.data.StoreTable;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.ModeFlags;
import app.game2.SaveProfile;
import app.shader.Shaders;
import app.hit.Hittable;
import app.ui4.Grid;
import app.ui.effects.ShaderImage;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;

public class PetDialog extends BaseDialog {
    /**
     * Holds exactly the twelve PetCell children made in build; refresh casts children to PetCell
     * by index, so any other actor added here would break that cast.
     */
    Grid petGrid;
    ScrollPane scroll;
    /**
     * Supplies the skin in the constructor and gives the click listener a way to reach the
     * purchase dialog after a pet is chosen.
     */
    DialogRouter parent;

    public PetDialog(DialogRouter parent) {
        super(parent.getSkin());
        this.parent = parent;
        build();
    }

    /**
     * scroll is created in build, so this works any time after construction and returns the list
     * to its top.
     */
    public void resetScroll() {scroll.setScrollY(0);}

    private void build() {
		GameAssets ga = ServiceLocator.get().getInstance(GameAssets.class);
		Table content = new Table();

		petGrid = new Grid(6, 2, true);
		petGrid.setSpacing(20, 10);

		// Twelve is a hard cap: refresh skips any qualifying pets beyond the twelfth. Every cell
		// shares the one petListener instance, which tells the cells apart by their user object.
		for (int i = 0; i < 12; i++) {
			PetCell cell = new PetCell();
			cell.addListener(petListener);
			petGrid.addActor(cell);
		}

		scroll = new ScrollPane(petGrid);
		scroll.setScrollingDisabled(true, false);
		content.add(scroll).size(700, 500);

		setContent(content, 80, 40, 10, 40);
		resetButtons();
		setPrefSize(760, 600);
		setTitle(GameUtils.getText("title_choose_pet"));
		okButton.setText(GameUtils.getText("text_remove"));

	}

    /**
     * Slot order follows store order. Example: items [category 3 pet A, category 1, category 3 pet
     * B of type 2, category 3 pet C] fill cell 0 with A and cell 1 with C, and cells 2 to 11 are
     * hidden.
     */
    public void refresh(int currencyType) {
        SaveProfile hgd = ServiceLocator.get().getInstance(SaveProfile.class);
        PetCell cell;
        Array<Actor> petSlots = petGrid.getChildren();
        Array<StoreTable.StoreItem> storeItems = hgd.store.getItems();

        int petSlotId = 0;
        for (int i = 0; i < storeItems.size; i++) {
            StoreTable.StoreItem item = storeItems.get(i);
            if (item.category != 3) continue;

            // For a pet store item, param1 is the id passed to the pet table lookup.
            PetTable3.PetInfo pi = hgd.pets.getPet(item.param1);
            if (pi.type == 2) continue;

            // Once all cells are used, the loop keeps running but binds nothing more.
            if (petSlotId < petSlots.size) {
                cell = (PetCell) petSlots.get(petSlotId);
                cell.bind(pi);
                cell.setVisible(true);

                petSlotId++;
            }
        }
        // A hidden cell keeps the user object from its last bind; it is only hidden, not cleared.
        for (int i = petSlotId; i < petSlots.size; i++) {
            petSlots.get(i).setVisible(false);
        }
    }

    @Override
    protected void result(Object object) {
    }

    private class PetAvatar extends Table {
        ShaderImage avatar;
        boolean gray;
        public PetAvatar() {
            Skin skin = ServiceLocator.get().getInstance(GameAssets.class).getSkin();
            setBackground(skin.getDrawable("avatar_bg"));

            add(avatar = new ShaderImage(skin.getDrawable("avatar_dragon_red"), Scaling.fit))
                    .expand().center().pad(2);
            UiUtils.registerHittable(this);
        }
        /**
         * The grayscale shader covers the whole subtree draw, and the batch shader is reset to
         * null afterwards so that actors drawn later are not grayed too.
         */
        public void draw(Batch batch, float a) {
            if (gray) {
                batch.setShader(Shaders.grayscale);
                super.draw(batch, a);
                batch.setShader(null);
            } else {
                super.draw(batch, a);
            }
        }

        /**
         * A null drawable hides the image instead of being handed to it.
         */
        public void setDrawable(Drawable d) {
            if (d == null) {
                avatar.setVisible(false);
            } else {
                avatar.setVisible(true);
                avatar.setDrawable(d);
            }
        }
    }

    ClickListener petListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // The user object is the PetInfo stored by PetCell.bind.
            PetTable3.PetInfo pet = (PetTable3.PetInfo) event.getListenerActor().getUserObject();
            SaveProfile hgd = ServiceLocator.get().getInstance(SaveProfile.class);
            int swordmanPrestige = hgd.userData.swman.getPrestige();
            // Example: prestige 3 with unlockPrestige 5 shows the tip formatted with 5 and
            // returns, leaving the selection unchanged.
            if (swordmanPrestige < pet.unlockPrestige) {
                GameUtils.showTip(GameUtils.formatText(
                        "tip_pet_unlock_at_swordman_prestige", pet.unlockPrestige));
                return;
            }
            // The selection is stored before the purchase dialog refreshes, so that refresh sees
            // the new pet.
            hgd.userData.swman.selectedPet = pet.id;
            hide();
            if (parent.purchaseDialog != null) {
                parent.purchaseDialog.refresh();
            }
            ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
        }
    };

    private class PetCell extends Table implements Hittable {
        PetAvatar avatarView;
        Label levelLabel;
        Label hpLabel;
        Label attackLabel;
        ShaderImage badge;
        public PetCell() {
            GameAssets ga = ServiceLocator.get().getInstance(GameAssets.class);
            Skin skin = ga.getSkin();
            // The placeholder avatar, texts and badge built here stay until bind replaces them.
            setBackground(UiUtils.wrapDrawable(skin.newDrawable("skill_info_bg")));


            add(avatarView = new PetAvatar()).size(77, 63).center().padLeft(15);

            Table levelTable = new Table();
            levelTable.setBackground(UiUtils.wrapDrawable(skin.newDrawable("hpdmg_bg")));
            // Each row has four columns: a 40-wide spacer, an icon, a label and an expanding
            // filler; the level label spans the icon and label columns.
            levelTable.add().width(40);
            levelTable.add(levelLabel = new Label("Lv. 10", ga.getLabelStyle())).colspan(2).left().padLeft(10);
            levelLabel.setFontScale(0.7f);
            levelTable.add().expandX();
            levelTable.row();
            levelTable.add().width(40);
            levelTable.add(new Image(skin.getDrawable("hp"), Scaling.fit)).size(30);
            levelTable.add(hpLabel = new Label("1980", ga.getLabelStyle())).padLeft(15);
            hpLabel.setFontScale(0.6f);
            levelTable.add().expandX();
            levelTable.row();
            levelTable.add().width(40);
            levelTable.add(new Image(skin.getDrawable("sword_icon"), Scaling.fit)).size(30).padLeft(10);
            levelTable.add(attackLabel = new Label("250", ga.getLabelStyle())).padLeft(15);
            attackLabel.setFontScale(0.6f);
            levelTable.add().expandX();

            add(levelTable).expand().fill().pad(10);

            // Added with addActor rather than as a table cell, so the badge sits at a fixed spot
            // (170, 20) inside levelTable and the table layout does not place it.
            levelTable.addActor(badge = new ShaderImage(skin.getDrawable("badge_ic_rock"), Scaling.fit));
            badge.setSize(50, 50);
            badge.setPosition(170, 20);

            // A Table applies setScale to its drawing only when transform is on; without it the
            // press effect below would not be visible.
            setTransform(true);
            addListener(new ClickListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // The origin is set on every press because the cell's size is only known after
                    // layout; scaling about the centre shrinks the cell to 0.9 in place, and
                    // touchUp restores 1.
                    setOrigin(getWidth() / 2, getHeight() / 2);
                    setScale(0.9f);
                    return super.touchDown(event, x, y, pointer, button);
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    setScale(1f);
                    super.touchUp(event, x, y, pointer, button);
                }
            });
            UiUtils.registerHittable(this);
        }

        @Override
        public boolean handleInput(InputEvent event, int keycode) {
            // Returns false, so this cell consumes no key input.
            return false;
        }

        @Override
        public Rectangle getHitArea() {
            return UiUtils.getBounds(this);
        }

        public void bind(PetTable3.PetInfo pi) {
            GameAssets ga = ServiceLocator.get().getInstance(GameAssets.class);
            SaveProfile hgd = ServiceLocator.get().getInstance(SaveProfile.class);
            Skin skin = ga.getSkin();

            // Pets without a current record are shown with their first record.
            PetTable3.PetRecord pr = pi.getCurrentRecord();
            if (pr == null) {
                pr = pi.records.get(0);
            }

            AvatarTable.AvatarInfo ai = hgd.resources.get(pr.rewardDrop);
            int prestige = hgd.userData.swman.getPrestige();

            // Must be set here because petListener reads the pet from the clicked cell's user
            // object.
            setUserObject(pi);
            avatarView.setDrawable(skin.getDrawable(ai.avatar));
            levelLabel.setText(GameUtils.formatText("tip_lv", pr.level));
            hpLabel.setText(GameUtils.formatCompactNumber(pi.getAttack()));
            attackLabel.setText(GameUtils.formatCompactNumber(pi.getDamage()));
            // The badge shows only when mode flag 1024 is set; its shader is turned on when the
            // user does not own the badge entry.
            if (ModeFlags.hasFlag(1024)) {
                badge.setVisible(true);
                PetSkillTable.PetSkillEntry entry = hgd.badges.getEntry(pi.id);
                badge.setDrawable(skin.getDrawable(entry.iconPath));
                badge.setUseShader(!hgd.userData.hasBadge(entry.entryId));
            } else {
                badge.setVisible(false);
            }
            // The avatar is grayed when the pet is locked by prestige or has no level.
            avatarView.gray = prestige < pi.unlockPrestige || !pi.hasLevel();

        }
    }
}
