/*
 * Defines a three-argument logging sink and two ready-made instances, noOp and debug, which are
 * built once in Companion's static initializer and read through its getters.
 */
package co.gartelor.sdk.api;

import android.util.Log;

import org.jetbrains.annotations.NotNull;

public interface GartelorLogger {
   /**
    * Refers to the same singleton as Companion.INSTANCE, so both names give the same object.
    */
   @NotNull
   Companion Companion_2 = Companion.INSTANCE;

   void log(GartelorLogLevel log, String tag, String msg);

   final class Companion {
      public static final Companion INSTANCE;
      public static final GartelorLogger noOp;
      public static final GartelorLogger debug;

      @NotNull
      public final GartelorLogger getNoOp() {
         return noOp;
      }

      @NotNull
      public final GartelorLogger getDebug() {
         return debug;
      }

      static {
         // The holder is created before the two loggers, so INSTANCE is non-null by the time
         // either getter can be reached.
         INSTANCE = new Companion();

         noOp = new GartelorLogger() {
            @Override
            public void log(GartelorLogLevel level, String tag, String msg) {
               // Nothing is written, but the null checks still run, so a null level, tag or
               // message throws even here.
               level.getClass();
               tag.getClass();
               msg.getClass();
            }
         };
         debug = new GartelorLogger() {
            @Override
            public void log(GartelorLogLevel level, String tag, String msg) {
               level.getClass();
               tag.getClass();
               msg.getClass();
               // Each listed level goes to the matching android.util.Log call with tag and msg
               // unchanged; a level with no case here writes nothing.
               switch (level) {
                  case VERBOSE:
                     Log.v(tag, msg);
                     return;
                  case DEBUG:
                     Log.d(tag, msg);
                     return;
                  case INFO:
                     Log.i(tag, msg);
                     return;
                  case WARNING:
                     Log.w(tag, msg);
                     return;
                  case ERROR:
                     Log.e(tag, msg);
                     return;
               }
            }
         };
      }
   }
}
