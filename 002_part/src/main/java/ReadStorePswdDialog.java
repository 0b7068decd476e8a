/*
 * Shows an AWT dialog with a masked entry field, a read-only text field and two buttons, and
 * records which button closed it. The constructor places each component at a fixed pixel position.
 * addNotify shifts them once by the window insets when the native peer is created, and setVisible
 * centers the dialog over its parent each time it is shown. SymAction sends button clicks to
 * handlers that set is_ok_end and hide the dialog; SymWindow hides it on a close request and
 * leaves the flag as it was.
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
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class ReadStorePswdDialog extends Dialog
{

	public ReadStorePswdDialog(Frame parent, boolean modal)
	{
		super(parent, modal);
		// With no layout manager, the setBounds calls below are measured from the window's outer
		// corner until addNotify moves them by the insets.
		setLayout(null);
		setBackground(Color.lightGray);
		setForeground(Color.black);
		setSize(469,182);
		// This goes through the overridden setVisible with false, so the centering branch and its
		// getParent call are skipped during construction.
		setVisible(false);
		label1.setText("\u958B\u304F\u30AD\u30FC\u30B9\u30C8\u30A2\u306E\u30D1\u30B9\u30EF\u30FC\u30C9\u3092\u6307\u5B9A\u3057\u3066\u304F\u3060\u3055\u3044\u3002");
		add(label1);
		label1.setBackground(Color.lightGray);
		label1.setForeground(Color.black);
		label1.setBounds(96,0,288,36);
		label2.setText("\u30AD\u30FC\u30B9\u30C8\u30A2\uFF1A");
		add(label2);
		label2.setBackground(Color.lightGray);
		label2.setForeground(Color.black);
		label2.setBounds(12,48,72,24);
		// Typed characters show as '*' on screen, while getText still returns the real text.
		pswd_textField.setEchoChar('*');
		add(pswd_textField);
		pswd_textField.setBackground(Color.white);
		pswd_textField.setForeground(Color.black);
		pswd_textField.setBounds(192,96,132,20);
		filePath_textField.setEditable(false);
		add(filePath_textField);
		filePath_textField.setBackground(Color.lightGray);
		filePath_textField.setForeground(Color.black);
		filePath_textField.setBounds(96,48,360,20);
		label3.setText("\u30D1\u30B9\u30EF\u30FC\u30C9\uFF1A");
		add(label3);
		label3.setBackground(Color.lightGray);
		label3.setForeground(Color.black);
		label3.setBounds(108,96,72,24);
		ok_button.setLabel("OK");
		add(ok_button);
		ok_button.setBackground(Color.lightGray);
		ok_button.setForeground(Color.black);
		ok_button.setBounds(132,144,84,24);
		cansel_button.setLabel("\u30AD\u30E3\u30F3\u30BB\u30EB");
		add(cansel_button);
		cansel_button.setBackground(Color.lightGray);
		cansel_button.setForeground(Color.black);
		cansel_button.setBounds(252,144,84,24);
		setTitle("\u30D1\u30B9\u30EF\u30FC\u30C9\u6307\u5B9A");
		setResizable(false);

		SymWindow aSymWindow = new SymWindow(this);
		addWindowListener(aSymWindow);
		SymAction lSymAction = new SymAction();
		ok_button.addActionListener(lSymAction);
		cansel_button.addActionListener(lSymAction);
	}

	public void addNotify()
	{
		// Record the size of the window prior to calling parents addNotify.
		Dimension d = getSize();

		super.addNotify();

		if (fComponentsAdjusted)
			return;

		// Adjust components according to the insets
		Insets insets = getInsets();
		// Grows the window so the content area keeps its designed size. For example, insets of 4
		// left, 4 right, 23 top and 4 bottom turn 469 by 182 into 477 by 209, and label1 moves
		// from (96,0) to (100,23).
		setSize(insets.left + insets.right + d.width, insets.top + insets.bottom + d.height);
		Component components[] = getComponents();
		for (int i = 0; i < components.length; i++)
		{
			Point p = components[i].getLocation();
			p.translate(insets.left, insets.top);
			components[i].setLocation(p);
		}
		// The flag is set only after the shift, so a later addNotify, after removeNotify, returns
		// early and does not move the components twice.
		fComponentsAdjusted = true;
	}

	// Used for addNotify check.
	boolean fComponentsAdjusted = false;

	public ReadStorePswdDialog(Frame parent, String title, boolean modal)
	{
		this(parent, modal);
		setTitle(title);
	}

	public void setVisible(boolean b)
	{
		if (b)
		{
			Rectangle bounds = getParent().getBounds();
			Rectangle abounds = getBounds();

			// Integer division centers the dialog: a parent at x 100 with width 800 gives 100 +
			// (800 - 469) / 2 = 265. A dialog wider than its parent gets a negative offset. The
			// parent must be non-null, because getParent().getBounds() is called on it.
			setLocation(bounds.x + (bounds.width - abounds.width)/ 2, bounds.y + (bounds.height - abounds.height)/2);
		}

		super.setVisible(b);
	}

	Label label1 = new Label();
	Label label2 = new Label();
	TextField pswd_textField = new TextField();
	TextField filePath_textField = new TextField();
	Label label3 = new Label();
	Button ok_button = new Button();
	Button cansel_button = new Button();
		/**
		 * True after OK and false after cancel. Closing the window leaves the earlier value, so a
		 * reused dialog keeps its last result.
		 */
		boolean is_ok_end=false;

	static class SymWindow extends WindowAdapter
	{
		SymWindow(ReadStorePswdDialog adaptee)
		{
			this.adaptee=adaptee;
		}
		public void windowClosing(WindowEvent event)
		{
			Object object = event.getSource();

			if (object == adaptee)
				adaptee.ReadStorePswdDialog_WindowClosing(event);			
		}
		private final ReadStorePswdDialog adaptee;
	}

	void ReadStorePswdDialog_WindowClosing(WindowEvent event)
	{
		setVisible(false);
	}

	class SymAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			Object object = event.getSource();

			if (object == ok_button)
				okButton_ActionPerformed(event);
			else if (object == cansel_button)
				canselButton_ActionPerformed(event);
			
		}
	}

	void okButton_ActionPerformed(ActionEvent event)
	{
		ok_button_ActionPerformed_Interaction1(event);
	}

	void ok_button_ActionPerformed_Interaction1(ActionEvent event)
	{
		try {
			// The flag is set before hiding, so for a modal dialog the caller's blocked
			// setVisible(true) returns with the result already in place.
			is_ok_end=true;
			this.setVisible(false);		//自分自身を隠す
		} catch (Exception e)
		{
		}
	}

	void canselButton_ActionPerformed(ActionEvent event)
	{
		cansel_button_ActionPerformed_Interaction1(event);
	}

	void cansel_button_ActionPerformed_Interaction1(ActionEvent event)
	{
		try {
			is_ok_end=false;
			this.setVisible(false);		//自分自身を隠す
		} catch (Exception e)
		{
		}
	}
}
