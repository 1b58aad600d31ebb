/*
 * Turns the outcome of printing a page to PDF into one boolean on the render task's observer: true
 * on success, false on failure or cancellation.
 */
package app.belrovan.pdf;

import kotlin.jvm.internal.Intrinsics;
import print.pdf.PdfPrint;

public final class PageLoadCallback implements PdfPrint.Callback {
    @Override
    public void onFailure(String errorMsg) {
        Intrinsics.checkParameterIsNotNull(errorMsg, "errorMsg");
        // The error message is only checked for null; it is not passed on.
        owner.task.emitter.onNext(false);
    }
    
    @Override
    public void onCancelled() {
        owner.task.emitter.onNext(false);
    }
    
    @Override
    public void onSuccess() {
        owner.task.emitter.onNext(true);
    }
    
    final DvirReportPageLoadClient owner;
    
    PageLoadCallback(DvirReportPageLoadClient client) {
        this.owner = client;
    }
}
