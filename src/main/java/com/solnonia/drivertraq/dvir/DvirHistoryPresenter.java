/*
 * Loads the recent defect history of DVIR inspections for the equipment on the current daily log
 * and shows it in a view. onSessionUpdated starts a background load, in which DvirHistoryFetcher
 * runs the first query on the io scheduler. The fetcher then calls back through fetchHistory into
 * collectAllPages, which follows the Link-header pages and converts each record. The result or
 * error is delivered on the main thread to HistoryLoadedConsumer or HistoryErrorConsumer. The
 * static accessors let those package helpers reach private state, and the disposable is the only
 * field that changes after construction.
 */
package com.solnonia.drivertraq.dvir;

import android.accounts.Account;
import android.content.Context;

import androidx.annotation.NonNull;

import app.R;
import app.api.ApiResponse;
import app.api.DvirFormHistorySync;
import app.network.LinkHeaderParser;
import app.rx.SchedulerProvider;

import com.solnonia.hos.model.IAsset;
import com.solnonia.vtlib.form.model.InspectionType;
import com.solnonia.vtlib.form.model.InspectorType;
import com.solnonia.vtlib.form.view.TriStateValue;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DvirArea;
import com.solnonia.vtlib.model.impl.DvirFormHistory;
import com.solnonia.vtlib.model.impl.DvirPoint;
import com.solnonia.vtlib.model.impl.User;
import com.solnonia.vtlib.util.EquipmentUtil;
import com.solnonia.vtlib.util.NetworkUtil;
import com.solnonia.vtlib.util.UserPermissionChecker;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;

public final class DvirHistoryPresenter implements SessionUpdateCallback {

    public static final Companion Companion = new Companion();
    /**
     * Log tag that HistoryErrorConsumer reads through getTAG.
     */
    private static final String TAG = DvirHistoryPresenter.class.getSimpleName();
    private final Context context;
    private final DvirView view;
    private final DvirFormHistorySync apiRequest;
    private final EquipmentUtil equipmentUtil;
    private final NetworkUtil networkUtils;
    private final SchedulerProvider schedulerProvider;
    private final UserPermissionChecker userUtils;
    /**
     * Subscription of the current load. While it is neither null nor disposed, onSessionUpdated
     * starts no new load and ignores the update.
     */
    private Disposable disposable;
    public DvirHistoryPresenter(@NonNull Context context, @NonNull DvirView view,
                                @NonNull DvirFormHistorySync apiRequest, @NonNull EquipmentUtil equipmentUtil,
                                @NonNull NetworkUtil networkUtils, @NonNull SchedulerProvider schedulerProvider,
                                @NonNull UserPermissionChecker userUtils) {
        this.context = context;
        this.view = view;
        this.apiRequest = apiRequest;
        this.equipmentUtil = equipmentUtil;
        this.networkUtils = networkUtils;
        this.schedulerProvider = schedulerProvider;
        this.userUtils = userUtils;
    }

    // Accessors used by the fetch and result callbacks.
    public static final Context getContext(DvirHistoryPresenter presenter) {
        return presenter.context;
    }

    public static final DvirFormHistorySync getApiRequest(DvirHistoryPresenter presenter) {
        return presenter.apiRequest;
    }

    public static final DvirView getView(DvirHistoryPresenter presenter) {
        return presenter.view;
    }

    public static final NetworkUtil getNetworkUtils(DvirHistoryPresenter presenter) {
        return presenter.networkUtils;
    }

    public static final String getTAG() {
        return TAG;
    }

    /**
     * Entry point that DvirHistoryFetcher calls from its background thread to page through the
     * results with this presenter's request object.
     */
    public static final List<DvirDetails> fetchHistory(DvirHistoryPresenter presenter, Account account,
                                                       ApiResponse<? extends List<DvirFormHistory>> response) {
        return presenter.collectAllPages(account, response);
    }

    @Override
    public void onSessionUpdated(@NonNull IUserSession userSession, @NonNull DateTime instant) {
        if (disposable == null || disposable.isDisposed()) {
            // With no network, the error text is shown and neither loading nor a fetch is started.
            if (!networkUtils.isNetworkAvailable()) {
                view.showError(context.getString(R.string.dvir_history_no_network_connection));
                return;
            }

            // Loading is shown before subscribing, and both consumers hide it again.
            view.showLoading();
            // The fetch runs on the io scheduler and results are observed on the main thread, so
            // the consumers can update the view directly.
            disposable = io.reactivex.Observable.fromCallable(new DvirHistoryFetcher(this, userSession, instant))
                    .subscribeOn(schedulerProvider.io())
                    .observeOn(schedulerProvider.mainThread())
                    .subscribe(new HistoryLoadedConsumer(this), new HistoryErrorConsumer(this));
        }
    }

    /**
     * Appends the first page and then each following page in order, so the server's newest-first
     * sort holds across pages. Each fetchPage call returns its response directly, so the whole
     * walk runs on the fetcher's thread.
     */
    private List<DvirDetails> collectAllPages(Account account,
                                              ApiResponse<? extends List<DvirFormHistory>> response) {
        List<DvirDetails> details = new ArrayList<>();
        // A null body counts as an empty page.
        details.addAll(toHistoryItems(response.getBody() == null ? Collections.<DvirFormHistory>emptyList() : response.getBody()));

        // check for more pages
        LinkHeaderParser links = new LinkHeaderParser(response.getRawResponse().header("Link"));
        // The loop ends when the last parsed Link header gives an empty next URL. Each pass
        // reparses the header of the page just fetched, so each page's link drives the next
        // request.
        while (links.getNext().length() != 0) {
            ApiResponse<List<DvirFormHistory>> nextRequest = apiRequest.fetchPage(account, links.getNext());
            List<DvirFormHistory> responseList = nextRequest.getBody();
            if (responseList == null) {
                responseList = Collections.emptyList();
            }
            details.addAll(toHistoryItems(responseList));
            links = new LinkHeaderParser(nextRequest.getRawResponse().header("Link"));
        }
        return details;
    }

    /**
     * Turns each history record into one DvirDetails with its defective points, the equipment
     * name, the inspection type label and the inspector text. Records keep their input order.
     */
    private List<DvirDetails> toHistoryItems(List<DvirFormHistory> response) {
        List<DvirDetails> formHistoryItems = new ArrayList<>();
        for (DvirFormHistory history : response) {
            // The record's equipment id is resolved to an asset, and the asset's name becomes the
            // item name.
            IAsset equipment = equipmentUtil.findAssetById(history.getEquipmentId());
            List<DvirPoint> defectPoints = new ArrayList<>();

            List<DvirArea> areas = history.getAreas();

            // keep only the points marked defective
            for (DvirArea area : areas) {
                List<DvirPoint> points = area.getDvirPoints();
                Collection<DvirPoint> destination = new ArrayList<>();
                for (DvirPoint element : points) {
                    // Points with any value other than DEFECTIVE are dropped, so an area without
                    // defects adds nothing.
                    if (element.getValue() == TriStateValue.DEFECTIVE) {
                        destination.add(element);
                    }
                }
                defectPoints.addAll(destination);
            }

            // For a driver inspection the text is the driver's full name, or empty when the user
            // or the name is missing. Any other inspector type uses its localized label.
            String mechanicNotes;
            if (history.getInspectorType() == InspectorType.DRIVER) {
                User user = userUtils.getUser(history.getUserId());
                mechanicNotes = user != null ? user.getFullName() : null;
                if (mechanicNotes == null) {
                    mechanicNotes = "";
                }
            } else {
                InspectorType inspectorType = history.getInspectorType();
                mechanicNotes = inspectorType.getLabel(context);
            }

            DvirDetails.DvirDetailsBuilder builder = new DvirDetails.DvirDetailsBuilder();
            builder.setTime(history.getStartTime());
            builder.setPoints(defectPoints);
            builder.setId(history.getServerId());

            builder.setName(equipment.getName());

            // The inspection type label goes into the driver note slot and the inspector text into
            // the mechanic note slot.
            InspectionType type = history.getInspectionType();
            builder.setDriverNote(type.getLabel(context));
            builder.setMechanicNote(mechanicNotes);

            formHistoryItems.add(builder.build());
        }
        return formHistoryItems;
    }

    /**
     * Has no members, and its only instance is the static Companion field.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
