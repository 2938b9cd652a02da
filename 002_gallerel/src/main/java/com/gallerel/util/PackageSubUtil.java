/*
 * Resolves a package number once per process and caches it. It first asks the classes named by
 * three plugin config entries, in a fixed order, then falls back to reading the running APK file.
 * The first plugin entry's result, and the APK-derived value, must be a Base64 JSON text whose
 * verify_key matches a fixed value; the other two plugin results are used as returned. The APK
 * path reads one ID-value pair from the APK signing block, or the ZIP archive comment when the
 * block's magic is absent. If every source fails, "" is cached, so later calls skip the lookup.
 */
package com.gallerel.util;

import android.content.Context;
import android.text.TextUtils;

import com.gallerel.common.InvokeHelper;
import com.gallerel.core.UXImpl;
import com.gallerel.plugin.PluginMgr;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageSubUtil {
    /**
     * null means not yet resolved; "" means resolved with no result. Both values end the lookup on
     * the next call once set.
     */
    private static String cpPackageNo = null;
    private static String TAG = "PackageSubUtil";
    /**
     * ID of the signing-block pair that holds the channel comment. It is compared with the 4-byte
     * little-endian ID read from each pair.
     */
    private static int channelId = 428999953;

    /**
     * 获取包号，包括3个，GDT、KS、OAuth，V2提取包号
     */
    public static String getCpPackageNo() {
        if (cpPackageNo != null) {
            LogUtil.i(TAG, "cpPackageNo sss: " + cpPackageNo);
            return cpPackageNo;
        }
        // Only this first entry passes isBase64=true, so only its plugin result goes through
        // decoding and the verify_key check.
        String channelGdt = getCpPackageNoBySubModel("tencentsubjar", "getChannel", true);
        if (!TextUtils.isEmpty(channelGdt)) {
            cpPackageNo = channelGdt;
            return channelGdt;
        }
        String channelKs = getCpPackageNoBySubModel("kuaishoujar", "getChannel", false);
        if (!TextUtils.isEmpty(channelKs)) {
            cpPackageNo = channelKs;
            return channelKs;
        }
        String channelOauth = getCpPackageNoBySubModel("oauthsubjar", "getChannel", false);
        if (!TextUtils.isEmpty(channelOauth)) {
            cpPackageNo = channelOauth;
            return channelOauth;
        }

        // Falls back to the installed APK at the application's package resource path.
        String channelux = getCpPackageNoByUX(UXImpl.getInstance().getApplication().getPackageResourcePath());
        LogUtil.i("PackageSubUtil", "getCpPackageNoByUX: " + channelux);
        if (!TextUtils.isEmpty(channelux)) {
            cpPackageNo = channelux;
            return channelux;
        }
        //如果全部获取不到， 设置为""
        cpPackageNo = "";
        return cpPackageNo;
    }

    /**
     * 通过插件配置中的类反射调用指定方法获取包号
     *
     * @return 插件提供的包号
     */
    private static String getCpPackageNoBySubModel(String modelType, String funName, boolean isBase64) {
        // Returns null when the config, the modelType entry or a non-empty plugin result is
        // missing, when anything throws, or when verify_key differs. The Base64 branch returns ""
        // when decoding yields nothing, and getCpPackageNo treats "" like null.
        JSONObject obj = PluginMgr.getInstance().getPlugConfigObj();
        if (obj == null) {
            return null;
        }
        JSONObject sb = obj.optJSONObject(modelType);
        if (sb == null) {
            return null;
        }
        String clas = sb.optString("classPath");
        try {
            Object[] params = new Object[]{UXImpl.getInstance().getApplication()};
            Class<?>[] paramTypes = new Class<?>[]{Context.class};
            // Calls the static method funName(Context) on the class named by classPath, passing
            // the Application. A non-String return raises ClassCastException, which the Throwable
            // handler catches.
            String channel = (String) InvokeHelper.invokeStaticMethod(clas, funName, paramTypes, params);
            LogUtil.i(TAG, "checkSubJar: " + modelType + "  " + channel);
            if (!isBase64) {
                if (!TextUtils.isEmpty(channel)) {
                    return channel;
                }
            } else {
                if (!TextUtils.isEmpty(channel)) {
                    String commentStr = decodeBase64Comment(channel);
                    if (TextUtils.isEmpty(commentStr)) {
                        return "";
                    }
                    LogUtil.i(TAG, "decode result: " + commentStr);
                    // A decoded text that is not JSON throws JSONException here, which the handler
                    // turns into a null result.
                    JSONObject s = new JSONObject(commentStr);
                    String sign = s.optString("verify_key");
                    if ("uxplatform@ic.com".equals(sign)) {
                        return s.optString("cpPackageNo");
                    }
                }
            }
        } catch (Throwable e) {
            // 捕获所有异常
            e.printStackTrace();
        }
        return null;
    }

    //decodeBase64Comments
    private static String decodeBase64Comment(String str) {

        // Maps '.' to '+' and '_' to '/' to return to the standard Base64 alphabet; for example,
        // "ab.c_d" becomes "ab+c/d".
        String s = str.replaceAll("\\.", "+").replaceAll("_", "/");

        // Restores padding stripped from the input: a length of 6 (6 mod 4 = 2) gets "==", and 7
        // (mod 4 = 3) gets "=". Remainders 0 and 1 are left unchanged.
        switch (s.length() % 4) {
            case 2:
                s += "==";
                break;
            case 3:
                s += "=";
                break;
        }

        // On a decode or charset error the method returns "" instead of throwing, and callers
        // treat "" as no result.
        String bcodeStr = "";
        try {
            byte[] decoded = Base64Util.getDecoder().decode(s);
            bcodeStr = new String(decoded, "UTF-8");
            LogUtil.i(TAG, "getAPKComment base64 result\uff1a" + bcodeStr);
        } catch (UnsupportedEncodingException e) {
            LogUtil.errorDB(TAG, e);
        } catch (IllegalArgumentException e) {
            LogUtil.errorDB(TAG, e);
        }
        return bcodeStr;
    }


    /**
     * 自己提取V2提取包号内容
     */
    private static String getCpPackageNoByUX(String apk) {
        // Returns null for an empty comment, for decoded text that is not JSON (including "",
        // which JSONObject rejects) or for a verify_key mismatch.
        String comment = getChannelComment(apk);
        if (TextUtils.isEmpty(comment)) {
            return null;
        }

        String commentStr = decodeBase64Comment(comment);
        LogUtil.i(TAG, "decode result: " + commentStr);
        try {
            JSONObject s = new JSONObject(commentStr);
            String sign = s.optString("verify_key");
            if ("uxplatform@ic.com".equals(sign)) {
                LogUtil.i(TAG, "cpPackageNo: " + s.optString("cpPackageNo"));
                return s.optString("cpPackageNo");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 提取V2中的渠道号，且提取自己添加base64字符
     *
     * @param apk 安装包路径
     */
    private static String getChannelComment(String apk) {
        // Any failure, including a missing file or readFile returning null, reaches the Throwable
        // handler and yields null.
        try {
            //apk安装包路径
            File file1 = null;
            ZipFile zipFile = new ZipFile(apk);
            //1、读取apk注释长度
            String comment = zipFile.getComment();
            zipFile.close();
            LogUtil.i(TAG, "\u6ce8\u91ca: " + comment);
            long commentLength = 0;
            //如果注释长度不为0
            if (!TextUtils.isEmpty(comment)) {
                byte[] commentBytes = comment.getBytes();
                commentLength = commentBytes.length;
            }
            LogUtil.i(TAG, "\u6ce8\u91ca\u957f\u5ea6: " + commentLength);
            //2、EOCDR起始位置 = apk文件大小 减去(EOCDR注释 + EOCDR固定长度)，其后16字节处为Central Directory偏移量
            long eocdrLength = 22 + commentLength;
            file1 = new File(apk);
            // The end-of-central-directory record is 22 fixed bytes plus the comment, and the
            // central directory offset sits 16 bytes into it. For a 1000-byte file with a 10-byte
            // comment, pointer = 1000 - 32 + 16 = 984.
            long pointer = file1.length() - eocdrLength + 16;
            //3、读取Central Directory偏移量，再读取其前面16字节的魔数
            int centralDirectoryOffsetbb = readFile(file1, pointer, 4).getInt();
            // A signing block, if present, ends right before the central directory with a 16-byte
            // magic, so the 16 bytes before that offset are read and compared.
            ByteBuffer centralDirectoryBytes = readFile(file1, centralDirectoryOffsetbb - 16, 16);
            //4、校验魔数是否为 APK Sig Block 42
            String magicStr = StandardCharsets.UTF_8.decode(centralDirectoryBytes).toString();
            centralDirectoryBytes.flip();
            LogUtil.i(TAG, "\u7b7e\u540d\u7684\u9b54\u6570  :" + magicStr);
            // Without the magic, the raw ZIP comment itself is returned, and it may be null.
            if (!"APK Sig Block 42".equals(magicStr)) {
                LogUtil.i(TAG, "\u5f53\u524d\u5b89\u88c5\u5305\u4e0d\u5177\u6709 V2 \u7b7e\u540d ");
                //5、如果没有V2，就读取自己添加到注释的base64字符
                return comment;
            }
            LogUtil.i(TAG, "\u5f53\u524d\u5b89\u88c5\u5305 \u662f V2 \u7b7e\u540d ");
            //6、如果有V2签名则进入提取value值逻辑
            //APK 签名块大小所占字节数
            int lengthSignBlockSizeBytesLength = 8;
            //签名块末尾的大小字段(8字节)与魔数(16字节)共占字节数
            int lengthSignBlockExceptOffsetBytesLength = 24;
            // The block ends with an 8-byte size and the 16-byte magic, so its trailing size field
            // starts 24 bytes before the central directory.
            int offsetSignBlockSize = centralDirectoryOffsetbb - lengthSignBlockExceptOffsetBytesLength;
            ByteBuffer signBlocksSizeBytes = readFile(file1, offsetSignBlockSize, lengthSignBlockSizeBytesLength);//长度
            // The stored size counts everything after the block's leading size field: the pairs,
            // the trailing size field and the magic.
            long offsetSignBlocks = signBlocksSizeBytes.getLong();  //获取长度值

            // This lands on the block's leading size field. With the central directory at 5000 and
            // a size of 400, offsetSignBlockSize is 4976 and offsetEntrys is 4976 - 400 + 16 =
            // 4592, which equals 5000 - 400 - 8.
            long offsetEntrys = offsetSignBlockSize - offsetSignBlocks + 16; //偏移值

            ByteBuffer dstValueBytes = null;
            //记录值的起始地址
            long offset = offsetEntrys + lengthSignBlockSizeBytesLength;
            // Each pair is an 8-byte length, a 4-byte ID and a value of length - 4 bytes. The loop
            // advances by length + 8 until it finds the target ID or reaches the trailing size
            // field at offsetSignBlockSize.
            do {
                long entrySize;
                int tempID;
                //读取每个ID-Value的size大小：8个字节
                ByteBuffer ts = readFile(file1, offset, lengthSignBlockSizeBytesLength);
                entrySize = ts.getLong();
                //读取Value的id： 4字节
                tempID = readFile(file1, offset + lengthSignBlockSizeBytesLength, 4).getInt();
                //比较当前ID是否为目标ID
                if (tempID == channelId) {
                    int valueOffset = 12;//4 + lengthSignBlockSizeBytesLength
                    // A pair length of 20 gives a 16-byte value starting 12 bytes into the pair.
                    int valeSize = (int) entrySize - 4;
                    //读取值
                    dstValueBytes = readFile(file1, offset + valueOffset, valeSize);
                    break;
                }
                //索引的起始地址
                offset += (entrySize + lengthSignBlockSizeBytesLength);
            } while (offset < offsetSignBlockSize);
            if (dstValueBytes != null) {
                // The value bytes are decoded as UTF-8 and returned as they are;
                // getCpPackageNoByUX then Base64-decodes them.
                String value = StandardCharsets.UTF_8.decode(dstValueBytes).toString();
                dstValueBytes.flip();
                LogUtil.i(TAG, "value :" + value);
                return value;
            } else {
                LogUtil.i(TAG, "\u6ca1\u627e\u5230value ");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 读取文件
     *
     * @param from     文件
     * @param position 起始位置
     * @param count    文件多少位
     * @return ByteBuffer，读取失败时为null
     */
    private static ByteBuffer readFile(File from, long position, int count) {
        ByteBuffer bb = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(from);
            in.skip(position);
            bb = ByteBuffer.allocate(count);
            // Little-endian order matches ZIP and signing-block integers. Reading into the backing
            // array leaves the buffer's position at 0, so getInt and getLong read from its start.
            bb.order(ByteOrder.LITTLE_ENDIAN);
            in.read(bb.array());
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return bb;
    }

}
