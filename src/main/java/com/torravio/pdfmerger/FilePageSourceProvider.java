package com.torravio.pdfmerger;

import java.awt.Component;
import java.io.File;
import java.io.FileFilter;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JFileChooser;

/**
 * Builds page sources from files picked in a chooser, walking directories and expanding PDF and
 * TIFF files into their pages.
 */
public class FilePageSourceProvider implements PageSourceProvider {

	// -- Construction / initialization - API

	public FilePageSourceProvider(Component parent, JFileChooser fileChooser) {
		this.parent = parent;
		this.fileChooser = fileChooser;
	}

	// -- PageSourceProvider - Public API

	public List<? extends PageSource> getPageSources() {

		// An empty list is returned when the dialog is cancelled, so callers always get a list and
		// never null.
		List<PageSource> res = new LinkedList<PageSource>();

		if (fileChooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION)
			readFiles(fileChooser.getSelectedFiles(), res);

		return res;

	}

	// -- Read methods

	private void readFiles(File[] files, List<PageSource> res) {

		// listFiles gives null for a directory that cannot be read, which then adds nothing.
		if (files == null)
			return;

		for (File file : files) {
			// Lower-cased so ".PDF" and ".Tif" match the extension patterns below.
			String fileName = file.getName().toLowerCase();

			// Directories contribute only their plain files, so subdirectories are not descended
			// into.
			if (file.isDirectory())
				readFiles(file.listFiles(new FileFilter() {
					public boolean accept(File pathname) {
						return pathname.isFile();
					}
				}), res);
			else if (fileName.matches(".*\\.pdf$"))
				res.addAll(PdfPageSource.getPageSources(file));
			else if (fileName.matches(".*\\.tiff?$"))
				res.addAll(TiffPageSource.getPageSources(file));
			else
				res.add(new FilePageSource(file));
		}
	}

	// -- Object - Public API

	public String toString() {
		return "Archivo";
	}

	// -- Fields

	private final Component parent;
	private final JFileChooser fileChooser;
}
