/*
 * Shows an AWT dialog with an editable host field and a port field that starts filled with 443,
 * plus OK and cancel buttons, and records which button closed it. The constructor lays out each
 * component at fixed coordinates and wires three listeners: SymWindow for close requests, SymMouse
 * for mouse releases on the buttons, and SymAction for button actions. addNotify moves the layout
 * once by the window insets, and setVisible centers the dialog on its parent when it is shown.
 * Only the action path changes is_ok_end, before hiding the dialog.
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class SocketAddrDialog extends Dialog
{

	public SocketAddrDialog(Frame parent, boolean modal)
	{
		super(parent, modal);
		// Layout is null, so the setBounds rectangles below set each component's position and size
		// directly.
		setLayout(null);
		setBackground(Color.lightGray);
		setForeground(Color.black);
		setSize(387,197);
		// The false argument skips the centering branch of the override, so no parent bounds are
		// read while building the dialog.
		setVisible(false);
		label1.setText("\uFF33\uFF33\uFF2C\u3067\u306E\u63A5\u7D9A\u5148\u30DB\u30B9\u30C8\uFF06\u30DD\u30FC\u30C8\u3092\u6307\u5B9A\u3057\u3066\u304F\u3060\u3055\u3044\u3002");
		add(label1);
		label1.setBackground(Color.lightGray);
		label1.setForeground(Color.black);
		label1.setBounds(48,12,312,24);
		label2.setText("HOST\uFF1A");
		add(label2);
		label2.setBackground(Color.lightGray);
		label2.setForeground(Color.black);
		label2.setBounds(24,48,48,24);
		add(host_textField);
		host_textField.setBackground(Color.white);
		host_textField.setForeground(Color.black);
		host_textField.setBounds(84,48,264,20);
		ok_button.setLabel("OK");
		add(ok_button);
		ok_button.setBackground(Color.lightGray);
		ok_button.setForeground(Color.black);
		ok_button.setBounds(84,156,96,24);
		cansel_button.setLabel("\u30AD\u30E3\u30F3\u30BB\u30EB");
		add(cansel_button);
		cansel_button.setBackground(Color.lightGray);
		cansel_button.setForeground(Color.black);
		cansel_button.setBounds(216,156,84,24);
		label3.setText("\uFF08\u4F8B\uFF11\uFF1A10.11.0.23\u3000\u3001\u4F8B\uFF12\uFF1Awww.sample-host.example \uFF09");
		add(label3);
		label3.setBackground(Color.lightGray);
		label3.setForeground(Color.black);
		label3.setBounds(84,72,288,24);
		label4.setText("PORT\uFF1A");
		add(label4);
		label4.setBackground(Color.lightGray);
		label4.setForeground(Color.black);
		label4.setBounds(24,108,48,24);
		// The port is kept as plain text and is not parsed or range-checked here, so whatever the
		// user types stays in the field unchanged.
		port_textField.setText("443");
		add(port_textField);
		port_textField.setBackground(Color.white);
		port_textField.setForeground(Color.black);
		port_textField.setBounds(84,108,84,20);
		label5.setText("\uFF08\u4F8B\uFF11\uFF1A443\u3000\u3001\u4F8B\uFF12\uFF1A8443 \uFF09");
		add(label5);
		label5.setBackground(Color.lightGray);
		label5.setForeground(Color.black);
		label5.setBounds(180,108,168,21);
		setTitle("\u63A5\u7D9A\u5148\u30DB\u30B9\u30C8\uFF06\u30DD\u30FC\u30C8");
		setResizable(false);

		SymWindow aSymWindow = new SymWindow(this);
		addWindowListener(aSymWindow);
		// One SymMouse instance and one SymAction instance each serve both buttons; each one tells
		// the buttons apart by comparing the event source.
		SymMouse aSymMouse = new SymMouse(this);
		ok_button.addMouseListener(aSymMouse);
		cansel_button.addMouseListener(aSymMouse);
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
		// With insets of 4, 4, 23 and 4 (left, right, top, bottom), the 387 by 197 design becomes
		// 395 by 224, and host_textField moves from (84,48) to (88,71).
		setSize(insets.left + insets.right + d.width, insets.top + insets.bottom + d.height);
		Component components[] = getComponents();
		for (int i = 0; i < components.length; i++)
		{
			Point p = components[i].getLocation();
			p.translate(insets.left, insets.top);
			components[i].setLocation(p);
		}
		// Marks the inset shift as done, so a repeated addNotify keeps the current size and
		// positions.
		fComponentsAdjusted = true;
	}

	// Used for addNotify check.
	boolean fComponentsAdjusted = false;
	/**
	 * True after OK and false after cancel. A close through the window frame leaves the previous
	 * value in place.
	 */
	boolean is_ok_end=false;

	public SocketAddrDialog(Frame parent, String title, boolean modal)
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

			// A parent at x 50 with width 900 gives 50 + (900 - 387) / 2 = 306 for the left edge.
			// A null parent would fail here, because getBounds is called on it.
			setLocation(bounds.x + (bounds.width - abounds.width)/ 2, bounds.y + (bounds.height - abounds.height)/2);
		}

		super.setVisible(b);
	}

	Label label1 = new Label();
	Label label2 = new Label();
	TextField host_textField = new TextField();
	Button ok_button = new Button();
	Button cansel_button = new Button();
	Label label3 = new Label();
	Label label4 = new Label();
	TextField port_textField = new TextField();
	Label label5 = new Label();

	static class SymWindow extends WindowAdapter
	{
		SymWindow(SocketAddrDialog adaptee)
		{
			this.adaptee=adaptee;
		}
		public void windowClosing(WindowEvent event)
		{
			Object object = event.getSource();

			if (object == adaptee)
				adaptee.SocketAddrDialog_WindowClosing(event);			
		}
		private final SocketAddrDialog adaptee;
	}

	void SocketAddrDialog_WindowClosing(WindowEvent event)
	{
		setVisible(false);
	}

	static class SymMouse extends MouseAdapter
	{
		SymMouse(SocketAddrDialog adaptee)
		{
			this.adaptee=adaptee;
		}
		public void mouseReleased(MouseEvent event)
		{
			Object object = event.getSource();

			// As a static nested class, SymMouse has no enclosing instance, so it reaches the
			// buttons through the stored adaptee reference.
			if (object == adaptee.ok_button)
				adaptee.okButton_MouseReleased(event);
			else if (object == adaptee.cansel_button)
				adaptee.canselButton_MouseReleased(event);
			
		}
		private final SocketAddrDialog adaptee;
	}

	void okButton_MouseReleased(MouseEvent event)
	{
	}

	void canselButton_MouseReleased(MouseEvent event)
	{
	}

	/**
	 * SymAction is an inner class, so it compares the event source with the enclosing dialog's
	 * button fields directly.
	 */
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
			// Setting the flag before the hide lets a modal caller read the result as soon as its
			// setVisible(true) call returns.
			is_ok_end=true;
			this.setVisible(false);		//自分自身を隠す
		}
		catch (Exception e)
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
			// Resets the flag, so a result left over from an earlier OK is not reported again.
			is_ok_end=false;
			this.setVisible(false);		//自分自身を隠す
		}
		catch (Exception e)
		{
		}
	}
}
