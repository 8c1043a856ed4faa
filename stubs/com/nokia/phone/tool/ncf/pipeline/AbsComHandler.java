/* Stand-in for the host framework: base of the communication handlers, which move a
 * product's bytes to and from its device. */
package com.nokia.phone.tool.ncf.pipeline;

import com.nokia.phone.tool.ncf.base.monitor.Monitor;

import java.nio.ByteBuffer;

public abstract class AbsComHandler {
    private PipelineHandler pipeline;
    private String integrationPath = ".";

    public abstract void checkSettings() throws CommunicationHandlerException;

    public abstract String getSingletonSettings();

    public abstract void start() throws CommunicationHandlerException;

    public abstract void stop() throws CommunicationHandlerException;

    /** Writes a message (bytes 0..position) to the device. */
    protected abstract void send(ByteBuffer message) throws CommunicationHandlerException;

    public void setPipeline(PipelineHandler pipeline) {
        this.pipeline = pipeline;
    }

    /** Hands bytes read from the device (bytes 0..position) to the pipeline. */
    public void receive(ByteBuffer message) throws CommunicationHandlerException {
        if (pipeline == null) {
            throw new CommunicationHandlerException("Communication handler is not in a pipeline");
        }
        pipeline.received(message);
    }

    void sendToDevice(ByteBuffer message) throws CommunicationHandlerException {
        send(message);
    }

    public void unregister() {
        pipeline = null;
    }

    public String getIntegrationPath() {
        return integrationPath;
    }

    public void setIntegrationPath(String integrationPath) {
        this.integrationPath = integrationPath;
    }

    public void writeErrorLog(String title, String description) {
        String alias = pipeline == null ? "-" : pipeline.getAliasId();
        Monitor.getInstance().writeErrorLog(alias, "-", "", title, description);
    }
}
