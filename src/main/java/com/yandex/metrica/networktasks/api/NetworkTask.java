/*
 * Wraps an UnderlyingNetworkTask in a synchronized state machine over TaskState. Each lifecycle
 * call forwards to the matching callback on the underlying task only when isTransitionAllowed
 * accepts the move from the current state. The expected path is PENDING, PREPARING, EXECUTING,
 * then SUCCESS or FAILED, and finally FINISHED. Execution may repeat from SUCCESS or FAILED, and
 * canRetry checks whether another host may be tried. Once REMOVED, a task accepts no further
 * transitions. The executor, policies and tag are only held and returned to callers.
 */
package com.yandex.metrica.networktasks.api;

import java.util.List;
import java.util.concurrent.Executor;

import javax.net.ssl.SSLSocketFactory;

/**
 * Обертка вокруг одной сетевой задачи, отслеживающая ее состояние
 */
public class NetworkTask {
    private TaskState state = TaskState.EMPTY;
    private final Executor executor;
    private final IExecutionPolicy executionPolicy;
    private final ExponentialBackoffPolicy backoffPolicy;
    private final UnderlyingNetworkTask underlyingTask;
    private final List<ShouldTryNextHostCondition> shouldTryNextHostConditions;

    /**
     * Returns true only if every listed target is reachable from the current state, and any null
     * or FALSE result rejects the whole call. From REMOVED, every target yields FALSE or null, so
     * a removed task never moves again.
     */
    private synchronized boolean isTransitionAllowed(TaskState... nextStates) {
        TaskState currentState = state;

        for (TaskState nextState : nextStates) {
            // null - переход из текущего состояния не определен
            Boolean transitionResult;
            switch (nextState) {
                case EMPTY:
                    transitionResult = null;
                    break;
                case PENDING:
                    transitionResult = currentState == TaskState.EMPTY;
                    break;
                case PREPARING:
                case SHOULD_NOT_EXECUTE:
                    transitionResult = currentState == TaskState.PENDING ? Boolean.TRUE
                            : currentState == TaskState.REMOVED ? Boolean.FALSE : null;
                    break;
                case EXECUTING:
                    // Accepting SUCCESS and FAILED as sources lets a task that already completed
                    // an attempt execute again, which pairs with the host check in canRetry.
                    transitionResult = currentState == TaskState.PREPARING || currentState == TaskState.SUCCESS
                            || currentState == TaskState.FAILED ? Boolean.TRUE
                            : currentState == TaskState.REMOVED ? Boolean.FALSE : null;
                    break;
                case SUCCESS:
                case FAILED:
                    transitionResult = currentState == TaskState.EXECUTING ? Boolean.TRUE
                            : currentState == TaskState.REMOVED ? Boolean.FALSE : null;
                    break;
                case FINISHED:
                    // FINISHED is reachable from every active state, so finish can end a task that
                    // never executed. Only EMPTY, FINISHED itself and REMOVED are excluded.
                    transitionResult = currentState == TaskState.SUCCESS || currentState == TaskState.FAILED
                            || currentState == TaskState.SHOULD_NOT_EXECUTE || currentState == TaskState.PENDING
                            || currentState == TaskState.PREPARING || currentState == TaskState.EXECUTING ? Boolean.TRUE
                            : currentState == TaskState.REMOVED ? Boolean.FALSE : null;
                    break;
                case REMOVED:
                    // A task that was never added (EMPTY) cannot be removed, and a second remove
                    // is rejected.
                    transitionResult = currentState == TaskState.EMPTY ? null
                            : currentState != TaskState.REMOVED ? Boolean.TRUE : Boolean.FALSE;
                    break;
                default:
                    transitionResult = Boolean.FALSE;
                    break;
            }

            // Both null and FALSE end the check with false; the distinction is not used anywhere
            // else.
            if (!Boolean.TRUE.equals(transitionResult)) {
                return false;
            }
        }

        return true;
    }

    /**
     * @return вернет значение true в том случае, если задача не удалена и не завершена, есть следующий хост
     * и все условия разрешают попробовать следующий хост для полученного кода ответа
     */
    public synchronized boolean canRetry() {
        boolean hasChangedHost = underlyingTask.getFullUrlFormer().hasMoreHosts();
        int responseCode = underlyingTask.getResponseDataHolder().getResponseCode();
        boolean allowHostChanging = true;
        // Every condition must agree to allow host changing, and an empty list allows it. The
        // response code checked is whatever the response holder currently stores.
        for (ShouldTryNextHostCondition shouldTryNextHostCondition : shouldTryNextHostConditions) {
            if (!shouldTryNextHostCondition.shouldTryNextHost(responseCode)) {
                allowHostChanging = false;
                break;
            }
        }

        return state != TaskState.REMOVED && state != TaskState.FINISHED && hasChangedHost && allowHostChanging;
    }

    public NetworkTask(Executor executor, IExecutionPolicy executionPolicy, ExponentialBackoffPolicy backoffPolicy, UnderlyingNetworkTask underlyingTask, List<ShouldTryNextHostCondition> shouldTryNextHostConditions, String networkTaskTag) {
        this.executor = executor;
        this.executionPolicy = executionPolicy;
        this.backoffPolicy = backoffPolicy;
        this.underlyingTask = underlyingTask;
        this.shouldTryNextHostConditions = shouldTryNextHostConditions;
        this.tag = networkTaskTag;
    }

    private final String tag;

    /**
     * The check and the assignment happen under the same lock, and isTransitionAllowed reenters
     * that lock. Because of this, two threads cannot both pass the same transition.
     */
    private synchronized boolean changeState(TaskState nextState) {
        boolean isTransitionAllowed = isTransitionAllowed(nextState);
        if (isTransitionAllowed) {
            this.state = nextState;
        }
        return isTransitionAllowed;
    }

    public SSLSocketFactory getSslSocketFactory() {
        return underlyingTask.getSslSocketFactory();
    }

    /**
     * Завершает запрос: переводит задачу в SUCCESS или FAILED по результату onRequestComplete
     * и затем сообщает результат через onPostRequestComplete
     */
    public boolean completeRequest() {
        boolean throwInEndTransition = false;
        boolean result;

        synchronized (this) {
            result = false;
            // Both SUCCESS and FAILED are checked because the outcome is not known until
            // onRequestComplete runs. The state is then assigned directly rather than through
            // changeState.
            if (isTransitionAllowed(TaskState.SUCCESS, TaskState.FAILED)) {
                throwInEndTransition = true;
                boolean requestCompleted = underlyingTask.onRequestComplete();
                if (requestCompleted) {
                    result = true;
                    state = TaskState.SUCCESS;
                } else {
                    state = TaskState.FAILED;
                }
            }
        }

        // onPostRequestComplete runs outside the lock and only when the transition happened. It
        // receives the same result that is returned to the caller.
        if (throwInEndTransition) {
            underlyingTask.onPostRequestComplete(result);
        }

        return result;
    }

    public boolean create() {
        boolean result = false;

        // The method returns false both when the task is not PENDING and when onCreateTask reports
        // failure. In the latter case the state remains PREPARING.
        if (changeState(TaskState.PREPARING)) {
            result = underlyingTask.onCreateTask();
        }

        return result;
    }

    public String getTag() {
        return tag;
    }

    public String getUrl() {
        return underlyingTask.getFullUrlFormer().getUrl();
    }

    public void remove() {
        if (changeState(TaskState.REMOVED)) {
            underlyingTask.onTaskRemoved();
        }
    }

    public Executor getExecutor() {
        return executor;
    }

    public String getDescription() {
        return underlyingTask.description();
    }

    public RequestDataHolder getRequestDataHolder() {
        return underlyingTask.getRequestDataHolder();
    }

    public ExponentialBackoffPolicy getBackoffPolicy() {
        return backoffPolicy;
    }

    public void fail(Throwable error) {
        // FAILED is only reachable from EXECUTING, so onRequestError is reported only for a
        // request that is in flight.
        if (changeState(TaskState.FAILED)) {
            underlyingTask.onRequestError(error);
        }
    }

    public void shouldNotExecute() {
        if (changeState(TaskState.SHOULD_NOT_EXECUTE)) {
            underlyingTask.onShouldNotExecute();
        }
    }

    public ResponseDataHolder getResponseDataHolder() {
        return underlyingTask.getResponseDataHolder();
    }

    public boolean add() {
        boolean result = changeState(TaskState.PENDING);
        if (result) {
            underlyingTask.onTaskAdded();
        }
        return result;
    }

    public UnderlyingNetworkTask getUnderlyingTask() {
        return underlyingTask;
    }

    public IExecutionPolicy getExecutionPolicy() {
        return executionPolicy;
    }

    public RetryPolicyConfig getRetryPolicyConfig() {
        return underlyingTask.getRetryPolicyConfig();
    }

    public void finish() {
        TaskState taskState;
        boolean isTransitionAllowed;
        synchronized (this) {
            // The previous state is captured together with the transition under one lock, so the
            // callbacks below know how the task ended. For example, SUCCESS adds
            // onSuccessfulTaskFinished, while finishing from PENDING, PREPARING or EXECUTING runs
            // only onTaskFinished.
            taskState = this.state;
            isTransitionAllowed = changeState(TaskState.FINISHED);
        }
        if (isTransitionAllowed) {
            underlyingTask.onTaskFinished();
            if (taskState == TaskState.SUCCESS) {
                underlyingTask.onSuccessfulTaskFinished();
            } else if (taskState == TaskState.FAILED || taskState == TaskState.SHOULD_NOT_EXECUTE) {
                underlyingTask.onUnsuccessfulTaskFinished();
            }
        }
    }

    public boolean execute() {
        boolean result = changeState(TaskState.EXECUTING);
        if (result) {
            // The full URL is rebuilt and the attempt number is incremented before every request,
            // including repeated executions after SUCCESS or FAILED.
            underlyingTask.getFullUrlFormer().buildFullUrl();
            underlyingTask.getFullUrlFormer().incrementAttemptNumber();

            underlyingTask.onPerformRequest();
        }
        return result;
    }
}
