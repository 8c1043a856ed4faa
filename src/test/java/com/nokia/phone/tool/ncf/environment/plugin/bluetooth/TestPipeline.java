package com.nokia.phone.tool.ncf.environment.plugin.bluetooth;

import com.nokia.phone.tool.ncf.base.util.NCFEnvUtils;
import com.nokia.phone.tool.ncf.core.environment.AbsEnvironment;
import com.nokia.phone.tool.ncf.core.environment.plugin.registry.AbsIdRegistry;
import com.nokia.phone.tool.ncf.core.environment.routing.AbsRoutingRule;
import com.nokia.phone.tool.ncf.core.product.data.Product;
import com.nokia.phone.tool.ncf.core.product.data.ProductData;
import com.nokia.phone.tool.ncf.pipeline.AbsComHandler;
import com.nokia.phone.tool.ncf.pipeline.AbsMessageHandler;
import com.nokia.phone.tool.ncf.pipeline.PipelineHandler;
import com.nokia.phone.tool.ncf.pipeline.workpile.PipelinePackage;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/** One product's pipeline around a content handler, with a recording device and environment. */
public class TestPipeline extends AbsEnvironment {
    public final List<byte[]> toEnvironment = new ArrayList<>();
    public final List<byte[]> device = new ArrayList<>();
    private final RecordingDevice comHandler = new RecordingDevice();
    private final Product product;

    public TestPipeline(AbsMessageHandler contentHandler) throws Exception {
        PipelineHandler handler = new PipelineHandler(comHandler, contentHandler);
        handler.setAliasId("00313012");
        product = new Product("test", new ProductData("test"), 0, new PipelineHandler[] {handler});
        initPipelineHandlers(product);
        handler.start();
    }

    public static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }

    public void fromDevice(int... values) throws Exception {
        comHandler.receive(ByteBuffer.wrap(bytes(values)).position(values.length));
    }

    public void toDevice(int... values) throws Exception {
        sendStandardMessage("test", "", ByteBuffer.wrap(bytes(values)).position(values.length), "");
    }

    public void standardDataReceived(PipelinePackage pkg) {
        toEnvironment.add(NCFEnvUtils.getAsByteArray(pkg.getData()));
    }

    public AbsIdRegistry getIdRegistry() {
        return null;
    }

    public void setIdRegistry(AbsIdRegistry idRegistry) {
    }

    public AbsRoutingRule[] getRoutingRules() {
        return null;
    }

    public void addRoutingRules(AbsRoutingRule[] rules) {
    }

    public void productLifeCycleStateChanged(Product product) {
    }

    public void productRegistered(Product product) {
    }

    public void productUnregistered(String aliasId) {
    }

    private class RecordingDevice extends AbsComHandler {
        public void checkSettings() {
        }

        public String getSingletonSettings() {
            return null;
        }

        public void start() {
        }

        public void stop() {
        }

        protected void send(ByteBuffer message) {
            device.add(NCFEnvUtils.getAsByteArray(message));
        }
    }
}
