package unnamed

/** 任务数量限制，限制了最大并发任务数 */
class TaskLimiter(private val maxTaskNumber: Int) : TaskScheduler {

    companion object {
        @Volatile
        private var instance: TaskLimiter? = null

        /**
         * The argument only matters on the first call; later calls return the existing instance
         * with its original limit.
         */
        fun getOrCreate(maxTaskNumber: Int = 3): TaskScheduler {
            return instance ?: synchronized(this) {
                // Checked again under the lock so that two threads racing past the first check
                // create only one instance.
                instance ?: TaskLimiter(maxTaskNumber).also { instance = it }
            }
        }
    }

    private val pendingTasks = mutableListOf<Task>()
    private var runningCount = 0

    /** 通过 [TaskLimiter] 来限制并发的对任务进行。 */
    override fun execute(task: Task) {
        // 若当前执行的数量 小于最大执行数，直接开启并执行任务，并订阅完成回调，在任务执行完毕时移除对该任务的引用，同时取下一个任务执行
        if (runningCount < maxTaskNumber) {
            runningCount++
            val token = Any()
            task.subscribe(token, false) {
                // A task that has ended (done, failed or cancelled) unsubscribes, frees the slot
                // and starts the next pending task; progress leaves it counted.
                if (it.isSuccess() || it.error != null) {
                    task.unsubscribe(token)
                    runningCount--
                    if (pendingTasks.size > 0) {
                        // 等待队列中有任务，取出来执行
                        val pendingTask = pendingTasks.removeAt(0)
                        // The count was just decremented, so this call takes the freed slot.
                        execute(pendingTask)
                    }
                }
            }
            // Started once the callback is in place, so a task that ends at once still frees its slot
            task.start()
        } else {
            // 若超额，则放到等待队列中等待开启并执行
            pendingTasks.add(task)
            task.enqueue()
        }
    }

    /**
     * This only drops a pending task; the running count is left unchanged.
     */
    override fun finish(task: Task) {
        pendingTasks.remove(task)
        task.complete()
    }

    override fun cancel(task: Task) {
        pendingTasks.remove(task)
        task.abort()
    }
}
