/*
 * Reports a unique-constraint violation with the id of the existing conflicting object and the
 * names of the properties involved, both parsed from a server XML element.
 */
package com.solnonia.vtlib.exceptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class UniqueConstraintViolationException extends SolnoNiaException {
    private final int existingObjectId;
    /**
     * A read-only view over the list passed in, not a copy, so changes made to the source list
     * still show through.
     */
    private final List<String> propertyNames;

    public static final Companion Companion = new Companion(null);

    public UniqueConstraintViolationException(String message, List<String> propertyNames, int existingObjectId) {
        super(ErrorCode.UniqueConstraintViolation, message);
        this.existingObjectId = existingObjectId;
        List<String> unmodifiableList = Collections.unmodifiableList(propertyNames);
        this.propertyNames = unmodifiableList;
    }

    public final int getExistingObjectId() {
        return this.existingObjectId;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * With an element present, an ExistingObjectId tag holding an integer is required. Without
         * the tag, item(0) is null and getTextContent throws NullPointerException, and non-numeric
         * text makes parseInt throw NumberFormatException.
         */
        public final UniqueConstraintViolationException create(Element element, String message) {
            int existingObjectId;
            ArrayList<String> arrayList;
            if (element != null) {
                arrayList = new ArrayList<>();
                Node item = element.getElementsByTagName("ExistingObjectId").item(0);
                int parseInt = Integer.parseInt(item.getTextContent());
                NodeList elementsByTagName = element.getElementsByTagName("PropertyName");
                int length = elementsByTagName.getLength();
                // Collects every PropertyName tag in document order; for example, tags A then B
                // give [A, B].
                for (int index = 0; index < length; index++) {
                    Node propNameNode = elementsByTagName.item(index);
                    arrayList.add(propNameNode.getTextContent());
                }
                existingObjectId = parseInt;
            } else {
                arrayList = new ArrayList<>();
                // Without an element, the id is 0 and the property list is empty.
                existingObjectId = 0;
            }
            return new UniqueConstraintViolationException(message, arrayList, existingObjectId);
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
