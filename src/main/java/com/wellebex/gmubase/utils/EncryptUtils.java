/*
 * Wraps AES in CBC mode with PKCS5 padding, SHA-256 digests, HMAC-SHA1 and hex encoding. The
 * string entry points turn text, key and IV into bytes and handle Base64, then call the byte-array
 * encryptAES or decryptAES, which build a fresh Cipher on every call and share no state. The file
 * variant reads a 4-byte header from a file or asset, hashes it to get the IV, and uses the
 * SHA-256 of AppConfig's app id as the key. Exceptions from the checked paths propagate, while
 * decrypt and hmacSHA1 catch them and return a fallback value.
 */
package com.wellebex.gmubase.utils;

import android.content.Context;
import android.util.Base64;

import com.wellebex.gmubase.manager.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtils {
    /**
     * Uppercase digits indexed by nibble value in toHexString.
     */
    private static final String HEXES = "0123456789ABCDEF";

    /**
     * For AES the key bytes must be 16, 24 or 32 long and the iv bytes 16 long. The Base64 output
     * uses DEFAULT flags, so long results contain line breaks.
     */
    public static String encryptAES(String content, String key, String iv) throws NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, IllegalBlockSizeException, UnsupportedEncodingException, InvalidKeyException{
        byte[] byteContent = content.getBytes("utf-8");
        byte[] enCodeFormat = key.getBytes();
        byte[] initParam = iv.getBytes();
        return Base64.encodeToString(encryptAES(byteContent, enCodeFormat, initParam), Base64.DEFAULT);
    }

    /**
     * doFinal pads to whole 16-byte blocks, so 5 bytes of input give 16 bytes of output and 16
     * bytes give 32.
     */
    public static byte[] encryptAES(byte[] byteContent, byte[] key, byte[] iv) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, UnsupportedEncodingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);// 使用CBC模式，需要一个向量iv，可增加加密算法的强度
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
        return cipher.doFinal(byteContent);
    }

    /**
     * Reverses the string encryptAES: it Base64-decodes, decrypts and builds a String. A wrong key
     * or iv usually shows up as BadPaddingException.
     */
    public static String decryptAES(String content, String key, String iv) throws NoSuchPaddingException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, IOException, BadPaddingException, IllegalBlockSizeException, InvalidKeyException {
        byte[] enCodeFormat = key.getBytes();
        byte[] initParam = iv.getBytes();
        byte[] byteContent = Base64.decode(content,Base64.DEFAULT);
        byte[] encryptedBytes = decryptAES(byteContent, enCodeFormat, initParam);
        return new String(encryptedBytes);
    }

    /**
     * Expects the first 4 bytes to hold an int that seeds the IV and the rest to be ciphertext. A
     * path that exists on disk is read from there, and any other path is opened from the app's
     * assets.
     */
    public static String decryptAES(String filePath, Context context) throws Exception {
        InputStream is;
        File file = new File(filePath);
        if (file.exists()) {
            is = new FileInputStream(filePath);
        } else {
            is = context.getResources().getAssets().open(filePath);
        }
        // The whole content is read into one buffer sized by available().
        int length = is.available();
        byte[] bufferTemp = new byte[length];
        is.read(bufferTemp);
        // The header is read big-endian, so the bytes 00 00 01 02 give an iv of 258.
        byte[] bufferIV = new byte[4];
        System.arraycopy(bufferTemp, 0, bufferIV, 0, 4);
        int iv = byteArrayToInt(bufferIV);
        LogUtils.d("Aes", "decrypt iv:" + iv);
        byte[] buffer = new byte[length - 4];
        System.arraycopy(bufferTemp, 4, buffer, 0, length - 4);
        // The 32-byte SHA-256 key selects AES-256. The header int is turned back into bytes by
        // DataConver.intToByteArray and hashed, and getIvOfASE keeps 16 of the 32 digest bytes as
        // the CBC IV.
        byte[] key = sha256(AppConfig.getAppId());
        byte[] ba = DataConver.intToByteArray(iv);
        byte[] sha256 = sha256(ba);
        byte[] ivb = getIvOfASE(sha256);
        return new String(decryptAES(buffer,key,ivb));
    }



    /**
     * b[0] is the most significant byte, so {0x01,0x02,0x03,0x04} gives 0x01020304 = 16909060.
     * Masking with 0xFF stops bytes of 0x80 and above from sign-extending. At least 4 bytes are
     * required.
     */
    public static int byteArrayToInt(byte[] b) {
        return  b[3] & 0xFF |
                (b[2] & 0xFF) << 8 |
                (b[1] & 0xFF) << 16 |
                (b[0] & 0xFF) << 24;
    }

    /**
     * Uses the same cipher setup as the byte-array encryptAES, in DECRYPT_MODE.
     */
    public static byte[] decryptAES(byte[] byteContent, byte[] key, byte[] iv) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IOException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);// 使用CBC模式，需要一个向量iv，可增加加密算法的强度
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
        return cipher.doFinal(byteContent);
    }

    /**
     * Uses a fixed 16-byte UTF-8 IV, a UTF-8 key, and Base64 input with NO_WRAP. Any failure is
     * printed and null is returned.
     */
    public static String decrypt(String ciphertext, String key) {
        String s = null;
        try {
            SecretKeySpec keyspec = new SecretKeySpec(key.getBytes("utf-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec("light-2018-light".getBytes("utf-8"));
            cipher.init(Cipher.DECRYPT_MODE, keyspec, iv);
            byte[] result = cipher.doFinal(Base64.decode(ciphertext, Base64.NO_WRAP));
            s = new String(result, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Encodes the text as UTF-8 before hashing, so equal strings always give the same 32-byte
     * digest.
     */
    public static byte[] sha256(String strText) throws Exception {
        return sha256(strText.getBytes("UTF-8"));
    }

    public static byte[] sha256(byte[] content) throws NoSuchAlgorithmException {
        return sha(content, "SHA-256");
    }

    private static byte[] sha(byte[] content, String algorithm) throws NoSuchAlgorithmException {
        //摘要算法（SHA-256）
        MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
        //更新摘要
        messageDigest.update(content);
        //完成摘要计算并返回
        return messageDigest.digest();
    }


    public static String hmacSHA1(String plaintext, String key) {
        String type = "HmacSHA1";
        String hash = "";
        try {
            Mac sha1_HMAC = Mac.getInstance(type);
            SecretKeySpec secret_key = new SecretKeySpec(key.getBytes("UTF-8"), type);
            sha1_HMAC.init(secret_key);
            hash = Base64.encodeToString(sha1_HMAC.doFinal(plaintext.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hash;
    }

    /**
     * Copies bytes 8 through 23 (the end index 24 is exclusive), which is exactly one 16-byte AES
     * block. For a SHA-256 digest this is the middle of its 32 bytes.
     */
    public static byte[] getIvOfASE(byte[] bytes) {
        return Arrays.copyOfRange(bytes, 8, 24);
    }

    /**
     * Writes lowercase hex and pads single-digit values, so 0x0A becomes "0a". toHexString writes
     * uppercase instead.
     */
    public static String byte2Hex(byte[] bytes) {
        StringBuffer stringBuffer = new StringBuffer();
        String temp = null;
        for (int i = 0; i < bytes.length; i++) {
            temp = Integer.toHexString(bytes[i] & 0xFF);
            if (temp.length() == 1) {
                stringBuffer.append("0");
            }
            stringBuffer.append(temp);
        }
        return stringBuffer.toString();
    }

    /**
     * Returns the 64-character uppercase hex of the digest.
     */
    public static String sha256Conver2HexStr(String strText) throws Exception {
        byte[] byteBuffer = sha256(strText.getBytes("UTF-8"));
        String strHexString = toHexString(byteBuffer);
        return strHexString;
    }

    /**
     * A null array gives null. Each byte is split into its high and low nibble, so 0xA5 becomes
     * "A5".
     */
    public static String toHexString(byte[] raw) {
        if (raw == null) {
            return null;
        }
        final StringBuilder hex = new StringBuilder(2 * raw.length);
        for (final byte b : raw) {
            hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt(
                    (b & 0x0F)));
        }
        return hex.toString();
    }

}
