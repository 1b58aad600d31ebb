/*
 * Reads a user's permissions from the numeric permissionsBitmap field of a JSON object into an
 * EnumSet by testing the bit at each permission's index.
 */
package app.gson.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.solnonia.hos.model.impl.UserPermission;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;

import kotlin.jvm.internal.Intrinsics;

public final class UserPermissionSetAdapter implements JsonDeserializer<EnumSet<UserPermission>> {

    @Override
    public EnumSet<UserPermission> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        Intrinsics.checkParameterIsNotNull(json, "json");
        Intrinsics.checkParameterIsNotNull(typeOfT, "typeOfT");
        Intrinsics.checkParameterIsNotNull(context, "context");

        EnumSet<UserPermission> permissionsSet = EnumSet.noneOf(UserPermission.class);

        JsonElement permissionsBitMapJSON = json.getAsJsonObject().get("permissionsBitmap");
        // A missing permissionsBitmap key fails here with an exception rather than producing an
        // empty set.
        Intrinsics.checkExpressionValueIsNotNull((Object) permissionsBitMapJSON, "json.asJsonObject.get(\"permissionsBitmap\")");

        long permissionsBitmap = permissionsBitMapJSON.getAsLong();
        UserPermission[] permissions = UserPermission.values();
        Collection<UserPermission> granted = new ArrayList();

        // A permission is granted when its bit is set in the bitmap
        for (UserPermission it : permissions) {
            // Example: bitmap 5 is binary 101, so permissions with bit index 0 or 2 are granted
            // and index 1 is not. An index of 64 or more wraps, because a shift on a long uses
            // only the low six bits of the count.
            if (((permissionsBitmap >> it.getBitIndex() & 1) > 0)) {
                granted.add(it);
            }
        }

        // The permissions are gathered in a list first and then added to the set, which keeps enum
        // order whatever the bit positions are.
        permissionsSet.addAll((Collection) granted);

        Intrinsics.checkExpressionValueIsNotNull(permissionsSet, "permissionsSet");
        return permissionsSet;
    }
}
