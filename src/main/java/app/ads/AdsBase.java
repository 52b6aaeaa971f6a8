package app.ads;

/**
 * The base AdsExtension extends; nothing in the program uses a member of it.
 */
public class AdsBase {
}
