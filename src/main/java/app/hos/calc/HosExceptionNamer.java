/*
 * Maps a HOS exception to its enum constant name, serving as the transform DriverDailyCache passes
 * to joinToString when listing disabled exceptions.
 */
package app.hos.calc;

import com.solnonia.hos.model.impl.HosException;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class HosExceptionNamer extends Lambda<String> implements Function1<HosException, String> {
	public static final HosExceptionNamer INSTANCE = new HosExceptionNamer();

	HosExceptionNamer() {
		super(1);
	}

	@Override
	public final String invoke(HosException e) {
		return e.name();
	}
}
