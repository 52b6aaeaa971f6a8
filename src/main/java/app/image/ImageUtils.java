/*
 * Final class with no members, holding no code or state.
 */
package app.image;

public final class  ImageUtils {
}
