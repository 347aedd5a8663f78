/*
 * Keeps one running instance per product name using a JSON PID file in the temp directory.
 * ensureSingleInstance parses an existing file with Gson into EcrPidJsonBean and asks
 * isProcessRunning whether that PID is alive. If it is, the manager's checkOldInstance takes over;
 * if not, the file is rewritten with this JVM's PID from findProcessId. The kill and liveness
 * checks choose their command from StringHelper.detectOs and return false on unknown systems.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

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

import lombok.SneakyThrows;
import ro.ixsanix.ecr.EcrPidJsonBean;

public class PidLock {

    /**
     * Parses the part before @ in the runtime MXBean name, e.g. "4120@host" gives 4120. A name
     * without @ or with a non-numeric prefix falls through to a reflective lookup, and -1 is
     * returned if that also fails.
     */
    private static int findProcessId() {
        try {
            String processName = ManagementFactory.getRuntimeMXBean().getName();
            if(processName.contains("@")){
                int pid = Integer.parseInt(processName.split("@")[0]);
                AppLogger.info(PidLock.class,"Java Process PID is " + pid);
                return pid;
            } else throw new Exception("Cannot find pid from string: "+processName);
        }
        catch(Exception e){
            AppLogger.error(PidLock.class,"Retrieving Java Process PID failed with first method, trying second ...");
            try {
                RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
                // Reads the private jvm field and calls its getProcessId reflectively; this relies
                // on JDK internals, so any exception here yields -1.
                Field jvm = runtime.getClass().getDeclaredField("jvm");
                jvm.setAccessible(true);
                Object mgmt = jvm.get(runtime);
                Method pid_method = mgmt.getClass().getDeclaredMethod("getProcessId");
                pid_method.setAccessible(true);
                int pid = (Integer) pid_method.invoke(mgmt);
                AppLogger.info(PidLock.class,"Java Process iD is "+pid);
                return pid;
            }
            catch(Exception e2){
                return -1;
            }
        }
    }

    /**
     * Forces termination with taskkill /F on Windows or kill -9 on Mac and Linux; other systems
     * get false without any attempt.
     */
    public static boolean killProcess(int pid) {
        OperatingSystem os = StringHelper.detectOs();
        AppLogger.verbose(PidLock.class,"Detected OS " + os);
        switch (os) {
            case WINDOWS:
                return killOnWindows(pid);
            case MAC:
            case LINUX:
                return killOnUnix(pid);
            default:
                return false;
        }
    }

    /**
     * True means only that the kill command was started; its exit code is not awaited, so a PID
     * that no longer exists still returns true. Only an IOException from exec gives false.
     */
    private static boolean killOnUnix(int pid) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("kill -9 " + pid);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (process == null) {
            AppLogger.error(PidLock.class,"Could not kill the process with the id=" + pid);
            System.err.println("Could not kill the process with the id=" + pid);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same contract as killOnUnix, using taskkill /F /PID.
     */
    private static boolean killOnWindows(int pid) {
        // Windows
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("taskkill /F /PID " + pid);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (process == null) {
            AppLogger.error(PidLock.class,"Could not kill the process with the id=" + pid);
            System.err.println("Could not kill the process with the id=" + pid);
            return false;
        } else {
            return true;
        }
    }

    /**
     * The names filter applies only on Windows; on Mac and Linux the PID alone decides.
     */
    public static boolean isProcessRunning(int pid, String ... names) {
        OperatingSystem os = StringHelper.detectOs();
        switch (os) {
            case WINDOWS:
                AppLogger.info("PidFileUtil", "Detected WINDOWS OS");
                return isProcessRunningOnWindows2(pid, names);
            case MAC:
                AppLogger.info("PidFileUtil", "Detected MAC OS");
                return isProcessRunningOnUnix2(pid);
            case LINUX:
                AppLogger.info("PidFileUtil", "Detected UNIX OS");
                return isProcessRunningOnUnix2(pid);
            default:
                return false;
        }
    }

    /**
     * kill -0 sends no signal and exits 0 only when the PID exists and may be signalled, so exit
     * code 0 means running. Any exception counts as not running.
     */
    private static boolean isProcessRunningOnUnix2(int pid) {
        try {
            Process proc = Runtime.getRuntime().exec(new String[] { "kill", "-0", String.valueOf(pid) });
            int rv = proc.waitFor();
            boolean running = (rv == 0);
            AppLogger.info(PidLock.class,"isProcessRunningOnUnix(" + pid + ") returned " + rv + ", process running = " + running);
            return running;
        } catch (Exception ex) {
            AppLogger.error(PidLock.class,"Cannot retrieve status of PID " + pid + ". Assuming that the process not running.");
        }

        return false;
    }

    /**
     * Scans tasklist output line by line. A line containing the PID text counts when no names are
     * given, or when it also contains any name case-insensitively, e.g. a line "FPrint.exe 4120"
     * matches the name "fprint". Stops at the first match; any Throwable means not running.
     */
    private static boolean isProcessRunningOnWindows2(int pid, String ... names) {
        boolean running = false;
        String l = null;
        try {
            InputStream tasklistOutStream = StringHelper.runCommand(null, new String[] { "tasklist" });
            LineNumberReader tasklistBufferedReader =
                    new LineNumberReader(new InputStreamReader(tasklistOutStream));
            running = false;
            while ((l = tasklistBufferedReader.readLine()) != null) {
                System.out.println("Line from tasklist : " + l);
                if (l.contains(String.valueOf(pid))) {
                    if (names != null && names.length > 0) {
                        for (int i = 0; i < names.length && !running; ++i) {
                            if (l.trim().toLowerCase().contains(names[i].toLowerCase())) {
                                running = true;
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
            // After a match, l holds the matching line; otherwise the loop ran to end of stream
            // and l is null.
            String msg = "isProcessRunningOnWindows(" + pid + ") returned "
                    + l + ", process running = " + running;
            AppLogger.info(PidLock.class,msg);
        } catch (Throwable ex) {
            ex.printStackTrace();
            AppLogger.error(PidLock.class,"Cannot retrieve status of PID " + pid + "; assuming process not running.");
            return false;
        }

        return running;
    }

    @SneakyThrows
    private static void writePidFile(String path, String msg) {
        File f = new File(path);
        f.createNewFile();
        try (FileWriter writer = new FileWriter(path)) {
            AppLogger.info(PidLock.class, "Writing PID file " + path + " content : " + msg);
            writer.write(msg);
            writer.close();

            // Delete the PID file upon JVM closing
            f.deleteOnExit();
            Runtime.getRuntime().addShutdownHook(new PidFileDeleter(f));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The path is the temp dir plus prodName + "_pid.json", e.g. "ecr" gives ecr_pid.json. If the
     * file is missing, this PID is written. A live PID goes to checkOldInstance and the file is
     * left alone, while a dead PID causes a rewrite. A file that is empty or holds a PID of 0 or
     * less is left as is.
     */
    public static void ensureSingleInstance(String prodName, EcrPidManager manager) throws IOException {

        String path = FileUtil.getTmpDirPath();
        String pidName = prodName + "_pid.json";
        String pidPath = path + File.separator + pidName;
        File pidFile = new File(pidPath);
        if(pidFile.exists()) { //if pid file exists
            pidFile.setReadable(true);
            String pidFileContent = FileUtil.readFile(pidFile.getAbsolutePath());

            if(StringHelper.isNotEmpty(pidFileContent)){
                Gson gson = new GsonBuilder().create();
                EcrPidJsonBean jsonBean = gson.fromJson(pidFileContent, EcrPidJsonBean.class);
                AppLogger.verbose(PidLock.class,"Existing PID from file " + pidFile.getAbsolutePath() +
                        " for appname " + prodName + " is " + jsonBean.toString());
                Integer pid = jsonBean.getProcessId();
                if(pid > 0){
                    // These names restrict the Windows check to tasklist lines containing
                    // fiscalwire or fprint.
                    boolean isRunning = isProcessRunning(pid, "fiscalwire", "fprint");
                    AppLogger.verbose(PidLock.class,"Is Process " + pid + " running : " + isRunning);
                    if(isRunning) {
                        manager.checkOldInstance(jsonBean);
                    }
                    else {
                        // Stale PID file: replace it with this process's PID
                        pidFile.delete();
                        String jsonContent = manager.buildPidJson(PidLock.findProcessId());
                        writePidFile(pidPath, jsonContent);
                    }
                }
            }
        }
        else {
            String jsonContent = manager.buildPidJson(PidLock.findProcessId());
            writePidFile(pidPath, jsonContent);
        }
    }
}
