/*
 * Shows a driver's daily logs as a list in a RecyclerView, lets the driver select logs and email
 * them, and keeps the list in step with the HOS algorithm. onAttach builds the day list once, and
 * onCreateView wraps it in a DriverLogAdapter. onResume and onHosAlgChanged refresh violations,
 * dailies and DVIR data, and a Handler re-runs refreshDriverLogs every 60 seconds until onPause.
 * Confirmation dialogs report back through onActivityResult using the request codes held in
 * fields. Emailing goes either straight to DriverDailyUtil or through a headless
 * PdfGenerateFragment whose onResult callback then sends the selected logs.
 */
package app.driverlog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.StringRes;
import app.IdRes;
import app.LayoutRes;
import app.DrawableRes;
import app.dialogs.AlertDialogFragment;
import app.dialogs.ConfirmationDialog;
import app.belrovan.pdf.PdfGenerateFragment;

import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.IDriverViolation;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.OnHosAlgChangeListener;
import com.solnonia.vtlib.model.impl.Dvir;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.util.EquipmentUtil;
import com.solnonia.vtlib.util.BaseVtFragment;
import com.solnonia.vtlib.util.DriverDailyUtil;
import com.solnonia.vtlib.util.DvirManager;
import com.solnonia.vtlib.util.HistoryUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Duration;
import org.joda.time.Interval;
import org.joda.time.LocalDate;

/**
 * Fragment that shows the list of driver logs and lets the driver
 * select several logs and email them at once.
 */

public final class DriverLogCardFragment extends BaseVtFragment implements DriverLogAdapter.DriverLogListener,
    OnHosAlgChangeListener, Handler.Callback, PdfGenerateFragment.ResultListener {
    /**
     * Holds the newInstance factory; the DefaultConstructorMarker constructor just delegates to
     * the private one.
     */
    public static final Companion Companion = new Companion(null);
    private final String logTag = DriverLogCardFragment.class.getSimpleName();
    /**
     * Bundle key used by onDvirCertified to store the Dvir in the dialog extras, and by
     * onActivityResult to read it back from the result Intent.
     */
    private final String dvirExtraKey = "ARG_DVIR_TO_DELETE";
    /**
     * Request codes set as target requests on the confirmation dialogs; onActivityResult tells the
     * two results apart by them.
     */
    private final int requestDeleteDvir = 1;
    private final int requestSelectCertified = 2;
    /**
     * Gap between refresh passes; handleMessage reschedules itself with this delay, so the list is
     * re-checked about once a minute.
     */
    private final Duration refreshDelay = Duration.standardSeconds(60);
    /**
     * The "what" value of the refresh message; onResume sends it and handleMessage reposts it.
     */
    private final int refreshWhat = 0;
    /**
     * Built once in onAttach and handed to the adapter in onCreateView; refreshDriverLogs replaces
     * it when it rebuilds the whole list.
     */
    private List<DriverLogAdapter.DriverLogItem> driverLogList;
    private RecyclerView recyclerView;
    private Button selectedLogClearBT;
    private Button sendMultipleLogEmailBT;
    private TextView selectedLogCountTV;
    private PdfGenerateFragment pdfFragment;
    /**
     * The fragment is retained, so onAttach runs again on the same instance after a configuration
     * change; this flag keeps the helpers and the day list from being rebuilt then.
     */
    private boolean initialized;
    private DriverLogAdapter driverLogAdapter;
    /**
     * Passing this as the callback routes every message to handleMessage on the thread that
     * created the fragment.
     */
    private Handler handler = new Handler(this);
    private DriverDailyUtil driverDailyUtil;
    private DvirManager dvirUtil;
    private EquipmentUtil equipmentUtil;
    private VtDevicePreferences devicePreferences;
    /**
     * The subscription from the latest loadViolations call, kept so the next call can dispose of
     * it before starting another load.
     */
    private io.reactivex.disposables.Disposable loadDisposable;

    private void sendSelectedLogs() {
        List<IDriverDaily> selectedLogs = getSelectedLogs();
        // With nothing selected, an alert is shown instead of sending an empty batch.
        if (!selectedLogs.isEmpty()) {
            sendLogs(selectedLogs);
        } else {
            AlertDialogFragment.Companion.newInstance(getString(StringRes.error_no_logs_selected_title), getString(StringRes.error_no_logs_selected_to_send), getString(StringRes.ok), null).show(requireFragmentManager(), "NoSelectedLogs");
        }
    }

    private void confirmSelectCertifiedLogs() {
        // A locked daily counts as certified; if none are locked there is nothing to select, so an
        // alert replaces the confirmation.
        if (countCertifiedLogs() == 0) {
            AlertDialogFragment.Companion.newInstance(getString(StringRes.error_no_certified_logs_title),
                getString(StringRes.error_no_certified_logs_message),
                getString(StringRes.ok),
                null
            ).show(requireFragmentManager(), "NoSelectedLogs");
        } else {
            ConfirmationDialog.Factory factory = ConfirmationDialog.Companion;
            String title = getString(StringRes.confirm_select_certified_logs_title);
            ConfirmationDialog dialog = ConfirmationDialog.Factory.newInstance(title, getString(StringRes.confirm_select_certified_logs_message), (android.os.Bundle) null);
            // The target request code makes the dialog's answer arrive in onActivityResult, which
            // calls clearSelection on RESULT_OK.
            dialog.setTargetFragment(this, requestSelectCertified);
            dialog.show(requireFragmentManager(), "SelectAllCertifiedLogs");
        }
    }

    private void loadViolations() {
        // Disposing of the previous subscription first means a slower earlier load cannot deliver
        // its result after a newer one.
        io.reactivex.disposables.Disposable disposable = loadDisposable;
        if (disposable != null) {
            disposable.dispose();
        }

        DvirSyncCallable callable = new DvirSyncCallable(this);
        // DvirSyncCallable runs on the io scheduler, and its result or error is delivered on the
        // main thread to the two consumers, which may then touch views.
        loadDisposable = io.reactivex.Observable.fromCallable(callable)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(new ClearSuccessConsumer(this), new ClearErrorConsumer(this));
    }

    /**
     * Clear the selected logs and refresh the recycler view
     */
    private void refreshAdapter() {
        driverLogAdapter.clearSelection();
        driverLogAdapter.notifyDataSetChanged();
        // Clearing the selection also changes the count, so the buttons are brought in line right
        // away.
        updateButtons();
    }

    /**
     * Update buttons depending on selected items in list
     */
    private void updateButtons() {
        // getSelectedLogs builds a new list on each call, so the count and the empty check each
        // walk the adapter's items.
        selectedLogCountTV.setText(String.valueOf(getSelectedLogs().size()));
        if (!getSelectedLogs().isEmpty()) {
            selectedLogClearBT.setEnabled(true);
            sendMultipleLogEmailBT.setEnabled(true);
            // Both buttons get a top drawable: the normal icons when something is selected and the
            // blurred ones when they are disabled.
            selectedLogClearBT.setCompoundDrawablesWithIntrinsicBounds(0, DrawableRes.reset_icon, 0, 0);
            sendMultipleLogEmailBT.setCompoundDrawablesWithIntrinsicBounds(0, DrawableRes.driver_log_email, 0, 0);
        } else {
            selectedLogClearBT.setEnabled(false);
            sendMultipleLogEmailBT.setEnabled(false);
            selectedLogClearBT.setCompoundDrawablesWithIntrinsicBounds(0, DrawableRes.reset_icon_blur, 0, 0);
            sendMultipleLogEmailBT.setCompoundDrawablesWithIntrinsicBounds(0, DrawableRes.driver_log_email_blur, 0, 0);
        }
    }

    private void applyHosAlgorithm() {
        for (DriverLogAdapter.DriverLogItem driverLog : driverLogAdapter.getDriverLogs()) {
            // Swaps each item's daily for the one the current algorithm returns for the same date,
            // so the rows show recalculated data.
            driverLog.setDriverDaily(getHosAlg().getDaily(driverLog.getLogDate()));
        }
    }

    private void clearSelection() {
        // Despite the method name, this asks the adapter to select the certifiable logs and then
        // redraws the list and buttons.
        driverLogAdapter.selectCertifiable();
        driverLogAdapter.notifyDataSetChanged();
        updateButtons();
    }

    private int countCertifiedLogs() {
        int count = 0;
        Iterable<DriverLogAdapter.DriverLogItem> driverLogs = driverLogAdapter.getDriverLogs();
        for (DriverLogAdapter.DriverLogItem it : driverLogs) {
            // Only locked dailies are counted; onActivityResult is not involved, this only gates
            // the confirmation in confirmSelectCertifiedLogs.
            if (it.getDriverDaily().isLocked()) count++;
        }
        return count;
    }

    private List<DriverLogAdapter.DriverLogItem> buildDriverLogList() {
        ArrayList<DriverLogAdapter.DriverLogItem> logs = new ArrayList<>();
        // Today is taken in the algorithm's local date, not the device's, so the list starts on
        // the driver's log day.
        LocalDate now = getHosAlg().getLocalDate(DateTime.now());

        IDriverDaily daily = getHosAlg().getDaily(now);

        // The list length is the larger of the country-based day count and the account setting;
        // for example 8 and 14 give 14 items.
        int maxValue = Math.max(DriverDailyUtil.Companion.getNumDayLogs(daily, getUserPrefs().getCountry()),
            getAcctPropUtils().getLogDaysToShow());

        // Index 0 is today and each later index is one day older, so with 14 days the last item is
        // today minus 13; refreshDriverLogs and attachViolations rely on this newest-first order.
        for (int i = 0; i < maxValue; i++) {
            LocalDate date = now.minusDays(i);
            logs.add(createDriverLogVM(date));
        }
        return logs;
    }

    private List<IDriverDaily> getSelectedLogs() {
        Iterable<DriverLogAdapter.DriverLogItem> driverLogs = driverLogAdapter.getDriverLogs();

        // Filters the adapter's items with SelectedPredicate and maps the rest with DailyMapper
        // into a new list, leaving the adapter's list untouched.
        return kotlin.sequences.SequencesKt.toList(
                kotlin.sequences.SequencesKt.map(
                        kotlin.sequences.SequencesKt.filter(
                                kotlin.collections.CollectionsKt.asSequence(driverLogs),
                                SelectedPredicate.INSTANCE
                        ),
                        DailyMapper.INSTANCE
                )
        );
    }

    /**
     * Rebuild the list of logs when the number of days to show
     * no longer matches the list.
     */
    private void updateDriverLogList() {
        IHosAlgorithm hosAlg = getHosAlg();
        DateTime now = DateTime.now();
        // The day count here comes from getDailyAt(now), while buildDriverLogList uses getDaily on
        // the local date of now.
        IDriverDaily daily = hosAlg.getDailyAt(now);

        int currentNumDayLogs = DriverDailyUtil.Companion.getNumDayLogs(daily, getUserPrefs().getCountry());
        int numDaysToShow = Math.max(currentNumDayLogs, getAcctPropUtils().getLogDaysToShow());
        // The list is rebuilt only when the length changes, for example from 8 to 14 items; a
        // matching length keeps the current items.
        if (numDaysToShow != driverLogAdapter.getItemCount()) {
            // Recreate cached days
            List<DriverLogAdapter.DriverLogItem> updatedLogs = buildDriverLogList();
            driverLogAdapter.setDriverLogs(updatedLogs);
            driverLogAdapter.notifyDataSetChanged();
        }
    }

    private boolean refreshDriverLogs() {
        // An empty adapter has no first item to compare against, so nothing is changed and false
        // is returned.
        if (driverLogAdapter.getItemCount() > 0) {
            DriverLogAdapter.DriverLogItem first = driverLogAdapter
                    .getDriverLogs()
                    .get(0);
            LocalDate today = getHosAlg().getLocalDate(DateTime.now());
            // Days from the newest item's date to today; 0 means the list is current, 1 means one
            // day has rolled over.
            int daysDiff = Days.daysBetween(first.getLogDate(), today).getDays();
            if (daysDiff == 1) {
                // Drop the oldest log and add today's log at the top
                synchronized (driverLogAdapter.getDriverLogs()) {
                    int lastIndex = driverLogAdapter.getItemCount() - 1;
                    // Removing the oldest item before adding today keeps the same number of days,
                    // for example 14 before and after.
                    driverLogAdapter.getDriverLogs().remove(lastIndex);
                    driverLogAdapter.notifyItemRemoved(lastIndex);
                    DriverLogAdapter.DriverLogItem updatedLog = createDriverLogVM(today);
                    driverLogAdapter.getDriverLogs().add(0, updatedLog);
                    driverLogAdapter.notifyItemInserted(0);
                    return true;
                }
            } else if (Math.abs(daysDiff) >= 1) {
                // Recreate cached days
                this.driverLogList = buildDriverLogList();
                List<DriverLogAdapter.DriverLogItem> logs = driverLogList;
                androidx.fragment.app.FragmentActivity activity = requireActivity();
                androidx.fragment.app.FragmentManager fragmentManager = requireFragmentManager();
                IUserSession userSession = getUserSession();
                DvirManager dvirManager = dvirUtil;
                EquipmentUtil assetUtil = equipmentUtil;
                boolean inspectionEnabled = getAcctPropUtils().isInspectionEnabled();
                IAsset equipment = getAppState().getAsset();
                RegulationMode regMode = equipment != null ? equipment.getRegulationMode() : null;
                // With no asset, or an asset that has no regulation mode, the adapter falls back
                // to ELD, the same default onCreateView uses.
                if (regMode == null) {
                    regMode = RegulationMode.ELD;
                }
                // A new adapter is created around the rebuilt list and attached to the existing
                // RecyclerView, instead of editing the old adapter item by item.
                driverLogAdapter = new DriverLogAdapter(logs, activity, fragmentManager, userSession, this, dvirManager, assetUtil, inspectionEnabled, regMode);
                RecyclerView recyclerView = this.recyclerView;
                recyclerView.setAdapter(driverLogAdapter);
                driverLogAdapter.setRecyclerView(recyclerView);
                return true;
            }
        }
        // False means the list was left as it was, and handleMessage then falls back to
        // driverLogAdapter.notifyDataSetChanged().
        return false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // When refreshDriverLogs left the list as it was, the rows are still redrawn, so
        // time-dependent content stays current.
        if (!refreshDriverLogs()) {
            driverLogAdapter.notifyDataSetChanged();
        }
        // Each pass schedules the next, so the loop runs until onPause removes the pending
        // messages.
        handler.sendEmptyMessageDelayed(refreshWhat, refreshDelay.getMillis());
        // Returning true marks the message as handled by this callback.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == requestSelectCertified) {
            if (resultCode == Activity.RESULT_OK) {
                clearSelection();
            }
        } else if (requestCode == requestDeleteDvir) {
            if (resultCode == Activity.RESULT_OK) {
                // The Dvir comes from the extras set in onDvirCertified; a missing Intent or extra
                // leads to no deletion.
                Dvir deleteDvir = (Dvir) (data != null ? data.getSerializableExtra(dvirExtraKey) : null);
                if (deleteDvir != null) {
                    dvirUtil.deleteDvir(deleteDvir, getUserSession());
                    // Reloads DVIR data after the deletion so the list reflects it.
                    loadViolations();
                }
            }
        } else {
            // Other request codes go to the base class unchanged.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Retaining the instance keeps the fields, including the day list and the helpers, across
        // configuration changes.
        setRetainInstance(true);
        if (!initialized) {
            VtDevicePreferences devicePrefs = getAppComponent().getDevicePrefs();
            devicePreferences = devicePrefs;
            DriverDailyUtil driverDailyUtil = getAppComponent().getDriverDailyUtil();
            this.driverDailyUtil = driverDailyUtil;
            DvirManager dvirManager = getAppComponent().getDvirUtil();
            dvirUtil = dvirManager;
            EquipmentUtil assetUtil = getAppComponent().getEquipmentUtil();
            this.equipmentUtil = assetUtil;
            initialized = true;

            driverLogList = buildDriverLogList();
            // Opens today's log, which is always at index 0, on first display.
            driverLogList.get(0).setExpanded(true);
        }
        this.pdfFragment = (PdfGenerateFragment) requireFragmentManager().findFragmentByTag("pdfDriverTraqFragment");
        // A new PDF fragment is added when none exists under the tag or when the existing one has
        // no target fragment; otherwise the one found is reused.
        if ((pdfFragment != null ? pdfFragment.getTargetFragment() : null) == null) {
            PdfGenerateFragment pdfFrag = PdfGenerateFragment.PdfFactory.newInstance(PdfGenerateFragment.GenerationType.MISSING_PDF);
            // Registers this fragment as the listener, so onResult and onError are called when
            // generation finishes.
            pdfFrag.setListener(this);
            androidx.fragment.app.FragmentTransaction transaction = requireFragmentManager().beginTransaction();
            transaction.add(pdfFrag, "pdfDriverTraqFragment");
            transaction.commit();
            pdfFragment = pdfFrag;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.drivertraq_driver_logs_card_fragment, container, false);

        Button selectAll = view.findViewById(IdRes.checkAllCertifiedLogsBT);
        // The select-all button, the clear button and the email button each get their own listener
        // object built with a reference to this fragment.
        selectAll.setOnClickListener(new PrimaryActionListener(this));

        View findViewById = view.findViewById(IdRes.selectedLogClearBT);
        selectedLogClearBT = (Button) findViewById;

        selectedLogClearBT.setOnClickListener(new SecondaryActionListener(this));

        View findViewById2 = view.findViewById(IdRes.multipleLogEmailBTN);
        sendMultipleLogEmailBT = (Button) findViewById2;

        sendMultipleLogEmailBT.setOnClickListener(new TertiaryActionListener(this));
        androidx.fragment.app.FragmentActivity activity;
        activity = getActivity();

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        List<DriverLogAdapter.DriverLogItem> logs = driverLogList;
        androidx.fragment.app.FragmentActivity activity1 = requireActivity();
        androidx.fragment.app.FragmentManager fragmentManager = requireFragmentManager();
        IUserSession userSession = getUserSession();
        DvirManager dvirManager = dvirUtil;
        EquipmentUtil assetUtil = equipmentUtil;
        boolean inspectionEnabled = getAcctPropUtils().isInspectionEnabled();
        IAsset equipment = getAppState().getAsset();
        // Same regulation-mode fallback to ELD as in refreshDriverLogs.
        RegulationMode regMode = equipment != null ? equipment.getRegulationMode() : null;
        if (regMode == null) {
            regMode = RegulationMode.ELD;
        }
        driverLogAdapter = new DriverLogAdapter(logs, activity1, fragmentManager, userSession, this, dvirManager, assetUtil, inspectionEnabled, regMode);

        View findViewById3 = view.findViewById(IdRes.recyclerView);
        recyclerView = (RecyclerView) findViewById3;

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(driverLogAdapter);
        // The adapter is also handed the RecyclerView it is attached to.
        driverLogAdapter.setRecyclerView(recyclerView);

        View findViewById4 = view.findViewById(IdRes.selectedLogTV);
        selectedLogCountTV = (TextView) findViewById4;

        // Sets the count text and the button states to match the adapter's current selection.
        updateButtons();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops algorithm callbacks while paused; onResume registers again.
        getHosAlgUpdateManager().removeListener(this);
        // A null token removes all pending messages, which ends the refresh loop.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list length is fixed first, because attachViolations reads the first and last items
        // to work out its time window.
        updateDriverLogList();
        attachViolations(getHosAlg().getHistory());
        applyHosAlgorithm();
        loadViolations();
        getHosAlgUpdateManager().addListener(this);
        // Sends the first refresh message at once; later ones follow every 60 seconds.
        handler.sendEmptyMessage(refreshWhat);
    }

    private DriverLogAdapter.DriverLogItem createDriverLogVM(LocalDate date) {
        // The item wraps whatever daily the current algorithm returns for that date.
        IDriverDaily logDaily = getHosAlg().getDaily(date);
        return new DriverLogAdapter.DriverLogItem(logDaily);
    }

    private void sendLogs(List<? extends IDriverDaily> dailies) {
        // Collects the dates of dailies that pass NotCertifiedPredicate, mapped through
        // DailyDateMapper.
        List logDates = kotlin.sequences.SequencesKt.toList(
            kotlin.sequences.SequencesKt.map(
                kotlin.sequences.SequencesKt.filter(
                        kotlin.collections.CollectionsKt.asSequence(dailies),
                        NotCertifiedPredicate.INSTANCE
                ),
                DailyDateMapper.INSTANCE
            )
        );
        if (logDates.isEmpty()) {
            // When no dates are collected, the logs are emailed directly without generating PDFs.
            driverDailyUtil.emailLogs(getUserSession(), dailies);
        } else {
            if (pdfFragment != null) {
                // Otherwise PDFs are generated for those dates and the email is sent from
                // onResult; if no PDF fragment is set, nothing is sent.
                pdfFragment.generate(logDates);
            }
        }
    }

    private void attachViolations(List<? extends IDriverHistory> driverHistory) {
        IHosAlgorithm hosAlg = getHosAlg();
        // The last item is the oldest day and item 0 is the newest, so these two dailies bound the
        // whole list.
        IDriverDaily lastDaily = hosAlg.getDaily(driverLogAdapter
                .getDriverLog(driverLogAdapter.getItemCount() - 1)
                .getLogDate());
        IDriverDaily firstDaily = getHosAlg().getDaily(driverLogAdapter
                .getDriverLog(0)
                .getLogDate());
        DateTime start = lastDaily.getSignedDate();
        // One day is added to the newest daily's signed date so that the window also covers the
        // rest of the newest day.
        DateTime end = firstDaily
                .getSignedDate()
                .plusDays(1);

        // Put all violations per day inside hash map
        List<IDriverViolation> violations = HistoryUtils.Companion.getViolations(driverHistory, new Interval(start, end));
        HashMap<LocalDate, List<IDriverViolation>> violationsDateMap = new HashMap<>();
        for (IDriverViolation v : violations) {
            // Violations are grouped by the algorithm's local date of their timestamp, the same
            // kind of date the items use, so a lookup by log date finds them.
            LocalDate date = getHosAlg().getLocalDate(v.getTimestamp());
            List<IDriverViolation> violationList = violationsDateMap.get(date);
            if (violationList == null) {
                violationList = new ArrayList<>();
                violationsDateMap.put(date, violationList);
            }
            violationList.add(v);
        }

        // Attach violations to driver logs
        for (DriverLogAdapter.DriverLogItem driverLog : driverLogAdapter.getDriverLogs()) {
            List<IDriverViolation> viols = violationsDateMap.get(driverLog.getLogDate());
            // Days with no violations get an empty list rather than null, and stale violations
            // from an earlier pass are replaced.
            if (viols == null) {
                viols = new ArrayList<>();
            }
            driverLog.setViolations(viols);
        }
        driverLogAdapter.notifyDataSetChanged();
    }

    @Override
    public void onHosAlgChanged(IHosAlgorithm hosAlg) {
        // Runs the same refresh sequence as onResume, in the same order, when the HOS algorithm
        // changes.
        updateDriverLogList();
        attachViolations(hosAlg.getHistory());
        applyHosAlgorithm();
        loadViolations();
        driverLogAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDvirCertified(Dvir dvir) {
        // The Dvir is carried in the dialog extras and comes back to onActivityResult when the
        // driver confirms deletion.
        Bundle extras = new Bundle();
        extras.putSerializable(dvirExtraKey, dvir);
        ConfirmationDialog.Factory factory = ConfirmationDialog.Companion;
        String deleteTitle = getResources().getString(StringRes.delete_dvir);
        ConfirmationDialog dialog = factory
                .newInstance(deleteTitle, getResources().getString(StringRes.warning_confirm_delete_dvir), extras);
        dialog.setTargetFragment(this, requestDeleteDvir);
        dialog.show(requireFragmentManager(), "ConfirmDeleteInspectionDialog");
    }

    @Override
    public void onLogChanged(DriverLogAdapter.DriverLogItem driverLogVM) {
        // A selection change in the adapter only needs the count and button states refreshed.
        updateButtons();
    }

    @Override
    public void onResult(int requestId, String pdfToken, LocalDate logDate) {
        // Emails the logs selected at the time of the result, and only while the PDF fragment
        // still reports that it is generating.
        if (pdfFragment != null && pdfFragment.isGenerating()) {
            driverDailyUtil.emailLogs(getUserSession(), getSelectedLogs());
        }
    }

    @Override
    public void onError(String errorMessage) {
    }

    public static final class Companion {
        private Companion() {
        }

        public final DriverLogCardFragment newInstance() {
            final DriverLogCardFragment fragment = new DriverLogCardFragment();
            // Also set in onAttach; setting it here applies it before the fragment is attached.
            fragment.setRetainInstance(true);
            return fragment;
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    /**
     * Static accessors that let code outside the instance reach private fields and methods of a
     * given fragment.
     */
    public static final DriverLogAdapter getDriverLogAdapter(DriverLogCardFragment fragment) {
        return fragment.driverLogAdapter;
    }

    public static final DvirManager getDvirUtil(DriverLogCardFragment fragment) {
        return fragment.dvirUtil;
    }

    public static final String getLogTag(DriverLogCardFragment fragment) {
        return fragment.logTag;
    }

    public static final void callSendSelectedLogs(DriverLogCardFragment fragment) {
        fragment.sendSelectedLogs();
    }

    public static final void callConfirmSelectCertifiedLogs(DriverLogCardFragment fragment) {
        fragment.confirmSelectCertifiedLogs();
    }

    public static final void callRefreshAdapter(DriverLogCardFragment fragment) {
        fragment.refreshAdapter();
    }
}
