/*
 * Decrypts the app's bundled assets and their file names with a DES key that each call builds from
 * a Base64 constant decoded by StringDecoder. decryptString turns hex text into a UTF-8 string and
 * gives an empty string when the hex is bad or the cipher rejects the data. decryptStream reads a
 * whole stream into memory with readAllBytes and runs it through a CipherOutputStream to get the
 * plain bytes. Each call creates its own key and Cipher, so the methods share no state.
 */
package com.torsarix.springroselivewallpaper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class AssetCrypto {

    /**
     * Used for encrypted asset names: text that is not valid hex returns an empty string rather
     * than throwing, so callers can run contains() on every result.
     */
    public static String decryptString(String text) {
        Cipher cipher = null;
        String decodedString = "";
        try {
            // The key bytes come from the decoded text in the platform charset, and DESKeySpec
            // takes the first 8 of them as the DES key.
            String encodedKey = "eXRxZTdvYnllNw==";
            String decodedKey = new String(StringDecoder.base64().decode(encodedKey));
            DESKeySpec keySpec = new DESKeySpec(decodedKey.getBytes());
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            SecretKey key = factory.generateSecret(keySpec);
            // With no mode or padding named, the provider's defaults for DES apply, so the data
            // must have been encrypted with the same defaults.
            cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
        byte[] decodedText;
        try {
            // Two hex digits make one byte, so a 32-character name gives 16 ciphertext bytes,
            // which is two 8-byte DES blocks.
            decodedText = StringDecoder.hex().decode(text);
        } catch (IllegalArgumentException e) {
            return decodedString;
        }

        byte[] plainText = null;
        try {
            // A byte count that is not a multiple of 8 raises IllegalBlockSizeException, and a key
            // or padding mismatch raises BadPaddingException; both return an empty string.
            plainText = cipher.doFinal(decodedText);
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
            return "";
        } catch (BadPaddingException e) {
            e.printStackTrace();
            return "";
        }

        try {
            decodedString = new String(plainText, "UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            decodedString = "";
        }
        return decodedString;
    }

    /**
     * Every exception is printed and swallowed, so callers get the decrypted bytes or, when key
     * setup or reading fails, null; ImageListAdapter checks for that null.
     */
    public static byte[] decryptStream(InputStream inputStream) {
        byte[] buffer = null;
        try {
            String encodedKey = "eXRxZTdvYnllNw==";
            String decodedKey = new String(StringDecoder.base64().decode(encodedKey));
            DESKeySpec keySpec = new DESKeySpec(decodedKey.getBytes());
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            SecretKey key = factory.generateSecret(keySpec);
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key);

            byte[] encryptedData = readAllBytes(inputStream);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // The ciphertext is written in one piece, and close() makes the cipher finish the last
            // block and strip the padding into byteArrayOutputStream.
            CipherOutputStream cipherOutputStream = new CipherOutputStream(byteArrayOutputStream, cipher);
            cipherOutputStream.write(encryptedData);
            cipherOutputStream.flush();
            cipherOutputStream.close();
            buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
            inputStream.close();
            buffer = byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buffer;
    }

    /**
     * A ByteArrayInputStream reports its exact remaining size through available(), so it is read
     * in one call. Any other stream is copied in 1024-byte chunks until read returns -1. An empty
     * stream gives a zero-length array.
     */
    public static byte[] readAllBytes(InputStream inputStream) throws IOException {
        if (inputStream instanceof ByteArrayInputStream) {
            int n = inputStream.available();
            byte[] bytes = new byte[n];
            inputStream.read(bytes, 0, n);
            return bytes;
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
            byteArrayOutputStream.write(buffer, 0, len);
        }
        return byteArrayOutputStream.toByteArray();
    }
}
