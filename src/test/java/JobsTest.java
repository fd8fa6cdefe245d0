/*
 * These tests run each job of the program from start to finish through UserSteps, which launches
 * the program on its own thread, finds windows by title or by component text, clicks later on the
 * event thread and polls with await. Most tests build images in the temporary folder in, answer
 * the input question with proceed, pick files through the file chooser or a drop on the text area,
 * and send results to the home folder. They then check the main window's count label and its
 * fileList. Helpers at the end resize the output dialog, wrap files as a dropped Transferable and
 * check which images were taken.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JMenuBar;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.junit.jupiter.api.Test;

/** One test a job of the program, each started and driven as a user does. */
class JobsTest extends UserSteps
{
	@Test
	void startShowsSplashMainWindowAndInputQuestion()
	{
		launch();
		// The splash is the only window until it closes.
		JButton logo = shown(JButton.class);
		assertEquals(250, ((ImageIcon) logo.getIcon()).getIconWidth());
		// showing compares the whole text with equals, so the double space in the question text
		// must stay exactly as it is.
		Window question = showing("How would you like to choose your  images?");
		FilesManipulator main = mainWindow();
		JMenuBar menus = main.getJMenuBar();
		assertEquals("File", menus.getMenu(0).getText());
		assertEquals("Exit", menus.getMenu(0).getItem(0).getText());
		assertEquals("Contents", menus.getMenu(1).getItem(0).getText());
		assertEquals("About...", menus.getMenu(1).getItem(2).getText());
		// Order does not matter here, because texts gathers the text of every button, label and
		// text component in the tree. The trailing space in "Save Format: " must still match
		// exactly.
		assertTrue(texts(main).containsAll(List.of("Location to save results:", "Change", "Bundle", "Run",
				"0 images selected", "Change input images", "Save Resolution: VARIABLEx600",
				"Change Resolution", "Save Format: ")));
		assertTrue(((AbstractButton) find(main, c -> "Bundle".equals(text(c)))).isSelected());
		JComboBox formats = find(main, JComboBox.class);
		Set<String> seen = new TreeSet<>();
		for (int i = 0; i < formats.getItemCount(); i++)
		{
			String format = (String) formats.getItemAt(i);
			assertEquals(format.toLowerCase(), format);
			// TreeSet.add returns false for a repeated entry, so a duplicate format fails this
			// assert with that format as its message.
			assertTrue(seen.add(format), format);
		}
		// The list may hold formats beyond these five, but these five must be present.
		assertTrue(seen.containsAll(List.of("jpg", "jpeg", "png", "gif", "bmp")));
		assertTrue(texts(question).containsAll(List.of("Drag and Drop (Includes Subdirectories)",
				"Entire folder ", "Specific images")));
		assertTrue(((AbstractButton) find(question, c -> "Skip file verification for one step processing."
				.equals(text(c)))).isSelected());
	}

	@Test
	void dropTakesFilesAndFoldersAtAnyDepthSkippingDotNames() throws Exception
	{
		File top = image(in, "top.png", 40, 30);
		File folder = new File(in, "folder");
		image(folder, "a.jpg", 40, 30);
		image(folder, "sub/deeper/b.png", 40, 30);
		textFile(folder, "notes.txt");
		// The dot-named file and the dot-named folder must both be skipped. The drop should count
		// top.png, a.jpg, b.png and notes.txt, which gives 4. Verification then removes notes.txt,
		// leaving the 3 names checked at the end.
		image(folder, ".hidden.png", 40, 30);
		image(folder, ".secret/c.png", 40, 30);
		proceed(start(), "Drag and Drop (Includes Subdirectories)", true);
		Window dnd = showing("PicPackager Drag and Drop");
		JTextArea area = find(dnd, JTextArea.class);
		// Calling importData on the event thread with a hand-made TransferSupport feeds the area's
		// handler without a real drag gesture. assertTrue requires the handler to accept the
		// import.
		onEdt(() -> assertTrue(area.getTransferHandler().importData(
				new TransferHandler.TransferSupport(area, files(top, folder)))));
		assertTrue(texts(dnd).contains("4 individual files currently chosen"));
		click(dnd, "Done");
		saveToHome();
		assertTaken("top.png", "a.jpg", "b.png");
	}

	@Test
	void entireFolderTakesItsDirectFilesOnly() throws Exception
	{
		image(in, "a.png", 40, 30);
		image(in, "b.jpg", 40, 30);
		// c.png sits one level down, so it must not be taken.
		image(in, "sub/c.png", 40, 30);
		proceed(start(), "Entire folder ", true);
		JFileChooser chooser = chooser();
		assertTrue(texts(chooser.getAccessory()).contains("  Single-click to"));
		approve(chooser, in);
		saveToHome();
		assertTaken("a.png", "b.jpg");
	}

	@Test
	void specificImagesArePreviewedAndTaken() throws Exception
	{
		File small = image(in, "small.png", 300, 200);
		File wide = image(in, "wide.jpg", 400, 300);
		// other.png sits in the same folder but is not selected, so assertTaken proves that only
		// the selected files are taken.
		image(in, "other.png", 40, 30);
		proceed(start(), "Specific images", true);
		JFileChooser chooser = chooser();
		FilesManipulator.Previewer preview = (FilesManipulator.Previewer) chooser.getAccessory();
		// wide.jpg is 400x300, so scaling it to 100 wide gives 300*100/400 = 75 high. small.png at
		// 300x200 could not give 75.
		onEdt(() -> chooser.setSelectedFiles(new File[] {small, wide}));
		// The last selected image, scaled to 100 wide.
		assertEquals(75, preview.thumbnail.getIconHeight());
		approve(chooser, small, wide);
		saveToHome();
		assertTaken("small.png", "wide.jpg");
	}

	@Test
	void verificationWithNoImageLeftWarnsAndAsksAgain() throws Exception
	{
		textFile(in, "notes.txt");
		Window question = start();
		proceed(question, "Entire folder ", true);
		approve(chooser(), in);
		Window warning = showing("Input Selection Invalid");
		assertTrue(texts(warning).contains("Your selection resulted in no images being chosen."));
		click(warning, "Retry");
		// The check uses != on the reference, so it waits for a new question window rather than
		// matching the one that was already showing.
		await("question again", () -> showing("How would you like to choose your  images?") != question);
		assertTrue(texts(mainWindow()).contains("0 images selected"));
	}

	@Test
	void saveLocationIsHomeOrBrowsedFolder() throws Exception
	{
		image(in, "a.png", 40, 30);
		// Passing false ticks the skip box, so the one-step run begins as soon as a save location
		// is given.
		proceed(start(), "Entire folder ", false);
		approve(chooser(), in);
		// The question closed without a choice: the one-step run writes nothing and says so.
		Window ask = showing("Browse for a folder");
		// The window close is posted with invokeLater because the dialog may be modal, and
		// dispatching the event directly could block the test thread.
		SwingUtilities.invokeLater(() -> ask.dispatchEvent(new WindowEvent(ask, WindowEvent.WINDOW_CLOSING)));
		click(showing("Problem using the selected save directory."), "OK");
		FilesManipulator main = mainWindow();
		click(main, "Change");
		saveToHome();
		waitForText(main, HOME.getAbsolutePath());
		click(main, "Change");
		click(showing("Browse for a folder"), "Browse for a folder");
		approve(chooser(), in);
		// A browsed folder is shown by its canonical path. This can differ from the absolute path
		// when the temporary folder sits behind a symbolic link.
		waitForText(main, in.getCanonicalPath());
	}

	@Test
	void resizedDialogHeightBecomesOutputHeight()
	{
		start();
		FilesManipulator main = mainWindow();
		resizeOutputTo(main, 412);
	}

	@Test
	void preferencesWrittenOnExitApplyAtNextStart() throws Exception
	{
		image(in, "a.png", 40, 30);
		// UserSteps deletes the data file only before each test. The file written here therefore
		// survives into the second start within this same test.
		FilesManipulator main = chooseFolder(in, 1);
		resizeOutputTo(main, 412);
		onEdt(() -> {
			((AbstractButton) find(main, c -> "Bundle".equals(text(c)))).setSelected(false);
			// What File > Exit, closing the window and Exit Program do before System.exit.
			program.recordPreferences();
			main.saveGlobalData();
			main.writeDataFile();
		});
		// closeWindows disposes every window and joins the starter thread, so the second start
		// begins with no window left over.
		closeWindows();
		start();
		FilesManipulator again = mainWindow();
		assertTrue(texts(again).containsAll(List.of(HOME.getAbsolutePath(), "Save Resolution: VARIABLEx412")));
		assertFalse(((AbstractButton) find(again, c -> "Bundle".equals(text(c)))).isSelected());
	}

	@Test
	void helpWindowsShowTheirText() throws Exception
	{
		image(in, "a.png", 40, 30);
		FilesManipulator main = chooseFolder(in, 1);
		// Menu 1 item 0 is Contents and item 2 is About..., as the first test checks.
		onEdt(() -> main.getJMenuBar().getMenu(1).getItem(0).doClick());
		HelpDialog contents = shown(HelpDialog.class);
		assertTrue(find(contents, JTextArea.class).getText().contains("Default Settings:"));
		click(contents, "Close");
		// The test waits for Contents to close, because otherwise shown(HelpDialog.class) could
		// return the old dialog instead of About.
		await("contents closed", () -> !contents.isShowing());
		onEdt(() -> main.getJMenuBar().getMenu(1).getItem(2).doClick());
		assertTrue(find(shown(HelpDialog.class), JTextArea.class).getText().contains("License and Disclaimer"));
	}

	@Test
	void changeInputImagesAsksTheQuestionAgain() throws Exception
	{
		image(in, "a.png", 40, 30);
		FilesManipulator main = chooseFolder(in, 1);
		click(main, "Change input images");
		showing("How would you like to choose your  images?");
		// Asking the question again must also clear the images taken earlier.
		assertTrue(main.fileList.isEmpty());
	}

	@Test
	void draggedOutTextIsExportedAndMoved()
	{
		proceed(start(), "Drag and Drop (Includes Subdirectories)", true);
		JTextArea area = find(showing("PicPackager Drag and Drop"), JTextArea.class);
		// A private Clipboard keeps the system clipboard untouched.
		Clipboard clipboard = new Clipboard("test");
		onEdt(() -> {
			int start = area.getText().indexOf("Drag Files");
			area.select(start, start + "Drag Files".length());
			// MOVE makes the handler remove the exported selection afterwards, which the checks
			// below rely on.
			area.getTransferHandler().exportToClipboard(area, clipboard, TransferHandler.MOVE);
		});
		assertTrue(clipboard.isDataFlavorAvailable(DataFlavor.stringFlavor));
		assertFalse(area.getText().contains("Drag Files"));
		assertTrue(area.getText().contains("And Folders Here"));
	}

	/** Change Resolution: the square dialog starts at the default height, is resized, then clicked. */
	static void resizeOutputTo(FilesManipulator main, int height)
	{
		click(main, "Change Resolution");
		Window resize = showing("Output size");
		// The dialog opens 600 high, which matches the default VARIABLEx600 shown in the main
		// window.
		assertEquals(600, resize.getHeight());
		onEdt(() -> resize.setSize(300, height));
		click(resize, "click here");
		waitForText(main, "Save Resolution: VARIABLEx" + height);
	}

	static Transferable files(File... files)
	{
		return new Transferable()
		{
			public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] {DataFlavor.javaFileListFlavor}; }
			public boolean isDataFlavorSupported(DataFlavor f) { return DataFlavor.javaFileListFlavor.equals(f); }
			// The same list is returned whichever flavor is asked for. List.of rejects null files.
			public Object getTransferData(DataFlavor f) { return List.of(files); }
		};
	}

	/** The main window counts the chosen images, and they are these. */
	static void assertTaken(String... chosen)
	{
		FilesManipulator main = mainWindow();
		waitForText(main, chosen.length + " images selected");
		Set<String> names = new TreeSet<>();
		for (Object f : main.fileList)
			names.add(((File) f).getName());
		// Set.of throws on repeated names in chosen, so each expected name must be given only
		// once.
		assertEquals(Set.of(chosen), names);
	}
}
