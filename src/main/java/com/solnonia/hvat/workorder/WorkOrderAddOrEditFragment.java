/*
 * Lets the user create a new work order or edit a stored one. onCreate picks the mode by whether
 * the id argument finds a stored record, and starts two cursor loaders: job sites sorted by
 * address, and users whose permissions mention the assignee flag. onLoadFinished refills the
 * spinner name lists and reselects the order's job site and assignee. onCreateView builds the form
 * and binds the order to it, including one editable row per custom field. The OK button validates,
 * copies the description and custom fields back, and writes the order marked dirty through the
 * provider. A ModelObserver, registered only between onResume and onPause, rebinds the form when
 * the stored record changes.
 */
package com.solnonia.hvat.workorder;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.common.core.R;
import app.dialogs.AlertDialogFragment;
import app.dialogs.ErrorDialogFragment;
import app.request.ServerRequestType;
import app.data.observer.ModelObserver;

import com.solnonia.hos.model.impl.RestState;
import com.solnonia.hvat.jobsite.AddOrEditJobSiteActivity;
import com.solnonia.vtlib.model.impl.JobSite;
import com.solnonia.vtlib.model.impl.User;
import com.solnonia.vtlib.model.impl.WorkOrder;
import com.solnonia.vtlib.provider.VtContract;
import com.solnonia.vtlib.provider.dao.JobSiteProvider;
import com.solnonia.vtlib.provider.dao.UserProvider;
import com.solnonia.vtlib.provider.dao.WorkOrderProvider;
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager;
import com.solnonia.vtlib.util.BaseVtFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;

public class WorkOrderAddOrEditFragment extends BaseVtFragment implements LoaderManager.LoaderCallbacks<Cursor>, ModelObserver.DataChangedListener {

    private static final String KEY_WORK_ORDER_ID = "workOrderId";
    private static final String KEY_JOB_SITE_ID = "jobSiteId";
    /**
     * Bundle key under which onSaveInstanceState stores the current custom field text;
     * onCreateView reads it back before binding.
     */
    private static final String UNSAVED_CUSTOM_FIELDS = "unsavedCustomFields";
    private LinearLayout workOrderIdLayout;
    private LinearLayout customFieldContainer;

    /**
     * Created in onCreateView for the order loaded in onCreate, registered only while resumed, and
     * reports changes through onDataChanged.
     */
    private ModelObserver<WorkOrder> workOrderSync;
    /**
     * True when the id argument matched a stored order; it picks update versus insert on save, and
     * the header and id row on bind.
     */
    private boolean isEditing;
    /**
     * Null until onCreateOptionsMenu runs, which is why both refresh progress methods check it
     * before use.
     */
    private Menu optionsMenu;
    WorkOrder workOrder;

    private JobSiteProvider jobSiteProvider;
    private WorkOrderProvider workOrderProvider;
    private SyncRequestManager syncManager;
    private UserProvider userProvider;

    private Spinner jobSiteSpinner;
    private ArrayAdapter<String> jobSiteAdapter;
    /**
     * Filled by loader 1; entry i appears at spinner position i + 1, because position 0 holds the
     * create-new entry.
     */
    List<JobSite> jobSites = new ArrayList();
    TextView jobSiteNameView;
    TextView jobSiteNoteView;
    private List<String> jobSiteNames;

    private Spinner resourceSpinner;
    private ArrayAdapter<String> resourceAdapter;
    private List<String> resourceNames;
    /**
     * Filled by loader 2; entry i appears at spinner position i + 1, because position 0 holds the
     * unassigned entry.
     */
    List<User> users = new ArrayList();

    private TextView headerView;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private EditText requestedStartEditText;
    private EditText descriptionEditText;
    private TextView workOrderIdView;
    TextView selectedDateView;
    private Dialog dateTimeDialog;

    /**
     * Guards OK and Cancel so that a second tap is ignored while the first is still being handled.
     */
    private boolean isSaving = false;
    /**
     * Maps each shown custom field name to its input box; addCustomFields rebuilds it and
     * collectCustomFields reads it.
     */
    private Map<String, EditText> customFieldInputs = new HashMap<>();
    /**
     * Custom field text restored from saved state; addCustomFields writes it over the stored
     * values when it rebuilds the rows.
     */
    private Map<String, String> unsavedCustomFields = new HashMap<>();

    /**
     * Swaps the refresh item's view for an indeterminate progress layout; does nothing if the menu
     * or the item is missing.
     */
    final void showRefreshProgress() {
        MenuItem refreshItem = optionsMenu != null ? optionsMenu.findItem(R.id.menu_refresh) : null;

        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
        }
    }

    /**
     * Clearing the action view brings back the refresh item's normal look.
     */
    final void hideRefreshProgress() {
        MenuItem refreshItem = optionsMenu != null ? optionsMenu.findItem(R.id.menu_refresh) : null;

        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
    }

    /**
     * Copies the order into the form. The header and the id row depend on isEditing, and only edit
     * mode overwrites the description box.
     */
    private void bindWorkOrder() {
        if (isEditing) {
            workOrderIdLayout.setVisibility(View.VISIBLE);
            // Zero-pads the server id to nine digits, so server id 4217 shows as WO-000004217.
            String workOrderId = String.format(Locale.US, "WO-%09d", workOrder.getServerId());
            workOrderIdView.setText(workOrderId);
            descriptionEditText.setText(workOrder.getDescription());
            headerView.setText(getResources().getString(R.string.workorder_add_or_edit_edit_header));
        } else {
            workOrderIdLayout.setVisibility(View.GONE);
            headerView.setText(getResources().getString(R.string.workorder_add_or_edit_add_header));
        }

        setDateTimeText(requestedStartEditText, workOrder.getRequestedStartTime());
        selectJobSite();
        selectResource();
        if (!workOrder.getFields().isEmpty()) {
            addCustomFields();
        }
    }

    /**
     * Validates, then saves. The job site check looks the id up in the provider, so an id set by
     * onActivityResult passes just as a spinner choice does.
     */
    private void saveWorkOrder() {
        JobSite existingJobSite = jobSiteProvider.findById(workOrder.getJobSiteId());
        if (existingJobSite == null) {
            ErrorDialogFragment.Companion.newInstance(getString(R.string.error_required_job_site))
                    .show(requireFragmentManager(), "JobSiteIsRequired");
            return;
        }
        // The text is compared untrimmed, so an empty box blocks the save but a box holding only
        // spaces passes.
        if (descriptionEditText.getText().toString().equals("")) {
            ErrorDialogFragment.Companion.newInstance(getString(R.string.error_required_work_order_description))
                    .show(requireFragmentManager(), "DescriptionIsRequired");
            return;
        }

        workOrder.setDescription(descriptionEditText.getText().toString());

        // The order's field map is replaced only when rows were built; with no rows its fields are
        // left untouched.
        if (!customFieldInputs.isEmpty()) {
            workOrder.setFields(collectCustomFields());
        }

        if (isEditing) {
            updateWorkOrder(workOrder);
        } else {
            insertWorkOrder(workOrder);
        }

        // The activity closes after either save path; unlike Cancel, no result code is set here.
        getActivity().finish();
    }

    /**
     * Rebuilds one inflated row per custom field. The inner loop skips hidden keys, and the method
     * returns once the iterator is exhausted.
     */
    private void addCustomFields() {
        LayoutInflater lInflater = LayoutInflater.from(getActivity());
        customFieldContainer.removeAllViews();
        customFieldInputs.clear();
        Iterator customFields = workOrder.getFields().entrySet().iterator();

        while(true) {
            Map.Entry field;
            do {
                if (!customFields.hasNext()) {
                    return;
                }

                field = (Map.Entry)customFields.next();
            } while(((String)field.getKey()).startsWith("__"));

            LinearLayout fieldLayout = (LinearLayout)lInflater.inflate(R.layout.workorder_editable_custom_field, customFieldContainer, false);
            customFieldContainer.addView(fieldLayout);
            String customFieldName = (String)field.getKey();
            String customFieldValue = (String)field.getValue();
            TextView nameTV = fieldLayout.findViewById(R.id.fieldName);
            nameTV.setText(customFieldName + ":");
            EditText valueET = fieldLayout.findViewById(R.id.fieldValue);
            // Every row inflates the same layout, so each value box gets a freshly generated id;
            // with a shared id, view state restore would put the same text into every row.
            valueET.setId(EditText.generateViewId());
            valueET.setText(customFieldValue);
            customFieldInputs.put(customFieldName, valueET);
            // Restore values entered before the state was saved
            if (unsavedCustomFields != null && unsavedCustomFields.containsKey(customFieldName)) {
                valueET.setText(unsavedCustomFields.get(customFieldName));
            }

        }
    }

    /**
     * Request code 1 is matched in onActivityResult, which reads the new job site's id.
     */
    final void openJobSiteEditor() {
        Intent intent = new Intent(getActivity(), AddOrEditJobSiteActivity.class);
        startActivityForResult(intent, 1);
    }


    /**
     * Reads the current text of every input box, keyed by field name; the map is empty when no
     * rows exist.
     */
    private HashMap<String, String> collectCustomFields() {
        HashMap<String, String> customFields = new HashMap<>();

        for (Map.Entry<String, EditText> editText : customFieldInputs.entrySet()) {
            customFields.put(editText.getKey(), editText.getValue().getText().toString());
        }

        return customFields;
    }

    /**
     * Builds a new dialog on each call. On confirm, the picker's zero-based month is passed to
     * setRequestedDateTime, which converts it.
     */
    private void showDateTimePicker() {
        dateTimeDialog = new Dialog(requireActivity());
        dateTimeDialog.setContentView(R.layout.date_time_picker);
        dateTimeDialog.setTitle(getString(R.string.select_date_and_time));

        datePicker = dateTimeDialog.findViewById(R.id.datePicker1);
        timePicker = dateTimeDialog.findViewById(R.id.timePicker1);

        Button requestedDateTimeBtn = dateTimeDialog.findViewById(R.id.requestedDateTimeBtn);
        Button cancelRequestedDateTimeBtn = dateTimeDialog.findViewById(R.id.cancelRequestedDateTimeBtn);

        requestedDateTimeBtn.setOnClickListener(view -> {
            setRequestedDateTime(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
            dateTimeDialog.dismiss();
        });

        cancelRequestedDateTimeBtn.setOnClickListener(view -> dateTimeDialog.dismiss());

        dateTimeDialog.show();
    }

    /**
     * Finds the loaded job site whose local id equals the order's. getPosition matches by string,
     * so if two sites share one full address, the first of them is selected.
     */
    private void selectJobSite() {
        JobSite jobSite = null;

        for (JobSite jobSiteItem : jobSites) {
            if (workOrder.getJobSiteId() == jobSiteItem.getId()) {
                jobSite = jobSiteItem;
                break;
            }
        }

        if (jobSite != null) {
            int position = jobSiteAdapter.getPosition(jobSite.getFullAddress());
            jobSiteSpinner.setSelection(position);
        } else {
            // Position 0 is the "create new job site" entry
            if (jobSites.size() > 0) {
                // With no match, the first loaded site (position 1) is selected; when no sites are
                // loaded, the selection is not changed.
                jobSiteSpinner.setSelection(1);
            }
        }
    }

    /**
     * Matches the order's assignee server id against the loaded users; when the id is null or
     * unmatched, the spinner selection is not changed.
     */
    private void selectResource() {
        User user = null;

        for (User userItem : users) {
            if (workOrder.getUserServerId() != null && workOrder.getUserServerId() == userItem.getServerId()) {
                user = userItem;
                break;
            }
        }
        if (user != null) {
            int position = resourceAdapter.getPosition(user.getFullName());
            resourceSpinner.setSelection(position);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes from openJobSiteEditor, and a missing extra gives id 0. onResume
        // runs afterwards and calls selectJobSite with the new id.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    long jobSiteId = data.getLongExtra("jobSiteId", 0);
                    workOrder.setJobSiteId(jobSiteId);
                }

                break;
            default:
                break;
        }

    }


    /**
     * Decides the mode. An id with no stored record starts a new order assigned to the current
     * user, with start time now and the given job site if it exists.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Loader ids 1 and 2 mean job sites and users, both here and in onCreateLoader and
        // onLoadFinished.
        getLoaderManager().initLoader(1, null, this);
        getLoaderManager().initLoader(2, null, this);
        this.workOrderProvider = getAppComponent().getWorkOrderProvider();
        this.jobSiteProvider = getAppComponent().getJobSiteProvider();
        this.userProvider = getAppComponent().getUserProvider();
        this.syncManager = getAppComponent().getSyncRequestManager();
        // Arguments are expected to be set, as newInstance does; otherwise getArguments returns
        // null here.
        long workOrderId = getArguments().getLong(KEY_WORK_ORDER_ID);
        this.workOrder = workOrderProvider.findById(workOrderId);
        if (this.workOrder == null) {
            this.isEditing = false;
            this.workOrder = new WorkOrder();
            workOrder.setUserServerId(getUserServerId());
            long jobSiteId = getArguments().getLong(KEY_JOB_SITE_ID);
            JobSite jobsite = jobSiteProvider.findById(jobSiteId);
            if (jobsite != null) {
                this.workOrder.setJobSiteId(jobsite.getId());
            }
            this.workOrder.setRequestedStartTime(DateTime.now());
        } else {
            this.isEditing = true;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader;
        switch (id) {
            case 1:
                loader = new CursorLoader(getAppContext(), VtContract.JobsiteTable.accessor.getUri(),
                        null, null, null, VtContract.JobsiteTable.accessor.getFullAddressColumn() + " " +
                        "ASC");
                break;
            case 2:
                loader = new CursorLoader(getAppContext(), VtContract.UserTable.accessor.getUri(), null,
                        "permissions like '%PERM_IS_WORK_ORDER_ASSIGNEE%'", null,
                        "email ASC");
                break;
            default:
                throw new IllegalArgumentException("No loader found for Id: " + id);
        }
        return loader;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only keeps the menu for the refresh progress methods; nothing is inflated here.
        this.optionsMenu = menu;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.workorder_add_or_edit, container, false);
        // Needs workOrder and workOrderProvider from onCreate, so it must stay in onCreateView or
        // later.
        workOrderSync = new ModelObserver<>(getAppContext().getContentResolver(),
                workOrderProvider, workOrder, this);

        workOrderIdLayout = rootView.findViewById(R.id.workOrderIdLL);
        customFieldContainer = rootView.findViewById(R.id.customFieldContainer);

        workOrderIdView = rootView.findViewById(R.id.workOrderIdTV);
        descriptionEditText = rootView.findViewById(R.id.workOrderTaskDescriptionEt);
        selectedDateView = rootView.findViewById(R.id.tvSelectedDate);

        jobSiteNameView = rootView.findViewById(R.id.workOrderJobSiteName);
        jobSiteNoteView = rootView.findViewById(R.id.workOrderJobSiteNote);
        jobSiteNames = new ArrayList<>();
        // The placeholder takes position 0 before any data arrives, the same layout onLoadFinished
        // rebuilds.
        jobSiteNames.add(getString(R.string.create_new_jobsite));

        jobSiteAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, jobSiteNames);
        jobSiteSpinner = rootView.findViewById(R.id.workOrderJobSiteSp);
        jobSiteSpinner.setAdapter(jobSiteAdapter);
        jobSiteSpinner.setOnItemSelectedListener(
                new JobSiteSpinnerListener(this));

        resourceNames = new ArrayList<>();
        resourceNames.add(getString(R.string.unassigned));
        resourceAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, resourceNames);
        resourceSpinner = rootView.findViewById(R.id.workOrderResourceSp);
        resourceSpinner.setAdapter(resourceAdapter);
        resourceSpinner.setOnItemSelectedListener(
                new UserSpinnerListener(this));

        headerView = rootView.findViewById(R.id.workorder_add_or_edit_header);

        Button workOrderCancelBtn = rootView.findViewById(R.id.workOrderCancelBtn);
        // Cancel never clears isSaving, since the activity is finishing.
        workOrderCancelBtn.setOnClickListener(view -> {
            if (!isSaving) {
                isSaving = true;
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
            }
        });

        Button workOrderOkBtn = rootView.findViewById(R.id.workOrderOkBtn);
        workOrderOkBtn.setOnClickListener(view -> {
            if (!isSaving) {
                isSaving = true;
                // saveWorkOrder may return early on a validation error, so the flag is cleared
                // afterwards to allow another try.
                saveWorkOrder();
                isSaving = false;
            }
        });

        requestedStartEditText = rootView.findViewById(R.id.workOrderRequestedStartTime);
        requestedStartEditText.setOnClickListener(view -> showDateTimePicker());

        // Restored before bindWorkOrder so that addCustomFields can apply the typed text over the
        // stored values.
        if (savedInstanceState != null &&
                savedInstanceState.containsKey(UNSAVED_CUSTOM_FIELDS)) {
            unsavedCustomFields =
                    (HashMap) savedInstanceState.getSerializable(UNSAVED_CUSTOM_FIELDS);
        }

        bindWorkOrder();
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh) {
            // Refresh asks for a full user sync and an incremental work order sync for the current
            // session.
            syncManager.requestUser(ServerRequestType.FULL_SYNC, getUserSession());
            syncManager.requestWorkOrder(ServerRequestType.INCREMENTAL_SYNC, getUserSession());
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume, so neither the observer nor the receiver stays registered while the
        // fragment is in the background.
        workOrderSync.unregister();
        LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(syncReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        workOrderSync.register();
        // Reselects after returning from another screen, for example after onActivityResult
        // changed the job site id.
        selectJobSite();
        selectResource();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solnonia.vtlib.ACTION_SYNC_REQUEST_STARTING");
        filter.addAction("com.solnonia.vtlib.ACTION_SYNC_REQUEST_COMPLETED");
        filter.addAction("com.solnonia.vtlib.ACTION_SYNC_REQUEST_CANCELLED");
        filter.addAction("com.solnonia.vtlib.ACTION_SYNC_REQUEST_TIMEOUT");
        LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(syncReceiver, filter);
    }


    /**
     * Gets the four sync actions registered in onResume, only while resumed.
     */
    private BroadcastReceiver syncReceiver = new DetailSyncReceiver(this);

    /**
     * Stores the current text of every custom field box so that a recreated fragment can reapply
     * it in addCustomFields.
     */
    public void onSaveInstanceState(Bundle savedInstanceState) {
        HashMap<String, String> customFieldValues = collectCustomFields();
        savedInstanceState.putSerializable(UNSAVED_CUSTOM_FIELDS, customFieldValues);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Non-positive millis, meaning the epoch or earlier, show a dash placeholder; other times use
     * a 12-hour clock with an AM/PM marker.
     */
    public static void setDateTimeText(TextView textView, DateTime dateTime) {
        if (dateTime.getMillis() > 0) {
            textView.setText(dateTime.toString("MM/dd/yyyy hh:mm a"));
        } else {
            textView.setText("------------------");
        }
    }

    /**
     * Both ids go into the arguments; a work order id with no stored record makes onCreate start a
     * new order.
     */
    public static WorkOrderAddOrEditFragment newInstance(long jobSiteId, long workOrderId) {
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_JOB_SITE_ID, jobSiteId);
        bundle.putLong(KEY_WORK_ORDER_ID, workOrderId);
        WorkOrderAddOrEditFragment fragment = new WorkOrderAddOrEditFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case 1:
                jobSites = jobSiteProvider.toList(data);
                jobSiteNames.clear();
                jobSiteNames.add(getString(R.string.create_new_jobsite));
                for (JobSite jobsite : jobSites) {
                    jobSiteNames.add(jobsite.getFullAddress());
                }
                jobSiteAdapter.notifyDataSetChanged();
                selectJobSite();

                break;
            case 2:
                users = userProvider.toList(data);
                resourceNames.clear();
                resourceNames.add(getString(R.string.unassigned));
                for (User user : users) {
                    resourceNames.add(user.getFullName());
                }
                resourceAdapter.notifyDataSetChanged();
                selectResource();

                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    private void insertWorkOrder(WorkOrder workOrder) {
        // New and edited orders are both marked DIRTY before the provider write.
        workOrder.setRestState(RestState.DIRTY);
        this.workOrderProvider.insert2(workOrder);
    }

    private void updateWorkOrder(WorkOrder workOrder) {
        workOrder.setRestState(RestState.DIRTY);
        workOrderProvider.update2(workOrder);
    }

    /**
     * DatePicker months run 0–11 and DateTime months 1–12, hence the + 1: picker month 0 becomes
     * January (1).
     */
    public void setRequestedDateTime(int year, int month, int day, int hourOfDay, int minute) {
        DateTime date = new DateTime(year, month + 1, day, hourOfDay, minute);
        workOrder.setRequestedStartTime(date);
        setDateTimeText(requestedStartEditText, date);
    }

    @Override
    public void onDataChanged(long localId, long parentLocalId) {
        workOrder = workOrderProvider.findById(localId);
        AlertDialogFragment dialog =
                AlertDialogFragment.Companion.newInstance(getString(R.string.warning_work_order_updated_title),
                        getString(R.string.warning_work_order_updated_message),
                        getString(R.string.ok), null);
        dialog.show(requireFragmentManager(), null);
        bindWorkOrder();
    }
}
