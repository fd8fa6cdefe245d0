/*
 * Fills a fresh non-modal HelpDialog with fixed text, one addText call per line, and then shows
 * it. showContents gives usage notes on settings, bundling and output size, and showAbout gives
 * contact and license text. Each call builds a new dialog, so asking for help twice opens two
 * windows. The caller frame serves only as the owner of these dialogs.
 */
import javax.swing.JFrame;

public class Help
{
    /**
     * Owner frame for both kinds of dialog; PicPackaging passes its FilesManipulator here.
     */
    private JFrame caller;
    
	public Help(JFrame caller)
    {
        this.caller = caller;
    }
    public void showContents()
    {
        // Non-modal, so the caller's window stays usable while the text is open.
        HelpDialog helpDialog = new HelpDialog(caller,false);
		helpDialog.addText("DEMO VERSION : PicPackager v2.1: An image assistant agent.");
        // Empty strings give blank lines, since addText appends a newline to each call.
        helpDialog.addText("");
        helpDialog.addText("Brightmoor Digital, Copyright 2004");
        helpDialog.addText("");
        helpDialog.addText("");
        helpDialog.addText("-DEMO VERSION-");
        helpDialog.addText("You are not permitted to use this software for more than 30 days");
        helpDialog.addText
("without purchasing the PicPackager full version.");
        helpDialog.addText("");
		helpDialog.addText("Usage");
        helpDialog.addText("-----");
        helpDialog.addText("");
        // The settings file named in this section matches DATA_FILE_NAME in PicPackaging.
        helpDialog.addText("Default Settings:");
        helpDialog.addText
("  PicPackager comes with default settings installed.  These settings");
        helpDialog.addText
("  are present so that minimal input is required by the user.  If you");
        helpDialog.addText
("  change the settings and wish to return to default, simply delete"); 
        helpDialog.addText
("  the .picpackager_data file that will be present in your PicPackager");
        helpDialog.addText("  directory.");
        helpDialog.addText("");
        helpDialog.addText("Bundling:");
        helpDialog.addText
("  When activated, the Bundle feature will also create a ZIP archive");
        helpDialog.addText
("  in your save directory.");
        helpDialog.addText("");
        // The height described here is PicPackaging's finalHeight, 600 by default; shrinkImage
        // works out each image's width from the ratio of that height to the source height.
        helpDialog.addText("Image Save Size:");
        helpDialog.addText
("  The image save size is dependent upon the height setting that is stored");
        helpDialog.addText
("  in PicPackager.  You will notice that the image dimensions listed will");
        helpDialog.addText
("  display a number such as 600xVARIABLE.  The VARIABLE is present to");
        helpDialog.addText
("  ensure that your pictures will not be distorted.  If you change the");
        helpDialog.addText
("  resolution, you will notice that the width of the window that you");
        helpDialog.addText
("  work with will not affect your final output.  The width of each image");
        helpDialog.addText
("  will be proportional to the height.");
        // Shows the dialog scrolled to its first line, through HelpDialog's show override.
        helpDialog.show();
    }
    public void showAbout()
    {
        // Built the same way as showContents, with license and contact text in place of usage
        // notes.
        HelpDialog helpDialog = new HelpDialog(caller,false);
        helpDialog.addText
("PicPackager: An image assistant agent.");
        helpDialog.addText("");
        helpDialog.addText
("Brightmoor Digital, Copyright 2004");
        helpDialog.addText("");
        helpDialog.addText
("To contact us regarding this software, please write to: picpackager@brightmoor.example");      
        helpDialog.addText("");
        helpDialog.addText("License and Disclaimer");
        helpDialog.addText("----------------------");
        helpDialog.addText
("Brightmoor Digital is in no way responsible for");
        helpDialog.addText
("any issues that may occur due to the use of this software.  Brightmoor");
        helpDialog.addText
("Digital is in no way responsible for any damage that");
        helpDialog.addText
("may be caused by this software due to your usage.  Brightmoor Digital");
        helpDialog.addText
("does not guarantee any functionality of this software.");
        helpDialog.addText
("This software is the sole property of Brightmoor");
        helpDialog.addText
("Digital, and sale of it by any other unauthorized party is expressly prohibited.");
        helpDialog.addText
("This software is not free and is only for use by authorized parties.");
        helpDialog.addText
("To obtain additional licenses, please write to our e-mail address or call us");
        helpDialog.addText
("at 1-555-010-0199.");  
        helpDialog.addText("");  
        helpDialog.addText 
("This product includes code licensed from RSA Security, Inc.");
        helpDialog.addText
("Some portions licensed from IBM are available at");
        helpDialog.addText
("http://oss.software.ibm.com/icu4j/");
        helpDialog.addText
("Your use of this software confirms that you agree to");
        helpDialog.addText
("the Binary Code License Agreement and supplemental JAVA");
        helpDialog.addText
("License Terms of Sun Microsystems, Inc.");
        // Returns at once; the dialog stays open until the user closes it.
        helpDialog.show();
    }
}
