import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.LinkedList;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import jp.co.CalriTix.fns.agent.FnsRunner;
import jp.co.CalriTix.fns.agent.Response;

/**
 * A plain AWT dialog laid out with absolute pixel bounds. Only init adds the table, so the scroll
 * pane stays null until then and the resize handler checks for that.
 */
public class ShowContentDialog extends Dialog
{
  /**
   * Places the labels and buttons at fixed positions measured from the content origin and wires
   * the window, resize and button listeners. The setVisible(false) call here goes through the
   * override below with false, so it never reads the parent's bounds while the dialog is still
   * being built.
   */
  public ShowContentDialog(Frame parent, boolean modal)
  {
    super(parent, modal);

    //{{INIT_CONTROLS
    setLayout(null);
    setSize(474,307);
    setVisible(false);
    label1.setText("グループ名：");
    label1.setAlignment(Label.RIGHT);
    add(label1);
    label1.setBounds(24,0,72,24);
    label2.setText("formID   　：");
    label2.setAlignment(Label.RIGHT);
    add(label2);
    label2.setBounds(24,24,72,24);
    add(groupNameLabel);
    groupNameLabel.setBounds(96,0,360,24);
    add(formIDLabel);
    formIDLabel.setBounds(96,24,360,24);
    inputImageButton.setLabel("入力イメージ表示");
    inputImageButton.setEnabled(false);
    add(inputImageButton);
    inputImageButton.setBackground(java.awt.Color.lightGray);
    inputImageButton.setBounds(84,276,120,24);
    closeButton.setLabel("閉じる");
    add(closeButton);
    closeButton.setBackground(java.awt.Color.lightGray);
    closeButton.setBounds(288,276,96,24);
    add(message);
    message.setForeground(java.awt.Color.magenta);
    message.setBounds(216,276,60,24);
    setTitle("受信内容表示");
    //}}

    //{{REGISTER_LISTENERS
    SymWindow aSymWindow = new SymWindow(this);
    this.addWindowListener(aSymWindow);
    SymComponent aSymComponent = new SymComponent(this);
    this.addComponentListener(aSymComponent);
    SymAction lSymAction = new SymAction();
    inputImageButton.addActionListener(lSymAction);
    closeButton.addActionListener(lSymAction);
    //}}

  }

  /**
   * Grows the window by its insets and shifts every child right and down by the same amounts, so
   * the bounds set in the constructor count from inside the border. Example: with insets left 4,
   * top 23, right 4 and bottom 4, label1 at (24,0) moves to (28,23) and the 474x307 size becomes
   * 482x334.
   */
  public void addNotify()
  {
    // Record the size of the window prior to calling parents addNotify.
    Dimension d = getSize();

    super.addNotify();

    // Stops the components from being shifted a second time if addNotify runs again after the peer
    // is recreated.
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
   * Builds the same layout as the two-argument constructor; the given title then replaces the
   * fixed one.
   */
  public ShowContentDialog(Frame parent, String title, boolean modal)
  {
    this(parent, modal);
    setTitle(title);
  }

  /**
   * Centres the dialog on its parent each time it is shown. Example: a parent at (100,100) sized
   * 800x600 and a 474x307 dialog give (100+326/2, 100+293/2) = (263,246). Integer division drops
   * the odd pixel, and a dialog larger than its parent lands above or left of the parent's origin.
   */
  public void setVisible(boolean b)
  {
    if (b)
    {
      Rectangle bounds = getParent().getBounds();
      Rectangle abounds = getBounds();

      setLocation(bounds.x + (bounds.width - abounds.width)/ 2,
	  bounds.y + (bounds.height - abounds.height)/2);
    }
    super.setVisible(b);
  }

  //{{DECLARE_CONTROLS
  java.awt.Label label1 = new java.awt.Label();
  java.awt.Label label2 = new java.awt.Label();
  java.awt.Label groupNameLabel = new java.awt.Label();
  java.awt.Label formIDLabel = new java.awt.Label();
  java.awt.Button inputImageButton = new java.awt.Button();
  java.awt.Button closeButton = new java.awt.Button();
  java.awt.Label message = new java.awt.Label();
  //}}

  String c_groupName = null;
  /**
   * init sets these context fields and the row handlers read them. The first ConfUser supplies
   * host, port, zone, login names and a configured password. The second holds the password
   * remembered after a successful login.
   */
  String c_formid = null;
  ConfUser c_ConfUser = null;
  ConfUser cmem_ConfUser = null;
  RecTool c_main = null;
  javax.swing.JScrollPane JScrollPane1 = null;
  javax.swing.JTable JTable1 = null;
  /**
   * Holds the CSV header row. It stays empty when the file is missing or empty, which gives a
   * table with no columns.
   */
  String[] columnNames = new String[0];
  /**
   * Holds one row per CSV line after the header, each exactly columnNames.length wide, with String
   * cells.
   */
  Object[][] data      = new Object[0][0];
  boolean c_noform = true;
  /**
   * Only the first main page written by this dialog uses the script-generated frameset; later ones
   * write the frameset markup directly.
   */
  boolean c_firstShowImage = true;

  /**
   *   ダブルクリック重複判定の為
   *    直前にダブルスクリックした時刻
   */
  long lastTime = 0;
  /**
   *   ダブルクリック重複判定の為
   *    直前にダブルクリックしたデータの行番号
   */
  int  lastSelectedRow = -1;


  /**
   * Routes the window's close box to the close-button handler, so closing only hides the dialog.
   */
  class SymWindow extends java.awt.event.WindowAdapter {
    ShowContentDialog adaptee;
    SymWindow(ShowContentDialog __adaptee) {
      adaptee = __adaptee;
    }

    public void windowClosing(java.awt.event.WindowEvent event) {
      Object o = event.getSource();
      if (o == adaptee) 
        adaptee.ShowContentDialog_WindowClosing(event);
    }
  }

  void ShowContentDialog_WindowClosing(java.awt.event.WindowEvent event) {
    closeButton_ActionPerformed_Interaction1();
  }

  /**
   * Read-only view over the arrays built by init: every edit is refused and setValueAt ignores
   * values.
   */
  class MyTableModel extends AbstractTableModel {
    Object[][] c_data;
    String[] c_columnNames;
    MyTableModel(Object[][] data,String[] clms)
    {
      c_data = data;
      c_columnNames = clms;
    }
    public int getColumnCount() { return c_columnNames.length; }
    public int getRowCount() { return c_data.length; }
    public Object getValueAt(int row, int col) {return c_data[row][col];}
    public String getColumnName(int column) { return c_columnNames[column]; }
    /**
     * Reports the class of the value in the first row, which is String for every cell init
     * creates.
     */
    public Class getColumnClass(int c) { return getValueAt(0, c).getClass(); }
    public boolean isCellEditable(int row, int col) { return false; }
    public void setValueAt(Object aValue, int row, int column) {}
  }

    /**
     * Stores the context, loads the CSV for the group and form into columnNames and data, builds
     * the table inside a scroll pane and prepares the image work directory. Returns 0 on success.
     * A missing CSV leaves an empty table rather than failing, while a failed read or an unusable
     * work directory is thrown to the caller. It must run before any row handler, because they all
     * read JTable1, c_main and the ConfUser fields set here.
     */
    int init(String groupName,String formid,ConfUser p_ConfUser,ConfUser pmem_ConfUser,RecTool p_main)
     throws Exception
    {
      c_groupName = groupName;
      c_formid = formid;
      c_ConfUser = p_ConfUser;
      cmem_ConfUser = pmem_ConfUser;
      c_main = p_main;
      groupNameLabel.setText(groupName);
      formIDLabel.setText(formid);
      LinkedList rowsList = new LinkedList();
      // RecTool maps the group name and form id to directory and file names, giving
      // ./data/<pn>/<fn>.csv relative to the working directory.
      String pn = p_main.getPathName(groupName);
      String fn = p_main.getFileName(formid);
      File   fl = new File("."+File.separator+"data"+File.separator+pn+File.separator+fn+".csv");
      if (fl.exists() == true) {
        // The reader decodes the file with the platform default charset.
        InputStreamReader isr = new InputStreamReader(new FileInputStream(fl));
        int ch;
        // Prepares RecTool's character reader before the first nextCh of this file;
        // nextCh_pushBack is used below to hand one lookahead character back to it.
        p_main.nextCh_Init();
        /**
         *  ダブルコーテーション(") 内を読込み中かどうか
         *   ""内の '"'は、"" として表記する
         */
        int plevel = 0;
        String token = "";
        ch = 0;
        LinkedList rowList = new LinkedList();
        // Reads one character at a time, ends rows on CR, LF or CR LF and ends fields on commas.
        // Inside a field that starts with a quote, commas and line breaks are kept and a doubled
        // quote stands for one quote. Example: a,"b,""c""" followed by CR LF yields the row [a]
        // [b,"c"].
        for ( ; ; )
        {
          ch = p_main.nextCh(isr);
          // At end of input the pending field is flushed as a last row, unless nothing has been
          // read since the last line break. A trailing newline therefore adds no empty row.
          if (ch < 0) {
            if ((rowList.size() > 0) || (token.equals("") == false)) {
              rowList.add(token);
              rowsList.add(rowList);
            }
            break;
          }
          if ((char)ch == ',') {
            if (plevel == 0) {
              rowList.add(token);
              token = "";
            }
            else {
              /**
               *  コーテーション(") 内のカンマはそのままトークンに含める
               */
              token = token + ((char)ch);
            }
            continue;
          }
          if ((char)ch == '"') {
            // A quote opens a quoted field only as the first character of a field; elsewhere, as
            // in ab"c, it is kept as a plain character.
            if (plevel == 0) {
              if (token.equals("") == true) {
                plevel = 1;
              }
              else {
                token = token + ((char)ch);
              }
            }
            else {
              // Inside quotes one character of lookahead decides. A second quote adds one literal
              // quote; anything else ends the quoted part and is pushed back to be handled as
              // normal input.
              int nch = p_main.nextCh(isr);
              if ((char)nch == '"') {
                ch = nch;
                token = token + ((char)ch);
              }
              else {
                p_main.nextCh_pushBack(nch);
                plevel = 0;
              }
            }
            continue;
          }
          // CR outside quotes ends both the field and the row. A following LF is consumed so that
          // CR LF counts as one break; any other character is pushed back.
          if ((char)ch == '\r') {
            if (plevel == 0) {
              rowList.add(token);
              token = "";
              int nch = p_main.nextCh(isr);
              if ((char)nch != '\n') {
                p_main.nextCh_pushBack(nch);
              }
              rowsList.add(rowList);
              rowList = new LinkedList();
            }
            else
            {
              // Inside quotes, CR and an immediately following LF both stay in the field text.
              token = token + ((char)ch);
              int nch = p_main.nextCh(isr);
              if ((char)nch == '\n') {
                ch = nch;
                token = token + ((char)ch);
              }
              else
              {
                p_main.nextCh_pushBack(nch);
              }
            }
            continue;
          }
          if ((char)ch == '\n') {
            if (plevel == 0) {
              rowList.add(token);
              token = "";
              rowsList.add(rowList);
              rowList = new LinkedList();
            }
            else {
              token = token + ((char)ch);
            }
            continue;
          }
          token = token + ((char)ch);
        }
        isr.close();
      }
      columnNames = new String[0];
      data        = new Object[0][0];
      // The first row becomes the column names and the rest become data. Short rows are padded
      // with empty strings, and fields beyond the header's width are dropped. Example: header
      // a,b,c and a line x,y give the row [x, y, ""].
      if (rowsList.size() > 0) {
        LinkedList headerList = (LinkedList)rowsList.get(0);
        columnNames = new String[headerList.size()];
        for (int i=0;i<headerList.size();i++) {
          columnNames[i] = (String)headerList.get(i);
        }
        data        = new Object[rowsList.size()-1][columnNames.length];
        for (int i=1;i<rowsList.size();i++) {
          LinkedList lineList = (LinkedList)rowsList.get(i);
          for (int j=0;j<columnNames.length;j++) {
            if (j < lineList.size()) {
              data[i-1][j] = lineList.get(j);
            }
            else {
              data[i-1][j] = "";
            }
          }
        }
      }
      TableModel dataModel  = new MyTableModel(data,columnNames);
      JTable1               = new JTable(dataModel);
      // With auto-resize off each column keeps its own width, and the scroll pane scrolls
      // horizontally instead of squeezing the columns.
      JTable1.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

      /**
       *  本アプリ用では単一選択のみとする
       */
      JTable1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      JScrollPane1          = new JScrollPane(JTable1);
      JScrollPane1.setOpaque(true);
      add(JScrollPane1);
      JScrollPane1.setBounds(0,48,420,216);
      JScrollPane1.getViewport().add(JTable1);
      JTable1.setBounds(0,0,417,213);
      /*
       *  マウスクリック処理の為 イベントリスナー追加
       */
      SymMouse aSymMouse = new SymMouse(this);
      // This listener routes both presses and clicks on the table to the same selection and
      // double-click handler.
      JTable1.addMouseListener(aSymMouse);
 
      /**
       *   入力イメージ用ワークディレクトリの処理...
       */
      File wfl = new File("."+File.separator+"imagewk");
      if (wfl.exists() == true) {
        if (wfl.isDirectory() == false) {
          throw new Exception("予約されたディレクトリ名と同一名のファイルが存在します。："+"."+File.separator+"imagewk");
        }
      }
      else {
        if (wfl.mkdirs() == false) {
          throw new Exception("imagewkディレクトリ作成失敗："+"."+File.separator+"imagewk");
        }
      }
      File wflg = new File("."+File.separator+"imagewk"+File.separator+pn);
      if (wflg.exists() == true) {
        if (wflg.isDirectory() == false) {
          throw new Exception("予約されたディレクトリ名と同一名のファイルが存在します。："+"."+File.separator+"imagewk"+File.separator+pn);
        }
        // Deletes only plain files directly inside the group's work directory. Row pages and form
        // HTML from an earlier run are cleared, while subdirectories such as MfCmPage stay, so the
        // MfCmPage download for this group is skipped later. A file that cannot be deleted is
        // reported in a modal dialog and the loop continues.
        File[] ftbl = wflg.listFiles();
        for (int i=0;i<ftbl.length;i++) {
          if (ftbl[i].isFile() == true) {
            String fname = ftbl[i].getPath();
            if (ftbl[i].delete() == false) {
              ErrorDialog ed = new ErrorDialog(this,null,true);
              ed.error_text.setText("不要なファイルが削除できません:"+fname);
              ed.setVisible(true);
            }
          }
        }
      }
      else {
        /**
         *   グループディレクトリは最初に画面イメージが選択された時に
         *    作成する
         */
      }
      return(0);
    }

  /**
   * Forwards presses and clicks that come from this dialog's table and ignores other sources.
   */
  class SymMouse extends java.awt.event.MouseAdapter {
    ShowContentDialog adaptee;
    
    SymMouse(ShowContentDialog __adaptee) {
      adaptee = __adaptee;
    }
    public void mouseClicked(java.awt.event.MouseEvent event) {
      Object o = event.getSource();
      if (o == adaptee.JTable1)
        adaptee.JTable1_mouseClicked(event);
    }
    /**
     * A press also runs the click handler. The selected row therefore enables the image button on
     * the press, and the second press of a double-click already arrives with a click count of 2.
     */
    public void mousePressed(java.awt.event.MouseEvent event) {
      Object o = event.getSource();
      if (o == adaptee.JTable1)
        adaptee.JTable1_mousePressed(event);
    }
  }

  void JTable1_mouseClicked(java.awt.event.MouseEvent event) {
    JTable1_mouseClicked_Interaction1(event);
  }

  /**
   * Enables the image button once a row is selected and opens the input image on a double-click.
   * The press and the click of one double-click both arrive here with a count of 2. A second
   * count-2 event on the same row within 2000 ms of the recorded time is dropped, and the record
   * is cleared. Example: a press at 5000 ms opens row 3 and records it; the click at 5100 ms on
   * row 3 comes 100 ms later and returns.
   */
  void JTable1_mouseClicked_Interaction1(java.awt.event.MouseEvent event) {
    try {
      int dtidx  = JTable1.getSelectedRow();
      if (dtidx >= 0) {
        inputImageButton.setEnabled(true);
      }
      if (event.getClickCount() == 2) {
        /**
         *  同じ行のダブルクリックが短時間に重複して通知された場合の
         *   対処
         */
        if (dtidx != lastSelectedRow) {
          lastTime = 0;
          lastSelectedRow = -1;
        }
        else {
          long clickTime = event.getWhen();
          if ((clickTime - lastTime) < 2000) {
            /**
             *   ダブルクリックの再度の判定とする
             */
            ;
            lastTime = 0;
            lastSelectedRow = -1;
            return;
          }
          else {
            /**
             *   普通に判定する
             */
            ;
            // An event more than 2000 ms later on the same row counts as a new double-click.
            lastTime = 0;
          }
        }
        lastTime = event.getWhen();
        lastSelectedRow = dtidx;
        inputImageButton_ActionPerformed_Interaction1();
      }
    }
    catch (Exception e) {
    }
  }

  void JTable1_mousePressed(java.awt.event.MouseEvent event) {
    JTable1_mouseClicked_Interaction1(event);
  }

  /**
   * Only enables the image button when a row is selected; it never opens the image.
   */
  void JTable1_mousePressed_Interaction1(java.awt.event.MouseEvent event) {
    try {
      int dtidx  = JTable1.getSelectedRow();
      if (dtidx >= 0) {
        inputImageButton.setEnabled(true);
      }
    }
    catch (Exception e) {
    }
  }

  /**
   * Relays resizes of this dialog to the layout handler.
   */
  class SymComponent extends java.awt.event.ComponentAdapter {
    ShowContentDialog adaptee;
    SymComponent(ShowContentDialog __adaptee) {
      adaptee = __adaptee;
    }
    public void componentResized(java.awt.event.ComponentEvent event) {
      Object o = event.getSource();
      if (o == adaptee)
        adaptee.ShowContentDialog_ComponentResized(event);
    }
  }

  void ShowContentDialog_ComponentResized(java.awt.event.ComponentEvent event) {
    ShowContentDialog_ComponentResized_Interaction1(event);
  }

  /**
   * Computes the content rectangle inside the insets. It stretches the scroll pane to fill that
   * area below a 50-pixel header and above a 32-pixel button strip, then places the three bottom
   * controls around half the content width. Example: content 474x307 at (4,23) gives a 474x225
   * pane at y 73, and x positions 102, 227 and 282 at y 302 for the image button, message and
   * close button.
   */
  void ShowContentDialog_ComponentResized_Interaction1(java.awt.event.ComponentEvent event) {
    try {
      Insets wins = getInsets();
      Rectangle wir = new Rectangle(wins.left,wins.top,
                           getBounds().width-(wins.left+wins.right),
                           getBounds().height-(wins.top+wins.bottom));
      /*
       *  テーブルをウィンドウサイズに合わせる
       */
      if (JScrollPane1 != null) {
        JScrollPane1.setBounds(
            wir.x,
            wir.y + 50,
            wir.width,
            wir.height - 50 - 32);
        JScrollPane1.validate();
      }
      inputImageButton.setLocation(wir.width/2 - 135,wir.y + (wir.height-28));
      message.setLocation(wir.width/2 - 10,wir.y + (wir.height-28));
      closeButton.setLocation(wir.width/2 + 45,wir.y + (wir.height-28));
    }
    catch (Exception e) {
    }
  }

  /**
   * Dispatches by comparing the event source with this dialog's two buttons.
   */
  class SymAction implements java.awt.event.ActionListener {
    public void actionPerformed(java.awt.event.ActionEvent event) {
      Object o = event.getSource();
      if (o == inputImageButton) 
        inputImageButton_ActionPerformed(event);
      else if (o == closeButton) 
        closeButton_ActionPerformed(event);
    }
  }

  void closeButton_ActionPerformed(java.awt.event.ActionEvent event) {
    closeButton_ActionPerformed_Interaction1();
  }

  /**
   * Hides the dialog without disposing it; any exception from hiding is swallowed.
   */
  void closeButton_ActionPerformed_Interaction1() {
    try {
      setVisible(false);
    }
    catch (Exception e) {
    }
  }

  void inputImageButton_ActionPerformed(java.awt.event.ActionEvent event) {
    inputImageButton_ActionPerformed_Interaction1();
  }

  void inputImageButton_ActionPerformed_Interaction1() {
    try {
      int dtidx  = JTable1.getSelectedRow();
      if (dtidx < 0) {
        return;
      }
      /**
       *   入力イメージ用ワークディレクトリの処理...
       *    予め、グループ単位に存在検査などする
       */
      String gpn = c_main.getPathName(c_groupName);

      // Each group gets its own ./imagewk/<path> directory; a plain file in its place aborts with
      // an exception.
      File wfl = new File("."+File.separator+"imagewk"+File.separator+gpn);
      if (wfl.exists() == true) {
        if (wfl.isDirectory() == false) {
          throw new Exception("予約されたディレクトリ名と同一名のファイルが存在します。："+"."+File.separator+"imagewk"+File.separator+gpn);
        }
      }
      else {
        if (wfl.mkdirs() == false) {
          throw new Exception("グループディレクトリ作成失敗："+"."+File.separator+"imagewk"+File.separator+gpn);
        }
        else {
          // MfCmPage and its download files are fetched only when the group directory is first
          // created. Once the directory exists, this whole block is skipped. On login failure,
          // cancel or a file that can't be had, both directories are removed so the next attempt
          // downloads again.
          File wcmpgfl = new File("."+File.separator+"imagewk"+File.separator+gpn+File.separator+"MfCmPage");
          if (wcmpgfl.mkdirs() == false) {
            throw new Exception("MfCmPageディレクトリ作成失敗："+"."+File.separator+"imagewk"+File.separator+gpn+File.separator+"MfCmPage");
          }
          /**
           *  該当ランタイムライブラリのダウンロード
           */
          Rectool_conf rtc = new Rectool_conf();
          // A null list skips the download entirely and leaves the new MfCmPage directory empty.
          String[] files = rtc.getMfCmPageDownloadFiles();
          if (files != null) {
            message.setText("受信中");
            // The password comes from the configured user first. If that is empty, the password
            // remembered from an earlier login is used, and only when both are empty does a modal
            // prompt ask for it.
            String pswd = c_ConfUser.password;
            if (pswd.equals("") == true) {
              if (cmem_ConfUser.password.equals("") == true) {
                PasswordDialog pd = new PasswordDialog(this,null,true);
                pd.pswd.setText("");
                pd.setVisible(true);
                if (pd.ok_ret == false) {
                  message.setText("");
                  wcmpgfl.delete();
                  wfl.delete();
                  return;
                }
                pswd = pd.pswd.getText();
                // The prompt's field is cleared once the password has been read.
                pd.pswd.setText("");
              }
              else {
                pswd = cmem_ConfUser.password;
              }
            }

            // Host, port and zone for the connection come from the configured user.
            FnsRunner run = new FnsRunner(c_ConfUser.host,c_ConfUser.port,
              c_ConfUser.zone);
            int ret = run.login(c_ConfUser.groupName,c_ConfUser.userName,pswd);
            if (ret != 0) {
              fns_errmes("ログイン出来ません。",run);
              message.setText("");
              wcmpgfl.delete();
              wfl.delete();
              return;
            }
            // After a successful login the password is kept, so later downloads here reuse it
            // without a prompt.
            cmem_ConfUser.password = pswd;
            // Login uses the configured user's group, while the requests that follow run in the
            // group shown in this dialog.
            run.setEnterGroupName(c_groupName);
            for (int fi=0;fi<files.length;fi++) {
              Response res = run.CmPage(files[fi]);
              if (res == null) {
                fns_errmes("MfCmPage/"+files[fi]+"の取出しで異常発生：",run);
                run.logout();
                message.setText("");
                // Only files 0 to fi-1 were written, so only those are deleted before the
                // directories.
                for (int di=0;di<fi;di++) {
                  new File(wcmpgfl,files[di]).delete();
                }
                wcmpgfl.delete();
                wcmpgfl.getParentFile().delete();
                return;
              }
              // The response bytes are decoded and written back out with the platform default
              // charset.
              byte[] wret = res.content();
              wfl = new File("."+File.separator+"imagewk"+File.separator+gpn+File.separator+"MfCmPage"+File.separator+files[fi]);
              BufferedWriter bw = 
                new BufferedWriter(new OutputStreamWriter(new FileOutputStream(wfl)));
              bw.write(new String(wret));
              bw.close();
            }

            ret = run.logout();
            if (ret != 0) {
              fns_errmes("ログアウトで異常発生",run);
            }
            message.setText("");
          }
        }
      }
      String formidname = c_main.getFileName(c_formid);
      // The form is fetched once per dialog with the same password order and remembered password.
      // A failure here leaves the group directories in place.
      if (c_noform == true) {
        message.setText("受信中");
        String pswd = c_ConfUser.password;
        if (pswd.equals("") == true) {
          if (cmem_ConfUser.password.equals("") == true) {
            PasswordDialog pd = new PasswordDialog(this,null,true);
            pd.pswd.setText("");
            pd.setVisible(true);
            if (pd.ok_ret == false) {
              message.setText("");
              return;
            }
            pswd = pd.pswd.getText();
            pd.pswd.setText("");
          }
          else {
            pswd = cmem_ConfUser.password;
          }
        }

        FnsRunner run = new FnsRunner(c_ConfUser.host,c_ConfUser.port,
          c_ConfUser.zone);
        int ret = run.login(c_ConfUser.groupName,c_ConfUser.userName,pswd);
        if (ret != 0) {
          fns_errmes("ログイン出来ません。",run);
          message.setText("");
          return;
        }
        cmem_ConfUser.password = pswd;

        run.setEnterGroupName(c_groupName);
        // Requests the form with its id and the "RW" mode string. A null response counts as
        // failure, and the last response text is shown.
        Response res = run.FormPool(c_formid,"RW");
        if (res == null) {
          fns_errmes("電子フォームの取出しで異常発生：",run);
          run.logout();
          message.setText("");
          return;
        }
        byte[] wret = res.content();
        ret = run.logout();
        if (ret != 0) {
          fns_errmes("ログアウトで異常発生",run);
        }
        wfl = new File("."+File.separator+"imagewk"+File.separator+gpn+File.separator+"form_"+formidname+".html");
        BufferedWriter bw = 
          new BufferedWriter(new OutputStreamWriter(new FileOutputStream(wfl)));
        bw.write(new String(wret));
        bw.close();
        // Set only after the file has been written, so a failed download is tried again for the
        // next row.
        c_noform = false;
        message.setText("");
      }
      // File names count rows from 1. Table row 0 becomes dt1_main.html and dt1_sub.html, and
      // opening the same row again overwrites them.
      int fileNumber = dtidx + 1;
      wfl = new File("."+File.separator+"imagewk"+File.separator+gpn+File.separator+"dt"+fileNumber+"_main.html");
      PrintWriter out = new PrintWriter(
         new BufferedWriter(
            new OutputStreamWriter(new FileOutputStream(wfl))));
      // The first page builds its frameset from an onLoad script with document.write; later pages
      // contain the frameset markup directly. Both name the frames hd for the row page and fn for
      // the form.
      if (c_firstShowImage == true) {
         c_firstShowImage = false;
         out.println("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 3.2//EN\">");
         out.println("<HTML>");
         out.println("<HEAD>");
         out.println("<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html;CHARSET=x-sjis\">");
         out.println("<TITLE>" + "line:" + (dtidx + 1) + " data"+"</TITLE>");
         out.println("<SCRIPT LANGUAGE=\"JavaScript\">");
         out.println("<!--");
         out.println("function loadinit()");
         out.println("{");
         out.println("document.open();");
         out.println("document.writeln(\"<!DOCTYPE HTML PUBLIC \\\"-//W3C//DTD HTML 3.2//EN\\\">\");");
         out.println("document.writeln(\"<HTML>\");");
         out.println("document.writeln(\"<HEAD>\");");
         out.println("document.writeln(\"<META HTTP-EQUIV=\\\"Content-Type\\\" CONTENT=\\\"text/html;CHARSET=x-sjis\\\">\");");
         out.println("document.writeln(\"<TITLE>line:1 data</TITLE>\");");
         out.println("document.writeln(\"<frameset rows='28,*'>\");");
         out.println("document.writeln(\"<frame name='hd' src='dt"+fileNumber+"_sub.html"+"'>\");");
         out.println("document.writeln(\"<frame name='fn' src='form_"+formidname+".html'>\");");
         out.println("document.writeln(\"</frameset>\");");
         out.println("document.writeln(\"</HEAD>\");");
         out.println("document.writeln(\"<BODY>\");");
         out.println("document.writeln(\"</BODY>\");");
         out.println("document.writeln(\"</HTML>\");");
         out.println("document.close();");
         out.println("}");
         out.println("//-->");
         out.println("</SCRIPT>");
         out.println("</HEAD>");
         out.println("<BODY onLoad=\"loadinit();\">");
         out.println("</BODY>");
         out.println("</HTML>");
         out.close();
      }
      else {
         out.println("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 3.2//EN\">");
         out.println("<HTML>");
         out.println("<HEAD>");
         out.println("<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html;CHARSET=x-sjis\">");
         out.println("<TITLE>" + "line:" + (dtidx + 1) + " data"+"</TITLE>");
         out.println("<frameset rows='28,*'>");
         out.println("<frame name='hd' src='dt"+fileNumber+"_sub.html"+"'>");
         out.println("<frame name='fn' src='form_"+formidname+".html'>");
         out.println("</frameset>");
         out.println("</HEAD>");
         out.println("<BODY>");
         out.println("</BODY>");
         out.println("</HTML>");
         out.close();
      }
      // The row page carries the script that fills the form frame with this row's values.
      wfl = new File("."+File.separator+"imagewk"+File.separator+gpn+File.separator+"dt"+fileNumber+"_sub.html");
      out = new PrintWriter(
         new BufferedWriter(
            new OutputStreamWriter(new FileOutputStream(wfl))));
      out.println("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 3.2//EN\">");
      out.println("<HTML>");
      out.println("<HEAD>");
      out.println("<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html;CHARSET=x-sjis\">");
      out.println("<TITLE>" + "line:" + (dtidx + 1) + " cntnt"+"</TITLE>");
      out.println("<SCRIPT LANGUAGE=\"JavaScript\">");
      out.println("<!--");
      // Generated iniclear empties text fields, resets single selects to the first option,
      // unselects every option of multiple selects and unchecks radio buttons and checkboxes. Only
      // the values set afterwards then remain.
      out.println("function iniclear(formname)");
      out.println("{");
      out.println("for (i=0;i < top.frames[\"fn\"].document.forms[formname].elements.length; i += 1) {");
      out.println("    var type = top.frames[\"fn\"].document.forms[formname].elements[i].type;");
      out.println("    if ((type == \"text\")||(type == \"textarea\")) {");
      out.println("        top.frames[\"fn\"].document.forms[formname].elements[i].value = \"\";");
      out.println("    }");
      out.println("    else if (type == \"select-one\") {");
      out.println("        top.frames[\"fn\"].document.forms[formname].elements[i].selectedIndex = 0;");
      out.println("    }");
      out.println("    else if (type == \"select-multiple\") {");
      out.println("        for (j=0; j < top.frames[\"fn\"].document.forms[formname].elements[i].options.length ; j += 1) {");
      out.println("            top.frames[\"fn\"].document.forms[formname].elements[i].options[j].selected = false;");
      out.println("        }");
      out.println("    }");
      out.println("    else if ((type == \"radio\")||(type == \"checkbox\")) {");
      out.println("        top.frames[\"fn\"].document.forms[formname].elements[i].checked = false;");
      out.println("    }");
      out.println("}");
      out.println("}");
      // Generated setvalue looks the field up by name and returns if it is absent. Text fields
      // take the value. Select lists choose the first option whose value matches, or whose text
      // matches when the option value is empty. Radio buttons and checkboxes are checked only when
      // both name and value match.
      out.println("function setvalue(formname,fldname,value)");
      out.println("{");
      out.println("    if (top.frames[\"fn\"].document.forms[formname].elements[fldname] == null) {");
      out.println("        return;");
      out.println("    }");
      out.println("    var type = top.frames[\"fn\"].document.forms[formname].elements[fldname].type;");
      out.println("    var element = top.frames[\"fn\"].document.forms[formname].elements[fldname];");
      out.println("    if ((type == \"text\")||(type == \"textarea\")) {");
      out.println("        element.value = value;");
      out.println("        return;");
      out.println("    }");
      out.println("    else if (type == \"select-one\") {");
      out.println("        for (i=0; i < element.options.length; i += 1) {");
      out.println("            if ((element.options[i].value == null)||(element.options[i].value == \"\")) {");
      out.println("                if (element.options[i].text == value) {");
      out.println("                    element.selectedIndex = i;");
      out.println("                    return;");
      out.println("                }");
      out.println("            }");
      out.println("            else {");
      out.println("                if (element.options[i].value == value) {");
      out.println("                    element.selectedIndex = i;");
      out.println("                    return;");
      out.println("                }");
      out.println("            }");
      out.println("        }");
      out.println("        return;");
      out.println("    }");
      out.println("    else if (type == \"select-multiple\") {");
      out.println("        for (i=0; i < element.options.length; i += 1) {");
      out.println("            if ((element.options[i].value == null)||(element.options[i].value == \"\")) {");
      out.println("                if (element.options[i].text == value) {");
      out.println("                    element.options[i].selected = true;");
      out.println("                    return;");
      out.println("                }");
      out.println("            }");
      out.println("            else {");
      out.println("                if (element.options[i].value == value) {");
      out.println("                    element.options[i].selected = true;");
      out.println("                    return;");
      out.println("                }");
      out.println("            }");
      out.println("        }");
      out.println("        return;");
      out.println("    }");
      out.println("    /* (type == \"radio\")||(type == \"checkbox\")||otherwise */");
      out.println("    for (i=0;i < top.frames[\"fn\"].document.forms[formname].elements.length; i += 1) {");
      out.println("        var itype = top.frames[\"fn\"].document.forms[formname].elements[i].type;");
      out.println("        if ((itype == \"checkbox\")||(itype == \"radio\")) {");
      out.println("            if (top.frames[\"fn\"].document.forms[formname].elements[i].name == null) {");
      out.println("                continue;");
      out.println("            }");
      out.println("            if (top.frames[\"fn\"].document.forms[formname].elements[i].name == fldname) {");
      out.println("                if (top.frames[\"fn\"].document.forms[formname].elements[i].value == null) {");
      out.println("                    continue;");
      out.println("                }");
      out.println("                if (top.frames[\"fn\"].document.forms[formname].elements[i].value == value) {");
      out.println("                    top.frames[\"fn\"].document.forms[formname].elements[i].checked = true;");
      out.println("                    return;");
      out.println("                }");
      out.println("            }");
      out.println("        }");
      out.println("    }");
      out.println("    return;");
      out.println("}");
      // Generated loadinit polls every 100 ms until the form frame has a document and a form. It
      // then uses the form named f if present, otherwise the first form.
      out.println("function loadinit()");
      out.println("{");
      out.println("if (top.frames[\"fn\"].document == null) {");
      out.println("    setTimeout(\"loadinit()\",100);");
      out.println("    return;");
      out.println("}");
      out.println("if (top.frames[\"fn\"].document.forms[0] == null) {");
      out.println("    setTimeout(\"loadinit()\",100);");
      out.println("    return;");
      out.println("}");
      out.println("var formname = 0;");
      out.println("if (top.frames[\"fn\"].document.forms[\"f\"] != null) {");
      out.println("    formname = \"f\";");
      out.println("}");
      out.println("iniclear(formname);");
      // Emits one setvalue call per column, with the header as the field name and the selected
      // row's cell as the value, both escaped for a double-quoted script string. Example: column
      // name1 with cell A"B produces setvalue(formname,"name1","A\"B");
      for (int i=0;i<columnNames.length;i++) {
        out.println("setvalue(formname,\""+javaScriptEscape(columnNames[i])+"\",\""+javaScriptEscape((String)data[dtidx][i])+"\");");
      }
      out.println("}");
      out.println("//-->");
      out.println("</SCRIPT>");
      out.println("</HEAD>");
      out.println("<BODY topmargin=\"4\" onLoad=\"loadinit()\">");
      // The visible text of the row frame names the form id and the 1-based row.
      out.println("formid："+c_formid+"の第"+(dtidx + 1)+"行目の入力イメージです。");
      out.println("</BODY>");
      out.println("</HTML>");
      out.close();
      // The launch opens the main page, which pulls in both frames.
      wfl = new File("."+File.separator+"imagewk"+File.separator+gpn+File.separator+"dt"+fileNumber+"_main.html");
      String osname = System.getProperty("os.name");
      // Upper-casing lets the WIN, 95, 98 and ME tests ignore the case of os.name.
      osname = osname.toUpperCase(); 
      String cmd = "";
      String line = "";
      if (osname.startsWith("WIN") == true) {
        // Windows 95, 98 and Me are launched through start.exe with the absolute path.
        // Backslashes in that path are doubled.
        if ((osname.indexOf("95") >= 0) || (osname.indexOf("98") >= 0) || (osname.indexOf("ME") >= 0)) {
          String fpath = wfl.getAbsolutePath();
          StringBuffer tuneFPath = new StringBuffer();
          for (int i=0;i<fpath.length();i++) {
            char ch = fpath.charAt(i);
            if (ch == '\\') {
              tuneFPath.append('\\');
            }
            tuneFPath.append(ch);
          }
          // Passes the program and the quoted path to execCmd as separate array elements, with an
          // empty input line.
          String[] cmds = new String[2];
          cmds[0] =  "c:\\windows\\command\\start.exe";
          /*         start → start.exe 形式、ファイルパスでは \\ 形式とする */
          cmds[1] =  "\""+tuneFPath.toString()+"\"";
          line = "";
          c_main.execCmd(cmds,line);
          return;
        }
        else {
          // The NT line (NT, 2000, XP and later) feeds cmd a relative path followed by exit, as
          // input lines ending in CR LF. Any non-Windows OS gets a message and nothing is opened.
          cmd =  "cmd ";
          // Relative to the working directory, which is also where ./imagewk was created. Example:
          // group path g and row 0 give the quoted .\imagewk\g\dt1_main.html line, then exit.
          line = "\".\\imagewk\\"+gpn+"\\"+"dt"+fileNumber+"_main.html"+"\"\r\n";
          line +=
                 "exit\r\n";
        }
      }
      else {
        ErrorDialog ed = new ErrorDialog(this,null,true);
        ed.error_text.setText("すいません。\n御使用のOSではこの機能は未対応です。");
        ed.setVisible(true);
        return;
      }
      c_main.execCmd(cmd,line);
    }
    catch (Exception e) {
      ErrorDialog ed = new ErrorDialog(this,null,true);
      ed.error_text.setText(""+e);
      ed.setVisible(true);
      message.setText("");
    }
  }

  /**
   * Shows the given text, followed by the body of the runner's last response decoded with the
   * default charset, in a modal error dialog. Callers use it after a failed login, download or
   * logout, before they clean up.
   */
  void fns_errmes(String message,FnsRunner run)
  { 
    Response res = run.getLastResponse();
    byte[] ret = res.content();
    ErrorDialog ed = new ErrorDialog(this,null,true);
    ed.error_text.setText(message+"\n"+new String(ret));
    ed.setVisible(true);
  }

  /**
   * Escapes a value for a double-quoted JavaScript string inside the generated script block.
   * Quotes and backslashes get a backslash, and CR and LF become \r and \n. Every < is followed by
   * "+" so that a value such as </SCRIPT> cannot close the script block. Example: a"<b becomes
   * a\"<"+"b. A value containing none of these five characters is returned unchanged.
   */
  String javaScriptEscape(String item)
  {
    /*-- as belows
       \" , \\ , \ r , \ n ,  < →  <"+"
    */
    if ((item.indexOf('"') >= 0) ||
        (item.indexOf('\\') >= 0) ||
        (item.indexOf('<') >= 0) ||
        (item.indexOf('\r') >= 0) ||
        (item.indexOf('\n') >= 0)) {
      StringBuffer newitem = new StringBuffer();
      for (int i=0;i<item.length();i++) {
        char ch = item.charAt(i);
        if (ch == '"') {
          newitem.append('\\');
          newitem.append(ch);
        }
        else if (ch == '\\') {
          newitem.append('\\');
          newitem.append('\\');
        }
        else if (ch == '<') {
          newitem.append(ch);
          newitem.append('"');
          newitem.append('+');
          newitem.append('"');
        }
        else if (ch == '\r') {
          newitem.append('\\');
          newitem.append('r');
        }
        else if (ch == '\n') {
          newitem.append('\\');
          newitem.append('n');
        }
        else {
          newitem.append(ch);
        }
      }
      return(newitem.toString());
    }
    return(item);
  }
}
