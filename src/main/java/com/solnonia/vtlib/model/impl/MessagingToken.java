/*
 * Carries a messaging token, its type and the owning user's server id. Gson writes the user id
 * under the key userId. token and type must be non-null, or the constructor throws.
 */
package com.solnonia.vtlib.model.impl;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class MessagingToken extends Model {

    private String token;
    private String type;

    @SerializedName("userId")
    private long userServerId;

    public MessagingToken(String token, String type, long userServerId) {
        super();
        Intrinsics.checkParameterIsNotNull(token, "token");
        Intrinsics.checkParameterIsNotNull(type, "type");
        this.token = token;
        this.type = type;
        this.userServerId = userServerId;
    }
}
