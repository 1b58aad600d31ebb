/*
 * Declares the AndroidInjector for VtBroadcastReceiver, with a nested Builder serving as its
 * factory.
 */
package app.di.providers;

import com.solnonia.hos_integration.receivers.VtBroadcastReceiver;

import dagger.android.AndroidInjector;

public interface VtBroadcastReceiverSubcomponent extends AndroidInjector<VtBroadcastReceiver> {
   public interface Builder extends AndroidInjector.Factory<VtBroadcastReceiver> {
   }
}
