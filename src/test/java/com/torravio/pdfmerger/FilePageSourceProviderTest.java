/*
 * Checks that FilePageSourceProvider turns the files picked in a chooser that answers at once into
 * pages in selection order: a directory gives its own files, PDF and TIFF files give one page per
 * page or image, and a cancelled dialog gives an empty list. The first test also saves the pages
 * through PagesListModel to check each page's size.
 */
package com.torravio.pdfmerger;

import static com.torravio.pdfmerger.TestFiles.chooser;
import static com.torravio.pdfmerger.TestFiles.names;
import static com.torravio.pdfmerger.TestFiles.pageSizes;
import static com.torravio.pdfmerger.TestFiles.pdf;
import static com.torravio.pdfmerger.TestFiles.png;
import static com.torravio.pdfmerger.TestFiles.tiff;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFileChooser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FilePageSourceProviderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void addsTheFilesOfADirectoryAndThePagesOfPdfAndTiffFiles() throws Exception {
		File dir = tmp.newFolder("dir");
		png(dir, "a.png", 10, 20);
		// Subdirectories are not descended into
		png(tmp.newFolder("dir", "sub"), "skipped.png", 10, 20);
		// The upper-case extension is still read as a PDF; widths 100 and 200 at height 100 should
		// come back as "100x100" and "200x100".
		File pdf = pdf(tmp.getRoot(), "doc.PDF", 100, 200);
		// Three images of widths 30, 40 and 50, each 50 high, expected as the pages "30x50",
		// "40x50" and "50x50".
		File tif = tiff(tmp.getRoot(), "scan.tif", 30, 40, 50);
		// The expected names hold no entry for this file, so a TIFF whose bytes cannot be read
		// must add no pages.
		File broken = tmp.newFile("broken.tiff");
		Files.write(broken.toPath(), "not a TIFF".getBytes());
		File png = png(tmp.getRoot(), "b.png", 60, 70);

		List<? extends PageSource> pages = new FilePageSourceProvider(null,
				chooser(JFileChooser.APPROVE_OPTION, dir, pdf, tif, broken, png)).getPageSources();

		// The directory's file comes first because the directory was selected first; b.png ends
		// the list because it was selected last.
		assertEquals(Arrays.asList("a.png", "doc.PDF [0]", "doc.PDF [1]", "scan.tif [0]", "scan.tif [1]",
				"scan.tif [2]", "b.png"), names(pages));
		PagesListModel model = new PagesListModel();
		model.addAll(0, pages);
		File out = new File(tmp.getRoot(), "out.pdf");
		model.savePDF(out);
		assertEquals(Arrays.asList("10x20", "100x100", "200x100", "30x50", "40x50", "50x50", "60x70"),
				pageSizes(out));
	}

	@Test
	public void aCancelledDialogAddsNothing() throws Exception {
		File png = png(tmp.getRoot(), "a.png", 10, 20);
		assertTrue(new FilePageSourceProvider(null, chooser(JFileChooser.CANCEL_OPTION, png))
				.getPageSources().isEmpty());
	}
}
