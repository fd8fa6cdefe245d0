/*
 * Declares the hooks one concrete tool fills in: window title, settings file name, preference
 * saving, file filtering and per-file processing, its options panel and help.
 */
import java.io.File;

import javax.swing.JPanel;

public abstract class SpecificFunction
{
    public abstract String retrieveTitle();
    public abstract String retrieveDataFileName();
    public abstract void recordPreferences();
    public abstract String getFilesDescription();
    public abstract boolean approveFile(File inputFile);
    public abstract boolean processFile(File inputFile, File outputFile);
    public abstract JPanel getPanel(JPanel aPanel);
    public abstract void doHelp(int helpCode); 
}
