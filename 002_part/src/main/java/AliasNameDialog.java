/*
 * Fixed-layout AWT dialog that shows a certificate's text read-only and takes an alias name,
 * centred on its parent when shown. OK and Cancel set is_ok_end and then hide the dialog, so a
 * caller that shows it modally reads is_ok_end and aliasName_textField once setVisible(true)
 * returns. The close box hides it without touching the flag. Positions are client coordinates,
 * shifted once by the insets in addNotify.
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
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.security.cert.Certificate;

/**
 * Modal dialog that shows the certificate being stored and takes its alias name. is_ok_end tells
 * the caller whether the dialog was closed by OK.
 */
public class AliasNameDialog extends Dialog
{

	/**
	 * The title comes from setTitle below. The setVisible(false) call skips centring, so the
	 * parent is not read while building.
	 */
	public AliasNameDialog(Frame parent, boolean modal)
	{
		super(parent, modal);
		setLayout(null);
		setBackground(Color.lightGray);
		setForeground(Color.black);
		setSize(480,300);
		setVisible(false);
		label1.setText("証明書のエイリアス名を指定してください。");
		add(label1);
		label1.setBounds(24,0,312,24);
		cert_textArea.setEditable(false);
		add(cert_textArea);
		cert_textArea.setBackground(Color.white);
		cert_textArea.setBounds(12,24,456,180);
		label2.setText("エイリアス名：");
		add(label2);
		label2.setBounds(24,216,84,24);
		add(aliasName_textField);
		aliasName_textField.setBackground(Color.white);
		aliasName_textField.setBounds(108,216,252,20);
		ok_button.setLabel("OK");
		add(ok_button);
		ok_button.setBackground(Color.lightGray);
		ok_button.setBounds(132,260,84,24);
		cansel_button.setLabel("キャンセル");
		add(cansel_button);
		cansel_button.setBackground(Color.lightGray);
		cansel_button.setBounds(252,260,84,24);
		setTitle("エイリアス名指定");
		setResizable(false);

		SymWindow aSymWindow = new SymWindow(this);
		addWindowListener(aSymWindow);
		SymAction lSymAction = new SymAction();
		ok_button.addActionListener(lSymAction);
		cansel_button.addActionListener(lSymAction);
	}

	/**
	 * The size is taken before super.addNotify creates the peer, and the insets are added so the
	 * client area stays 480x300. With insets left 4, right 4, top 30, bottom 4 it becomes 488x334,
	 * and ok_button moves from (132,260) to (136,290). The flag keeps this to one pass across
	 * dispose and re-show.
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
	 * True only after OK.
	 */
	boolean is_ok_end=false;

	/**
	 * Integer-division centring: a parent at (0,0) sized 800x600 puts a 488x334 dialog at
	 * (156,133).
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

	/**
	 * Shows the certificate that the user is naming.
	 */
	void setCert(Certificate cert)
	{
		// The text is the certificate's own toString, so its layout is whatever that certificate
		// type produces.
		cert_textArea.setText(cert.toString());
	}

	Label label1 = new Label();
	TextArea cert_textArea = new TextArea();
	Label label2 = new Label();
	TextField aliasName_textField = new TextField();
	Button ok_button = new Button();
	Button cansel_button = new Button();

	/**
	 * Static, so it holds its dialog in a field. Closing leaves is_ok_end as it was, false unless
	 * an earlier OK set it.
	 */
	static class SymWindow extends WindowAdapter
	{
		SymWindow(AliasNameDialog adaptee)
		{
			this.adaptee=adaptee;
		}
		public void windowClosing(WindowEvent event)
		{
			Object object = event.getSource();

			if (object == adaptee)
				adaptee.setVisible(false);
		}
		private final AliasNameDialog adaptee;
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
	 * An exception from hiding is dropped after the flag is already set.
	 */
	void ok_button_ActionPerformed_Interaction1(ActionEvent event)
	{
		try {
			// Set before hiding: hiding a modal dialog returns control to the caller.
			is_ok_end=true;
			this.setVisible(false);		//自分自身を隠す
		}
		catch (Exception e)
		{
		}
	}

	void cansel_button_ActionPerformed_Interaction1(ActionEvent event)
	{
		try {
			// Cleared so that a dialog reused after an earlier OK reports false on cancel.
			is_ok_end=false;
			this.setVisible(false);		//自分自身を隠す
		}
		catch (Exception e)
		{
		}
	}
}
