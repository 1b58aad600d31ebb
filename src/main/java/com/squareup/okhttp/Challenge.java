/*
 * Immutable value for an authentication challenge, holding a scheme and a realm. Equality and
 * hashing both use these two fields.
 */
package com.squareup.okhttp;

import com.squareup.okhttp.internal.Util;

public final class Challenge {
    private final String scheme;
    private final String realm;

    public Challenge(String scheme, String realm) {
        this.scheme = scheme;
        this.realm = realm;
    }

    public String getRealm() {
        return realm;
    }

    public String getScheme() {
        return scheme;
    }

    @Override public boolean equals(Object o) {
        return o instanceof Challenge
                && Util.equal(scheme, ((Challenge) o).scheme)
                && Util.equal(realm, ((Challenge) o).realm);
    }

    @Override public int hashCode() {
        int result = 899;
        // Null fields hash as 0. The realm is added before the scheme, so challenges that are
        // equal always get equal hashes.
        result = result + (realm != null ? realm.hashCode() : 0);
        result = 31 * result + (scheme != null ? scheme.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // For example, scheme "Basic" and realm "x" print as Basic realm="x", and a null field
        // prints as "null".
        return scheme + " realm=\"" + realm + "\"";
    }
}
