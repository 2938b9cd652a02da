package com.gallerel.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption with the backend's public key (meta-data UX_SDK_PUBLICK_KEY).
 * The key is an X.509 (SubjectPublicKeyInfo) DER key in standard Base64; the cipher is
 * "RSA/ECB/PKCS1Padding"; the result is standard Base64 without line wrap, so it holds no ".".
 * The backend decrypts it with the matching private key.
 */
public class RSAUtil {

    public static String encrypt(String data, String publicKey) throws Exception {
        byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] out = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }
}
