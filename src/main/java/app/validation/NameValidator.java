/*
 * A stateless check that walks the name by code point rather than by char, so a character stored
 * as a surrogate pair is tested as one character. Null and empty names fail.
 */
package app.validation;

/**
 * Checks a hero name typed by the player.
 */
public class NameValidator {

    /**
     * A name is one or more letters or digits of any script (Chinese characters included), with no
     * spaces, punctuation or symbols.
     */
    public static boolean isValid(String name) {
        if (name == null || name.isEmpty()) {
            return false;
        }
        for (int i = 0; i < name.length(); ) {
            int c = name.codePointAt(i);
            if (!Character.isLetterOrDigit(c)) {
                return false;
            }
            i += Character.charCount(c);
        }
        return true;
    }
}
