/*
 * Runs the page-editing window in one of two modes, chosen by whether an output stream is given.
 * Without a stream it is a standalone editor that opens, edits and saves PDF files. With a stream
 * it is a modal composer: the user arranges pages, Accept writes them to the stream as a PDF (or
 * as a single JPEG), and Cancel writes nothing. The page list's selection drives the preview panel
 * and which toolbar buttons are enabled. Hiding the window by any route goes through setVisible,
 * which sets a flag under a lock and wakes a thread blocked in waitDone.
 */
package com.torravio.pdfmerger;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ventana principal de PDFMerger
 * 
 */
public class Main extends javax.swing.JFrame {

	// -- Log - Fields

	private static final Logger log = LoggerFactory.getLogger(Main.class);

	// -- Fields

	private File currentFile = null;
	/**
	 * Order matters: an injected provider goes first, so it is the default in the source dialog,
	 * and the file provider is always last, so the list is never empty.
	 */
	private List<PageSourceProvider> providers = new LinkedList<PageSourceProvider>();
	/**
	 * A non-null stream switches the window to modal composer mode; Accept writes the result here.
	 */
	private OutputStream out = null;
	/**
	 * The exact page count Accept requires; -1 turns the check off.
	 */
	private int numberOfPages = -1;
	/**
	 * When true and exactly one page is listed, Accept writes a JPEG instead of a PDF.
	 */
	private boolean oneAsJPG = false;

	// -- Lock used for notifications (when releasing)

	private final Object lock = new Object();
	/**
	 * Set when the window is hidden, so waitDone also returns for a hide that came before it.
	 */
	private boolean done = false;

	// -- Construction / initialization - Public API

	/**
	 * Creates new form Main
	 */
	public Main() {
		// Standalone editor: no output stream, no page-count check, no extra provider, PDF output.
		this(null, -1, null, false);
	}

	/**
	 * Creates new form Main
	 */
	public Main(OutputStream out, int numberOfPages, PageSourceProvider provider, boolean oneAsJPG) {

		this.out = out;
		this.numberOfPages = numberOfPages;
		this.oneAsJPG = oneAsJPG;

		// Must come first because it creates every component used below; it also sets
		// EXIT_ON_CLOSE, which the branches below replace where needed.
		initComponents();

		// Restricts the open and save-as choosers to PDF files while still letting the user browse
		// folders.
		this.pdfFileChooser.setFileFilter(new FileFilter() {
			@Override
			public boolean accept(File f) {
				return (f.isDirectory())
						|| (f.getName().toLowerCase().endsWith(".pdf"));
			}

			@Override
			public String getDescription() {
				return "PDF Files";
			}
		});

		// Without a stream only the file buttons stay; with one only Accept and Cancel stay.
		// HIDE_ON_CLOSE makes the window's close box call setVisible(false), which releases
		// waitDone instead of ending the JVM.
		if (out == null) {
			mainToolbar.remove(acceptButton);
			mainToolbar.remove(cancelButton);
		} else {
			mainToolbar.remove(newButton);
			mainToolbar.remove(openButton);
			mainToolbar.remove(saveButton);
			mainToolbar.remove(saveAsButton);
			setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		}

		// An embedding caller supplies its own provider, so closing the window must only hide it.
		if (provider != null) {
			this.providers.add(provider);
			setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		}

		this.providers.add(new FilePageSourceProvider(this, contentsFileChooser));

		setLocationRelativeTo(null);

	}

	// -- Wait until user finishes the operation

	public void waitDone() throws InterruptedException {
		// Blocks the calling thread until the window is hidden. The loop handles spurious wakeups,
		// and because done stays true a hide that came before this call returns at once. The hide
		// is triggered from handlers on the event thread, so calling this on that thread would
		// block the very handlers that would release it.
		synchronized (lock) {
			while (!done)
				lock.wait();
		}
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {

		pagesListModel = new PagesListModel();
		pdfFileChooser = new javax.swing.JFileChooser();
		contentsFileChooser = new javax.swing.JFileChooser();
		mainToolbar = new javax.swing.JToolBar();
		newButton = new javax.swing.JButton();
		openButton = new javax.swing.JButton();
		saveButton = new javax.swing.JButton();
		saveAsButton = new javax.swing.JButton();
		acceptButton = new javax.swing.JButton();
		cancelButton = new javax.swing.JButton();
		mainSplitPane = new javax.swing.JSplitPane();
		pagesPanel = new javax.swing.JPanel();
		pagesScrollPane = new javax.swing.JScrollPane();
		pages = new javax.swing.JList();
		pagesToolbar = new javax.swing.JToolBar();
		add = new javax.swing.JButton();
		remove = new javax.swing.JButton();
		up = new javax.swing.JButton();
		down = new javax.swing.JButton();
		previewPane = new javax.swing.JScrollPane();
		previewPanel = new javax.swing.JPanel();

		// Directories and several files can be chosen together; FilePageSourceProvider expands
		// each chosen directory into the plain files it contains.
		contentsFileChooser.setFileSelectionMode(javax.swing.JFileChooser.FILES_AND_DIRECTORIES);
		contentsFileChooser.setMultiSelectionEnabled(true);

		setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		setTitle("PDF Merger");
		setMinimumSize(new java.awt.Dimension(640, 480));
		mainToolbar.setFloatable(false);
		mainToolbar.setRollover(true);
		newButton.setIcon(new javax.swing.ImageIcon(getClass().getResource(
				"/org/freedesktop/tango/16x16/actions/document-new.png")));
		newButton.setText("Nuevo");
		newButton.setFocusable(false);
		newButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		newButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		newButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				newButtonActionPerformed(evt);
			}
		});

		mainToolbar.add(newButton);

		openButton.setIcon(new javax.swing.ImageIcon(getClass().getResource(
				"/org/freedesktop/tango/16x16/actions/document-open.png")));
		openButton.setText("Abrir");
		openButton.setFocusable(false);
		openButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		openButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		openButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				openButtonActionPerformed(evt);
			}
		});

		mainToolbar.add(openButton);

		saveButton.setIcon(new javax.swing.ImageIcon(getClass().getResource(
				"/org/freedesktop/tango/16x16/actions/document-save.png")));
		saveButton.setText("Guardar");
		// Disabled until there is a file to save to, whether from Open or from Save as.
		saveButton.setEnabled(false);
		saveButton.setFocusable(false);
		saveButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		saveButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		saveButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				saveButtonActionPerformed(evt);
			}
		});

		mainToolbar.add(saveButton);

		saveAsButton.setIcon(new javax.swing.ImageIcon(getClass().getResource(
				"/org/freedesktop/tango/16x16/actions/document-save-as.png")));
		saveAsButton.setText("Guardar como...");
		saveAsButton.setFocusable(false);
		saveAsButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		saveAsButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		saveAsButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				saveAsButtonActionPerformed(evt);
			}
		});

		mainToolbar.add(saveAsButton);

		acceptButton.setIcon(new javax.swing.ImageIcon(getClass().getResource(
				"/org/freedesktop/tango/16x16/actions/document-save.png")));
		acceptButton.setText("Aceptar");
		acceptButton.setFocusable(false);
		acceptButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		acceptButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		acceptButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				acceptButtonActionPerformed(evt);
			}
		});

		mainToolbar.add(acceptButton);

		cancelButton.setIcon(new javax.swing.ImageIcon(getClass().getResource(
				"/org/freedesktop/tango/16x16/actions/edit-clear.png")));
		cancelButton.setText("Cancelar");
		cancelButton.setFocusable(false);
		cancelButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		cancelButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cancelButtonActionPerformed(evt);
			}
		});

		mainToolbar.add(cancelButton);

		getContentPane().add(mainToolbar, java.awt.BorderLayout.NORTH);

		// The page list gets 250 pixels on the left and the preview gets the rest.
		mainSplitPane.setDividerLocation(250);
		pagesPanel.setLayout(new java.awt.BorderLayout());

		pages.setModel(pagesListModel);
		pages.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
			public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
				pagesValueChanged(evt);
			}
		});

		pagesScrollPane.setViewportView(pages);

		pagesPanel.add(pagesScrollPane, java.awt.BorderLayout.CENTER);

		pagesToolbar.setFloatable(false);
		pagesToolbar.setOrientation(javax.swing.SwingConstants.VERTICAL);
		pagesToolbar.setRollover(true);
		add.setIcon(new javax.swing.ImageIcon(getClass().getResource(
				"/org/freedesktop/tango/16x16/actions/list-add.png")));
		add.setFocusable(false);
		add.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		add.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		add.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				addActionPerformed(evt);
			}
		});

		pagesToolbar.add(add);

		remove.setIcon(new javax.swing.ImageIcon(getClass().getResource(
				"/org/freedesktop/tango/16x16/actions/list-remove.png")));
		// Remove, up and down start disabled; pagesValueChanged enables them once a page is
		// selected.
		remove.setEnabled(false);
		remove.setFocusable(false);
		remove.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		remove.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		remove.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				removeActionPerformed(evt);
			}
		});

		pagesToolbar.add(remove);

		up.setIcon(new javax.swing.ImageIcon(getClass().getResource(
				"/org/freedesktop/tango/16x16/actions/go-up.png")));
		up.setEnabled(false);
		up.setFocusable(false);
		up.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		up.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		up.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				upActionPerformed(evt);
			}
		});

		pagesToolbar.add(up);

		down.setIcon(new javax.swing.ImageIcon(getClass().getResource(
				"/org/freedesktop/tango/16x16/actions/go-down.png")));
		down.setEnabled(false);
		down.setFocusable(false);
		down.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		down.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		down.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				downActionPerformed(evt);
			}
		});

		pagesToolbar.add(down);

		pagesPanel.add(pagesToolbar, java.awt.BorderLayout.WEST);

		mainSplitPane.setLeftComponent(pagesPanel);

		// A horizontal box, so the glue added on both sides of a preview centres it.
		previewPanel.setLayout(new javax.swing.BoxLayout(previewPanel, javax.swing.BoxLayout.LINE_AXIS));

		previewPane.setViewportView(previewPanel);

		mainSplitPane.setRightComponent(previewPane);

		getContentPane().add(mainSplitPane, java.awt.BorderLayout.CENTER);

		pack();
	}

	// -- Main toolbar action handlers

	private void newButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// Without a current file, Save stays disabled until Save as chooses a target.
		currentFile = null;
		pagesListModel.newPDF();
		previewPanel.removeAll();
		previewPanel.repaint();
		saveButton.setEnabled(false);
	}

	private void openButtonActionPerformed(java.awt.event.ActionEvent evt) {
		if (pdfFileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			currentFile = pdfFileChooser.getSelectedFile();
			// Save now writes back to the opened file.
			pagesListModel.loadPDF(currentFile);
			previewPanel.removeAll();
			saveButton.setEnabled(true);
		}
	}

	private void saveButtonActionPerformed(java.awt.event.ActionEvent evt) {
		try {
			// On failure the button stays enabled so the save can be retried.
			pagesListModel.savePDF(currentFile);
			saveButton.setEnabled(false);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, "Error al guardar: " + e);
		}
	}

	private void saveAsButtonActionPerformed(java.awt.event.ActionEvent evt) {
		if (pdfFileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			currentFile = pdfFileChooser.getSelectedFile();
			// The check is case-sensitive: "report" becomes "report.pdf", and "A.PDF" becomes
			// "A.PDF.pdf".
			if (!currentFile.getName().endsWith(".pdf"))
				currentFile = new File(currentFile.getAbsoluteFile() + ".pdf");
			saveButtonActionPerformed(evt);
		}
	}

	// -- Pages list toolbar action handlers

	private void upActionPerformed(java.awt.event.ActionEvent evt) {
		// The model returns the indices the moved pages now occupy, and reselecting them keeps the
		// selection on the same pages.
		pages.setSelectedIndices(pagesListModel.moveUp(pages.getSelectedIndices()));
		saveButton.setEnabled(currentFile != null);
	}

	private void downActionPerformed(java.awt.event.ActionEvent evt) {
		pages.setSelectedIndices(pagesListModel.moveDown(pages.getSelectedIndices()));
		saveButton.setEnabled(currentFile != null);
	}

	private void addActionPerformed(java.awt.event.ActionEvent evt) {
		PageSourceProvider provider;

		// If there is more than one provider then show a combobox
		if (providers.size() > 1)
			provider = (PageSourceProvider) JOptionPane.showInputDialog(this, "Escoja la fuente de ingreso", "Fuente",
					JOptionPane.QUESTION_MESSAGE, null, providers.toArray(), providers.get(0));
		else
			provider = providers.get(0);

		// Dialog cancelled
		if (provider == null)
			return;

		// New pages go after the lowest selected index; with no selection getSelectedIndex gives
		// -1, so they go to the top. For example, with index 2 selected the first new page lands
		// at index 3.
		pagesListModel.addAll(pages.getSelectedIndex() + 1, provider.getPageSources());
		saveButton.setEnabled(currentFile != null);
	}

	private void removeActionPerformed(java.awt.event.ActionEvent evt) {
		// Clearing the selection fires pagesValueChanged, which empties the preview and disables
		// remove, up and down.
		pagesListModel.removeAll(pages.getSelectedIndices());
		pages.clearSelection();
		previewPanel.repaint();
		saveButton.setEnabled(currentFile != null);
	}

	// -- Pages list selection listener

	private void pagesValueChanged(javax.swing.event.ListSelectionEvent evt) {
		boolean hasSelection = pages.getSelectedIndices().length > 0;
		// Both checks look only at the lowest selected index. For example, with 5 pages and index
		// 4 selected, 4 + 1 < 5 is false, so down is disabled.
		up.setEnabled(hasSelection && (pages.getSelectedIndex() > 0));
		down.setEnabled(hasSelection && ((pages.getSelectedIndex() + 1) < pagesListModel.getSize()));
		remove.setEnabled(hasSelection);
		previewPanel.removeAll();
		if (pages.getSelectedIndices().length == 0)
			return;
		// Only the first selected page is previewed, and the preview is rebuilt on every selection
		// change.
		PageSource pageSource = (PageSource) pages.getSelectedValue();
		Component component = pageSource.getPreview();
		previewPanel.add(Box.createHorizontalGlue());
		previewPanel.add(component);
		previewPanel.add(Box.createHorizontalGlue());
		// Lays out and repaints the new preview; focus goes back to the list to keep keyboard
		// navigation there.
		previewPanel.revalidate();
		previewPanel.repaint();
		pages.requestFocusInWindow();
	}

	// -- Main toolbar action handlers (available when working in modal mode)

	private void acceptButtonActionPerformed(java.awt.event.ActionEvent evt) {

		// For example, with numberOfPages 3 and two pages listed, the message is shown and the
		// window stays open.
		if ((numberOfPages != -1) && (pagesListModel.getSize() != numberOfPages)) {
			JOptionPane.showMessageDialog(this, "Se requieren exactamente " + numberOfPages
					+ " p\u00e1ginas, pero actualmente hay " + pagesListModel.getSize());
			return;
		}

		try {
			// With oneAsJPG, a single page becomes a JPEG; any other count still produces a PDF.
			if (oneAsJPG && (pagesListModel.getSize() == 1))
				pagesListModel.saveJPG(out);
			else
				pagesListModel.savePDF(out);
		} catch (Exception e) {
			// A write error is shown and the window stays open, so it does not close as if out were
			// complete; the user can try again or cancel.
			log.error("", e);
			JOptionPane.showMessageDialog(this, "Error al guardar: " + e);
			return;
		}

		// Hiding after a successful write releases the thread in waitDone.
		setVisible(false);

	}

	private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// Hides without writing anything to out; waitDone returns just as it does after Accept.
		setVisible(false);
	}

	// -- Handle visibility setting

	@Override
	public void setVisible(boolean b) {
		// The flag is set and notify is called before the frame hides, under the same lock
		// waitDone holds, so the waiter cannot miss the signal. done is never cleared, so waitDone
		// returns at once for every later call.
		if (!b) {
			synchronized (lock) {
				done = true;
				lock.notify();
			}
		}
		super.setVisible(b);
	}

	// --

	/**
	 * @param args
	 *            the command line arguments
	 */
	public static void main(String args[]) throws Exception {

		// The look and feel is set before any component exists, so every component picks it up.
		javax.swing.UIManager
				.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());

		// The window is built and shown on the event dispatch thread.
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				new Main().setVisible(true);
			}
		});

	}

	// -- Swing components

	private javax.swing.JButton acceptButton;
	private javax.swing.JButton add;
	private javax.swing.JButton cancelButton;
	private javax.swing.JFileChooser contentsFileChooser;
	private javax.swing.JButton down;
	private javax.swing.JSplitPane mainSplitPane;
	private javax.swing.JToolBar mainToolbar;
	private javax.swing.JButton newButton;
	private javax.swing.JButton openButton;
	/**
	 * Its selection decides the preview and which list buttons are enabled.
	 */
	private javax.swing.JList pages;
	/**
	 * Holds the ordered page sources; every load, save, move, add and remove goes through it.
	 */
	private PagesListModel pagesListModel;
	private javax.swing.JPanel pagesPanel;
	private javax.swing.JScrollPane pagesScrollPane;
	private javax.swing.JToolBar pagesToolbar;
	private javax.swing.JFileChooser pdfFileChooser;
	private javax.swing.JScrollPane previewPane;
	private javax.swing.JPanel previewPanel;
	private javax.swing.JButton remove;
	private javax.swing.JButton saveAsButton;
	private javax.swing.JButton saveButton;
	private javax.swing.JButton up;
}
