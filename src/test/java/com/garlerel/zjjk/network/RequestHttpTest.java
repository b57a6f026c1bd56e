/*
 * Calls RequestHttp against the local ZjjkServer stub and checks both the reply it hands a Replies
 * handler and what it leaves in preferences and tables. The server starts once for the class and
 * is reset before each test, so users, cars and sessions start from their seeded state. Tests that
 * need a session log in first through ScreenTests.loginDriver1. In a reply, arg2 carries the
 * result: 1 is success, -1 is a refusal by the server with its message in obj, and -2 is a session
 * the server does not know.
 */
package com.garlerel.zjjk.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.garlerel.stubs.server.ZjjkServer;
import com.garlerel.zjjk.Declare;
import com.garlerel.zjjk.ScreenTests;
import com.garlerel.zjjk.db.CarTable;
import com.garlerel.zjjk.network.ActionConfig.Action;
import com.garlerel.zjjk.util.SPRequestUtil;
import com.garlerel.zjjk.util.SPUserUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RequestHttpTest {

    @BeforeClass
    public static void startServer() {
        ZjjkServer.start();
    }

    @Before
    public void resetServer() {
        ZjjkServer.reset();
    }

    @Test
    public void loginStoresTheSessionAndAWrongPasswordGetsTheServersMessage() {
        // Confirms that Robolectric built the app's own Declare application and not a default one.
        assertTrue(RuntimeEnvironment.getApplication() instanceof Declare);
        Replies r = new Replies();
        RequestHttp.loginWithBindUmengToken(r, "driver1", "654321", "1", "1001", null, "0");
        Message refused = r.next();
        assertEquals(-1, refused.arg2);
        assertEquals("用户名或密码错误", refused.obj);
        // A refused login leaves the stored session id as the empty string.
        assertEquals("", SPUserUtil.getSessionId());

        RequestHttp.loginWithBindUmengToken(r, "driver1", "123456", "1", "1001", null, "0");
        assertEquals(1, r.next().arg2);
        // A successful login stores a 32-character session id along with the driver id and name
        // that the server returned.
        assertEquals(32, SPUserUtil.getSessionId().length());
        assertEquals("D001", SPUserUtil.getDriverId());
        assertEquals("张师傅", SPUserUtil.getPersonName());
    }

    @Test
    public void aSessionTheServerNoLongerKnowsGivesMinus2AndIsCleared() {
        ScreenTests.loginDriver1();
        // The server forgets every session, but the client still holds its id until the -2 reply
        // clears it.
        ZjjkServer.expireSessions();
        Replies r = new Replies();
        RequestHttp.getCar(r, 0);
        assertEquals(-2, r.next().arg2);
        assertEquals("", SPUserUtil.getSessionId());
    }

    @Test
    public void theCarListFillsCarTableAndKeepsTheServerTimeForTheNextQuery() {
        ScreenTests.loginDriver1();
        Replies r = new Replies();
        // The first query sends the stored last query time. The reply fills CarTable with three
        // cars, the first being C003, currently held by D002.
        RequestHttp.getCar(r, SPRequestUtil.getCarLastQueryTime());
        assertEquals(1, r.next().arg2);
        assertEquals(3, CarTable.getCars().size());
        assertEquals("C003", CarTable.getCars().get(0).truckId);
        assertEquals("D002", CarTable.getCars().get(0).curDriverId);

        // The second query sends the server time kept from the first reply, so nothing has changed
        // since then and obj is an empty list.
        RequestHttp.getCar(r, SPRequestUtil.getCarLastQueryTime());
        assertEquals(0, ((List<?>) r.next().obj).size());
    }

    @Test
    public void anUploadReturnsTheFileId() throws Exception {
        ScreenTests.loginDriver1();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sign.jpg");
        byte[] bytes = {1, 2, 3, 4};
        // The few known bytes are written to the cache dir so the upload can be compared byte for
        // byte on the server.
        Files.write(photo.toPath(), bytes);
        Replies r = new Replies();
        RequestHttp.uploadFile(r, Action.SUBMIT_SIGN.getName(), photo);
        Message m = r.next();
        assertEquals(1, m.arg2);
        // On success, obj is the file id. The server's record for it holds the bytes received and
        // the action key, taken from the name of SUBMIT_SIGN.
        ZjjkServer.Upload upload = ZjjkServer.upload((String) m.obj);
        assertArrayEquals(bytes, upload.bytes);
        assertEquals("submitSign", upload.actionKey);
    }
}
