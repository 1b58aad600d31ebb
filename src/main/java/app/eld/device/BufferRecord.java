/*
 * Parses a device "Buffer:" reply into an id, a capacity, a used count and flags, keeping each raw
 * text piece beside its int value. The no-text constructor builds an empty placeholder whose id
 * and capacity are -1.
 */
package app.eld.device;

public class BufferRecord extends EldRecord {
    private int bufferId;
    private int bufferCapacity;
    private String bufferIdText;
    private String bufferCapacityText;
    private String bufferUsedText;
    private String bufferFlagsText;
    private int bufferUsed;
    private int bufferFlags;

    BufferRecord() {
        bufferId = -1;
        bufferCapacity = -1;
        bufferUsed = 0;
        bufferFlags = 0;
        bufferIdText = "";
        bufferCapacityText = "";
        bufferFlagsText = "";

    }
    /**
     * Example: "Buffer: 3,512,40,1\r\n" splits into "Buffer: 3", "512", "40" and "1\r\n". The
     * prefix is cut from the first piece and the CRLF from the last before parsing, giving 3, 512,
     * 40 and 1. A reply with fewer than four comma fields throws ArrayIndexOutOfBoundsException.
     */
    BufferRecord(String responseText) {
        super(responseText);
        // "Buffer: <id>,<capacity>,<used>,<flags>\r\n"

        String[] tmp = responseText.split(",");
        tmp[0] = tmp[0].replace("Buffer: ","");

        bufferIdText = tmp[0];
        bufferCapacityText = tmp[1];
        bufferUsedText = tmp[2];
        bufferFlagsText = tmp[3];

        // A field that fails to parse keeps the int default 0, not -1, while its text copy is
        // still stored.
        try {
            bufferId = Integer.parseInt(bufferIdText);
        } catch (NumberFormatException nfe) {
        }

        try {
            bufferCapacity = Integer.parseInt(bufferCapacityText);
        } catch (NumberFormatException nfe) {
        }

        try {
            bufferUsed = Integer.parseInt(bufferUsedText);
        } catch (NumberFormatException nfe) {
        }

        try {
            // Only the parse argument loses the CRLF; bufferFlagsText keeps it.
            bufferFlags = Integer.parseInt(bufferFlagsText.replaceAll("\\r\\n",""));
        } catch (NumberFormatException nfe) {
        }


    }
}
