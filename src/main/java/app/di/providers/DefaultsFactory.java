package app.di.providers;

import app.api.adapter.ServerExceptionParser;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DefaultsFactory implements Factory<ServerExceptionParser> {
    /**
     * Has no dependencies and no state, so one shared instance serves every create() call.
     */
    private static final DefaultsFactory INSTANCE = new DefaultsFactory();

    @Override
    public ServerExceptionParser get() {
        return provideDefaults();
    }

    public static DefaultsFactory create() {
        return INSTANCE;
    }

    public static ServerExceptionParser provideDefaults() {
        return Preconditions.checkNotNull(ServiceModule.provideAuthStore(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
