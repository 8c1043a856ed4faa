/*
 * Holds the JAXB runtime version string for the generated classes in this package.
 */
package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.communication.btusb.handlergenerated.impl;

public class JAXBVersion {

    public final static String version = "1.0.1";

}
