package app.interceptor;

import java.util.List;

/**
 * Runs interceptors one after another: each step runs once, the next starts when it calls
 * proceed() (a second proceed() of the same step does nothing), and after the last the end runs.
 */
public final class InterceptorChain {

    private InterceptorChain() {
    }

    public static void run(List<Interceptor> interceptors, Runnable end) {
        runFrom(interceptors, 0, end);
    }

    private static void runFrom(final List<Interceptor> interceptors, final int index, final Runnable end) {
        if (index == interceptors.size()) {
            end.run();
            return;
        }
        interceptors.get(index).intercept(new Interceptor.Callback() {
            private boolean proceeded;

            @Override
            public void proceed() {
                if (proceeded) {
                    return;
                }
                proceeded = true;
                runFrom(interceptors, index + 1, end);
            }
        });
    }
}
