package app.di.providers;

import com.solnonia.fmcsa.transfer.FmcsaTransferFragment;

import dagger.android.AndroidInjector;

/**
 * Injects FmcsaTransferFragment; the nested Builder creates an injector for each instance.
 */
public interface TransferSubcomponent
    extends AndroidInjector<FmcsaTransferFragment> {

  interface Builder extends AndroidInjector.Factory<FmcsaTransferFragment> {}
}
