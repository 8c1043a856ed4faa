/*
 * Holds the DeviceName and DelayFactor strings and converts them to and from XML.
 * createUnmarshaller returns a state-machine handler that writes parsed text directly into the two
 * protected fields. serializeBody writes them back as child elements, DeviceName always and
 * DelayFactor only when it is not null. createRawValidator builds a validator from a schema
 * fragment cached in a static field on first use.
 */
package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.communication.btusb.handlergenerated.impl;

import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.communication.btusb.handlergenerated.BTUSBHandlerDataType;
import com.nokia.phone.tool.ncf.util.runtime.UnmarshallableObject;
import com.nokia.phone.tool.ncf.util.runtime.UnmarshallingContext;
import com.nokia.phone.tool.ncf.util.runtime.UnmarshallingEventHandler;
import com.nokia.phone.tool.ncf.util.runtime.Util;
import com.nokia.phone.tool.ncf.util.runtime.ValidatableObject;
import com.nokia.phone.tool.ncf.util.runtime.XMLSerializable;
import com.nokia.phone.tool.ncf.util.runtime.XMLSerializer;
import com.sun.xml.bind.JAXBObject;

import org.xml.sax.SAXException;

public class BTUSBHandlerDataTypeImpl implements BTUSBHandlerDataType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * Set by the unmarshaller or setDeviceName; null until one of them runs.
     */
    protected String _DeviceName;
    /**
     * Optional: when null, the DelayFactor element is left out on serialization.
     */
    protected String _DelayFactor;
    /**
     * Ties this class to the JAXBVersion marker class in the same package.
     */
    public static final Class version = (com.nokia.phone.tool.ncf.environment.plugin.bluetooth.communication.btusb.handlergenerated.impl.JAXBVersion.class);
    private static com.sun.msv.grammar.Grammar schemaFragment;

    private final static Class PRIMARY_INTERFACE_CLASS() {
        return com.nokia.phone.tool.ncf.environment.plugin.bluetooth.communication.btusb.handlergenerated.BTUSBHandlerDataType.class;
    }

    public String getDeviceName() {
        return _DeviceName;
    }

    public void setDeviceName(String value) {
        _DeviceName = (value);
    }

    public String getDelayFactor() {
        return _DelayFactor;
    }

    public void setDelayFactor(String value) {
        _DelayFactor = (value);
    }

    /**
     * Each call makes a fresh handler, starting in state 0 and bound to this object.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new BTUSBHandlerDataTypeImpl$Unmarshaller(this, context);
    }

    /**
     * Each element is opened, closed off for namespace declarations and attributes, filled with
     * text and then ended, in that order. DeviceName is written even when null, and the
     * serializer's text method decides how a null prints.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "DeviceName");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_DeviceName, "DeviceName");
        } catch (Exception e) {
            // If this handler returns instead of throwing, endElement still runs and keeps the
            // element balanced.
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        if (_DelayFactor != null) {
            context.startElement("", "DelayFactor");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(_DelayFactor, "DelayFactor");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
    }

    /**
     * Empty because this type writes no XML attributes of its own.
     */
    public void serializeAttributes(com.nokia.phone.tool.ncf.util.runtime.XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Writes the same child elements, in the same order and under the same null rule, as
     * serializeBody.
     */
    public void serializeAttributeBody(com.nokia.phone.tool.ncf.util.runtime.XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "DeviceName");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_DeviceName, "DeviceName");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        if (_DelayFactor != null) {
            context.startElement("", "DelayFactor");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(_DelayFactor, "DelayFactor");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
    }

    /**
     * Empty: this type adds no namespace URIs to the serializer.
     */
    public void serializeURIs(com.nokia.phone.tool.ncf.util.runtime.XMLSerializer context)
        throws SAXException
    {
    }

    public Class getPrimaryInterface() {
        return com.nokia.phone.tool.ncf.environment.plugin.bluetooth.communication.btusb.handlergenerated.BTUSBHandlerDataType.class;
    }

    /**
     * The fragment is deserialized only while the static field is null and then reused; each call
     * still wraps it in a new declaration.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

}
