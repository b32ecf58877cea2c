/*
 * Runs Android DNS-SD service discovery, with one DiscoverySession for each service type. start
 * stores the caller's listener and copies the type list, then begins discovery for the first type
 * only, through discoverServiceType. Each session registers its own internal listener with
 * NsdManager. It also owns a coroutine Job on the main dispatcher and a map of resolved services.
 * stop cancels every session it has recorded, which stops that session's discovery and cancels its
 * job. A session is created only while discoveryListener is set, so start must run before
 * discoverServiceType.
 */
package com.server.auditor.ssh.client.nsd

import android.annotation.TargetApi
import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.os.Build
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
class NsdServiceDiscovery(context: Context) {

    companion object

    class DiscoverySession(
            val nsdManager: NsdManager,
            private val serviceType: String,
            val discoveryListener: NsdManager.DiscoveryListener,
            onFinished: () -> Unit,
            onError: (Int) -> Unit) {

        var job = Job()
        val scope = CoroutineScope(Dispatchers.Main + job)

        var resolvedServices = hashMapOf<String, NsdServiceInfo>()

        private val internalListener = NsdDiscoveryListener(this, onFinished, onError)

        var errorCode = 0

        /**
         * NsdManager throws if the listener is not registered, for example after discovery was
         * already stopped; that exception is swallowed so cancelling twice does no harm.
         */
        fun stopServiceDiscovery() {
            try {
                nsdManager.stopServiceDiscovery(internalListener)
            } catch (ignore: Exception) {
            }
        }

        fun startDiscovery() {
            nsdManager.discoverServices(serviceType, NsdManager.PROTOCOL_DNS_SD, internalListener)
        }

        /**
         * Stops discovery first, then cancels the job, which also cancels every coroutine launched
         * in scope.
         */
        fun cancel() {
            try {
                stopServiceDiscovery()
                job.cancel()
            } catch (ignore: Exception) {
            }
        }

        /**
         * A fresh resolve listener is built per call, because NsdManager rejects a listener that
         * is still in use.
         */
        fun resolveService(serviceInfo: NsdServiceInfo) {
            nsdManager.resolveService(serviceInfo, NsdResolveListener(this))
        }

    }

    private val nsdManager = context.getSystemService(Context.NSD_SERVICE) as NsdManager

    var discoveryListener: NsdManager.DiscoveryListener? = null

    val serviceTypes = ArrayList<String>()

    private var sessions = ArrayList<DiscoverySession>()

    var pendingCount = 0

    /**
     * The list must not be empty, since first() throws on an empty list.
     */
    fun start(listener: NsdManager.DiscoveryListener, sshServiceType: MutableList<String>) {
        discoveryListener = listener
        pendingCount = 0
        serviceTypes.clear()
        serviceTypes.addAll(sshServiceType)
        discoverServiceType(serviceTypes.first())
    }

    /**
     * Clearing serviceTypes leaves later discoverServiceType lookups with nothing queued;
     * cancelled sessions stay in the list.
     */
    fun stop() {
        serviceTypes.clear()
        for (session in sessions) {
            session.cancel()
        }
    }

    fun discoverServiceType(serviceType: String) {
        val errorCompletion = NsdErrorLogger(serviceType)

        val finishedCompletion = NsdFinishedCallback(this, serviceType)

        startSession(serviceType, finishedCompletion, errorCompletion)
    }

    /**
     * If no discovery listener is set, nothing is created or started.
     */
    private fun startSession(serviceType: String, onFinished: () -> Unit, onError: (Int) -> Unit) {
        discoveryListener?.let {
            val session = DiscoverySession(nsdManager, serviceType, it, onFinished, onError)
            session.startDiscovery()
            sessions.add(session)
        }
    }

}
