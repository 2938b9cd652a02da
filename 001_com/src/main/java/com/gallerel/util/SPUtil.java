/*
 * Caches one SharedPreferences wrapper per file name and offers typed put, get, remove and clear
 * calls on it. getInstance stores the context in a static field that the constructor then reads. A
 * wrapper therefore has to be created through getInstance, or after appContext is set. Writes use
 * apply by default and commit only when isCommit is true.
 */
package com.gallerel.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class SPUtil {

    /**
     * Keyed by preference file name; getInstance only adds entries, so each name keeps one wrapper
     * for the process lifetime.
     */
    public static final HashMap instances = new HashMap();
    public static Context appContext;
    public final SharedPreferences preferences;

    public static SPUtil getInstance(Context context) {
        return getInstance(context, "", Context.MODE_PRIVATE);
    }

    public static SPUtil getInstance(Context context, String name) {
        return getInstance(context, name, Context.MODE_PRIVATE);
    }

    public static SPUtil getInstance(Context context, int mode) {
        return getInstance(context, "", mode);
    }

    /**
     * An empty or null name maps to the file spUtils. The mode only matters on the first call for
     * a name: a later call with another mode gets the cached wrapper opened with the first mode.
     * The context is stored on every call, even when a cached wrapper is returned.
     */
    public static synchronized SPUtil getInstance(Context context, String name, int mode) {
        SPUtil.appContext = context;
        String spPreferName;
        if (TextUtils.isEmpty(name)) {
            spPreferName = "spUtils";
        } else {
            spPreferName = name;
        }
        SPUtil spUtil;
        if ((spUtil = (SPUtil) instances.get(spPreferName)) == null) {
            synchronized (SPUtil.class) {
                if ((spUtil = (SPUtil) instances.get(spPreferName)) == null) {
                    spUtil = new SPUtil(spPreferName, mode);
                    instances.put(spPreferName, spUtil);
                }
            }
        }
        return spUtil;
    }

    /**
     * Reads appContext, which is null until getInstance has run at least once.
     */
    public SPUtil(String spName, int spMode) {
        preferences = appContext.getSharedPreferences(spName, spMode);
    }

    public void put(String key, String value) {
        this.put(key, value, false);
    }


    public void put(String key, Set<String> values) {
        this.put(key, values, false);
    }


    public void put(String key, boolean value) {
        this.put(key, value, false);
    }


    public void put(String key, int value) {
        this.put(key, value, false);
    }


    public void put(String key, long value) {
        this.put(key, value, false);
    }


    public void put(String key, float value) {
        this.put(key, value, false);
    }


    /**
     * apply updates the in-memory values at once and writes to disk in the background. commit
     * writes synchronously and returns whether it succeeded, a result ignored here.
     */
    public void put(String key,
                    String value,
                    boolean isCommit) {
        if (isCommit)
            preferences.edit().putString(key, value).commit();
        else
            preferences.edit().putString(key, value).apply();
    }


    public void put(String key,
                    Set<String> values,
                    boolean isCommit) {
        if (isCommit) {
            preferences.edit().putStringSet(key, values).commit();
        } else {
            preferences.edit().putStringSet(key, values).apply();
        }
    }


    public void put(String key,
                    boolean value,
                    boolean isCommit) {
        if (isCommit)
            preferences.edit().putBoolean(key, value).commit();
        else
            preferences.edit().putBoolean(key, value).apply();
    }


    public void put(String key,
                    int value,
                    boolean isCommit) {
        if (isCommit)
            preferences.edit().putInt(key, value).commit();
        else
            preferences.edit().putInt(key, value).apply();
    }


    public void put(String key,
                    long value,
                    boolean isCommit) {
        if (isCommit)
            preferences.edit().putLong(key, value).commit();
        else
            preferences.edit().putLong(key, value).apply();
    }


    public void put(String key,
                    float value,
                    boolean isCommit) {
        if (isCommit)
            preferences.edit().putFloat(key, value).commit();
        else
            preferences.edit().putFloat(key, value).apply();
    }


    /**
     * contains is the way to tell an absent key from one that holds the default value.
     */
    public boolean contains(String key) {
        return preferences.contains(key);
    }


    public Map<String, ?> getAll() {
        return preferences.getAll();
    }


    public String getString(String key) {
        return getString(key, "");
    }


    public String getString(String key,
                            String defaultValue) {
        return preferences.getString(key, defaultValue);
    }


    /**
     * Missing keys default to an empty set here. getInt, getLong and getFloat default to -1,
     * getString to the empty string and getBoolean to false. A stored -1 therefore looks the same
     * as an absent key.
     */
    public Set<String> getStringSet(String key) {
        return getStringSet(key, Collections.<String>emptySet());
    }


    public Set<String> getStringSet(String key,
                                    Set<String> defaultValue) {
        return preferences.getStringSet(key, defaultValue);
    }


    public int getInt(String key) {
        return getInt(key, -1);
    }


    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }


    public long getLong(String key) {
        return getLong(key, -1L);
    }


    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }


    public float getFloat(String key) {
        return getFloat(key, -1f);
    }


    public float getFloat(String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }


    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }


    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }


    public void remove(String key) {
        remove(key, false);
    }


    /**
     * Removal follows the same rule as put: asynchronous unless isCommit is true.
     */
    public void remove(String key, boolean isCommit) {
        final SharedPreferences.Editor editor = preferences.edit();
        if (isCommit)
            editor.remove(key).commit();
        else
            editor.remove(key).apply();
    }


    public void clear() {
        clear(false);
    }


    /**
     * Clears every key in this one preference file only, not in other cached files.
     */
    public void clear(boolean isCommit) {
        if (isCommit)
            preferences.edit().clear().commit();
        else
            preferences.edit().clear().apply();
    }
}
