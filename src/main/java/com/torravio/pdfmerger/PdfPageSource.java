/*
 * Loads a PDF file and wraps each of its pages as a PageSource. Each one keeps the loaded
 * document, the page, the file name and the page's zero-based position. Callers add these pages to
 * an output document through write, render one to JPEG through writeJPG, and show them through
 * getPreview and toString.
 */
package com.torravio.pdfmerger;

import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JLabel;

import org.apache.pdfbox.pdfviewer.PDFPagePanel;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PdfPageSource implements PageSource {

    private static final Logger log = LoggerFactory.getLogger(PdfPageSource.class);
    private final PDDocument doc;
    private final PDPage page;
    private final int pageNumber;
    private final String name;

    /**
     * A file that cannot be loaded is logged and yields an empty list, so the caller gets no pages
     * instead of an exception.
     */
    public static List<PdfPageSource> getPageSources(File file) {
        PDDocument doc;
        try {
            doc = PDDocument.load(file);
        } catch (IOException e) {
            log.error("", e);
            return Collections.EMPTY_LIST;
        }
        List<PdfPageSource> pageSources = new ArrayList<PdfPageSource>(doc.getNumberOfPages());
        List<PDPage> pages = doc.getDocumentCatalog().getAllPages();
        for (int i = 0; i < doc.getNumberOfPages(); i++) {
            PDPage page = pages.get(i);
            pageSources.add(new PdfPageSource(doc, page, file.getName(), i));
        }
        return pageSources;
    }

    private PdfPageSource(PDDocument doc, PDPage page, String name, int pageNumber) {
        this.doc = doc;
        this.page = page;
        this.name = name;
        this.pageNumber = pageNumber;
    }

    /**
     * The page object from the loaded document is added to the target as it is.
     */
    public void write(PDDocument doc) throws Exception {
        doc.addPage(page);
    }

    public void writeJPG(OutputStream out) throws Exception {
        ImageIO.write(page.convertToImage(), "jpg", out);
    }

    public Component getPreview() {
        try {
            PDFPagePanel pagePanel = new PDFPagePanel();

            pagePanel.setPage(page);

            // The preview is fixed at the media box size cut down to whole points, so 612.5 by
            // 792.9 gives 612 by 792. All four sizes are set so that a layout cannot stretch it.
            PDRectangle mb = page.getMediaBox();
            Dimension d = new Dimension((int) mb.getWidth(),
                    (int) mb.getHeight());

            pagePanel.setSize(d);
            pagePanel.setMinimumSize(d);
            pagePanel.setMaximumSize(d);
            pagePanel.setPreferredSize(d);
            return pagePanel;
        } catch (IOException e) {
            log.error("", e);
            return new JLabel("Error cargando previsualizaci\u00f3n: " + e.getLocalizedMessage());
        }
    }

    @Override
    public String toString() {
        // The position is zero-based, so the first page of a.pdf reads a.pdf [0].
        return name + " [" + pageNumber + "]";
    }

}
