/*
 * Builds a lazily created singleton that gathers the channel and ad settings once and serves them
 * through getters. It also reads the app version, the meta-data app id and the MAC address on
 * demand. loadConfig fetches each key through findChannelValue, which parses the channel string
 * from MCPTool or WyMcpTool. For the campaign, version, package and SDK version ids it falls back
 * to a properties file in assets. Every key, separator and file name comes from a string resource
 * through SdkUtils, so SdkUtils.init must run before getInstance.
 */
package com.lorlenix.wygamesdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.lorlenix.multiChannelPackageTool.MCPTool;

import java.io.IOException;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.util.Properties;

public class ChannelInfo {
    /**
     * volatile is required by the double-checked locking in getInstance, so other threads never
     * see a partly constructed instance.
     */
    private volatile static ChannelInfo instance;
    private String gdtUidValue;
    private String gdtAppKey;
    private String ttAppId;
    private String ttChannelId;
    private String bdAppId;
    private String bdAppKey;
    private String ucAppId;
    private String ucAppName;
    private String ucChannelId;
    private String campaignId;
    private String versionId;
    private String packageId;
    private String sdkVersion;
    private String gdtUid;

    /**
     * These static fields are shared by the whole class and are assigned in loadConfig, which runs
     * only when the singleton is built.
     */
    public static String adParameterOne;//其他广告参数1
    public static String adParameterTwo;//其他广告参数2
    public static String adParameterThree;//其他广告参数3
    public static String adParameterFour;//其他广告参数4
    public static String adParameterFive;//其他广告参数5

    private ChannelInfo() {
        loadConfig();
    }

    /**
     * The first call runs loadConfig under the lock. Later calls return the cached instance
     * without locking, so the values never refresh for the life of the process.
     */
    public static ChannelInfo getInstance() {
        if (instance == null) {
            synchronized (ChannelInfo.class) {
                if (instance == null) {
                    instance = new ChannelInfo();
                }
            }
        }
        return instance;
    }

    private void loadConfig() {
        //渠道
        campaignId = findChannelValue(SdkUtils.getString(SdkUtils.getResourceId("wy_key_campaign_id", "string")), SdkUtils.getString(SdkUtils.getResourceId("wy_config_default_value", "string")));
        // The asset fallback runs only when the channel value equals the configured default, which
        // happens when the key is missing from the channel string. If the asset file is also
        // missing, the default is kept.
        if (campaignId.equals(SdkUtils.getString(SdkUtils.getResourceId("wy_config_default_value", "string")))) {
            if (hasChannelInfoFile()) {
                campaignId = readAssetValue(SdkUtils.getString(SdkUtils.getResourceId("wy_key_campaign_id", "string")), SdkUtils.getString(SdkUtils.getResourceId("wy_config_default_value", "string")));
            }
        }
        //版本
        versionId = findChannelValue(SdkUtils.getString(SdkUtils.getResourceId("wy_key_version_id", "string")), SdkUtils.getString(SdkUtils.getResourceId("wy_config_default_value", "string")));
        if (versionId.equals(SdkUtils.getString(SdkUtils.getResourceId("wy_config_default_value", "string")))) {
            if (hasChannelInfoFile()) {
                versionId = readAssetValue(SdkUtils.getString(SdkUtils.getResourceId("wy_key_version_id", "string")), SdkUtils.getString(SdkUtils.getResourceId("wy_config_default_value", "string")));
            }
        }
        //包
        packageId = findChannelValue(SdkUtils.getString(SdkUtils.getResourceId("wy_key_package_id", "string")), SdkUtils.getString(SdkUtils.getResourceId("wy_config_default_value", "string")));
        if (packageId.equals(SdkUtils.getString(SdkUtils.getResourceId("wy_config_default_value", "string")))) {
            if (hasChannelInfoFile()) {
                packageId = readAssetValue(SdkUtils.getString(SdkUtils.getResourceId("wy_key_package_id", "string")), SdkUtils.getString(SdkUtils.getResourceId("wy_config_default_value", "string")));
            }
        }

        //sdk版本号
        sdkVersion = findChannelValue(SdkUtils.getString(SdkUtils.getResourceId("wy_key_sdk_version", "string")), SdkUtils.getString(SdkUtils.getResourceId("wy_config_default_value", "string")));
        // hasChannelInfoFile lists the assets again on each of these four checks. Ad keys below
        // default to "" and have no asset fallback.
        if (sdkVersion.equals(SdkUtils.getString(SdkUtils.getResourceId("wy_config_default_value", "string")))) {
            if (hasChannelInfoFile()) {
                sdkVersion = readAssetValue(SdkUtils.getString(SdkUtils.getResourceId("wy_key_sdk_version", "string")), SdkUtils.getString(SdkUtils.getResourceId("wy_config_default_value", "string")));
            }
        }

        //广点通用户唯一标识
        gdtUidValue = findChannelValue(SdkUtils.getString(SdkUtils.getResourceId("wy_gdt_uid", "string")), "");

        //广点通应用唯一标识
        gdtAppKey = findChannelValue(SdkUtils.getString(SdkUtils.getResourceId("wy_gdt_app_key", "string")), "");

        //头条广告
        //应用id
        ttAppId = findChannelValue(SdkUtils.getString(SdkUtils.getResourceId("wy_tt_app_id", "string")), "");
        //渠道id
        ttChannelId = findChannelValue(SdkUtils.getString(SdkUtils.getResourceId("wy_tt_channel_id", "string")), "");


        //百度广告
        //应用id
        bdAppId = findChannelValue(SdkUtils.getString(SdkUtils.getResourceId("wy_bd_app_id", "string")), "");
        //应用key
        bdAppKey = findChannelValue(SdkUtils.getString(SdkUtils.getResourceId("wy_bd_app_key", "string")), "");

        //uc广告
        //应用id
        ucAppId = findChannelValue(SdkUtils.getString(SdkUtils.getResourceId("wy_uc_app_id", "string")), "");
        //应用名称
        ucAppName = findChannelValue(SdkUtils.getString(SdkUtils.getResourceId("wy_uc_app_name", "string")), "");
        //应用渠道号
        ucChannelId = findChannelValue(SdkUtils.getString(SdkUtils.getResourceId("wy_uc_channel_id", "string")), "");


        //其他统计广告
        //其他广告参数1
        adParameterOne = findChannelValue(SdkUtils.getString(SdkUtils.getResourceId("wy_other_ad_parameter_one", "string")), "");
        //其他广告参数2
        adParameterTwo = findChannelValue(SdkUtils.getString(SdkUtils.getResourceId("wy_other_ad_parameter_two", "string")), "");
        //其他广告参数3
        adParameterThree = findChannelValue(SdkUtils.getString(SdkUtils.getResourceId("wy_other_ad_parameter_three", "string")), "");
        //其他广告参数4
        adParameterFour = findChannelValue(SdkUtils.getString(SdkUtils.getResourceId("wy_other_ad_parameter_four", "string")), "");
        //其他广告参数5
        adParameterFive = findChannelValue(SdkUtils.getString(SdkUtils.getResourceId("wy_other_ad_parameter_five", "string")), "");
    }

    /**
     * 判断资源文件下是否含有本地配置文件
     *
     * @return true表示存在，false表示不存在
     */
    private boolean hasChannelInfoFile() {
        // Only top-level asset names from list("") are compared with the file name resource. An
        // IOException counts as "not present".
        try {
            String[] channelInfoList = SdkUtils.getContext().getAssets().list("");
            for (String file : channelInfoList) {
                if (SdkUtils.getString(SdkUtils.getResourceId("wy_key_channel_info_file_name", "string")).equals(file)) {
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 游戏应用id
     */
    public String getAppId() {
        // Reads an int meta-data entry whose key comes from a resource. Bundle.getInt returns 0
        // for a missing key, which yields "0". A null metaData throws NullPointerException, which
        // the Throwable catch turns into "".
        try {
            int id = SdkUtils.getContext().getPackageManager().getApplicationInfo(SdkUtils.getContext().getPackageName(), PackageManager.GET_META_DATA).metaData.getInt(SdkUtils.getString(SdkUtils.getResourceId("wy_app_id", "string")));
            return id + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            //ignore
        }
        return "";
    }

    public String getBdAppId() {
        return bdAppId;
    }

    public String getBdAppKey() {
        return bdAppKey;
    }

    public String getGdtAppKey() {
        return gdtAppKey;
    }

    public String getGdtUid() {
        return gdtUidValue;
    }

    public String getOtherAdParameterFive() {
        return adParameterFive;
    }

    public String getOtherAdParameterFour() {
        return adParameterFour;
    }

    public String getOtherAdParameterOne() {
        return adParameterOne;
    }

    public String getOtherAdParameterThree() {
        return adParameterThree;
    }

    public String getOtherAdParameterTwo() {
        return adParameterTwo;
    }

    public String getTtAppId() {
        return ttAppId;
    }

    public String getTtChannelId() {
        return ttChannelId;
    }

    public String getUcAppId() {
        return ucAppId;
    }

    public String getUcAppName() {
        return ucAppName;
    }

    public String getUcChannelId() {
        return ucChannelId;
    }

    /**
     * 获取项目的版本号
     */
    public String getVersionCode() {
        // Queried from PackageManager on each call. Returns "" when the package lookup fails.
        String versionCode = "";
        try {
            int code = SdkUtils.getContext().getPackageManager().
                    getPackageInfo(SdkUtils.getContext().getPackageName(), 0).versionCode;
            versionCode = code + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取项目的版本名称
     */
    public String getVersionName() {
        String versionName = "";
        try {
            versionName = SdkUtils.getContext().getPackageManager().
                    getPackageInfo(SdkUtils.getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /***
     * 获取SDK版本
     */
    public String getLibraryVersion() {
        return SdkUtils.version;
    }

    /***
     * 获取app投放的SDK版本
     */
    public String getSdkVersion() {
        return sdkVersion;
    }

    /**
     * 获取渠道id
     */
    public String getCampaignId() {
        return campaignId;
    }

    /**
     * 获取包id
     */
    public String getPackageId() {
        return packageId;
    }

    /***
     * 获取版本id
     */
    public String getVersionId() {
        return versionId;
    }

    /**
     * 获取设备mac地址
     */
    public String getMacAddress() {
        // First tries the wlan0 interface. If that interface is missing, getByName returns null,
        // and the resulting exception falls through to the WifiManager path.
        String macAddress;
        try {
            // 默认的是wlan0，即用户正在使用的无线网
            NetworkInterface byName = NetworkInterface.getByName("wlan0");
            byte[] macBytes = byName.getHardwareAddress();
            StringBuilder res1 = new StringBuilder();
            for (byte b : macBytes) {
                // %02X formats a negative Byte as unsigned, so -1 becomes "FF". The result looks
                // like "0A:1B:FF".
                res1.append(String.format("%02X:", b));
            }
            // Removes the trailing colon. An empty address array gives "".
            if (res1.length() > 0) {
                res1.deleteCharAt(res1.length() - 1);
            }
            macAddress = res1.toString();
        } catch (Exception ex) {
            //读取网卡失败时改从WifiManager获取
            WifiManager wifi = (WifiManager) SdkUtils.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // The fixed fallback is set before the WifiManager call, so it is returned when wifi
            // or info is null. Only NullPointerException is caught.
            macAddress = "02:00:00:00:00:00";
            try {
                WifiInfo info = wifi.getConnectionInfo();
                macAddress = info.getMacAddress();
            } catch (NullPointerException e) {
                //ignore
            }
        }
        return macAddress;
    }

    /**
     * Runs again for every key, so the channel string is fetched and split once per call from
     * loadConfig. The first entry that contains the key anywhere wins. For an entry "k=v" with
     * separator "=", the result is "v". If an entry has no separator, indexOf gives -1, the +1
     * makes it 0, and the whole entry is returned.
     */
    private String findChannelValue(String key, String defaultValue) {
        String channelInfo = MCPTool.a(SdkUtils.getContext(), null, "");
        if (TextUtils.isEmpty(channelInfo)) {
            channelInfo = WyMcpTool.getChannelInfo(SdkUtils.getContext(), null, "");
        }
        // String.split treats the separator resource as a regular expression.
        String[] split = channelInfo.split(SdkUtils.getString(SdkUtils.getResourceId("wy_channel_info_separator", "string")));
        for (String info : split) {
            if (info.contains(key)) {
                return info.substring(info.indexOf(SdkUtils.getString(SdkUtils.getResourceId("wy_separator", "string"))) + 1);
            }
        }
        return defaultValue;
    }

    /**
     * Reloads the whole properties file on every call. An IOException leaves value as "", and any
     * other Throwable returns the default at once. A missing key gives null from getProperty,
     * which isEmpty treats as empty, so the default is returned. The stream is closed in finally
     * on every path.
     */
    private String readAssetValue(String key, String defaultValue) {
        Properties props = new Properties();
        InputStream is = null;
        String value = "";
        try {
            String path = SdkUtils.getString(SdkUtils.getResourceId("wy_key_channel_info_file_name", "string"));
            is = SdkUtils.getContext().getAssets().open(path);
            props.load(is);
            value = props.getProperty(key);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            return defaultValue;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        return value;
    }
}
