/*
 * Lets a Swing component accept dropped file lists and drag its own selected text out. A drop
 * passes through canImport and hasFileFlavor, then each dropped File goes to the
 * FilesManipulator's takeDrag in list order. A drag out runs createTransferable, which records the
 * selection as document Positions, and exportDone, which deletes that text only when the drop
 * ended as a MOVE.
 */
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.TransferHandler;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;

class FileTransferHandler extends TransferHandler
{
  /**
   * Receives each dropped file through takeDrag.
   */
  private FilesManipulator fm;
  private DataFlavor fileFlavor;
  private JTextArea sourceArea;
  private boolean shouldRemove;
 	FileTransferHandler(FilesManipulator fm)
 	{
 		this.fm=fm;
 		fileFlavor = DataFlavor.javaFileListFlavor;
  }
  public boolean importData(JComponent compIn, Transferable transferableIn)
  {			
 	  if (!canImport(compIn,transferableIn.getTransferDataFlavors()))
 	  {
 			return false;
 		}
    try
    {		
     	if (!hasFileFlavor(transferableIn.getTransferDataFlavors()))
   		{
   			return false;
 			}        		
 			// If an exception reaches the catch partway through the list, the files before it have
 			// already gone to takeDrag, yet false is returned.
 			java.util.List fileList = (java.util.List)transferableIn.getTransferData(fileFlavor);
			for (int i = 0; i < fileList.size(); i++)
 		  {
 				File currentFile = (File)fileList.get(i);
				fm.takeDrag(currentFile);
     	}      		
			return true;
    }
    catch (Exception e)
    {
 		 	System.err.println("Problem with drag."); 		 	
  	}
		return false;    		
  }
  	
  	Position firstPos = null;
  	Position lastPos = null;
  	
  	protected Transferable createTransferable(JComponent cIn)
  	{
  		// Throws ClassCastException if the handler is installed on anything other than a
  		// JTextArea.
  		sourceArea = (JTextArea)cIn;
  		int start = sourceArea.getSelectionStart();
    	int end = sourceArea.getSelectionEnd();
    	Document doc = sourceArea.getDocument();
    	// An empty selection returns null, so no drag starts.
    	if (start == end)
    	{
    			return null;
    	}
    	try
    	{
    		// Positions move with later edits: if 3 characters are inserted before a selection at
    		// 5..9 during the drag, exportDone sees 8..12 and removes those 4.
    		firstPos = doc.createPosition(start);
    		lastPos = doc.createPosition(end);
    	}
    	catch (BadLocationException e)
    	{
    		System.out.println("Error 59a.");
    	}
    	shouldRemove = true;
   	 	String data = sourceArea.getSelectedText();
    	return (new StringSelection(data));
    }
    public int getSourceActions(JComponent c)
    {
    	return COPY_OR_MOVE;
    }
    protected void exportDone(JComponent c, Transferable data, int action)
    {
    	if ((shouldRemove) && (action == TransferHandler.MOVE))
    	{
    		if (firstPos != null && lastPos != null)
    		{
    			if (firstPos.getOffset() != lastPos.getOffset())
    			{
    				try
    				{
    					JTextComponent tc = (JTextComponent)c;
    					tc.getDocument().remove(firstPos.getOffset(),
    					lastPos.getOffset() - firstPos.getOffset());
    				}
    				catch (BadLocationException e)
    				{
    					System.err.println("Error 9b.");
    				}
    			}
    		}
    	}
    	sourceArea = null;
    }
  	/**
  	 * Only the file-list flavor is accepted, so the plain text this handler exports cannot be
  	 * dropped back onto a component that uses it.
  	 */
  	public boolean canImport(JComponent component, DataFlavor[] flavors)
  	{
  		if (hasFileFlavor(flavors))
  		{			
  			return true;
  		}
  		return false;
  	}
  	private boolean hasFileFlavor(DataFlavor[] flavors)
  	{
  		for (int i=0; i<flavors.length; i++)
  		{
   			if (fileFlavor.equals(flavors[i]))
   			{
 					return true;
  			}
  		}
  		return false;
  	}
}
