/*
 * Holds a text value with a validity flag; clear resets both to null and false.
 */
package parser;

public final class CachedText {
    public final boolean isValid() {
        return this.valid;
    }

    public final void clear() {
        this.text = null;
        this.valid = false;
    }

    public final String getText() {
        return this.text;
    }

    private String text = null;
    private boolean valid = false;
}
