/* Stand-in for the host framework: a connected product, its pipelines and its life cycle
 * state (1 started, 2 active, 4 closed). */
package com.nokia.phone.tool.ncf.core.product.data;

import com.nokia.phone.tool.ncf.pipeline.PipelineHandler;

public class Product {
    private final String instanceId;
    private final ProductData productData;
    private final int productCategory;
    private final PipelineHandler[] pipelineHandlers;
    private int lifeCycleState;

    public Product(String instanceId, ProductData productData, int productCategory,
            PipelineHandler[] pipelineHandlers) {
        this.instanceId = instanceId;
        this.productData = productData;
        this.productCategory = productCategory;
        this.pipelineHandlers = pipelineHandlers;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public ProductData getProductData() {
        return productData;
    }

    public int getProductCategory() {
        return productCategory;
    }

    public PipelineHandler[] getPipelineHandlers() {
        return pipelineHandlers;
    }

    public int getLifeCycleState() {
        return lifeCycleState;
    }

    public void setLifeCycleState(int lifeCycleState) {
        this.lifeCycleState = lifeCycleState;
    }
}
