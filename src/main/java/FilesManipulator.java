/*
 * Builds a Swing window that gathers input files, has a SpecificFunction approve and convert them
 * into a new time-stamped folder, then writes an HTML page of the outputs and can zip them. At
 * startup, key,value preferences are read from a data file into dataValuesVector;
 * runStartupQuestions restores the save folder and bundle choice from it and asks how inputs are
 * chosen. The Exit item, the results dialog's Exit button and closing the main window all write
 * those preferences back. Inputs come from drag and drop (takeDrag fills dragFilesVector), a whole
 * folder or picked files, and all end up in fileList, which FileProcessingThread reads. Long steps
 * run on worker threads behind a GraphicalTimingUnit progress dialog; while it is up, mainNotReady
 * makes the main window ignore its controls, and its Cancel clears the flags the worker loops
 * check.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.ImageProducer;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.URL;
import java.util.Calendar;
import java.util.Collections;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Manipulates files as defined by a SpecificFunction class.
 */

public class FilesManipulator extends JFrame implements ActionListener {
  /**
   * Supplies the title, bottom panel, help, file approval and per-file processing; each of those
   * steps defers to it.
   */
  private SpecificFunction specificFunction;
  /**
   * Holds DataVectorValue key/value pairs loaded by readDataFile and written back by
   * writeDataFile; lookups scan it by key.
   */
  private Vector dataValuesVector;
  private JProgressBar progressBar;
  private JMenuBar menuBar;
  private JMenuItem exitItem;
  private JMenuItem helpContentsItem, helpAboutItem;
  /**
   * True picks a whole folder and false lets the user pick files; it is set from the input
   * question before a chooser opens.
   */
  boolean selectEntireDirectory = true;
  /**
   * While true, actionPerformed ignores every main-window button and menu item; it is set during
   * the startup questions and while a progress dialog is up.
   */
  private boolean mainNotReady = false;
  /**
   * Loop flag for getApprovedFiles; the progress dialog's Cancel clears it.
   */
  boolean approverRunning;
  /**
   * A relative name, so the preferences file sits in the process working directory unless the
   * function supplies another name.
   */
  private String dataFileName = ".info_services_data";
  /**
   * Returned by retrieveFromValuesVector for an absent key; inValuesVector compares against it, so
   * a stored value equal to this text reads as missing.
   */
  private static String NOT_EXISTANT = "data_not_existant_in_vector";
  private static String DATA_SAVE_LOCATION_KEY = "data_save_location_key";
  private static String BUNDLE_OPTION_KEY = "bundle_option_key";
  /**
   * Files to process; after drag and drop it is the same object as dragFilesVector, not a copy.
   */
  Vector fileList;
  /**
   * Null until a folder is set; FileProcessingThread and saveGlobalData call getCanonicalPath on
   * it and deal with the null case in their catch blocks.
   */
  private File saveDirectory;
  /**
   * Full path of this run's output folder without extension; the zip uses the same path plus .zip.
   */
  private String outIdentifier;
  private JTextField savePathField, numFilesSelected;
  private JButton changeSavePathButton;
  private JCheckBox bundleCheckbox;
  private JButton runButton;
  private JButton changeInputFiles;
  private GraphicalTimingUnit timer;
  /**
   * Refers to this frame, so listeners and nested classes can hand it on.
   */
  final FilesManipulator fm;
  JLabel countLabel;
  /**
   * Set from the input question; inputFileBrowseThread reads it to choose between the drop dialog
   * and a file chooser.
   */
  boolean dragDrop;
  /**
   * Collects dropped files through takeDrag; replaced by a new empty vector when the input is
   * changed.
   */
  Vector dragFilesVector;
  /**
   * Cleared by the progress dialog's Cancel to stop the file loop.
   */
  boolean fileProcessingRunning;

  public FilesManipulator(SpecificFunction specificFunction) {
    super(specificFunction.retrieveTitle());
    this.specificFunction = specificFunction;
    dragDrop = true;
    fm = this;
    dragFilesVector = new Vector();
    countLabel = new JLabel("0 individual files currently chosen");
    saveDirectory = null; // nothing saved yet
    fileList = new Vector(); //files to use
    // An empty name from the function keeps the default file name.
    if (!specificFunction.retrieveDataFileName().equals(""))
      dataFileName = specificFunction.retrieveDataFileName();
    dataValuesVector = new Vector();

    // splash screen
    final JDialog ready = new JDialog();
    ready.setTitle(specificFunction.retrieveTitle());
    ready.setSize(250, 219);
    ready.setLocation(150, 150);
    Image logo = loadImage("info_services_big_logo.gif");
    // Waiting for the image lets the button below be sized from the loaded logo.
    waitForImage(ready, logo);
    JButton logoButton = new JButton(new ImageIcon(logo));
    ready.getContentPane().add(logoButton);
    ready.validate();
    ready.show();
    ready.paint(ready.getGraphics());
    ready.update(ready.getGraphics());
    try {
      Thread.sleep(3500);
    }
    catch (Exception ex) {
    }
    ready.dispose();
    // set up the GUI
    menuBar = new JMenuBar();
    setupMenuBar();
    setJMenuBar(menuBar);
    // Preferences are loaded here, and runStartupQuestions reads them later; it also needs
    // savePathField and bundleCheckbox, which setupPanels creates.
    readDataFile();
    setupPanels();
    pack();
    setLocation(175, 175);
    setSize(400, 400);
    // The order matters: saveGlobalData puts the bundle choice and save folder into the vector,
    // and writeDataFile then writes that vector to disk.
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
    	specificFunction.recordPreferences();
    	saveGlobalData();
    	writeDataFile(); //writes to disk
        System.exit(0);
      }
    });
    show();
  }
  
	/**
	 * files[i] is read and stored under names[i], so names needs at least files.length entries.
	 * Bytes are copied in 1024-byte chunks. Any exception, including ZipException for a repeated
	 * entry name, ends the loop silently and later files are not added; both streams are then closed.
	 */
	public void createZipFile(String[] files, String[] names, String zipFileName){
		byte[] buf = new byte[1024];
		ZipOutputStream out = null;
		FileInputStream in = null;
		try {
			out = new ZipOutputStream(new FileOutputStream(zipFileName));
			// Compress the files
			for (int i=0; i<files.length; i++) {
			in = new FileInputStream(files[i]);
			// Add ZIP entry to output stream.
			out.putNextEntry(new ZipEntry(names[i]));
			// Transfer bytes from the file to the ZIP file
			int len;
			while ((len = in.read(buf)) > 0) {
			  out.write(buf, 0, len);
			}
			// Complete the entry
			out.closeEntry();
			in.close();
			}
			// Complete the ZIP file
			out.close();
		} catch (Exception e) {
			// Separate try blocks let one stream be closed even if closing the other fails; in is
			// still null when the first input never opened, and that exception is swallowed.
			try { in.close(); } catch (Exception c) { }
			try { out.close(); } catch (Exception c) { }
		}
	}
  
  private void badSaveDirectoryMessage()
	{
    JOptionPane.showMessageDialog(this, 
    	"Problem using the selected save directory.", "Error", 
		JOptionPane.ERROR_MESSAGE);
	}
  
  /**
   * Returns 1 on success and -1 if the canonical path can't be found; saveDirectory is replaced
   * before the call that can fail, so it holds f either way, while the text field and the stored
   * key change only on success.
   */
  private int setSaveDirectory(File f)
  {
  	try {
  	saveDirectory = f; //save for later
  	savePathField.setText(saveDirectory.getCanonicalPath());
	modifyValuesVector(DATA_SAVE_LOCATION_KEY, saveDirectory.getCanonicalPath());
	return 1;
	}
	catch (Exception e) {
		return -1;
	}
  }
  

  /**
   * Restores the saved folder and bundle choice, then asks how inputs are picked, and closing that
   * question exits. The question is modal, so mainNotReady stays true, and the main window inert,
   * until it is closed.
   */
  public void runStartupQuestions()
  {
  	mainNotReady = true;
	if (this.resultsLocationSelected())
	setSaveDirectory(new File(retrieveFromValuesVector(DATA_SAVE_LOCATION_KEY)));
	// Only the stored text "false" unchecks the box; a missing key yields the sentinel and leaves
	// the default checked state.
	if (retrieveFromValuesVector(BUNDLE_OPTION_KEY).equals("false"))
	bundleCheckbox.setSelected(false);
	requestInputLocation(true);
	mainNotReady = false;
  }
 
 /**
  * Asks the user for the folder the results are saved in.
  * @param doExit if true, closing the dialog exits the program
  */
  final void requestSaveResultsLocation(boolean doExit)
  {
	final boolean exiter = doExit;
    final JDialog dialog = new JDialog(this, true);
    dialog.setTitle(specificFunction.retrieveTitle());
    // With doExit false, closing falls back to JDialog's default hide, and any earlier save folder
    // stays as it was.
    dialog.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent ev) {
	  		if (exiter)
				System.exit(0);
		  }});
    dialog.setSize(400, 300);
    dialog.setLocation(200, 200);
    dialog.setModal(true);   
    JLabel jl = new JLabel(" ");
    JPanel panel = new JPanel();
    panel.setSize(400,200);
    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    // In these layouts a RELATIVE gridwidth puts a component next to last in its row, REMAINDER
    // ends the row, and the blank labels are spacers.
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1.0;
    gbc.weighty = 0.0;
    gbc.anchor = GridBagConstraints.CENTER;
    panel.setLayout(gbl);
    jl = new JLabel(" ");
    gbl.setConstraints(jl, gbc);
    panel.add(jl); 
    gbc.weightx = 0.0;
    gbc.gridwidth = GridBagConstraints.RELATIVE;
    JLabel questionLabel = new JLabel("What folder would you like to save your "+specificFunction.getFilesDescription()+" in?");
    gbl.setConstraints(questionLabel, gbc);
    panel.add(questionLabel);
    jl = new JLabel(" ");
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.weightx = 1.0;
    gbl.setConstraints(jl, gbc);
    panel.add(jl); 
    jl = new JLabel(" ");
    gbl.setConstraints(jl, gbc);
    panel.add(jl); 
    jl = new JLabel(" ");
    gbl.setConstraints(jl, gbc);
    panel.add(jl); 
    gbc.gridwidth = 1;
    jl = new JLabel(" ");
    gbl.setConstraints(jl, gbc);
    panel.add(jl); 
    gbc.weightx = 0.0;
    JButton browse = new JButton("Browse for a folder");
    final JFileChooser chooser = new JFileChooser(); 
    chooser.setMultiSelectionEnabled(false);
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    browse.addActionListener(new ActionListener()
    {
    public void actionPerformed(ActionEvent e) {
    	if (chooser.showOpenDialog(dialog) ==
            JFileChooser.APPROVE_OPTION) { 
             // A folder whose canonical path fails keeps this dialog open behind an error message
             // so the user can try again.
             if (setSaveDirectory(chooser.getSelectedFile()) == 1)
			 {
			 dialog.dispose();
			 repaint();
			 }
			 else
			 {
             badSaveDirectoryMessage();
			 }
     }
	 }});
    gbl.setConstraints(browse, gbc);
    panel.add(browse);
    gbc.gridwidth = GridBagConstraints.RELATIVE;
    gbc.weightx = 0.0;
    jl = new JLabel(" ");
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbl.setConstraints(jl, gbc);
    panel.add(jl); 
    jl = new JLabel(" ");
    gbl.setConstraints(jl, gbc);
    panel.add(jl); 
    gbc.gridwidth = 1;
    gbc.weightx = 1.0;
    jl = new JLabel(" ");
    gbl.setConstraints(jl, gbc);
    panel.add(jl); 
    JButton quickSave = new JButton("Save results to your home directory");
    quickSave.addActionListener(new ActionListener()
    {
	public void actionPerformed(ActionEvent e) {
		// The home folder comes from the user.home property and gets the same success check as
		// Browse.
		if (setSaveDirectory(new File(System.getProperty("user.home"))) == 1)
		{
		dialog.dispose();
		repaint();
		}
		else
		{
		badSaveDirectoryMessage();
		}
    }});
    gbc.weightx = 0.0;
    gbl.setConstraints(quickSave, gbc);
    panel.add(quickSave);
    jl = new JLabel(" ");
    gbl.setConstraints(jl, gbc);
    panel.add(jl); 
    dialog.getContentPane().add(panel);
    dialog.validate();
    dialog.show();
    dialog.paint(dialog.getGraphics());
    dialog.update(dialog.getGraphics());
  }
  
  public void refreshFace()
  {
  	this.repaint();
  }

  /**
   * Builds and shows the progress dialog on the calling thread, then starts its thread;
   * updateDisplayTimer and destroyTimer need this first, since timer is null until then.
   */
  public void createTimer()
  {
  		mainNotReady = true;
		timer = new GraphicalTimingUnit(this);
		timer.start();
  }
public void updateDisplayTimer(int completedTo)
{
	timer.updateDisplayTimer(completedTo);
}

/**
 * Hides the dialog, lets its thread end and makes the main window respond again.
 */
public void destroyTimer()
{
	timer.destroyTimer();
	mainNotReady = false;
}

  /**
   * Modal question on how inputs are chosen; doExit decides whether closing it exits the program
   * or only disposes it.
   */
  final void requestInputLocation(boolean doExit)
  {
	final boolean exiterCopy = doExit;
    final JDialog dialog = new JDialog(this, true);
    dialog.setTitle(specificFunction.retrieveTitle());
	dialog.setLocation(200, 200);
    dialog.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent ev) {
      	if (exiterCopy)
      	System.exit(0);
		else
		dialog.dispose();
		}});
    dialog.setSize(600, 250);
    JPanel panel = new JPanel();
    panel.setSize(600,250);
    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1.0;
    gbc.weighty = 0.0;
    panel.setLayout(gbl);
    JLabel jl = new JLabel(" ");
    gbl.setConstraints(jl, gbc);
    panel.add(jl); 
    gbc.weightx = 0.0;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    JLabel j = new JLabel("How would you like to choose your  "+specificFunction.getFilesDescription()+"?");
    gbl.setConstraints(j, gbc);
    panel.add(j);
    jl = new JLabel(" ");
    gbl.setConstraints(jl, gbc);
    panel.add(jl); 
    ButtonGroup radioGroup = new ButtonGroup();
    JRadioButton dragDropRadio = new JRadioButton("Drag and Drop (Includes Subdirectories)", true);
    radioGroup.add(dragDropRadio);
    jl = new JLabel(" ");
    gbc.gridwidth = 1;
    gbl.setConstraints(jl, gbc);
    panel.add(jl);
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbl.setConstraints(dragDropRadio, gbc);
    panel.add(dragDropRadio);
    JRadioButton entireFolder = new JRadioButton("Entire folder ", false);
    // Built selected, but ButtonGroup.add deselects a button that arrives selected when the group
    // already has a selection, so drag and drop starts as the choice.
    JRadioButton specificFiles = new JRadioButton("Specific "+specificFunction.getFilesDescription(), true);
    radioGroup.add(entireFolder);
    radioGroup.add(specificFiles);
    jl = new JLabel(" ");
    gbc.gridwidth = 1;
    gbl.setConstraints(jl, gbc);
    panel.add(jl);
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbl.setConstraints(entireFolder, gbc);
    panel.add(entireFolder);
    jl = new JLabel(" ");
    gbc.gridwidth = 1;
    gbl.setConstraints(jl, gbc);
    panel.add(jl);
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbl.setConstraints(specificFiles, gbc);
    panel.add(specificFiles);
    jl = new JLabel(" ");
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbl.setConstraints(jl, gbc);
    panel.add(jl);
    jl = new JLabel(" ");
    gbl.setConstraints(jl, gbc);
    panel.add(jl); 
    gbc.gridwidth = 1;
    jl = new JLabel(" ");
    gbl.setConstraints(jl, gbc);
    panel.add(jl); 
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    // Checked sends the chosen files straight to processAllFiles without approveFile; unchecked
    // hands off to inputFileBrowseThread, which filters through getApprovedFiles and leaves
    // processing to Run.
    final JCheckBox oneStepCheck = new JCheckBox("Skip file verification for one step processing.");
    oneStepCheck.setSelected(true);
    gbl.setConstraints(oneStepCheck, gbc);
    panel.add(oneStepCheck); 
    jl = new JLabel(" ");
    gbl.setConstraints(jl, gbc);
    panel.add(jl); 
    jl = new JLabel(" ");
    gbc.weightx = 1.0;
    gbc.gridwidth = 1;
    gbl.setConstraints(jl, gbc);
    panel.add(jl);
    jl = new JLabel(" ");
    gbl.setConstraints(jl, gbc);
    panel.add(jl);
 	JButton proceedButton = new JButton("Proceed to selection");
	proceedButton.addActionListener(new ActionListener()
    {
		public void actionPerformed(ActionEvent e) {
			// Both flags are stored on the frame before either path runs, because
			// inputFileBrowseThread reads dragDrop and selectEntireDirectory later.
			setSelectEntireDirectory(entireFolder.isSelected());
			dragDrop = dragDropRadio.isSelected();
			if (oneStepCheck.isSelected())//one step: choose the files and process them right away
			{
				
				JFileChooser chooseMan = new JFileChooser();
				if (dragDropRadio.isSelected())
				{
					// The drop dialog is modal, so the code after its show waits for Done or the
					// close box.
					JDialog dnd = new JDialog();					
					dnd.setTitle("PicPackager Drag and Drop");
					dnd.addWindowListener(new WindowAdapter() {
					// Closing exits when the input question was opened with exit enabled;
					// otherwise it keeps the dropped files just as Done does.
					public void windowClosing(WindowEvent ev) {
						if(exiterCopy)
						{
						System.exit(0);
						}
						dnd.dispose();
						setFileList(dragFilesVector);
					} });
					JPanel panelDND = new JPanel(new BorderLayout(), false);
					JTextArea dropArea= new JTextArea("\n\n\n   Drag Files And Folders Here\n\n\n");	
					GridBagLayout gbl1 = new GridBagLayout();
   					GridBagConstraints gbc1 = new GridBagConstraints();
    				gbc1.fill = GridBagConstraints.BOTH;
   					gbc1.weightx = 0.0;
    				gbc1.weighty = 0.0;
    				panelDND.setLayout(gbl1);
    				JLabel jmk = new JLabel(" ");
    				gbc1.gridwidth = GridBagConstraints.REMAINDER;
    				gbc1.anchor = GridBagConstraints.CENTER;
    				gbl1.setConstraints(jmk, gbc1);
    				panelDND.add(jmk);
    				JLabel jmk1 = new JLabel(" ");
    				JLabel jmk2 = new JLabel(" ");
    				JLabel jmk3 = new JLabel(" ");
    				JLabel jmk4 = new JLabel(" ");
    				gbc1.gridwidth = GridBagConstraints.RELATIVE;
    				gbl1.setConstraints(jmk2, gbc1);
    				gbl1.setConstraints(jmk3, gbc1);
    				gbl1.setConstraints(dropArea, gbc1);
    				gbc1.gridwidth = GridBagConstraints.REMAINDER;
    				gbl1.setConstraints(jmk4, gbc1);
    				gbl1.setConstraints(jmk1, gbc1);
        			gbl1.setConstraints(countLabel, gbc1);
        			panelDND.add(jmk2);
        			dropArea.setDragEnabled(true);
        			dropArea.setEditable(false);
        			dropArea.setMargin(new Insets(5,5,5,5));
        			dropArea.setTransferHandler(new FileTransferHandler(fm));
    				panelDND.add(dropArea);
				    panelDND.add(jmk4);
				    panelDND.add(jmk1);
				    panelDND.add(jmk3);
				    JLabel jmk5 = new JLabel(" ");
				    gbl1.setConstraints(jmk5, gbc1);
				    panelDND.add(countLabel);
				    panelDND.add(jmk5);
				    JLabel jmk6 = new JLabel(" ");
				    gbl1.setConstraints(jmk6, gbc1);
				    panelDND.add(jmk6);
				    JButton done = new JButton("Done");
					done.addActionListener(new ActionListener()
    				{
	    				public void actionPerformed(ActionEvent ee) {
	    				dnd.dispose();
						setFileList(dragFilesVector);
	    				}
	    			});
	    			gbc1.gridwidth = GridBagConstraints.RELATIVE;
	    			JLabel jmk7 = new JLabel(" ");
	    			gbl1.setConstraints(jmk7, gbc1);
	    			gbl1.setConstraints(done, gbc1);
	    			panelDND.add(jmk7);
					panelDND.add(done);
	    			JLabel jlk = new JLabel(" ");
    				gbc1.weightx = 1.0;
    				gbc1.gridwidth = GridBagConstraints.REMAINDER;
    				gbl1.setConstraints(jlk, gbc1);
    				panelDND.add(jlk); 
				    dnd.getContentPane().add(panelDND);
					dnd.setSize(300,300);
					dnd.setModal(true);
					dnd.setLocation(200, 200);
					dnd.validate();
				    dnd.show();
				    dnd.paint(dnd.getGraphics());
				    dnd.update(dnd.getGraphics());
				    // By now the drop dialog has closed; the input question goes, a save folder is
				    // asked for only if none is stored, and processing starts on its own thread.
				    dialog.dispose();
				 	if (!resultsLocationSelected())
            		{
                		requestSaveResultsLocation(false);
            		}
            		processAllFiles();
            		repaint();
				    return;				
				}				
				if (selectEntireDirectory)
				{
					// A folder chooser shows the help text, and the file chooser shows a thumbnail
					// of the last picked file.
					chooseMan.setAccessory(getHelpPanel());
					chooseMan.setMultiSelectionEnabled(false);
					chooseMan.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				}
				else if (!selectEntireDirectory)
				{
					chooseMan.setAccessory(new Previewer(fm,chooseMan));
					chooseMan.setMultiSelectionEnabled(true);
					chooseMan.setFileSelectionMode(JFileChooser.FILES_ONLY);
				}
				int n = chooseMan.showOpenDialog(null);
	    		if (n == JFileChooser.APPROVE_OPTION)
	    		{ 
	    	       	if (chooseMan.getFileSelectionMode() == JFileChooser.DIRECTORIES_ONLY)
			  	    {
						// Only files directly in the folder are kept; subfolders are dropped, not
						// searched, and a null listFiles result gives an empty list.
						fileList = removeDirectories(chooseMan.getSelectedFile().listFiles());	
					}
					else
					{
						fileList = toVector(chooseMan.getSelectedFiles());
					}
	    		}
	    		else
	    		{
	    		// Cancelling the chooser closes this question and opens a new one with the same
	    		// exit rule.
	    		dialog.dispose();
	    		requestInputLocation(exiterCopy);
	    		return;
	    		}
            	// The chooser path also asks for a save folder only when none is stored, then
            	// processes at once.
            	if (!resultsLocationSelected())
            	{
                	requestSaveResultsLocation(false);
            	}
            	processAllFiles();
            	repaint();
			}
			else
			{
				// With one-step off, choosing and approval run on a separate thread so this
				// handler can return and dispose the question.
				new inputFileBrowseThread(exiterCopy).start();
			}
			dialog.dispose();
		}
    });
    gbc.weightx = 0.0;
    gbl.setConstraints(proceedButton, gbc);
    panel.add(proceedButton);
    jl = new JLabel(" ");
    gbc.weightx = 1.0;
    gbl.setConstraints(jl, gbc);
    panel.add(jl);
    dialog.getContentPane().add(panel);
    dialog.validate();
    dialog.show();
    dialog.paint(dialog.getGraphics());
    dialog.update(dialog.getGraphics());
}  
  
/**
 * Adds a dropped file, or every file at any depth under a dropped folder, to dragFilesVector;
 * names starting with a dot are skipped at each level, folders included, and the label shows the
 * running total. A folder holding a.jpg, .b and sub/c.jpg adds a.jpg and c.jpg. A file dropped
 * twice is listed twice.
 */
public void takeDrag(File incoming)
{
	if (incoming.isFile() && incoming.getName().charAt(0) != '.')
	{
		dragFilesVector.addElement(incoming);
	}
	else if (incoming.isDirectory() && incoming.getName().charAt(0) != '.' && incoming.listFiles() != null)
	{
		// listFiles is called again on every pass; an unreadable folder (null) is skipped above.
		for (int r = 0; r < incoming.listFiles().length; r++)
		{
			File tempForChecking = incoming.listFiles()[r];
			if (tempForChecking.isFile() && tempForChecking.getName().charAt(0) != '.')
			{
				dragFilesVector.addElement(tempForChecking);
			}
			else
			{
				// Anything that is not a visible regular file goes back through takeDrag, which
				// adds nothing for dot names and descends into folders.
				takeDrag(incoming.listFiles()[r]);
			}
		}
    }
  		changeDragCounter(dragFilesVector.size()) ;      
}
  
  /**
   * Stores the reference itself, so later additions to the passed vector show up in fileList.
   */
  final void setFileList(Vector chosenFiles)
  {
  	fileList = chosenFiles;
  } 
  
  private void changeDragCounter(int number)
  {
 	countLabel.setText(number+" individual files currently chosen");
 	countLabel.repaint();
 }
  
    
   /**
    * Accessory for the folder chooser; the five short labels stack one per row because each has
    * REMAINDER width.
    */
   final JPanel getHelpPanel()
   {
   	JPanel panel = new JPanel();
   	panel.setSize(200,200);
    GridBagLayout gbl2 = new GridBagLayout();
    GridBagConstraints gbc2 = new GridBagConstraints();
    gbc2.fill = GridBagConstraints.BOTH;
    gbc2.weightx = 1.0;
    gbc2.weighty = 0.0;
    panel.setLayout(gbl2);
    JLabel jl = new JLabel("  Single-click to");
    JLabel jl2 = new JLabel("  highlight the");
    JLabel jl3 = new JLabel("  folder you would");
    JLabel jl4 = new JLabel("  like to use and");
    JLabel jl5 = new JLabel("  proceed.");
    gbc2.gridwidth = GridBagConstraints.REMAINDER;
    gbl2.setConstraints(jl, gbc2);
    gbl2.setConstraints(jl2, gbc2);
    gbl2.setConstraints(jl3, gbc2);
    gbl2.setConstraints(jl4, gbc2);
    gbl2.setConstraints(jl5, gbc2);
    panel.add(jl);
	panel.add(jl2);
	panel.add(jl3);
	panel.add(jl4);
	panel.add(jl5);
	return panel;
}

  /**
   * Modal dialog opened from the processing thread; Exit saves preferences and the data file the
   * same way closing the main window does, and Close only disposes. outZip is shown whatever the
   * bundle choice was.
   */
  private void presentResults(String outIdentifier, String outZip) {
    JDialog dialog = new JDialog(this, true);
    dialog.setTitle("Results");
    // The listener is empty, so closing relies on JDialog's default hide.
    dialog.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent ev) {
		  	  }});
    dialog.setSize(600, 200);
    dialog.setLocation(200, 200);
    dialog.setModal(true);
    JPanel panel = new JPanel();
    panel.setSize(600,200);
    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    panel.setLayout(gbl);
    gbc.gridwidth = 1;
    JLabel jl = new JLabel (" ");
    gbl.setConstraints(jl, gbc);
    panel.add(jl); 
    JLabel j = new JLabel("Your results are located at:");
    gbc.weightx = 1.0;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbl.setConstraints(j, gbc);
    panel.add(j); 
    jl = new JLabel (" ");
    gbc.gridwidth = 1;
    gbl.setConstraints(jl, gbc);
    panel.add(jl); 
    j = new JLabel(outIdentifier);
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbl.setConstraints(j, gbc);
    panel.add(j);
    j = new JLabel("Bundle: "+outZip);
    jl = new JLabel (" ");
    gbc.gridwidth = 1;
    gbl.setConstraints(jl, gbc);
    panel.add(jl); 
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbl.setConstraints(j, gbc);
    panel.add(j);
    jl = new JLabel (" ");
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbl.setConstraints(jl, gbc);
    panel.add(jl);
    jl = new JLabel (" ");
    gbc.weightx = 1.0;
    gbc.gridwidth = 1;
    gbl.setConstraints(jl, gbc);
    panel.add(jl);
    JButton exitButton = new JButton("Exit Program");
    exitButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent e) {
    	specificFunction.recordPreferences();
    	saveGlobalData();
    	writeDataFile(); //writes to disk
        System.exit(0);
       
    }});
    gbc.weightx = 0.0;
    gbc.gridwidth = 1;
    gbl.setConstraints(exitButton, gbc);
    panel.add(exitButton);
    JButton closeButton = new JButton("Close Window");
    closeButton.addActionListener(new ActionListener()
    {
    public void actionPerformed(ActionEvent e) {
			dialog.dispose();
    }});
    gbl.setConstraints(closeButton, gbc);
    panel.add(closeButton);
    jl = new JLabel (" ");
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.weightx = 1.0;
    gbl.setConstraints(jl, gbc);
    panel.add(jl);
    dialog.getContentPane().add(panel);
    dialog.validate();
    dialog.show();
    dialog.paint(dialog.getGraphics());
    dialog.update(dialog.getGraphics());
  }

/**
 * Retry only closes this dialog; the caller then opens the input question again.
 */
private void warnInputFilesBad() {
    JDialog dialog = new JDialog(this, true);
    dialog.setTitle("Input Selection Invalid");
    dialog.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent ev) {
		  	  }});
    dialog.setSize(400, 200);
    dialog.setLocation(200, 200);
    dialog.setModal(true);
    JPanel panel = new JPanel();
    panel.setSize(400,200);
    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    panel.setLayout(gbl);
    gbc.gridwidth = 1;
    JLabel jl = new JLabel (" ");
    gbl.setConstraints(jl, gbc);
    panel.add(jl);
    JLabel j = new JLabel("Your selection resulted in no "+specificFunction.getFilesDescription()+" being chosen.");
    gbc.weightx = 1.0;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbl.setConstraints(j, gbc);
    panel.add(j); 
    jl = new JLabel (" ");
    gbc.gridwidth = 1;
    gbl.setConstraints(jl, gbc);
    panel.add(jl); 
    j = new JLabel("Please try again.");
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbl.setConstraints(j, gbc);
    panel.add(j);
    jl = new JLabel (" ");
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbl.setConstraints(jl, gbc);
    panel.add(jl);
    jl = new JLabel (" ");
    gbc.weightx = 1.0;
    gbc.gridwidth = 1;
    gbl.setConstraints(jl, gbc);
    panel.add(jl);
    JButton retryButton = new JButton("Retry");
    retryButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent e) {
    	dialog.dispose();
    }});
    gbc.weightx = 0.0;
    gbc.gridwidth = 1;
    gbl.setConstraints(retryButton, gbc);
    panel.add(retryButton);
    jl = new JLabel (" ");
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.weightx = 1.0;
    gbl.setConstraints(jl, gbc);
    panel.add(jl);
    dialog.getContentPane().add(panel);
    dialog.validate();
    dialog.show();
    dialog.paint(dialog.getGraphics());
    dialog.update(dialog.getGraphics());
  }

  
  
  /**
   * Copies the array elements, in order, into a new Vector.
   */
  final Vector toVector(Object[] files)
  {
  	Vector result = new Vector();
  	for (int i = 0; i < files.length; i++)
  		result.addElement(files[i]);
  	return result;
  }	
  	
  
  	
  /**
   * Works one level only: directory entries are dropped, not searched. Null, which listFiles
   * returns for a non-folder or a read error, gives an empty vector.
   */
  final Vector removeDirectories(File[] files)
  {
  	if (files == null)
  		return new Vector();
  	Vector result = new Vector();
  	for (int j = 0; j < files.length; j++)
  		if (!files[j].isDirectory())
  			result.addElement(files[j]);
  	return result;
  }
  
  

 /**
  * Controls whether files are selected individually from within a folder,
  * or if the whole folder is selected at once.
  * @param b if set to "true" will select entire folder of files (not sub-folders).
  * If set to "false" will select a user chosen amount of files.
  */
  public void setSelectEntireDirectory(boolean b) {
    selectEntireDirectory = b;
  }
  
/**
 * Determines if a value exists in the values vector.
 */
	public boolean inValuesVector(String key)
  {
  if (retrieveFromValuesVector(key).equals(NOT_EXISTANT))
  return false;
  else
  return true;
  }


/**
 * True once a save folder has been stored in this session or read from the data file.
 */
final boolean resultsLocationSelected()
{
	return inValuesVector(DATA_SAVE_LOCATION_KEY);
}


    /**
     * Loads a resource next to this class; any failure, such as a missing resource, prints the
     * trace and returns null.
     */
    private Image loadImage(String name) {
        try {
            URL url = getClass().getResource(name);
            return createImage((ImageProducer) url.getContent());

        } catch (Exception e) {
            e.printStackTrace(System.err);
            return null;
        }
    }

    /**
     * Blocks until the image has loaded or failed; an interruption is printed and ends the wait.
     */
    private static void waitForImage(Component c, Image im) {
        MediaTracker tracker = new MediaTracker(c);
        try {
            tracker.addImage(im, 0);
            tracker.waitForID(0);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

  /**
   * The name is the save path, the files description and a stamp. The stamp is the year,
   * zero-padded month and day, then hour on the 12-hour clock (0 to 11), zero-padded minute and
   * second, and 0 for AM or 1 for PM. Month 3, day 9 at 3:07:05 PM gives the year followed by
   * 030930751, so 1:01:15 and 1:11:05 no longer share a folder.
   */
  private void setOutIdentifier(String incomingDir) {
    Calendar now = Calendar.getInstance();
    String day = ""+now.get(Calendar.DAY_OF_MONTH);
    String month = ""+(now.get(Calendar.MONTH)+1);
    if (month.length() == 1)
      month = "0"+month;
    if (day.length() == 1)
      day = "0"+day;
    String fixedFormatDay = ""+now.get(Calendar.YEAR)+month+day;
    String hour = ""+now.get(Calendar.HOUR);
    String minute = ""+now.get(Calendar.MINUTE);
    String second = ""+now.get(Calendar.SECOND);
    if (minute.length() == 1)
      minute = "0"+minute;
    if (second.length() == 1)
      second = "0"+second;
    String am = ""+now.get(Calendar.AM_PM);
    String fullDate = fixedFormatDay+hour+minute+second+am;
    // Only the name is built here; FileProcessingThread creates the folder.
    outIdentifier = incomingDir+File.separator+ specificFunction.getFilesDescription() +"_"+fullDate;
  }
  
  	
  /**
   * The bundle choice is read on the calling thread before the worker starts, so later clicks on
   * the box don't change a running job.
   */
  final void processAllFiles()
  {
    boolean bundle = bundleCheckbox.isSelected();
    FileProcessingThread fileProcessor = new FileProcessingThread(bundle);
    fileProcessor.start();
  }
  
  /**
   * Worker that creates the output folder on its first pass and runs processFile on each input
   * until five succeed, the list ends or Cancel is pressed. It then writes web_page.html, zips if
   * asked and shows the results.
   */
  private class FileProcessingThread extends Thread {
  private boolean bundle;
  private final FilesManipulator fm;
  private FileProcessingThread(boolean bundle)
  {
  this.fm = FilesManipulator.this;
  this.bundle = bundle;
  // Set before the thread starts, so the loop condition holds on entry.
  fileProcessingRunning = true;
  }
  public void run()
  {
	int successPics = 0;
    fm.createTimer();
    String outZip = "";
    String outDir = "";
    // An empty list closes the progress dialog and returns with no folder, page or results dialog.
    if (fileList.size() == 0)
    {
    fm.destroyTimer();
    return;
    }
    
    // Cancel clears fileProcessingRunning, so processing stops before the next file. Five
    // successful files also end the loop.
    for (int i = 0; successPics < 5 &&
                    i < fileList.size() && fileProcessingRunning; i++) //stops after five processed files or when cancelled
      {
      // Share of inputs already started: with 8 files, i = 2 gives 25; this loop never reports
      // 100.
      int percentCompleted = (int)(100.0*((double)i/fileList.size()));
      fm.updateDisplayTimer(percentCompleted);
	  File inp = (File)fileList.elementAt(i);
	      // The folder is made only on the first pass, so all outputs of one run share one stamp.
	      if (i==0)
      	 	{
	  		 try	{
	  		outDir = saveDirectory.getCanonicalPath();
	  		}
	   		catch (Exception ex) {
	   		// No save location (its question was closed without a choice): nothing is written.
	   		fm.destroyTimer();
	   		badSaveDirectoryMessage();
	   		return;
	   		}
		  	setOutIdentifier(outDir);
		  	File testDir = new File(outIdentifier);
	  		try {
	  		// mkdir reports failure by returning false, which is ignored here; the catch only sees
	  		// exceptions such as a security refusal.
	  		testDir.mkdir();
	  		}
	  		catch(Exception bad)
	  			{
	  			System.err.println("Can't create directory for output.");
	  			}
	  		outZip = outIdentifier+".zip";
      	 	}
	  	// Each output is named after its input inside the new folder; the function may change that
	  	// name. Inputs with the same name from different folders map to one output file.
	  	String outputFileName = inp.getName();
	  	outputFileName = outIdentifier + File.separator + outputFileName;
	  	File outFile = new File(outputFileName);
    	// processFile decides what goes into outFile and returns whether it counts as a success.
    	if (specificFunction.processFile(inp, outFile)) //works on files
    	 {
         successPics++;
        }
      } //done processing files

	// The page and the zip take the files that were written, under the names they were written with.
	Vector successPicFiles = removeDirectories(new File(outIdentifier).listFiles());
	// Sorting orders the page and the zip by path.
	Collections.sort(successPicFiles);
	// One slot more than the outputs, for the web page added after the loop.
	String[] entryNames = new String[successPicFiles.size() + 1];
	String[] needZips = new String[successPicFiles.size() + 1];
	for (int i = 0; i < successPicFiles.size(); i++)
	{
		// A file whose canonical path fails leaves null in both of its slots.
		try {
      		needZips[i] = ((File)successPicFiles.elementAt(i)).getCanonicalPath();
      		entryNames[i] = ((File)successPicFiles.elementAt(i)).getName();
      	}
      	catch (Exception ex) {
      	}
    }
    // web page showing all processed files
    String index = outIdentifier+File.separator + "web_page.html";
	try {
	BufferedWriter outputWrit = new BufferedWriter(new FileWriter(index));
	outputWrit.write("<HTML><HEAD><TITLE>PicPackager Generator Web Page</TITLE></HEAD><BODY><center>");
    for (int p=0;p<successPicFiles.size();p++) {
    	// The written name is escaped. & is replaced before the others so the entities added later
    	// are not escaped again: A&B<C.GIF becomes A&amp;B&lt;C.GIF.
    	String src = String.valueOf(entryNames[p])
    			.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    	outputWrit.write("<img src=\"" + src+"\"><BR><BR>");
    }
    outputWrit.write("</center></BODY></HTML>");
    outputWrit.flush();
    outputWrit.close();
	} catch (Exception ex) {}
    // The page takes the last slot and is zipped under its plain name.
    needZips[successPicFiles.size()] = index;
    entryNames[successPicFiles.size()] = "web_page.html";
    
    if (bundle)
       {
      	fm.createZipFile(needZips, entryNames, outZip);
      	}
    fm.destroyTimer();
   	// presentResults is modal, so the count field changes only after the results dialog closes,
   	// and it shows successes rather than inputs.
   	presentResults(outIdentifier, outZip);
    numFilesSelected.setText(successPics + " "+ specificFunction.getFilesDescription()+ " selected");
  }
  }
/**
 * Choosing path used when one-step is off: it gathers inputs, filters them with getApprovedFiles,
 * updates the count and asks for a save folder, but leaves processing to the Run button.
 */
class inputFileBrowseThread extends Thread
{
boolean exiter;
final FilesManipulator fm;
public inputFileBrowseThread(boolean exiterCopy)
{
	fm = FilesManipulator.this;
	exiter = exiterCopy;
}
public void run()
{
final JFileChooser chooseManager = new JFileChooser();
	if (fm.dragDrop)
	{
		JDialog dnd = new JDialog();
		// Unlike the one-step dialog, closing here keeps the previous fileList; only Done installs
		// the dropped files.
		dnd.addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent ev) {
		if(exiter)
			{
			System.exit(0);
			}
		dnd.dispose();
		} });
		dnd.setTitle("PicPackager Drag and Drop");
		JPanel panelDND = new JPanel(new BorderLayout(), false);
		JTextArea dropArea= new JTextArea("\n\n\n   Drag Files And Folders Here\n\n\n");	
		GridBagLayout gbl = new GridBagLayout();
    	GridBagConstraints gbc = new GridBagConstraints();
    	gbc.fill = GridBagConstraints.BOTH;
   		gbc.weightx = 0.0;
    	gbc.weighty = 0.0;
    	panelDND.setLayout(gbl);
    	JLabel jl = new JLabel(" ");
    	gbc.gridwidth = GridBagConstraints.REMAINDER;
    	gbc.anchor = GridBagConstraints.CENTER;
    	gbl.setConstraints(jl, gbc);
    	panelDND.add(jl);
    	JLabel jl1 = new JLabel(" ");
    	JLabel jl2 = new JLabel(" ");
    	JLabel jl3 = new JLabel(" ");
    	JLabel jl4 = new JLabel(" ");
    	gbc.gridwidth = GridBagConstraints.RELATIVE;
    	gbl.setConstraints(jl2, gbc);
    	gbl.setConstraints(jl3, gbc);
    	gbl.setConstraints(dropArea, gbc);
    	gbc.gridwidth = GridBagConstraints.REMAINDER;
    	gbl.setConstraints(jl4, gbc);
    	gbl.setConstraints(jl1, gbc);
        gbl.setConstraints(fm.countLabel, gbc);
        panelDND.add(jl2);
        dropArea.setDragEnabled(true);
        dropArea.setEditable(false);
        dropArea.setMargin(new Insets(5,5,5,5));
        dropArea.setTransferHandler(new FileTransferHandler(fm));
        panelDND.add(dropArea);
       panelDND.add(jl4);
       panelDND.add(jl1);
       panelDND.add(jl3);
       JLabel jl5 = new JLabel(" ");
       gbl.setConstraints(jl5, gbc);
       panelDND.add(fm.countLabel);
       panelDND.add(jl5);
       JLabel jl6 = new JLabel(" ");
       gbl.setConstraints(jl6, gbc);
       panelDND.add(jl6);
       JButton done = new JButton("Done");
		done.addActionListener(new ActionListener()
    	{
	    	public void actionPerformed(ActionEvent ee) {
	    	dnd.dispose();
			fm.setFileList(fm.dragFilesVector);
	    	}
	    });
	    gbc.gridwidth = GridBagConstraints.RELATIVE;
	    JLabel jl7 = new JLabel(" ");
	    gbl.setConstraints(jl7, gbc);
	    gbl.setConstraints(done, gbc);
	    panelDND.add(jl7);
		panelDND.add(done);
	    JLabel jlk = new JLabel(" ");
    	gbc.weightx = 1.0;
    	gbc.gridwidth = GridBagConstraints.REMAINDER;
    	gbl.setConstraints(jlk, gbc);
    	panelDND.add(jlk); 
		dnd.getContentPane().add(panelDND);
		dnd.setSize(300,300);
		dnd.setModal(true);
		dnd.setLocation(200, 200);
		dnd.validate();
		dnd.show();
		dnd.paint(dnd.getGraphics());
		dnd.update(dnd.getGraphics());
		// The modal drop dialog has closed by now; on this path the save folder is asked for
		// before approval.
		if (!fm.resultsLocationSelected())//saves result if first time
		{
			fm.requestSaveResultsLocation(false);
		}
		// Approval returns a new vector, so from here fileList and dragFilesVector are separate
		// objects.
		fm.fileList = getApprovedFiles(fm.fileList);
		// Nothing approved, including a Cancel before the first approval: warn, show 0 and ask
		// again.
		if (fm.fileList.size() == 0)
		{
			warnInputFilesBad();
			fm.numFilesSelected.setText(fm.fileList.size() + " "+ fm.specificFunction.getFilesDescription()+ " selected");
			requestInputLocation(exiter);
			repaint();
			return;
		}
		else
		{
			fm.numFilesSelected.setText(fm.fileList.size() + " "+ fm.specificFunction.getFilesDescription()+ " selected");
			repaint();
			// Reached only if the earlier save question was closed without a choice; this time
			// closing it exits.
			if(!fm.resultsLocationSelected())//saves result if first time
			{
			fm.requestSaveResultsLocation(true);
			}	
    	}	
		return;		
	}
	
	
	if(fm.selectEntireDirectory)
	{
	chooseManager.setAccessory(fm.getHelpPanel());
	chooseManager.setMultiSelectionEnabled(false);
	chooseManager.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	}
	else if(!fm.selectEntireDirectory)
	{
	chooseManager.setAccessory(new Previewer(fm,chooseManager));
	chooseManager.setMultiSelectionEnabled(true);
	chooseManager.setFileSelectionMode(JFileChooser.FILES_ONLY);
	}
		
	int n = chooseManager.showOpenDialog(null);
	if (n == JFileChooser.APPROVE_OPTION)
	{ 
	    if (chooseManager.getFileSelectionMode() == JFileChooser.DIRECTORIES_ONLY)
		{
		fm.fileList = removeDirectories(chooseManager.getSelectedFile().listFiles());
		}
		else
		{
		fm.fileList = toVector(chooseManager.getSelectedFiles());
		}
	}
	else
	{
		// Cancel reopens the input question with the same exit rule.
		fm.requestInputLocation(exiter);
		return;
	}
	// Approval runs behind the progress dialog, and the count shown afterwards is the approved
	// count.
	fm.fileList = getApprovedFiles(fm.fileList);
	if (fm.fileList.size() == 0)
	{
   		warnInputFilesBad();
		fm.numFilesSelected.setText(fm.fileList.size() + " "+ fm.specificFunction.getFilesDescription()+ " selected");
		fm.requestInputLocation(exiter);
		fm.repaint();
		return;
	}
	else
	{
		fm.numFilesSelected.setText(fm.fileList.size() + " "+ fm.specificFunction.getFilesDescription()+ " selected");
		fm.repaint();
	if(!fm.resultsLocationSelected())//saves result if first time
	{
		fm.requestSaveResultsLocation(true);
	}	
	}
   
}
}


/**
 * Shows a thumbnail of the selected image in the file chooser.
 */
  public static class Previewer extends JComponent implements PropertyChangeListener {
    /**
     * Cached until the selection or folder changes; null means load again on next paint.
     */
    ImageIcon thumbnail = null;
    File file = null;
    File[] lastTime;
    private final FilesManipulator fm;
    /**
     * Registers itself on the chooser so its selection events reach propertyChange.
     */
    public Previewer(FilesManipulator fm,JFileChooser fc) {
    this.fm = fm;
	  setPreferredSize(new Dimension(100, 50));
      fc.addPropertyChangeListener(this);
      lastTime = new File[0];
    }

    /**
     * Builds the thumbnail from the file path; a picture wider than 100 pixels is scaled to width
     * 100 with height -1, which keeps its proportions, so 400x300 becomes 100x75. Narrower
     * pictures are used as they are.
     */
    public void loadImage() {
	
      if (file == null) {
        thumbnail = null;
        return;
      }

      //Don't use createImageIcon (which is a wrapper for getResource)
      //because the image we're trying to load is probably not one
      //of this program's own resources.
      ImageIcon tmpIcon = new ImageIcon(file.getPath());
     
      	
      if(tmpIcon != null) {                                     
        if (tmpIcon.getIconWidth() > 100) {
          thumbnail = new ImageIcon(tmpIcon.getImage().
                                    getScaledInstance(100, -1,
                                                      Image.SCALE_DEFAULT));
        } else { //no need to miniaturize
          thumbnail = tmpIcon;
        }
      }
    }
     public void propertyChange(PropertyChangeEvent e) {
      boolean update = false;
      String prop = e.getPropertyName();
	  //If the directory changed, don't show an image.
      if (JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(prop)) {
        file = null;
        update = true;
	  //If a file became selected, find out which one.
      } else if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(prop)) {
        file = (File) e.getNewValue();
        update = true;
     } else if (JFileChooser.SELECTED_FILES_CHANGED_PROPERTY.equals(prop)){
     	 // In multi-select mode the preview follows the last file in the selection array.
     	 File[] newfiles = (File[]) e.getNewValue(); 
     	 update = true;
     	 if (newfiles != null)
     	 file = newfiles[newfiles.length - 1];// only shows the last selected picture
     }
     //Update the preview accordingly.
     if (update) {
        thumbnail = null;
        // A hidden preview only drops the thumbnail; paintComponent loads it when the component is
        // next painted.
        if (isShowing()) {
          loadImage();
          repaint();
        }
      }
    }
    protected void paintComponent(Graphics g) {
      if (thumbnail == null) {
        loadImage();
      }
      if (thumbnail != null) {
        // Centres the icon, clamped to y of at least 0 and x of at least 5: in a 100x50 area a
        // 100x75 thumbnail gives x = 0, raised to 5, and y = 25 - 37 = -12, raised to 0.
        int x = getWidth()/2 - thumbnail.getIconWidth()/2;
        int y = getHeight()/2 - thumbnail.getIconHeight()/2;

        if (y < 0) {
          y = 0;
        }

        if (x < 5) {
          x = 5;
        }
        thumbnail.paintIcon(this, g, x, y);
      }
    }
  }
  
  /**
   * Progress dialog plus a thread that idles until stopped; the dialog is built in the
   * constructor, so it is on screen before start, and the thread's only job is to dispose it once
   * running turns false.
   */
  static class GraphicalTimingUnit extends Thread {
private JDialog graphicalTimer;
private JProgressBar progressBar;
private JLabel graphicalTimerDisplay;
boolean running;
private final FilesManipulator fm;
private GraphicalTimingUnit(FilesManipulator fm){this.fm = fm;createTimer(0);}
	
	public void run()
	{
	running = true;
	while (running)
	{
		// Polls every 700 ms, so the dialog is disposed up to 700 ms after destroyTimer or Cancel;
		// an interrupt disposes it at once.
		try {sleep(700);}
		catch (Exception ex)
		{
			graphicalTimer.dispose();
			return;
		}
	}
	graphicalTimer.dispose();
	}	
	private void createTimer(int percentCompleted)
	{
		// Sets the frame's flag directly; FilesManipulator.destroyTimer clears it.
		fm.mainNotReady = true;
		graphicalTimer = new JDialog();
		graphicalTimer.requestFocus();
		graphicalTimerDisplay = new JLabel(percentCompleted+"% complete.");		
		graphicalTimer.setTitle("Please wait...");		
		graphicalTimer.setSize(250,200);
		graphicalTimer.setLocation(150,150);
		GridBagLayout gb = new GridBagLayout();
   		GridBagConstraints gc = new GridBagConstraints();
   		gc.fill = GridBagConstraints.BOTH;
   		gc.gridwidth = GridBagConstraints.REMAINDER; 
   		JPanel timedPanel = new JPanel();
   		timedPanel.setLayout(gb);
   		// JProgressBar's default range is 0 to 100, so percentages are set as they are.
   		progressBar = new JProgressBar();
   		gb.setConstraints(progressBar, gc);
   		timedPanel.add(progressBar);
   		JLabel jl = new JLabel(" ");
   		gb.setConstraints(jl, gc);
   		timedPanel.add(jl);
   		JLabel waitLabel = new JLabel("Please wait...  ");
   		gb.setConstraints(waitLabel, gc);
   		timedPanel.add(waitLabel);
   		JLabel jl2 = new JLabel(" ");
   		gb.setConstraints(jl2, gc);
	    JButton cancelButton = new JButton("Cancel");
	    cancelButton.addActionListener(new ActionListener()
    	{
    	public void actionPerformed(ActionEvent e) {
    		// Stops both worker loops at their next file: fileProcessingRunning ends file processing
    		// and approverRunning ends approval.
    		fm.fileProcessingRunning = false;
    		fm.approverRunning = false;
    		running = false;
    	}
    	});
		gb.setConstraints(cancelButton, gc);
		gb.setConstraints(graphicalTimerDisplay, gc);
		timedPanel.add(graphicalTimerDisplay);
		timedPanel.add(jl2);
		timedPanel.add(cancelButton);
		graphicalTimer.getContentPane().add(timedPanel);
	    graphicalTimer.validate();
	    graphicalTimer.show();
    	graphicalTimer.paint(graphicalTimer.getGraphics());
    	graphicalTimer.update(graphicalTimer.getGraphics());
    	
	}
	
	/**
	 * Any failure while updating is ignored so the calling loop carries on.
	 */
	public void updateDisplayTimer(int percentCompleted)
	{
		try {
		progressBar.setValue(percentCompleted);
		graphicalTimerDisplay.setText(percentCompleted+"% complete.");
		graphicalTimer.repaint();
		}
		catch(Exception ex)
		{
		}
	}	
	/**
	 * hide takes effect at once; the thread disposes the dialog on its next wake.
	 */
	public void destroyTimer()
	{
	graphicalTimer.hide();
	running = false;
	}
}
  
 /**
  * Dispatches on the event source; every event is ignored while mainNotReady is set.
  */
 public void actionPerformed(ActionEvent actionEvent) {
 		if (mainNotReady)
 		return;
 		else if(actionEvent.getSource() == exitItem) {
    specificFunction.recordPreferences();
    saveGlobalData();
    writeDataFile(); //writes to disk
	System.exit(0);
		} 
		else if(actionEvent.getSource() == changeInputFiles) {
		// A fresh vector is needed because fileList may still be the old dragFilesVector;
		// replacing both starts the new selection from zero.
		dragFilesVector = new Vector();
		setFileList(dragFilesVector);
		changeDragCounter(0);
		requestInputLocation(false);
		} 
		else if(actionEvent.getSource() == changeSavePathButton) {
		requestSaveResultsLocation(false);
		} 
		else if(actionEvent.getSource() == runButton) {
		processAllFiles();
		} 
		else if(actionEvent.getSource() == helpContentsItem) {
		specificFunction.doHelp(1);
		} 		
		else if(actionEvent.getSource() == helpAboutItem) {
		specificFunction.doHelp(2);
		} 
 }
 
 /**
  * Stores the bundle choice as "true" or "false" and the save folder's canonical path; with no
  * folder set the call fails, a message is printed and any stored folder is kept.
  */
 final void saveGlobalData()
 {
 	String bundle = "";
 	//save preferences for bundle and save location
	if (bundleCheckbox.isSelected())
	bundle = "true";
	else
	bundle = "false";
    modifyValuesVector(BUNDLE_OPTION_KEY, bundle);
    try
    {
    modifyValuesVector(DATA_SAVE_LOCATION_KEY, saveDirectory.getCanonicalPath());
	}
	catch(Exception ex){System.err.println("Problem writing data save directory.");}
 }
 
private void setupMenuBar() {
    // create the menus
    JMenu file = new JMenu("File");
    JMenu help = new JMenu("Help");
    // create the menu items
    exitItem = new JMenuItem("Exit");
    exitItem.addActionListener(this);
    helpContentsItem = new JMenuItem("Contents");
    helpContentsItem.addActionListener(this);
    helpAboutItem = new JMenuItem("About...");
    helpAboutItem.addActionListener(this);    
    // add the menu items to the menus
    file.add(exitItem);
    help.add(helpContentsItem);
    help.addSeparator();
    help.add(helpAboutItem);
    // add the menus to the menu bar
    menuBar.add(file);
    menuBar.add(help);
  }

  /**
   * The top panel holds the save path, bundle box, Run and input controls; the bottom is whatever
   * the function returns from getPanel.
   */
  private void setupPanels() {
  GridBagLayout gbl = new GridBagLayout();
  GridBagConstraints gbc = new GridBagConstraints();
  gbc.fill = GridBagConstraints.BOTH;
  gbc.weightx = 1.0;
  gbc.weighty = 0.0;
  gbc.gridwidth = GridBagConstraints.REMAINDER;
  gbc.anchor = GridBagConstraints.NORTH;

  JPanel panel = new JPanel();
  panel.setLayout(gbl);
  JPanel top = new JPanel();
  top.setBorder(new EmptyBorder(10, 10, 10, 10));
  top = setupTopPanel(top);
  gbl.setConstraints(top, gbc);
  panel.add(top);
  JPanel bottom = new JPanel();
  gbc.weighty =0.0;
  bottom.setBackground(Color.white);
  bottom.setBorder(new EmptyBorder(10, 10, 10, 10));
  bottom = setupBottomPanel(bottom);
  gbc.anchor = GridBagConstraints.SOUTH;
  gbl.setConstraints(bottom, gbc);
  panel.add(bottom);
  panel.setBorder(new EmptyBorder(10, 10, 10, 10));
  getContentPane().add(panel);
  }
 
  private JPanel setupTopPanel(JPanel topPanel) {
  GridBagLayout gbl = new GridBagLayout();
  GridBagConstraints gbc = new GridBagConstraints();
  gbc.weighty = 0.0;
  gbc.weightx = 1.0;
  gbc.anchor = GridBagConstraints.WEST;
  gbc.gridwidth = GridBagConstraints.REMAINDER;
  JLabel saveLocationLabel = new JLabel("Location to save results:");
  JPanel saveLocationPanel = new JPanel();
  saveLocationPanel.setBackground(Color.lightGray);
  saveLocationPanel.add(saveLocationLabel);
  gbl.setConstraints(saveLocationPanel, gbc);
  gbc.gridwidth = GridBagConstraints.RELATIVE;
  topPanel.add(saveLocationPanel);
  gbc.fill = GridBagConstraints.BOTH;
  // Constraints given to gbl before setLayout still apply, since GridBagLayout looks up each
  // component's constraints when it lays out.
  topPanel.setLayout(gbl); 
  savePathField = new JTextField(80);
  savePathField.setEditable(false);
  gbc.gridwidth = GridBagConstraints.RELATIVE;
  gbl.setConstraints(savePathField, gbc);
  topPanel.add(savePathField);
  gbc.weightx = 0.0;
  gbc.gridwidth = GridBagConstraints.REMAINDER;
  changeSavePathButton = new JButton("Change");
  changeSavePathButton.addActionListener(this);
  gbl.setConstraints(changeSavePathButton, gbc);
  topPanel.add(changeSavePathButton); 
  //label boxes
  bundleCheckbox = new JCheckBox("Bundle",true);
  bundleCheckbox.setBackground(Color.lightGray);
  gbl.setConstraints(bundleCheckbox, gbc);
  topPanel.add(bundleCheckbox); 
  
  JLabel lab11 = new JLabel(" ");
  gbl.setConstraints(lab11, gbc);
  topPanel.add(lab11); 
  
   JLabel lab111 = new JLabel(" ");
  gbl.setConstraints(lab111, gbc);
  topPanel.add(lab111); 
  
  JLabel lab1111 = new JLabel(" ");
  gbl.setConstraints(lab1111, gbc);
  topPanel.add(lab1111); 
  
  
  runButton = new JButton("Run");
  runButton.setSelected(true);
  runButton.grabFocus();
  runButton.addActionListener(this);
  gbl.setConstraints(runButton, gbc);
  topPanel.add(runButton); 
  
  //box boxes
  JLabel lab2 = new JLabel(" ");
  gbl.setConstraints(lab2, gbc);
  topPanel.add(lab2); 
   
   JLabel lab22 = new JLabel(" ");
  gbl.setConstraints(lab22, gbc);
  topPanel.add(lab22); 
   
   JLabel lab222 = new JLabel(" ");
  gbl.setConstraints(lab222, gbc);
  topPanel.add(lab222); 
  
  // fileList is empty at construction, so this starts at 0.
  numFilesSelected = new JTextField(fileList.size()+" "+specificFunction.getFilesDescription()+" selected");
  gbc.gridwidth = GridBagConstraints.RELATIVE;
  numFilesSelected.setEditable(false);
  gbl.setConstraints(numFilesSelected, gbc);
  topPanel.add(numFilesSelected);
  
  changeInputFiles = new JButton("Change input "+specificFunction.getFilesDescription());
  changeInputFiles.addActionListener(this);
  gbc.gridwidth = GridBagConstraints.REMAINDER;
  gbl.setConstraints(changeInputFiles, gbc);
  topPanel.add(changeInputFiles); 
  return topPanel;
  }
      
  private JPanel setupBottomPanel(JPanel bottomPanel) {
	return specificFunction.getPanel(bottomPanel);
  }

 /**
 * Sets the value stored for a key in the data values vector,
 * adding the key if it is not there yet.
 */
 public void modifyValuesVector(String key, String value)
 {
 // Every entry with the key is updated, not just the first; if none matches, "key,value" is parsed
 // back into a new pair by addToValuesVector.
 boolean change = false;
 for (int i = 0; i < dataValuesVector.size(); i++) {
 DataVectorValue dvv = (DataVectorValue)dataValuesVector.elementAt(i);
 if (key.equals(dvv.getKey())) {
 dvv.setValue(value);
 change = true;
 }
 	}
  //add it in case it is not stored yet
  if(!change) {
 addToValuesVector(key+","+value);
  	}
 	}
  
 /**
  * Returns the value of the first entry with the key, or the NOT_EXISTANT text.
  */
 public String retrieveFromValuesVector(String dataKey)
 {
 for (int i = 0; i < dataValuesVector.size(); i++) {
 DataVectorValue dvv = (DataVectorValue)
 dataValuesVector.elementAt(i);
 if (dataKey.equals(dvv.getKey())) {
 return dvv.getValue();
 	}
  }
 return NOT_EXISTANT;
 }
 
 /**
  * Stores newItem as one pair: the key before its first comma, the value after it, commas
  * included, so "a,b,c" adds a="b,c" and a save path holding a comma is kept whole. A lone "a"
  * throws in nextToken, which is swallowed, and adds nothing.
  */
 private void addToValuesVector(String newItem)
 {
 String key = "";
 String value = "";
 try {
 StringTokenizer st = new StringTokenizer(newItem, ",");
 // An empty line has no tokens and adds nothing; "a," stores key a with an empty value, because
 // the rest after "a" is "," and substring(1) leaves "".
 if(st.hasMoreTokens()) {
 key = st.nextToken();
 value= st.nextToken("").substring(1);
 dataValuesVector.addElement(new DataVectorValue(key, value));
  	}
 	}
  
  catch(Exception ex) {
 }
  }
  
  /**
   * One key/value pair held in dataValuesVector.
   */
  private class DataVectorValue {
    private String key;
    private String value;
    
    public DataVectorValue(String key, String value) {
      this.key = key;
      this.value = value;
    }
    public void setKey(String key) {
      this.key = key;
    }
    public void setValue(String value) {
      this.value = value;
    }
    public String getKey() {
      return key;
    }
    public String getValue() {
      return value;
    }
  }
	  /**
	   * Deletes and rewrites the whole file, one "key,value" line per pair in vector order; a
	   * value holding a newline would be read back as two lines. A failure prints a message and
	   * may leave the file partly written or gone.
	   */
	  final void writeDataFile()
		{
      BufferedWriter outputWriter = null;
      try {      
	  //refresh file
	  (new File(dataFileName)).delete();
	  outputWriter = new BufferedWriter(new FileWriter(dataFileName,false));
	  for (int i = 0; i < dataValuesVector.size(); i++) {
		  DataVectorValue nextValues = (DataVectorValue)dataValuesVector.elementAt(i);
		  outputWriter.write(nextValues.getKey()+","+nextValues.getValue());
		  outputWriter.write('\n');
	  }
	  outputWriter.flush();
	  outputWriter.close();
		}
		catch (Exception error) {System.err.println("Problem writing preferences file.");}
		}	
	//keeps only the files the specific function approves
	 	private Vector getApprovedFiles(Vector choices)
	 	{
	 	if (choices == null)
	 		return new Vector();
		int calc;  
		Vector approved = new Vector();
		// Cancel on the progress dialog clears approverRunning, and only the files approved so far
		// are returned.
		approverRunning = true;
	 	createTimer();
	 	for (int g = 0; approverRunning && g < choices.size(); g++)
	 	{
	 		try {
	 		// Percent before file g is checked: with 4 files, g = 1 gives 25.
	 		calc = (int)(((double)g/(double)choices.size())*100.0);
	 		updateDisplayTimer(calc);
	 		}
	 		catch (Exception ex)
	 		{
	 		ex.printStackTrace(System.err);
	 		}
	 		if (specificFunction.approveFile((File)choices.elementAt(g)))
	 		approved.addElement(choices.elementAt(g));
	 	}
	 	approverRunning = false;
		destroyTimer();
	 
	 			return approved;
	 	}
    /**
     * Reads each line into the vector through addToValuesVector; a missing file ends in the catch
     * with an empty vector, so every lookup returns the sentinel. Duplicate keys become duplicate
     * entries, and lookups use the first.
     */
    private void readDataFile()
  	{
  	    BufferedReader inputReader = null; 
   		String next = "";
   		try
   		{
   		inputReader = new BufferedReader(new FileReader(dataFileName));
   		while (inputReader.ready())
   		{
   			next = inputReader.readLine();
   			addToValuesVector(next);
   		}
   		}
   		catch (Exception ex)
   		{
   		}
   		finally
   		{
   			// inputReader is null when opening failed; that exception is swallowed.
   			try { inputReader.close(); } catch (Exception ex) { }
   		}
   	}
  
	}
