/*
 * A static, process-wide log writer that funnels all output into one PrintStream appending to a
 * file. Messages are filtered by a numeric level, where lower numbers are more severe. The stream
 * is set up by bootStrap, using the current logFile, or by getInstance, which also replaces the
 * level and file. One of the two must run before any log call, because print uses writer directly.
 * Each line is prefixed with a timestamp and the sender, and the Object overloads use the sender's
 * class name.
 */
package utils;

import java.beans.ExceptionListener;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;
import java.util.Vector;

public class Logger {
	
	// Log levels
	public static final int PARANOIA = 7;
	public static final int DEBUGVERBOSE = 6;
	public static final int DEBUG = 5;
	public static final int VERBOSE = 4;
	public static final int INFO = 3;
	public static final int WARNING = 2;
	public static final int ERROR = 1;
	public static final int NONE = 0;

	//Log level .....................................................................................
	//    All the logger actions will have a log level associated.
	//    Messages with a level above this one are not written.
	private static int logLevel = DEBUGVERBOSE;
	
	//Log file .................................................................................
	//    Can be changed through getInstance.
	private static String logFile = "boot.log";
	
    /**
     * Replaced on every bootStrap or getInstance call; the previous stream is not closed.
     */
    private static PrintStream writer;
   
    static Vector listeners = new Vector();
    /**
     * Seeded with epoch seconds when a Logger is constructed and incremented once per throwable
     * written.
     */
    static long id = 0;
    /**
     * Takes effect only if set before bootStrap or getInstance, since only those calls redirect
     * System.out and System.err into the log file.
     */
    public static boolean grabOutput = false; 
   
    private static Logger instance;

    public static void bootStrap() {
        try {
            FileOutputStream fos = new FileOutputStream(logFile, true);
            writer = new PrintStream(fos);
            if (grabOutput) {
            	System.setOut(writer);
            	System.setErr(writer);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
           
    }
   
    /**
     * Each call builds a new Logger that overwrites the static level, file and writer for every
     * caller, rather than returning a cached instance.
     */
    public static synchronized Logger getInstance(int logLevel, String logFile) {

        instance = new Logger(logLevel, logFile);

        return instance;

    }
   
    private Logger(int logLevel, String logFile) {

		try {
			// Goes to whatever System.out is at this moment, before any redirection below.
			System.out.println("Logger level : " + logLevel + " logger file : " + logFile);
			Logger.logLevel = logLevel;
			Logger.logFile = logFile;
			FileOutputStream fos = new FileOutputStream(Logger.logFile, true);
			writer = new PrintStream(fos);
	        if (grabOutput) {
	        	System.setOut(writer);
	        	System.setErr(writer);
	        }

			id = System.currentTimeMillis() / 1000;
		} catch (IOException e) {
			e.printStackTrace();
			// If opening the file fails, writer keeps any earlier stream, and System.err is used
			// only when none exists.
			if (writer == null) {
				writer = System.err;
			}
		}

    }

	public static void addListener(ExceptionListener listener) {
		listeners.add(listener);
	}
   
	/**
	 * A null throwable is ignored entirely, so its message is not written either.
	 */
	private static void processThrowable(Throwable t, String message) {
		if (t == null)
			return;
		print(message);
		t.printStackTrace(writer);
		writer.flush();
		id++;
	}

	public static synchronized void logException(Object sender, Exception e) {
		logException(sender.getClass().getName(), e);
	}

	public static synchronized void logException(String sender, Exception e) {
		// The stack trace goes to the current System.err and, through processThrowable, to the log
		// file, whatever the logLevel.
		String message = Formatters.DATE_TIME_AND_SECONDS_FORMAT.format(new Date()) + " : " + sender + " : " + e.getMessage();
        e.printStackTrace();
        processThrowable(e, message);
	}
   
    public static synchronized void log(String sender, String message, int level) {
        // For example, with logLevel INFO (3), WARNING (2) and INFO are written while VERBOSE (4)
        // and above are dropped. NONE (0) suppresses every level-filtered message.
        if (level <= logLevel)
            print(Formatters.DATE_TIME_AND_SECONDS_FORMAT
					.format(new Date())
					+ " : " + sender + " : " + message);
    }

	/**
	 * Lines end with CRLF on every platform and are flushed at once.
	 */
	private static void print(String message) {
		writer.print(message);
		writer.print("\r\n");
		writer.flush();
	}
	
	public static synchronized void logInfo(String sender, String message) {
		log(sender, message, INFO);
	}
	
	public static synchronized void logInfo(Object sender, String message) {
		log(sender.getClass().getName(), message, INFO);
	}

	public static synchronized void logParanoia(String sender, String message) {
		log(sender, message, PARANOIA);
	}
	
	public static synchronized void logParanoia(Object sender, String message) {
		log(sender.getClass().getName(), message, PARANOIA);
	}
	
	public static synchronized void logDebugVerbose(String sender, String message) {
		log(sender, message, DEBUGVERBOSE);
	}
	
	public static synchronized void logDebugVerbose(Object sender, String message) {
		log(sender.getClass().getName(), message, DEBUGVERBOSE);
	}

	public static synchronized void logDebug(String sender, String message) {
		log(sender, message, DEBUG);
	}
	
	public static synchronized void logDebug(Object sender, String message) {
		log(sender.getClass().getName(), message, DEBUG);
	}

	public static synchronized void logVerbose(String sender, String message) {
		log(sender, message, VERBOSE);
	}
	
	public static synchronized void logVerbose(Object sender, String message) {
		log(sender.getClass().getName(), message, VERBOSE);
	}

	public static synchronized void logWarning(String sender, String message) {
		log(sender, message, WARNING);		
	}
	
	public static synchronized void logWarning(Object sender, String message) {
		log(sender.getClass().getName(), message, WARNING);		
	}
	
	/**
	 * The message passes the level filter in log. When t is non-null, processThrowable writes the
	 * message again, with no timestamp and regardless of level, followed by the trace, so the text
	 * can appear twice in the file.
	 */
	public static synchronized void logError(String sender, String message, Throwable t) {
		log(sender, message, ERROR);
		if (t != null) {
			t.printStackTrace();
		}
		processThrowable(t, message);
	}
	
	public static synchronized void logError(Object sender, String message) {
		logError(sender.getClass().getName(), message, null);
	}
	
	public static synchronized void logError(Object sender, Throwable t) {
		// The throwable's own message becomes the log message and may be null.
		logError(sender.getClass().getName(), t.getMessage(), t);
	}

	public static synchronized void logError(Object sender, String message, Throwable t) {
		logError(sender.getClass().getName(), message, t);
	}


	public static PrintStream getWriter() {
		return writer;
	}
	
	
}
