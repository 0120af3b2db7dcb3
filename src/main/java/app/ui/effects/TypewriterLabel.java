/*
 * Reveals a Label's text a few characters at a time. act adds delta times speed to elapsed and
 * shows charRate characters per second of it. Once the whole text is shown it marks itself
 * finished and stops the sound. finish jumps straight to the end, and setFullText restarts the
 * reveal with new text.
 */
package app.ui.effects;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class TypewriterLabel extends Label {
    private int charRate;
    private CharSequence fullText;
    private float elapsed;
    /**
     * Multiplier on elapsed time. It stays at 1 because nothing in the class changes it.
     */
    private float speed = 1;
    private boolean finished;
    private int visibleChars;

    // Sound stuff
    private Music sound;

    public TypewriterLabel(CharSequence text, LabelStyle style) {
        super(text, style);

        // The default is 30 characters per second.
        charRate = 30;
        // The constructor shows the whole text at first. The first act replaces it with a prefix;
        // for example, at delta 0.016 the prefix has 0 characters.
        fullText = text;
    }

    private void reset() {
        elapsed = 0;
        visibleChars = 0;
        finished = false;
        setText("");
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (!finished) {
            elapsed += delta * speed;
            // The cast truncates toward zero. For example, 0.5 s at 30 characters per second shows
            // 15 characters.
            visibleChars = (int) (elapsed * charRate);
            // Once the count reaches the text length the full text is shown and the reveal ends.
            if (visibleChars < fullText.length())
                setText(fullText.subSequence(0, visibleChars));
            else {
                finished = true;
                setText(fullText);
                if (sound != null) sound.stop();
            }
        }
    }

    /**
     * Skips the rest of the reveal. It also stops the sound, just as a natural finish does.
     */
    public void finish() {
        finished = true;
        setText(fullText);
        if (sound != null) sound.stop();
    }

    public boolean isFinished() {
        return finished;
    }

    public void setCharRate(int charRate) {
        // Zero or negative rates are ignored and the previous rate is kept.
        if (charRate > 0)
            this.charRate = charRate;
    }

    public void setFullText(CharSequence str) {
        this.fullText = str;
        // reset blanks the label, and the next act starts revealing the new text from zero.
        reset();
    }


}
