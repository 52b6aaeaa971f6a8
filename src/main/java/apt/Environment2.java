package apt;

/**
 * The environment the host hands to the proxy: the game side that receives the SDK's callbacks.
 */
public interface Environment2 {
}
