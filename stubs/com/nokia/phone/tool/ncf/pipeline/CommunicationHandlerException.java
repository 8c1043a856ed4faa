/* Stand-in for the host framework: the exception a communication handler raises. */
package com.nokia.phone.tool.ncf.pipeline;

public class CommunicationHandlerException extends Exception {
    public CommunicationHandlerException(String message) {
        super(message);
    }

    public CommunicationHandlerException(String message, int errorCode) {
        super(message);
    }
}
