/*
 * Reports a missing object, optionally naming its type as read from a server XML element.
 */
package com.solnonia.vtlib.exceptions;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class ObjectNotFoundException extends SolnoNiaException {
    public static final Companion Companion = new Companion(null);
    private static final long serialVersionUID = 3069845101484836244L;
    /**
     * Set to an empty string by the message-only constructor.
     */
    private final String objectType;

    public ObjectNotFoundException(String message) {
        super(ErrorCode.ObjectNotFound, message);
        this.objectType = "";
    }

    public ObjectNotFoundException(String objectType, String message) {
        super(ErrorCode.ObjectNotFound, message);
        this.objectType = objectType;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Uses the first ObjectType tag when at least one exists. A null element or no such tag
         * falls back to the message-only constructor, leaving objectType empty.
         */
        public final SolnoNiaException create(Element element, String message) {
            if (element != null) {
                NodeList elementsByTagName = element.getElementsByTagName("ObjectType");
                // Checking the length first ensures item(0) is non-null below.
                if (elementsByTagName.getLength() > 0) {
                    Node item = elementsByTagName.item(0);
                    String textContent = item.getTextContent();
                    return new ObjectNotFoundException(textContent, message);
                }
            }
            return new ObjectNotFoundException(message);
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
