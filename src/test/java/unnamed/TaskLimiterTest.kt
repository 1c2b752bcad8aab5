/*
 * Checks that TaskLimiter runs no more tasks at once than its limit, starts a waiting task once a
 * running one succeeds, fails or is cancelled, and never starts a cancelled waiting task. A local
 * ServerSocket acts as the download server. Each connection it accepts marks a task that has
 * started, and because the test answers only when it chooses, that task stays running until then.
 */
package unnamed

import com.blankj.utilcode.util.Utils
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.ServerSocket
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TaskLimiterTest {
    /** a download server that answers only when told: each connection it takes is a task that has started */
    private val server = ServerSocket(0)
    private val url = "http://127.0.0.1:${server.localPort}/partnerapp.apk"

    @Before
    fun setUp() = Utils.init(RuntimeEnvironment.getApplication())

    @After
    fun tearDown() = server.close()

    /**
     * Waits up to waitMs for the next task to connect. Null means no task started in that time,
     * which is how the tests show a task is still held back.
     */
    private fun started(waitMs: Int = 5000): Socket? = try {
        server.soTimeout = waitMs
        server.accept()
    } catch (e: SocketTimeoutException) {
        null
    }

    private fun answer(connection: Socket, status: String = "200 OK") = connection.use {
        val request = it.getInputStream().bufferedReader()
        // Reads the request up to the blank line that ends its headers, so the reply goes out
        // after the full request.
        while (request.readLine().isNotEmpty()) continue
        it.getOutputStream().write("HTTP/1.1 $status\r\nContent-Length: 3\r\n\r\napk".toByteArray())
    }

    @Test
    fun runsUpToItsLimitAndStartsAWaitingTaskWhenOneFinishes() {
        val limiter = TaskLimiter(2)
        val finished = CountDownLatch(3)
        repeat(3) {
            limiter.execute(Task(url).apply { subscribe(this, false) { if (it.isSuccess()) finished.countDown() } })
        }
        val first = started()!!
        val second = started()!!
        // With a limit of 2, a third connection within 300 ms would mean too many tasks ran at
        // once.
        assertNull(started(300))
        answer(first)
        val third = started()!!
        answer(second)
        answer(third)
        assertTrue(finished.await(5, TimeUnit.SECONDS))
    }

    @Test
    fun aFailedOrCancelledRunningTaskFreesItsPlace() {
        val limiter = TaskLimiter(1)
        val tasks = List(3) { Task(url) }
        tasks.forEach { limiter.execute(it) }
        answer(started()!!, "500 Server Error")
        val second = started()!!
        // The first task's 500 answer already let the second start. Cancelling this unanswered
        // second task must now let the third start.
        limiter.cancel(tasks[1])
        assertNotNull(started())
        second.close()
    }

    @Test
    fun aCancelledWaitingTaskNeverStarts() {
        val limiter = TaskLimiter(1)
        val waiting = Task(url)
        limiter.execute(Task(url))
        limiter.execute(waiting)
        val running = started()!!
        limiter.cancel(waiting)
        answer(running)
        // The waiting task was cancelled, so finishing the only running one must start nothing.
        assertNull(started(500))
    }
}
