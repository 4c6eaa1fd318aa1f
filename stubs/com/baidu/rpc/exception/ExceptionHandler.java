// Stand-in for the mcpack-rpc client library's handler; the proxy only hands it on.
package com.baidu.rpc.exception;

public interface ExceptionHandler {
}
