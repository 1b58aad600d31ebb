/*
 * Lays out Android views onto PDF pages, US Letter unless attrs says otherwise, and writes them to
 * a file. addView stacks views in a vertical page layout and starts a new page when the next view
 * would reach the footer band. saveToFile then draws every collected page with a "Page n of total"
 * footer. Because saveToFile closes the document, an instance writes one file.
 */
package app.belrovan.pdf;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.internal.DefaultConstructorMarker;

@TargetApi(Build.VERSION_CODES.KITKAT)
public final class PdfPrinter {

    public static final Companion Companion = new Companion(null);
    private final LayoutInflater inflater;
    private final Context appContext;
    private final PrintedPdfDocument pdfDocument;
    private int footerHeight;
    private final ArrayList<View> pages;
    private LinearLayout currentPage;
    private static final PrintAttributes defaultAttributes = new PrintAttributes.Builder()
            .setMediaSize(PrintAttributes.MediaSize.NA_LETTER)
            .setMinMargins(new PrintAttributes.Margins(0, 0, 0, 0))
            .build();

    public PdfPrinter(Context context, PrintAttributes attrs) {
        appContext = context.getApplicationContext();
        inflater = LayoutInflater.from(context);
        pages = new ArrayList<>();
        footerHeight = 30;
        pdfDocument = new PrintedPdfDocument(context, attrs == null ? defaultAttributes : attrs);
        // pages and pdfDocument must be set first, because createFooter reads the page count and
        // the page width.
        measureFooter();
    }

    private void renderPage(View page) {
        // Width is fixed to the page width, and height is capped at the space above the footer.
        page.measure(widthSpec(), heightSpec());
        page.layout(0, 0, page.getMeasuredWidth(), page.getMeasuredHeight());

        int pageWidth = pdfDocument.getPageWidth();
        int pageHeight = pdfDocument.getPageHeight();

        // getPages lists pages already finished, so the first page rendered gets number 1.
        int nextPageNum = pdfDocument.getPages().size() + 1;

        if (nextPageNum > 1) {
            // Later pages reuse the size of the first finished page.
            pageHeight = pdfDocument.getPages().get(0).getPageHeight();
            pageWidth = pdfDocument.getPages().get(0).getPageWidth();
        }

        PdfDocument.PageInfo info = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, nextPageNum).create();
        PdfDocument.Page pdfPage = pdfDocument.startPage(info);
        page.draw(pdfPage.getCanvas());
        // Moves to the top of the footer band: with a page height of 792 and a footer of 30, the
        // footer starts at y = 762.
        pdfPage.getCanvas().translate(0f, availableHeight());
        View footer = createFooter(nextPageNum);
        footer.draw(pdfPage.getCanvas());

        pdfDocument.finishPage(pdfPage);
    }

    private LinearLayout newPageLayout() {
        LinearLayout pageLayout = new LinearLayout(appContext);
        // Padding counts in the measured height, so an empty page already measures 10 tall.
        pageLayout.setPadding(10, 10, 10, 0);
        pageLayout.setOrientation(LinearLayout.VERTICAL);
        return pageLayout;
    }

    private int widthSpec() {
        return View.MeasureSpec.makeMeasureSpec(pdfDocument.getPageWidth(), View.MeasureSpec.EXACTLY);
    }

    private int heightSpec() {
        return View.MeasureSpec.makeMeasureSpec(availableHeight(), View.MeasureSpec.AT_MOST);
    }

    private int availableHeight() {
        // Subtract the footer margin which is reserved for adding pagination
        return pdfDocument.getPageHeight() - footerHeight;
    }

    public final void addView(View view) {
        if (currentPage == null) {
            currentPage = newPageLayout();
        }

        view.measure(widthSpec(), heightSpec());
        currentPage.measure(widthSpec(), heightSpec());

        // With 762 available, a page at 700 plus a view of 62 reaches 762 and starts a new page; a
        // view taller than a page still goes whole onto its own page.
        if (view.getMeasuredHeight() + currentPage.getMeasuredHeight() >= availableHeight()) {
            startNewPage();
        }

        currentPage.addView(view);
    }

    public final void startNewPage() {
        // Empty layouts are dropped, so two calls in a row add no blank page.
        if (currentPage != null && currentPage.getChildCount() > 0) {
            pages.add(currentPage);
        }
        currentPage = newPageLayout();
    }

    private void measureFooter() {
        View footer = createFooter(0);
        footerHeight = footer.getMeasuredHeight();
    }

    public final void saveToFile(File file) throws FileNotFoundException {
        try {
            if (currentPage != null && currentPage.getChildCount() > 0) {
                pages.add(currentPage);
            }

            if (pages.isEmpty()) {
                // With no content, nothing is written and the file is not created.
                return;
            }

            Iterator i = pages.iterator();

            while (i.hasNext()) {
                View page = (View) i.next();
                renderPage(page);
            }

            FileOutputStream output = new FileOutputStream(file);

            try {
                pdfDocument.writeTo(output);
            } finally {
                pdfDocument.close();
                output.close();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private View createFooter(int nextPage) {
        // Inflated without a parent, then measured at page width and natural height so it can be
        // drawn straight onto the canvas.
        View footer = this.inflater.inflate(R.layout.hos_pdf_footer, null);
        TextView counter = footer.findViewById(R.id.pageCounter);

        // pages.size() is the full count only once saveToFile has filled the list, so the second
        // of three pages reads "Page 2 of 3".
        counter.setText("Page " + nextPage + " of " + this.pages.size());
        footer.measure(View.MeasureSpec.makeMeasureSpec(pdfDocument.getPageWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        footer.layout(0, 0, footer.getMeasuredWidth(), footer.getMeasuredHeight());
        return footer;
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
