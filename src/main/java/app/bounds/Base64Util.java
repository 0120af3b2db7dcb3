/*
 * Wraps libGDX's Base64Coder for text-to-bytes and bytes-to-text conversion.
 */
package app.bounds;

import com.badlogic.gdx.utils.Base64Coder;

public class Base64Util {

    public static String encode(byte[] data) {
        // The encoded chars become a String with no line breaks.
        return new String(Base64Coder.encode(data));
    }

    /**
     * Line breaks and blanks in the text are skipped.
     */
    public static byte[] decode(String data) {
        return Base64Coder.decodeLines(data);
    }
}
