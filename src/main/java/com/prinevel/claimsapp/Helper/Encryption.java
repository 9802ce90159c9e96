package com.prinevel.claimsapp.Helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of values kept at rest. The key is made once per install and kept in the app's
 * preferences. Each message gets a random IV, stored in front of its ciphertext, and the result
 * is Base64.
 */
public class Encryption {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String KEY_PREFERENCE = "encryption_key";
    private static final int IV_LENGTH = 16;
    private static Encryption _sharedInstance;
    private final SecureRandom random = new SecureRandom();

    public static Encryption getInstance() {
        if (_sharedInstance == null)
            _sharedInstance = new Encryption();
        return _sharedInstance;
    }

    /**
     * Throws when there is nothing to encrypt or the cipher fails.
     */
    public String encrypt(Context context, String plainText) throws Exception {
        if (plainText == null)
            throw new IllegalArgumentException("Nothing to encrypt");

        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, getKey(context), new IvParameterSpec(iv));
        byte[] cipherText = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));

        byte[] message = new byte[iv.length + cipherText.length];
        System.arraycopy(iv, 0, message, 0, iv.length);
        System.arraycopy(cipherText, 0, message, iv.length, cipherText.length);
        return Base64.encodeToString(message, Base64.NO_WRAP);
    }

    /**
     * Throws when nothing is stored (null), when the value is not one of ours, or when it was
     * made with another key.
     */
    public String decrypt(Context context, String encryptedText) throws Exception {
        if (encryptedText == null)
            throw new IllegalArgumentException("Nothing to decrypt");

        byte[] message = Base64.decode(encryptedText, Base64.NO_WRAP);
        if (message.length <= IV_LENGTH)
            throw new IllegalArgumentException("Not an encrypted value");

        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, getKey(context), new IvParameterSpec(message, 0, IV_LENGTH));
        byte[] plainText = cipher.doFinal(message, IV_LENGTH, message.length - IV_LENGTH);
        return new String(plainText, StandardCharsets.UTF_8);
    }

    /**
     * Generates a 256-bit key on first use and keeps it, Base64, in the app's preferences.
     */
    private synchronized SecretKey getKey(Context context) throws Exception {
        SharedPreferences sharedPreferences = Helper.sharedHelper().getPreferences(context);
        String storedKey = sharedPreferences.getString(KEY_PREFERENCE, null);
        if (storedKey != null)
            return new SecretKeySpec(Base64.decode(storedKey, Base64.NO_WRAP), "AES");

        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        keyGenerator.init(256, random);
        SecretKey key = keyGenerator.generateKey();
        sharedPreferences.edit().putString(KEY_PREFERENCE, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).commit();
        return key;
    }
}
