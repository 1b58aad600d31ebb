/*
 * Lets the user add, rename and delete the forms, areas and points of one DVIR, shown as an
 * expandable list where each group row is an area with its form header and each child row is a
 * point. Row buttons open text-input or confirmation dialogs that target this fragment with a
 * request code. Their results come back through onActivityResult, which routes each one to a
 * single add, edit or delete method. Those methods write through the DvirManager, save the DVIR,
 * swap a fresh copy into the DvirCache and rerun LoadAreasTask, which rebuilds the area list the
 * adapter reads. Only one group stays expanded at a time, and its position survives saved state.
 */
package com.solnonia.vtlib.form.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.AppColors;
import app.DrawableRes;
import app.IdRes;
import app.LayoutRes;
import app.dialogs.ConfirmationDialog;
import app.dialogs.ErrorDialogFragment;
import app.dialogs.TextInputDialog;

import com.solnonia.hos.model.impl.RestState;
import com.solnonia.vtlib.form.model.DvirPointType;
import com.solnonia.vtlib.form.perform.DvirCache;
import com.solnonia.vtlib.model.impl.Dvir;
import com.solnonia.vtlib.model.impl.DvirArea;
import com.solnonia.vtlib.model.impl.DvirForm;
import com.solnonia.vtlib.model.impl.DvirPoint;
import com.solnonia.vtlib.model.impl.Model;
import com.solnonia.vtlib.util.BaseVtFragment;
import com.solnonia.vtlib.util.DvirManager;

import java.util.ArrayList;
import java.util.List;

public class ManageDvirFragment extends BaseVtFragment implements ExpandableListView.OnGroupExpandListener, ExpandableListView.OnGroupCollapseListener {

    // Request codes for the dialogs shown from this fragment
    private static final int AddFormRequest = 1;
    private static final int AddAreaRequest = 2;
    private static final int AddPointRequest = 3;
    private static final int DeleteFormRequest = 4;
    private static final int DeleteAreaRequest = 5;
    private static final int DeletePointRequest = 6;
    private static final int EditFormRequest = 7;
    private static final int EditAreaRequest = 8;
    private static final int EditPointRequest = 9;

    /**
     * This list instance is shared with the adapter, so it is refilled in place and never
     * reassigned.
     */
    private List<DvirArea> areas = new ArrayList<>();
    private long dvirId;
    /**
     * The cached DVIR for dvirId; forms, areas and points for rows and edits are looked up here by
     * id.
     */
    private DvirCache performer;
    private DvirManager dataStore;
    private ExpandableListView listView;
    /**
     * The most recent load, kept so that a newer load can cancel it.
     */
    private LoadAreasTask loadTask;
    private DvirAreaExpandableAdapter adapter;
    /**
     * Position of the single expanded group, or -1 when none is expanded.
     */
    private int expandedGroup = -1;

    private void showError(String message) {
        ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.Companion.newInstance(message);
        errorDialogFragment.show(requireFragmentManager(), "ManageDvirFragment");
    }

    private void loadAreas() {
        // A cancelled AsyncTask does not run onPostExecute, so only the newest load updates the
        // list.
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        loadTask = new LoadAreasTask();
        loadTask.execute();
    }

    private void reloadDvir() {
        // Reads the stored DVIR again and replaces the cached copy before rebuilding rows, so the
        // list reflects the write that just happened.
        performer.replaceDvir(dataStore.findDvir(dvirId));
        loadAreas();
    }

    private void saveDvir() {
        // Re-reads the DVIR by id and writes it back through updateDvir after a child record has
        // changed.
        Dvir dvir = dataStore.findDvir(dvirId);
        dataStore.updateDvir(dvir);
    }

    private void setupAdapter() {
        // The adapter gets the same areas list object that LoadAreasTask later clears and refills.
        adapter = new DvirAreaExpandableAdapter(areas);
        listView.setAdapter(adapter);
        listView.setOnGroupExpandListener(this);
        listView.setOnGroupCollapseListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or dismissed dialog changes nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Each id is read with a default of -1, and every handler returns early on -1, so a result
        // with a missing id is ignored.
        switch (requestCode) {
            case AddAreaRequest:
                addArea(data.getStringExtra("text"), data.getExtras().getLong("dvirFormId", -1L));
                break;
            case AddPointRequest:
                addPoint(data.getStringExtra("text"), data.getExtras().getLong("dvirAreaId", -1L));
                break;
            case AddFormRequest:
                addForm(data.getStringExtra("text"), data.getExtras().getLong("dvirId", -1L));
                break;
            case DeleteFormRequest:
                deleteForm(data.getExtras().getLong("dvirFormId", -1L));
                break;
            case DeleteAreaRequest:
                deleteArea(data.getExtras().getLong("dvirAreaId", -1L));
                break;
            case DeletePointRequest:
                deletePoint(data.getExtras().getLong("dvirPointId", -1L));
                break;
            case EditFormRequest:
                // For edits the dialog returns both the new text and the "old_value" it was opened
                // with, so an unchanged name can be skipped.
                String newFormValue = data.getStringExtra("text");
                editForm(data.getStringExtra("old_value"), newFormValue, data.getExtras().getLong("dvirFormId", -1L));
                break;
            case EditAreaRequest:
                String newAreaValue = data.getStringExtra("text");
                editArea(data.getStringExtra("old_value"), newAreaValue, data.getExtras().getLong("dvirAreaId", -1L));
                break;
            case EditPointRequest:
                String newPointValue = data.getStringExtra("text");
                editPoint(data.getStringExtra("old_value"), newPointValue, data.getExtras().getLong("dvirPointId", -1L));
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dataStore = getAppComponent().getDvirManager();
        // The id set by newInstance; getLong returns 0 if the argument is absent.
        dvirId = getArguments().getLong("dvirId");
        performer = DvirCache.Companion.getInstance(dvirId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.manage_dvir_fragment, container, false);
        listView = view.findViewById(IdRes.expandableList);
        Button addButton = view.findViewById(IdRes.addDvirForm);
        addButton.setOnClickListener(view1 -> {
            Bundle args = new Bundle();
            args.putLong("dvirId", dvirId);
            // The dvirId travels in the dialog args and comes back in the result extras, where
            // addForm checks it.
            showTextInputDialog("Add DVIR Form", "Enter name here", "", AddFormRequest, args);
        });

        // onResume builds the adapter and starts another load, which cancels this one.
        loadAreas();

        return view;
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        // Only clears the tracked position when the tracked group itself collapses.
        if (groupPosition == expandedGroup) {
            expandedGroup = -1;
        }
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // The new position is stored before collapsing the old group. The collapse then calls
        // onGroupCollapse with oldGroup, which no longer matches, so the tracked position stays on
        // the new group.
        if (groupPosition != expandedGroup) {
            int oldGroup = expandedGroup;
            expandedGroup = groupPosition;
            listView.collapseGroup(oldGroup);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setupAdapter();
        loadAreas();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key is written only when a group is expanded, so its absence means nothing needs to
        // be re-expanded.
        if (expandedGroup != -1) {
            outState.putInt("CURRENT_POSITION", expandedGroup);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null && savedInstanceState.containsKey("CURRENT_POSITION")) {
            // Restored before the next load finishes, so onPostExecute re-expands this group.
            expandedGroup = savedInstanceState.getInt("CURRENT_POSITION");
        }
    }

    public static ManageDvirFragment newInstance(long dvirId) {
        Bundle args = new Bundle();
        args.putLong("dvirId", dvirId);
        ManageDvirFragment fragment = new ManageDvirFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void deleteArea(long areaId) {
        // -1 is the default used when the dialog result has no id.
        if (areaId == -1) {
            return;
        }

        dataStore.getDvirAreaDbHelper().deleteById(areaId);
        saveDvir();
        reloadDvir();
    }

    private void deleteForm(long formId) {
        if (formId == -1) {
            return;
        }

        // The form is not removed; it is updated with RestState.DELETING, so the row stays in the
        // database with that state.
        DvirForm form = performer.getForm(formId);
        form.setRestState(RestState.DELETING);
        dataStore.getDvirFormDbHelper().update(form);
        saveDvir();
        reloadDvir();
    }

    private void deletePoint(long pointId) {
        if (pointId == -1) {
            return;
        }

        dataStore.getDvirPointDbHelper().deleteById(pointId);
        saveDvir();
        reloadDvir();
    }

    private void addPoint(String pointName, long areaId) {
        if (TextUtils.isEmpty(pointName) || areaId == -1) {
            return;
        }

        // Names must be unique within an area, and the database lookup decides that.
        DvirPoint exist = dataStore.getDvirPointDbHelper().findByAreaAndName(areaId, pointName);

        if (exist != null) {
            showError("Point name already exist in Area");
            return;
        }

        // The new point is indexed one past the cached point count; an area holding 3 points gives
        // the new point index 4.
        int pointSize = performer.getArea(areaId).getDvirPoints().size();

        DvirPoint point = new DvirPoint();
        point.setDvirAreaId(areaId);
        point.setIndex(pointSize + 1);
        point.setName(pointName);
        // Every added point starts as a TRISTATE point.
        point.setType(DvirPointType.TRISTATE);

        dataStore.getDvirPointDbHelper().insert(point);
        saveDvir();
        reloadDvir();
    }

    private void addForm(String formName, long dvirId) {
        // The dvirId parameter only gates the call; the form is attached to the cached DVIR.
        if (TextUtils.isEmpty(formName) || dvirId == -1) {
            return;
        }

        DvirForm form = new DvirForm();
        form.setName(formName);
        Dvir dvir = this.performer.getDvir();
        // Adds the form to the cached DVIR's list and saves the whole DVIR through updateDvir,
        // without a separate form insert.
        dvir.getDvirForms().add(form);
        dataStore.updateDvir(dvir);
        reloadDvir();
    }

    private void showTextInputDialog(String title, String hint, String oldValue, int requestId, Bundle args) {
        TextInputDialog dialog = TextInputDialog.newInstance(title, hint, oldValue, args);
        // Setting the target fragment with requestId is what routes the dialog result back to
        // onActivityResult under that code.
        dialog.setTargetFragment(this, requestId);
        dialog.show(requireFragmentManager(), null);
    }

    private void showConfirmDialog(String title, String message, int requestId, Bundle args) {
        ConfirmationDialog dialog = ConfirmationDialog.Factory.newInstance(title, message, getString(android.R.string.yes), getString(android.R.string.no), args);
        dialog.setTargetFragment(this, requestId);
        dialog.show(requireFragmentManager(), null);
    }

    private void editForm(String oldFormName, String newFormName, long formId) {
        // Returns early when the name is empty, the id is -1, or the name has not changed. Form
        // names are not checked for duplicates, unlike area and point names.
        if (TextUtils.isEmpty(newFormName) || formId == -1 || oldFormName.equals(newFormName)) {
            return;
        }

        DvirForm dvirForm = performer.getForm(formId);
        dvirForm.setName(newFormName);

        dataStore.getDvirFormDbHelper().update(dvirForm);
        saveDvir();
        reloadDvir();
    }

    private void addArea(String areaName, long formId) {
        if (TextUtils.isEmpty(areaName) || formId == -1) {
            return;
        }

        // Area names must be unique within their form.
        DvirArea exist = dataStore.getDvirAreaDbHelper().findByFormAndName(formId, areaName);

        if (exist != null) {
            showError("Area name already exist in this Form");
            return;
        }

        // Same indexing as points: a form with 2 areas gives the new area index 3.
        int areaIndex = performer.getForm(formId).getAreas().size();

        DvirArea area = new DvirArea();
        area.setDvirFormId(formId);
        area.setIndex(areaIndex + 1);
        area.setName(areaName);

        dataStore.getDvirAreaDbHelper().insert(area);
        saveDvir();
        reloadDvir();
    }

    private void editPoint(String oldPointName, String newPointName, long pointId) {
        // When the name is unchanged, returning here also skips the duplicate lookup, which would
        // otherwise find the point itself.
        if (TextUtils.isEmpty(newPointName) || pointId == -1 || oldPointName.equals(newPointName)) {
            return;
        }

        DvirPoint point = performer.getPoint(pointId);
        // The duplicate check is scoped to the point's own area, taken from the cached point.
        DvirPoint exist = dataStore.getDvirPointDbHelper().findByAreaAndName(point.getDvirAreaId(), newPointName);

        if (exist != null) {
            showError("Point name already exist in Area");
            return;
        }

        point.setName(newPointName);

        dataStore.getDvirPointDbHelper().update(point);
        saveDvir();
        reloadDvir();
    }

    private void editArea(String oldAreaName, String newAreaName, long areaId) {
        if (TextUtils.isEmpty(newAreaName) || areaId == -1 || oldAreaName.equals(newAreaName)) {
            return;
        }

        DvirArea area = performer.getArea(areaId);
        // The duplicate check is scoped to the area's own form.
        DvirArea exist = dataStore.getDvirAreaDbHelper().findByFormAndName(area.getDvirFormId(), newAreaName);

        if (exist != null) {
            showError("Area name already exist in this Form");
            return;
        }

        area.setName(newAreaName);

        dataStore.getDvirAreaDbHelper().update(area);
        saveDvir();
        reloadDvir();
    }

    private class LoadAreasTask extends AsyncTask<Void, Void, List<DvirArea>> {

        @Override
        protected List<DvirArea> doInBackground(Void... voids) {
            List<DvirArea> loadedAreas = new ArrayList<>();

            for (DvirForm form : performer.getForms()) {
                // A form with no areas still needs a group row, so it gets a placeholder area with
                // id -1 that carries only the form id. getGroupView then shows the form header and
                // the no-area legend for it.
                if (form.getAreas().isEmpty()) {
                    // Add placeholder area
                    DvirArea placeholder = new DvirArea();
                    placeholder.setId(-1L);
                    placeholder.setDvirFormId(form.getId());
                    loadedAreas.add(placeholder);
                } else {
                    loadedAreas.addAll(form.getAreas());
                }
            }

            return loadedAreas;
        }

        @Override
        protected void onPostExecute(List<DvirArea> loadedAreas) {
            super.onPostExecute(loadedAreas);

            // Refills the shared list in place, because the adapter holds this same list object.
            areas.clear();
            areas.addAll(loadedAreas);
            adapter.notifyDataSetChanged();

            // The saved position is re-expanded only if it still exists; after deletions the list
            // may be shorter, e.g. a saved position 5 with 4 groups is skipped.
            if (expandedGroup < areas.size() && expandedGroup != -1) {
                listView.expandGroup(expandedGroup, true);
            }
        }
    }

    private class AreaViewHolder {
        TextView formName;
        LinearLayout formNameWrapper;
        LinearLayout areaWrapper;
        TextView areaName;
        TextView noPointLegend;
        TextView noAreaLegend;
        Button deleteFormButton;
        Button deleteAreaButton;
        Button editAreaButton;
        Button editFormButton;
        Button addAreaButton;
        Button addPointButton;
        ImageView groupIndicator;

        AreaViewHolder(View view) {
            formName = view.findViewById(IdRes.dvirFormName);
            formNameWrapper = view.findViewById(IdRes.dvirFormNameWrapper);
            areaWrapper = view.findViewById(IdRes.dvirAreaWrapper);
            areaName = view.findViewById(IdRes.dvirAreaName);
            noPointLegend = view.findViewById(IdRes.noDvirPointLegend);
            noAreaLegend = view.findViewById(IdRes.noDvirAreaLegend);
            deleteFormButton = view.findViewById(IdRes.deleteDvirForm);
            deleteAreaButton = view.findViewById(IdRes.deleteDvirArea);
            editAreaButton = view.findViewById(IdRes.editDvirArea);
            editFormButton = view.findViewById(IdRes.editDvirForm);
            addAreaButton = view.findViewById(IdRes.addDvirArea);
            addPointButton = view.findViewById(IdRes.addDvirPoint);
            groupIndicator = view.findViewById(IdRes.groupIndicator);
        }
    }

    private class PointViewHolder {
        TextView nameView;
        Button deleteButton;
        Button editButton;

        PointViewHolder(View view) {
            nameView = view.findViewById(IdRes.dvirPointName);
            deleteButton = view.findViewById(IdRes.deleteDvirPoint);
            editButton = view.findViewById(IdRes.editDvirPoint);
        }
    }

    private class DvirAreaExpandableAdapter extends BaseExpandableListAdapter {

        /**
         * The same list object as the fragment's areas field.
         */
        private List<DvirArea> areas;

        DvirAreaExpandableAdapter(List<DvirArea> areas) {
            this.areas = areas;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Uses the point's database id; hasStableIds returns false, so the list does not rely
            // on these ids across changes.
            return getChild(groupPosition, childPosition).getId();
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            PointViewHolder viewHolder;

            final DvirPoint point = getChild(groupPosition, childPosition);

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Recycled rows reuse the holder stored in the view tag; only new rows inflate a
                // layout.
                convertView = inflater.inflate(LayoutRes.manage_divr_point_list_row, null);
                viewHolder = new PointViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (PointViewHolder) convertView.getTag();
            }

            viewHolder.nameView.setText(point.getName());
            // Listeners are reattached on every bind because a recycled row may now show a
            // different point, and each lambda captures the point for this position.
            viewHolder.deleteButton.setOnClickListener(view -> {
                Bundle args = new Bundle();
                args.putLong("dvirPointId", point.getId());
                String confirmMessage = "Are you sure to delete \"" + point.getName() + "\"?";
                showConfirmDialog("Delete DVIR Point", confirmMessage, DeletePointRequest, args);
            });

            viewHolder.editButton.setOnClickListener(view -> {
                Bundle args = new Bundle();
                args.putLong("dvirPointId", point.getId());
                showTextInputDialog("Edit " + point.getName(), "Enter new name here", point.getName(), EditPointRequest, args);
            });

            // Alternates row colours by position within the area: even positions use grey300 and
            // odd positions use odd_row.
            if (childPosition % 2 == 0) {
                convertView.setBackgroundColor(ContextCompat.getColor(getAppContext(), AppColors.grey300));
            } else {
                convertView.setBackgroundColor(ContextCompat.getColor(getAppContext(), AppColors.odd_row));
            }

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Group count and child count come straight from the flattened list, one group per
            // entry including placeholders.
            return areas.get(groupPosition).getDvirPoints().size();
        }

        @Override
        public int getGroupCount() {
            return areas.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return areas.get(groupPosition).getId();
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final DvirArea dvirArea = getGroup(groupPosition);
            // The form is looked up in the cache for every bind, so headers use the latest cached
            // name.
            final DvirForm dvirForm = performer.getForm(dvirArea.getDvirFormId());

            boolean showWrapper = true;
            // Shows the form header only on the first area of each form. Areas [A(form1),
            // B(form1), C(form2)] show headers at positions 0 and 2, and this relies on
            // LoadAreasTask keeping each form's areas together.
            if (groupPosition > 0) {
                showWrapper = dvirArea.getDvirFormId() != getGroup(groupPosition - 1).getDvirFormId();
            }

            AreaViewHolder viewHolder;

            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(LayoutRes.manage_dvir_area_list_row, null);
                viewHolder = new AreaViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (AreaViewHolder) convertView.getTag();
            }

            viewHolder.formName.setText(dvirForm.getName());
            viewHolder.formNameWrapper.setVisibility(showWrapper ? View.VISIBLE : View.GONE);
            // For a form with no areas the row is a placeholder: the no-area legend is shown and
            // the area section is hidden, leaving only the form header and its buttons.
            viewHolder.noAreaLegend.setVisibility(dvirForm.getAreas().isEmpty() ? View.VISIBLE : View.GONE);
            // The plus or minus icon follows the expanded state passed in, and it is reset on
            // every bind because rows are recycled.
            viewHolder.groupIndicator.setImageResource(isExpanded ? DrawableRes.ic_minus_white_24dp : DrawableRes.ic_plus_white_24dp);
            viewHolder.areaName.setText(dvirArea.getName());
            viewHolder.noPointLegend.setVisibility(dvirArea.getDvirPoints().isEmpty() ? View.VISIBLE : View.GONE);
            viewHolder.areaWrapper.setVisibility(dvirForm.getAreas().isEmpty() ? View.GONE : View.VISIBLE);
            viewHolder.addAreaButton.setOnClickListener(view -> {
                Bundle args = new Bundle();
                // The area button sends the form id taken from the area, so it works on the
                // placeholder row too.
                args.putLong("dvirFormId", dvirArea.getDvirFormId());
                showTextInputDialog("Add DVIR Area to " + dvirForm.getName(), "Enter name here", "", AddAreaRequest, args);
            });
            viewHolder.addPointButton.setOnClickListener(view -> {
                Bundle args = new Bundle();
                args.putLong("dvirAreaId", dvirArea.getId());
                showTextInputDialog("Add DVIR Point to " + dvirArea.getName(), "Enter name here", "", AddPointRequest, args);
            });
            viewHolder.deleteAreaButton.setOnClickListener(view -> {
                Bundle args = new Bundle();
                args.putLong("dvirAreaId", dvirArea.getId());
                String confirmMessage = "Are you sure to delete \"" + dvirArea.getName() + "\"?";
                showConfirmDialog("Delete DVIR Area", confirmMessage, DeleteAreaRequest, args);
            });
            // The form buttons appear on every area row but take effect where the header is
            // visible, and they act on the row's form by id.
            viewHolder.deleteFormButton.setOnClickListener(view -> {
                Bundle args = new Bundle();
                args.putLong("dvirFormId", dvirForm.getId());
                String confirmMessage = "Are you sure to delete \"" + dvirForm.getName() + "\"?";
                showConfirmDialog("Delete DVIR Form", confirmMessage, DeleteFormRequest, args);
            });
            viewHolder.editAreaButton.setOnClickListener(view -> {
                Bundle args = new Bundle();
                args.putLong("dvirAreaId", dvirArea.getId());
                showTextInputDialog("Edit " + dvirArea.getName(), "Enter new name here", dvirArea.getName(), EditAreaRequest, args);
            });
            viewHolder.editFormButton.setOnClickListener(view -> {
                Bundle args = new Bundle();
                args.putLong("dvirFormId", dvirForm.getId());
                showTextInputDialog("Edit " + dvirForm.getName(), "Enter new name here", dvirForm.getName(), EditFormRequest, args);
            });

            return convertView;
        }

        @Override
        public DvirPoint getChild(int groupPosition, int childPosition) {
            return areas.get(groupPosition).getDvirPoints().get(childPosition);
        }

        @Override
        public DvirArea getGroup(int groupPosition) {
            return areas.get(groupPosition);
        }

        @Override
        public boolean hasStableIds() {
            // Returns false because the data is rebuilt on every load.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Point rows are not selectable; all interaction goes through their buttons.
            return false;
        }
    }
}
