/*
 * Serializable description of an open document: a long instance value, a status code, a page
 * count, a path and a public list of PDFPage entries. Three nested value types describe document
 * metadata, links and bookmarks. The outer fields are set one at a time through setters. The page
 * list is final, so callers add to and clear the same list instead of replacing it. Bookmark
 * builds a tree through its own children list.
 */
package com.lannorel.pdf.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PDFDocument implements Serializable{

    /**
     * 0 until setNativeDocInstance is called.
     */
    private long nativeDocInstance = 0;
    private int Status;
    /**
     * Kept apart from nativePagesPtr.size(); nothing in this class keeps the count and the list
     * length equal.
     */
    private int pageCount;
    private String path;

    /**
     * Public and final: the reference never changes, but any caller can change what the list
     * holds. It is created empty along with each document object.
     */
    public final ArrayList<PDFPage> nativePagesPtr = new ArrayList<>();

    public long getNativeDocInstance() {
        return nativeDocInstance;
    }

    public int getPageCount() {
        return pageCount;
    }

    public String getPath() {
        return path;
    }

    public int getStatus() {
        return Status;
    }

    public void setNativeDocInstance(long nativeDocInstance) {
        this.nativeDocInstance = nativeDocInstance;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setStatus(int status) {
        Status = status;
    }

    /**
     * The fields are package-private and have no setters, so only code in this package, or code
     * that sets fields by reflection, can fill them; otherwise every getter returns null.
     */
    public static class Meta implements Serializable {

        String title;
        String author;
        String subject;
        String keywords;
        String creator;
        String producer;
        String creationDate;
        String modDate;

        public String getAuthor() {
            return author;
        }

        public String getCreationDate() {
            return creationDate;
        }

        public String getCreator() {
            return creator;
        }

        public String getKeywords() {
            return keywords;
        }

        public String getModDate() {
            return modDate;
        }

        public String getProducer() {
            return producer;
        }

        public String getSubject() {
            return subject;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Fixed once built: all three values come from the constructor and there are no setters.
     */
    public static class Link implements Serializable{

        /**
         * An Integer rather than an int, so it can be null; a caller that unboxes it to int while
         * it is null gets a NullPointerException.
         */
        private Integer destPageIdx;
        private String uri;
        private android.graphics.RectF bounds;

        public Link(android.graphics.RectF bounds, Integer destPageIdx, String uri) {
            this.bounds = bounds;
            this.destPageIdx = destPageIdx;
            this.uri = uri;
        }

        public android.graphics.RectF getBounds() {
            return bounds;
        }

        public Integer getDestPageIdx() {
            return destPageIdx;
        }

        public String getUri() {
            return uri;
        }
    }

    /**
     * Tree node. children starts as an empty list, so hasChildren is false until entries are added
     * to it or setChildren replaces it.
     */
    public static class Bookmark implements Serializable{

        private long mNativePtr;
        private String title;
        private int pageIdx;
        private float[] destInfo;
        private List<Bookmark> children = new ArrayList<>();
        private int zoomMode;

        public List<Bookmark> getChildren() {
            return children;
        }

        public float[] getDestInfo() {
            return destInfo;
        }

        public int getPageIdx() {
            return pageIdx;
        }

        public String getTitle() {
            return title;
        }

        public int getZoomMode() {
            return zoomMode;
        }

        public long getmNativePtr() {
            return mNativePtr;
        }

        /**
         * Calls isEmpty on children, so after setChildren(null) this call throws a
         * NullPointerException.
         */
        public boolean hasChildren() {
            return !children.isEmpty();
        }

        public void setChildren(List<Bookmark> children) {
            this.children = children;
        }

        public void setDestInfo(float[] destInfo) {
            this.destInfo = destInfo;
        }

        public void setPageIdx(int pageIdx) {
            this.pageIdx = pageIdx;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setZoomMode(int zoomMode) {
            this.zoomMode = zoomMode;
        }

        public void setmNativePtr(long mNativePtr) {
            this.mNativePtr = mNativePtr;
        }
    }
}
