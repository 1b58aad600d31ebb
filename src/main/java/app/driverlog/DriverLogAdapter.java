/*
 * Shows a list of driver-log items as expandable cards in a RecyclerView. onCreateViewHolder
 * inflates a card, and the view holder's constructor attaches one listener object to each button;
 * onBindViewHolder then points the holder at an item and redraws it. Selection and expansion are
 * stored on the DriverLogItem and not on the view, so a recycled view shows whichever item it was
 * last bound to. The static accessors give those listener classes access to the adapter's private
 * state. The two headless fragments are looked up by tag and created only when missing.
 */
package app.driverlog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.R;
import app.belrovan.pdf.DvirReportFragment;
import app.meltaza.MeltaZaFragment;

import com.solnonia.drivertraq.dialogs.UncertifyLogDialog;
import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.IDriverViolation;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.Dvir;
import com.solnonia.vtlib.util.DvirManager;
import com.solnonia.vtlib.util.EquipmentUtil;
import com.solnonia.vtlib.util.TimeFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.joda.time.LocalDate;

/**
 * The log cards of the driver-log list, newest first: date, certification state, a selection box
 * for certifying or emailing several logs, and when expanded the day's actions and inspections.
 */
public final class DriverLogAdapter extends RecyclerView.Adapter<DriverLogAdapter.DriverLogViewHolder> {
    /**
     * The fragment tags let getMeltaZaFragment and getPdfDvirFragment find a fragment added by an
     * earlier call instead of adding a second one.
     */
    private static final String MELTAZA_TAG = "MeltaZaFragment";
    private static final String PDF_DVIR_TAG = "pdfDvirFragment";
    /**
     * getMaxLogs returns this value for every adapter instance.
     */
    private static final long MAX_LOGS = 300L;

    /**
     * Not final, because setDriverLogs swaps the whole list.
     */
    private List<DriverLogItem> driverLogs;
    private final Activity activity;
    private final FragmentManager fragmentManager;
    private final IUserSession userSession;
    private final DriverLogListener listener;
    private final DvirManager dvirUtil;
    private final EquipmentUtil assetUtil;
    /**
     * Read once in each view holder's constructor to show or hide the DVIR button.
     */
    private final boolean inspectionEnabled;
    private final RegulationMode regulationMode;
    /**
     * Null until setRecyclerView is called, and getRecyclerView returns it as it stands.
     */
    private RecyclerView recyclerView;

    public interface DriverLogListener {
        void onDvirCertified(Dvir dvir);

        void onLogChanged(DriverLogItem driverLog);
    }

    /** One card's state: its daily, whether it is selected or expanded, and its inspections. */
    public static final class DriverLogItem {
        private IDriverDaily driverDaily;
        private boolean selected;
        private boolean expanded;
        /**
         * Both lists start empty, so a card draws no inspection rows until setInspections is
         * called.
         */
        private List<Dvir> inspections = Collections.emptyList();
        private List<IDriverViolation> violations = Collections.emptyList();

        public DriverLogItem(IDriverDaily driverDaily) {
            this.driverDaily = driverDaily;
        }

        public IDriverDaily getDriverDaily() {
            return driverDaily;
        }

        public void setDriverDaily(IDriverDaily driverDaily) {
            this.driverDaily = driverDaily;
        }

        /**
         * Reads the date from the daily, so the daily must be non-null before this is called.
         */
        public LocalDate getLogDate() {
            return driverDaily.getLogDate();
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public boolean isExpanded() {
            return expanded;
        }

        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }

        public void setViolations(List<IDriverViolation> violations) {
            this.violations = violations;
        }

        public List<Dvir> getInspections() {
            return inspections;
        }

        public void setInspections(List<Dvir> inspections) {
            this.inspections = inspections;
        }
    }

    public DriverLogAdapter(List<DriverLogItem> driverLogs, Activity activity, FragmentManager fragmentManager, IUserSession userSession,
                            DriverLogListener listener, DvirManager dvirUtil, EquipmentUtil assetUtil, boolean inspectionEnabled,
                            RegulationMode regulationMode) {
        this.driverLogs = driverLogs;
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.userSession = userSession;
        this.listener = listener;
        this.dvirUtil = dvirUtil;
        this.assetUtil = assetUtil;
        this.inspectionEnabled = inspectionEnabled;
        this.regulationMode = regulationMode;
    }

    public List<DriverLogItem> getDriverLogs() {
        return driverLogs;
    }

    /**
     * Only the reference is replaced. The caller must notify the RecyclerView for the rows to
     * redraw.
     */
    public void setDriverLogs(List<DriverLogItem> driverLogs) {
        this.driverLogs = driverLogs;
    }

    /**
     * Follows List.get, so a position outside 0 to size minus 1 throws.
     */
    public DriverLogItem getDriverLog(int position) {
        return driverLogs.get(position);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Only the items change. Checkboxes already on screen keep their state until their rows are
     * bound again.
     */
    public void clearSelection() {
        for (DriverLogItem item : driverLogs) {
            item.setSelected(false);
        }
    }

    /** Selects every certified log. */
    public void selectCertifiable() {
        // Sets each item's flag to its lock state, so unlocked logs are deselected, not just
        // skipped. For three logs that are locked, unlocked and locked, the result is selected,
        // not selected, selected.
        for (DriverLogItem item : driverLogs) {
            item.setSelected(item.getDriverDaily().isLocked());
        }
    }

    @Override
    public int getItemCount() {
        return driverLogs.size();
    }

    @Override
    public DriverLogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.driver_log_card_row, parent, false);
        return new DriverLogViewHolder(this, view);
    }

    @Override
    public void onBindViewHolder(DriverLogViewHolder holder, int position) {
        // The item must be set first, since bindDailyLog and the listeners read it from the
        // holder.
        holder.driverLog = driverLogs.get(position);
        holder.bindDailyLog();
    }

    //region Static accessors for the listeners
    public static Activity getActivity(DriverLogAdapter adapter) {
        return adapter.activity;
    }

    public static FragmentManager getFragmentManager(DriverLogAdapter adapter) {
        return adapter.fragmentManager;
    }

    public static IUserSession getUserSession(DriverLogAdapter adapter) {
        return adapter.userSession;
    }

    public static DriverLogListener getListener(DriverLogAdapter adapter) {
        return adapter.listener;
    }

    public static DvirManager getDvirUtil(DriverLogAdapter adapter) {
        return adapter.dvirUtil;
    }

    public static RecyclerView getRecyclerView(DriverLogAdapter adapter) {
        return adapter.recyclerView;
    }

    /** The collapse animation length, in milliseconds. */
    public static long getMaxLogs(DriverLogAdapter adapter) {
        // Always 300, whatever adapter is passed in.
        return MAX_LOGS;
    }

    /** The headless certification fragment, added to the fragment manager on first use. */
    public static MeltaZaFragment getMeltaZaFragment(DriverLogAdapter adapter) {
        // A missing tag gives null, which fails the instanceof test and leads to creating the
        // fragment.
        Fragment found = adapter.fragmentManager.findFragmentByTag(MELTAZA_TAG);
        if (found instanceof MeltaZaFragment) {
            return (MeltaZaFragment) found;
        }
        // Today's date is used only when the fragment is created; a fragment found by its tag
        // keeps the date it was created with.
        MeltaZaFragment fragment = MeltaZaFragment.Companion.newInstance(LocalDate.now());
        // commitNow adds the fragment at once, so an immediate second call finds it by tag and
        // does not add a duplicate.
        adapter.fragmentManager.beginTransaction().add(fragment, MELTAZA_TAG).commitNow();
        return fragment;
    }

    /** The headless DVIR report fragment, added to the fragment manager on first use. */
    public static DvirReportFragment getPdfDvirFragment(DriverLogAdapter adapter) {
        Fragment found = adapter.fragmentManager.findFragmentByTag(PDF_DVIR_TAG);
        if (found instanceof DvirReportFragment) {
            return (DvirReportFragment) found;
        }
        // Same lookup-or-add pattern as getMeltaZaFragment, but without a date.
        DvirReportFragment fragment = DvirReportFragment.Companion.newInstance();
        adapter.fragmentManager.beginTransaction().add(fragment, PDF_DVIR_TAG).commitNow();
        return fragment;
    }
    //endregion

    public static final class DriverLogViewHolder extends RecyclerView.ViewHolder {
        final DriverLogAdapter adapter;
        private DriverLogItem driverLog;
        private final CheckBox selectCheckBox;
        private final TextView dateTv;
        private final TextView statusTv;
        private final View expandableContent;
        private final TextView assetsTv;
        private final LinearLayout dvirList;

        DriverLogViewHolder(DriverLogAdapter adapter, View view) {
            super(view);
            this.adapter = adapter;
            selectCheckBox = view.findViewById(R.id.driverLogSelectCb);
            dateTv = view.findViewById(R.id.driverLogDateTv);
            statusTv = view.findViewById(R.id.driverLogStatusTv);
            expandableContent = view.findViewById(R.id.driverLogExpandableContent);
            assetsTv = view.findViewById(R.id.driverLogAssetsTv);
            dvirList = view.findViewById(R.id.driverLogDvirListLL);
            // Each listener is created once per holder and keeps the holder, so at click time it
            // acts on whichever item is bound then.
            selectCheckBox.setOnClickListener(new CertifyToggleListener(this));
            view.findViewById(R.id.driverLogExpandIb).setOnClickListener(new ExpandToggleListener(this, view));
            view.findViewById(R.id.driverLogViewBtn).setOnClickListener(new ViewLogClickListener(this));
            view.findViewById(R.id.driverLogCertifyBtn).setOnClickListener(new CertifyClickListener(this));
            view.findViewById(R.id.driverLogRecapBtn).setOnClickListener(new DailyRecapClickListener(this));
            view.findViewById(R.id.driverLogFormBtn).setOnClickListener(new LogFormClickListener(this));
            View dvirButton = view.findViewById(R.id.driverLogDvirBtn);
            dvirButton.setOnClickListener(new DvirFormClickListener(this));
            // Set only here, once per holder, from the adapter's flag, not on each bind.
            dvirButton.setVisibility(adapter.inspectionEnabled ? View.VISIBLE : View.GONE);
        }

        public static DriverLogItem getDriverLog(DriverLogViewHolder holder) {
            return holder.driverLog;
        }

        public static CheckBox getSelectCheckBox(DriverLogViewHolder holder) {
            return holder.selectCheckBox;
        }

        public static View getExpandableContent(DriverLogViewHolder holder) {
            return holder.expandableContent;
        }

        public static void callBindDailyLog(DriverLogViewHolder holder) {
            holder.bindDailyLog();
        }

        /**
         * The dialog gets the bound log's date and a message string, and is shown under a fixed
         * tag.
         */
        public static void callShowUncertifyDialog(DriverLogViewHolder holder) {
            Bundle args = new Bundle();
            args.putString("message", holder.adapter.activity.getString(R.string.uncertify_log_message_previous_day));
            UncertifyLogDialog.Companion.newInstance(holder.driverLog.getLogDate(), args).show(holder.adapter.fragmentManager, "ConfirmUncertifyDialog");
        }

        void bindDailyLog() {
            IDriverDaily daily = driverLog.getDriverDaily();
            dateTv.setText(TimeFormatter.instance.formatDayOfWeekMmDd(driverLog.getLogDate()));
            // A locked daily shows the accept label; any other daily shows the none label.
            statusTv.setText(daily.isLocked() ? R.string.lbl_accept : R.string.none);
            selectCheckBox.setChecked(driverLog.isSelected());
            List<IAsset> assets = new ArrayList<>();
            // The daily's main asset, when present, is listed before those from its asset list.
            // For a main asset A and a list of B and C, the text is the three names joined in that
            // order.
            if (daily.getAsset() != null) {
                assets.add(daily.getAsset());
            }
            assets.addAll(daily.getAssetList());
            // The limit of -1 means no limit, so all the assets are joined and the "..." marker is
            // never added.
            assetsTv.setText(CollectionsKt.joinToString(assets, ", ", "", "", -1, "...", AssetNameMapper.INSTANCE));
            // Visibility is set on every bind because a recycled view still shows the previous
            // item's state.
            expandableContent.setVisibility(driverLog.isExpanded() ? View.VISIBLE : View.GONE);
            // Rows left over from an earlier item are removed first, so inspection rows do not
            // pile up across binds.
            dvirList.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
            for (Dvir dvir : driverLog.getInspections()) {
                View row = inflater.inflate(R.layout.drivertraq_driver_log_inspection_list_row, dvirList, false);
                ((TextView) row.findViewById(R.id.inspectionListStatus)).setText(String.valueOf(dvir.getStatus()));
                // Each row's menu listener gets its own inspection and the day's daily.
                row.findViewById(R.id.inspectionOverflowMenuBtn).setOnClickListener(new DvirMenuClickListener(this, dvir, daily));
                dvirList.addView(row);
            }
        }

        /** Shrinks the expanded content to nothing, then hides it. */
        final class CollapseAnimation extends Animation {
            private final int fromHeight;
            private final int toHeight;

            CollapseAnimation(int fromHeight, int toHeight) {
                this.fromHeight = fromHeight;
                this.toHeight = toHeight;
            }

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                ViewGroup.LayoutParams params = expandableContent.getLayoutParams();
                // Moves the height linearly, and the int cast drops the fraction. From 400 to 0, a
                // time of 0.25 gives 400 + (0 - 400) * 0.25 = 300.
                params.height = (int) (fromHeight + (toHeight - fromHeight) * interpolatedTime);
                expandableContent.setLayoutParams(params);
                // At the end the view is hidden, but its layout height stays at toHeight, so
                // showing it again needs its height reset.
                if (interpolatedTime >= 1.0f) {
                    expandableContent.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        }
    }
}
