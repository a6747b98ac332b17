package api;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Вспомогательные методы для работы с API
 */
class Utilities {
    /**
     * Получить MD5-хэш строки (байты строки в UTF-8)
     * @param str   Строка
     * @return  MD5-хэш в виде 32 шестнадцатеричных символов в нижнем регистре
     */
    static String getMD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            // Signum 1 reads the digest as unsigned; %032x puts back leading zeros, so a digest
            // starting with byte 0x0f gives "0f…".
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
