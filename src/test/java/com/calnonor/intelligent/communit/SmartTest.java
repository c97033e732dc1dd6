/*
 * Drives the smart-life screens end to end under Robolectric against the server: binding a heater
 * by scanning a QR code, showing the heater's readings and raising its alarms, switching heating
 * and setting its target, and listing, switching and naming lamps. Each test logs in and opens a
 * screen through screen or next. It then runs SocketService by hand, since Robolectric only
 * records started services. Every controller built through screen is kept in screens and destroyed
 * after the test, which ends that screen's periodic poll. Every MediaPlayer the app creates is
 * collected in sounds, so the alarm sounds can be counted and their states checked.
 */
package com.calnonor.intelligent.communit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calnonor.intelligent.communit.bean.ZigbeeDeviceInfo;
import com.calnonor.intelligent.communit.thread.JuheWeatherTask;
import com.calnonor.intelliproperty.R;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import replacement.DeviceCalls;
import replacement.HomeService;

/** Smart life: binding a device by its QR code, the water heater and the lamps, through the gateway. */
public class SmartTest extends AppTestBase {
    /**
     * Serial number of the logged-in user's device; the server rows in devicestatus and deviceinfo
     * are looked up by it as solarSn.
     */
    private static final String SN = "SN20160001";
    /**
     * Readings of a healthy device, which the heater screen is expected to show, for example
     * waterTemperature 42 as tv_water_temp and waterGage 0.36 as "(0.36mpa)". Tests copy it into a
     * HashMap before changing a value, because Map.of gives an unmodifiable map.
     */
    private static final Map<String, String> NORMAL = Map.of("waterTemperature", "42", "waterGage", "0.36",
            "outsideTemperature", "26", "outsideHumidity", "55", "insideTemperature", "24", "insideHumidity", "48",
            "illuminance", "3200", "pm", "75");
    /**
     * Every MediaPlayer created during the test, in creation order, filled by the create listener
     * set in devices.
     */
    private final List<MediaPlayer> sounds = new ArrayList<>();
    /**
     * Controllers opened through screen, each paused, stopped and destroyed by leave.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void devices() throws Exception {
        // Gives every media source a 300 ms duration and no preparation delay, so an alarm sound
        // can be prepared and started at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(player));
        // Clears the static weather bitmap, so the weather wait only passes once a bitmap has been
        // set during the current test.
        JuheWeatherTask.weatherBitmap = null;
    }

    /** Robolectric only records started services: run SocketService as the system would. */
    private void runSocketService() {
        Intent intent;
        // Consumes started-service intents in order and drops any that is not for SocketService,
        // until the SocketService one is found.
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(SocketService.class.getName()));
        // Creates the service with the intent it was started with and delivers one start command,
        // as the system would after startService.
        Robolectric.buildService(SocketService.class, intent).create().startCommand(0, 1);
    }

    /** The screen that from started; it is left (destroyed) after the test, so that its 30 s poll stops. */
    private <T extends Activity> ActivityController<T> screen(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // The activity is only built here, not created, so each caller chooses setup() or runs the
        // lifecycle steps itself.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        // Recorded before any lifecycle step, so leave destroys it even when the test fails later
        // on.
        screens.add(controller);
        return controller;
    }

    @After
    public void leave() {
        // Pausing, stopping and destroying every opened screen ends its timers, so no poll from
        // one test runs on into the next.
        for (ActivityController<?> controller : screens) controller.pause().stop().destroy();
    }

    private SmartHeaterActivity heater(MainActivity main) {
        click(main, R.id.ll_smart_heater);
        // setup runs the whole lifecycle up to resume; the SocketService that the screen starts is
        // then run by hand.
        SmartHeaterActivity heater = screen(main, SmartHeaterActivity.class).setup().get();
        runSocketService();
        return heater;
    }

    private Dialog bindDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns the latest dialog only while it shows and has a confirm button, otherwise null,
        // so waitFor can poll on it.
        return d != null && d.isShowing() && d.findViewById(R.id.confirm) != null ? d : null;
    }

    private static View shown(View v, int id) {
        // Searches depth-first and returns the first view that has the id and is shown, so a
        // hidden view with the same id is passed over; returns null when no view matches.
        if (v.getId() == id && v.isShown()) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    private String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private String column(String table, String key, String value, String column) {
        // The column's value, as a string, in the first row of the table whose key column equals
        // value.
        return HomeService.str(server.find(table, key, value), column);
    }

    private int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /** A 640x480 NV21 preview frame (the camera shadow's preview size) that shows a QR code of text. */
    private static byte[] frame(String text) throws Exception {
        int w = 640;
        // NV21 layout: a Y plane of 640 * 480 = 307200 bytes followed by interleaved chroma of
        // half that size, 460800 bytes in all.
        byte[] yuv = new byte[w * 480 * 3 / 2];
        // Chroma 128 is neutral; the next fill sets the whole Y plane to 255, so the frame starts
        // out white.
        Arrays.fill(yuv, (byte) 128);
        Arrays.fill(yuv, 0, w * 480, (byte) 255);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                // The 300x300 code is centred, since (640 - 300) / 2 = 170 and (480 - 300) / 2 =
                // 90, and each dark module sets luma 0.
                if (code.get(x, y)) yuv[(y + 90) * w + x + 170] = 0;
            }
        }
        return yuv;
    }

    @Test
    public void aNewUserBindsTheDeviceByScanningItsQrCode() throws Exception {
        // This user has no bound device, so both smart screens open with the bind dialog.
        MainActivity main = loginAs("13800000002", "123456");
        click(main, R.id.tv_show_all);
        SmartLifeActivity life = next(main, SmartLifeActivity.class);
        click(life, R.id.ll_smart_switch);
        SmartLampActivity lamps = next(life, SmartLampActivity.class);
        waitFor(() -> bindDialog() != null);
        // Cancelling the bind dialog closes the lamp screen.
        bindDialog().findViewById(R.id.cancel).performClick();
        assertTrue(lamps.isFinishing());

        SmartHeaterActivity heater = heater(main);
        waitFor(() -> bindDialog() != null);
        // Confirming it closes the heater screen and opens the QR scanner.
        bindDialog().findViewById(R.id.confirm).performClick();
        assertTrue(heater.isFinishing());
        CaptureActivity capture = next(heater, CaptureActivity.class);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) capture.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        // The fake surface holder does not call its callbacks by itself, so surfaceCreated is
        // called on each one to start the camera preview. The list is copied first, so a callback
        // that adds or removes itself does not disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) callback.surfaceCreated(holder);
        // a code that names no device is refused, and the preview scans on
        shadowOf(capture.camera).invokePreviewCallback(frame("https://example.org/coupon/42"));
        waitFor(() -> "设备绑定失败，请重新扫描".equals(latestToast()));
        assertFalse(capture.isFinishing());
        // A code that is a serial number binds that device to the user's phone number in
        // bindingphoneinfo and closes the scanner.
        shadowOf(capture.camera).invokePreviewCallback(frame("SN20160002"));
        waitFor(capture::isFinishing);
        assertEquals("SN20160002", column("bindingphoneinfo", "phoneNumber", "13800000002", "solarSn"));

        // the next visit finds the device and its readings
        SmartHeaterActivity again = heater(main);
        // The second visit shows the data of SN20160002, whose water temperature is expected as
        // 38, and the serial is now kept in the preferences.
        waitFor(() -> text(again, R.id.tv_water_temp).equals("38"));
        assertEquals("SN20160002", sp().getSolarSn());

        // Mine's scan button opens the same screen
        click(main, R.id.radio_mine);
        // Picks the scan button that is visible on the Mine tab.
        shown(main.getWindow().getDecorView(), R.id.ib_scan).performClick();
        next(main, CaptureActivity.class);
    }

    @Test
    public void theHeaterShowsReadingsTotalsWeatherAndAlarms() {
        MainActivity main = loginAs("13800000001", "123456");
        // The city is set before the screen opens, so the weather is fetched for it.
        sp().setCity("石家庄");
        // Timer threads alive before the heater opens; at the end of the test no Timer thread may
        // remain beyond these.
        Set<Thread> timers = timers();
        SmartHeaterActivity heater = heater(main);
        waitFor(() -> text(heater, R.id.tv_water_temp).equals("42"));
        assertEquals("室温 24°", text(heater, R.id.tv_indoor_temp));
        assertEquals("湿度 48%", text(heater, R.id.tv_indoor_humi));
        assertEquals("26°", text(heater, R.id.tv_outdoor_temp));
        assertEquals("55%", text(heater, R.id.tv_outdoor_humi));
        assertEquals(string(R.string.fit), text(heater, R.id.tv_outdoor_humi_des));
        assertEquals("75", text(heater, R.id.tv_outdoor_pm));
        assertEquals(string(R.string.pm_level2), text(heater, R.id.tv_outdoor_pm_des));
        assertEquals("3200", text(heater, R.id.tv_outdoor_light));
        assertEquals("(0.36mpa)", text(heater, R.id.tv_water_gage));
        // No warning icon and no sound while the readings are normal.
        assertEquals(View.GONE, visibility(heater, R.id.iv_warning));
        assertTrue(sounds.isEmpty());
        // The electricity and charge totals are awaited on their own, since they are not yet there
        // when the readings first show.
        waitFor(() -> text(heater, R.id.tv_elec).contains("126.50°") && text(heater, R.id.tv_charge).contains("¥88.55"));
        ImageView weather = heater.findViewById(R.id.iv_weather);
        // Passes only when the task has set its static bitmap and the image view shows that same
        // Bitmap object.
        waitFor(() -> JuheWeatherTask.weatherBitmap != null && weather.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) weather.getDrawable()).getBitmap() == JuheWeatherTask.weatherBitmap);

        // the device reports a failed water sensor and a pressure over the alarm: the next 30 s poll shows both
        Map<String, String> reading = new java.util.HashMap<>(NORMAL);
        // A pressure of 0.95 is over the alarm, and sensorType 1 marks the water sensor as failed.
        reading.put("waterGage", "0.95");
        reading.put("sensorType", "1");
        DeviceCalls.report(server, SN, reading);
        // Sends the poll's message at once instead of waiting 30 s for the timer.
        heater.handler.sendEmptyMessage(R.id.msg_data_collection_start);
        waitFor(() -> visibility(heater, R.id.iv_no_data) == View.VISIBLE);
        assertEquals(View.GONE, visibility(heater, R.id.ll_data));
        assertEquals(View.VISIBLE, visibility(heater, R.id.iv_warning));
        assertEquals("(0.95mpa)", text(heater, R.id.tv_water_gage));
        assertEquals(R.drawable.bg_water_gage_warn,
                shadowOf(heater.findViewById(R.id.rl_bg_water_gage).getBackground()).getCreatedFromResId());
        // Exactly one MediaPlayer has been created, and it is playing the alarm.
        assertEquals(1, sounds.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sounds.get(0)).getState());

        // the next poll sounds the alarm anew and releases the earlier sound
        heater.handler.sendEmptyMessage(R.id.msg_data_collection_start);
        // The same alarm readings create a new player, and the first player ends up in state END.
        waitFor(() -> sounds.size() == 2);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(sounds.get(0)).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sounds.get(1)).getState());

        // leaving the screen releases the sound and stops the 30 s poll and the hourly weather
        click(heater, R.id.leftBtn);
        assertTrue(heater.isFinishing());
        // The finished heater is the last controller in screens. It is removed before being
        // destroyed here, so leave does not destroy it a second time.
        screens.remove(screens.size() - 1).pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(sounds.get(1)).getState());
        // Waits until every live Timer thread is one that was alive before the heater opened, so
        // the screen's timers have stopped.
        waitFor(() -> timers.containsAll(timers()));
    }

    /** The live threads of java.util.Timer. */
    private static Set<Thread> timers() {
        Set<Thread> timers = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its threads "Timer-" followed by a number, so the name prefix
            // selects them.
            if (t.getName().startsWith("Timer-")) timers.add(t);
        }
        return timers;
    }

    @Test
    public void theSwitchAndTheBarHeatTheWaterThroughTheGateway() {
        SmartHeaterActivity heater = heater(loginAs("13800000001", "123456"));
        waitFor(() -> text(heater, R.id.tv_water_temp).equals("42"));
        SeekBar bar = heater.findViewById(R.id.sb_temp_set);
        // Progress 15 is sent as a target of 50, so the target is progress + 35 degrees.
        bar.setProgress(15);
        click(heater, R.id.ib_switch);
        waitFor(() -> string(R.string.toast_heating_on).equals(latestToast()));
        // heatingStatus is stored as 10 when heating is switched on and as 0 when it is switched
        // off.
        assertEquals("10", column("devicestatus", "solarSn", SN, "heatingStatus"));
        assertEquals("50", column("devicestatus", "solarSn", SN, "heatingTemperature"));
        assertEquals(View.VISIBLE, visibility(heater, R.id.pb_heating_anim));
        assertEquals(R.drawable.off, shadowOf(((ImageView) heater.findViewById(R.id.ib_switch)).getDrawable()).getCreatedFromResId());

        // Moves the clock on by a second before each new command; a tap sooner than that gets the
        // click-delay toast, as the refusal test shows.
        idle(1000);
        bar.setProgress(25);
        // setProgress alone sends nothing. The listener's onStopTrackingTouch sends the target,
        // here 25 + 35 = 60.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        waitFor(() -> "60".equals(column("devicestatus", "solarSn", SN, "heatingTemperature")));

        idle(1000);
        click(heater, R.id.ib_switch);
        waitFor(() -> string(R.string.toast_heating_off).equals(latestToast()));
        assertEquals("0", column("devicestatus", "solarSn", SN, "heatingStatus"));
        assertEquals(View.INVISIBLE, visibility(heater, R.id.pb_heating_anim));
        assertFalse(sp().isHeaterOn());
    }

    @Test
    public void theHeaterRefusesWithoutDataOnADoubleTapOfflineAndBelowTheWaterTemperature() {
        Map<String, String> failed = new java.util.HashMap<>(NORMAL);
        failed.put("sensorType", "1");
        // Reported before login, so the screen's first load already finds the failed sensor.
        DeviceCalls.report(server, SN, failed);
        SmartHeaterActivity heater = heater(loginAs("13800000001", "123456"));
        waitFor(() -> visibility(heater, R.id.iv_no_data) == View.VISIBLE);
        click(heater, R.id.ib_switch);
        // Without water data the switch is refused synchronously, so the toast is asserted without
        // waiting.
        assertEquals(string(R.string.toast_water_temp_no_data), latestToast());

        DeviceCalls.report(server, SN, NORMAL);
        heater.handler.sendEmptyMessage(R.id.msg_data_collection_start);
        waitFor(() -> visibility(heater, R.id.ll_data) == View.VISIBLE);
        SeekBar bar = heater.findViewById(R.id.sb_temp_set);
        // A touch on the bar while heating is off is consumed and refused with a toast.
        assertTrue(bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
        assertEquals("请先开启加热模式", latestToast());

        // the gateway offline: refused, and the heater's state stays as it was
        JsonObject device = server.find("deviceinfo", "solarSn", SN);
        // The gateway is marked offline in the server row itself, so the next command sees it.
        device.addProperty("connectStatus", "0");
        idle(1000);
        click(heater, R.id.ib_switch);
        waitFor(() -> string(R.string.toast_heater_connect_error).equals(latestToast()));
        assertFalse(sp().isHeaterOn());
        click(heater, R.id.ib_switch);
        // A second tap without moving the clock on is refused by the click delay.
        assertEquals(string(R.string.toast_click_delay), latestToast());

        device.addProperty("connectStatus", "1");
        // The clock moves on a second before the next tap, so the click delay has passed.
        idle(1000);
        click(heater, R.id.ib_switch);
        waitFor(() -> string(R.string.toast_heating_on).equals(latestToast()));
        assertEquals("10", column("devicestatus", "solarSn", SN, "heatingStatus"));

        // offline again, a moved bar is refused and the heater stays on
        device.addProperty("connectStatus", "0");
        idle(1000);
        // Finishing a drag while the gateway is offline is refused, and heating stays on in the
        // preferences.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        waitFor(() -> string(R.string.toast_heater_connect_error).equals(latestToast()));
        assertTrue(sp().isHeaterOn());

        // a target below the water temperature snaps back to one degree above it
        bar.setProgress(3);
        assertEquals(string(R.string.toast_heating_temp_low), latestToast());
        // The water is at 42, so the lowest target allowed is 43, which is progress 43 - 35 = 8.
        // Progress 3, or 38 degrees, is below that, so the bar is moved back and a toast is shown.
        assertEquals(42 + 1 - 35, bar.getProgress());
    }

    private int position(ListView list, String address) {
        // Linear search of the adapter by ZigBee address; fails the test when no lamp has that
        // address.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ZigbeeDeviceInfo) list.getAdapter().getItem(i)).getAddress().equals(address)) return i;
        }
        throw new AssertionError("no lamp " + address);
    }

    private View row(ListView list, String address) {
        // Builds a fresh row view for the lamp's position, so its buttons can be clicked without
        // laying out the list.
        return list.getAdapter().getView(position(list, address), null, list);
    }

    @Test
    public void lampsAreListedSwitchedAndNamedThroughTheGateway() {
        MainActivity main = loginAs("13800000001", "123456");
        click(main, R.id.tv_show_all);
        SmartLifeActivity life = next(main, SmartLifeActivity.class);
        click(life, R.id.ll_smart_switch);
        // Created but not started yet, so the service runs between onCreate and onStart.
        ActivityController<SmartLampActivity> controller = screen(life, SmartLampActivity.class).create();
        runSocketService(); // on a device the started service runs before the screen's next message
        SmartLampActivity lamps = controller.start().postCreate(null).resume().visible().get();
        ListView list = lamps.findViewById(R.id.lv_smart_lamp);
        // The gateway reports two lamps before any new lamp joins.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // a lamp that joins the network comes from the gateway's reports
        DeviceCalls.pairLamp(server, SN, "0x5E6F");
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("0x5E6F", ((TextView) row(list, "0x5E6F").findViewById(R.id.tv_device_address)).getText().toString());

        row(list, "0x1A2B").findViewById(R.id.iv_lamp_switch1).performClick();
        waitFor(() -> "0".equals(column("zigbeedeviceinfo", "address", "0x1A2B", "status")));
        // The switch reaches the server row first and the adapter item after it, and both are
        // awaited in that order.
        waitFor(() -> ((ZigbeeDeviceInfo) list.getAdapter().getItem(position(list, "0x1A2B"))).getStatus() == 0);

        row(list, "0x3C4D").findViewById(R.id.btn_bound).performClick();
        // The naming button starts RoomTypeActivity for a result. The test launches that screen
        // with the same intent and passes its result back through receiveResult.
        ShadowActivity.IntentForResult request = shadowOf(lamps).getNextStartedActivityForResult();
        RoomTypeActivity rooms = launch(RoomTypeActivity.class, request.intent);
        // Picking the kitchen entry closes the room screen with a result that names the lamp.
        click(rooms, R.id.tv_kitchen_big);
        assertTrue(rooms.isFinishing());
        shadowOf(lamps).receiveResult(request.intent, shadowOf(rooms).getResultCode(), shadowOf(rooms).getResultIntent());
        waitFor(() -> "厨房".equals(column("zigbeedeviceinfo", "address", "0x3C4D", "name")));
        View named = row(list, "0x3C4D");
        assertEquals(View.VISIBLE, named.findViewById(R.id.ll_has_bound).getVisibility());
        assertEquals("厨房", ((TextView) named.findViewById(R.id.tv_device_name)).getText().toString());

        // the gateway offline: the switch is refused
        server.find("deviceinfo", "solarSn", SN).addProperty("connectStatus", "0");
        row(list, "0x3C4D").findViewById(R.id.iv_lamp_switch1).performClick();
        waitFor(() -> string(R.string.toast_heater_connect_error).equals(latestToast()));
        // While offline the lamp's server status stays 0.
        assertEquals("0", column("zigbeedeviceinfo", "address", "0x3C4D", "status"));

        // a check that finds no device row switches nothing
        server.route("/CalnoNorServlet/Search", ex -> HomeService.sendJson(ex, HomeService.reply("0", null)));
        for (String address : new String[] {"0x1A2B", "0x3C4D"}) {
            row(list, address).findViewById(R.id.iv_lamp_switch0).performClick();
            row(list, address).findViewById(R.id.iv_lamp_switch1).performClick();
        }
        // Waits until every dialog the clicks opened has closed before the status is checked.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertEquals(0, ((ZigbeeDeviceInfo) list.getAdapter().getItem(position(list, "0x3C4D"))).getStatus());
    }
}
