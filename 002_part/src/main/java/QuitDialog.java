/*
 * Builds a confirmation window with one label and two buttons at fixed pixel positions, which
 * addNotify later shifts by the window insets. Each call to setVisible(true) centres the dialog
 * over its parent frame. Button presses go to one SymAction listener, which picks the yes or no
 * handler by event source. Closing the window from its title bar only hides it, the same as No.
 * The yes path hides the dialog, disposes the parent frame and then calls System.exit(0).
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Asks whether to end the program. Yes disposes the frame and ends the JVM; No leaves it running.
 */
public class QuitDialog extends Dialog
{

	public QuitDialog(Frame parent, boolean modal)
	{
		super(parent, modal);
		setLayout(null);
		setBackground(Color.lightGray);
		setForeground(Color.black);
		setSize(300,96);
		// The dialog starts hidden. The overridden setVisible only reads the parent's bounds when
		// true is passed, so this call during construction is harmless.
		setVisible(false);
		label1.setText("プログラムを終了しますか？");
		label1.setAlignment(Label.CENTER);
		add(label1);
		label1.setBounds(12,12,276,24);
		yes_button.setLabel("はい");
		add(yes_button);
		yes_button.setBackground(Color.lightGray);
		yes_button.setBounds(48,60,84,24);
		no_button.setLabel("いいえ");
		add(no_button);
		no_button.setBackground(Color.lightGray);
		no_button.setBounds(168,60,84,24);
		setTitle("終了");
		setResizable(false);

		SymWindow aSymWindow = new SymWindow(this);
		addWindowListener(aSymWindow);
		SymAction lSymAction = new SymAction();
		yes_button.addActionListener(lSymAction);
		no_button.addActionListener(lSymAction);
	}

	public void addNotify()
	{
		// Record the size of the window prior to calling parents addNotify.
		Dimension d = getSize();

		// The size taken before this call is the content area the coordinates below were laid out
		// for. The insets are only known once the peer exists after super.addNotify.
		super.addNotify();

		// addNotify can run again for a new peer, and this flag stops the insets from being added
		// a second time.
		if (fComponentsAdjusted)
			return;

		// Adjust components according to the insets
		Insets insets = getInsets();
		// Example: with side insets of 4 and a top inset of 23, the 300x96 content grows to
		// 308x123, and each component moves by (4,23).
		setSize(insets.left + insets.right + d.width, insets.top + insets.bottom + d.height);
		Component components[] = getComponents();
		for (int i = 0; i < components.length; i++)
		{
			Point p = components[i].getLocation();
			p.translate(insets.left, insets.top);
			components[i].setLocation(p);
		}
		fComponentsAdjusted = true;
	}

	// Used for addNotify check.
	boolean fComponentsAdjusted = false;

	public void setVisible(boolean b)
	{
		if (b)
		{
			// Example: a parent 600 wide at x=100 and this dialog 300 wide give x = 100 +
			// (600-300)/2 = 250.
			Rectangle bounds = getParent().getBounds();
			Rectangle abounds = getBounds();

			setLocation(bounds.x + (bounds.width - abounds.width)/ 2, bounds.y + (bounds.height - abounds.height)/2);
		}

		super.setVisible(b);
	}

	Label label1 = new Label();
	Button yes_button = new Button();
	Button no_button = new Button();

	static class SymWindow extends WindowAdapter
	{
		SymWindow(QuitDialog adaptee)
		{
			this.adaptee=adaptee;
		}
		public void windowClosing(WindowEvent event)
		{
			Object object = event.getSource();

			// A close request only hides this dialog, so the program keeps running.
			if (object == adaptee)
				adaptee.setVisible(false);
		}
		private final QuitDialog adaptee;
	}

	class SymAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			Object object = event.getSource();

			// The listener compares the source by identity with the two button fields and ignores
			// any other source.
			if (object == yes_button)
				yes_button_ActionPerformed_Interaction1(event);
			else if (object == no_button)
				no_button_ActionPerformed_Interaction1(event);
		}
	}

	void yes_button_ActionPerformed_Interaction1(ActionEvent event)
	{
		try {
			// The dialog is hidden first, then the owning frame is disposed, and only then does
			// the JVM end. The cast holds because the constructor only takes a Frame.
			setVisible(false);
			((Frame) getParent()).dispose();
			System.exit(0);
		}
		catch (Exception e)
		{
		}
	}

	void no_button_ActionPerformed_Interaction1(ActionEvent event)
	{
		try {
			this.setVisible(false);		//自分自身を隠す
		}
		catch (Exception e)
		{
		}
	}
}
