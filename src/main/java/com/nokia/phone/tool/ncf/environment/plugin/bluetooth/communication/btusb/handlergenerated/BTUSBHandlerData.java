package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.communication.btusb.handlergenerated;

import javax.xml.bind.Element;

/**
 * This interface is implemented by elements whose <i>type</i> is
 * <i>BTUSBHandlerData</i>.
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
public interface BTUSBHandlerData
    extends Element, BTUSBHandlerDataType
{


}
