/*
 * Holds two strings set once at construction; only the second can be read back.
 */
package app.pair;

public class NamedPair {
    private String first;
    private String second;

    public NamedPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getSecond() {
        return second;
    }
}
