/*
 * Builds the courage-wand gift-box dialog once, in the constructor. The layout has a card with two
 * animated copies of the same hero around a list of the bundle's contents, a panel of six
 * condition tips, and a row holding a redeem button and an 18000-diamond purchase button. Every
 * interactive actor gets the same RedeemClickListener, which tells them apart by identity against
 * the fields below, so those fields must keep pointing at the actors actually added to the layout.
 * The layout is not refreshed after construction.
 */
package app.dialog;

import app.battle.GameUtils;
import app.bounds.UiUtils;
import app.core.ServiceLocator;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.SkeletonRegistry;
import app.hit.TextButtonWidget;
import app.ui.ContentPanel;
import app.ui.ShaderActor;
import app.ui.TalkLabel;
import app.ui.TitledPanel;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;

public class RedeemDialog extends BaseDialog {
    ShaderActor leftHeroCard;
    ShaderActor rightHeroCard;
    TextButtonWidget redeemButton;
    TextButtonWidget purchaseButton;
    Image leftBadge;
    Image rightBadge;
    /**
     * Field initialisers run before the constructor body, so the listener already exists when
     * buildLayout attaches it. It reads game only at click time.
     */
    ClickListener clickListener = new RedeemClickListener(this);
    DialogRouter game;

    public RedeemDialog(DialogRouter gameDialogRouter) {
        super(gameDialogRouter.getSkin());
        game = gameDialogRouter;
        buildLayout();
    }

    private void buildLayout() {
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
        TextButton.TextButtonStyle buttonStyle;
        Table table = new Table();
        // Every cell of the outer table defaults to 850 wide with 8 spacing, so the card, the tip
        // panel and the button row share one width.
        table.defaults().space(8.0F).width(850.0F);
        Table card = new Table();
        card.setBackground(UiUtils.wrapDrawable(Assets.newDrawable("frame_bg5")));
        SkeletonRegistry registry = ServiceLocator.get().getInstance(SkeletonRegistry.class);
        // One AnimationStateData feeds both hero cards, but each card gets its own Skeleton and
        // AnimationState, so their animations and flips stay independent.
        AnimationStateData skeleton = registry.getAnimationState("hero_Alvis");
        // The card row has three cells: left hero, reward list, right hero. expandX on the hero
        // cells and expand on the list divide the spare width between them.
        card.add(this.leftHeroCard = new ContentPanel(assets.batchQueue, new Skeleton(skeleton.getSkeletonData()), new AnimationState(skeleton))).center().size(180.0F, 180.0F).padTop(10.0F).expandX();
        this.leftHeroCard.getStateMachine().setAnimation(0, "idle", true);
        // 90 is half of the 180-wide cell this card occupies.
        this.leftHeroCard.setOffset(90.0F, 100.0F);
        this.leftHeroCard.addListener(this.clickListener);
        GameUtils.setPlayerSkinVisibility(this.leftHeroCard.getModel(), true, false);
        Table detailTable = new Table();
        detailTable.defaults().space(12.0F).left();
        detailTable.add(new Image(Assets.getDrawable("diamond"), Scaling.fit)).size(30.0F);
        // The 1000 and 500 shown here are the amounts PurchaseRunnable grants. These labels are
        // fixed text and do not read those values.
        Label diamondLabel = new Label(GameUtils.formatText("tip_diamond_n", 1000), assets.getLabelStyle());
        detailTable.add(diamondLabel);
        diamondLabel.setFontScale(0.8F);
        detailTable.row();
        detailTable.add(new Image(Assets.getDrawable("fragment_park"), Scaling.fit)).size(30.0F);
        Label fragmentLabel = new Label(GameUtils.formatText("tip_fragment_park_n", 500), assets.getLabelStyle());
        detailTable.add(fragmentLabel);
        fragmentLabel.setFontScale(0.8F);
        detailTable.row();
        detailTable.add(new Image(Assets.getDrawable("ic_courage_wand"), Scaling.fit)).size(30.0F);
        Label wandLabel = new Label(GameUtils.getText("text_courage_wand_name") + " x 1", assets.getLabelStyle());
        detailTable.add(wandLabel);
        wandLabel.setFontScale(0.8F);
        detailTable.row();
        card.add(detailTable).expand().left().padLeft(80.0F);

        card.add(this.rightHeroCard = new ContentPanel(assets.batchQueue, new Skeleton(skeleton.getSkeletonData()), new AnimationState(skeleton))).center().size(180.0F, 180.0F).padTop(10.0F).expandX();
        this.rightHeroCard.getStateMachine().setAnimation(0, "idle", true);
        // Flipped so the right-hand copy mirrors the left one.
        this.rightHeroCard.getModel().setFlipX(true);
        this.rightHeroCard.setOffset(90.0F, 100.0F);
        this.rightHeroCard.addListener(this.clickListener);
        GameUtils.setPlayerSkinVisibility(this.rightHeroCard.getModel(), true, true);
        // Both badge drawables are named by localized text looked up through getText, so which
        // image appears depends on the text for those keys.
        this.leftBadge = new Image(Assets.getDrawable(GameUtils.getText("img_badge_courage")), Scaling.fit);
        this.rightBadge = new Image(Assets.getDrawable(GameUtils.getText("img_badge_rich")), Scaling.fit);
        this.leftBadge.addListener(this.clickListener);
        this.rightBadge.addListener(this.clickListener);
        this.leftBadge.setSize(134.0F, 38.0F);
        this.leftBadge.setPosition(60.0F, 4.0F);
        // Badges and the talk label are added with addActor rather than as cells, so the table
        // does not lay them out. They sit at fixed coordinates inside the card, with the right
        // badge 580 units to the right of the left one.
        card.addActor(this.leftBadge);
        this.rightBadge.setSize(134.0F, 38.0F);
        this.rightBadge.setPosition(640.0F, 4.0F);
        card.addActor(this.rightBadge);
        TalkLabel talkLabel = new TalkLabel(GameUtils.getText("tip_tap_me_open_dialog"));
        talkLabel.setFontScale(0.8F);
        // pack gives the free-floating label its preferred size, because no table cell will size
        // it.
        talkLabel.pack();
        talkLabel.setPosition(130.0F, 130.0F);
        card.addActor(talkLabel);
        TitledPanel titledPanel = new TitledPanel(GameUtils.getText("text_redeem_courage_condition"));
        Table innerTable = new Table();
        // 810 is the width each wrapped tip is laid out to.
        innerTable.defaults().space(10.0F).width(810.0F);
        Label wandTip1 = new Label(GameUtils.getText("tip_get_courage_wand1"), assets.getLabelStyle());
        innerTable.add(wandTip1);
        wandTip1.setWrap(true);
        // Alignment 10 is libGDX Align.top | Align.left, so each wrapped tip starts in the
        // top-left corner of its cell.
        wandTip1.setAlignment(10);
        wandTip1.setFontScale(0.7F);
        innerTable.row();
        Label wandTip2 = new Label(GameUtils.getText("tip_get_courage_wand2"), assets.getLabelStyle());
        innerTable.add(wandTip2);
        wandTip2.setWrap(true);
        wandTip2.setAlignment(10);
        wandTip2.setFontScale(0.7F);
        innerTable.row();
        Label wandTip3 = new Label(GameUtils.getText("tip_get_courage_wand3"), assets.getLabelStyle());
        innerTable.add(wandTip3);
        wandTip3.setWrap(true);
        wandTip3.setAlignment(10);
        wandTip3.setFontScale(0.7F);
        innerTable.row();
        Label wandTip4 = new Label(GameUtils.getText("tip_get_courage_wand4"), assets.getLabelStyle());
        innerTable.add(wandTip4);
        wandTip4.setWrap(true);
        wandTip4.setAlignment(10);
        wandTip4.setFontScale(0.7F);
        innerTable.row();
        Label wandTip5 = new Label(GameUtils.getText("tip_get_courage_wand5"), assets.getLabelStyle());
        innerTable.add(wandTip5);
        wandTip5.setWrap(true);
        wandTip5.setAlignment(10);
        wandTip5.setFontScale(0.7F);
        innerTable.row();
        Label wandTip6 = new Label(GameUtils.getText("tip_get_courage_wand6"), assets.getLabelStyle());
        innerTable.add(wandTip6);
        wandTip6.setWrap(true);
        wandTip6.setAlignment(10);
        wandTip6.setFontScale(0.7F);
        innerTable.row();
        titledPanel.add(innerTable).expand().fill().padTop(15.0F).padBottom(20.0F);

        table.add(card).height(190.0F);
        table.row();
        table.add(titledPanel).padTop(20.0F);
        table.row();
        // Redeem uses the btn_lv_up background and purchase uses the purple one; both share the
        // generated font.
        TextButton.TextButtonStyle upButtonStyle = new TextButton.TextButtonStyle();
        upButtonStyle.up = UiUtils.wrapDrawable(Assets.newDrawable("btn_lv_up"));
        upButtonStyle.font = assets.getGeneratedFont();
        buttonStyle = new TextButton.TextButtonStyle();
        buttonStyle.up = UiUtils.wrapDrawable(Assets.newDrawable("btn_bg_purple"));
        buttonStyle.font = assets.getGeneratedFont();
        Table buttonTable = new Table();
        buttonTable.defaults().space(40.0F);
        this.redeemButton = new TextButtonWidget(GameUtils.getText("text_courage_redeem"), upButtonStyle);
        this.redeemButton.addListener(this.clickListener);
        buttonTable.add(this.redeemButton).size(260.0F, 60.0F);
        // The 18000 in this label is display text only; the amount actually charged is the
        // constant in PurchaseRunnable.
        this.purchaseButton = new TextButtonWidget(GameUtils.formatText("text_diamond_n_purchase", 18000), buttonStyle);
        this.purchaseButton.addListener(this.clickListener);
        buttonTable.add(this.purchaseButton).size(260.0F, 60.0F);
        table.add(buttonTable).expand().height(60.0F).padTop(10.0F);
        setContent(table, 90.0F, 40.0F, 10.0F, 40.0F);
        resetButtons();
        setTitle(GameUtils.getText("tip_courage_wand_giftbox"));
    }
}
