/*
 * Serializable per-page state. It holds long values for the page, its annotation list, its page
 * text and a logical-structure analyser. Editor data is an editorCount plus two lists, and marks
 * is a list of annotations. Long values start at 0, editorCount starts at -1, and all lists stay
 * null until set.
 */
package com.lannorel.pdf.model;

import java.io.Serializable;
import java.util.List;

public class PDFPage implements Serializable {

    /**
     * Public field with no accessor, so callers read and write it directly.
     */
    public long nativePagesPtr = 0;

    private long annotationList = 0;
    private long pageText = 0;

    // Content editor
    private int editorCount = -1;
    /**
     * editorCount starts at -1, which differs from a count of 0. editorPara and editorRectF are
     * separate lists, and nothing here keeps their sizes equal to each other or to editorCount.
     */
    private List<Long> editorPara;
    private List<float[]> editorRectF;

    // Analytical structure
    private long logicalStructAnalyser = 0;
    /**
     * Kept apart from logicalStructAnalyser; setting one does not change the other.
     */
    private boolean logicalStructAnalysed = false;

    //标注集合
    private List<com.lannorel.pdf.model.annotate.PDFAnno> marks;

    public long getAnnotationList() {
        return annotationList;
    }

    public int getEditorCount() {
        return editorCount;
    }

    public List<Long> getEditorPara() {
        return editorPara;
    }

    public List<float[]> getEditorRectF() {
        return editorRectF;
    }

    public long getLogicalStructAnalyser() {
        return logicalStructAnalyser;
    }

    /**
     * The marks are the PDFAnno from the annotate subpackage, not com.lannorel.pdf.model.PDFAnno,
     * which is why the full name is written out.
     */
    public List<com.lannorel.pdf.model.annotate.PDFAnno> getMarks() {
        return marks;
    }

    public long getPageText() {
        return pageText;
    }

    public boolean isLogicalStructAnalysed() {
        return logicalStructAnalysed;
    }

    public void setAnnotationList(long annotationList) {
        this.annotationList = annotationList;
    }

    public void setEditorCount(int editorCount) {
        this.editorCount = editorCount;
    }

    public void setEditorPara(List<Long> editorPara) {
        this.editorPara = editorPara;
    }

    public void setEditorRectF(List<float[]> editorRectF) {
        this.editorRectF = editorRectF;
    }

    public void setLogicalStructAnalysed(boolean logicalStructAnalysed) {
        this.logicalStructAnalysed = logicalStructAnalysed;
    }

    public void setLogicalStructAnalyser(long logicalStructAnalyser) {
        this.logicalStructAnalyser = logicalStructAnalyser;
    }

    public void setMarks(List<com.lannorel.pdf.model.annotate.PDFAnno> marks) {
        this.marks = marks;
    }

    public void setPageText(long pageText) {
        this.pageText = pageText;
    }
}
