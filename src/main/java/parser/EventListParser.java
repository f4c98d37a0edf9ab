/*
 * Reads a device's event-list page, an HTML table whose rows after the header cell ending in
 * "Type" each hold an index, event id, timestamp, channel, level and a one-character category.
 * parse walks the rows from left to right, turns each into an EventRecord in the public events
 * array and sets eventCount; clear drops those records again. The return code tells the caller
 * whether the page was missing (1), empty (2), lacked the header (3), failed to parse (-1) or
 * succeeded (0).
 */
package parser;

public final class EventListParser {
    public final int parse(String pageBody) {
        if (pageBody == null) {
            return 1;
        }
        // This marker is checked before the header, so an empty list returns 2 even when the
        // header is absent.
        if (pageBody.indexOf("No available items!") != -1) {
            return 2;
        }

        final String START_TAG = "<tr><td>";
        final String END_TAG = "</td><td>";

        // Reset first so that every non-zero return leaves eventCount at 0, though slots filled
        // before a parse failure stay in the array.
        this.eventCount = 0;

        int headerPos = pageBody.indexOf("Type</td></tr>");
        if (headerPos == -1) {
            return 3;
        }

        // Skip past the header row marker.
        int searchPos = headerPos + 14;

        try {
            int i;
            int recordStart;

            // Stops at 1000 records or when no further "<tr><td>" follows, whichever comes first.
            for (i = 0; i < EventListParser.MAX_EVENTS && (recordStart = pageBody.indexOf(START_TAG, searchPos)) != -1; i++) {
                // The index cell's end is searched from searchPos rather than recordStart, which
                // finds the right tag only when the row start is the next thing after searchPos.
                int indexEnd = pageBody.indexOf(END_TAG, searchPos);
                int eventIndex = Integer.parseInt(pageBody.substring(recordStart + START_TAG.length(), indexEnd));

                int idStart = indexEnd + END_TAG.length();
                int idEnd = pageBody.indexOf(END_TAG, idStart);
                int eventId = Integer.parseInt(pageBody.substring(idStart, idEnd));

                int timeStart = idEnd + END_TAG.length();
                int timeEnd = pageBody.indexOf(END_TAG, timeStart);
                long timestamp = Long.parseLong(pageBody.substring(timeStart, timeEnd));

                int chanStart = timeEnd + END_TAG.length();
                int chanEnd = pageBody.indexOf(END_TAG, chanStart);
                int channel = Integer.parseInt(pageBody.substring(chanStart, chanEnd));

                int levelStart = chanEnd + END_TAG.length();
                int levelEnd = pageBody.indexOf(END_TAG, levelStart);
                int level = Integer.parseInt(pageBody.substring(levelStart, levelEnd));

                searchPos = levelEnd + END_TAG.length();
                // After the level cell, searchPos points at the category character, and the next
                // row search resumes from there.
                char categoryCode = pageBody.substring(searchPos, searchPos + 1).charAt(0);

                this.events[i] = new EventRecord(eventIndex, eventId, timestamp, channel, level, categoryCode);
            }

            this.eventCount = i;
            return 0;
        }
        catch (Exception ex1) {
            // Any malformed number or missing tag lands here; the records already built stay in
            // events but eventCount remains 0.
            return -1;
        }
    }

    /**
     * Only the first eventCount slots are cleared, so this relies on eventCount from the last
     * successful parse.
     */
    public final void clear() {
        for (int i = 0; i < this.eventCount; i++) {
            this.events[i] = null;
        }
        System.gc();
    }

    public EventRecord[] events = new EventRecord[EventListParser.MAX_EVENTS];
    public int eventCount = 0;

    private static final int MAX_EVENTS = 1000;
}
