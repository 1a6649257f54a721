/*
 * Checks AssetCrypto against data that the test encrypts itself with DES and a fixed key, writing
 * names as lowercase hex, and checks StringDecoder.hex(). Names must decrypt to the original text,
 * and any malformed or wrongly padded input must give an empty string instead of an exception.
 * Streams must decrypt whole whether or not they are read in one piece.
 */
package com.torsarix.springroselivewallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.io.ByteArrayInputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/** Asset names and contents as the assets store them: DES with the app's key, names in hex. */
public class AssetCryptoTest {

    /**
     * The caller picks the transformation; plain "DES" means the provider's default mode and
     * padding, while "DES/ECB/NoPadding" allows padding that decryption will reject.
     */
    private static byte[] encrypt(String transformation, byte[] plain) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("eXRxZTdv".getBytes())));
        return cipher.doFinal(plain);
    }

    /**
     * Writes two lowercase digits per byte; a negative byte is formatted unsigned, so (byte) -1
     * gives "ff".
     */
    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }

    @Test
    public void decryptsAnEncryptedNameInEitherCase() throws Exception {
        String name = hex(encrypt("DES", "sprite_leaf_tr_4fr.png".getBytes("UTF8")));
        assertEquals("sprite_leaf_tr_4fr.png", AssetCrypto.decryptString(name));
        // Upper-case hex must decrypt to the same name.
        assertEquals("sprite_leaf_tr_4fr.png", AssetCrypto.decryptString(name.toUpperCase()));
    }

    @Test
    public void malformedOrWronglyPaddedNamesGiveEmptyText() throws Exception {
        String name = hex(encrypt("DES", "ground_vert.png".getBytes("UTF8")));
        // Each of the following inputs must give empty text rather than throw.
        assertEquals("not hex", "", AssetCrypto.decryptString("zz" + name.substring(2)));
        assertEquals("odd length", "", AssetCrypto.decryptString(name.substring(1)));
        // Twelve hex digits are 6 bytes, which is not a whole 8-byte DES block.
        assertEquals("not whole blocks", "", AssetCrypto.decryptString(name.substring(0, 12)));
        // Eight bytes ending in 0, encrypted without padding, decrypt to a last byte that is not a
        // valid padding length.
        byte[] badPadding = encrypt("DES/ECB/NoPadding", new byte[] {'a', 'b', 'c', 'd', 'e', 'f', 'g', 0});
        assertEquals("bad padding", "", AssetCrypto.decryptString(hex(badPadding)));
        assertEquals("a plain name", "", AssetCrypto.decryptString("sound_rain.mp3"));
    }

    @Test
    public void hexRejectsWhatIsNotHexadecimal() {
        // Mixed case is accepted: "0fA0" gives 0x0f and 0xa0.
        assertArrayEquals(new byte[] {0x0f, (byte) 0xa0}, StringDecoder.hex().decode("0fA0"));
        // 'g' is not a hex digit, and three characters cannot form whole bytes.
        assertThrows(IllegalArgumentException.class, () -> StringDecoder.hex().decode("0g"));
        assertThrows(IllegalArgumentException.class, () -> StringDecoder.hex().decode("abc"));
    }

    @Test
    public void decryptsAWholeStream() throws Exception {
        byte[] content = new byte[3000];
        for (int i = 0; i < content.length; i++) {
            // The cast makes the values cycle through 0 to 255.
            content[i] = (byte) i;
        }
        // 3000 bytes is exactly 375 blocks, so the padding adds a whole extra block and the
        // encrypted data is 3008 bytes.
        byte[] encrypted = encrypt("DES", content);
        assertArrayEquals(content, AssetCrypto.decryptStream(new ByteArrayInputStream(encrypted)));
        // a stream that is not a ByteArrayInputStream is read in pieces
        assertArrayEquals(content, AssetCrypto.decryptStream(new java.io.BufferedInputStream(new ByteArrayInputStream(encrypted), 16)));
    }
}
