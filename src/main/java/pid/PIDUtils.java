/*
 * Finds this JVM's process id, checks whether a process id is alive, kills processes and keeps a
 * JSON PID file in the system temp folder. pidCheckingsAtStartup ties these together: it reads the
 * file named after the app and asks the caller's PidCheckingInterface to decode it. A live old
 * process is then handed back to the caller; otherwise the file is replaced with one holding the
 * current PID. The OS-specific work is picked from GeneralUtils.detectOS: kill on Mac and Linux,
 * taskkill and tasklist on Windows.
 */
package pid;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import utils.FileUtils;
import utils.GeneralUtils;
import utils.Logger;

public class PIDUtils {

	/**
	 * Tries the runtime bean's name first and reflection second. It returns -1 only when both
	 * throw, and a file holding -1 is later skipped by the pidValue > 0 test in
	 * pidCheckingsAtStartup.
	 */
	public static int getProcessPid() {
		try {
			return getPidImplementation1();
		} catch (Exception ex) {
			Logger.logWarning(PIDUtils.class,
					"Retrieving Java Process PID failed with first method, trying second ...");
			try {
				return getPidImplementation2();
			} catch (Exception e2) {
				return -1;
			}
		}
	}

	/**
	 * Kill a process by id and OS type.
	 * 
	 * @param pid
	 *            an int representing the process identifier
	 * @return a boolean indicating if the process was killed
	 */
	public static boolean killProcess(int pid) {

		GeneralUtils.OS_TYPE type = GeneralUtils.detectOS();

		Logger.logDebug(PIDUtils.class, "Detected OS " + type);

		// Mac and Linux share the Unix path; an OS type the switch does not list gets false
		// without running any command.
		switch (type) {
		case MAC:
		case LINUX:
			return killUnixProcess(pid);

		case WINDOWS:
			return killWindowsProcess(pid);
		}

		return false;
	}

	/**
	 * Try to kill a Unix process.
	 */
	private static boolean killUnixProcess(int pid) {

		Process killProcess = null;
		try {
			// kill -9 sends SIGKILL, which the target cannot catch. Here true means only that the
			// command was launched, since its exit status is not waited for.
			killProcess = Runtime.getRuntime().exec("kill -9 " + pid);
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (killProcess == null) {
			Logger.logWarning(PIDUtils.class, "Could not kill the process with the id=" + pid);
			System.err.println("Could not kill the process with the id=" + pid);
			return false;
		}

		return true;

	}

	/**
	 * Try to kill a Windows process.
	 */
	private static boolean killWindowsProcess(int pid) {

		Process killProcess = null;
		try {
			// /F forces termination; as on Unix, true means only that taskkill was started.
			killProcess = Runtime.getRuntime().exec("taskkill /F /PID " + pid);
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (killProcess == null) {
			Logger.logWarning(PIDUtils.class, "Could not kill the process with the id=" + pid);
			System.err.println("Could not kill the process with the id=" + pid);
			return false;
		}

		return true;
	}

	/**
	 * Display all running processes on WINDOWS.
	 * 
	 * @throws IOException
	 */
	static void showTaskList() throws IOException {
		// tasklist.exe is taken from the folder named by the windir environment variable, and its
		// standard output is read to the end before standard error.
		Process p = Runtime.getRuntime().exec(System.getenv("windir") + "\\system32\\" + "tasklist.exe");
		BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));

		BufferedReader error = new BufferedReader(new InputStreamReader(p.getErrorStream()));

		String line;
		System.out.println("Here is the standard output of the command:\n");
		String err = null;
		while ((line = input.readLine()) != null) {
			System.out.println(line);
		}

		System.out.println("Here is the standard error of the command (if any):\n");
		while ((err = error.readLine()) != null) {
			System.out.println(err);
		}
	}

	public static boolean isProcessRunning(int pid, String... possibleProcessNames) {

		GeneralUtils.OS_TYPE type = GeneralUtils.detectOS();

		switch (type) {
		case LINUX:
			Logger.logInfo("PidFileUtil", "Detected UNIX OS");
			// Only the Windows check uses the process names; the Unix checks go by PID alone.
			return isProcessRunningOnUnix(pid);

		case MAC:
			Logger.logInfo("PidFileUtil", "Detected MAC OS");
			return isProcessRunningOnUnix(pid);

		case WINDOWS:
			Logger.logInfo("PidFileUtil", "Detected WINDOWS OS");
			return isProcessRunningOnWindows(pid, possibleProcessNames);
		}

		return false;
	}

	private static int getPidImplementation1() throws Exception {
		// The bean name commonly has the form pid@hostname, so 4321@host gives 4321. A name
		// without @, or a non-numeric prefix, throws, and getProcessPid falls back to reflection.
		String pidObj = ManagementFactory.getRuntimeMXBean().getName();
		if (pidObj.contains("@")) {
			String pidStr = pidObj.split("@")[0];
			int pidValue = Integer.parseInt(pidStr);
			Logger.logInfo(PIDUtils.class, "Java Process PID is " + pidValue);
			return pidValue;
		} else {
			throw new Exception("Cannot find pid from string: " + pidObj);
		}
	}

	private static int getPidImplementation2() throws Exception {
		RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
		// Reads the jvm field of the bean's implementation class and calls its getProcessId by
		// reflection. A missing field or method, or refused access, throws, and getProcessPid then
		// returns -1.
		Field jvmField = runtime.getClass().getDeclaredField("jvm");
		jvmField.setAccessible(true);
		Object sunVmMgmt = jvmField.get(runtime);
		Method pidMethod = sunVmMgmt.getClass().getDeclaredMethod("getProcessId");
		pidMethod.setAccessible(true);
		int pidValue = (Integer) pidMethod.invoke(sunVmMgmt);
		Logger.logInfo(PIDUtils.class, "Java Process iD is " + pidValue);
		return pidValue;
	}

	private static boolean isProcessRunningOnUnix(int pid, String... possibleProcessNames) {
		try {
			// unixes process.waitFor returns status of kill command; which is 0 when
			// is existing process running.
			Process process = Runtime.getRuntime().exec(new String[] { "kill", "-0", "" + pid });
			int statusCode = process.waitFor();
			boolean running = statusCode == 0;
			Logger.logInfo(PIDUtils.class,
					"isProcessRunningOnUnix(" + pid + ") returned " + statusCode + ", process running = " + running);
			return running;
		} catch (Exception e) {
			Logger.logWarning(PIDUtils.class,
					"Cannot retrieve status of PID " + pid + ". Assuming that the process not running.");
			return false;
		}
	}

	private static boolean isProcessRunningOnWindows(int pid, String... possibleProcessNames) {
		// Windows OS
		// the tasklist output is parsed, looking for a line holding the pid and,
		// when given, one of the possible process names
		try {
			String[] cmd = new String[] { "tasklist" };
			// A line counts when it contains the PID as text and, if names were given, also one of
			// them, ignoring case. For example, PID 1234 with names fprint and fiscalwire matches
			// a line holding both fprint.exe and 1234.
			InputStream pis = GeneralUtils.executeGrabOutput(null, cmd);
			LineNumberReader lnr = new LineNumberReader(new InputStreamReader(pis));
			String line = null;
			boolean running = false;
			while (null != (line = lnr.readLine())) {
				System.out.println("Line from tasklist : " + line);
				if (line.contains(pid + "")) {
					if ((null != possibleProcessNames) && possibleProcessNames.length > 0) {
						for (int i = 0; i < possibleProcessNames.length; i++) {
							if (!running) {
								if ((line.trim().toLowerCase().contains(possibleProcessNames[i].toLowerCase()))) {
									running = true;
								}
							} else {
								break;
							}
						}
					} else {
						running = true;
					}
					if (running) {
						break;
					}
				}
			}
			// line holds the matched line when one was found, or null when tasklist ended without
			// a match.
			String message = "isProcessRunningOnWindows(" + pid + ") returned " + line + ", process running = "
					+ running;
			Logger.logInfo(PIDUtils.class, message);

			return running;
		} catch (Throwable t) {
			t.printStackTrace();
		}
		Logger.logWarning(PIDUtils.class,
				"Cannot retrieve status of PID " + pid + "; assuming process not running.");
		return false;
	}

	public static void createNewPidFile(boolean deleteOnExit, String pidFilePath, String fileContent)
			throws IOException {
		File pidFile = new File(pidFilePath);
		// createNewFile leaves an existing file in place, and FileWriter then overwrites its
		// content. An IOException from createNewFile is thrown; one from writing is only printed.
		pidFile.createNewFile();
		try (FileWriter writer = new FileWriter(pidFilePath);) {
			Logger.logInfo(PIDUtils.class, "Writing PID file " + pidFilePath + " content : " + fileContent);
			writer.write(fileContent);
			writer.close();
			if (deleteOnExit) {
				// deleteOnExit removes the file only when the JVM ends normally, not when it is
				// killed.
				pidFile.deleteOnExit();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void pidCheckingsAtStartup(String appName, PidCheckingInterface pidCustomImpl) throws IOException {
		String systemTempDir = FileUtils.getTempDir();
		String pidFileName = appName + "_pid.json";
		// For example, app name fiscalwire gives <temp dir>/fiscalwire_pid.json.
		String pidFilePath = systemTempDir + File.separator + pidFileName;
		File pidFile = new File(pidFilePath);
		if (pidFile.exists()) {

			pidFile.setReadable(true);

			String pidStr = FileUtils.readFileToString(pidFile.getAbsolutePath());

			// If the text fails correctString or the stored PID is not positive, nothing is
			// written and the existing file stays as it is.
			if (GeneralUtils.correctString(pidStr)) {
				// json content extraction
				PidJsonBean oldVersionBean = pidCustomImpl.decodePidFile(pidStr);
				Logger.logDebug(PIDUtils.class,
						"Existing PID from file " + pidFile.getAbsolutePath() + " for appname " + appName + " is "
								+ oldVersionBean.toString());
				Integer pidValue = oldVersionBean.getProcessId();
				if (pidValue > 0) {

					boolean isProcessRunning = PIDUtils.isProcessRunning(pidValue,
							pidCustomImpl.getPossibleProcessNames());

					Logger.logDebug(PIDUtils.class, "Is Process " + pidValue + " running : " + isProcessRunning);

					if (isProcessRunning) {

						// The caller decides what to do with a live old process; the file is left
						// unchanged here.
						pidCustomImpl.handleOldProcessRunning(oldVersionBean);

					} else {
						// A file whose process is gone is replaced by one naming the current JVM.
						pidFile.delete();

						String pidFileContent = pidCustomImpl.generatePidFile(getProcessPid());
						PIDUtils.createNewPidFile(pidCustomImpl.deletePidFileWithShutdownHook(), pidFilePath,
								pidFileContent);
					}
				}
			}
		} else {

			String pidFileContent = pidCustomImpl.generatePidFile(getProcessPid());
			PIDUtils.createNewPidFile(pidCustomImpl.deletePidFileWithShutdownHook(), pidFilePath, pidFileContent);
		}

	}

}
