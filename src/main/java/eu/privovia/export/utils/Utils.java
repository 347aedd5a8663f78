package eu.privovia.export.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Utils {

	private Utils() {
	}

	/** SHA-1 of the file's bytes as 40 lower-case hex digits. */
	public static String getSha1Checksum(File file) throws IOException {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		// Reads in 64 KiB chunks, so large files are never held in memory.
		byte[] buffer = new byte[64 * 1024];
		try (InputStream in = new FileInputStream(file)) {
			int n;
			while ((n = in.read(buffer)) > 0) {
				md.update(buffer, 0, n);
			}
		}
		// %040x keeps leading zeros, so a digest starting with 0x00 still gives 40 digits.
		return String.format("%040x", new BigInteger(1, md.digest()));
	}

	/** A schema's long name as an identifier: lower case, anything but letters and digits turned to '_'. */
	public static String escapeForSchema(String longName) {
		// Non-ASCII letters also become '_'. Example: "Main Store" gives main_store.
		return longName.toLowerCase().replaceAll("[^a-z0-9]", "_");
	}

	/** Name of a user's channel object, e.g. server_user_one_mail_example_33333 (URI-safe). */
	public static String buildChannelName(String loginName, Integer channel, String prefix) {
		return prefix + escapeForSchema(loginName) + "_" + channel;
	}
}
