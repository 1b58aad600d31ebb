/*
 * Derives a per-account key string by running PBKDF2 with HMAC-SHA1 over an account name, salted
 * with the account GUID, and Base64-encoding the result. One shared instance exposes the fixed
 * domain and suffix strings next to the derivation. The derivation keeps no state, so equal inputs
 * give equal keys.
 */
package com.solnonia.vtlib.util;

import android.util.Base64;

import com.solnonia.vtlib.exceptions.AccountCreationException;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public final class AccountKeyGenerator {
    public static final AccountKeyGenerator INSTANCE = new AccountKeyGenerator();
    private static String domain = "pseudo-accounts.example";
    private static String suffix = ".unidentifiedDriver";

    private AccountKeyGenerator() {
    }

    public final String getDomain() {
        return domain;
    }

    public final String getSuffix() {
        return suffix;
    }

    /**
     * Uses 2000 iterations and a 256-bit output, so the key is 32 bytes. Base64 with flag 2
     * (NO_WRAP, no line breaks) turns that into 44 characters, including one padding '='. Changing
     * either constant changes every derived key. Each checked exception is rethrown as an
     * AccountCreationException with the same user-facing message.
     */
    public final String deriveKey(String accountNameOrEmail, String accountGuid) {
        try {
            // Keeps the UnsupportedEncodingException handler compilable
            if (false) {
                throw (UnsupportedEncodingException) null;
            }
            SecretKeyFactory instance = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            char[] charArray = accountNameOrEmail.toCharArray();
            Charset forName = Charset.forName("UTF-8");
            byte[] bytes = accountGuid.getBytes(forName);
            SecretKey generateSecret = instance.generateSecret(new PBEKeySpec(charArray, bytes, 2000, 256));
            String encodeToString = Base64.encodeToString(generateSecret.getEncoded(), 2);
            return encodeToString;
        } catch (NoSuchAlgorithmException e) {
            throw new AccountCreationException("An error has occurred while setting up the account. Contact your service provider.", e);
        } catch (UnsupportedEncodingException e) {
            throw new AccountCreationException("An error has occurred while setting up the account. Contact your service provider.", e);
        } catch (InvalidKeySpecException e) {
            throw new AccountCreationException("An error has occurred while setting up the account. Contact your service provider.", e);
        }
    }
}
