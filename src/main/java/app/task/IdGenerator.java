/*
 * Hands out increasing int ids starting at 1; the static type ids receive them in class
 * initialization order.
 */
package app.task;

/**
 * 获取ID
 *
 */
public class IdGenerator {

    private static int counter = 1;

    public static int nextId() {
        return counter++;
    }

}
