/*
 * Builds and runs the first DVIR history query for one session and instant, on whatever thread
 * calls call(). It takes the equipment ids from the daily log at that instant. It asks for
 * non-template, defect-only inspections that started in the thirty days up to the instant, newest
 * first. The first response then goes to the presenter, which follows later pages and converts the
 * records into DvirDetails.
 */
package com.solnonia.drivertraq.dvir;

import android.accounts.Account;

import app.api.ApiResponse;

import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.IModel;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DvirFormHistory;
import com.solnonia.vtlib.util.DateTimeParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import kotlin.collections.CollectionsKt;

import org.joda.time.DateTime;

final class DvirHistoryFetcher implements Callable<List<? extends DvirDetails>> {
    final IUserSession userSession;
    final DateTime instant;

    @Override
    public final List<DvirDetails> call() {
        // The daily log that covers the instant decides which equipment is queried.
        IDriverDaily daily = this.userSession.getHosAlgorithm().getDailyAt(this.instant);
        IModel model = daily.getAsset();
        // Joins the daily's asset ids with commas, with no prefix, suffix or limit, so ids 7 and 9
        // give "7,9".
        String ids = CollectionsKt.joinToString(daily.getAssetIds(), ",", "", "", -1, "...", AssetIdSelector.INSTANCE);
        if (model != null) {
            // The daily's own asset id goes first, so with asset 3 the list becomes "3,7,9". With
            // no other asset ids it becomes "3,".
            ids = String.valueOf(model.getServerId()) + "," + ids;
        }
        // The window runs from thirty days before the instant up to the instant. Both ends are
        // printed as ISO UTC timestamps with milliseconds.
        DateTime thirtyDaysAgo = this.instant.minusDays(30);
        Map<String, String> options = new HashMap<>();

        String isoDateTimeMillisField = DateTimeParser.isoDateTimeMillisZuluFormat.print(thirtyDaysAgo);
        options.put("dvir.from-start-time", isoDateTimeMillisField);
        isoDateTimeMillisField = DateTimeParser.isoDateTimeMillisZuluFormat.print(this.instant);
        options.put("dvir.to-start-time", isoDateTimeMillisField);
        options.put("equipment-id", ids);
        options.put("is-template", "false");
        options.put("defects-only", "true");
        options.put("sort", "-start_time");
        Account account = this.userSession.getAccount();
        // Only the first page is fetched here. The presenter's collectAllPages fetches the rest
        // through Link headers with the account read above.
        ApiResponse<? extends List<DvirFormHistory>> response = DvirHistoryPresenter.getApiRequest(this.presenter).fetchFiltered(this.userSession.getAccount(), options);
        return DvirHistoryPresenter.fetchHistory(this.presenter, account, response);
    }

    DvirHistoryFetcher(DvirHistoryPresenter presenter, IUserSession session, DateTime time) {
        this.presenter = presenter;
        this.userSession = session;
        this.instant = time;
    }

    final DvirHistoryPresenter presenter;
}
