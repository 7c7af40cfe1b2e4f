/*
 * Drives the editor's image mode with simulated touches on the PDFView and checks each result by
 * sampling pixels of a drawn frame at PDF points. Each test starts from a one-page PDF made by
 * Hand.pdfWithImages, opens it, taps 编辑 then 编辑图片, and ends by tapping 完成. A shown window holding
 * 旋转 is taken as proof that an image is selected. Most checks go through shows, which settles the
 * engine, maps the PDF point with Hand.at and compares each RGB channel. Adding an image, undo and
 * redo are called directly on the EditImageTaskTool singleton.
 */
package jobs.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.lannorel.pdf.tools.task.EditImageTaskTool;
import com.lannorel.pdf.view.PDFView;
import com.vallenia.R;
import com.vallenia.activity.ui.activity.kt.PDFEditActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import support.AppTest;
import support.Ui;

/** Editing a page's images: 编辑 > 编辑图片, tap an image, drag it or its edges, its window's buttons. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditImageTest extends AppTest {
    /**
     * Plain 24-bit RGB with no alpha byte; shows only compares the low 24 bits, so no alpha is
     * needed here.
     */
    private static final int RED = 0xFF0000, BLUE = 0x0000FF, WHITE = 0xFFFFFF;
    /**
     * A process-wide singleton, so it is the same tool the editor's image mode uses.
     */
    private final EditImageTaskTool tool = EditImageTaskTool.getInstance();
    private PDFEditActivity editor;
    private PDFView view;

    /** A red image (150..350 x 300..460) under a blue one (300..500 x 420..580). */
    @Before
    public void openInImageMode() throws Exception {
        // Red covers x 150..350, y 300..460 and blue x 300..500, y 420..580, so they overlap in x
        // 300..350, y 420..460, which sendToTopAndToBottom samples at (325, 440).
        File pdf = Hand.pdfWithImages(new File(RuntimeEnvironment.getApplication().getCacheDir(), "images.pdf"),
                new float[]{150, 300, 200, 160, RED}, new float[]{300, 420, 200, 160, BLUE});
        editor = Ui.openEditor(pdf, null);
        view = editor.findViewById(R.id.pdf);
        Ui.tap(editor.getWindow().getDecorView(), "编辑");
        Ui.tap(editor.getWindow().getDecorView(), "编辑图片");
        // Lets the mode switch finish its engine work before a test touches the page.
        Hand.settle(view);
    }

    @After
    public void finish() {
        Ui.tap(editor.getWindow().getDecorView(), "完成");
        Hand.settle(view);
    }

    /** Asserts the colour the screen shows at a PDF point of the page (RGB, each channel within 40). */
    private void shows(int rgb, float x, float y) {
        Bitmap frame = Hand.settle(view);
        PointF p = Hand.at(view, 0, x, y);
        // The view point is truncated to whole pixels; a point outside the frame makes getPixel
        // throw rather than fail the colour check.
        int c = frame.getPixel((int) p.x, (int) p.y);
        // Shifts 0, 8 and 16 compare blue, green and red. For example, RED against a shown
        // 0xE01010 gives differences of 31, 16 and 16, so it passes; a difference over 40 in any
        // channel fails.
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((c >> shift & 0xFF) - (rgb >> shift & 0xFF)) > 40) {
                throw new AssertionError(String.format("at (%.0f, %.0f) expected %06X but the screen shows %06X", x, y, rgb, c & 0xFFFFFF));
            }
        }
    }

    private void selectRed() {
        // (200, 350) lies in red only, since blue starts at x 300.
        Hand.tap(view, Hand.at(view, 0, 200, 350));
        Hand.settle(view);
        assertNotNull("the image's window", Hand.popup("旋转"));
    }

    /** Drags the view point of a PDF point by (dx, dy) view pixels. */
    private void drag(float x, float y, float dx, float dy) {
        // dx and dy are view pixels, not PDF points, so the tests convert them back with pt.
        PointF from = Hand.at(view, 0, x, y);
        Hand.drag(view, from, new PointF(from.x + dx, from.y + dy), false);
        Hand.settle(view);
    }

    /** View pixels to PDF points (the page fits the view's width). */
    private float pt(float px) {
        // 612 is the width in points of a default PDPage. For a view 1080 pixels wide, 50 pixels
        // give 50 * 612 / 1080 ≈ 28.3 points.
        return px * 612f / view.getWidth();
    }

    @Test
    public void selectAndMoveAnImage() {
        shows(RED, 200, 350);
        selectRed();
        drag(220, 360, 50, 0);
        shows(WHITE, 160, 310);
        // The right edge moves from 350 to 350 + pt(50); sampling at 340 + pt(50) stays 10 points
        // inside it.
        shows(RED, 340 + pt(50), 310);
    }

    @Test
    public void resizeByItsCorner() {
        selectRed();
        // With PDF y growing upward, (350, 300) is red's lower-right corner; the drag starts 10
        // pixels outside it and goes 40 pixels further down and right.
        PointF corner = Hand.at(view, 0, 350, 300);
        Hand.drag(view, new PointF(corner.x + 10, corner.y + 10), new PointF(corner.x + 50, corner.y + 50), false);
        shows(RED, 350 + pt(30), 300 - pt(30));
        // The opposite side still shows red, so the image grew rather than moved.
        shows(RED, 160, 310);
    }

    @Test
    public void clipItsRightSide() {
        selectRed();
        Hand.tapPopup("裁剪");
        assertNull(Hand.popup("旋转"));
        drag(350, 340, -40, 0);
        // 20 pixels left of the old right edge is now blank, so the 40-pixel drag cut the right
        // side.
        shows(WHITE, 350 - pt(20), 310);
        shows(RED, 200, 380);
    }

    @Test
    public void rotateAQuarterTurn() {
        selectRed();
        Hand.tapPopup("旋转");
        // Turned about its centre (250, 380), the 200 x 160 image becomes 160 x 200 over x
        // 170..330, y 280..480, which holds (250, 470) but not (160, 380).
        shows(RED, 250, 470);
        shows(WHITE, 160, 380);
    }

    @Test
    public void copyThenLongPressToPaste() {
        selectRed();
        Hand.tapPopup("复制");
        Hand.settle(view);
        assertEquals("已复制，长按页面粘贴", ShadowToast.getTextOfLatestToast());
        PointF there = Hand.at(view, 0, 300, 150);
        // The same start and end with hold set makes a long press, not a drag.
        Hand.drag(view, there, there, true);
        shows(RED, 300, 150);
        // The copied image is added; the original stays.
        shows(RED, 200, 350);
    }

    @Test
    public void deleteAnImage() {
        selectRed();
        Hand.tapPopup("删除");
        shows(WHITE, 200, 350);
        shows(BLUE, 400, 500);
    }

    @Test
    public void sendToTopAndToBottom() {
        // Blue was drawn after red, so it is on top in the overlap.
        shows(BLUE, 325, 440);
        selectRed();
        Hand.tapPopup("置顶");
        shows(RED, 325, 440);
        Hand.tapPopup("置底");
        shows(BLUE, 325, 440);
    }

    @Test
    public void addAnImageFromAFile() throws Exception {
        BufferedImage green = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = green.createGraphics();
        g.setColor(java.awt.Color.GREEN);
        g.fillRect(0, 0, 600, 400);
        g.dispose();
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "green.png");
        ImageIO.write(green, "png", png);
        // (120, 260) is outside both images. By the comment below, 0.8 of a 612 x 792 page is
        // 489.6 x 633.6; the 3:2 image fits at 489.6 x 326.4 over x 61.2..550.8, y 232.8..559.2,
        // covering both sampled points.
        shows(WHITE, 120, 260);
        tool.addImage(view, png.getPath());
        // fitted into 0.8 of the page, its lower-left corner where a centred one's would be
        shows(0x00FF00, 120, 260);
        shows(0x00FF00, 200, 350); // over the red one
    }

    @Test
    public void undoAndRedoAMove() {
        selectRed();
        drag(220, 360, 50, 0);
        shows(WHITE, 160, 310);
        // Called on the tool directly, with no button involved.
        tool.undo();
        shows(RED, 160, 310);
        tool.redo();
        shows(WHITE, 160, 310);
    }

    @Test
    public void aTapOnNothingSelectsNoImageAndAPressPastesNothing() {
        // (100, 150) is outside both images and well below the text line at y 700.
        Hand.tap(view, Hand.at(view, 0, 100, 150));
        Hand.settle(view);
        assertNull(Hand.popup("旋转"));
        PointF there = Hand.at(view, 0, 100, 150);
        Hand.drag(view, there, there, true);
        shows(WHITE, 100, 150);
    }
}
