/*
 * Final class with no members, declaring only an empty type.
 */
package app.markers;

public final class EmptyMarkerOne {
}
