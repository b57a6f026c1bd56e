/*
 * Covers the car hand-over flow against the stub ZjjkServer. A driver picks a free car on
 * Act_MeetCar, takes it over on Act_SubmitCar with place, photo, preview retake and mileage, hands
 * it back from Act_Transitions, and SendLocationService reports positions while the car is held.
 * State is shared through SPTransitionUtil (transition id, plate, truck id), the last car query
 * time in SPRequestUtil and the local CarTable. Several tests change the server directly with
 * RequestHttp calls on a Replies object to act as another phone. Every test starts from a
 * logged-in driver and an empty car table.
 */
package com.garlerel.zjjk.activity;

import static com.garlerel.zjjk.ScreenTests.camera;
import static com.garlerel.zjjk.ScreenTests.photo;
import static com.garlerel.zjjk.ScreenTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garlerel.stubs.server.ZjjkServer;
import com.garlerel.zjjk.R;
import com.garlerel.zjjk.ScreenTests;
import com.garlerel.zjjk.bean.Car;
import com.garlerel.zjjk.db.CarTable;
import com.garlerel.zjjk.db.DBHelper;
import com.garlerel.zjjk.network.Replies;
import com.garlerel.zjjk.network.RequestHttp;
import com.garlerel.zjjk.service.SendLocationService;
import com.garlerel.zjjk.util.SPRequestUtil;
import com.garlerel.zjjk.util.SPTransitionUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FileImageDecoderShadow.class)
public class CarTransitionTest {

    @Before
    public void login() {
        ZjjkServer.start();
        ZjjkServer.reset();
        ScreenTests.loginDriver1();
        DBHelper.getInstance().close();
        CarTable.deleteAllCar();
    }

    @Test
    public void meetCarListsSearchesPicksOnlyAFreeCarSkipsExitsAndFindsAHeldCar() throws Exception {
        Act_MeetCar act = Robolectric.buildActivity(Act_MeetCar.class).setup().get();
        ListView lv = act.findViewById(R.id.meet_car_lv);
        // The stub server lists three cars. Row 0 carries a holder's name in brackets, and
        // clicking it below leaves the button disabled, so only a car without a holder can be
        // picked.
        waitUntil("the cars", () -> lv.getCount() == 3);
        assertEquals("浙A34567[李师傅]", row(lv, 0));
        EditText search = act.findViewById(R.id.ed_search);
        // Lower-case a123 matches 浙A12345, so the filter ignores case and matches inside the
        // plate.
        search.setText("a123");
        assertEquals(1, lv.getCount());
        assertEquals("浙A12345", row(lv, 0));
        act.findViewById(R.id.img_clear).performClick();
        assertEquals(3, lv.getCount());

        Button meet = act.findViewById(R.id.meet_car_btn);
        shadowOf(lv).performItemClick(0);
        assertFalse(meet.isEnabled());
        shadowOf(lv).performItemClick(2);
        // Row 2 is free. The submit intent carries its truck id and its mileage as a double,
        // 12345.0.
        meet.performClick();
        Intent submit = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(Act_SubmitCar.class.getName(), submit.getComponent().getClassName());
        assertEquals("C001", submit.getStringExtra("truckId"));
        assertEquals(12345.0, submit.getDoubleExtra("meetMileage", 0), 0);

        // The first back press only warns with a toast; the second one finishes the screen.
        act.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());
        act.onBackPressed();
        assertTrue(act.isFinishing());

        Act_MeetCar again = Robolectric.buildActivity(Act_MeetCar.class).setup().get();
        again.findViewById(R.id.skip_btn).performClick();
        assertMain(again);

        // taken on another phone: the list shows it as this driver's, and the app goes on
        Replies r = new Replies();
        // acceptCar through RequestHttp registers C002 on the server as this driver's car without
        // using any screen. The first reply's obj is the transition id.
        RequestHttp.acceptCar(r, "C002", "", "20600", photo(new File(act.getCacheDir(), "p.jpeg"), 0xff000000));
        String transitionId = (String) r.next().obj;
        // Clearing the local id makes the phone look as if it holds no car, so the new screen must
        // learn about the held car from the server list.
        SPTransitionUtil.setTransitionId("");
        Act_MeetCar held = Robolectric.buildActivity(Act_MeetCar.class).setup().get();
        waitUntil("the held car", held::isFinishing);
        assertEquals("检测到您已接车，为您跳转到首页", ShadowToast.getTextOfLatestToast());
        assertMain(held);
        // Before it jumps, the screen copies the server's transition id and C002's plate into
        // SPTransitionUtil.
        assertEquals(transitionId, SPTransitionUtil.getTransitionId());
        assertEquals("浙A23456", SPTransitionUtil.getCurPlateNum());
    }

    @Test
    public void transitionsOffersHandBackForTheHeldCarAndCorrectsAStaleHandOver() throws Exception {
        Replies r = new Replies();
        RequestHttp.acceptCar(r, "C001", "", "12400", photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpeg"), 0xff000000));
        // The getCar reply is also consumed, so the local car state and query time are current
        // before the screen opens.
        String transitionId = (String) r.next().obj;
        RequestHttp.getCar(r, 0);
        r.next();

        // Reading the query time before the screen opens lets awaitCarList tell the screen's own
        // fetch apart from the earlier one.
        long asOf = SPRequestUtil.getCarLastQueryTime();
        // opened as the home tile and the logout refusal open it (Frag_HomeTest, Frag_AccountTest)
        Act_Transitions act = Robolectric.buildActivity(Act_Transitions.class).setup().get();
        awaitCarList(act, asOf);
        Button btn = act.findViewById(R.id.meet_car_btn);
        assertEquals("交  车", btn.getText().toString());
        assertTrue(btn.isEnabled());
        // With a car held, the search bar is hidden and the button offers hand-back.
        assertEquals(View.GONE, act.findViewById(R.id.ll_search).getVisibility());
        btn.performClick();
        Intent submit = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals("C001", submit.getStringExtra("truckId"));

        // handed back elsewhere: the server's list corrects this phone
        RequestHttp.returnCar(r, "C001", "", "12500", photo(new File(act.getCacheDir(), "p.jpeg"), 0xff000000), transitionId);
        assertEquals(1, r.next().arg2);
        Act_Transitions stale = Robolectric.buildActivity(Act_Transitions.class).setup().get();
        // A second screen fetches the list and sees that C001 is no longer held. It clears the
        // local transition id, resets the plate to 未接车 and disables the button.
        waitUntil("the hand-over corrected", () -> SPTransitionUtil.getTransitionId().isEmpty());
        Button btn2 = stale.findViewById(R.id.meet_car_btn);
        assertEquals("检测到您的交接车信息过期，已为您更新", ShadowToast.getTextOfLatestToast());
        assertEquals("接  车", btn2.getText().toString());
        assertEquals("未接车", SPTransitionUtil.getCurPlateNum());
        assertFalse(btn2.isEnabled());
    }

    @Test
    public void submitCarTakesOverWithPlacePhotoPreviewAndRetake() throws Exception {
        Act_MeetCar meet = Robolectric.buildActivity(Act_MeetCar.class).setup().get();
        ListView lv = meet.findViewById(R.id.meet_car_lv);
        waitUntil("the cars", () -> lv.getCount() == 3);
        shadowOf(lv).performItemClick(2);
        meet.findViewById(R.id.meet_car_btn).performClick();
        ShadowActivity.IntentForResult toSubmit = shadowOf(meet).getNextStartedActivityForResult();
        // The intent that Act_MeetCar started for result is fed to a real Act_SubmitCar, so the
        // same extras drive it.
        Act_SubmitCar act = Robolectric.buildActivity(Act_SubmitCar.class, toSubmit.intent).setup().get();
        assertEquals("请完成接车操作", text(act, R.id.title_tv));
        assertEquals("张师傅，您选择的车辆为：浙A12345", text(act, R.id.messText));
        // The place list arrives as a dialog; pickFirstPlace waits for it and picks the first
        // address.
        pickFirstPlace(act);
        assertEquals("上海市浦东新区港城路88号", text(act, R.id.trans_place_et));

        View submit = act.findViewById(R.id.trans_submit_ll);
        submit.performClick();
        ShadowActivity.IntentForResult shot = shadowOf(act).getNextStartedActivityForResult();
        // A cancelled camera result leaves the button on 拍  照. Only a delivered photo turns it to
        // 提  交.
        shadowOf(act).receiveResult(shot.intent, Activity.RESULT_CANCELED, null);
        assertEquals("拍  照", text(act, R.id.trans_submit_Txt));
        submit.performClick();
        camera(act, 0xff000000);
        assertEquals("提  交", text(act, R.id.trans_submit_Txt));

        act.findViewById(R.id.trans_mileage_iv).performClick();
        ShadowActivity.IntentForResult toPreview = shadowOf(act).getNextStartedActivityForResult();
        // The preview receives the first photo as the photoFile extra. Retaking there must delete
        // that file and return the new one as newPhoto.
        File first = (File) toPreview.intent.getSerializableExtra("photoFile");
        Act_ImagePreview preview = Robolectric.buildActivity(Act_ImagePreview.class, toPreview.intent).setup().get();
        preview.findViewById(R.id.right_btn).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.cameraLL).performClick();
        camera(preview, 0xff000000);
        preview.onBackPressed();
        File retaken = (File) shadowOf(preview).getResultIntent().getSerializableExtra("newPhoto");
        assertFalse(first.exists());
        // The two activities are built separately, so the preview's result is handed back to the
        // submit screen by hand.
        shadowOf(act).receiveResult(toPreview.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());

        EditText mileage = act.findViewById(R.id.trans_mileage_et);
        // The mileage field is prefilled from the meetMileage extra, 12345.0. Emptied, the field
        // makes the submit fail with a toast.
        assertEquals("12345.0", mileage.getText().toString());
        mileage.setText("");
        submit.performClick();
        assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
        mileage.setText("12400");
        submit.performClick();
        waitUntil("接车", act::isFinishing);
        assertEquals("接车成功", ShadowToast.getTextOfLatestToast());

        ZjjkServer.Record took = ZjjkServer.records("acceptCar").get(0);
        assertEquals("上海市浦东新区港城路88号", took.params.get("meetPlace"));
        assertEquals("12400", took.params.get("meetMileage"));
        // The uploaded file carries the retaken photo's name, and the local copy is gone after the
        // upload.
        assertEquals(retaken.getName(), ZjjkServer.upload(took.fileIds.get(0)).fileName);
        assertFalse(retaken.exists());
        assertNotEquals("", SPTransitionUtil.getTransitionId());
        assertEquals("浙A12345", SPTransitionUtil.getCurPlateNum());
        assertEquals("C001", SPTransitionUtil.getCurTruckId());
        Car c001 = car("C001");
        // After the take-over, the local C001 row has status 3 and the new transition id.
        assertEquals(3, c001.status);
        assertEquals(SPTransitionUtil.getTransitionId(), c001.transitionId);

        // Passing the submit screen's result back to Act_MeetCar makes it open the main screen and
        // finish.
        shadowOf(meet).receiveResult(toSubmit.intent, shadowOf(act).getResultCode(), shadowOf(act).getResultIntent());
        assertMain(meet);
    }

    @Test
    public void positionsReachTheServerWhileACarIsHeldAndStopAfterHandBack() throws Exception {
        Intent take = new Intent(RuntimeEnvironment.getApplication(), Act_SubmitCar.class)
                .putExtra("truckId", "C001").putExtra("plateNum", "浙A12345").putExtra("meetMileage", 12345.0);
        submit(Robolectric.buildActivity(Act_SubmitCar.class, take).setup().get(), "12400");
        // Submitting a take-over starts SendLocationService. Robolectric only records the start,
        // so the service is built from that started intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<SendLocationService> service = Robolectric.buildService(SendLocationService.class, started).create();
        waitUntil("a position", () -> ZjjkServer.locations().size() == 1);
        assertEquals("C001", ZjjkServer.locations().get(0).params.get("truckId"));

        long asOf = SPRequestUtil.getCarLastQueryTime();
        Act_Transitions trans = Robolectric.buildActivity(Act_Transitions.class).setup().get();
        awaitCarList(trans, asOf);
        trans.findViewById(R.id.meet_car_btn).performClick();
        Act_SubmitCar back = Robolectric.buildActivity(Act_SubmitCar.class,
                shadowOf(trans).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("请完成交车操作", text(back, R.id.title_tv));
        submit(back, "12600");
        assertEquals("交车成功", ShadowToast.getTextOfLatestToast());
        // Hand-back stops the service. destroy is then called by hand, because the controller does
        // not call it itself.
        assertEquals(SendLocationService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        // Advancing the main looper by three intervals and sleeping briefly gives any further
        // scheduled report time to arrive. A count still at 1 shows that none did.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3 * SendLocationService.INTERVAL));
        Thread.sleep(300);
        assertEquals(1, ZjjkServer.locations().size());
        // After hand-back, status 4 appears on both the server and the local table, and the
        // transition id is cleared.
        assertEquals(4, ZjjkServer.carStatus("C001"));
        assertEquals(4, car("C001").status);
        assertEquals("", SPTransitionUtil.getTransitionId());
    }

    @Test
    public void aPlateSearchOnTransitionsKeepsTheHeldCarTheServerReported() throws Exception {
        Replies r = new Replies();
        RequestHttp.acceptCar(r, "C001", "", "12400", photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpeg"), 0xff000000));
        r.next();
        // With the local id cleared, the screen must recover the held car from the server list.
        SPTransitionUtil.setTransitionId("");
        Act_Transitions act = Robolectric.buildActivity(Act_Transitions.class).setup().get();
        waitUntil("the held car reported", () -> !SPTransitionUtil.getTransitionId().isEmpty());
        ((EditText) act.findViewById(R.id.ed_search)).setText("23456");
        assertNotEquals("", SPTransitionUtil.getTransitionId());
        act.findViewById(R.id.img_clear).performClick();
        assertEquals("交  车", text(act, R.id.meet_car_btn));
    }

    // ------------------------------------------------------------------

    private static String row(ListView lv, int i) {
        // Builds the row view from the adapter directly, so the row need not be laid out on
        // screen.
        return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.carTXT)).getText().toString();
    }

    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private static void assertMain(Activity act) {
        // Consumes the next started activity, so a second call on the same activity would see a
        // later start or none.
        assertEquals(FragmentAct_Main.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertTrue(act.isFinishing());
    }

    private static Car car(String truckId) {
        for (Car c : CarTable.getCars()) if (c.truckId.equals(truckId)) return c;
        // Fails the test when the truck is absent, instead of returning null.
        throw new AssertionError(truckId);
    }

    /** Waits until the car list the screen asked for has come back and is shown. */
    private static void awaitCarList(Activity act, long asOf) {
        SwipeRefreshLayout swipe = act.findViewById(R.id.swipe_container);
        waitUntil("the car list", () -> {
            // Until the query time moves past asOf, the screen's own fetch has not been stored.
            // After that, idling the main looper lets the refresh indicator be cleared before it
            // is read.
            if (SPRequestUtil.getCarLastQueryTime() <= asOf) return false;
            shadowOf(Looper.getMainLooper()).idle();
            return !swipe.isRefreshing();
        });
    }

    private static void pickFirstPlace(Activity act) {
        // Both checks are needed, because another dialog may be the latest one before the place
        // list appears.
        waitUntil("the places", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.simpleTextLV) != null);
        Dialog places = ShadowDialog.getLatestDialog();
        shadowOf((ListView) places.findViewById(R.id.simpleTextLV)).performItemClick(0);
    }

    /** Place, photo, mileage, submit: the whole screen as a driver fills it in. */
    private static void submit(Act_SubmitCar act, String mileage) throws Exception {
        // Follows the screen's order: place first, then the first click takes the photo, then
        // mileage, then the second click submits.
        pickFirstPlace(act);
        act.findViewById(R.id.trans_submit_ll).performClick();
        camera(act, 0xff000000);
        ((EditText) act.findViewById(R.id.trans_mileage_et)).setText(mileage);
        act.findViewById(R.id.trans_submit_ll).performClick();
        waitUntil("the submit", act::isFinishing);
    }
}
