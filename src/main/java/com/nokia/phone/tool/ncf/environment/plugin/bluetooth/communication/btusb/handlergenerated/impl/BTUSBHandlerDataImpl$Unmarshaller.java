/*
 * Drives unmarshalling of the BTUSBHandlerData element as a small state machine over SAX-style
 * events, filling the BTUSBHandlerDataImpl it was given. State 0 waits for the element's start
 * tag, state 1 hands the DeviceName content to a BTUSBHandlerDataTypeImpl$Unmarshaller working on
 * the same object, state 2 waits for the closing tag, and state 3 means the element is complete.
 * Events that no state matches go to the base class.
 */
package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.communication.btusb.handlergenerated.impl;

import com.nokia.phone.tool.ncf.util.runtime.AbstractUnmarshallingEventHandlerImpl;
import com.nokia.phone.tool.ncf.util.runtime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BTUSBHandlerDataImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{

    private final BTUSBHandlerDataImpl dataImpl;

    public BTUSBHandlerDataImpl$Unmarshaller(BTUSBHandlerDataImpl dataImpl, UnmarshallingContext context) {
        super(context, "----");
        this.dataImpl = dataImpl;
    }

    /**
     * Lets a caller resume the machine at a given state instead of starting at state 0.
     */
    protected BTUSBHandlerDataImpl$Unmarshaller(BTUSBHandlerDataImpl dataImpl, UnmarshallingContext context, int startState) {
        this(dataImpl, context);
        state = startState;
    }

    public Object owner() {
        return dataImpl;
    }

    public void enterElement(String ___uri, String ___local, String ___qname, Attributes attrs)
        throws SAXException
    {
        switch (state) {
            case  0 :
                if ((("BTUSBHandlerData" == ___local)&&("" == ___uri))) {
                    // Attributes pushed here are popped when the matching end tag moves the
                    // machine to state 3, keeping the context's attribute stack balanced.
                    context.pushAttributes(attrs, false);
                    state = 1;
                    return ;
                }
                break;
            case  1 :
                if ((("DeviceName" == ___local)&&("" == ___uri))) {
                    // The child handler can fill this same object because the element
                    // implementation extends the type implementation; when the child finishes,
                    // this handler continues in state 2.
                    spawnHandlerFromEnterElement(new BTUSBHandlerDataTypeImpl$Unmarshaller(dataImpl, context), 2, ___uri, ___local, ___qname, attrs);
                    return ;
                }
                break;
            case  3 :
                // Once the element is finished, every further event is handed back to the parent
                // handler so it can process whatever follows.
                revertToParentFromEnterElement(___uri, ___local, ___qname, attrs);
                return ;
        }
        super.enterElement(___uri, ___local, ___qname, attrs);
    }

    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
            case  2 :
                if ((("BTUSBHandlerData" == ___local)&&("" == ___uri))) {
                    context.popAttributes();
                    state = 3;
                    return ;
                }
                break;
            case  3 :
                revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return ;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }

    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
            case  3 :
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return ;
        }
        super.enterAttribute(___uri, ___local, ___qname);
    }

    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
            case  3 :
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return ;
        }
        super.leaveAttribute(___uri, ___local, ___qname);
    }

    public void handleText(String value) throws SAXException {
        try {
            switch (state) {
                case  3 :
                    revertToParentFromText(value);
                    return ;
            }
        } catch (RuntimeException e) {
            // Runtime failures while handing text back are routed to the base class's text error
            // handling rather than propagating directly.
            handleUnexpectedTextException(value, e);
        }
    }

}
