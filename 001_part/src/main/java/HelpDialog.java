/*
 * Shows a fixed help text for the receiving tool in an AWT dialog: a title label in a 24-pixel
 * strip at the top and a read-only text area below it. Components use absolute coordinates, are
 * shifted once by the window insets in addNotify, and the text area is stretched to the window's
 * client area on resize events. Closing the window only hides the dialog, and showing it centres
 * it over its parent.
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

public class HelpDialog extends Dialog
{
	public HelpDialog(Frame parent, boolean modal)
	{
		super(parent, modal);
		setLayout(null);
		setSize(480,252);
		// Runs the overridden setVisible with false, so the centring branch, which needs the
		// parent's bounds, is skipped during construction.
		setVisible(false);
		label1.setText("受信ツール・ヘルプ");
		add(label1);
		label1.setBounds(12,0,228,24);
		helpTextArea.setEditable(false);
		add(helpTextArea);
		helpTextArea.setBounds(0,24,480,228);
		setTitle("ヘルプ");
		SymWindow aSymWindow = new SymWindow(this);
		this.addWindowListener(aSymWindow);
		SymComponent aSymComponent = new SymComponent(this);
		this.addComponentListener(aSymComponent);
		// The whole help content is one fixed string with embedded line breaks; changing the help
		// means editing this literal.
		helpTextArea.setText("≪概要≫\n　　利用者情報と受信情報を設定し、受信開始ボタンを押下する事でＦＮＳシス\n　テム利用者の受信キューからデータを受信し、ローカルファイルに蓄積します。\n\n　ａ．受信対象はXMLタイプの情報です。\n　ｂ．受信情報設定に登録された情報だけを受信します。\n　ｃ．ローカルファイルはCSVテキスト形式になります。\n　ｄ．ローカルファイルに蓄積した情報は利用者の受信キューからは削除します。\n\n\n≪受信ツール画面≫\n　受信情報設定に登録されている情報を表示します。\n\n　各行の表示形式：\n　　＜グループ名＞：＜formid＞：＜最終受信日時＞：＜蓄積ファイルサイズ＞\n\n　　・　グループ名　：受信情報設定に指定されたグループ名です。\n　　・　formid　　　：受信情報設定に指定されたformidです。\n　　　　　　　「グループ名．formid」で指定した情報が受信対象になります。\n　　・　最終受信日時：ローカルファイルに蓄積した最近の日時を表示します。\n　　　　　　　本受信ツールがダウンロードした日時です。\n　　・　蓄積ファイルサイズ：ローカルファイルのサイズです。\n\n　ローカルファイル名：本受信ツールディレクトリからの相対パスになります。\n　　「.\\data\\＜グループ名＞\\＜formid＞.csv」\n\n\n≪ファイル・メニュー≫\n　終了　　　　　　：プログラムを終了します。\n\n≪操作・メニュー≫\n　受信実行　　　　：利用者情報で指定したＦＮＳシステムに接続し、受信情報\n　　　　　　　　　　設定に登録された情報をローカルファイルに蓄積します。\n　受信内容表示　　：受信ツール画面で選択されている受信対象のローカルファ\n　　　　　　　　　　イルに蓄積されている内容を表示します。本コマンドで表\n　　　　　　　　　　示された画面から入力イメージを表示する事が出来ます。\n　ファイル起動（Excel表示）：受信ツール画面で選択されている受信対象のcsv\n　　　　　　　　　　ファイルを御使用マシン上のアプリケーションを使用して\n　　　　　　　　　　表示します。\n\n≪設定情報・メニュー≫\n　受信情報の追加　：受信対象を追加します。\n　受信情報の変更　：受信ツール画面で選択されている受信対象を変更します。\n　受信情報の削除　：受信ツール画面で選択されている受信対象を削除します。\n　利用者情報設定　：接続先ＦＮＳシステムの利用者情報を設定します。\n\n≪ヘルプ・メニュー≫\n　バージョン情報　：本プログラムのバージョン番号を表示します。\n　ヘルプ　　　　　：本画面です。\n\n\n≪ご注意≫\n　　接続先ＦＮＳシステムのサーバ証明書が本受信ツールを稼動させるローカル\n　マシンのJavaキーストアに存在している必要があります。Javaキーストアの保\n　守管理はＦＮＳの証明書メンテナンスプログラムで行えます。\n");
	}

	public void addNotify()
	{
		// Record the size of the window prior to calling parents addNotify.
		Dimension d = getSize();

		// The design size 480x252 is read before the peer exists; afterwards the insets are known
		// and the window is enlarged so the client area keeps that size.
		super.addNotify();

		// Prevents a repeated addNotify from shifting components and growing the window again.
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

	public HelpDialog(Frame parent, String title, boolean modal)
	{
		this(parent, modal);
		// Overrides the fixed title set by the delegated constructor.
		setTitle(title);
	}

	public void setVisible(boolean b)
	{
		if (b)
		{
			Rectangle bounds = getParent().getBounds();
			Rectangle abounds = getBounds();

			// Example: a parent at y=50 of height 600 and a dialog of height 252 give y = 50 +
			// 348/2 = 224.
			setLocation(bounds.x + (bounds.width - abounds.width)/ 2,
				 bounds.y + (bounds.height - abounds.height)/2);
		}
		super.setVisible(b);
	}

	Label label1 = new Label();
	TextArea helpTextArea = new TextArea();

	static class SymWindow extends WindowAdapter
	{
		SymWindow(HelpDialog adaptee)
		{
			this.adaptee = adaptee;
		}
		public void windowClosing(WindowEvent event)
		{
			Object object = event.getSource();
			if (object == adaptee)
			    adaptee.HelpDialog_WindowClosing(event);
		}
		private final HelpDialog adaptee;
	}

	void HelpDialog_WindowClosing(WindowEvent event)
	{
		// Hiding keeps the instance and its text for the next show.
		setVisible(false);
	}

	/**
	 * Handles only resize events, so until the first resize arrives the text area keeps the bounds
	 * set in the constructor.
	 */
	static class SymComponent extends ComponentAdapter
	{
		SymComponent(HelpDialog adaptee)
		{
			this.adaptee = adaptee;
		}
		public void componentResized(ComponentEvent event)
		{
			Object object = event.getSource();
			if (object == adaptee)
			    adaptee.HelpDialog_ComponentResized(event);
		}
		private final HelpDialog adaptee;
	}

	void HelpDialog_ComponentResized(ComponentEvent event)
	{
		// The event is forwarded but the layout step does not read it.
		HelpDialog_ComponentResized_Interaction1(event);
	}

	void HelpDialog_ComponentResized_Interaction1(ComponentEvent event)
	{
		try
		{
			Insets wins = getInsets();
			// With bounds 488x286 and insets 4, 4, 30, 4, wir is (4,30,480,252) and the text area
			// becomes (4,54,480,228).
			Rectangle wir = new Rectangle(wins.left, wins.top, getBounds().width-(wins.left+wins.right), getBounds().height-(wins.top+wins.bottom));
			helpTextArea.setBounds(wir.x, wir.y+24, wir.width, wir.height-24);
		}
		catch (Exception e)
		{
		}
	}
}
