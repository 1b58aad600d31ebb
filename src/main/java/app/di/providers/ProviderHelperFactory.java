package app.di.providers;

import android.content.Context;
import com.solnonia.vtlib.provider.dvir.DvirAreaProvider;
import com.solnonia.vtlib.provider.dvir.DvirFormMediaDbHelper;
import com.solnonia.vtlib.provider.dvir.TemplateDvirFormProvider;
import d.a.e_2;
import d.a.k;
import f.a.a_2;

/**
 * Supplies TemplateDvirFormProvider from a DvirAreaProvider and a DvirFormMediaDbHelper. The field
 * names cacheFactory and connectionFactory do not describe those types.
 */
public final class ProviderHelperFactory implements e_2<TemplateDvirFormProvider> {
    private final a_2<Context> context;

    private final a_2<DvirAreaProvider> cacheFactory;

    private final a_2<DvirFormMediaDbHelper> connectionFactory;

    public ProviderHelperFactory(a_2<Context> context,
                                 a_2<DvirAreaProvider> cacheFactory,
                                 a_2<DvirFormMediaDbHelper> connectionFactory) {
        this.context = context;
        this.cacheFactory = cacheFactory;
        this.connectionFactory = connectionFactory;
    }

    @Override
    public TemplateDvirFormProvider get() {
        // Both dependencies are resolved on every call, and nothing is kept between calls.
        return provideProviderHelper(context.get(), cacheFactory.get(), connectionFactory.get());
    }

    public static ProviderHelperFactory create(a_2<Context> context,
                                               a_2<DvirAreaProvider> cacheFactory,
                                               a_2<DvirFormMediaDbHelper> connectionFactory) {
        return new ProviderHelperFactory(context, cacheFactory, connectionFactory);
    }

    public static TemplateDvirFormProvider provideProviderHelper(
            Context context,
            DvirAreaProvider cacheFactory,
            DvirFormMediaDbHelper connectionFactory) {
        // As the passed message states, the module method must not return null.
        return k.a(
                ContentProviderModule.provideLogSyncProvider(context, cacheFactory, connectionFactory),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
