/*
 * Reads a device settings page, a table of rows after the "LangItem1" header cell, into
 * SettingItem objects, then derives per-row PPS totals from the "Normal PPS" setting. parse needs
 * a LoginParser that has already parsed, since the model id and channel count come from it. For
 * model 8 it first decides through isPpsSupported whether channels are split across two table
 * rows, stored in a static flag that mapSlot reads. accumulatePps then sums the option values
 * chosen for each channel into ppsTable by mapped row and PPS type; reset clears the items and the
 * table.
 */
package parser;

public final class SettingsParser {
    public final int parse(String pageBody, LoginParser loginInfo) {
        if (pageBody == null) {
            return 1;
        }

        final String START_TAG = "<tr><td>";
        final String END_TAG = "</td><td>";

        // Reset first so that a failure leaves itemCount at 0.
        this.itemCount = 0;

        int headerPos = pageBody.indexOf("LangItem1</td></tr>");
        if (headerPos == -1) {
            return 2;
        }

        // Skip past the header row marker.
        int searchPos = headerPos + 19;
        // Read from the login result, so a LoginParser that has not yet parsed supplies 0 for
        // both.
        this.modelId = loginInfo.getModelId();
        int channelCount = loginInfo.getChannelCount();

        try {
            int i;
            for (i = 0; i < SettingsParser.MAX_SETTING_ITEMS; i++) {
                // A fresh item is created before the row check, so after the loop the slot at
                // itemCount holds an empty item.
                this.items[i] = new SettingItem();

                int recordStart = pageBody.indexOf(START_TAG, searchPos);
                if (recordStart == -1) {
                    break;
                }

                // Searched from searchPos like the row start, so the name cell is the first cell
                // ending after the previous row.
                int langItemEnd = pageBody.indexOf(END_TAG, searchPos);
                this.items[i].name = pageBody.substring(recordStart + START_TAG.length(), langItemEnd);

                this.items[i].bracketIndex = (short) this.items[i].name.indexOf("[");
                // The name is the text between "[" and the final character; "Lang[Record
                // Resolution]" gives "Record Resolution", and with no "[" (index -1) only the last
                // character is dropped.
                this.items[i].name = this.items[i].name.substring(this.items[i].bracketIndex + 1, this.items[i].name.length() - 1);

                int valueStart = langItemEnd + END_TAG.length();
                int valueEnd = pageBody.indexOf(END_TAG, valueStart);
                this.items[i].rawValues = pageBody.substring(valueStart, valueEnd);

                int optionStart = valueEnd + END_TAG.length();
                int optionEnd = pageBody.indexOf(END_TAG, optionStart);
                this.items[i].rawOptions = pageBody.substring(optionStart, optionEnd);

                int countStart = optionEnd + END_TAG.length();
                int countEnd = pageBody.indexOf(END_TAG, countStart);
                // An empty count cell leaves valueCount at 0.
                if (countEnd != countStart) {
                    this.items[i].valueCount = Integer.parseInt(pageBody.substring(countStart, countEnd));
                }

                int minStart = countEnd + END_TAG.length();
                int minEnd = pageBody.indexOf(END_TAG, minStart);
                // The minimum cell is located only to move past it; its text is not kept.
                pageBody.substring(minStart, minEnd);

                int maxStart = minEnd + END_TAG.length();
                int maxEnd = pageBody.indexOf(END_TAG, maxStart);
                if (maxEnd != maxStart) {
                    // The maximum has one character trimmed from each end before parsing and is
                    // not stored, though a bad number still aborts the parse with -1.
                    long maxValue = Long.parseLong(pageBody.substring(maxStart + 1, maxEnd - 1));
                }

                int maxOptionStart = maxEnd + END_TAG.length();
                int maxOptionEnd = pageBody.indexOf(END_TAG, maxOptionStart);
                if (maxOptionEnd != maxOptionStart) {
                    // Like the maximum, the highest option index has one wrapping character
                    // removed from each end before parsing.
                    this.items[i].maxOption = Long.parseLong(pageBody.substring(maxOptionStart + 1, maxOptionEnd - 1));
                }

                int runStart = maxOptionEnd + END_TAG.length();
                int runEnd = pageBody.indexOf(END_TAG, runStart);
                if (runEnd != runStart) {
                    // The run and restart cells are parsed to short and not kept; a value out of
                    // short range throws and returns -1.
                    short runId = Short.parseShort(pageBody.substring(runStart + 1, runEnd - 1));
                }

                int restartStart = runEnd + END_TAG.length();
                int restartEnd = pageBody.indexOf(END_TAG, restartStart);
                if (restartEnd != restartStart) {
                    short restartId = Short.parseShort(pageBody.substring(restartStart, restartEnd));
                }

                int groupStart = restartEnd + END_TAG.length();
                int groupEnd = pageBody.indexOf(END_TAG, groupStart);
                pageBody.substring(groupStart, groupEnd);

                int stateStart = groupEnd + END_TAG.length();
                int stateEnd = pageBody.indexOf(END_TAG, stateStart);
                pageBody.substring(stateStart, stateEnd);

                // The group and state cells are skipped, and searchPos moves past the last cell so
                // the next row search starts from there.
                searchPos = stateEnd + END_TAG.length();
                int searchEnd = pageBody.indexOf("</td></tr>", searchPos);
                pageBody.substring(searchPos, searchEnd);

                // Throws if a raw list is null or a value is malformed, which ends the whole parse
                // with -1.
                this.items[i].parseLists();
            }

            this.itemCount = i;
            // splitMode is refreshed only for model 8, so for other models it keeps whatever an
            // earlier parse set.
            if (this.modelId == 8) {
                SettingsParser.splitMode = this.isPpsSupported();
            }

            // Runs after splitMode is known, because mapSlot reads it while placing channels into
            // rows.
            accumulatePps(channelCount);
            return 0;
        }
        catch (Exception ex) {
            // Any malformed cell or missing tag lands here; items built so far stay in the array
            // with itemCount at 0.
            return -1;
        }
    }

    public final void reset() {
        // splitMode is static and is left as it is by reset.
        for (int i = 0; i < this.itemCount; i++) {
            this.items[i] = null;
        }
        this.itemCount = 0;

        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 3; j++) {
                this.ppsTable[i][j] = 0.0F;
            }
        }
        System.gc();
    }

    /**
     * Scans items in page order: "Record Resolution" sets the resolution through its selected
     * option, and the first "Max Rec. PPS" found decides the result. "Max Rec. PPS" must come
     * after "Record Resolution", or the resolution is still unset and the answer is false.
     */
    private boolean isPpsSupported() {
        int currentIndex = 0;
        int pps = 0;
        int ppsLimit = 0;
        int resolutionFlag = -1;
        String resolutionLabel = null;
        int maxRecPps = 0;

        for (int i = 0; i < this.itemCount; i++) {
            if (this.items[i].name.equals("Record Resolution")) {
                // The first value is an index into the options list; values {"2"} with options[2]
                // "720*288" select resolution flag 2.
                currentIndex = Integer.parseInt(this.items[i].values[0]);
                resolutionLabel = this.items[i].options[currentIndex];

                if (resolutionLabel.equals("720*576")) {
                    resolutionFlag = 0;
                }
                else if (resolutionLabel.equals("720*480")) {
                    resolutionFlag = 1;
                }
                else if (resolutionLabel.equals("720*288")) {
                    resolutionFlag = 2;
                }
                else if (resolutionLabel.equals("720*240")) {
                    resolutionFlag = 3;
                }
                else if (resolutionLabel.equals("352*288")) {
                    resolutionFlag = 4;
                }
                else if (resolutionLabel.equals("352*240")) {
                    resolutionFlag = 5;
                }
                else {
                    resolutionFlag = -1;
                }
            }
            else if (this.items[i].name.equals("Max Rec. PPS")) {
                maxRecPps = Integer.parseInt(this.items[i].values[0]);
                // True only when the maximum matches the figure for the resolution: 50 for
                // 720*576, 60 for 720*480, 100 for 720*288, 120 for 720*240, 200 for 352*288, 240
                // for 352*240.
                switch (resolutionFlag) {
                    case 0:
                        if (maxRecPps == 50) {
                            return true;
                        }
                        return false;
                    case 1:
                        if (maxRecPps == 60) {
                            return true;
                        }
                        return false;
                    case 2:
                        if (maxRecPps == 100) {
                            return true;
                        }
                        return false;
                    case 3:
                        if (maxRecPps == 120) {
                            return true;
                        }
                        return false;
                    case 4:
                        if (maxRecPps == 200) {
                            return true;
                        }
                        return false;
                    // A 352*240 mismatch falls through to default and also returns false.
                    case 5:
                        if (maxRecPps == 240) {
                            return true;
                        }
                    default:
                        return false;
                }
            }
        }
        return false;
    }

    /**
     * Starts from a zeroed table, so repeated parses do not add up across pages.
     */
    private void accumulatePps(int channelCount) {
        int tableRow = 0;
        int optionIndex = 0;
        int ppsValue1 = 0;
        int valueIndex = 0;
        String valueLabel = null;

        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 3; j++) {
                this.ppsTable[i][j] = 0.0F;
            }
        }

        for (int i = 0; i < this.itemCount; i++) {
            // Only the first "Normal PPS" item is used; without one the table stays all zero.
            if (this.items[i].name.equals("Normal PPS")) {
                // Values come in triples per channel, so valueCount 6 covers two channels, each
                // value being an index into the option labels.
                for (int channelGroup = 0; channelGroup < this.items[i].valueCount / 3; channelGroup++) {
                    tableRow = mapSlot(channelGroup + 1, this.modelId, channelCount);
                    for (int ppsType = 0; ppsType < 3; ppsType++) {
                        optionIndex = Integer.parseInt(this.items[i].values[channelGroup * 3 + ppsType]);
                        // For model 33 with values {"0","2","1","1","1","0"} and options
                        // {"1.0","2.5","5.0"}, channel 1 maps to row 1 and adds 1.0, 5.0 and 2.5,
                        // and channel 2 maps to row 0 and adds 2.5, 2.5 and 1.0.
                        this.ppsTable[tableRow][ppsType] = this.ppsTable[tableRow][ppsType] + Float.parseFloat(this.items[i].options[optionIndex]);
                    }
                }
                break;
            }
        }
    }

    // Maps a channel to its row in the PPS table, depending on the device model.
    private static int mapSlot(int channelSlot, int modelId, int channelCount) {
        switch (modelId) {
            case 8:
                // Model 8: channels 1 to 4 always use row 0; above that, with splitMode on and 16
                // channels, slot 6 maps to 0 and slot 9 to 1.
                if (channelSlot <= 4) {
                    return 0;
                }
                if (SettingsParser.splitMode) {
                    if (channelSlot <= channelCount / 2) {
                        return 0;
                    }
                    return 1;
                }
                return 0;

            case 33:
                // Model 33 alternates rows by parity: odd slots use row 1 and even slots row 0.
                return channelSlot % 2;

            case 35:
                if (channelSlot < 8) {
                    return channelSlot % 2;
                }
                // Model 35 uses rows 0 and 1 by parity below slot 8 and rows 2 and 3 from slot 8
                // on, so slot 8 gives 2 and slot 9 gives 3.
                return 2 + channelSlot % 2;

            default:
                return 0;
        }
    }

    SettingItem[] items = new SettingItem[SettingsParser.MAX_SETTING_ITEMS];
    private int itemCount = 0;

    /**
     * Rows are the mapped channel groups from mapSlot, and columns are the three PPS values kept
     * for each channel.
     */
    private float[][] ppsTable = new float[4][3];

    private int modelId = 0;
    /**
     * Static, so its value is shared by all instances and outlives any one parse.
     */
    private static boolean splitMode = false;

    private static final int MAX_SETTING_ITEMS = 300;
}
