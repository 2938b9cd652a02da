/*
 * Loads a properties file from a class resource path on the first lookup and caches it in the
 * instance, so later getValue calls only read the in-memory table. Missing keys, an empty path and
 * load failures all yield the empty string.
 */
package com.gallerel.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 文件工具类
 */
public class PropertiesUtil {
    public final String path;
    public Properties properties = null;
    public final Context context;

    public PropertiesUtil(String path, Context context) {
        this.path = path;
        this.context = context;
    }

    /**
     * 获取properties中指定属性key对应指的value
     *
     * @param key key
     * @return value
     */
    public String getValue(String key) {
        if (properties == null) {
            if (TextUtils.isEmpty(path)) {
                LogUtil.errorDB("PropertiesUtil", "properties path is null");
            } else {
                try {
                    if (properties == null) {
                        // The table is assigned before loading, so if the read fails it stays
                        // non-null and empty, and every later call returns "" without retrying. An
                        // empty path instead leaves it null and is logged again on each call.
                        properties = new Properties();
                        // getResourceAsStream resolves a path without a leading slash relative to
                        // the package of the context's class.
                        BufferedInputStream bufferedInputStream = new BufferedInputStream(context.getClass().getResourceAsStream(path));
                        BufferedReader reader = new BufferedReader(new InputStreamReader(bufferedInputStream, "UTF-8"));
                        try {
                            properties.load(reader);
                        } finally {
                            reader.close();
                        }
                    }
                } catch (IOException e) {
                    LogUtil.errorDB("PropertiesUtil", e);
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    LogUtil.errorDB("PropertiesUtil", e);
                    e.printStackTrace();
                }
            }
        }
        if (properties != null) {
            return properties.getProperty(key, "");
        } else {
            LogUtil.e("PropertiesUtil", "get properties null ,please load Properties first");
            return "";
        }
    }
}
