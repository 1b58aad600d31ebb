/*
 * Renders a string of HTML to PDF. call creates a WebView, attaches a DvirReportPageLoadClient
 * that reads this task's host, htmlFile and emitter, and loads the HTML. The printed result
 * reaches the emitter later, not through call's return value.
 */
package app.belrovan.pdf;

import android.content.Context;
import android.webkit.WebView;

import java.io.File;
import java.util.concurrent.Callable;

import io.reactivex.Observer;
import kotlin.Unit;

final class PageRenderTask<V> implements Callable {
    
    public final void renderHtml() {
        DvirReportPageLoadClient pl;
        WebView view;
        Context ctx;
        
        ctx = this.host.getContext();
        view = new WebView(ctx);
        pl = new DvirReportPageLoadClient(this);
        view.setWebViewClient(pl);
        // Printing starts only when DvirReportPageLoadClient sees this load finish.
        view.loadDataWithBaseURL(null, this.html, "text/HTML", "UTF-8",
                null);
    }
    
    final DvirReport host;
    
    final File htmlFile;
    
    /**
     * Receives true or false from PageLoadCallback once printing ends.
     */
    final Observer emitter;
    
    final String html;

    
    PageRenderTask(DvirReport host, File htmlFile, Observer emitter, String html) {
        this.host = host;
        this.htmlFile = htmlFile;
        this.emitter = emitter;
        this.html = html;
    }
    
    @Override
    public Object call() {
        // Kotlin Unit is returned only so the Callable has a value.
        this.renderHtml();
        return Unit.INSTANCE;
    }
}
