package app.request;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

/**
 * Each constant carries a request name, and fromString maps that name back to the constant.
 */
public enum ServerRequestType {
    INCREMENTAL_SYNC("change"),
    FULL_SYNC("full"),
    DELETE_FROM_GCM_MESSAGE("delete"),
    LOGIN("login");

    public static final Companion Companion = new Companion(null);
    private final String requestName;

    ServerRequestType(String requestName) {
        this.requestName = requestName;
    }

    public final String getRequestName() {
        return requestName;
    }

    public static final class Companion {
        private Companion() {}

        /**
         * Returns the first constant whose request name passes StringsKt.equals (case ignored) against value, and throws
         * IllegalArgumentException when none does.
         */
        public final ServerRequestType fromString(String value) {
            for (ServerRequestType type : ServerRequestType.values()) {
                if (StringsKt.equals(type.getRequestName(), value, true)) {
                    return type;
                }
            }

            throw new IllegalArgumentException(value + " is not a valid value for ServerRequestType.");
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
