package app.driverhistory;

import com.solnonia.hos.model.IDriverHistory;

import org.joda.time.DateTime;

/**
 * What a driver history event needs from the history store once its record is built.
 */
public interface DriverHistoryService {
    IDriverHistory createHistory(IDriverHistory history);

    void endAutoDriving(DateTime autoDrivingEndTimestamp);
}
