package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.communication.btusb.handlergenerated;

import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.communication.btusb.handlergenerated.impl.BTUSBHandlerDataImpl;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.communication.btusb.handlergenerated.impl.BTUSBHandlerDataTypeImpl;
import com.nokia.phone.tool.ncf.util.runtime.DefaultJAXBContextImpl;

import java.util.HashMap;

import javax.xml.bind.JAXBException;
import javax.xml.bind.PropertyException;

/**
 * JAXB RI's ObjectFactory.
 * 
 * @see DefaultJAXBContextImpl
 */
public class ObjectFactory
    extends DefaultJAXBContextImpl
{

    /** Map of default Object implementations */
    private static HashMap defaultImplementations = new HashMap();
    public static final Class version = theClass("com.nokia.phone.tool.ncf.environment.plugin.bluetooth.communication.btusb.handlergenerated.impl.JAXBVersion");
    /** Cached class of BTUSBHandlerDataImpl, resolved on first use. */
    static Class btusbHandlerDataImplClass;

    static {
        defaultImplementations.put("com.nokia.phone.tool.ncf.environment.plugin.bluetooth.communication.btusb.handlergenerated.BTUSBHandlerData", "com.nokia.phone.tool.ncf.environment.plugin.bluetooth.communication.btusb.handlergenerated.impl.BTUSBHandlerDataImpl");
        defaultImplementations.put("com.nokia.phone.tool.ncf.environment.plugin.bluetooth.communication.btusb.handlergenerated.BTUSBHandlerDataType", "com.nokia.phone.tool.ncf.environment.plugin.bluetooth.communication.btusb.handlergenerated.impl.BTUSBHandlerDataTypeImpl");
    }

    public ObjectFactory() {
        super(new ObjectFactory$GrammarInfoImpl(null));
    }

    /**
     * create a new instance of the specified Java content interface.
     * @param javaContentInterface
     *     a Class object that represents a Java content interface
     *     that the client wants us to create.
     */
    public Object newInstance(Class javaContentInterface)
        throws JAXBException
    {
        return super.newInstance(javaContentInterface);
    }

    public Object getProperty(String name)
        throws PropertyException
    {
        return super.getProperty(name);
    }

    public void setProperty(String name, Object value)
        throws PropertyException
    {
        super.setProperty(name, value);
    }

    /**
     * Create a new instance of
     * the specified element interface
     */
    public BTUSBHandlerData createBTUSBHandlerData()
        throws JAXBException
    {
        return new BTUSBHandlerDataImpl();
    }

    /**
     * Create a new instance of
     * the specified element interface
     */
    public BTUSBHandlerDataType createBTUSBHandlerDataType()
        throws JAXBException
    {
        return new BTUSBHandlerDataTypeImpl();
    }

    /**
     * Bridge method to resolve class object
     */
    static Class theClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Gives the grammar info access to the interface/implementation map.
     */
    static HashMap getDefaultImplementations() {
        return defaultImplementations;
    }

}
