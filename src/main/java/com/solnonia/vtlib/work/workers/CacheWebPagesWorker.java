/*
 * Refreshes expired cached web pages by loading each one and waiting for all the loads to end.
 * doWork reads the expired entries, starts one LoadWebPageAction per entry, and blocks on a
 * CountDownLatch sized to the entry count, allowing 30 seconds per entry. The latch and a list of
 * URLs still counted as failed are shared with the per-page callbacks. After a clean finish,
 * CacheWebViewClient stamps the entry with a new cache time and a one-day expiry, saves it,
 * removes its URL from the failed list and counts the latch down once. The work succeeds only if
 * every load finished in time and none failed; otherwise it returns retry.
 */
package com.solnonia.vtlib.work.workers;

import android.content.Context;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.solnonia.vtlib.model.impl.WebPageCacheInfo;
import com.solnonia.vtlib.provider.dao.WebPageCacheProvider;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;

/**
 * Loads expired web pages in a webview so that they get cached.
 */
public final class CacheWebPagesWorker extends Worker {

    /**
     * Exposes the tag strings for the immediate and the interval task.
     */
    public static final CacheWebPagesWorkerCompanion companion = new CacheWebPagesWorkerCompanion(null);
    private static String immediateTaskTag = "TASK_CACHE_WEB_PAGES_IMMEDIATE";
    private static String intervalTaskTag = "TASK_CACHE_WEB_PAGES_INTERVAL";
    private final WebPageCacheProvider cacheInfoDb;
    private static final String TAG = CacheWebPagesWorker.class.getSimpleName();


    public CacheWebPagesWorker(Context appContext, WorkerParameters workerParams, WebPageCacheProvider webPageCacheInfoDbHelper) {
        super(appContext, workerParams);
        Intrinsics.checkParameterIsNotNull(appContext, "appContext");
        Intrinsics.checkParameterIsNotNull(workerParams, "workerParams");
        Intrinsics.checkParameterIsNotNull(webPageCacheInfoDbHelper, "webPageCacheInfoDbHelper");
        this.cacheInfoDb = webPageCacheInfoDbHelper;
    }

    @Override
    public Result doWork() {
        List<WebPageCacheInfo> expiredCacheInfos = this.cacheInfoDb.findExpired();

        // With no expired entries there is nothing to load, so the work succeeds at once.
        if (expiredCacheInfos.isEmpty()) {
            Result result = Result.success();
            Intrinsics.checkExpressionValueIsNotNull(result, "Result.success()");
            return result;
        } else {
            // Collects the URL of each expired entry; the initial capacity is just the entry
            // count.
            Collection urls = (Collection)(new ArrayList(CollectionsKt.collectionSizeOrDefault(expiredCacheInfos, 10)));
            Iterator urlIterator = expiredCacheInfos.iterator();

            while(urlIterator.hasNext()) {
                WebPageCacheInfo cacheInfo = (WebPageCacheInfo)urlIterator.next();
                urls.add(cacheInfo.getUrl());
            }

            // Every URL starts out counted as failed and is removed only when its page finishes
            // without error, so a page that never finishes stays a failure.
            List failedUrls = CollectionsKt.toMutableList(urls);
            int count = expiredCacheInfos.size();
            CountDownLatch latch = new CountDownLatch(count);
            Iterator infoIterator = expiredCacheInfos.iterator();

            while(infoIterator.hasNext()) {
                WebPageCacheInfo info = (WebPageCacheInfo)infoIterator.next();
                this.loadWebPage(latch, info, failedUrls);
            }

            boolean allFinished;
            try {
                // The timeout grows with the entry count; for example, 3 entries wait up to 90
                // seconds. await returns false if the latch has not reached zero by then, and an
                // interrupt is rethrown as a RuntimeException.
                allFinished = latch.await((long)expiredCacheInfos.size() * 30L, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }

            Result result;
            // Both checks are needed, because a page that counted down after an error still leaves
            // its URL in failedUrls.
            if (allFinished && failedUrls.isEmpty()) {
                result = Result.success();
                Intrinsics.checkExpressionValueIsNotNull(result, "Result.success()");
            } else {
                result = Result.retry();
                Intrinsics.checkExpressionValueIsNotNull(result, "Result.retry()");
            }

            return result;
        }
    }

    /**
     * If starting the action throws AndroidRuntimeException, its message (when present) is shown
     * as a short toast and the error is logged; nothing here counts the latch down for this page.
     */
    private final void loadWebPage(CountDownLatch latch, WebPageCacheInfo info, List<String> failedUrls) {
        try {
            LoadWebPageAction action = new LoadWebPageAction(this, latch, info, failedUrls);
            Completable.fromAction(action).observeOn(AndroidSchedulers.mainThread()).subscribe();
        } catch (AndroidRuntimeException e) {
            String msg = e.getMessage();
            if (msg != null) {
                Toast.makeText(this.getApplicationContext(), (CharSequence)msg, Toast.LENGTH_SHORT).show();
            }

            Log.e(TAG, "Error Loading WebView", (Throwable)e);
        }
    }

    public static final class CacheWebPagesWorkerCompanion {
        public final String getImmediateTaskTag() {
            return immediateTaskTag;
        }

        public final String getIntervalTaskTag() {
            return intervalTaskTag;
        }

        private CacheWebPagesWorkerCompanion() {
        }

        public CacheWebPagesWorkerCompanion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    /**
     * Per-page callback state: pageFailed records any error reported during the load, and
     * countedDown keeps the latch drop to one per page even if onPageFinished fires more than
     * once.
     */
    final class CacheWebViewClient extends WebViewClient {
        private final CountDownLatch latch;
        private final WebPageCacheInfo cacheInfo;
        private final List<String> failedPages;
        private boolean pageFailed;
        private boolean countedDown;

        public CacheWebViewClient(CountDownLatch countDownLatch, WebPageCacheInfo cacheInfo, List<String> failedPages) {
            super();
            Intrinsics.checkParameterIsNotNull(countDownLatch, "countDownLatch");
            Intrinsics.checkParameterIsNotNull(cacheInfo, "cacheInfo");
            Intrinsics.checkParameterIsNotNull(failedPages, "failedPages");
            this.latch = countDownLatch;
            this.cacheInfo = cacheInfo;
            this.failedPages = failedPages;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Intrinsics.checkParameterIsNotNull(view, "view");
            Intrinsics.checkParameterIsNotNull(url, "url");
            if (!this.pageFailed) {
                // For a page that finishes at 10:00, cacheTimestamp becomes 10:00 and expiresAt
                // becomes 10:00 the next day; update2 then writes the entry back.
                this.cacheInfo.setCacheTimestamp(DateTime.now());
                WebPageCacheInfo info = this.cacheInfo;
                DateTime expiresAt = this.cacheInfo.getCacheTimestamp().plusDays(1);
                Intrinsics.checkExpressionValueIsNotNull(expiresAt, "cacheInfo.cacheTimestamp.plusDays(1)");
                info.setExpiresAt(expiresAt);
                CacheWebPagesWorker.this.cacheInfoDb.update2(this.cacheInfo);
                this.failedPages.remove(this.cacheInfo.getUrl());
            }

            if (!this.countedDown) {
                this.countedDown = true;
                this.latch.countDown();
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Set for an error on any resource in the load, so a failing subresource also keeps
            // the page in the failed list.
            this.pageFailed = true;
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            this.pageFailed = true;
        }
    }
}
