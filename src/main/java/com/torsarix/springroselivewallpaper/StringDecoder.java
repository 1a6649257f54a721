package com.torsarix.springroselivewallpaper;

/**
 * Turns the app's text constants into bytes. The strings the app hides are left as they are:
 * base64() and getInstance() hand back the text's own bytes and decode nothing hidden. hex() reads
 * the hexadecimal that the encrypted asset file names are written in.
 */
abstract class StringDecoder {

    private static final StringDecoder PLAIN = new StringDecoder() {
        @Override
        byte[] decode(String text) {
            // getBytes() uses the platform's default charset.
            return text.getBytes();
        }
    };

    private static final StringDecoder HEX = new StringDecoder() {
        @Override
        byte[] decode(String text) {
            // An odd length is rejected rather than dropping the last digit.
            if (text.length() % 2 != 0) {
                throw new IllegalArgumentException("odd length: " + text);
            }
            byte[] bytes = new byte[text.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                // Character.digit accepts both letter cases and returns -1 for anything that is
                // not hexadecimal.
                int high = Character.digit(text.charAt(2 * i), 16);
                int low = Character.digit(text.charAt(2 * i + 1), 16);
                if (high < 0 || low < 0) {
                    throw new IllegalArgumentException("not hexadecimal: " + text);
                }
                // "0fA0" gives the bytes 0x0f and 0xa0.
                bytes[i] = (byte) (high << 4 | low);
            }
            return bytes;
        }
    };

    static StringDecoder getInstance() {
        return PLAIN;
    }

    static StringDecoder base64() {
        return PLAIN;
    }

    static StringDecoder hex() {
        return HEX;
    }

    abstract byte[] decode(String text);
}
