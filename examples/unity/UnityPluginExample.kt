/*
 * Uses the plugin wrapper only by reflection, the way a script engine calls Java: it sets data
 * protection, starts initialization with a callback object, waits, and then asks for the user id,
 * the mediation name and the state, and opens the debugger. Either initialise callback sets done,
 * and the wait loop polls it while draining the main looper.
 */
package unity

import android.app.Activity
import android.os.Looper
import com.velsavio.madsandroidsdk.MAdsInitProvider
import com.velsavio.madsunityplugin.MAdsSDKInitialisationCallback
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/**
 * Does Unity's part and no more: like the C# side's AndroidJavaClass, it finds the wrapper class
 * by name, calls its static methods with a callback object and prints what comes back. It runs
 * under Robolectric against the stub server's stored config (stubs/configs/example-key.json).
 */
@RunWith(RobolectricTestRunner::class)
class UnityPluginExample {
    /**
     * Looked up by name when the test instance is created, so a class that cannot be found fails
     * before run starts.
     */
    private val wrapper = Class.forName("com.velsavio.madsunityplugin.MAdsSDKWrapper")

    /**
     * Picks the public method by name and argument count and invokes it with a null receiver,
     * which works only for static methods. single throws if no method, or more than one overload,
     * has that name and count.
     */
    private fun call(name: String, vararg args: Any?): Any? =
        wrapper.methods.single { it.name == name && it.parameterCount == args.size }.invoke(null, *args)

    @Test
    fun run() {
        val server = StubServer(File("stubs/configs")).start()
        try {
            Robolectric.setupContentProvider(MAdsInitProvider::class.java)
            Robolectric.buildActivity(Activity::class.java).setup()
            var done = false
            val callback = object : MAdsSDKInitialisationCallback {
                override fun onInitialisationCompleted() { println("[unity] onInitialisationCompleted"); done = true }
                override fun onInitialisationFailed(error: String) { println("[unity] onInitialisationFailed: $error"); done = true }
            }
            call("setGDPRDataProtection", true)
            // The return value of initialize is printed as it comes back, before the callback has
            // had a chance to run.
            println("[unity] initialize -> " + call("initialize", callback, "example-key", 1, false, 2, null, null, false, false,
                null, null, "{\"level\": 3, \"vip\": true}"))
            // All 200 rounds run, but they drain the looper and sleep only until done is set, so
            // the wait is about 10 s at most.
            repeat(200) { if (!done) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) } }
            call("setUserId", "unity-player-1")
            println("[unity] getMediationName -> " + call("getMediationName"))
            println("[unity] isInitialized -> " + call("isInitialized"))
            call("showMediationDebugger")
            // Drains the main looper, so anything the debugger call queued there runs before the
            // message prints.
            shadowOf(Looper.getMainLooper()).idle()
            println("[unity] showMediationDebugger called")
        } finally {
            server.stop()
        }
    }
}
