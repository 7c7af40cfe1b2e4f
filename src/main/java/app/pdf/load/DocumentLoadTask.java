/*
 * Opens a PDF off the main thread and hands the outcome to a view that is held only weakly.
 * doInBackground loads the SDK with the license string and opens the file with the password. It
 * then turns the document's status code into an exception, or on success builds a PDFLayoutManager
 * from the view's current settings and size. onPostExecute routes the result on the main thread:
 * password failures go to loadErrorPassword and other exceptions to loadError. A null result goes
 * to loadComplete unless onCancelled has set the flag first.
 */
package app.pdf.load;

import android.os.AsyncTask;

import com.lannorel.pdf.core.pdf.PDFCoreTool;
import com.lannorel.pdf.exception.PasswordErrorException;
import com.lannorel.pdf.manager.PDFLayoutManager;
import com.lannorel.pdf.model.PDFDocument;
import com.lannorel.pdf.model.Size;
import com.lannorel.pdf.utils.tool.LogTool;
import com.lannorel.pdf.view.PDFView;

import java.lang.ref.WeakReference;

public class DocumentLoadTask extends AsyncTask<Void, Void, Exception> {

    private boolean cancelled;
    /**
     * A weak reference lets the view be collected while loading runs; once it is gone, neither
     * method reaches the view.
     */
    private WeakReference<PDFView> viewRef;
    /**
     * Set only in the status 0 branch, so it stays null when newDocument returns null or the
     * status is not 0, and loadComplete then receives null.
     */
    private PDFLayoutManager layoutManager;
    private String filePath;
    private String password;
    private String licenseKey;
    private PDFCoreTool coreTool;
    private int[] pageIndexes;
    private static final String TAG = DocumentLoadTask.class.getSimpleName();


    public DocumentLoadTask(String filePath, String password, int[] pageIndexes, PDFView view, String le) {
        this.filePath = filePath;
        this.pageIndexes = pageIndexes;
        cancelled = false;
        viewRef = new WeakReference<>(view);
        this.password = password;
        licenseKey = le;
        coreTool = PDFCoreTool.getInstance();
    }

    @Override
    protected Exception doInBackground(Void... params) {
        LogTool.d(TAG,"doInBackground: ");
        try {

            PDFView pdfView = viewRef.get();
            if (pdfView == null) {
                return new NullPointerException("pdfView为空");
            }
            if (coreTool == null) {
                return new NullPointerException("pdfView为空");
            }
            // The SDK is loaded with the license before newDocument opens the file.
            coreTool.loadSDK(licenseKey);
            PDFDocument pdf = coreTool.newDocument(filePath, password);
            LogTool.d(TAG,"doInBackground: pdf"+pdf);

            if (pdf != null) {
                // status codes: 0 success, 1 file, 2 format, 3 password, 4 handler, 5 certificate
                switch (pdf.getStatus()) {
                    case 2:
                        LogTool.d(TAG,"doInBackground: PDF_OPEN_ERROR_FORMAT");
                        return new Exception("ERROR_FORMAT");
                    case 3:
                        LogTool.d(TAG,"doInBackground: PDF_OPEN_ERROR_PASSWORD");
                        // Password failures get their own exception type because onPostExecute
                        // checks for it to call loadErrorPassword instead of loadError.
                        return new PasswordErrorException(new Throwable());
                    case 1:
                        LogTool.d(TAG,"doInBackground: PDF_OPEN_ERROR_FILE");
                        return new Exception("ERROR_FILE");
                    case 5:
                        LogTool.d(TAG,"doInBackground: PDF_OPEN_ERROR_CERT");
                        return new Exception("ERROR_CERT");
                    case 4:
                        LogTool.d(TAG,"doInBackground: PDF_OPEN_ERROR_HANDLER");
                        return new Exception("ERROR_HANDLER");
                    case 0:
                        LogTool.d(TAG,"PDF_OPEN_ERROR_SUCCESS");
                        // The layout is built from the view's fit type, scroll direction, spacing
                        // and size as they are at load time.
                        layoutManager = new PDFLayoutManager(coreTool, pdf, pdfView.getPageFitType(), viewSize(pdfView),
                                pageIndexes, pdfView.isSwipeVertical(), pdfView.getSpacingPx(),
                                pdfView.isAutoSpacingEnabled(), pdfView.isFitEachPage());
                        break;
                }
            }
        } catch (Exception e) {
            // Returning the exception rather than rethrowing it carries it to onPostExecute, which
            // passes it to loadError.
            return e;
        }
        return null;
    }

    /**
     * Marks the task as cancelled so the loaded result is not delivered.
     */
    @Override
    protected void onCancelled() {
        cancelled = true;
    }

    /**
     * Get the size of the Viewer.
     * @param pdfView a PDFView.
     * @return a Size with Viewer dimensions.
     */
    private Size viewSize(PDFView pdfView) {
        // Both values are 0 if the view has not been laid out yet.
        int width = pdfView.getWidth();
        int height = pdfView.getHeight();
        return new Size(width, height);
    }

    @Override
    protected void onPostExecute(Exception exception) {
        PDFView pdfView = viewRef.get();
        if (pdfView != null) {
            if (exception != null) {
                if (exception instanceof PasswordErrorException) {
                    pdfView.loadErrorPassword((PasswordErrorException) exception);
                    return;
                }
                pdfView.loadError(exception);
                return;
            }
            // Errors are delivered before this check, so the cancel flag only stops loadComplete.
            if (cancelled) return;

            pdfView.loadComplete(this.layoutManager);
        }
    }

}
