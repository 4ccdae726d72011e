/*
 * Packs one deferred call into a Runnable: a target, two arguments and an integer kind, which
 * run() switches on to cast the three slots to the types that kind expects and then make that
 * call. Kinds 4 and 5 forward web view client callbacks over a named message channel. Kinds 0 and
 * 1 answer a pending reply, reporting any exception through it. Other kinds deliver frames, cache
 * entries, loaded items, transport events or single library calls, and any unlisted value falls to
 * the last branch, which submits a job. The slots are fixed at construction, so each kind must be
 * paired with objects of the matching types or run() throws a ClassCastException.
 */
package app.tasks

import lists.DataSource
import lists.ItemUtils

import core.Handle
import core.Request

import playback.Session

import util.Checks

import analytics.Controller

import transport.Backend

import webview.Callback
import webview.Listener
import webview.ViewBridge

import com.google.firebase.messaging.FirebaseMessaging

import connection.ConnectionState
import connection.Model
import connection.Result

import io.appmetrica.analytics.AppMetricaConfig
import io.appmetrica.analytics.AppMetricaLibraryAdapterConfig
import io.appmetrica.analytics.impl.B0_2
import io.appmetrica.analytics.impl.U_2
import io.appmetrica.analytics.impl.k1_2
import io.appmetrica.analytics.plugins.PluginErrorDetails
import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry
import io.sentry.IScope
import io.sentry.ReplayRecording
import io.sentry.SpanContext
import io.sentry.android.replay.ReplayCache
import io.sentry.android.replay.ScreenshotRecorder
import io.sentry.android.replay.util.PersistableLinkedList
import io.sentry.android.replay.viewhierarchy.ViewHierarchyNode
import io.sentry.cache.PersistingScopeObserver

import java.io.InputStream
import java.util.Objects

import storage.Binding
import storage.Entry
import storage.Owner

import messaging.MessageChannel
import messaging.Receiver

import org.apache.tika.metadata.Metadata
import org.apache.tika.parser.external.ExternalParser

import records.Record

import jobs.Job
import jobs.Runner
import jobs.RunnerHost

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.util.ArrayMap
import android.view.View
import android.view.Window
import android.webkit.ClientCertRequest
import android.webkit.WebResourceRequest
import android.webkit.WebView

import options.Options
import delivery.Delivery
import work.Task
import frames.Wrapper
import events.Event
import events.Payload
import apps.AppRequest
import replies.Reply
import async.Tasks

/**
 * The four fields are read-only after construction, so running one instance twice makes the same
 * call with the same objects both times.
 */
class DispatchTask : Runnable {

    // selects which deferred call run() performs
    @JvmField
    val kind: Int
    /**
     * Its expected type depends on kind, for example a ViewBridge for kinds 4 and 5 or a
     * RunnerHost for the fallback branch.
     */
    @JvmField
    val target: Any?
    @JvmField
    val arg1: Any?
    @JvmField
    val arg2: Any?

    constructor(target: Any?, arg1: Any?, arg2: Any?, kind: Int) {
        // General form: the caller picks kind and must supply target, arg1 and arg2 of the types
        // that kind's branch casts to.
        this.target = target
        this.arg1 = arg1
        this.arg2 = arg2
        this.kind = kind
    }

    constructor(backend: Backend?, event: Event?, options: Options?, extras: Payload?) {
        // Builds a transport task fixed to kind 3, with the backend as target, the event as arg1
        // and extras as arg2.
        target = backend
        arg1 = event
        arg2 = extras
        kind = 3
    }

    override fun run() {
        // Branches are listed out of numeric order, and each returns right after its work, so one
        // run() performs exactly one kind.
        when (kind) {
            4 -> {
                // The callback is wrapped in the Listener passed with the send, so the reply to
                // this message reaches it.
                val callback = Callback(3)
                val bridge = target as ViewBridge
                val api = bridge.api
                val view = arg1 as WebView
                val request = arg2 as ClientCertRequest
                val registrar = api.registrar
                val messageCodec = registrar.codec()
                val messenger = registrar.messenger
                // A fresh channel is built on each call from the registrar's messenger and codec;
                // the arguments go as a three-element list in the order bridge, view, request.
                val channel = MessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedClientCertRequest", messageCodec, null)
                channel.send(listOf(bridge, view, request), Listener(6, callback))
                return
            }
            // Same path as kind 4, but for requestLoading with a WebResourceRequest and a Listener
            // of kind 7.
            5 -> {
                val callback = Callback(3)
                val bridge = target as ViewBridge
                val api = bridge.api
                val view = arg1 as WebView
                val request = arg2 as WebResourceRequest
                val registrar = api.registrar
                val messageCodec = registrar.codec()
                val messenger = registrar.messenger
                val channel = MessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.requestLoading", messageCodec, null)
                channel.send(listOf(bridge, view, request), Listener(7, callback))
                return
            }
            0 -> {
                val request = arg1 as AppRequest?
                val pendingResult = arg2 as Reply
                try {
                    // ensureValid is called before each read of the request, so a request that
                    // turns invalid midway fails inside the try and is reported through
                    // pendingResult.error; a null request fails here the same way.
                    request!!.ensureValid()
                    val name = request.name
                    request.ensureValid()
                    val instance = AppCore.toMessage(request.options)
                    request.ensureValid()
                    val interopServiceHolder = request.configProvider.get()
                    // The data collection flag is read while holding the holder's lock, so the
                    // read is ordered with other code that locks the same holder.
                    val dataCollectionEnabled = synchronized(interopServiceHolder) {
                        interopServiceHolder.dataCollectionEnabled
                    }
                    // Blocks this thread until the plugin constants task completes; a failed task
                    // surfaces here as an exception handled by the catch.
                    val pluginConstants = Tasks.await(FlutterFirebasePluginRegistry.getPluginConstantsForFirebaseApp(request)) as Map<String, Any>?
                    val builder = AppOptionsBuilder()
                    // The null checks throw inside the try, so the caller gets an error instead of
                    // a success carrying a partly filled builder.
                    if (name == null) {
                        throw IllegalStateException("Nonnull field \"name\" is null.")
                    }
                    builder.name = name
                    builder.options = instance
                    builder.dataCollectionEnabled = dataCollectionEnabled
                    if (pluginConstants == null) {
                        throw IllegalStateException("Nonnull field \"pluginConstants\" is null.")
                    }
                    builder.pluginConstants = pluginConstants
                    pendingResult.success(builder)
                    return
                } catch (e: Exception) {
                    // Any exception from the try, including the two null checks, is reported
                    // through pendingResult.error instead of leaving run().
                    pendingResult.error(e)
                    return
                }
            }
            6 -> {
                // Passes one frame and its timestamp handle straight to the wrapper's sink; either
                // may be null.
                val wrapper = target as Wrapper
                val sink = wrapper.sink
                val bitmap = arg1 as Bitmap?
                val timestamp = arg2 as Handle?
                sink.onFrame(bitmap, timestamp)
                return
            }
            16 -> {
                val owner = target as Owner
                val ref = owner.ref
                val key = arg1 as String?
                val binding = ref.value as Binding
                binding.key = key
                val entry = arg2 as Entry
                val snapshot = entry.snapshot()
                val store = binding.store
                // Only a non-null snapshot is cached under the entry id and marks the store dirty;
                // flush runs in both cases.
                if (snapshot != null) {
                    val stats = store.stats
                    val entryId = entry.id()
                    stats.cache.map.put(entryId, snapshot)
                    store.dirty = true
                }
                store.flush()
                return
            }
            7 -> {
                val model = target as Model
                val dataSource = arg1 as DataSource
                // The items are read before the result code is checked, even on the path that
                // drops them.
                val items = dataSource.items()
                val holder = model.holder
                val result = arg2 as Result
                val code = result.code
                val state = holder.state
                // code 7003 during stages 1-6 resets the worker instead of storing the items
                if (code == 7003) {
                    val stage = state.stage
                    if (stage in 1..6) {
                        state.pendingRequest = null
                        state.pendingJob = null
                        val worker = state.worker
                        worker.reset()
                        // On this path the items are not stored, the worker state is set to 6 and
                        // the connection state is published.
                        worker.state = 6
                        ConnectionState.publish(state)
                        return
                    }
                }
                // Otherwise the items are stored, the pending job is cleared, a Task of kind 9 is
                // scheduled at -1 and processed at once, and the stage is reset to 0. For example,
                // code 7003 at stage 7 still takes this path.
                state.worker.source.store(items)
                state.pendingJob = null
                val callback = Task(state, result, 9)
                val scheduler = state.scheduler
                scheduler.schedule(-1, callback)
                scheduler.process()
                state.stage = 0
                return
            }
            8 -> {
                // Kinds 8, 9, 12, 13, 14, 15 and 18 only cast their slots and forward them to one
                // call on the target's type; nullable casts let a null slot pass through to that
                // call.
                val details = arg1 as PluginErrorDetails?
                val errorMessage = arg2 as String?
                B0_2.a(target as B0_2?, details, errorMessage)
                return
            }
            12 -> {
                val views = arg2 as ArrayList<*>?
                ScreenshotRecorder.a(target as ScreenshotRecorder?, arg1 as View?, views)
                return
            }
            3 -> {
                // The event's backend name selects the destination from the backend's registry.
                val event = arg1 as Event
                val backendName = event.backendName
                val bundle = arg2 as Payload?
                val backend = target as Backend
                val logger = Backend.logger
                try {
                    val destination = backend.registry.get(backendName)
                    // For an unregistered name only a warning is logged; the event is dropped and
                    // nothing is enqueued.
                    if (destination == null) {
                        val errorMessage = "Transport backend '$backendName' is not registered"
                        logger.warning(errorMessage)
                        // the exception is created but not thrown
                        IllegalArgumentException(errorMessage)
                    } else {
                        // The destination decorates the extras bundle, and delivery is handed to
                        // the backend's executor as a Delivery of kind 1, so run() returns before
                        // the event is sent.
                        val messageData = destination.decorate(bundle)
                        val executor = backend.executor
                        val job = Delivery(backend, event, messageData, 1)
                        executor.enqueue(job)
                    }
                } catch (e: Exception) {
                    // Failures in lookup, decoration or enqueueing are logged and not rethrown, so
                    // the caller sees no failure.
                    logger.warning("Error scheduling event ${e.message}")
                }
                return
            }
            9 -> {
                val context = arg1 as Context?
                val config = arg2 as AppMetricaLibraryAdapterConfig?
                U_2.a(target as U_2?, context, config)
                return
            }
            1 -> {
                val params = arg1 as Map<String, Any>?
                val result = arg2 as Reply
                try {
                    val firebaseMessaging = FirebaseMessaging.c()
                    // params must hold an enabled entry: a missing entry fails requireNonNull and
                    // a non-Boolean value fails the cast, and both are reported through
                    // result.error.
                    val enabled = params!!["enabled"]
                    Objects.requireNonNull(enabled)
                    firebaseMessaging.i(enabled as Boolean)
                    // The reply map has one key, whose value is read after i() is called.
                    val map = ArrayMap<String, Any>(0)
                    map.put("isAutoInitEnabled", firebaseMessaging.e.b())
                    result.success(map)
                    return
                } catch (e: Exception) {
                    result.error(e)
                    return
                }
            }
            13 -> {
                val node = arg1 as ViewHierarchyNode?
                val view = arg2 as View?
                ScreenshotRecorder.b(target as ScreenshotRecorder?, node, view)
                return
            }
            2 -> {
                val controller = target as Controller
                val dataSource = arg1 as DataSource
                // The records are wrapped into the session on every call, while firstRecord and
                // owner change only for a non-empty list, so an empty list keeps their earlier
                // values.
                val records = dataSource.items()
                val container = controller.container
                val scope = container.scope
                val session = container.session
                session.records = ItemUtils.wrap(records)
                if (!records.isEmpty()) {
                    session.firstRecord = records[0] as Record?
                    val owner = arg2 as Record
                    session.owner = owner
                }
                // The session worker is created once, from the records of the first call that
                // reaches this point, and reused afterwards.
                if (session.worker == null) {
                    session.worker = Session.create(scope, session.records, session.firstRecord, session.taskType)
                }
                // The scope's current timeline is pushed into the session last, after any worker
                // creation.
                val timeline = scope.current()
                session.update(timeline)
                return
            }
            11 -> {
                val window = arg1 as Window?
                val view = arg2 as View?
                ScreenshotRecorder.c(target as ScreenshotRecorder?, window, view)
                return
            }
            17 -> {
                val intent = arg1 as Intent?
                val result = arg2 as Reply?
                val receiver = target as Receiver
                try {
                    receiver.onReceive(intent)
                } finally {
                    // The finally block acknowledges the result even when onReceive throws, after
                    // which that exception still leaves run(); result must be non-null.
                    result!!.success(null)
                }
                return
            }
            18 -> {
                val inputStream = arg1 as InputStream?
                val metadata = arg2 as Metadata?
                ExternalParser.c(target as ExternalParser?, inputStream, metadata)
                return
            }
            10 -> {
                val context = arg1 as Context?
                val config = arg2 as AppMetricaConfig?
                (target as k1_2).b(context, config)
                return
            }
            14 -> {
                val recording = arg1 as ReplayRecording?
                val cache = arg2 as ReplayCache?
                PersistableLinkedList.a(target as PersistableLinkedList?, recording, cache)
                return
            }
            15 -> {
                val scope = arg2 as IScope?
                PersistingScopeObserver.b(target as PersistingScopeObserver?, arg1 as SpanContext?, scope)
                return
            }
            else -> {
                // Fallback for every unlisted kind: here arg1 is the Runner and target the
                // RunnerHost, whose handle is checked before a Job is built from it and the
                // request in arg2 and then submitted.
                val handle = (target as RunnerHost).handle
                Checks.requireHandle(handle)
                val request = arg2 as Request?
                val job = Job(request, handle)
                (arg1 as Runner).submit(job)
                return
            }
        }
    }
}
