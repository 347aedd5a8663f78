/*
 * Helpers for files placed relative to the process working directory, taken from the user.dir
 * property. They build paths and directories, delete and copy trees recursively, move files by
 * rename, find the highest-numbered archive by name, and read a text file into one string.
 * getTempDir, buildDir and getUpdateFile resolve against getCurrentDir. The three-argument
 * moveFileToDir does the real work for the batch move and for the overload that keeps the file's
 * name. The directory copyFiles recurses into itself and hands byte copying to the stream
 * overload.
 */
package utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class FileUtils {
	
	/**
	 * Name of the subdirectory, under the working directory, that getTempDir returns.
	 */
	public static final String TEMP_DIR = "tmp";
	
	public static String getCurrentDir() {
		return System.getProperty("user.dir");
	}
	
	public static String getTempDir() {
		return getCurrentDir() + File.separator + TEMP_DIR;
	}

	/**
	 * Deletes depth first, because File.delete fails on a non-empty directory. Delete results are
	 * ignored, so nothing is reported for an entry that could not be removed.
	 */
	public static void removeFileRecurse(File f) {

		if (f.isDirectory()) {
			File[] files = f.listFiles();
			for (int i = 0; i < files.length; i++) {
				removeFileRecurse(files[i]);
			}
		}
		f.delete();
	}

	public final static boolean buildDir(String string){
		return buildDir(getCurrentDir(), string);
	}
	
	/**
	 * mkdirs creates any missing parents. It returns false both when creation fails and when the
	 * directory already exists, so false alone does not mean an error.
	 */
	public final static boolean buildDir(String baseDir, String string){
		File dir = new File(baseDir + File.separator + string);
		return dir.mkdirs();
	}
	
	/**
	 * Returns names in the working directory that start with fragmentName and end with type; for
	 * example, prefix 'app' and type '.jar' accept 'app-2.jar'. The match is case-sensitive and
	 * checks names only, so a directory with a matching name is returned too.
	 */
	public static String[] getUpdateFile(final String fragmentName, final String type) {
		File file = new File(getCurrentDir());
		String[] badFiles = file.list(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String name) {
				if (name.startsWith(fragmentName) && name.endsWith(type))
					return true;
				return false;
			}
		});
		return badFiles;
	}

	/**
	 * Counts the files moved. Each file keeps its own name, and a failure on one file does not
	 * stop the rest.
	 */
	public static int moveFilesToDir(File[] files, File toDir, boolean overwrite) {
		int movedFiles = 0;
		for (int i = 0; i < files.length; i++) {
			if (moveFileToDir(files[i], toDir, overwrite)) movedFiles++;
		}
		return movedFiles;
	}
	
	public static boolean moveFileToDir (File fromFile, File toDir, String filename, boolean overwriteTarget) {
	  //----------------------------------------------------------------
	  //  Move the specified file into the directory "toDir" under the
	  //  given file name, creating the directory if needed.
		if (fromFile == null || toDir == null || !fromFile.exists() || toDir.isFile())
		    return false;

		if (!toDir.exists()) {
		    if (!toDir.mkdirs()) return false;
		}
		File toFile = new File (toDir, filename);
		// Moving a file onto its own path counts as success and touches nothing.
		if (toFile.equals(fromFile)) return true;
		// Without overwriteTarget, an existing target stays in place and renameTo decides the
		// result, which differs between platforms.
		if (overwriteTarget && toFile.exists()) toFile.delete();
		try {
			// renameTo reports most failures, such as a move across file systems, by returning
			// false rather than throwing.
			return fromFile.renameTo (toFile);
		} catch (Exception xAny) {
			xAny.printStackTrace();
			return false;
		}
	}  //endmethod moveFileToDir() ........................................

	public static boolean moveFileToDir(File fromFile, File toDir, boolean overwriteTarget) {
		if (fromFile == null) return false;
		return moveFileToDir (fromFile, toDir, fromFile.getName(), overwriteTarget);
	}

	/**
	 * Mirrors srcDir into dstDir and overwrites existing destination files. Subdirectories are
	 * created before recursing, but dstDir itself must already exist, or opening the first output
	 * file throws.
	 */
	public static void copyFiles(String srcDir, String dstDir) throws IOException {
			File[] files = new File(srcDir).listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					new File(dstDir + File.separator + files[i].getName()).mkdirs();
					copyFiles(srcDir + File.separator + files[i].getName(), dstDir + File.separator + files[i].getName());
				} else {
					InputStream in = new FileInputStream(files[i]);
					OutputStream out = new FileOutputStream(dstDir + File.separator + files[i].getName());
					copyFiles(in, out);
					out.close();
					in.close();
				}
			}
	}
	
	/**
	 * Copies until end of stream in 64 KiB chunks and flushes after each chunk. Neither stream is
	 * closed here, so the caller owns both.
	 */
	public static void copyFiles(InputStream in, OutputStream out) throws IOException {
	    byte[] buffer = new byte[64 * 1024];
	    int len;
	    boolean endMarkFound = false;
	    while (!endMarkFound) {
	       len = in.read(buffer);
	       if (len != -1) {
	    	   out.write(buffer, 0, len);
	    	   out.flush();
	       } else {
	    	   endMarkFound = true;
	       }
	    }
	}

	/**
	 * Takes the text between the last baseFile and the next endPart; for example, base 'update-',
	 * end '.zip' and file 'update-12.zip' give 12. A non-numeric middle throws
	 * NumberFormatException.
	 */
	private static int getVersionForString(String baseFile, String endPart, String file) {
		String number = file.substring(file.lastIndexOf(baseFile), file.length()).substring(baseFile.length());
		number = number.substring(0, number.indexOf(endPart));
		return Integer.parseInt(number);
	}
	
	public static String getMaxUpdateArchive(String directoryPath, final String baseFile, final String endPart) {

		File file = new File(directoryPath);
		String[] files = file.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				if (!new File(dir, name).isFile()) return false;
				if (name.startsWith(baseFile) && name.endsWith(endPart)) return true;
				return false;
			}
		});

		// Because max starts at 0, only positive versions count, and finding none returns an empty
		// string. The path is rebuilt from max, so 'update-007.zip' is reported as 'update-7.zip'.
		int max = 0;
		for (int i = 0; i < files.length; i++ ) {
			int version = getVersionForString(baseFile, endPart, files[i]);
			if (max < version) max = version;
		}
		String result = "";
		if (max > 0) {
			result = directoryPath + File.separator + baseFile + max + endPart;
		}
		return result;
	}
	
	public static String readFileToString(String path) throws IOException{
		return readFileToString(path, "\n", Charset.defaultCharset());
	}
	
	/**
	 * A null encoding falls back to the platform default charset, and an unknown charset name
	 * makes Charset.forName throw.
	 */
	public static String readFileToString(String string, String encoding) throws IOException {
		if (encoding == null) {
			return readFileToString(string, "\n", Charset.defaultCharset());
		} else {
			return readFileToString(string, "\n", Charset.forName(encoding));
		}
	}
		
	/**
	 * Every line, including the last, is terminated with newLine, so CRLF input comes back using
	 * newLine and an empty file yields an empty string.
	 */
	public static String readFileToString(String path, String newLine, Charset defaultCharset) throws IOException {
		FileInputStream fis = new FileInputStream(path);
		LineNumberReader input = new LineNumberReader(new InputStreamReader(fis, defaultCharset));
		String line = input.readLine();
		String content = "";
        while (line != null) {
            try {
				content += line + newLine;
			} catch (Exception e) {
				Logger.logException("FileUtils", e);
			} finally {
				// Reading the next line sits in finally so the loop still advances if appending a
				// line fails.
				line = input.readLine();
			}
        }
        input.close();
		return content;
	}	

}
