/*
 * Keeps one model type in step between local storage and a server API. performSync pulls changed
 * models page by page through Link headers and then server deletions, pushes local new, deleted
 * and changed models, runs onFullSync for full syncs, and passes the accumulated ModelChanges to
 * onSyncFinished; every step writes into one shared builder. Subclasses supply the local lists and
 * apply each outcome through abstract callbacks. The since-timestamps for pulls come from request
 * metrics stored per user, type and HTTP method, and as computed here never reach back past the
 * data retention date. Push failures are logged and then reconciled by refetching, recreating or
 * removing the model.
 */
package app.sync;

import android.accounts.Account;
import android.content.Context;
import android.util.Log;

import app.R;
import app.api.ApiResponse;
import app.api.ApiService;
import app.api.HttpMethod;
import app.crash.ErrorLogger;
import app.network.LinkHeaderParser;
import app.request.SyncObjectType;
import app.request.ServerRequest;
import app.request.ServerRequestType;

import com.crashlytics.android.Crashlytics;
import com.solnonia.hos.model.IModel;
import com.solnonia.hos.model.impl.ModelChanges;
import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.exceptions.AccessDeniedException;
import com.solnonia.vtlib.exceptions.ForeignKeyViolationException;
import com.solnonia.vtlib.exceptions.InvalidOperationException;
import com.solnonia.vtlib.exceptions.InvalidPropertyException;
import com.solnonia.vtlib.exceptions.ObjectNotFoundException;
import com.solnonia.vtlib.exceptions.UniqueConstraintViolationException;
import com.solnonia.vtlib.exceptions.VtParseException;
import com.solnonia.vtlib.exceptions.VtReportErrorException;
import com.solnonia.vtlib.exceptions.VtRequestExecutionException;
import com.solnonia.vtlib.model.impl.RequestMetric;
import com.solnonia.vtlib.provider.dao.RequestMetricProvider;
import com.solnonia.vtlib.util.DateTimeParser;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public abstract class SyncRepository<T extends IModel> implements Syncable {

    public static final Companion Companion = new Companion(null);

    /**
     * Supplies the user id for an account, used in query parameters, metric keys and error
     * reports.
     */
    private final AccountStore accountGeneral;

    private final SyncObjectType serverObjectType;
    private final ApiService<T> apiRequest;
    private final RequestMetricProvider requestMetricDbHelper;
    /**
     * changedSince and deletedSince are used for APIs whose path has neither "v2" nor "v3";
     * otherwise from-change-timestamp and the literal from-deleted-at are used, and only those
     * APIs receive user-id.
     */
    private final String changedSinceKey;
    private final String deletedSinceKey;
    private final String changeTimestampKey;
    private final String userIdKey;
    private final String tag;
    private final Context appContext;

    /**
     * Extra object types, added through registerSyncType, whose sync requests also run this
     * repository.
     */
    private final EnumSet<SyncObjectType> syncedTypes;
    /**
     * Case-sensitive substring tests on the API path, fixed at construction; a path containing
     * either marker switches every parameter name to the newer set.
     */
    private final boolean usesV2;
    private final boolean usesV3;

    /**
     * When true, requests carry the user id and metrics are stored and read under it; when false,
     * metrics use user id -1 and no user-id parameter is sent.
     */
    private boolean incrementalSync;

    public SyncRepository(Context context, AccountStore accountGeneral, SyncObjectType serverObjectType, ApiService<T> apiRequest,
                          RequestMetricProvider requestMetricDbHelper) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(accountGeneral, "accountGeneral");
        Intrinsics.checkParameterIsNotNull(serverObjectType, "serverObjectType");
        Intrinsics.checkParameterIsNotNull(apiRequest, "apiRequest");
        Intrinsics.checkParameterIsNotNull(requestMetricDbHelper, "requestMetricDbHelper");
        this.accountGeneral = accountGeneral;
        this.serverObjectType = serverObjectType;
        this.apiRequest = apiRequest;
        this.requestMetricDbHelper = requestMetricDbHelper;
        this.tag = getClass().getSimpleName();
        this.changedSinceKey = "changedSince";
        this.deletedSinceKey = "deletedSince";
        this.changeTimestampKey = "from-change-timestamp";
        this.userIdKey = "user-id";
        // Keeps the application context so the repository does not hold on to a shorter-lived
        // activity or service context.
        Context applicationContext = context.getApplicationContext();
        Intrinsics.checkExpressionValueIsNotNull((Object) applicationContext, "context.applicationContext");
        this.appContext = applicationContext;
        EnumSet<SyncObjectType> noneOf = EnumSet.noneOf(SyncObjectType.class);
        Intrinsics.checkExpressionValueIsNotNull((Object) noneOf, "EnumSet.noneOf(ServerObjectType::class.java)");
        this.syncedTypes = noneOf;
        this.usesV2 = StringsKt.contains((CharSequence) apiRequest.getApiRequestPath(), (CharSequence) "v2", false);
        this.usesV3 = StringsKt.contains((CharSequence) apiRequest.getApiRequestPath(), (CharSequence) "v3", false);
        this.incrementalSync = true;
    }

    /**
     * With server id 0 the model was never uploaded and goes straight to onModelCreated; otherwise
     * the server copy is fetched, and a returned copy goes to onModelDeleted. Not found is logged
     * at debug level and also ends in onModelCreated. Access denied is reported and runs
     * onLocalModelRemoved, then onModelCreated too, because restored stays null. Other exceptions
     * leave this method and end the sync run.
     */
    private void pushDeletedModels(Account account, ModelChanges.Builder<T> updateBuilder) {
        for (T deleted : getDeletedModels(account)) {
            T restored = null;
            if (deleted.getServerId() != 0) {
                try {
                    restored = apiRequest.fetchById(account, deleted).getBody();
                } catch (ObjectNotFoundException objectNotFoundException) {
                    Log.d(tag, getType() + " not found during delete." , objectNotFoundException);
                } catch (AccessDeniedException accessDeniedException) {
                    logError(new VtReportErrorException("Deletion Access Denied. Account = " +
                                    account.name + ", User Id = " + accountGeneral.getUserId(account) + ", Entity = " + getType()
                                    + ", Model Id = " + deleted.getServerId()
                            , accessDeniedException), "Access denied exception", true);
                    onLocalModelRemoved(deleted, updateBuilder);
                }
            }
            if (restored != null) {
                onModelDeleted(account, restored, updateBuilder);
            } else {
                onModelCreated(account, deleted, updateBuilder);
            }
        }
    }

    /**
     * Runs the three pushes in this order against the same builder: posts of new models, checks of
     * deleted ones, then puts of changed ones.
     */
    private void pushLocalChanges(Account account, ModelChanges.Builder<T> updateBuilder) {
        pushNewModels(account, updateBuilder);
        pushDeletedModels(account, updateBuilder);
        pushChangedModels(account, updateBuilder);
    }

    /**
     * The three lists are used without a null check, so implementations must return an empty list
     * rather than null.
     */
    protected abstract List<T> getChangedModels(Account account);

    protected abstract List<T> getDeletedModels(Account account);

    protected abstract List<T> getNewModels(Account account);

    /**
     * Hook run by performSync only for FULL_SYNC requests, after pulling and pushing.
     */
    protected abstract void onFullSync(Account account, ModelChanges.Builder<T> updateBuilder);

    /**
     * Receives the built changes at the end of each performSync; the base version only checks for
     * null.
     */
    protected void onSyncFinished(Account account, ModelChanges<T> modelChanges) {
        Intrinsics.checkParameterIsNotNull(account, "account");
        Intrinsics.checkParameterIsNotNull(modelChanges, "changes");
    }

    /**
     * Called when a model is to be treated as absent on the server: server id 0, not found, an
     * empty refetch, a parse failure, or a local deletion whose server copy could not be read.
     */
    protected abstract void onModelCreated(Account account, T model, ModelChanges.Builder<T> updateBuilder);

    /**
     * Called when access is denied and no server copy replaces the model.
     */
    protected abstract void onLocalModelRemoved(T model, ModelChanges.Builder<T> updateBuilder);

    /**
     * Called for deletions reported by the server, and for local deletions with the server copy
     * that still exists.
     */
    protected abstract void onModelDeleted(Account account, T model, ModelChanges.Builder<T> updateBuilder);

    protected abstract void onUniqueConstraintViolation(Account account, T model, UniqueConstraintViolationException exception,
                                                        ModelChanges.Builder<T> updateBuilder);

    /**
     * Receives the local model and the server's version returned by a post, a put or a refetch.
     */
    protected abstract void onModelRefreshed(Account account, T oldModel, T newModel, ModelChanges.Builder<T> updateBuilder);

    /**
     * Called for each non-empty fetched page and for every fetchModelsById result, even an empty
     * one.
     */
    protected abstract void onModelsFetched(Account account, List<? extends T> list, ModelChanges.Builder<T> updateBuilder);

    @Override
    public SyncObjectType getType() {
        return serverObjectType;
    }

    protected final AccountStore getAccountGeneral() {
        return accountGeneral;
    }

    protected final ApiService<T> getApiRequest() {
        return apiRequest;
    }

    protected final Context getAppContext() {
        return appContext;
    }

    /**
     * Empty pages skip both the callback and the metric, so they never move the GET timestamp; the
     * list is returned unchanged, only cast.
     */
    private List<T> processFetchedModels(Account account, List<? extends T> fetchedModels, ModelChanges.Builder<T> updateBuilder) {
        if (!fetchedModels.isEmpty()) {
            onModelsFetched(account, fetchedModels, updateBuilder);
            updateRequestMetric(account, fetchedModels, HttpMethod.GET);
        }
        return (List<T>) fetchedModels;
    }

    /**
     * Puts each changed model; a null body records nothing. Each listed failure goes to its
     * handler and the loop continues, but handlers that refetch can throw, and any other exception
     * ends the loop and the sync. No request metric is written here.
     */
    private void pushChangedModels(Account account, ModelChanges.Builder<T> updateBuilder) {
        List<T> changedModels = getChangedModels(account);
        if (changedModels.isEmpty()) {
            return;
        }
        for (T model : changedModels) {
            try {
                ApiResponse<T> apiResponse = apiRequest.putModel(account, model);
                T body = apiResponse.getBody();
                if (body != null) {
                    onModelRefreshed(account, model, body, updateBuilder);
                }
            } catch (ForeignKeyViolationException exception) {
                handleForeignKeyViolation(account, model, exception, updateBuilder);
            } catch (ObjectNotFoundException exception) {
                handleObjectNotFound(account, model, exception, updateBuilder);
            } catch (InvalidOperationException exception) {
                handleInvalidOperation(account, model, exception, updateBuilder);
            } catch (InvalidPropertyException exception) {
                handleInvalidProperty(account, model, exception, updateBuilder);
            } catch (UniqueConstraintViolationException exception) {
                onUniqueConstraintViolation(account, model, exception, updateBuilder);
            } catch (VtRequestExecutionException exception) {
                handleRequestFailure(account, model, exception, updateBuilder);
            } catch (VtParseException exception) {
                handleParseError(account, model, exception, updateBuilder);
            } catch (AccessDeniedException exception) {
                handleAccessDenied(account, model, exception, updateBuilder);
            }
        }
    }

    protected final void setIncrementalSync(boolean incrementalSync) {
        this.incrementalSync = incrementalSync;
    }

    /**
     * Fetches all ids in one request; a null body becomes an empty list, onModelsFetched runs
     * either way, and no metric is updated.
     */
    public List<T> fetchModelsById(Account account, List<Long> modelIds, ModelChanges.Builder<T> updateBuilder) {
        Intrinsics.checkParameterIsNotNull(account, "account");
        Intrinsics.checkParameterIsNotNull(modelIds, "modelIds");
        Intrinsics.checkParameterIsNotNull(updateBuilder, "updateBuilder");
        List<T> fetchedModels = apiRequest.fetchByIds(account, null, modelIds).getBody();
        if (fetchedModels == null) {
            fetchedModels = CollectionsKt.emptyList();
        }
        onModelsFetched(account, fetchedModels, updateBuilder);
        return fetchedModels;
    }

    @Override
    public void requestSync(Account account, ServerRequest reqParams) {
        Intrinsics.checkParameterIsNotNull(account, "account");
        Intrinsics.checkParameterIsNotNull(reqParams, "reqParams");
        if (reqParams.getObjectType() == getType() || reqParams.getObjectType() == SyncObjectType.ALL
                || syncedTypes.contains(reqParams.getObjectType())) {
            performSync(account, reqParams.getRequestType());
        }
    }

    /**
     * Posts each new model and collects the server's returned versions; failures follow the same
     * handler mapping as pushChangedModels.
     */
    protected void pushNewModels(Account account, ModelChanges.Builder<T> updateBuilder) {
        Intrinsics.checkParameterIsNotNull(account, "account");
        Intrinsics.checkParameterIsNotNull(updateBuilder, "updateBuilder");
        List<T> newModels = getNewModels(account);
        if (newModels.isEmpty()) {
            return;
        }
        ArrayList<T> modelsToFetch = new ArrayList<>(newModels.size());
        for (T model : newModels) {
            try {
                ApiResponse<T> apiResponse = apiRequest.postModel(account, model, null);
                T body = apiResponse.getBody();
                if (body != null) {
                    onModelRefreshed(account, model, body, updateBuilder);
                    modelsToFetch.add(body);
                }
            } catch (ForeignKeyViolationException exception) {
                handleForeignKeyViolation(account, model, exception, updateBuilder);
            } catch (ObjectNotFoundException exception) {
                handleObjectNotFound(account, model, exception, updateBuilder);
            } catch (InvalidOperationException exception) {
                handleInvalidOperation(account, model, exception, updateBuilder);
            } catch (InvalidPropertyException exception) {
                handleInvalidProperty(account, model, exception, updateBuilder);
            } catch (UniqueConstraintViolationException exception) {
                onUniqueConstraintViolation(account, model, exception, updateBuilder);
            } catch (VtRequestExecutionException exception) {
                handleRequestFailure(account, model, exception, updateBuilder);
            } catch (VtParseException exception) {
                handleParseError(account, model, exception, updateBuilder);
            } catch (AccessDeniedException exception) {
                handleAccessDenied(account, model, exception, updateBuilder);
            }
        }
        // Sets the GET metric from the newest returned lastModDate, so the next incremental pull
        // starts after these uploads; when no body came back, nothing is written.
        updateRequestMetric(account, modelsToFetch, HttpMethod.GET);
    }

    /**
     * Pulls server changes first, then pushes local ones, all into one builder. The pull always
     * asks for incremental changes, even for FULL_SYNC, whose only extra step is onFullSync before
     * the changes are built and handed to onSyncFinished.
     */
    private void performSync(Account account, ServerRequestType requestType) {
        ModelChanges.Builder<T> updateBuilder = new ModelChanges.Builder<>();
        fetchModelsSince(account, ServerRequestType.INCREMENTAL_SYNC, updateBuilder);
        pushLocalChanges(account, updateBuilder);
        if (requestType == ServerRequestType.FULL_SYNC) {
            onFullSync(account, updateBuilder);
        }
        onSyncFinished(account, updateBuilder.build());
    }

    /**
     * Asks in one filtered request for models deleted since the last DELETE metric. A null
     * response or null body means nothing was deleted; otherwise each model goes to onModelDeleted
     * and the DELETE metric moves to the newest lastModDate plus 1 ms.
     */
    private void fetchDeletedModels(Account account, ModelChanges.Builder<T> updateBuilder) {
        Map<String, String> queryStringParams = new HashMap<>();
        if ((usesV2 || usesV3) && incrementalSync) {
            long userId = accountGeneral.getUserId(account);
            queryStringParams.put(userIdKey, String.valueOf(userId));
        }
        String deletedKey;
        if (usesV2 || usesV3) {
            deletedKey = "from-deleted-at";
        } else {
            deletedKey = deletedSinceKey;
        }
        // The date is printed in DateTimeParser's ISO format with milliseconds and a Z zone.
        String lastRequestDate = DateTimeParser.isoDateTimeMillisZuluFormat.print(getLastRequestDate(account, HttpMethod.DELETE));
        Intrinsics.checkExpressionValueIsNotNull((Object) lastRequestDate, "lastRequestDate");
        queryStringParams.put(deletedKey, lastRequestDate);

        ApiResponse<List<T>> apiResponse = apiRequest.fetchFiltered(account, queryStringParams);
        List<T> body = apiResponse != null ? apiResponse.getBody() : null;
        if (body == null) {
            body = CollectionsKt.emptyList();
        }
        if (!body.isEmpty()) {
            for (T model : body) {
                onModelDeleted(account, model, updateBuilder);
            }
            updateRequestMetric(account, body, HttpMethod.DELETE);
        }
    }

    /**
     * Builds the parameters through the overridable addSyncQueryParams, reads every page of
     * changes, then pulls deletions. Only the changed models are returned; deletions reach the
     * builder alone.
     */
    protected List<T> fetchModelsSince(Account account, ServerRequestType requestType, ModelChanges.Builder<T> updateBuilder) {
        Intrinsics.checkParameterIsNotNull(account, "account");
        Intrinsics.checkParameterIsNotNull(requestType, "requestType");
        Intrinsics.checkParameterIsNotNull(updateBuilder, "updateBuilder");
        HashMap<String, String> queryStringParams = new HashMap<>();
        addSyncQueryParams(account, queryStringParams, requestType);

        List<T> fetchModels = fetchAllPages(account, apiRequest.fetchAll(account, queryStringParams), updateBuilder);
        fetchDeletedModels(account, updateBuilder);
        return fetchModels;
    }

    /**
     * The first response must not be null. Each page's models reach the callbacks and the metric
     * as soon as that page arrives, so a failure on a later page leaves the earlier pages already
     * applied.
     */
    private List<T> fetchAllPages(Account account, ApiResponse<? extends List<? extends T>> apiResponse, ModelChanges.Builder<T> updateBuilder) {
        ArrayList<T> fetchedModels = new ArrayList<>();

        List<T> body = (List<T>) apiResponse.getBody();
        if (body == null) {
            body = CollectionsKt.emptyList();
        }
        processFetchedModels(account, body, updateBuilder);
        fetchedModels.addAll(body);

        // Parses the raw HTTP Link header; each new page's header replaces this parser.
        LinkHeaderParser links = new LinkHeaderParser(apiResponse.getRawResponse().header("Link"));

        // follow the "next" links of the Link header until no page is left
        while (true) {
            CharSequence next = links.getNext();
            Intrinsics.checkExpressionValueIsNotNull((Object) next, "links.next");
            // An empty next link ends the loop; a null one makes the check above throw. With three
            // pages, the first two responses carry a next link and the third does not, so three
            // requests are made and all three bodies are returned in order.
            if (!(next.length() > 0)) {
                break;
            }

            String nextLink = links.getNext();
            Intrinsics.checkExpressionValueIsNotNull((Object) nextLink, "links.next");
            ApiResponse<List<T>> nextResponse = apiRequest.fetchPage(account, nextLink);
            List<T> nextBody = nextResponse.getBody();
            if (nextBody == null) {
                nextBody = CollectionsKt.emptyList();
            }
            processFetchedModels(account, nextBody, updateBuilder);
            fetchedModels.addAll(nextBody);

            links = new LinkHeaderParser(nextResponse.getRawResponse().header("Link"));
        }
        return fetchedModels;
    }

    /**
     * With server id 0 the model goes to onModelCreated without a request; otherwise it is
     * refetched by id, a null or empty result means onModelCreated, and the first returned model
     * goes to onModelRefreshed. Exceptions from the fetch are not caught here.
     */
    public final void updateModel(Account account, T model, ModelChanges.Builder<T> updateBuilder) {
        Intrinsics.checkParameterIsNotNull(account, "account");
        Intrinsics.checkParameterIsNotNull(model, "model");
        Intrinsics.checkParameterIsNotNull(updateBuilder, "updateBuilder");
        long serverId = model.getServerId();
        if (serverId == 0) {
            onModelCreated(account, model, updateBuilder);
        } else {
            List<T> fetchedModels = apiRequest.fetchByIds(account, null, CollectionsKt.listOf(serverId)).getBody();
            if (fetchedModels == null || fetchedModels.isEmpty()) {
                onModelCreated(account, model, updateBuilder);
            } else {
                onModelRefreshed(account, model, fetchedModels.get(0), updateBuilder);
            }
        }
    }

    /**
     * Reports the denial with account, user, type and model id, then tries to replace the model
     * from the server when its server id is positive. A second denial is logged without a crash
     * report; if no copy is found, or the id is not positive, the model goes to
     * onLocalModelRemoved.
     */
    private void handleAccessDenied(Account account, T model, AccessDeniedException exception, ModelChanges.Builder<T> updateBuilder) {
        logError(new VtReportErrorException("Access Denied. Account = " + account.name + ", User Id = " + accountGeneral.getUserId(account)
                        + ", Entity = " + getType()
                        + ", Model Id = " + model.getServerId()
                , exception), "Access denied exception", true);
        if (model.getServerId() > 0) {
            try {
                List<T> fetchedModels = apiRequest.fetchByIds(account, null, CollectionsKt.listOf(model.getServerId())).getBody();
                if (fetchedModels != null && !fetchedModels.isEmpty()) {
                    onModelRefreshed(account, model, fetchedModels.get(0), updateBuilder);
                    return;
                }
            } catch (AccessDeniedException accessDeniedException) {
                logError(accessDeniedException, "Could not replace model with id = " + model.getServerId() + " from server after access denied exception", false);
            }
        }
        onLocalModelRemoved(model, updateBuilder);
    }

    /**
     * Logged without a crash report, then reconciled through updateModel; foreign key and invalid
     * operation failures take the same path.
     */
    private void handleInvalidProperty(Account account, T model, InvalidPropertyException exception, ModelChanges.Builder<T> updateBuilder) {
        logError(exception, "Invalid property exception", false);
        updateModel(account, model, updateBuilder);
    }

    /**
     * The model is treated as absent on the server, without a refetch.
     */
    private void handleObjectNotFound(Account account, T model, ObjectNotFoundException exception, ModelChanges.Builder<T> updateBuilder) {
        logError(exception, "Object not found exception", false);
        onModelCreated(account, model, updateBuilder);
    }

    private void handleForeignKeyViolation(Account account, T model, ForeignKeyViolationException exception, ModelChanges.Builder<T> updateBuilder) {
        logError(exception, "Foreign key violation", false);
        updateModel(account, model, updateBuilder);
    }

    private void handleInvalidOperation(Account account, T model, InvalidOperationException exception, ModelChanges.Builder<T> updateBuilder) {
        logError(exception, "Invalid operation", false);
        updateModel(account, model, updateBuilder);
    }

    /**
     * Reported with full context, then reconciled through updateModel, whose own request can fail
     * again and leave this handler.
     */
    private void handleRequestFailure(Account account, T model, VtRequestExecutionException exception, ModelChanges.Builder<T> updateBuilder) {
        logError(new VtReportErrorException("The following request could not be completed. Account = " + account.name
                        + ", User Id = " + accountGeneral.getUserId(account)
                        + ", Entity = " + getType()
                        + ", Model Id = " + model.getServerId()
                , exception), "Request execution exception", true);
        updateModel(account, model, updateBuilder);
    }

    /**
     * Reported with full context, then treated as absent on the server.
     */
    private void handleParseError(Account account, T model, VtParseException exception, ModelChanges.Builder<T> updateBuilder) {
        logError(new VtReportErrorException("Error parsing response. Account = " + account.name + ", User Id = " + accountGeneral.getUserId(account)
                        + ", Entity = " + getType()
                        + ", Model Id = " + model.getServerId()
                , exception), "Parse exception", true);
        onModelCreated(account, model, updateBuilder);
    }

    /**
     * User id is sent only to v2 or v3 APIs during incremental sync. FULL_SYNC uses the retention
     * date, any other type the last GET metric clamped to it; with 30 retention days, a full sync
     * asks for everything changed since local midnight 30 days ago.
     */
    protected void addSyncQueryParams(Account account, Map<String, String> queryStringParams, ServerRequestType requestType) {
        Intrinsics.checkParameterIsNotNull(account, "account");
        Intrinsics.checkParameterIsNotNull(queryStringParams, "queryStringParams");
        Intrinsics.checkParameterIsNotNull(requestType, "type");
        if ((usesV2 || usesV3) && incrementalSync) {
            long userId = accountGeneral.getUserId(account);
            queryStringParams.put(userIdKey, String.valueOf(userId));
        }
        String changedKey;
        if (usesV2 || usesV3) {
            changedKey = changeTimestampKey;
        } else {
            changedKey = changedSinceKey;
        }
        if (requestType != ServerRequestType.FULL_SYNC) {
            String lastRequestDate = DateTimeParser.isoDateTimeMillisZuluFormat.print(getLastRequestDate(account, HttpMethod.GET));
            Intrinsics.checkExpressionValueIsNotNull((Object) lastRequestDate, "DateParser.iso8601F.prin…account, HttpMethod.GET))");
            queryStringParams.put(changedKey, lastRequestDate);
        } else {
            DateTime retentionDate = getDataRetentionDate(account);
            String lastRequestDate = DateTimeParser.isoDateTimeMillisZuluFormat.print(retentionDate);
            Intrinsics.checkExpressionValueIsNotNull((Object) lastRequestDate, "DateTimeParser.isoDateTimeMillisZuluFormat.print(retentionDate)");
            queryStringParams.put(changedKey, lastRequestDate);
        }
    }

    /**
     * Reads the day count from an integer resource and counts back from today's local midnight; at
     * 15:20 with 7 days it yields midnight seven days before today. The Duration round trip
     * returns the same whole-day count.
     */
    protected DateTime getDataRetentionDate(Account account) {
        Intrinsics.checkParameterIsNotNull(account, "account");
        Duration dataRetentionPeriod = Duration.standardDays(appContext.getResources().getInteger(R.integer.app_data_retention_days));
        DateTime retentionDate = DateTime.now().withTimeAtStartOfDay().minusDays((int) dataRetentionPeriod.getStandardDays()).withTimeAtStartOfDay();
        Intrinsics.checkExpressionValueIsNotNull((Object) retentionDate, "DateTime.now().withTimeA…y() - dataRetentionPeriod");
        return retentionDate;
    }

    /**
     * Uses the same user id rule as getLastRequestDate, so reads and writes share one key. With a
     * newest model at 10:00:00.250 it stores 10:00:00.251, which the next request sends as its
     * since value; an empty list writes nothing.
     */
    private void updateRequestMetric(Account account, List<? extends T> fetchedModels, HttpMethod httpMethod) {
        DateTime latestLastModDate = getLatestModifiedDate(fetchedModels);
        if (latestLastModDate != null) {
            long userId = -1;
            if (incrementalSync) {
                userId = accountGeneral.getUserId(account);
            }
            DateTime latestLastModDatePlusOneMillisecond = latestLastModDate.plusMillis(1);
            Intrinsics.checkExpressionValueIsNotNull((Object) latestLastModDatePlusOneMillisecond, "latestLastModDate");
            requestMetricDbHelper.replaceMetric(userId, getType(), httpMethod, latestLastModDatePlusOneMillisecond);
        }
    }

    /**
     * Returns the maximum lastModDate, or null for an empty list; every model needs a non-null
     * date because compareTo is called on it.
     */
    private DateTime getLatestModifiedDate(List<? extends T> fetchedModels) {
        if (fetchedModels.isEmpty()) {
            return null;
        }
        DateTime latestDate = fetchedModels.get(0).getLastModDate();
        for (T model : fetchedModels) {
            if (model.getLastModDate().compareTo(latestDate) > 0) {
                latestDate = model.getLastModDate();
            }
        }
        return latestDate;
    }

    /**
     * Returns the latest metric's date for this user, type and method, unless there is none or it
     * is older than the retention date, which is then used instead. With retention 30 days back, a
     * metric from 45 days back yields the retention date, and one from yesterday yields yesterday.
     */
    private DateTime getLastRequestDate(Account account, HttpMethod httpMethod) {
        long userId = -1;
        if (incrementalSync) {
            userId = accountGeneral.getUserId(account);
        }
        RequestMetric lastRequestMetric = requestMetricDbHelper.findLatest(userId, getType(), httpMethod);
        DateTime retentionDate = getDataRetentionDate(account);
        if (lastRequestMetric != null && retentionDate.compareTo(lastRequestMetric.getRequestDate()) <= 0) {
            return lastRequestMetric.getRequestDate();
        } else {
            return retentionDate;
        }
    }

    /**
     * Returns false when the type was already registered, as EnumSet.add does.
     */
    protected final boolean registerSyncType(SyncObjectType type) {
        Intrinsics.checkParameterIsNotNull(type, "type");
        return syncedTypes.add(type);
    }

    /**
     * Every error goes to the Android log and ErrorLogger; only calls with reportToCrashlytics set
     * also send it to Crashlytics.
     */
    protected final void logError(Throwable e, String message, boolean reportToCrashlytics) {
        Intrinsics.checkParameterIsNotNull(e, "e");
        Intrinsics.checkParameterIsNotNull(message, "message");
        if (reportToCrashlytics) {
            Crashlytics.logException(e);
        }

        Log.e(tag, message, e);
        ErrorLogger.INSTANCE.logException(e);
    }

    /**
     * Has no members beyond its constructors; the static Companion field holds its only instance.
     */
    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
