package com.torravio.pdfmerger;

import java.util.List;

/**
 * Provider of PDF page sources
 * 
 */
public interface PageSourceProvider {

	// -- PageSourceProvider - Public API

	List<? extends PageSource> getPageSources();

}
