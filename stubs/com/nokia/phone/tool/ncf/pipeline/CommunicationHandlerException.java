/* Stand-in for the host framework: the exception a communication handler raises. */
package com.nokia.phone.tool.ncf.pipeline;

public class CommunicationHandlerException extends Exception {
    private final int errorCode;

    public CommunicationHandlerException(String message) {
        this(message, 0);
    }

    public CommunicationHandlerException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
