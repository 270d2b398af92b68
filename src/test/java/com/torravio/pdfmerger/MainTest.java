/*
 * Drives Main on the Swing event thread, reading and replacing its private fields by reflection.
 * It swaps in choosers that answer at once, clicks the open, save and add buttons, and checks the
 * page list, its selection and whether save is enabled.
 */
package com.torravio.pdfmerger;

import static com.torravio.pdfmerger.TestFiles.chooser;
import static com.torravio.pdfmerger.TestFiles.pdf;
import static com.torravio.pdfmerger.TestFiles.png;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.FutureTask;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Drives the editor window through its buttons; needs a display (xvfb-run). */
public class MainTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void addingPagesKeepsTheSelectionOnTheSamePagesAndEnablesSave() throws Exception {
		File pdf = pdf(tmp.getRoot(), "three.pdf", 100, 200, 300);
		File png = png(tmp.getRoot(), "a.png", 10, 20);
		// Run on the event thread; get() rethrows what the window threw
		FutureTask<Void> editing = new FutureTask<Void>(() -> {
			Main main = new Main();
			set(main, "pdfFileChooser", chooser(JFileChooser.APPROVE_OPTION, pdf));
			((JButton) get(main, "openButton")).doClick();
			JButton saveButton = (JButton) get(main, "saveButton");
			// Saving right after opening must leave the save button disabled, so the later check
			// that it is enabled shows the add changed it.
			saveButton.doClick();
			assertFalse(saveButton.isEnabled());

			JList pages = (JList) get(main, "pages");
			// Selects the first and third of the three PDF pages so the test can see how an
			// insertion shifts the selection.
			pages.setSelectedIndices(new int[] { 0, 2 });
			List<PageSourceProvider> providers = (List<PageSourceProvider>) get(main, "providers");
			// Replaces the first provider with one whose chooser returns a.png, so the add button
			// adds that image without showing a dialog.
			providers.set(0, new FilePageSourceProvider(main, chooser(JFileChooser.APPROVE_OPTION, png)));
			((JButton) get(main, "add")).doClick();

			assertEquals("a.png", pages.getModel().getElementAt(1).toString());
			// a.png went in at index 1, so the old page 2 moved to 3 and the selection {0, 2} must
			// follow it to {0, 3}.
			assertArrayEquals(new int[] { 0, 3 }, pages.getSelectedIndices());
			assertTrue(saveButton.isEnabled());

			// A cancelled dialog adds nothing and leaves the selection where it was
			providers.set(0, new FilePageSourceProvider(main, chooser(JFileChooser.CANCEL_OPTION, png)));
			((JButton) get(main, "add")).doClick();
			// Three PDF pages plus a.png; the cancelled add must not change the count.
			assertEquals(4, pages.getModel().getSize());
			assertArrayEquals(new int[] { 0, 3 }, pages.getSelectedIndices());
			// Closes the window so no frame is left open after the test.
			main.dispose();
			return null;
		});
		// invokeAndWait returns normally even when the task failed, because FutureTask.run stores
		// the throwable; get() then throws it wrapped in an ExecutionException.
		SwingUtilities.invokeAndWait(editing);
		editing.get();
	}

	private static Object get(Main main, String name) throws ReflectiveOperationException {
		return field(name).get(main);
	}

	private static void set(Main main, String name, Object value) throws ReflectiveOperationException {
		field(name).set(main, value);
	}

	/**
	 * getDeclaredField finds only fields declared on Main itself, and a wrong name throws
	 * NoSuchFieldException; setAccessible lets the test read and write private fields.
	 */
	private static Field field(String name) throws NoSuchFieldException {
		Field field = Main.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
