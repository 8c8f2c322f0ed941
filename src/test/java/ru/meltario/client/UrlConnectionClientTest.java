/*
 * Runs the HTTP clients against a local JDK HttpServer. One context echoes the method, query,
 * content type and body. Others serve a long UTF-8 answer and an empty 204 answer. The tests check
 * parameter encoding in windows-1251, the multipart body layout, multi-byte text split across
 * reads, empty bodies with ApacheClient, and that error statuses become HttpException while still
 * being logged. Each client points at the base URL, which is known only once the server has
 * started.
 */
package ru.meltario.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UrlConnectionClientTest {
    /**
     * The echo context decodes and encodes in this charset, the same one given to the clients, so
     * non-ASCII text compares equal.
     */
    private static final String CHARSET = "windows-1251";
    /**
     * 84001 characters, or 168001 bytes in UTF-8, which is enough to need many reads.
     */
    private static final String LONG_ANSWER = "!" + "Сыпь".repeat(21000);
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Echoes the method, the raw query, the content type and the body; /missing answers 404.
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            String query = exchange.getRequestURI().getRawQuery();
            // A missing query is echoed as empty, so the answer always splits into the same lines.
            String answer = exchange.getRequestMethod() + " " + (query == null ? "" : query)
                    + "\n" + exchange.getRequestHeaders().getFirst("Content-Type") + "\n" + body.toString(CHARSET);
            byte[] bytes = answer.getBytes(CHARSET);
            // The length given is the encoded byte count, since it differs from the character
            // count for Cyrillic text.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        // A long Cyrillic answer in UTF-8: its two-byte letters start at odd offsets, so reads split them.
        server.createContext("/long", exchange -> {
            byte[] bytes = LONG_ANSWER.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.createContext("/empty", exchange -> {
            // A length of -1 tells HttpServer there is no response body at all.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private UrlConnectionClient client() {
        UrlConnectionClient client = new UrlConnectionClient(RuntimeEnvironment.getApplication(), CHARSET);
        client.setBaseUrl(base);
        return client;
    }

    @Test
    public void getAndPostSendParamsInTheClientsEncoding() throws Exception {
        // The city must reach the server percent-encoded as windows-1251 bytes, and the number as
        // its decimal text.
        assertTrue(client().doGet("api", Param.list("city", "Москва", "days", 3))
                .startsWith("GET city=%CC%EE%F1%EA%E2%E0&days=3\n"));
        assertTrue(client().doPost("api", Param.list("name", "kit")).startsWith("POST name=kit\n"));
    }

    @Test
    public void multipartPostSendsFieldsAndFilesInOneClosedBody() throws Exception {
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{'J', 'P', 'G'});
        String[] answer = client().doPost("upload", Param.list("note", "Сыпь", "photo", photo), true).split("\n", 3);
        // The boundary is read from the Content-Type echoed on the second line, skipping the 9
        // characters of boundary=.
        String boundary = answer[1].substring(answer[1].indexOf("boundary=") + 9);
        assertTrue(answer[1].startsWith("multipart/form-data"));
        String body = answer[2];
        assertTrue(body.startsWith("--" + boundary + "\r\nContent-Disposition: form-data; name=\"note\""));
        assertTrue(body.contains("\r\n\r\nСыпь\r\n--" + boundary + "\r\n"));
        assertTrue(body.contains("name=\"photo\"; filename=\"" + photo.getName() + "\""));
        // The body must end with the file's bytes and then the closing boundary with its two
        // trailing dashes, so no part is left open.
        assertTrue(body.endsWith("\r\n\r\nJPG\r\n--" + boundary + "--\r\n"));
    }

    @Test
    public void longMultiByteAnswerIsReadWhole() throws Exception {
        UrlConnectionClient client = new UrlConnectionClient(RuntimeEnvironment.getApplication(), "UTF-8");
        client.setBaseUrl(base);
        // This client uses UTF-8 to match the /long context. Comparing the whole string fails if a
        // split letter was decoded wrongly or if bytes were lost.
        assertTrue(LONG_ANSWER.equals(client.doGet("long", null)));
    }

    @Test
    public void apacheClientReadsAnAnswerWithoutBodyAsEmpty() throws Exception {
        // A 204 answer with no body must come back as an empty string.
        assertEquals("", new ApacheClient(RuntimeEnvironment.getApplication(), base).doDelete("empty", null));
    }

    @Test
    public void errorStatusBecomesHttpExceptionWithItsCode() throws Exception {
        UrlConnectionClient client = client();
        try {
            client.doGet("missing", null);
            // This line is reached only if no exception was thrown.
            fail();
        } catch (HttpException e) {
            assertEquals(404, e.getResponseCode());
        }
        // Even the failed call is logged, and its logged content is the echoed body starting with
        // GET, so the body of an error answer is kept.
        assertTrue(client.getMethodCallsLog().get(0).getMethodResult().getContent().startsWith("GET"));
    }
}
