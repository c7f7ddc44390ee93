/*
 * Encrypts a string with DES in ECB mode under the fixed SECRET_KEY and returns standard Base64
 * text; each call rebuilds the key and the cipher, and any failure comes back as a
 * RuntimeException carrying the cause.
 */
package com.fenberel.examine.common;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DESEncryptor {

    private static final String PUBLIC_KEY = "PUBLIC_KEY_PLACEHOLDER";
    private static final String SECRET_KEY = "SECRET_KEY_PLACEHOLDER"; // DES 的 Key

    public static String encrypt(String origin) {
        byte[] keyBytes = SECRET_KEY.getBytes(StandardCharsets.UTF_8);
        try {
            // DESKeySpec uses only the first 8 key bytes and throws InvalidKeyException when fewer
            // are given, which leaves through the catch below.
            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(keySpec);
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            // A null origin throws NullPointerException here, which the catch also wraps.
            byte[] originBytes = origin.getBytes(StandardCharsets.UTF_8);
            byte[] encryptedBytes = cipher.doFinal(originBytes);
            return Base64.getEncoder().encodeToString(encryptedBytes);
        } catch (Exception e) {
            throw new RuntimeException("Encryption error: " + e.getMessage(), e);
        }
    }
}
