import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the program as PicPackager.main does and drives its windows as a user would. The build
 * points the working directory and user.home at one scratch folder.
 */
abstract class UserSteps
{
	static final File HOME = new File(System.getProperty("user.home"));
	@TempDir
	File in;
	PicPackaging program;
	Thread starter;

	@BeforeEach
	void forgetPreferences()
	{
		new File(".picpackager_data").delete();
	}

	/** Disposes every window until none comes back, since worker threads may open the next one. */
	@AfterEach
	void closeWindows() throws Exception
	{
		for (int quiet = 0; quiet < 3; )
		{
			quiet++;
			for (Window w : Window.getWindows())
			{
				if (w.isShowing())
				{
					quiet = 0;
					SwingUtilities.invokeAndWait(w::dispose);
				}
			}
			Thread.sleep(300);
		}
		starter.join(10000);
	}

	/** Starts the program as PicPackager.main does, on its own thread. */
	void launch()
	{
		starter = new Thread(() -> program = new PicPackaging());
		starter.start();
	}

	/** Starts the program and returns the input question once it shows. */
	Window start()
	{
		launch();
		return showing("How would you like to choose your  images?");
	}

	static <T> T await(String what, Supplier<T> probe)
	{
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end)
		{
			T found = probe.get();
			if (found != null && !Boolean.FALSE.equals(found))
				return found;
			try { Thread.sleep(100); } catch (InterruptedException e) { }
		}
		fail("never came: " + what);
		return null;
	}

	/** The showing window titled text or holding a component with that text. */
	static Window showing(String text)
	{
		return await(text, () -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && (text.equals(title(w)) || find(w, c -> text.equals(text(c))) != null))
					return w;
			return null;
		});
	}

	static String title(Window w)
	{
		return w instanceof Frame ? ((Frame) w).getTitle() : w instanceof java.awt.Dialog ? ((java.awt.Dialog) w).getTitle() : null;
	}

	static String text(Component c)
	{
		if (c instanceof AbstractButton) return ((AbstractButton) c).getText();
		if (c instanceof JLabel) return ((JLabel) c).getText();
		if (c instanceof JTextComponent) return ((JTextComponent) c).getText();
		return null;
	}

	static <T extends Component> T find(Container in, Predicate<Component> test)
	{
		for (Component c : in.getComponents())
		{
			if (test.test(c))
				return (T) c;
			if (c instanceof Container)
			{
				Component inner = find((Container) c, test);
				if (inner != null)
					return (T) inner;
			}
		}
		return null;
	}

	static <T extends Component> T find(Container in, Class<T> type)
	{
		return find(in, type::isInstance);
	}

	static List<String> texts(Container in)
	{
		List<String> all = new ArrayList<>();
		find(in, c -> { if (text(c) != null) all.add(text(c)); return false; });
		return all;
	}

	static FilesManipulator mainWindow()
	{
		return (FilesManipulator) showing("PicPackager - by Brightmoor Digital, LLC");
	}

	static void waitForText(Container in, String text)
	{
		await(text, () -> texts(in).contains(text));
	}

	static void onEdt(Runnable r)
	{
		try { SwingUtilities.invokeAndWait(r); } catch (Exception e) { throw new RuntimeException(e); }
	}

	/** Clicks later on the event thread: the click may open a modal dialog there. */
	static void click(Container in, String text)
	{
		AbstractButton b = await(text, () -> find(in, c -> c instanceof AbstractButton && text.equals(text(c))));
		SwingUtilities.invokeLater(b::doClick);
	}

	/** In the input question: picks the way, sets the verification box, proceeds. */
	static void proceed(Window question, String way, boolean verify)
	{
		onEdt(() -> {
			((AbstractButton) find(question, c -> way.equals(text(c)))).setSelected(true);
			((AbstractButton) find(question, c -> "Skip file verification for one step processing.".equals(text(c)))).setSelected(!verify);
		});
		click(question, "Proceed to selection");
	}

	/** The first showing window that is, or holds, a component of this type. */
	static <T extends Component> T shown(Class<T> type)
	{
		return await(type.getName(), () -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && (type.isInstance(w) || find(w, type) != null))
					return type.isInstance(w) ? type.cast(w) : find(w, type);
			return null;
		});
	}

	static JFileChooser chooser()
	{
		return shown(JFileChooser.class);
	}

	static void approve(JFileChooser chooser, File... files)
	{
		SwingUtilities.invokeLater(() -> {
			if (chooser.isMultiSelectionEnabled())
				chooser.setSelectedFiles(files);
			else
				chooser.setSelectedFile(files[0]);
			chooser.approveSelection();
		});
	}

	static void saveToHome()
	{
		click(showing("Save results to your home directory"), "Save results to your home directory");
	}

	/** Entire folder with verification, results to the home folder; returns the main window. */
	FilesManipulator chooseFolder(File folder, int images)
	{
		proceed(start(), "Entire folder ", true);
		approve(chooser(), folder);
		saveToHome();
		FilesManipulator main = mainWindow();
		waitForText(main, images + " images selected");
		await("home in the main window", () -> texts(main).contains(HOME.getAbsolutePath()));
		return main;
	}

	static File image(File dir, String name, int width, int height) throws Exception
	{
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = bi.getGraphics();
		g.setColor(java.awt.Color.gray);
		g.fillRect(0, 0, width, height);
		ImageIO.write(bi, name.substring(name.lastIndexOf('.') + 1), f);
		return f;
	}

	static File textFile(File dir, String name) throws Exception
	{
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		java.nio.file.Files.writeString(f.toPath(), "not an image");
		return f;
	}
}
