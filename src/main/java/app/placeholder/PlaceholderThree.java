/*
 * Empty final class with no members, carrying no behaviour or state.
 */
package app.placeholder;

public final class PlaceholderThree {}
