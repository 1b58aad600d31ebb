/*
 * Carries an invalid-property error plus the property name read from a server XML element.
 */
package com.solnonia.vtlib.exceptions;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class InvalidPropertyException extends SolnoNiaException {
    public static final class Companion {
        private Companion() {
        }

        public final SolnoNiaException create(Element element, String message) {
            NodeList nodeList;
            Node item;
            String propertyName = null;
            // A null at any step (the element, its node list or the first item) leaves the name
            // null, and it then becomes an empty string.
            if (!(element == null || (nodeList = element.getElementsByTagName("PropertyName")) == null || (item = nodeList.item(0)) == null)) {
                propertyName = item.getTextContent();
            }
            // This constructor takes the name before the message, the reverse order of
            // ForeignKeyViolationException's.
            return new InvalidPropertyException(propertyName == null ? "" : propertyName, message);
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public static final Companion Companion = new Companion(null);
    private final String propertyName;

    public InvalidPropertyException(String propertyName, String message) {
        super(ErrorCode.InvalidProperty, message);
        this.propertyName = propertyName;
    }
}
