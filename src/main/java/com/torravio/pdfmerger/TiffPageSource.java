package com.torravio.pdfmerger;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One page (image) of a multi-page TIFF file, shown in the list as the file name and page index;
 * the page is read from disk again each time it is rendered or previewed.
 */
public class TiffPageSource extends FilePageSource {

	// -- Log - Fields

	private static final Logger log = LoggerFactory.getLogger(TiffPageSource.class);

	// -- Construction / initialization - API

	public static List<TiffPageSource> getPageSources(File file) {
		List<TiffPageSource> pageSources = new ArrayList<TiffPageSource>();
		try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
			ImageReader reader = getReader(in);
			// Passing true lets the reader scan the whole file, so the count is exact; with false
			// it may return -1 and no page would be added.
			int numImages = reader.getNumImages(true);
			for (int i = 0; i < numImages; i++)
				pageSources.add(new TiffPageSource(file, i));
			reader.dispose();
		} catch (Exception e) {
			// A file that cannot be read gives no pages, as in PdfPageSource.getPageSources.
			log.error("", e);
			return Collections.emptyList();
		}
		return pageSources;
	}

	/**
	 * Only getPageSources creates instances, so pageNumber is always below the page count at the
	 * time the file was listed.
	 */
	private TiffPageSource(File file, int pageNumber) {
		super(file);
		this.pageNumber = pageNumber;
	}

	// -- ImagePageSource - Template methods

	protected BufferedImage getImage() throws Exception {
		try (ImageInputStream in = ImageIO.createImageInputStream(getFile())) {
			ImageReader reader = getReader(in);
			BufferedImage image = reader.read(pageNumber);
			reader.dispose();
			return image;
		}
	}

	// -- Read methods

	private static ImageReader getReader(ImageInputStream in) {
		// Throws when no installed reader accepts the stream; getPageSources then lists no pages,
		// while getImage passes the exception to its caller.
		ImageReader reader = ImageIO.getImageReaders(in).next();
		reader.setInput(in);
		return reader;
	}

	// -- Object - Public API

	public String toString() {
		// pageNumber is zero-based, so the first page appears as "name [0]", as for PDF pages.
		return super.toString() + " [" + pageNumber + "]";
	}

	// -- Fields

	private final int pageNumber;
}
