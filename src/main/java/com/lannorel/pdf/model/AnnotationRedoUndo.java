/*
 * Records one annotation edit as a before/after snapshot of stroke points, width, opacity, color
 * and text content, together with the handler, index, list and tool state that the edit belongs
 * to. Instances are filled through the setters or the four-argument constructor. They can be
 * stored with Java serialization: the plain fields go through default serialization, and the two
 * stroke point lists are written after them as float arrays.
 */
package com.lannorel.pdf.model;

import static com.lannorel.pdf.model.annotate.AnnotationRedoUndo.fromXY;
import static com.lannorel.pdf.model.annotate.AnnotationRedoUndo.toXY;

import android.graphics.PointF;

import com.lannorel.pdf.tools.task.annotation.AnnotationTaskTool;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

public class AnnotationRedoUndo implements Serializable {

    /**
     * The class only stores and returns this long; it never reads or interprets it.
     */
    private long annotationHandler;
    private int index;
    private long currentAnnotationList;
    /**
     * Written by defaultWriteObject, so a non-null value must be Serializable or writing throws
     * NotSerializableException.
     */
    private AnnotationTaskTool.State state;

    // PointF 不可序列化，笔画的点由 writeObject/readObject 按 x、y 写出和读回
    private transient List<List<PointF>> annotationPointsBefore;
    /**
     * Transient like the Before list, so default serialization skips it and only writeObject and
     * readObject carry it.
     */
    private transient List<List<PointF>> annotationPointsAfter;
    /**
     * Each property is kept as a Before/After pair, so one record describes the edit in both
     * directions.
     */
    private float widthBefore;
    private float widthAfter;
    private float opacityBefore;
    private float opacityAfter;
    private int colorBefore;
    private int colorAfter;
    private String contentBefore;
    private String contentAfter;

    /**
     * Leaves every field at its default: zero for numbers, and null for state, point lists and
     * contents.
     */
    public AnnotationRedoUndo() {
    }

    public long getAnnotationHandler() {
        return annotationHandler;
    }

    public List<List<PointF>> getAnnotationPointsAfter() {
        return annotationPointsAfter;
    }

    public List<List<PointF>> getAnnotationPointsBefore() {
        return annotationPointsBefore;
    }

    public int getColorAfter() {
        return colorAfter;
    }

    public int getColorBefore() {
        return colorBefore;
    }

    public String getContentAfter() {
        return contentAfter;
    }

    public String getContentBefore() {
        return contentBefore;
    }

    public long getCurrentAnnotationList() {
        return currentAnnotationList;
    }

    public int getIndex() {
        return index;
    }

    public float getOpacityAfter() {
        return opacityAfter;
    }

    public float getOpacityBefore() {
        return opacityBefore;
    }

    public AnnotationTaskTool.State getState() {
        return state;
    }

    public float getWidthAfter() {
        return widthAfter;
    }

    public float getWidthBefore() {
        return widthBefore;
    }

    public void setAnnotationHandler(long annotationHandler) {
        this.annotationHandler = annotationHandler;
    }

    public void setAnnotationPointsAfter(List<List<PointF>> annotationPointsAfter) {
        this.annotationPointsAfter = annotationPointsAfter;
    }

    public void setAnnotationPointsBefore(List<List<PointF>> annotationPointsBefore) {
        this.annotationPointsBefore = annotationPointsBefore;
    }

    public void setColorAfter(int colorAfter) {
        this.colorAfter = colorAfter;
    }

    public void setColorBefore(int colorBefore) {
        this.colorBefore = colorBefore;
    }

    public void setContentAfter(String contentAfter) {
        this.contentAfter = contentAfter;
    }

    public void setContentBefore(String contentBefore) {
        this.contentBefore = contentBefore;
    }

    public void setCurrentAnnotationList(long currentAnnotationList) {
        this.currentAnnotationList = currentAnnotationList;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setOpacityAfter(float opacityAfter) {
        this.opacityAfter = opacityAfter;
    }

    public void setOpacityBefore(float opacityBefore) {
        this.opacityBefore = opacityBefore;
    }

    public void setState(AnnotationTaskTool.State state) {
        this.state = state;
    }

    public void setWidthAfter(float widthAfter) {
        this.widthAfter = widthAfter;
    }

    public void setWidthBefore(float widthBefore) {
        this.widthBefore = widthBefore;
    }

    /**
     * Sets only the identifying fields; the before/after values stay at their defaults until the
     * setters fill them.
     */
    public AnnotationRedoUndo(long annotationHandler, int index, long currentAnnotationList, AnnotationTaskTool.State state) {
        this.annotationHandler = annotationHandler;
        this.index = index;
        this.currentAnnotationList = currentAnnotationList;
        this.state = state;
    }

    /**
     * defaultWriteObject must come first so the plain fields sit at the head of the stream. Before
     * is written ahead of After, and readObject depends on this order; swapping either side would
     * exchange the two lists on reading.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(toXY(annotationPointsBefore));
        out.writeObject(toXY(annotationPointsAfter));
    }

    /**
     * Reads in exactly the order writeObject wrote. The casts throw ClassCastException if the next
     * stream object is not a float[][].
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        annotationPointsBefore = fromXY((float[][]) in.readObject());
        annotationPointsAfter = fromXY((float[][]) in.readObject());
    }
}
