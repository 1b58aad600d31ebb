/*
 * Stateless singleton Function1 that reduces a HosException to its summary text, so exceptions can
 * be mapped to strings.
 */
package app.belrovan.pdf;

import com.solnonia.hos.model.impl.HosException;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ExceptionSummaryMapper extends Lambda<String> implements Function1<HosException, String> {
    public static final ExceptionSummaryMapper INSTANCE;

    @Override
    public final String invoke(HosException it) {
        return it.getSummary();
    }

    ExceptionSummaryMapper() {
        // Declares arity one to Kotlin's Lambda base class.
        super(1);
    }

    static {
        ExceptionSummaryMapper mapper = new ExceptionSummaryMapper();
        INSTANCE = mapper;
    }
}
