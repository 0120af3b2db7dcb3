/*
 * Shows a sideways-scrolling row of forge target slots, one per qualifying pet, and sends the
 * chosen gem to the owning ForgePanel. build creates twelve slots that share one click listener.
 * refresh reuses those slots, adds more when needed, and hides the leftovers. A click resolves the
 * slot's pet to its gem through the save's gem model, or to the swordman gem when the slot holds
 * no pet.
 */
package app.gem.ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;

import app.bounds.ProtectedInt;
import app.bounds.UiUtils;

import app.core.ServiceLocator;

import app.data.PetTable3;
import app.data.StoreTable;

import app.game2.GameAssets;
import app.game2.SaveProfile;

import app.game3.GemForge;

public class BagPanel extends Table {

    /**
     * Shared by every slot. A slot whose item is null, such as the reserved first slot, maps to
     * the swordman gem. Any other slot maps to its pet's gem. The gem is then placed at position 2
     * of the owner, made the action gem and shown in the detail panel, in that order.
     */
    ClickListener slotClick = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            ForgeTargetSlot targetSlot = (ForgeTargetSlot) event.getListenerActor();
            SaveProfile saveProfile = ServiceLocator.get().getInstance(SaveProfile.class);
            GemForge.Gem gem;
            PetTable3.PetInfo petInfo = targetSlot.getItem();
            if (petInfo != null) {
                gem = saveProfile.userData.gemModel.getPetGem(petInfo.id);
            } else {
                gem = saveProfile.userData.gemModel.getSwordmanGem();
            }
            owner.addGemAt(gem, 2);
            owner.setActionGem(gem);
            owner.showGemDetail(gem);
        }
    };
    Table gridTable;
    ForgePanel owner;

    public BagPanel(ForgePanel owner) {
        this.owner = owner;
        build();
    }

    private void build() {

        GameAssets ga = ServiceLocator.get().getInstance(GameAssets.class);
        Skin skin = ga.getSkin();

        this.setBackground(UiUtils.wrapDrawable(skin.newDrawable("bg1")));

        gridTable = new Table();
        gridTable.pad(7, 10, 7, 10).left();
        // Each cell is a 100-pixel square with 8 pixels between cells.
        gridTable.defaults().space(8).size(100);
        ScrollPane scrollPane = new ScrollPane(gridTable);
        // Horizontal scrolling stays on and vertical scrolling is off, so the row can grow
        // sideways as slots are appended.
        scrollPane.setScrollingDisabled(false, true);
        // Twelve slots are built up front; refresh fills these first and creates new ones only
        // past this count.
        for (int i = 0; i < 12; i++) {
            ForgeTargetSlot slot = new ForgeTargetSlot();
            slot.addListener(slotClick);
            gridTable.add(slot);
        }
        this.add(scrollPane).expand().fill();
    }

    public void refresh() {
        SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);

        IntMap<ProtectedInt> pieceStages = save.userData.items;
        Array<StoreTable.StoreItem> lis = save.store.getItems();

        Array<Cell> cells = gridTable.getCells();
        int index = 0;

        // When flag 16 is set, cell 0 shows the empty state and pets start at index 1.
        if (save.userData.hasFlag(16)) {
            ForgeTargetSlot targetSlot = (ForgeTargetSlot) cells.get(0).getActor();
            targetSlot.showEmptyState();
            index++;
        }

        // The store list is walked back to front, so the last matching store entry fills the first
        // pet slot.
        for (int i = lis.size - 1; i >= 0; i--) {
            StoreTable.StoreItem item = lis.get(i);
            if (item.category == 3) {
                // A pet is skipped unless its id is a key in the items map and its info reports a
                // level.
                if (!pieceStages.containsKey(item.param1))
                    continue;
                PetTable3.PetInfo petInfo = save.pets.getPet(item.param1);
                if (!petInfo.hasLevel())
                    continue;
                if (index < cells.size) {
                    ForgeTargetSlot targetSlot = (ForgeTargetSlot) cells.get(index).getActor();
                    targetSlot.setVisible(true);
                    targetSlot.setItem(petInfo);
                } else {
                    ForgeTargetSlot targetSlot = new ForgeTargetSlot();
                    targetSlot.addListener(slotClick);
                    gridTable.add(targetSlot);
                    targetSlot.setItem(petInfo);
                }
                index++;
            }
        }
        // Cells left over from earlier, longer lists are hidden rather than removed, so the grid
        // never shrinks.
        for (; index < cells.size; index++) {
            cells.get(index).getActor().setVisible(false);
        }
    }
}
