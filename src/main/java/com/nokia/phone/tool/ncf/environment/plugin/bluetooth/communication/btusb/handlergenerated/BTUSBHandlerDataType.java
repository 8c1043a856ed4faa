package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.communication.btusb.handlergenerated;

/**
 * This interface is implemented by elements whose <i>type</i> is
 * <i>BTUSBHandlerDataType</i>.
 * 
 * <p>
 * This interface provides read-write access to elements associated with
 * schema components shown below.
 * </p>
 * <ul>
 * <li>
 * In the schema namespace <i></i>, there is
 * declared an element named {@link #getDeviceName DeviceName}.
 * </li>
 * <li>
 * In the schema namespace <i></i>, there is
 * declared an element named {@link #getDelayFactor DelayFactor}.
 * </li>
 * </ul>
 */
public interface BTUSBHandlerDataType {


    /**
     * Retrieves the value of the <i>DeviceName</i> element.
     */
    public String getDeviceName();
    
    /**
     * Sets the value of the <i>DeviceName</i> element.
     *     
     * @see #getDeviceName()
     */
    public void setDeviceName(String value);

    /**
     * Retrieves the value of the <i>DelayFactor</i> element.
     */
    public String getDelayFactor();
    
    /**
     * Sets the value of the <i>DelayFactor</i> element.
     *     
     * @see #getDelayFactor()
     */
    public void setDelayFactor(String value);

}
