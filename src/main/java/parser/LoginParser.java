/*
 * Parses a device's login response into a session id, model id, channel count, per-channel
 * protocol, dome and camera-title lists, and a total PPS figure. Known error phrases are checked
 * first; after that every field comes from StringParser.requireValue and the comma-separated lists
 * are split into arrays sized by the channel count. Only a complete parse sets the loaded flag,
 * which reset clears together with the per-channel data. SettingsParser reads the model id and
 * channel count from here, so parse must succeed before it.
 */
package parser;

import utility.StringParser;

public final class LoginParser {
    // Returns 0 on success, 1 for no response, 2 when the device is full, 3 when another
    // administrator is connected, 4 on an authentication error and -1 on a malformed response.
    public final int parse(String responseBody) {
        // Phrase checks run in a fixed order, so a body containing several phrases reports the
        // first one matched.
        try {
            if (responseBody == null) {
                return 1;
            }
            if (responseBody.indexOf("connecting full") != -1) {
                return 2;
            }
            if (responseBody.indexOf("another administrator") != -1) {
                return 3;
            }
            if (responseBody.indexOf("Authentication Error") != -1) {
                return 4;
            }

            this.sessionId = StringParser.requireValue(responseBody, "ID", true);

            this.modelId = Integer.parseInt(StringParser.requireValue(responseBody, "MODEL_ID", true));
            // BRAND_ID is only parsed; a non-numeric value still makes the whole call return -1.
            int brandId = Integer.parseInt(StringParser.requireValue(responseBody, "BRAND_ID", true));

            this.channelCount = Integer.parseInt(StringParser.requireValue(responseBody, "CHANNELS", true));

            // CHANNELS must come before the lists because each list array is sized from it, and
            // each split fills at most channelCount entries.
            this.protocolIds = new int[this.channelCount];
            StringParser.splitToInts(StringParser.requireValue(responseBody, "DOME_PROTOCOL", false), ",", this.channelCount, this.protocolIds);

            this.protocolNames = new String[this.channelCount];
            StringParser.splitToStrings(StringParser.requireValue(responseBody, "DOME_PROTOCOL_NAME", false), ",", this.channelCount, this.protocolNames);

            this.domeIds = new int[this.channelCount];
            StringParser.splitToInts(StringParser.requireValue(responseBody, "DOME_ID", false), ",", this.channelCount, this.domeIds);

            this.cameraTitles = new String[this.channelCount];
            StringParser.splitToStrings(StringParser.requireValue(responseBody, "CAMERA_TITLE", false), ",", this.channelCount, this.cameraTitles);

            this.totalPps = Float.parseFloat(StringParser.requireValue(responseBody, "TOTAL_PPS", true));

            String mjpegFlag = StringParser.requireValue(responseBody, "MJPEG", false);
            if (mjpegFlag != "") {
                boolean isMjpeg = mjpegFlag.equals("1");
            }

            String transcoderFlag = StringParser.requireValue(responseBody, "TRANSCODER", false);
            if (transcoderFlag != "") {
                boolean isTranscoder = transcoderFlag.equals("1");
            }

            // Set only after every required value parsed; a failure part-way leaves earlier fields
            // overwritten but loaded unchanged.
            this.loaded = true;
            return 0;
        }
        catch (Exception e) {
            // Any missing field or bad number ends here with -1.
            return -1;
        }
    }

    public final boolean isLoaded() {
        return this.loaded;
    }

    public final void reset() {
        this.sessionId = null;
        this.modelId = 0;

        // Clears per-channel entries up to the current channelCount before zeroing it.
        for (int i = 0; i < this.channelCount; i++) {
            this.protocolIds[i] = 0;
            this.protocolNames[i] = null;
            this.domeIds[i] = 0;
            this.cameraTitles[i] = null;
        }
        this.channelCount = 0;

        this.totalPps = 0.0F;
        this.loaded = false;
    }

    public final String getSessionId() {
        return this.sessionId;
    }

    public final int getModelId() {
        return this.modelId;
    }

    public final int getChannelCount() {
        return this.channelCount;
    }

    private String sessionId = null;
    private int modelId = 0;

    private int channelCount = 0;
    private int[] protocolIds;
    private String[] protocolNames;
    private int[] domeIds;
    private String[] cameraTitles;

    private float totalPps = 0.0F;
    private boolean loaded = false;
}
