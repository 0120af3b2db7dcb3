/*
 * Validates the two fields of a real-name form with regular expressions; for an 18-character
 * identity number the check character is also recomputed from the first 17 digits.
 */
package app.bounds;

/**
 * Checks of the real-name registration form: a Chinese name and a resident identity card number.
 */
public class Validators {

    /**
     * Weight of each of the first 17 digits; its length must stay 17 to match the loop bound
     * below.
     */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Indexed by the weighted sum modulo 11, so all 11 entries are reachable: for example a sum of
     * 100 gives index 1, so the number must end in '0'.
     */
    private static final char[] ID_CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /** Two to fifteen Chinese characters, parts of a foreign name joined by a middle dot. */
    public static boolean isValidName(String name) {
        // Null is rejected before matches is called, and the length limits count the middle dots
        // as characters.
        return name != null && name.matches("[\\u4e00-\\u9fa5]+([\\u00b7\\u30fb][\\u4e00-\\u9fa5]+)*")
                && name.length() >= 2 && name.length() <= 15;
    }

    /**
     * An identity card number: 15 digits (the first generation, with no check character), or 17
     * digits and a check character (a digit or X) that matches the weighted sum modulo 11.
     */
    public static boolean isValidId(String id) {
        // A 15-digit number is accepted on its shape alone, with no checksum.
        if (id != null && id.matches("\\d{15}")) {
            return true;
        }
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // The last character is upper-cased so a lowercase x compares equal to 'X'.
        return Character.toUpperCase(id.charAt(17)) == ID_CHECK_CODES[sum % 11];
    }
}
