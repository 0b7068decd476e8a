/*
 * Fixed-layout AWT dialog that shows a keystore path and a changed/unchanged line, centred on its
 * parent when shown. The close button and close box only hide it, so the same instance can be
 * updated with setCurKeystore and shown again. Positions are client coordinates, shifted once by
 * the insets in addNotify.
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

/**
 * Modeless window that shows the current keystore's path and whether it has unsaved changes.
 * CertMnt keeps it current through setCurKeystore.
 */
public class CurKeystoreDialog extends Dialog
{

	/**
	 * Built hidden. The setVisible(false) call skips centring, so the parent is not read here.
	 */
	public CurKeystoreDialog(Frame parent, boolean modal)
	{
		super(parent, modal);
		setLayout(null);
		setBackground(Color.lightGray);
		setForeground(Color.black);
		setSize(398,120);
		setVisible(false);
		label1.setText("現在のキーストア：");
		add(label1);
		label1.setBounds(12,6,108,24);
		// A read-only text field rather than a label, so a long path can still be scrolled
		// through.
		path.setEditable(false);
		add(path);
		path.setBackground(Color.lightGray);
		path.setBounds(24,30,360,20);
		// Blank until setCurKeystore gives it text.
		add(update_label);
		update_label.setBounds(24,54,228,24);
		close_button.setLabel("閉じる");
		add(close_button);
		close_button.setBackground(Color.lightGray);
		close_button.setBounds(156,88,84,24);
		setTitle("現在のキーストア");
		setResizable(false);

		SymWindow aSymWindow = new SymWindow(this);
		addWindowListener(aSymWindow);
		SymAction lSymAction = new SymAction();
		close_button.addActionListener(lSymAction);
	}

	/**
	 * The size is read before the peer exists and grown by the insets, so the client area stays
	 * 398x120. The flag prevents a second shift after dispose and re-show.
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
	 * Centred on the parent on each show with integer division: a parent at (0,0) sized 800x600
	 * and a 398x120 dialog give (201,240).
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
	TextField path = new TextField();
	Label update_label = new Label();
	Button close_button = new Button();

	/**
	 * An empty path is a keystore that has not been saved yet.
	 */
	void setCurKeystore(String ppath, boolean updated)
	{
		// Null counts the same as "": setCurKeystore(null, true) shows the new-keystore text
		// together with the unsaved note.
		if (ppath == null || ppath.equals(""))
			path.setText("新規キーストア");
		else
			path.setText(ppath);
		if (updated)
			update_label.setText("内容は変更されています（未保存）。");
		else
			update_label.setText("内容は変更されていません。");
	}

	static class SymWindow extends WindowAdapter
	{
		SymWindow(CurKeystoreDialog adaptee)
		{
			this.adaptee=adaptee;
		}
		public void windowClosing(WindowEvent event)
		{
			Object object = event.getSource();

			if (object == adaptee)
				adaptee.setVisible(false);
		}
		private final CurKeystoreDialog adaptee;
	}

	class SymAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			Object object = event.getSource();

			if (object == close_button)
				close_button_ActionPerformed_Interaction1(event);
		}
	}

	void close_button_ActionPerformed_Interaction1(ActionEvent event)
	{
		try {
			// Hides only, so the text stays for the next show.
			this.setVisible(false);		//自分自身を隠す
		}
		catch (Exception e)
		{
		}
	}
}
