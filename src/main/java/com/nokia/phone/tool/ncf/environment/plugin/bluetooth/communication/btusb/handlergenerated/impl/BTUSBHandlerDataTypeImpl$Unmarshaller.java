/*
 * Unmarshals a BTUSBHandlerDataTypeImpl from SAX-style events by driving an integer state machine.
 * State 0 expects a DeviceName start tag, 1 takes its text and 2 its end tag. State 3 may accept a
 * DelayFactor start tag, 4 and 5 take that text and end tag, and 6 hands control back to the
 * parent handler. Each callback switches on the shared state field, and a matching event advances
 * the state and returns. Attributes are pushed when an element opens and popped when it closes, so
 * those calls pair up; events that match nothing go to the superclass.
 */
package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.communication.btusb.handlergenerated.impl;

import com.nokia.phone.tool.ncf.util.runtime.AbstractUnmarshallingEventHandlerImpl;
import com.nokia.phone.tool.ncf.util.runtime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BTUSBHandlerDataTypeImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{

    /**
     * The object being filled; text values are written straight into its fields.
     */
    private final BTUSBHandlerDataTypeImpl impl;

    public BTUSBHandlerDataTypeImpl$Unmarshaller(BTUSBHandlerDataTypeImpl obj, UnmarshallingContext context) {
        super(context, "-------");
        impl = obj;
    }

    /**
     * Lets a caller resume the machine at a given state instead of 0, for example 3 once
     * DeviceName has already been consumed.
     */
    protected BTUSBHandlerDataTypeImpl$Unmarshaller(BTUSBHandlerDataTypeImpl obj, UnmarshallingContext context, int startState) {
        this(obj, context);
        state = startState;
    }

    public Object owner() {
        return impl;
    }

    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        // The loop lets a case change state and use continue to replay the same event in the new
        // state; every path out ends in return.
        int ___cookie = 0;
        while (true) {
            switch (state) {
                case 0:
                    // Cookie is 0 only for a DeviceName element with an empty namespace URI;
                    // anything else leaves it at -1, and the break passes the event to the
                    // superclass.
                    ___cookie = ((___uri == "")?((___local == "DeviceName")?0:-1):-1);
                    if (___cookie == 0) {
                        context.pushAttributes(__atts, true);
                        state = 1;
                        return ;
                    }
                    break;
                case 3:
                    ___cookie = ((___uri == "")?((___local == "DelayFactor")?0:-1):-1);
                    if (___cookie == 0) {
                        context.pushAttributes(__atts, true);
                        state = 4;
                        return ;
                    }
                    // DelayFactor is optional; skip to the final state
                    state = 6;
                    continue;
                // Reached after DelayFactor or once it was skipped; the event belongs to the
                // enclosing element, so control passes back together with it.
                case 6:
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            // Elements not matched in states 0, 1, 2, 4 or 5 fall through to the superclass
            // handler.
            super.enterElement(___uri, ___local, ___qname, __atts);
            return ;
        }
    }

    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int ___cookie = 0;
        while (true) {
            switch (state) {
                case 2:
                    ___cookie = ((___uri == "")?((___local == "DeviceName")?0:-1):-1);
                    if (___cookie == 0) {
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
                // A parent end tag right after DeviceName means DelayFactor is absent: for
                // <X><DeviceName>a</DeviceName></X> the states go 0, 1, 2, 3, then leaving X moves
                // 3 to 6 and the continue gives the event to the parent.
                case 3:
                    state = 6;
                    continue;
                case 5:
                    ___cookie = ((___uri == "")?((___local == "DelayFactor")?0:-1):-1);
                    if (___cookie == 0) {
                        context.popAttributes();
                        state = 6;
                        return ;
                    }
                    break;
                case 6:
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveElement(___uri, ___local, ___qname);
            return ;
        }
    }

    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        while (true) {
            switch (state) {
                // An attribute event after DeviceName also ends this object's content, so the
                // state moves to 6 and the event is replayed for the parent.
                case 3:
                    state = 6;
                    continue;
                case 6:
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
            return ;
        }
    }

    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        while (true) {
            switch (state) {
                case 3:
                    state = 6;
                    continue;
                case 6:
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
            return ;
        }
    }

    public void handleText(String value)
        throws SAXException
    {
        try {
            // Text in state 1 is the DeviceName value and in state 4 the DelayFactor value; text
            // in state 3 instead ends this object's content and goes to the parent.
            if (state == 1) {
                eatDeviceName(value);
                state = 2;
                return ;
            }
            if (state == 3) {
                state = 6;
            }
            if (state == 6) {
                revertToParentFromText(value);
                return ;
            }
            if (state == 4) {
                eatDelayFactor(value);
                state = 5;
                return ;
            }
        } catch (RuntimeException e) {
            // Runtime exceptions while storing text are routed to the base class's unexpected-text
            // handling.
            handleUnexpectedTextException(value, e);
        }
    }

    /**
     * Stores the raw string with no conversion; any failure goes to the base class's conversion
     * error handling.
     */
    private void eatDeviceName(String value)
        throws SAXException
    {
        try {
            impl._DeviceName = value;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    /**
     * Works like eatDeviceName, but for DelayFactor.
     */
    private void eatDelayFactor(String value)
        throws SAXException
    {
        try {
            impl._DelayFactor = value;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

}
