/*
 * Plays the ending: a full-screen dark panel on which a formatted ending text is typed out at 30
 * characters per second while a looping track plays. update2 posts event 1033 and restarts the
 * shared music through SoundManager. Once every character is shown, the track is stopped and
 * freed. Only then does a tap on the panel remove a message listener from GameController and post
 * event 1075.
 */
package app.host;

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

import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.game2.GameAssets;
import app.game2.GameConfig;
import app.game2.GameController;
import app.game2.SoundManager;
import app.hit.Tickable;
import app.ui2.GameStage;
import app.core.ScreenSize;
import app.core.EventBus;
import app.core.ServiceLocator;

public class EndingScreen extends GameStage {

    EndingContent content;

    public EndingScreen() {
        content = new EndingContent();
        addActor(content);
    }

    @Override
    public void update2() {
        super.update2();

        EventBus eventBus = ServiceLocator.get().getInstance(EventBus.class);
        eventBus.post(1033, null);
        SoundManager soundManager = ServiceLocator.get().getInstance(SoundManager.class);
        soundManager.stopCurrent();
        soundManager.playMusic();
    }

    class EndingContent extends WidgetGroup implements Tickable {

        Image background;
        /**
         * Typing speed: elapsed seconds times this value, cut to an int, gives the number of
         * characters shown.
         */
        int charsPerSecond = 30;
        Label label;
        StringBuffer text;
        float elapsed;
        int visibleChars;
        Music music;
        boolean finished;

        public EndingContent() {
            GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
            setFillParent(true);

            background = new Image(assets.getWhiteTexture());
            background.setColor(Color.valueOf("292828"));
            background.setFillParent(true);
            background.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Taps before the text is complete are ignored.
                    if (finished) {
                        MessageEvent messageEvent = MessageEvent.create(26);
                        GameController controller = ServiceLocator.get().getInstance(GameController.class);
                        controller.removeListener(messageEvent);
                        EventBus eventBus = ServiceLocator.get().getInstance(EventBus.class);
                        eventBus.post(1075, null);
                    }
                }
            });
            addActor(background);

            label = new Label("", assets.getLabelStyle());
            label.setSize(800, 200);
            label.setWrap(true);
            label.setAlignment(Align.topLeft);
            label.setColor(Color.valueOf("d7d5d7"));
            label.setPosition((ScreenSize.width - label.getWidth()) / 2, (ScreenSize.height - label.getHeight()) / 2);
            // Disabled so that taps pass through the text to the background's listener.
            label.setTouchable(Touchable.disabled);
            addActor(label);

            // A StringBuffer is kept so subSequence can cut the visible prefix each frame.
            text = new StringBuffer(GameUtils.formatText("tip_ending_text", GameUtils.getHeroName()));
            // Debug builds load the .ogg file and others the .mp3 file. This track is separate
            // from the music SoundManager plays.
            music = Gdx.audio.newMusic(Gdx.files.internal(GameConfig.debugMode ? "sounds/scissors3.ogg" : "sounds/scissors3.mp3"));
            music.setLooping(true);
            music.play();
        }

        @Override
        public void act(float delta) {

            elapsed += delta;
            // Example: after 0.5 s, 0.5 × 30 = 15 characters are shown, and a 90-character text is
            // complete at 3 s.
            visibleChars = (int) (elapsed * charsPerSecond);
            // Once the visible count reaches the text length, the full text is set in the else
            // branch.
            if (visibleChars < text.length()) {
                CharSequence actual = text.subSequence(0, visibleChars);
                label.setText(actual);
            } else {
                label.setText(text);
                finished = true;
                if (music.isPlaying()) {
                    music.stop();
                    music.dispose();
                }
            }

            super.act(delta);
        }


    }
}
