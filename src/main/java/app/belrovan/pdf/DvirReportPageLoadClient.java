/*
 * Watches a WebView while it loads report HTML. When the page finishes, it hands the view to the
 * task's report, which prints it into the task's file. PageLoadCallback reports the outcome back
 * to the same task.
 */
package app.belrovan.pdf;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class DvirReportPageLoadClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        Intrinsics.checkParameterIsNotNull(url, "url");
        // Returning false lets the WebView load every URL itself instead of handing it elsewhere.
        return false;
    }
    
    @Override
    public void onPageFinished(WebView view, String url) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        Intrinsics.checkParameterIsNotNull(url, "url");
        DvirReport host = task.host;
        File file = task.htmlFile;
        PageLoadCallback cb = new PageLoadCallback(this);

        // The loaded page is written to the target file once rendering is done
        host.printToPdf(view, file, cb);
    }
    
    final PageRenderTask task;

    DvirReportPageLoadClient(PageRenderTask task) {
        this.task = task;
    }
}
