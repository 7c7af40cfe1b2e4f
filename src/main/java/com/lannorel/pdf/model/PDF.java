/*
 * Holds a file path and password for one document, together with a long document value, an error
 * flag and a firstCheckPassword flag. Those three start as 0, false and false and change only
 * through their setters.
 */
package com.lannorel.pdf.model;

public class PDF {

    private String filePath;
    private boolean error;
    private String password;
    /**
     * Starts at 0 and stays there until setPdfDocument is called, so 0 means that no value has
     * been stored yet.
     */
    private long pdfDocument = 0;
    private boolean firstCheckPassword;

    public PDF(String filePath, String password) {
        this.filePath = filePath;
        this.password = password;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getPassword() {
        return password;
    }

    public long getPdfDocument() {
        return pdfDocument;
    }

    public boolean isError() {
        return error;
    }

    public boolean isFirstCheckPassword() {
        return firstCheckPassword;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFirstCheckPassword(boolean firstCheckPassword) {
        this.firstCheckPassword = firstCheckPassword;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPdfDocument(long pdfDocument) {
        this.pdfDocument = pdfDocument;
    }
}
