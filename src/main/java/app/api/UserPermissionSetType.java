/*
 * A Gson type token passed to fromJson when UserApi decodes permissions.
 */
package app.api;

import com.google.gson.reflect.TypeToken;
import com.solnonia.hos.model.impl.UserPermission;

public final class UserPermissionSetType extends TypeToken<UserPermission> {
	UserPermissionSetType() {
	}
}
