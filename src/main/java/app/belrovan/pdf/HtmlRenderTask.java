/*
 * Turns an HTML string into a PDF file: call loads the HTML into a new WebView, PageLoadClient
 * waits for the page, the owner prints it to destination, and PrintCallback sends a Boolean to
 * callback.
 */
package app.belrovan.pdf;

import android.webkit.WebView;

import java.io.File;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.jvm.internal.Ref;

final class HtmlRenderTask<V> implements Callable {
    final DriverDailyHtml owner;
    final File destination;
    final io.reactivex.Observer callback;
    /**
     * Read when loadHtml runs, so the latest value of element is used.
     */
    final Ref.ObjectRef html;

    @Override
    public Object call() {
        this.loadHtml();
        return Unit.INSTANCE;
    }

    public final void loadHtml() {
        WebView webView = new WebView(this.owner.getContext());
        webView.setWebViewClient(new PageLoadClient(this));
        webView.loadDataWithBaseURL(null, (String) this.html.element, "text/HTML", "UTF-8", null);
    }

    HtmlRenderTask(DriverDailyHtml owner, File destination, io.reactivex.Observer callback, Ref.ObjectRef html) {
        this.owner = owner;
        this.destination = destination;
        this.callback = callback;
        this.html = html;
    }
}
