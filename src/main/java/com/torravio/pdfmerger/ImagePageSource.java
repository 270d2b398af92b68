package com.torravio.pdfmerger;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.graphics.xobject.PDJpeg;
import org.apache.pdfbox.pdmodel.graphics.xobject.PDXObjectImage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Turns one image into one PDF page whose media box matches the image size in pixels, so a 800x600
 * image gives an 800x600 unit page.
 */
public abstract class ImagePageSource implements PageSource {

	// -- Log - Fields

	private static final Logger log = LoggerFactory.getLogger(ImagePageSource.class);

	// -- Property definitions - To be implemented by concrete types

	abstract protected BufferedImage getImage() throws Exception;

	// -- PageSource - Public API

	public void write(PDDocument doc) throws Exception {

		// Subclasses may decode on every call, so the image is fetched once and reused for size
		// and encoding.
		BufferedImage image = getImage();

		int w = image.getWidth();
		int h = image.getHeight();

		PDPage page = new PDPage();

		page.setMediaBox(new PDRectangle(w, h));

		// The JPEG goes through a temporary file because PDJpeg reads from a stream; PDJpeg copies
		// the stream into the document and closes it, so the file is removed once it is read.
		File tmpFile = File.createTempFile("pdfmerger-", ".jpg");

		PDXObjectImage img;
		try {
			// remove transparency before writing the JPEG
			ImageIO.write(getNonTransparentImage(image), "jpg", tmpFile);

			// create xobject
			img = new PDJpeg(doc, new FileInputStream(tmpFile));
		} finally {
			tmpFile.delete();
		}

		PDPageContentStream contentStream = new PDPageContentStream(doc, page);
		// Drawn at the origin with no scaling, which fills the page only because the media box was
		// set to the image size.
		contentStream.drawImage(img, 0, 0);
		contentStream.close();

		// The page is added only after its content stream is closed, so a failure above leaves the
		// document unchanged.
		doc.addPage(page);

	}

	/**
	 * JPEG has no alpha channel, so transparent pixels are composited onto white instead of being
	 * written as an undefined colour; an opaque image is returned as it is.
	 */
	private BufferedImage getNonTransparentImage(BufferedImage img) {

		if (img.getColorModel().getTransparency() == ColorModel.OPAQUE)
			return img;

		int w = img.getWidth();
		int h = img.getHeight();

		BufferedImage bi = new BufferedImage(w, h,
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g = bi.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		g.drawRenderedImage(img, null);
		g.dispose();

		return bi;
	}

	public Component getPreview() {
		try {
			Image image = getImage();
			JLabel label = new JLabel(new ImageIcon(image));
			// Sized explicitly because the label sits in a BoxLayout with glue on both sides and
			// would otherwise take its layout size.
			label.setSize(image.getWidth(null), image.getHeight(null));
			return label;
		} catch (Exception e) {
			// Errors become a text label so a bad page never stops list selection in the window.
			log.error("", e);
			return new JLabel("Error cargando previsualizaci\u00f3n: " + e.getLocalizedMessage());
		}
	}

	public void writeJPG(OutputStream out) throws Exception {
		ImageIO.write(getNonTransparentImage(getImage()), "jpg", out);
	}

}
