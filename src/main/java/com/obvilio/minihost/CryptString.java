package com.obvilio.minihost;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/**
 * Encrypts the stored passwords with DES under the key the caller hands in. The encrypted bytes
 * are kept as Base64 text, so they fit in the shared preferences and the settings file.
 */
public class CryptString {

    private final Cipher m_encryptCipher;
    private final Cipher m_decryptCipher;

    public CryptString(SecretKey key) throws GeneralSecurityException {
        m_encryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        m_encryptCipher.init(Cipher.ENCRYPT_MODE, key);
        m_decryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        m_decryptCipher.init(Cipher.DECRYPT_MODE, key);
    }

    public String encryptBase64(String unencryptedString) throws GeneralSecurityException {
        byte[] encrypted = m_encryptCipher.doFinal(unencryptedString.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public String decryptBase64(String encryptedString) throws GeneralSecurityException {
        byte[] decrypted = m_decryptCipher.doFinal(Base64.decode(encryptedString, Base64.NO_WRAP));
        return new String(decrypted, StandardCharsets.UTF_8);
    }
}
