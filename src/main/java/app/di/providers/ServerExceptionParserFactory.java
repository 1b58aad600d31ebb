/*
 * Supplies ServerExceptionParser from ServiceModule.provideAuthStore, which takes no arguments.
 * get() delegates to provideDefaults, which turns a null result into a NullPointerException.
 */
package app.di.providers;

import app.api.adapter.ServerExceptionParser;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ServerExceptionParserFactory implements Factory<ServerExceptionParser> {
    /**
     * Has no dependencies and no state, so one shared instance serves every create() call.
     */
    private static final ServerExceptionParserFactory INSTANCE = new ServerExceptionParserFactory();

    @Override
    public ServerExceptionParser get() {
        return provideDefaults();
    }

    /**
     * Always returns the shared INSTANCE, yet each get() still calls the module again.
     */
    public static ServerExceptionParserFactory create() {
        return INSTANCE;
    }

    public static ServerExceptionParser provideDefaults() {
        return Preconditions.checkNotNull(ServiceModule.provideAuthStore(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
