/* Stand-in for the host framework's JAXB 1.0 runtime package: the one class that the runtime
 * served with jaxb-xjc 1.0.6 lacks. A base of generated GrammarInfo classes: they give the
 * root elements and implementations; the served GrammarInfoImpl gives the grammar (bgm.ser
 * beside the generated class) and the casts. */
package com.nokia.phone.tool.ncf.util.runtime;

import com.sun.msv.grammar.Grammar;

import javax.xml.bind.JAXBException;

public abstract class AbstractGrammarInfoImpl implements GrammarInfo {
    private final GrammarInfoImpl runtime = new GrammarInfoImpl(null, null, getClass());

    public Grammar getGrammar() throws JAXBException {
        return runtime.getGrammar();
    }

    public XMLSerializable castToXMLSerializable(Object o) {
        return runtime.castToXMLSerializable(o);
    }

    public ValidatableObject castToValidatableObject(Object o) {
        return runtime.castToValidatableObject(o);
    }
}
