/*
 * Main window of a receive tool: on construction it reads the user settings and the list of
 * receive targets from the working directory. It then fills an AWT list with one line per target,
 * showing the time and size of that target's received CSV file. The show item opens a
 * ShowContentDialog for the selected line, passing the shared user settings, the in-memory
 * password holder and this frame. List index i must be target i in confReceiveData, which
 * redrow_list1 keeps. Closing the window and the exit item both dispose the frame and end the JVM.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

/**
 * 受信ツールの主画面。作業ディレクトリの利用者情報ファイル(user.properties)と受信設定ファイル
 * (receive.txt)を読み、受信対象を一行ずつ表示する。
 */
public class RecTool extends Frame
{

	/**
	 * If readConf fails, a modal error dialog blocks until it is dismissed. Values read before the
	 * failure stay, and the list is drawn from whatever targets were loaded, so a missing
	 * user.properties leaves it empty.
	 */
	public RecTool()
	{
		setTitle("受信ツール");
		setLayout(null);
		setBackground(Color.lightGray);
		setForeground(Color.black);
		setSize(456,252);
		setVisible(false);
		list1.setBackground(Color.white);
		add(list1);
		list1.setBounds(0,0,456,252);
		menu1.setLabel("ファイル");
		menu1.add(exitMenuItem);
		exitMenuItem.setLabel("終了");
		mainMenuBar.add(menu1);
		menu2.setLabel("操作");
		menu2.add(showMenuItem);
		showMenuItem.setLabel("受信内容表示");
		mainMenuBar.add(menu2);
		menu3.setLabel("ヘルプ");
		menu3.add(helpMenuItem);
		helpMenuItem.setLabel("ヘルプ");
		mainMenuBar.add(menu3);
		setMenuBar(mainMenuBar);

		SymWindow aSymWindow = new SymWindow();
		addWindowListener(aSymWindow);
		SymComponent aSymComponent = new SymComponent();
		addComponentListener(aSymComponent);
		SymAction lSymAction = new SymAction();
		exitMenuItem.addActionListener(lSymAction);
		showMenuItem.addActionListener(lSymAction);
		helpMenuItem.addActionListener(lSymAction);
		// 利用者情報・受信設定の読み込み
		try
		{
			readConf();
		}
		catch(Exception e)
		{
			ErrorDialog ed = new ErrorDialog(this,true);
			ed.error_text.setText("設定ファイルの読み込みで異常発生\n" +
					e);
			ed.setVisible(true);
		}
		redrow_list1();
	}

	/**
	 * Each showing places the frame at screen position (50,50).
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
	 * Any Throwable while building or showing the frame is printed, and the process ends with
	 * status 1.
	 */
	public static void main(String args[])
	{
		try
		{
			// Create a new instance of our application's frame, and make it visible.
			(new RecTool()).setVisible(true);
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
	 * Same insets pass as in the dialogs: the size is taken before the peer exists, so the client
	 * area stays 456x252, and the flag limits it to one pass.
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

	// Used by addNotify
	boolean fComponentsAdjusted = false;

	java.awt.List list1 = new java.awt.List(4);
	java.awt.MenuBar mainMenuBar = new java.awt.MenuBar();
	java.awt.Menu menu1 = new java.awt.Menu();
	java.awt.MenuItem exitMenuItem = new java.awt.MenuItem();
	java.awt.Menu menu2 = new java.awt.Menu();
	java.awt.MenuItem showMenuItem = new java.awt.MenuItem();
	java.awt.Menu menu3 = new java.awt.Menu();
	java.awt.MenuItem helpMenuItem = new java.awt.MenuItem();

	// 利用者情報ファイルの内容
	ConfUser confUser = new ConfUser();
	// この実行中に入力されたパスワードを覚えておく
	ConfUser memConfUser = new ConfUser();
	// 受信設定ファイルの受信対象(ConfReceiveData)
	Vector confReceiveData = new Vector();

	/**
	 * user.properties: host, port, zone, groupName, userName, password (a key left out keeps
	 * ConfUser's default). receive.txt: one "groupName,formid" a line.
	 */
	void readConf() throws Exception
	{
		Properties prop = new Properties();
		FileInputStream fis = new FileInputStream("user.properties");
		// Decoded as UTF-8 through a reader, so non-ASCII values load as written.
		prop.load(new InputStreamReader(fis,"UTF-8"));
		fis.close();
		confUser.host = prop.getProperty("host",confUser.host);
		// Only port is trimmed. A non-numeric value throws NumberFormatException, which the
		// constructor's catch reports.
		confUser.port = Integer.parseInt(prop.getProperty("port","" + confUser.port).trim());
		confUser.zone = prop.getProperty("zone",confUser.zone);
		confUser.groupName = prop.getProperty("groupName",confUser.groupName);
		confUser.userName = prop.getProperty("userName",confUser.userName);
		confUser.password = prop.getProperty("password",confUser.password);

		// Read with the platform default charset.
		BufferedReader br = new BufferedReader(new FileReader("receive.txt"));
		String line;
		while((line = br.readLine()) != null)
		{
			// The split is at the first comma, so "t10,a,b" gives group "t10" and formid "a,b".
			// Lines without a comma, blank ones included, are skipped, and duplicate lines each
			// become a target.
			int idx = line.indexOf(",");
			if(idx < 0) continue;
			ConfReceiveData crd = new ConfReceiveData();
			crd.groupName = line.substring(0,idx).trim();
			crd.formid = line.substring(idx + 1).trim();
			confReceiveData.addElement(crd);
		}
		br.close();
	}

	/**
	 * One line a target: group：formid：last received time：size of its CSV file (both empty while
	 * there is no file).
	 */
	void redrow_list1()
	{
		// Rebuilt from scratch in vector order, so list line i stays target i for showMenuItem.
		list1.removeAll();
		for(int i=0; i<confReceiveData.size(); i++)
		{
			ConfReceiveData crd = (ConfReceiveData) confReceiveData.elementAt(i);
			File fl = new File("." + File.separator + "data" + File.separator + getPathName(crd.groupName)
					+ File.separator + getFileName(crd.formid) + ".csv");
			String tm = "";
			String sz = "";
			// With no file, time and size stay empty, giving a line such as "t10：none：：".
			if(fl.exists())
			{
				// Formatted in the default time zone; the size is the file length in bytes.
				tm = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(fl.lastModified()));
				sz = "" + fl.length();
			}
			list1.addItem(crd.groupName + "：" + crd.formid + "：" + tm + "：" + sz);
		}
	}

	/**
	 * The folder under ./data and ./imagewk for a group.
	 */
	String getPathName(String groupName)
	{
		// Identity mapping; redrow_list1 builds the ./data path through it, so a different
		// group-to-folder mapping belongs here.
		return groupName;
	}

	/**
	 * The file name (without .csv) under ./data/<group> for a formid.
	 */
	String getFileName(String formid)
	{
		// Also identity; the caller adds the .csv suffix.
		return formid;
	}

	// CSV読み込みの一文字戻し
	int pushBackCh = -1;
	/**
	 * Holds at most one character: a second push-back before a read replaces the first.
	 */
	boolean isPushBack = false;

	void nextCh_Init()
	{
		// Drops any pending push-back before a new stream is read; pushBackCh itself is left as it
		// is.
		isPushBack = false;
	}

	/**
	 * The character pushed back, else the next one read; below 0 at the end.
	 */
	int nextCh(InputStreamReader isr) throws Exception
	{
		// A pushed-back -1 comes back like any other value, so end of input can be pushed back
		// too.
		if(isPushBack)
		{
			isPushBack = false;
			return pushBackCh;
		}
		return isr.read();
	}

	void nextCh_pushBack(int ch)
	{
		pushBackCh = ch;
		isPushBack = true;
	}

	/**
	 * Starts the command and writes line to its standard input.
	 */
	void execCmd(String[] cmds, String line) throws Exception
	{
		writeLine(Runtime.getRuntime().exec(cmds),line);
	}

	void execCmd(String cmd, String line) throws Exception
	{
		writeLine(Runtime.getRuntime().exec(cmd),line);
	}

	void writeLine(Process ps, String line) throws Exception
	{
		// The process is not waited for. The line is encoded in the platform default charset, and
		// closing stdin signals end of input to the command.
		OutputStream os = ps.getOutputStream();
		os.write(line.getBytes());
		os.close();
	}

	class SymWindow extends java.awt.event.WindowAdapter
	{
		public void windowClosing(java.awt.event.WindowEvent event)
		{
			Object object = event.getSource();
			// Closing the window runs the exit item's handler, so the JVM ends rather than the
			// frame just hiding.
			if (object == RecTool.this)
				exitMenuItem_ActionPerformed_Interaction1();
		}
	}

	class SymComponent extends java.awt.event.ComponentAdapter
	{
		public void componentResized(java.awt.event.ComponentEvent event)
		{
			Object object = event.getSource();
			if (object == RecTool.this)
				RecTool_componentResized(event);
		}
	}

	void RecTool_componentResized(java.awt.event.ComponentEvent event)
	{
		// Keeps the list filling the client area: a 464x286 window with insets left 4, right 4,
		// top 30, bottom 4 puts it at (4,30), sized 456x252.
		Insets wins = getInsets();
		Rectangle wir = new Rectangle(
				wins.left,
				wins.top,
				getBounds().width - (wins.left + wins.right),
				getBounds().height - (wins.top + wins.bottom)
		);
		list1.setBounds(wir.x,wir.y,wir.width,wir.height);
	}

	class SymAction implements java.awt.event.ActionListener
	{
		public void actionPerformed(java.awt.event.ActionEvent event)
		{
			Object object = event.getSource();
			if (object == exitMenuItem)
				exitMenuItem_ActionPerformed_Interaction1();
			else if (object == showMenuItem)
				showMenuItem_ActionPerformed_Interaction1();
			else if (object == helpMenuItem)
				helpMenuItem_ActionPerformed_Interaction1();
		}
	}

	void exitMenuItem_ActionPerformed_Interaction1()
	{
		try
		{
			// The frame is disposed first. If System.exit throws, the exception is dropped and the
			// frame stays disposed.
			dispose();
			System.exit(0);
		}
		catch (Exception e)
		{
		}
	}

	void showMenuItem_ActionPerformed_Interaction1()
	{
		int idx = list1.getSelectedIndex();
		// No selection gives -1, and nothing opens.
		if(idx < 0) return;
		ConfReceiveData crd = (ConfReceiveData) confReceiveData.elementAt(idx);
		try
		{
			// Modeless, so this returns as soon as the dialog shows, and several can be open at
			// once. The same confUser and memConfUser objects go to each dialog, so a password one
			// dialog stores in memConfUser is there for the next.
			ShowContentDialog scd = new ShowContentDialog(this,false);
			scd.init(crd.groupName,crd.formid,confUser,memConfUser,this);
			scd.setVisible(true);
		}
		catch(Exception e)
		{
			ErrorDialog ed = new ErrorDialog(this,true);
			ed.error_text.setText("Exception\n" +
					e);
			ed.setVisible(true);
		}
	}

	void helpMenuItem_ActionPerformed_Interaction1()
	{
		try
		{
			// Modeless help window; an exception while creating it is dropped.
			HelpDialog helpd = new HelpDialog(this, false);
			helpd.setVisible(true);
		}
		catch(Exception e)
		{
		}
	}
}
