/*
 * Decides, from the PID record of an earlier instance, whether this instance exits, copies a file
 * and then exits, or waits for the earlier process to end before going on. It also builds the JSON
 * PID record for the current process. The two mode flags and the two paths are set once in the
 * constructor and steer both methods. checkOldInstance casts its argument, so the bean it receives
 * must be an EcrPidJsonBean.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.Date;

import pid.PidJsonBean;
import ro.ixsanix.ecr.EcrPidJsonBean;

public final class EcrPidManager {

    public final void checkOldInstance(PidJsonBean bean) {
        // A cast failure here throws ClassCastException to the caller, since nothing catches it.
        EcrPidJsonBean ipmac = (EcrPidJsonBean) bean;
        // a PID file written without a mode (or by the updater) names neither case
        if (ipmac.getMode() == null)
            return;
        switch (ipmac.getMode()) {
            case RESIDENT: {
                // A resident instance meeting an old resident one ends at once; if neither flag is
                // set, the case falls through to break and execution continues.
                if (resident) {
                    AppLogger.verbose(this, "Detected old running program in RESIDENT mode, current mode is RESIDENT -> nothing to do. Exiting !");
                    StringHelper.exit();
                    return;
                }
                if (singleFile) {
                    // copiez fisierul sourcePath in targetPath,
                    // dupa care inchid aceasta instanta
                    AppLogger.verbose(this, "Detected old running program in RESIDENT mode, current mode is SINGLE FILE MODE");
                    AppLogger.verbose(this, "Will copy file " + this.sourcePath + " to " + this.targetPath + " then exit !");
                    try {
                        // The finally block makes this instance exit after a 500 ms pause whether
                        // or not the copy succeeded; a copy failure is only logged.
                        FileUtil.copyFile(sourcePath, targetPath);
                    } catch (IOException ioe) {
                        AppLogger.logException(this, ioe);
                    } finally {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException ie) {
                        }
                        StringHelper.exit();
                    }

                    return;
                }
                break;
            }
            case SINGLEFILE: {
                boolean stop = false;
                // Outer loop: each round polls the old process every 100 ms for at most 30 s; if
                // it is still alive, the user is asked, and a negative answer kills it, after
                // which polling starts again until the process is gone.
                while (stop == false) {
                    boolean old = true;
                    long checkstart = System.currentTimeMillis();
                    while (old) {
                        old = PidLock.isProcessRunning(ipmac.getProcessId(), new String[]{});
                        if (old) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException ie) {
                            }
                            if (System.currentTimeMillis() > (checkstart + 30000)) {
                                break;
                            }
                        }
                    }
                    if (old) {
                        if ((!EcrHelper.confirmDialogFrame(AppWindow.mainFrame, "Echipamentul fiscal tipareste ceva in acest moment ??", UiMessages.confirmation))) {
                            PidLock.killProcess(ipmac.getProcessId());
                        }
                    } else {
                        AppLogger.verbose(this, "Old instance closed, will continue with the current process execution");
                        stop = true;
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    public final String buildPidJson(int pid) {
        EcrPidJsonBean epjb = new EcrPidJsonBean();
        epjb.setProcessId(pid);
        epjb.setStartedAt(DateFormats2.fileTimestampMillisFormat.format(new Date()));
        // If both flags are true, SINGLEFILE wins because it is set last; if neither is, the mode
        // stays unset, which checkOldInstance treats as nothing to do.
        if (resident) {
            epjb.setMode(EcrPidJsonBean.MODE.RESIDENT);
        }
        if (singleFile) {
            epjb.setMode(EcrPidJsonBean.MODE.SINGLEFILE);
        }
        Gson gson = new GsonBuilder().create();
        return gson.toJson(epjb);
    }
    private boolean resident;
    private boolean singleFile;
    private String sourcePath;
    private String targetPath;

    public EcrPidManager(boolean resident, boolean singleFile,
            String sourcePath, String targetPath) {
        this.resident = resident;
        this.singleFile = singleFile;
        this.sourcePath = sourcePath;
        this.targetPath = targetPath;
    }
}
