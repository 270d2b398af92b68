/*
 * Checks that PDFMerger.write gives one PDF page per image, sized in pixels like its image, for an
 * opaque RGB and a transparent ARGB image, by parsing the written bytes back with PDFBox.
 */
package com.torravio.pdfmerger;

import static com.torravio.pdfmerger.TestFiles.image;
import static com.torravio.pdfmerger.TestFiles.pageSizes;
import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;

public class PDFMergerTest {

	@Test
	public void writeGivesOnePagePerImageOfItsSize() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		PDFMerger.write(Arrays.asList(image(120, 80, BufferedImage.TYPE_INT_RGB),
				image(60, 90, BufferedImage.TYPE_INT_ARGB)), out);

		assertEquals(Arrays.asList("120x80", "60x90"), pageSizes(new ByteArrayInputStream(out.toByteArray())));
	}
}
