package standin.pdfsdk;

import com.lannorel.pdf.core.document.PDFDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native side of com.lannorel.pdf.core.document.PDFDocument (libpdfsdk): adding a
 * standard 14 font or a device (folder) font to a document gives the font handle text is written with.
 */
@Implements(PDFDocument.class)
public class ShadowPDFDocument {

    @Implementation
    protected long addStdFont(long doc, String stdName, int charset) {
        return Sdk.get(doc, Sdk.Doc.class) == null ? 0 : Sdk.id(Sdk.stdFont(stdName));
    }

    /** A folder font (from the font enumerator) for the document; the third argument is the charset it is used for. */
    @Implementation
    protected long addFolderFont(long doc, long font, int charset) {
        Sdk.Font f = Sdk.get(font, Sdk.Font.class);
        if (Sdk.get(doc, Sdk.Doc.class) == null || f == null || f.path == null) return 0;
        if (f.charsets.contains(charset)) f.charset = charset;
        return font;
    }
}
