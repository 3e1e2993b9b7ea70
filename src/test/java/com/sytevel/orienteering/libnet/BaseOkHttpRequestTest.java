/*
 * Runs a BasicRequest subclass's exec() against a loopback HttpServer that has two contexts. The
 * /ok context records the request body and the sessionKey header, then sends back REPLY with
 * status 200. The /fail context sends back status 500. The handler writes seenBody and seenHeader,
 * and the callback writes result and reply. The assertions read these fields as soon as exec()
 * returns, so the tests rely on exec() calling back before it returns.
 */
package com.sytevel.orienteering.libnet;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * exec() against a local HTTP server: parameters, headers (POST and GET), parsing and hiddenBody,
 * and a failed call. Plain JVM, so request logging (android.util.Log) is switched off.
 */
public class BaseOkHttpRequestTest {

    /**
     * This is the body /ok serves, and the test expects hiddenBody to equal it character for
     * character. Any edit here changes both what is sent and what is checked.
     */
    private static final String REPLY = "{\"code\":0,\"msg\":\"ok\",\"data\":{\"charge\":\"c1\"}}";

    /**
     * JUnit makes a new instance for each test, so these fields start null in every test.
     */
    private HttpServer server;
    private String seenBody;
    private String seenHeader;
    private BaseStatus result;
    private TestResponse reply;

    /**
     * Its fields are filled from the top-level JSON of the reply, and the nested data object is
     * not mapped.
     */
    public static class TestResponse {
        public int code;
        public String msg;
        public String hiddenBody;
    }

    public static class TestRequest extends BasicRequest<TestResponse> {
        @RequestParameter
        public String name;
        @RequestParameter
        public int[] status;
        /** Not annotated, so not sent. */
        public String session;
        /**
         * getReqMethod reads this field, so a test can switch the request to GET before calling
         * exec().
         */
        String method = "POST";

        private final String url;

        TestRequest(String url, IRequestCallBack<TestResponse> callBack) {
            super(TestResponse.class, callBack);
            this.url = url;
        }

        @Override
        protected void setDefaultReqHeader() {
            // Calling super first keeps the base headers, and the sessionKey header is added after
            // them.
            super.setDefaultReqHeader();
            addHead("sessionKey", session);
        }

        @Override
        protected String getReqUrl() {
            return url;
        }

        @Override
        protected String getReqMethod() {
            return method;
        }
    }

    @Before
    public void setUp() throws Exception {
        // BasicRequest copies BasicHttp's flag into DEBUG when it loads: load it, then turn it off.
        Class.forName(BasicRequest.class.getName());
        BaseRequest.DEBUG = false;
        // Port 0 lets the system choose a free port, and url() reads the bound port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ok", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                seenBody = read(exchange.getRequestBody());
                seenHeader = exchange.getRequestHeaders().getFirst("sessionKey");
                answer(exchange, 200, REPLY);
            }
        });
        server.createContext("/fail", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, 500, "{\"code\":1}");
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        // stop(0) closes the server at once, so the port is freed before the next test builds a
        // new server.
        server.stop(0);
    }

    @Test
    public void postsParametersAndHeaderAndParsesReply() throws Exception {
        TestRequest request = new TestRequest(url("/ok"), new Callback());
        request.name = "张三";
        request.status = new int[]{0, 1};
        request.session = "s1";
        request.exec();

        // The body is URL-encoded, so it is decoded before being compared with the raw characters
        // that were set on the request.
        String form = URLDecoder.decode(seenBody, "UTF-8");
        assertTrue(form, form.contains("name=张三"));
        // The int array {0, 1} is expected in the form as the single value [0,1].
        assertTrue(form, form.contains("status=[0,1]"));
        // This fails if the unannotated session field leaked into the form.
        assertFalse(form, form.contains("session"));
        assertEquals("s1", seenHeader);
        assertTrue(result.isSuccessful());
        assertEquals(0, reply.code);
        assertEquals("ok", reply.msg);
        assertEquals(REPLY, reply.hiddenBody);
    }

    @Test
    public void getSendsHeaderToo() {
        TestRequest request = new TestRequest(url("/ok"), new Callback());
        request.method = "GET";
        request.session = "s1";
        request.exec();

        assertTrue(result.isSuccessful());
        assertEquals("s1", seenHeader);
    }

    @Test
    public void serverErrorGivesFailedStatus() {
        // A 500 status must end in a failed status, not in a parsed reply, even though the body is
        // valid JSON.
        new TestRequest(url("/fail"), new Callback()).exec();

        assertFalse(result.isSuccessful());
        assertNotNull(result.getThrowable());
        assertNull(reply);
    }

    private class Callback implements IRequestCallBack<TestResponse> {
        @Override
        public void onResponse(BaseStatus s, TestResponse t) {
            // If the callback ran a second time, this assertion would fail inside the callback.
            assertNull("callback called twice", result);
            result = s;
            reply = t;
        }
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Reads until read() returns -1, then decodes all the bytes as UTF-8, so multi-byte characters
     * split across buffers come out whole.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        // The length given here is the exact byte count, and closing the stream afterwards
        // completes the exchange.
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
