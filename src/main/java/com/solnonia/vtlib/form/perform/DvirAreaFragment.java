/*
 * Lists the areas of a DVIR and tracks which one is selected, in one of two layouts: a flat
 * checkable list in multi-pane mode, or an expandable list whose groups are areas and whose
 * children are their points. Loads are launched as coroutines in onCreate and
 * refreshDvirFromCache, and loadDvirAreas does its work on the IO dispatcher. setDvirAreas stores
 * a loaded list, and updateAreaList copies it into combinedDvirAreas, the one list the adapters
 * read. selectedPosition is the shared selection state: clicks, group expand and collapse,
 * filtering and saved state all change it, and notifySelection reports changes to
 * OnAreaSelectedListener. The finish button opens DvirFinishFragment.
 */
package com.solnonia.vtlib.form.perform;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.solnonia.vtlib.R;
import com.solnonia.vtlib.model.impl.DvirArea;
import com.solnonia.vtlib.model.impl.DvirForm;
import com.solnonia.vtlib.model.impl.DvirPoint;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;

public final class DvirAreaFragment extends DvirBaseFragment implements AdapterView.OnItemClickListener,
        ExpandableListView.OnGroupExpandListener, ExpandableListView.OnGroupCollapseListener, View.OnClickListener {
    public static final Companion Companion;
    /**
     * Bundle keys under which onSaveInstanceState stores selectedPosition and firstLoad and
     * onViewCreated reads them back.
     */
    private static String CURRENT_POSITION_KEY;
    private static String DETAILS_FIRST_LOAD_KEY;
    private ListView areaListView;
    private TextView emptyLegend;
    private SearchView searchView;
    private ExpandableListView expandableAreaListView;
    private DvirAreaListAdapter listAdapter;
    private DvirAreaExpandableAdapter expandableAdapter;
    /**
     * Most recently launched load coroutine; refreshDvirFromCache cancels it before starting
     * another, and onPause cancels it.
     */
    private Job loadJob;
    /**
     * List the visible adapter reads; it is created once in onCreateView, handed to the adapter,
     * then refilled in place by updateAreaList rather than replaced.
     */
    private List<DvirArea> combinedDvirAreas;
    /**
     * Last list handed to setDvirAreas; it stays null until then, and updateAreaList treats null
     * as not loaded yet.
     */
    private List<DvirArea> dvirAreas;
    private OnAreaSelectedListener areaSelectedListener;
    /**
     * Index into combinedDvirAreas of the selected area, or -1 for none; in single-pane mode it is
     * the expanded group.
     */
    private int selectedPosition = -1;
    private boolean firstLoad = true;

    static {
        CURRENT_POSITION_KEY = "CURRENT_POSITION";
        DETAILS_FIRST_LOAD_KEY = "DETAILS_FIRST_LOAD";
        Companion = new Companion(null);
        CURRENT_POSITION_KEY = "CURRENT_POSITION";
        DETAILS_FIRST_LOAD_KEY = "DETAILS_FIRST_LOAD";
    }

    public interface OnAreaSelectedListener {
        void onAreaSelected(DvirArea area);
    }

    /**
     * Single-pane adapter: each group is an area and its children are that area's points, drawn
     * with the base fragment's row binders.
     */
    private final class DvirAreaExpandableAdapter extends BaseExpandableListAdapter {
        private final List<DvirArea> areas;

        public DvirAreaExpandableAdapter(List<DvirArea> dvirAreas) {
            Intrinsics.checkParameterIsNotNull(dvirAreas, "dvirAreas");
            areas = dvirAreas;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            DvirArea area = areas.get(groupPosition);
            // The finish area is a group with no children, so expanding it shows only the group
            // row; every other area lists all its points.
            return (Intrinsics.areEqual(area, DvirBaseFragment.Companion.getFinishArea())) ? 0 : area.getDvirPoints().size();
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return getChild(groupPosition, childPosition).getId();
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            Intrinsics.checkParameterIsNotNull(parent, "parent");
            DvirArea area = getGroup(groupPosition);
            DvirPoint child = getChild(groupPosition, childPosition);
            DvirForm form = getDvirCache().getForm(area.getDvirFormId());
            // The point row needs the equipment id of the area's form; if the form is not cached
            // or has no equipment id, Intrinsics.throwNpe stops the row from binding.
            Long equipId = form != null ? form.getEquipmentId() : null;
            if (equipId == null) Intrinsics.throwNpe();

            View view = bindPointRow(convertView, child, childPosition, area.getName(), equipId);
            // Child rows are drawn disabled, and isChildSelectable returns false, so points can be
            // viewed here but not picked.
            view.setEnabled(false);
            return view;
        }

        @Override
        public DvirPoint getChild(int groupPosition, int childPosition) {
            return areas.get(groupPosition).getDvirPoints().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return getGroup(groupPosition).getId();
        }

        @Override
        public int getGroupCount() {
            return areas.size();
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            Intrinsics.checkParameterIsNotNull(parent, "parent");
            DvirArea area = getGroup(groupPosition);
            // The form name heads only the first area of each form: with form ids 7, 7, 9 it is
            // shown on groups 0 and 2.
            boolean showDvirName = (groupPosition > 0) ? (area.getDvirFormId() != getGroup(groupPosition - 1).getDvirFormId()) : true;
            // Non-empty cache notes hold the search text set by applyFilter and tell the row
            // binder that a filter is active.
            boolean hasFilter = !TextUtils.isEmpty(getDvirCache().getNotes());
            View groupView = bindAreaRow(convertView, getGroup(groupPosition), showDvirName, areas, hasFilter);
            ImageView expandCollapseView = (ImageView) groupView.findViewById(R.id.groupIndicator);
            int resId = (isExpanded) ? R.drawable.ic_minus_white_24dp : R.drawable.ic_plus_white_24dp;
            expandCollapseView.setImageResource(resId);
            return groupView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public DvirArea getGroup(int groupPosition) {
            return areas.get(groupPosition);
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

    }

    /**
     * Multi-pane adapter: one flat row per area, using the same form-name rule as the expandable
     * groups.
     */
    private final class DvirAreaListAdapter extends ArrayAdapter<DvirArea> {
        private final List<DvirArea> areas;

        @Override
        public DvirArea getItem(int position) {
            return areas.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Intrinsics.checkParameterIsNotNull(parent, "parent");
            DvirArea item = getItem(position);
            boolean showDvirName = (position > 0) ? (item.getDvirFormId() != getItem(position - 1).getDvirFormId()) : true;
            boolean hasFilter = (!TextUtils.isEmpty(getDvirCache().getNotes()));
            View groupView = bindAreaRow(convertView, getItem(position), showDvirName, areas, hasFilter);
            View disclosureIndicatorView = groupView.findViewById(R.id.groupIndicator);
            Intrinsics.checkExpressionValueIsNotNull(disclosureIndicatorView, "groupView.findViewById<View>(R.id.groupIndicator)");
            // Flat rows never expand, so the indicator is hidden.
            disclosureIndicatorView.setVisibility(View.GONE);
            return groupView;
        }

        public DvirAreaListAdapter(Context context, int textViewResourceId, List<DvirArea> dvirAreas) {
            super(context, textViewResourceId, dvirAreas);
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(dvirAreas, "dvirAreas");
            areas = dvirAreas;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The id and layout flag go into the arguments bundle, which the fragment keeps when it is
         * re-created, rather than into fields.
         */
        public final DvirAreaFragment newInstance(long dvirId, boolean isMultiPane) {
            Bundle args = new Bundle();
            args.putLong("dvirId", dvirId);
            args.putBoolean("isMultiPane", isMultiPane);

            DvirAreaFragment fragment = new DvirAreaFragment();
            fragment.setArguments(args);
            return fragment;
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public DvirAreaFragment() {
    }

    /**
     * These static bridges let other classes in the package reach private members;
     * SearchQueryListener uses applyFilter, and ScrollToSelectionTask uses the two getters.
     */
    public static final void applyFilter(DvirAreaFragment fragment, String filter) {
        fragment.applyFilter(filter);
    }

    public static final int getSelectedPosition(DvirAreaFragment fragment) {
        return fragment.selectedPosition;
    }

    public static final ExpandableListView getExpandableAreaListView(DvirAreaFragment fragment) {
        ExpandableListView listView = fragment.expandableAreaListView;
        if (listView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("expandableAreaListView");
        }
        return listView;
    }

    public static final void setDvirAreas(DvirAreaFragment fragment, List areas) {
        fragment.setDvirAreas((List<DvirArea>) areas);
    }

    // Copies the loaded areas into the displayed list and refreshes the visible adapter
    private final void updateAreaList() {
        List<DvirArea> areas = this.combinedDvirAreas;
        if (areas == null) {
            Intrinsics.throwUninitializedPropertyAccessException("combinedDvirAreas");
        }
        // Refilling the same list instance keeps the adapters, which hold that instance, in step;
        // assigning a new list here would leave them showing the old one.
        areas.clear();
        List<DvirArea> loadedAreas = this.dvirAreas;
        // A null result, meaning nothing has loaded yet, leaves the list empty.
        areas.addAll(loadedAreas == null ? CollectionsKt.<DvirArea>emptyList() : loadedAreas);
        if (isMultiPane()) {
            DvirAreaListAdapter adapter = this.listAdapter;
            if (adapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("listAdapter");
            }
            adapter.notifyDataSetChanged();
        } else {
            DvirAreaExpandableAdapter adapter = this.expandableAdapter;
            if (adapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("expandableAdapter");
            }
            adapter.notifyDataSetChanged();
        }
        TextView legend = this.emptyLegend;
        if (legend == null) {
            Intrinsics.throwUninitializedPropertyAccessException("emptyLegend");
        }
        int visibility;
        // Only an empty loaded list shows "no areas". While the result is still null, the legend
        // is hidden.
        if (loadedAreas != null && loadedAreas.isEmpty()) {
            legend.setText(R.string.no_dvir_area);
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        legend.setVisibility(visibility);
        // While DvirFinishFragment is in the details pane, no row is re-checked and the listener
        // is not called, so a reload does not pick an area while the finish screen is shown.
        Fragment detailsFragment = requireFragmentManager().findFragmentById(R.id.insp_item_list);
        if (detailsFragment == null || !(detailsFragment instanceof DvirFinishFragment)) {
            selectCurrentArea();
        }
    }

    // Shows either the flat list (multi-pane) or the expandable list and wires up its adapter
    private final void setupAreaViews() {
        ExpandableListView expandableView = this.expandableAreaListView;
        if (expandableView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("expandableAreaListView");
        }
        // Only one of the two lists is visible, chosen by isMultiPane.
        boolean multiPane = isMultiPane();
        expandableView.setVisibility(multiPane ? View.GONE : View.VISIBLE);
        ListView listView = this.areaListView;
        if (listView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("areaListView");
        }
        listView.setVisibility(isMultiPane() ? View.VISIBLE : View.GONE);
        TextView legend = this.emptyLegend;
        if (legend == null) {
            Intrinsics.throwUninitializedPropertyAccessException("emptyLegend");
        }
        List<DvirArea> areas = this.combinedDvirAreas;
        if (areas == null) {
            Intrinsics.throwUninitializedPropertyAccessException("combinedDvirAreas");
        }
        // When called from onCreateView the list is new and empty, so the legend shows with the
        // loading text set there.
        legend.setVisibility(areas.isEmpty() ? View.VISIBLE : View.GONE);
        SearchView search = this.searchView;
        if (search == null) {
            Intrinsics.throwUninitializedPropertyAccessException("searchView");
        }
        // Each query change reaches applyFilter through SearchQueryListener.
        search.setOnQueryTextListener(new SearchQueryListener(this));
        if (isMultiPane()) {
            FragmentActivity activity = requireActivity();
            Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");
            // The adapter is built over combinedDvirAreas itself, not a copy.
            this.listAdapter = new DvirAreaListAdapter(activity, R.layout.insp_areas_list_row, areas);
            listView.setAdapter(this.listAdapter);
            listView.setOnItemClickListener(this);
        } else {
            this.expandableAdapter = new DvirAreaExpandableAdapter(areas);
            expandableView.setAdapter(this.expandableAdapter);
            // In single-pane mode selection follows group expand and collapse, while multi-pane
            // rows report through onItemClick.
            expandableView.setOnGroupExpandListener(this);
            expandableView.setOnGroupCollapseListener(this);
        }
    }

    // Restores the selection, checking the first area when nothing valid is checked yet
    private final void selectCurrentArea() {
        List<DvirArea> areas = this.combinedDvirAreas;
        if (areas == null) {
            Intrinsics.throwUninitializedPropertyAccessException("combinedDvirAreas");
        }
        // With an empty list there is nothing to select, so selectedPosition and the checked row
        // are left untouched.
        if (areas.isEmpty()) {
            return;
        }
        if (isMultiPane()) {
            int position = this.selectedPosition;
            // With no saved selection, the first row is the default.
            if (position == -1) {
                position = 0;
            }
            ListView listView = this.areaListView;
            if (listView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("areaListView");
            }
            // A row is checked only if none is checked or the checked index is past the end; e.g.
            // if a filter shrinks the list from 5 areas to 3 while row 4 was checked, row position
            // is checked instead.
            if (listView.getCheckedItemPosition() == -1 || areas.size() <= listView.getCheckedItemPosition()) {
                listView.setItemChecked(position, true);
            }
            // Reports the checked row if it differs from selectedPosition: with selectedPosition
            // -1 and row 0 just checked, the listener receives the first area and selectedPosition
            // becomes 0.
            notifySelection(this.selectedPosition, listView.getCheckedItemPosition());
        } else {
            int position = this.selectedPosition;
            if (position != -1) {
                ExpandableListView expandableView = this.expandableAreaListView;
                if (expandableView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("expandableAreaListView");
                }
                // Re-expands the selected group with animation; onGroupExpand then sees the same
                // position and collapses nothing.
                expandableView.expandGroup(position, true);
            }
        }
    }

    /**
     * Without a view, only the list is stored; onCreateView later calls updateAreaList, which
     * shows it once the view is built.
     */
    final void setDvirAreas(List<DvirArea> areas) {
        this.dvirAreas = areas;
        if (getView() != null) {
            updateAreaList();
        }
    }

    public final void setOnAreaSelectedListener(OnAreaSelectedListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        areaSelectedListener = listener;
    }

    public final void selectArea(DvirArea dvirArea) {
        Intrinsics.checkParameterIsNotNull(dvirArea, "dvirArea");
        List<DvirArea> areas = this.combinedDvirAreas;
        if (areas == null) {
            Intrinsics.throwUninitializedPropertyAccessException("combinedDvirAreas");
        }
        // indexOf matches by equals and gives -1 when the area is not in the list. Unlike
        // notifySelection, this neither calls the listener nor, in single-pane mode, expands a
        // group.
        int position = this.selectedPosition = areas.indexOf(dvirArea);
        if (isMultiPane()) {
            ListView listView = this.areaListView;
            if (listView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("areaListView");
            }
            listView.setItemChecked(position, true);
        }

    }

    private final void notifySelection(int previousPosition, int position) {
        // Because only changes are reported, repeated calls for the same row fire the listener
        // once.
        if (position == previousPosition) {
            return;
        }
        List<DvirArea> areas = this.combinedDvirAreas;
        if (areas == null) {
            Intrinsics.throwUninitializedPropertyAccessException("combinedDvirAreas");
        }
        DvirArea area = areas.get(position);
        OnAreaSelectedListener listener = this.areaSelectedListener;
        if (listener != null) {
            listener.onAreaSelected(area);
        }
        // This is recorded after the listener runs, so during the callback selectedPosition still
        // holds the previous index.
        this.selectedPosition = position;
    }

    /**
     * Suspends the calling coroutine while LoadDvirAreasCoroutine runs on the IO dispatcher, then
     * resumes it with the loaded list.
     */
    final Object loadDvirAreas(Continuation<? super List<DvirArea>> continuation) throws Throwable {
        return kotlinx.coroutines.BuildersKt.withContext(Dispatchers.getIO(), (kotlin.jvm.functions.Function2) new LoadDvirAreasCoroutine(this, null), continuation);
    }

    private final void applyFilter(final String filter) {
        // The filter is kept in the cache, so both the reload below and the points pane see it.
        getDvirCache().setNotes(filter);
        // Positions from the old list do not carry over to the filtered one, so the selection is
        // dropped.
        this.selectedPosition = -1;
        refreshDvirFromCache();
        if (isMultiPane()) {
            Fragment detailsFragment = super.requireFragmentManager().findFragmentById(R.id.insp_item_list);
            // In multi-pane mode the points pane sits beside the list and is refreshed too, so it
            // matches the filter.
            if (detailsFragment instanceof DvirPointsFragment) {
                ((DvirPointsFragment)detailsFragment).refreshDvirFromCache();
            }
        }

    }

    @Override
    public void refreshDvirFromCache() {
        super.refreshDvirFromCache();
        TextView legend = this.emptyLegend;
        if (legend == null) {
            Intrinsics.throwUninitializedPropertyAccessException("emptyLegend");
        }

        // This text shows only if updateAreaList later leaves the legend visible; an empty result
        // replaces it with the no-areas text.
        legend.setText(R.string.loading_dvir_areas);
        Job previousJob = this.loadJob;
        if (previousJob != null) {
            // The earlier load is cancelled first so that the newest request is the one meant to
            // deliver.
            previousJob.cancel(null);
        }
        // The coroutine is launched on the main dispatcher in a new scope that is not tied to the
        // fragment, which is why onPause cancels loadJob itself.
        this.loadJob = kotlinx.coroutines.BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new OnNotifyDvirChanged(this, null));
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first load starts here, before onCreateView has built any view, and its job is kept
        // in loadJob so it can be cancelled.
        this.loadJob = kotlinx.coroutines.BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new InitialLoadCoroutine(this, null));
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {

        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // The key is present only when a selection was saved; otherwise selectedPosition stays -1
        // and firstLoad stays true.
        if (savedInstanceState != null && savedInstanceState.containsKey(CURRENT_POSITION_KEY)) {
            this.selectedPosition = savedInstanceState.getInt(CURRENT_POSITION_KEY);
            this.firstLoad = savedInstanceState.getBoolean(DETAILS_FIRST_LOAD_KEY);
        }

    }

    public void onSaveInstanceState(Bundle outState) {
        Intrinsics.checkParameterIsNotNull(outState, "outState");
        super.onSaveInstanceState(outState);
        // Nothing is written for -1, which matches the containsKey test in onViewCreated.
        if (selectedPosition != -1) {
            outState.putInt(CURRENT_POSITION_KEY, selectedPosition);
            outState.putBoolean(DETAILS_FIRST_LOAD_KEY, firstLoad);
        }

    }

    public void onPause() {
        super.onPause();
        // Stops any load still running when the fragment pauses; a later refreshDvirFromCache
        // starts a new one.
        Job job = loadJob;
        if (job != null) {
            job.cancel(null);
        }

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        View view = inflater.inflate(R.layout.dvir_area_fragment, container, false);
        View found = view.findViewById(R.id.expandableAreaListView);
        Intrinsics.checkExpressionValueIsNotNull(found, "view.findViewById(R.id.expandableAreaListView)");
        this.expandableAreaListView = (ExpandableListView)found;
        found = view.findViewById(R.id.dvirAreaSearchBar);
        Intrinsics.checkExpressionValueIsNotNull(found, "view.findViewById(R.id.dvirAreaSearchBar)");
        this.searchView = (SearchView)found;
        found = view.findViewById(R.id.areaListView);
        Intrinsics.checkExpressionValueIsNotNull(found, "view.findViewById(R.id.areaListView)");
        this.areaListView = (ListView)found;
        found = view.findViewById(android.R.id.empty);
        Intrinsics.checkExpressionValueIsNotNull(found, "view.findViewById(android.R.id.empty)");
        this.emptyLegend = (TextView)found;
        TextView legend = this.emptyLegend;
        if (legend == null) {
            Intrinsics.throwUninitializedPropertyAccessException("emptyLegend");
        }

        legend.setText(R.string.loading_dvir_areas);
        // The list must exist before setupAreaViews and updateAreaList run, because both throw if
        // it is null.
        this.combinedDvirAreas = (List)(new ArrayList());
        ((Button) view.findViewById(R.id.dvirAreaFinishBtn)).setOnClickListener((View.OnClickListener)this);
        // Adapters are built before updateAreaList, which notifies them and would throw if one
        // were missing.
        setupAreaViews();
        updateAreaList();
        return view;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        Intrinsics.checkParameterIsNotNull(view, "view");
        // selectCurrentArea reads the list's checked row rather than position, so the selection
        // follows whatever row the click left checked.
        selectCurrentArea();
    }

    public void onGroupExpand(int groupPosition) {
        DvirAreaExpandableAdapter adapter = this.expandableAdapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("expandableAdapter");
        }

        // Expanding the finish area reports it as a selection at once and leaves the previously
        // expanded group open.
        if (Intrinsics.areEqual(adapter.getGroup(groupPosition), DvirBaseFragment.Companion.getFinishArea())) {
            this.notifySelection(this.selectedPosition, groupPosition);
        } else if (groupPosition != this.selectedPosition) {
            int old = this.selectedPosition;
            // selectedPosition is updated before the old group collapses, so onGroupCollapse sees
            // a different position and scrolls instead of clearing the new selection; e.g. with
            // group 2 open, expanding 5 sets 5, collapses 2 and posts a scroll to 5.
            this.selectedPosition = groupPosition;
            ExpandableListView expandableView = this.expandableAreaListView;
            if (expandableView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("expandableAreaListView");
            }

            expandableView.collapseGroup(old);
        }

    }

    public void onGroupCollapse(int groupPosition) {
        if (groupPosition == this.selectedPosition) {
            // Collapsing the selected group by hand leaves nothing selected.
            this.selectedPosition = -1;
        } else if (groupPosition != -1) {
            ExpandableListView expandableView = this.expandableAreaListView;
            if (expandableView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("expandableAreaListView");
            }

            // post runs the scroll after this callback returns, once the collapse has been applied
            // to the list.
            expandableView.post((Runnable)(new ScrollToSelectionTask(this)));
        }

    }

    public void onClick(View view) {
        Fragment fragment;
        Intrinsics.checkParameterIsNotNull(view, "view");
        if (view.getId() == R.id.dvirAreaFinishBtn) {
            SearchView search = this.searchView;
            if (search == null) {
                Intrinsics.throwUninitializedPropertyAccessException("searchView");
            }

            CharSequence searchText = search.getQuery();
            // A pending query is cleared first without being submitted, so only a press with an
            // empty query opens the finish screen.
            if (!TextUtils.isEmpty(searchText)) {
                search.setQuery((CharSequence)"", false);
            } else {
                if (isMultiPane()) {
                    ListView listView = this.areaListView;
                    if (listView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("areaListView");
                    }

                    // The row is unchecked and the selection cleared, because the details pane
                    // will show the finish screen rather than an area.
                    listView.setItemChecked(this.selectedPosition, false);
                    this.selectedPosition = -1;
                    fragment = (Fragment)DvirFinishFragment.Companion.newInstance(super.getDvirId(), this.isMultiPane());
                    FragmentTransaction transaction = super.requireFragmentManager().beginTransaction();
                    // In multi-pane mode the finish screen goes into the details pane beside the
                    // list.
                    transaction.replace(R.id.insp_item_list, fragment);
                    transaction.commit();
                } else {
                    fragment = (Fragment)DvirFinishFragment.Companion.newInstance(super.getDvirId(), this.isMultiPane());
                    FragmentTransaction transaction = super.requireFragmentManager().beginTransaction();
                    // In single-pane mode the area list itself is replaced and the change is added
                    // to the back stack, so Back returns to the list.
                    transaction.replace(R.id.dvirFormAreaListFragment, fragment);
                    transaction.addToBackStack("DvirAreaListFragment");
                    transaction.commit();
                }
            }
        }

    }

}
