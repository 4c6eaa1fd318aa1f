/*
 * Extends the McpackRpcProxy client so that each request can carry an HTTP Basic Authorization
 * header. Credentials given to either setAuthUserInfo overload are turned once into the header
 * value, and sendRequest attaches it before writing the request body. clone carries the
 * credentials over to the copy.
 */
package com.baidu.dresb.client;

import com.baidu.dresb.bean.AuthUserInfo;
import com.baidu.rpc.client.McpackRpcProxy;
import com.baidu.rpc.exception.ExceptionHandler;
import com.baidu.rpc.exception.InternalErrorException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.httpclient.util.EncodingUtil;

public class DresbMcpackRpcProxy extends McpackRpcProxy {
    /**
     * Precomputed "Basic " header value; when it is null or empty, no Authorization header is
     * sent.
     */
    private String _basicAuth;
    public static final String WWW_AUTH_RPC = "Authorization";
    private AuthUserInfo authUserInfo;

    @Override
    public Object clone () {
        // Builds a fresh proxy instead of copying fields, so setAuthUserInfo derives the header
        // again from the shared credential object.
        DresbMcpackRpcProxy result = new DresbMcpackRpcProxy(url, encoding, exceptionHandler);
        result.setAuthUserInfo(authUserInfo);
        return result;
    }

    public DresbMcpackRpcProxy(String url, String encoding, ExceptionHandler exp) {
        super(url, encoding, exp);
    }

    public DresbMcpackRpcProxy(String url, String encoding, ExceptionHandler exp, String username, String password) {
        // super must run first because setAuthUserInfo reads the encoding it stores.
        super(url, encoding, exp);
        setAuthUserInfo(username, password);
    }

    public void setAuthUserInfo(String username, String password) {
        setAuthUserInfo(new AuthUserInfo(username, password));
    }

    protected void sendRequest (byte[] reqBytes, URLConnection connection) {

        connection.setRequestProperty("method", "POST"); //$NON-NLS-1$
        connection.setUseCaches(false);
        connection.setDoInput(true);
        connection.setDoOutput(true);

        connection
                .setRequestProperty("Content-Type", contentType() + ";charset=" + encoding); //$NON-NLS-1$

        connection.setRequestProperty("Content-Length", reqBytes.length + ""); //$NON-NLS-1$
        if ((_basicAuth != null) && (_basicAuth.length() != 0)) {
            connection.addRequestProperty(WWW_AUTH_RPC, _basicAuth);
        }

        OutputStream out = null;
        // Any failure while connecting or writing is rethrown as the unchecked
        // InternalErrorException.
        try {
            connection.connect();
            out = connection.getOutputStream();
            out.write(reqBytes);
        } catch (Exception e) {
            throw new InternalErrorException(e);
        } finally {
            // Closing happens in finally, and a failure to close is also wrapped and replaces any
            // exception thrown in the try block.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    throw new InternalErrorException(e);
                }
            }
        }

    }

    public AuthUserInfo getAuthUserInfo () {
        return authUserInfo;
    }

    /**
     * Stores the object and rebuilds _basicAuth from it; null clears it.
     */
    public void setAuthUserInfo (AuthUserInfo authUserInfo) {
        this.authUserInfo = authUserInfo;
        _basicAuth = null;
        if (authUserInfo != null) {
            // Encodes authUserInfo.toString() with the proxy's encoding, applies Base64, and reads
            // the result back as ASCII.
            _basicAuth = "Basic " + EncodingUtil.getAsciiString(Base64.encodeBase64(EncodingUtil
                    .getBytes(authUserInfo.toString(), encoding)));
        }
    }

}
