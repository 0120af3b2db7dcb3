/*
 * Shows one gem's details: a header with its icon, name and type, a scrollable list of attribute
 * rows, and an OK button that only hides the dialog. buildUi lays out the widgets once in the
 * constructor. showGem then fills them from the SaveProfile tables it gets through ServiceLocator,
 * and passes the same gem to GemAttrList.refreshList. The list keeps a fixed pool of twelve
 * GemAttrRow cells that every refresh reuses, restyling, showing or collapsing each one to height
 * zero instead of adding or removing actors.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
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

import app.bounds.UiUtils;
import app.battle.GameUtils;
import app.battle.Synthesizer;
import app.core.ServiceLocator;
import app.data.DropTable.DropEntry;
import app.data.ForgeTable.ForgeRecipe;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.SaveProfile;
import app.game3.GemForge.Gem;
import app.game3.GemForge.GemAttr;
import app.hit.TextButtonWidget;
import app.ui.effects.FixedSizeWidget;

public class GemDetailDialog2 extends BaseDialog {
    TextButtonWidget confirmButton;
    Image gemImage;
    Label nameLabel;
    Label typeLabel;
    GemAttrList attrList;
    /**
     * Title colours for the primary and secondary attribute header rows; GemAttrRow.setAttrType
     * reads them for types 2 and 3.
     */
    Color primaryColor = Color.valueOf("0cdfe1");
    Color secondaryColor = Color.valueOf("e69f30");
    DialogRouter context;

    public GemDetailDialog2(DialogRouter sctx) {
        super(sctx.getSkin());
        context = sctx;
        buildUi();
    }

    private void buildUi() {
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
        Table content = new Table();
        content.defaults().space(6);
        // 宝石装备详情
        Table table = new Table();
        table.defaults().space(6);
        table.setBackground(UiUtils.wrapDrawable(Assets.newDrawable("bg_dark")));
        table.pad(6);
        // 宝石图标，名称，类型
        Table row1 = new Table();
        row1.setBackground(UiUtils.wrapDrawable(Assets.newDrawable("bg1")));
        // The ruby drawable is only a starting image; showGem replaces it with the icon of the
        // gem's drop entry.
        row1.add(gemImage = new Image(Assets.getDrawable("ic_gem_ruby"), Scaling.fit)).size(60).pad(10, 4, 10, 5);
        Table ttable = new Table();
        ttable.defaults().space(5).expandX().left();
        ttable.left();
        ttable.add(nameLabel = new Label("", assets.getLabelStyle()));
        nameLabel.setFontScale(0.7f);
        ttable.row();
        ttable.add(typeLabel = new Label("", assets.getLabelStyle()));
        typeLabel.setFontScale(0.6f);
        typeLabel.setColor(Color.valueOf("0edcef"));
        row1.add(ttable).expand().center().left().width(110);
        // Empty 50-pixel cell at the right end of the header row, keeping space free beside the
        // expanding name column.
        row1.add().padRight(5).size(50);
        table.add(row1).expandX().fillX().height(70);
        table.row();
        // 属性列表
        table.add(attrList = new GemAttrList()).expandX().fillX().height(210);
        content.add(table).expand().fill();
        content.row();
        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
        textButtonStyle.font = assets.getGeneratedFont();
        textButtonStyle.up = UiUtils.wrapDrawable(Assets.newDrawable("btn_lv_up"));
        content.add(confirmButton = new TextButtonWidget(GameUtils.getText("text_ok"), textButtonStyle)).expandX().fillX().height(60);
        confirmButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hide();
            }
        });
        setContent(content, 80, 40, 10, 40);
        resetButtons();
        setTitle(GameUtils.getText("text_gem_detail"));
    }

    /**
     * Requires gem.nameId to be present in gemNames and, for a non-zero extraAttrId, that id to be
     * present in gemAttributes; the name label takes both its text key and its colour from the
     * drop entry.
     */
    public void showGem(Gem gem) {
        SaveProfile localSave = ServiceLocator.get().getInstance(SaveProfile.class);
        DropEntry entry = localSave.gemNames.get(gem.nameId);
        gemImage.setDrawable(Assets.getDrawable(entry.icon));
        nameLabel.setText(GameUtils.getText(entry.nameKey));
        nameLabel.setColor(entry.color);
        // An extraAttrId of zero selects the fixed normal-gem type text; any other value is looked
        // up as a forge recipe whose name key becomes the type text.
        if (gem.extraAttrId == 0) {
            // 普通宝石
            typeLabel.setText(GameUtils.getText("gem_special_normal"));
        } else {
            ForgeRecipe forgeRecipe = localSave.gemAttributes.get(gem.extraAttrId);
            typeLabel.setText(GameUtils.getText(forgeRecipe.name));
        }
        attrList.refreshList(localSave, gem);
    }

    // 某项属性条
    private class GemAttrRow extends Stack {
        /**
         * Added to the Stack before attrGroup, so the bar is drawn behind the spacer and label;
         * setAttrType hides it on header rows.
         */
        ProgressBar progressBar;
        /**
         * Acts as a leading spacer in the horizontal group: its preferred width (30 on value rows,
         * 10 on headers) sets how far the label is indented.
         */
        FixedSizeWidget gauge;
        Label valueLabel;
        /**
         * Row kind: 1 is an attribute value with a progress bar, 2 the primary header, 3 the
         * secondary header.
         */
        int attrType = 1;

        public GemAttrRow() {
            GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
            HorizontalGroup attrGroup = new HorizontalGroup();
            attrGroup.fill();
            attrGroup.left();
            attrGroup.addActor(gauge = new FixedSizeWidget(20, 5));
            attrGroup.addActor(valueLabel = new Label("", assets.getLabelStyle()));
            progressBar = GameUtils.createProgressBar("gem_attr_exp_out", "gem_attr_exp_in");
            progressBar.setValue(50);
            // Fixes the bar height at 22 and sets the background's left inset to 0 and its right
            // inset to 1.
            progressBar.getStyle().background.setMinHeight(22);
            progressBar.getStyle().knobBefore.setMinHeight(22);
            progressBar.getStyle().background.setLeftWidth(0);
            progressBar.getStyle().background.setRightWidth(1);
            add(progressBar);
            add(attrGroup);
        }

        /**
         * Dims the label to 20% opacity only on value rows (type 1) when asked; every other call
         * restores full opacity. Callers must set the label colour first, because setColor
         * replaces the alpha as well.
         */
        public void setHighlight(boolean highlight) {
            if (attrType == 1 && highlight) {
                valueLabel.getColor().a = 0.2f;
            } else {
                valueLabel.getColor().a = 1;
            }
        }

        public void setProgress(float progress) {
            progressBar.setValue(progress);
        }

        /**
         * Applies the label colour, scale and text and the bar visibility for the kind; an unknown
         * value only stores the type. Type 1 leaves the text alone because the caller writes the
         * formatted value afterwards.
         */
        public void setAttrType(int newType) {
            attrType = newType;
            switch (attrType) {
                case 1:
                    gauge.setPrefWidth(30);
                    valueLabel.setColor(Color.WHITE);
                    valueLabel.setFontScale(0.6f);
                    progressBar.setVisible(true);
                    break;

                case 2:
                    gauge.setPrefWidth(10);
                    valueLabel.setColor(primaryColor);
                    valueLabel.setText(GameUtils.getText("text_gem_primary_attr"));
                    valueLabel.setFontScale(0.7f);
                    progressBar.setVisible(false);
                    break;

                case 3:
                    gauge.setPrefWidth(10);
                    valueLabel.setColor(secondaryColor);
                    valueLabel.setText(GameUtils.getText("text_gem_secondary_attr"));
                    valueLabel.setFontScale(0.7f);
                    progressBar.setVisible(false);
                    break;

            }
            // The spacer width and font scale change the row's preferred size, so the parent
            // tables must lay out again.
            invalidateHierarchy();
        }
    }

    // 属性列表
    class GemAttrList extends Table {
        Table content;
        ScrollPane scrollPane;

        public GemAttrList() {
            Skin skin = ServiceLocator.get().getInstance(GameAssets.class).getSkin();
            defaults().center().space(3);
            setBackground(UiUtils.wrapDrawable(skin.newDrawable("bg_cover_brown")));
            content = new Table();
            content.pad(10).left().top();
            content.defaults().space(6);
            content.defaults().fillX().expandX();
            scrollPane = new ScrollPane(content = new Table());
            // Twelve rows cap the list: one primary header, one secondary header and up to ten
            // attributes, or eleven attributes when the gem has no secondary ones.
            for (int i = 0; i < 12; i++) {
                GemAttrRow row = new GemAttrRow();
                // These types are provisional; refreshList sets the type of each row it shows.
                if (i == 0) {
                    row.setAttrType(2);
                }
                if (i == 3) {
                    row.setAttrType(3);
                }
                row.setVisible(false);
                if (i == 11) {
                    // Only the last cell expands vertically and takes up the spare height below
                    // the visible rows.
                    content.add(row).expandX().fillX().height(0).expandY();
                } else {
                    content.add(row).expandX().fillX().height(0);
                }
                content.row();
            }
            this.add(scrollPane).size(224, 210).pad(15, 5, 5, 5);
        }

        /**
         * A null gem collapses every row. Otherwise the cells are walked in order while attrIndex
         * steps through gem.getAttrs(). The first entry.count attributes are primary and the rest
         * secondary, with a secondary header placed before the first secondary one. The gem must
         * hold at least entry.count attributes.
         */
        public void refreshList(SaveProfile save, Gem gem) {
            Array<Cell> cellList = content.getCells();
            if (gem == null) {
                int count = cellList.size;
                for (int i = 0; i < count; i++) {
                    Cell cell = cellList.get(i);
                    cell.height(0);
                    cell.getActor().setVisible(false);
                }
            } else {
                // A slot of -1 turns dimming off below; otherwise rows whose recipe does not list
                // this slot in effectPlayers are dimmed.
                int slotId = save.userData.gemModel.getPetSlot(gem);
                DropEntry entry = save.gemNames.get(gem.nameId);
                int gemAttrCount = entry.count;
                Array<GemAttr> attrList = gem.getAttrs();
                Synthesizer synthesizer = ServiceLocator.get().getInstance(Synthesizer.class);
                int attrIndex = 0;
                boolean specialAttr = false;
                int cellCount = cellList.size;
                // Example: entry.count 2 with four attributes gives cell 0 the primary header,
                // cells 1-2 attributes 0-1, cell 3 the secondary header, cells 4-5 attributes 2-3,
                // and hides cells 6-11. Attributes that do not fit in the twelve cells are not
                // shown.
                for (int i = 0; i < cellCount; i++) {
                    Cell cell = cellList.get(i);
                    GemAttrRow row = (GemAttrRow) cell.getActor();
                    row.setVisible(true);
                    // Cells are reused, so height and padding are reset on every pass; otherwise a
                    // cell that held a secondary header for an earlier gem would keep its extra
                    // top padding.
                    cell.height(28).padTop(0).padBottom(0);
                    if (i == 0) {
                        row.setAttrType(2);
                        cell.padBottom(2);
                    } else {
                        float progress;
                        if (attrIndex < gemAttrCount) {
                            GemAttr attr = attrList.get(attrIndex);
                            ForgeRecipe forgeRecipe = save.gemAttributes.get(attr.attrId);
                            row.setAttrType(1);
                            row.valueLabel.setColor(forgeRecipe.color);
                            float val = synthesizer.calcValue(attr);
                            // Recipes of type 4 show the computed value plus one, so 0.25 from
                            // calcValue is formatted as 1.25.
                            if (forgeRecipe.type == 4) {
                                val += 1;
                            }
                            row.valueLabel.setText(GameUtils.formatText(forgeRecipe.desc, val));
                            ++attrIndex;
                            // Must come after setColor, which would otherwise overwrite the alpha
                            // that setHighlight sets.
                            row.setHighlight(slotId != -1 && !forgeRecipe.effectPlayers.contains(slotId));
                            progress = attr.getProgress();
                        } else if (attrIndex < attrList.size) {
                            if (!specialAttr) {
                                // 次要属性标题
                                row.setAttrType(3);
                                cell.padTop(10).padBottom(2);
                                specialAttr = true;
                                // The header takes this cell without advancing attrIndex, so the
                                // same attribute fills the next cell; continue also skips
                                // setProgress.
                                continue;
                            } else {
                                // 次要属性
                                row.setAttrType(1);
                                GemAttr attr = attrList.get(attrIndex);
                                ForgeRecipe forgeRecipe = save.gemAttributes.get(attr.attrId);
                                float val = synthesizer.calcValue(attr);
                                if (forgeRecipe.type == 4) {
                                    val += 1;
                                }
                                row.valueLabel.setText(GameUtils.formatText(forgeRecipe.desc, val));
                                row.valueLabel.setColor(forgeRecipe.color);
                                ++attrIndex;
                                row.setHighlight(slotId != -1 && !forgeRecipe.effectPlayers.contains(slotId));
                                progress = attr.getProgress();
                            }
                        } else {
                            // 其余隐藏
                            row.setVisible(false);
                            // Collapses the rows after the last attribute and skips the progress
                            // update.
                            cell.height(0);
                            continue;
                        }
                        // 设置进度条
                        row.setProgress(progress * 100);
                    }
                }
            }
        }
    }
}
