// Stand-in for the native AES library com.mrljdx.security.SecurityUtils (a JNI library that no
// registry serves), done with javax.crypto. nativeAes(content, key, mode): AES/ECB/PKCS5Padding with
// the UTF-8 bytes of key (16, 24 or 32 characters); mode 1 decrypts Base64 content to UTF-8 text (as
// ResponseDecryptInterceptor calls it), any other mode encrypts UTF-8 text to Base64. Throws on a bad
// key or content, which the caller catches.
package com.mrljdx.security;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtils {

    public static final int MODE_ENCRYPT = 0;
    public static final int MODE_DECRYPT = 1;

    public static String nativeAes(String content, String key, int mode) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
            if (mode == MODE_DECRYPT) {
                cipher.init(Cipher.DECRYPT_MODE, keySpec);
                byte[] plain = cipher.doFinal(Base64.decode(content.trim(), Base64.DEFAULT));
                return new String(plain, StandardCharsets.UTF_8);
            }
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("aes " + (mode == MODE_DECRYPT ? "decrypt" : "encrypt") + " failed", e);
        }
    }
}
