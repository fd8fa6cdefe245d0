/*
 * Supplies the image-shrinking behavior behind a FilesManipulator window. Each accepted file is
 * decoded, scaled so its height equals finalHeight with the width kept in proportion, stamped with
 * fixed text, and written in the format picked from the combo box. getPanel builds the height
 * readout and the format menu that shrinkImage later reads. openResizeWindow and setHeight change
 * the height, and recordPreferences and the constructor store and restore it under HEIGHT_KEY.
 * finalHeight, saveResolution and formatMenu are the state these methods share.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PicPackaging extends SpecificFunction
{    
    /**
     * Static, so a second PicPackaging would replace the one that doHelp, setHeight and
     * recordPreferences use.
     */
    private static FilesManipulator filemanip;
    private static String DATA_FILE_NAME = ".picpackager_data";
    private static String WINDOW_TITLE = "PicPackager - by Brightmoor Digital, LLC";
    /**
     * Output height in pixels; also the starting side length of the resize window.
     */
    private int finalHeight = 600;
    /**
     * Key in the FilesManipulator value store; the value is the height as a decimal string, e.g.
     * 480 is stored as "480".
     */
    private static String HEIGHT_KEY
    	= "FinalHeight";
    private static String FILES_DESCRIPTION
    	= "images";
    private JTextField saveResolution;
    private JComboBox formatMenu;
    public PicPackaging()
    {
		filemanip = new FilesManipulator(this);
		// setHeight writes to saveResolution, so getPanel must already have built that field
		// before a stored height is applied here; it goes before the startup questions, whose
		// one-step choice starts processing at once.
		if (filemanip.inValuesVector(HEIGHT_KEY))
		{
			// A stored value that is not an integer makes parseInt throw NumberFormatException out
			// of the constructor.
			setHeight(Integer.parseInt(filemanip.retrieveFromValuesVector(HEIGHT_KEY)));
		}
		filemanip.runStartupQuestions();
    }
    public void doHelp(int helpCode)
    {
		// The FilesManipulator is passed as the owner JFrame of the help dialogs.
		Help help = new Help(filemanip);
		// Code 1 shows the usage text and code 2 the about text; any other code does nothing.
		if (helpCode == 1)
		{
			help.showContents();
		}
		if (helpCode == 2)
		{
			help.showAbout();
		}
    }
    public boolean processFile(File inputFile,File outputFile)
    {
		return (shrinkImage(inputFile,outputFile));
    }
    public String retrieveTitle()
    {
    	return WINDOW_TITLE;
    }
    public String retrieveDataFileName()
    {
		return DATA_FILE_NAME;
    }
    /**
     * No range check is made here: a height of 0 or less is accepted, and it later makes the
     * output BufferedImage constructor throw, so shrinkImage returns false.
     */
    private void setHeight(int newHeight)
    {
		finalHeight = newHeight;
		saveResolution.setText("Save Resolution: "+"VARIABLE"+"x"+finalHeight);
		filemanip.refreshFace();
    }
    private void setHeight(double newHeight)
    {
		// Truncates, e.g. 612.7 becomes 612.
		setHeight((int)newHeight);
    }
    private void openResizeWindow()
    {
		final JDialog curDialog = new JDialog();
		final JPanel mainPanel = new JPanel();
		// The dialog opens as a square of the current height, 600 by 600 by default.
		curDialog.setSize(finalHeight,finalHeight);
		curDialog.setTitle("Output size");
		mainPanel.setSize(finalHeight,finalHeight);
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.CENTER;
		mainPanel.setLayout(gbl);
		gbc.weightx=0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		JLabel textLabelTop = new JLabel("Resize this window to the size you");
		JLabel textLabelTopSecond = new JLabel("would like your output to be and");
		JButton resizeButton = new JButton("click here");
		resizeButton.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						// A window's size includes its title bar and borders, so the new height is
						// the outer height of the dialog; its width is ignored.
						Dimension aDim = curDialog.getSize();
						setHeight(aDim.getHeight());
						// Closing the dialog any other way leaves finalHeight unchanged.
						curDialog.dispose();
					}
				}
		);
		gbl.setConstraints(textLabelTop,gbc);
		gbl.setConstraints(textLabelTopSecond,gbc);
		mainPanel.add(textLabelTop);
		mainPanel.add(textLabelTopSecond);
		gbl.setConstraints(resizeButton,gbc);
		mainPanel.add(resizeButton);
		curDialog.getContentPane().add(mainPanel);
		curDialog.validate();
		curDialog.show();
		curDialog.paint(curDialog.getGraphics());
		curDialog.update(curDialog.getGraphics());
    }
    public JPanel getPanel(JPanel aPanel)
    {
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.weighty=0;
		gbc.weightx=0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.fill = GridBagConstraints.BOTH;
		aPanel.setLayout(gbl);
		// Uses the same text that setHeight rebuilds; RELATIVE keeps the button on this row, and
		// REMAINDER on the button ends the row.
		saveResolution = new JTextField("Save Resolution: VARIABLE"+"x"+finalHeight);
		saveResolution.setEditable(false);
		gbl.setConstraints(saveResolution,gbc);
		aPanel.add(saveResolution);
		JButton resize = new JButton("Change Resolution");
		resize.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						openResizeWindow();
					}
				}
		);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbl.setConstraints(resize,gbc);
		aPanel.add(resize);
		// Second row: the label takes one cell, then the format menu runs to the end of the row.
		gbc.gridwidth = 1;
		JLabel formatLabel = new JLabel("Save Format: ");
		gbl.setConstraints(formatLabel,gbc);
		aPanel.add(formatLabel);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		Vector possFormats = determinePossibleFormats();
		String[] possFormatsArray = new String[possFormats.size()];
		for (int i=0; i < possFormats.size(); i++)
		{
			possFormatsArray[i] = (String)possFormats.elementAt(i);
		}
		// The first listed format starts out selected; shrinkImage reads the selection at write
		// time, so a change applies to files processed afterwards.
		formatMenu = new JComboBox(possFormatsArray);
		gbl.setConstraints(formatMenu,gbc);
		aPanel.add(formatMenu);
        gbc.weightx=0;
		return aPanel;
    }
    public String getFilesDescription()
    {
		return FILES_DESCRIPTION;
    }
    /**
     * Accepts a file only if ImageIO decodes it: a missing reader gives null and therefore false,
     * and any read error also gives false. The whole image is decoded here and then again in
     * shrinkImage.
     */
    public boolean approveFile(File aFile)
    {
    	try
    	{
    		BufferedImage bi = ImageIO.read(aFile);
    		if (bi == null)
    		{
    			return false;
    		}
    		else
    		{
    			return true;
    		}    		
    	}
    	catch (Exception e)
    	{
    		return false;
    	}
    }
    public void recordPreferences()
    {
		filemanip.modifyValuesVector(HEIGHT_KEY,Integer.toString(finalHeight));
    }
    
    
    /**
     * ImageIO lists case variants of the same name; this keeps the first of each, lower-cased, in
     * listed order, e.g. JPG, jpg, PNG, png gives jpg, png. Different names such as jpg and jpeg
     * both stay.
     */
    private Vector determinePossibleFormats()
    {
    	String[] formatsArray = ImageIO.getWriterFormatNames();
    	Vector possFormats = new Vector();
    	for (int i = 0; i < formatsArray.length; i++)
    	{
    		boolean found = false;
    		for (int j = 0; j < possFormats.size(); j++)
    		{
    			if (formatsArray[i].toLowerCase().equals
    				(((String)possFormats.elementAt(j)).toLowerCase()))
    			{
    				found = true;
    			}
    		}
    		if (!found)
    		{
    			String formatName = formatsArray[i].toLowerCase();
    			
    			possFormats.addElement(formatName);
    		}
    	}
    	return possFormats;
    }
    	
    
    private boolean shrinkImage(File inputFile, File outputFile)
    {
		String finalPathName = "";
		File finalFile;
    	try
    	{
    		String newName = outputFile.getCanonicalPath();
    		String extension = (String)formatMenu.getSelectedItem();
    		// Only the file name uses "jpg"; the write below still passes the selected "jpeg" to ImageIO.
    		if (extension.equals("jpeg"))
    		{
    			extension = "jpg";
    		}
    		// Swap a two- to four-letter extension for the chosen format
    		if (newName.charAt(newName.length() - 3) == '.')
		    {
		    	newName = newName.substring(0,newName.length() - 2);
		    	newName +=  extension;
		    }
		    else if (newName.charAt(newName.length() - 4) == '.')
		    {
		    	newName = newName.substring(0,newName.length() - 3);
		    	newName +=  extension;
		    }
		    else if (newName.charAt(newName.length() - 5) == '.')
		    {
		    	// E.g. /out/photo.jpeg with png chosen keeps /out/photo. and becomes
		    	// /out/photo.png; a name with no dot in its last five characters keeps its name
		    	// and gets no new extension.
		    	newName = newName.substring(0,newName.length() - 4);
		    	newName +=  extension;
		    }
		    // Only the file name is upper-cased, e.g. /out/a.png becomes /out/A.PNG.
		    finalFile = new File(newName);
		    finalFile = new File(finalFile.getParent(), finalFile.getName().toUpperCase());
		    finalPathName = finalFile.getPath();
    	}
    	catch (Exception e)
    	{
    		return false;
    	}
    	try
    	{
			// A file ImageIO cannot decode gives null here, and the NullPointerException at
			// getType is caught as a failure.
			BufferedImage hiRes = ImageIO.read(inputFile);
			int imageType = hiRes.getType();
			// A decoded type of TYPE_CUSTOM (e.g. a 16-bit PNG) cannot be created, so a standard type
			// with the same transparency is used.
			if (imageType == BufferedImage.TYPE_CUSTOM)
				imageType = hiRes.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
			// E.g. a 3000x2000 image with finalHeight 600 gives 0.3 and a 900-wide result; a
			// 400-tall image gives 1.5 and is enlarged.
			double scaleFactor = ((double) finalHeight)/hiRes.getHeight();
			// The width truncates; a result under one pixel wide makes the constructor throw, and
			// the method returns false.
			BufferedImage loRes = new BufferedImage((int)(hiRes.getWidth()*scaleFactor), finalHeight,imageType);
			Graphics2D g = loRes.createGraphics();
			// The scale also applies to the text drawn below, so at 0.3 the 18-point font draws
			// about 5 pixels high, starting about 7.5 pixels in.
			g.setTransform(AffineTransform.getScaleInstance(scaleFactor,scaleFactor));
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, 
								RenderingHints.VALUE_INTERPOLATION_BICUBIC);
			g.setColor(Color.black);
			g.setFont(new Font("Serif",Font.BOLD,18));
			g.drawImage(hiRes,0,0,null);
			// Each line is drawn twice, in black at y 25, 45 and 65, then in white 60 units lower.
			g.drawString("Created by DEMO version of PicPackager.",25,25);
			g.drawString("Registered version does not write on images.",25,45);
			g.drawString("Purchase complete version at http://www.brightmoor.example/picpackager",25,65);
			g.setColor(Color.white);
			g.drawString("Created by DEMO version of PicPackager.",25,85);
			g.drawString("Registered version does not write on images.",25,105);
			g.drawString("Purchase complete version at http://www.brightmoor.example/picpackager",25,125);
			g.dispose();
			// ImageIO.write writes nothing and returns false when no writer takes this image in
			// the chosen format (wbmp, or jpg and bmp for an image with transparency).
			if (!ImageIO.write(loRes,(String)formatMenu.getSelectedItem(),finalFile))
			{
				throw new Exception("No writer for this image in the chosen format.");
			}
        }
        catch (Exception e)
        {        	
       		System.err.println("Problem writing: "+finalPathName);
       		return false;
        }
        return true;
    }
}
