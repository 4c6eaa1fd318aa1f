// Stand-in for the mcpack-rpc client library: Java serialization, not mcpack, both ways.
package com.baidu.rpc.client;

import com.baidu.rpc.exception.ExceptionHandler;

import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;

public abstract class McpackRpcProxy implements InvocationHandler {
    protected String url;
    protected String encoding;
    protected ExceptionHandler exceptionHandler;

    public McpackRpcProxy(String url, String encoding, ExceptionHandler exp) {
        this.url = url;
        this.encoding = encoding;
        this.exceptionHandler = exp;
    }

    protected String contentType () {
        return "application/x-java-serialized-object";
    }

    protected abstract void sendRequest (byte[] reqBytes, URLConnection connection);

    public Object invoke (Object proxy, Method method, Object[] args) throws Throwable {
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(request);
        out.writeObject(method.getName());
        out.writeObject(args);
        out.close();
        URLConnection connection = new URL(url).openConnection();
        sendRequest(request.toByteArray(), connection);
        return new ObjectInputStream(connection.getInputStream()).readObject();
    }
}
