/*
 * Exercises DispatchTask, which takes a target, two arguments and an integer kind, and acts on the
 * target according to that kind when run. Each test builds a target, runs one task through the run
 * or answer helper, and checks what the target, the reply or a collaborator recorded. Kinds 0 and
 * 1 answer through a Reply, kinds 4 and 5 send over a webview channel, 7 drives a connection
 * state, 2 updates a playback session, 16 caches an entry and 17 forwards an intent, while an
 * unlisted kind such as -1 is expected to submit a job. A four-argument form sends an event to a
 * Backend, and Robolectric supplies the Android context, views and bitmaps.
 */
package app.tasks

import analytics.*
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.webkit.ClientCertRequest
import android.webkit.WebResourceRequest
import android.webkit.WebView
import apps.AppRequest
import channels.Messenger
import config.Instance
import connection.*
import core.*
import dispatch.Dispatcher
import encoding.Encoder
import events.*
import frames.Wrapper
import io.appmetrica.analytics.*
import io.appmetrica.analytics.impl.*
import io.appmetrica.analytics.plugins.PluginErrorDetails
import io.sentry.*
import io.sentry.android.replay.*
import io.sentry.android.replay.util.PersistableLinkedList
import io.sentry.android.replay.viewhierarchy.ViewHierarchyNode
import io.sentry.cache.PersistingScopeObserver
import java.security.PrivateKey
import java.security.cert.X509Certificate
import java.util.logging.*
import jobs.*
import lists.DataSource
import messaging.Receiver
import options.Options
import org.apache.tika.metadata.Metadata
import org.apache.tika.parser.external.ExternalParser
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import playback.Session
import records.Record
import replies.Reply
import storage.*
import transport.Backend
import webview.*

@RunWith(RobolectricTestRunner::class)
class DispatchTaskTest {

    // Collects every success value and every error in got, in call order, so a test can demand
    // exactly one answer.
    class Answers : Reply {
        val got = ArrayList<Any?>()
        override fun success(value: Any?) { got.add(value) }
        override fun error(exception: Exception) { got.add(exception) }
    }

    // The application that Robolectric creates for the running test, read again on each access.
    private val context get() = RuntimeEnvironment.getApplication()

    // Builds one task on the target, runs it on the calling thread and returns that same target,
    // so a test can read what it recorded; anything thrown by run reaches the test.
    private fun <T> run(target: T, arg1: Any?, arg2: Any?, kind: Int) = target.also { DispatchTask(it, arg1, arg2, kind).run() }

    // Runs a task with no target and an Answers as its second argument; single() fails unless
    // exactly one answer arrived, so errors come back as values instead of being thrown.
    private fun answer(arg1: Any?, kind: Int) = Answers().also { DispatchTask(null, arg1, it, kind).run() }.got.single()

    // An app with one option, apiKey=k, whose config provider makes a new Instance with data
    // collection on.
    private fun app(name: String?) = AppRequest(name, Options(mapOf("apiKey" to "k")), { Instance(true) })

    @Test
    fun appReplyAnswersWithOptions() {
        // Kind 0 is expected to answer with a builder filled from the app: its name, its options
        // as a map, the provider's flag and an empty map of plugin constants.
        val reply = answer(app("main"), 0) as AppOptionsBuilder
        assertEquals(listOf("main", mapOf("apiKey" to "k"), true, emptyMap<String, Any>()),
            listOf(reply.name, reply.options, reply.dataCollectionEnabled, reply.pluginConstants))
    }

    @Test
    fun appReplyErrorsOnNullNameOrDeletedApp() {
        // A null name and a deleted app are each expected to arrive through error as
        // IllegalStateException, not to be thrown.
        assertTrue(answer(app(null), 0) is IllegalStateException)
        assertTrue(answer(app("gone").apply { deleted = true }, 0) is IllegalStateException)
    }

    @Test
    fun autoInitIsSetAndReadBack() {
        // Kind 1 takes the enabled flag and answers with the value read back under
        // isAutoInitEnabled; wrapping the answer in a HashMap compares entries whatever map type
        // came back.
        assertEquals(mapOf("isAutoInitEnabled" to false), HashMap(answer(mapOf("enabled" to false), 1) as Map<*, *>))
    }

    @Test
    fun autoInitErrorsOnMissingOrNonBooleanFlag() {
        // A missing key is expected as NullPointerException and a non-Boolean value as
        // ClassCastException, both passed to error.
        assertTrue(answer(mapOf<String, Any>(), 1) is NullPointerException)
        assertTrue(answer(mapOf("enabled" to "yes"), 1) is ClassCastException)
    }

    // Checks that a webview call carrying request goes out on the named channel, with bridge, view
    // and request as the message, and that the reply reaches the listener's callback.
    private fun send(request: Any, kind: Int, channel: String) {
        val got = ArrayList<Any?>()
        // Records the channel and the message, answers at once, then records what the callback
        // kept, which proves the reply was routed back.
        val messenger = object : Messenger {
            override fun send(channel: String, message: Any?, reply: Listener) {
                got.addAll(listOf(channel, message))
                reply.reply("answered")
                got.add(reply.callback.reply)
            }
        }
        // The bridge is both the task's target and the first element of the message.
        val bridge = ViewBridge(Api(Registrar(messenger)))
        val view = WebView(context)
        run(bridge, view, request, kind)
        // Codec.encode hands on a copy of the list, so the message is compared by equality, not
        // identity.
        assertEquals(listOf("dev.flutter.pigeon.webview_flutter_android.WebViewClient.$channel", listOf(bridge, view, request), "answered"), got)
    }

    @Test
    fun clientCertRequestIsSentOnItsChannel() {
        // Only the identity of this request matters to the message check.
        val request = object : ClientCertRequest() {
            override fun getKeyTypes() = null
            override fun getPrincipals() = null
            override fun getHost() = "host"
            override fun getPort() = 443
            override fun proceed(privateKey: PrivateKey?, chain: Array<X509Certificate>?) {}
            override fun ignore() {}
            override fun cancel() {}
        }
        send(request, 4, "onReceivedClientCertRequest")
    }

    @Test
    fun requestLoadingIsSentOnItsChannel() {
        // A dynamic proxy for WebResourceRequest whose equals answers by identity, so the recorded
        // message can equal the expected list.
        send(java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { p, m, a -> if (m.name == "equals") p === a[0] else Uri.EMPTY }, 5, "requestLoading")
    }

    // Messages captured by the handler in sendEvent, kept per test instance.
    private val logged = ArrayList<String>()

    // Sends one event through the four-argument form, with only cct registered, and captures
    // Backend.logger messages during the run.
    private fun sendEvent(name: String): Backend {
        val handler = object : Handler() {
            override fun publish(record: LogRecord) { logged.add(record.message) }
            override fun flush() {}
            override fun close() {}
        }
        // The logger is static and shared, so the handler is removed after the run to keep other
        // tests out of logged.
        Backend.logger.addHandler(handler)
        val backend = Backend(mapOf("cct" to Encoder()), Dispatcher())
        DispatchTask(backend, Event(name), Options(emptyMap()), Payload(mapOf("id" to 7))).run()
        Backend.logger.removeHandler(handler)
        return backend
    }

    @Test
    fun eventIsDeliveredWithEncodedExtras() {
        // The extras map with id=7 encodes as "id=7", and the delivery keeps the event whose
        // backend name is cct.
        assertEquals("cct" to "id=7", sendEvent("cct").delivered.single().let { it.first.backendName to it.second })
    }

    @Test
    fun unregisteredBackendOnlyWarns() {
        // An unknown name delivers nothing and logs exactly this one message.
        assertTrue(sendEvent("none").delivered.isEmpty())
        assertEquals(listOf("Transport backend 'none' is not registered"), logged)
    }

    @Test
    fun frameReachesTheSink() {
        val got = ArrayList<Any?>()
        // A real 1x1 bitmap; the sink must receive this same instance, followed by the same
        // timestamp.
        val bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        val timestamp = Handle()
        val sink = object : Sink {
            override fun onFrame(bitmap: Bitmap?, timestamp: Handle?) { got.addAll(listOf(bitmap, timestamp)) }
        }
        run(Wrapper(sink), bitmap, timestamp, 6)
        assertEquals(listOf(bitmap, timestamp), got)
    }

    // Runs kind 7 on a model whose state starts at stage with a pending job and a worker holding
    // "old", handing in "new" items and a result with code; every case expects the pending job to
    // be cleared.
    private fun connect(code: Int, stage: Int): ConnectionState {
        val state = ConnectionState(Worker(DataSource(listOf("old"))), Scheduler())
        state.stage = stage
        // Set here so that the assertNull below shows the task cleared it.
        state.pendingJob = Job(null, null)
        run(Model(Holder(state)), DataSource(listOf("new")), Result(code), 7)
        assertNull(state.pendingJob)
        return state
    }

    @Test
    fun connectionResultStoresItemsAndRunsTask() {
        val state = connect(200, 3)
        // Code 200 is expected to put the new items in the worker's source, record the result and
        // move stage from 3 to 0.
        assertEquals(listOf(listOf("new"), 200, 0), listOf(state.worker.source.items(), state.result!!.code, state.stage))
    }

    @Test
    fun code7003ResetsInStagesOneToSixOnly() {
        // Code 7003 at stage 6 is expected to empty the source, leave the worker's state at 6,
        // record no result and publish this state.
        val reset = connect(7003, 6)
        assertEquals(listOf(emptyList<Any>(), 6, null), listOf(reset.worker.source.items(), reset.worker.state, reset.result))
        assertSame(reset, ConnectionState.published)
        // At stage 0 the same code keeps the new items, unlike at stage 6.
        assertEquals(listOf("new"), connect(7003, 0).worker.source.items())
    }

    // Its timeline is the value the session is expected to copy on each update.
    private val scope = Adapter("timeline")
    // JUnit makes a new test instance per test, so session state does not carry over between
    // tests.
    private val session = Session(null, null, null, null)

    // Kind 2 on a controller over scope and session, handing in the records as a data source
    // together with the owner record.
    private fun updateSession(items: List<Record>, owner: Record?) = run(Controller(Container(scope, session)), DataSource(items), owner, 2)

    @Test
    fun sessionUpdateStoresRecordsAndCreatesWorker() {
        val first = Record()
        val owner = Record()
        updateSession(listOf(first), owner)
        assertEquals(listOf(first), session.records!!.items)
        // Expected results: firstRecord is the first item, owner is set, a worker session is made
        // with the same first record, and the scope's timeline is copied.
        assertEquals(listOf(first, owner, first, "timeline"), listOf(session.firstRecord, session.owner, session.worker!!.firstRecord, session.timeline))
    }

    @Test
    fun emptySessionUpdateKeepsRecordAndWorker() {
        // Fills record, owner and worker first, so the empty update below has something to keep.
        updateSession(listOf(Record()), Record())
        val kept = listOf(session.firstRecord, session.owner, session.worker)
        scope.timeline = "later"
        updateSession(emptyList(), null)
        // An empty list with a null owner keeps record, owner and worker, yet still picks up the
        // new timeline "later".
        assertEquals(kept + "later", listOf(session.firstRecord, session.owner, session.worker, session.timeline))
    }

    // Kind 16 on an owner whose ref holds a new binding, with key "key" and an entry mapping id to
    // snapshot; returns whatever binding the ref holds afterwards.
    private fun cache(snapshot: Any?) = run(Owner(Ref(Binding())), "key", Entry("id", snapshot), 16).ref.value as Binding

    @Test
    fun cacheEntryIsSavedUnderKey() {
        val store = cache("snapshot").store
        // The entry reaches the cache and is flushed at once under "key", which leaves the store
        // not dirty.
        assertEquals(mapOf("key" to mapOf("id" to "snapshot")), store.saved)
        assertFalse(store.dirty)
    }

    @Test
    fun nullSnapshotStillFlushesWithKey() {
        val binding = cache(null)
        // A null snapshot caches and saves nothing.
        assertTrue(binding.store.saved.isEmpty())
        binding.store.dirty = true
        binding.store.flush()
        // The key was still set, so a manual flush saves the empty cache under "key".
        assertEquals(mapOf("key" to emptyMap<Any, Any>()), binding.store.saved)
    }

    @Test
    fun receiveAnswersAfterOnReceive() {
        val seen = ArrayList<String?>()
        // Records the intent's action, so the test can see that onReceive ran.
        val receiver = object : Receiver { override fun onReceive(intent: Intent?) { seen.add(intent!!.action) } }
        val reply = Answers()
        run(receiver, Intent("go"), reply, 17)
        // onReceive sees "go", and the reply gets one success with null.
        assertEquals(listOf("go", null), seen + reply.got)
    }

    @Test
    fun receiveAnswersEvenWhenOnReceiveThrows() {
        val reply = Answers()
        val receiver = object : Receiver { override fun onReceive(intent: Intent?) = throw IllegalStateException() }
        // The exception still escapes run, but the reply has been answered with null.
        assertThrows(IllegalStateException::class.java) { run(receiver, null, reply, 17) }
        assertEquals(listOf(null), reply.got)
    }

    @Test
    fun otherKindsSubmitAJob() {
        val handle = Handle()
        val request = Request()
        val runner = Runner()
        // Kind -1 is expected to submit one job that pairs the request with the host's handle.
        run(RunnerHost(handle), runner, request, -1)
        val job = runner.jobs.single()
        assertEquals(listOf(request, handle), listOf(job.request, job.handle))
    }

    @Test
    fun missingHandleSubmitsNothing() {
        val runner = Runner()
        // A null handle is expected to throw IllegalStateException before any job is submitted.
        assertThrows(IllegalStateException::class.java) { run(RunnerHost(null), runner, Request(), 99) }
        assertTrue(runner.jobs.isEmpty())
    }

    @Test
    fun pluginErrorIsReported() {
        val details = PluginErrorDetails()
        // Kind 8 is expected to hand the details and the message to the reporter, which records
        // both in handed.
        assertEquals(listOf(details, "boom"), run(B0_2(), details, "boom", 8).handed)
    }

    @Test
    fun adapterIsActivated() {
        val config = AppMetricaLibraryAdapterConfig()
        // Kind 9 is expected to hand the context and the library adapter config to the adapter.
        assertEquals(listOf(context, config), run(U_2(), context, config, 9).handed)
    }

    @Test
    fun activationReachesActivator() {
        val config = AppMetricaConfig()
        // Kind 10 is expected to hand the context and the config to the activator's instance
        // method.
        assertEquals(listOf(context, config), run(k1_2(), context, config, 10).handed)
    }

    @Test
    fun windowIsCaptured() {
        // A real window, taken from an activity that Robolectric has set up.
        val window = Robolectric.buildActivity(Activity::class.java).setup().get().window
        val view = View(context)
        // Kind 11 is expected to pass window and view to the recorder's call that stores them
        // under c.
        assertEquals(listOf(window, view), run(ScreenshotRecorder(), window, view, 11).handed["c"])
    }

    @Test
    fun viewListIsRecorded() {
        val view = View(context)
        val views = arrayListOf(view)
        // Kind 12 is expected to pass the view and its list to the call stored under a.
        assertEquals(listOf(view, views), run(ScreenshotRecorder(), view, views, 12).handed["a"])
    }

    @Test
    fun hierarchyNodeIsRecorded() {
        val node = ViewHierarchyNode()
        val view = View(context)
        // Kind 13 is expected to pass the node and the view to the call stored under b.
        assertEquals(listOf(node, view), run(ScreenshotRecorder(), node, view, 13).handed["b"])
    }

    @Test
    fun recordingIsPersisted() {
        val recording = ReplayRecording()
        val cache = ReplayCache()
        // Kind 14 is expected to hand the recording and the cache to the list, which records both.
        assertEquals(listOf(recording, cache), run(PersistableLinkedList(), recording, cache, 14).handed)
    }

    @Test
    fun traceIsPersisted() {
        val span = SpanContext()
        val scope = object : IScope {}
        // Kind 15 is expected to hand the span context and the scope to the observer.
        assertEquals(listOf(span, scope), run(PersistingScopeObserver(), span, scope, 15).handed)
    }

    @Test
    fun metadataIsReadFromOutput() {
        val metadata = Metadata()
        // Kind 18 is expected to read each "name: value" line into metadata, splitting at the
        // first colon followed by a space.
        run(ExternalParser(), "Author: Ann\nPages: 3\n".byteInputStream(), metadata, 18)
        assertEquals(listOf("Ann", "3"), listOf(metadata.get("Author"), metadata.get("Pages")))
    }
}
