/*
 * Callback for timed speaker text and count updates, both tied to a store item.
 */
package app.game2;

import app.data.StoreTable;

public interface MessageListener {
   void onTextMessage(StoreTable.StoreItem item, String speaker, String text, int durationMs);

   void onCountUpdate(StoreTable.StoreItem item, String count, int frame);
}
