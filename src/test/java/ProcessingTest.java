/*
 * These tests run the processing step and read what it writes into the home folder: a results
 * folder whose name starts with images_, and a zip beside it with the same path plus ".zip".
 * forgetResults clears earlier results first, so results() can pick the current run's folder by
 * its modification time. Each output image is expected to be 600 high with its width scaled to
 * keep the aspect ratio.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Transparency;
import java.awt.Window;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Processing the chosen images: scaled files, the web page and the zip. */
class ProcessingTest extends UserSteps
{
	@BeforeEach
	void forgetResults()
	{
		// listFiles returns null if HOME is not a readable directory, and this loop would then
		// throw.
		for (File f : HOME.listFiles())
			if (f.getName().startsWith("images_"))
				delete(f);
	}

	@Test
	void oneStepRunWritesScaledImagesPageAndZip() throws Exception
	{
		// 1200x900 scaled to 600 high gives 800 wide, and 800x1000 gives 480. The 300x200 icon
		// further down gives 900.
		image(in, "beach.jpg", 1200, 900);
		image(in, "tall.jpg", 800, 1000);
		// A 16-bit PNG, which decodes to a custom image type.
		ColorModel deep = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), false, false, Transparency.OPAQUE, DataBuffer.TYPE_USHORT);
		ImageIO.write(new BufferedImage(deep, deep.createCompatibleWritableRaster(300, 200), false, null), "png", new File(in, "icon.png"));
		// notes.txt is not an image, so only 3 are counted. The output names are upper-cased and
		// take the default JPG extension even for the PNG source.
		textFile(in, "notes.txt");
		proceed(start(), "Entire folder ", false);
		approve(chooser(), in);
		saveToHome();
		File folder = results(mainWindow(), 3);
		assertSize(800, new File(folder, "BEACH.JPG"));
		assertSize(480, new File(folder, "TALL.JPG"));
		assertSize(900, new File(folder, "ICON.JPG"));
		String page = Files.readString(new File(folder, "web_page.html").toPath());
		assertTrue(page.contains("src=\"BEACH.JPG\"") && page.contains("src=\"TALL.JPG\"") && page.contains("src=\"ICON.JPG\""));
		assertEquals(Set.of("BEACH.JPG", "TALL.JPG", "ICON.JPG", "web_page.html"), zipped(folder));
	}

	@Test
	void chosenFormatGivesItsExtensionAndTheDemoText() throws Exception
	{
		image(in, "gray.jpeg", 400, 300);
		Window question = start();
		FilesManipulator main = mainWindow();
		// The format is set before proceeding, so the one-step run writes PNG.
		onEdt(() -> find(main, JComboBox.class).setSelectedItem("png"));
		proceed(question, "Entire folder ", false);
		approve(chooser(), in);
		saveToHome();
		File folder = results(main, 1);
		File png = new File(folder, "GRAY.PNG");
		assertSize(800, png);
		assertEquals(Set.of("GRAY.PNG", "web_page.html"), zipped(folder));
		// The gray image carries the demo text, once in black and once in white.
		BufferedImage out = ImageIO.read(png);
		boolean black = false, white = false;
		// The gray fill has a red value of 128. Under 30 counts as black and above 225 counts as
		// white, and both must appear in this top-left region.
		for (int x = 0; x < 400; x++)
			for (int y = 0; y < 250; y++)
			{
				int red = (out.getRGB(x, y) >> 16) & 0xff;
				black |= red < 30;
				white |= red > 225;
			}
		assertTrue(black && white);
	}

	@Test
	void runWithoutBundleMakesNoZipAndStopsAtFiveImages() throws Exception
	{
		for (int i = 1; i <= 6; i++)
			image(in, "p" + i + ".png", 40, 30);
		FilesManipulator main = chooseFolder(in, 6);
		onEdt(() -> ((AbstractButton) find(main, c -> "Bundle".equals(text(c)))).setSelected(false));
		click(main, "Run");
		File folder = results(main, 5);
		// Six entries means five images plus web_page.html, even though six images were chosen.
		assertEquals(6, folder.list().length);
		assertFalse(new File(folder + ".zip").exists());
		// A format no writer takes for these images writes nothing, and nothing is counted.
		Thread.sleep(1100);
		onEdt(() -> find(main, JComboBox.class).setSelectedItem("wbmp"));
		click(main, "Run");
		File second = results(main, 0);
		assertEquals(Arrays.asList("web_page.html"), Arrays.asList(second.list()));
	}

	/** Waits for the Results window, closes it and returns the newest results folder. */
	static File results(FilesManipulator main, int done)
	{
		click(showing("Results"), "Close Window");
		waitForText(main, done + " images selected");
		File newest = null;
		for (File f : HOME.listFiles())
			if (f.isDirectory() && f.getName().startsWith("images_") && (newest == null || f.lastModified() > newest.lastModified()))
				newest = f;
		return newest;
	}

	static void assertSize(int width, File image) throws Exception
	{
		BufferedImage read = ImageIO.read(image);
		// Width and height are compared as a single string, so a failure shows both values.
		assertEquals(width + "x600", read.getWidth() + "x" + read.getHeight());
	}

	static Set<String> zipped(File folder) throws Exception
	{
		Set<String> names = new TreeSet<>();
		try (ZipFile zip = new ZipFile(folder + ".zip"))
		{
			zip.stream().forEach(e -> names.add(e.getName()));
		}
		return names;
	}

	static void delete(File f)
	{
		// listFiles gives null for a plain file, which ends the recursion there. The boolean
		// returned by delete is not checked.
		File[] inside = f.listFiles();
		if (inside != null)
			for (File g : inside)
				delete(g);
		f.delete();
	}
}
