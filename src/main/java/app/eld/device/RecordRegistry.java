/*
 * Process-wide holder of the latest buffer, data, cached and fuel records, reached through
 * getInstance. It starts with empty placeholder records, so getters return a non-null record until
 * a setter stores another one.
 */
package app.eld.device;

public class RecordRegistry {
    private static RecordRegistry instance;

    private BufferRecord bufferRecord;
    private DataRecord dataRecord;
    private CachedRecord cachedRecord;
    private FuelRecord fuelRecord;

    /**
     * The placeholders come from each class's no-text constructor, so they carry no parsed values
     * and report ELD_UNKNOWN.
     */
    protected RecordRegistry() {
        this.bufferRecord = new BufferRecord();
        this.dataRecord   = new DataRecord();
        this.cachedRecord = new CachedRecord();
        this.fuelRecord   = new FuelRecord();
    }

    //region BufferRecord
    public void setBufferRecord(BufferRecord bufRecord) {
        this.bufferRecord = bufRecord;
    }

    public BufferRecord getBufferRecord() {
        return this.bufferRecord;
    }
    //endregion

    public CachedRecord getCachedRecord() {
        return this.cachedRecord;
    }

    public DataRecord getDataRecord() {
        return this.dataRecord;
    }

    public FuelRecord getFuelRecord() {
        return this.fuelRecord;
    }

    public void setDataRecord(DataRecord recData) {
        this.dataRecord = recData;
    }

    public void setCachedRecord(CachedRecord recData) {
        this.cachedRecord = recData;
    }

    public void setFuelRecord(FuelRecord recData) {
        this.fuelRecord = recData;
    }

    //region instance
    public static RecordRegistry getInstance() {
        // Created lazily on the first call; every later call returns that same object.
        if (instance == null) {
            instance = new RecordRegistry();
        }
        return instance;
    }
    //endregion
}
