/*
 * Carries a foreign-key violation together with the offending property's name, read from a server
 * XML element.
 */
package com.solnonia.vtlib.exceptions;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class ForeignKeyViolationException extends SolnoNiaException {
    public static final Companion Companion = new Companion(null);
    private final String propertyName;

    public ForeignKeyViolationException(String message, String propertyName) {
        super(ErrorCode.ForeignKeyViolation, message);
        this.propertyName = propertyName;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Takes the text of the first PropertyName tag, so two tags keep only the first.
         * NodeList.item returns null when there are no tags, which the null check turns into an
         * empty name.
         */
        public final SolnoNiaException create(Element element, String message) {
            if (element != null) {
                Node item = element.getElementsByTagName("PropertyName").item(0);
                String textContent = item != null ? item.getTextContent() : "";
                return new ForeignKeyViolationException(message, textContent);
            }
            // With no element, the property name is empty and the given message is kept.
            return new ForeignKeyViolationException(message, "");
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
