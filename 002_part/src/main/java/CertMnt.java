/*
 * Edits a Java keystore in a single AWT window: one KeyStore in cks is listed in list1, and the
 * user can create, open, save, import, export, delete, cut, copy and paste certificate entries, or
 * pull a server certificate during a TLS handshake. Menu, mouse, item and window events reach the
 * ...Interaction1 methods through the inner Sym* listener classes, which dispatch on the event
 * source. Each change to cks sets the dirty flag cur_update, pushes path and flag to the optional
 * CurKeystoreDialog, and is followed by redrow_list1, which rebuilds the list and then recomputes
 * which edit menu items are enabled. Before another keystore is created or opened, or the program
 * exits, a dirty keystore goes through PreSaveDialog and curSaveKeystore. Copied certificates are
 * held in cripCert and mirrored to the system clipboard as PEM text, which is parsed back each
 * time the window is activated.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.MenuShortcut;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class CertMnt extends Frame
{

	/**
	 * Lays out components with a null layout in client coordinates, which addNotify later shifts
	 * by the insets. It builds the four menus, wires the listeners and starts with an empty
	 * keystore. If that keystore cannot be created, an error is shown and the process exits,
	 * because every handler uses cks without a null check.
	 */
	public CertMnt()
	{
		setTitle("証明書メンテナンス");
		setResizable(true);
		setLayout(null);
		setBackground(Color.lightGray);
		setForeground(Color.black);
		setSize(456,252);
		setVisible(false);
		openFileDialog1.setMode(FileDialog.LOAD);
		openFileDialog1.setTitle("Open");
		list1.setBackground(Color.white);
		add(list1);
		list1.setBounds(0,0,456,252);

		try
		{
			// JVMのインストールパスのjre/lib/security又はlib/securityを
			// ファイルダイアログの初期ディレクトリとする。
			String jhome = System.getProperty("java.home");
			if(jhome != null)
			{
				String jdkp = jhome
						+ File.separator
						+ "jre"
						+ File.separator
						+ "lib"
						+ File.separator
						+ "security";
				String jrep = jhome
						+ File.separator
						+ "lib"
						+ File.separator
						+ "security";
				// If neither directory exists, or java.home is unset, setDirectory is never called
				// and the dialog keeps its default directory; any exception here is ignored
				// because only the starting folder is affected.
				File fl = new File(jdkp);
				if(fl.isDirectory())
				{
					openFileDialog1.setDirectory(jdkp);
				}
				else
				{
					fl = new File(jrep);
					if(fl.isDirectory())
					{
						openFileDialog1.setDirectory(jrep);
					}
				}
			}
		}
		catch(Exception e)
		{
		}
		menu1.setLabel("ﾌｧｲﾙ");
		menu1.add(newMenuItem);
		newMenuItem.setLabel("新規キーストア");
		// The false argument means the shortcut needs no Shift key.
		newMenuItem.setShortcut(new MenuShortcut(KeyEvent.VK_N,false));
		menu1.add(openMenuItem);
		openMenuItem.setLabel("開く...");
		openMenuItem.setShortcut(new MenuShortcut(KeyEvent.VK_O,false));
		menu1.add(saveMenuItem);
		// Overwrite-save starts disabled because cur_path is empty until a keystore is opened or
		// saved under a name. The edit items below stay disabled until
		// list1_ItemStateChanged_Interaction1 finds a selection.
		saveMenuItem.setEnabled(false);
		saveMenuItem.setLabel("上書き保存");
		saveMenuItem.setShortcut(new MenuShortcut(KeyEvent.VK_S,false));
		menu1.add(saveAsMenuItem);
		saveAsMenuItem.setLabel("別名で保存...");
		menu1.add(separatorMenuItem);
		// AWT shows a MenuItem labelled "-" as a separator line.
		separatorMenuItem.setLabel("-");
		menu1.add(exitMenuItem);
		exitMenuItem.setLabel("終了");
		mainMenuBar.add(menu1);
		menu2.setLabel("編集");
		menu2.add(cutMenuItem);
		cutMenuItem.setEnabled(false);
		cutMenuItem.setLabel("切り取り");
		cutMenuItem.setShortcut(new MenuShortcut(KeyEvent.VK_X,false));
		menu2.add(copyMenuItem);
		copyMenuItem.setEnabled(false);
		copyMenuItem.setLabel("ｺﾋﾟｰ");
		copyMenuItem.setShortcut(new MenuShortcut(KeyEvent.VK_C,false));
		menu2.add(pasteMenuItem);
		pasteMenuItem.setEnabled(false);
		pasteMenuItem.setLabel("貼り付け");
		pasteMenuItem.setShortcut(new MenuShortcut(KeyEvent.VK_V,false));
		menu2.add(menuItem1);
		menuItem1.setLabel("-");
		menu2.add(delMenuItem);
		delMenuItem.setEnabled(false);
		delMenuItem.setLabel("削除");
		menu2.add(menuItem6);
		menuItem6.setLabel("-");
		menu2.add(sslSockInpMenuItem);
		sslSockInpMenuItem.setLabel("SSLSocket接続インポート...");
		menu2.add(inpMenuItem);
		inpMenuItem.setLabel("証明書インポート...");
		menu2.add(expMenuItem);
		expMenuItem.setEnabled(false);
		expMenuItem.setLabel("証明書エクスポート...");
		mainMenuBar.add(menu2);
		menu4.setLabel("表示");
		menu4.add(detailMenuItem);
		detailMenuItem.setEnabled(false);
		detailMenuItem.setLabel("証明書詳細表示...");
		menu4.add(lmenuItem2);
		menu4.add(curKeystoreMenuItem);
		curKeystoreMenuItem.setLabel("現在のキーストア...");
		mainMenuBar.add(menu4);
		menu3.setLabel("ﾍﾙﾌﾟ");
		menu3.add(helpMenuItem);
		helpMenuItem.setLabel("ヘルプ...");
		menu3.add(lmenuItem3);
		menu3.add(versionMenuItem);
		versionMenuItem.setLabel("ﾊﾞｰｼﾞｮﾝ情報...");
		mainMenuBar.add(menu3);
		setMenuBar(mainMenuBar);
		lmenuItem2.setLabel("-");
		lmenuItem3.setLabel("-");

		// Each listener class forwards only events whose source is this frame or list1. SymAction
		// matches the source against each menu item by identity.
		SymWindow aSymWindow = new SymWindow();
		addWindowListener(aSymWindow);
		SymAction lSymAction = new SymAction();
		openMenuItem.addActionListener(lSymAction);
		exitMenuItem.addActionListener(lSymAction);
		versionMenuItem.addActionListener(lSymAction);
		SymComponent aSymComponent = new SymComponent();
		addComponentListener(aSymComponent);
		detailMenuItem.addActionListener(lSymAction);
		inpMenuItem.addActionListener(lSymAction);
		delMenuItem.addActionListener(lSymAction);
		expMenuItem.addActionListener(lSymAction);
		saveAsMenuItem.addActionListener(lSymAction);
		sslSockInpMenuItem.addActionListener(lSymAction);
		newMenuItem.addActionListener(lSymAction);
		saveMenuItem.addActionListener(lSymAction);
		SymMouse aSymMouse = new SymMouse();
		list1.addMouseListener(aSymMouse);
		list1.addActionListener(lSymAction);
		SymItem lSymItem = new SymItem();
		list1.addItemListener(lSymItem);
		cutMenuItem.addActionListener(lSymAction);
		copyMenuItem.addActionListener(lSymAction);
		pasteMenuItem.addActionListener(lSymAction);
		curKeystoreMenuItem.addActionListener(lSymAction);
		helpMenuItem.addActionListener(lSymAction);
		// 新規キーストア生成
		try
		{
			// load(null, null) initialises an empty in-memory keystore, because a KeyStore must be
			// loaded before any entry method can be called.
			cks = KeyStore.getInstance("JKS");
			cks.load(null,null);
		}
		catch(Exception e)
		{
			ErrorDialog ed = new ErrorDialog(this,true);
			ed.error_text.setText("KeyStore.getInstance-Exception\n" +
					e);
			ed.setVisible(true);
			dispose();
			System.exit(0);
		}
		// システムクリップボードの取得
		try
		{
			// sysClip stays null when the toolkit refuses clipboard access. copyToSysClip and
			// CertMnt_windowActivated_Interaction1 then skip the system clipboard and rely only on
			// cripCert.
			sysClip = this.getToolkit().getSystemClipboard();
		}
		catch(Exception e)
		{
			sysClip = null;
		}

	}

	public CertMnt(String title)
	{
		this();
		setTitle(title);
	}


	/**
	 * Each time the frame is shown it moves to screen position (50,50), so a window that is hidden
	 * and shown again returns there.
	 */
	public void setVisible(boolean b)
	{
		if(b)
		{
			setLocation(50,50);
		}
		super.setVisible(b);
	}
	
	/**
	 * main stores the frame in the static myself before showing it. MyTrustManager uses myself as
	 * the owner of its dialogs.
	 */
	public static void main(String args[])
	{
		try
		{

			// Create a new instance of our application's frame, and make it visible.
			(myself = new CertMnt()).setVisible(true);
		}
		catch(Throwable t)
		{
			System.err.println(t);
			t.printStackTrace();
			//Ensure the application exits with an error condition.
			System.exit(1);
		}

	}
	
	/**
	 * On the first addNotify, when the insets become known, the frame grows by the insets and each
	 * component moves right and down by the left and top insets, so the 456x252 area set in the
	 * constructor becomes the client area. Example: insets of left 4, right 4, top 30 and bottom 4
	 * make the frame 464x286 and put list1 at (4,30). fComponentsAdjusted stops a later addNotify
	 * from shifting the components again.
	 */
	public void addNotify()
	{
		// Record the size of the window prior to calling parents addNotify.
		Dimension d = getSize();
		
		super.addNotify();
		
		if (fComponentsAdjusted)
			return;
		
		// Adjust components according to the insets
		setSize(getInsets().left + getInsets().right + d.width, getInsets().top + getInsets().bottom + d.height);
		Component components[] = getComponents();
		for (int i = 0; i < components.length; i++)
		{
			Point p = components[i].getLocation();
			p.translate(getInsets().left, getInsets().top);
			components[i].setLocation(p);
		}
		fComponentsAdjusted = true;
	}
	
	// Used by addNotify
	boolean fComponentsAdjusted = false;
	
	/**
	 * Each file handler replaces openFileDialog1 with a new FileDialog to change its title and
	 * mode. Each replacement copies the previous directory, so the last folder used is remembered.
	 */
	java.awt.FileDialog openFileDialog1 = new java.awt.FileDialog(this);
	/**
	 * Each line has the form alias：type：subject. Handlers take the alias as the text before the
	 * first full-width colon.
	 */
	java.awt.List list1 = new java.awt.List(4);
	java.awt.MenuBar mainMenuBar = new java.awt.MenuBar();
	java.awt.Menu menu1 = new java.awt.Menu();
	java.awt.MenuItem newMenuItem = new java.awt.MenuItem();
	java.awt.MenuItem openMenuItem = new java.awt.MenuItem();
	java.awt.MenuItem saveMenuItem = new java.awt.MenuItem();
	java.awt.MenuItem saveAsMenuItem = new java.awt.MenuItem();
	java.awt.MenuItem separatorMenuItem = new java.awt.MenuItem();
	java.awt.MenuItem exitMenuItem = new java.awt.MenuItem();
	java.awt.Menu menu2 = new java.awt.Menu();
	java.awt.MenuItem cutMenuItem = new java.awt.MenuItem();
	java.awt.MenuItem copyMenuItem = new java.awt.MenuItem();
	java.awt.MenuItem pasteMenuItem = new java.awt.MenuItem();
	java.awt.MenuItem menuItem1 = new java.awt.MenuItem();
	java.awt.MenuItem delMenuItem = new java.awt.MenuItem();
	java.awt.MenuItem menuItem6 = new java.awt.MenuItem();
	java.awt.MenuItem sslSockInpMenuItem = new java.awt.MenuItem();
	java.awt.MenuItem inpMenuItem = new java.awt.MenuItem();
	java.awt.MenuItem expMenuItem = new java.awt.MenuItem();
	java.awt.Menu menu4 = new java.awt.Menu();
	java.awt.MenuItem detailMenuItem = new java.awt.MenuItem();
	java.awt.MenuItem lmenuItem2 = new java.awt.MenuItem();
	java.awt.MenuItem curKeystoreMenuItem = new java.awt.MenuItem();
	java.awt.Menu menu3 = new java.awt.Menu();
	java.awt.MenuItem helpMenuItem = new java.awt.MenuItem();
	java.awt.MenuItem lmenuItem3 = new java.awt.MenuItem();
	java.awt.MenuItem versionMenuItem = new java.awt.MenuItem();

	
	class SymWindow extends java.awt.event.WindowAdapter
	{
		public void windowDeactivated(java.awt.event.WindowEvent event)
		{
			Object object = event.getSource();
			if (object == CertMnt.this)
				CertMnt_windowDeactivated(event);
		}
		
		public void windowActivated(java.awt.event.WindowEvent event)
		{
			Object object = event.getSource();
			if (object == CertMnt.this)
				CertMnt_windowActivated(event);
		}
		
		public void windowOpened(java.awt.event.WindowEvent event)
		{
			Object object = event.getSource();
			if (object == CertMnt.this)
				CertMnt_windowOpened(event);
		}
		
		public void windowClosing(java.awt.event.WindowEvent event)
		{
			Object object = event.getSource();
			if (object == CertMnt.this)
				CertMnt_WindowClosing(event);
		}
	}
	
	void CertMnt_WindowClosing(java.awt.event.WindowEvent event)
	{
		CertMnt_WindowClosing_Interaction1(event);
	}
	
	/**
	 * Closing the window goes through the same save check and QuitDialog as the exit item.
	 * Exceptions are swallowed, so closing never shows an error.
	 */
	void CertMnt_WindowClosing_Interaction1(java.awt.event.WindowEvent event)
	{
		try
		{
			exitMenuItem_ActionPerformed_Interaction1();
		}
		catch (Exception e)
		{
		}
	}
	
	class SymAction implements java.awt.event.ActionListener
	{
		public void actionPerformed(java.awt.event.ActionEvent event)
		{
			Object object = event.getSource();
			if (object == openMenuItem)
				openMenuItem_ActionPerformed(event);
			else if (object == versionMenuItem)
				versionMenuItem_ActionPerformed(event);
			else if (object == exitMenuItem)
				exitMenuItem_ActionPerformed(event);
			else if (object == detailMenuItem)
				detailMenuItem_ActionPerformed(event);
			else if (object == inpMenuItem)
				inpMenuItem_ActionPerformed(event);
			else if (object == delMenuItem)
				delMenuItem_ActionPerformed(event);
			else if (object == expMenuItem)
				expMenuItem_ActionPerformed(event);
			else if (object == saveAsMenuItem)
				saveAsMenuItem_ActionPerformed(event);
			else if (object == sslSockInpMenuItem)
				sslSockInpMenuItem_ActionPerformed(event);
			else if (object == newMenuItem)
				newMenuItem_ActionPerformed(event);
			else if (object == saveMenuItem)
				saveMenuItem_ActionPerformed(event);
			else if (object == cutMenuItem)
				cutMenuItem_ActionPerformed(event);
			else if (object == copyMenuItem)
				copyMenuItem_ActionPerformed(event);
			else if (object == pasteMenuItem)
				pasteMenuItem_ActionPerformed(event);
			else if (object == curKeystoreMenuItem)
				curKeystoreMenuItem_ActionPerformed(event);
			else if (object == helpMenuItem)
				helpMenuItem_ActionPerformed(event);
		}
	}
	
	void newMenuItem_ActionPerformed(java.awt.event.ActionEvent event)
	{
		newMenuItem_ActionPerformed_Interaction1(event);
	}
	
	/**
	 * Replaces the current keystore with an empty JKS one. When there are unsaved changes,
	 * PreSaveDialog decides the next step: end_status 0 aborts, 1 saves through curSaveKeystore
	 * and aborts unless that returns 1, and any other value continues without saving. Path and
	 * password return to their initial values, and overwrite-save is disabled because there is no
	 * file yet.
	 */
	void newMenuItem_ActionPerformed_Interaction1(java.awt.event.ActionEvent event)
	{
		try
		{
			if(cur_update)
			{
				PreSaveDialog psaved = new PreSaveDialog(this,true);
				psaved.setCurKeystore(cur_path);
				psaved.setVisible(true);
				if(psaved.end_status == 0)
				{
					return;
				}
				else if(psaved.end_status == 1)
				{
					if(curSaveKeystore() != 1) return;
				}
			}
			// 新規キーストア生成
			cks = KeyStore.getInstance("JKS");
			cks.load(null,null);
			redrow_list1();
			cur_path = "";
			cur_update = false;
			cur_pswd = "changeit";
			if(curksd != null)
			{
				curksd.setCurKeystore(cur_path,cur_update);
			}
			saveMenuItem.setEnabled(false);
			
		}
		catch(Exception e)
		{
			ErrorDialog ed = new ErrorDialog(this,true);
			ed.error_text.setText("Exception\n" +
					e);
			ed.setVisible(true);
		}
	}
	
	void openMenuItem_ActionPerformed(java.awt.event.ActionEvent event)
	{
		openMenuItem_ActionPerformed_Interaction1(event);
	}
	
	/**
	 * Opens a keystore file after the same unsaved-changes check as the new item. A LOAD dialog
	 * asks for the file and ReadStorePswdDialog asks for its password.
	 */
	void openMenuItem_ActionPerformed_Interaction1(java.awt.event.ActionEvent event)
	{
		try
		{
			// キーストア変更前の編集状態ｺﾝﾄﾛｰﾙ
			if(cur_update)
			{
				PreSaveDialog psaved = new PreSaveDialog(this,true);
				psaved.setCurKeystore(cur_path);
				psaved.setVisible(true);
				if(psaved.end_status == 0)
				{
					return;
				}
				else if(psaved.end_status == 1)
				{
					if(curSaveKeystore() != 1) return;
				}
			}
			// キーストアファイル名の指定
			String defDirectory = openFileDialog1.getDirectory();
			openFileDialog1 = new FileDialog(this,
					"開く対象のkeystoreを指定してください（例：cacerts）",
					FileDialog.LOAD);
			openFileDialog1.setDirectory(defDirectory);
			openFileDialog1.setFile("");
			openFileDialog1.setVisible(true);
			// 指定キャンセル
			String of = openFileDialog1.getFile();
			// getFile returns null when the user cancels the dialog.
			if(of == null) return;
			String od = openFileDialog1.getDirectory();
			if(od == null) od = "";
			// パスワード指定
			ReadStorePswdDialog psd = new ReadStorePswdDialog(this,true);
			psd.filePath_textField.setText(od + of);
			psd.setVisible(true);
			if(psd.is_ok_end == false) return;
			String pswd = psd.pswd_textField.getText();
			try
			{
				// keystoreの読み込み
				FileInputStream fis = new FileInputStream(od + of);
				// The file is read into a new KeyStore, taken only once it has loaded. If the load
				// throws, the old entries, path, password and flags are left unchanged.
				KeyStore nks = KeyStore.getInstance(cks.getType());
				// The new KeyStore has the same type as cks, JKS from the constructor or the new
				// item, so the chosen file must be loadable by that type.
				try
				{
					nks.load(fis,pswd.toCharArray());
				}
				finally
				{
					fis.close();
				}
				cks = nks;
				redrow_list1();
				cur_path = od + of;
				cur_update = false;
				cur_pswd = pswd;
				if(curksd != null)
				{
					curksd.setCurKeystore(cur_path,cur_update);
				}
				// Overwrite-save needs a path, which now exists.
				saveMenuItem.setEnabled(true);
				
			}
			catch(Exception e)
			{
				ErrorDialog ed = new ErrorDialog(this,true);
				ed.error_text.setText("read keystore-Exception\n" +
						e);
				ed.setVisible(true);
				return;
			}
		}
		catch(Exception e)
		{
			ErrorDialog ed = new ErrorDialog(this,true);
			ed.error_text.setText("Exception\n" +
					e);
			ed.setVisible(true);
			return;
		}
	}
	
	void saveMenuItem_ActionPerformed(java.awt.event.ActionEvent event)
	{
		saveMenuItem_ActionPerformed_Interaction1(event);
	}
	
	/**
	 * Writes cks to cur_path with cur_pswd. It is reached only through the save item, which is
	 * enabled only after a keystore has been opened or saved under a name, so cur_path is
	 * non-empty here. When the write fails, cur_update stays true.
	 */
	void saveMenuItem_ActionPerformed_Interaction1(java.awt.event.ActionEvent event)
	{
		try
		{
			// keystoreの書き込み
			FileOutputStream fos = new FileOutputStream(cur_path);
			try
			{
				cks.store(fos,cur_pswd.toCharArray());
			}
			finally
			{
				fos.close();
			}
		}
		catch(Exception e)
		{
			ErrorDialog ed = new ErrorDialog(this,true);
			ed.error_text.setText("save keystore-Exception\n" +
					e);
			ed.setVisible(true);
			return;
		}
		cur_update = false;
		if(curksd != null)
		{
			curksd.setCurKeystore(cur_path,cur_update);
		}
	}
	
	/**
	 * Asks for a target file and a password, stores cks there, and makes that file and password
	 * the current ones.
	 */
	void saveAsMenuItem_ActionPerformed(java.awt.event.ActionEvent event)
	{
		try
		{
			// キーストアファイル名の指定
			String defDirectory = openFileDialog1.getDirectory();
			openFileDialog1 = new FileDialog(this,
					"keystoreの保存ファイル名を指定してください",
					FileDialog.SAVE);
			openFileDialog1.setDirectory(defDirectory);
			openFileDialog1.setFile("");
			openFileDialog1.setVisible(true);
			// 指定キャンセル
			String of = openFileDialog1.getFile();
			if(of == null) return;
			String od = openFileDialog1.getDirectory();
			if(od == null) od = "";
			// パスワード指定
			String pswd = "";
			// The password dialog reopens until both fields match. Cancelling the dialog returns
			// without writing anything.
			while(true)
			{
				SaveStorePswdDialog psd = new SaveStorePswdDialog(this,true);
				psd.filePath_textField.setText(od + of);
				psd.setVisible(true);
				if(psd.is_ok_end == false) return;
				pswd = psd.pswd_textField.getText();
				String pswd2 = psd.pswd_textField2.getText();
				if(pswd.equals(pswd2)) break;
				ErrorDialog ed = new ErrorDialog(this,true);
				ed.error_text.setText("パスワード入力値と確認再入力値が異なります。");
				ed.setVisible(true);
			}
			try
			{
				// keystoreの書き込み
				FileOutputStream fos = new FileOutputStream(od + of);
				try
				{
					cks.store(fos,pswd.toCharArray());
				}
				finally
				{
					fos.close();
				}
				// the saved file is the current keystore from now on
				cur_path = od + of;
				cur_pswd = pswd;
				saveMenuItem.setEnabled(true);
				cur_update = false;
				if(curksd != null)
				{
					curksd.setCurKeystore(cur_path,cur_update);
				}
			}
			catch(Exception e)
			{
				ErrorDialog ed = new ErrorDialog(this,true);
				ed.error_text.setText("save keystore-Exception\n" +
						e);
				ed.setVisible(true);
				return;
			}
		}
		catch(Exception e)
		{
			ErrorDialog ed = new ErrorDialog(this,true);
			ed.error_text.setText("Exception\n" +
					e);
			ed.setVisible(true);
			return;
		}
	}
	
	void versionMenuItem_ActionPerformed(java.awt.event.ActionEvent event)
	{
		versionMenuItem_ActionPerformed_Interaction1(event);
	}
	
	void versionMenuItem_ActionPerformed_Interaction1(java.awt.event.ActionEvent event)
	{
		try
		{
			new VersionDialog(this,true).setVisible(true);
		}
		catch (Exception e)
		{
		}
	}
	
	void exitMenuItem_ActionPerformed(java.awt.event.ActionEvent event)
	{
		exitMenuItem_ActionPerformed_Interaction1();
	}
	
	/**
	 * Asks about unsaved changes using the same end_status rules as the new item, then shows
	 * QuitDialog. Any exception is ignored.
	 */
	void exitMenuItem_ActionPerformed_Interaction1()
	{
		try
		{
			if(cur_update)
			{
				PreSaveDialog psaved = new PreSaveDialog(this,true);
				psaved.setCurKeystore(cur_path);
				psaved.setVisible(true);
				if(psaved.end_status == 0)
				{
					return;
				}
				else if(psaved.end_status == 1)
				{
					if(curSaveKeystore() != 1) return;
				}
			}
			new QuitDialog(this,true).setVisible(true);
		}
		catch (Exception e)
		{
		}
	}
	
	class SymComponent extends java.awt.event.ComponentAdapter
{
	public void componentResized(java.awt.event.ComponentEvent event)
		{
			Object object = event.getSource();
			if (object == CertMnt.this)
				CertMnt_componentResized(event);
		}
	}
	
	/**
	 * Fits list1 to the client area, which is the frame bounds minus the insets. Example: a
	 * 600x400 frame with insets of left 4, right 4, top 30 and bottom 4 gives list1 the bounds
	 * (4,30,592,366). The event is never read, so CertMnt_windowOpened_Interaction1 can pass null.
	 */
	void CertMnt_componentResized(java.awt.event.ComponentEvent event)
	{
		Insets wins = getInsets();
		Rectangle wir = new Rectangle(
				wins.left,
				wins.top,
				getBounds().width - (wins.left + wins.right),
				getBounds().height - (wins.top + wins.bottom)
		);
		list1.setBounds(wir.x,wir.y,wir.width,wir.height);
	}
	
	void detailMenuItem_ActionPerformed(java.awt.event.ActionEvent event)
	{
		detailMenuItem_ActionPerformed_Interaction1();
	}
	
	/**
	 * Shows the selected entry's certificate text in a non-modal DetailDialog. A selection whose
	 * colon is at index 0 or missing is ignored. A key entry without a certificate gets an error
	 * instead.
	 */
	void detailMenuItem_ActionPerformed_Interaction1()
	{
		String ws = list1.getSelectedItem();
		if(ws == null) return;
		int idx = ws.indexOf("：");
		if(idx > 0)
		{
			try
			{
				String alas = ws.substring(0,idx);
				Certificate cert = cks.getCertificate(alas);
				if(cert == null)
				{
					ErrorDialog ed = new ErrorDialog(this,true);
					ed.error_text.setText("証明書はありません。");
					ed.setVisible(true);
					return;
				}
				DetailDialog dd = new DetailDialog(this,false);
				dd.aliasName.setText(alas);
				dd.textArea1.setText(cert.toString());
				dd.setVisible(true);
			}
			catch(Exception e)
			{
				ErrorDialog ed = new ErrorDialog(this,true);
				ed.error_text.setText("getCertificate-Exception\n" +
						e);
				ed.setVisible(true);
				return;
			}
		}
	}
	
	/**
	 * Imports one certificate from a file as a trusted certificate entry. The X.509
	 * CertificateFactory accepts both DER and PEM input. The alias must not be empty and must not
	 * name a key entry, and it replaces an existing certificate only after YesNoDialog confirms.
	 */
	void inpMenuItem_ActionPerformed(java.awt.event.ActionEvent event)
	{
		try
		{
			// 証明書ファイル名の指定
			String defDirectory = openFileDialog1.getDirectory();
			openFileDialog1 = new FileDialog(this,
					"インポートする証明書ファイル名を指定してください",
					FileDialog.LOAD);
			openFileDialog1.setDirectory(defDirectory);
			openFileDialog1.setFile("");
			openFileDialog1.setVisible(true);
			// 指定キャンセル
			String of = openFileDialog1.getFile();
			if(of == null) return;
			String od = openFileDialog1.getDirectory();
			if(od == null) od = "";
			// 証明書の読み込み
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			FileInputStream fis = new FileInputStream(od + of);
			Certificate cert;
			try
			{
				cert = cf.generateCertificate(fis);
			}
			finally
			{
				fis.close();
			}
			// Alias名の設定
			AliasNameDialog anmd = new AliasNameDialog(this,true);
			anmd.setCert(cert);
			anmd.setVisible(true);
			if(anmd.is_ok_end == false) return;
			String aname = anmd.aliasName_textField.getText();
			if(aname.equals(""))
			{
				ErrorDialog ed = new ErrorDialog(this,true);
				ed.error_text.setText("エイリアス名が指定されていません。");
				ed.setVisible(true);
				return;
			}
			if(cks.isKeyEntry(aname))
			{
				ErrorDialog ed = new ErrorDialog(this,true);
				ed.error_text.setText("指定のエイリアス名が既に存在します（鍵エントリ）。\n鍵エントリを書き換える事は出来ません。");
				ed.setVisible(true);
				return;
			}
			// Here a non-null getCertificate can only mean an existing certificate entry, because
			// key entries were rejected just above.
			if(cks.getCertificate(aname) != null)
			{
				YesNoDialog ynd = new YesNoDialog(this,true);
				ynd.mes.setText("指定のエイリアス名が既に存在します。\n上書きしますか？。");
				ynd.setVisible(true);
				if(ynd.is_yes_end == false) return;
			}
			// 証明書設定
			cur_update = true;
			if(curksd != null)
			{
				curksd.setCurKeystore(cur_path,cur_update);
			}
			cks.setCertificateEntry(aname,cert);
			redrow_list1();
		}
		catch(Exception e)
		{
			ErrorDialog ed = new ErrorDialog(this,true);
			ed.error_text.setText("Exception\n" +
					e);
			ed.setVisible(true);
			return;
		}
	}
	
	/**
	 * Deletes the selected entry of any kind, key entries included, after marking the keystore as
	 * changed. There is no confirmation step.
	 */
	void delMenuItem_ActionPerformed(java.awt.event.ActionEvent event)
	{
		String ws = list1.getSelectedItem();
		if(ws == null) return;
		int idx = ws.indexOf("：");
		if(idx > 0)
		{
			try
			{
				cur_update = true;
				if(curksd != null)
				{
					curksd.setCurKeystore(cur_path,cur_update);
				}
				String alas = ws.substring(0,idx);
				cks.deleteEntry(alas);
				redrow_list1();
			}
			catch(Exception e)
			{
				ErrorDialog ed = new ErrorDialog(this,true);
				ed.error_text.setText("Exception\n" +
						e);
				ed.setVisible(true);
				return;
			}
		}
	}
	
	/**
	 * Exports the selected certificate as a PEM file. The DER bytes are Base64-encoded in
	 * 64-character lines joined by CRLF, a CRLF is added after the last line, and BEGIN/END
	 * CERTIFICATE lines wrap the text. Example: a 1000-byte certificate gives 1336 Base64
	 * characters, which is 20 full lines plus one 56-character line.
	 */
	void expMenuItem_ActionPerformed(java.awt.event.ActionEvent event)
	{
		String ws = list1.getSelectedItem();
		if(ws == null) return;
		int idx = ws.indexOf("：");
		if(idx > 0)
		{
			try
			{
				String alas = ws.substring(0,idx);
				Certificate cert = cks.getCertificate(alas);
				if(cert == null)
				{
					ErrorDialog ed = new ErrorDialog(this,true);
					ed.error_text.setText("証明書はありません。");
					ed.setVisible(true);
					return;
				}
				byte[] cd = cert.getEncoded();
				// The MIME encoder puts the separator only between lines, so the last line has no
				// line break until the check below adds one.
				cd = Base64.getMimeEncoder(64,"\r\n".getBytes()).encode(cd);
				// Base64 output is ASCII, so ISO-8859-1 maps each byte to one char and back
				// unchanged.
				String cds = new String(cd,"8859_1");
				if(cds.length() > 0)
				{
					if(cds.charAt(cds.length()-1) != '\n')
					{
						cds += "\r\n";
					}
				}
				cds = "-----BEGIN CERTIFICATE-----\r\n"
						+ cds
						+ "-----END CERTIFICATE-----\r\n";
				cd = cds.getBytes("8859_1");
				// 証明書ファイル名の指定
				String defDirectory = openFileDialog1.getDirectory();
				openFileDialog1 = new FileDialog(this,
						"エクスポート先の証明書ファイル名を指定してください",
						FileDialog.SAVE);
				openFileDialog1.setDirectory(defDirectory);
				// The suggested file name is the alias plus .crt. The encoding is done before the
				// dialog opens, so a cancel simply discards it.
				openFileDialog1.setFile(alas + ".crt");
				openFileDialog1.setVisible(true);
				// 指定キャンセル
				String of = openFileDialog1.getFile();
				if(of == null) return;
				String od = openFileDialog1.getDirectory();
				if(od == null) od = "";
				// 書き込み
				FileOutputStream fos = new FileOutputStream(od + of);
				try
				{
					fos.write(cd);
					fos.flush();
				}
				finally
				{
					fos.close();
				}
			}
			catch(Exception e)
			{
				ErrorDialog ed = new ErrorDialog(this,true);
				ed.error_text.setText("Exception\n" +
						e);
				ed.setVisible(true);
				return;
			}
		}
	}
	
	/**
	 * Fetches a server certificate by starting a TLS handshake with MyTrustManager as the only
	 * trust manager. The import itself happens inside checkServerTrusted, which runs during
	 * startHandshake.
	 */
	void sslSockInpMenuItem_ActionPerformed(java.awt.event.ActionEvent event)
	{
		try
		{
			// 接続先のHOST、PORTの指定
			SocketAddrDialog saddrd = new SocketAddrDialog(this,true);
			saddrd.setVisible(true);
			if(saddrd.is_ok_end == false) return;
			String hoststr = saddrd.host_textField.getText();
			if(hoststr.equals(""))
			{
				ErrorDialog ed = new ErrorDialog(this,true);
				ed.error_text.setText("接続先HOSTが指定されていません。");
				ed.setVisible(true);
				return;
			}
			String portstr = saddrd.port_textField.getText();
			if(portstr.equals(""))
			{
				ErrorDialog ed = new ErrorDialog(this,true);
				ed.error_text.setText("接続先PORTが指定されていません。");
				ed.setVisible(true);
				return;
			}
			// 接続先PORTの解析
			int portno = 443;
			try
			{
				portno = Integer.parseInt(portstr);
			}
			catch(Exception e)
			{
				ErrorDialog ed = new ErrorDialog(this,true);
				ed.error_text.setText("接続先PORTは10進整数で指定します。");
				ed.setVisible(true);
				return;
			}
			// 待ち時間のお待ち表示
			omachid = new OmachiDialog(this,false);
			omachid.setVisible(true);
			SSLContext ctx = SSLContext.getInstance("SSL");
			TrustManager[] tm = new TrustManager[1];
			tm[0] = new MyTrustManager();
			ctx.init(null,tm,null);
			// The plain socket connects first. createSocket then layers TLS over it with autoClose
			// true, so closing the SSL socket also closes this one.
			Socket sok = new Socket(hoststr,portno);
			SSLSocketFactory sslf = ctx.getSocketFactory();
			SSLSocket sslsok = (SSLSocket) sslf.createSocket(sok,hoststr,portno,true);
			try
			{
				// Any handshake exception, including the one checkServerTrusted always throws, is
				// caught here and only hides the wait dialog, because the import or its error
				// messages have already happened inside the trust manager.
				sslsok.startHandshake();
			}
			catch(Exception e)
			{
				omachid.setVisible(false);
			}
		}
		catch(Exception e)
		{
			omachid.setVisible(false);
			ErrorDialog ed = new ErrorDialog(this,true);
			ed.error_text.setText("Exception\n" +
					e);
			ed.setVisible(true);
			return;
		}
	}
	
	/**
	 * Trust manager used by the SSL import. It never accepts a peer: the client check always
	 * throws, and the server check throws after offering the leaf certificate for import.
	 */
	class MyTrustManager implements X509TrustManager
	{
    public MyTrustManager(){
    }
    public void checkClientTrusted(X509Certificate[] chain,String authType)
            throws CertificateException
	    {
				throw new CertificateException("checkClientTrusted");
    }
    /**
     * Takes chain[0], the server's own certificate, and applies the same alias checks as the file
     * import, with dialogs owned by myself. Cancels and alias rejections throw
     * CertificateException, which is rethrown unchanged. Other exceptions are shown and then fall
     * through to the final throw, so this method never returns normally.
     */
    public void checkServerTrusted(X509Certificate[] chain,
            String authType) throws CertificateException
    {
			try
			{
				omachid.setVisible(false);
				Certificate cert = chain[0];
				// Alias名の設定
				AliasNameDialog anmd = new AliasNameDialog(myself,true);
				anmd.setCert(cert);
				anmd.setVisible(true);
				if(anmd.is_ok_end == false)
				{
					throw new CertificateException("cansel");
				}
				String aname = anmd.aliasName_textField.getText();
				if(aname.equals(""))
				{
					ErrorDialog ed = new ErrorDialog(myself,true);
					ed.error_text.setText("エイリアス名が指定されていません。");
					ed.setVisible(true);
					throw new CertificateException("not set alias");
				}
				if(cks.isKeyEntry(aname))
				{
					ErrorDialog ed = new ErrorDialog(myself,true);
					ed.error_text.setText("指定のエイリアス名が既に存在します（鍵エントリ）。\n鍵エントリを書き換える事は出来ません。");
					ed.setVisible(true);
					throw new CertificateException("inval alias name.");
				}
				if(cks.getCertificate(aname) != null)
				{
					YesNoDialog ynd = new YesNoDialog(myself,true);
					ynd.mes.setText("指定のエイリアス名が既に存在します。\n上書きしますか？。");
					ynd.setVisible(true);
					if(ynd.is_yes_end == false)
					{
						throw new CertificateException("cansel");
					}
				}
				// 証明書設定
				cur_update = true;
				if(curksd != null)
				{
					curksd.setCurKeystore(cur_path,cur_update);
				}
				cks.setCertificateEntry(aname,cert);
				redrow_list1();
			}
			catch(CertificateException e)
			{
				throw e;
			}
			catch(Exception e)
			{
				ErrorDialog ed = new ErrorDialog(myself,true);
				ed.error_text.setText("checkServerTrusted-Exception\n" +
						e);
				ed.setVisible(true);
			}
			// 証明書の取り込みが目的のため、接続は常に拒否する
			throw new CertificateException("dumy");
    }
    public X509Certificate[] getAcceptedIssuers(){
        return null;
    }
	}
	
	/**
	 * Rebuilds list1 from the aliases of cks in ascending String order, then refreshes the menu
	 * state, because removeAll drops the selection. The list is hidden while it is refilled and
	 * shown again even after an error.
	 */
	void redrow_list1()
	{
		try
		{
			// list1の表示更新
			Enumeration en = cks.aliases();
			list1.setVisible(false);
			list1.removeAll();
			// The Hashtable collapses duplicate aliases. The loop below insertion-sorts its keys
			// into alastbl: each key goes before the first element that compares greater, and the
			// later elements shift right by one. Example: keys c, a, b give [c], then [a, c], then
			// [a, b, c].
			Hashtable hshtbl = new Hashtable();
			hshtbl.clear();
			while(en.hasMoreElements())
			{
				String alas = (String) en.nextElement();
				hshtbl.put(alas,alas);
			}
			int hcnt = hshtbl.size();
			String[] alastbl = new String[hcnt];
			int alastblcnt = 0;
			Enumeration enm = hshtbl.keys();
			while(enm.hasMoreElements())
			{
				String key = (String) enm.nextElement();
				hcnt = 0;
				while(hcnt < alastblcnt)
				{
					if(alastbl[hcnt].compareTo(key) > 0) break;
					hcnt++;
				}
				for(int i=alastblcnt-1; i>=hcnt; i--)
				{
					alastbl[i+1] = alastbl[i];
				}
				alastbl[hcnt] = key;
				alastblcnt++;
			}
			for(int i=0; i<alastblcnt; i++)
			{
				String alas = alastbl[i];
				// Type label: a key entry is 鍵 (key) without a certificate and 鍵＆証明書 (key and
				// certificate) with one, and a certificate entry is 証明書 (certificate). Each label
				// ends with the full-width colon.
				Certificate cert = cks.getCertificate(alas);
				String etyp = "：";
				if(cks.isKeyEntry(alas))
				{
					if(cert == null)
					{
						etyp = "鍵" + etyp;
					}
					else
					{
						etyp = "鍵＆証明書" + etyp;
					}
				}
				if(cks.isCertificateEntry(alas))
				{
					etyp = "証明書" + etyp;
				}
				// The description is the Subject line of the certificate's text form: the text
				// after the 8-character "Subject:" up to the first newline. Example: "...Subject:
				// CN=example\n..." gives " CN=example", leading space included. If "Subject:" is
				// missing, or no newline follows at an index above 0, the whole certificate text
				// is kept.
				String cval = "";
				if(cert == null)
				{
					cval = "＊＊＊証明書はありません＊＊＊";
				}
				else
				{
					cval = cert.toString();
					int idx = cval.indexOf("Subject:");
					if(idx >= 0)
					{
						String ws = cval.substring(idx + 8);
						if(ws.indexOf("\n") > 0)
						cval = ws.substring(0,ws.indexOf("\n"));
					}
				}
			list1.addItem(alas + "：" + etyp + cval);
			}
			list1.setVisible(true);
		}
		catch(Exception e)
		{
			list1.setVisible(true);
			ErrorDialog ed = new ErrorDialog(this,true);
			ed.error_text.setText("Exception\n" +
					e);
			ed.setVisible(true);
		}
		// Runs after an error as well as after success, so the menu state always matches the list,
		// which now has no selection.
		list1_ItemStateChanged_Interaction1();
	}
	
	/**
	 * Saves cks before a keystore change or exit, returning 1 on success and 0 when the user
	 * cancels or the write fails. With no current path it asks for a file and matching passwords,
	 * as the save-as item does; otherwise it writes to cur_path with cur_pswd. Only a successful
	 * save clears cur_update.
	 */
	int curSaveKeystore()
	{
		if(cur_path.equals(""))
		{
			try
			{
				// キーストアファイル名の指定
				String defDirectory = openFileDialog1.getDirectory();
				openFileDialog1 = new FileDialog(this,
						"keystoreの保存ファイル名を指定してください",
						FileDialog.SAVE);
				openFileDialog1.setDirectory(defDirectory);
				openFileDialog1.setFile("");
				openFileDialog1.setVisible(true);
				// 指定キャンセル
				String of = openFileDialog1.getFile();
				if(of == null) return 0;
				String od = openFileDialog1.getDirectory();
				if(od == null) od = "";
				// パスワード指定
				String pswd = "";
				while(true)
				{
					SaveStorePswdDialog psd = new SaveStorePswdDialog(this,true);
					psd.filePath_textField.setText(od + of);
					psd.setVisible(true);
					if(psd.is_ok_end == false) return 0;
					pswd = psd.pswd_textField.getText();
					String pswd2 = psd.pswd_textField2.getText();
					if(pswd.equals(pswd2)) break;
					ErrorDialog ed = new ErrorDialog(this,true);
					ed.error_text.setText("パスワード入力値と確認再入力値が異なります。");
					ed.setVisible(true);
				}
				try
				{
					// keystoreの書き込み
					FileOutputStream fos = new FileOutputStream(od + of);
					try
					{
						cks.store(fos,pswd.toCharArray());
					}
					finally
					{
						fos.close();
					}
					cur_path = od + of;
					cur_pswd = pswd;
					saveMenuItem.setEnabled(true);
				}
				catch(Exception e)
				{
					ErrorDialog ed = new ErrorDialog(this,true);
					ed.error_text.setText("save keystore-Exception\n" +
							e);
					ed.setVisible(true);
					return 0;
				}
			}
			catch(Exception e)
			{
				ErrorDialog ed = new ErrorDialog(this,true);
				ed.error_text.setText("Exception\n" +
						e);
				ed.setVisible(true);
				return 0;
			}
			cur_update = false;
			if(curksd != null)
			{
				curksd.setCurKeystore(cur_path,cur_update);
			}
			return 1;
		}
		try
		{
			// keystoreの書き込み
			FileOutputStream fos = new FileOutputStream(cur_path);
			try
			{
				cks.store(fos,cur_pswd.toCharArray());
			}
			finally
			{
				fos.close();
			}
		}
		catch(Exception e)
		{
			ErrorDialog ed = new ErrorDialog(this,true);
			ed.error_text.setText("save keystore-Exception\n" +
					e);
			ed.setVisible(true);
			return 0;
		}
		cur_update = false;
		if(curksd != null)
		{
			curksd.setCurKeystore(cur_path,cur_update);
		}
		return 1;
	}
	
	/**
	 * Frame created by main; MyTrustManager uses it as the owner of its dialogs.
	 */
	static CertMnt myself;
	/**
	 * Keystore being edited. The new and open items replace it; import, paste, cut and delete
	 * change it in place.
	 */
	KeyStore cks;
	/**
	 * Empty until a file is opened or saved. curSaveKeystore uses the empty value to decide to ask
	 * for a file name.
	 */
	String cur_path = "";
	/**
	 * True after any change that has not been written. Only a successful save or replacing the
	 * keystore clears it.
	 */
	boolean cur_update = false;
	/**
	 * Password used by overwrite saves. The new item resets it, and open and the save paths
	 * replace it.
	 */
	String cur_pswd = "changeit";
	/**
	 * Created on the first use of the current-keystore item and kept afterwards. It is null until
	 * then, so every update checks it first.
	 */
	CurKeystoreDialog curksd = null;
	/**
	 * Wait dialog of the SSL import, shared with MyTrustManager, which hides it.
	 */
	OmachiDialog omachid;
	
	class SymMouse extends java.awt.event.MouseAdapter
	{
		public void mouseClicked(java.awt.event.MouseEvent event)
		{
			Object object = event.getSource();
			if (object == list1)
				list1_MouseClicked(event);
		}
	}
	
	void list1_MouseClicked(java.awt.event.MouseEvent event)
	{
		list1_MouseClicked_Interaction1(event);
	}
	
	/**
	 * Only double clicks open the detail dialog. Single clicks change the selection and reach
	 * SymItem as item events.
	 */
	void list1_MouseClicked_Interaction1(java.awt.event.MouseEvent event)
	{
		try
		{
			if(event.getClickCount() == 2)
			{
				detailMenuItem_ActionPerformed_Interaction1();
			}
		}
		catch (Exception e)
		{
		}
	}
	
	void CertMnt_windowOpened(java.awt.event.WindowEvent event)
	{
		CertMnt_windowOpened_Interaction1(event);
	}
	
	/**
	 * Sizes list1 once the window is open and its insets are final.
	 */
	void CertMnt_windowOpened_Interaction1(java.awt.event.WindowEvent event)
	{
		try
		{
			CertMnt_componentResized(null);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * System clipboard, or null when it is unavailable.
	 */
	Clipboard sysClip = null;
	/**
	 * Certificate held for paste. Copy and cut set it, and so does window activation when the
	 * system clipboard holds a parseable certificate.
	 */
	Certificate cripCert = null;
	
	void CertMnt_windowActivated(java.awt.event.WindowEvent event)
	{
		CertMnt_windowActivated_Interaction1();
	}
	
	/**
	 * Rereads the system clipboard on each activation, so paste reflects text copied in other
	 * programs. The clipboard text is parsed as X.509 from its default-charset bytes, so PEM text
	 * works. Success replaces cripCert, and any failure, including non-text contents, clears it.
	 * When the clipboard is unavailable or returns no contents, cripCert is kept. Paste is enabled
	 * exactly when cripCert is non-null.
	 */
	void CertMnt_windowActivated_Interaction1()
	{
		if(sysClip != null)
		{
			try
			{
				Transferable tf = sysClip.getContents(this);
				if(tf != null)
				{
					String ws = (String) tf.getTransferData(DataFlavor.stringFlavor);
					CertificateFactory cf = CertificateFactory.getInstance("X.509");
					byte[] ibuf = ws.getBytes();
					ByteArrayInputStream bis = new ByteArrayInputStream(ibuf);
					Certificate cert = cf.generateCertificate(bis);
					if(cert != null)
					{
						cripCert = cert;
					}
				}
			}
			catch(Exception e)
			{
				cripCert = null;
			}
		}
		if(cripCert == null)
		{
			pasteMenuItem.setEnabled(false);
		}
		else
		{
			pasteMenuItem.setEnabled(true);
		}
	}
	
	void CertMnt_windowDeactivated(java.awt.event.WindowEvent event)
	{
	}
	
	/**
	 * Writes cripCert to the system clipboard in the same PEM form as the export item, with the
	 * StringSelection as its own owner. Failures are ignored because cripCert still serves the
	 * paste item.
	 */
	void copyToSysClip()
	{
		if(sysClip != null)
		{
			try
			{
				if(cripCert != null)
				{
					byte[] cd = cripCert.getEncoded();
					cd = Base64.getMimeEncoder(64,"\r\n".getBytes()).encode(cd);
					String cds = new String(cd,"8859_1");
					if(cds.length() > 0)
					{
						if(cds.charAt(cds.length()-1) != '\n')
						{
							cds += "\r\n";
						}
					}
					cds = "-----BEGIN CERTIFICATE-----\r\n"
							+ cds
							+ "-----END CERTIFICATE-----\r\n";
					StringSelection ssd = new StringSelection(cds);
					sysClip.setContents(ssd,ssd);
				}
			}
			catch(Exception e)
			{
			}
		}
	}
	
	class SymItem implements java.awt.event.ItemListener
	{
		public void itemStateChanged(java.awt.event.ItemEvent event)
		{
			Object object = event.getSource();
			if (object == list1)
				list1_ItemStateChanged(event);
		}
	}
	
	void list1_ItemStateChanged(java.awt.event.ItemEvent event)
	{
		list1_ItemStateChanged_Interaction1();
	}
	
	/**
	 * Sets the edit menu items from the selected entry. A certificate entry enables all five. An
	 * alias without a certificate, such as a bare key, allows only delete. A key entry with a
	 * certificate allows copy, delete, export and detail but not cut, because cut deletes the
	 * entry and only certificate entries may be cut.
	 */
	void list1_ItemStateChanged_Interaction1()
	{
		try
		{
			String ws = list1.getSelectedItem();
			if(ws == null)
			{
				cutMenuItem.setEnabled(false);
				copyMenuItem.setEnabled(false);
				delMenuItem.setEnabled(false);
				expMenuItem.setEnabled(false);
				detailMenuItem.setEnabled(false);
				return;
			}
			int idx = ws.indexOf("：");
			if(idx <= 0)
			{
				cutMenuItem.setEnabled(false);
				copyMenuItem.setEnabled(false);
				delMenuItem.setEnabled(false);
				expMenuItem.setEnabled(false);
				detailMenuItem.setEnabled(false);
				return;
			}
			String alas = ws.substring(0,idx);
			if(cks.isCertificateEntry(alas) == true)
			{
				cutMenuItem.setEnabled(true);
				copyMenuItem.setEnabled(true);
				delMenuItem.setEnabled(true);
				expMenuItem.setEnabled(true);
				detailMenuItem.setEnabled(true);
			}
			else if(cks.getCertificate(alas) == null)
			{
				cutMenuItem.setEnabled(false);
				copyMenuItem.setEnabled(false);
				delMenuItem.setEnabled(true);
				expMenuItem.setEnabled(false);
				detailMenuItem.setEnabled(false);
			}
			else
			{
				cutMenuItem.setEnabled(false);
				copyMenuItem.setEnabled(true);
				delMenuItem.setEnabled(true);
				expMenuItem.setEnabled(true);
				detailMenuItem.setEnabled(true);
			}
		}
		catch(Exception e)
		{
			ErrorDialog ed = new ErrorDialog(this,true);
			ed.error_text.setText("Exception\n" +
					e);
			ed.setVisible(true);
		}
	}
	
	void cutMenuItem_ActionPerformed(java.awt.event.ActionEvent event)
	{
		cutMenuItem_ActionPerformed_Interaction1();
	}
	
	/**
	 * Copies the certificate to cripCert and the clipboard, then deletes the entry. Key entries
	 * are refused, so cut never removes a private key.
	 */
	void cutMenuItem_ActionPerformed_Interaction1()
	{
		String ws = list1.getSelectedItem();
		if(ws == null) return;
		int idx = ws.indexOf("：");
		if(idx > 0)
		{
			try
			{
				String alas = ws.substring(0,idx);
				if(cks.isCertificateEntry(alas) == false)
				{
					ErrorDialog ed = new ErrorDialog(this,true);
					ed.error_text.setText("鍵エントリは「切り取り」出来ません。\n「削除」を使用してください。");
					ed.setVisible(true);
					return;
				}
				Certificate cert = cks.getCertificate(alas);
				cripCert = cert;
				copyToSysClip();
				pasteMenuItem.setEnabled(true);
				cur_update = true;
				if(curksd != null)
				{
					curksd.setCurKeystore(cur_path,cur_update);
				}
				cks.deleteEntry(alas);
				redrow_list1();
			}
			catch(Exception e)
			{
				ErrorDialog ed = new ErrorDialog(this,true);
				ed.error_text.setText("Exception\n" +
						e);
				ed.setVisible(true);
				return;
			}
		}
	}
	
	void copyMenuItem_ActionPerformed(java.awt.event.ActionEvent event)
	{
		copyMenuItem_ActionPerformed_Interaction1();
	}
	
	/**
	 * Leaves the keystore untouched, so it does not set cur_update.
	 */
	void copyMenuItem_ActionPerformed_Interaction1()
	{
		String ws = list1.getSelectedItem();
		if(ws == null) return;
		int idx = ws.indexOf("：");
		if(idx > 0)
		{
			try
			{
				String alas = ws.substring(0,idx);
				Certificate cert = cks.getCertificate(alas);
				if(cert == null)
				{
					ErrorDialog ed = new ErrorDialog(this,true);
					ed.error_text.setText("証明書がありません。");
					ed.setVisible(true);
					return;
				}
				cripCert = cert;
				copyToSysClip();
				pasteMenuItem.setEnabled(true);
			}
			catch(Exception e)
			{
				ErrorDialog ed = new ErrorDialog(this,true);
				ed.error_text.setText("Exception\n" +
						e);
				ed.setVisible(true);
				return;
			}
		}
	}
	
	void pasteMenuItem_ActionPerformed(java.awt.event.ActionEvent event)
	{
		pasteMenuItem_ActionPerformed_Interaction1();
	}
	
	/**
	 * Pastes cripCert under a new alias, applying the same alias checks as the file import. The
	 * certificate stays in cripCert, so it can be pasted again under other aliases.
	 */
	void pasteMenuItem_ActionPerformed_Interaction1()
	{
		if(cripCert == null) return;
		try
		{
			// Alias名の設定
			AliasNameDialog anmd = new AliasNameDialog(this,true);
			anmd.setCert(cripCert);
			anmd.setVisible(true);
			if(anmd.is_ok_end == false) return;
			String aname = anmd.aliasName_textField.getText();
			if(aname.equals(""))
			{
				ErrorDialog ed = new ErrorDialog(this,true);
				ed.error_text.setText("エイリアス名が指定されていません。");
				ed.setVisible(true);
				return;
			}
			if(cks.isKeyEntry(aname))
			{
				ErrorDialog ed = new ErrorDialog(this,true);
				ed.error_text.setText("指定のエイリアス名が既に存在します（鍵エントリ）。\n鍵エントリを書き換える事は出来ません。");
				ed.setVisible(true);
				return;
			}
			if(cks.getCertificate(aname) != null)
			{
				YesNoDialog ynd = new YesNoDialog(this,true);
				ynd.mes.setText("指定のエイリアス名が既に存在します。\n上書きしますか？。");
				ynd.setVisible(true);
				if(ynd.is_yes_end == false) return;
			}
			// 証明書設定
			cur_update = true;
			if(curksd != null)
			{
				curksd.setCurKeystore(cur_path,cur_update);
			}
			cks.setCertificateEntry(aname,cripCert);
			redrow_list1();
		}
		catch(Exception e)
		{
			ErrorDialog ed = new ErrorDialog(this,true);
			ed.error_text.setText("Exception\n" +
					e);
			ed.setVisible(true);
			return;
		}
	}
	
	void curKeystoreMenuItem_ActionPerformed(java.awt.event.ActionEvent event)
	{
		curKeystoreMenuItem_ActionPerformed_Interaction1();
	}
	
	/**
	 * The current-keystore dialog is non-modal and reused. Each showing refreshes it with the
	 * current path and change flag.
	 */
	void curKeystoreMenuItem_ActionPerformed_Interaction1()
	{
		try
		{
			if(curksd == null)
			{
				curksd = new CurKeystoreDialog(this,false);
				curksd.setCurKeystore(cur_path,cur_update);
				curksd.setVisible(true);
			}
			else
			{
				curksd.setCurKeystore(cur_path,cur_update);
				curksd.setVisible(true);
			}
		}
		catch(Exception e)
		{
		}
	}
	
	void helpMenuItem_ActionPerformed(java.awt.event.ActionEvent event)
	{
		helpMenuItem_ActionPerformed_Interaction1();
	}
	
	/**
	 * Opens a new non-modal HelpDialog on each use and ignores any error.
	 */
	void helpMenuItem_ActionPerformed_Interaction1()
	{
		try
		{
			HelpDialog helpd = new HelpDialog(this, false);
			helpd.setVisible(true);
		}
		catch(Exception e)
		{
		}
	}
	
}
