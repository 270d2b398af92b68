/*
 * Holds the ordered list of pages shown in a Swing list and turns it into output. Loading replaces
 * the whole list with the pages of one PDF, inserts go in at a clamped position, and removals and
 * moves reorder it. After each change the registered listeners are told: insertions as an added
 * interval, anything else as a change to the whole range. Saving writes every page in list order
 * into a new PDF document, either to a stream or through a temporary file next to the target.
 */
package com.torravio.pdfmerger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.apache.pdfbox.exceptions.COSVisitorException;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PagesListModel implements ListModel {

    private static final Logger log = LoggerFactory.getLogger(PagesListModel.class);
    private final List<ListDataListener> listeners = new LinkedList<ListDataListener>();
    private final List<PageSource> pages = new LinkedList<PageSource>();

    public void newPDF() {
        pages.clear();
        allChanged();
    }

    public void loadPDF(File file) {
        pages.clear();
        pages.addAll(PdfPageSource.getPageSources(file));
        allChanged();
    }

    /**
     * A page whose write fails is logged and skipped, so the saved document holds the other pages
     * in their order. The document is closed whether or not saving succeeds, and a PDFBox save
     * error reaches the caller as an IOException.
     */
    public void savePDF(OutputStream out) throws IOException {
        PDDocument doc = new PDDocument();
        for (PageSource ps : pages) {
            try {
                ps.write(doc);
            } catch (Exception e) {
                log.error("", e);
            }
        }
        try {
            doc.save(out);
        } catch (COSVisitorException e) {
            throw new IOException(e);
        } finally {
            doc.close();
        }
    }

    public void savePDF(File file) throws IOException {
    	// The output is written to a temporary file beside the target first and then renamed onto
    	// it, so the target is not left half-written while saving and the rename stays on one
    	// filesystem.
    	File tmpFile = File.createTempFile("torravio-", ".pdf", file.getAbsoluteFile().getParentFile());
    	try {
    		try (FileOutputStream fos = new FileOutputStream(tmpFile)) {
    			savePDF(fos);
    		}
    		if (!tmpFile.renameTo(file))
    			throw new IOException("No se pudo escribir " + file);
    	} finally {
    		// After a successful rename there is nothing left here to delete.
    		tmpFile.delete();
    	}
    }
    
    /**
     * Only the first page is rendered, so the list must not be empty.
     */
    public void saveJPG(OutputStream out) throws Exception {
    	pages.get(0).writeJPG(out);
    }
    
    public void add(int index, PageSource pageSource) {
        addAll(index, Arrays.asList(pageSource));
    }

    /**
     * Out-of-range positions are clamped rather than rejected: with 5 pages, index -3 inserts at
     * the front and index 9 appends at 5. Inserting 2 pages at index 3 reports the interval 3 to
     * 4.
     */
    public void addAll(int index, List<? extends PageSource> pageSources) {
        index = Math.max(index, 0);
        index = Math.min(index, pages.size());
        pages.addAll(index, pageSources);
        // The interval covers exactly the inserted pages (both ends included), and there is none
        // when nothing was inserted.
        if (pageSources.isEmpty())
            return;
        for (ListDataListener l : listeners)
            l.intervalAdded(new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, index, index + pageSources.size() - 1));
    }

    /**
     * Indices are resolved to page objects first, because removing by index one at a time would
     * shift the positions of later selections. Every list element equal to a selected page is then
     * removed.
     */
    public void removeAll(int[] selectedIndices) {
        Collection<PageSource> removeItems = new ArrayList<PageSource>(selectedIndices.length);
        for (int i : selectedIndices)
            removeItems.add((PageSource) getElementAt(i));
        pages.removeAll(removeItems);
        allChanged();
    }

    /**
     * Pages move in ascending order so a page never jumps over a selected neighbour that has yet
     * to move. If index 0 is selected the loop stops at once and nothing moves; otherwise every
     * selected page moves up one. The caller's array is sorted in place and returned with each
     * index lowered, so {3,2} becomes {1,2}.
     */
    public int[] moveUp(int[] selectedIndices) {
        Arrays.sort(selectedIndices);
        int moved = 0;
        for (int i : selectedIndices) {
            if (i <= 0) break;
            PageSource page = pages.get(i);
            pages.remove(i);
            pages.add(i - 1, page);
            selectedIndices[moved]--;
            moved++;
        }
        allChanged();
        return selectedIndices;
    }

    /**
     * Pages move from the highest index down, and if the last page is selected nothing moves.
     * Entries are raised counting from the front while pages are visited from the back, which
     * still yields the right set because every entry rises by one: {1,5} becomes {2,6}.
     */
    public int[] moveDown(int[] selectedIndices) {
        Arrays.sort(selectedIndices);
        List<Integer> reverse = new ArrayList<Integer>(selectedIndices.length);
        for (int i : selectedIndices)
            reverse.add(0, i);
        int moved = 0;
        for (int i : reverse) {
            if (i + 1 >= pages.size()) break;
            PageSource page = pages.get(i);
            pages.remove(i);
            pages.add(i + 1, page);
            selectedIndices[moved]++;
            moved++;
        }
        allChanged();
        return selectedIndices;
    }

    /**
     * The interval 0 to Integer.MAX_VALUE marks the whole list as changed, whatever its current
     * size.
     */
    private void allChanged() {
        for (ListDataListener l : listeners)
            l.contentsChanged(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, Integer.MAX_VALUE));
    }

    public int getSize() {
        return pages.size();
    }

    public Object getElementAt(int index) {
        return pages.get(index);
    }

    public void addListDataListener(ListDataListener l) {
        listeners.add(l);
    }

    public void removeListDataListener(ListDataListener l) {
        listeners.remove(l);
    }

}
