/*
 * Parses a cached counter line whose fields after the tag are a counter, an index, a long
 * timestamp and the cache sequence. Each value falls back to 0 when it does not parse.
 */
package app.eld.device;

public class CachedCounterRecord extends CachedRecord {

    private int counter;
    private int index;
    private long timestamp2;

    public CachedCounterRecord(String responseText) {
        super(responseText);

        // Field 0 holds the tag and is skipped. For example "<tag>,7,2,1000,15\r\n" gives counter
        // 7, index 2, timestamp2 1000 and sequence 15.
        String[] tmp = responseText.split(",");

        try {
            this.counter = Integer.parseInt(tmp[1]);
        } catch (NumberFormatException nfe) {
            this.counter = 0;
        }
        try {
            this.index = Integer.parseInt(tmp[2]);
        } catch (NumberFormatException nfe) {
            this.index = 0;
        }

        try {
            this.timestamp2 = Long.parseLong(tmp[3]);
        } catch (NumberFormatException nfe) {
            this.timestamp2 = 0L;
        }

        try {
            this.cachedSequence = Integer.parseInt(tmp[4].replaceAll("\r\n",""));
        } catch (NumberFormatException nfe) {
            this.cachedSequence = 0;
        }
    }

}
