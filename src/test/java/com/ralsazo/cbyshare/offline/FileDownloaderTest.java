/*
 * Tests FileDownloader against a local server that either honours or ignores Range requests. It
 * checks that the file is split into equal blocks per thread, that the download resumes from the
 * progress kept by DBOpenHelper, and that the exact bytes are written. The server records every
 * Range header it serves, and the tests read that list after the download to see which slices were
 * requested.
 */
package com.ralsazo.cbyshare.offline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileDownloaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * 30000 bytes over three threads gives blocks of 10000: 0-9999, 10000-19999 and 20000-29999.
     */
    private final byte[] content = new byte[30000];
    /**
     * Synchronized because server threads append to it concurrently, and the test thread reads it
     * afterwards.
     */
    private final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Volatile so that the server threads see a value the test thread sets before the download
     * starts.
     */
    private volatile boolean rangesServed = true;
    private HttpServer server;
    private String url;

    @Before
    public void startServer() throws IOException {
        // A fixed seed gives the same pseudo-random bytes in every run, so a misplaced slice shows
        // up in the byte comparison.
        new Random(1).nextBytes(content);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String range = exchange.getRequestHeaders().getFirst("Range");
                int from = 0;
                int to = content.length - 1;
                // Only a served Range yields a slice. For "bytes=4000-9999", from is 4000 and to
                // is 9999, so 6000 bytes go back with a Content-Range. Without a served Range, all
                // 30000 bytes are sent.
                if (range != null && rangesServed) {
                    ranges.add(range);
                    String[] bounds = range.substring("bytes=".length()).split("-");
                    from = Integer.parseInt(bounds[0]);
                    to = Integer.parseInt(bounds[1]);
                    exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + content.length);
                }
                // Status 206 marks a slice and 200 the whole file; the content length is the slice
                // size, to - from + 1.
                exchange.sendResponseHeaders(range != null && rangesServed ? 206 : 200, to - from + 1);
                OutputStream out = exchange.getResponseBody();
                try {
                    out.write(content, from, to - from + 1);
                    out.close();
                } catch (IOException e) {
                    // the size request closes before reading the body
                }
            }
        });
        // A pool of four threads lets the server answer several block requests at the same time
        // instead of one after another.
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        // The test expects the saved file to bear the URL's last path segment inside the target
        // directory.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/offline/offlineimg.zip";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Builds a progress record keyed by block number 1 to 3, where each value is the number of
     * bytes already downloaded in that block.
     */
    private static Map<Integer, Integer> log(int first, int second, int third) {
        Map<Integer, Integer> log = new HashMap<Integer, Integer>();
        log.put(1, first);
        log.put(2, second);
        log.put(3, third);
        return log;
    }

    @Test
    public void resumesFromTheLoggedProgressAndTellsTheFullSizeOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = folder.getRoot();
        // An earlier run got the first 4000 bytes of block 1 (blocks are 10000 bytes).
        RandomAccessFile earlier = new RandomAccessFile(new File(dir, "offlineimg.zip"), "rw");
        // The file keeps its full 30000-byte length, as a partial download leaves it, and only its
        // first 4000 bytes hold real data.
        earlier.setLength(content.length);
        earlier.write(content, 0, 4000);
        earlier.close();
        DBOpenHelper progress = new FileService(app).openHelper;
        // A record for a second URL checks that progress is kept per URL and left untouched by
        // this download.
        progress.save(url, log(4000, 0, 0));
        progress.save("http://other.example/x.zip", log(5, 0, 0));

        FileDownloader loader = new FileDownloader(app, url, dir, 3);
        // getFileSize reports the length that the server sends.
        assertEquals(content.length, loader.getFileSize());
        final List<Integer> sizes = new ArrayList<Integer>();
        assertEquals(content.length, loader.download(new DownloadProgressListener() {
            @Override
            public void onDownloadSize(int size) {
                sizes.add(size);
            }
        }));

        assertArrayEquals(content, Files.readAllBytes(new File(dir, "offlineimg.zip").toPath()));
        // Block 1 resumes at byte 4000, while blocks 2 and 3 start at their beginnings;
        // containsAll allows any further requests the downloader makes.
        assertTrue(ranges.toString(), ranges.containsAll(
                java.util.Arrays.asList("bytes=4000-9999", "bytes=10000-19999", "bytes=20000-29999")));
        // The listener may see many running totals, but it sees the full size exactly once, as its
        // final call.
        assertEquals(1, Collections.frequency(sizes, content.length));
        assertEquals(Integer.valueOf(content.length), sizes.get(sizes.size() - 1));
        // After success each block is logged as complete at 10000 bytes.
        assertEquals(log(10000, 10000, 10000), progress.getData(url));
        assertEquals(log(5, 0, 0), progress.getData("http://other.example/x.zip"));
        // clear_log drops the records for every URL, not only the one downloaded here.
        progress.clear_log();
        assertTrue(progress.getData(url).isEmpty());
        assertTrue(progress.getData("http://other.example/x.zip").isEmpty());
    }

    @Test
    public void aServerIgnoringRangesFailsTheDownload() throws Exception {
        // Every request now gets a full 200 response, so each block thread receives 30000 bytes
        // for a 10000-byte slot.
        rangesServed = false;
        Application app = RuntimeEnvironment.getApplication();
        FileDownloader loader = new FileDownloader(app, url, folder.getRoot(), 3);
        try {
            loader.download(null);
            fail("a whole file was written into a block");
        } catch (IOException expected) {
            // the service reports the failure
        }
        // After the failure, every block of this URL is still logged at zero.
        assertEquals(log(0, 0, 0), new FileService(app).openHelper.getData(url));
    }
}
