/*
 * Manages a core jar that is loaded at run time and calls into it by reflection.
 * copySdkToSandboxIfNotExists copies the jar bundled in assets into the app files directory when
 * its manifest version is newer than the stored one, then saves the path and version in SPUtil.
 * initClassLoader builds a DexClassLoader from that saved path, and both invoke methods find
 * classes through it. When UXImpl does not use the assets jar they use Class.forName instead.
 * replaceOldJarFile moves a downloaded jar onto the saved path.
 */
package com.gallerel.util;

import android.content.Context;
import android.text.TextUtils;

import com.gallerel.core.UXImpl;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;

/**
 * DX组件反射调用帮助类
 */
public class UXInvokeHelper {
    /**
     * Key for both the manifest meta-data entry and the SPUtil entry that holds the copied jar's
     * version.
     */
    public static final String sDxCoreJarVersionKey = "UX_Sdk_Core_Version";

    /**
     * Path of the core jar; initClassLoader and replaceOldJarFile reload it from the
     * ZS_OPEN_CORE_JAR_PATH entry.
     */
    public static String coreJarPath = "";

    /**
     * Built on first use by invokeMethod; invokeStaticMethod uses it as it is.
     */
    public static DexClassLoader classLoader = null;

    /**
     * Set only by copySdkToSandboxIfNotExists and empty before that runs.
     */
    public static String downloadJarPath = "";

    /**
     * 判断Sdk是否存在沙盒目录中，若不存在则拷贝进去
     *
     * @param context 上下文
     * @return 是否执行成功
     */
    public static boolean copySdkToSandboxIfNotExists(Context context) {
        boolean flag = false;
        // Set before the early return, so getDownloadJarPath works even when the assets jar is not
        // used.
        downloadJarPath = context.getFilesDir().getPath() + File.separator + "uk_dx_download.jar";
        LogUtil.i("DXInvokeHelper", "isUseAssetsJar: " + UXImpl.getInstance().isUseAssetsJar());
        // Without the assets jar nothing needs copying, and the call counts as a success.
        if (!UXImpl.getInstance().isUseAssetsJar()) {
            return true;
        }

        String sdkPath = context.getFilesDir().getPath() + File.separator + "gallerel_core_red.jar";

        File localJarFile = new File(sdkPath);
        LogUtil.i("DXInvokeHelper", "sdkPath  is: " + sdkPath);
        String metaData = MetaUtil.getMetaData(context, sDxCoreJarVersionKey);
        LogUtil.i("DXInvokeHelper", "assets now version is: " + metaData);
        String coreJarVersion = "";
        // The stored version counts only while the jar file exists; a missing file leaves it
        // empty, which forces a copy.
        if (localJarFile.exists()) {
            coreJarVersion = SPUtil.getInstance(context).getString(sDxCoreJarVersionKey);
        }
        LogUtil.i("DXInvokeHelper", "current core version is: " + coreJarVersion);
        // A missing manifest version aborts with false.
        if (TextUtils.isEmpty(metaData)) {
            LogUtil.errorDB("DXInvokeHelper", "版本号获取失败，请检查清单");
            return flag;
        }

        boolean shouldCopy = true;

        if (TextUtils.isEmpty(coreJarVersion)) {
            LogUtil.i("DXInvokeHelper", "sdk now version not found");
            shouldCopy = true;
        } else {
            if (!localJarFile.exists()) {
                LogUtil.i("DXInvokeHelper", "sdk not exists in the sanbox files directory");
                shouldCopy = true;
            } else {
                String[] assetsVersions = metaData.split("\\.");
                String[] configVersions = coreJarVersion.split("\\.");
                // The assets version must have exactly four dotted parts; a stored version with a
                // different count always triggers a copy.
                if (assetsVersions.length != 4) {
                    LogUtil.errorDB("DXInvokeHelper", "版本号异常，请检查是否清单" + assetsVersions.length);
                    return flag;
                }
                shouldCopy = (assetsVersions.length != configVersions.length)
                        || (Integer.parseInt(assetsVersions[0]) > Integer.parseInt(configVersions[0]))
                        || (Integer.parseInt(assetsVersions[0]) == Integer.parseInt(configVersions[0]) && Integer.parseInt(assetsVersions[1]) > Integer.parseInt(configVersions[1]))
                        || (Integer.parseInt(assetsVersions[0]) == Integer.parseInt(configVersions[0]) && Integer.parseInt(assetsVersions[1]) == Integer.parseInt(configVersions[1]) && Integer.parseInt(assetsVersions[2]) > Integer.parseInt(configVersions[2]))
                        || (Integer.parseInt(assetsVersions[0]) == Integer.parseInt(configVersions[0]) && Integer.parseInt(assetsVersions[1]) == Integer.parseInt(configVersions[1]) && Integer.parseInt(assetsVersions[2]) == Integer.parseInt(configVersions[2]) && Integer.parseInt(assetsVersions[3]) > Integer.parseInt(configVersions[3]));
            }
        }

        // The newest version is already in place, so nothing is done.
        if (localJarFile.exists() && !shouldCopy) {
            LogUtil.i("DXInvokeHelper", "No copy required");
            flag = true;
            return flag;
        }

        if (shouldCopy) {
            LogUtil.i("DXInvokeHelper", "is cover install,begin copy operation");
        }else{
            LogUtil.i("DXInvokeHelper", "sdk not exists in the sanbox files directory,begin copy operation");
        }

        try {
            ClassLoader loader = context.getClass().getClassLoader();
            // The bundled jar is read as a class-loader resource under the app package's assets/
            // path; if it is absent the copy stops with false.
            InputStream inputStream = loader.getResourceAsStream("assets/gallerel_core.jar");
            if (inputStream == null) {
                LogUtil.errorDB("DXInvokeHelper", "gallerel_core.jar not exists in the assets directory,stop copy operation");
                return flag;
            }
            // An existing file is deleted and rewritten in full.
            if (localJarFile.exists()) {
                localJarFile.delete();
            }
            File file = new File(sdkPath);
            FileOutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            int len = 0;
            // Copies in 1024-byte chunks until read returns -1.
            while ((len = inputStream.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
            inputStream.close();
            out.close();
            // Path and version are saved only after the whole jar is written. A copy that throws
            // therefore leaves the older or empty version recorded, and the next call copies
            // again.
            coreJarPath = sdkPath;
            SPUtil.getInstance(context).put("ZS_OPEN_CORE_JAR_PATH", coreJarPath);
            SPUtil.getInstance(context).put(sDxCoreJarVersionKey, metaData);

            flag = true;
            return flag;
        } catch (Throwable e) {
            LogUtil.errorDB("DXInvokeHelper", e);
        }
        return flag;
    }


    /**
     * 初始化classLoader
     *
     * @param context 上下文
     */
    public static void initClassLoader(Context context) {
        Context mContext = context.getApplicationContext();
        //创建一个文件夹,用于放置动态加载的jar和dex
        File tmpDir = mContext.getDir("Jar", Context.MODE_PRIVATE);
        String tmpPath = tmpDir.getAbsolutePath();
        // Relies on ZS_OPEN_CORE_JAR_PATH having been saved by a successful copy.
        coreJarPath = SPUtil.getInstance(context).getString("ZS_OPEN_CORE_JAR_PATH");
        // Optimized dex output goes to the private Jar directory, no native library path is given,
        // and the app's own loader is the parent.
        classLoader = new DexClassLoader(coreJarPath, tmpPath, null, context.getClassLoader());
        LogUtil.i("DXInvokeHelper", "tmpPath: " + tmpPath);
        LogUtil.i("DXInvokeHelper", "classLoader: " + classLoader.hashCode());
    }

    /**
     * 替换旧版本Jar包
     *
     * @param context 上下文
     * @return true 替换成功
     */
    public static boolean replaceOldJarFile(Context context) {
        boolean flag = false;

        // Needs downloadJarPath set by copySdkToSandboxIfNotExists and a saved core path.
        File downloadJarFile = new File(getDownloadJarPath());
        coreJarPath = SPUtil.getInstance(context).getString("ZS_OPEN_CORE_JAR_PATH");
        File oldJarFile = new File(coreJarPath);
        // Acts only when both files exist: the old jar is deleted and the download renamed onto
        // the saved path. Returns false if either step fails.
        if (downloadJarFile.exists() && oldJarFile.exists()) {
            if (oldJarFile.delete()) {
                coreJarPath = SPUtil.getInstance(context).getString("ZS_OPEN_CORE_JAR_PATH");
                flag = downloadJarFile.renameTo(new File(coreJarPath));
            }
        }
        return flag;
    }

    /**
     * 反射调用
     *
     * @param context    上下文
     * @param oid        未使用
     * @param className  类名
     * @param methodName 方法名
     * @param args       调用方法所需参数
     * @param parameter  方法参数类型
     * @return 方法调用后的结果
     */
    public static Object invokeMethod(Context context, String oid, String className, String methodName, Object[] args, Class<?>[] parameter) {
        Object mObject;
        Class c;
        // Without the assets jar the class comes from the app classpath, and the method is called
        // on the object its static getInstance returns.
        if (!UXImpl.getInstance().isUseAssetsJar()) {
            try {
                c = Class.forName(className);
                Method method = c.getMethod("getInstance");
                mObject = method.invoke(c);
                // The method is looked up by name and parameter types on the runtime class of that
                // instance.
                method = mObject.getClass().getMethod(methodName, parameter);
                return method.invoke(mObject, args);
            } catch (Throwable e) {
                e.printStackTrace();
                LogUtil.errorDB("DXInvokeHelper", e);
            }
        } else {
            // The loader is built on first use.
            if (classLoader == null) {
                initClassLoader(context);
            }
            try {
                c = classLoader.loadClass(className);
                mObject = null;
                // If getInstance is missing or fails, mObject stays null and the call below can
                // only reach a static method.
                try {
                    Class<?> Class2 = classLoader.loadClass(className);
                    Method method = Class2.getMethod("getInstance");
                    mObject = method.invoke(Class2);
                } catch (Throwable e) {
                    LogUtil.errorDB("DXInvokeHelper", e);
                }
                Method method = c.getMethod(methodName, parameter);
                return method.invoke(mObject, args);
            } catch (Throwable e) {
                LogUtil.errorDB("DXInvokeHelper", e);
            }
        }

        // Any failure in either path ends here with null, so null stands for both an error and a
        // null result.
        return null;
    }

    /**
     * 反射调用静态方法
     *
     * @param className  类名
     * @param methodName 方法名
     * @param parameter  方法参数类型
     * @param args       调用方法所需参数
     * @return 方法调用后的结果
     */
    public static Object invokeStaticMethod(String className, String methodName, Class<?>[] parameter, Object... args) {
        Object mObject = null;
        Class c;
        if (!UXImpl.getInstance().isUseAssetsJar()) {
            try {
                c = Class.forName(className);
                Method method = c.getMethod(methodName, parameter);
                // For a static method Method.invoke ignores the receiver argument.
                mObject = method.invoke(c, args);
                return mObject;
            } catch (Throwable e) {
                LogUtil.errorDB("DXInvokeHelper", e);
            }
        } else {
            try {
                // Unlike invokeMethod, this does not build classLoader; if it is still null, the
                // exception is caught and null is returned.
                c = classLoader.loadClass(className);
                Method method = c.getMethod(methodName, parameter);
                mObject = method.invoke(c, args);
                return mObject;
            } catch (Throwable e) {
                LogUtil.errorDB("DXInvokeHelper", e);
            }
        }

        return null;
    }

    /**
     * Empty until copySdkToSandboxIfNotExists has run.
     */
    public static String getDownloadJarPath() {
        return downloadJarPath;
    }
}
