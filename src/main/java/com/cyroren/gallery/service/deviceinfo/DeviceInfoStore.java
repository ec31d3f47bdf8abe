/*
 * Persists small flags, counters and timestamps as strings in one private SharedPreferences file,
 * reached through a lazily created singleton. Every getter reads through getString, which returns
 * "##" for a missing key, and maps that value to a default of -1, 0 or false. Every setter turns
 * its value into a string and commits it through putString. The static helpers all use appContext,
 * so setContext must be called before any getter or setter. It can also build a device identifier
 * from the telephony service, falling back to serial-number system properties read by reflection.
 */
package com.cyroren.gallery.service.deviceinfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.cyroren.gallery.utils.Logger;

import java.lang.reflect.Method;

import org.apache.commons.lang3.StringUtils;

public class DeviceInfoStore {
    private static final String TAG = "CurrDeviceInfo";

    private static final String PREFS_NAME = "DEVICE_INFO_SP";
    /**
     * Shared by every static helper; it stays null until setContext runs, and any read or write
     * before that fails on the null context.
     */
    private static Context appContext;

    private static final String DEVICE_ID_KEY = "lanuche_id";

    /**
     * Joined with an item id to form one key per item, so id 42 is stored under "xxxx42".
     */
    final private String ITEM_KEY_PREFIX = "xxxx";

    final private String INT_KEY = "intXXX";
    private final String LAST_SCAN_KEY = "lastScanImageTime";
    private final String LAST_ADDRESS_KEY = "lastAddressImageTime";
    private final String STORY_THRESHOLD_KEY = "story_threshold";
    private final String DB_INDEX_KEY = "db_index";

    public static void setContext(Context context) {
        appContext = context;
    }

    private DeviceInfoStore() {
    }

    static Method SYSTEM_PROPERTY_GET = null;
    private static DeviceInfoStore instance = null;

    /**
     * Creates the instance on the first call and returns the same one afterwards; the private
     * constructor leaves this as the only way to get one.
     */
    public static DeviceInfoStore getInstance() {
        if (instance == null) {
            instance = new DeviceInfoStore();
        }
        return instance;
    }


    /**
     * Returns true once setItemFlag has stored any value for this id; only a missing key, read
     * back as "##", gives false.
     */
    public boolean hasItemFlag(long id) {
        return !"##".equals(getString(ITEM_KEY_PREFIX + id));
    }

    public void setItemFlag(long id) {
        putString(ITEM_KEY_PREFIX + id, "true");
    }

    public int getStoredInt() {
        String data = getString(INT_KEY);
        // A missing key yields -1; a stored string that is not a number would make Integer.valueOf
        // throw NumberFormatException.
        return "##".equals(data) ? -1 : Integer.valueOf(data);
    }

    public void setStoredInt(int data) {
        putString(INT_KEY, String.valueOf(data));
    }

    public long getLastScanTime() {
        String data = getString(LAST_SCAN_KEY);
        return "##".equals(data) ? -1 : Long.valueOf(data);
    }

    public void setLastScanTime(long data) {
        putString(LAST_SCAN_KEY, String.valueOf(data));
    }

    public long getLastAddressTime() {
        String data = getString(LAST_ADDRESS_KEY);
        return "##".equals(data) ? -1 : Long.valueOf(data);
    }

    public void setLastAddressTime(long data) {
        putString(LAST_ADDRESS_KEY, String.valueOf(data));
    }

    public int getStoryThreshold() {
        String data = getString(STORY_THRESHOLD_KEY);
        // Unlike the other numeric getters, a missing threshold defaults to 0 rather than -1.
        return "##".equals(data) ? 0 : Integer.valueOf(data);
    }

    public void setStoryThreshold(int data) {
        putString(STORY_THRESHOLD_KEY, String.valueOf(data));
    }

    public boolean hasDbIndex() {
        return !"##".equals(getString(DB_INDEX_KEY));
    }

    public void setDbIndexFlag() {
        putString(DB_INDEX_KEY, "true");
    }

    private static void putString(String key, String value) {
        Logger.info(TAG, "[putString]...start.key:" + key + ",value:"
                + value);
        SharedPreferences sp = appContext.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = sp.edit();
        spEditor.putString(key, value);
        // commit writes synchronously, so the getString in the following log line already sees the
        // new value.
        spEditor.commit();
        Logger.info(TAG, "[putString]...end.key:" + key
                + ",value:" + getString(key));
    }

    private static String getString(String key) {
        SharedPreferences sp = appContext.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        // The "##" default lets callers tell an absent key from a stored one without null checks.
        String value = sp.getString(key, "##");
        Logger.info(TAG, "[getString]...end.key:" + key
                + ",value:" + value);
        return value;
    }

    private static void removeString(String key) {
        SharedPreferences sp = appContext.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = sp.edit();
        spEditor.remove(key);
        spEditor.commit();
        Logger.info(TAG, "removeString...rs:" + getString(key));
    }

    /**
     * Tries the telephony device id first; when that is null or empty it tries ro.boot.serialno
     * and then ro.serialno, keeping the first non-empty value, and if all are empty it returns
     * whatever the telephony call gave.
     */
    private String getDeviceId() {
        TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        String device_id = telephonyManager.getDeviceId();
        if (StringUtils.isEmpty(device_id)) {
            String[] props = new String[]{"ro.boot.serialno", "ro.serialno"};
            for (String prop : props) {
                String serial = getSystemProperty(prop);
                Logger.info(TAG, "get " + prop + " : " + serial);
                if (StringUtils.isNotEmpty(serial)) {
                    device_id = serial;
                    break;
                }
            }
        }
        Logger.info(TAG, "[getDeviceId]...end.device_id:"
                + device_id);
        return device_id;
    }

    /**
     * Looks up SystemProperties.get(String) by reflection on every call and keeps the Method in
     * SYSTEM_PROPERTY_GET. A null result becomes "", while any reflection failure returns null, so
     * callers see "" for an unset property and null for a failed lookup.
     */
    static String getSystemProperty(String property) {
        String result = null;

        try {
            SYSTEM_PROPERTY_GET = Class.forName(
                    "android.os.SystemProperties").getMethod("get",
                    String.class);
            result = (String) SYSTEM_PROPERTY_GET.invoke(null, property);
            if (result == null) {
                result = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }


}
