/*
 * Runs DresbMcpackRpcProxy against a local HTTP server that echoes each request body back and
 * keeps the request headers in a static field. Each test makes one call through a dynamic Callable
 * proxy, then reads the Authorization header that call carried. Every request overwrites the
 * field, so it must be read right after its call.
 */
package com.baidu.dresb.client;

import static org.junit.Assert.*;

import com.baidu.dresb.bean.AuthUserInfo;
import com.baidu.rpc.exception.InternalErrorException;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

public class DresbMcpackRpcProxyTest {
    private static final String ALICE = "Basic YWxpY2U6czNjcmV0";
    private static String url;
    private static Headers received;

    @BeforeClass
    public static void startEchoServer () throws Exception {
        // Port 0 lets the system pick a free port, which the url below reads back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received = exchange.getRequestHeaders();
            byte[] body = exchange.getRequestBody().readAllBytes();
            // Echoing the body returns the serialized method name and arguments unchanged, so the
            // stub's single readObject yields the name string.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // The echoed request decodes to the called method's name.
    private static String authorization (DresbMcpackRpcProxy rpc) throws Exception {
        // A null class loader is enough because Callable is loaded by the bootstrap loader.
        assertEquals("call", ((Callable<?>) Proxy.newProxyInstance(null, new Class<?>[] {Callable.class}, rpc)).call());
        return received.getFirst("Authorization");
    }

    @Test
    public void callSendsCredentialsAndContentType () throws Exception {
        assertEquals(ALICE, authorization(new DresbMcpackRpcProxy(url, "UTF-8", null, "alice", "s3cret")));
        assertEquals("application/x-java-serialized-object;charset=UTF-8", received.getFirst("Content-Type"));
        // Without credentials the proxy sends no Authorization header.
        assertNull(authorization(new DresbMcpackRpcProxy(url, "UTF-8", null)));
    }

    @Test
    public void changedCredentialsGoWithLaterCallsNotWithClones () throws Exception {
        DresbMcpackRpcProxy rpc = new DresbMcpackRpcProxy(url, "UTF-8", null, "alice", "s3cret");
        // The clone is taken before the change and keeps alice's credentials, as its call below
        // shows.
        DresbMcpackRpcProxy clone = (DresbMcpackRpcProxy) rpc.clone();
        rpc.setAuthUserInfo(new AuthUserInfo("carol", "x"));
        assertEquals("Basic Y2Fyb2w6eA==", authorization(rpc));
        assertEquals(ALICE, authorization(clone));
        rpc.setAuthUserInfo((AuthUserInfo) null);
        assertNull(authorization((DresbMcpackRpcProxy) rpc.clone()));
    }

    @Test(expected = InternalErrorException.class)
    public void failureToConnectThrowsInternalError () throws Exception {
        // Nothing listens on port 0, so connecting fails, and the test expects that failure as
        // InternalErrorException.
        authorization(new DresbMcpackRpcProxy("http://127.0.0.1:0", "UTF-8", null));
    }
}
