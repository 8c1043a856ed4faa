/*
 * Answers the runtime's grammar questions for the single root element BTUSBHandlerData in the
 * empty namespace: whether a name is a known root, which implementation class and unmarshaller
 * belong to it, and which implementation class backs a content interface. Interface lookups go
 * through the name table held by ObjectFactory, while the root implementation class is resolved
 * once and cached in a static field of ObjectFactory.
 */
package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.communication.btusb.handlergenerated;

import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.communication.btusb.handlergenerated.impl.BTUSBHandlerDataImpl;
import com.nokia.phone.tool.ncf.util.runtime.AbstractGrammarInfoImpl;
import com.nokia.phone.tool.ncf.util.runtime.UnmarshallingContext;
import com.nokia.phone.tool.ncf.util.runtime.UnmarshallingEventHandler;

/**
 * Implementation of the GrammarInfo that returns
 * the list of Java interface/implementation pairs
 */
class ObjectFactory$GrammarInfoImpl
    extends AbstractGrammarInfoImpl
{

    private ObjectFactory$GrammarInfoImpl() {
    }

    /**
     * Maps the interface's name through ObjectFactory's table and loads the result, so
     * BTUSBHandlerData gives BTUSBHandlerDataImpl; any failure, including a name absent from the
     * table, yields null instead of an exception.
     */
    public Class getDefaultImplementation(Class javaContentInterface) {
        Class r;
        try {
            r = Class.forName(((String) ObjectFactory.getDefaultImplementations().get(javaContentInterface.getName())));
        } catch (Exception e) {
            r = null;
        }
        return r;
    }

    public UnmarshallingEventHandler createUnmarshaller(String uri, String local, UnmarshallingContext context) {
        // Names are compared by reference, so callers must pass interned strings; each match
        // builds a fresh BTUSBHandlerDataImpl to receive the parsed data.
        if (("BTUSBHandlerData" == local)&&("" == uri)) {
            return new BTUSBHandlerDataImpl().createUnmarshaller(context);
        }
        return null;
    }

    public Class getRootElement(String uri, String local) {
        if (("BTUSBHandlerData" == local)&&("" == uri)) {
            // Resolved on the first match and stored in ObjectFactory for later calls; a missing
            // class surfaces as NoClassDefFoundError from theClass.
            return ObjectFactory.btusbHandlerDataImplClass == null ? (ObjectFactory.btusbHandlerDataImplClass = ObjectFactory.theClass("com.nokia.phone.tool.ncf.environment.plugin.bluetooth.communication.btusb.handlergenerated.impl.BTUSBHandlerDataImpl")): ObjectFactory.btusbHandlerDataImplClass;
        }
        return null;
    }

    public boolean recognize(String uri, String local) {
        if (("BTUSBHandlerData" == local)&&("" == uri)) {
            return true;
        }
        return false;
    }

    public String[] getProbePoints() {
        return new String[] {
            "",
            "BTUSBHandlerData"
        };
    }

    /**
     * Package-visible entry point used by ObjectFactory.
     */
    ObjectFactory$GrammarInfoImpl(ObjectFactory$1 unused) {
        // The argument is ignored; ObjectFactory passes null only to reach the private
        // constructor.
        this();
    }

}
