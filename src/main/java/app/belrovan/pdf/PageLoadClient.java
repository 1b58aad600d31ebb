/*
 * WebViewClient that keeps URL loading inside the WebView and, once the page finishes, hands the
 * view to the task's owner for PDF printing.
 */
package app.belrovan.pdf;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class PageLoadClient extends WebViewClient {
    final HtmlRenderTask printTask;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load the URL itself.
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        this.printTask.owner.printToPdf(view, this.printTask.destination, new PrintCallback(this));
    }

    PageLoadClient(HtmlRenderTask printTask) {
        this.printTask = printTask;
    }
}
