package com.torravio.pdfmerger;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Page source for a single image file; the image is read from disk again each time it is rendered
 * or previewed, so the file must still exist when the PDF is written.
 */
public class FilePageSource extends ImagePageSource {

	// -- Construction / initialization - API

	public FilePageSource(File file) {
		this.file = file;
	}

	// -- Properties - Public API

	public File getFile() {
		return file;
	}

	// -- ImagePageSource - Template methods

	protected BufferedImage getImage() throws Exception {
		// ImageIO.read returns null for a format it cannot decode, which makes write and
		// getPreview fail on that null.
		return ImageIO.read(getFile());
	}

	// -- Object - Public API

	public String toString() {
		return getFile().getName();
	}

	// -- Fields

	private final File file;
}
