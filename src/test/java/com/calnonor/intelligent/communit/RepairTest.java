/*
 * Exercises the repair and complaint screens end to end: filing forms with album or camera photos,
 * listing records by category, showing details with handler steps and photos, confirming, rating,
 * and handling server refusals. Records are seeded by posting the same dataService request the app
 * sends (call, repair, complaint), then moved along with RepairCalls before a screen opens. refuse
 * and withoutPhotoOrLog swap in server handlers per bizCode, so a test installs them before the
 * screen makes its request. The MediaScanner shadow and the mounted storage set up in device make
 * camera and album files resolve to real files in the storage directory that picture writes.
 */
package com.calnonor.intelligent.communit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calnonor.intelliproperty.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

import replacement.HomeService;
import replacement.RepairCalls;

/**
 * Registers the MediaScanner shadow for every test in this class.
 */
@Config(shadows = RepairTest.MediaScanner.class)
public class RepairTest extends AppTestBase {

    /** The device's media scanner, which a camera intent asks about its file:// output: it keeps that file. */
    @Implements(MediaStore.class)
    public static class MediaScanner {
        @Implementation
        protected static Uri scanFile(ContentResolver resolver, File file) {
            return Uri.fromFile(file);
        }
    }

    /** A phone with a mounted SD card, where the forms keep their photos, and where a file that isn't there decodes to nothing. */
    @Before
    public void device() {
        // Without mounted storage the forms would have nowhere to keep their photos.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowBitmapFactory.setAllowInvalidImageData(false);
    }

    /** A small picture on the device's storage, where the camera or the album leaves it. */
    private static File picture(String name) throws IOException {
        // Overwrites any earlier file of the same name, so several tests can reuse "pick.png".
        File f = new File(Environment.getExternalStorageDirectory(), name);
        try (OutputStream out = new FileOutputStream(f)) {
            // A 40 by 30 pixel PNG at full quality, small but real enough to decode.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** One dataService call as the app sends it; the new record is the table's last row. */
    private JsonObject call(String table, String bizCode, String... kv) throws IOException {
        JsonObject data = new JsonObject(), req = new JsonObject();
        // Arguments are taken as key and value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the missing value.
        for (int i = 0; i < kv.length; i += 2) data.addProperty(kv[i], kv[i + 1]);
        req.addProperty("bizCode", bizCode);
        req.add("data", data);
        // Posts to the running test server over real HTTP; writing to the output stream makes
        // HttpURLConnection send a POST.
        HttpURLConnection c = (HttpURLConnection) new URL(HomeService.BASE + "/HomeService/dataService.html").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("userData=" + URLEncoder.encode(req.toString(), "UTF-8")).getBytes("UTF-8"));
        // A result of "0" in the raw reply is the success answer; any other reply fails the test
        // before the table is read.
        assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("\"result\":\"0\""));
        JsonArray rows = server.table(table);
        // Relies on the handler having appended the new record, so the last row is the one just
        // created.
        return rows.get(rows.size() - 1).getAsJsonObject();
    }

    /** A personal lighting repair of the seeded user, with a served photo unless null. */
    private String repair(String photo) throws IOException {
        // The photo's bytes are served under its name, so a detail screen can download what imgurl
        // refers to.
        if (photo != null) server.uploads.put(photo, Files.readAllBytes(picture(photo).toPath()));
        // Type "0" with BX01 is the personal lighting repair, which the list later shows as
        // "照明维修"; the server's generated repairid is returned.
        return HomeService.str(call("repairs", "2012", "userName", "13800000001", "types", "0", "repairType", "BX01",
                "content", "灯不亮", "imgurl", photo == null ? "" : photo, "contactName", "Neighbour",
                "contactTel", "13800000001"), "repairid");
    }

    /**
     * The complaint counterpart of repair, using the complaint field names and returning the
     * record's id.
     */
    private String complaint(String photo) throws IOException {
        if (photo != null) server.uploads.put(photo, Files.readAllBytes(picture(photo).toPath()));
        return HomeService.str(call("complaints", "2022", "userName", "13800000001", "infoType", "物业服务",
                "content", "垃圾没人收", "imgurl", photo == null ? "" : photo, "contacts", "Neighbour",
                "contactsTel", "13800000001"), "id");
    }

    private static PopupWindow popup() {
        // The last popup shown anywhere in the application, not necessarily one belonging to the
        // current activity.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Clicks a view of the popup window shown last. */
    private void pick(int id) {
        popup().getContentView().findViewById(id).performClick();
        // Idling the main looper runs the work the click posted before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Adds the picture that the album hands back as uri. */
    private void album(Activity form, Uri uri) {
        // The camera button opens the photo-source popup; choosing the album starts an activity
        // for result, which is answered with the given uri as if the user had picked it.
        click(form, R.id.ib_camera);
        pick(R.id.album);
        Intent album = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(album, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** A picture from a document provider, whose uri has no file behind it. */
    private static final Uri DOCUMENT = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");

    /** Answers bizCode with an error, keeping what each refused request sent under key. */
    private List<String> refuse(String bizCode, String key) {
        // A CopyOnWriteArrayList lets the handler append while the test thread reads the list.
        List<String> sent = new CopyOnWriteArrayList<>();
        server.on(bizCode, d -> {
            sent.add(HomeService.str(d, key));
            // Code "9000" with no data is the refusal; the sent value has already been recorded.
            return HomeService.reply("9000", null);
        });
        return sent;
    }

    /** Drops the record's photo field and answers its detail with a log list that isn't a JSON array. */
    private Function<JsonObject, JsonObject> withoutPhotoOrLog(JsonObject record) {
        // The photo field is removed from the stored record itself, so every later read of it
        // lacks imgurl too.
        record.remove("imgurl");
        return d -> {
            // deepCopy keeps the stored record's own logList intact; the answer's second row
            // carries logList as an empty string.
            JsonObject info = record.deepCopy(), log = new JsonObject();
            info.remove("logList");
            log.addProperty("logList", "");
            return HomeService.ok(HomeService.rows(info, log));
        };
    }

    private void waitForAnswer() {
        // Assumes a dialog has already been shown, since getLatestDialog would otherwise be null;
        // the form's progress dialog closes when the answer arrives.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static View row(ListView lv, int position) {
        return lv.getAdapter().getView(position, null, lv);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A picture with no readable file is refused; the form, refused once, is sent again with its one photo. */
    private void submitTwiceWithOnePhoto(Activity form, List<String> sent) throws IOException {
        // The refused pick must leave no thumbnail, which thumbnail checks after the second,
        // readable pick.
        album(form, DOCUMENT);
        assertEquals("获取图片失败", latestToast());
        album(form, Uri.fromFile(picture("pick.png")));
        thumbnail(form);
        // Both submits are refused, and each waits for the progress dialog to close before the
        // next click.
        for (int i = 0; i < 2; i++) {
            click(form, R.id.btn_submit);
            waitForAnswer();
        }
        assertEquals(2, sent.size());
        // The second submission still names an uploaded photo, so a refusal does not lose the
        // photo or its upload; the name is the failure message.
        assertTrue(sent.get(1), server.uploads.containsKey(sent.get(1)));
    }

    /** The form's one thumbnail, whose picture must still be drawable. */
    private static ViewGroup thumbnail(Activity form) {
        ViewGroup photos = form.findViewById(R.id.ll_photo);
        // Exactly one thumbnail: neither the refused pick nor an earlier submit may add another.
        assertEquals(1, photos.getChildCount());
        ViewGroup thumb = (ViewGroup) photos.getChildAt(0);
        // A recycled bitmap would mean the form released the picture while still showing it.
        assertFalse(((BitmapDrawable) ((ImageView) thumb.getChildAt(0)).getDrawable()).getBitmap().isRecycled());
        return thumb;
    }

    private FacilityRepairActivity repairs() {
        MainActivity main = loginWithHouse();
        click(main, R.id.repair_tv);
        return next(main, FacilityRepairActivity.class);
    }

    private ComplaintActivity complaints() {
        MainActivity main = loginWithHouse();
        click(main, R.id.complaint_tv);
        return next(main, ComplaintActivity.class);
    }

    @Test
    public void aRepairIsReportedWithItsProjectAndAnAlbumPhotoAndListedUnderItsCategory() throws IOException {
        FacilityRepairActivity list = repairs();
        // A user with no repairs sees the no-data panel before adding one.
        waitFor(() -> list.findViewById(R.id.ll_no_data).isShown());
        click(list, R.id.ib_add);
        SubmitRepairActivity form = next(list, SubmitRepairActivity.class);
        // The form loads its data behind a progress dialog, and the contact number is filled in
        // from the login.
        waitForAnswer();
        assertEquals("13800000001", text(form, R.id.tv_phonenum));
        // the form's checks, in its order
        click(form, R.id.btn_submit);
        assertEquals("请选择报修类型", latestToast());
        click(form, R.id.ll_category);
        pick(R.id.tv_public);
        click(form, R.id.btn_submit);
        assertEquals("请选择报修项目", latestToast());
        click(form, R.id.ll_project);
        pick(R.id.tv_elevator);
        assertEquals("电梯维修", text(form, R.id.tv_project));
        click(form, R.id.btn_submit);
        assertEquals("报修内容不能为空", latestToast());
        type(form, R.id.et_description, "3号电梯门关不上");
        // A seven-digit number fails the phone format check.
        type(form, R.id.tv_phonenum, "1380000");
        click(form, R.id.btn_submit);
        assertEquals("电话号码格式错误", latestToast());
        type(form, R.id.tv_phonenum, "13800000001");

        // a photo from the album; its delete icon drops it, then it is picked again
        for (int i = 0; i < 2; i++) {
            album(form, Uri.fromFile(picture("pick.png")));
            View delete = thumbnail(form).getChildAt(1);
            // Only the first round deletes, so the form ends with one photo.
            if (i == 0) delete.performClick();
        }
        // The form copies photos into a home folder on storage; after pick, delete and pick again
        // it holds exactly one file.
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "home").list().length);
        click(form, R.id.btn_submit);
        waitFor(form::isFinishing);
        assertEquals("提交成功", latestToast());

        JsonObject r = server.table("repairs").get(0).getAsJsonObject();
        // The public category is sent as type "1" and the elevator project as BX03.
        assertEquals("1", HomeService.str(r, "types"));
        assertEquals("BX03", HomeService.str(r, "repairType"));
        assertEquals("3号电梯门关不上", HomeService.str(r, "content"));
        assertTrue(server.uploads.containsKey(HomeService.str(r, "imgurl")));
        JsonObject message = server.table("messages").get(0).getAsJsonObject();
        // Filing a repair also writes a message whose orderid is the new repair's id.
        assertEquals(HomeService.str(r, "repairid"), HomeService.str(message, "orderid"));

        click(list, R.id.btn_public);
        ListView pub = list.findViewById(R.id.lv_pub_facility_repair);
        waitFor(() -> pub.getAdapter() != null);
        assertEquals("电梯维修", text(row(pub, 0), R.id.tv_repair_theme));
        assertEquals("已发布", text(row(pub, 0), R.id.tv_repair_status));
        // A just-published public repair offers no confirm-finish row.
        assertEquals(View.GONE, row(pub, 0).findViewById(R.id.rl_confirm_finish).getVisibility());
    }

    @Test
    public void aRepairTakenOnShowsItsHandlerStepsAndPhotoInItsDetail() throws IOException {
        String id = repair("p1.png");
        // Taking a repair gives it a handler, which moves its status to "处理中".
        RepairCalls.takeRepair(server, id, "王师傅", "13900000000");
        FacilityRepairActivity list = repairs();
        ListView pri = list.findViewById(R.id.lv_pri_facility_repair);
        waitFor(() -> pri.getAdapter() != null);
        assertEquals("照明维修", text(row(pri, 0), R.id.tv_repair_theme));
        assertEquals("处理中", text(row(pri, 0), R.id.tv_repair_status));

        pri.performItemClick(row(pri, 0), 0, 0);
        RepairDetailActivity detail = next(list, RepairDetailActivity.class);
        ViewGroup images = detail.findViewById(R.id.ll_image);
        waitFor(() -> images.getChildCount() == 1);
        assertEquals("灯不亮", text(detail, R.id.tv_repair_content));
        assertEquals("【处理人：王师傅  电话：13900000000】", text(detail, R.id.tv_handler_phone3));
        // A taken repair shows the handler step (rl3) but hides rl2.
        assertTrue(detail.findViewById(R.id.rl3).isShown());
        assertEquals(View.GONE, detail.findViewById(R.id.rl2).getVisibility());
    }

    @Test
    public void theOwnerConfirmsATakenRepairDoneAndRatesIt() throws IOException {
        String id = repair(null);
        RepairCalls.takeRepair(server, id, "王师傅", "13900000000");
        FacilityRepairActivity list = repairs();
        ListView pri = list.findViewById(R.id.lv_pri_facility_repair);
        waitFor(() -> pri.getAdapter() != null);
        // The rating row stays hidden until the owner has confirmed the work done.
        assertEquals(View.GONE, row(pri, 0).findViewById(R.id.rl_evaluate).getVisibility());
        row(pri, 0).findViewById(R.id.btn_confirm_finish).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("是否确认完成？", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        dialog.findViewById(R.id.confirm).performClick();
        // The status changes once the confirm request is answered, so the test polls the rebuilt
        // row.
        waitFor(() -> "处理完成".equals(text(row(pri, 0), R.id.tv_repair_status)));
        assertEquals(View.GONE, row(pri, 0).findViewById(R.id.rl_confirm_finish).getVisibility());

        row(pri, 0).findViewById(R.id.btn_evaluate).performClick();
        RepairJudgeActivity judge = next(list, RepairJudgeActivity.class);
        assertEquals("王师傅", text(judge, R.id.tv_repair_processor));
        click(judge, R.id.btn_submit);
        // Submitting with no text is refused before any request is sent.
        assertEquals("评价内容不能为空", latestToast());
        ((RatingBar) judge.findViewById(R.id.rating_judge)).setRating(4);
        type(judge, R.id.et_feel, "修得很快");
        click(judge, R.id.btn_submit);
        waitFor(judge::isFinishing);
        assertEquals("评论成功", latestToast());
        JsonObject r = server.find("repairs", "repairid", id);
        assertEquals("已评价", HomeService.str(r, "status"));
        // The rating is stored as its float text, so 4 becomes "4.0".
        assertEquals("4.0", HomeService.str(r, "stars"));
        // By the time it is rated, the repair's log holds four entries.
        assertEquals(4, r.getAsJsonArray("logList").size());
    }

    @Test
    public void aComplaintIsFiledWithItsTypeAndACameraPhoto() throws IOException {
        ComplaintActivity list = complaints();
        waitFor(() -> list.findViewById(R.id.ll_no_data).isShown());
        click(list, R.id.ib_add);
        CommitComplaintActivity form = next(list, CommitComplaintActivity.class);
        waitForAnswer();
        click(form, R.id.btn_submit);
        assertEquals("请选择投诉类型", latestToast());
        click(form, R.id.ll_com_type);
        pick(R.id.tv_clean_service);
        assertEquals("保洁服务", text(form, R.id.tv_com_type));
        type(form, R.id.et_description, "楼道没有打扫");
        // Clearing the contact field triggers the empty-contact check.
        type(form, R.id.tv_contact, "");
        click(form, R.id.btn_submit);
        assertEquals("联系人不能为空", latestToast());
        type(form, R.id.tv_contact, "张三");

        click(form, R.id.ib_camera);
        pick(R.id.camera);
        ShadowActivity.IntentForResult shot = shadowOf(form).getNextStartedActivityForResult();
        // The form names its own output file; the test writes a picture under that file name in
        // the storage directory where picture puts it.
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picture(new File(output.getPath()).getName());
        // The result carries no data, so the form must use the output uri it chose itself.
        shadowOf(form).receiveResult(shot.intent, Activity.RESULT_OK, null);
        thumbnail(form);
        click(form, R.id.btn_submit);
        waitFor(form::isFinishing);

        JsonObject c = server.table("complaints").get(0).getAsJsonObject();
        assertEquals("保洁服务", HomeService.str(c, "infotype"));
        assertEquals("张三", HomeService.str(c, "contacts"));
        assertTrue(server.uploads.containsKey(HomeService.str(c, "imgurl")));
    }

    @Test
    public void aFinishedComplaintShowsItsHandlerResultAndPhotoInItsDetail() throws IOException {
        String id = complaint("p2.png");
        RepairCalls.takeComplaint(server, id, "李经理", "13900000001");
        // Finishing records the handler's result text, shown later as the fourth detail line.
        RepairCalls.finishComplaint(server, id, "已更换保洁员");
        ComplaintActivity list = complaints();
        ListView lv = list.findViewById(R.id.lv_complaint);
        waitFor(() -> lv.getAdapter() != null);
        assertEquals("物业服务", text(row(lv, 0), R.id.tv_type));
        assertEquals("处理完成", text(row(lv, 0), R.id.tv_status));

        lv.performItemClick(row(lv, 0), 0, 0);
        ComplainDetailActivity detail = next(list, ComplainDetailActivity.class);
        ViewGroup images = detail.findViewById(R.id.ll_image);
        waitFor(() -> images.getChildCount() == 1);
        assertEquals("垃圾没人收", text(detail, R.id.tv_content));
        assertEquals("【处理人：李经理  电话：13900000001】", text(detail, R.id.tv_handler_phone3));
        assertEquals("【处理结果：已更换保洁员】", text(detail, R.id.tv_handler_phone4));
        // A finished complaint shows its rl2 section.
        assertTrue(detail.findViewById(R.id.rl2).isShown());
    }

    @Test
    public void aFinishedComplaintIsRatedFromTheList() throws IOException {
        String id = complaint(null);
        RepairCalls.takeComplaint(server, id, "李经理", "13900000001");
        // With an empty result text the judge screen shows "处理已完成".
        RepairCalls.finishComplaint(server, id, "");
        ComplaintActivity list = complaints();
        ListView lv = list.findViewById(R.id.lv_complaint);
        waitFor(() -> lv.getAdapter() != null);
        row(lv, 0).findViewById(R.id.btn_evaluate).performClick();
        ComplainJudgeActivity judge = next(list, ComplainJudgeActivity.class);
        assertEquals("处理已完成", text(judge, R.id.tv_result));
        ((RatingBar) judge.findViewById(R.id.rating_judge)).setRating(5);
        type(judge, R.id.et_feel, "满意");
        click(judge, R.id.btn_commit);
        waitFor(judge::isFinishing);
        JsonObject c = server.find("complaints", "id", id);
        // The server stores "投诉评价" as the status, while the list shows that state as "已评价".
        assertEquals("投诉评价", HomeService.str(c, "status"));
        assertEquals("5.0", HomeService.str(c, "stars"));

        // A fresh list launch fetches the rated status from the server.
        list = launch(ComplaintActivity.class, null);
        ListView rated = list.findViewById(R.id.lv_complaint);
        waitFor(() -> rated.getAdapter() != null);
        assertEquals("已评价", text(row(rated, 0), R.id.tv_status));
    }

    @Test
    public void aRefusedRepairIsSentAgainWithItsOnePhotoAndItsProjectsAreNeededToPickOne() throws IOException {
        // Every repair submission is refused, and each one's imgurl is kept.
        List<String> sent = refuse("2012", "imgurl");
        FacilityRepairActivity list = repairs();
        click(list, R.id.ib_add);
        SubmitRepairActivity form = next(list, SubmitRepairActivity.class);
        waitForAnswer();
        click(form, R.id.ll_category);
        pick(R.id.tv_personal);
        click(form, R.id.ll_project);
        pick(R.id.tv_light);
        type(form, R.id.et_description, "灯不亮");
        submitTwiceWithOnePhoto(form, sent);
        // A refused form stays open so it can be sent again.
        assertFalse(form.isFinishing());

        // without the project list the picker stays shut
        server.on("5010", d -> HomeService.reply("9000", null));
        click(list, R.id.ib_add);
        SubmitRepairActivity again = next(list, SubmitRepairActivity.class);
        waitForAnswer();
        // Keeping the latest popup lets the test check that clicking the project field opens no
        // new one.
        PopupWindow before = popup();
        click(again, R.id.ll_project);
        assertSame(before, popup());
    }

    @Test
    public void aRefusedComplaintIsSentAgainWithItsOnePhoto() throws IOException {
        List<String> sent = refuse("2022", "imgurl");
        ComplaintActivity list = complaints();
        click(list, R.id.ib_add);
        CommitComplaintActivity form = next(list, CommitComplaintActivity.class);
        waitForAnswer();
        click(form, R.id.ll_com_type);
        pick(R.id.tv_property_service);
        type(form, R.id.et_description, "垃圾没人收");
        submitTwiceWithOnePhoto(form, sent);
    }

    @Test
    public void anUnratedRepairReviewAndAPlainRepairDetailAndARefusedListAreShown() throws IOException {
        String id = repair(null);
        RepairCalls.takeRepair(server, id, "王师傅", "13900000000");
        // This 2013 call for the repair leaves it in a state where its row offers the evaluate
        // button.
        call("repairs", "2013", "userName", "13800000001", "repairid", id);
        FacilityRepairActivity list = repairs();
        ListView pri = list.findViewById(R.id.lv_pri_facility_repair);
        waitFor(() -> pri.getAdapter() != null);
        row(pri, 0).findViewById(R.id.btn_evaluate).performClick();
        RepairJudgeActivity judge = next(list, RepairJudgeActivity.class);
        // No stars are set, so text alone passes the check and the stored rating is "0.0".
        type(judge, R.id.et_feel, "还行");
        click(judge, R.id.btn_submit);
        waitFor(judge::isFinishing);
        assertEquals("0.0", HomeService.str(server.find("repairs", "repairid", id), "stars"));

        // The detail request is answered without a photo field and with a log list that isn't an
        // array; the detail must still show its content and hide the image row.
        server.on("2011", withoutPhotoOrLog(server.find("repairs", "repairid", id)));
        pri.performItemClick(row(pri, 0), 0, 0);
        RepairDetailActivity detail = next(list, RepairDetailActivity.class);
        waitFor(() -> "灯不亮".equals(text(detail, R.id.tv_repair_content)));
        assertEquals(View.GONE, detail.findViewById(R.id.ll_image).getVisibility());

        // The flag is set on the server side when the public list is requested, which the test
        // polls for.
        AtomicBoolean refused = new AtomicBoolean();
        server.on("2010", d -> {
            refused.set(true);
            return HomeService.reply("9000", null);
        });
        click(list, R.id.btn_public);
        waitFor(refused::get);
        // A wall-clock deadline gives the refusal half a second to reach the screen after the
        // request is seen.
        long until = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > until);  // the refusal reaches the screen, which stays
    }

    @Test
    public void aComplaintWithoutPhotoOrLogShowsItsDetail() throws IOException {
        String id = complaint(null);
        // The same stripped answer for the complaint detail request, installed before the list
        // opens.
        server.on("2021", withoutPhotoOrLog(server.find("complaints", "id", id)));
        ComplaintActivity list = complaints();
        ListView lv = list.findViewById(R.id.lv_complaint);
        waitFor(() -> lv.getAdapter() != null);
        lv.performItemClick(row(lv, 0), 0, 0);
        ComplainDetailActivity detail = next(list, ComplainDetailActivity.class);
        waitFor(() -> "垃圾没人收".equals(text(detail, R.id.tv_content)));
        assertEquals(View.GONE, detail.findViewById(R.id.ll_image).getVisibility());
    }
}
