/*
 * Static game mode, -1 when unset, plus a bit set; hasFlag is true when any bit of its argument is
 * set, and addFlag returns the merged set.
 */
package app.game2;

public class ModeFlags {
   public static int mode = -1;
   public static int flags;

   public static int getFlags() {
      return flags;
   }

   public static boolean hasFlag(int flag) {
      return (flag & flags) != 0;
   }

   public static boolean isMode(int mode) {
      return ModeFlags.mode == mode;
   }

   public static void clearMode() {
      mode = -1;
   }

   public static void setFlags(int value) {
      flags = value;
   }

   public static int addFlag(int flag) {
      flags = flag | flags;
      return flags;
   }

   public static void setMode(int mode) {
      ModeFlags.mode = mode;
   }
}
