package com.torravio.pdfmerger;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.JFileChooser;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

/**
 * Small inputs made by the tests themselves: images, PDFs, TIFFs and a file chooser whose dialog
 * answers at once.
 */
final class TestFiles {

	static BufferedImage image(int w, int h, int type) {
		BufferedImage image = new BufferedImage(w, h, type);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.BLUE);
		// w / 2 rounds down; the rest stays zero, which is black for RGB and transparent for ARGB.
		g.fillRect(0, 0, w / 2, h);
		g.dispose();
		return image;
	}

	static File png(File dir, String name, int w, int h) throws Exception {
		File file = new File(dir, name);
		ImageIO.write(image(w, h, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	/** A PDF with one page per width, each 100 units high. */
	static File pdf(File dir, String name, int... widths) throws Exception {
		PDDocument doc = new PDDocument();
		for (int w : widths)
			doc.addPage(new PDPage(new PDRectangle(w, 100)));
		File file = new File(dir, name);
		doc.save(file);
		doc.close();
		return file;
	}

	/** A multi-page TIFF with one image per width, each 50 pixels high. */
	static File tiff(File dir, String name, int... widths) throws Exception {
		File file = new File(dir, name);
		// next() throws if no TIFF writer is installed.
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		ImageOutputStream out = ImageIO.createImageOutputStream(file);
		writer.setOutput(out);
		// A write sequence puts every image into the one file as its own page.
		writer.prepareWriteSequence(null);
		for (int w : widths)
			writer.writeToSequence(new IIOImage(image(w, 50, BufferedImage.TYPE_INT_RGB), null, null), null);
		writer.endWriteSequence();
		out.close();
		return file;
	}

	/** The pages of a PDF as "width x height". */
	static List<String> pageSizes(InputStream in) throws Exception {
		PDDocument doc = PDDocument.load(in);
		List<String> sizes = new ArrayList<String>();
		// getAllPages returns an untyped list, hence the cast.
		for (Object page : doc.getDocumentCatalog().getAllPages()) {
			PDRectangle box = ((PDPage) page).getMediaBox();
			// Sizes are cut to whole units, so 100.0 shows as 100.
			sizes.add((int) box.getWidth() + "x" + (int) box.getHeight());
		}
		doc.close();
		// The stream given is closed here too, including the one opened by pageSizes(File).
		in.close();
		return sizes;
	}

	static List<String> pageSizes(File file) throws Exception {
		return pageSizes(new FileInputStream(file));
	}

	/** A chooser whose open dialog returns answer at once, with files selected. */
	static JFileChooser chooser(final int answer, File... files) {
		JFileChooser chooser = new JFileChooser() {
			// No dialog is shown; the chosen answer comes back at once and the preset files stay
			// selected.
			public int showOpenDialog(Component parent) {
				return answer;
			}
		};
		chooser.setMultiSelectionEnabled(true);
		chooser.setSelectedFiles(files);
		return chooser;
	}

	static List<String> names(List<?> pages) {
		List<String> names = new ArrayList<String>();
		for (Object page : pages)
			names.add(page.toString());
		return names;
	}
}
