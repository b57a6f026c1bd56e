/*
 * Drives the fuel-record list (Act_Gasoline) and its add screen (Act_SubmitOil) under Robolectric
 * against ZjjkServer, checking what the driver sees and what reaches the server. Every test starts
 * from the @Before state: a logged-in driver holding truck C001, with empty oil and request_cache
 * tables. The helpers run in a fixed order: openSubmit starts the add screen from the shared list
 * field, fill and takePhoto complete the form, and backToList feeds the add screen's result back
 * into that same list, so openSubmit must come before backToList. keepFailedRecord uses this chain
 * to leave one failed send in the request cache, which the last two tests replay from the banner
 * or from the next submit.
 */
package com.garlerel.zjjk.activity;

import static com.garlerel.zjjk.ScreenTests.waitUntil;
import static com.garlerel.zjjk.activity.NoteJobsTest.idle;
import static com.garlerel.zjjk.activity.NoteJobsTest.latestDialogList;
import static com.garlerel.zjjk.activity.NoteJobsTest.pick;
import static com.garlerel.zjjk.activity.NoteJobsTest.tap;
import static com.garlerel.zjjk.activity.NoteJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garlerel.stubs.server.ZjjkServer;
import com.garlerel.zjjk.R;
import com.garlerel.zjjk.ScreenTests;
import com.garlerel.zjjk.bean.Oil;
import com.garlerel.zjjk.bean.RequestCache;
import com.garlerel.zjjk.db.DBHelper;
import com.garlerel.zjjk.db.OilTable;
import com.garlerel.zjjk.db.RequestCacheTable;
import com.garlerel.zjjk.util.SPTransitionUtil;
import com.garlerel.zjjk.util.SPUserUtil;
import com.garlerel.zjjk.view.QueRenDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Issue 13, jobs 5-7: fuel records of the held truck. */
@RunWith(RobolectricTestRunner.class)
public class OilJobsTest {

    /**
     * The list screen is built once per test, either directly or by openSubmit, and reused so that
     * results from the add screen land on the same instance.
     */
    private Act_Gasoline gasoline;

    @Before
    public void driverHoldingTruckC001() throws Exception {
        // Starting the server and then resetting it clears requests recorded and failures queued
        // by earlier tests; the assertions that count addOil records depend on that.
        ZjjkServer.start();
        ZjjkServer.reset();
        SPUserUtil.setEnterpriseId("1001");
        SPUserUtil.setUserName("driver1");
        // The session id comes from a real login request to ZjjkServer, so the screens' later
        // requests carry a session the server accepts.
        SPUserUtil.setSessionId(login());
        SPUserUtil.setDriverId("D001");
        SPUserUtil.setPersonName("张师傅");
        SPTransitionUtil.setTransitionId("T1");
        SPTransitionUtil.setCurTruckId("C001");
        SPTransitionUtil.setCurPlateNum("浙A12345");
        // The meet mileage is what the add screen prefills as the odometer reading, as the second
        // test checks.
        SPTransitionUtil.setMeetMileage("12345.0");
        // The DB helper is closed before the deletes, and both tables are emptied, so rows from an
        // earlier test cannot add list entries or pending records.
        DBHelper.getInstance().close();
        DBHelper.getInstance().delete("oil", null, null);
        DBHelper.getInstance().delete("request_cache", null, null);
    }

    private static String login() throws Exception {
        // Posts to the login action as a form: setDoOutput makes the connection send a body, and
        // the JSON credentials are URL-encoded into a single params field.
        HttpURLConnection c = (HttpURLConnection) new URL(ZjjkServer.BASE_URL + "/action/login").openConnection();
        c.setDoOutput(true);
        String params = "{\"enterpriseId\":\"1001\",\"userName\":\"driver1\",\"password\":\"123456\"}";
        c.getOutputStream().write(("params=" + URLEncoder.encode(params, "utf-8")).getBytes(StandardCharsets.UTF_8));
        // Reading the input stream sends the request; the session id is taken from data.sessionId
        // of the JSON reply.
        return JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getJSONObject("data").getString("sessionId");
    }

    /**
     * distance is an odometer reading, not a trip length: the list derives each trip from
     * consecutive readings of the same truck. addDate is the current time, so the record added
     * last is the newest.
     */
    private static Oil oil(String truckId, double distance, double litres, double price) {
        Oil o = new Oil();
        o.truckId = truckId;
        o.addDate = System.currentTimeMillis();
        o.gasStation = "港城路加油站";
        o.distance = distance;
        o.gasType = "0#柴油";
        o.gasLitre = litres;
        o.price = price;
        o.driverName = "张师傅";
        return o;
    }

    /** From the list's add button: the screen locates, the driver picks the second place offered. */
    private Act_SubmitOil openSubmit() {
        // Reuses the list if one is open, so a second add in the same test returns to the list
        // that already holds the first record.
        gasoline = gasoline != null ? gasoline : Robolectric.buildActivity(Act_Gasoline.class).setup().get();
        tap(gasoline, R.id.right_btn);
        // Peeking leaves the started intent queued; backToList later takes it with
        // getNextStartedActivityForResult to answer the list's request.
        Intent intent = shadowOf(gasoline).peekNextStartedActivityForResult().intent;
        Act_SubmitOil submit = Robolectric.buildActivity(Act_SubmitOil.class, intent).setup().get();
        idle();
        // Submit stays disabled until a place is chosen from the location dialog. The entry at
        // index 1 is picked, after which the second test finds submit enabled and the station
        // field filled.
        assertFalse(submit.findViewById(R.id.submit_btn).isEnabled());
        pick(latestDialogList(), 1);
        return submit;
    }

    /** Plays the camera app: writes a JPEG where EXTRA_OUTPUT asks. */
    private static void takePhoto(Act_SubmitOil submit) {
        // The media scanner hook is set up before the capture starts; camera then answers the
        // capture request with a solid black picture.
        ScreenTests.mediaScanner();
        tap(submit, R.id.cameraIV);
        ScreenTests.camera(submit, 0xff000000);
    }

    /**
     * Empty strings are allowed here and leave the form incomplete, which the second test uses for
     * the price.
     */
    private static void fill(Act_SubmitOil submit, String litres, String price) {
        ((TextView) submit.findViewById(R.id.lcount_et)).setText(litres);
        ((TextView) submit.findViewById(R.id.price_et)).setText(price);
    }

    /** The screen's result, handed back to the list as Android would. */
    private void backToList(Act_SubmitOil submit) {
        // The add screen must already have finished itself; its result code and data are then
        // delivered to the list's pending request, as happens on return in Android.
        assertTrue(submit.isFinishing());
        shadowOf(gasoline).receiveResult(shadowOf(gasoline).getNextStartedActivityForResult().intent,
                shadowOf(submit).getResultCode(), shadowOf(submit).getResultIntent());
    }

    /** A record whose send fails and that the driver keeps for later. */
    private void keepFailedRecord(String litres) throws Exception {
        Act_SubmitOil submit = openSubmit();
        fill(submit, litres, "7.5");
        takePhoto(submit);
        // Only the next addOil call fails, with code -5, so replays later in the same test
        // succeed.
        ZjjkServer.failNext("addOil", -5, "服务器繁忙");
        tap(submit, R.id.submit_btn);
        waitUntil("失败提示", () -> ShadowDialog.getLatestDialog() instanceof QueRenDialog && ShadowDialog.getLatestDialog().isShowing());
        // The first dialog button keeps the record in the request cache instead of dropping it;
        // the toast confirms it was stored, and the screen still finishes with a result for the
        // list.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn1).performClick();
        idle();
        assertEquals("暂存加油记录成功！", ShadowToast.getTextOfLatestToast());
        backToList(submit);
    }

    @Test
    public void listShowsTheHeldTrucksRecordsWithDistancesAndCountsCachedOnes() {
        // There are two readings for C001 and one for C002; the C002 row belongs to another truck
        // and must not be listed.
        OilTable.addOil(oil("C001", 12000.2, 30, 7));
        OilTable.addOil(oil("C002", 50000, 10, 7));
        OilTable.addOil(oil("C001", 12345.6, 40, 7.5));
        // Of two cached requests with ids 6 and 11, the banner counts only one as a pending fuel
        // record, so the other is a different kind of request.
        RequestCacheTable.add(new RequestCache(6, "{}", null, null));
        RequestCacheTable.add(new RequestCache(11, "{}", null, null));

        gasoline = Robolectric.buildActivity(Act_Gasoline.class).setup().get();
        assertEquals("加油记录", text(gasoline, R.id.title_tv));
        assertEquals("当前司机 : 张师傅·浙A12345", text(gasoline, R.id.oilTxt));
        assertEquals(View.VISIBLE, gasoline.findViewById(R.id.right_btn).getVisibility());
        assertEquals("您有1条加油记录未提交，点击提交", text(gasoline, R.id.warningTV));
        ListView list = gasoline.findViewById(R.id.list_oil_record);
        assertEquals(2, list.getAdapter().getCount());
        View newest = list.getAdapter().getView(0, null, list);
        // The trip is the newest reading minus the previous reading of the same truck: 12345.6 −
        // 12000.2 = 345.4 km. The total is 40 L × 7.5 = 300.00.
        assertEquals("行进 345.4km", text(newest, R.id.distance));
        assertEquals("12345.6km", text(newest, R.id.mileageCount));
        assertEquals("300.00", text(newest, R.id.totalAmount));
        // The oldest C001 record has no earlier reading to subtract from, so it shows 0 km.
        assertEquals("行进 0km", text(list.getAdapter().getView(1, null, list), R.id.distance));

        // An empty transition id means no truck is held: the add button is hidden and no records
        // are listed, even though C001 rows exist.
        SPTransitionUtil.setTransitionId("");
        Act_Gasoline noTruck = Robolectric.buildActivity(Act_Gasoline.class).setup().get();
        assertEquals(View.GONE, noTruck.findViewById(R.id.right_btn).getVisibility());
        assertEquals(0, ((ListView) noTruck.findViewById(R.id.list_oil_record)).getAdapter().getCount());
    }

    @Test
    public void addRecordRefusesAnIncompleteFormThenSendsItWithThePhotoAndTheListShowsIt() throws Exception {
        Act_SubmitOil submit = openSubmit();
        // The station is whatever the picked location filled in; it is checked later against the
        // sent params and the list entry.
        String station = text(submit, R.id.gas_station_et);
        assertTrue(submit.findViewById(R.id.submit_btn).isEnabled());
        assertEquals("12345.0", text(submit, R.id.distance_et));
        tap(submit, R.id.gastypeBtn);
        // The entry at index 4 of the gas type dialog gives the type checked next.
        pick(latestDialogList(), 4);
        assertEquals("0#柴油", text(submit, R.id.gastypeBtn));
        // With the price left empty, submit is refused before the photo is checked.
        fill(submit, "40", "");
        tap(submit, R.id.submit_btn);
        assertEquals("信息未填完整", ShadowToast.getTextOfLatestToast());
        fill(submit, "40", "7.5");
        // The total follows the fields as they change: 40 × 7.5 = 300.00, shown with two decimals.
        assertEquals("300.00", text(submit, R.id.totalAmount_et));
        tap(submit, R.id.submit_btn);
        // Complete fields without a photo are still refused.
        assertEquals("请对仪表盘公里数进行拍照", ShadowToast.getTextOfLatestToast());
        File upload = new File(submit.getExternalFilesDir(null), "upload");
        upload.delete();
        upload.createNewFile(); // storage that takes no copy: a file where the upload folder goes
        takePhoto(submit);
        // Removing the blocking file does not bring back the photo that could not be copied: the
        // next submit still asks for one, and nothing has reached the server.
        upload.delete();
        tap(submit, R.id.submit_btn);
        assertEquals("请对仪表盘公里数进行拍照", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ZjjkServer.records("addOil").size());

        // Now that the upload folder can be created again, a new photo is kept and the submit goes
        // through.
        takePhoto(submit);
        tap(submit, R.id.submit_btn);
        waitUntil("the submit", submit::isFinishing);

        assertEquals("新增加油记录成功！", ShadowToast.getTextOfLatestToast());
        ZjjkServer.Record sent = ZjjkServer.records("addOil").get(0);
        assertEquals(station, sent.params.get("gasStation"));
        assertEquals("C001", sent.params.get("truckId"));
        assertEquals("12345.0", sent.params.get("distance"));
        assertEquals("0#柴油", sent.params.get("gasType"));
        // Litres and price are sent as parsed doubles, so "40" becomes "40.0".
        assertEquals("40.0", sent.params.get("gasLitre"));
        assertEquals("7.5", sent.params.get("price"));
        byte[] photo = ZjjkServer.upload(sent.fileIds.get(0)).bytes;
        // The uploaded bytes start with the JPEG start-of-image marker FF D8, so the camera output
        // was sent as a JPEG.
        assertEquals((byte) 0xFF, photo[0]);
        assertEquals((byte) 0xD8, photo[1]);
        backToList(submit);
        ListView list = gasoline.findViewById(R.id.list_oil_record);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("加油站点: " + station, text(list.getAdapter().getView(0, null, list), R.id.gasStation));
    }

    @Test
    public void aKeptRecordIsReplayedFromTheBanner() throws Exception {
        keepFailedRecord("40");
        // The kept record already shows in the list, although the server has received no addOil
        // call.
        assertEquals(1, ((ListView) gasoline.findViewById(R.id.list_oil_record)).getAdapter().getCount());
        assertEquals("您有1条加油记录未提交，点击提交", text(gasoline, R.id.warningTV));
        assertEquals(0, ZjjkServer.records("addOil").size());

        // Tapping the banner sends the cached requests. The replay finishes later, so the test
        // waits until no add-oil request is left in the cache, then idles for the toast and the
        // banner update.
        tap(gasoline, R.id.warningLL);
        waitUntil("the cached records sent", () -> RequestCacheTable.getAddOilRequestCachesCount() == 0);
        idle();

        assertEquals("缓存加油操作提交成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, gasoline.findViewById(R.id.warningLL).getVisibility());
        List<ZjjkServer.Record> sent = ZjjkServer.records("addOil");
        assertEquals(1, sent.size());
        assertEquals("40.0", sent.get(0).params.get("gasLitre"));
        // The replay carries the kept photo as one uploaded file.
        assertEquals(1, sent.get(0).fileIds.size());
    }

    @Test
    public void aKeptRecordIsReplayedBeforeTheNextSubmit() throws Exception {
        keepFailedRecord("40");
        Act_SubmitOil next = openSubmit();
        fill(next, "25", "7.6");
        takePhoto(next);
        // Before sending the new record, the screen first sends the cached one and announces it,
        // and its success, in toasts.
        tap(next, R.id.submit_btn);
        waitUntil("the submit", next::isFinishing);
        assertTrue(ShadowToast.showedToast("检测到您有未提交的缓存加油操作，为您提交！"));
        assertTrue(ShadowToast.showedToast("缓存的加油操作提交成功！"));
        assertEquals("新增加油记录成功！", ShadowToast.getTextOfLatestToast());

        List<ZjjkServer.Record> sent = ZjjkServer.records("addOil");
        // The server got the cached 40 L record first and the new 25 L record second, and the
        // cache is empty afterwards.
        assertEquals(2, sent.size());
        assertEquals("40.0", sent.get(0).params.get("gasLitre"));
        assertEquals("25.0", sent.get(1).params.get("gasLitre"));
        assertEquals(0, RequestCacheTable.getAddOilRequestCachesCount());
        // Back on the list, the banner is hidden and both records are listed.
        backToList(next);
        assertEquals(View.GONE, gasoline.findViewById(R.id.warningLL).getVisibility());
        assertEquals(2, ((ListView) gasoline.findViewById(R.id.list_oil_record)).getAdapter().getCount());
    }
}
