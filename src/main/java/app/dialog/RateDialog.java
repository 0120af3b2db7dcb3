/*
 * Builds a fixed rating prompt: a framed row of five full stars, a wrapped centred message and one
 * rate button. The button hides the dialog and then asks the platform layer to open the app
 * rating. Everything is built once in the constructor, and the dialog is marked not dismissable.
 */
package app.dialog;

import app.battle.GameUtils;
import app.bounds.UiUtils;
import app.core.ServiceLocator;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.hit.TextButtonWidget;
import app.ui4.Grid;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

public class RateDialog extends BaseDialog {
    TextButtonWidget rateButton;
    DialogRouter parent;

    public RateDialog(DialogRouter parent) {
        super(parent.getSkin());
        this.parent = parent;
        buildUi();
    }

    /**
     * The dialog is hidden first, so it is already closed by the time the platform rating call
     * runs.
     */
    ClickListener rateListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            hide();
            parent.getApp().getPlatform().rateApp();
        }
    };
    private void buildUi() {
        GameAssets ga = ServiceLocator.get().getInstance(GameAssets.class);

        Table content = new Table();
        content.defaults().space(10);

        Grid stars = new Grid(1, 5);
        stars.setSpacing(20, 0);

        // Five identical full-star images; the prompt shows no rating state.
        for (int i = 0; i < 5; i++) {
            Image star = new Image(Assets.getDrawable("star_full"));
            stars.addActor(star);
        }
        // The container wraps the star grid to add the frame background and its padding.
        Container brett = new Container(stars);
        brett.setBackground(UiUtils.wrapDrawable(Assets.newDrawable("frame_bg1")));
        brett.pad(20,30,20,30);
        content.add(brett).expand().fill();
        content.row();
        Label text = new Label(GameUtils.getText("tip_want_to_rate"),
                ga.getLabelStyle());
        // Wrapping needs a width, and here it comes from fillX on a cell of fixed height 75.
        content.add(text).expandX().fillX().height(75);
        content.row();
        text.setWrap(true);
        text.setFontScale(0.8f);
        text.setColor(Color.valueOf("4f4949"));
        text.setAlignment(Align.center);

        // Only the up drawable and font are set, so the button has one look for every state.
        TextButton.TextButtonStyle btnStyle = new TextButton.TextButtonStyle();
        btnStyle.up = UiUtils.wrapDrawable(Assets.newDrawable("btn_lv_up"));
        btnStyle.font = ga.getGeneratedFont();
        rateButton = new TextButtonWidget(GameUtils.getText("text_rateme"), btnStyle);
        rateButton.addListener(rateListener);

        content.add(rateButton).size(250, 60).center();

        setContent(content, 100, 40, 10, 40);
        resetButtons();

        setDismissable(false);

        setPrefSize(520, 350);
        setTitle(GameUtils.getText("tip_rate_rewards"));
    }
}
