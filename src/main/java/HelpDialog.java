/*
 * A dialog with a title label, a read-only scrolling text area and a Close button, filled through
 * addText before show is called. Close disposes the window and sets the flag that getState reports
 * to false.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class HelpDialog extends JDialog implements ActionListener
{
	private JFrame callingFrame;
	private JPanel titlePanel;
	private JPanel buttonPanel;
	private JScrollPane scrollPane;
	private JTextArea textArea;
	/**
	 * True until Close is pressed; closing through the window's own control disposes the dialog
	 * but leaves this true.
	 */
	private boolean state;
	private JButton closeButton;
	
	public HelpDialog(JFrame callingFrame,boolean modal) 
	{
		super(callingFrame,modal);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		state = true;
		this.callingFrame = callingFrame;
		setupWindow();
	}
    public void show()
    {
        // Moves the caret back to the start so the view opens on the first line rather than at the
        // last append.
        textArea.setCaretPosition(0);
        super.show();
    }
	public void addText(String text)
	{
		textArea.append(text+"\n");
	}
	public boolean getState()
	{
		return state;
	}
	public void actionPerformed(ActionEvent e)
	{
		state = false;
		this.dispose();
	}
	private void setupWindow()
	{
		titlePanel = new JPanel();
		buttonPanel = new JPanel();
		textArea = new JTextArea();
		textArea.setEditable(false);
		scrollPane = new JScrollPane(textArea);
		closeButton = new JButton("Close");
		closeButton.addActionListener(this);
		buttonPanel.add(closeButton);
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.weightx = 1; gbc.weighty = 0; gbc.gridwidth=GridBagConstraints.REMAINDER; 
		getContentPane().setLayout(gbl);
		gbl.setConstraints(titlePanel,gbc);
		gbc.weighty = 0; gbl.setConstraints(buttonPanel,gbc);
		// Only the scroll pane gets vertical weight and BOTH fill, so it takes any extra height;
		// rows follow the add order of title, text and then button.
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH; gbl.setConstraints(scrollPane,gbc);

		JLabel titleLabel = new JLabel("Help");
		titlePanel.add(titleLabel);
		getContentPane().add(titlePanel);
		getContentPane().add(scrollPane);
		getContentPane().add(buttonPanel);
		this.pack();
		// Replaces the packed size with a fixed 650 by 300.
		this.setSize(650,300);
	}
}
