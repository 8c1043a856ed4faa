/* Stand-in for the host framework: the registry that gives each product of an environment an
 * alias id and keeps the registered products by instance id. */
package com.nokia.phone.tool.ncf.core.environment.plugin.registry;

import com.nokia.phone.tool.ncf.core.product.data.Product;
import com.nokia.phone.tool.ncf.pipeline.PipelineHandler;

import java.util.Enumeration;
import java.util.Hashtable;

public abstract class AbsIdRegistry {
    /** Registered products by instance id. */
    protected Hashtable mbrProducts = new Hashtable();

    public AbsIdRegistry(String name) {
    }

    protected abstract byte[] getFreeId();

    public abstract boolean registerProduct(Product product);

    public synchronized void unregisterProduct(String instanceId) {
        mbrProducts.remove(instanceId);
    }

    public boolean isRegistrationPossible(Product product) {
        return product.getPipelineHandlers().length > 0
                && !mbrProducts.containsKey(product.getInstanceId());
    }

    public boolean setAliasIdForHandlers(String aliasId, PipelineHandler[] handlers) {
        for (int i = 0; i < handlers.length; i++) {
            handlers[i].setAliasId(aliasId);
        }
        return handlers.length > 0;
    }

    public synchronized Product getRegisteredProductByAliasId(String aliasId) {
        for (Enumeration e = mbrProducts.elements(); e.hasMoreElements();) {
            Product product = (Product) e.nextElement();
            PipelineHandler[] handlers = product.getPipelineHandlers();
            for (int i = 0; i < handlers.length; i++) {
                if (aliasId != null && aliasId.equals(handlers[i].getAliasId())) {
                    return product;
                }
            }
        }
        return null;
    }

    public synchronized void changeAliasId(String instanceId, String productId, String oldAliasId,
            String newAliasId) {
        Product product = (Product) mbrProducts.get(instanceId);
        if (product != null) {
            setAliasIdForHandlers(newAliasId, product.getPipelineHandlers());
        }
    }
}
