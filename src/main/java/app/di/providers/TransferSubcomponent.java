package app.di.providers;

import com.solnonia.fmcsa.transfer.FmcsaTransferFragment;

import dagger.android.AndroidInjector;

/**
 * Injects FmcsaTransferFragment; the nested Factory creates an injector for each instance.
 */
public interface TransferSubcomponent
    extends AndroidInjector<FmcsaTransferFragment> {

  interface Factory extends AndroidInjector.Factory<FmcsaTransferFragment> {}
}
