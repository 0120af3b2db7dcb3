/*
 * Shows a full-screen credits overlay that closes through the overlay manager. A black background
 * image fills the panel and closes it on any tap. A centred, untouchable table lists a heading and
 * three scaled credit lines, all drawn in one generated font. The heading label also handles keys,
 * closing on back, escape, centre or enter.
 */
package app.endless;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;

import app.battle.GameUtils;
import app.bounds.UiUtils;
import app.game2.GameAssets;
import app.game2.OverlayManager;
import app.hit.ImageWidget;
import app.hit.KeyHandler;
import app.hit.LabelWidget;
import app.core.ScreenSize;
import app.core.ServiceLocator;

public class CreditsPanel extends WidgetGroup implements KeyHandler {
    OverlayManager manager;

    public CreditsPanel(OverlayManager overlayManager) {
        this.manager = overlayManager;
        setSize(ScreenSize.width, ScreenSize.height);
        buildCredits();
    }

    private void buildCredits() {
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
        Table contentTable = new Table();

        // One font at size 50 is built here from the given string and shared by every label in the
        // table.
        BitmapFont label1 = UiUtils.createFont(Gdx.files.internal(GameAssets.fontPath), 50, "Design&Artist&ProgramLinMoZhouQingWuTian美术策划程序林默周晴吴天NorthwindStudio北风工作室数值后端:");
        Label.LabelStyle labelStyle = new Label.LabelStyle(label1, Color.WHITE);

        contentTable.defaults().space(20);
        contentTable.add(new LabelWidget(GameUtils.getText("text_playit_studio"), labelStyle) {
            @Override
            public boolean handleInput(InputEvent event, int keycode) {
                if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE || keycode == Input.Keys.DPAD_CENTER || keycode == Input.Keys.ENTER) {
                    manager.hideLevelUp();
                    return true;
                } else {
                    // Any other key falls through to the widget's own handling.
                    return super.handleInput(event, keycode);
                }
            }
        }).center();
        contentTable.row();
        // An empty 40-unit row separates the heading from the credit lines.
        contentTable.add().height(40);
        contentTable.row();
        Label firstCreditLabel = new Label(GameUtils.getText("text_linmo"), labelStyle);
        contentTable.add(firstCreditLabel).center();
        // Font scale is set after the cell is added; the three credit lines all draw at 0.7 of the
        // base size.
        firstCreditLabel.setFontScale(0.7f);
        contentTable.row();
        Label secondCreditLabel = new Label(GameUtils.getText("text_zhouqing"), labelStyle);
        contentTable.add(secondCreditLabel).center();
        secondCreditLabel.setFontScale(0.7f);
        contentTable.row();
        Label thirdCreditLabel = new Label(GameUtils.getText("text_wutian"), labelStyle);
        contentTable.add(thirdCreditLabel).center();
        thirdCreditLabel.setFontScale(0.7f);
        contentTable.row();
        contentTable.center();
        // With the table untouchable, taps on the text fall through to the background and close
        // the panel too.
        contentTable.setTouchable(Touchable.disabled);
        ImageWidget bgImage = new ImageWidget(assets.getSkin().getDrawable("color_black"), Scaling.fill);
        bgImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                manager.hideLevelUp();
            }
        });
        bgImage.setFillParent(true);
        contentTable.setSize(ScreenSize.width / 2, 500);
        // The table is centred in the panel, then raised 50 units.
        contentTable.setPosition((getWidth() - contentTable.getWidth()) / 2f, (getHeight() - contentTable.getHeight()) / 2f + +50);
        // The background is added first so it draws behind the table.
        addActor(bgImage);
        addActor(contentTable);
    }
}
