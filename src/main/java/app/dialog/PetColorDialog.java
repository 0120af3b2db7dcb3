/*
 * Shows a three-panel description of the colour dragon and one OK button that either starts a
 * purchase or only closes. The top panel holds the egg price, hatch time and category, the middle
 * panel its talent skill, and the bottom panel its contract skill. buildUi lays out the panels
 * once with placeholder texts. refreshPrice then reads the save profile to fill in the
 * level-dependent descriptions, the price and the button caption. result sends the store item
 * through GameUtils.handleBuyRequest only while the colour dragon level is still 0.
 */
package app.dialog;

import app.battle.GameUtils;
import app.bounds.UiUtils;
import app.core.ServiceLocator;
import app.data.SpeedUpTable.SpeedUpLevel;
import app.data.StoreTable.StoreItem;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.GameConfig;
import app.game2.SaveProfile;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

/**
 * 彩色龙契约对话框。
 * 介绍彩色龙契约功能，提供购买选项。
 */
public class PetColorDialog extends BaseDialog {

    /**
     * Router passed to the constructor; this class only uses its skin from it.
     */
    DialogRouter context;

    // ==================== 成员变量 ====================
    Label priceTitleLabel;          // 价格标题
    Image eggImage;                 // 蛋图片
    Image talentIcon, moneyIcon, contractIcon;
    Label colorLabel, timeLabel, categoryLabel;
    Label talentNameLabel, talentDescLabel;
    Label contractNameLabel, contractDescLabel;

    // ==================== 构造函数 ====================

    /**
     * 构造彩色龙契约对话框。
     *
     * @param context 场景引用
     */
    public PetColorDialog(DialogRouter context) {
        super(context.getSkin());
        this.context = context;
        buildUi();
    }

    /**
     * 构建界面组件。
     */
    private void buildUi() {

        // 蛋信息区域
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);

        // 中间内容区域
        Table content = new Table();

        // 顶部：蛋信息 
        Table top = new Table();
        top.pad(6);
        top.setBackground(UiUtils.wrapDrawable(Assets.newDrawable("frame_bg1")));

        Table topRight = new Table();
        topRight.defaults().space(6);
        // The title column is fixed at 110 wide in all three rows, so the icons and values line up
        // in columns.
        topRight.add(priceTitleLabel = new Label(GameUtils.getText("tip_egg_price"), assets.getLabelStyle())).width(110);
        priceTitleLabel.setFontScale(0.8f);
        topRight.add(moneyIcon = new Image(Assets.getDrawable("ic_money"), Scaling.fit)).size(28);
        // "$8" is only the starting caption; refreshPrice replaces it when the store item has a
        // modifyPrice and leaves it as is otherwise.
        topRight.add(colorLabel = new Label("$8", assets.getLabelStyle())).left();
        colorLabel.setFontScale(0.8f);
        colorLabel.setColor(Color.valueOf("ffbb34"));
        topRight.row();
        Label timeTitleLabel = new Label(GameUtils.getText("tip_incubation_time"), assets.getLabelStyle());
        topRight.add(timeTitleLabel).width(110);
        timeTitleLabel.setFontScale(0.8f);
        topRight.add(new Image(Assets.getDrawable("ic_time"), Scaling.fit)).size(28);
        // Placeholder text; no method in this dialog updates timeLabel afterwards.
        topRight.add(timeLabel = new Label("00:00:00", assets.getLabelStyle())).expandX().left();
        timeLabel.setFontScale(0.8f);
        timeLabel.setColor(Color.valueOf("5be77f"));
        topRight.row();
        Label categoryTitleLabel = new Label(GameUtils.getText("tip_dragon_category"), assets.getLabelStyle());
        topRight.add(categoryTitleLabel).width(110);
        categoryTitleLabel.setFontScale(0.8f);
        topRight.add(new Image(Assets.getDrawable("ic_star_small"), Scaling.fit)).size(28);
        // The category stays at the epic text set here; nothing else in the dialog changes it.
        topRight.add(categoryLabel = new Label(GameUtils.getText("text_category_epic"), assets.getLabelStyle())).expandX().left();
        categoryLabel.setFontScale(0.8f);

        top.add(eggImage = new Image(Assets.getDrawable("egg_color"), Scaling.fit)).size(110).pad(10);
        top.add(topRight).expand().fill();

        // 天赋技能区域
        Table mid = new Table();
        mid.pad(10);
        mid.setBackground(UiUtils.wrapDrawable(Assets.newDrawable("frame_bg2")));
        Table midRight = new Table();
        midRight.defaults().space(9);
        // The pleft and pright images, each 12 wide, sit on either side of the title and skill
        // name in this row.
        midRight.add(new Image(Assets.getDrawable("pleft"))).width(12);
        Label skillTitle = new Label(GameUtils.getText("text_talent_skill"), assets.getLabelStyle());
        midRight.add(skillTitle);
        skillTitle.setFontScale(0.8f);
        skillTitle.setColor(Color.valueOf("393029"));
        midRight.add(talentNameLabel = new Label(GameUtils.getText("skill_talent_color"), assets.getLabelStyle()));
        talentNameLabel.setFontScale(0.8f);

        midRight.add(new Image(Assets.getDrawable("pright"))).width(12);
        // The empty expanding cell soaks up spare width so the title row stays left-aligned; the
        // description below spans all five cells of the row through colspan(5).
        midRight.add().expandX();
        midRight.row();
        //右边描述
        midRight.add(talentDescLabel = new Label(GameUtils.getText("skill_talent_color_desc"), assets.getLabelStyle())).size(450, 90).colspan(5).padRight(20);
        talentDescLabel.setFontScale(0.6f);
        talentDescLabel.setWrap(true);
        talentDescLabel.setAlignment(Align.topLeft);
        mid.add(talentIcon = new Image(Assets.getDrawable("tk_icon14"), Scaling.fit)).pad(10);
        mid.add(midRight).expandX().fillX();

        // 契约卷轴区域
        Table bottom = new Table();
        bottom.pad(10);
        bottom.setBackground(UiUtils.wrapDrawable(Assets.newDrawable("frame_bg3")));
        Table bottomRight = new Table();
        bottomRight.defaults().space(9);
        bottomRight.add(new Image(Assets.getDrawable("pleft"))).width(12);
        Label contractTitle = new Label(GameUtils.getText("text_contract_skill"), assets.getLabelStyle());
        bottomRight.add(contractTitle);
        contractTitle.setFontScale(0.8f);
        contractTitle.setColor(Color.valueOf("393029"));
        bottomRight.add(contractNameLabel = new Label(GameUtils.getText("pet_color_contract_skill_name"), assets.getLabelStyle()));
        contractNameLabel.setFontScale(0.8f);
        bottomRight.add(new Image(Assets.getDrawable("pright"))).width(12);
        bottomRight.add().expandX();
        bottomRight.row();
        //右边描述
        bottomRight.add(contractDescLabel = new Label(GameUtils.getText("pet_color_contract_skill_desc"), assets.getLabelStyle())).size(450, 70).colspan(5).padRight(20);
        contractDescLabel.setFontScale(0.6f);
        contractDescLabel.setWrap(true);
        contractDescLabel.setAlignment(Align.topLeft);
        bottom.add(new Image(Assets.getDrawable("contract_book"), Scaling.fit)).pad(10).padTop(40);
        bottom.add(bottomRight).expandX().fillX();
        // The contract icon is added as a free actor rather than a cell, so the table layout
        // ignores it; it stays at (26, 60) inside the bottom panel, placed by hand.
        contractIcon = new Image(Assets.getDrawable("color_contract_icon"), Scaling.fit);
        contractIcon.pack();
        contractIcon.setPosition(26, 60);
        bottom.addActor(contractIcon);

        // 添加到内容
        content.defaults().space(10);
        content.add(top).expandX().fillX();
        content.row();
        content.add(mid).expandX().fillX();
        content.row();
        // The bottom panel's height is fixed at 150, while the top and middle panels size to their
        // content.
        content.add(bottom).expandX().fillX().height(150);

        setContent(content, 80, 40, 10, 40);
        removeButtons(false, true);
        setTitle(GameUtils.getText("pet_name_color"));
    }

    /**
     * 刷新价格显示。
     */
    public void refreshPrice() {
        SaveProfile userProfile = ServiceLocator.get().getInstance(SaveProfile.class);
        StoreItem storeItem = userProfile.store.findByIdentify("dragon_color");
        // Level 0 means the dragon is not owned yet; Math.max maps it to key 1 so the descriptions
        // preview the level-1 values. For example, level 0 looks up entry 1 and level 3 looks up
        // entry 3. If the entry is missing, the descriptions from build time stay unchanged.
        SpeedUpLevel skillInfo = userProfile.colorDragons.get(Math.max(1, userProfile.userData.colorDragonLevel.get()));
        if (skillInfo != null) {
            // The talent text is filled with speedUp and the contract text with eggDiamond, both
            // from the same level entry.
            talentDescLabel.setText(GameUtils.formatText("skill_talent_color_desc", skillInfo.speedUp));
            contractDescLabel.setText(GameUtils.formatText("pet_color_contract_skill_desc", skillInfo.eggDiamond));
        }
        // storeItem is used here without a null check, so this method expects the store to hold
        // dragon_color.
        if (storeItem.modifyPrice != null) {
            colorLabel.setText(storeItem.modifyPrice);
        }
        // Once the dragon is owned the button just reads OK. Otherwise it shows a price:
        // modifyPrice when present, else the item's value with a currency prefix picked by
        // debugMode or cnyChannel.
        if (userProfile.userData.colorDragonLevel.get() > 0) {
            okButton.setText(GameUtils.getText("text_ok"));
        } else {
            if (storeItem.modifyPrice != null) {
                okButton.setText(storeItem.modifyPrice);
            } else {
                // Example: with neither flag set and a value of 8, the caption reads "USD$ 8".
                okButton.setText((GameConfig.debugMode || GameConfig.cnyChannel ? "\uffe5 " : "USD$ ") + storeItem.value.get());
            }
        }
    }

    @Override
    protected void result(Object object) {
        SaveProfile resourceTable = ServiceLocator.get().getInstance(SaveProfile.class);
        // An owned dragon skips the purchase, so OK then only closes; the check reads the live
        // level, not the caption that refreshPrice set.
        if (resourceTable.userData.colorDragonLevel.get() > 0) {
            return;
        }

        StoreItem storeItem = resourceTable.store.findByIdentify("dragon_color");
        // Unlike refreshPrice, a missing store item is tolerated here by doing nothing.
        if (storeItem != null) {
            GameUtils.handleBuyRequest(storeItem);
        }
    }
}
