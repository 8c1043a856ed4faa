/* Stand-in for the host framework: the exception a content handler raises. */
package com.nokia.phone.tool.ncf.pipeline;

public class ContentHandlerException extends Exception {
    public ContentHandlerException(String message) {
        super(message);
    }
}
