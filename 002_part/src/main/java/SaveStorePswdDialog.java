/*
 * Shows an AWT dialog with two stacked masked entry fields, a read-only text field, and OK and
 * cancel buttons, and records which button closed it. Components are placed at fixed pixel offsets
 * in the constructor. addNotify moves them once by the window insets when the peer is created, and
 * setVisible centers the dialog on its parent before each show. Button clicks reach the handlers
 * through SymAction and set is_ok_end before hiding. A window-close request goes through SymWindow
 * and hides the dialog without changing the flag.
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

public class SaveStorePswdDialog extends Dialog
{

	public SaveStorePswdDialog(Frame parent, boolean modal)
	{
		super(parent, modal);
		// Absolute positioning is used, so the pixel values below must stay clear of one another
		// by hand; addNotify later adds the inset offset to each of them.
		setLayout(null);
		setBackground(Color.lightGray);
		setForeground(Color.black);
		setSize(472,186);
		// This call reaches the override with false, so it does not center the dialog or touch the
		// parent.
		setVisible(false);
		label1.setText("\u4FDD\u5B58\u3059\u308B\u30AD\u30FC\u30B9\u30C8\u30A2\u306B\u30D1\u30B9\u30EF\u30FC\u30C9\u3092\u8A2D\u5B9A\u3057\u3066\u304F\u3060\u3055\u3044\u3002");
		add(label1);
		label1.setBackground(Color.lightGray);
		label1.setForeground(Color.black);
		label1.setBounds(84,0,312,36);
		label2.setText("\u4FDD\u5B58\u5148\uFF1A");
		add(label2);
		label2.setBackground(Color.lightGray);
		label2.setForeground(Color.black);
		label2.setBounds(24,48,60,24);
		pswd_textField.setEchoChar('*');
		add(pswd_textField);
		pswd_textField.setBackground(Color.white);
		pswd_textField.setForeground(Color.black);
		pswd_textField.setBounds(192,84,132,20);
		// The second masked field sits 24 pixels below the first, in the same row as label4. Each
		// field keeps its own text; nothing in this class reads or compares the two.
		pswd_textField2.setEchoChar('*');
		add(pswd_textField2);
		pswd_textField2.setBackground(Color.white);
		pswd_textField2.setForeground(Color.black);
		pswd_textField2.setBounds(192,108,132,20);
		filePath_textField.setEditable(false);
		add(filePath_textField);
		filePath_textField.setBackground(Color.lightGray);
		filePath_textField.setForeground(Color.black);
		filePath_textField.setBounds(84,48,372,20);
		label3.setText("\u30D1\u30B9\u30EF\u30FC\u30C9\uFF1A");
		add(label3);
		label3.setBackground(Color.lightGray);
		label3.setForeground(Color.black);
		label3.setBounds(108,84,84,24);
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
		label4.setText("\u78BA\u8A8D\u518D\u5165\u529B\uFF1A");
		add(label4);
		label4.setBackground(Color.lightGray);
		label4.setForeground(Color.black);
		label4.setBounds(108,108,84,24);
		setTitle("\u65B0\u30D1\u30B9\u30EF\u30FC\u30C9\u6307\u5B9A");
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
		// For example, insets of 4, 4, 23 and 4 (left, right, top, bottom) turn the 472 by 186
		// design into 480 by 213, and each component moves right 4 and down 23.
		setSize(insets.left + insets.right + d.width, insets.top + insets.bottom + d.height);
		Component components[] = getComponents();
		for (int i = 0; i < components.length; i++)
		{
			Point p = components[i].getLocation();
			p.translate(insets.left, insets.top);
			components[i].setLocation(p);
		}
		// The flag guards against a second addNotify, which would otherwise grow the window and
		// move the components again.
		fComponentsAdjusted = true;
	}

	// Used for addNotify check.
	boolean fComponentsAdjusted = false;

	public SaveStorePswdDialog(Frame parent, String title, boolean modal)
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

			// A parent at x 0 with width 1000 places the 472-wide dialog at (1000 - 472) / 2 =
			// 264. This needs a non-null parent, because its bounds are read on each show.
			setLocation(bounds.x + (bounds.width - abounds.width)/ 2, bounds.y + (bounds.height - abounds.height)/2);
		}

		super.setVisible(b);
	}

	Label label1 = new Label();
	Label label2 = new Label();
	TextField pswd_textField = new TextField();
	TextField pswd_textField2 = new TextField();
	TextField filePath_textField = new TextField();
	Label label3 = new Label();
	Button ok_button = new Button();
	Button cansel_button = new Button();
	Label label4 = new Label();
	/**
	 * OK sets this to true and cancel sets it to false. The close box leaves whatever value the
	 * last button set.
	 */
	boolean is_ok_end=false;

	static class SymWindow extends WindowAdapter
	{
		SymWindow(SaveStorePswdDialog adaptee)
		{
			this.adaptee=adaptee;
		}
		public void windowClosing(WindowEvent event)
		{
			Object object = event.getSource();

			if (object == adaptee)
				adaptee.SaveStorePswdDialog_WindowClosing(event);			
		}
		private final SaveStorePswdDialog adaptee;
	}

	void SaveStorePswdDialog_WindowClosing(WindowEvent event)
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
			// The flag is written before the hide, so a modal caller that resumes after
			// setVisible(true) already sees true.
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
			// Setting false here means a dialog reused after an earlier OK reports cancel
			// correctly.
			is_ok_end=false;
			this.setVisible(false);		//自分自身を隠す
		} catch (Exception e)
		{
		}
	}
}
