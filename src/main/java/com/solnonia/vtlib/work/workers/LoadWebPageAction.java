package com.solnonia.vtlib.work.workers;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.solnonia.vtlib.model.impl.WebPageCacheInfo;

import io.reactivex.functions.Action;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Loads one page in a WebView on the main thread, so the WebView cache keeps it. The worker's
 * CacheWebViewClient counts the latch down and records the outcome.
 */
final class LoadWebPageAction implements Action {

    private final CacheWebPagesWorker worker;
    private final CountDownLatch latch;
    private final WebPageCacheInfo info;
    private final List<String> failedUrls;

    LoadWebPageAction(CacheWebPagesWorker worker, CountDownLatch latch, WebPageCacheInfo info, List<String> failedUrls) {
        this.worker = worker;
        this.latch = latch;
        this.info = info;
        this.failedUrls = failedUrls;
    }

    @Override
    public void run() {
        new Handler(Looper.getMainLooper()).post(() -> {
            WebView webView = new WebView(worker.getApplicationContext());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.setWebViewClient(worker.new CacheWebViewClient(latch, info, failedUrls));
            webView.loadUrl(info.getUrl());
        });
    }
}
