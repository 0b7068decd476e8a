/*
 * Fixed-layout AWT dialog with a read-only alias field and a read-only text area, centred on its
 * parent when shown. No method here sets their text, so whoever holds the dialog fills aliasName
 * and textArea1 before showing it. The close button and close box only hide it. Positions are
 * client coordinates, shifted once by the insets in addNotify.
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

/**
 * Modeless window that shows one certificate's alias and details.
 */
public class DetailDialog extends Dialog
{

	public DetailDialog(Frame parent, boolean modal)
	{
		super(parent, modal);
		setLayout(null);
		setBackground(Color.lightGray);
		setForeground(Color.black);
		setSize(480,300);
		setVisible(false);
		label1.setText("エイリアス名：");
		add(label1);
		label1.setBounds(12,6,84,24);
		aliasName.setEditable(false);
		add(aliasName);
		aliasName.setBackground(Color.lightGray);
		aliasName.setBounds(96,6,372,20);
		textArea1.setEditable(false);
		add(textArea1);
		textArea1.setBackground(Color.white);
		textArea1.setBounds(12,36,456,222);
		close_button.setLabel("閉じる");
		add(close_button);
		close_button.setBackground(Color.lightGray);
		close_button.setBounds(198,266,84,24);
		setTitle("証明書詳細");
		setResizable(false);

		SymWindow aSymWindow = new SymWindow(this);
		addWindowListener(aSymWindow);
		SymAction lSymAction = new SymAction();
		close_button.addActionListener(lSymAction);
	}

	/**
	 * The size is read before the peer exists, then grown by the insets so the client area stays
	 * 480x300. With insets left 4, right 4, top 30, bottom 4 the close button moves from (198,266)
	 * to (202,296). The flag keeps this to one pass.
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
	 * Integer-division centring, recomputed on every show; hiding skips it.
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
	TextField aliasName = new TextField();
	TextArea textArea1 = new TextArea();
	Button close_button = new Button();

	/**
	 * Static, so it holds its dialog in a field and hides it only for that dialog's closing event.
	 */
	static class SymWindow extends WindowAdapter
	{
		SymWindow(DetailDialog adaptee)
		{
			this.adaptee=adaptee;
		}
		public void windowClosing(WindowEvent event)
		{
			Object object = event.getSource();

			if (object == adaptee)
				adaptee.setVisible(false);
		}
		private final DetailDialog adaptee;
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
			// Hides without clearing the fields, so showing it again shows the same text until
			// they are set anew.
			this.setVisible(false);		//自分自身を隠す
		}
		catch (Exception e)
		{
		}
	}
}
