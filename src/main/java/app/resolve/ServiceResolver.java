/*
 * Looks up a service handle for a requested class type.
 */
package app.resolve;

public interface ServiceResolver {

    ServiceHandle resolve(Class<?> type);
}
