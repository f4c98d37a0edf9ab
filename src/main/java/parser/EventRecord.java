/*
 * Holds one parsed device event and builds a readable description at construction from its
 * timestamp, channel and category character.
 */
package parser;

import java.util.Date;
import utility.TimeZoneUtils;

public final class EventRecord {
    public int id;
    public long timestamp;
    public int channel;
    public int level;
    public char kind;
    public String description;
    /**
     * Shared by every instance and reset on each construction, so building records from several
     * threads at once would overlap on this one Date.
     */
    public static Date scratchDate = new Date();

    public EventRecord() {
    }

    public EventRecord(int index, int id, long timestamp, int channel, int level, char kind) {
        this.id = id;
        this.timestamp = timestamp;
        this.channel = channel;
        this.level = level;
        this.kind = kind;
        
        // The timestamp is in seconds and is scaled to milliseconds before
        // TimeZoneUtils.localToUtc and DateFormatter turn it into text, e.g. "<date time>, on
        // channel 3, A event".
        EventRecord.scratchDate.setTime(TimeZoneUtils.localToUtc(this.timestamp * 1000L));
        this.description = DateFormatter.format(EventRecord.scratchDate) + ", ";
        this.description = this.description + "on channel " + this.channel + ", ";
        this.description = this.description + this.kind + " event";
    }
}
