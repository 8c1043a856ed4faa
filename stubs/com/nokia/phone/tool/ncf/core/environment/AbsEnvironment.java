/* Stand-in for the host framework: base of the environments. It joins each registered
 * product's pipelines to the environment and routes standard messages back to them. */
package com.nokia.phone.tool.ncf.core.environment;

import com.nokia.phone.tool.ncf.base.monitor.Monitor;
import com.nokia.phone.tool.ncf.base.util.NCFEnvUtils;
import com.nokia.phone.tool.ncf.core.environment.plugin.registry.AbsIdRegistry;
import com.nokia.phone.tool.ncf.core.environment.routing.AbsRoutingRule;
import com.nokia.phone.tool.ncf.core.product.data.Product;
import com.nokia.phone.tool.ncf.pipeline.PipelineHandler;
import com.nokia.phone.tool.ncf.pipeline.RoutingException;
import com.nokia.phone.tool.ncf.pipeline.workpile.PipelinePackage;

import java.nio.ByteBuffer;
import java.util.Enumeration;
import java.util.Hashtable;

public abstract class AbsEnvironment {
    /** Products whose pipelines are joined to this environment, by instance id. */
    private final Hashtable products = new Hashtable();

    public void init() {
    }

    public void destroy() {
    }

    public abstract AbsIdRegistry getIdRegistry();

    public abstract void setIdRegistry(AbsIdRegistry idRegistry);

    public abstract AbsRoutingRule[] getRoutingRules();

    public abstract void addRoutingRules(AbsRoutingRule[] rules);

    public abstract void productLifeCycleStateChanged(Product product);

    public abstract void productRegistered(Product product);

    public abstract void productUnregistered(String aliasId);

    public abstract void standardDataReceived(PipelinePackage pkg) throws RoutingException;

    protected void initPipelineHandlers(Product product) {
        PipelineHandler[] handlers = product.getPipelineHandlers();
        for (int i = 0; i < handlers.length; i++) {
            handlers[i].connect(product, this);
        }
        products.put(product.getInstanceId(), product);
    }

    protected void startPipelineHandlers(Product product) {
        PipelineHandler[] handlers = product.getPipelineHandlers();
        for (int i = 0; i < handlers.length; i++) {
            try {
                handlers[i].start();
            } catch (Exception e) {
                Monitor.getInstance().writeErrorLog(handlers[i].getAliasId(), "-", "",
                        "Failed to start pipeline", e.getMessage());
            }
        }
    }

    protected void unregisterPipelineHandlers(String aliasId) {
        for (Enumeration e = products.elements(); e.hasMoreElements();) {
            Product product = (Product) e.nextElement();
            PipelineHandler[] handlers = product.getPipelineHandlers();
            if (handlers.length == 0 || !handlers[0].getAliasId().equals(aliasId)) {
                continue;
            }
            products.remove(product.getInstanceId());
            for (int i = 0; i < handlers.length; i++) {
                try {
                    handlers[i].stop();
                } catch (Exception ex) {
                    Monitor.getInstance().writeErrorLog(aliasId, "-", "",
                            "Failed to stop pipeline", ex.getMessage());
                }
                handlers[i].getComHandler().unregister();
            }
        }
    }

    /**
     * Sends a standard message (bytes 0..position of the payload) to the product of the
     * instance id through its pipelines, and logs it with the message type as its source.
     */
    protected void sendStandardMessage(String instanceId, String messageType, ByteBuffer payload,
            String resource) throws RoutingException {
        Product product = (Product) products.get(instanceId);
        if (product == null) {
            throw new RoutingException("No pipeline handler for product " + instanceId);
        }
        PipelineHandler[] handlers = product.getPipelineHandlers();
        Monitor.getInstance().writeLog(0, messageType, handlers[0].getAliasId(), "", "",
                "", NCFEnvUtils.getAsByteArray(payload));
        for (int i = 0; i < handlers.length; i++) {
            try {
                handlers[i].sendToTarget(payload.duplicate());
            } catch (Exception e) {
                throw new RoutingException(e.toString());
            }
        }
    }
}
