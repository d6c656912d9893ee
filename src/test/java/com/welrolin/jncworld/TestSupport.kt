package com.welrolin.jncworld

import android.os.Looper
import com.welrolin.jncworld.app.JNCWorldApp
import java.io.File
import java.net.Socket
import java.net.URL
import java.time.Duration
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import org.robolectric.Shadows.shadowOf

/** Starts the API stand-in, stubs/ApiServer.java, on the app's base_url port unless it is already up. */
fun startApi() {
    val port = URL(JNCWorldApp.app.getString(R.string.base_url)).port
    val up = { runCatching { Socket("localhost", port).close() }.isSuccess }
    if (up()) return
    val java = File(System.getProperty("java.home"), "bin/java").path
    val process = ProcessBuilder(java, "stubs/ApiServer.java").inheritIO().start()
    Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
    repeat(200) { if (up()) return else Thread.sleep(100) }
    error("the API stand-in did not start")
}

/** Every value the flow gives, in order. */
fun <T> record(flow: Flow<T>): MutableList<T> {
    val seen = Collections.synchronizedList(mutableListOf<T>())
    CoroutineScope(Dispatchers.Unconfined).launch { flow.collect { seen.add(it) } }
    return seen
}

/** Runs the main looper until a recorded value matches, and gives it. */
fun <T> MutableList<T>.await(match: (T) -> Boolean): T {
    repeat(1000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        synchronized(this) { firstOrNull(match) }?.let { return it }
        Thread.sleep(10)
    }
    throw AssertionError("not reached; seen: $this")
}
