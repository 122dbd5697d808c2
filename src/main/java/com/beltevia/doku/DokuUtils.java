package com.beltevia.doku;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * Values for a DOKU payment request: random ids, the "words" signature and the amount text.
 */
public class DokuUtils {

    private static final SecureRandom random = new SecureRandom();

    /**
     * A random number with exactly the given number of digits, e.g. 10 gives 1000000000 to
     * 9999999999.
     */
    public static long randomNumber(int digits) {
        long min = 1;
        for (int i = 1; i < digits; i++) {
            min *= 10;
        }
        return min + (long) (random.nextDouble() * (min * 9));
    }

    /**
     * The DOKU "words": the SHA-1 hex digest of the joined request values.
     */
    public static String generateWords(String raw) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(raw.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Two-decimal amount text: "1000" gives "1000.00".
     */
    public static String formatAmount(String amount) {
        return new BigDecimal(amount).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * A random invoice number of the given number of digits.
     */
    public static String generateInvoiceNo(int length) {
        return String.valueOf(randomNumber(length));
    }
}
