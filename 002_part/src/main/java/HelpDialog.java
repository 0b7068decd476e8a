/*
 * Shows a fixed, read-only block of Japanese usage text for the certificate-maintenance program in
 * a non-resizable dialog. The constructor lays the dialog out with absolute positions and fills
 * the text. addNotify then grows the window by its native insets and shifts the text area inward,
 * once per instance, and setVisible centres the dialog on its parent each time it is shown.
 * Closing the window only hides the dialog, so the same instance can be shown again.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextArea;

public class HelpDialog extends Dialog
{
  /**
   * Builds everything at a fixed 505x301 size with no layout manager, so every bound set here is
   * an absolute position that addNotify later offsets by the window insets.
   */
  public HelpDialog(Frame parent, boolean modal)
  {
    super(parent, modal);
    setLayout(null);
    setBackground(Color.lightGray);
    setForeground(Color.black);

    setSize(505,301);
    setVisible(false);
    // The area sits at (12,12) and is 480x276, leaving 13 pixels on the right and bottom
    // (12+480=492 of 505, 12+276=288 of 301).
    helpTextArea.setEditable(false);
    add(helpTextArea);
    helpTextArea.setBackground(java.awt.Color.lightGray);
    helpTextArea.setForeground(java.awt.Color.black);
    helpTextArea.setBounds(12,12,480,276);
    setTitle("証明書メンテナンス-ヘルプ");

    setResizable(false);

//	Help用の解説
    helpTextArea.setText(
      "===========================================================================\n" +
	  "　　　　　　　　　証明書メンテナンスプログラムの使用方法\n" +
	  "===========================================================================\n" +
	  "\n" +
	  "　この証明書メンテナンスプログラムはJavaのキーストアにあるサーバ証明書の保\n" +
	  "守管理を行います。\n" +
	  "\n" +
	  "\n" +
	  "≪関連情報≫\n" +
	  "　Java実行環境のデフォルトのキーストアは次の通りです。\n" +
	  "　・　パス：「<Jreホーム>\\lib\\security\\cacerts」\n" +
	  "　・　パスワード：「changeit」\n" +
	  "\n" +
	  "　信頼するサーバ証明書をまとめたキーストアを指定するにはシステムプロパ\n" +
	  "ティで指定する方法があります。\n" +
	  "　・　javax.net.ssl.trustStore：キーストアファイルへのパス\n" +
	  "　・　javax.net.ssl.trustStoreType：Javaキーストアタイプ「jks」\n" +
	  "　・　javax.net.ssl.trustStorePassword：キーストアのパスワード\n" +
	  "　例えばjavaコマンドで次の様に指定する事ができます。\n" +
	  "「java -Djavax.net.ssl.trustStore=\"c:/fns/FnsAgentPkg/demo/cacerts\"\n" +
	  "　　　 -Djavax.net.ssl.trustStoreType=jks\n" +
	  "　　　 -Djavax.net.ssl.trustStorePassword=changeit <実行クラス名> <引数>」\n" +
	  "\n" +
	  "\n" +
	  "≪証明書メンテナンス画面≫\n" +
	  "　現在メンテ対象としているキーストアに保存されている証明書を表示します。\n" +
	  "　一行が一つの証明書に対応します。\n" +
	  "\n" +
	  "　各行の表示形式：\n" +
	  "　　＜エイリアス名＞：＜証明書と鍵区別表示＞：＜証明書主題＞\n" +
	  "\n" +
	  "　　・　エイリアス名：当該行の識別名です。キーストア内で一意の名前です。\n" +
	  "　　・　証明書と鍵区別表示：当該行情報が\"証明書\"か、\"鍵\"かの区別を表示しま\n" +
	  "　　　　　　　す。\"鍵\"の場合、公開鍵の証明書が添付されているものについては\n" +
	  "　　　　　　　\"鍵＆証明書\"と表わし、公開鍵の証明書を表示します。\n" +
	  "　　　　　　　なお本プログラムでは鍵情報については削除だけが行えます。\n" +
	  "　　・　証明書主題：証明書の主題を表示します。\n" +
	  "\n" +
	  "\n" +
	  "≪ファイル≫\n" +
	  "　新規キーストア　：新規にキーストアを作成します。\n" +
	  "　開く　　　　　　：既存のキーストアファイルを開きます。\n" +
	  "　上書き保存　　　：現在の画面内容で元のファイルを置き換えます。\n" +
	  "　別名で保存　　　：現在の画面内容を指定のファイル名で書き出します。\n" +
	  "　終了　　　　　　：プログラムを終了します。\n" +
	  "\n" +
	  "≪編集≫\n" +
	  "　切り取り　　　　：処理対象行の情報を削除してスクラップ域に保存します。\n" +
	  "　コピー　　　　　：処理対象行の証明書をスクラップ域に保存します。\n" +
	  "　貼り付け　　　　：スクラップ域の証明書をキーストアに追加します。\n" +
	  "　削除　　　　　　：処理対象行の情報を削除します。\n" +
	  "　SSLSocket接続インポート：マシン名、ポート番号で指定されたサーバに接続し\n" +
	  "　　　　　　　　　サーバから提示された証明書をキーストアに保存します。\n" +
	  "　証明書インポート：指定の証明書ファイル内容をキーストアに追加します。\n" +
	  "　証明書エクスポート：処理対象の証明書を指定のファイル名で書き出します。\n" +
	  "\n" +
	  "≪表示≫\n" +
	  "　証明書詳細表示　：処理対象行の証明書の詳細情報を表示します。\n" +
	  "　現在のキーストア：現在の画面内容の元のファイル名を表示します。\n" +
	  "　　　　　　　　　上書き保存の対象となるファイル名が確認できます。\n" +
	  "\n" +
	  "≪ヘルプ≫\n" +
	  "　ヘルプ　　　　　：本画面です。\n" +
	  "　バージョン情報　：本プログラムのバージョン番号を表示します。\n" +
	  "\n" +
	  "");
    SymWindow aSymWindow = new SymWindow();
    addWindowListener(aSymWindow);
  }

  /**
   * Peer creation can change the reported size, so the size is read first and restored with the
   * border added, keeping the content area at the size chosen in the constructor.
   */
  public void addNotify()
  {
    // Record the size of the window prior to calling parents addNotify.
    Dimension d = getSize();
    super.addNotify();
    // The flag stops a second addNotify call from growing the window and shifting the children
    // again.
    if (fComponentsAdjusted)
      return;
    // Adjust components according to the insets
    Insets insets = getInsets();
    // With insets of, say, left 4, right 4, top 23 and bottom 4, the window becomes 513x328, and
    // the text area moves from (12,12) to (16,35).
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
   * Delegates to the two-argument constructor, so the given title replaces the fixed one set
   * there.
   */
  public HelpDialog(Frame parent, String title, boolean modal)
  {
    this(parent, modal);
    setTitle(title);
  }

  /**
   * With the parent at (100,100) and 800x600, a 505x301 dialog goes to (247,249), because integer
   * halving gives 295/2=147 and 299/2=149. A dialog larger than its parent gets a negative offset
   * and starts above or left of the parent.
   */
  public void setVisible(boolean b)
  {
	if(b)
	{
	  Rectangle bounds = getParent().getBounds();
	  Rectangle abounds = getBounds();
	  setLocation(bounds.x + (bounds.width - abounds.width)/ 2, bounds.y + (bounds.height - abounds.height)/2);
	}
    super.setVisible(b);
  }

  /**
   * Rows and columns are 0 because setBounds sizes the area. With no horizontal scrollbar, the AWT
   * text area wraps long lines.
   */
  TextArea helpTextArea = new TextArea("", 0, 0, TextArea.SCROLLBARS_VERTICAL_ONLY);

  class SymWindow extends java.awt.event.WindowAdapter
  {
    public void windowClosing(java.awt.event.WindowEvent event)
    {
      Object object = event.getSource();
      if (object == HelpDialog.this)
	HelpDialog_WindowClosing(event);
	}
    }

  /**
   * The dialog is hidden, not disposed, so its text and inset adjustment stay in place for the
   * next showing.
   */
  void HelpDialog_WindowClosing(java.awt.event.WindowEvent event)
  {
    setVisible(false);
  }
}
