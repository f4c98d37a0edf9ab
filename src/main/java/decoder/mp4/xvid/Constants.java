/*
 * Has only an empty public constructor and holds no state.
 */
package decoder.mp4.xvid;

public final class Constants {

    public Constants() {
    }
}
