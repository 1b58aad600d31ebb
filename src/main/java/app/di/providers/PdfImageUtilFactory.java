/*
 * Supplies PdfImageUtil by resolving a Context in get() and passing it through provideDeviceInfo
 * to AppModule.provideAboutInfo. The module method runs again on each get(), and nothing is cached
 * here.
 */
package app.di.providers;

import android.content.Context;

import app.belrovan.pdf.PdfImageUtil;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies PdfImageUtil, built by AppModule.provideAboutInfo from a Context.
 */
public final class PdfImageUtilFactory implements Factory<PdfImageUtil> {
  private final Provider<Context> contextProvider;

  /**
   * Only stores the provider; the Context is first read in get().
   */
  public PdfImageUtilFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static PdfImageUtilFactory create(Provider<Context> contextProvider) {
    return new PdfImageUtilFactory(contextProvider);
  }

  /**
   * Throws NullPointerException when the module method returns null.
   */
  public static PdfImageUtil provideDeviceInfo(Context context) {
    return Preconditions.checkNotNull(AppModule.provideAboutInfo(context), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public PdfImageUtil get() {
    return provideDeviceInfo(contextProvider.get());
  }
}
