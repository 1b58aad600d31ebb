/*
 * Turns PdfPrint's outcome into one Boolean for the task's observer: true on success, false on
 * failure or cancellation, with the error message dropped.
 */
package app.belrovan.pdf;

import print.pdf.PdfPrint;

public final class PrintCallback implements PdfPrint.Callback {
    final PageLoadClient webClient;

    @Override
    public void onSuccess() {
        boolean success = true;
        Boolean result = success;
        // None of the three methods calls onComplete or onError on the observer.
        webClient.printTask.callback.onNext(result);
    }

    @Override
    public void onFailure(String errorMsg) {
        boolean success = false;
        Boolean result = success;
        webClient.printTask.callback.onNext(result);
    }

    @Override
    public void onCancelled() {
        boolean success = false;
        Boolean result = success;
        webClient.printTask.callback.onNext(result);
    }

    PrintCallback(PageLoadClient webClient) {
        this.webClient = webClient;
    }
}
