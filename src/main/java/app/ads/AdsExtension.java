/*
 * Declares a final subclass of AdsBase that adds no members.
 */
package app.ads;

public final class AdsExtension extends AdsBase {
}
