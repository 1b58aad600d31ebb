/*
 * Parses a cached line holding a driver id, an event time and a sequence, and serves that driver
 * id through getDriverId.
 */
package app.eld.device;

public class CachedLabelRecord extends CachedRecord {

    private String driverId2;
    private long eventTime;

    public CachedLabelRecord(String responseText) {
        super(responseText);

        // "Cache: <tag>,<driverId>,<time>,<sequence>\r\n"
        String[] tmp = responseText.split(",");

        // The id is taken as is, with no trimming; field 0, the tag, is ignored.
        this.driverId2 = tmp[1];
        try {
            this.eventTime = Long.parseLong(tmp[2]);;
        } catch (NumberFormatException nfe) {
            this.eventTime = 0L;
        }
        try {
            this.cachedSequence = Integer.parseInt(tmp[3].replaceAll("\r\n","") );
        } catch (NumberFormatException nfe) {
            this.cachedSequence = 0;
        }

    }

    /**
     * DataRecord's own driverId is not parsed for cached records, so this override supplies the
     * id.
     */
    @Override
    public String getDriverId() {
        return this.driverId2;
    }
}
