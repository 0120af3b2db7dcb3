/*
 * A stage that plays a typewriter-style story intro: a dark full-screen background, a centred
 * label that reveals a formatted intro text at 30 characters per second while a looping sound
 * plays, a caption above it, and a skip button. When the stage activates, it sets mode flag 64 and
 * posts event 1033. Clicking the background after typing ends, or the skip button at any time,
 * posts event 1039 the first time (setting flag 256) and event 1024 on later visits.
 */
package app.host;

import app.battle.GameUtils;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.game2.GameAssets;
import app.game2.GameConfig;
import app.game2.ModeFlags;
import app.hit.KeyHandler;
import app.hit.LabelWidget;
import app.ui2.GameStage;
import app.core.ScreenSize;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

public class IntroScreen extends GameStage {
    TypingPanel typing;

    public IntroScreen() {
        typing = new TypingPanel();
        addActor(typing);
    }

    @Override
    public void update2() {
        super.update2();

        ModeFlags.addFlag(64);
        ServiceLocator.get().getInstance(EventBus.class).post(1033, null);
    }

    class TypingPanel extends WidgetGroup implements KeyHandler {
        Label textLabel;
        Music typeSound;
        Label skipButton;
        Image background;
        StringBuffer fullText;
        int charIndex;
        float elapsed;
        boolean typingDone;
        /**
         * Reveal rate. For example, 0.5 s after start, act shows 15 characters.
         */
        int charsPerSecond = 30;

        public TypingPanel() {
            GameAssets res = ServiceLocator.get().getInstance(GameAssets.class);

            setFillParent(true);

            background = new Image(res.getWhiteTexture());
            background.setColor(Color.valueOf("292828"));
            background.setFillParent(true);
            background.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Background clicks are ignored until act has shown the whole text.
                    if (typingDone) {
                        // Flag 256 makes the 1039 event fire only once; later clicks post 1024
                        // instead.
                        if (!ModeFlags.hasFlag(256)) {
                            ModeFlags.addFlag(256);
                            ServiceLocator.get().getInstance(EventBus.class).post(1039, null);
                        } else {
                            ServiceLocator.get().getInstance(EventBus.class).post(1024, null);
                        }
                    }
                }
            });

            addActor(background);

            textLabel = new Label("", res.getLabelStyle());
            textLabel.setSize(800, 200);
            textLabel.setWrap(true);
            textLabel.setAlignment(Align.topLeft);
            textLabel.setColor(Color.valueOf("d7d5d7"));

            // Centres the 800x200 text box on the screen, so the gap below it equals the gap above
            // it.
            textLabel.setPosition((ScreenSize.width - textLabel.getWidth()) / 2,
                    (ScreenSize.height - textLabel.getHeight()) / 2);

            textLabel.setTouchable(Touchable.disabled);
            addActor(textLabel);

            // The box's bottom y doubles as the height of the free band above the box, because the
            // box is vertically centred.
            float bottomY = textLabel.getY();

            Label.LabelStyle style = new Label.LabelStyle(res.getGeneratedFont(), Color.WHITE);
            style.background = res.getSkin().newDrawable("text_deco");
            style.background.setBottomHeight(10);

            Label signature = new Label(GameUtils.getText("text_game_introduce"), style);
            signature.setSize(420, 60);
            signature.setAlignment(Align.center);
            // Centres the caption in the band above the text box. On a 480-high screen, bottomY is
            // 140 and the box top is 340, so the caption y is 340 + (140 - 60) / 2 = 380.
            signature.setPosition((ScreenSize.width - signature.getWidth()) / 2, bottomY + textLabel.getHeight() + (bottomY - signature.getHeight()) / 2);
            addActor(signature);

            skipButton = new LabelWidget(GameUtils.getText("text_skip"), res.getLabelStyle());
            skipButton.setSize(120, 40);
            skipButton.setAlignment(Align.center);
            // pack resizes the label to its preferred text size, so the next line places it with
            // its packed width, 20 px from the right and bottom edges.
            skipButton.pack();
            skipButton.setPosition(ScreenSize.width - skipButton.getWidth() - 20, 20);
            skipButton.setColor(Color.valueOf("d7d5d7"));

            skipButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The sound is stopped and released only if it is still playing; act does the
                    // same once typing finishes.
                    if (typeSound.isPlaying()) {
                        typeSound.stop();
                        typeSound.dispose();
                    }

                    if (!ModeFlags.hasFlag(256)) {
                        ModeFlags.addFlag(256);
                        ServiceLocator.get().getInstance(EventBus.class).post(1039, null);
                    } else {
                        ServiceLocator.get().getInstance(EventBus.class).post(1024, null);
                    }
                }
            });
            addActor(skipButton);


            fullText = new StringBuffer(GameUtils.formatText("tip_introduction", GameUtils.getText("text_hero_name")));
            // Debug builds load the .ogg file and other builds the .mp3 file of the same sound.
            typeSound = Gdx.audio.newMusic(Gdx.files.internal(GameConfig.debugMode ? "sounds/scissors3.ogg" : "sounds/scissors3.mp3"));
            typeSound.setLooping(true);
            typeSound.play();
        }

        @Override
        public void act(float delta) {
            elapsed += delta;
            // The character count comes from total elapsed time, not per-frame increments, so a
            // long frame skips ahead rather than slowing the reveal.
            charIndex = (int) (elapsed * charsPerSecond);

            // subSequence(0, charIndex) shows the first charIndex characters; at 0 the label is
            // empty.
            if (charIndex < fullText.length()) {
                textLabel.setText(fullText.subSequence(0, charIndex));
            } else {
                textLabel.setText(fullText);
                // Once set, typingDone stays true, and the full text is reassigned on every later
                // frame.
                typingDone = true;

                // The isPlaying guard makes the sound stop and the skip label switch to the
                // start-game text only on the first frame after typing ends.
                if (typeSound.isPlaying()) {
                    typeSound.stop();
                    typeSound.dispose();
                    skipButton.setText(GameUtils.getText("text_start_game"));
                }
            }

            // Children act after the text update, so their actions see this frame's label text.
            super.act(delta);
        }
    }
}
