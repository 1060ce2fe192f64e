/*
 * Computes MD5 digests as lowercase hex, one for a string and one for a file's contents, both
 * through toHex, which turns the 16-byte digest into 32 characters. The string version reports an
 * encoding failure as NoSuchAlgorithmException, so callers handle only one checked type. The file
 * version catches every failure and returns an empty string instead of a digest.
 */
package com.vellanex.Ucare.Util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要工具类 (小写十六进制, 32 位)
 **/
public class MdSecurityUtil {

    /**
     * 字符串 UTF-8 字节的 MD5
     **/
    public static String getMd(String str) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        try {
            return toHex(md.digest(str.getBytes("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            throw new NoSuchAlgorithmException(e.getMessage());
        }
    }

    /**
     * 文件内容的 MD5; 文件无法读取时返回空字符串
     **/
    public static String md5sum(String filePath) {
        InputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            in = new FileInputStream(filePath);
            // The file is read in 8 KB blocks and streamed into the digest, so the whole file is
            // never held in memory.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                md.update(buffer, 0, len);
            }
            return toHex(md.digest());
        } catch (Exception e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff turns a negative byte such as -1 into 255, which prints as ff.
            // %02x pads small values, so 10 becomes 0a.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
