import java.io.File;
import java.io.FileInputStream;
import java.util.Vector;

import jp.co.CalriTix.fns.agent.FnsRunner;
import jp.co.CalriTix.fns.agent.Response;

public class DemoPkg {
    public static void main(String args[]) {
	// The package name defaults to "fns"; the first command-line argument replaces it.
	String pkg = "fns";
	if (args.length > 0)
	    pkg = args[0];
	System.out.println("\n---------- start -----------");
	FnsRunner f = new FnsRunner("127.0.0.1", 443, pkg);//local test
	try {
	    //start u1
	    String target   = "_ALLOTHERSIDE"; // 送信先
	    String title    = "title of message-u1-string"; // 送信メッセージのタイトル
	    String mesage   = "message-u1-string. hello."; // 送信メッセージの本文
	    String mimetype = "text/plain"; // 送信メッセージの文書のMIME-TYPE
	    String keysearch = "t10"; // 送信相手の検索キーワード
	    String touser   = "un"; // 送信相手のFNSユーザ名
	    String pw       = "un"; // 送信相手のFNSユーザのパスワード
	    
	    if (f.login(keysearch, "u1", "u1") != 0) {
		errmes("u1-login()", f);
		return;
	    }
	    // sending text message which contents asci string type
	    if (f.transfer_text(target, title, mesage, mimetype, null) != 0){
		errmes("u1-transfer_text()", f);
		return;
	    }
	    // sending file content as binary
	    String mesagefname = "meesage-u1-file.htm"; // 送信ファイル
	    String mimetype2 = ".htm"; //mesagefileのMIME-TYPE (拡張子)
	    String title2    = "title of meesage-u1-file"; // 送信ファイルのタイトル
	    File mesagefile = new File(mesagefname);
	    FileInputStream in = new FileInputStream(mesagefile);
	    // The buffer is sized from the file's length in bytes and passed to a single read call.
	    byte message[] = new byte[(int)mesagefile.length()];
	    in.read(message);
	    in.close();
	    if (f.transfer_file(target, title2, message, mimetype2, null) != 0){
		errmes("u1-transfer_file()", f);
		return;
	    }
	    // u1 must log out before un logs in, because both sessions share the same runner.
	    if (f.logout() != 0){
		errmes("u1-logout()", f);
		return;
	    }
	    //---- retrieve data un ---------
	    //login un.
	    if (f.login(keysearch, touser, pw) != 0) {
		errmes("un-login()", f);
		return;
	    }
	    System.out.println("---------- un received next data. ------------");
	    Vector vec = new Vector();
	    // The first query passes null; each later query passes the previous dataid, so the loop
	    // walks forward until a query returns a null dataid.
	    String lastdataid = null;
	    int count = 1;
	    while (true) {
		FnsRunner.ResActQue_query res = f.actQue_query(lastdataid,null);
		if (res == null){
		    errmes("un-actQue_query() No"+count, f);
		    return;
		}
		if (res.dataid == null)
		    break; // no more data
		// get Data
		Response rsp = f.actQue_getData(res.dataid);
		if (rsp == null){
		    errmes("un-actQue_getData() No"+count, f);
		    return;
		}
		//print all Data
		System.out.println("--------- No"+count+". data-content:");
		byte bytes[] = rsp.content();
		System.out.write(bytes,0,bytes.length);
		System.out.println("\n--------- No"+count+". content end ------------");
		// Only HTML content is republished, using the same bytes that were just printed.
		if(rsp.mime().startsWith("text/html")){//if   mime  is html
		    String upload_page_title = "auto_upload_page.html"; //upload するページのタイトル
		    boolean melt_when_zip = false;//ZIPファイルの展開指定のon/off
		    // publishing page,type R indicate Readable
		    if (f.mtPage_upload('R',upload_page_title, bytes, ".htm", melt_when_zip)!= 0){
			errmes("un-mtPage_upload()", f);
			return;
		    }
		}
		lastdataid = res.dataid;
		// Ids are collected so they can all be deleted after the loop; three received items give a
		// three-element array.
		vec.addElement(lastdataid);
		count++;
	    }
	    //delete message
	    String[] dataids = new String[vec.size()];
	    for (int i=0; i<vec.size(); i++){
		dataids[i] = (String)vec.elementAt(i);
	    }
	    // If the queue was empty, an empty array is passed here.
	    if (f.actQue_delete(dataids) != 0){
		errmes("un-actQue_delete()", f);
		return;
	    }
	    //logout
	    if (f.logout() != 0){
		errmes("un-logout()", f);
		return;
	    }
	} catch (Exception e) {
	    // An exception, such as a missing message file, is printed, and "end" is still shown.
	    System.out.println("exception:"+e+"\n");
	}
	System.out.println("---------- end -----------");
    }



    /**
     * errmes prints the label, then the content of the runner's last response; the caller returns
     * afterwards.
     */
    static void errmes(String arg, FnsRunner f){
	//流れ以外エラー
	System.out.println("\n**** error("+arg+")*****");
	Response rsp = f.getLastResponse();
	byte bytes[] = rsp.content();
	System.out.write(bytes,0,bytes.length);
    }

}
