/*
 * Shows an AWT dialog with a read-only message area and Yes and No buttons, and records the answer
 * in is_yes_end. The constructor lays out the components at fixed coordinates. addNotify moves
 * them once by the window insets, and setVisible centers the dialog on its parent when it is
 * shown. The buttons reach their handlers through SymAction, which set the flag and hide the
 * dialog; SymWindow hides it on a close request without changing the flag.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class YesNoDialog extends Dialog
{

	public YesNoDialog(Frame parent, boolean modal)
	{
		super(parent, modal);
		setLayout(null);
		setBackground(Color.lightGray);
		setForeground(Color.black);
		setSize(395,139);
		// The override receives false, so no centering or parent lookup happens during
		// construction.
		setVisible(false);
		// The message area is read-only, so the text can only be set from code through mes.
		mes.setEditable(false);
		add(mes);
		mes.setBackground(Color.lightGray);
		mes.setForeground(Color.black);
		mes.setBounds(12,12,372,72);
		yes_button.setLabel("Yes");
		add(yes_button);
		yes_button.setBackground(Color.lightGray);
		yes_button.setForeground(Color.black);
		yes_button.setBounds(72,96,96,24);
		no_button.setLabel("No");
		add(no_button);
		no_button.setBackground(Color.lightGray);
		no_button.setForeground(Color.black);
		no_button.setBounds(228,96,96,24);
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

		super.addNotify();

		if (fComponentsAdjusted)
			return;

		// Adjust components according to the insets
		Insets insets = getInsets();
		// With insets of 4, 4, 23 and 4 (left, right, top, bottom), 395 by 139 becomes 403 by 166,
		// and yes_button moves from (72,96) to (76,119).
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
	/**
	 * True after Yes and false after No. Closing the window keeps whichever value was there
	 * before.
	 */
	boolean is_yes_end=false;

	public YesNoDialog(Frame parent, String title, boolean modal)
	{
		this(parent, modal);
		// A title is set only through this constructor; the two-argument constructor leaves the
		// dialog without one.
		setTitle(title);
	}

	public void setVisible(boolean b)
	{
		if (b)
		{
			Rectangle bounds = getParent().getBounds();
			Rectangle abounds = getBounds();

			// A 395-wide dialog over a parent at x 0 with width 800 lands at x (800 - 395) / 2 =
			// 202. This needs a non-null parent.
			setLocation(bounds.x + (bounds.width - abounds.width)/ 2, bounds.y + (bounds.height - abounds.height)/2);
		}

		super.setVisible(b);
	}

	/**
	 * With zero rows and columns and no scrollbars, the area's size comes only from its setBounds
	 * call. Text that does not fit has no scrollbar to reach it.
	 */
	TextArea mes = new TextArea("",0,0,TextArea.SCROLLBARS_NONE);
	Button yes_button = new Button();
	Button no_button = new Button();

	static class SymWindow extends WindowAdapter
	{
		SymWindow(YesNoDialog adaptee)
		{
			this.adaptee=adaptee;
		}
		public void windowClosing(WindowEvent event)
		{
			Object object = event.getSource();

			if (object == adaptee)
				adaptee.YesNoDialog_WindowClosing(event);			
		}
		private final YesNoDialog adaptee;
	}

	void YesNoDialog_WindowClosing(WindowEvent event)
	{
		setVisible(false);
	}

	class SymAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			Object object = event.getSource();

			if (object == yes_button)
				yesButton_ActionPerformed(event);
			else if (object == no_button)
				noButton_ActionPerformed(event);
			
		}
	}

	void yesButton_ActionPerformed(ActionEvent event)
	{
		yes_button_ActionPerformed_Interaction1(event);
	}

	void yes_button_ActionPerformed_Interaction1(ActionEvent event)
	{
		try {
			// The answer is stored before hiding, so a modal caller resuming from setVisible(true)
			// reads the answer already set.
			is_yes_end=true;
			this.setVisible(false);		//自分自身を隠す
		}	catch (Exception e)	{
		}
	}

	void noButton_ActionPerformed(ActionEvent event)
	{
		no_button_ActionPerformed_Interaction1(event);
	}

	void no_button_ActionPerformed_Interaction1(ActionEvent event)
	{
		try {
			is_yes_end=false;
			this.setVisible(false);		//自分自身を隠す
		}	catch (Exception e)	{
		}
	}
}
