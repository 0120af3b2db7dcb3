/*
 * Shows a dialog with an image built by ImageLoader.createPixmap from a constant address string, a
 * wrapped localized hint and one button that calls the platform share action. The constructor
 * stores the DialogRouter and runs buildLayout once, which stacks these in three rows of one
 * table. The shared click listener acts only when the event's listener actor is inviteButton, and
 * does nothing while GameConfig.debugMode is on.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import app.battle.GameUtils;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.GameConfig;
import app.hit.LabelWidget;
import app.hit.TextButtonWidget;
import app.bounds.UiUtils;
import app.core.ServiceLocator;
import app.game2.ImageLoader;

public class InviteDialog extends BaseDialog {
    private TextButtonWidget inviteButton;
    private DialogRouter game;

    /**
     * Compares the listener actor instead of trusting the registration, so the same instance would
     * ignore clicks from any other actor it were attached to.
     */
    private ClickListener inviteClickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            if(event.getListenerActor() == inviteButton) {
                if(!GameConfig.debugMode) {
                    game.getApp().getPlatform().share();
                }
            }
        }
    };

    public InviteDialog(DialogRouter game) {
        super(game.getSkin());
        // The click listener reads game on each click, so it is stored before the layout attaches
        // that listener.
        this.game = game;
        buildLayout();
    }

    private void buildLayout() {
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
        Table content = new Table();
        content.defaults().space(10);
        Pixmap pixmap = ServiceLocator.get().getInstance(ImageLoader.class).createPixmap("http://invite.example/share.shtml");
        // The texture wraps the generated pixmap and is shown through an Image in a fixed 360x360
        // cell.
        Texture texture = new Texture(pixmap);
        Image imgQr = new Image(texture);
        Cell imgCell = content.add(imgQr).size(360, 360).center();
        // Scaling.fit keeps the image's aspect ratio inside the square cell, so a non-square
        // pixmap is letterboxed rather than stretched.
        imgQr.setScaling(Scaling.fit);
        content.row();

        LabelWidget detailLabel = new LabelWidget(GameUtils.getText("tip_qr_code"), assets.getLabelStyle());
        content.add(detailLabel).expandX().fillX().height(70);
        content.row();
        // Wrapping works because the cell fills the row width; the row height stays fixed at 70
        // however many lines the text takes.
        detailLabel.setWrap(true);

        detailLabel.setAlignment(Align.center);
        detailLabel.setColor(Color.valueOf("5a4531"));
        detailLabel.setFontScale(0.8f);

        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.font = assets.getGeneratedFont();
        style.up = UiUtils.wrapDrawable(skin.newDrawable("btn_bg_purple"));

        content.add(inviteButton = new TextButtonWidget(GameUtils.getText("text_invite_friends"), style)).size(200, 60);
        content.row();

        inviteButton.addListener(inviteClickListener);

        setContent(content, 90, 40, 10, 40);
        resetButtons();

        setPrefSize(550, 400);
        setTitle(GameUtils.getText("text_system_info"));
    }
}
