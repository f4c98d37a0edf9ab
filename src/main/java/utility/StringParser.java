package utility;

public final class StringParser {
    public static String extractBetween(String content, String prefix, String key, String suffix) {
        if(content != null && prefix != null && key != null && suffix != null) {
            int start = content.indexOf(prefix + key);
            if(start != -1) {
                int end = content.indexOf(suffix, start += prefix.length() + key.length());
                return end != -1?content.substring(start, end):"";
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    public static String extractValue(String request, String key) {
        return request != null && key != null?extractBetween(request, key, "=[", "]"):"";
    }

    public static String requireValue(String request, String key, boolean required) throws Exception {
        if(request != null && key != null) {
            String value = extractValue(request, key);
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
