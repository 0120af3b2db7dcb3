/*
 * A mutable record of three public strings: key, value and label.
 */
package app.payment;

public class OrderExtras {
    public String key;
    public String value;
    public String label;
}
