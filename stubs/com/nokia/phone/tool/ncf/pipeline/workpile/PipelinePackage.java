/* Stand-in for the host framework: a standard message on its way to the environment. */
package com.nokia.phone.tool.ncf.pipeline.workpile;

import com.nokia.phone.tool.ncf.pipeline.PipelineHandler;

import java.nio.ByteBuffer;

public class PipelinePackage {
    private final PipelineHandler pipelineHandler;
    private final ByteBuffer data;

    public PipelinePackage(PipelineHandler pipelineHandler, ByteBuffer data) {
        this.pipelineHandler = pipelineHandler;
        this.data = data;
    }

    /** @return the message, bytes 0..position. */
    public ByteBuffer getData() {
        return data;
    }

    public PipelineHandler getPipelineHandler() {
        return pipelineHandler;
    }
}
