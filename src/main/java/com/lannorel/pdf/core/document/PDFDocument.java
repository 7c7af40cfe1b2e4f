/*
 * Declares document-level native calls from pdfsdk for setting, checking and removing security,
 * reading permissions and adding fonts to a document, all on one lazily created instance. The int
 * constants give names to permission bits, cipher choices and PDF text encodings that callers can
 * pass to these calls or compare with their results.
 */
package com.lannorel.pdf.core.document;

public class PDFDocument {

    private PDFDocument() {}

    private static class PDFDocumentHolder {
        public static final PDFDocument INSTANCE = new PDFDocument();
    }


    /**
     * Each PER_ value is a single bit from 0x0001 to 0x0080, so several can be combined with
     * bitwise OR into one mask.
     */
    public static final int PER_PRINT_LOW = 0x0001;
    public static final int PER_PRINT_HIGHT = 0x0002;
    public static final int PER_PAGES_INSERT_DELET_ROTATE = 0x0004;
    public static final int PER_PAGES_EXTRACT = 0x0008;
    public static final int PER_MODIFY_FILLFORM_SIGN = 0x0010;
    public static final int PER_MODIFY_COMMENT_FILLFORM_SIGN = 0x0020;
    public static final int PER_CONTENT_COPY = 0x0040;
    public static final int PER_CONTENT_ACCESS = 0x0080;
    public static final long PSL_NO_PERMISSION = 0xFFFFF0C0L;
    public static final long PSL_ALL_PERMISSION = 0xFFFFFFFCL;

    /**
     * Single bits at positions 2 to 5 and 8 to 11, so for example USER_PERM_FILL_FORM is 1 << 8,
     * which is 256; bits 0, 1, 6 and 7 have no name here.
     */
    public static final int USER_PERM_PRINT = 1 << 2;
    public static final int USER_PERM_MODIFY = 1 << 3;
    public static final int USER_PERM_EXTRACT = 1 << 4;
    public static final int USER_PERM_ANNOT_FORM = 1 << 5;
    public static final int USER_PERM_FILL_FORM = 1 << 8;
    public static final int USER_PERM_EXTRACT_ACCESS = 1 << 9;
    public static final int USER_PERM_ASSEMBLE = 1 << 10;
    public static final int USER_PERM_PRINT_HIGH = 1 << 11;

    /**
     * Cipher selectors numbered 0 to 3.
     */
    public static final int ENCRYPT_CIPHER_NONE = 0;
    public static final int ENCRYPT_CIPHER_RC4 = 1;
    public static final int ENCRYPT_CIPHER_AES = 2;
    public static final int ENCRYPT_CIPHER_AES2 = 3;

    public static final int PDF_ENCODING_WINANSI = 1;
    public static final int PDF_ENCODING_MACROMAN = 2;

    /**
     * Encoding codes run from 0 to 9, each value used once.
     */
    public static final int PDF_ENCODING_BUILTIN = 0;

    /* 8-bit PDF standard encodings. */
    public static final int PDF_ENCODING_MACEXPERT = 3;
    public static final int PDF_ENCODING_STANDARD = 4;
    public static final int PDF_ENCODING_ADOBE_SYMBOL = 5;
    public static final int PDF_ENCODING_ZAPFDINGBATS = 6;
    public static final int PDF_ENCODING_PDFDOC = 7;
    public static final int PDF_ENCODING_MS_SYMBOL = 8;
    /* Any 16-bit encoding. */
    public static final int PDF_ENCODING_UNICODE = 9;


    static {
        System.loadLibrary("pdfsdk");
    }


    /**
     * Returns the single PDFDocument held by PDFDocumentHolder, which is created on the first
     * call.
     */
    public static PDFDocument getPageObjectInstance() {
        return PDFDocumentHolder.INSTANCE;
    }


    public native int setSecurity(long doc, int encryptMode, String userPass, String ownerPass, int permission, int keyLen, int cipher);

    public native int checkPasswordDocument(long doc, String password, int passType, int encoding);

    public native int getPermission(long doc);

    public native int isPDFOwner(long doc);

    public native long addFolderFont(long handle, long font, int bNew);

    public native long addFontByFaceName(long handle, String face_name, int bold, int italic);

    public native long addStdFont(long handle, String stdName, int charSet);

    public native int removeSecurity(long doc);

}
