/*
 * Callable run on an RxJava IO thread by DriverDailySync. It sends a GET to the certified logs
 * endpoint with the daily's local date as the log-date query parameter, closes the response
 * unread, and returns Unit.
 */
package app.api;

import android.accounts.Account;

import app.StringRes;
import app.network.ApiClient;

import com.solnonia.hos.model.IDriverDaily;

import okhttp3.Response;

import java.util.Map;
import java.util.concurrent.Callable;

import kotlin.TuplesKt;
import kotlin.Unit;

final class DailyPdfDeleteTask
    implements Callable
{

    @Override
    public Object call()
    {
        sendDeleteRequest();
        // Returning Unit instead of null matters because RxJava's fromCallable treats a null
        // result as an error.
        return Unit.INSTANCE;
    }

    public final void sendDeleteRequest()
    {
        Map queryParams = kotlin.collections.MapsKt.mapOf(TuplesKt.to("log-date", daily.getLocalDate().toString()));
        ApiClient client = owner.getOkHttpHelper();
        String string = DriverDailySync.getAppContext(owner).getString(StringRes.api_certified_logs);
        okhttp3.Call request = client.newGetCall(account, string, queryParams);
        Response response = client.executeCall(request);
        response.close();
    }

    final DriverDailySync owner;
    final IDriverDaily daily;
    final Account account;

    DailyPdfDeleteTask(DriverDailySync driverDailySync, IDriverDaily iDriverDaily, Account account)
    {
        super();
        owner = driverDailySync;
        daily = iDriverDaily;
        this.account = account;
    }
}
