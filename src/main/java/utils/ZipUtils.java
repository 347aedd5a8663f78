/*
 * Extracts a zip archive into a destination directory in one of two ways. zipUnpack reads entries
 * in order from a ZipInputStream, while zipUnpackRecursive walks a ZipFile's entries and first
 * builds any missing parent folders. Both pass every entry name to checkEntryInsideDir before
 * writing, so an entry that resolves outside the destination aborts extraction with an
 * IOException.
 */
package utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    public static void zipUnpack(String zipFileName, String destinationDir) throws IOException {
        InputStream inputForImage = new BufferedInputStream(new FileInputStream(zipFileName));
        ZipInputStream input = new ZipInputStream(inputForImage);
        try {
            boolean isNoMoreEntrys = false;
            while (!isNoMoreEntrys) {
                // Each getNextEntry call moves the stream to the next entry's data, so copying
                // from input reads only the current entry; null marks the end of the archive.
                ZipEntry entry = input.getNextEntry();
                if (entry==null) {
                    isNoMoreEntrys = true;
                } else {
                    String entryName = entry.getName();
                    checkEntryInsideDir(destinationDir, entryName);
                    if (entry.isDirectory()) {
                        new File(destinationDir + File.separator + entryName).mkdirs();
                    } else {
                        String fileNameSource = destinationDir + File.separator + entryName;
                        FileOutputStream out = new FileOutputStream(fileNameSource);
                        FileUtils.copyFiles(input, out);
                        out.close();
                    }
                }
            }
        } finally {
            // Closing the ZipInputStream also closes the wrapped file stream, and the finally
            // block does this even when an entry check throws.
            input.close();
        }
    }

    public static void zipUnpackRecursive(String zipIn, String destinationDir) throws IOException {
        File fileZipPack = new File(zipIn);
        // A missing archive is not an error: the method returns without extracting anything or
        // creating the destination.
        if(!fileZipPack.exists()) return;

        ZipFile zipFile = new ZipFile(zipIn);
        File dirDestination = new File(destinationDir);

        if(!dirDestination.exists()) {
            dirDestination.mkdirs(); // Необходимо во избежании ошибки FileNotFoundException
        }

        // The 100 * 1024 = 102400-byte buffer is reused for every file entry.
        byte[] mBuffer = new byte[100 * 1024];
        Enumeration e = zipFile.entries();
        while  (e.hasMoreElements()) {
            ZipEntry entryZPI = (ZipEntry) e.nextElement();
            String adfileName = entryZPI.getName();
            checkEntryInsideDir(destinationDir, adfileName);
            // Parent folders must exist before FileOutputStream can create the file; for example,
            // "a/b/c.txt" needs dest/a and dest/a/b.
            createDirsForZipIfNedeed(destinationDir, adfileName);
            String fileNameSource = destinationDir + File.separator + adfileName;
            // Записи-директории (в том числе пустые) создаются отдельно, файлы копируются
            if (!entryZPI.isDirectory()) {
                FileOutputStream fos = new FileOutputStream(fileNameSource);
                InputStream inputIS = zipFile.getInputStream(entryZPI);
                // read returns -1 at the end of the entry, which ends the copy loop.
                for (int readingBytes = inputIS.read(mBuffer); readingBytes > 0; readingBytes = inputIS.read(mBuffer)) {
                    fos.write(mBuffer, 0, readingBytes);
                }
                fos.flush();
                fos.close();
            } else {
                File dir = new File(fileNameSource);
                dir.mkdirs();
            }
        }
        zipFile.close();
    }

    private static void checkEntryInsideDir(String destinationDir, String entryName) throws IOException {
        // Canonical paths resolve ".." segments before the comparison, and Path.startsWith
        // compares whole name elements, so "/out2/x" does not count as inside "/out". An entry
        // "../x.txt" resolves beside the destination and throws.
        File base = new File(destinationDir + File.separator).getCanonicalFile();
        File target = new File(destinationDir + File.separator + entryName).getCanonicalFile();
        if (!target.toPath().startsWith(base.toPath())) {
            throw new IOException("Entry is outside of the target dir: " + entryName);
        }
    }

    /**
     * Создает необходимые папки в процессе создания папок для zip в случаях, когда
     *  в zip-архиве файл упакован глубоко в несуществующих папках
     *
     * @param destinationDir String
     * @param fileName String
     */
    private static void createDirsForZipIfNedeed(String destinationDir, String fileName) {
        // разбор пути по "/" и создание вложенных папок
        String[] items = fileName.split("/");

        // split drops trailing empty strings, so "a/b/" yields [a, b] and only dest/a is created
        // here; the caller creates the final directory.
        StringBuffer strBuffer = new StringBuffer(destinationDir);
        strBuffer.append(File.separator);
        if ( (items.length > 1)) {
            // Упорядоченно и параметризовано создаём полный путь до папки с файлом
            for (int i=0; i <= items.length -2; i++) {
                // The last item is the file name, so the loop stops at length - 2; for "a/b/c.txt"
                // it creates dest/a, then dest/a/b.
                String adPart = items[i];
                strBuffer.append(adPart);
                File dirToCreate = new File(strBuffer.toString());
                if (!dirToCreate.exists())
                    dirToCreate.mkdir();
                else if(!dirToCreate.isDirectory()){
                    dirToCreate.mkdir();
                }
                // The separator is appended after each part so that the next part nests inside it.
                strBuffer.append(File.separator);
            }
        } else {
            // This branch is reached for names without "/", which need no parent folders.
            System.out.println("length = 0 or 1");
        }
    }

}
