/*
 * Static file helpers for moving, copying, reading, writing and deleting files, plus copying to a
 * local folder or an SMB share. moveFile and moveFiles both go through moveFileInto and
 * moveFileTo, which rename within the file system. writeFile and writeObjectFile first write a
 * temporary file under user.dir/tmp and rename it onto the target, falling back to writing the
 * target directly if the rename fails. File.createTempFile throws when that tmp directory is
 * missing, so createTmpDir is expected to run before them. copyFile and copyToSmbShare stream
 * bytes through copyStream.
 */
package unnamed;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.regex.Pattern;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;

import org.apache.commons.io.FileUtils;

public final class FileUtil {

    /**
     * Returns false for a null file and otherwise delegates to moveFileInto.
     */
    public static boolean moveFile(final File oldOne, final File relativeNewDir) {
        return moveFileInto(oldOne, relativeNewDir);
    }
    private static final Pattern PATTERN = Pattern.compile("(([^0-9]*))");
    private static final Pattern TRIMMER_PAT = Pattern.compile("(\\s*(\\S+)\\s*)");

    /**
     * Moves 'oldOne' into the directory 'relativeNewDir', keeping its file name.
     *
     * @param oldOne      the original file<br/>
     * @param relativeNewDir the directory the file is to be moved into<br/>
     */
    private static boolean moveFileInto(final File oldOne, final File relativeNewDir) {
        boolean result = false;
        // The null check must come first, because the file name is read from oldOne.
        if ((oldOne != null) && moveFileTo(oldOne, relativeNewDir, oldOne.getName(), true)) {
            result = true;
        }
        return result;
    }


    /**
     * Effectuates that: <br/>
     * - 'oldOne' to actually exist <br/>
     * - 'newDir' to be a directory; if doesn't exist, create it (hierarchy-wise) <br/>
     * - the destination is 'newDir' + 'relativeNewDir' (childName); if it exists before renaming, it is deleted <br/>
     *
     * @param oldOne         <br/>
     * @param newDir         <br/>
     * @param relativeNewDir <br/>
     * @param overwrite      <br/>
     * @return true if the file was successfully moved, false otherwise; no exceptions are generated in case of a failure <br/>
     */
    private static boolean moveFileTo(final File oldOne, final File newDir, final String relativeNewDir, final boolean overwrite) {
        boolean result = false;
        // Fails without side effects when the source is missing or the destination already exists
        // as a regular file.
        if ((oldOne != null) && (newDir != null) && oldOne.exists() && !newDir.isFile()) {
            result = true;
            if (!newDir.exists()) {
                // mkdirs also creates missing parents. If it fails, the move is abandoned and
                // false is returned.
                if (!newDir.mkdirs()) {
                    result = false;
                } else {
                    result = true;
                }
            }
            if (result) {
                final File newOne = new File(newDir, relativeNewDir);
                // When source and target are the same path nothing is renamed and the result stays
                // true. Moving a file into its own directory therefore succeeds without touching
                // it.
                if (!newOne.equals(oldOne)) {
                    if (newOne.exists()) {
                        // An existing target is removed first, because how renameTo treats an
                        // existing target depends on the platform.
                        newOne.delete();
                    }
                    try {
                        // renameTo can return false, for example across file systems. No copy
                        // fallback is made, so the file stays where it was.
                        result = oldOne.renameTo(newOne);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        result = false;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Counts successful moves. A null entry counts as a failure, and a null array throws a
     * NullPointerException.
     */
    public static int moveFiles(File[] list, final File destination) {
        int result = 0;
        for (int i = 0; i < list.length; i++) {
            if (moveFileInto(list[i], destination)) {
                ++result;
            }
        }
        return result;
    }

    /**
     * Copies one File into the destination directory, keeping its name
     */
    public static void copyFile(String oldOne, String destination)
            throws IOException {
        // destination is a directory: the copy keeps the source name there, and FileOutputStream
        // truncates any existing file of that name.
        final File oldname = new File(oldOne);
        InputStream in = null;
        OutputStream out = null;

        in = new FileInputStream(oldname);
        out = new FileOutputStream(destination + File.separator
                + oldname.getName());
        copyStream(in, out);
        out.close();
        in.close();
    }

    public static void copyStream(InputStream in, OutputStream out)
            throws IOException {
        // A 64 KiB buffer (0x10000 bytes). Each chunk is flushed as soon as it is written.
        byte[] buffer = new byte[0x10000];
        boolean end = false;
        while (!end) {
            // read returns -1 only at end of stream, which ends the loop.
            int bytes = in.read(buffer);
            if (bytes != -1) {
                out.write(buffer, 0, bytes);
                out.flush();
            } else {
                end = true;
            }
        }
    }

    public static String readFile(final String path) throws IOException {
        // Uses the platform default charset. Every line, the last one included, is followed by a
        // newline, so "a\r\nb" reads as "a\nb\n" and an empty file reads as "".
        return readLinesJoined(path, "\n", Charset.defaultCharset());
    }

    public static String readFileWithCharset(final String path, String charsetName)
            throws IOException {
        // A null charset falls back to the default. An unknown name makes Charset.forName throw.
        if (charsetName == null) {
            return readFile(path);
        }
        return readLinesJoined(path, "\n", Charset.forName(charsetName));
    }

    /**
     * Reads the file with the given charset, joining its lines with the separator.
     */
    private static String readLinesJoined(final String path, final String separator, Charset charset) throws IOException {
        String result = "";
        FileInputStream fi = new FileInputStream(path);
        // readLine strips \n, \r\n and \r alike, which normalises line endings to the separator.
        LineNumberReader reader = new LineNumberReader(new InputStreamReader(fi, charset));
        String line = reader.readLine();
        while (line != null) {
            try {
                result += line + separator;
            } catch (Exception e) {
                AppLogger.logException("FileUtils", e);
            } finally {
                line = reader.readLine();
            }
        }
        reader.close();
        return result;
    }

    public static String getUserDir() {

        return System.getProperty("user.dir");
    }

    public static File getUserDirFile() {

        String sD = System.getProperty("user.dir");
        return new File(sD);
    }

    public static void writeFile(String path, String content)
            throws IOException {

        boolean moved = false;
        // The temporary file lives in the tmp directory under user.dir. If renaming it onto the
        // path fails, the content is written straight to the path.
        File temp = File.createTempFile("dvr", "bin", new File(getTmpDirPath()));
        if (temp.exists()) {
            writeText(temp.getAbsolutePath(), content);
            moved = temp.renameTo(new File(path));
        }
        if (!moved) {
            writeText(path, content);
        }

    }

    private static void writeText(String path, String content)
            throws IOException {
        // FileWriter uses the default charset and overwrites an existing file.
        FileWriter writer = new FileWriter(path);
        writer.write(content);
        writer.flush();
        writer.close();
    }

    public static String getTmpDirPath() {
        return System.getProperty("user.dir") + File.separator + "tmp";
    }

    public static final boolean createTmpDir() {
        File dir = new File(getTmpDirPath());
        // mkdirs returns false when the directory already exists, so false does not mean the
        // directory is missing.
        return dir.mkdirs();
    }

    public static void deleteRecursive(File file) {
        // Children are deleted first, because File.delete fails on a non-empty directory.
        if (file.isDirectory()) {
            File[] fList = file.listFiles();
            for (int i = 0; i < fList.length; i++) {
                deleteRecursive(fList[i]);
            }
        }
        file.delete();
    }

    /**
     * Returns null on any failure after printing the stack trace, so callers cannot tell a failure
     * from a stored null.
     */
    public static Object readObjectFile(final String path) {

        ObjectInput input = null;
        Object result = null;
        try {
            input = new ObjectInputStream(new FileInputStream(path));
            result = input.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * location is only the tag used when logging an IOException. Failures are logged, not thrown.
     */
    public static void writeObjectFile(Object obj, final String path,
                                       final String location) {
        boolean moved = false;
        try {
            // write to a temp file first, then rename it into place
            File temp = File.createTempFile("dvr", "bin", new File(
                    getTmpDirPath()));
            if (temp.exists()) {
                writeObjectTo(obj, temp.getAbsolutePath());
                moved = temp.renameTo(new File(path));
            }
            if (!moved) {
                writeObjectTo(obj, path);
            }
        } catch (IOException e) {
            AppLogger.logException(location, e);
        }
    }

    private static void writeObjectTo(Object obj, String path)
            throws IOException {
        final ObjectOutput oStream = new ObjectOutputStream(
                new BufferedOutputStream(new FileOutputStream(path)));

        oStream.writeObject(obj);
        // Closing flushes the buffered stream, so the object only reaches the file once close
        // runs.
        oStream.close();
    }

    public static boolean deleteFile(String string) {
        return (new File(string)).delete();
    }

    /**
     * Splits at the last dot, returning the name and the extension without the dot. Examples:
     * "report.pdf" gives ["report","pdf"], "a.b.c" gives ["a.b","c"], "name." gives ["name",""],
     * and ".bashrc" gives [".bashrc",""] because a dot at index 0 is not treated as a separator.
     */
    public static String[] splitExtension(final String str) {
        int index = -1;
        final String[] tokens = new String[2];
        String ext = "";
        String name = str;
        index = str.lastIndexOf(".");
        if (index > 0) {
            name = str.substring(0, index);
            index = index + 1;
            final int len = str.length();
            if (index < len) {
                ext = str.substring(index, len);
            }
        }
        tokens[0] = name;
        tokens[1] = ext;
        return tokens;
    }

    /**
     * @param pdfcopyLocation : the source file path
     * @param pathname        : the destination path
     * @param newName         : the new file name (used for SMB destinations)
     * @return the result of an SMB copy; false for any other destination
     */
    public static boolean copyToDestination(String pdfcopyLocation,
                                            String pathname, String newName) {
        // SMB destinations use fixed guest credentials, and newName is appended to the share path.
        if (pathname.startsWith("smb://")) {
            return copyToSmbShare(pdfcopyLocation, newName, "guest", " ",
                    pathname);
        } else if (pathname.startsWith("http")) {
            // HTTP destinations are not supported
        } else {
            try {
                File out = new File(pathname);
                if (!out.exists()) {
                    boolean success = out.mkdirs();
                    if (success) {
                        System.out.println("folder " + out + " created !");

                    } else {
                        System.out.println("folder " + out + " NOT created !");
                    }
                }
                File srcFile = new File(pdfcopyLocation);
                // The commons-io copy keeps the source name and, with true, preserves the file
                // date. It creates the directory itself if mkdirs above did not.
                FileUtils.copyFileToDirectory(srcFile, out, true);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private static boolean copyToSmbShare(String filePath, String baseName,
                                          String user, String pass, String smbPath) {
        boolean result = false;
        SmbFileOutputStream smbos = null;
        try {
            System.out.println("User: " + user);
            // The path and name are joined with no separator, so smbPath must end with "/" to name
            // a file inside it.
            String fullName = smbPath + baseName;
            System.out.println("Path: " + fullName);
            SmbFile smbDestFile = new SmbFile(fullName);
            SmbFile outputLocation = new SmbFile(smbPath);
            if (!outputLocation.exists()) {
                outputLocation.mkdirs();
            }
            // exists is checked again because mkdirs may fail silently. result only becomes true
            // after the whole stream has been copied.
            if (outputLocation.exists()) {
                smbos = new SmbFileOutputStream(smbDestFile);
                // The input stream is closed once the copy ends.
                InputStream is = new FileInputStream(filePath);
                try {
                    copyStream(is, smbos);
                } finally {
                    is.close();
                }

                result = true;
                System.out.println("Successful" + result);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (smbos != null) {
                try {
                    // The SMB stream is closed in finally, so a partly written file can remain on
                    // the share after a failure.
                    smbos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

}
