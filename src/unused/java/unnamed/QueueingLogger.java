/*
 * Forwards each level check and log call to whichever logger resolveLogger picks. That is the
 * delegate once it is set; otherwise a silent logger when immediate is true; otherwise a
 * QueueLogger built once that records into the shared queue under this tag. hasLogMethod caches a
 * reflective lookup of a log(LogEvent) method on the delegate. Equality and hashing depend only on
 * the tag.
 */
package unnamed;

import java.lang.reflect.Method;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public final class QueueingLogger implements Logger2 {
   /**
    * Being volatile, a delegate set on another thread is seen by the next resolveLogger call.
    */
   public volatile Logger2 delegate;
   public QueueLogger fallbackLogger;
   public final boolean immediate;
   public Boolean logMethodAvailable;
   public Method logMethod;
   public final Queue queue;
   public final String tag;

   public QueueingLogger(String tag, LinkedBlockingQueue queue, boolean immediate) {
      this.tag = tag;
      this.queue = queue;
      this.immediate = immediate;
   }

   public final Logger2 resolveLogger() {
      Logger2 logger;
      if (this.delegate != null) {
         logger = this.delegate;
      } else if (this.immediate) {
         logger = SilentLogger.INSTANCE;
      } else {
         // The recorder is built on first need and then reused; it links back to this logger and
         // shares the queue passed at construction.
         if (this.fallbackLogger == null) {
            Queue events = this.queue;
            QueueLogger recorder = new QueueLogger();
            recorder.logger = this;
            recorder.name = this.tag;
            recorder.eventQueue = events;
            this.fallbackLogger = recorder;
         }

         logger = this.fallbackLogger;
      }

      return logger;
   }

   // Looks up by reflection whether the delegate can take a recorded log event.
   public final boolean hasLogMethod() {
      Boolean available = this.logMethodAvailable;
      // The cached answer means reflection runs only on the first call. The delegate must be
      // non-null by then, or getClass throws NullPointerException.
      if (available != null) {
         return available;
      }

      try {
         // getMethod finds only a public method named log that takes exactly one LogEvent, whether
         // declared or inherited.
         this.logMethod = this.delegate.getClass().getMethod("log", LogEvent.class);
         this.logMethodAvailable = Boolean.TRUE;
      } catch (NoSuchMethodException e) {
         this.logMethodAvailable = Boolean.FALSE;
      }

      return this.logMethodAvailable;
   }

   public boolean equals(Object other) {
      boolean same = true;
      if (this != other) {
         if (other != null) {
            Class otherClass = other.getClass();
            // An exact class match is required; two loggers with equal tags are then equal
            // regardless of delegate, queue or immediate flag.
            if (QueueingLogger.class == otherClass) {
               QueueingLogger otherLogger = (QueueingLogger)other;
               if (!this.tag.equals(otherLogger.tag)) {
                  same = false;
               }

               return same;
            }
         }

         same = false;
      }

      return same;
   }

   public int hashCode() {
      return this.tag.hashCode();
   }

   @Override
   public boolean isDebugEnabled() {
      return this.resolveLogger().isDebugEnabled();
   }

   @Override
   public boolean isErrorEnabled() {
      return this.resolveLogger().isErrorEnabled();
   }

   @Override
   public boolean isInfoEnabled() {
      return this.resolveLogger().isInfoEnabled();
   }

   @Override
   public boolean isLoggable(int level) {
      return this.resolveLogger().isLoggable(level);
   }

   @Override
   public boolean isVerboseEnabled() {
      return this.resolveLogger().isVerboseEnabled();
   }

   @Override
   public boolean isWarnEnabled() {
      return this.resolveLogger().isWarnEnabled();
   }

   @Override
   public void logMessage(String message) {
      this.resolveLogger().logMessage(message);
   }

   @Override
   public void logThrowable(Throwable throwable) {
      this.resolveLogger().logThrowable(throwable);
   }
}
