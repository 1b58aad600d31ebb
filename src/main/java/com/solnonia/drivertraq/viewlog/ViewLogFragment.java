/*
 * Shows one day of a driver's log and lets the driver edit it. triggerUpdateUI draws the day from
 * the HOS algorithm: the grid gets the daily, and EditLogExpandableAdapter gets the day's records.
 * Edit mode is one shared state, made of the two handle times, the selected record, the event type
 * and the edit fields. updateEditMode switches it on and off, while the grid, time pickers, record
 * list and listener classes all change it; the static accessors let those listener classes reach
 * it. Picker and dialog answers return through onActivityResult under fixed request codes, and
 * algorithm changes redraw the day unless an edit is open.
 */
package com.solnonia.drivertraq.viewlog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.MenuIds;
import app.R;
import app.driverhistory.DriverHistoryManager;
import app.eld.history.ManualEvent;
import app.meltaza.EditReasonAdapter;

import com.solnonia.drivertraq.dialogs.EditNoteDialog;
import com.solnonia.drivertraq.dialogs.HistoryChangeDialog;
import com.solnonia.drivertraq.dialogs.NoteReasonDialog;
import com.solnonia.drivertraq.dialogs.ReassignDrivingTimeDialog;
import com.solnonia.drivertraq.dialogs.TimePickerFragment;
import com.solnonia.drivertraq.dialogs.UncertifyLogDialog;
import com.solnonia.drivertraq.dialogs.dutystatus.DutyStatusChangeDialog;
import com.solnonia.drivertraq.grid.GridView;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.OdometerSource;
import com.solnonia.hos.model.impl.RecordOrigin;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.OnHosAlgChangeListener;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.EditReason;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.util.BaseVtFragment;
import com.solnonia.vtlib.util.EquipmentUtil;
import com.solnonia.vtlib.util.HistoryUtils;
import com.solnonia.vtlib.util.TimeFormatter;

import hos.rules.exemptions.DistanceUnits;
import hos.rules.exemptions.HosExceptionChecks;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * One day's log: the duty grid, the day's records and the edit panel. Dragging the grid handles or
 * picking a record puts the screen in edit mode for the span between the handles.
 */
public final class ViewLogFragment extends BaseVtFragment implements GridView.GridViewListener, OnHosAlgChangeListener {
    /**
     * Argument key for the day shown; the value is a serialized LocalDate.
     */
    private static final String ARG_EDIT_DATE = "editDate";
    /**
     * Intent extra that carries the id of the record to deactivate when a delete dialog answers.
     */
    private static final String HISTORY_KEY = "historyId";
    /**
     * Request codes for targeted dialogs: 1 redraws after a save and 2 deactivates a record. 3 and
     * 4 tell which handle's time picker answered.
     */
    private static final int EDIT_SAVED_REQUEST_CODE = 1;
    private static final int DELETE_REQUEST_CODE = 2;
    private static final int LEFT_HANDLE_ID = 3;
    private static final int RIGHT_HANDLE_ID = 4;

    /**
     * Read from the arguments only while null, so a day chosen later through setEditDate survives
     * view recreation.
     */
    private LocalDate editDate;
    /**
     * Both handle times start at now and are replaced by every updateEditMode call. Left is the
     * start of the edited span and right its end.
     */
    private DateTime leftHandleTime = DateTime.now();
    private DateTime rightHandleTime = DateTime.now();
    /**
     * Compared by identity in onHistoryCheck, so only this exact object shows as selected on the
     * grid.
     */
    IDriverHistory selectedHistory;
    /**
     * Set through setHistoryToDelete and cleared when a delete result arrives.
     */
    private IDriverHistory historyToDelete;
    private EventType editEventType;
    private boolean editMode;
    /**
     * Empty means no stored reason; showEditReasons then selects the placeholder.
     */
    private String editReason = "";
    private String location = "";
    private String country = "";
    private double odometer;
    private OdometerSource odometerSource = OdometerSource.Manual;
    /**
     * Both start at DistanceUnits.UNKNOWN's value and hold the last picked hour and minute once a
     * picker answers.
     */
    private int hours = DistanceUnits.UNKNOWN.getValue();
    private int minutes = DistanceUnits.UNKNOWN.getValue();
    /**
     * A fresh copy of the algorithm's whole history on each triggerUpdateUI, not only the day's
     * records.
     */
    private List<IDriverHistory> histories = new ArrayList<>();

    private ScrollView wrapperScroll;
    private GridView gridView;
    private TextView dateTv;
    private View actionsLayout;
    private View editLayout;
    private TextView beginTimeTv;
    private TextView endTimeTv;
    private RadioGroup eventTypeRg;
    private RadioButton waitingAtWellRb;
    private EditText editOdometer;
    /**
     * Kept so applyEditForHistory can remove the previous watcher before adding a new one.
     */
    private OdometerTextWatcher odometerWatcher;
    private EditText editEventLocationEt;
    private EditText editCountry;
    private Spinner reasonSpinner;
    private ExpandableListView recordList;
    private EditLogExpandableAdapter recordGrid;

    public static ViewLogFragment newInstance(LocalDate date) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_EDIT_DATE, date);
        ViewLogFragment fragment = new ViewLogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (editDate == null) {
            editDate = (LocalDate) requireArguments().getSerializable(ARG_EDIT_DATE);
        }
        View root = inflater.inflate(R.layout.fragment_view_log, container, false);
        wrapperScroll = root.findViewById(R.id.viewLogWrapperScroll);
        gridView = root.findViewById(R.id.viewLogGridView);
        gridView.setGridViewListener(this);
        dateTv = root.findViewById(R.id.viewLogDateTV);
        DateArrowClickListener arrowListener = new DateArrowClickListener(this);
        root.findViewById(R.id.viewLogLeftArrowIB).setOnClickListener(arrowListener);
        root.findViewById(R.id.viewLogRightArrowIB).setOnClickListener(arrowListener);

        actionsLayout = root.findViewById(R.id.viewLogActionsLL);
        ActionButtonClickListener actionListener = new ActionButtonClickListener(this);
        root.findViewById(R.id.fabChangeCurrentDutyButton).setOnClickListener(actionListener);
        root.findViewById(R.id.fabCreateDutyButton).setOnClickListener(actionListener);
        root.findViewById(R.id.fabRemarkButton).setOnClickListener(actionListener);
        root.findViewById(R.id.fabExceptionButton).setOnClickListener(actionListener);

        editLayout = root.findViewById(R.id.viewLogEditLL);
        beginTimeTv = root.findViewById(R.id.viewLogBeginTimeTv);
        beginTimeTv.setOnClickListener(new BeginTimeClickListener(this));
        // setText on the begin label fires this watcher, so each updateEditMode call also reaches
        // HourMinuteTextWatcher.
        beginTimeTv.addTextChangedListener(new HourMinuteTextWatcher(this));
        endTimeTv = root.findViewById(R.id.viewLogEndTimeTv);
        endTimeTv.setOnClickListener(new EndTimeClickListener(this));
        eventTypeRg = root.findViewById(R.id.viewLogEventTypeRg);
        eventTypeRg.setOnCheckedChangeListener(new EventTypeCheckedListener(this));
        waitingAtWellRb = root.findViewById(R.id.waitingAtWellEventCv);
        editOdometer = root.findViewById(R.id.viewLogEditOdometerEt);
        editEventLocationEt = root.findViewById(R.id.viewLogEditLocationEt);
        editCountry = root.findViewById(R.id.viewLogEditCountryEt);
        reasonSpinner = root.findViewById(R.id.viewLogEditReasonSp);
        reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every spinner item is an EditReason, because showEditReasons builds the list
                // that way.
                EditReason reason = (EditReason) parent.getItemAtPosition(position);
                // The "other" reason opens a free-text dialog instead of storing its label.
                // Position 0 is the placeholder and stores nothing. For example, with
                // [placeholder, A, B], picking B stores B's reason, and picking the placeholder
                // leaves editReason unchanged.
                if (reason.getReason().equals(getString(R.string.other_reason))) {
                    NoteReasonDialog dialog = NoteReasonDialog.newInstance();
                    dialog.setListener(new EditReasonCallback(ViewLogFragment.this));
                    dialog.show(requireFragmentManager(), "EditReasonDialog");
                } else if (position > 0) {
                    editReason = reason.getReason();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        EditHistoryClickListener editListener = new EditHistoryClickListener(this);
        root.findViewById(R.id.editHistoryDeActivateBtn).setOnClickListener(editListener);
        root.findViewById(R.id.editHistoryReActivateBtn).setOnClickListener(editListener);
        root.findViewById(R.id.editHistoryDeleteBtn).setOnClickListener(editListener);
        root.findViewById(R.id.editHistoryCancelBtn).setOnClickListener(editListener);
        root.findViewById(R.id.editHistorySaveBtn).setOnClickListener(editListener);

        recordList = root.findViewById(R.id.viewLogRecordList);
        // The adapter holds the fragment so it can reach recordList and the HOS day when it builds
        // rows.
        recordGrid = new EditLogExpandableAdapter(this, inflater);
        recordList.setAdapter(recordGrid);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The algorithm listener is registered only between onResume and onPause. Changes made
        // while paused are therefore picked up by this redraw.
        triggerUpdateUI();
        getHosAlgUpdateManager().addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getHosAlgUpdateManager().removeListener(this);
    }

    @Override
    public void onHosAlgChanged(IHosAlgorithm hosAlg) {
        // An open edit panel keeps the records it was opened on (EditHistoryClickListener compares them by
        // identity); ending the edit redraws.
        if (!editMode) {
            triggerUpdateUI();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or dialog changes nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == LEFT_HANDLE_ID || requestCode == RIGHT_HANDLE_ID) {
            // A picker's answer carries both extras; 0 is only the fallback.
            hours = data.getIntExtra(TimePickerFragment.EXTRA_HOUR, 0);
            minutes = data.getIntExtra(TimePickerFragment.EXTRA_MINUTE, 0);
            // The picked clock time is placed on the daily's signed date, so both handles stay on
            // the edited day.
            DateTime picked = getHosAlg().getDaily(editDate).getSignedDate().withTime(hours, minutes, 0, 0);
            if (requestCode == LEFT_HANDLE_ID) {
                // The span always keeps at least a minute. If the left time is picked at or past
                // the right handle, the right handle moves to a minute later. For example, with
                // right at 10:00, picking 10:30 for the left gives 10:30–10:31.
                updateEditMode(true, picked, rightHandleTime.isAfter(picked) ? rightHandleTime : picked.plusMinutes(1));
            } else {
                // Likewise, if the right time is picked at or before the left handle, the left
                // handle moves a minute earlier. For example, with left at 09:00, picking 08:00
                // for the right gives 07:59–08:00.
                updateEditMode(true, leftHandleTime.isBefore(picked) ? leftHandleTime : picked.minusMinutes(1), picked);
            }
        } else if (requestCode == DELETE_REQUEST_CODE && data != null) {
            // When the extra is missing, -1 is what gets passed to deactivateHistory.
            long historyId = data.getLongExtra(HISTORY_KEY, -1L);
            new DriverHistoryManager(getUserSession()).deactivateHistory(historyId);
            historyToDelete = null;
            triggerUpdateUI();
        } else if (requestCode == EDIT_SAVED_REQUEST_CODE) {
            triggerUpdateUI();
        }
    }

    /** Back leaves edit mode first; the activity only closes when the screen is not editing. */
    public boolean isHandlingBack() {
        if (!editMode) {
            return false;
        }
        // Leaving edit mode clears the selection but keeps the handle times, then redraws the day,
        // which onHosAlgChanged skips while editing.
        selectedHistory = null;
        updateEditMode(false, leftHandleTime, rightHandleTime);
        triggerUpdateUI();
        return true;
    }

    //region State used by the listeners
    public List<IDriverHistory> getHistories() {
        return histories;
    }

    public IDriverHistory getSelectedHistory() {
        return selectedHistory;
    }

    public void setSelectedHistory(IDriverHistory history) {
        selectedHistory = history;
    }

    public DateTime getLeftHandleTime() {
        return leftHandleTime;
    }

    public DateTime getRightHandleTime() {
        return rightHandleTime;
    }

    public DateTime getCurrentTime() {
        // Read fresh on each call rather than stored, so callers get the moment of the call.
        return DateTime.now();
    }

    public ScrollView getWrapperScroll() {
        return wrapperScroll;
    }

    public EditText getEditOdometer() {
        return editOdometer;
    }

    public EditText getEditEventLocationEt() {
        return editEventLocationEt;
    }

    public EditText getEditCountry() {
        return editCountry;
    }

    public Spinner getReasonSpinner() {
        return reasonSpinner;
    }

    public RegulationMode getRegulationMode() {
        // With no selected asset, the screen works in AOBRD mode.
        return getAppState().getSelectedAsset() != null ? getAppState().getSelectedAsset().getRegulationMode() : RegulationMode.AOBRD;
    }

    public boolean isDebugMode() {
        return getAppComponent().getAppPreferences().isDebugMode();
    }

    public EquipmentUtil getAssetUtil() {
        return getAppComponent().getAssetUtil();
    }

    public EventType getSelectedEventType() {
        return editEventType;
    }

    public String getEditReason() {
        // Reads the spinner's current item, not the editReason field. After showEditReasons, that
        // item is the placeholder at 0 or the stored reason at 1, until the user picks another.
        return ((EditReason) reasonSpinner.getSelectedItem()).getReason();
    }

    public void setEditReason(String editReason) {
        this.editReason = editReason;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public double getOdometer() {
        return odometer;
    }

    public void setOdometer(double odometer) {
        this.odometer = odometer;
    }

    public OdometerSource getOdometerSource() {
        return odometerSource;
    }
    //endregion

    /** Records a new duty status at the given time through the manual event path. */
    public void createNewEvent(Context context, IUserSession userSession, VbusData vbusData, EventType eventType, String reason,
                               String location, String country, DateTime time, double odometer, OdometerSource odometerSource) {
        new ManualEvent(userSession, vbusData, true, eventType, reason, DistanceUnits.INSTANCE.invalidCoordinate(), DistanceUnits.INSTANCE.invalidCoordinate(),
                location, "", odometer, odometerSource, time).createEvent();
    }

    /** Saves the history with a new start time, type and edit details. */
    public void saveEditedEvent(IDriverHistory history, Context context, IUserSession userSession, DateTime time, EventType eventType,
                                boolean driverEdited, String reason, String location, String country, double odometer,
                                OdometerSource odometerSource, RecordOrigin recordOrigin) {
        // The odometer goes in through withOdometerKm, so callers pass kilometres.
        IDriverHistory updated = new DriverHistory.Builder(history)
                .withEventTime(time)
                .withEventType(eventType)
                .withDriverEdited(driverEdited)
                .withEditReason(reason)
                .withLocation(location)
                .withOdometerKm(odometer)
                .withOdometerSource(odometerSource)
                .withRecordOrigin(recordOrigin)
                .build();
        new DriverHistoryManager(userSession).updateHistory(updated);
    }

    /** Turns edit mode on or off for the span between the two handles. */
    public void updateEditMode(boolean on, DateTime left, DateTime right) {
        // The state fields are written before any view changes, so watchers fired by the label
        // updates below already see the new span.
        editMode = on;
        leftHandleTime = left;
        rightHandleTime = right;
        gridView.setHandles(on, left, right);
        editLayout.setVisibility(on ? View.VISIBLE : View.GONE);
        actionsLayout.setVisibility(on ? View.GONE : View.VISIBLE);
        // Time labels follow the device's 12/24-hour setting.
        boolean is24 = android.text.format.DateFormat.is24HourFormat(requireContext());
        beginTimeTv.setText(TimeFormatter.instance.formatTime(left, is24));
        endTimeTv.setText(TimeFormatter.instance.formatTime(right, is24));
        if (on) {
            // The reason list is rebuilt each time edit mode turns on, which puts the stored
            // reason back as the selection.
            showEditReasons();
        }
    }

    /** Reloads the day: date, grid and records. */
    public void triggerUpdateUI() {
        // Before onCreateView has run, no views exist, so the call does nothing.
        if (gridView == null) {
            return;
        }
        IDriverDaily daily = getHosAlg().getDaily(editDate);
        dateTv.setText(TimeFormatter.instance.formatDayOfWeekMmDd(editDate));
        gridView.setDaily(daily);
        gridView.invalidate();
        // The whole history is kept for the listeners. Only the records HistoryUtils picks between
        // the daily's signed date and signed time go to the record list.
        histories = new ArrayList<>(getHosAlg().getHistory());
        recordGrid.setRecords(HistoryUtils.getHistoriesBetween(histories, daily.getSignedDate(), daily.getSignedTime()));
    }

    private void showEditReasons() {
        List<EditReason> reasons = new ArrayList<>();
        // Index 0 is always the placeholder, and the account's reasons follow it.
        reasons.add(new EditReason(getString(R.string.select_reason_for_edit), "", "", false, true));
        reasons.addAll(getAcctPropUtils().getDriverHistoryEditReasons());
        // A stored reason is inserted at index 1 and selected. For example, stored "Wrong time"
        // with account reasons [A, B] gives [placeholder, Wrong time, A, B]. If it equals an
        // account reason, that reason appears twice.
        if (!editReason.isEmpty()) {
            reasons.add(1, new EditReason(editReason, "", "", false, true));
        }
        reasonSpinner.setAdapter(new EditReasonAdapter(requireContext(), R.layout.lesspadding_spinner_item, android.R.id.text1, reasons,
                getAppComponent().getDevicePrefs()));
        reasonSpinner.setSelection(editReason.isEmpty() ? 0 : 1);
    }

    private void checkEventType(EventType eventType) {
        // -1 means no radio button. Any type without a button, such as PersonalUse, YardMoves or
        // null, clears the check.
        int id = -1;
        if (eventType == EventType.OffDuty) {
            id = R.id.offDutyEventCv;
        } else if (eventType == EventType.Sleeper) {
            id = R.id.sleeperEventCv;
        } else if (eventType == EventType.Driving) {
            id = R.id.drivingEventCv;
        } else if (eventType == EventType.OnDuty) {
            id = R.id.onDutyEventCv;
        } else if (eventType == EventType.WaitingAtSite) {
            id = R.id.waitingAtWellEventCv;
        }
        if (id == -1) {
            eventTypeRg.clearCheck();
        } else {
            eventTypeRg.check(id);
        }
    }

    //region GridView.GridViewListener
    @Override
    public void onHandlesChanged(boolean showHandles, DateTime leftHandleTs, DateTime rightHandleTs) {
        // The grid reports handle drags here. With showHandles false, edit mode turns off without
        // clearing the selection or redrawing the day.
        updateEditMode(showHandles, leftHandleTs, rightHandleTs);
    }

    @Override
    public boolean onHistoryCheck(IDriverHistory history) {
        // Identity, not equals, decides which record the grid marks as selected.
        return selectedHistory == history;
    }

    @Override
    public void onHistorySelected(IDriverHistory history) {
        selectedHistory = history;
        // Only the grid redraws; the record list and edit panel stay as they are.
        gridView.invalidate();
    }

    @Override
    public void onBackgroundTap() {
        selectedHistory = null;
        gridView.invalidate();
    }

    @Override
    public void onEditRequested(IDriverHistory history) {
        // Loads the record into the edit panel and opens edit mode on its span.
        applyEditForHistory(this, history);
    }
    //endregion

    //region Static accessors for the listeners
    public static LocalDate getEditDate(ViewLogFragment fragment) {
        return fragment.editDate;
    }

    public static void setEditDate(ViewLogFragment fragment, LocalDate date) {
        // Only stores the date; nothing redraws until triggerUpdateUI runs.
        fragment.editDate = date;
    }

    public static DateTime getBeginTime(ViewLogFragment fragment) {
        return fragment.leftHandleTime;
    }

    public static DateTime getRightHandleTime(ViewLogFragment fragment) {
        return fragment.rightHandleTime;
    }

    public static EditLogExpandableAdapter getRecordGrid(ViewLogFragment fragment) {
        return fragment.recordGrid;
    }

    public static GridView getGridView(ViewLogFragment fragment) {
        return fragment.gridView;
    }

    public static ScrollView getWrapperScroll(ViewLogFragment fragment) {
        return fragment.wrapperScroll;
    }

    public static RadioButton getWaitingAtWellRb(ViewLogFragment fragment) {
        return fragment.waitingAtWellRb;
    }

    public static Country getAccountProperties(ViewLogFragment fragment) {
        // The country comes from the user preferences.
        return fragment.getUserPrefs().getCountry();
    }

    public static void setEditHistory(ViewLogFragment fragment, IDriverHistory history) {
        fragment.selectedHistory = history;
    }

    public static void setHistoryToDelete(ViewLogFragment fragment, IDriverHistory history) {
        fragment.historyToDelete = history;
    }

    public static void setEditMode(ViewLogFragment fragment, boolean on, DateTime left, DateTime right) {
        fragment.updateEditMode(on, left, right);
    }

    public static void triggerUpdateUI(ViewLogFragment fragment) {
        fragment.triggerUpdateUI();
    }

    public static void setEditReason(ViewLogFragment fragment, String reason) {
        // Also rebuilds the spinner, so the new reason is listed at index 1 and selected.
        fragment.editReason = reason;
        fragment.showEditReasons();
    }

    public static void setEditEventType(ViewLogFragment fragment, EventType eventType) {
        fragment.editEventType = eventType;
        // Keeps the grid's edit type in step with editEventType; a null type goes to both.
        fragment.gridView.setEditEventType(eventType);
    }

    public static void setOdometerSource(ViewLogFragment fragment, OdometerSource source) {
        fragment.odometerSource = source;
    }

    public static int getHours(ViewLogFragment fragment) {
        return fragment.hours;
    }

    public static void setHours(ViewLogFragment fragment, int hours) {
        fragment.hours = hours;
    }

    public static int getMinutes(ViewLogFragment fragment) {
        return fragment.minutes;
    }

    public static void setMinutes(ViewLogFragment fragment, int minutes) {
        fragment.minutes = minutes;
    }

    /**
     * These request-code getters and getHistoryKey ignore their argument and return the class
     * constants.
     */
    public static int getEditSavedRequestCode(ViewLogFragment fragment) {
        return EDIT_SAVED_REQUEST_CODE;
    }

    public static int getDeleteRequestCode(ViewLogFragment fragment) {
        return DELETE_REQUEST_CODE;
    }

    public static int getLeftHandleId(ViewLogFragment fragment) {
        return LEFT_HANDLE_ID;
    }

    public static int getRightHandleId(ViewLogFragment fragment) {
        return RIGHT_HANDLE_ID;
    }

    public static String getHistoryKey(ViewLogFragment fragment) {
        return HISTORY_KEY;
    }

    public static void showUncertifyDialog(ViewLogFragment fragment) {
        Bundle bundle = new Bundle();
        // The message travels under the "message" key, next to the day being uncertified.
        bundle.putString("message", fragment.getString(R.string.uncertify_log_message_previous_day));
        UncertifyLogDialog.Companion.newInstance(fragment.editDate, bundle).show(fragment.requireFragmentManager(), "ConfirmUncertifyDialog");
    }

    public static void showDutyChangeDialog(ViewLogFragment fragment) {
        DutyStatusChangeDialog dialog = DutyStatusChangeDialog.factory.newInstance(null);
        // With this target, a RESULT_OK answer comes back under request code 1, and
        // onActivityResult redraws the day.
        dialog.setTargetFragment(fragment, EDIT_SAVED_REQUEST_CODE);
        dialog.show(fragment.requireFragmentManager(), "DutyStatusChangeDialog");
    }

    /** Opens edit mode for a new event over the last hour of the day, before now. */
    public static void showCreateDutyDialog(ViewLogFragment fragment, IDriverDaily daily) {
        // The end is the earlier of now and the day's signed time. The start is an hour before the
        // end, but never before the signed date. For example, with now at 14:20 on the edited day,
        // the span is 13:20–14:20; with an end of 00:30, the span starts at the signed date.
        DateTime end = daily.getSignedTime().isAfter(DateTime.now()) ? DateTime.now() : daily.getSignedTime();
        DateTime start = end.minusHours(1).isBefore(daily.getSignedDate()) ? daily.getSignedDate() : end.minusHours(1);
        // Nothing from a previously selected record carries over: the selection, event type and
        // radio check are cleared before edit mode opens.
        fragment.selectedHistory = null;
        setEditEventType(fragment, null);
        fragment.checkEventType(null);
        fragment.odometerSource = OdometerSource.Manual;
        fragment.updateEditMode(true, start, end);
    }

    public static void showHistoryChangeDialog(ViewLogFragment fragment) {
        HistoryChangeDialog dialog = HistoryChangeDialog.Companion.newCreateEventInstance(fragment.editDate, null);
        // A RESULT_OK answer comes back under request code 1, and onActivityResult redraws the
        // day.
        dialog.setTargetFragment(fragment, EDIT_SAVED_REQUEST_CODE);
        dialog.show(fragment.requireFragmentManager(), "HistoryChangeDialog");
    }

    /**
     * The event's menu: its note, the edit dialog, and the hand-over of driving time, enabled only for driving that
     * names a co-driver.
     */
    void showEventMenu(View anchor, IDriverHistory history) {
        PopupMenu popup = new PopupMenu(requireContext(), anchor);
        popup.inflate(MenuIds.event_overflow_menu);
        popup.getMenu().findItem(R.id.eventReassign).setEnabled(history.getEventType() == EventType.Driving && !history.getCoDriverIds().isEmpty());
        popup.setOnMenuItemClickListener(item -> {
            // The note and reassign items get their own dialogs. Any other item opens
            // HistoryChangeDialog to modify this record.
            DialogFragment dialog = item.getItemId() == R.id.eventNote ? EditNoteDialog.newInstance(history.getId())
                    : item.getItemId() == R.id.eventReassign ? ReassignDrivingTimeDialog.factory.newInstance(history.getId())
                    : HistoryChangeDialog.Companion.newModifyEventInstance(editDate, history.getId());
            // Each dialog is tagged with its class's simple name.
            dialog.show(requireFragmentManager(), dialog.getClass().getSimpleName());
            return true;
        });
        popup.show();
    }

    /** Puts the history into the edit panel and selects its span. */
    public static void applyEditForHistory(ViewLogFragment fragment, IDriverHistory history) {
        fragment.selectedHistory = history;
        setEditEventType(fragment, history.getEventType());
        fragment.checkEventType(history.getEventType());
        fragment.odometerSource = history.getOdometerSource();
        // The old watcher comes off before setText, so loading a record doesn't count as a typed
        // odometer change. The new watcher starts from the same rounded value; for example,
        // 12345.6 shows and starts as 12346.
        fragment.editOdometer.removeTextChangedListener(fragment.odometerWatcher);
        fragment.editOdometer.setText(String.valueOf(Math.round(history.getOdometer())));
        fragment.odometerWatcher = new OdometerTextWatcher(fragment, (double) Math.round(history.getOdometer()));
        fragment.editOdometer.addTextChangedListener(fragment.odometerWatcher);
        fragment.editEventLocationEt.setText(history.getLocation());
        // The span runs from the record's start to its effective end. Edit mode opens last, after
        // all the fields are filled.
        fragment.updateEditMode(true, history.getStartTime(), history.getEffectiveEnd());
    }

    /** The grid row an event is drawn on: personal use as off duty, yard moves as on duty, and waiting at a well site as off duty outside the oil-field exception. */
    public static EventType adjustEventType(IDriverDaily daily, Country country, EventType eventType) {
        if (eventType == EventType.PersonalUse) {
            return EventType.OffDuty;
        } else if (eventType == EventType.YardMoves) {
            return EventType.OnDuty;
        } else if (eventType == EventType.WaitingAtSite && !new HosExceptionChecks(daily, country).isOilFieldCycleException()) {
            return EventType.OffDuty;
        }
        // Any other type, null included, comes back unchanged.
        return eventType;
    }
    //endregion

    /**
     * The day's records, one group each; a group's child row holds its edit and delete buttons and its menu.
     */
    public static final class EditLogExpandableAdapter extends BaseExpandableListAdapter {
        /**
         * Package-private so the row listeners built below can reach the fragment.
         */
        final ViewLogFragment fragment;
        private final LayoutInflater inflater;
        /**
         * The adapter's own list; setRecords replaces its contents and redraws.
         */
        private final List<IDriverHistory> records = new ArrayList<>();
        private boolean locked;

        EditLogExpandableAdapter(ViewLogFragment fragment, LayoutInflater inflater) {
            this.fragment = fragment;
            this.inflater = inflater;
        }

        void setRecords(List<IDriverHistory> list) {
            records.clear();
            records.addAll(list);
            notifyDataSetChanged();
        }

        /** Collapses every record, or expands them all. */
        public void setExpanded(boolean expanded) {
            // Walks group positions 0 to size − 1 of the current records; with no records, nothing
            // changes.
            for (int i = 0; i < records.size(); i++) {
                if (expanded) {
                    fragment.recordList.expandGroup(i);
                } else {
                    fragment.recordList.collapseGroup(i);
                }
            }
        }

        /** A locked list shows no edit or delete buttons and no menu. */
        public void setLocked(boolean locked) {
            this.locked = locked;
            // Redraws at once, so open child rows drop or regain their buttons.
            notifyDataSetChanged();
        }

        @Override
        public int getGroupCount() {
            return records.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Every record has exactly one child row, and that child is the record itself.
            return 1;
        }

        @Override
        public IDriverHistory getGroup(int groupPosition) {
            return records.get(groupPosition);
        }

        @Override
        public IDriverHistory getChild(int groupPosition, int childPosition) {
            return records.get(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Record ids serve as both group and child ids. Because hasStableIds returns true, the
            // list can keep expanded groups matched to their records across setRecords.
            return records.get(groupPosition).getId();
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return records.get(groupPosition).getId();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Rows are recycled, so every field is bound again on each call.
            View row = convertView != null ? convertView : inflater.inflate(R.layout.view_log_record_row, parent, false);
            IDriverHistory history = getGroup(groupPosition);
            boolean is24 = android.text.format.DateFormat.is24HourFormat(parent.getContext());
            ((TextView) row.findViewById(R.id.viewLogRecordIndexTv)).setText(String.valueOf(groupPosition + 1));
            ((TextView) row.findViewById(R.id.viewLogRecordTimeTv)).setText(TimeFormatter.instance.formatTime(history.getStartTime(), is24));
            ((TextView) row.findViewById(R.id.viewLogRecordTypeTv)).setText(history.getEventType().getLabel());
            ((TextView) row.findViewById(R.id.viewLogRecordLocationTv)).setText(history.getLocation());
            // Inactive records draw half transparent.
            row.setAlpha(history.isActive() ? 1.0f : 0.5f);
            return row;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView : inflater.inflate(R.layout.view_log_record_actions, parent, false);
            IDriverHistory history = getChild(groupPosition, childPosition);
            // The daily is looked up on each bind and handed to the edit button's listener.
            IDriverDaily daily = fragment.getHosAlg().getDaily(ViewLogFragment.getEditDate(fragment));
            ((TextView) row.findViewById(R.id.viewLogRecordNoteTv)).setText(history.getNote());
            View edit = row.findViewById(R.id.viewLogRecordEditBtn);
            View delete = row.findViewById(R.id.viewLogRecordDeleteBtn);
            // The buttons and menu show only for an active duty-status record in an unlocked list.
            // Listeners are attached even to hidden buttons, so a recycled row always holds the
            // current record's listeners.
            boolean editable = !locked && history.isActive() && history.isDutyStatus();
            edit.setVisibility(editable ? View.VISIBLE : View.GONE);
            delete.setVisibility(editable ? View.VISIBLE : View.GONE);
            edit.setOnClickListener(new ConfirmUncertifyClickListener(this, history, daily));
            delete.setOnClickListener(new DeleteEventClickListener(this, history));
            View menu = row.findViewById(R.id.viewLogRecordOverflowMenuBtn);
            menu.setVisibility(editable ? View.VISIBLE : View.GONE);
            menu.setOnClickListener(v -> fragment.showEventMenu(v, history));
            return row;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Child rows don't take list clicks; their buttons handle clicks themselves.
            return false;
        }
    }
}
