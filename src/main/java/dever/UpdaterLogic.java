/*
 * Runs an update on a background thread: download the archive, stop a running instance found
 * through a PID file, back up lib, unpack the archive into a scratch folder and copy it over lib.
 * Progress goes to the Skeleton window as one line per step. A failure in the backup, unpack or
 * copy step logs the exception, reports it in the window and calls GeneralUtils.systemExit. A
 * failed download only shows a dialog, so the user can correct the version and try again.
 */
package dever;

import com.google.gson.GsonBuilder;

import gui.Skeleton;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JOptionPane;

import pid.PIDUtils;
import pid.PidCheckingInterface;
import pid.PidJsonBean;

import utils.DownloadUtils;
import utils.FileUtils;
import utils.Formatters;
import utils.GeneralUtils;
import utils.Logger;
import utils.ZipUtils;

public class UpdaterLogic {

	private static final String BACKUP_DIR = "update_bkp";
	private static final String UP_TMP_DIRECTORY = "update_tmp";
	private static final String UPDATE_ARH_VERSIONS = "update_versions";

	public static void takeCareUpdating(String url) {

		// Each call starts its own thread, which keeps downloading and copying off the Swing event
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					if (FileUtils.buildDir(UPDATE_ARH_VERSIONS)) {
						Skeleton.getInstance().appendToUnfoldedActions("Am creat folder-ul de versiuni...");
					}

					// Only a true result from the download runs the steps below; on false nothing
					// on disk beyond the versions folder is touched.
					if (DownloadUtils.downloadFile(url, UPDATE_ARH_VERSIONS)) {

						// ## FIND PID OF PREVIOUS VERSION

						UpdaterLogic.handlePIDLogic();

						// The PID check has already run before anything in lib is read or
						// replaced, so a running instance is stopped before its files are backed
						// up and overwritten.
						Skeleton.getInstance().appendToUnfoldedActions("Am descarcat arhiva...");
						// TAKE CARE OF OLD VERSION (BACKUP folder named
						// update_bkp)
						FileUtils.buildDir(BACKUP_DIR);

						// Backups go to update_bkp/<yyyy-MM-dd_HH-mm>, so two updates started in
						// the same minute share one backup folder.
						String bkpDir = BACKUP_DIR + File.separator
								+ (new SimpleDateFormat("yyyy-MM-dd_HH-mm")).format(new Date());

						FileUtils.buildDir(bkpDir);

						String libDir = bkpDir + File.separator + "lib";

						FileUtils.buildDir(libDir);

						try {
							// COPY LIB FILES
							FileUtils.copyFiles("lib", libDir);
							Skeleton.getInstance().appendToUnfoldedActions("Am facut backup...");
						} catch (IOException e) {
							Logger.logException(UpdaterLogic.class, e);
							Skeleton.getInstance().appendToUnfoldedActions("Au intervenit probleme la backup...");
							GeneralUtils.systemExit();
						}

						// CLEAN TMP
						FileUtils.removeFileRecurse(new File(UP_TMP_DIRECTORY));
						// update_tmp is deleted and recreated so files left from an earlier unpack
						// are not copied into lib along with this archive.
						FileUtils.buildDir(UP_TMP_DIRECTORY);
						// The archive name is the last URL path segment: a URL ending in
						// /app/stable.zip gives stable.zip, which is then opened inside
						// update_versions.
						String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
						try {
							ZipUtils.zipUnpack(UPDATE_ARH_VERSIONS + File.separator + fileName, UP_TMP_DIRECTORY);
							Skeleton.getInstance().appendToUnfoldedActions("Am despachetat arhiva...");
						} catch (IOException e) {
							Logger.logException(UpdaterLogic.class, e);
							Skeleton.getInstance().appendToUnfoldedActions("Au intervenit probleme la dezarhivare...");
							GeneralUtils.systemExit();
						}

						try {
							// COPY UNPACK DIR TO LIB
							FileUtils.copyFiles(UP_TMP_DIRECTORY, "lib");
							Skeleton.getInstance().appendToUnfoldedActions("Am copiat fisierele din arhiva in lib...");
						} catch (IOException e) {
							Logger.logException(UpdaterLogic.class, e);
							Skeleton.getInstance().appendToUnfoldedActions("Au intervenit probleme la copierea fisierelor in lib...");
							GeneralUtils.systemExit();
						}

						JOptionPane.showMessageDialog(null,
								"Update-ul s-a finalizat cu succes!" + "\n" + "Updater-ul se va inchide!");
						GeneralUtils.systemExit();

					} else {
						Skeleton.getInstance().appendToUnfoldedActions("Update-ul a fost intrerupt!");
						JOptionPane.showMessageDialog(null,
								"Nu s-a putut descarca niciun fisier cu versiunea introdusa!" + "\n"
										+ "Verificati numarul de versiune!" + "\n"
										+ "Remediati problema si reincercati!");
					}

				} catch (IOException e) {
					// An IOException not caught by the inner blocks is only printed; the thread
					// then ends without a message in the window.
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * CHECK FOR PID OF THE OLD VERSION THAT IS NEED FOR UPDATE
	 * 
	 */
	public static void handlePIDLogic() {
		// Callbacks for PIDUtils.pidCheckingsAtStartup: the PID file is marked for deletion when
		// this JVM exits, a live old process is force-killed, and a failed kill shows a dialog and
		// ends the updater.
		PidCheckingInterface pidCustomImpl = new PidCheckingInterface() {
			public boolean deletePidFileWithShutdownHook() {

				return true;
			}

			public void handleOldProcessRunning(PidJsonBean oldProcess) {
				boolean killed = PIDUtils.killProcess(oldProcess.getProcessId());
				if (!killed) {
					JOptionPane.showMessageDialog(null, "Procesul este inca in picioare !");
					GeneralUtils.systemExit();
				}

			}

			public String[] getPossibleProcessNames() {
				// On Windows a tasklist line counts as the old process only if it holds the PID
				// and one of these names, ignoring case.
				return new String[] { "fiscalwire", "fprint", "fiscalwire_win10", "fprint_win10" };
			}

			@Override
			public PidJsonBean decodePidFile(String jsonContent) {
				return new GsonBuilder().create().fromJson(jsonContent, PidJsonBean.class);
			}

			@Override
			public String generatePidFile(int pidValue) {
				PidJsonBean pidJsonBean = new PidJsonBean();
				pidJsonBean.setProcessId(pidValue);
				pidJsonBean.setStartedAt(Formatters.DATE_TIME_SECONDS_MILLIS_FORMAT.format(new Date()));
				return new GsonBuilder().create().toJson(pidJsonBean);
			}
		};

		try {
			// The app name makes this read fiscalwire_pid.json in the temp folder; when that file
			// is absent or names a process that is no longer running, the updater writes its own
			// PID there.
			PIDUtils.pidCheckingsAtStartup("fiscalwire", pidCustomImpl);

		} catch (IOException e) {
			// A failure here is only logged, and the update goes on.
			Logger.logError(UpdaterLogic.class, e);

		}
	}
}
