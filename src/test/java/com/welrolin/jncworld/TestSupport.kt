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
import kotlinx.coroutines.runBlocking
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

/** Runs the main looper until a recorded value matches, and takes it and those before it. */
fun <T> MutableList<T>.await(match: (T) -> Boolean): T {
    repeat(1000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        synchronized(this) {
            val index = indexOfFirst(match)
            if (index >= 0) return subList(0, index + 1).let { taken -> taken.last().also { taken.clear() } }
        }
        Thread.sleep(10)
    }
    throw AssertionError("not reached; seen: $this")
}

/** Registers through the app's AuthRepository with the password Secret123. */
fun register(email: String, hasClient: Boolean, image: File? = null) = runBlocking {
    JNCWorldApp.app.authRepository.registration("Jnc AG", email, "Secret123", "Tester", false, "Muster", "Max",
        "2000-01-01", "+41791234567", "Zürich", 8001, "Street 1", false, true, "none", hasClient, image, "en")
}
