/*
 * Tests the editor's page tasks on a three-page PDF written into the app cache. A bookmark outline
 * written with PDFBox must come back from the bookmark task as a tree with zero-based page
 * indices, and a file without an outline must give an empty list. The swap-page task must put a
 * blank page in front of the others. Each test opens the file in the editor, passes the PDF view
 * to a task singleton, settles the view, and then reads the result from a callback or from the
 * layout manager.
 */
package jobs.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lannorel.pdf.core.pdf.PDFCoreTool;
import com.lannorel.pdf.model.PDFDocument;
import com.lannorel.pdf.tools.task.BookmarkTaskTool;
import com.lannorel.pdf.tools.task.SwapPageTaskTool;
import com.lannorel.pdf.view.PDFView;
import com.vallenia.R;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitWidthDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import support.AppTest;
import support.Ui;

/** The document's pages: its bookmarks (outline) listed, a blank page inserted. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest extends AppTest {

    private static File pdf(String name) throws Exception {
        // Three pages with one line of text each, so the text of a page later shows where that
        // page has moved.
        return Ui.pdf(new File(RuntimeEnvironment.getApplication().getCacheDir(), name), null, "Page one", "Page two", "Page three");
    }

    /**
     * The fit-width destination points at the PDFBox page at this zero-based index, so the index
     * expected in the listing is the same number passed here.
     */
    private static PDOutlineItem item(PDDocument doc, String title, int page) {
        PDOutlineItem item = new PDOutlineItem();
        item.setTitle(title);
        PDPageFitWidthDestination dest = new PDPageFitWidthDestination();
        dest.setPage(doc.getPage(page));
        item.setDestination(dest);
        return item;
    }

    @Test
    public void theOutlineIsListedWithItsPages() throws Exception {
        File file = pdf("outline.pdf");
        // The outline is saved into the same file before the editor opens it, so the editor reads
        // the outline from disk.
        try (PDDocument doc = PDDocument.load(file)) {
            PDDocumentOutline outline = new PDDocumentOutline();
            PDOutlineItem first = item(doc, "Chapter 1", 0);
            first.addLast(item(doc, "Section 1.1", 1));
            outline.addLast(first);
            outline.addLast(item(doc, "Chapter 2", 2));
            doc.getDocumentCatalog().setDocumentOutline(outline);
            doc.save(file);
        }
        PDFView view = Ui.openEditor(file, null).findViewById(R.id.pdf);
        List<PDFDocument.Bookmark> listed = new ArrayList<>();
        // The listener gets only the top-level bookmarks: Section 1.1 sits under Chapter 1, so two
        // entries are expected and the section is reached through getChildren.
        view.callbacks.setOnLoadBookmark(listed::addAll);
        BookmarkTaskTool.getInstance().deal(view);
        Hand.settle(view);
        assertEquals(2, listed.size());
        assertEquals("Chapter 1", listed.get(0).getTitle());
        assertEquals(0, listed.get(0).getPageIdx());
        assertEquals("Section 1.1", listed.get(0).getChildren().get(0).getTitle());
        assertEquals(1, listed.get(0).getChildren().get(0).getPageIdx());
        assertEquals("Chapter 2", listed.get(1).getTitle());
        assertEquals(2, listed.get(1).getPageIdx());
    }

    @Test
    public void aDocumentWithoutOutlineListsNone() throws Exception {
        PDFView view = Ui.openEditor(pdf("plain.pdf"), null).findViewById(R.id.pdf);
        List<PDFDocument.Bookmark> listed = new ArrayList<>();
        view.callbacks.setOnLoadBookmark(listed::addAll);
        BookmarkTaskTool.getInstance().deal(view);
        Hand.settle(view);
        assertTrue(listed.isEmpty());
    }

    @Test
    public void aBlankPageIsInsertedFirst() throws Exception {
        PDFView view = Ui.openEditor(pdf("blank.pdf"), null).findViewById(R.id.pdf);
        SwapPageTaskTool.getInstance().deal(view);
        Hand.settle(view);
        PDFDocument doc = view.pdfLayoutManager.getPdfDocument();
        // Three pages plus the inserted one, and the document and the layout manager must agree on
        // the count.
        assertEquals(4, doc.getPageCount());
        assertEquals(4, view.pdfLayoutManager.getPagesCount());
        PDFCoreTool core = PDFCoreTool.getInstance();
        // The new first page has no text, and the old first page now sits at index 1.
        assertEquals("", core.getSelectAllText(doc, 0).trim());
        assertEquals("Page one", core.getSelectAllText(doc, 1).trim());
        assertEquals(500, view.pdfLayoutManager.originalPageSizes.get(0).getWidth(), 0.5);
        assertEquals(850, view.pdfLayoutManager.originalPageSizes.get(0).getHeight(), 0.5);
    }
}
