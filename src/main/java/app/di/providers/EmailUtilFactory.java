/*
 * Supplies EmailUtil by handing the context from its provider to AppModule.provideInfoHelper, with
 * a null result rejected.
 */
package app.di.providers;

import android.content.Context;

import com.solnonia.vtlib.util.EmailUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class EmailUtilFactory implements Factory<EmailUtil> {

    private final Provider<Context> contextProvider;

    public EmailUtilFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static EmailUtilFactory create(Provider<Context> contextProvider) {
        return new EmailUtilFactory(contextProvider);
    }

    /**
     * On this static path, a null from AppModule.provideInfoHelper makes checkNotNull throw a
     * NullPointerException carrying the message below.
     */
    public static EmailUtil provideEmailUtil(Context context) {
        return Preconditions.checkNotNull(AppModule.provideInfoHelper(context), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public EmailUtil get() {
        // Resolves the context on every call.
        return provideEmailUtil(contextProvider.get());
    }
}
