/*
 * Runs a config-loading task again and again on its own HandlerThread, driving retries and
 * periodic reloads through three message codes. Code 1 runs the task, code 2 counts a retry and
 * runs it again, and code 3 reports success. A failed or unloaded result schedules code 2 five
 * seconds later, while success or reaching the retry limit schedules code 1 again after 30
 * minutes. start and stop gate all message handling through the started flag, and every listener
 * callback except onStart runs on the handler thread.
 */
package app.config;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

class ConfigTaskScheduler {

    /**
     * Work run on the handler thread; the loaded flag of its result decides between success and
     * retry.
     */
    public interface ConfigTask {
        LoadResult run() throws Exception;
    }

    public interface SchedulerListener {

        /**
         * 运行成功
         */
        void onSuccess(LoadResult result);

        /**
         * 达到最大重试条件
         */
        void onMaxRetry();

        /**
         * 出错，重试中
         */
        void onRetry(int count);

        /**
         * 开始请求数据
         */
        void onStart();
    }

    /**
     * 标识，重试次数
     */
    private int runCount = 0;

    /**
     * 真正执行的任务
     */
    private final ConfigTask task;
    /**
     * Started in the constructor and never quit here, so each scheduler keeps one background
     * looper alive.
     */
    private final HandlerThread thread;

    public ConfigTaskScheduler(ConfigTask task) {
        this.task = task;
        thread = new HandlerThread("OCTaskScheduler");
        thread.start();
        // The handler is bound to the background looper, so task runs and the callbacks they
        // trigger happen off the caller's thread.
        handler  = new TaskHandler(thread.getLooper());
    }

    private SchedulerListener listener;
    /**
     * Checked in handleMessage; while it is false, queued or late messages are dropped.
     */
    private boolean started = false;
    private Handler handler;

    /**
     * 标识是否开始执行
     */
    private boolean executing = false;

    public void setListener(SchedulerListener listener) {
        this.listener = listener;
    }

    public int getRunCount() {
        return runCount;
    }

    public void stop() {
        // 重置允许标志
        started = false;
        // Removes every pending start, retry and success message. A task that is already running
        // still finishes, but its follow-up messages are ignored while started is false.
        handler.removeCallbacksAndMessages(null);
    }

    public void start() {
        // A second start while running does nothing and does not reset the retry count.
        if (started) {
            return;
        }

        started = true;
        runCount = 0;

        // 通知调用方"开始任务"
        if (listener != null) {
            // onStart runs on the caller's thread, unlike the other callbacks.
            listener.onStart();
        }

        // 发送开始任务消息
        handler.sendEmptyMessage(1);
    }

    public boolean isExecuting() {
        return executing;
    }

    private class TaskHandler extends Handler {
        public TaskHandler(Looper looper) {
            super(looper);
        }

        /**
         * 处理异常
         */
        private void handleError(Exception t) {

            // 清空队列
            removeMessages(2);

            // Pending retries are removed first, so at most one retry stays queued.
            ConfigFileUtils.logOss("" + t.getMessage());

            // 5秒后重试
            sendEmptyMessageDelayed(2, 5 * 1000L);
        }

        /**
         * executing is true only while task.run is in progress; the finally block clears it on
         * every outcome.
         */
        private void runTask() {
            try {
                executing = true;
                LoadResult result = task.run();
                // A result that is not loaded is not treated as an error, but it still waits five
                // seconds and retries through code 2.
                if (result.loaded) {
                    // 成功通知
                    Message message = new Message();
                    message.obj = result;
                    message.what = 3;
                    sendMessage(message);
                } else {
                    // 等待重试
                    // 清空队列
                    removeMessages(2);
                    // 5秒后重试
                    sendEmptyMessageDelayed(2, 5 * 1000L);
                }
            } catch (InterruptedException | TimeoutException | ExecutionException e) {
                // Interruption, timeout and execution failures from the request are treated as
                // passing problems and retried.
                handleError(e);
            } catch (Exception ignore) {
                // Any other exception stops the scheduler outright, with no retry and no
                // onMaxRetry call.
                ConfigFileUtils.logOss("" + ignore.getMessage());
                stop();
            } finally {
                executing = false;
            }

        }
        @Override
        public void handleMessage(Message msg) {

            if (!started) {
                return;
            }

            switch (msg.what) {
                // 开始任务
                case 1:
                    runTask();
                    break;

                // 执行重试任务
                case 2:
                    // The count rises before the check, so the tenth retry message hits the limit
                    // (runCount 10 >= 10) and only nine retries actually run the task.
                    runCount++;
                    // 达到最大重试次数，停止
                    if (runCount >= 10) {
                        // Without a listener, the count is not reset and no restart is scheduled,
                        // so the cycle ends there while started stays true.
                        if (listener != null) {
                            listener.onMaxRetry();
                            // 恢复重试次数
                            runCount = 0;

                            // 30分钟后重新开始请求
                            removeMessages(1);
                            sendEmptyMessageDelayed(1, 1800000L);
                        }
                        return;
                    }

                    // 重试通知
                    if (listener != null) {
                        listener.onRetry(runCount);
                    }


                    runTask();
                    break;

                // 成功通知
                case 3:

                    // 重试次数归零
                    runCount = 0;

                    // 成功了
                    if (listener != null) {
                        Object obj = msg.obj;
                        // A message object that is not a LoadResult reaches the listener as null.
                        LoadResult result = obj instanceof LoadResult ? (LoadResult) obj : null;
                        listener.onSuccess(result);
                    }

                    // 30分钟后再次请求
                    removeMessages(1);
                    // Success also schedules the next reload in 30 minutes, replacing any pending
                    // start message.
                    sendEmptyMessageDelayed(1, 1800000L);
                    break;
                default:
                    break;
            }
        }
    }
}
