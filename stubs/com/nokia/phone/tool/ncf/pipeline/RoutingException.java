/* Stand-in for the host framework: the exception raised when a message cannot be routed. */
package com.nokia.phone.tool.ncf.pipeline;

public class RoutingException extends Exception {
    public RoutingException(String message) {
        super(message);
    }
}
