/*
 * Downloads a URL to a file in the app's external downloads directory and reports progress. Task
 * streams the body on an IO thread and turns each chunk, failure, completion or cancel into a
 * TaskStatus pushed to its subscribers; download wraps one Task in a Flowable that forwards those
 * statuses and hands the task to TaskLimiter.getOrCreate() to run or cancel.
 */
package unnamed

import android.content.Context
import android.os.Environment
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.Utils
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CancellationException

/** 下载进度：已下载字节数与总字节数（未知时为 -1） */
class Progress(val downloadSize: Long, val totalSize: Long) {
    override fun toString() = "$downloadSize/$totalSize"
}

/** 任务状态：progress 为空表示尚未开始；只有下载完成才算成功 */
class TaskStatus(val progress: Progress? = null, val error: Throwable? = null, val done: Boolean = false) {
    /**
     * An aborted or failed task carries an error and so is never a success.
     */
    fun isSuccess() = done && error == null
}

/** 任务的执行者：开始、结束、取消 */
interface TaskScheduler {
    fun execute(task: Task)
    fun finish(task: Task)
    fun cancel(task: Task)
}

/** 把 url 下载到 downloadedFile(url)，状态变化告知订阅者 */
class Task(private val url: String?) {
    /**
     * Insertion-ordered; subscribing again with the same token replaces the earlier callback.
     */
    private val subscribers = LinkedHashMap<Any, (TaskStatus) -> Unit>()
    private var status = TaskStatus()
    private var disposable: Disposable? = null

    @Synchronized
    fun subscribe(token: Any, receiveLast: Boolean, callback: (TaskStatus) -> Unit) {
        subscribers[token] = callback
        if (receiveLast) callback(status)
    }

    @Synchronized
    fun unsubscribe(token: Any) {
        subscribers.remove(token)
    }

    private fun notify(newStatus: TaskStatus) {
        // Status is swapped and callbacks copied under the lock, then called outside it, so a
        // callback may subscribe or unsubscribe without a concurrent modification.
        val callbacks = synchronized(this) { status = newStatus; subscribers.values.toList() }
        callbacks.forEach { it(newStatus) }
    }

    fun start() {
        // With LATEST a slow subscriber skips intermediate progress; with no observeOn, statuses
        // arrive on the IO thread. An exception thrown by fetch, such as one from a bad URL,
        // reaches the error handler and keeps the last progress.
        disposable = Flowable.create<Progress>({ fetch(it) }, BackpressureStrategy.LATEST)
            .subscribeOn(Schedulers.io())
            .subscribe({ notify(TaskStatus(it)) },
                { notify(TaskStatus(status.progress, it)) },
                { notify(TaskStatus(status.progress, done = true)) })
    }

    fun enqueue() = notify(TaskStatus())

    fun complete() {
        disposable?.dispose()
        notify(TaskStatus(status.progress, done = true))
    }

    /** 取消：未结束的任务以取消结束，等待它的一方（如 TaskLimiter）得知 */
    fun abort() {
        disposable?.dispose()
        // A task already done or failed keeps its status.
        if (!status.done && status.error == null) notify(TaskStatus(status.progress, CancellationException()))
    }

    private fun fetch(emitter: FlowableEmitter<Progress>) {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            // -1 when the server sends no length, carried as the unknown total.
            val total = connection.contentLengthLong
            val file = downloadedFile(url)
            file.parentFile?.mkdirs()
            connection.inputStream.use { input ->
                file.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    var size = 0L
                    // Cancelling stops reading between chunks of at most 8192 bytes; e.g. a
                    // 20000-byte body read in full chunks reports 8192, 16384, then 20000.
                    while (!emitter.isCancelled) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        size += read
                        emitter.onNext(Progress(size, total))
                    }
                }
            }
            emitter.onComplete()
        } finally {
            connection.disconnect()
        }
    }
}

/** 下载 url，在 TaskLimiter 下执行，发出进度 */
fun download(url: String?): Flowable<Progress> = Flowable.create<Progress>({ emitter ->
    val task = Task(url)
    task.subscribe(emitter, false) {
        when {
            // Errors first, then success, then progress; tryOnError drops an error once the
            // downstream is gone instead of reporting it as undeliverable.
            it.error != null -> emitter.tryOnError(it.error)
            it.isSuccess() -> emitter.onComplete()
            it.progress != null -> emitter.onNext(it.progress)
        }
    }
    // Disposing the returned subscription cancels the task through the limiter.
    emitter.setCancellable { TaskLimiter.getOrCreate().cancel(task) }
    TaskLimiter.getOrCreate().execute(task)
}, BackpressureStrategy.LATEST)

/** url 下载后保存的文件 */
fun downloadedFile(url: String?): File = File(
    Utils.getApp().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
    url.orEmpty().substringBefore('?').substringAfterLast('/')
)

/**
 * Note the order: the error and completion handlers come before onNext.
 */
fun <T> subscribeAll(
    flowable: Flowable<T>,
    onError: (Throwable) -> Unit,
    onComplete: () -> Unit,
    onNext: (T) -> Unit
): Disposable = flowable.subscribe({ onNext(it) }, { onError(it) }, { onComplete() })

object ApkInstaller {
    /** 交给系统安装器（经 utilcode 的 FileProvider） */
    fun install(context: Context, file: File) = AppUtils.installApp(file)
}
