package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * Background task that groups log files by date and zips each group. It runs forever, and its
 * sleeps are in milliseconds.
 */
public final class LogZipper implements Runnable {

	/**
	 * Matches whole file names of the form date_hour-minute__id.log, case-insensitive. Zero-padded
	 * leading fields make name order equal time order.
	 */
	static final Pattern LOG_FILE_PATTERN = 
		Pattern.compile("[0-9]{4}-[0-1][0-9]-[0-3][0-9]_[0-2][0-9]-[0-6][0-9]__[0-9]{1,5}[.]log", Pattern.CASE_INSENSITIVE);

	private String dirPath;
	
	public LogZipper(String dirPath) {
		this.dirPath = dirPath;
	}

	public final void run() {
		// Waits 300000 ms (5 minutes) before the first pass.
		SerialPortDetector.sleep(300000L);
		ArrayList myList = new ArrayList();
		while (true) {
			ArrayList files = listLogFiles();
			// Files arrive sorted, so same-date files are adjacent. A group is archived only when
			// a newer date follows it. The newest date's files are never archived in a pass.
			if (files.size() > 0) {
					
				myList.clear();
				myList.add(files.get(0));
				LogFile2 nextNode;
				for (int i = 1; i < files.size(); i++) {
					nextNode = (LogFile2) files.get(i);
					if (nextNode.data.equals(((LogFile2) myList.get(0)).data)) {//equal date block
						myList.add(nextNode);
					} else {
						//create zip!
						archiveGroup(myList);
						myList.clear();
						myList.add(nextNode);
					}
				}
			}
			// Waits 7200000 ms (2 hours) between passes.
			SerialPortDetector.sleep(7200000L);
		}
	}

	/**
	 * Lists catalog contents and returns ArrayList of LogFile2 objects
	 *
	 * @return List of log files in log directory, in ascending chronological order  
	 */
	private ArrayList<LogFile2> listLogFiles() {

		LogFile2 __logFile;
		ArrayList<LogFile2> list = new ArrayList<LogFile2>();
		File logDir = new File(this.dirPath);
		if (logDir.exists() && logDir.isDirectory()) {		
			File[] files = logDir.listFiles(new LogFileFilter3());
			// Sorting by path gives chronological order because names start with the zero-padded
			// date and time.
			Arrays.sort(files);
			for (int i = 0; i < files.length; i++) {
				File fileNode = files[i];
				__logFile = new LogFile2();
				String fileName = fileNode.getName();
				__logFile.source = fileNode;
				// data is the text before the first underscore, the date field, which is the
				// grouping key.
				__logFile.data = fileName.substring(0, fileName.indexOf("_"));
				String regex = "__";
				// identifier is the text between "__" and the following dot.
				int firstIndex = fileName.indexOf(regex) + regex.length();
				int endIndex = fileName.indexOf(".", firstIndex);
				String localEcrID = (firstIndex == -1 ? null : fileName.substring(firstIndex, endIndex));
				__logFile.identifier = localEcrID;
				list.add(__logFile);
			}
		}
		return list;
	}
	
	private void archiveGroup(ArrayList files) {
		if (files.size() > 0) {
			File[] sources = new File[files.size()];
			for (int i=0; i<files.size(); i++) {
				sources[i] = ((LogFile2)files.get(i)).source;
			}
			// Files are moved into a directory named after the date, then zipped to the same name
			// plus ".zip". The directory is removed once the zip is written.
			String tmpPath = dirPath + File.separator + ((LogFile2)files.get(0)).data;
			FileUtil.moveFiles(sources, new File(tmpPath));
			String outPath = tmpPath + ".zip";
		    try {
				EcrHelper.zipDirectory(tmpPath, outPath);
				FileUtil.deleteRecursive(new File(tmpPath));
			} catch (Exception e) {
				AppLogger.warning(this, e.getMessage());
				FileUtil.deleteRecursive(new File(outPath));
			} 
		}
	}
	
}
