/*
 * Static helpers that each pin one GartelorLogLevel and pass tag and msg straight to the given
 * logger, so what gets written depends wholly on that logger; debug sends it to Logcat, noOp drops
 * it.
 */
package co.gartelor.sdk.api;

import org.jetbrains.annotations.NotNull;

/**
 * Level-fixed shortcuts for GartelorLogger.log; any null argument throws before the logger is
 * called.
 */
public final class GartelorLoggerKt {
   public static final void verbose(@NotNull GartelorLogger logger, @NotNull String tag, @NotNull String msg) {
      logger.getClass();
      tag.getClass();
      msg.getClass();
      // The arguments are checked in the order logger, tag, msg, and log is reached only after all
      // three pass.
      logger.log(GartelorLogLevel.VERBOSE, tag, msg);
   }

   public static final void debug(@NotNull GartelorLogger logger, @NotNull String tag, @NotNull String msg) {
      logger.getClass();
      tag.getClass();
      msg.getClass();
      logger.log(GartelorLogLevel.DEBUG, tag, msg);
   }

   public static final void info(@NotNull GartelorLogger logger, @NotNull String tag, @NotNull String msg) {
      logger.getClass();
      tag.getClass();
      msg.getClass();
      // With the debug logger this becomes Log.i(tag, msg); with noOp it has no output.
      logger.log(GartelorLogLevel.INFO, tag, msg);
   }

   public static final void warning(@NotNull GartelorLogger logger, @NotNull String tag, @NotNull String msg) {
      logger.getClass();
      tag.getClass();
      msg.getClass();
      logger.log(GartelorLogLevel.WARNING, tag, msg);
   }

   public static final void error(@NotNull GartelorLogger logger, @NotNull String tag, @NotNull String msg) {
      logger.getClass();
      tag.getClass();
      msg.getClass();
      // With the debug logger this becomes Log.e(tag, msg), the highest level the debug switch
      // handles.
      logger.log(GartelorLogLevel.ERROR, tag, msg);
   }
}
