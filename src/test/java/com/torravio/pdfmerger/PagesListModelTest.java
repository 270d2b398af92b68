/*
 * Exercises PagesListModel: loading a PDF's pages, moving and removing pages by index arrays, and
 * saving to PDF and JPEG, using files made under a temporary folder.
 */
package com.torravio.pdfmerger;

import static com.torravio.pdfmerger.TestFiles.image;
import static com.torravio.pdfmerger.TestFiles.pageSizes;
import static com.torravio.pdfmerger.TestFiles.pdf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PagesListModelTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * JUnit makes a new test instance for each test method, so every test starts with an empty
	 * model.
	 */
	private final PagesListModel model = new PagesListModel();

	@Test
	public void loadPDFListsItsPagesAndNoneOfAnUnreadableFile() throws Exception {
		model.loadPDF(pdf(tmp.getRoot(), "three.pdf", 100, 200, 300));
		assertEquals(3, model.getSize());
		// Page names carry a zero-based index, so the third page is "[2]".
		assertEquals("three.pdf [2]", model.getElementAt(2).toString());

		File broken = tmp.newFile("broken.pdf");
		Files.write(broken.toPath(), "not a PDF".getBytes());
		model.loadPDF(broken);
		// The model held three pages before, so an unreadable file must replace the list with an
		// empty one, not add to it.
		assertEquals(0, model.getSize());
	}

	@Test
	public void movedAndRemovedPagesAreSavedInTheirNewOrderOverTheOpenedFile() throws Exception {
		// Widths start as [100, 200, 300, 400]; moving 1 up gives [200, 100, 300, 400], moving 2
		// down gives [200, 100, 400, 300], the move from the top changes nothing, and removing
		// index 1 leaves [200, 400, 300].
		File file = pdf(tmp.getRoot(), "four.pdf", 100, 200, 300, 400);
		model.loadPDF(file);
		assertArrayEquals(new int[] { 0 }, model.moveUp(new int[] { 1 }));
		assertArrayEquals(new int[] { 3 }, model.moveDown(new int[] { 2 }));
		// A block at the top does not move at all
		assertArrayEquals(new int[] { 0, 2 }, model.moveUp(new int[] { 2, 0 }));
		model.removeAll(new int[] { 1 });

		// The target is the file the pages were loaded from, so saving must still work when it
		// overwrites its own source.
		model.savePDF(file);

		assertEquals(Arrays.asList("200x100", "400x100", "300x100"), pageSizes(file));
	}

	@Test
	public void savePDFReportsATargetItCannotWriteAndLeavesNothingBehind() throws Exception {
		model.loadPDF(pdf(tmp.getRoot(), "one.pdf", 100));
		// A folder named like the target makes writing the PDF fail.
		File target = tmp.newFolder("taken.pdf");

		assertThrows(IOException.class, () -> model.savePDF(target));

		// Only the source and the folder may remain, so a failed save must leave no temporary or
		// partial file in the directory.
		assertEquals(Arrays.asList("one.pdf", "taken.pdf"), Arrays.stream(tmp.getRoot().list()).sorted().toList());
	}

	@Test
	public void saveJPGWritesTheFirstPage() throws Exception {
		model.loadPDF(pdf(tmp.getRoot(), "two.pdf", 100, 300));
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		model.saveJPG(out);

		BufferedImage jpg = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
		// The pages are 100x100 and 300x100, so a square image shows the first page was written
		// and not the second.
		assertEquals(jpg.getHeight(), jpg.getWidth());
	}

	@Test
	public void saveJPGCompositesATransparentImageOntoWhite() throws Exception {
		File png = new File(tmp.getRoot(), "alpha.png");
		ImageIO.write(image(40, 20, BufferedImage.TYPE_INT_ARGB), "png", png);
		// Adds the PNG directly as a page so its alpha channel reaches the JPEG writer.
		model.add(0, new FilePageSource(png));
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		model.saveJPG(out);

		// The left half is drawn blue, the right half is left transparent
		Color right = new Color(ImageIO.read(new ByteArrayInputStream(out.toByteArray())).getRGB(35, 10));
		// The thresholds leave room for JPEG's lossy error; a transparent pixel composited onto
		// black would read near 0 instead.
		assertTrue(right.getRed() > 240 && right.getGreen() > 240 && right.getBlue() > 240);
	}
}
