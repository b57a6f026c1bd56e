/*
 * Runs HttpTask requests through SortNetWork against a local HttpServer and checks both the wire
 * format and the messages the UiHandler receives. The server records each request's method,
 * Content-Type and body in seen and replies with a small JSON envelope. Its behaviour depends on
 * how the path ends: slow sleeps and garbled sends non-JSON. run installs an EnvelopeListenner,
 * queues the task and pumps the main looper until two messages arrive: one with arg1 100 and one
 * whose arg1 gives the outcome. Tests read seen by index, so each run must finish before the next
 * starts.
 */
package com.garlerel.sortnetwork;

import static com.garlerel.zjjk.ScreenTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.garlerel.sortnetwork.android4task.HttpTask;
import com.garlerel.sortnetwork.android4task.NetTaskStateListenner;
import com.garlerel.sortnetwork.android4task.NetUrl;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.sortnetwork.base.SortNetWork;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SortNetWorkTest {

    /** A reply class as the app's callbacks are: reads the envelope's result and msg. */
    public static class EnvelopeListenner extends NetTaskStateListenner {
        public EnvelopeListenner(int reqId, UiHandler handler) {
            super(reqId, handler);
        }

        @Override
        protected void parseResponse(String response, Message msg) throws Exception {
            // Copies the envelope's result into arg2 and its msg into obj, the fields the tests
            // read as indices 2 and 3; a reply that is not JSON throws here before either is set.
            JSONObject jo = new JSONObject(response);
            msg.arg2 = jo.getInt("result");
            msg.obj = jo.optString("msg", null);
        }
    }

    private HttpServer server;
    private String base;
    /**
     * Shared with the server's handler threads, hence the synchronized add; each entry is the
     * method, the Content-Type and the body, separated by spaces.
     */
    private final List<String> seen = new ArrayList<String>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets a slow reply sleep without holding up the handler of the next
        // request.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/action/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws java.io.IOException {
                String path = ex.getRequestURI().getPath();
                InputStream in = ex.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                // Reads the whole body before replying so form and multipart bodies are recorded
                // in full.
                for (int n; (n = in.read(buf)) != -1; ) {
                    body.write(buf, 0, n);
                }
                synchronized (seen) {
                    seen.add(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Content-Type") + " "
                            + body.toString("utf-8"));
                }
                // The slow path holds the reply for 1500 ms, well past the 300 ms timeout the slow
                // case sets, so the task gives up first.
                if (path.endsWith("slow")) {
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                // Every other path gets result 1; garbled gets markup that the listener's JSON
                // parse rejects.
                byte[] reply = (path.endsWith("garbled") ? "<html>" : "{\"result\":1}")
                        .getBytes("utf-8");
                ex.sendResponseHeaders(200, reply.length);
                OutputStream out = ex.getResponseBody();
                out.write(reply);
                out.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Stops with no delay so the next test's server starts on a fresh port.
        server.stop(0);
    }

    /**
     * Builds a task with the given id and timeout in milliseconds, response type 1 and UTF-8; the
     * first test shows that params alone give a form POST, a file gives multipart and nothing
     * gives GET.
     */
    private HttpTask task(int id, String url, long timeOut) {
        HttpTask task = new HttpTask(RuntimeEnvironment.getApplication(), id);
        task.setTaskOutTime(timeOut);
        task.setResponsetype(1);
        task.setContentCharset("utf-8");
        NetUrl netUrl = new NetUrl();
        netUrl.setUrl(url);
        task.setUrlConfig(netUrl);
        return task;
    }

    /** Runs the task through SortNetWork and returns the messages the UiHandler got, up to the last phase. */
    private List<Object[]> run(HttpTask task) throws Exception {
        final List<Object[]> got = new ArrayList<Object[]>();
        // The handler only records messages; what, arg1, arg2 and obj become indices 0 to 3 of
        // each entry.
        UiHandler handler = new UiHandler() {
            @Override
            public void receiverMessage(Message msg) {
                got.add(new Object[] { msg.what, msg.arg1, msg.arg2, msg.obj });
            }
        };
        task.setStateChangeListenner(new EnvelopeListenner(task.getId(), handler));
        SortNetWork.addNetTask(task);
        // Waits for at least two messages, then insists on exactly two, so a third message fails
        // the test; the first message's what must be the task id and its arg1 100.
        waitUntil("both phases", () -> got.size() >= 2);
        assertEquals(2, got.size());
        assertEquals(task.getId(), got.get(0)[0]);
        assertEquals(100, got.get(0)[1]);
        return got;
    }

    @Test
    public void paramsGoAsFormPostFilesAsMultipartAndNothingAsGet() throws Exception {
        HttpTask form = task(4, base + "/action/acceptCar", 30000);
        // The value holds a non-ASCII character, a space and an ampersand, so the decode check
        // below proves the form body is URL-encoded as UTF-8.
        form.addParam("params", "{\"truckId\":\"浙A 1&2\"}");
        run(form);

        File photo = File.createTempFile("photo", ".jpeg");
        FileOutputStream fos = new FileOutputStream(photo);
        fos.write("JPEGDATA".getBytes("utf-8"));
        fos.close();
        HttpTask upload = task(18, base + "/action/uploadFile", 60000);
        upload.addParam("params", "{\"actionKey\":\"addOil\"}");
        upload.addFilesParam("file", photo);
        run(upload);

        run(task(7, base + "/action/getjobByBarcode?barcode=42", 30000));

        // seen follows the order of the runs because each run waits for its task to end.
        String formReq = seen.get(0);
        assertTrue(formReq, formReq.startsWith("POST application/x-www-form-urlencoded"));
        // Takes the part after the record's last space, which is the encoded body, since URL
        // encoding leaves it without spaces, and decodes it.
        assertTrue(URLDecoder.decode(formReq.substring(formReq.lastIndexOf(' ') + 1), "utf-8")
                .endsWith("params={\"truckId\":\"浙A 1&2\"}"));
        String multipart = seen.get(1);
        assertTrue(multipart, multipart.startsWith("POST multipart/form-data; boundary="));
        assertTrue(multipart.contains("name=\"params\""));
        assertTrue(multipart.contains("name=\"file\"; filename=\"" + photo.getName() + "\""));
        assertTrue(multipart.contains("JPEGDATA"));
        assertTrue(seen.get(2), seen.get(2).startsWith("GET "));
    }

    @Test
    public void phasesAndOutcomesAsTheBaseScreensReadThem() throws Exception {
        List<Object[]> ok = run(task(6, base + "/action/addOil", 30000));
        // Outcome codes as this test reads them: 500 for a parsed reply, with arg2 from the
        // envelope (1 here) and obj empty; 600 for a timeout; 700 when nothing listens.
        assertEquals(500, ok.get(1)[1]);
        assertEquals(1, ok.get(1)[2]);
        assertEquals("", ok.get(1)[3]);

        // Id 6 is reused for every case, so a task id can be run again once the earlier task has
        // ended.
        List<Object[]> garbled = run(task(6, base + "/action/garbled", 30000));
        assertEquals(500, garbled.get(1)[1]);
        assertEquals(-100, garbled.get(1)[2]);
        assertNotNull(garbled.get(1)[3]);

        List<Object[]> slow = run(task(6, base + "/action/slow", 300));
        assertEquals(600, slow.get(1)[1]);

        // Binds and closes a socket to get a port that is free right now, so the connection is
        // refused instead of timing out.
        ServerSocket closed = new ServerSocket(0);
        int freePort = closed.getLocalPort();
        closed.close();
        List<Object[]> noServer = run(task(6, "http://127.0.0.1:" + freePort + "/action/addOil", 30000));
        assertEquals(700, noServer.get(1)[1]);
        assertNotNull(noServer.get(1)[3]);
    }
}
