/*
 * Static entry points for other code. open shows the standalone editor and returns at once.
 * compose shows the composer window in modal mode and blocks the calling thread until the window
 * is hidden. write builds a PDF from in-memory images with no window.
 */
package com.torravio.pdfmerger;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lógica de negocio de PDF Merger para acceder usando la API
 * 
 */
public class PDFMerger {

	// -- Log - Fields

	private static final Logger log = LoggerFactory.getLogger(PDFMerger.class);

	// -- API methods

	public static void open() {
		// Closing this window ends the JVM, since the default constructor keeps EXIT_ON_CLOSE.
		new Main().setVisible(true);
	}

	public static void open(PageSourceProvider provider) {
		new Main(null, -1, provider, false).setVisible(true);
	}

	/**
	 * Blocks until Accept, Cancel or the close box hides the window, so it must not run on the
	 * event dispatch thread; an interrupt is logged and the method returns while the window may
	 * still be showing.
	 */
	public static void compose(List<BufferedImage> images, OutputStream out, int numberOfPages,
			PageSourceProvider provider) {

		Main main = new Main(out, numberOfPages, provider, false);

		main.setVisible(true);

		try {
			main.waitDone();
		} catch (InterruptedException e) {
			log.error("", e);
		}

	}

	public static void compose(List<BufferedImage> images, OutputStream out, int numberOfPages,
			PageSourceProvider provider, boolean oneAsJPG) {

		Main main = new Main(out, numberOfPages, provider, oneAsJPG);

		main.setVisible(true);

		try {
			main.waitDone();
		} catch (InterruptedException e) {
			log.error("", e);
		}

	}

	public static void write(List<BufferedImage> images, OutputStream out)
			throws IOException {

		PagesListModel pagesListModel = new PagesListModel();

		// Each image is wrapped in a page source that returns that same image, and page order
		// follows list order.
		pagesListModel.addAll(0, new LinkedList<PageSource>(CollectionUtils.collect(images, new Transformer() {
			public Object transform(final Object input) {
				return new ImagePageSource() {
					protected BufferedImage getImage() throws Exception {
						return (BufferedImage) input;
					}
				};
			}
		})));

		pagesListModel.savePDF(out);

	}

}
