package utils;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/**
 * The stream title read from an ICY stream's metadata block (no app needed, so no Robolectric).
 */
public class MetadataExtractorTest {

    /**
     * A title that fills its metadata block to the last byte is read whole.
     */
    @Test
    public void titleFillingItsBlockIsReadWhole() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            Thread stream = new Thread(() -> {
                try (Socket socket = server.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
                    while (!request.readLine().isEmpty()) {
                    }
                    OutputStream out = socket.getOutputStream();
                    out.write("HTTP/1.0 200 OK\r\nicy-metaint: 4\r\n\r\nabcd".getBytes("ISO-8859-1"));
                    out.write(2);
                    out.write("StreamTitle='Artist 1 - Song 1';abcd".getBytes("ISO-8859-1"));
                    out.flush();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            stream.start();
            MetadataExtractor extractor = new MetadataExtractor("http://127.0.0.1:" + server.getLocalPort() + "/stream");
            assertEquals("Artist 1 - Song 1", extractor.getMetadata().get("StreamTitle"));
            stream.join(5000);
        }
    }
}
