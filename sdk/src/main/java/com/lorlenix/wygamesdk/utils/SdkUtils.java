/*
 * Static helpers shared across the SDK, centred on one application Context set by init. getContext
 * throws until init has run, and nearly every resource, intent and system-service helper goes
 * through it. Resources are resolved by name at runtime through getResourceId, which other classes
 * use to read configuration keys. The class also validates and parses strings, reads and changes
 * the order table through OrderDao, and copies login data into the static fields of GameConfig.
 */
package com.lorlenix.wygamesdk.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.IntegerRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.db.OrderDao;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SdkUtils {
    //SDK版本号
    public static String version = "3.0.18";
    /**
     * Holds the application Context rather than the one passed in, so no Activity is kept alive by
     * this static field. getStyleId checks it directly, so it returns 0 instead of throwing.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    //上次点击的时间
    private static long lastClickTime;

    //sdk初始化
    public static void init(@NonNull Context context) {
        // A later call replaces the stored Context.
        appContext = context.getApplicationContext();
    }

    /**
     * 根据资源文件中，dimen id获取尺寸
     *
     * @param integerId 资源文件id
     */
    public static float getDimension(@DimenRes int integerId) {
        return getContext().getResources().getDimension(integerId);
    }

    /**
     * 根据资源文件中，integer id获取整形
     */
    public static int getInteger(@IntegerRes int integerId) {
        return getContext().getResources().getInteger(integerId);
    }

    /**
     * 通过resId获得资源中的字符串
     *
     * @param resId 资源文件id
     */
    public static String getString(@StringRes int resId) {
        return getContext().getString(resId);
    }

    /**
     * 根据已知的订单id删除订单
     *
     * @param documId 订单id
     */
    public static void deleteOrder(String documId) {
        // The order id is bound as a selection argument for the cp_order_id column, not
        // concatenated into the SQL.
        OrderDao.delete("cp_order_id = ?", new String[]{documId});
    }

    public static String urlEncode(String url) {
        try {
            // URLEncoder uses form encoding, so a space becomes '+'.
            url = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            url = "";
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Uses reflection on the host app's generated R$styleable class, whose name is the package
     * name plus ".R$styleable". It returns the int[] field named attrName. It returns null when
     * the class or field is absent, because every Throwable is swallowed.
     */
    public static int[] getStyleableAttrs(String attrName) {
        int[] attrs = null;
        //获取R$styleable类
        Class styleable = null;
        String className = getContext().getPackageName() + ".R$styleable";
        try {
            styleable = Class.forName(className);
            Field[] fields = styleable.getFields();
            for (Field field : fields) {
                if (field.getName().equals(attrName)) {
                    attrs = (int[]) field.get(null);
                }
            }
        } catch (Throwable e) {
        }
        return attrs;
    }

    /**
     * 根据资源文件style的名字获取style类型的id
     *
     * @param name 资源文件名字
     */
    public static int getStyleId(String name) {
        // Returns 0 before init instead of throwing as getContext would.
        return appContext == null ? 0 : getResourceId(name, "style");
    }

    /**
     * 身份证的验证
     *
     * @param idCardNumber 身份证号
     * @return true 验证成功 false 验证失败
     */
    public static boolean isIdCard(@NonNull String idCardNumber) {
        if (TextUtils.isEmpty(idCardNumber)) {
            return false;
        }
        // Accepts 15 digits, or 18 characters where the last may be x or X. matches() requires the
        // whole string to fit. Only the format is checked.
        String throughReg = "\\d{15}(\\d{2}[0-9xX])?";
        return idCardNumber.matches(throughReg);
    }

    /**
     * 正则表达式进行匹配
     */
    public static boolean isMatchConfigRegex(String s) {
        // Compiles the pattern from the wy_regex resource on every call, and the whole string must
        // match.
        String regex = getString(getResourceId("wy_regex", "string"));
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(s);
        return m.matches();
    }

    /**
     * 电话号码验证
     */
    public static boolean isPhoneNumber(@NonNull String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }
        // Exactly 11 digits with a leading 1, for example "13800000000".
        String throughReg = "^(1)\\d{10}$";
        return phoneNumber.matches(throughReg);
    }

    /**
     * 判断字符串是否只存在数字
     */
    public static boolean isAllDigits(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        int size = str.length();
        // Scans from the last character. Character.isDigit also accepts non-ASCII Unicode digits.
        for (int i = size; --i >= 0; ) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断字符串是不是数字格式的String  (包括整型  和浮点型)
     */
    public static boolean isNumeric(String str) {
        // "[0-9]*" also matches the empty string, so "" returns true, and null throws. A decimal
        // point must be single, not first, and followed by digits. So "12.5" is true, while ".5",
        // "12." (split drops the trailing empty part) and "-3" are false.
        Pattern pattern = Pattern.compile("[0-9]*");
        if (str.indexOf(".") > 0) {//判断是否有小数点
            if (str.indexOf(".") == str.lastIndexOf(".")) {
                if (str.split("\\.").length == 2) {
                    return pattern.matcher(str.replace(".", "")).matches();
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return pattern.matcher(str).matches();
        }
    }

    /**
     * 打开浏览器
     *
     * @param url 链接地址
     */
    public static void openBrowser(String url) {
        // NEW_TASK is required because the start comes from the application Context. Failures such
        // as having no browser are ignored.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } catch (Exception e) {
            //ignored
        }
    }

    public static int parseColor(String color) {
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            // An unparseable colour string falls back to the wy_white colour resource.
            return SdkUtils.getColor(getResourceId("wy_white", "color"));
        }
    }

    public static int parseInt(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        if (isNumeric(str)) {
            // The double-to-int cast truncates and saturates: "12.9" gives 12, and "99999999999"
            // gives 2147483647.
            return Double.valueOf(str).intValue();
        }
        return 0;
    }

    /**
     * 解析将元转为分
     */
    public static int parseYuanToFen(String yuan) {
        if (TextUtils.isEmpty(yuan)) {
            return 0;
        }
        if (isNumeric(yuan)) {
            // For example, "12.5" gives 1250. Rounded, so "19.99" (1998.999... as a double) gives 1999.
            return (int) Math.round(Double.parseDouble(yuan) * 100);
        }
        return 0;
    }

    /**
     * 获取上下文
     */
    public static Context getContext() {
        if (appContext == null) {
            throw new NullPointerException("please invoke the wy application method first");
        }
        return appContext;
    }

    /**
     * 拨打电话（跳转到拨号界面，用户手动点击拨打）
     *
     * @param phoneNum 电话号码
     */
    public static void dialPhone(String phoneNum) {
        // ACTION_DIAL only fills in the dialer and places no call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        //如果context不是一个activity
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    /**
     * 有效字符串判断
     *
     * @param value 字符串
     * @return 字符串为null，空或者是空格，整形0，返回false
     */
    public static boolean isValidString(String value) {
        // Rejects null, empty and whitespace-only strings, exactly "0", and any string containing
        // a NUL character. "00" and " 0" still count as valid.
        return !TextUtils.isEmpty(value) && !TextUtils.isEmpty(value.trim()) && !value.equals("0") && !value.contains("\0");
    }

    public static String urlDecode(String url) {
        try {
            // URLDecoder turns '+' into a space. A malformed % escape throws
            // IllegalArgumentException, which is not caught here.
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            url = "";
        }
        return url;
    }

    /**
     * 判断多次点击事件
     */
    public static boolean isFastClick() {
        // Returns false when at least 1000 ms have passed since the previous call, and true
        // otherwise. The first call sees lastClickTime 0 and returns false. Every call updates
        // lastClickTime, so taps less than a second apart keep returning true. A clock that moves
        // backwards gives a negative gap and also returns true.
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 <= timeD && timeD >= 1000) {
            lastClickTime = time;
            return false;
        }
        lastClickTime = time;
        return true;
    }

    /**
     * 是否开启调试模式
     */
    public static boolean isDebuggable() {
        try {
            // Any exception, including the one getContext throws before init, yields false.
            return (0 != (getContext().getApplicationInfo().flags
                    & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception exception) {
            return false;
        }
    }

    /**
     * 检查内容不为空的常用方法
     *
     * @param obj 对象
     */
    public static <T> T requireNonNull(T obj) {
        if (obj == null)
            throw new NullPointerException();
        return obj;
    }

    /**
     * 应用程序是否在前台
     */
    public static boolean isAppInForeground() {
        // Only a process named exactly like the package counts, so other processes of the app are
        // ignored.
        ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        String packageName = getContext().getPackageName();
        if (appProcesses == null || appProcesses.isEmpty()) return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND == appProcess.importance) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取包含格式化参数的资源文件
     *
     * @param resId      资源文件id
     * @param formatArgs 格式化参数
     */
    public static String getStringFormatted(@StringRes int resId, Object... formatArgs) {
        return getContext().getString(resId, formatArgs);
    }

    /**
     * 根据资源文件中，color id获取color整形值
     *
     * @param colorId 资源文件id
     */
    public static int getColor(@ColorRes int colorId) {
        return ContextCompat.getColor(getContext(), colorId);
    }

    /**
     * 根据资源文件名取获取资源Id
     *
     * @param resourceName 资源文件名
     * @param resourceType 资源文件描述类型
     */
    public static int getResourceId(String resourceName, String resourceType) {
        // getIdentifier returns 0 for an unknown name. getString and the other lookups then throw
        // Resources.NotFoundException.
        return getContext().getResources().getIdentifier(resourceName, resourceType, appContext.getPackageName());
    }

    /**
     * 获取所有订单
     */
    public static List<String> getAllOrderIds() {
        // Column 1 is the second column of the OrderDao query, so this depends on that column
        // order. An empty cursor makes isAfterLast true at once and gives an empty list. The
        // cursor is closed even if a read throws.
        List<String> orderIds = new ArrayList<>();
        Cursor cursor = OrderDao.queryAll();
        try {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                orderIds.add(cursor.getString(1));
            }
        } finally {
            cursor.close();
        }
        return orderIds;
    }

    /**
     * 实现晃动效果
     *
     * @param count 晃动的次数
     */
    public static Animation createShakeAnimation(int count) {
        // Moves the view by 0 to 10 px horizontally. CycleInterpolator(count) repeats a sine wave
        // count times over 1000 ms, so the view swings left and right of its origin. A count of 0
        // produces no motion.
        Animation translateAnimation = new TranslateAnimation(
                0.f, 10.f, 0.f, 0.f);
        translateAnimation.setInterpolator(new CycleInterpolator(count));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }

    /**
     * An instance method: it looks up public methods, including inherited ones, on the runtime
     * class of this object. It first tries a single Map parameter and then no parameters.
     */
    public boolean hasMethod(String name) {
        try {
            getClass().getMethod(name, Map.class);
            return true;
        } catch (NoSuchMethodException e) {
            //ignore
        }
        try {
            getClass().getMethod(name);
            return true;
        } catch (NoSuchMethodException e) {
            //ignore
        }
        return false;
    }

    /**
     * 更新订单的参数状态
     *
     * @param docId  订单id
     * @param status 需要更新的订单状态
     */
    public static void updateOrderStatus(@NonNull String docId, @NonNull int status) {
        OrderDao.updateStatus(docId, status);
    }

    /**
     * 判断activity是否被销毁的方法兼容
     */
    public static boolean isActivityGone(Activity activity) {
        // Activity.isDestroyed exists only from API 17, so older devices check only isFinishing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (null == activity || activity.isFinishing() || activity.isDestroyed()) {
                LogUtils.log("activity is null");
                return true;
            }
            return false;
        }
        if (null == activity || activity.isFinishing()) {
            LogUtils.log("activity is null");
            return true;
        }
        return false;
    }

    /**
     * 若source中的字符全部都在chars中，则返回true，否则返回false
     */
    public static boolean containsAllChars(String source, String chars) {
        // An empty source returns true. A null argument throws.
        for (int i = 0; i < source.length(); i++) {
            if (chars.indexOf(source.charAt(i)) == -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * 保存登录信息
     */
    public static void saveLoginInfo(ResultLoginBody loginInfo, AccountInfo accountInfo) {
        // The login response takes precedence, and accountInfo is used only when loginInfo or its
        // user is null. Each GameConfig field is overwritten only by a non-null value, so missing
        // fields keep their earlier values.
        if (null != loginInfo && null != loginInfo.getUser()) {
            //保存用户登录信息
            if (null != loginInfo.getUser().getId()) {
                GameConfig.userId = loginInfo.getUser().getId();
            }
            if (null != loginInfo.getUser().getToken()) {
                GameConfig.token = loginInfo.getUser().getToken();
            }
            if (null != loginInfo.getUser().getName()) {
                GameConfig.userName = loginInfo.getUser().getName();
            }
        } else if (null != accountInfo) {
            //保存用户登录信息
            if (null != accountInfo.getUid()) {
                GameConfig.userId = accountInfo.getUid();
            }
            if (null != accountInfo.getToken()) {
                GameConfig.token = accountInfo.getToken();
            }
            if (null != accountInfo.getAccount()) {
                GameConfig.userName = accountInfo.getAccount();
            }
        }
    }

    /**
     * 判断context是否有效，若是activity则同时判断activity是否已销毁
     */
    public static boolean isContextInvalid(Context context) {
        if (null == context) {
            LogUtils.log("context is null");
            return true;
        }
        // A non-Activity Context is treated as valid whenever it is non-null.
        if (context instanceof Activity) {
            return isActivityGone((Activity) context);
        }
        return false;
    }

    /**
     * 解析整数，解析失败时返回默认值
     */
    public static int parseIntOr(String value, int defaultValue) {
        try {
            // A null or decimal string such as "12.0" throws and yields defaultValue.
            return Integer.parseInt(value);
        } catch (Exception e) {
            LogUtils.log("" + e);
        }
        return defaultValue;
    }

    public static int toIntOrZero(Object o) {
        // Parses the toString form, so Integer 5 gives 5, while Double 5.0 gives "5.0", which
        // fails to parse and yields 0.
        return null == o ? 0 : parseIntOr(o.toString(), 0);
    }
}
