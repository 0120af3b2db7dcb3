/*
 * Shows one gem from the forge screen: its icon, name, extra-attribute text, the avatar of whoever
 * wears it, a list of attribute rows, and three action buttons. show first checks that the
 * player's GemForge still holds the gem; if not, it treats the gem as null. It then stores the gem
 * and slot so refresh can redraw with the same values. One click listener handles the synthesize,
 * forge and take-off/put-on buttons and the trader icon. It changes GemForge or the owner's
 * synthesis list and, on some paths, ends by refreshing the owner. The wearer avatar is not a
 * table cell, so layout places it by hand in the top-right corner.
 */
package app.gem.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;

import app.ui.effects.FixedSizeWidget;

import app.bounds.UiUtils;

import app.battle.GameUtils;
import app.battle.Synthesizer;

import app.core.ServiceLocator;

import app.data.AvatarTable.AvatarInfo;
import app.data.DropTable.DropEntry;
import app.data.ForgeTable.ForgeRecipe;
import app.data.PetTable.PetLevel;
import app.data.PetTable3.PetInfo;
import app.data.PetTable3.PetRecord;
import app.data.UpgradeTable.UpgradeLevel;

import app.game2.GameAssets;
import app.game2.SaveProfile;
import app.game2.SoundManager;

import app.game3.GemForge;
import app.game3.GemForge.Gem;
import app.game3.GemForge.GemAttr;
import app.game3.GemPowers;

import app.hit.ImageWidget;
import app.hit.TextButtonWidget;

public class GemDetailPanel extends Table {

    /**
     * Shared by all three buttons and the trader icon; the actor the listener is attached to tells
     * them apart.
     */
    ClickListener actionClick = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            Actor clickedActor = event.getListenerActor();
            // With no gem shown, every click is ignored before the click sound plays.
            if (selectedItem == null) {
                return;
            }
            ServiceLocator.get().getInstance(SoundManager.class).playClick();
            // The forge button toggles. An equipped gem is unequipped and falls through to the
            // owner refresh at the end. An unequipped gem goes to the owner's addToForge, which
            // returns false when no slot is free; the HUD then shows a message. That branch
            // returns without the final refresh.
            if (clickedActor == forgeButton) {
                SaveProfile saveProfile = ServiceLocator.get().getInstance(SaveProfile.class);
                GemForge forge = saveProfile.userData.gemModel;
                //  already in the forge: take it out
                if (forge.isEquipped(selectedItem)) {
                    forge.unequipSlot(selectedItem);
                } else {

                    //  otherwise try to add it to the forge
                    if (!owner.addToForge(selectedItem)) {
                        owner.getGame().getGame().getApp().getHud()
                                .showText(GameUtils.getText("text_fore_slot_full"));
                    }
                    return;
                }
            } else {
                if (clickedActor == takeoffButton) {
                    SaveProfile saveProfile = ServiceLocator.get().getInstance(SaveProfile.class);
                    GemForge forge = saveProfile.userData.gemModel;
                    // -1 means no pet slot holds this gem, so the button currently reads put-on.
                    int slot = forge.getPetSlot(selectedItem);
                    //  if no slot, show places to puton
                    if (slot == -1) {
                        // A gem nobody wears opens the gear comparison screen; nothing is
                        // refreshed here.
                        owner.getGame().getGame().showGearCompare(selectedItem);
                        return;
                    } else {
                        //  if there was a slot for this gem, then take it off
                        if (forge.unequipAny(selectedItem))
                            owner.refresh();
                        ServiceLocator.get().getInstance(GemPowers.class).refreshStates();
                        return;
                    }
                } else if (clickedActor == synthesizeButton) {
                    //  toggle the gem in the synthesis list
                    if (owner.isInSynthesis(selectedItem)) {
                        owner.removeFromSynthesis(selectedItem);
                    } else
                        owner.addToSynthesis(selectedItem);
                } else {
                    // The trader icon opens the gear view only for a gem still held in the model.
                    // Any other actor returns without refreshing.
                    if (clickedActor == traderIcon) {
                        if (selectedItem == null)
                            return;
                        SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
                        if (save.userData.gemModel.hasGem(selectedItem)) {
                            owner.getGame().getGame().showGear(selectedItem);
                        }
                    }
                    return;
                }
            }
            // Reached only after a forge unequip or a synthesis toggle.
            owner.refresh();
        }
    };
    Label titleLabel;
    Image gemIcon;
    Image dragonIcon;
    Image traderIcon;
    Label nameLabel;
    Label statLabel;
    Table buttonRow;
    TextButton synthesizeButton;
    TextButton forgeButton;
    TextButton takeoffButton;
    AttributeList attributeList;
    /**
     * Label colour for the primary-attribute header row (level 2).
     */
    Color primaryColor = Color.valueOf("0cdfe1");
    /**
     * Label colour for the secondary-attribute header row (level 3).
     */
    Color secondaryColor = Color.valueOf("e69f30");
    /**
     * Remembered by show so refresh can redraw with the same slot argument.
     */
    int slotIndex;
    /**
     * Holds either null or a gem that hasValue confirmed when show last ran.
     */
    Gem selectedItem;
    ForgePanel owner;

    public GemDetailPanel(ForgePanel owner) {
        this.owner = owner;
        build();
    }

    private void build() {

        GameAssets ga = ServiceLocator.get().getInstance(GameAssets.class);
        Skin skin = ga.getSkin();

        this.setBackground(UiUtils.wrapDrawable(skin.newDrawable("bg2")));
        titleLabel = new Label(GameUtils.getText("text_gem_detail"), ga.getLabelStyle());
        titleLabel.setFontScale(0.8f);
        this.add(titleLabel).height(35).center();
        this.row();


        Table topPanel = new Table();
        topPanel.setBackground(UiUtils.wrapDrawable(skin.newDrawable("bg1")));
        gemIcon = new Image(skin.getDrawable("ic_gem_ruby"), Scaling.fit);
        topPanel.add(gemIcon).size(60).pad(10, 4, 10, 5);

        Table attributes = new Table();
        attributes.defaults().space(5).expandX().left();
        attributes.left();
        attributes.add(nameLabel = new Label("", ga.getLabelStyle()));
        nameLabel.setFontScale(0.7f);
        attributes.row();
        attributes.add(statLabel = new Label("", ga.getLabelStyle()));
        statLabel.setFontScale(0.6f);
        statLabel.setColor(Color.valueOf("0edcef"));

        topPanel.add(attributes).expand().center().left().width(110);


        traderIcon = new ImageWidget(skin.getDrawable("avatar_trader"), Scaling.fit);
        topPanel.add(traderIcon).padRight(5).size(50);
        traderIcon.addListener(actionClick);

        this.add(topPanel).expandX().fillX().height(70);
        this.row();
        // The attribute list gets a fixed 260-pixel height; its scroll pane handles rows beyond
        // that.
        this.add(attributeList = new AttributeList()).expandX().fillX().height(260);
        this.row();
        buttonRow = new Table();
        buttonRow.defaults().space(8).fill().expand();
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.up = UiUtils.wrapDrawable(skin.newDrawable("btn_darkgray_bg"));
        style.font = ga.getGeneratedFont();
        buttonRow.add(synthesizeButton = new TextButtonWidget(GameUtils.getText("text_synthesize"), style));
        synthesizeButton.getLabel().setFontScale(0.6f);
        buttonRow.add(forgeButton = new TextButtonWidget(GameUtils.getText("text_forge"), style));
        forgeButton.getLabel().setFontScale(0.6f);
        buttonRow.add(takeoffButton = new TextButtonWidget(GameUtils.getText("text_takeoff"), style));
        takeoffButton.getLabel().setFontScale(0.6f);
        // The button row stays hidden until show receives a gem the model still holds.
        buttonRow.setVisible(false);

        synthesizeButton.addListener(actionClick);
        forgeButton.addListener(actionClick);
        takeoffButton.addListener(actionClick);

        this.add(buttonRow).expand().fill().pad(8, 5, 8, 5);

        // Added as a free child instead of a cell, so the table layout ignores it and layout()
        // positions it.
        dragonIcon = new Image(skin.getDrawable("avatar_dragon_red"), Scaling.fit);
        dragonIcon.setSize(30, 30);
        addActor(dragonIcon);

        // The starting state matches what show(null) produces, apart from the trader icon.
        gemIcon.setVisible(false);
        nameLabel.setVisible(false);
        statLabel.setVisible(false);
        dragonIcon.setVisible(false);
    }

    public void refresh() {
        show(selectedItem, slotIndex);
    }

    /**
     * overrideSlot is stored for refresh and passed to the attribute list.
     */
    public void show(Gem gem, int overrideSlot) {
        this.slotIndex = overrideSlot;
        SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
        Skin skin = ServiceLocator.get().getInstance(GameAssets.class).getSkin();
        // A gem the forge no longer holds is dropped, so a stale selection clears the panel
        // instead of showing old data.
        if (gem != null && !save.userData.gemModel.hasGem(gem)) {
            gem = null;
        }
        selectedItem = gem;

        // Runs before the null check so the rows also collapse when there is no gem.
        attributeList.update(save, gem, overrideSlot);

        if (gem == null) {
            gemIcon.setVisible(false);
            nameLabel.setVisible(false);
            statLabel.setVisible(false);
            dragonIcon.setVisible(false);
            buttonRow.setVisible(false);
            traderIcon.setVisible(false);
        } else {
            // gemNames is keyed by the gem's nameId and supplies the icon, the name text key and
            // the name colour.
            DropEntry itemInfo = save.gemNames.get(gem.nameId);

            gemIcon.setVisible(true);
            gemIcon.setDrawable(skin.getDrawable(itemInfo.icon));
            traderIcon.setVisible(true);

            nameLabel.setVisible(true);
            nameLabel.setText(GameUtils.getText(itemInfo.nameKey));
            nameLabel.setColor(itemInfo.color);

            statLabel.setVisible(true);

            // extraAttrId 0 means no extra attribute and shows the normal text. Any other id is
            // looked up in gemAttributes for its name.
            if (gem.extraAttrId == 0) {
                //  no extra attribute
                statLabel.setText(GameUtils.getText("gem_special_normal"));
            } else {
                ForgeRecipe attr = save.gemAttributes.get(gem.extraAttrId);
                statLabel.setText(GameUtils.getText(attr.name));
            }
            buttonRow.setVisible(true);

            // The label follows the current equip state, so a second click undoes the first.
            forgeButton.setText(GameUtils.getText(
                    save.userData.gemModel.isEquipped(gem) ? "text_takeoff_forge" : "text_forge"));

            synthesizeButton.setText(GameUtils.getText(owner.isInSynthesis(gem)
                    ? "text_takeoff_synthesize" : "text_add_synthesize"));

            // -1 means no wearer. Wearer 0 and wearer 3000 take their avatars from the hero and
            // swordman tables; any other value is treated as a pet id.
            int userId = save.userData.gemModel.getPetSlot(gem);
            //  the gem is worn: show the avatar of its user
            if (userId != -1) {
                dragonIcon.setVisible(true);
                takeoffButton.setText(GameUtils.getText("text_takeoff"));
                AvatarInfo info = null;
                // Wearer 0 uses the hero level picked by the player's energy value. Wearer 3000
                // uses the swordman upgrade level for the swordman's current level. Both then look
                // up an avatar resource.
                if (userId == 0) {
                    PetLevel level = save.heroes.getLevel(save.userData.getEnergy());
                    info = save.resources.get(level.resId);
                } else if (userId == 3000) {
                    UpgradeLevel level = save.getSwordman().getByLevel(save.userData.swman.getLevel());
                    info = save.resources.get(level.rid);
                } else {
                    PetInfo petInfo = save.pets.getPet(userId);
                    // An unknown pet id ends show here, before the avatar drawable is set.
                    if (petInfo == null) return;
                    PetRecord record = petInfo.getCurrentRecord();
                    // A pet with no current record falls back to its first record for the avatar.
                    if (record == null) record = petInfo.records.get(0);
                    info = save.resources.get(record.rewardDrop);
                }
                dragonIcon.setDrawable(skin.getDrawable(info.avatar));
            } else {
                dragonIcon.setVisible(false);
                // With no wearer the third button becomes put-on, and its click then opens gear
                // comparison.
                takeoffButton.setText(GameUtils.getText("text_puton"));
            }
        }
    }

    @Override
    public void layout() {
        super.layout();
        float w = getWidth();
        float h = getHeight();
        // Keeps the 30-pixel avatar 5 pixels from the right edge and 2 from the top; for a
        // 240-wide panel x = 240 - 30 - 5 = 205.
        dragonIcon.setPosition(w - dragonIcon.getWidth() - 5, h - dragonIcon.getHeight() - 2);
    }

    /**
     * A fixed pool of twelve AttributeRow actors in a scroll pane. update reshapes them for each
     * gem by changing row levels and cell heights, not by adding or removing rows.
     */
    class AttributeList extends Table {

        Table rows;
        ScrollPane scroll;

        public AttributeList() {
            Skin skin = ServiceLocator.get().getInstance(GameAssets.class).getSkin();
            defaults().center().space(3);
            setBackground(UiUtils.wrapDrawable(skin.newDrawable("bg_cover_brown")));
            rows = new Table();
            rows.pad(10).left().top();
            rows.defaults().space(4);
            rows.defaults().fillX().expandX();

            // rows is reassigned here to the table inside the scroll pane, and all twelve rows
            // below are added to that table.
            scroll = new ScrollPane(rows = new Table());
            AttributeRow line;
            // Every row starts hidden at height 0 and update gives visible rows their height. The
            // last row also expands vertically and takes up spare space below the list.
            for (int i = 0; i < 12; i++) {
                line = new AttributeRow();
                if (i == 0)
                    line.setLevel(2);
                if (i == 3)
                    line.setLevel(3);
                line.setVisible(false);
                if (i == 11)
                    rows.add(line).expandX().fillX().height(0).expandY();
                else
                    rows.add(line).expandX().fillX().height(0);
                rows.row();
            }
            add(scroll).size(224, 240).pad(5);
        }

        /**
         * Shows the attributes of the gem; a null gem hides all rows.
         */
        public void update(SaveProfile save, Gem gem, int userId) {
            Array<Cell> cells = rows.getCells();
            // A null gem collapses every row to zero height and hides it.
            if (gem == null) {
                int i = 0, count = cells.size;
                for (; i < count; i++) {
                    Cell cell = cells.get(i);
                    cell.height(0);
                    cell.getActor().setVisible(false);
                }
                return;
            }
            // The slot argument is overwritten with the gem's current pet slot, which drives the
            // dimming below.
            userId = save.userData.gemModel.getPetSlot(gem);
            DropEntry itemInfo = save.gemNames.get(gem.nameId);
            // With offset 1 the primary header sits at index 0. Example: count 2 and 4 attributes
            // give header 0, primaries at 1-2, secondary header at 3, secondaries at 4-5, and rows
            // 6-11 hidden.
            int offset = 1;
            Array<GemAttr> attributes = gem.getAttrs();
            Synthesizer synthesizer = ServiceLocator.get().getInstance(Synthesizer.class);
            int totalResult = 0;
            int secondaryResult = 0;
            int index = 0;
            int count = cells.size;
            // rows: primary header, primary attributes, secondary header, secondary attributes
            for (; index < count; index++) {
                Cell cell = cells.get(index);
                AttributeRow row = (AttributeRow) cell.getActor();
                row.setVisible(true);
                cell.height(25).padTop(0).padBottom(0);
                if (index == offset - 1) {
                    //  header of the primary attributes
                    row.setLevel(2);
                    cell.padBottom(2);
                } else {
                    //  for regular attribute
                    if (totalResult < itemInfo.count) {
                        GemAttr attrInfo = attributes.get(totalResult);
                        ForgeRecipe attr = save.gemAttributes.get(attrInfo.attrId);

                        row.setLevel(1);
                        row.label.setColor(attr.color);

                        // The Synthesizer turns the stored attribute into its display value. Type
                        // 4 attributes add 1 before the value is formatted into the description.
                        float convertedValue = synthesizer.calcValue(attrInfo);

                        if (attr.type == 4) {
                            convertedValue += 1;
                        }
                        row.label.setText(GameUtils.formatText(attr.desc, convertedValue));
                        totalResult++;
                        // The row is dimmed only when the gem is worn and the attribute's
                        // effectPlayers list does not contain the wearer.
                        row.setHighlighted(userId != -1 && !attr.effectPlayers.contains(userId));
                        // The attribute's progress fraction is scaled by 100 before the bar is
                        // set.
                        row.setProgress(attrInfo.getProgress() * 100);
                    } else {
                        if (totalResult < attributes.size) {
                            // secondaryResult acts as a one-time flag: the first row after the
                            // primaries becomes the secondary header and uses up no attribute.
                            if (secondaryResult == 0) {
                                row.setLevel(3);
                                cell.padTop(10).padBottom(2);
                                secondaryResult++;
                            } else {
                                row.setLevel(1);
                                GemAttr attrInfo = attributes.get(totalResult);
                                ForgeRecipe attr = save.gemAttributes.get(attrInfo.attrId);
                                //  calculate real value
                                float convertedValue = synthesizer.calcValue(attrInfo);
                                if (attr.type == 4) {
                                    convertedValue += 1;
                                }
                                row.label.setText(GameUtils.formatText(attr.desc, convertedValue));
                                row.label.setColor(attr.color);
                                totalResult++;
                                row.setHighlighted(userId != -1 && !attr.effectPlayers.contains(userId));
                                row.setProgress(attrInfo.getProgress() * 100);
                            }
                        } else {
                            // Rows beyond the last attribute are hidden and collapsed so they take
                            // no space.
                            row.setVisible(false);
                            cell.height(0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Stacks a progress bar under a spacer-plus-label line. Level 1 is an attribute row with a
     * visible bar. Levels 2 and 3 are the primary and secondary headers with fixed text and no
     * bar.
     */
    private class AttributeRow extends Stack {

        int level = 1;

        ProgressBar progressBar;

        Label label;

        FixedSizeWidget expBar;

        public AttributeRow() {
            GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
            HorizontalGroup groupAttr = new HorizontalGroup();
            groupAttr.fill();
            groupAttr.left();
            // Fixed-size spacer that indents the label: 30 pixels for attribute rows and 10 for
            // headers, set in setLevel.
            groupAttr.addActor(expBar = new FixedSizeWidget(30, 5));
            groupAttr.addActor(label = new Label("", assets.getLabelStyle()));
            progressBar = GameUtils.createProgressBar("gem_attr_exp_out", "gem_attr_exp_in");
            progressBar.setValue(50);
            // Background and fill get a 22-pixel minimum height so the bar fills the row behind
            // the text.
            progressBar.getStyle().background.setMinHeight(22);
            progressBar.getStyle().knobBefore.setMinHeight(22);
            progressBar.getStyle().background.setLeftWidth(0);
            progressBar.getStyle().background.setRightWidth(1);
            this.add(progressBar);
            this.add(groupAttr);
        }

        public void setHighlighted(boolean b) {
            // Only level-1 rows dim, to alpha 0.2. Because it edits the label's current colour, it
            // must run after the colour is set, as update does.
            label.getColor().a = level == 1 && b ? 0.2f : 1;
        }

        public void setProgress(float value) {
            progressBar.setValue(value);
        }

        public void setLevel(int level) {
            this.level = level;

            switch (level) {
                case 1:

                    expBar.setPrefWidth(30);
                    // White is a default; update then replaces it with the attribute's colour.
                    label.setColor(Color.WHITE);
                    label.setFontScale(0.6f);
                    progressBar.setVisible(true);
                    break;

                case 2:
                    expBar.setPrefWidth(10);

                    label.setColor(primaryColor);
                    label.setText(GameUtils.getText("text_gem_primary_attr"));
                    label.setFontScale(0.7f);
                    progressBar.setVisible(false);
                    break;

                case 3:

                    expBar.setPrefWidth(10);
                    label.setColor(secondaryColor);
                    label.setText(GameUtils.getText("text_gem_secondary_attr"));
                    label.setFontScale(0.7f);
                    progressBar.setVisible(false);
                    break;
            }
            // The spacer width and font scale change preferred sizes, so the layout is invalidated
            // up the hierarchy.
            this.invalidateHierarchy();
        }
    }
}
