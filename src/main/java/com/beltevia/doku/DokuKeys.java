package com.beltevia.doku;

import java.security.SecureRandom;

/**
 * Keeps the merchant keys the server sends (public key, shared key, mall id) only in masked form
 * while the payment screen holds them. The mask is a random key drawn once per process, so
 * new String(decode(encodeX(s))) gives s back.
 */
public class DokuKeys {

    private static final byte[] mask = new byte[32];

    static {
        new SecureRandom().nextBytes(mask);
    }

    public static byte[] encodePublicKey(String publicKey) {
        return xor(publicKey.getBytes());
    }

    public static byte[] encodeSharedKey(String sharedKey) {
        return xor(sharedKey.getBytes());
    }

    public static byte[] encodeMallId(String mallId) {
        return xor(mallId.getBytes());
    }

    public static byte[] decode(byte[] encoded) {
        return xor(encoded);
    }

    private static byte[] xor(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ mask[i % mask.length]);
        }
        return out;
    }
}
