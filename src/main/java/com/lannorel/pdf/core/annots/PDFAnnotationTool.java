/*
 * Wraps the native annotation calls of PDFAnnotation behind one lazily created shared instance,
 * and every method except getInstance runs while holding the ObjectLock.class monitor. Page and
 * annotation handles are plain long values, and 0 means none. Each method checks its handles first
 * and, on 0, returns a neutral value (0, false, an empty string or list, -1, Color.WHITE or an
 * empty RectF) without calling native code. Most setters that change what is drawn end with
 * generateAppearance, so the stored appearance follows the new properties. Ink paths move between
 * Java and native code as flat float arrays of interleaved x,y values, one array per stroke
 * segment.
 */
package com.lannorel.pdf.core.annots;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import com.lannorel.pdf.core.ObjectLock;
import com.lannorel.pdf.core.pdf.PDFCoreTool;
import com.lannorel.pdf.model.annotate.PDFAnno;
import com.lannorel.pdf.utils.Util;
import com.lannorel.pdf.utils.tool.LogTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类负责annotation相关操作
 */
public class PDFAnnotationTool {
    /**
     * Private, so the only instance is the one the holder class builds.
     */
    private PDFAnnotationTool() {

    }

    /**
     * The JVM initialises this holder on the first getInstance call, so the instance is created
     * lazily and exactly once without any extra locking.
     */
    private static class PDFAnnotationToolHolder {
        public static final PDFAnnotationTool INSTANCE = new PDFAnnotationTool();
    }

    public static PDFAnnotationTool getInstance() {
        return PDFAnnotationToolHolder.INSTANCE;
    }

    /**
     * Native bridge that most methods forward to, fetched once when this singleton is built; a few
     * methods call PDFAnnotation.getInstance() directly instead.
     */
    private final PDFAnnotation pdfAnnotation = PDFAnnotation.getInstance();

    /**
     * 添加批注
     *
     * @param SubType    批注类型
     * @param pageHandel 页面句柄
     *
     * @return 生成的批注的句柄
     */
    public long addAnnotation(long pageHandel, int SubType) {
        // Taking ObjectLock.class serialises this call with every other method here, since all of
        // them lock the same class object.
        synchronized (ObjectLock.class) {
            if (pageHandel == 0) {
                return 0;
            }
            // The returned native handle is what callers pass to the setters below.
            return PDFAnnotation.getInstance().addAnnotation(pageHandel, SubType);
        }
    }

    /**
     * A zero page or annotation handle yields 0 without a native call.
     */
    public int getAnnotationIndex(long pageHandel, long annotationHandler) {
        synchronized (ObjectLock.class) {
            if (pageHandel == 0 || annotationHandler == 0) {
                return 0;
            }
            return pdfAnnotation.getAnnotationIndex(pageHandel, annotationHandler);
        }
    }

    /**
     * 根据已有批注句柄在页面上添加批注并生成外观
     *
     * @param pageHandle     一般使用pdfcore 通过page 页码 返回的
     * @param annotSubType   批注类型
     * @param viewAnnotation 用来创建Android view的时的的Annotation
     *
     * @return 新批注的句柄
     */
    public long addAnnotationByHandler(long pageHandle, int annotSubType, long viewAnnotation) {
        synchronized (ObjectLock.class) {
            if (pageHandle == 0 || viewAnnotation == 0) {
                return 0;
            }
            // The appearance is generated straight away, so the new annotation can be drawn
            // without a separate call.
            long tempHandler = PDFAnnotation.getInstance().AddAnnotationByHandler(pageHandle, annotSubType, viewAnnotation);
            pdfAnnotation.generateAppearance(tempHandler);
            return tempHandler;
        }
    }

    /**
     * 向墨迹批注追加一段路径点并重新生成外观
     *
     * @param annotHandler 批注句柄
     * @param points       点坐标数组(x,y交替)
     * @param pointCount   点的数量
     */
    public void addMorePathInfo(long annotHandler, float[] points, int pointCount) {
        synchronized (ObjectLock.class) {
            if (annotHandler == 0 || points == null) {
                return;
            }
            // pointCount counts points, not floats, so points must hold at least 2 * pointCount
            // values; for example, 3 points need 6 floats.
            pdfAnnotation.appendInkPoints(annotHandler, points, pointCount);
            pdfAnnotation.generateAppearance(annotHandler);
        }
    }


    /**
     * 添加中空型批注,目前添加非文本类
     *
     * @param insant mupdf创建的批注,添加完成后保存到pdf使用PDFDocument.saveToFile 或者PDFDocument.saveAsFile方法进行保存
     */
    public void setAnnotationCommonInfo(PDFAnno insant) {
        synchronized (ObjectLock.class) {
            if (insant == null) {
                return;
            }
            // The native handle carried by the model object; without it nothing can be written, so
            // the method stops here.
            long annot = insant.getAnnotationInstance();
            if (annot == 0) {
                return;
            }
            pdfAnnotation.setAnnotationName(annot, insant.getAnnotationName());
            pdfAnnotation.setAuthor(annot, insant.getAuthor());
            // The editing methods below pass 1 as the third argument along with the current time;
            // here the model supplies both values.
            pdfAnnotation.setDate(annot, insant.getDate(), insant.getCreateOrModify());
            // The values from getColorB, getColorG and getColorR are passed to makeRGBColor in
            // that order. setAnnotationColor, setTextAnnotationInfo and setAnnotationPencilInfo
            // repeat the same order, so a change here must be made in all of them and checked
            // against getAnnotationColor, which reads R, G, B.
            int color = insant.getColor();
            int a = Util.getColorR(color);
            int r = Util.getColorB(color);
            int b = Util.getColorG(color);

            // The same fixed flag value is written by every model-based setter here.
            pdfAnnotation.setAnnotationFlags(annot, 0x00000004);
            pdfAnnotation.setColor(annot, Util.makeRGBColor(r, b, a));
            // Points arrive flat and interleaved, and the subtype tells the native side how to
            // read them.
            pdfAnnotation.setPoints(annot, insant.getPoints(), insant.getPointsCount(), insant.getSubType());
            pdfAnnotation.setAnnotationSubType(annot, insant.getSubType());
            // Border width 2 and line-end style 1 are fixed for this kind; setAnnotationPencilInfo
            // takes the width from the model and uses line style 2 instead.
            pdfAnnotation.setBorderWidth(annot, 2);
            pdfAnnotation.setBorderStyle(annot, 1);
            pdfAnnotation.setOpacity(annot, insant.getAlpha());
            pdfAnnotation.setAnnotateID(annot, insant.getAnnotationId());
            // Private key "id" gets the current time in milliseconds, so each call overwrites it
            // with a fresh value, separate from the annotation ID set just before.
            pdfAnnotation.setPrivateData(annot, "id", String.valueOf(System.currentTimeMillis()));
            pdfAnnotation.setLineEndingStyle(annot, 1);
            pdfAnnotation.setLineStartingStyle(annot, 1);

            // The appearance is regenerated last, after every property is in place, so it reflects
            // all of them.
            pdfAnnotation.generateAppearance(annot);
        }
    }

    /**
     * 设置文本批注信息
     *
     * @param insant mupdf 创建的批注,添加完成后保存到pdf使用PDFDocument.saveToFile 或者PDFDocument.saveAsFile方法进行保存
     */
    public void setTextAnnotationInfo(PDFAnno insant) {
        synchronized (ObjectLock.class) {
            if (insant == null) {
                return;
            }
            long annot = insant.getAnnotationInstance();

            if (annot == 0) {
                return;
            }

            pdfAnnotation.setAnnotationName(annot, insant.getAnnotationName());
            pdfAnnotation.setAuthor(annot, insant.getAuthor());
            pdfAnnotation.setDate(annot, insant.getDate(), insant.getCreateOrModify());

            int color = insant.getColor();
            int a = Util.getColorR(color);
            int r = Util.getColorB(color);
            int b = Util.getColorG(color);

            pdfAnnotation.setAnnotationFlags(annot, 0x00000004);
            pdfAnnotation.setColor(annot, Util.makeRGBColor(r, b, a));
            // Only this model setter also writes a fill color, passed exactly as the model holds
            // it without the channel reordering used for the stroke color.
            pdfAnnotation.setFillColor(annot, insant.getFillColor());

            pdfAnnotation.setPoints(annot, insant.getPoints(), insant.getPointsCount(), insant.getSubType());

            pdfAnnotation.setAnnotationSubType(annot, insant.getSubType());
            pdfAnnotation.setBorderWidth(annot, 1);
            pdfAnnotation.setBorderStyle(annot, 1);
            // Opacity is fixed at 1 here, so the model's alpha is not read, and the border width
            // is 1 rather than 2.
            pdfAnnotation.setOpacity(annot, 1);
            pdfAnnotation.setAnnotationSubType(annot, insant.getSubType());
            pdfAnnotation.setAnnotateID(annot, insant.getAnnotationId());

            pdfAnnotation.setPrivateData(annot, "id", String.valueOf(System.currentTimeMillis()));

            // Line start and end style 0, where the shape and pencil setters use 1 and 2.
            pdfAnnotation.setLineEndingStyle(annot, 0);
            pdfAnnotation.setLineStartingStyle(annot, 0);

            pdfAnnotation.generateAppearance(annot);
        }
    }


    /**
     * 设置批注的颜色
     *
     * @param annotHandler 批注句柄
     * @param color        色值
     */
    public void setAnnotationColor(long annotHandler, int color) {
        synchronized (ObjectLock.class) {
            if (annotHandler == 0) {
                return;
            }
            // Uses the same channel order as setAnnotationCommonInfo, then stamps the modification
            // date with flag 1 before regenerating the appearance.
            int a = Util.getColorR(color);
            int r = Util.getColorB(color);
            int b = Util.getColorG(color);
            pdfAnnotation.setColor(annotHandler, Util.makeRGBColor(r, b, a));
            pdfAnnotation.setDate(annotHandler, Util.getTimePDFAnnotation(), 1);
            pdfAnnotation.generateAppearance(annotHandler);
        }
    }

    /**
     * 设置文本批注content信息
     *
     * @param annotHandler  批注句柄
     * @param contentsValue 设置批注的文本内容
     */
    public void setAnnotationContents(long annotHandler, String contentsValue) {
        synchronized (ObjectLock.class) {
            if (annotHandler == 0) {
                return;
            }
            // Only a real change of text marks private key "update" as "1", so setting the same
            // text again leaves that mark as it was. The nested setAnnotationPrivateData call
            // re-enters the monitor already held, which Java allows because the lock is reentrant.
            String contents = pdfAnnotation.getContents(annotHandler);
            if (!contents.equals(contentsValue)) {
                setAnnotationPrivateData(annotHandler, "update", "1");
            }
            pdfAnnotation.setContents(annotHandler, contentsValue, 0);
            pdfAnnotation.setDate(annotHandler, Util.getTimePDFAnnotation(), 1);
            pdfAnnotation.generateAppearance(annotHandler);
        }
    }

    /**
     * 设置画笔笔迹path点
     *
     * @param path 多段笔迹路径,每段为一组点
     */
    public void setPencilAnnotationPoints(long annotHandler, List<List<PointF>> path) {
        // Unlike addMorePathInfo, this does not regenerate the appearance;
        // generateAppearanceAnnotation does that afterwards.
        synchronized (ObjectLock.class) {
            if (annotHandler == 0) {
                return;
            }
            // A null or empty path leaves the stored points untouched.
            if (path != null && path.size() > 0) {
                for (int i = 0; i < path.size(); i++) {
                    List<PointF> subPath = path.get(i);
                    // Each segment becomes one flat array; for example, [(1,2),(3,4)] becomes
                    // {1,2,3,4} with a count of 2.
                    float[] arrays = new float[subPath.size() * 2];
                    for (int j = 0; j < subPath.size(); j++) {
                        arrays[j + j] = subPath.get(j).x;
                        arrays[j + j + 1] = subPath.get(j).y;
                    }
                    // Order matters: setPoints must run for the first segment, so that the
                    // appendInkPoints calls that follow add to the path started here.
                    if (i == 0) {//第一段用setPoints设置,后续段追加
                        pdfAnnotation.setPoints(annotHandler, arrays, subPath.size(), 0);
                    } else {
                        pdfAnnotation.appendInkPoints(annotHandler, arrays, subPath.size());
                    }
                }
            }
        }
    }

    /**
     * 获取画笔笔迹path点
     *
     * @param annotationHandler 批注句柄
     */
    public List<List<PointF>> getPencilAnnotationPoints(long annotationHandler) {
        synchronized (ObjectLock.class) {
            List<List<PointF>> result = new ArrayList<>();
            if (annotationHandler == 0) {
                return result;
            }
            // Gets the segment count, then each segment's point count, allocates 2 * count floats
            // and lets native code fill them. For example, segments of 3 and 1 points give lists
            // of 3 and 1 PointF.
            int segCount = pdfAnnotation.countInkPointsSegment(annotationHandler);
            for (int i = 0; i < segCount; i++) {
                int segPointCount = pdfAnnotation.countInkSegPoints(annotationHandler, i);
                float[] segList = new float[segPointCount * 2];
                // The length passed is in floats, not points.
                pdfAnnotation.GetInkPointsSegment(annotationHandler, i, segList, segList.length);
                List<PointF> subResult = new ArrayList<>();
                for (int j = 0; j < segPointCount; j++) {
                    subResult.add(new PointF(segList[j + j], segList[j + j + 1]));
                }
                result.add(subResult);
            }
            return result;
        }
    }

    /**
     * 设置画笔笔迹path点
     */
    public void setPencilAnnotationPointsDouble(long annotHandler, List<List<List<Double>>> path) {
        // Same flow as setPencilAnnotationPoints, but each point is a list whose items 0 and 1 are
        // x and y. Extra items are not read, and a list shorter than 2 throws
        // IndexOutOfBoundsException.
        synchronized (ObjectLock.class) {
            if (annotHandler == 0) {
                return;
            }
            if (path != null && path.size() > 0) {
                for (int i = 0; i < path.size(); i++) {
                    List<List<Double>> subPath = path.get(i);
                    float[] arrays = new float[subPath.size() * 2];
                    for (int j = 0; j < subPath.size(); j++) {

                        // Doubles are narrowed to float, so any precision beyond float is lost on
                        // the way in.
                        arrays[j + j] = subPath.get(j).get(0).floatValue();
                        arrays[j + j + 1] = subPath.get(j).get(1).floatValue();

                    }
                    if (i == 0) {//第一段用setPoints设置,后续段追加
                        pdfAnnotation.setPoints(annotHandler, arrays, subPath.size(), 0);
                    } else {
                        pdfAnnotation.appendInkPoints(annotHandler, arrays, subPath.size());
                    }
                }
            }
        }
    }

    /**
     * 获取画笔笔迹path点
     */
    public List<List<List<Double>>> getPencilAnnotationPointsDouble(long annotationHandler) {
        // Inverse of setPencilAnnotationPointsDouble: each point comes back as a two-item list [x,
        // y] widened from the native floats.
        synchronized (ObjectLock.class) {
            List<List<List<Double>>> result = new ArrayList<>();
            if (annotationHandler == 0) {
                return result;
            }
            int segCount = pdfAnnotation.countInkPointsSegment(annotationHandler);
            for (int i = 0; i < segCount; i++) {
                int segPointCount = pdfAnnotation.countInkSegPoints(annotationHandler, i);
                float[] segList = new float[segPointCount * 2];
                pdfAnnotation.GetInkPointsSegment(annotationHandler, i, segList, segList.length);
                List<List<Double>> subResult = new ArrayList<>();
                for (int j = 0; j < segPointCount; j++) {
                    List<Double> inforList = new ArrayList<>();
                    inforList.add(Double.valueOf(segList[j + j]));
                    inforList.add(Double.valueOf(segList[j + j + 1]));
                    subResult.add(inforList);
                }
                result.add(subResult);
            }
            return result;
        }
    }

    /**
     * 获取文本批注content
     *
     * @param annotHandler 批注句柄
     */
    public String getAnnotationContent(long annotHandler) {
        synchronized (ObjectLock.class) {
            if (annotHandler == 0) {
                return "";
            }
            return pdfAnnotation.getContents(annotHandler);
        }
    }

    /**
     * 获取文本批注的content
     *
     * @param annotHandler 批注句柄
     */
    public String getAnnotationContentNoPopup(long annotHandler) {
        // Reads the annotation's own contents exactly as getAnnotationContent does; the log line
        // is the only difference.
        synchronized (ObjectLock.class) {
            if (annotHandler == 0) {
                return "";
            }
            LogTool.d("能够获取到popup");
            return pdfAnnotation.getContents(annotHandler);
        }
    }

    /**
     * 获取文本批注的popup的content
     *
     * @param annotHandler 批注句柄
     */
    public String getAnnotationContentPopup(long annotHandler) {
        synchronized (ObjectLock.class) {
            if (annotHandler == 0) {
                return "";
            }
            // The popup is looked up first and its own contents are returned; a popup handle of 0
            // gives "".
            long annotationPopup = pdfAnnotation.getPopup(annotHandler);
            if (annotationPopup != 0) {
                LogTool.d("能够获取到popup");
                return pdfAnnotation.getContents(annotationPopup);
            }
            return "";
        }
    }

    /**
     * 获取批注的popup句柄
     *
     * @param annotHandler 批注句柄
     */
    public long getAnnotationPopup(long annotHandler) {
        synchronized (ObjectLock.class) {
            if (annotHandler == 0) {
                return 0;
            }
            return pdfAnnotation.getPopup(annotHandler);
        }
    }

    /**
     * 获取批注的color
     *
     * @param annotHandle 批注的句柄
     */
    public int getAnnotationColor(long annotHandle) {
        // A zero handle gives Color.WHITE, not 0.
        synchronized (ObjectLock.class) {
            if (annotHandle == 0) {
                return Color.WHITE;
            }
            // Channels are read as R, G, B and rebuilt with Color.rgb, so the result always has
            // alpha 255 whatever the stored opacity; opacity is read separately through
            // getAnnotationOpacity.
            int color = pdfAnnotation.getColor(annotHandle);
            int a = Util.getColorR(color);
            int r = Util.getColorG(color);
            int b = Util.getColorB(color);

            LogTool.d("颜色", a + " " + r + " " + b);
            return Color.rgb(a, r, b);
        }
    }

    /**
     * Forwards the icon parameters unchanged. fixedPointX is a float but fixedPointY is an int, so
     * the caller must round a fractional y.
     */
    public void setAnnotationIconParam(long annotationHandle, int iconType, float linepower, float fixedPointX, int fixedPointY) {
        synchronized (ObjectLock.class) {
            if (annotationHandle == 0) {
                return;
            }
            pdfAnnotation.setFixedIconParams(annotationHandle, iconType, linepower, fixedPointX, fixedPointY);
        }
    }

    /**
     * 设置批注的宽度
     *
     * @param annotHandler 批注句柄
     * @param width        宽度
     */
    public void setAnnotationWidth(long annotHandler, float width) {
        synchronized (ObjectLock.class) {
            if (annotHandler == 0) {
                return;
            }
            // Width is rounded half up to an int before it is stored; for example, 2.4 becomes 2,
            // 2.5 becomes 3 and 0.4 becomes 0.
            pdfAnnotation.setBorderWidth(annotHandler, (int) (width + 0.5f));
            pdfAnnotation.setDate(annotHandler, Util.getTimePDFAnnotation(), 1);
            pdfAnnotation.generateAppearance(annotHandler);
        }
    }

    /**
     * 获取批注的宽度
     *
     * @param annotHandler 批注句柄
     */
    public int getAnnotationWidth(long annotHandler) {
        synchronized (ObjectLock.class) {
            if (annotHandler == 0) {
                // -1 signals a zero handle.
                return -1;
            }
            return pdfAnnotation.getBorderWidth(annotHandler);
        }
    }

    /**
     * 设置批注的透明度
     *
     * @param annotHandler 批注句柄
     * @param alpha        透明度
     */
    public void setAnnotationAlpha(long annotHandler, float alpha, boolean updateDate) {
        synchronized (ObjectLock.class) {
            if (annotHandler == 0) {
                return;
            }
            // With updateDate false, opacity changes without touching the modification date; the
            // appearance is regenerated either way.
            pdfAnnotation.setOpacity(annotHandler, alpha);
            if (updateDate) {
                pdfAnnotation.setDate(annotHandler, Util.getTimePDFAnnotation(), 1);
            }
            pdfAnnotation.generateAppearance(annotHandler);
        }
    }


    /**
     * 获取批注的透明度
     *
     * @param annotHandler 批注句柄
     */
    public float getAnnotationOpacity(long annotHandler) {
        synchronized (ObjectLock.class) {
            if (annotHandler == 0) {
                // -1 signals a zero handle.
                return -1;
            }
            return pdfAnnotation.getOpacity(annotHandler);
        }
    }

    /**
     * 获取批注自定义数据
     *
     * @param annotHandler 批注句柄
     */
    public String getAnnotationPrivateData(long annotHandler, String key) {
        synchronized (ObjectLock.class) {
            if (annotHandler == 0) {
                return "";
            }
            // A null or empty value is turned into "", so callers can compare the result without
            // null checks.
            String privateData = pdfAnnotation.getPrivateData(annotHandler, key);
            if (TextUtils.isEmpty(privateData)) {
                privateData = "";
            }
            return privateData;
        }
    }

    /**
     * Writes private data only, with no date stamp and no appearance regeneration.
     */
    public void setAnnotationPrivateData(long annotHandler, String key, String value) {
        synchronized (ObjectLock.class) {
            if (annotHandler == 0) {
                return;
            }
            pdfAnnotation.setPrivateData(annotHandler, key, value);
        }
    }

    /**
     * 获取批注自定义ID
     *
     * @param annotHandler 批注
     */
    public String getAnnotationID(long annotHandler) {
        synchronized (ObjectLock.class) {
            if (annotHandler == 0) {
                return "";
            }
            // As with private data, a null or empty ID is turned into "".
            String annotationID = pdfAnnotation.getAnnotateID(annotHandler);
            if (TextUtils.isEmpty(annotationID)) {
                annotationID = "";
            }
            return annotationID;
        }
    }

    /**
     * 获取批注的类型
     *
     * @param annotHandler 批注句柄
     */
    public int getAnnotationSubType(long annotHandler) {
        synchronized (ObjectLock.class) {
            if (annotHandler == 0) {
                return 0;
            }
            return pdfAnnotation.getAnnotationSubType(annotHandler);
        }
    }

    /**
     * 获取批注的类型,墨迹或者文本
     *
     * @param annotHandler 批注句柄
     */
    public int getAnnotationType(long annotHandler) {
        synchronized (ObjectLock.class) {
            if (annotHandler == 0) {
                return 0;
            }
            return pdfAnnotation.getAnnotationType(annotHandler);
        }
    }

    /**
     * 获取批注列表中的所有批注及其句柄
     *
     * @param annotationListHandle 批注列表句柄
     */
    public List<Long[]> getAllAnnotationByAnnotationList(long annotationListHandle) {
        // Each result entry is a pair {annotation, handler}. Entries where either native call
        // gives 0 are skipped, so positions in the result need not match list indexes; for
        // example, a list of 3 whose second entry has no handler gives 2 pairs.
        synchronized (ObjectLock.class) {
            List<Long[]> result = new ArrayList<>();
            if (annotationListHandle == 0) {
                return result;
            }
            int count = PDFAnnotation.getInstance().countAnnotationList(annotationListHandle);
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    long annot = PDFAnnotation.getInstance().getAnnotation(annotationListHandle, i);
                    if (annot == 0) {
                        continue;
                    }
                    long handler = pdfAnnotation.getAnnotationHandler(annot);
                    if (handler == 0) {
                        continue;
                    }
                    Long[] annoArr = new Long[2];
                    annoArr[0] = annot;
                    annoArr[1] = handler;
                    result.add(annoArr);
                }
            }
            return result;
        }
    }

    /**
     * Same walk as getAllAnnotationByAnnotationList but without the handler lookup; every non-zero
     * annotation is kept.
     */
    public List<Long> getAllAnnotationByAnnotationListNoHandler(long annotationListHandle) {
        synchronized (ObjectLock.class) {
            List<Long> result = new ArrayList<>();
            if (annotationListHandle == 0) {
                return result;
            }
            int count = PDFAnnotation.getInstance().countAnnotationList(annotationListHandle);
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    long annot = PDFAnnotation.getInstance().getAnnotation(annotationListHandle, i);
                    if (annot == 0) {
                        continue;
                    }
                    result.add(annot);
                }
            }
            return result;
        }
    }


    /**
     * 将批注缩放到给定矩形并重新生成外观
     *
     * @param annotHandler 批注句柄
     * @param rectF        批注矩阵
     */
    public void fitAnnotationRect(long annotHandler, RectF rectF) {
        synchronized (ObjectLock.class) {
            if (annotHandler == 0) {
                return;
            }
            // The native call takes left, bottom, right, top in that order, the same layout
            // getAnnotationRect reads back.
            pdfAnnotation.scaleToRect(annotHandler, rectF.left, rectF.bottom, rectF.right, rectF.top);
            pdfAnnotation.generateAppearance(annotHandler);
        }
    }

    /**
     * linkAnnotation By parentID
     *
     * @param parentAnnotHandler 父批注句柄
     * @param popupHandler       子批注句柄
     */
    public void linkAnnotationPopup(long parentAnnotHandler, long popupHandler) {
        synchronized (ObjectLock.class) {
            if (parentAnnotHandler == 0 || popupHandler == 0) {
                return;
            }
            // Links both directions, the popup to its parent and the parent to its popup; nothing
            // is regenerated.
            pdfAnnotation.setParent(popupHandler, parentAnnotHandler);
            pdfAnnotation.setPopup(parentAnnotHandler, popupHandler);
            LogTool.d("关联结束");
        }
    }

    /**
     * 设置popup批注的标志位
     *
     * @param popupHandler popup批注句柄
     */
    public void setPopupCommonInfo(long popupHandler) {
        synchronized (ObjectLock.class) {
            if (popupHandler == 0) {
                return;
            }
            // Popups get the fixed flag value 28, unlike the 0x00000004 the other setters write.
            pdfAnnotation.setAnnotationFlags(popupHandler, 28);
        }
    }

    /**
     * 手动添加批注信息
     *
     * @param insant 批注信息
     */
    public void setAnnotationPencilInfo(PDFAnno insant) {
        // Pencil variant of setAnnotationCommonInfo: the border width comes from the model, and
        // line start and end style are 2.
        synchronized (ObjectLock.class) {
            if (insant == null) {
                return;
            }
            long annot = insant.getAnnotationInstance();
            if (annot == 0) {
                return;
            }
            pdfAnnotation.setAnnotationName(annot, insant.getAnnotationName());
            pdfAnnotation.setAuthor(annot, insant.getAuthor());
            pdfAnnotation.setDate(annot, insant.getDate(), insant.getCreateOrModify());

            int color = insant.getColor();
            int a = Util.getColorR(color);
            int r = Util.getColorB(color);
            int b = Util.getColorG(color);
            pdfAnnotation.setAnnotationFlags(annot, 0x00000004);
            pdfAnnotation.setColor(annot, Util.makeRGBColor(r, b, a));
            pdfAnnotation.setPoints(annot, insant.getPoints(), insant.getPointsCount(), insant.getSubType());
            pdfAnnotation.setAnnotationSubType(annot, insant.getSubType());
            pdfAnnotation.setBorderWidth(annot, insant.getBorderWidth());
            pdfAnnotation.setBorderStyle(annot, 1);
            pdfAnnotation.setOpacity(annot, insant.getAlpha());
            pdfAnnotation.setAnnotateID(annot, insant.getAnnotationId());
            pdfAnnotation.setPrivateData(annot, "id", String.valueOf(System.currentTimeMillis()));
            pdfAnnotation.setLineEndingStyle(annot, 2);
            pdfAnnotation.setLineStartingStyle(annot, 2);

            pdfAnnotation.generateAppearance(annot);
        }
    }

    /**
     * 擦除.返回1为有效
     *
     * @param annotHandler 批注句柄
     * @param rectF        批注矩阵
     */
    public boolean doEraser(long annotHandler, RectF rectF) {
        synchronized (ObjectLock.class) {
            if (annotHandler == 0 || rectF == null) {
                return false;
            }
            // The native result is an int, and any positive value counts as true.
            return pdfAnnotation.doEraser(annotHandler, rectF.left, rectF.bottom, rectF.right, rectF.top) > 0;
        }
    }

    /**
     * 判断是否可擦除.返回1为有效
     *
     * @param annotHandler 批注句柄
     * @param rectF        批注矩阵
     */
    public boolean isInkPointInRect(long annotHandler, RectF rectF) {
        synchronized (ObjectLock.class) {
            if (annotHandler == 0 || rectF == null) {
                return false;
            }
            // As in doEraser, any positive native result counts as true.
            return pdfAnnotation.isInkPointsInRect(annotHandler, rectF.left, rectF.bottom, rectF.right, rectF.top) > 0;
        }
    }

    /**
     * 批注内文字是否被点中，返回1为有效
     *
     * @param annotHandler 批注句柄
     */
    public boolean isPointTextInTextAnnotation(long annotHandler, float x, float y) {
        synchronized (ObjectLock.class) {
            if (annotHandler == 0) {
                return false;
            }
            return pdfAnnotation.isPointInEditArea(annotHandler, x, y) > 0;
        }
    }

    /**
     * 获取页面上指定点处的批注
     *
     * @param pageHandel 页面句柄
     * @param point      点坐标
     */
    public long getAnnotationByPoint(long pageHandel, PointF point) {
        synchronized (ObjectLock.class) {
            if (pageHandel == 0 || point == null) {
                return 0;
            }
            // Point coordinates are passed through as given, with no conversion here.
            return pdfAnnotation.getAnnotationAt(pageHandel, point.x, point.y);
        }
    }

    /**
     * 得到批注的句柄
     *
     * @param annotHandler 批注句柄
     */
    public long getAnnotationHandler(long annotHandler) {
        synchronized (ObjectLock.class) {
            if (annotHandler == 0) {
                return 0;
            }
            return pdfAnnotation.getAnnotationHandler(annotHandler);
        }
    }

    /**
     * 得到PDFAnnotation的矩阵
     *
     * @param annotHandler 批注句柄
     */
    public long getAnnotationMatrix(long annotHandler, long bitmap, long aMatrix) {
        synchronized (ObjectLock.class) {
            if (bitmap == 0 || annotHandler == 0 || aMatrix == 0) {
                return 0;
            }
            // Allocates a new matrix, lets native code fill it from aMatrix, then releases
            // aMatrix. The caller then holds only the returned matrix and must not use aMatrix
            // again. On a zero input nothing is allocated or released, so aMatrix stays the
            // caller's.
            long matrix = PDFCoreTool.getInstance().getNewMatrix();
            pdfAnnotation.getAnnotationMatrix(annotHandler, bitmap, aMatrix, matrix);
            PDFCoreTool.getInstance().releaseMatrix(aMatrix);
            return matrix;
        }
    }

    /**
     * 获取PDFAnnotation的矩形
     *
     * @param annotHandler 批注句柄
     */
    public RectF getAnnotationRect(long annotHandler) {
        synchronized (ObjectLock.class) {
            float[] array = new float[4];
            if (annotHandler != 0) {
                pdfAnnotation.getAnnotationRect(annotHandler, array);
                // The native array is mapped as RectF(left = [0], top = [3], right = [2], bottom =
                // [1]). For example, {10, 20, 110, 220} gives left 10, top 220, right 110, bottom
                // 20, matching the left, bottom, right, top order that fitAnnotationRect sends.
                return new RectF(array[0], array[3], array[2], array[1]);
            }
            return new RectF();
        }
    }

    /**
     * 移动批注并重新生成外观
     *
     * @param annotHandler 批注句柄
     * @param moveX
     * @param moveY
     */
    public void moveAnnotation(long annotHandler, float moveX, float moveY) {
        synchronized (ObjectLock.class) {
            if (annotHandler != 0) {
                // Moves by the offsets moveX and moveY, then regenerates the appearance so the
                // drawing follows the new position.
                pdfAnnotation.moveAnnotation(annotHandler, moveX, moveY);
                pdfAnnotation.generateAppearance(annotHandler);
            }
        }
    }

    /**
     * Returns whatever the native start call gives, or 0 for a zero handle.
     */
    public long startEditTextAnnotation(long annotHandler) {
        synchronized (ObjectLock.class) {
            if (annotHandler == 0) {
                return 0;
            }
            return pdfAnnotation.startEditText(annotHandler);
        }
    }

    /**
     * Pushes the text along with font size, color and indents to native code, without regenerating
     * the appearance; generateAppearanceAnnotation does that.
     */
    public void updateContentAnnotation(long annotHandler, String contents, long viewAnnotation, float fontSize, int colorValue, float xIndent, float yIndent) {
        synchronized (ObjectLock.class) {
            if (annotHandler == 0 || viewAnnotation == 0) {
                return;
            }
            pdfAnnotation.updateContent(annotHandler, contents, viewAnnotation, fontSize, colorValue, xIndent, yIndent);
        }
    }


    /**
     * Standalone regeneration for changes made through calls that do not do it themselves, such as
     * setPencilAnnotationPoints or updateContentAnnotation.
     */
    public void generateAppearanceAnnotation(long annotationHandler) {
        synchronized (ObjectLock.class) {
            if (annotationHandler != 0) {
                pdfAnnotation.generateAppearance(annotationHandler);
            }
        }
    }

    /**
     * Both the page handle and the annotation handle must be non-zero, or nothing is removed.
     */
    public void deleteAnnotation(long pageHandle, long annotationHandler) {
        synchronized (ObjectLock.class) {
            if (pageHandle != 0 && annotationHandler != 0) {
                pdfAnnotation.removeAnnotation(pageHandle, annotationHandler);
            }
        }
    }
}
