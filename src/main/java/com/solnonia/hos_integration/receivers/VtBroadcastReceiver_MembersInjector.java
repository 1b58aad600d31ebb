/*
 * Sets VtBroadcastReceiver's public factory field from a Provider. injectMembers asks the provider
 * for a value on every call and hands it to the static setter, which can also be used on its own.
 */
package com.solnonia.hos_integration.receivers;

import app.hos.receivers.ReceiverFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VtBroadcastReceiver_MembersInjector implements MembersInjector<VtBroadcastReceiver> {
  private Provider<ReceiverFactory> broadcastHandlerFactoryProvider;

  public VtBroadcastReceiver_MembersInjector(Provider<ReceiverFactory> broadcastHandlerFactoryProvider) {
    this.broadcastHandlerFactoryProvider = broadcastHandlerFactoryProvider;
  }

  @Override
  public void injectMembers(VtBroadcastReceiver instance) {
    // Each injection pulls from the provider, so whether instances share a factory depends on how
    // the provider is scoped.
    injectBroadcastHandlerFactory(instance, broadcastHandlerFactoryProvider.get());
  }

  public static void injectBroadcastHandlerFactory(VtBroadcastReceiver instance,
      ReceiverFactory broadcastHandlerFactory) {
    instance.broadcastHandlerFactory = broadcastHandlerFactory;
  }
}
