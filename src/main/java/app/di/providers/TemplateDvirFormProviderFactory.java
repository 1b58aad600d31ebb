/*
 * Lets Dagger obtain a TemplateDvirFormProvider from ContentProviderModule.provideLogSyncProvider.
 * Three providers are stored at construction. get resolves them into a Context, a DvirAreaProvider
 * and a DvirFormMediaDbHelper and passes them to the static provideProviderHelper, which forwards
 * them and throws NullPointerException on a null result.
 */
package app.di.providers;

import android.content.Context;
import com.solnonia.vtlib.provider.dvir.DvirAreaProvider;
import com.solnonia.vtlib.provider.dvir.DvirFormMediaDbHelper;
import com.solnonia.vtlib.provider.dvir.TemplateDvirFormProvider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies TemplateDvirFormProvider from a DvirAreaProvider and a DvirFormMediaDbHelper.
 */
public final class TemplateDvirFormProviderFactory implements Factory<TemplateDvirFormProvider> {
    /**
     * Besides the two named dependencies, a Context is also required. It is resolved first and
     * passed as the module method's first argument.
     */
    private final Provider<Context> contextProvider;

    private final Provider<DvirAreaProvider> dvirAreaProvider;

    private final Provider<DvirFormMediaDbHelper> dvirFormMediaDbHelperProvider;

    public TemplateDvirFormProviderFactory(Provider<Context> contextProvider,
                                 Provider<DvirAreaProvider> dvirAreaProvider,
                                 Provider<DvirFormMediaDbHelper> dvirFormMediaDbHelperProvider) {
        this.contextProvider = contextProvider;
        this.dvirAreaProvider = dvirAreaProvider;
        this.dvirFormMediaDbHelperProvider = dvirFormMediaDbHelperProvider;
    }

    @Override
    public TemplateDvirFormProvider get() {
        // Both dependencies are resolved on every call, and nothing is kept between calls.
        return provideProviderHelper(contextProvider.get(), dvirAreaProvider.get(), dvirFormMediaDbHelperProvider.get());
    }

    /**
     * Matches the constructor's parameter order. The three provider types differ, so a misordered
     * call fails to compile.
     */
    public static TemplateDvirFormProviderFactory create(Provider<Context> contextProvider,
                                               Provider<DvirAreaProvider> dvirAreaProvider,
                                               Provider<DvirFormMediaDbHelper> dvirFormMediaDbHelperProvider) {
        return new TemplateDvirFormProviderFactory(contextProvider, dvirAreaProvider, dvirFormMediaDbHelperProvider);
    }

    /**
     * Callers holding instances can use this directly. It forwards them in the order given and
     * adds no checks on the inputs themselves.
     */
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
