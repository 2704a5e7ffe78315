/*
 * Keeps a checkout visible as a foreground service with a notification reading "Payment in <app>
 * is in process.". onStartCommand creates the channel, fills the lazily built notification and
 * promotes the service to foreground. onBind returns one binder built over this service. onTimeout
 * records the timeout and stops the service, so onDestroy can report whether the stop came from a
 * timeout.
 */
package com.solvivo.paymentlinks

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import com.solvivo.paymentlinks.checkout.ForegroundServiceBinder
import com.solvivo.paymentlinks.checkout.ForegroundServiceHolder
import com.solvivo.paymentlinks.constants.LogEvent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat

class CheckoutService :
    Service() {
    /**
     * Set from outside this class; here it only decides whether onDestroy logs the stop.
     */
    var serviceHolder: ForegroundServiceHolder? = null
    /**
     * Created once per service instance and returned to every onBind caller, so all bound clients
     * share the same binder.
     */
    private val binder: ForegroundServiceBinder = ForegroundServiceBinder(this)
    /**
     * Only onTimeout sets this, and it does so before stopSelf, so onDestroy reads true only for a
     * timeout-driven stop.
     */
    private var timedOut = false
    /**
     * matches requires the whole label to fit, so "com.foo.bar" matches while "Shop" or
     * "org.foo.bar" do not.
     */
    private val packageNameFilter = "com\\.\\S+\\.\\S+".toRegex()
    /**
     * Lazy so applicationInfo is read only after the service has its context, not during
     * construction; the same builder is reused on every start, and each start overwrites its
     * content text.
     */
    private val notificationBuilder: NotificationCompat.Builder by lazy {
        NotificationCompat.Builder(this, "ac_checkout_service_channel_id").setSmallIcon(applicationInfo.icon)
    }

    override fun onBind(intent: Intent?): IBinder {
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        Logger.log(tag = "CheckoutService", message = "Service created.")
    }

    override fun onDestroy() {
        super.onDestroy()
        // The stop is only logged when a holder was attached to this service
        if (serviceHolder != null) {
            Logger.log(event = LogEvent.LogCheckoutForegroundServiceStop(hadTimeout = timedOut))
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        Logger.log(tag = "CheckoutService", message = "Low memory detected!")
    }

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int
    ): Int {
        val appContext = applicationContext
        val builder =
            notificationBuilder

        // Uses the same id as the builder's channel; creating a channel that already exists keeps
        // it, so this can run on every start.
        val channelId = "ac_checkout_service_channel_id"
        val channelName = "Checkout"
        val importance = NotificationManager.IMPORTANCE_HIGH

        val notificationManager = applicationContext.getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        val channel = NotificationChannel(channelId, channelName, importance)

        notificationManager.createNotificationChannel(channel)

        val appName =
            applicationInfo
                .loadLabel(
                    packageManager,
                ).toString()
        val messagePrefix = "Payment in"

        var shownName = appName

        // The label looks like a package name, so only its last segment is shown
        if (packageNameFilter.matches(appName)) {
            // For example, "com.foo.bar" becomes "bar", giving "Payment in bar is in process.".
            shownName = shownName.substringAfterLast('.')
        }

        val notificationBuilder =
            builder.also {
                val messageTemplate = "$messagePrefix $shownName is in process."
                it.setContentText(messageTemplate)
            }

        val notification = notificationBuilder.build()

        // Posts under id 3000, the same id passed to startForeground below, so both calls refer to
        // one notification rather than two.
        NotificationManagerCompat.from(appContext).notify(3000, notification)

        // The foreground call is picked by API level; below Q the platform call, which takes no
        // service type, is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ServiceCompat.startForeground(
                this,
                3000,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE,
            )
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ServiceCompat.startForeground(
                this,
                3000,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE,
            )
        } else {
            startForeground(3000, notification)
        }

        // START_NOT_STICKY: if the system kills the process, the service is not recreated until a
        // new start request arrives.
        return Service.START_NOT_STICKY
    }

    /**
     * The system calls this when the foreground-service time limit runs out.
     */
    override fun onTimeout(
        startId: Int,
        fgsType: Int
    ) {
        super.onTimeout(startId, fgsType)
        Logger.log(tag = "CheckoutService", message = "Service timeout limit reached!")
        timedOut = true
        stopSelf()
    }
}
