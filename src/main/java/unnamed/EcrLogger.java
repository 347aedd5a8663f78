/*
 * Keeps timestamped log lines in an in-memory buffer, optionally echoing them to standard output,
 * and registers a shutdown hook per instance that is given this logger.
 */
package unnamed;

import java.util.Date;

public final class EcrLogger {
   private int level = 6;
   private boolean echoToConsole = true;
   StringBuilder buffer = new StringBuilder();
   int flushedCount = 0;
   int pendingCount = 0;
   int ecrIndex;

   public EcrLogger(int ecrIndex) {
      this.ecrIndex = ecrIndex;
      Runtime.getRuntime().addShutdownHook(new BufferFlushThread(this));
   }

   public final synchronized void logException(Object source, Exception e) {
      this.logExceptionText(source.getClass().getName(), e);
   }

   /**
    * Exception lines bypass the level check and record only getMessage(), so no stack trace is
    * kept.
    */
   private synchronized void logExceptionText(String source, Exception e) {
      String line = DateFormats2.fileTimestampFormat.format(new Date()) + " : " + source + " : " + e.getMessage();
      this.buffer.append(line);
      this.buffer.append("\n");
      if(this.echoToConsole) {
         System.out.println(line + "\n");
      }

   }

   /**
    * Lower numbers rank higher: a line is kept only if its level is at most level, which defaults
    * to 6, so debug (6), info (5) and warn (4) all pass.
    */
   private synchronized void log(String source, String message, int messageLevel) {
      if(messageLevel <= this.level) {
         String line = DateFormats2.fileTimestampFormat.format(new Date()) + " : " + source + " : " + message;
         this.buffer.append(line).append('\n');
         if(this.echoToConsole) {
            System.out.println(line);
         }
      }

   }

   public final synchronized void logDebug(Object source, String message) {
      this.log(source.getClass().getName(), message, 6);
   }

   public final synchronized void logInfo(Object source, String message) {
      this.log(source.getClass().getName(), message, 5);
   }

   public final synchronized void logWarn(Object source, String message) {
      this.log(source.getClass().getName(), message, 4);
   }
}
