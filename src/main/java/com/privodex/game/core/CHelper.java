/*
 * Sends payload p as event id on the EventBus from ServiceLocator.
 */
package com.privodex.game.core;

import app.core.EventBus;
import app.core.ServiceLocator;

public class CHelper {
   public static void send(int id, Object p) {
      ServiceLocator sl = ServiceLocator.get();
      EventBus bus = sl.getInstance(EventBus.class);
      bus.post(id, p);
   }
}
