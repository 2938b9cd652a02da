/*
 * Wraps AES-GCM with a 128-bit key and a random 96-bit nonce, so callers can encrypt bytes into
 * one Base64 string and decrypt that layout back to UTF-8 text. createAK generates a fresh key,
 * keeps it in the static aesKey and returns it Base64-encoded. encrypt and decrypt do not read
 * aesKey; they take raw key bytes from the caller, for example the array returned by getAesKey.
 * Both methods share the byte layout nonce (12), ciphertext, tag (16), and the same associated
 * data must be passed to both or the tag check fails.
 */
package com.gallerel.util;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {


    /**
     * Holds the raw 16-byte key from the latest createAK call and is null until then. Each call
     * replaces it, so data encrypted under an earlier key no longer decrypts with getAesKey's
     * result.
     */
    private static byte[] aesKey = null;

    /**
     * Returns the stored array itself, not a copy, so a caller that writes into it changes the key
     * that later callers get.
     */
    public static byte[] getAesKey() {
        return aesKey;
    }

    /**
     * 常量定义
     */
    // AES算法密钥长度（16字节，即128位）
    private static final int KEY_SIZE_IN_BYTES = 16;

    // AES算法名称
    private static final String KEY_ALGORITHM = "AES";

    // 加密转换名称，GCM 模式，无填充
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";

    // Nonce (初始化向量) 的大小（12字节，即96位）
    private static final int NONCE_SIZE_IN_BYTES = 12;

    // GCM 模式的认证标签大小 (128 位，即 16 字节)
    private static final int TAG_SIZE_IN_BYTES = 16;

    private static final String TAG = "AESUtil";

    /**
     * 创建随机AES密钥
     *
     * @return Base64编码后的密钥
     */
    public static String createAK() {
        // Sixteen bytes from SecureRandom give an AES-128 key.
        byte[] key = new byte[KEY_SIZE_IN_BYTES];
        new SecureRandom().nextBytes(key);
        // The raw bytes are stored before encoding, so getAesKey returns the same key the caller
        // receives in Base64.
        aesKey = key;
        // NO_WRAP keeps the output on one line with no trailing newline; 16 bytes become 24
        // characters ending in "==".
        String base64Key = Base64.encodeToString(key, Base64.NO_WRAP);
        LogUtil.i(TAG, "createAk");
        return base64Key;
    }


    // --- 加密方法 ---

    /**
     * 使用AES GCM模式加密数据。
     *
     * @param plaintextBytes     待加密的明文数据的字节数组。不能为空且长度不能为0。
     * @param keyBytes           用于加密的16字节密钥。必须已经Base64解码。
     * @param associatedDataBytes 可选的关联数据字节数组。如果为空或未提供，则不使用AAD。
     *
     * @return Base64编码的加密数据，其中包含12字节Nonce、
     *         密文主体和16字节认证标签。
     * @throws IllegalArgumentException 如果输入参数不合法。
     * @throws RuntimeException         如果加密过程中发生不可恢复的错误。
     */
    public static String encrypt(byte[] plaintextBytes, byte[] keyBytes, byte[] associatedDataBytes) {
        // 1. 严格校验密钥
        if (keyBytes == null) {
            throw new IllegalArgumentException("\u5bc6\u94a5\u4e0d\u80fd\u4e3a\u7a7a");
        }
        if (plaintextBytes == null) {
            throw new IllegalArgumentException("\u660e\u6587\u6570\u636e\u4e0d\u80fd\u4e3a\u7a7a");
        }
        // Only 16-byte keys pass, so a Base64 key must be decoded first, and 24- or 32-byte AES
        // keys are rejected here.
        if (keyBytes.length != KEY_SIZE_IN_BYTES) {
            throw new IllegalArgumentException("\u5bc6\u94a5\u957f\u5ea6\u5fc5\u987b\u4e3a16\u5b57\u8282");
        }

        // Because empty plaintext is rejected, encrypt never emits the 28-byte nonce-plus-tag
        // form, although decrypt accepts that form.
        if (plaintextBytes.length == 0) {
            throw new IllegalArgumentException("\u660e\u6587\u6570\u636e\u4e0d\u80fd\u4e3a\u7a7a");
        }

        // 3. 生成一个12字节的随机Nonce (初始化向量)
        byte[] nonceBytes = new byte[NONCE_SIZE_IN_BYTES];
        // A new random nonce is drawn on every call, so repeated encryptions under one key do not
        // reuse a GCM nonce. The nonce travels in the clear as the output prefix.
        SecureRandom secureRandom = new SecureRandom();
        secureRandom.nextBytes(nonceBytes);

        try {
            // 4. 初始化Cipher实例
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, KEY_ALGORITHM);
            // GCMParameterSpec 的 tLen (tag length) 单位是比特
            GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(TAG_SIZE_IN_BYTES * 8, nonceBytes);

            cipher.init(Cipher.ENCRYPT_MODE, secretKey, gcmParameterSpec);

            // 6. 如果有AAD，则更新到Cipher实例
            if (associatedDataBytes != null && associatedDataBytes.length > 0) {
                // AAD is authenticated but neither encrypted nor written to the output. An empty
                // array is treated like null, so both produce the same tag.
                cipher.updateAAD(associatedDataBytes);
            }

            // 7. 执行加密。outputCipherWithTag 包含密文和认证标签。
            byte[] outputCipherWithTag = cipher.doFinal(plaintextBytes);

            // 8. 从输出中分离出密文和认证标签
            //相当于将outputCipherWithTag中的内容拆分成2部分，前面是ciphertextBytes，后面是Tag
            int ciphertextLen = outputCipherWithTag.length - TAG_SIZE_IN_BYTES;
            // doFinal returns the ciphertext followed by the tag; for a 10-byte plaintext it
            // returns 26 bytes and ciphertextLen is 10.
            byte[] ciphertextBytes = new byte[ciphertextLen];
            System.arraycopy(outputCipherWithTag, 0, ciphertextBytes, 0, ciphertextLen);

            // 9. 拼接 Nonce + Ciphertext + Tag
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // Splitting and rejoining gives the same bytes as the nonce followed by the doFinal
            // output. A 10-byte plaintext yields 12 + 10 + 16 = 38 bytes, which is 52 Base64
            // characters.
            outputStream.write(nonceBytes);
            outputStream.write(ciphertextBytes);
            outputStream.write(outputCipherWithTag, ciphertextLen, TAG_SIZE_IN_BYTES);
            String jsonBase64 = Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP);
            LogUtil.i(TAG, "encrypt SUCC-> " + jsonBase64);
            return jsonBase64;

        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            // Provider and key failures are rethrown unchecked without logging; only the catch-all
            // branch below logs.
            throw new RuntimeException("Cipher not supported", e);
        } catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
            throw new RuntimeException("Invalid key or IV", e);

        } catch (Exception e) {
            // Catches the remaining checked failures, such as IOException declared by the stream
            // writes or IllegalBlockSizeException from doFinal, logs them and wraps them in
            // RuntimeException.
            Log.e(TAG, "Encryption failed", e);
            throw new RuntimeException("\u52a0\u5bc6\u5931\u8d25", e);
        }
    }


    /**
     * 使用AES GCM模式解密数据。
     *
     * @param encryptedData      待解密的加密数据的字节数组。
     * @param keyBytes           用于解密的16字节密钥。必须已经Base64解码。
     * @param associatedDataBytes 可选的关联数据字节数组。如果为空或未提供，则不使用AAD。
     *
     * @return 解密后的原始明文字符串。
     * @throws IllegalArgumentException 如果解密失败（例如，密钥错误、MAC校验失败、数据长度不足或格式不正确）。
     */
    public static String decrypt(byte[] encryptedData, byte[] keyBytes, byte[] associatedDataBytes) {
        // 1. 严格校验密钥
        if (keyBytes == null) {
            throw new IllegalArgumentException("\u5bc6\u94a5\u4e0d\u80fd\u4e3a\u7a7a");
        }
        if (encryptedData == null) {
            throw new IllegalArgumentException("\u52a0\u5bc6\u6570\u636e\u4e0d\u80fd\u4e3a\u7a7a");
        }
        // Uses the same 16-byte key rule as encrypt, but every failure in decrypt surfaces as
        // IllegalArgumentException rather than RuntimeException.
        if (keyBytes.length != KEY_SIZE_IN_BYTES) {
            throw new IllegalArgumentException("\u5bc6\u94a5\u957f\u5ea6\u5fc5\u987b\u4e3a16\u5b57\u8282");
        }

        if (encryptedData.length == 0) {
            throw new IllegalArgumentException("\u52a0\u5bc6\u6570\u636e\u4e0d\u80fd\u4e3a\u7a7a");
        }

        // 确保加密数据长度足够容纳Nonce和Tag
        if (encryptedData.length < (NONCE_SIZE_IN_BYTES + TAG_SIZE_IN_BYTES)) {
            // Input shorter than 28 bytes cannot hold both a nonce and a tag, so it is rejected
            // before any copying.
            throw new IllegalArgumentException("\u52a0\u5bc6\u6570\u636e\u957f\u5ea6\u4e0d\u8db3\uff0c\u65e0\u6cd5\u63d0\u53d6 Nonce \u548c Tag");
        }

        // 2. 手动分离Nonce/IV, 密文和认证标签
        // 提取Nonce (前12字节)
        byte[] nonceBytes = new byte[NONCE_SIZE_IN_BYTES];
        System.arraycopy(encryptedData, 0, nonceBytes, 0, nonceBytes.length);

        // 提取认证标签 (末尾16字节)
        byte[] tagBytes = new byte[TAG_SIZE_IN_BYTES];
        System.arraycopy(encryptedData, encryptedData.length - TAG_SIZE_IN_BYTES, tagBytes, 0, tagBytes.length);

        // 提取密文
        int cipherTextLen = encryptedData.length - NONCE_SIZE_IN_BYTES - TAG_SIZE_IN_BYTES;
        if (cipherTextLen < 0) {
            throw new IllegalArgumentException("\u52a0\u5bc6\u6570\u636e\u957f\u5ea6\u4e0d\u8db3\uff0c\u65e0\u6cd5\u63d0\u53d6\u6709\u6548\u5bc6\u6587");
        }
        // For a 38-byte input, cipherTextLen is 38 - 12 - 16 = 10, copied from offset 12. Exactly
        // 28 bytes gives an empty ciphertext, which decrypts to "" if the tag matches.
        byte[] ciphertextBytes = new byte[cipherTextLen];
        System.arraycopy(encryptedData, NONCE_SIZE_IN_BYTES, ciphertextBytes, 0, ciphertextBytes.length);
        try {
            // 3. 初始化Cipher实例
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, KEY_ALGORITHM);
            GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(TAG_SIZE_IN_BYTES * 8, nonceBytes);

            // 4. 设置解密模式并初始化
            cipher.init(Cipher.DECRYPT_MODE, secretKey, gcmParameterSpec);

            // 5. 如果有AAD，则更新到Cipher实例
            if (associatedDataBytes != null && associatedDataBytes.length > 0) {
                cipher.updateAAD(associatedDataBytes);
            }

            // 6. -> 将密文和Tag拼接在一起，这是 doFinal 需要的输入格式
            byte[] cipherAndTag = new byte[ciphertextBytes.length + tagBytes.length];
            // Rejoining restores the exact ciphertext-then-tag sequence that encrypt split apart,
            // which is what doFinal checks.
            System.arraycopy(ciphertextBytes, 0, cipherAndTag, 0, ciphertextBytes.length);
            System.arraycopy(tagBytes, 0, cipherAndTag, ciphertextBytes.length, tagBytes.length);

            // -> 解密并自动校验MAC（Tag）。如果校验失败，会抛出AEADBadTagException (BadPaddingException的子类)
            byte[] plaintextBytes = cipher.doFinal(cipherAndTag);

            // new String replaces malformed UTF-8 sequences, so only text plaintext round-trips
            // exactly.
            return new String(plaintextBytes, "utf-8");
        } catch (BadPaddingException | IllegalBlockSizeException e) {
            // GCM模式下，如果MAC校验失败，会抛出这个异常
            throw new IllegalArgumentException("\u89e3\u5bc6\u5931\u8d25\uff1a\u6570\u636e\u53ef\u80fd\u88ab\u7be1\u6539\u6216\u5bc6\u94a5\u4e0d\u6b63\u786e\u3002", e);
        } catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
            // Every branch keeps the original exception as the cause, so the real provider error
            // stays available.
            throw new IllegalArgumentException("\u89e3\u5bc6\u5931\u8d25\uff1a\u5bc6\u94a5\u6216\u53c2\u6570\u65e0\u6548\u3002", e);
        } catch (Exception e) {
            // Anything else, such as NoSuchAlgorithmException, is logged and reported with the
            // same message as a tag failure.
            Log.e(TAG, "Decrypt error", e);
            throw new IllegalArgumentException("\u89e3\u5bc6\u5931\u8d25\uff1a\u6570\u636e\u53ef\u80fd\u88ab\u7be1\u6539\u6216\u5bc6\u94a5\u4e0d\u6b63\u786e\u3002", e);
        }
    }
}
