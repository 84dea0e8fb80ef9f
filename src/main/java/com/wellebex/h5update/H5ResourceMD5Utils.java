/*
 * Computes MD5 digests of strings and files and renders them as lowercase hex. Both public methods
 * build a fresh MessageDigest per call, so the lazily created singleton holds no shared digest
 * state. A missing MD5 provider surfaces as an IOException, just like a file read error.
 */
package com.wellebex.h5update;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 工具：字符串与文件的 MD5，输出小写十六进制
 */
public class H5ResourceMD5Utils {
	private static H5ResourceMD5Utils instance;

	/**
	 * Synchronized so concurrent first calls cannot create two instances.
	 */
	public static synchronized H5ResourceMD5Utils getInstance() {
		if (instance == null) {
			instance = new H5ResourceMD5Utils();
		}
		return instance;
	}

	/**
	 * Wraps NoSuchAlgorithmException so callers only need to handle IOException.
	 */
	private static MessageDigest newDigest() throws IOException {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Masking with 0xff turns a negative byte into 0–255 before formatting, so byte -1
			// becomes "ff" rather than a sign-extended value.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	public String getStringMD5(String text) throws IOException {
		MessageDigest digest = newDigest();
		// Encodes as UTF-8 so the same text hashes the same on every device locale.
		digest.update(text.getBytes(StandardCharsets.UTF_8));
		return toHex(digest.digest());
	}

	public String getFileMD5String(File file) throws IOException {
		MessageDigest digest = newDigest();
		try (InputStream in = new FileInputStream(file)) {
			byte[] buf = new byte[8192];
			// Reads in 8 KB blocks, so large files are never held in memory whole.
			for (int n; (n = in.read(buf)) > 0; ) {
				digest.update(buf, 0, n);
			}
		}
		return toHex(digest.digest());
	}
}
