/*
 * Pulls values out of text of the form key=[value], and splits delimited lists into int or String
 * arrays.
 */
package utility;

public final class StringParser {
    /**
     * Finds the first key+separator and returns the text after it, up to the next terminator. Any
     * null argument, a missing key or a missing terminator gives "". The key matches anywhere, so
     * key "b" also matches inside "ab=[".
     */
    public static String extractBetween(String content, String key, String separator, String terminator) {
        if(content != null && key != null && separator != null && terminator != null) {
            int start = content.indexOf(key + separator);
            if(start != -1) {
                int end = content.indexOf(terminator, start += key.length() + separator.length());
                return end != -1?content.substring(start, end):"";
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    public static String extractValue(String text, String key) {
        // Example: in "a=[1] b=[22]", key "b" gives a value that starts after "b=[" at index 9 and
        // ends at the "]" at 11, so the result is "22".
        return text != null && key != null?extractBetween(text, key, "=[", "]"):"";
    }

    /**
     * An empty value, as in "k=[]", counts as missing: it throws when required, and otherwise
     * returns "".
     */
    public static String requireValue(String text, String key, boolean required) throws Exception {
        if(text != null && key != null) {
            String value = extractValue(text, key);
            if(!value.isEmpty()) {
                return value;
            } else {
                if(required) {
                    throw new Exception("Error happens while parsing target (" + key + ")");
                }

                return "";
            }
        } else if(required) {
            throw new Exception("Error happens while parsing target (" + key + ")");
        } else {
            return "";
        }
    }

    /**
     * Each value must be followed by delimiter; text after the last delimiter is not read, and
     * slots not reached keep their old contents. Example: "1, 2, 3," with "," and 3 fills 1, 2 and
     * 3, but "1,2,3" fills only the first two. A non-numeric part throws NumberFormatException.
     */
    public static void splitToInts(String input, String delimiter, int numValues, int[] values) {
        if(input != "") {
            int beginPos = 0;

            for(int i = 0; i < numValues; ++i) {
                int pos = input.indexOf(delimiter, beginPos);
                if(pos == -1) {
                    break;
                }

                values[i] = Integer.parseInt(input.substring(beginPos, pos).trim());
                if(i + 1 >= numValues) {
                    break;
                }

                beginPos = pos + 1;
            }
        }

    }

    /**
     * Splits the same way as splitToInts, but stores the trimmed strings.
     */
    public static void splitToStrings(String input, String delimiter, int numValues, String[] values) {
        if(input != "") {
            int beginPos = 0;

            for(int i = 0; i < numValues; ++i) {
                int pos = input.indexOf(delimiter, beginPos);
                if(pos == -1) {
                    break;
                }

                values[i] = input.substring(beginPos, pos).trim();
                if(i + 1 >= numValues) {
                    break;
                }

                beginPos = pos + 1;
            }
        }

    }
}
