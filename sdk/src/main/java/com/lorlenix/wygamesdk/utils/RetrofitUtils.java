/*
 * Sends every SDK request as a signed form POST. post copies the caller's fields into a key-sorted
 * map, adds app_id and a timestamp in seconds, signs the fields and subscribes on the io
 * scheduler. getApi creates the Retrofit client lazily and rebuilds it whenever
 * GameConfig.serverUrl changes. Results reach the observer on the main thread, and the named
 * methods only choose the path.
 */
package com.lorlenix.wygamesdk.utils;

import android.os.Handler;
import android.os.Looper;

import com.lorlenix.io.reactivex.Observable;
import com.lorlenix.io.reactivex.ObservableSource;
import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.io.reactivex.Scheduler;
import com.lorlenix.io.reactivex.schedulers.Schedulers;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.wygamesdk.config.GameConfig;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * 网络请求：以表单 POST 到 GameConfig.serverUrl + path，带签名，结果在主线程回调
 */
public class RetrofitUtils {
    private static volatile RetrofitUtils sInstance;

    /**
     * Retrofit turns the path argument into a URL relative to the base URL, and the map into
     * url-encoded form fields.
     */
    interface GameApi {
        @FormUrlEncoded
        @POST("{path}")
        Observable<ResponseBody> post(@Path("path") String path, @FieldMap Map<String, String> params);
    }

    /**
     * 主线程调度
     */
    private static final Scheduler MAIN = Schedulers.from(new Executor() {
        @Override
        public void execute(Runnable command) {
            // Each result, error or completion is posted as its own message on the main looper.
            new Handler(Looper.getMainLooper()).post(command);
        }
    });

    private GameApi api;
    private String baseUrl;

    public static RetrofitUtils getInstance() {
        if (sInstance == null) {
            synchronized (RetrofitUtils.class) {
                if (sInstance == null) {
                    sInstance = new RetrofitUtils();
                }
            }
        }
        return sInstance;
    }

    /**
     * 服务器地址变化时重建
     */
    private synchronized GameApi getApi() {
        // Synchronized so that threads seeing a new address build only one client and the api and
        // baseUrl pair stays consistent.
        if (api == null || !GameConfig.serverUrl.equals(baseUrl)) {
            baseUrl = GameConfig.serverUrl;
            // Retrofit requires the base URL to end with "/" and throws while building otherwise.
            api = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(GameApi.class);
        }
        return api;
    }

    /**
     * 通用请求：补上 app_id、time 和 sign
     */
    public void post(final String path, Map<String, String> params, Observer<ResponseBody> observer) {
        // TreeMap keeps keys in String order, which fixes the order of the signed string. Nulls
        // become "" so every key is both signed and sent.
        final TreeMap<String, String> fields = new TreeMap<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            fields.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        fields.put("app_id", GameConfig.appId);
        // Seconds since the epoch: 1700000000123 ms becomes "1700000000".
        fields.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        // Example: fields {b=2, a=1} give "a=1&app_id=…&b=2&time=…" with appSecret appended, and
        // the MD5 hex of that string is sent as sign. sign is added after the string is built, so
        // it is not part of it, and values are signed unencoded.
        fields.put("sign", EncryptUtils.encrypt(sb + GameConfig.appSecret));
        LogUtils.log("request: " + path);
        // 地址无效时错误也走 onError
        Observable.defer(new Callable<ObservableSource<ResponseBody>>() {
            @Override
            public ObservableSource<ResponseBody> call() {
                // This runs at subscription time on an io thread, so both getApi and the request
                // stay off the caller's thread.
                return getApi().post(path, fields);
            }
        }).subscribeOn(Schedulers.io()).observeOn(MAIN).subscribe(observer);
    }

    public void login(Map<String, String> params, String loginType, Observer<ResponseBody> observer) {
        // The params are copied so the caller's map is left unchanged; login_type set here
        // overrides any value already in params.
        Map<String, String> fields = new TreeMap<>(params);
        fields.put("login_type", loginType);
        post("login", fields, observer);
    }

    public void getVerificationCode(Map<String, String> params, Observer<ResponseBody> observer) {
        post("sms_code", params, observer);
    }

    public void register(Map<String, String> params, Observer<ResponseBody> observer) {
        post("register", params, observer);
    }

    public void sendRoleInfo(Map<String, String> params, Observer<ResponseBody> observer) {
        post("role", params, observer);
    }

    public void checkOrderState(Map<String, String> params, Observer<ResponseBody> observer) {
        post("check_order", params, observer);
    }
}
