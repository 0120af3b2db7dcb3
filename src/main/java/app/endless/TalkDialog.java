/*
 * Plays a conversation as speech bubbles between two black bars. show loads the lines for a
 * conversation id from the save profile, adds the panel to a stage, slides the bars in and shows
 * the first line. Each tap on the panel calls advance, which puts the next line in the left or
 * right bubble at positions set beforehand. After the last line, hide removes the panel and posts
 * the finish callback, then code 1033, on the event bus. act accumulates elapsed time, which holds
 * back taps until the delay passes.
 */
package app.endless;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;

import app.battle.GameUtils;
import app.data.DialogTable;
import app.game2.GameAssets;
import app.game2.OverlayManager;
import app.game2.SaveProfile;
import app.hit.KeyHandler;
import app.hit.LabelWidget;
import app.ui2.GameStage;
import app.core.ScreenSize;
import app.core.EventBus;
import app.core.ServiceLocator;

public class TalkDialog extends WidgetGroup implements KeyHandler {
    Vector2 leftPosition = new Vector2();
    Vector2 rightPosition = new Vector2();
    Image topImage;
    Image bottomImage;
    Label leftLabel;
    Label rightLabel;
    Label tipLabel;

    private Runnable onFinish;
    private int lineIndex;
    private ArrayList<DialogTable.DialogLine> lines;
    private float elapsed;
    private float delay;
    private int targetLine;
    OverlayManager manager;

    ClickListener clickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            advance();
        }
    };

    public TalkDialog(OverlayManager manager) {
        super();
        this.manager = manager;
        setSize(ScreenSize.width, ScreenSize.height);
        buildUi();
    }

    private void slideIn() {
        // Each bar starts just off screen and slides 100 units in over 0.3 s, so half of its
        // 200-unit height shows. Clearing actions first restarts the slide if show runs again.
        topImage.setPosition(0, getHeight());
        bottomImage.setPosition(0, -bottomImage.getHeight());
        topImage.clearActions();
        bottomImage.clearActions();
        topImage.addAction(Actions.moveBy(0, -100, 0.3f, Interpolation.pow2Out));
        bottomImage.addAction(Actions.moveBy(0, 100, 0.3f, Interpolation.pow2Out));
    }

    private void buildUi() {
        GameAssets gameAssets = ServiceLocator.get().getInstance(GameAssets.class);
        Skin skin = gameAssets.getSkin();

        Label.LabelStyle bubbleStyleLeft = new Label.LabelStyle();
        // newDrawable returns a copy, so the padding set here leaves the skin's shared bubble
        // drawable unchanged.
        bubbleStyleLeft.background = gameAssets.getSkin().newDrawable("bubble_talk_left");
        // Each bubble is padded 10 on top, 15 at the sides and 35 at the bottom.
        bubbleStyleLeft.background.setBottomHeight(35f);
        bubbleStyleLeft.background.setTopHeight(10f);
        bubbleStyleLeft.background.setLeftWidth(15f);
        bubbleStyleLeft.background.setRightWidth(15f);
        bubbleStyleLeft.font = gameAssets.getGeneratedFont();
        bubbleStyleLeft.fontColor = Color.valueOf("464646");

        Label.LabelStyle bubbleStyleRight = new Label.LabelStyle();
        bubbleStyleRight.background = gameAssets.getSkin().newDrawable("bubble_talk_right");
        bubbleStyleRight.background.setBottomHeight(35f);
        bubbleStyleRight.background.setTopHeight(10f);
        bubbleStyleRight.background.setLeftWidth(15f);
        bubbleStyleRight.background.setRightWidth(15f);
        bubbleStyleRight.font = gameAssets.getGeneratedFont();
        bubbleStyleRight.fontColor = Color.valueOf("464646");

        this.leftLabel = new Label("", bubbleStyleLeft);
        this.rightLabel = new Label("", bubbleStyleRight);
        this.leftLabel.setFontScale(0.8f);
        this.rightLabel.setFontScale(0.8f);

        tipLabel = new LabelWidget(GameUtils.getText("tip_tap_to_next"), gameAssets.getLabelStyle());
        tipLabel.setFontScale(0.8f);
        // Packing first gives the tip its real width, so it can be placed 10 units from the right
        // edge.
        tipLabel.pack();
        tipLabel.setPosition(getWidth() - tipLabel.getWidth() - 10, 8f);

        topImage = new Image(skin.getDrawable("color_black"));
        topImage.setSize(getWidth(), 200f);
        bottomImage = new Image(skin.getDrawable("color_black"));
        bottomImage.setSize(getWidth(), 200f);

        addActor(topImage);
        addActor(bottomImage);
        addActor(tipLabel);
        addActor(leftLabel);
        addActor(rightLabel);
        this.tipLabel.addListener(clickListener);
        // The listener on the panel itself makes a tap anywhere advance the dialog.
        this.addListener(clickListener);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        elapsed += delta;
    }

    public void setOnFinish(Runnable onFinish) {
        this.onFinish = onFinish;
    }

    public void setLeftPosition(Vector2 position) {
        // Only the coordinates are copied, so later changes to the caller's vector do not move the
        // bubble.
        this.leftPosition.set(position.x, position.y);
    }

    public void setRightPosition(Vector2 position) {
        this.rightPosition.set(position.x, position.y);
    }

    /**
     * Posting 1071 passes the finish callback on, as show or setOnFinish last set it.
     */
    public void hide() {
        remove();
        ServiceLocator.get().getInstance(EventBus.class).post(1071, onFinish);
        ServiceLocator.get().getInstance(EventBus.class).post(1033, null);
    }


    /**
     * Bubble positions must be set before show, since the first line is placed immediately.
     */
    public void show(GameStage stage, int line, Runnable onFinish, float delay) {
        SaveProfile saveProfile = ServiceLocator.get().getInstance(SaveProfile.class);
        this.lines = saveProfile.conversations.get(line);
        this.onFinish = onFinish;
        this.lineIndex = 0;
        this.targetLine = line;
        this.elapsed = 0;
        this.delay = delay;
        stage.addActor(this);
        slideIn();
        advance();
    }

    public void advance() {
        // The first line always shows; later lines show only once elapsed exceeds delay. The
        // dialog hides when no lines remain and the delay has passed.
        if (lines != null && (lineIndex < lines.size() || !(elapsed > delay))) {
            if (elapsed > delay || lineIndex == 0) {
                DialogTable.DialogLine line = this.lines.get(lineIndex);
                String text = GameUtils.getText(line.say);
                // Every "@hero" in the localized text becomes the current hero name.
                text = text.replaceAll("@hero", GameUtils.getHeroName());
                // 1: left speaker, 2: right speaker
                switch (line.type) {
                    case 1:
                        this.leftLabel.setVisible(true);
                        this.rightLabel.setVisible(false);
                        this.leftLabel.setPosition(leftPosition.x, leftPosition.y);
                        this.leftLabel.setText(text);
                        this.leftLabel.setWrap(false);
                        this.leftLabel.setAlignment(Align.center);
                        this.leftLabel.pack();
                        // A bubble wider than 400 wraps to 400 wide, with height 80 plus 30 per
                        // 400 of unwrapped width; 1000 wide gives 80 + 2.5 × 30 = 155.
                        if (this.leftLabel.getWidth() > 400) {
                            float originalWidth = this.leftLabel.getWidth();
                            this.leftLabel.setWrap(true);
                            this.leftLabel.setSize(400, 80 + (originalWidth / 400) * 30);
                        }
                        break;
                    case 2:
                        this.leftLabel.setVisible(false);
                        this.rightLabel.setVisible(true);
                        this.rightLabel.setText(text);
                        this.rightLabel.setWrap(false);
                        this.rightLabel.setAlignment(Align.center);
                        this.rightLabel.pack();
                        if (this.rightLabel.getWidth() > 400) {
                            float originalWidth = this.rightLabel.getWidth();
                            this.rightLabel.setWrap(true);
                            this.rightLabel.setSize(400, 80 + (originalWidth / 400) * 30);
                        }
                        // The right bubble is placed after sizing, so its right edge rather than
                        // its left lands on the stored position.
                        this.rightLabel.setPosition(rightPosition.x - this.rightLabel.getWidth(), rightPosition.y);
                        break;
                }
                // Lines of any other type change neither bubble but still count as shown.
                lineIndex++;
            }
        } else {
            hide();
        }
    }
}
