/*
 * Shows an error report in an AWT dialog: a fixed message label in a 24-pixel strip at the top and
 * a read-only text area below it. Components use absolute coordinates, are shifted once by the
 * window insets in addNotify, and the text area is re-stretched to fill the window whenever the
 * dialog is shown or resized. Closing the window only hides the dialog, and each show centres it
 * over its parent.
 */
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class ErrorDialog extends Dialog
{
	public ErrorDialog(Frame parent, boolean modal)
	{
		super(parent, modal);
		setLayout(null);
		setSize(407,156);
		// Runs the overridden setVisible with false, so no centring is attempted while the dialog
		// is still being built.
		setVisible(false);
		error_text.setEditable(false);
		add(error_text);
		error_text.setBounds(0,24,408,132);
		message_label.setText("次の異常が発生しました、処理は中断します。");
		add(message_label);
		message_label.setBounds(12,0,300,24);
		setTitle("異常発生");
		SymWindow aSymWindow = new SymWindow(this);
		this.addWindowListener(aSymWindow);
		SymComponent aSymComponent = new SymComponent(this);
		this.addComponentListener(aSymComponent);
	}


	public void addNotify()
	{
		// Record the size of the window prior to calling parents addNotify.
		Dimension d = getSize();

		// The size is read before the peer exists because only afterwards does getInsets return
		// real border widths; the 407x156 design size then becomes the client area and the window
		// grows by the insets.
		super.addNotify();

		// A later addNotify must not add the insets a second time.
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

	public ErrorDialog(Frame parent, String title, boolean modal)
	{
		this(parent, modal);
		// The delegated constructor sets the fixed title, so the caller's title replaces it here.
		setTitle(title);
	}

	public void setVisible(boolean b)
	{
		if (b)
		{
			Rectangle bounds = getParent().getBounds();
			Rectangle abounds = getBounds();

			// Integer centring: a parent at x=100 of width 800 and a dialog of width 407 give x =
			// 100 + 393/2 = 296.
			setLocation(bounds.x + (bounds.width - abounds.width)/ 2,
				 bounds.y + (bounds.height - abounds.height)/2);
		}
		super.setVisible(b);
	}

	TextArea error_text = new TextArea();
	Label message_label = new Label();


	static class SymWindow extends WindowAdapter
	{
		SymWindow(ErrorDialog adaptee)
		{
			this.adaptee = adaptee;
		}
		public void windowClosing(WindowEvent event)
		{
			Object object = event.getSource();
			if (object == adaptee)
			    adaptee.ErrorDialog_WindowClosing(event);
		}
		private final ErrorDialog adaptee;
	}

	void ErrorDialog_WindowClosing(WindowEvent event)
	{
		// Hides rather than disposes, so the same instance can be shown again.
		setVisible(false);
	}

	static class SymComponent extends ComponentAdapter
	{
		SymComponent(ErrorDialog adaptee)
		{
			this.adaptee = adaptee;
		}
		public void componentShown(ComponentEvent event)
		{
			Object object = event.getSource();
			if (object == adaptee)
			    adaptee.ErrorDialog_ComponentShown(event);
		}
		public void componentResized(ComponentEvent event)
		{
			Object object = event.getSource();
			if (object == adaptee)
			    adaptee.ErrorDialog_ComponentResized(event);
		}
		private final ErrorDialog adaptee;
	}

	void ErrorDialog_ComponentResized(ComponentEvent event)
	{
		ErrorDialog_ComponentResized_Interaction1();
	}

	void ErrorDialog_ComponentResized_Interaction1()
	{
		// Any exception here is swallowed and the text area keeps its previous bounds.
		try
		{
			Insets wins = getInsets();
			// With bounds 415x190 and insets 4, 4, 30, 4, wir is (4,30,407,156) and the text area
			// becomes (4,54,407,132), below the label strip.
			Rectangle wir = new Rectangle(wins.left, wins.top, getBounds().width-(wins.left+wins.right), getBounds().height-(wins.top+wins.bottom));
			error_text.setBounds(wir.x, wir.y+24, wir.width, wir.height-24);
		}
		catch (Exception e)
		{
		}
	}

	void ErrorDialog_ComponentShown(ComponentEvent event)
	{
		ErrorDialog_ComponentResized_Interaction1();
	}

    public ErrorDialog(Dialog owner, String title, boolean modal)
	{
		super(owner, title, modal);
		setLayout(null);
		setSize(407,156);
		setVisible(false);
		error_text.setEditable(false);
		add(error_text);
		error_text.setBounds(0,24,408,132);
		message_label.setText("次の異常が発生しました、処理は中断します。");
		add(message_label);
		message_label.setBounds(12,0,300,24);
		// Replaces the title passed to super with the fixed error title.
		setTitle("異常発生");
		SymWindow aSymWindow = new SymWindow(this);
		this.addWindowListener(aSymWindow);
		SymComponent aSymComponent = new SymComponent(this);
		this.addComponentListener(aSymComponent);
	}
	

}
