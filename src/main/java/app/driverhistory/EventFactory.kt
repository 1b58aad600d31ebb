/*
 * Builds one driver-history event object from a session, the latest vehicle-bus data and a
 * timestamp, plus whatever extra data that kind of event needs. Every method is a single
 * expression that returns a new event or hands off to another method here. The class holds no
 * state, so one instance can be shared and its methods called in any order. Several differently
 * named methods build the same event class from the same arguments, so the name a caller picks
 * does not change which event comes back.
 */
package app.driverhistory

import app.eld.history.ClearPersonalUseEvent
import app.eld.history.ClearYardMovesEvent
import app.eld.history.LoginEvent
import app.eld.history.LogoutEvent
import app.eld.history.ManualEvent
import app.eld.history.OffDutyEvent
import app.eld.history.OnDutyEvent
import app.eld.history.PersonalUseEvent
import app.eld.history.SleeperEvent
import app.eld.history.YardMovesEvent
import app.eld.malfunction.ClearMalfunctionEvent
import app.eld.malfunction.EldMalfunctionEvent
import app.events.auto.AutoOnDutyEvent
import app.events.auto.DrivingEvent
import app.events.auto.InterEvent
import app.events.auto.PowerOffEvent
import app.events.auto.PowerOnEvent
import app.geo.StateLocation
import app.hos.event.AddedExceptionsEvent
import app.hos.event.AsphaltBreakStartEvent
import app.hos.event.BaseEvent
import app.hos.event.CrossedBorderEvent
import app.hos.event.DriverAuthenticationEvent
import app.hos.event.HazMatBreakEndEvent
import app.hos.event.HazMatBreakStartEvent
import app.hos.event.NoteEvent
import app.hos.event.RemovedExceptionsEvent
import app.hos.event.RulesetChangedEvent
import app.hos.event.VbusConnectedEvent
import app.hos.event.VbusDisconnectedEvent
import com.solnonia.hos.model.impl.Country
import com.solnonia.hos.model.impl.EventType
import com.solnonia.hos.model.impl.HosException
import com.solnonia.hos.model.impl.OdometerSource
import com.solnonia.vtlib.model.IUserSession
import com.solnonia.vtlib.model.impl.EldMalfunction
import com.solnonia.vtlib.model.impl.VbusData
import com.solnonia.vtlib.provider.dao.AssetProvider
import com.solnonia.vtlib.provider.dao.DriverHistoryDao
import com.solnonia.vtlib.util.DriverDailyUtil
import org.joda.time.DateTime
import java.util.EnumSet

/**
 * Makes the driver history events. Each event is recorded by its save().
 */
class EventFactory {

    // Duty status changes entered by the driver

    fun createOffDutyEvent(userSession: IUserSession, vbusData: VbusData, note: String, dateTime: DateTime) =
        OffDutyEvent(userSession, vbusData, note, dateTime)

    /**
     * Takes the same arguments in the same order as createOffDutyEvent; only the event class
     * differs.
     */
    fun createSleeperEvent(userSession: IUserSession, vbusData: VbusData, note: String, dateTime: DateTime) =
        SleeperEvent(userSession, vbusData, note, dateTime)

    /**
     * The note is non-null here, unlike the nullable notes taken by the personal-use, yard-move
     * and remark methods below.
     */
    fun createOnDutyEvent(userSession: IUserSession, vbusData: VbusData, note: String, dateTime: DateTime) =
        OnDutyEvent(userSession, vbusData, note, dateTime)

    /**
     * This overload has no note parameter, so the compiler chooses it for three arguments; it
     * calls OnDutyEvent's constructor that takes no note.
     */
    fun createOnDutyEvent(userSession: IUserSession, vbusData: VbusData, dateTime: DateTime) =
        OnDutyEvent(userSession, vbusData, dateTime)

    /**
     * An alias of the four-argument createOnDutyEvent, so both names return the same kind of
     * OnDutyEvent.
     */
    fun addOnDutyEvent(userSession: IUserSession, vbusData: VbusData, note: String, dateTime: DateTime) =
        createOnDutyEvent(userSession, vbusData, note, dateTime)

    /**
     * The only method here that takes coordinates, an odometer reading with its source, and an
     * edit flag. Location and note may be null, and an empty string always fills the fifth
     * constructor argument.
     */
    fun createDutyStatusEvent(userSession: IUserSession, vbusData: VbusData, editFlag: Boolean, eventType: EventType,
                              latitude: Double, longitude: Double, location: String?, note: String?,
                              odometer: Double, odometerSource: OdometerSource, dateTime: DateTime) =
        ManualEvent(userSession, vbusData, editFlag, eventType, "", latitude, longitude, location, note, odometer, odometerSource, dateTime)

    /**
     * Unlike the duty-status methods above, dateTime comes third and location and note are
     * nullable, so positional callers must follow this order.
     */
    fun createPersonalUseEvent(userSession: IUserSession, vbusData: VbusData, dateTime: DateTime, location: String?, note: String?) =
        PersonalUseEvent(userSession, vbusData, dateTime, location, note)

    /**
     * The clearing event takes no location, only an optional note.
     */
    fun createPersonalUseClearedEvent(userSession: IUserSession, vbusData: VbusData, dateTime: DateTime, note: String?) =
        ClearPersonalUseEvent(userSession, vbusData, dateTime, note)

    /**
     * Takes the same parameter order as createPersonalUseEvent, so the two can be swapped by name
     * alone.
     */
    fun createYardMovesEvent(userSession: IUserSession, vbusData: VbusData, dateTime: DateTime, location: String?, note: String?) =
        YardMovesEvent(userSession, vbusData, dateTime, location, note)

    /**
     * Builds the same ClearYardMovesEvent as createAutoSyncEvent, but here the note has no default
     * and must always be passed, even as null.
     */
    fun createYardMovesClearedEvent(userSession: IUserSession, vbusData: VbusData, dateTime: DateTime, note: String?) =
        ClearYardMovesEvent(userSession, vbusData, dateTime, note)

    /**
     * Ends yard moves (the preference behind isAutoSync) before a break starts.
     */
    fun createAutoSyncEvent(userSession: IUserSession, vbusData: VbusData, dateTime: DateTime, note: String? = null) =
        ClearYardMovesEvent(userSession, vbusData, dateTime, note)

    // Events recorded from the vehicle bus

    fun createDrivingEvent(userSession: IUserSession, vbusData: VbusData, dateTime: DateTime) =
        DrivingEvent(userSession, vbusData, dateTime)

    /**
     * Identical to createDrivingEvent: both return a DrivingEvent built from the same three
     * arguments.
     */
    fun createAutoDrivingEvent(userSession: IUserSession, vbusData: VbusData, dateTime: DateTime) =
        DrivingEvent(userSession, vbusData, dateTime)

    /**
     * The automatic on-duty change needs no note or location, only the bus data and the time.
     */
    fun createAutoOnDutyEvent(userSession: IUserSession, vbusData: VbusData, dateTime: DateTime) =
        AutoOnDutyEvent(userSession, vbusData, dateTime)

    /**
     * Records a plain bus sample as an InterEvent, which carries no duty status of its own.
     */
    fun createVbusDataEvent(userSession: IUserSession, vbusData: VbusData, dateTime: DateTime) =
        InterEvent(userSession, vbusData, dateTime)

    /**
     * The power events are the only ones here that are given an AssetProvider, which goes straight
     * into the event's constructor.
     */
    fun createPowerOnEvent(userSession: IUserSession, vbusData: VbusData, assetDbHelper: AssetProvider, dateTime: DateTime) =
        PowerOnEvent(userSession, vbusData, assetDbHelper, dateTime)

    /**
     * Takes the same arguments as createPowerOnEvent; only the event class differs.
     */
    fun createPowerOffEvent(userSession: IUserSession, vbusData: VbusData, assetDbHelper: AssetProvider, dateTime: DateTime) =
        PowerOffEvent(userSession, vbusData, assetDbHelper, dateTime)

    /**
     * Connection and disconnection of the bus each build their own event class from the same three
     * arguments.
     */
    fun createConnectEvent(userSession: IUserSession, vbusData: VbusData, dateTime: DateTime) =
        VbusConnectedEvent(userSession, vbusData, dateTime)

    fun createDisconnectEvent(userSession: IUserSession, vbusData: VbusData, dateTime: DateTime) =
        VbusDisconnectedEvent(userSession, vbusData, dateTime)

    // Login and logout

    fun createEldLoginEvent(userSession: IUserSession, vbusData: VbusData, dateTime: DateTime) =
        LoginEvent(userSession, vbusData, dateTime)

    /**
     * Builds the same LoginEvent as createEldLoginEvent from the same arguments. The
     * three-argument createEvent above builds a logout instead, and the compiler tells it apart
     * from the five-argument createEvent by parameter count.
     */
    fun createSessionEvent(userSession: IUserSession, vbusData: VbusData, dateTime: DateTime) =
        LoginEvent(userSession, vbusData, dateTime)

    /**
     * The ELD logout (disconnection) of a session.
     */
    fun createEvent(userSession: IUserSession, vbusData: VbusData, dateTime: DateTime) =
        LogoutEvent(userSession, vbusData, dateTime)

    /**
     * The action, the off-duty flag and both helpers are passed to DriverAuthenticationEvent
     * unchanged; this method does not read shouldSwitchToOffDuty itself.
     */
    fun createAuthenticationEvent(userSession: IUserSession, vbusData: VbusData, action: DriverAuthenticationEvent.Action,
                                  shouldSwitchToOffDuty: Boolean, driverDailyUtil: DriverDailyUtil,
                                  driverHistoryDbHelper: DriverHistoryDao) =
        DriverAuthenticationEvent(userSession, vbusData, action, shouldSwitchToOffDuty, driverDailyUtil, driverHistoryDbHelper)

    // Remarks

    fun createRemarkEvent(userSession: IUserSession, vbusData: VbusData, note: String?, location: String? = null, dateTime: DateTime) =
        BaseEvent(userSession, vbusData, note, location, dateTime)

    /**
     * NoteEvent takes no location, while createRemarkEvent above builds a BaseEvent with an
     * optional one. Because that default parameter comes before dateTime, a caller that leaves
     * location out must pass dateTime by name.
     */
    fun createNoteEvent(userSession: IUserSession, vbusData: VbusData, note: String?, dateTime: DateTime) =
        NoteEvent(userSession, vbusData, note, dateTime)

    /**
     * The new state comes before the previous one. Both have type StateLocation, so swapping them
     * in a positional call would still compile.
     */
    fun createStateEvent(userSession: IUserSession, vbusData: VbusData, dateTime: DateTime,
                         newStateLocation: StateLocation, previousStateLocation: StateLocation) =
        CrossedBorderEvent(userSession, vbusData, dateTime, newStateLocation, previousStateLocation)

    /**
     * The country is the only extra input, so the ruleset event is built from the country alone.
     */
    fun createCountryEvent(userSession: IUserSession, vbusData: VbusData, dateTime: DateTime, country: Country) =
        RulesetChangedEvent(userSession, vbusData, dateTime, country)

    /**
     * Returns the same RulesetChangedEvent as createCountryEvent.
     */
    fun createCountryChangeEvent(userSession: IUserSession, vbusData: VbusData, dateTime: DateTime, country: Country) =
        RulesetChangedEvent(userSession, vbusData, dateTime, country)

    /**
     * The whole EnumSet goes into one event object, so adding several exceptions at once yields
     * one event, not one per exception.
     */
    fun addExceptionEvents(userSession: IUserSession, vbusData: VbusData, dateTime: DateTime, exceptions: EnumSet<HosException>) =
        AddedExceptionsEvent(userSession, vbusData, dateTime, exceptions)

    /**
     * This method, createExceptionsRemovedEvent and createExceptionsDisabledEvent all build a
     * RemovedExceptionsEvent from identical arguments.
     */
    fun removeExceptionEvents(userSession: IUserSession, vbusData: VbusData, dateTime: DateTime, exceptions: EnumSet<HosException>) =
        RemovedExceptionsEvent(userSession, vbusData, dateTime, exceptions)

    /**
     * Same result as removeExceptionEvents.
     */
    fun createExceptionsRemovedEvent(userSession: IUserSession, vbusData: VbusData, dateTime: DateTime, exceptions: EnumSet<HosException>) =
        RemovedExceptionsEvent(userSession, vbusData, dateTime, exceptions)

    /**
     * Same result as removeExceptionEvents. Disabled exceptions are not marked as a separate event
     * class.
     */
    fun createExceptionsDisabledEvent(userSession: IUserSession, vbusData: VbusData, dateTime: DateTime, exceptions: EnumSet<HosException>) =
        RemovedExceptionsEvent(userSession, vbusData, dateTime, exceptions)

    // Breaks under the asphalt and hazmat exceptions

    fun createAsphaltBreakEvent(userSession: IUserSession, vbusData: VbusData, dateTime: DateTime) =
        AsphaltBreakStartEvent(userSession, vbusData, dateTime)

    /**
     * Builds the start of a hazmat break; createHazMatEvent below builds the matching end.
     */
    fun createHazMatAttendanceEvent(userSession: IUserSession, vbusData: VbusData, dateTime: DateTime) =
        HazMatBreakStartEvent(userSession, vbusData, dateTime)

    /**
     * Ends the break that createHazMatAttendanceEvent starts.
     */
    fun createHazMatEvent(userSession: IUserSession, vbusData: VbusData, dateTime: DateTime) =
        HazMatBreakEndEvent(userSession, vbusData, dateTime)

    // Malfunctions and diagnostics

    fun createEvent(userSession: IUserSession, vbusData: VbusData, eventType: EventType, note: String?, dateTime: DateTime) =
        EldMalfunctionEvent(userSession, vbusData, eventType, note, dateTime)

    /**
     * Builds the same EldMalfunctionEvent as the five-argument createEvent, from the same event
     * type and note.
     */
    fun createDiagnosticEvent(userSession: IUserSession, vbusData: VbusData, eventType: EventType, note: String?, dateTime: DateTime) =
        EldMalfunctionEvent(userSession, vbusData, eventType, note, dateTime)

    /**
     * Takes the event type and description from the malfunction, and the description becomes the
     * event's note.
     */
    fun createEventFromMalfunction(userSession: IUserSession, vbusData: VbusData, malfunction: EldMalfunction, dateTime: DateTime) =
        EldMalfunctionEvent(userSession, vbusData, malfunction.eventType, malfunction.description, dateTime)

    /**
     * An alias that hands off to createEventFromMalfunction unchanged.
     */
    fun createMalfunctionEvent(userSession: IUserSession, vbusData: VbusData, malfunction: EldMalfunction, dateTime: DateTime) =
        createEventFromMalfunction(userSession, vbusData, malfunction, dateTime)

    /**
     * The clearing event receives the whole EldMalfunction rather than only its type and
     * description.
     */
    fun createClearEvent(userSession: IUserSession, vbusData: VbusData, malfunction: EldMalfunction, dateTime: DateTime) =
        ClearMalfunctionEvent(userSession, vbusData, malfunction, dateTime)
}
