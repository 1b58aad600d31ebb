/*
 * Sets up the process-wide application object: it publishes itself as a static instance, seeds
 * sticky event defaults, creates notification channels, and then builds the Dagger graph that
 * injects this object. Each onCreate step depends on the one before it: the component is built,
 * this object is injected, WorkManager is initialized with the injected worker factory, and only
 * then are work scheduled and session state and geo data loaded. In the LeakCanary analyzer
 * process onCreate stops after the channels, so the component and the ref watcher are never set
 * there. The companion gives static access to the instance, the session manager and the ref
 * watcher.
 */
package com.solnonia.vtlib.app

import android.annotation.TargetApi
import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.os.Build

import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import androidx.work.Configuration
import androidx.work.WorkManager
import com.solnonia.vtlib.work.workers.WorkScheduler
import androidx.work.WorkerFactory

import app.di.component.AppComponent
import app.di.component.DaggerAppComponent
import app.event.ConnectionStatusEvent
import app.event.VbusDataEvent

import com.squareup.leakcanary.RefWatcher
import com.solnonia.vtlib.model.impl.ConnectionStatus
import com.solnonia.vtlib.model.impl.VbusData

import dagger.android.DispatchingAndroidInjector
import dagger.android.HasActivityInjector
import dagger.android.HasBroadcastReceiverInjector
import dagger.android.HasServiceInjector
import dagger.android.support.HasSupportFragmentInjector

import app.geo.GeoLookup

import javax.inject.Inject

@Suppress("unused")
open class VtApplication : Application(), HasActivityInjector, HasSupportFragmentInjector, HasBroadcastReceiverInjector, HasServiceInjector {

    @Inject lateinit var activityInjector: DispatchingAndroidInjector<Activity>
    @Inject lateinit var fragmentInjector: DispatchingAndroidInjector<Fragment>
    @Inject lateinit var broadcastReceiverInjector: DispatchingAndroidInjector<BroadcastReceiver>
    @Inject lateinit var serviceInjector: DispatchingAndroidInjector<Service>
    /**
     * Filled by injectApp in onCreate and handed to the WorkManager configuration right after, so
     * it must not be read before injection.
     */
    @Inject
    lateinit var workerFactory: WorkerFactory
    /**
     * Assigned only in onCreate after the analyzer-process check; reading it earlier, or at all in
     * the analyzer process, throws UninitializedPropertyAccessException because it is lateinit.
     */
    lateinit var appComponent: AppComponent
        /**
         * Renaming the JVM getter keeps it from clashing with the explicit getAppComponent()
         * function declared below, which has the same JVM signature.
         */
        @JvmName("appComponent") get
        private set
    private lateinit var refWatcher: RefWatcher

    /**
     * Runs during construction, before onCreate, so the static instance exists as soon as the
     * object does; the sticky posts mean a subscriber that registers later still gets an empty
     * data snapshot and a disconnected status until real events replace them.
     */
    init {
        instance = this

        org.greenrobot.eventbus.EventBus.getDefault().postSticky(VbusDataEvent(VbusData()))
        org.greenrobot.eventbus.EventBus.getDefault().postSticky(ConnectionStatusEvent(ConnectionStatus.DISCONNECTED))
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun createNotificationChannels() {
        // The annotation only tells lint about the API level, while this runtime check keeps the
        // channel API from running on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Creating a channel whose id already exists does not duplicate it, so running this on
            // every launch is allowed.
            var channel = NotificationChannel(
                "vt_service_channel",
                "Services",
                NotificationManager.IMPORTANCE_HIGH
            )
            channel.description = "Notifications for running services."
            notificationManager.createNotificationChannel(channel)
            channel = NotificationChannel(
                "vt_alert_channel",
                "Alerts",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            channel.description = "Notifications for driving alerts."
            channel.setShowBadge(true)
            channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            notificationManager.createNotificationChannel(channel)
        }
    }

    private fun initResourceHelper() {
        val resources = resources
        GeoLookup.load(resources)
    }

    fun getAppComponent() = appComponent

    override fun onCreate() {
        super.onCreate()
        // Runs before the analyzer check, so the channels exist in every process of the app.
        createNotificationChannels()

        // Return early if this is the LeakCanary heap analysis process.
        if (com.squareup.leakcanary.LeakCanary.isInAnalyzerProcess(this)) {
            return
        }

        refWatcher = com.squareup.leakcanary.LeakCanary.install(this)

        appComponent = DaggerAppComponent.builder()
            .setApplication(this).build()

        // Must come before the WorkManager configuration, because workerFactory is lateinit and is
        // filled only by this injection.
        appComponent.injectApp(this)

        val configuration = Configuration.Builder()
            .setWorkerFactory(workerFactory)
            .build()
        // WorkManager is initialized once, by hand, with the injected factory, and this happens
        // before scheduleAll is called.
        WorkManager.initialize(this, configuration)
        WorkScheduler.scheduleAll(this)

        appComponent.getApplicationState().initialize()
        initResourceHelper()
    }

    override fun activityInjector(): DispatchingAndroidInjector<Activity> {
        return activityInjector
    }

    override fun supportFragmentInjector(): DispatchingAndroidInjector<Fragment> {
        return fragmentInjector
    }

    override fun serviceInjector(): DispatchingAndroidInjector<Service> {
        return serviceInjector
    }

    override fun broadcastReceiverInjector(): DispatchingAndroidInjector<BroadcastReceiver> {
        return broadcastReceiverInjector
    }

    companion object {

        /**
         * Set in the class init block; as with appComponent, the getter is renamed so that it does
         * not clash with getInstance() below.
         */
        lateinit var instance: VtApplication
            @JvmName("instance") get

        init {
            AppCompatDelegate.setDefaultNightMode(0)
        }

        fun getInstance(): VtApplication {
            return instance
        }

        /**
         * Casts applicationContext, so it throws ClassCastException if the application class is
         * not VtApplication, and it fails in the analyzer process because appComponent is never
         * set there.
         */
        fun getApplicationState(context: Context): UserSessionManager {
            val application = context.applicationContext as VtApplication
            return application.getAppComponent().getApplicationState()
        }

        fun getUserSessionManager(context: Context): UserSessionManager = getApplicationState(context)

        // Other names the callers use.
        val application: VtApplication get() = instance
        /**
         * These aliases both return the same UserSessionManager that getApplicationState returns.
         */
        fun getVtApplication(context: Context): UserSessionManager = getApplicationState(context)
        fun from(context: Context): UserSessionManager = getApplicationState(context)
        fun getContext(): Context = instance

        /**
         * The argument itself is cast, not its applicationContext, so callers must pass the
         * application object; passing an activity throws ClassCastException.
         */
        fun getRefWatcher(appContext: Context): RefWatcher {
            val application = appContext as VtApplication
            return application.refWatcher
        }
    }
}
