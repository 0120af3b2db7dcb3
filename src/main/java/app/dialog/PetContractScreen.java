/*
 * Builds a dialog offering one store pet, the item with identify "dragon_nana": three framed
 * panels stacked vertically show price, hatch time and category beside an egg image, then a talent
 * skill and a contract skill with their descriptions. The constructor lays everything out once
 * with placeholder or localized texts, and refresh() later reads the save profile to set the price
 * label and the confirm button's text. result() checks the same assistant flag as refresh(): the
 * button labelled OK for assistant owners does nothing for them, while for everyone else it sends
 * the store item to GameUtils.handleBuyRequest.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import app.battle.GameUtils;
import app.bounds.UiUtils;
import app.core.ServiceLocator;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.GameConfig;
import app.game2.SaveProfile;

public class PetContractScreen extends BaseDialog {


    DialogRouter context;

    Label priceLabel;
    Image eggIcon;
    Image skillIcon;
    Image moneyIcon;
    Image contractIcon;


    Label priceValue;
    Label hatchTimeValue;
    Label categoryValue;
    Label talentSkillName;
    Label talentSkillDesc;

    Label contractSkillName;
    Label contractSkillDesc;


    /**
     * build() runs here, so every widget field is non-null once construction returns; values such
     * as the "$1" price stay placeholders until refresh() is called.
     */
    public PetContractScreen(DialogRouter context) {
        super(context.getSkin());
        this.context = context;
        build();
    }

    private void build() {

        var assets = ServiceLocator.get().getInstance(GameAssets.class);
        Table content = new Table();

        Table table1 = new Table();
        table1.pad(6);
        table1.setBackground(UiUtils.wrapDrawable(skin.newDrawable("frame_bg1")));

        // t1 is a three-column grid (caption, icon, value) whose rows are closed by row(); the
        // fixed 110 caption width keeps the icons of all three rows in line.
        Table t1 = new Table();

        t1.defaults().space(6);

        t1.add(priceLabel = new Label(GameUtils.getText("tip_egg_price"), assets.getLabelStyle())).width(110);
        priceLabel.setFontScale(0.8f);


        t1.add(moneyIcon = new Image(skin.getDrawable("ic_money"), Scaling.fit)).size(28);
        // Placeholder; refresh() overwrites it only when the store item carries a modifyPrice.
        t1.add(priceValue = new Label("$1", assets.getLabelStyle())).left();
        priceValue.setFontScale(0.8f);
        priceValue.setColor(Color.valueOf("ffbb34"));

        t1.row();

        Label t_label2;

        t1.add(t_label2 = new Label(GameUtils.getText("tip_incubation_time"), assets.getLabelStyle())).width(110);
        t_label2.setFontScale(0.8f);

        t1.add(new Image(skin.getDrawable("ic_time"), Scaling.fit)).size(28);
        // expandX on the value column gives the leftover width to the third column, and left()
        // keeps the text next to its icon.
        t1.add(hatchTimeValue = new Label("00:00:00", assets.getLabelStyle())).expandX().left();
        hatchTimeValue.setFontScale(0.8f);
        hatchTimeValue.setColor(Color.valueOf("5be77f"));

        t1.row();


        Label label;
        t1.add(label = new Label(GameUtils.getText("tip_dragon_category"), assets.getLabelStyle())).width(110);
        label.setFontScale(0.8f);
        t1.add(new Image(skin.getDrawable("ic_star_small"), Scaling.fit)).size(28);
        t1.add(categoryValue = new Label(GameUtils.getText("text_category_epic"), assets.getLabelStyle())).expandX().left();
        categoryValue.setFontScale(0.8f);


        table1.add(eggIcon = new Image(skin.getDrawable("egg_nana"), Scaling.fit)).size(110).pad(10);
        table1.add(t1).expand().fill();


        Table table2 = new Table();
        table2.pad(10);
        table2.setBackground(UiUtils.wrapDrawable(skin.newDrawable("frame_bg2")));

        Table wrapper1 = new Table();
        wrapper1.defaults().space(9);
        wrapper1.add(new Image(skin.getDrawable("pleft"))).width(12);


        Label label1;
        wrapper1.add(label1 = new Label(GameUtils.getText("text_talent_skill"), assets.getLabelStyle()));
        label1.setFontScale(0.8f);
        label1.setColor(Color.valueOf("393029"));

        wrapper1.add(talentSkillName = new Label(GameUtils.getText("pet_nana_contract_skill_name"), assets.getLabelStyle()));
        talentSkillName.setFontScale(0.8f);

        wrapper1.add(new Image(skin.getDrawable("pright"))).width(12);

        // An empty expanding cell pushes the bracketed title to the left; with it the header row
        // has five cells, which is why the description below uses colspan(5).
        wrapper1.add().expandX();

        wrapper1.row();

        // Wrapping needs a known width, so the description gets a fixed 450 by 70 box, aligned
        // top-left so short texts start at the corner.
        wrapper1.add(talentSkillDesc = new Label(GameUtils.getText("tip_nana_skill_desc"), assets.getLabelStyle())).size(450, 70).colspan(5).padRight(20);
        talentSkillDesc.setFontScale(0.6f);
        talentSkillDesc.setWrap(true);
        talentSkillDesc.setAlignment(Align.topLeft);


        table2.add(skillIcon = new Image(skin.getDrawable("tk_icon11"), Scaling.fit)).pad(10);
        table2.add(wrapper1).expandX().fillX();


        // bottom

        Table table3 = new Table();
        table3.pad(10);
        table3.setBackground(UiUtils.wrapDrawable(skin.newDrawable("frame_bg3")));

        Table wrapper2 = new Table();
        wrapper2.defaults().space(9);

        wrapper2.add(new Image(skin.getDrawable("pleft"))).width(12);

        Label label2;
        wrapper2.add(label2 = new Label(GameUtils.getText("text_contract_skill"), assets.getLabelStyle()));
        label2.setFontScale(0.8f);
        label2.setColor(Color.valueOf("393029"));


        wrapper2.add(contractSkillName = new Label(GameUtils.getText("tip_nana_contract_skill_name"), assets.getLabelStyle()));
        contractSkillName.setFontScale(0.8f);

        wrapper2.add(new Image(skin.getDrawable("pright"))).width(12);

        wrapper2.add().expandX();

        wrapper2.row();

        wrapper2.add(contractSkillDesc = new Label(GameUtils.getText("tip_nana_contract_skill2"), assets.getLabelStyle())).size(450, 70).colspan(5).padRight(20);
        contractSkillDesc.setFontScale(0.6f);
        contractSkillDesc.setWrap(true);
        contractSkillDesc.setAlignment(Align.topLeft);


        table3.add(new Image(skin.getDrawable("contract_book"), Scaling.fit)).pad(10).padTop(40);
        table3.add(wrapper2).expandX().fillX();


        // Added with addActor instead of add, the icon is not a table cell: pack() sizes it to its
        // drawable, setPosition places it at (26, 60) in table3's own coordinates, and being added
        // last it is drawn after the cell contents.
        contractIcon = new Image(skin.getDrawable("nana_contract_icon"), Scaling.fit);
        contractIcon.pack();
        contractIcon.setPosition(26, 60);

        table3.addActor(contractIcon);


        content.defaults().space(10);
        content.add(table1).expandX().fillX();
        content.row();
        content.add(table2).expandX().fillX();
        content.row();
        content.add(table3).expandX().fillX();
        setContent(content, 80, 40, 10, 40);


        removeButtons(false, true);

        setTitle(GameUtils.getText(
            "pet_name_nana"
        ));

    }

    /**
     * Expects the store to hold "dragon_nana", since item.modifyPrice is read directly; each call
     * recomputes the texts from the current profile, so it can be called repeatedly.
     */
    public void refresh() {
        var profile = ServiceLocator.get().getInstance(SaveProfile.class);


        var item = profile.store.findByIdentify("dragon_nana");

        String m = item.modifyPrice;

        // With no modifyPrice the price label keeps its previous text, which on the first call is
        // the "$1" placeholder.
        if (m != null) {
            priceValue.setText(m);
        }

        // 按钮
        if (profile.userData.hasAssistant) {
            okButton.setText(GameUtils.getText(
                "text_ok"
            ));

        } else {

            // Without the assistant the button shows the price: modifyPrice verbatim when set,
            // otherwise a currency tag plus item.value.get(); for example, neither debug mode nor
            // the CNY channel and a value of 4.99 gives "USD$ 4.99".
            if (m != null) {
                okButton.setText(m);
            } else {
                // Debug mode selects the yuan tag as well, not only the CNY channel.
                boolean b = GameConfig.debugMode || GameConfig.cnyChannel;
                String tag = b ? "￥ " : "USD$ ";
                String s = tag + item.value.get();

                okButton.setText(s);
            }
        }

    }


    /**
     * The module argument is ignored; the item is looked up again rather than cached, and a
     * missing item is skipped without calling handleBuyRequest.
     */
    @Override
    protected void result(Object module) {
        var profile = ServiceLocator.get().getInstance(SaveProfile.class);

        if (profile.userData.hasAssistant) {
        } else {

            // handle buy
            var item = profile.store.findByIdentify("dragon_nana");

            // buy
            if (item != null) {
                GameUtils.handleBuyRequest(item);
            }

        }
    }
}
