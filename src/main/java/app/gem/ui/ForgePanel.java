/*
 * Lays out the gem forge screen as a two-row table and passes requests between its five child
 * panels. The forge grid and bag panel fill the top row, and the synthesis list, inventory and
 * detail panels fill the bottom row. Each child is built with this panel as its parent, and
 * GemForgeGrid for one calls back into addGemAt, setActionGem and showMessage. refresh fans out to
 * every child, and showMessage reaches the HUD through the game screen.
 */
package app.gem.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.dialog.GameScreen;
import app.game3.GemForge.Gem;

public class ForgePanel extends Table {
    GemForgeGrid gemGrid;
    BagPanel infoPanel;
    GemForgePanel listPanel;
    GemInventoryPanel actionPanel;
    GemDetailPanel extraPanel;
    boolean laidOut;
    GameScreen game;

    public ForgePanel(GameScreen game) {
        this.game = game;
        buildLayout();
    }

    private void buildLayout() {
        padTop(2);
        defaults().space(6);
        add(gemGrid = new GemForgeGrid(this)).size(310, 110);
        // The bag panel spans two columns, so the top row's three columns line up with the three
        // panels of the bottom row.
        add(infoPanel = new BagPanel(this)).height(110).expandX().fillX().colspan(2);
        row();
        add(listPanel = new GemForgePanel(this)).expandY().fillY().width(310);
        add(actionPanel = new GemInventoryPanel(this)).expand().fill();
        add(extraPanel = new GemDetailPanel(this)).width(270).expandY().fillY();
    }

    public boolean addToForge(Gem gem) {
        return gemGrid.tryAddGem(gem);
    }

    public boolean addToSynthesis(Gem gem) {
        return listPanel.placeGem(gem);
    }

    public void onInventorySelection() {
        gemGrid.clearHighlights();
    }

    public GameScreen getGame() {
        return game;
    }

    public void setActionGem(Gem gem) {
        actionPanel.select(gem);
    }

    public void showGemDetail(Gem gem) {
        gemGrid.highlightFor(gem);
    }

    public boolean isInSynthesis(Gem gem) {
        return listPanel.containsGem(gem);
    }

    /**
     * Each child re-reads its own state; the grid goes first, and its refreshSlots also reloads
     * the target slot.
     */
    public void refresh() {
        gemGrid.refreshSlots();
        actionPanel.refresh();
        extraPanel.refresh();
        listPanel.refresh();
        infoPanel.refresh();
    }

    @Override
    public void layout() {
        super.layout();
        if (!laidOut) {
            laidOut = true;
        }
    }

    public boolean removeFromSynthesis(Gem gem) {
        return listPanel.removeGem(gem);
    }

    /**
     * Only the detail panel receives slotType, and GemForgeGrid always passes 2; the inventory
     * panel selects the same gem, which may be null.
     */
    public void addGemAt(Gem gem, int slotType) {
        extraPanel.show(gem, slotType);
        actionPanel.select(gem);
    }

    public void showMessage(String msg, Color color) {
        game.getGame().getApp().getHud().showTextColored(msg, color);
    }
}
