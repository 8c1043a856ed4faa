/*
 * Represents the BTUSBHandlerData root element, adding the element wrapper around the data held by
 * BTUSBHandlerDataTypeImpl. It supplies the element's namespace and name, creates its
 * unmarshaller, writes itself as a complete element by delegating the content to the superclass,
 * and builds a validator from a grammar shared by all instances. The primary interface's Class
 * object is resolved lazily by name through theClass and cached in a static field.
 */
package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.communication.btusb.handlergenerated.impl;

import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.communication.btusb.handlergenerated.BTUSBHandlerData;
import com.nokia.phone.tool.ncf.util.runtime.UnmarshallableObject;
import com.nokia.phone.tool.ncf.util.runtime.UnmarshallingContext;
import com.nokia.phone.tool.ncf.util.runtime.UnmarshallingEventHandler;
import com.nokia.phone.tool.ncf.util.runtime.ValidatableObject;
import com.nokia.phone.tool.ncf.util.runtime.XMLSerializable;
import com.nokia.phone.tool.ncf.util.runtime.XMLSerializer;
import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import org.xml.sax.SAXException;

/**
 * Implements the com.nokia.phone.tool.ncf.environment.plugin.bluetooth.communication.btusb.handlergenerated.BTUSBHandlerData interface.
 * 
 * <p>
 * This class is a default implementation of @see com.nokia.phone.tool.ncf.environment.plugin.bluetooth.communication.btusb.handlergenerated.BTUSBHandlerData.
 */
public class BTUSBHandlerDataImpl
    extends BTUSBHandlerDataTypeImpl
    implements BTUSBHandlerData, JAXBObject, RIElement, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Resolved during class initialization, so a missing JAXBVersion class makes loading this
     * class fail with NoClassDefFoundError.
     */
    public static final Class version = theClass("com.nokia.phone.tool.ncf.environment.plugin.bluetooth.communication.btusb.handlergenerated.impl.JAXBVersion");
    private static Grammar schemaFragment;

    /**
     * This namespace and local name match the ones the unmarshaller checks and serializeBody
     * writes for this element.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String ____jaxb_ri____getLocalName() {
        return "BTUSBHandlerData";
    }

    private final static Class PRIMARY_INTERFACE_CLASS() {
        return btusbHandlerDataInterfaceClass == null ? (btusbHandlerDataInterfaceClass = theClass("com.nokia.phone.tool.ncf.environment.plugin.bluetooth.communication.btusb.handlergenerated.BTUSBHandlerData")) : btusbHandlerDataInterfaceClass;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new BTUSBHandlerDataImpl$Unmarshaller(this, context);
    }

    public void serializeBody(XMLSerializer target)
        throws SAXException
    {
        // Writes the start tag, then the superclass's namespace declarations and attributes, each
        // phase closed before the next begins, then the superclass content inside the element.
        target.startElement("", "BTUSBHandlerData");
        super.serializeURIs(target);
        target.endNamespaceDecls();
        super.serializeAttributes(target);
        target.endAttributes();
        super.serializeBody(target);
        target.endElement();
    }

    /**
     * Empty because the type's attributes are written inside this element's own tag by
     * serializeBody, not on an enclosing element.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Produces the same full element as serializeBody.
     */
    public void serializeAttributeBody(XMLSerializer target)
        throws SAXException
    {
        target.startElement("", "BTUSBHandlerData");
        super.serializeURIs(target);
        target.endNamespaceDecls();
        super.serializeAttributes(target);
        target.endAttributes();
        super.serializeBody(target);
        target.endElement();
    }

    public void serializeURIs(XMLSerializer target)
        throws SAXException
    {
    }

    /**
     * The first call resolves the interface by name and stores it in
     * btusbHandlerDataInterfaceClass; later calls return the cached Class, just as
     * PRIMARY_INTERFACE_CLASS does.
     */
    public Class getPrimaryInterface() {
        return btusbHandlerDataInterfaceClass == null ? (btusbHandlerDataInterfaceClass = theClass("com.nokia.phone.tool.ncf.environment.plugin.bluetooth.communication.btusb.handlergenerated.BTUSBHandlerData")) : btusbHandlerDataInterfaceClass;
    }

    public DocumentDeclaration createRawValidator() {
        // The grammar is deserialized once and kept in the static field for all instances, while
        // each call wraps it in a new document declaration.
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize(
                "");
        }
        return new REDocumentDeclaration(schemaFragment);
    }
    private static Class btusbHandlerDataInterfaceClass;

    /**
     * Resolves a class by name, raising NoClassDefFoundError if it is missing.
     */
    static Class theClass(String className) {
        // Turns the checked ClassNotFoundException into NoClassDefFoundError, keeping the original
        // as its cause, so static initializers and lazy lookups can call it without a throws
        // clause.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

}
