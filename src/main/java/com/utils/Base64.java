/*
 * Wraps the JDK Base64 codec: encode gives padded single-line text, and decode uses the MIME
 * decoder, which skips line breaks and other characters outside the alphabet.
 */
package com.utils;

/**
 * 标准 Base64（带填充、不换行），用于蓝牙开锁指令 transmit_cmd 的收发。
 */
public class Base64 {

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    /**
     * 解码，忽略其中的换行和空白
     */
    public static byte[] decode(String str) {
        return java.util.Base64.getMimeDecoder().decode(str);
    }
}
