/*
 * A single Robolectric test that registers a driver's face and then logs in with it against
 * ZjjkServer. Registration needs enterprise, user, password and a photo. Login needs only
 * enterprise, user and a new photo. A successful login closes the screen, starts Act_MeetCar, and
 * leaves the session, user tag and password in SPUserUtil.
 */
package com.garlerel.zjjk.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.garlerel.stubs.server.ZjjkServer;
import com.garlerel.zjjk.R;
import com.garlerel.zjjk.ScreenTests;
import com.garlerel.zjjk.activity.Act_MeetCar;
import com.garlerel.zjjk.util.SPUserUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Act_FaceLoginTest {

    @Test
    public void aRegisteredFaceLogsTheDriverInAndGoesOnToTheCars() throws Exception {
        // The server is started and cleared so earlier tests' records do not affect this one.
        ZjjkServer.start();
        ZjjkServer.reset();
        ScreenTests.mediaScanner();
        final Act_FaceRegister register = Robolectric.setupActivity(Act_FaceRegister.class);
        type(register, R.id.reg_et_enterpriseId, "1001");
        type(register, R.id.reg_et_admin, "driver1");
        type(register, R.id.reg_et_pwd, "123456");
        // The photo must be in place before the register button is clicked.
        takePhoto(register, R.id.reg_btn_photo);
        register.findViewById(R.id.reg_btn_register).performClick();
        ScreenTests.waitUntil("the face registered", register::isFinishing);

        final Act_FaceLogin login = Robolectric.setupActivity(Act_FaceLogin.class);
        type(login, R.id.log_et_enterpriseId, "1001");
        type(login, R.id.log_et_admin, "driver1");
        takePhoto(login, R.id.log_iv_photo);
        login.findViewById(R.id.log_btn_login).performClick();
        ScreenTests.waitUntil("the face login", login::isFinishing);

        // The next screen after a successful face login is Act_MeetCar.
        assertEquals(Act_MeetCar.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(SPUserUtil.getSessionId().length() > 0);
        // The user tag joins the enterprise and user with an underscore.
        assertEquals("1001_driver1", SPUserUtil.getUserTag());
        // The login screen typed no password, so the stored one comes from registration.
        assertEquals("123456", SPUserUtil.getPassword());
    }

    private static void type(Activity act, int id, String text) {
        ((EditText) act.findViewById(id)).setText(text);
    }

    /** The camera: a picture into the file the screen names, then RESULT_OK. */
    private static void takePhoto(Activity act, int button) {
        // The button click starts the camera, and camera() writes a picture to the file the screen
        // named before answering RESULT_OK.
        act.findViewById(button).performClick();
        ScreenTests.camera(act, 0xff000000);
    }
}
