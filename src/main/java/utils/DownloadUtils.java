/*
 * Copies the bytes behind a URL into a local file in three ways. One uses a channel transfer. One
 * uses a buffered read loop and reports success as a boolean. One makes an HTTP download that
 * checks the status code first and names the file after the last URL path segment. The methods
 * share only the BUFFER_SIZE constant, and each opens its own streams. The first two print and
 * swallow I/O errors, while downloadFile lets them reach the caller.
 */
package utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

public class DownloadUtils {

	/**
	 * Chunk size in bytes for each read in downloadFile.
	 */
	private static final int BUFFER_SIZE = 4096;

	/**
	 * Overwrites fileDestination rather than appending to it. Any IOException is printed and
	 * dropped, so the caller sees the same outcome on failure as on success.
	 */
	public static void downloadFromURL(URL url, File destinationDir,
			String fileDestination) {
		try (ReadableByteChannel rbc = Channels.newChannel(url.openStream());
				FileOutputStream fos = new FileOutputStream(fileDestination)) {
			// On a blocking source channel, transferFrom with a count of Long.MAX_VALUE keeps
			// copying from file position 0 until the source reaches end of stream.
			fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when the whole body was read to end of stream and written to pathToSave.
	 * Any IOException, including one raised while opening the URL, yields false.
	 */
	public static boolean downloadHttpPage(String url, String pathToSave) {
		boolean errCode = false;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(pathToSave);
			InputStream input = new URL(url).openStream();
			BufferedInputStream bis = new BufferedInputStream(input);
			int read = 0;
			byte[] bytes = new byte[0xffff];
			boolean eof = false;
			while (!eof) {
				read = bis.read(bytes);
				// A read into a non-empty buffer returns at least one byte or -1, so treating
				// values of 0 or below as the end means stopping on -1.
				if (read <= 0) {
					eof = true; // EOF
				} else {
					fos.write(bytes, 0, read);
					fos.flush();
				}
			}
			errCode = true;
		} catch (IOException e) {
			e.printStackTrace();
			errCode = false;
		} finally {
			// The file is closed whether or not the copy succeeded, so a broken download leaves a
			// partial file at pathToSave.
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return errCode;
	}

	/**
	 * Saves into saveDir under the text after the URL's last '/', so a URL ending in /a/b.zip is
	 * saved as saveDir/b.zip. Any status other than 200 returns false without creating a file, and
	 * a URL ending in '/' gives an empty file name.
	 */
	public static boolean downloadFile(String fileURL, String saveDir)
			throws IOException {
		boolean retVal = false;
		URL url = new URL(fileURL);
		HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
		int responseCode = httpConn.getResponseCode();

		// always check HTTP response code first
		if (responseCode == HttpURLConnection.HTTP_OK) {
			String fileName = "";
			String disposition = "";
			String contentType = httpConn.getContentType();
			// getContentLength returns -1 when the server sends no length. The value is only
			// printed here and does not bound the copy loop.
			int contentLength = httpConn.getContentLength();

			// extracts file name from URL
			fileName = fileURL.substring(fileURL.lastIndexOf("/") + 1,
					fileURL.length());

			System.out.println("Content-Type = " + contentType);
			System.out.println("Content-Length = " + contentLength);
			System.out.println("fileName = " + fileName);

			// opens input stream from the HTTP connection
			InputStream inputStream = httpConn.getInputStream();
			String saveFilePath = saveDir + File.separator + fileName;

			// opens an output stream to save into file
			FileOutputStream outputStream = new FileOutputStream(saveFilePath);

			int bytesRead = -1;
			byte[] buffer = new byte[BUFFER_SIZE];
			while ((bytesRead = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, bytesRead);
			}

			outputStream.close();
			inputStream.close();

			retVal = true;
		} else {

			System.out
					.println("No file to download. Server replied HTTP code: "
							+ responseCode);
		}
		// Reached on both the 200 branch and the other-status branch, but skipped if an
		// IOException escapes earlier.
		httpConn.disconnect();
		return retVal;

	}
}
