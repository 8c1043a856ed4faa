/* Stand-in for the host framework: base of the content handlers, which convert between a
 * product's own framing ("target") and the environment's ("standard"). */
package com.nokia.phone.tool.ncf.pipeline;

import com.nokia.phone.tool.ncf.base.util.NCFEnvUtils;

import java.nio.ByteBuffer;

public abstract class AbsMessageHandler {
    /** The pipeline this handler belongs to; it takes the converted target messages. */
    protected PipelineHandler mbrListener;

    public abstract void convertToStandard(ByteBuffer message) throws ContentHandlerException;

    public abstract void convertToTarget(ByteBuffer message) throws ContentHandlerException;

    public void start() throws ContentHandlerException {
    }

    public void stop() throws ContentHandlerException {
    }

    public void setListener(PipelineHandler listener) {
        mbrListener = listener;
    }

    /** @return the bytes 0..position of the buffer. */
    public byte[] getMessageInByteArray(ByteBuffer message) {
        return NCFEnvUtils.getAsByteArray(message);
    }

    /** Hands a complete standard message on to the environment. */
    public void writeMessageToStandard(byte[] message) {
        mbrListener.standardMessageReady(message);
    }

    public String getAliasId() {
        return mbrListener.getAliasId();
    }

    public int getProductCategory() {
        return mbrListener.getProduct().getProductCategory();
    }
}
