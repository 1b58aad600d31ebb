/*
 * Parsing hook on FieldSelectingTypeAdapterFactory that fills a User's permissions from the raw
 * "permissions" JSON array. Each element's "name" string becomes a UserPermission enum constant
 * that is added to the user; unknown names are logged and skipped.
 */
package app.api.adapter;

import android.util.Log;

import app.gson.FieldSelectingTypeAdapterFactory;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solnonia.hos.model.impl.UserPermission;
import com.solnonia.vtlib.model.impl.User;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class UserPermissionParser extends FieldSelectingTypeAdapterFactory {
    @Override
    public Object applyFields(Object jsonObject, Map genericParsedMap) {
        // Only delegates; the User it receives is filled in place and returned.
        User user = (User) jsonObject;
        User user2 = user;
        parsePermissions(user2, genericParsedMap);
        return user2;
    }

    protected User parsePermissions(User user, Map<String, ? extends JsonElement> map) {
        Intrinsics.checkParameterIsNotNull(user, "user");
        Intrinsics.checkParameterIsNotNull(map, "map");
        for (Map.Entry<String, ? extends JsonElement> entry : map.entrySet()) {
            String name = entry.getKey();
            JsonElement value = entry.getValue();
            // The hash comparison is a quick pre-filter and equals decides; every other key in the
            // map is ignored.
            if (name.hashCode() == 1133704324 && name.equals("permissions")) {
                // The value must be a JSON array; Gson throws otherwise.
                Iterable<JsonElement> permissionsArray = value.getAsJsonArray();
                Intrinsics.checkExpressionValueIsNotNull(permissionsArray, "permissionsArray");
                for (JsonElement jsonElement : permissionsArray) {
                    Intrinsics.checkExpressionValueIsNotNull(jsonElement, "jsonElement");
                    JsonObject permissionObject = jsonElement.getAsJsonObject();
                    JsonElement nameElement = permissionObject.get("name");
                    // Each element must be an object with a "name" member; if that member is
                    // missing, this check throws rather than skipping the element.
                    Intrinsics.checkExpressionValueIsNotNull(nameElement, "permissionObject.get(\"name\")");
                    String permissionName = nameElement.getAsString();
                    Intrinsics.checkExpressionValueIsNotNull(permissionName, "permissionObject.get(\"name\").asString");
                    UserPermission permission = toUserPermission(permissionName);
                    // Unrecognised names give null and are skipped, so one unknown permission does
                    // not fail the whole list.
                    if (permission != null) {
                        user.addPermission(permission);
                    }
                }
            }
        }
        return user;
    }

    private final UserPermission toUserPermission(String name) {
        try {
            return UserPermission.valueOf(name);
        } catch (IllegalArgumentException e) {
            Log.w(UserPermissionParser.class.getSimpleName(), "Invalid UserPermission :" + name, e);
            return null;
        }
    }

    public UserPermissionParser() {
        super(User.class);
        // Registers the single "permissions" field with the base factory for User objects.
        addFields("permissions");
    }
}
