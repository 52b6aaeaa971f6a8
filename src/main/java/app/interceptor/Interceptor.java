package app.interceptor;

/**
 * Interceptor interface definition
 * Encapsulates interception logic in the game first-frame chain
 */
public interface Interceptor {
    
    /**
     * Execute interception logic
     * @param callback Callback interface, call proceed() to continue execution
     */
    void intercept(Callback callback);
    
    /**
     * Callback interface
     */
    interface Callback {
        void proceed();
    }
}
