import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Modeless "please wait" notice shown while CertMnt connects to a server; CertMnt hides it.
 */
public class OmachiDialog extends Dialog
{

	public OmachiDialog(Frame parent, boolean modal)
	{
		super(parent, modal);
		setLayout(null);
		setBackground(Color.lightGray);
		setForeground(Color.black);
		setSize(312,60);
		setVisible(false);
		label1.setText("サーバに接続しています。お待ちください。");
		label1.setAlignment(Label.CENTER);
		add(label1);
		label1.setBounds(12,18,288,24);
		setTitle("お待ちください");
		setResizable(false);
	}

	public void addNotify()
	{
		// Record the size of the window prior to calling parents addNotify.
		Dimension d = getSize();

		// super.addNotify creates the native peer, and the insets are only known after it. The
		// size is therefore read before the call and the insets are added after it. For example,
		// 312x60 with insets of 23 at the top and 4 elsewhere becomes 320x87.
		super.addNotify();

		// addNotify runs again if the dialog is shown after being disposed. The flag stops the
		// insets from being added a second time.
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

	public void setVisible(boolean b)
	{
		if (b)
		{
			Rectangle bounds = getParent().getBounds();
			Rectangle abounds = getBounds();

			// Centres the dialog on the parent. With a parent 600 wide, the dialog's x is the
			// parent's x plus (600-312)/2 = 144.
			setLocation(bounds.x + (bounds.width - abounds.width)/ 2, bounds.y + (bounds.height - abounds.height)/2);
		}

		super.setVisible(b);
	}

	Label label1 = new Label();
}
