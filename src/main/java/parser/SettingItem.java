/*
 * Holds one device setting row as SettingsParser reads it: its name, raw value and option text,
 * the value count and highest option index. parseLists then turns the raw texts into the values
 * and options arrays, which SettingsParser uses to look up option labels by value index.
 */
package parser;

public final class SettingItem {
    // Splits the comma-separated option and value strings into arrays.
    public final void parseLists() throws Exception {
        String item = null;
        int bracketIndex = 0;
        int commaIndex = 0;

        String trimmed = this.rawOptions.trim();
        // "(null)" text leaves options null, so callers indexing options must expect that case.
        if (!trimmed.equals("(null)")) {
            // Sized maxOption + 1 because maxOption is the highest option index.
            this.options = new String[(int) this.maxOption + 1];
            // Each entry is taken up to a comma, so only comma-terminated entries are stored;
            // "a,b,c," with maxOption 2 gives {"a", "b", "c"}, while "a,b,c" would store only "a"
            // and "b".
            for (int i = 0; i < (int) this.maxOption + 1 && (commaIndex = trimmed.indexOf(",")) != -1; i++) {
                this.options[i] = trimmed.substring(0, commaIndex).trim();
                trimmed = trimmed.substring(commaIndex + 1, trimmed.length());
            }
        }

        trimmed = this.rawValues.trim();
        if (!trimmed.equals("(null)")) {
            // With valueCount 0 this is an empty array and the loop below stores nothing.
            this.values = new String[this.valueCount];
            int i = 0;
            while (i < this.valueCount && (commaIndex = trimmed.indexOf(",")) != -1) {
                this.values[i] = trimmed.substring(0, commaIndex).trim();
                // The text is not advanced after the last slot, so once valueCount entries are
                // stored the loop ends; "1,2,3," with valueCount 3 gives {"1", "2", "3"}.
                if (++i < this.valueCount) {
                    trimmed = trimmed.substring(commaIndex + 1, trimmed.length());
                }
            }
        }
    }

    public String name = null;
    public short bracketIndex = 0;

    public String rawValues = null;
    public String[] values = null;
    public String rawOptions = null;
    public String[] options = null;
    /**
     * Left at 0 when the count cell is empty, which makes values an empty array.
     */
    public int valueCount = 0;
    public long maxOption = 0L;
}
