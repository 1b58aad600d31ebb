package app.di.providers;

import android.content.Context;
import com.solnonia.vtlib.provider.dvir.DvirAreaProvider;
import com.solnonia.vtlib.provider.dvir.DvirFormMediaDbHelper;
import com.solnonia.vtlib.provider.dvir.TemplateDvirFormProvider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies TemplateDvirFormProvider from a DvirAreaProvider and a DvirFormMediaDbHelper. The field
 * names cacheFactory and connectionFactory do not describe those types.
 */
public final class TemplateDvirFormProviderFactory implements Factory<TemplateDvirFormProvider> {
    private final Provider<Context> context;

    private final Provider<DvirAreaProvider> cacheFactory;

    private final Provider<DvirFormMediaDbHelper> connectionFactory;

    public TemplateDvirFormProviderFactory(Provider<Context> context,
                                 Provider<DvirAreaProvider> cacheFactory,
                                 Provider<DvirFormMediaDbHelper> connectionFactory) {
        this.context = context;
        this.cacheFactory = cacheFactory;
        this.connectionFactory = connectionFactory;
    }

    @Override
    public TemplateDvirFormProvider get() {
        // Both dependencies are resolved on every call, and nothing is kept between calls.
        return provideProviderHelper(context.get(), cacheFactory.get(), connectionFactory.get());
    }

    public static TemplateDvirFormProviderFactory create(Provider<Context> context,
                                               Provider<DvirAreaProvider> cacheFactory,
                                               Provider<DvirFormMediaDbHelper> connectionFactory) {
        return new TemplateDvirFormProviderFactory(context, cacheFactory, connectionFactory);
    }

    public static TemplateDvirFormProvider provideProviderHelper(
            Context context,
            DvirAreaProvider cacheFactory,
            DvirFormMediaDbHelper connectionFactory) {
        // As the passed message states, the module method must not return null.
        return Preconditions.checkNotNull(
                ContentProviderModule.provideLogSyncProvider(context, cacheFactory, connectionFactory),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
