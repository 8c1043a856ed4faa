/* Stand-in for the host framework's JAXB 1.0 runtime package: the one class that the runtime
 * served with jaxb-xjc 1.0.6 lacks. A base of generated GrammarInfo classes: they give the
 * root elements and implementations; this gives the grammar and the casts. */
package com.nokia.phone.tool.ncf.util.runtime;

import com.sun.msv.grammar.Grammar;
import com.sun.xml.bind.GrammarImpl;

import java.io.InputStream;
import java.io.ObjectInputStream;

import javax.xml.bind.JAXBException;

public abstract class AbstractGrammarInfoImpl implements GrammarInfo {

    /** @return the grammar serialized as bgm.ser beside the generated class, for validation */
    public Grammar getGrammar() throws JAXBException {
        InputStream in = getClass().getResourceAsStream("bgm.ser");
        if (in == null) {
            throw new JAXBException("No grammar bgm.ser beside " + getClass().getName());
        }
        try (ObjectInputStream objects = new ObjectInputStream(in)) {
            GrammarImpl grammar = (GrammarImpl) objects.readObject();
            grammar.connect(new Grammar[] {grammar});
            return grammar;
        } catch (Exception e) {
            throw new JAXBException("Unable to read the grammar", e);
        }
    }

    public XMLSerializable castToXMLSerializable(Object o) {
        return o instanceof XMLSerializable ? (XMLSerializable) o : null;
    }

    public ValidatableObject castToValidatableObject(Object o) {
        return o instanceof ValidatableObject ? (ValidatableObject) o : null;
    }
}
