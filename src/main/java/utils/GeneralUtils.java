/*
 * Process-level helpers. They detect the operating system from os.name, launch an external command
 * and return its merged output stream, and test for a non-empty string. They also exit the JVM and
 * read a key from updater.properties in the working directory, with system properties as fallback
 * defaults.
 */
package utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class GeneralUtils {

	public enum OS_TYPE {
		WINDOWS, LINUX, MAC
	}

	/**
	 * Matches on the lowercased name prefix, and any other operating system name returns null.
	 */
	public static OS_TYPE detectOS() {
		OS_TYPE os = null;
		String OS = System.getProperty("os.name").toLowerCase();
	    if (OS.startsWith("linux")) {
	    	os = OS_TYPE.LINUX;
	    } else if (OS.startsWith("windows")) {
	    	os = OS_TYPE.WINDOWS;
	    } else if (OS.startsWith("mac")) {
	    	os = OS_TYPE.MAC;
	    } 
	    return os;
	}
	
	/**
	 * Errors are merged into the returned stream by redirectErrorStream. The process is not waited
	 * for, so the caller has to read the stream to its end.
	 */
	public static InputStream executeGrabOutput (String workingDir, String ... command) throws Throwable {

		String cmds = "";
		for (String string : command) {
			cmds += string + " ";
		}
		
		ProcessBuilder pb = new ProcessBuilder();
		if (workingDir != null) {
			File workingDirFileIS = new File(workingDir);
			String msg = "Execut \"" + cmds + "\" din directorul \"" + workingDirFileIS.getAbsolutePath() + "\"";
	    	System.out.println(msg);
			pb.directory(workingDirFileIS);
		} else {
			String msg = "Execut \"" + cmds + "\" din directorul default";
	    	System.out.println(msg);
		}
		pb = pb.command(command);
		pb.redirectErrorStream(true);
		Process p = pb.start();
		InputStream res = p.getInputStream(); 
		return res;
	}
	
	public static boolean correctString(String value) {
		return (value != null && value.length() > 0); 
	}

	public static final void systemExit(){
		System.exit(0);
	}

	public static String getProperty(String propertyName) {
		try {
			// Using System.getProperties as defaults makes a key missing from the file resolve to
			// a system property of the same name.
			Properties properties = new Properties(System.getProperties());
			properties.load(new FileInputStream(FileUtils.getCurrentDir()+File.separator+"updater.properties"));
			return properties.getProperty(propertyName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached when the file cannot be opened or read. A key found in neither source also
		// yields null, from getProperty above.
		return null;
	}

}
