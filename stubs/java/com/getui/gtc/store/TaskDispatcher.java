// Stand-in for the Getui GTC SDK's TaskDispatcher (SDK not served): runs dispatched task messages on the
// task executor; message 3 (a task to fetch again, its path cleared) stores the task anew.
package com.getui.gtc.store;

import android.os.Message;

import com.getui.gtc.entity.TaskEntity;
import com.getui.gtc.task.TaskExecutor;

public final class TaskDispatcher {

    private static final TaskDispatcher instance = new TaskDispatcher();

    public static TaskDispatcher getInstance() {
        return instance;
    }

    public void dispatch(Message message) {
        final int what = message.what;
        final Object obj = message.obj;
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (what == 3 && obj instanceof TaskEntity) {
                    DataManager.getInstance().saveTask((TaskEntity) obj);
                }
            }
        });
    }
}
