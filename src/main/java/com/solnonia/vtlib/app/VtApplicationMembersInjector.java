/*
 * Dagger members injector that fills VtApplication's worker factory and its four
 * DispatchingAndroidInjector fields. The constructor keeps one Provider per field. injectMembers
 * takes a value from each provider and hands it to the matching static inject method. The static
 * methods assign the fields directly, so those fields on VtApplication cannot be private.
 */
package com.solnonia.vtlib.app;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;

import androidx.fragment.app.Fragment;
import androidx.work.WorkerFactory;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class VtApplicationMembersInjector implements MembersInjector<VtApplication> {
    /**
     * Providers are kept instead of values so that each injectMembers call resolves its
     * dependencies at injection time.
     */
    private final Provider<WorkerFactory> workerFactoryProvider;
    private final Provider<DispatchingAndroidInjector<BroadcastReceiver>> broadcastReceiverInjectorProvider;
    private final Provider<DispatchingAndroidInjector<Fragment>> fragmentInjectorProvider;
    private final Provider<DispatchingAndroidInjector<Service>> serviceInjectorProvider;
    private final Provider<DispatchingAndroidInjector<Activity>> activityInjectorProvider;

    public VtApplicationMembersInjector(Provider<WorkerFactory> workerFactoryProvider,
            Provider<DispatchingAndroidInjector<BroadcastReceiver>> broadcastReceiverInjectorProvider,
            Provider<DispatchingAndroidInjector<Fragment>> fragmentInjectorProvider,
            Provider<DispatchingAndroidInjector<Service>> serviceInjectorProvider,
            Provider<DispatchingAndroidInjector<Activity>> activityInjectorProvider) {
        this.workerFactoryProvider = workerFactoryProvider;
        this.broadcastReceiverInjectorProvider = broadcastReceiverInjectorProvider;
        this.fragmentInjectorProvider = fragmentInjectorProvider;
        this.serviceInjectorProvider = serviceInjectorProvider;
        this.activityInjectorProvider = activityInjectorProvider;
    }

    /**
     * Only the WorkerFactory field is set here, despite the method's work-configuration name.
     */
    public static void injectWorkConfiguration(VtApplication application, WorkerFactory workerFactory) {
        application.workerFactory = workerFactory;
    }

    public static void injectBroadcastReceiverInjector(VtApplication application, DispatchingAndroidInjector<BroadcastReceiver> broadcastReceiverInjector) {
        application.broadcastReceiverInjector = broadcastReceiverInjector;
    }

    public static void injectFragmentInjector(VtApplication application, DispatchingAndroidInjector<Fragment> fragmentInjector) {
        application.fragmentInjector = fragmentInjector;
    }

    public static void injectServiceInjector(VtApplication application, DispatchingAndroidInjector<Service> serviceInjector) {
        application.serviceInjector = serviceInjector;
    }

    public static void injectActivityInjector(VtApplication application, DispatchingAndroidInjector<Activity> activityInjector) {
        application.activityInjector = activityInjector;
    }

    @Override
    public void injectMembers(VtApplication instance) {
        injectWorkConfiguration(instance, workerFactoryProvider.get());
        injectBroadcastReceiverInjector(instance, broadcastReceiverInjectorProvider.get());
        injectFragmentInjector(instance, fragmentInjectorProvider.get());
        injectServiceInjector(instance, serviceInjectorProvider.get());
        injectActivityInjector(instance, activityInjectorProvider.get());
    }
}
