/*
 * Builds a fixed-layout AWT dialog with a masked password field and OK/Cancel buttons, centred on
 * its owner each time it is shown. OK and Cancel set ok_ret and then hide the dialog, so a caller
 * that shows it modally reads ok_ret and pswd once setVisible(true) returns. Component positions
 * are client coordinates, shifted once by the window insets in addNotify.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Modal dialog that takes the FNS login password, masked. ok_ret tells the caller whether the
 * dialog was closed by OK.
 */
public class PasswordDialog extends Dialog
{

	/**
	 * The setVisible(false) call below skips the centring branch, so the owner's bounds are not
	 * read while the dialog is being built.
	 */
	public PasswordDialog(Dialog owner, String title, boolean modal)
	{
		super(owner, title, modal);
		setLayout(null);
		setBackground(Color.lightGray);
		setForeground(Color.black);
		setSize(312,120);
		setVisible(false);
		label1.setText("ＦＮＳのパスワードを指定してください。");
		add(label1);
		label1.setBounds(24,0,264,36);
		label2.setText("パスワード：");
		add(label2);
		label2.setBounds(24,48,72,24);
		pswd.setEchoChar('*');
		add(pswd);
		pswd.setBackground(Color.white);
		pswd.setBounds(108,48,156,20);
		ok_button.setLabel("OK");
		add(ok_button);
		ok_button.setBackground(Color.lightGray);
		ok_button.setBounds(48,84,84,24);
		cansel_button.setLabel("キャンセル");
		add(cansel_button);
		cansel_button.setBackground(Color.lightGray);
		cansel_button.setBounds(168,84,84,24);
		setTitle("パスワード指定");
		setResizable(false);

		// Closing the window hides the dialog and leaves ok_ret false.
		SymWindow aSymWindow = new SymWindow(this);
		addWindowListener(aSymWindow);
		SymAction lSymAction = new SymAction();
		ok_button.addActionListener(lSymAction);
		cansel_button.addActionListener(lSymAction);
	}

	/**
	 * The size is read before super.addNotify because the insets are known only once the native
	 * peer exists; adding them keeps the client area at 312x120. With insets left 4, right 4, top
	 * 30, bottom 4 the dialog becomes 320x154 and label2 moves from (24,48) to (28,78). The flag
	 * stops a later addNotify, as after dispose and re-show, from growing the window and shifting
	 * everything again.
	 */
	public void addNotify()
	{
		// Record the size of the window prior to calling parents addNotify.
		Dimension d = getSize();

		super.addNotify();

		if (fComponentsAdjusted)
			return;

		// Adjust components according to the insets
		Insets insets = getInsets();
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
	 * Integer-division centring: owner bounds (100,100,600,400) and a 320x154 dialog give location
	 * (240,223).
	 */
	public void setVisible(boolean b)
	{
		if (b)
		{
			Rectangle bounds = getParent().getBounds();
			Rectangle abounds = getBounds();

			setLocation(bounds.x + (bounds.width - abounds.width)/ 2, bounds.y + (bounds.height - abounds.height)/2);
		}

		super.setVisible(b);
	}

	Label label1 = new Label();
	Label label2 = new Label();
	TextField pswd = new TextField();
	Button ok_button = new Button();
	Button cansel_button = new Button();
	/**
	 * True only after OK.
	 */
	boolean ok_ret=false;

	/**
	 * Static, so it keeps its dialog in a field and hides it only for a closing event from that
	 * dialog.
	 */
	static class SymWindow extends WindowAdapter
	{
		SymWindow(PasswordDialog adaptee)
		{
			this.adaptee=adaptee;
		}
		public void windowClosing(WindowEvent event)
		{
			Object object = event.getSource();

			if (object == adaptee)
				adaptee.setVisible(false);
		}
		private final PasswordDialog adaptee;
	}

	class SymAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			Object object = event.getSource();

			if (object == ok_button)
				ok_button_ActionPerformed_Interaction1(event);
			else if (object == cansel_button)
				cansel_button_ActionPerformed_Interaction1(event);
		}
	}

	/**
	 * An exception from hiding is dropped, and ok_ret keeps the value set first.
	 */
	void ok_button_ActionPerformed_Interaction1(ActionEvent event)
	{
		try {
			// Set before hiding: hiding a modal dialog returns control to the caller.
			ok_ret=true;
			this.setVisible(false);		//自分自身を隠す
		} catch (Exception e)
		{
		}
	}

	void cansel_button_ActionPerformed_Interaction1(ActionEvent event)
	{
		try {
			// Clearing the flag means a dialog confirmed once and later cancelled reports false.
			ok_ret=false;
			this.setVisible(false);		//自分自身を隠す
		} catch (Exception e)
		{
		}
	}
}
