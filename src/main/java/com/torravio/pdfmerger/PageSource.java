package com.torravio.pdfmerger;

import java.awt.Component;
import java.io.OutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * Source of a PDF page
 * 
 */
public interface PageSource {

	// -- Page source interface - Public API

	void write(PDDocument doc) throws Exception;

	/**
	 * Returns a component in every case so the preview area always has something to show.
	 */
	Component getPreview();

	/**
	 * Writes this page alone as JPEG, used when a single page is returned as an image.
	 */
	void writeJPG(OutputStream out) throws Exception;

}
