/*
 * Drives ApiClient end to end against a LoopbackServer. Each test builds a client, runs it, then
 * reads the request the server recorded and the callbacks that Outcome captured. Together the
 * tests cover GET query encoding, form and JSON POST bodies, the builder's defaults and required
 * domain, and failure on an error status or an unreachable host.
 */
package com.renbelor.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.renbelor.android.config.LoopbackServer;
import com.renbelor.android.util.JsonConvertible;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

/**
 * ApiClient against the game's API stood on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    /** An outbound object: keeps the body it is given. */
    static class Reply implements JsonConvertible<Reply> {
        String json;
        @Override public Reply applyJson(String json) { this.json = json; return this; }
        @Override public String toJson() { return json; }
    }

    /** Records which callback ran, with what. */
    static class Outcome implements ApiCallbacks<Reply> {
        /**
         * Each field keeps the api name of the last call to that callback, so null means that
         * callback never ran.
         */
        String succeeded, failed;
        Object inbound;
        Reply reply;
        @Override public void onApiCallSucceeded(String apiName, Object inboundObject, Reply outboundObject) {
            succeeded = apiName; inbound = inboundObject; reply = outboundObject;
        }
        @Override public void onApiCallFailed(String apiName, Object inboundObject) {
            failed = apiName; inbound = inboundObject;
        }
    }

    private LoopbackServer mServer;
    private final Outcome mOutcome = new Outcome();

    @Before
    public void setUp() throws Exception {
        // A fresh server for each test keeps recorded requests and configured responses from
        // leaking between tests.
        mServer = new LoopbackServer();
    }

    @After
    public void tearDown() {
        // Closed after each test so its port is released.
        mServer.close();
    }

    @Test
    public void getSendsParamsAndHeadersAndHandsTheFilledReplyToTheCallback() throws Exception {
        mServer.response = "{\"upgrade\":false}";
        Reply reply = new Reply();
        Object inbound = new Object();
        // The assertions read the callbacks right after run, so run is expected to complete the
        // call before it returns.
        new ApiClient.Builder<Reply>().setApiDomain(mServer.uri()).setApiName("v1/check")
                .addApiParameter("player", "a b").addApiParameter("empty", null)
                .addHeader("X-Client", "stockholm").setInboundObject(inbound)
                .setOutboundObject(reply).setCallback(mOutcome).build().run();

        LoopbackServer.Request request = mServer.take();
        assertEquals("GET", request.method);
        assertEquals("/v1/check", request.path);
        // In the query, the space is sent as %20 and the null value as an empty one: player=a%20b
        // and empty=.
        assertTrue(request.query.contains("player=a%20b"));
        assertTrue(request.query.contains("empty="));
        assertEquals("v1/check", mOutcome.succeeded);
        assertSame(inbound, mOutcome.inbound);
        assertSame(reply, mOutcome.reply);
        // The body reaches applyJson with a trailing newline, and the test expects it as part of
        // the text.
        assertEquals("{\"upgrade\":false}\n", reply.json);
    }

    @Test
    public void postSendsAFormBodyOrTheJsonWhenBothAreSet() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("name", "a&b");
        params.put("none", null);
        new ApiClient.Builder<Reply>().setApiDomain(mServer.uri()).setApiName("form")
                .setMethod("post").addApiParameters(params).setCallback(mOutcome).build().run();
        LoopbackServer.Request form = mServer.take();
        assertEquals("POST", form.method);
        // HashMap order is not fixed, so both pair orders are accepted; & is encoded as %26 and
        // the null value as an empty one.
        assertTrue(form.body.equals("name=a%26b&none=") || form.body.equals("none=&name=a%26b"));
        // No outbound object was set, so no reply object reaches the callback.
        assertNull(mOutcome.reply);

        // Without setMethod, setJsonData alone makes the call a POST whose body is the JSON, and
        // the form param is left out.
        new ApiClient.Builder<Reply>().setApiDomain(mServer.uri()).setApiName("json")
                .addApiParameter("ignored", "1").setJsonData("{\"k\":1}").build().run();
        LoopbackServer.Request json = mServer.take();
        assertEquals("POST", json.method);
        assertEquals("{\"k\":1}", json.body);
        assertTrue(json.contentType.startsWith("application/json"));
    }

    @Test
    public void builderRules() throws Exception {
        try {
            // Building without setApiDomain must throw IllegalStateException; reaching the next
            // line fails the test.
            new ApiClient.Builder<Reply>().setApiName("x").build();
            throw new AssertionError("built without a domain");
        } catch (IllegalStateException expected) {
            // The domain is required.
        }
        // An unsupported method falls back to GET, and a missing api name gives the root path.
        new ApiClient.Builder<Reply>().setApiDomain(mServer.uri()).setMethod("PATCH").build().run();
        LoopbackServer.Request bare = mServer.take();
        assertEquals("GET", bare.method);
        assertEquals("/", bare.path);
    }

    @Test
    public void errorStatusAndUnreachableHostFail() throws Exception {
        // The server answers 500, which must end in onApiCallFailed and not in success.
        mServer.status = 500;
        new ApiClient.Builder<Reply>().setApiDomain(mServer.uri()).setApiName("broken")
                .setCallback(mOutcome).build().run();
        assertEquals("broken", mOutcome.failed);
        assertNull(mOutcome.succeeded);

        int closedPort;
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
        // so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Cleared so the next assertion sees only the second call's result.
        mOutcome.failed = null;
        new ApiClient.Builder<Reply>().setApiDomain("http://127.0.0.1:" + closedPort + "/")
                .setApiName("gone").setTimeoutStrategy(ApiTimeoutStrategy.DEFAULT_TIMEOUT)
                .setCallback(mOutcome).build().run();
        assertEquals("gone", mOutcome.failed);
    }
}
