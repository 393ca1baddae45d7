/*
 * Each test starts the example game through SdkTestBase, inits and often logs in against the local
 * game server, then calls WyGame and checks what arrived: rows recorded by the server (roles,
 * events), strings recorded by the FusionUtil subclass, toasts, and lines logged under the WySdk
 * tag. Methods run in name order (a_ to h_), and the SDK's statics carry over between them. That
 * is why a_ can see the state before login, and why d_ must reset GameConfig.roleInfoText that c_
 * filled. recordFusion runs before each test and must come before any WyGame call that reaches
 * FusionUtil.
 */
package com.lorlenix.wygamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.VideoView;

import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.cp.RoleInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.db.AccountDatabase;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.init.WyVideoActivity;
import com.lorlenix.wygamesdk.utils.DeviceInfoUtils;
import com.lorlenix.wygamesdk.utils.SdkUtils;
import com.lorlenix.wygamesdk.utils.SharedPrefsUtils;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

/**
 * Role and event reports, ads, video, getters and the order helpers, through WyGame. The SDK's statics (login state,
 * FusionUtil, ChannelInfo) are shared by the methods: the checks before login run first.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ReportsTest extends SdkTestBase {
    /** What reached FusionUtil: this build's hooks for these jobs are empty, so the instance records the calls. */
    private static final List<String> fusion = new ArrayList<>();

    /**
     * Puts the recording subclass into FusionUtil's private static sInstance only while it is
     * still null, so the first test's instance stays for the whole class. If the SDK has made its
     * own instance by then, nothing is swapped in and the fusion list stays empty. The list is
     * cleared before every test, so each test sees only its own calls.
     */
    @Before
    public void recordFusion() throws Exception {
        fusion.clear();
        Field instance = FusionUtil.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        if (instance.get(null) == null) {
            // Each overridden hook records "name id" and nothing else; selectServer records
            // "serverId/serverName", so an empty server id gives "selectServer /一区".
            instance.set(null, new FusionUtil() {
                @Override
                public void fusionSendRoleInfo(RoleInfo role) {
                    fusion.add("sendRoleInfo " + role.getRoleId());
                }

                @Override
                public void fusionCreateRole(RoleInfo role) {
                    fusion.add("createRole " + role.getRoleId());
                }

                @Override
                public void fusionSelectServer(String serverId, String serverName, String extra) {
                    fusion.add("selectServer " + serverId + "/" + serverName);
                }

                @Override
                public void fusionEnterGame(RoleInfo role) {
                    fusion.add("enterGame " + role.getRoleId());
                }

                @Override
                public void fusionShowAds(Activity activity, String adType, String adId) {
                    fusion.add("showAds " + adType + "/" + adId);
                }
            });
        }
    }

    @Test
    public void a_adsAndReportsWaitForLogin() {
        startAndInit();
        WyGame.commitRoleInfo(role("10001", "一区", "r1"));
        assertEquals("请先登录", lastToast());
        WyGame.adView("banner", "ad1", "首页", "o1", "t1");
        Result<String> ads = new Result<>();
        WyGame.wyShowAds(game, "reward", "ad1", ads);
        assertEquals(Arrays.asList("请先登录"), ads.failures);
        Result<String> noActivity = new Result<>();
        // Without this pause, the null-activity call would come within a second of the previous
        // wyShowAds call and be dropped, leaving noActivity with no failure.
        nextClick();
        // A null Activity is turned down with the parameter message even though no user is logged
        // in.
        WyGame.wyShowAds(null, "reward", "ad1", noActivity);
        assertEquals(Arrays.asList("广告接口传入参数异常"), noActivity.failures);
        assertFalse(WyGame.isSurportAds());

        login();
        Result<String> afterLogin = new Result<>();
        nextClick();
        // After login the call reaches fusionShowAds. The recording hook never calls back, so
        // afterLogin stays not done.
        WyGame.wyShowAds(game, "reward", "ad2", afterLogin);
        assertEquals(Arrays.asList("showAds reward/ad2"), fusion);
        assertFalse(afterLogin.done());
        // sent before login, they would have reached the server before the login did
        assertTrue(server.roles().isEmpty());
        assertTrue(server.events().isEmpty());
    }

    @Test
    public void b_adViewIsRecorded() {
        LoginInfo user = startInitAndLogin();
        WyGame.adView("banner", "ad7", "首页", "only1", "type1");
        // adView sends its report in the background; waitUntil runs the looper until the server
        // has recorded it.
        waitUntil(() -> !server.events().isEmpty());
        // A TreeMap sorts the keys so the string is stable. The trace shows the mapping:
        // adView("banner", "ad7", "首页", "only1", "type1") arrives as order_num=banner,
        // event_type=ad7, param=首页, money=only1, action_name=type1.
        assertEquals("{action_name=type1, event_type=ad7, money=only1, order_num=banner, param=首页, path=event, uid="
                + user.getUid() + "}", new TreeMap<>(server.events().get(0)).toString());
    }

    @Test
    public void c_commitRoleInfoIsRecorded() {
        server.config("environment", "test");
        LoginInfo user = startInitAndLogin();
        // an empty server name is only logged: the report still goes
        WyGame.commitRoleInfo(role(user.getUid(), "", "r1"));
        // roleInfoText is filled only once the role report has gone through, so it is what the
        // test waits on.
        waitUntil(() -> !GameConfig.roleInfoText.isEmpty());
        assertEquals("{role_id=r1, role_level=12, role_name=角色r1, server_id=s1, server_name=, uid=" + user.getUid()
                + "}", new TreeMap<>(server.roles().get(0)).toString());
        // The text is built as "name:<role name>; id:<role id>; Lev:<level>", here from role("…",
        // "", "r1").
        assertEquals("name:角色r1; id:r1; Lev:12", GameConfig.roleInfoText);
        // Besides the server report, commitRoleInfo hands the role to fusionSendRoleInfo.
        assertEquals(Arrays.asList("sendRoleInfo r1"), fusion);
        assertTrue(logged(",commitRoleInfo缺少区服名称参数！"));
    }

    @Test
    public void d_enterCreateSelectReachFusion() {
        server.config("environment", "test");
        LoginInfo user = startInitAndLogin();
        // c_ left roleInfoText filled; without clearing it, the wait below would return before
        // this test's report arrived.
        GameConfig.roleInfoText = "";
        WyGame.enterGame(role(user.getUid(), "一区", "r2"));
        waitUntil(() -> !GameConfig.roleInfoText.isEmpty());
        assertEquals("r2", server.roles().get(0).get("role_id"));
        // A uid of "0" is only logged as a parameter error; the role still reaches
        // fusionCreateRole, as the list below shows.
        WyGame.createRoleInfo(role("0", "一区", "r3"));
        WyGame.selectServer("", "一区", user.getUid());
        // enterGame hands the role to the channel itself, so its report does not send it again
        assertEquals(Arrays.asList("enterGame r2", "createRole r3", "selectServer /一区"), fusion);
        assertTrue(logged("createRoleInfo接口参数异常："));
        assertTrue(logged("selectServer接口参数异常,gameServerId:,"));
    }

    @Test
    public void e_showVideoPlaysUrlUntilClosed() {
        startGame();
        // Only an http(s) address is played: this ftp address gives the toast and starts no
        // activity.
        WyGame.showVideo(game, "ftp://127.0.0.1/v.mp4");
        assertEquals("参数异常，请检查！", lastToast());
        assertNull(shadowOf(game).getNextStartedActivity());

        WyGame.showVideo(game, "http://127.0.0.1/v.mp4");
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(WyVideoActivity.class.getName(), started.getComponent().getClassName());
        // The activity is built from the intent the SDK started, so the URL it carries reaches the
        // video view.
        WyVideoActivity video = Robolectric.buildActivity(WyVideoActivity.class, started).setup().get();
        VideoView view = video.findViewById(SdkUtils.getResourceId("wy_video_view", "id"));
        assertEquals("http://127.0.0.1/v.mp4", shadowOf(view).getVideoURIString());
        // The close button finishes the activity even though the video has not ended.
        video.findViewById(SdkUtils.getResourceId("wy_video_close_iv", "id")).performClick();
        assertTrue(video.isFinishing());
    }

    @Test
    public void f_getters() {
        // The wx_app_id is set on the server before init, so the init answer carries it.
        server.config("wx_app_id", "wx0001");
        startAndInit();
        // no channel string in the APK: the channel file in assets
        assertEquals("1001", WyGame.getWyCampaignId());
        assertEquals("1001", WyGame.getWyPackageId());
        assertEquals("3.0.18", WyGame.getWySdkVersion());
        // With no stored oaid value, getWyOaid gives the device uid.
        assertEquals(DeviceInfoUtils.getDeviceUid(), WyGame.getWyOaid());
        assertNotNull(WyGame.getWyApi());
        // a start that has not had the init answer yet uses the stored id
        GameConfig.wxAppId = "";
        assertNotNull(WyGame.getWyApi());
        // getWyApi wrote the stored id back into GameConfig.wxAppId.
        assertEquals("wx0001", GameConfig.wxAppId);
    }

    @Test
    public void g_gettersWithoutValues() {
        startAndInit();
        // Without a wx_app_id from the server, there is no WeChat API object.
        assertNull(WyGame.getWyApi());
        SharedPrefsUtils.getInstance().putString("wy_oaid", "00000000-0000-0000-0000-000000000000");
        assertEquals("", WyGame.getWyOaid());
    }

    @Test
    public void h_orderHelpersWorkOnOrdersTable() throws Exception {
        // nothing in the SDK stores orders yet: the rows go in through the helper's own database
        Method getDb = AccountDatabase.class.getDeclaredMethod("getDb");
        // getDb is private static, so it is invoked by reflection with a null target.
        getDb.setAccessible(true);
        SQLiteDatabase db = (SQLiteDatabase) getDb.invoke(null);
        for (String id : new String[]{"cp-1", "cp-2"}) {
            ContentValues values = new ContentValues();
            values.put("cp_order_id", id);
            values.put("status", 0);
            db.insert("orders", null, values);
        }
        // Both rows are listed, in the order they were inserted.
        assertEquals(Arrays.asList("cp-1", "cp-2"), SdkUtils.getAllOrderIds());
        SdkUtils.updateOrderStatus("cp-1", 2);
        SdkUtils.deleteOrder("cp-2");
        assertEquals(Arrays.asList("cp-1"), SdkUtils.getAllOrderIds());
        // updateOrderStatus changed only the status column of the matching row: 0 became 2.
        assertEquals(2, DatabaseUtils.longForQuery(db, "SELECT status FROM orders WHERE cp_order_id = ?",
                new String[]{"cp-1"}));
    }

    /**
     * Only the login half of startInitAndLogin, for a test that has already initialised the SDK.
     */
    private void login() {
        Result<LoginInfo> login = new Result<>();
        WyGame.login(game, login);
        waitUntil(login::done);
        assertEquals(1, login.successes.size());
    }

    /**
     * The server id is always "s1" and the level always "12", and the role name is "角色" plus the
     * id, so "r1" gives 角色r1 as the expected maps show.
     */
    private static RoleInfo role(String uid, String serverName, String roleId) {
        RoleInfo role = new RoleInfo();
        role.setUid(uid);
        role.setGameServerId("s1");
        role.setGameServerName(serverName);
        role.setRoleId(roleId);
        role.setRoleName("角色" + roleId);
        role.setRoleLev("12");
        return role;
    }

    /** wyShowAds drops a call within a second (wall clock) of the last one. */
    private static void nextClick() {
        // 1100 ms leaves 100 ms over the one-second window. The looper keeps running through
        // waitUntil meanwhile.
        long end = System.currentTimeMillis() + 1100;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    private static boolean logged(String text) {
        // Robolectric's ShadowLog keeps every log line of the run, so earlier tests' lines count
        // too.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WySdk")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
