/*
 * Encrypts and decrypts strings with Triple DES in CBC mode. Both directions derive the same 24
 * key bytes from the two static key parts plus the caller's key. Each direction then derives an
 * 8-byte IV from those bytes and builds a fresh Cipher per call, so calls share no cipher state.
 * Stored values therefore decrypt only while sEncryptKey1, sEncryptKey2 and the caller's key are
 * all unchanged.
 */
package com.wellebex.gmubase.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 3DES (DESede/CBC/PKCS5Padding) for stored values. The key is built from the two app-wide key
 * parts sEncryptKey1/sEncryptKey2 and the key passed by the caller; the cipher text is Base64.
 */
public class Encrypt3Des {

    /** 密钥第一部分，由宿主设置 */
    public static String sEncryptKey1 = "";
    /** 密钥第二部分，由宿主设置 */
    public static String sEncryptKey2 = "";

    private static final String ALGORITHM = "DESede";
    private static final String TRANSFORMATION = "DESede/CBC/PKCS5Padding";
    private static final String CHARSET = "UTF-8";

    /** Returns null for a null input. */
    public static String encrypt(String plainText, String key) throws Exception {
        if (plainText == null) {
            return null;
        }
        byte[] keyBytes = buildKey(key);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The same key bytes always give the same IV, so decrypt can rebuild it without it being
        // stored next to the cipher text.
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(keyBytes), new IvParameterSpec(iv(keyBytes)));
        byte[] encrypted = cipher.doFinal(plainText.getBytes(CHARSET));
        // NO_WRAP keeps the output on one line, and decrypt reads it back with the same flag.
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /** Returns null for a null input; throws when the text was not made with the same key. */
    public static String decrypt(String cipherText, String key) throws Exception {
        if (cipherText == null) {
            return null;
        }
        byte[] keyBytes = buildKey(key);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, secretKey(keyBytes), new IvParameterSpec(iv(keyBytes)));
        byte[] decrypted = cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
        // Plain text is turned into bytes and back with UTF-8 on both sides.
        return new String(decrypted, CHARSET);
    }

    /** 24 key bytes derived from all three key parts. */
    private static byte[] buildKey(String key) throws Exception {
        // A null part counts as empty, so a null caller key and an empty one give the same key
        // bytes.
        String full = nonNull(sEncryptKey1) + nonNull(sEncryptKey2) + nonNull(key);
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(full.getBytes(CHARSET));
        // DESedeKeySpec needs 24 bytes, so only the first 24 of the 32-byte SHA-256 digest are
        // kept.
        return Arrays.copyOf(digest, 24);
    }

    private static byte[] iv(byte[] keyBytes) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(keyBytes);
        // The CBC IV must match the 8-byte DES block, so the 16-byte MD5 digest is cut to 8.
        return Arrays.copyOf(digest, 8);
    }

    private static SecretKey secretKey(byte[] keyBytes) throws Exception {
        return SecretKeyFactory.getInstance(ALGORITHM).generateSecret(new DESedeKeySpec(keyBytes));
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
