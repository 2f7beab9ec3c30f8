package utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import activities.MainActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.AppRun;

/**
 * A primary catalogue host that answers 404 falls back to the backup host. A second start while
 * a download runs stops the first one.
 */
@RunWith(RobolectricTestRunner.class)
public class JSONManagerTest {

    private static final AtomicInteger connections = new AtomicInteger();
    private static final CountDownLatch halfway = new CountDownLatch(1);
    private static final CountDownLatch reopened = new CountDownLatch(1);
    private static final Set<Integer> closedEarly = ConcurrentHashMap.newKeySet();

    /**
     * Runs before the application (and so JSONManager) is loaded in this class's JVM. The backup
     * host hands on the stand-in's archive in pieces, with a new date on each request (the
     * catalogue changed), holds the second one halfway until the app is opened again, and notes
     * the connections the app closed before the archive's end.
     */
    @BeforeClass
    public static void primaryHostAnswers404() throws IOException {
        System.setProperty("pcradio.primary_host", "http://127.0.0.1:8765/gone");
        final ServerSocket server = new ServerSocket(0);
        System.setProperty("pcradio.backup_host", "http://127.0.0.1:" + server.getLocalPort() + "/backup");
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    final Socket socket = server.accept();
                    new Thread(() -> slowArchive(socket, connections.incrementAndGet())).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    private static void slowArchive(Socket socket, int n) {
        try (Socket s = socket) {
            String path = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1")).readLine().split(" ")[1];
            byte[] archive;
            try (InputStream in = new URL("http://127.0.0.1:8765" + path).openStream()) {
                archive = in.readAllBytes();
            }
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.0 200 OK\r\nConnection: close\r\nContent-Length: " + archive.length
                    + "\r\nLast-Modified: Mon, " + (10 + n) + " Jan 2024 10:00:00 GMT\r\n\r\n").getBytes("ISO-8859-1"));
            for (int i = 0; i < archive.length; i += 16) {
                if (n == 2 && i == archive.length / 32 * 16) {
                    halfway.countDown();
                    reopened.await(60, TimeUnit.SECONDS);
                }
                out.write(archive, i, Math.min(16, archive.length - i));
                out.flush();
                Thread.sleep(20);
            }
        } catch (IOException e) {
            closedEarly.add(n);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Test
    public void primary404LoadsFromBackup() throws Exception {
        AppRun.newPage(AppRun.startMain());

        // The app is opened again while the changed catalogue downloads: the first download stops
        // (its connection is closed early) and the second one fills the pages.
        AppRun.startMain();
        assertTrue(AppRun.idleUntil(() -> halfway.getCount() == 0, 20000));
        MainActivity again = AppRun.startMain();
        reopened.countDown();
        AppRun.newPage(again);
        assertTrue(AppRun.idleUntil(() -> closedEarly.contains(2), 10000));
        assertFalse(closedEarly.contains(3));
    }
}
