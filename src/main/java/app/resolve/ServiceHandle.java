/*
 * Marker type for services returned by ServiceResolver; declares no members.
 */
package app.resolve;

public interface ServiceHandle {
}
