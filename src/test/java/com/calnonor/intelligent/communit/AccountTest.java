/*
 * Drives the account features end to end through Robolectric against the HomeService server that
 * AppTestBase starts for each test. It covers registration and password reset through
 * RegistActivity, login and the automatic relogin at start, the messages list, the Mine tab and
 * its entries, profile editing with avatar upload, the update check, the about and agreement
 * pages, invite sharing and tapped push notifications. Each test types into real views and clicks
 * them. Where an answer arrives from another thread it uses waitFor, then checks SpManager,
 * toasts, dialogs, started intents or the server's own tables. The helpers read the SMS codes the
 * server recorded and follow the chain of activities the app starts.
 */
package com.calnonor.intelligent.communit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calnonor.intelligent.communit.utils.MD5Utils;
import com.calnonor.intelliproperty.R;
import com.google.gson.JsonObject;
import com.umeng.socialize.bean.SHARE_MEDIA;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import replacement.HomeService;

public class AccountTest extends AppTestBase {
    /**
     * A phone the tests treat as unregistered at the start; the registration tests check that
     * server.user still returns null for it after a refused attempt.
     */
    private static final String NEW_PHONE = "13900000009";

    /** The last check code the replacement's SMS stand-in sent to phone ("" if none). */
    private String code(String phone, String types) {
        // Goes through every record instead of stopping at the first, so a later matching code
        // overwrites an earlier one; types keeps register codes ("0") apart from reset codes ("1")
        // sent to the same phone.
        String code = "";
        for (JsonObject sms : server.filter("smsCodes", "userName", phone)) {
            if (types.equals(HomeService.str(sms, "types"))) code = HomeService.str(sms, "code");
        }
        return code;
    }

    private String string(int id) {
        // Resolves app string resources so the assertions follow the app's own toast texts.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** From the start, logged out: the Mine tab opens Login, whose link `link` opens RegistActivity. */
    private RegistActivity registFromStart(int link) {
        // With the guide marked as seen, startApp ends on the activity that holds the tab bar,
        // which radio_mine needs.
        sp().setGuideShow(true);
        Activity main = startApp();
        click(main, R.id.radio_mine);
        LoginActivity login = next(main, LoginActivity.class);
        click(login, link);
        return next(login, RegistActivity.class);
    }

    private <T extends Activity> T nextAfterAnswer(Activity from, Class<T> cls) {
        // RegistActivity starts LoginActivity only after the server has answered on another
        // thread, so calling next at once would find no intent; waitFor keeps draining the main
        // looper until one is queued.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, cls);
    }

    private Dialog latestDialog(String text) {
        // Accepts a match on either the title or the message, so one helper serves both the update
        // question and the plain notice; isShowing rules out a dismissed dialog that has the same
        // text.
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && (text.equals(text(d, R.id.dialog_title)) || text.equals(text(d, R.id.dialog_message)));
        });
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private MainActivity mineTab(String phone) {
        // The seeded phones used with this helper log in with 123456; LoginActivity's form is
        // used, so the session is stored the same way a user would store it.
        MainActivity main = loginAs(phone, "123456");
        click(main, R.id.radio_mine);
        return main;
    }

    @Test
    public void registerWithTheSmsCodeThenLogInWithThePasswordFilledIn() {
        // Opens the form through the Register link, checks the agreement page, then registers with
        // the code the server recorded for type "0".
        RegistActivity regist = registFromStart(R.id.regist_tv);
        click(regist, R.id.agreement_tv);
        AgreementActivity agreement = next(regist, AgreementActivity.class);
        assertTrue(text(agreement, R.id.agreement_content).startsWith("智慧社区服务条例"));

        type(regist, R.id.regist_phone, NEW_PHONE);
        click(regist, R.id.get_check_code);
        // Sending the code is asynchronous, so the test waits until the server holds one for this
        // phone before it reads it.
        waitFor(() -> !code(NEW_PHONE, "0").isEmpty());
        type(regist, R.id.regist_msgcode, code(NEW_PHONE, "0"));
        type(regist, R.id.regist_password, "abc123");
        click(regist, R.id.subscribe_cb);
        click(regist, R.id.register_btn);
        LoginActivity login = nextAfterAnswer(regist, LoginActivity.class);
        // The server keeps the MD5Utils digest, while LoginActivity arrives prefilled with the
        // plain phone and password for the next step.
        assertEquals(MD5Utils.encryption("abc123"), HomeService.str(server.user(NEW_PHONE), "password"));
        assertEquals(NEW_PHONE, text(login, R.id.login_phone_et));
        assertEquals("abc123", text(login, R.id.login_password_et));

        click(login, R.id.login_btn);
        // LoginActivity finishes itself when the login succeeds, so its finishing shows that the
        // session has been written.
        waitFor(login::isFinishing);
        assertEquals(HomeService.str(server.user(NEW_PHONE), "userid"), sp().getUserId());
    }

    @Test
    public void registerRefusesABadPhoneAShortPasswordNoAgreementAWrongCodeAndATakenPhone() {
        RegistActivity regist = registFromStart(R.id.regist_tv);
        // 12345678901 fails the app's local phone check, so its toast is there at once;
        // 13800000001 is a seeded user, so its refusal comes from the server and needs waitFor.
        type(regist, R.id.regist_phone, "12345678901");
        click(regist, R.id.get_check_code);
        assertEquals(string(R.string.toast_input_phone_error), latestToast());
        type(regist, R.id.regist_phone, "13800000001");
        click(regist, R.id.get_check_code);
        waitFor(() -> "该用户已注册".equals(latestToast()));

        type(regist, R.id.regist_phone, NEW_PHONE);
        click(regist, R.id.get_check_code);
        waitFor(() -> !code(NEW_PHONE, "0").isEmpty());
        // Appending 9 makes the code wrong, but the short password and the missing agreement tick
        // are checked locally first, so the wrong code only shows on the third submit.
        type(regist, R.id.regist_msgcode, code(NEW_PHONE, "0") + "9");
        type(regist, R.id.regist_password, "abc12");
        click(regist, R.id.register_btn);
        assertEquals("密码至少为6位", latestToast());
        type(regist, R.id.regist_password, "abc123");
        click(regist, R.id.register_btn);
        assertEquals(string(R.string.toast_agreement_check), latestToast());
        click(regist, R.id.subscribe_cb);
        click(regist, R.id.register_btn);
        waitFor(() -> string(R.string.toast_phone_check_error).equals(latestToast()));
        // A refused code must leave no user row behind.
        assertNull(server.user(NEW_PHONE));

        // someone else registers the phone before this code is used
        JsonObject other = new JsonObject();
        other.addProperty("username", NEW_PHONE);
        server.table("users").add(other);
        // The correct code is typed now, so the only remaining ground for refusal is the user row
        // added just above.
        type(regist, R.id.regist_msgcode, code(NEW_PHONE, "0"));
        click(regist, R.id.register_btn);
        waitFor(() -> string(R.string.toast_user_exist).equals(latestToast()));
        // No LoginActivity may follow a refused registration.
        assertNull(shadowOf(regist).peekNextStartedActivity());
    }

    @Test
    public void resetThePasswordWithTheSmsCodeThenTheNewPasswordLogsIn() {
        // The forgot-password link reuses RegistActivity with the agreement row hidden; codes for
        // this flow are recorded with types "1".
        RegistActivity reset = registFromStart(R.id.forget_password_tv);
        assertEquals(View.GONE, reset.findViewById(R.id.agreement_ll).getVisibility());
        type(reset, R.id.regist_phone, "13800000002");
        click(reset, R.id.get_check_code);
        waitFor(() -> !code("13800000002", "1").isEmpty());
        type(reset, R.id.regist_msgcode, code("13800000002", "1"));
        type(reset, R.id.regist_password, "newpass1");
        click(reset, R.id.register_btn);
        LoginActivity login = nextAfterAnswer(reset, LoginActivity.class);
        assertEquals("newpass1", text(login, R.id.login_password_et));
        click(login, R.id.login_btn);
        waitFor(login::isFinishing);
        assertTrue(sp().isLogin());
        // The seeded user 13800000002 has user id 2, which the login after the reset must store.
        assertEquals("2", sp().getUserId());
    }

    @Test
    public void loginStoresTheProfileAndRefusesAWrongOrEmptyPassword() {
        sp().setGuideShow(true);
        Activity main = startApp();
        click(main, R.id.radio_mine);
        LoginActivity login = next(main, LoginActivity.class);
        type(login, R.id.login_phone_et, "13800000001");
        click(login, R.id.login_btn);
        // With the password field empty the check is local and the toast appears at once.
        assertEquals(string(R.string.toast_password_not_null), latestToast());
        type(login, R.id.login_password_et, "654321");
        click(login, R.id.login_btn);
        // A wrong password is refused by the server, so its toast needs waitFor and no session may
        // be stored.
        waitFor(() -> string(R.string.toast_login_error).equals(latestToast()));
        assertFalse(sp().isLogin());

        type(login, R.id.login_password_et, "123456");
        click(login, R.id.login_btn);
        waitFor(login::isFinishing);
        assertTrue(sp().isLogin());
        // These values come from the seeded record of user 1, which shows that the login answer's
        // profile fields are copied into SpManager, with the password kept as its MD5Utils digest.
        assertEquals("1", sp().getUserId());
        assertEquals("Neighbour", sp().getNickName());
        assertEquals("101", sp().getRoomId());
        assertEquals("A-012", sp().getParkingNum());
        assertEquals("20", sp().getCoin());
        assertEquals(MD5Utils.encryption("123456"), sp().getPassword());
    }

    @Test
    public void loginTakesEveryMobilePrefixAndSaysWhenTheAnswerLacksItsData() {
        sp().setGuideShow(true);
        Activity main = startApp();
        click(main, R.id.radio_mine);
        LoginActivity login = next(main, LoginActivity.class);
        type(login, R.id.login_password_et, "123456");
        // Each prefix must pass the local phone check and reach the server; if one were rejected
        // locally, the toast would be the format error and waitFor would time out.
        for (String phone : new String[] {"14700000001", "16600000001", "19900000001"}) {
            // Clearing the toasts stops the previous round's refusal from satisfying this round's
            // wait.
            ShadowToast.reset();
            type(login, R.id.login_phone_et, phone); // not registered: the server refuses it
            click(login, R.id.login_btn);
            waitFor(() -> string(R.string.toast_login_error).equals(latestToast()));
        }

        // Overrides the server's answer to request 1001 with one that holds only result 4000 and
        // no user data; the app must count such a reply as a failed login.
        server.on("1001", data -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("result", "4000");
            return answer;
        });
        ShadowToast.reset();
        type(login, R.id.login_phone_et, "13800000001");
        click(login, R.id.login_btn);
        waitFor(() -> string(R.string.toast_login_error).equals(latestToast()));
        assertFalse(sp().isLogin());
    }

    @Test
    public void theNextStartLogsInWithTheStoredCredentialsAndAFailedCheckClearsTheSession() {
        // Logs in once so the credentials are stored, then clears only the logged-in flag, so the
        // next startApp has to log in again from the stored phone and password digest.
        loginAs("13800000001", "123456");
        sp().setLogin(false);
        // A nickname changed on the server shows that the stored profile was refreshed by the new
        // login and not left from before.
        server.user("1").addProperty("nickname", "Neighbour Li");
        startApp();
        waitFor(() -> sp().isLogin() && "Neighbour Li".equals(sp().getNickName()));

        // Once the server's password changes the stored digest no longer matches, and the failed
        // check must wipe the user name, id and password.
        server.user("1").addProperty("password", MD5Utils.encryption("changed"));
        startApp();
        waitFor(() -> !sp().isLogin() && sp().getUserName().isEmpty());
        assertEquals("", sp().getUserId());
        assertEquals("", sp().getPassword());
    }

    @Test
    public void mainSendsThePushIdAndTheReplacementKeepsItForTheUser() {
        loginAs("13800000001", "123456");
        String id = JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication());
        server.user("1").addProperty("registrationID", ""); // 1001 also carried it
        // Blanking the server's copy first makes sure the value the wait sees was written by
        // MainActivity's own request and not by the login.
        launch(MainActivity.class, null);
        waitFor(() -> id.equals(HomeService.str(server.user("1"), "registrationID")));
    }

    @Test
    public void messagesListTheUsersEventsAndOpenTheDetailTheTitleNames() {
        // Each row holds the message title, the id it carries, the detail activity the title
        // should open, and the extra name under which that id must arrive.
        Object[][] events = {
                {"社区公告：小区停水通知", "N1", NoticeDetailActivity.class, "newsid"},
                {"报修处理中", "11", RepairDetailActivity.class, "repairid"},
                {"投诉处理完成", "12", ComplainDetailActivity.class, "complainid"},
                {"保洁人员已分派", "BJ1", HomeCleanDetailActivity.class, "orderid"},
                {"洗车小哥已接单", "XC1", WashCarOrderDetailActivity.class, "orderid"},
                {"物业缴费成功", "WY900", PropertyDetailActivity.class, "orderid"}};
        for (Object[] e : events) server.addMessage("13800000001", (String) e[0], "…", (String) e[1]);
        // A message for another user must not be listed, which the count check below enforces.
        server.addMessage("13800000002", "社区公告：别人的消息", "…", "N2");
        MainActivity main = loginAs("13800000001", "123456");
        click(main, R.id.radio_msg);
        ListView list = main.findViewById(R.id.msg_lv);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(events.length, list.getAdapter().getCount());
        for (int i = 0; i < events.length; i++) {
            // Rows are matched by title, not by position, so the test does not depend on the order
            // in which the server or the adapter returns them.
            String title = ((Map<?, ?>) list.getAdapter().getItem(i)).get("title").toString();
            for (Object[] e : events) {
                if (!e[0].equals(title)) continue;
                list.performItemClick(null, i, i);
                Intent opened = waitForStart(main);
                assertEquals(((Class<?>) e[2]).getName(), opened.getComponent().getClassName());
                assertEquals(e[1], opened.getStringExtra((String) e[3]));
            }
        }
    }

    private Intent waitForStart(Activity from) {
        // Unlike next, this waits for the start and returns the intent without launching the
        // activity.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void mineShowsThePhoneWithoutANicknameTheServersAvatarUpdatesTheCoinsAndOpensEachEntry() {
        // The avatar is set before login so that the login answer carries it; the coin change made
        // after login can only reach SpManager through the Mine tab's own refresh.
        server.user("2").addProperty("userimg", HomeService.BASE + "/HomeService/images/guide_1.png");
        MainActivity main = loginAs("13800000002", "123456");
        server.user("2").addProperty("coin", "7");
        click(main, R.id.radio_mine);
        waitFor(() -> "7".equals(sp().getCoin()));
        assertEquals("13800000002", text(main, R.id.username_tv));
        ImageView avatar = main.findViewById(R.id.avatar_iv);
        // Waiting for a bitmap 360 pixels wide tells the downloaded avatar apart from whatever
        // drawable the view held before.
        waitFor(() -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 360);
        assertFalse(((BitmapDrawable) avatar.getDrawable()).getBitmap().isRecycled());
        Object[][] entries = {{R.id.mine_carwash, MyWashCarOrderActivity.class}, {R.id.mine_cleaning, MyCleaningOrderActivity.class},
                {R.id.mine_shake, MyShakeOrderActivity.class}, {R.id.mine_coin, MyCoinRecordActivity.class},
                {R.id.mine_about, MyAboutActivity.class}, {R.id.mine_agreement, MyAgreementActivity.class},
                {R.id.ib_scan, CaptureActivity.class}, {R.id.userinfo_ll, UserInfoActivity.class}};
        // The entries are looked up inside the first ancestor of userinfo_ll that also holds
        // ib_scan, so a view with the same id elsewhere in MainActivity is not clicked by mistake.
        View mine = main.findViewById(R.id.userinfo_ll);
        while (mine.findViewById(R.id.ib_scan) == null) mine = (View) mine.getParent(); // the Mine page's own header
        for (Object[] e : entries) {
            mine.findViewById((Integer) e[0]).performClick();
            // getNextStartedActivity also removes the intent, so each check sees only the start
            // caused by its own click.
            assertEquals(((Class<?>) e[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void userInfoUploadsTheAvatarSetsNameAndSexSubmitsThemAndLogsOut() throws Exception {
        // Mounted external storage lets the picked picture be saved and uploaded; the next test
        // covers the unmounted case.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = mineTab("13800000002");
        click(main, R.id.userinfo_ll);
        UserInfoActivity info = next(main, UserInfoActivity.class);

        click(info, R.id.rl_nick);
        // Robolectric does not hand results back by itself, so the request intent is kept here and
        // replayed with receiveResult once ModifyActivity has finished.
        Intent modifyIntent = shadowOf(info).getNextStartedActivityForResult().intent;
        ModifyActivity modify = next(info, ModifyActivity.class);
        type(modify, R.id.et_nickname, "Lily");
        click(modify, R.id.btn_commit);
        assertTrue(modify.isFinishing());
        shadowOf(info).receiveResult(modifyIntent, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
        assertEquals("Lily", text(info, R.id.tv_nickname));

        click(info, R.id.rl_sex);
        // The sex choice appears in a PopupWindow, which is reached through the application's
        // latest popup and not through the activity's views.
        popup().getContentView().findViewById(R.id.tv_female).performClick();
        assertEquals("女", text(info, R.id.tv_sex));

        pickFromAlbum(info);
        // The upload runs off the main thread; it is done when SpManager's image name becomes an
        // uploadFiles URL, whose last path segment is the key under which the server stored the
        // file.
        waitFor(() -> sp().getImageFilename().startsWith(HomeService.BASE + "/HomeService/uploadFiles/"));
        String avatar = sp().getImageFilename();
        assertNotNull(server.uploads.get(avatar.substring(avatar.lastIndexOf('/') + 1)));

        click(info, R.id.ib_confirm);
        waitFor(() -> "提交成功".equals(latestToast()));
        JsonObject user = server.user("2");
        assertEquals("Lily", HomeService.str(user, "nickname"));
        assertEquals("女", HomeService.str(user, "sex"));
        assertEquals(avatar, HomeService.str(user, "userimg"));

        // Blanking these locally and restarting shows that the profile now comes back from the
        // server's copy through the relogin at start.
        sp().setNickName("");
        sp().setImageFilename("");
        startApp();
        waitFor(() -> "Lily".equals(sp().getNickName()) && avatar.equals(sp().getImageFilename()));

        // The picked avatar is also kept on external storage as userinfo/use.jpg.
        File cached = new File(Environment.getExternalStorageDirectory(), "userinfo/use.jpg");
        assertTrue(cached.exists());
        // Logging out must finish the page and clear the session fields.
        click(info, R.id.btn_exit);
        assertTrue(info.isFinishing());
        assertFalse(sp().isLogin());
        assertEquals("", sp().getUserName());
        assertEquals("", sp().getUserId());
    }

    private PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Picks a new picture through the avatar row's album entry. */
    private void pickFromAlbum(UserInfoActivity info) throws Exception {
        // A 300 by 200 PNG in the cache directory is the album's answer; it goes back to the
        // activity as a file Uri with RESULT_OK.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(info, R.id.rl_image);
        popup().getContentView().findViewById(R.id.album).performClick();
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    @Test
    public void anAvatarPickedWithoutExternalStorageIsShownAndNotUploaded() throws Exception {
        // With storage unmounted the picked image still replaces the drawable on screen, but
        // nothing may reach server.uploads.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        MainActivity main = mineTab("13800000002");
        click(main, R.id.userinfo_ll);
        UserInfoActivity info = next(main, UserInfoActivity.class);
        Drawable before = ((ImageView) info.findViewById(R.id.iv_image)).getDrawable();
        pickFromAlbum(info);
        assertNotSame(before, ((ImageView) info.findViewById(R.id.iv_image)).getDrawable());
        assertFalse(info.isFinishing());
        assertTrue(server.uploads.isEmpty());
    }

    @Test
    public void updateFromMineSaysLatestWhenTheServerHasNoNewerVersion() {
        // The seeded version record is not newer than the app, so the check answers with the
        // up-to-date notice.
        MainActivity main = mineTab("13800000001");
        click(main, R.id.mine_update);
        latestDialog("您使用的版本已是最新的了哦！");
    }

    @Test
    public void mainsDailyCheckDownloadsTheNewerApkAndInstallsNoPackageUnlikeThisApp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Raising vercode to 2 in the server's systemType 0 record makes the server's version
        // newer than the app's.
        server.find("appVersions", "systemType", "0").addProperty("vercode", "2");
        sp().setGuideShow(true);
        // A last check one full day ago makes MainActivity's daily check due on this start.
        sp().setCheckUpdateTime(System.currentTimeMillis() - 24 * 3600 * 1000L);
        Activity main = startApp();
        Dialog ask = latestDialog(string(R.string.update_alert));
        ask.findViewById(R.id.confirm).performClick();
        // Confirming replaces the question with a progress dialog, which closes when the download
        // ends.
        Dialog download = ShadowDialog.getLatestDialog();
        assertEquals("正在更新", text(download, R.id.dialog_title));
        waitFor(() -> !download.isShowing());
        // the replacement serves a placeholder, not a package signed as this app: it is neither opened nor kept
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "download/intelliproperty_v2.apk").exists());
        // The update path leaves the guide flag as it was.
        assertTrue(sp().isGuideShow());
    }

    @Test
    public void aboutAndAgreementsShowTheVersionAndTheTwoTexts() {
        MainActivity main = mineTab("13800000001");
        click(main, R.id.mine_about);
        assertEquals("版本 1.0", text(next(main, MyAboutActivity.class), R.id.tv_version));
        click(main, R.id.mine_agreement);
        MyAgreementActivity agreements = next(main, MyAgreementActivity.class);
        assertTrue(text(agreements, R.id.tv_content).startsWith("智慧社区服务条例"));
        // A single page holds both texts, and btn_instruct swaps its content from the agreement to
        // the instructions.
        click(agreements, R.id.btn_instruct);
        assertTrue(text(agreements, R.id.tv_content).startsWith("使用说明"));
    }

    @Test
    public void inviteOffersWeChatAndItsMomentsAndStaysOnMineAfterTheShare() {
        MainActivity main = mineTab("13800000001");
        click(main, R.id.mine_invite);
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        // Invite shows an AlertDialog listing exactly the two WeChat targets in this order, so
        // index 1 below is WEIXIN_CIRCLE.
        assertArrayEquals(new Object[]{SHARE_MEDIA.WEIXIN.toString(), SHARE_MEDIA.WEIXIN_CIRCLE.toString()}, shadowOf(board).getItems());
        shadowOf(board).clickOnItem(1);
        assertFalse(board.isShowing());
        assertFalse(main.isFinishing());
        // After the share nothing is started and MainActivity stays open.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aTappedPushNotificationOpensTheDetailOfItsCategory() {
        Application app = RuntimeEnvironment.getApplication();
        // Each row holds the category sent, the key that carries the id inside the push extra, the
        // expected detail activity and the extra name it must receive; for categories 3 and 4 the
        // id is sent as orderid but arrives as repairid or complainid.
        Object[][] pushes = {{"0", "newsid", NoticeDetailActivity.class, "newsid"},
                {"1", "orderid", WashCarOrderDetailActivity.class, "orderid"},
                {"2", "orderid", HomeCleanDetailActivity.class, "orderid"},
                {"3", "orderid", RepairDetailActivity.class, "repairid"},
                {"4", "orderid", ComplainDetailActivity.class, "complainid"}};
        for (Object[] p : pushes) {
            // The extra JSON holds the category and an id made of X plus the category number, so
            // category 3 sends orderid X3.
            Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName())
                    .putExtra(JPushInterface.EXTRA_EXTRA, "{\"category\":\"" + p[0] + "\",\"" + p[1] + "\":\"X" + p[0] + "\"}");
            app.sendBroadcast(push);
            // idle(0) runs the receiver's queued work on the main looper without moving the clock.
            idle(0);
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(((Class<?>) p[2]).getName(), opened.getComponent().getClassName());
            assertEquals("X" + p[0], opened.getStringExtra((String) p[3]));
            // The detail is started from a receiver, outside any activity, so the intent has to
            // carry FLAG_ACTIVITY_NEW_TASK.
            assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
    }
}
