/*
 * Holds one saved device connection (name, device type, address, port, credentials, protocol,
 * stream and five reserved slots) together with a serialized text form made of KEY=[value] pairs.
 * The field-based constructors build that text from the fields, while the String constructor goes
 * the other way and fills the fields from the text through StringParser.extractValue. Each setter
 * rewrites the text at once, so getSerialized keeps matching the fields after any change.
 */
package parser;

import utility.StringParser;

public final class Bookmark {
    public Bookmark() {
        // Defaults are name "new bookmark", device type 0, empty address, port -1 (no port),
        // protocol "http" and stream "mpeg4", with the shared all-empty reserved array.
        this("new bookmark", 0, "", -1, "", "", "http", "mpeg4", Bookmark.EMPTY_RESERVED);
    }

    private Bookmark(String name, int deviceType, String address, int port, String username, String password,
            String protocol, String stream, String[] reserved) {
        this.name = name;
        this.deviceType = deviceType;
        this.address = address;
        this.port = port;
        this.username = username;
        this.password = password;
        this.protocol = protocol;
        this.stream = stream;
        this.reserved = reserved;
        // Building the text here means getSerialized returns a full record straight after
        // construction.
        this.buildSerialized();
    }

    public Bookmark(String serialized) {
        // The text is kept exactly as given and is only rebuilt once a setter runs, so
        // getSerialized returns the caller's string until then.
        this.serialized = serialized;
        this.parseSerialized();
    }

    // Writes all fields as KEY=[value] pairs.
    private void buildSerialized() {
        int i = 0;
        final String FIELD_END = "]";

        // For the defaults this yields "BOOKMARK_NAME=[new
        // bookmark]DEVICE_TYPE=[0]ADDRESS=[]PORT_NUM=[]USERNAME=[]PASSWORD=[]PROTOCOL=[http]STREAM=[mpeg4]"
        // followed by RESERVED0=[] through RESERVED4=[].
        this.serialized = "";
        this.serialized = this.serialized + "BOOKMARK_NAME" + "=[" + this.name + FIELD_END;
        this.serialized = this.serialized + "DEVICE_TYPE" + "=[" + this.deviceType
                + FIELD_END;
        this.serialized = this.serialized + "ADDRESS" + "=[" + this.address + FIELD_END;
        // A port of -1 is written as an empty PORT_NUM field, which readIntField turns back into
        // -1, so "no port" survives a round trip.
        this.serialized = this.serialized + (this.port != -1 ? "PORT_NUM" + "=[" + this.port + FIELD_END
                : "PORT_NUM" + "=[" + FIELD_END);
        this.serialized = this.serialized + "USERNAME" + "=[" + this.username + FIELD_END;
        this.serialized = this.serialized + "PASSWORD" + "=[" + this.password + FIELD_END;
        this.serialized = this.serialized + "PROTOCOL" + "=[" + this.protocol + FIELD_END;
        this.serialized = this.serialized + "STREAM" + "=[" + this.stream + FIELD_END;
        // Exactly five RESERVED fields are always written; slots beyond the length of a shorter
        // reserved array come out empty.
        for (i = 0; i < 5; i++) {
            this.serialized = this.serialized + "RESERVED" + i + "=[";
            if (i < this.reserved.length) {
                this.serialized = this.serialized + this.reserved[i];
            }
            this.serialized = this.serialized + FIELD_END;
        }
    }

    /**
     * Fields are read by key, so their order in the text does not matter to this method.
     */
    private void parseSerialized() {
        this.name = Bookmark.readField(this.serialized, "BOOKMARK_NAME");
        this.deviceType = this.readIntField(this.serialized, "DEVICE_TYPE");
        this.address = Bookmark.readField(this.serialized, "ADDRESS");
        this.port = this.readIntField(this.serialized, "PORT_NUM");
        this.username = Bookmark.readField(this.serialized, "USERNAME");
        this.password = Bookmark.readField(this.serialized, "PASSWORD");
        this.protocol = Bookmark.readField(this.serialized, "PROTOCOL");
        this.stream = Bookmark.readField(this.serialized, "STREAM");
        // Fills the five-slot array created at the field declaration, not the shared
        // EMPTY_RESERVED array.
        for (int i = 0; i < 5; i++) {
            this.reserved[i] = new String(Bookmark.readField(this.serialized, "RESERVED" + i));
        }
    }

    private static String readField(String serialized, String key) {
        return StringParser.extractValue(serialized, key);
    }

    // Returns -1 when the field is empty.
    private int readIntField(String serialized, String key) {
        String value = Bookmark.readField(serialized, key);
        if (value.equals("")) {
            return -1;
        }
        // A non-numeric value makes Integer.parseInt throw NumberFormatException, which escapes
        // from the String constructor.
        return Integer.parseInt(value);
    }

    public final String getSerialized() {
        return this.serialized;
    }

    public final int getDeviceType() {
        return this.deviceType;
    }

    public final String getAddress() {
        return this.address;
    }

    public final int getPort() {
        return this.port;
    }

    public final String getUsername() {
        return this.username;
    }

    public final String getPassword() {
        return this.password;
    }

    /**
     * Each setter rebuilds the whole serialized string, so the text is never out of step with the
     * field it changes.
     */
    public final void setAddress(String address) {
        this.address = address;
        this.buildSerialized();
    }

    public final void setPort(int port) {
        this.port = port;
        this.buildSerialized();
    }

    public final void setUsername(String username) {
        this.username = username;
        this.buildSerialized();
    }

    public final void setPassword(String password) {
        this.password = password;
        this.buildSerialized();
    }

    private String serialized;
    private String name;
    private int deviceType;
    private String address;
    private int port;
    private String username;
    private String password;
    private String protocol;
    private String stream;
    private String[] reserved = new String[5];
    /**
     * Passed by the default constructor so that all five reserved fields serialize as empty.
     */
    public static final String[] EMPTY_RESERVED = new String[] { "", "", "", "", "" };
}
