/*
 * Writes timestamped, tagged lines and exception traces to one log file, keeping all state in
 * static fields. getLogger must run first, since it opens the file for appending and sets the
 * stream every method writes to. Level methods pass their constant to logAtLevel, which writes
 * only at or below the threshold; exceptions go through dumpException.
 */
package unnamed;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;
import java.util.Vector;

public final class AppLogger{
	/**
	 * A line is written when its level number is at most this; 6 lets every level through.
	 */
	private static int level = 6;
	
	private static String logFileName = "boot.log";

	private static PrintStream logStream;
	private static Vector handlers = new Vector();
	/**
	 * Lower numbers are more important: a threshold of 3 keeps SEVERE, ERROR and INFO but drops
	 * WARNING, VERBOSE and DEBUG.
	 */
	public static final int LOG_SEVERE  = 1;
	public static final int LOG_ERROR   = 2;
	public static final int LOG_INFO    = 3;
	public static final int LOG_WARNING = 4;
	public static final int LOG_VERBOSE = 5;
	public static final int LOG_DEBUG   = 6;

	/** GUI log colours, in the order of the Severity codes (ERROR, WARNING, OK, INFO). */
	public enum Level { Error, Warning, Debug, Info }

	private static long errorCount = 0;
	
	/**
	 * Set before getLogger to route System.out and System.err into the log.
	 */
	public static boolean redirectOutput=false;

	/**
	 * Each call replaces the shared stream and resets level to 6.
	 */
	public synchronized static AppLogger getLogger(String logFileName){
		 return new AppLogger( logFileName);
	}

	private AppLogger(String logFileName){
		try{
			final int DEFAULT_LEVEL = 6;
			level = DEFAULT_LEVEL;

			System.out.println("Logger level : " + level + " logger file : " +  logFileName);
			this.logFileName = logFileName;
			FileOutputStream fos = new FileOutputStream(this.logFileName, true);
			this.logStream = new PrintStream(fos);

			if(redirectOutput) {
				System.setOut(this.logStream);
				System.setErr(this.logStream);
			}
			// Starts from the current time in seconds; dumpException adds one per exception.
			errorCount = System.currentTimeMillis()/1000;

		} catch (IOException e){
			e.printStackTrace();
		}

	}

	/**
	 * A null throwable writes nothing, not even the header line.
	 */
	private static void dumpException(Throwable e,String detaliiEroare){
		// stack trace is appended to log
		if (e == null )	return;
        for (Object handler : handlers) {
        }
        writeLine(detaliiEroare);
		e.printStackTrace(logStream);
		logStream.flush();
		errorCount++;
	}

	public synchronized static void logException(Object o, Throwable e){
		logException(o.getClass().getName(),e);
	}

	public synchronized static void logException(String tag, Throwable e){
		String detaliiEroare = DateFormats2.fileTimestampFormat.format(new Date()) + " : " + tag + " : " + (e.getMessage());
		e.printStackTrace();
		dumpException(e, detaliiEroare);
	}

	private static synchronized void logAtLevel(String tag,String logLine,int logLevel){
		if (logLevel <= level){
			writeLine( DateFormats2.fileTimestampFormat.format(new Date()) + " : " + tag + " : " + logLine);
		}
	}

	/**
	 * Lines end in CRLF and are flushed one by one.
	 */
	private static  void writeLine( String logLine){
		logStream.print(logLine);
		logStream.print("\r\n");
		logStream.flush();

	}

	public synchronized static void info(String tag, String msg){
		logAtLevel(tag, msg, LOG_INFO);
	}

	public synchronized static void info(Object o, String msg){
		logAtLevel(o.getClass().getName(), msg, LOG_INFO);
	}

	public synchronized static void debug(String tag, String msg){
		logAtLevel(tag, msg, LOG_DEBUG);
	}

	public synchronized static void debug(Object o, String msg){
		logAtLevel(o.getClass().getName(), msg, LOG_DEBUG);
	}

	public synchronized static void verbose(String tag, String msg){
		logAtLevel(tag, msg, LOG_VERBOSE);
	}

	public synchronized static void verbose(Object o, String msg){
		logAtLevel(o.getClass().getName(), msg, LOG_VERBOSE);
	}

	public synchronized static void warning(String tag, String msg){
		logAtLevel(tag, msg, LOG_WARNING);
	}

	public synchronized static void warning(Object o, String msg){
		logAtLevel(o.getClass().getName(), msg, LOG_WARNING);
	}

	public synchronized static void error(String tag, String msg){
		logAtLevel(tag, msg, LOG_ERROR);
	}

	public synchronized static void error(Object o, String msg){
		logAtLevel(o.getClass().getName(), msg, LOG_ERROR);
	}

	/**
	 * Writes msg at LOG_SEVERE, then dumpException writes it again with the trace; severe passes
	 * null, so only the first line appears.
	 */
	private synchronized static void logSevere(String tag, String msg, Throwable th){
		logAtLevel(tag, msg, LOG_SEVERE);
		if ( th != null ){
			th.printStackTrace();
		}
		dumpException(th,msg);
	}

	public synchronized static void severe(Object o, String msg){
	    logSevere(o.getClass().getName(), msg, null);
	}
	
	/**
	 * A null message from th shows as "null" in both lines.
	 */
	public synchronized static void logThrowable(Object o, Throwable th){
		logSevere(o.getClass().getName(), th.getMessage(), th);
	}
	
}
