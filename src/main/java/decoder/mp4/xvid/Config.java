/*
 * Declares no fields or methods, so an instance carries no settings.
 */
package decoder.mp4.xvid;

public final class Config {
}
