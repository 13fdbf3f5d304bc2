/*
 * Encrypts bytes with XXTEA. The data becomes little-endian words plus a length word, and the key
 * becomes four words. The mixing rounds change the word array in place, and the array is then
 * turned back into bytes. Only encryption is provided.
 */
package com.mireno.android.utils;

/**
 * XXTEA (Corrected Block TEA) over little-endian 32-bit words. The data length is appended as the
 * last word before encrypting; the key is zero-padded or cut to 16 bytes.
 */
public class TXXXTEA {
    private static final int DELTA = 0x9E3779B9;

    public static byte[] encrypt(byte[] data, byte[] key) {
        return toByteArray(encrypt(toIntArray(data, true), toIntArray(fixKey(key), false)));
    }

    private static int[] encrypt(int[] v, int[] k) {
        int n = v.length - 1;
        // Fewer than two words happens only for empty data, where the array holds just the length
        // word; it is returned unencrypted.
        if (n < 1) {
            return v;
        }
        // q is the round count, 6 + 52 / words. Two words (up to 4 data bytes plus the length
        // word) give 32 rounds, and 53 or more words give 6.
        int p, q = 6 + 52 / (n + 1);
        int z = v[n], y, sum = 0, e;
        while (q-- > 0) {
            sum += DELTA;
            e = sum >>> 2 & 3;
            for (p = 0; p < n; p++) {
                y = v[p + 1];
                z = v[p] += mx(sum, y, z, p, e, k);
            }
            y = v[0];
            z = v[n] += mx(sum, y, z, p, e, k);
        }
        return v;
    }

    private static int mx(int sum, int y, int z, int p, int e, int[] k) {
        return (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (k[p & 3 ^ e] ^ z);
    }

    private static byte[] fixKey(byte[] key) {
        byte[] fixed = new byte[16];
        System.arraycopy(key, 0, fixed, 0, Math.min(key.length, 16));
        return fixed;
    }

    private static int[] toIntArray(byte[] data, boolean includeLength) {
        // Rounds the byte count up to whole words, so 5 bytes give 2 words. Byte i lands in word i
        // / 4 at bit 8 * (i % 4).
        int n = (data.length + 3) >>> 2;
        int[] result = new int[includeLength ? n + 1 : n];
        if (includeLength) {
            result[n] = data.length;
        }
        for (int i = 0; i < data.length; i++) {
            result[i >>> 2] |= (0xff & data[i]) << ((i & 3) << 3);
        }
        return result;
    }

    private static byte[] toByteArray(int[] data) {
        byte[] result = new byte[data.length << 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) (data[i >>> 2] >>> ((i & 3) << 3));
        }
        return result;
    }
}
