/*
 * Records an "Authenticate" or "Unauthenticate" remark stamped with the current time and tagged
 * with the current asset. Before that remark is written, createEvent runs side effects. A login
 * writes co-driver remarks into the other sessions. A logout writes a remark into each linked
 * session and, when asked, moves the driver to off duty, clearing a yard move first. Each side
 * effect creates its own events through createEvent, so they are saved ahead of this remark.
 */
package app.hos.event;

import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.provider.dao.DriverHistoryDao;
import com.solnonia.vtlib.util.DriverDailyUtil;

import app.eld.history.ClearYardMovesEvent;
import app.eld.history.OffDutyEvent;

import java.util.Set;

import org.joda.time.DateTime;

/** Event for Unauthenticate & Authenticate driver login actions */
@SuppressWarnings("WeakerAccess")
public final class DriverAuthenticationEvent extends BaseEvent {

  public DriverAuthenticationEvent(IUserSession userSession, VbusData vbusData, Action action,
                                   boolean shouldSwitchToOffDuty, DriverDailyUtil driverDailyUtil,
                                   DriverHistoryDao driverHistoryDbHelper) {
    super(userSession, vbusData, action.getNote(), null, DateTime.now());
    this.action = action;
    this.shouldSwitchToOffDuty = shouldSwitchToOffDuty;
    this.driverDailyUtil = driverDailyUtil;
    this.driverHistoryDbHelper = driverHistoryDbHelper;
    tag = DriverAuthenticationEvent.class.getSimpleName();
  }

  /**
   * Chooses both the note text and the side effects that createEvent runs.
   */
  public enum Action {
    DRIVER_AUTHENTICATE("Authenticate"),
    DRIVER_UNAUTHENTICATE("Unauthenticate");

    private final String note;

    Action(String note) {
      this.note = note;
    }

    public final String getNote() {
      return note;
    }
  }

  private final Action action;
  private final boolean shouldSwitchToOffDuty;
  private final DriverDailyUtil driverDailyUtil;
  private final String tag;
  private final DriverHistoryDao driverHistoryDbHelper;

  @Override
  protected DriverHistory.Builder createDriverHistoryBuilder(EventType eventType) {
    // A missing asset is written as id 0 with an empty serial number, and a null serial also
    // becomes "", so the record always has both fields set.
    IAsset asset = getEquipmentUtil().getAssetById(getAppState().getCurrentAssetId());
    DriverHistory.Builder builder = super.createDriverHistoryBuilder(eventType).
            assetId(asset != null ? asset.getId() : 0L);
    String serialNumber;
    if (asset != null) {
      serialNumber = asset.getSerialNumber();
      if (serialNumber == null)
        serialNumber = "";
    } else {
      serialNumber = "";
    }
    return builder.serialNumber(serialNumber);
  }

  @Override
  public IDriverHistory createEvent() {
    Action currentAction = action;
    if (currentAction == Action.DRIVER_AUTHENTICATE) {
      notifyCoDriversLoggedIn();
    } else if (currentAction == Action.DRIVER_UNAUTHENTICATE) {
      notifyCoDriversLoggedOut();
      if (shouldSwitchToOffDuty) {
        switchToOffDutyOnLogout();
      }
    }
    return super.createEvent();
  }

  private void notifyCoDriversLoggedIn() {
    Set<IUserSession> sessions = VtApplication.Companion.getApplicationState(getAppContext()).getUserSessions();
    // With fewer than two sessions there is no co-driver to notify, so no remarks are written.
    if (sessions.size() < 2) return;

    String message;
    for (IUserSession session : sessions) {
      // A refreshing session gets the names of its co-drivers. Any other session gets "Co-driver
      // logged in: " followed by the display name of the user stored in preferences.
      if (session.isRefreshing()) {
        message = "Co-Driver(s): " + driverDailyUtil.getCoDriverNames(session, sessions);
      } else {
        long userId = getUserPreferenceUtil().getUserId();
        message = "Co-driver logged in: " + getUserUtils().getUserDisplayName(userId);
      }

      new BaseEvent(session, getVbusData(), message, null, DateTime.now()).createEvent();
    }
  }

  private void notifyCoDriversLoggedOut() {
    long userId = getUserPreferenceUtil().getUserId();
    String userName = getUserUtils().getUserDisplayName(userId);
    String message = "Co-driver logged out: " + userName;
    // Each session linked to this one gets the same message naming the user stored in preferences.
    for (IUserSession session : getUserSession().getLinkedSessions()) {
      new BaseEvent(session, getVbusData(), message, null, DateTime.now()).createEvent();
    }
  }

  private void switchToOffDutyOnLogout() {
    IDriverHistory event;

    DateTime now = DateTime.now();
    // A refreshing session takes the first history from the HOS algorithm. Otherwise the latest
    // active record for the preference user is read from the database, and if there is none, the
    // method throws a RuntimeException carrying the class tag.
    if (getUserSession().isRefreshing()) {
      event = getHosAlgorithm().getFirstHistory();
    } else {
      event = driverHistoryDbHelper.getLatestActive(getUserPreferenceUtil().getUserId());
      if (event == null) {
        String message = tag + " switchToOffDutyOnLogout";
        throw new RuntimeException(message);
      }
    }

    // A yard move is cleared first and then off duty is recorded. Otherwise off duty is recorded
    // only when the last history is not already OffDuty, so no duplicate off-duty status is
    // written.
    if (event.isYardMove()) {
      new ClearYardMovesEvent(getUserSession(), getVbusData(), now, "").createEvent();
      IUserSession session = getUserSession();
      VbusData vbusData = getVbusData();
      DateTime offDutyTime = DateTime.now();
      (new OffDutyEvent(session, vbusData, offDutyTime)).createEvent();

    } else if (getHosAlgorithm().getLastHistory().getEventType() != EventType.OffDuty) {
      IUserSession session = getUserSession();
      VbusData vbusData = getVbusData();
      DateTime offDutyTime = DateTime.now();
      (new OffDutyEvent(session, vbusData, offDutyTime)).createEvent();
    }

    // Set in every branch, including when no new off-duty event was needed.
    getDevicePrefs().setShowPersonalUseWarningDialog(getUserSession(), true);
  }
}
