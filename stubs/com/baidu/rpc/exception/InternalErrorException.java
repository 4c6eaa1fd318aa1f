// Stand-in for the mcpack-rpc client library's exception.
package com.baidu.rpc.exception;

public class InternalErrorException extends RuntimeException {
    public InternalErrorException(Throwable cause) {
        super(cause);
    }
}
