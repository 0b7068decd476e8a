/*
 * Asks whether changed keystore contents should be saved, offering yes, no and cancel, and shows
 * which keystore file a save would overwrite. The constructor places labels, buttons and a
 * read-only path field at absolute positions and attaches two inner listener classes.
 * setCurKeystore fills the path field. Each button, and closing the window, stores a code in
 * end_status and then hides the dialog: 1 for yes, 2 for no, and 0 for cancel or close. addNotify
 * and setVisible apply the same one-time inset correction and parent centring as the help dialog.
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

public class PreSaveDialog extends Dialog {

  /**
   * All bounds here assume the 398x178 outer size before inset correction. The three buttons share
   * row y=132 at x positions 24, 156 and 288, spaced 132 apart.
   */
  public PreSaveDialog(Frame parent, boolean modal) {
    super(parent, modal);
    setLayout(null);
    setBackground(Color.lightGray);
    setForeground(Color.black);
    setSize(398, 178);
    setVisible(false);
    label1.setText("キーストアの内容は変更されています。");
    add(label1);
    label1.setBackground(Color.lightGray);
    label1.setForeground(Color.black);
    label1.setBounds(36, 12, 228, 24);
    yesButton.setLabel("はい");
    add(yesButton);
    yesButton.setBackground(Color.lightGray);
    yesButton.setForeground(Color.black);
    yesButton.setBounds(24, 132, 84, 24);
    label2.setText("保存しますか。");
    add(label2);
    label2.setBackground(Color.lightGray);
    label2.setForeground(Color.black);
    label2.setBounds(36, 36, 89, 23);
    noButton.setLabel("いいえ");
    add(noButton);
    noButton.setBackground(Color.lightGray);
    noButton.setForeground(Color.black);
    noButton.setBounds(156, 132, 84, 24);
    canselButton.setLabel("キャンセル");
    add(canselButton);
    canselButton.setBackground(Color.lightGray);
    canselButton.setForeground(Color.black);
    canselButton.setBounds(288, 132, 84, 24);
    label3.setText("現在のキーストア：");
    add(label3);
    label3.setBackground(Color.lightGray);
    label3.setForeground(Color.black);
    label3.setBounds(12, 72, 108, 24);
    // The path is shown for information only, so the field cannot be edited.
    path.setEditable(false);
    add(path);
    path.setBackground(Color.lightGray);
    path.setForeground(Color.black);
    path.setBounds(24, 96, 360, 20);
    setTitle("変更を保存しますか");
    setResizable(false);

    SymWindow aSymWindow = new SymWindow();
    addWindowListener(aSymWindow);

    // One SymAction instance serves all three buttons and tells them apart by event source.
    SymAction lSymAction = new SymAction();
    yesButton.addActionListener(lSymAction);
    noButton.addActionListener(lSymAction);
    canselButton.addActionListener(lSymAction);

  }

  /**
   * Delegates to the two-argument constructor, so the given title replaces the fixed one set
   * there.
   */
  public PreSaveDialog(Frame parent, String title, boolean modal) {
    this(parent, modal);
    setTitle(title);
  }

  /**
   * The size is read before peer creation and then restored with the insets added, so the controls
   * keep their intended spacing inside the border.
   */
  public void addNotify() {
    // Record the size of the window prior to
    // calling parents addNotify.
    Dimension d = getSize();
    super.addNotify();
    // Without this guard, a repeated addNotify would enlarge the window and shift every control a
    // second time.
    if (fComponentsAdjusted)
      return;
    // Adjust components according to the insets
    Insets insets = getInsets();
    setSize(
        insets.left + insets.right + d.width,
        insets.top + insets.bottom + d.height);
    Component[] components = getComponents();
    for (int i = 0; i < components.length; i++) {
      Point p = components[i].getLocation();
      p.translate(insets.left, insets.top);
      components[i].setLocation(p);
    }
    fComponentsAdjusted = true;
  }

  /**
   * Recentres on the parent at every showing, using integer halving of the size difference, which
   * goes negative when the dialog is wider or taller than the parent.
   */
  public void setVisible(boolean b) {
    if (b) {
      Rectangle r1;
      Rectangle r2;
      r1 = getParent().getBounds();
      r2 = getBounds();
      setLocation(
          r1.x + (r1.width - r2.width) / 2,
          r1.y + (r1.height - r2.height) / 2);
    }
    super.setVisible(b);
  }

  Label label1 = new Label();
  Button yesButton = new Button();
  Label label2 = new Label();
  Button noButton = new Button();
  Button canselButton = new Button();
  Label label3 = new Label();
  TextField path = new TextField();

  boolean fComponentsAdjusted = false;

  /**
   * Starts at 0, so a dialog hidden without any answer reads the same as cancel.
   */
  int end_status = 0;

  class SymAction implements java.awt.event.ActionListener {
    public void actionPerformed(java.awt.event.ActionEvent event) {
      Object object = event.getSource();
      // An event from any other source is ignored.
      if (object == yesButton)
        yesButton_ActionPerformed(event);
      else if (object == noButton)
        noButton_ActionPerformed(event);
      else if (object == canselButton)
        canselButton_ActionPerformed(event);
    }
  }

  void yesButton_ActionPerformed(java.awt.event.ActionEvent event) {
    yesButton_ActionPerformed_Interaction1(event);
  }

  void yesButton_ActionPerformed_Interaction1(java.awt.event.ActionEvent event) {
    try {
      // With a modal dialog, the call that showed it returns once the dialog is hidden, so the
      // code has to be stored before hiding. Any exception from hiding is discarded and the stored
      // code remains.
      end_status = 1;
      setVisible(false);
    } catch (Exception e) {
    }
  }

  class SymWindow extends java.awt.event.WindowAdapter {
    public void windowClosing(java.awt.event.WindowEvent event) {
      Object object = event.getSource();
      if (object == PreSaveDialog.this)
        PreSaveDialog_WindowClosing(event);
    }
  }

  void PreSaveDialog_WindowClosing(java.awt.event.WindowEvent event) {
    PreSaveDialog_WindowClosing_Interaction1(event);
  }

  void PreSaveDialog_WindowClosing_Interaction1(
      java.awt.event.WindowEvent event) {
    try {
      // Closing the window is treated exactly like the cancel button.
      end_status = 0;
      setVisible(false);
    } catch (Exception e) {
    }
  }

  void noButton_ActionPerformed(java.awt.event.ActionEvent event) {
    noButton_ActionPerformed_Interaction1(event);
  }

  void noButton_ActionPerformed_Interaction1(java.awt.event.ActionEvent event) {
    try {
      // 2 means the user chose not to save.
      end_status = 2;
      setVisible(false);
    } catch (Exception e) {
    }
  }

  void canselButton_ActionPerformed(java.awt.event.ActionEvent event) {
    canselButton_ActionPerformed_Interaction1(event);
  }

  void canselButton_ActionPerformed_Interaction1(
      java.awt.event.ActionEvent event) {
    try {
      // 0 here matches the window-close path and the initial value.
      end_status = 0;
      setVisible(false);
    } catch (Exception e) {
    }
  }

  /**
   * A null or empty path both show the new-keystore label. Any other string is shown as given.
   */
  void setCurKeystore(String ppath) {
    if (ppath == null)
      path.setText("新規キーストア");
    else if (ppath.equals(""))
      path.setText("新規キーストア");
    else
      path.setText(ppath);
  }

}
