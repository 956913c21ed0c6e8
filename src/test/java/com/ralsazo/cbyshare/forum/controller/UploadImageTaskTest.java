/*
 * Runs UploadImageTask against a local HttpServer and checks both the exact request it sends and
 * the answer it hands back. The helper starts the task, blocks on its result, then drains the main
 * looper so that the callback fills in the result field. The server handler copies the query,
 * content type and body into a shared array, which the test reads after each upload.
 */
package com.ralsazo.cbyshare.forum.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UploadImageTaskTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Filled by the server thread with the raw query, the Content-Type header and then the decoded
     * body; the test reads it only after upload returns.
     */
    private final String[] received = new String[3];
    private String result;

    private String upload(String url, File file) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        // The space in the value shows how params are encoded: it must arrive as a plus sign in
        // the query.
        params.put("token", "t 1");
        Map<String, File> files = new HashMap<String, File>();
        files.put("fileList", file);
        // Reset so that a callback which never fires shows up as null rather than as the previous
        // upload's answer.
        result = null;
        UploadImageTask task = new UploadImageTask(RuntimeEnvironment.getApplication(), url, params, files,
                new UploadImageTask.CallBack() {
                    @Override
                    public void parserResult(String resultJson) {
                        result = resultJson;
                    }
                });
        task.execute();
        // get waits at most 10 seconds for the background work, but the callback is delivered on
        // the main looper, which Robolectric runs only when it is idled on the next line.
        task.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    @Test
    public void sendsTheFilesAsMultipartWithTheParamsInTheQueryAndHandsBackTheAnswer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                received[0] = exchange.getRequestURI().getRawQuery();
                received[1] = exchange.getRequestHeaders().getFirst("Content-Type");
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                InputStream in = exchange.getRequestBody();
                byte[] buffer = new byte[4096];
                // Reads the body in 4096-byte chunks until end of stream, so the whole multipart
                // payload is captured before answering.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                received[2] = body.toString("UTF-8");
                // Paths ending in fail get status 500 and no body; a length of -1 tells HttpServer
                // that no body follows, while a real answer sends its exact byte count.
                byte[] answer = (exchange.getRequestURI().getPath().endsWith("fail") ? "" : "{\"code\":200}").getBytes("UTF-8");
                exchange.sendResponseHeaders(exchange.getRequestURI().getPath().endsWith("fail") ? 500 : 200, answer.length == 0 ? -1 : answer.length);
                exchange.getResponseBody().write(answer);
                exchange.close();
            }
        });
        server.start();
        try {
            File image = folder.newFile("a.jpg");
            Files.write(image.toPath(), "JPEGDATA".getBytes("UTF-8"));
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/share/api/topic/";

            assertEquals("{\"code\":200}", upload(base + "addPic", image));
            assertEquals("token=t+1", received[0]);
            assertTrue(received[1], received[1].startsWith("multipart/form-data; boundary="));
            // Everything after the first = is the boundary the client picked, and it is needed to
            // rebuild the expected body.
            String boundary = received[1].substring(received[1].indexOf('=') + 1);
            // The body is a single part for the fileList entry, named after the file and typed
            // image/jpeg, followed by the closing boundary with its two trailing dashes.
            assertEquals("--" + boundary + "\r\nContent-Disposition: form-data; name=\"fileList\"; filename=\"a.jpg\""
                    + "\r\nContent-Type: image/jpeg\r\n\r\nJPEGDATA\r\n--" + boundary + "--\r\n", received[2]);

            // A refused upload gives the empty answer that the screen reads as a failure.
            assertEquals("", upload(base + "fail", image));
        } finally {
            // A delay of 0 stops the server at once, even when an assertion failed.
            server.stop(0);
        }
    }
}
