/*
 * Turns a string into a password-protected, URL-safe token and back. Encryption draws a fresh salt
 * and IV, stretches the password with PBKDF2 into a 64-byte master split into an AES key and an
 * HMAC key, encrypts with AES-CBC, then appends an HMAC-SHA256 over version|salt|iv|cipher. The
 * whole is Base64 encoded with '-' and '_' and no padding. Decryption reads the same layout back,
 * derives the same keys from the stored salt, and decrypts only when the recomputed HMAC matches.
 * Both directions read their offsets from the shared constants, so they must agree.
 */
package com.fenberel.examine.common;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 (PBKDF2 + HMAC-SHA256)，每次随机盐 + 版本号
 */
public final class CryptoCompatUrl {
    private CryptoCompatUrl() {}

    /**
     * Changing ITERATIONS, KEY_LEN, SALT_LEN or IV_LEN changes the derived keys or the byte
     * offsets, so tokens made with the old values can no longer be read.
     */
    private static final int ITERATIONS = 10000;   // PBKDF2 迭代次數
    private static final int KEY_LEN    = 32;      // AES-256 金鑰「長度」(byte)
    private static final int MAC_LEN    = 32;      // HMAC-SHA256
    private static final int SALT_LEN   = 16;      // 隨機鹽長度 (byte)
    private static final int IV_LEN     = 16;      // AES-CBC IV 長度 (byte)
    /**
     * Written as the first payload byte and compared exactly on decrypt; any other leading byte
     * fails with "Unsupported version." before any key is derived.
     */
    private static final byte  VERSION  = 1;       // 版本號碼

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** 加密：回傳 URL-safe Base64 字串（可直接放網址） */
    public static String encryptToUrlSafeBase64(String plain, String password) throws GeneralSecurityException {
        // A null plain is treated as empty, and PKCS5 padding still yields one 16-byte block, so
        // the smallest token is 1+16+16+16+32 = 81 bytes, which is 108 Base64 characters.
        if (plain == null) plain = "";
        if (password == null) throw new IllegalArgumentException("password is null");

        // 0) 隨機鹽 & IV
        byte[] salt = randomBytes(SALT_LEN);
        byte[] iv   = randomBytes(IV_LEN);

        // 1) 從密碼 + 鹽 衍生 AES 金鑰與 MAC 金鑰（PBKDF2-HMAC-SHA1）
        byte[] master = pbkdf2HmacSha1(password, salt, ITERATIONS, KEY_LEN * 2);
        byte[] aesKey = Arrays.copyOfRange(master, 0, KEY_LEN);
        byte[] macKey = Arrays.copyOfRange(master, KEY_LEN, KEY_LEN * 2);

        // 2) AES-256-CBC/PKCS7 加密
        byte[] cipherBytes = aesCbcEncrypt(plain.getBytes(UTF8), aesKey, iv);

        // 3) 版本 | 鹽 | IV | 密文 -> 先做成一坨 body
        byte[] body = concat(new byte[]{VERSION}, salt, iv, cipherBytes);

        // 4) HMAC-SHA256(version|salt|iv|cipher)
        byte[] mac  = hmacSha256(macKey, body);

        // 5) version | salt | iv | cipher | mac
        byte[] payload = concat(body, mac);

        return toUrlSafeBase64(payload);
    }

    /** 解密：輸入 URL-safe Base64 + 密碼 → 回傳明文 */
    public static String decryptFromUrlSafeBase64(String urlSafeBase64Payload, String password)
            throws GeneralSecurityException {
        if (urlSafeBase64Payload == null) throw new IllegalArgumentException("urlSafeBase64Payload is null");
        if (password == null) throw new IllegalArgumentException("password is null");

        byte[] payload = fromUrlSafeBase64(urlSafeBase64Payload);

        // 版本長度-檢查:總共至少要有 1 + 16 + 16 + 32 + 1 = 66 bytes
        if (payload.length < 1 + SALT_LEN + IV_LEN + MAC_LEN + 1)
            throw new GeneralSecurityException("Payload too short.");

        int p = 0;
        byte version = payload[p]; p += 1;
        if (version != VERSION) throw new GeneralSecurityException("Unsupported version.");

        byte[] salt = Arrays.copyOfRange(payload, p, p + SALT_LEN); p += SALT_LEN;
        byte[] iv   = Arrays.copyOfRange(payload, p, p + IV_LEN);   p += IV_LEN;

        // Example: an 81-byte payload leaves 81 - 33 - 32 = 16 bytes of ciphertext, and the MAC is
        // always the final 32 bytes.
        int remain = payload.length - p - MAC_LEN;
        if (remain <= 0) throw new GeneralSecurityException("Invalid cipher length.");
        byte[] cipherBytes = Arrays.copyOfRange(payload, p, p + remain); p += remain;
        byte[] mac         = Arrays.copyOfRange(payload, p, p + MAC_LEN);

        // 派生 key
        byte[] master = pbkdf2HmacSha1(password, salt, ITERATIONS, KEY_LEN * 2);
        byte[] aesKey = Arrays.copyOfRange(master, 0, KEY_LEN);
        byte[] macKey = Arrays.copyOfRange(master, KEY_LEN, KEY_LEN * 2);

        // 重新算 HMAC 並比對 mac
        byte[] bodyForMac = concat(new byte[]{version}, salt, iv, cipherBytes);
        byte[] expected   = hmacSha256(macKey, bodyForMac);
        // The MAC is checked before decryption, so a wrong password or an altered byte fails here
        // with one message instead of reaching the cipher as a padding error.
        if (!constantTimeEquals(mac, expected))
            throw new GeneralSecurityException("HMAC verify failed (wrong password or tampered data).");

        // AES-CBC 解密
        byte[] plain = aesCbcDecrypt(cipherBytes, aesKey, iv);
        return new String(plain, UTF8);
    }

    // ===== 以下為工具 =====

    // PBKDF2-HMAC-SHA1，衍生 64 bytes（AESkey + HMACkey）
    private static byte[] pbkdf2HmacSha1(String password, byte[] salt, int iterations, int outLenBytes)
            throws GeneralSecurityException {
        // PBEKeySpec takes the key length in bits, hence outLenBytes * 8.
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, iterations, outLenBytes * 8);
        SecretKeyFactory skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        return skf.generateSecret(spec).getEncoded();
    }

    // AES-256-CBC + PKCS5Padding
    private static byte[] aesCbcEncrypt(byte[] plain, byte[] keyBytes, byte[] iv)
            throws GeneralSecurityException {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
        c.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        return c.doFinal(plain);
    }

    private static byte[] aesCbcDecrypt(byte[] cipherBytes, byte[] keyBytes, byte[] iv)
            throws GeneralSecurityException {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
        c.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
        return c.doFinal(cipherBytes);
    }

    // HMAC-SHA256
    private static byte[] hmacSha256(byte[] keyBytes, byte[] data) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(keyBytes, "HmacSHA256"));
        return mac.doFinal(data);
    }

    // 隨機位元組
    private static byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        // A new SecureRandom on each call; since salt and IV differ on every encryption, the same
        // plain and password give a different token each time.
        new SecureRandom().nextBytes(b);
        return b;
    }

    // 串接多段 byte
    private static byte[] concat(byte[]... parts) {
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            // write(byte[]) declares IOException, which the in-memory stream does not raise; a
            // null part would still end up here and leave as a RuntimeException.
            for (byte[] p : parts) out.write(p);
            return out.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // 常數時間比較
    private static boolean constantTimeEquals(byte[] a, byte[] b) {
        if (a == null || b == null || a.length != b.length) return false;
        int r = 0;
        // Every byte pair is XORed and ORed into r, so the loop runs the full length wherever the
        // first difference is; r stays 0 only when all bytes match.
        for (int i = 0; i < a.length; i++) r |= (a[i] ^ b[i]);
        return r == 0;
    }

    // URL-safe Base64（無 padding）
    private static String toUrlSafeBase64(byte[] bytes) {
        String s = Base64.encodeToString(bytes, Base64.NO_WRAP); // 標準 Base64
        // 轉為 URL-safe 並去除填充
        s = s.replace('+', '-').replace('/', '_');
        // 去掉結尾 '='
        return s.replaceAll("=+$", "");
    }

    private static byte[] fromUrlSafeBase64(String s) {
        String pad = s.replace('-', '+').replace('_', '/');
        // 視需要補上 '='
        int mod = pad.length() % 4;
        if (mod == 2) pad += "==";
        else if (mod == 3) pad += "=";
        return Base64.decode(pad, Base64.NO_WRAP);
    }
}
