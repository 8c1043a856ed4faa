/* Stand-in for the host framework: one product's pipeline, a communication handler and a
 * content handler joined to the environment. */
package com.nokia.phone.tool.ncf.pipeline;

import com.nokia.phone.tool.ncf.core.environment.AbsEnvironment;
import com.nokia.phone.tool.ncf.core.product.data.Product;
import com.nokia.phone.tool.ncf.pipeline.workpile.PipelinePackage;

import java.nio.ByteBuffer;

public class PipelineHandler {
    private final AbsComHandler comHandler;
    private final AbsMessageHandler contentHandler;
    private Product product;
    private AbsEnvironment environment;
    private String aliasId;
    private boolean started;

    public PipelineHandler(AbsComHandler comHandler, AbsMessageHandler contentHandler) {
        this.comHandler = comHandler;
        this.contentHandler = contentHandler;
        comHandler.setPipeline(this);
        contentHandler.setListener(this);
    }

    public void connect(Product product, AbsEnvironment environment) {
        this.product = product;
        this.environment = environment;
    }

    public void start() throws ContentHandlerException, CommunicationHandlerException {
        contentHandler.start();
        comHandler.checkSettings();
        comHandler.start();
        started = true;
    }

    public boolean isStarted() {
        return started;
    }

    public void stop() throws ContentHandlerException, CommunicationHandlerException {
        comHandler.stop();
        contentHandler.stop();
    }

    /** Bytes from the device go to the content handler. */
    void received(ByteBuffer message) throws CommunicationHandlerException {
        try {
            contentHandler.convertToStandard(message);
        } catch (ContentHandlerException e) {
            throw new CommunicationHandlerException(e.getMessage());
        }
    }

    /** A complete standard message goes to the environment. */
    void standardMessageReady(byte[] message) {
        ByteBuffer buffer = ByteBuffer.allocate(message.length);
        buffer.put(message);
        try {
            environment.standardDataReceived(new PipelinePackage(this, buffer));
        } catch (RoutingException e) {
            e.printStackTrace();
        }
    }

    /** A standard message from the environment goes through the content handler. */
    public void sendToTarget(ByteBuffer message) throws ContentHandlerException {
        contentHandler.convertToTarget(message);
    }

    /** A converted target message goes to the device. */
    public void convertToTargetReady(ByteBuffer message) {
        try {
            comHandler.sendToDevice(message);
        } catch (CommunicationHandlerException e) {
            comHandler.writeErrorLog("Failed to send to the device", e.getMessage());
        }
    }

    public String getAliasId() {
        return aliasId;
    }

    public void setAliasId(String aliasId) {
        this.aliasId = aliasId;
    }

    public Product getProduct() {
        return product;
    }

    public AbsComHandler getComHandler() {
        return comHandler;
    }
}
