package app.di.providers;

import app.api.adapter.ServerExceptionParser;
import d.a.e_2;
import d.a.k;

public final class DefaultsFactory implements e_2<ServerExceptionParser> {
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
        return k.a(ServiceModule.provideAuthStore(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
