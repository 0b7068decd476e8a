/*
 * Wraps a set of HTTP calls to servlet paths of the form "/<zone>/servlet/<name>", sending each
 * request through a CoreRunner and turning the reply into a 0/-1 code, a Response or null, or a
 * parsed query object. The zone, the entrance group name and the notconv flag are held in fields
 * and read by every request builder, so the zone (constructor or setServer) and the group
 * (setEnterGroupName or a login with a group) should be in place before other calls. Each request
 * method that gets a Response back stores it in csvres before checking it, so getLastResponse
 * shows the server's reply even when the method returned null or -1. Text requests are URL-encoded
 * name=value strings, while the file and upload methods assemble multipart/form-data bodies byte
 * by byte with a random boundary.
 */
package jp.co.CalriTix.fns.agent;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Random;

/**
 * FnsRunner クラス
 */
public class FnsRunner {

	/* バージョン */
	final String VERSION = "1.5.0b";
	/**
	 * version() joins MYNAME and VERSION with a comma, giving "FnsRunner,1.5.0b".
	 */
	final String MYNAME = "FnsRunner";

	/*
    バージョンの取得。
    戻り値   　　　　  ：バージョン文字列。
	 */
	public String version(){
		return MYNAME + "," + VERSION;
	}

	/* サーバーアクセス用オーナークラス */
	CoreRunner crunner;

	/* ゾーン名 */
	private String czone;

	/* グループ名 */
	private String cgrpName;

	/* 文字コード変換デフォルト設定 */
	boolean cnotconv = true;

	/* 結果保持用 */
	private Response csvres = null;



	/**
	 * コンストラクタ
	 */
	public FnsRunner(){
		// Zone and group name start empty here, so the zone must be set with setServer and the
		// group with setEnterGroupName or login before requests build usable paths and grpname
		// values.
		crunner = new CoreRunner();
		czone = "";
		cgrpName = "";
		cnotconv = true;
		csvres = null;
	}

	/**
	 *
	 * コンストラクタ
	 *
	 * FnsRunnerの内部で保持するサーバーアクセス用のCoreRunnerを生成する。
	 *
	 * @param  server       サーバーアドレス文字列(IPアドレスまたはFQDN)。
	 * @param  port         ポート。
	 * @param  zone         ゾーン名。
	 *
	 */
	public FnsRunner(String server, int port, String zone) {
		// The CoreRunner is built before the zone is checked, so a null zone throws only after the
		// runner exists, and the new object is then unreachable.
		crunner = new CoreRunner(server, port);
		if( zone == null ){
			throw new IllegalArgumentException("param:zone cannot be null");
		}
		czone = zone;
		cgrpName = "";
		cnotconv = true;
		csvres = null;
	}

	/**
	 *
	 * FnsRunnerがサーバーアクセス時使用するCoreRunnerの取得。
	 *
	 * @return 使用しているCoreRunnerを返す。
	 */
	public CoreRunner getCoreRunner(){
		// The live instance is returned, not a copy, so settings changed on it (server, SSL,
		// debug) apply to this FnsRunner's later requests too.
		return( crunner );
	}

	/**
	 *
	 * FnsRunnerが使用するCoreRunnerの設定。
	 *
	 * @param  crNew           設定するCoreRunner。
	 * @return 以前設定されていたCoreRunnerを返す。
	 */
	public CoreRunner setCoreRunner(CoreRunner crNew){
		// Only the transport is swapped; czone, cgrpName, cnotconv and csvres keep their values
		// and are used with the new runner.
		CoreRunner crBak = crunner;
		crunner = crNew;
		return( crBak );
	}

	/**
	 *
	 * HTTPS接続のスキップ。
	 *
	 * @return なし。
	 */
	public void notSSL(){
		// Pure delegation; the setting lives in the current CoreRunner and is lost if
		// setCoreRunner later replaces it.
		crunner.notSSL();
	}

	/**
	 *
	 * HTTPS接続の有効化
	 *
	 * @return なし。
	 */
	public void setSSL(){
		crunner.setSSL();
	}

	/**
	 * デバグ出力の設定。
	 * @param level      デバグ指定レベル
	 * @return なし。
	 */
	public void setDebug(int level){
		// The level is interpreted by CoreRunner; nothing here checks its range.
		crunner.setDebug(level);
	}

	/**
	 * 文字コード変換をしない設定(要求に notconv=y を付加する)。
	 * @return なし。
	 */
	public void setNotConv(){
		// The constructors already set cnotconv to true, so notconv=y is sent by default. Only
		// UsPage, KnPage, UcPage, actQue_getData and actJnl_getData read this flag.
		cnotconv = true;
	}

	/**
	 * 文字コード変換をする設定(要求に notconv=y を付加しない)。
	 * @return なし。
	 */
	public void clearNotConv(){
		cnotconv = false;
	}

	/**
	 *
	 * サーバーアドレスの設定。
	 *
	 * この関数はサーバーアドレスの設定のみを行う。
	 * サーバーアクセスは行わない。
	 *
	 * @param  server       サーバーアドレス文字列(IPアドレスまたはFQDN)。
	 * @param  port         ポート。
	 * @param  zone         ゾーン名。
	 *
	 */
	public void setServer(String server, int port, String zone) {
		if( zone == null ){
			throw new IllegalArgumentException("param:zone cannot be null");
		}
		// The zone is checked before the address is passed on, so a null zone leaves both the
		// server and the zone unchanged.
		crunner.setServer(server, port);
		czone = zone;
	}

	/**
	 *
	 * FnsRunnerがアクセスするデフォルトの入口グループ名を設定する。
	 *
	 * @param  grpName        グループ名。
	 *
	 */
	public void setEnterGroupName(String grpName){
		if( grpName == null ){
			throw new IllegalArgumentException("param:grpName cannot be null");
		}
		// Whitespace-only names are rejected, but an accepted name is stored untrimmed, so " G1 "
		// keeps its spaces and is later encoded as "+G1+".
		if( grpName.trim().equals("") ){
			throw new IllegalArgumentException("param:grpName cannot be null string");
		}
		cgrpName = grpName;
	}

	/**
	 *
	 * エントランスグループ名を取得する。
	 *
	 * @return 現在設定されている入口グループ名を参照する。
	 *
	 */
	public String getEnterGroupName(){
		return( cgrpName );
	}

	/**
	 *
	 * FnsRunnerの処理結果を取得。
	 *
	 * @return Responseオブジェクトのインスタンスを参照する。
	 *
	 */
	public Response getLastResponse() {
		return csvres;
	}

	/**
	 * ログイン処理。
	 *
	 * @param  grpName        入口グループ名設定。nullまたは空文字列を設定した場合は、事前設定グループを入口グループとする。
	 * @param  usrname        ユーザIDの指定。
	 * @param  pswd           パスワード。
	 *
	 * @return 結果：0=正常, 0以外=エラー。
	 */
	public int login(String grpName, String usrname, String pswd) throws Exception{

		/* グループ名入力チェック */
		if( grpName == null || grpName.trim().equals("") ){
			// When no group is passed, the one set earlier must already exist. When a group is
			// passed, it is stored below and becomes the default for every later call, even
			// if the login then fails.
			if( cgrpName.equals("") ){
				throw new Exception("An entrance group name hasn't been set up yet.Set it up with the \"setEnterGroupName()\" function or enterGrpName parameter. ");
			}else{
				grpName = cgrpName;
			}
		}else{
			cgrpName = grpName;
		}

		/* パラメータエンコード */
		String grpEnc = URLEncoder.encode(grpName);
		String userEnc = URLEncoder.encode(usrname);
		String pswdEnc = URLEncoder.encode(pswd);

		/* 実行 */
		Response res = crunner.runServlet(
			"post",
			"/" + czone + "/servlet/MfLogin",
			"grpname=" + grpEnc + "&usrname=" + userEnc + "&pswd=" + pswdEnc
		);

		/* 記録 */
		csvres = res;

		/* エラー確認・応答 */
		if( res.isFnsDone() ) return( 0 );

		// The reply is kept in csvres, so a caller can inspect why login failed through
		// getLastResponse.
		return( -1 );
	}

	/**
	 *
	 * ログアウト処理。
	 *
	 * @return 結果。0=正常, 0以外=エラー。
	 *
	 */
	public int logout() throws Exception{

		/* 実行 */
		Response res = crunner.runServlet(
			"post",
			"/" + czone + "/servlet/MfLogin",
			"xope=logout"
		);

		/* 記録 */
		csvres = res;

		/* エラー確認・応答 */
		if( res.isFnsDone() ) return( 0 );
		// Logout posts to the same servlet path as login, told apart only by xope=logout; cgrpName
		// is not cleared, so a later login without a group reuses it.
		return( -1 );
	}

	/**
	 * MfUsPageへのアクセス。
	 *
	 * @param  path ゾーン名のあとに続くURLのパスをスラッシュ区切りで指定する(QUERY_STRING含む)。
	 *              なお、nullを指定する場合、/<zone>/servlet/MfUsPage が指定される。
	 *
	 * @return 結果：HTTP応答。nullの場合エラー。
	 *
	 */
	public Response UsPage( String path ) throws Exception{

		/* 送信値 */
		String grpEnc = URLEncoder.encode(cgrpName);

		/* アクセス先 */
		String target = "/" + czone + "/servlet/MfUsPage";
		// Path joining: with zone "z", "a/b?x=1" gives "/z/servlet/MfUsPage/a/b?x=1", "/a" is
		// appended as is with no doubled slash, and "" leaves the base path unchanged because the
		// length test fails and nothing is added.
		if( path != null ){
			if( path.length() >= 1 ){
				if( path.charAt(0) != '/' ){
					target += "/";
				}
			}
			target += path;
		}
		// The grpname parameter is passed separately from the path, so any query string inside
		// path is sent as part of the target while grpname and notconv go through runServlet's
		// parameter argument.
		String request = "grpname=" + grpEnc;
		if( cnotconv ) request += "&notconv=y";

		/* アクセス実行 */
		Response res = crunner.runServlet("get", target, request);

		/* エラーチェック */
		csvres = res;
		// Both tests must pass: a 200 reply flagged by isFnsError and a non-200 reply not flagged
		// both yield null. This is stricter than login, which looks only at isFnsDone.
		if( res.isFnsError() ) return( null );
		if( res.httpRetCode() != HttpURLConnection.HTTP_OK ) return( null );

		return( res );
	}

	/**
	 * MfKnPageへのアクセス。
	 *
	 * @param  path ゾーン名のあとに続くURLのパスをスラッシュ区切りで指定する(QUERY_STRING含む)。
	 *              なお、nullを指定する場合、/<zone>/servlet/MfKnPage が指定される。
	 *
	 * @return 結果：HTTP応答。nullの場合エラー。
	 *
	 */
	public Response KnPage( String path ) throws Exception{

		/* 送信値 */
		String grpEnc = URLEncoder.encode(cgrpName);

		/* アクセス先 */
		String target = "/" + czone + "/servlet/MfKnPage";
		// Same path joining as UsPage, with MfKnPage as the base.
		if( path != null ){
			if( path.length() >= 1 ){
				if( path.charAt(0) != '/' ){
					target += "/";
				}
			}
			target += path;
		}
		String request = "grpname=" + grpEnc;
		if( cnotconv ) request += "&notconv=y";

		/* アクセス実行 */
		Response res = crunner.runServlet("get", target, request);

		/* エラーチェック */
		csvres = res;
		// Same two-step check as UsPage: isFnsError first, then HTTP status 200.
		if( res.isFnsError() ) return( null );
		if( res.httpRetCode() != HttpURLConnection.HTTP_OK ) return( null );

		return( res );
	}

	/**
	 * フォーム連携処理。
	 *
	 * @param  formId フォームIDの設定。
	 * @param  use    フォーム種別。
	 *
	 * @return 結果：HTTP応答。nullの場合エラー。
	 *
	 */
	public Response FormPool(String formId, String use) throws Exception{

		/* 送信値 */
		String grpEnc = URLEncoder.encode(cgrpName);
		// formId and use are encoded without a null check and no notconv parameter is added here,
		// unlike the page methods.
		String query = new String(
				"grpname=" + grpEnc + "&formid=" + URLEncoder.encode(formId) + "&use=" + URLEncoder.encode(use)
		);

		/* アクセス実行 */
		Response res = crunner.runServlet(
			"get",
			"/" + czone + "/servlet/MfFormPool",
			query
		);

		/* エラーチェック */
		csvres = res;
		// Null is returned on isFnsError or any HTTP status other than 200; the raw reply stays in
		// csvres.
		if( res.isFnsError() ) return( null );
		if( res.httpRetCode() != HttpURLConnection.HTTP_OK ) return( null );

		return( res );
	}

	/**
	 * MfUcPageへのアクセス。
	 *
	 * @param  path ゾーン名のあとに続くURLのパスをスラッシュ区切りで指定する(QUERY_STRING含む)。
	 *              なお、nullを指定する場合、/<zone>/servlet/MfUcPage が指定される。
	 *
	 * @return 結果：HTTP応答。nullの場合エラー。
	 *
	 */
	public Response UcPage( String path ) throws Exception{

		/* 送信値 */
		String grpEnc = URLEncoder.encode(cgrpName);

		/* アクセス先 */
		String target = "/" + czone + "/servlet/MfUcPage";
		// Same path joining as UsPage, with MfUcPage as the base.
		if( path != null ){
			if( path.length() >= 1 ){
				if( path.charAt(0) != '/' ){
					target += "/";
				}
			}
			target += path;
		}

		String request = "grpname=" + grpEnc;
		if( cnotconv ) request += "&notconv=y";

		/* アクセス実行 */
		Response res = crunner.runServlet("get", target, request);

		/* エラーチェック */
		csvres = res;
		if( res.isFnsError() ) return( null );
		if( res.httpRetCode() != HttpURLConnection.HTTP_OK ) return( null );

		return( res );
	}

	/**
	 * MfCmPageへのアクセス。
	 *
	 * @param  path ゾーン名のあとに続くURLのパスをスラッシュ区切りで指定する(QUERY_STRING含む)。
	 *              なお、nullを指定する場合、/<zone>/servlet/MfCmPage が指定される。
	 *
	 * @return 結果：HTTP応答。nullの場合エラー。
	 *
	 */
	public Response CmPage( String path ) throws Exception{

		/* アクセス先 */
		String target = "/" + czone + "/servlet/MfCmPage";
		// Unlike the other page methods, no grpname and no notconv are sent: the parameter string
		// is empty, so only path carries data.
		if( path != null ){
			if( path.length() >= 1 ){
				if( path.charAt(0) != '/' ){
					target += "/";
				}
			}
			target += path;
		}

		/* アクセス実行 */
		Response res = crunner.runServlet("get", target, "");

		/* エラーチェック */
		csvres = res;
		if( res.isFnsError() ) return( null );
		if( res.httpRetCode() != HttpURLConnection.HTTP_OK ) return( null );

		return( res );
	}

	/* ACTQUE query結果格納クラス */
	public class ResActQue_query {
		/**
		 * Filled from "key: value" lines in the MfActQue reply. This is a non-static inner class,
		 * so code outside this class creates one only through an instance, as runner.new
		 * ResActQue_query().
		 */
		public String dataid;
		public String grpname;
		public String fromusername;
		public String filename;
		public String recdaytime;
		public String tousername;
		public String title;
	};

	/**
	 *
	 * actQue_query 紐づいたグループがエントランスグループと等しいとみなす。
	 *
	 * @param  dataId     対象データID。nullまたは空文字列の場合は条件に含めない。
	 * @param  fileName   対象ファイル名。nullまたは空文字列の場合は条件に含めない。
	 *
	 * @return 結果：照会結果。nullの場合エラー。
	 *
	 */
	public ResActQue_query actQue_query(String dataId, String fileName) throws Exception{
		// The entrance group is passed as refGrpName, so refgrpname equals grpname unless cgrpName
		// is empty or reads "_ALL" in any letter case.
		return( actQue_query(cgrpName, dataId, fileName) );
	}

	/**
	 *
	 * actQue_query
	 *
	 * @param  refGrpName 紐づいたグループ。nullまたは空文字列、「_ALL」の設定は、
	 *                    条件に含めない。
	 * @param  dataId     対象データID。nullまたは空文字列の場合は条件に含めない。
	 * @param  fileName   対象ファイル名。nullまたは空文字列の場合は条件に含めない。
	 *
	 * @return 結果：照会結果。nullの場合エラー。
	 *
	 */
	public ResActQue_query actQue_query(String refGrpName, String dataId, String fileName) throws Exception{

		/* 送信値 */
		String grpEnc = URLEncoder.encode(cgrpName);
		String query = new String( 
				"ope=query&grpname=" + grpEnc
		);

		// The "_ALL" test upper-cases first, so "_all" and "_All" also leave refgrpname out and
		// widen the query to all linked groups.
		if( refGrpName != null ){
			if( !refGrpName.trim().equals("") ){
				if( !(refGrpName.toUpperCase().equals("_ALL")) ){
					query += "&refgrpname=" + URLEncoder.encode(refGrpName);
				}
			}
		}

		if( dataId != null ){
			if( !dataId.trim().equals("") ){
				// Worked example: grpname "G1", refGrpName "G2", dataId "123", fileName null gives
				// "ope=query&grpname=G1&refgrpname=G2&dataid=123".
				query = new String( 
						query + "&dataid=" + URLEncoder.encode(dataId)
				);
			}
		}

		if( fileName != null ){
			if( !fileName.trim().equals("") ){
				query = new String( 
						query + "&filename=" + URLEncoder.encode(fileName)
				);
			}
		}

		/* アクセス実行 */
		Response res = crunner.runServlet(
			"get",
			"/" + czone + "/servlet/MfActQue",
			query
		);

		/* エラーチェック */
		csvres = res;
		// Only isFnsDone is checked here; the HTTP status code is not consulted.
		if( !res.isFnsDone() ) return( null );

		/* 戻り値インスタンス生成 */
		ResActQue_query res2 =
			new ResActQue_query();
		// Each field starts null, so a key missing from the reply stays null in the result.
		res2.dataid = null;
		res2.grpname = null;
		res2.fromusername = null;
		res2.filename = null;
		res2.recdaytime = null;
		res2.tousername = null;
		res2.title = null;

		/* 応答解析 */
		BufferedReader rin = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(res.content())));
		String line = "";
		while(true){
			try{
				// A read failure ends parsing and keeps whatever fields were already filled.
				line = rin.readLine();
			}catch(IOException ie){
				break;
			}
			if( line == null ) break;

			line = line.trim();

			// Keys match by prefix without regard to case, the value is the text after the first
			// colon, trimmed. "DataId:  A01 " gives "A01". If a key repeats, the later line
			// overwrites, so the result holds the last value seen for each key.
			if( line.toLowerCase().startsWith("dataid:") ){
				line = line.substring(line.indexOf(":") + 1);
				line = line.trim();
				// Only dataid treats the literal text "null" as absent and leaves the field null;
				// the other fields would store the string "null".
				if( !line.equals("null")){
					res2.dataid = line;
				}
			}else if( line.toLowerCase().startsWith("grpname:") ){
				line = line.substring(line.indexOf(":") + 1);
				line = line.trim();
				res2.grpname = line;
			}else if( line.toLowerCase().startsWith("fromusername:") ){
				line = line.substring(line.indexOf(":") + 1);
				line = line.trim();
				res2.fromusername = line;
			}else if( line.toLowerCase().startsWith("filename:") ){
				line = line.substring(line.indexOf(":") + 1);
				line = line.trim();
				res2.filename = line;
			}else if( line.toLowerCase().startsWith("recdaytime:") ){
				line = line.substring(line.indexOf(":") + 1);
				line = line.trim();
				res2.recdaytime = line;
			}else if( line.toLowerCase().startsWith("tousername:") ){
				line = line.substring(line.indexOf(":") + 1);
				line = line.trim();
				res2.tousername = line;
			}else if( line.toLowerCase().startsWith("title:") ){
				line = line.substring(line.indexOf(":") + 1);
				line = line.trim();
				res2.title = line;
			}
		}

		// An object is returned even when no line matched, with every field null; only a failed
		// isFnsDone yields null.
		return( res2 );
	}

	/**
	 *
	 * 実データ取得を行う。
	 *
	 * @param  dataId     対象データID。
	 *
	 * @return 結果：HTTP応答。nullの場合エラー。
	 *
	 */
	public Response actQue_getData(String dataId) throws Exception{

		/* グループ名 */
		String grpEnc = URLEncoder.encode(cgrpName);

		/* 引数の入力チェック */
		if( dataId == null ){
			// grpEnc is computed before this check, but nothing is sent until the id has been
			// validated.
			throw new IllegalArgumentException("param:dataid cannot be null or empty. ");
		}else{
			if( dataId.trim().equals("") ) throw new IllegalArgumentException("param:dataid cannot be null or empty. ");
		}

		/* 送信値 */
		String query = new String( 
				"ope=data&grpname=" + grpEnc + "&refgrpname=" + grpEnc + "&id=" + URLEncoder.encode(dataId)
		);
		// The entrance group is sent as both grpname and refgrpname, and the id goes as "id", not
		// "dataid" as in the query form.
		if( cnotconv ) query += "&notconv=y";

		/* アクセス実行 */
		Response res = crunner.runServlet(
			"get",
			"/" + czone + "/servlet/MfActQue",
			query
		);

		/* エラーチェック */
		csvres = res;
		// Null on isFnsError or a non-200 status, as in the page methods; the caller reads the
		// data through the returned Response.
		if( res.isFnsError() ) return( null );
		if( res.httpRetCode() != HttpURLConnection.HTTP_OK ) return( null );

		return( res );
	}

	/**
	 *
	 * 削除の実行。
	 *
	 * @param  dataIds     対象データIDの配列。
	 *
	 * @return 結果：0=正常, 0以外=エラー。
	 *
	 */
	public int actQue_delete(String dataIds[]) throws Exception{

		/* グループ名 */
		String grpEnc = URLEncoder.encode(cgrpName);

		/* 引数の入力チェック */
		if( dataIds == null ){
			throw new IllegalArgumentException("param:dataids cannot be null. ");
		}

		/* 送信値 */
		String query = new String( 
				"delmark=do&grpname=" + grpEnc + "&refgrpname=" + grpEnc
		);

		// Each id is checked inside the loop, and the request is sent only after the loop, so one
		// null or blank element throws before anything reaches the server. Example: {"A","B"} with
		// group "G" gives "delmark=do&grpname=G&refgrpname=G&delid=A&delid=B".
		for( int cx = 0 ; cx < dataIds.length ; cx++ ){
			if( dataIds[cx] == null ){
				throw new IllegalArgumentException("param:dataids[n] cannot be null or empty. ");
			}else{
				if( dataIds[cx].trim().equals("") ) throw new IllegalArgumentException("param:dataids[n] cannot be null or empty. ");
			}
			query = new String( 
					query + "&delid=" + URLEncoder.encode(dataIds[cx])
			);
		}

		/* アクセス実行 */
		Response res = crunner.runServlet(
			"post",
			"/" + czone + "/servlet/MfActQue",
			query
		);

		/* エラーチェック */
		csvres = res;
		// An empty array passes validation and posts a request carrying no delid at all.
		if( res.isFnsDone() ) return( 0 );

		return( -1 );
	}

	/* ACTJNL query結果格納クラス */
	public class ResActJnl_query {
		/**
		 * Same layout as ResActQue_query, with senddaytime and result in place of recdaytime; it
		 * is also a non-static inner class.
		 */
		public String dataid;
		public String grpname;
		public String tousername;
		public String filename;
		public String senddaytime;
		public String result;
		public String fromusername;
		public String title;
	};

	/**
	 *
	 * actJnl_query 紐づいたグループがエントランスグループと等しいとみなす。
	 *
	 * @param  dataId     対象データID。nullまたは空文字列の場合は条件に含めない。
	 * @param  fileName   対象ファイル名。nullまたは空文字列の場合は条件に含めない。
	 *
	 * @return 結果：照会結果。nullの場合エラー。
	 *
	 */
	public ResActJnl_query actJnl_query(String dataId, String fileName) throws Exception{
		// As in actQue_query, the entrance group doubles as refGrpName.
		return( actJnl_query(cgrpName, dataId, fileName) );
	}

	/**
	 *
	 * actJnl_query
	 *
	 * @param  refGrpName 紐づいたグループ。nullまたは空文字列、「_ALL」の設定は、
	 *                    条件に含めない。
	 * @param  dataId     対象データID。nullまたは空文字列の場合は条件に含めない。
	 * @param  fileName   対象ファイル名。nullまたは空文字列の場合は条件に含めない。
	 *
	 * @return 結果：照会結果。nullの場合エラー。
	 *
	 */
	public ResActJnl_query actJnl_query(String refGrpName, String dataId, String fileName) throws Exception{

		/* 送信値 */
		String grpEnc = URLEncoder.encode(cgrpName);
		String query = new String( 
				"ope=query&grpname=" + grpEnc
		);

		// Same rules as actQue_query: null, blank or any-case "_ALL" omits refgrpname.
		if( refGrpName != null ){
			if( !refGrpName.trim().equals("") ){
				if( !(refGrpName.toUpperCase().equals("_ALL")) ){
					query += "&refgrpname=" + URLEncoder.encode(refGrpName);
				}
			}
		}

		if( dataId != null ){
			if( !dataId.trim().equals("") ){
				query = new String( 
						query + "&dataid=" + URLEncoder.encode(dataId)
				);
			}
		}

		if( fileName != null ){
			if( !fileName.trim().equals("") ){
				query = new String( 
						query + "&filename=" + URLEncoder.encode(fileName)
				);
			}
		}

		/* アクセス実行 */
		Response res = crunner.runServlet(
			"get",
			"/" + czone + "/servlet/MfActJnl",
			query
		);

		/* エラーチェック */
		csvres = res;
		// Only isFnsDone decides between null and a parsed result; the status code is not checked.
		if( !res.isFnsDone() ) return( null );

		/* 戻り値インスタンス生成 */
		ResActJnl_query res2 =
			new ResActJnl_query();
		// All eight fields start null so keys missing from the reply read as null.
		res2.dataid = null;
		res2.grpname = null;
		res2.tousername = null;
		res2.filename = null;
		res2.senddaytime = null;
		res2.result = null;
		res2.fromusername = null;
		res2.title = null;

		/* 応答解析 */
		BufferedReader rin = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(res.content())));
		String line = "";
		while(true){
			try{
				line = rin.readLine();
			}catch(IOException ie){
				break;
			}
			if( line == null ) break;

			line = line.trim();

			// Same prefix parsing as actQue_query: case-insensitive key, value after the first
			// colon, trimmed, later lines overwrite earlier ones, and only dataid skips the text
			// "null".
			if( line.toLowerCase().startsWith("dataid:") ){
				line = line.substring(line.indexOf(":") + 1);
				line = line.trim();
				if( !line.equals("null")){
					res2.dataid = line;
				}
			}else if( line.toLowerCase().startsWith("grpname:") ){
				line = line.substring(line.indexOf(":") + 1);
				line = line.trim();
				res2.grpname = line;
			}else if( line.toLowerCase().startsWith("tousername:") ){
				line = line.substring(line.indexOf(":") + 1);
				line = line.trim();
				res2.tousername = line;
			}else if( line.toLowerCase().startsWith("filename:") ){
				line = line.substring(line.indexOf(":") + 1);
				line = line.trim();
				res2.filename = line;
			}else if( line.toLowerCase().startsWith("senddaytime:") ){
				line = line.substring(line.indexOf(":") + 1);
				line = line.trim();
				res2.senddaytime = line;
			}else if( line.toLowerCase().startsWith("result:") ){
				line = line.substring(line.indexOf(":") + 1);
				line = line.trim();
				res2.result = line;
			}else if( line.toLowerCase().startsWith("fromusername:") ){
				line = line.substring(line.indexOf(":") + 1);
				line = line.trim();
				res2.fromusername = line;
			}else if( line.toLowerCase().startsWith("title:") ){
				line = line.substring(line.indexOf(":") + 1);
				line = line.trim();
				res2.title = line;
			}
		}

		// A result object comes back even if the reply had none of the keys.
		return( res2 );
	}

	/**
	 *
	 * 実データ取得を行う。
	 *
	 * @param  dataId     対象データID。
	 *
	 * @return 結果：HTTP応答。nullの場合エラー。
	 *
	 */
	public Response actJnl_getData(String dataId) throws Exception{

		/* グループ名 */
		String grpEnc = URLEncoder.encode(cgrpName);

		/* 引数の入力チェック */
		if( dataId == null ){
			throw new IllegalArgumentException("param:dataid cannot be null or empty. ");
		}else{
			// Whitespace-only ids are rejected as well as null.
			if( dataId.trim().equals("") ) throw new IllegalArgumentException("param:dataid cannot be null or empty. ");
		}

		/* 送信値 */
		String query = new String( 
				"ope=data&grpname=" + grpEnc + "&refgrpname=" + grpEnc + "&id=" + URLEncoder.encode(dataId)
		);
		// Same request shape as actQue_getData, sent to MfActJnl instead.
		if( cnotconv ) query += "&notconv=y";

		/* アクセス実行 */
		Response res = crunner.runServlet(
			"get",
			"/" + czone + "/servlet/MfActJnl",
			query
		);

		/* エラーチェック */
		csvres = res;
		// Null on isFnsError or a status other than 200.
		if( res.isFnsError() ) return( null );
		if( res.httpRetCode() != HttpURLConnection.HTTP_OK ) return( null );

		return( res );
	}

	/**
	 *
	 * 削除の実行。
	 *
	 * @param  dataIds     対象データIDの配列。
	 *
	 * @return 結果：0=正常, 0以外=エラー。
	 *
	 */
	public int actJnl_delete(String dataIds[]) throws Exception{

		/* グループ名 */
		String grpEnc = URLEncoder.encode(cgrpName);

		/* 引数の入力チェック */
		if( dataIds == null ){
			throw new IllegalArgumentException("param:dataids cannot be null. ");
		}

		/* 送信値 */
		String query = new String( 
				"delmark=do&grpname=" + grpEnc + "&refgrpname=" + grpEnc
		);

		// Validation and sending follow actQue_delete: a bad element throws before any request,
		// and an empty array sends no delid.
		for( int cx = 0 ; cx < dataIds.length ; cx++ ){
			if( dataIds[cx] == null ){
				throw new IllegalArgumentException("param:dataids[n] cannot be null or empty. ");
			}else{
				if( dataIds[cx].trim().equals("") ) throw new IllegalArgumentException("param:dataids[n] cannot be null or empty. ");
			}
			query = new String( 
					query + "&delid=" + URLEncoder.encode(dataIds[cx])
			);
		}

		/* アクセス実行 */
		Response res = crunner.runServlet(
			"post",
			"/" + czone + "/servlet/MfActJnl",
			query
		);

		/* エラーチェック */
		csvres = res;
		// Posted to MfActJnl; 0 only when isFnsDone is true.
		if( res.isFnsDone() ) return( 0 );

		return( -1 );
	}

	/**
	 *
	 * テキスト転送
	 *
	 * 転送先へテキストデータを転送する。
	 *
	 * @param  dist       転送先アドレス。
	 * @param  title      転送データの件名。　
	 * @param  content    転送データの本文。
	 * @param  mime       転送データのMIMEタイプ。
	 * @param  formid     フォームIDの指定。nullの場合は送信しない。
	 *
	 * @return 結果：0=正常, 0以外=エラー。
	 *
	 */
	public int transfer_text(String dist, String title, String content, String mime, String formid) throws Exception{

		/* グループ名 */
		String grpEnc = URLEncoder.encode(cgrpName);

		/* distパラメータ存在確認 */
		if( dist == null ){
			// Only dist is required; each other argument that is null is left out of the body
			// rather than sent empty.
			throw new IllegalArgumentException("param:dist cannot be null. ");
		}

		/* POSTデータ生成 */
		String postData = new String(
			"mfcgrpname=" + grpEnc + "&" +
			"mfdist=" + URLEncoder.encode(dist)
		);
		// Worked example: group "G", dist "x@y", title "Hi", others null gives
		// "mfcgrpname=G&mfdist=x%40y&mftitle=Hi".
		if( title != null ){
			postData = new String(
				postData + "&" +
				"mftitle=" + URLEncoder.encode(title)
			);
		}
		if( content != null ){
			postData = new String(
				postData + "&" +
				"mfcntnt=" + URLEncoder.encode(content)
			);
		}
		if( mime != null ){
			postData = new String(
				postData + "&" +
				"mfmime=" + URLEncoder.encode(mime)
			);
		}
		if( formid != null ){
			postData = new String(
				postData + "&" +
				"mfformid=" + URLEncoder.encode(formid)
			);
		}

		/* アクセス実行 */
		Response res = crunner.runServlet(
			"post",
			"/" + czone + "/servlet/MfTransfer",
			postData
		);

		/* エラーチェック */
		csvres = res;
		// 0 only when isFnsDone is true; the reply remains available through getLastResponse
		// either way.
		if( res.isFnsDone() ) return( 0 );

		return( -1 );
	}

	/**
	 *
	 * テキスト転送
	 *
	 * 転送先へテキストデータを転送する。
	 *
	 * @param  dist       転送先アドレス。
	 * @param  title      転送データの件名。
	 * @param  content    転送データの本文。
	 * @param  mime       転送データのMIMEタイプ。
	 * @param  formid     フォームIDの指定。nullの場合は送信しない。
	 * @param  fname      ファイル名指定。nullの場合は送信しない。
	 *
	 * @return 結果：0=正常, 0以外=エラー。
	 *
	 */
	public int transfer_text(String dist, String title, String content, String mime, String formid, String fname) throws Exception{

		/* グループ名 */
		String grpEnc = URLEncoder.encode(cgrpName);

		/* distパラメータ存在確認 */
		if( dist == null ){
			throw new IllegalArgumentException("param:dist cannot be null. ");
		}

		/* POSTデータ生成 */
		String postData = new String(
			"mfcgrpname=" + grpEnc + "&" +
			"mfdist=" + URLEncoder.encode(dist)
		);
		if( title != null ){
			postData = new String(
				postData + "&" +
				"mftitle=" + URLEncoder.encode(title)
			);
		}
		if( content != null ){
			postData = new String(
				postData + "&" +
				"mfcntnt=" + URLEncoder.encode(content)
			);
		}
		if( mime != null ){
			postData = new String(
				postData + "&" +
				"mfmime=" + URLEncoder.encode(mime)
			);
		}
		if( formid != null ){
			postData = new String(
				postData + "&" +
				"mfformid=" + URLEncoder.encode(formid)
			);
		}
		// The only difference from the five-argument form: a non-null fname is added as the mffile
		// field.
		if( fname != null ){
			postData = new String(
				postData + "&" +
				"mffile=" + URLEncoder.encode(fname)
			);
		}

		/* アクセス実行 */
		Response res = crunner.runServlet(
			"post",
			"/" + czone + "/servlet/MfTransfer",
			postData
		);

		/* エラーチェック */
		csvres = res;
		if( res.isFnsDone() ) return( 0 );

		return( -1 );
	}

	/**
	 * バイナリファイル転送(multipart版)。
	 *
	 * @param  dist    転送先アドレス。
	 * @param  title   転送データの件名。
	 * @param  content 転送データの本文。nullの場合は空データとする。
	 * @param  ext     拡張子。"."で始まる文字列を指定する。
	 *                 もしくは "."無し拡張子名と解釈される。
	 *                 例.ext ＝ ".exe" または "exe" で"exe"拡張子設定となる。
	 *                 nullの場合は".bin"となる。
	 * @param  formId  フォームIDの指定。nullの場合は送信しない。
	 * @return 結果：0=正常, 0以外=エラー。
	 */
	public int transfer_file(
		String dist, String title, byte[] content, String ext, String formId
	) throws Exception{

		/* ランダム バウンダリ文字 */
		java.util.Random ra = new java.util.Random();
		// A new boundary is made on each call, "---------------------------bnd" followed by a
		// random int that may be negative, such as "...bnd-1234567".
		String bnd = new String(
			"---------------------------bnd" + ra.nextInt()
		);

		/* 入力チェック */
		if( dist == null ){
			throw new IllegalArgumentException("param:dist cannot be null. ");
		}

		/* 拡張子チェック */
		if(ext == null) ext = ".bin";
		// Extension normalising: null becomes ".bin", "exe" becomes ".exe", " .zip " becomes
		// ".zip", and an empty string becomes ".".
		String extBak = ext.trim();
		if(!extBak.startsWith(".")) extBak = "." + extBak;

		/* グループ名（プレフィックス）送信フィールド生成 */
		String base = new String(
			"--" + bnd + "\r\n" +
			"Content-Disposition: form-data; name=\"mfcgrpname\"\r\n" + "\r\n" +
			new String(cgrpName.getBytes("SJIS"), "8859_1") + "\r\n"
		);

		/* 転送先（プレフィックス）送信フィールド生成 */
		String base2 = new String(
			base + "--" + bnd + "\r\n" +
			"Content-Disposition: form-data; name=\"mfdist\"\r\n" + "\r\n" +
			new String(dist.getBytes("SJIS"), "8859_1") + "\r\n"
		);

		/* 件名（プレフィックス）送信フィールド生成 */
		if(title != null){
			// Each text value is encoded to Shift_JIS bytes and then read as ISO-8859-1, which
			// maps one byte to one char, so the later getBytes("8859_1") on the whole prefix
			// reproduces the Shift_JIS bytes exactly.
			base2 = new String(
				base2 + "--" + bnd + "\r\n" +
				"Content-Disposition: form-data; name=\"mftitle\"\r\n" + "\r\n" +
				new String(title.getBytes("SJIS"), "8859_1") + "\r\n"
			);
		}

		/* フォームID（プレフィックス）送信フィールド生成 */
		if(formId != null){
			// Field order in the body is mfcgrpname, mfdist, optional mftitle, optional mfformid,
			// then the mfcntnt file part, which must come last because the raw content is appended
			// right after its headers.
			base2 = new String(
				base2 + "--" + bnd + "\r\n" +
				"Content-Disposition: form-data; name=\"mfformid\"\r\n" + "\r\n" +
				new String(formId.getBytes("SJIS"), "8859_1") + "\r\n"
		);
		}

		/* バイナリファイル（プレフィックス）送信フィールド生成 */
		byte[] prefix = new String(
			base2 + "--" + bnd + "\r\n" +
			"Content-Disposition: form-data; name=\"mfcntnt\"; " + 
				"filename=\"dummy" + extBak + "\"\r\n" +
			"Content-Type: dummy-mime\r\n" + "\r\n"
		).getBytes("8859_1");

		/* ファイル内容 */
		if( content == null ) content = new byte[0];

		/* 入力フィールド（SUFFIX） */
		byte[] suffix = new String(
			"\r\n--" + bnd + "--\r\n"
		).getBytes("8859_1");

		/* バイナリ合成 */
		byte[] target = new byte[prefix.length + content.length + suffix.length];
		// The three arrays are copied back to back into a buffer sized to their exact sum; with a
		// 300-byte prefix, 1000 content bytes and a 40-byte suffix, target is 1340 bytes and the
		// content occupies indexes 300 to 1299. The suffix's leading CRLF ends the file part
		// before the closing "--boundary--".
		int cp = 0;
		for( int cx = 0 ; cx < prefix.length ; cx++ ) target[cp++] = prefix[cx];
		for( int cx = 0 ; cx < content.length ; cx++ ) target[cp++] = content[cx];
		for( int cx = 0 ; cx < suffix.length ; cx++ ) target[cp++] = suffix[cx];

		/* multipart送信 */
		Response res = crunner.runServletPostMultiPart(
			"/" + czone + "/servlet/MfTransfer",
			target, bnd
		);

		/* エラーチェック */
		csvres = res;
		// The boundary is passed along with the body because runServletPostMultiPart receives it
		// as its own argument, separate from the bytes.
		if( res.isFnsDone() ) return( 0 );

		return( -1 );
	}

	/**
	 * バイナリファイル転送(multipart版)。
	 *
	 * @param  dist    転送先アドレス。
	 * @param  title   転送データの件名。
	 * @param  content 転送データの本文。nullの場合は空データとする。
	 * @param  ext     拡張子。"."で始まる文字列を指定する。
	 *                 もしくは "."無し拡張子名と解釈される。
	 *                 例.ext ＝ ".exe" または "exe" で"exe"拡張子設定となる。
	 *                 nullの場合は".bin"となる。
	 * @param  formId  フォームIDの指定。nullの場合は送信しない。
	 * @param  fname   ファイル名指定。nullの場合は送信しない。
	 * @return 結果：0=正常, 0以外=エラー。
	 */
	public int transfer_file(
		String dist, String title, byte[] content, String ext, String formId,
		String fname
	) throws Exception{

		/* ランダム バウンダリ文字 */
		java.util.Random ra = new java.util.Random();
		// Same boundary scheme as the five-argument transfer_file, made fresh for each call.
		String bnd = new String(
			"---------------------------bnd" + ra.nextInt()
		);

		/* 入力チェック */
		if( dist == null ){
			throw new IllegalArgumentException("param:dist cannot be null. ");
		}

		/* 拡張子チェック */
		if(ext == null) ext = ".bin";
		String extBak = ext.trim();
		// Same extension rule as above: null gives ".bin" and a missing dot is added.
		if(!extBak.startsWith(".")) extBak = "." + extBak;

		/* グループ名（プレフィックス）送信フィールド生成 */
		String base = new String(
			"--" + bnd + "\r\n" +
			"Content-Disposition: form-data; name=\"mfcgrpname\"\r\n" + "\r\n" +
			new String(cgrpName.getBytes("SJIS"), "8859_1") + "\r\n"
		);

		/* 転送先（プレフィックス）送信フィールド生成 */
		String base2 = new String(
			base + "--" + bnd + "\r\n" +
			"Content-Disposition: form-data; name=\"mfdist\"\r\n" + "\r\n" +
			new String(dist.getBytes("SJIS"), "8859_1") + "\r\n"
		);

		/* 件名（プレフィックス）送信フィールド生成 */
		if(title != null){
			// Text values are converted through Shift_JIS bytes held one per char, as in the other
			// transfer_file.
			base2 = new String(
				base2 + "--" + bnd + "\r\n" +
				"Content-Disposition: form-data; name=\"mftitle\"\r\n" + "\r\n" +
				new String(title.getBytes("SJIS"), "8859_1") + "\r\n"
			);
		}

		/* フォームID（プレフィックス）送信フィールド生成 */
		if(formId != null){
			base2 = new String(
				base2 + "--" + bnd + "\r\n" +
				"Content-Disposition: form-data; name=\"mfformid\"\r\n" + "\r\n" +
				new String(formId.getBytes("SJIS"), "8859_1") + "\r\n"
		);
		}

		/* ファイル名（プレフィックス）送信フィールド生成 */
		if(fname != null){
			// The only addition to the five-argument form: a non-null fname is sent as an mffile
			// text field placed before the file part.
			base2 = new String(
				base2 + "--" + bnd + "\r\n" +
				"Content-Disposition: form-data; name=\"mffile\"\r\n" + "\r\n" +
				new String(fname.getBytes("SJIS"), "8859_1") + "\r\n"
		);
		}

		/* バイナリファイル（プレフィックス）送信フィールド生成 */
		byte[] prefix = new String(
			base2 + "--" + bnd + "\r\n" +
			"Content-Disposition: form-data; name=\"mfcntnt\"; " + 
				"filename=\"dummy" + extBak + "\"\r\n" +
			"Content-Type: dummy-mime\r\n" + "\r\n"
		).getBytes("8859_1");

		/* ファイル内容 */
		if( content == null ) content = new byte[0];

		/* 入力フィールド（SUFFIX） */
		byte[] suffix = new String(
			"\r\n--" + bnd + "--\r\n"
		).getBytes("8859_1");

		/* バイナリ合成 */
		byte[] target = new byte[prefix.length + content.length + suffix.length];
		// Same byte assembly as above; a null content was replaced by an empty array earlier, so
		// only prefix and suffix are copied in that case.
		int cp = 0;
		for( int cx = 0 ; cx < prefix.length ; cx++ ) target[cp++] = prefix[cx];
		for( int cx = 0 ; cx < content.length ; cx++ ) target[cp++] = content[cx];
		for( int cx = 0 ; cx < suffix.length ; cx++ ) target[cp++] = suffix[cx];

		/* multipart送信 */
		Response res = crunner.runServletPostMultiPart(
			"/" + czone + "/servlet/MfTransfer",
			target, bnd
		);

		/* エラーチェック */
		csvres = res;
		// 0 only when isFnsDone is true.
		if( res.isFnsDone() ) return( 0 );

		return( -1 );
	}

	/**
	 * FDFファイル転送。
	 *
	 * @param  content 転送対象となるFDFデータ。
	 *
	 * @return 結果：0=正常, 0以外=エラー。
	 *
	 */
	public int transfer_fdf(
		byte[] content
	) throws Exception{

		/* 入力チェック */
		if( content == null ){
			// Only null is rejected; an empty array is posted as an empty body through
			// runServletPostFDF.
			throw new IllegalArgumentException("param:cntnt cannot be null. ");
		}

		/* 送信 */
		Response res = crunner.runServletPostFDF(
			"/" + czone + "/servlet/MfTransfer",
			content
		);

		/* エラーチェック */
		csvres = res;
		// The FDF bytes go to the same MfTransfer path as the text and file transfers.
		if( res.isFnsDone() ) return( 0 );

		return( -1 );
	}

	/**
	 *
	 * ファイルアップロード操作(MfMtPage)
	 *
	 * 上書きを有効として登録する。
	 *
	 * @param  kind     1文字のページ種別。'U','R','K','M','A','B','C'のいずれか。
	 * @param  pathname アップロード先のパス名。
	 * @param  cntnt    アップロードする生バイナリデータ。
	 * @param  ext      拡張子。nullの場合は".bin"となる。
	 * @param  meltWhenZip trueの場合、ZIPファイルの展開指定(melt_when_zip)を送信する。
	 *
	 * @return 結果：0=正常, 0以外=エラー。
	 *
	 */
	public int mtPage_upload(
		char kind,
		String pathname,
		byte[] cntnt,
		String ext,
		boolean meltWhenZip
	) throws Exception{
		// This overload always asks for overwrite by passing true as the last argument.
		return( mtPage_upload(
			kind,
			pathname,
			cntnt,
			ext,
			meltWhenZip,
			true
		));
	}

	/**
	 *
	 * ファイルアップロード操作(MfMtPage)
	 *
	 * @param  kind     1文字のページ種別。'U','R','K','M','A','B','C'のいずれか。
	 * @param  pathname アップロード先のパス名。
	 * @param  cntnt    アップロードする生バイナリデータ。
	 * @param  ext      拡張子。nullの場合は".bin"となる。
	 * @param  meltWhenZip trueの場合、ZIPファイルの展開指定(melt_when_zip)を送信する。
	 * @param  overwrite trueで上書きを有効とし、falseで無効とする。
	 *
	 * @return 結果：0=正常, 0以外=エラー。
	 *
	 */
	public int mtPage_upload(
		char kind,
		String pathname,
		byte[] cntnt,
		String ext,
		boolean meltWhenZip,
		boolean overwrite
	) throws Exception{

		/* バウンダリ文字列 */
		java.util.Random ra = new java.util.Random();
		// The boundary is made before argument checks, so it is built even for calls that then
		// throw.
		String bnd = new String(
			"---------------------------bnd" + ra.nextInt()
		);

		/* kindチェック */
		if(
			kind != 'U' &&
			kind != 'R' &&
			kind != 'K' &&
			kind != 'M' &&
			kind != 'A' &&
			kind != 'B' &&
			kind != 'C'
		) throw new IllegalArgumentException("param:invalid kind value. ");

		/* 入力チェック */
		if( pathname == null ){
			// By this point kind is one of seven uppercase letters; lowercase such as 'u' was
			// rejected above, and the kind test runs before the null checks on pathname and cntnt.
			throw new IllegalArgumentException("param:pathname cannot be null. ");
		}
		if( cntnt == null ){
			throw new IllegalArgumentException("param:cntnt cannot be null. ");
		}

		/* 拡張子チェック */
		String extBak = ext;
		// The caller's ext is copied before normalising, with the same results as transfer_file:
		// null gives ".bin" and "zip" gives ".zip".
		if(extBak == null) extBak = ".bin";
		extBak = extBak.trim();
		if(!extBak.startsWith(".")) extBak = "." + extBak;

		/* グループ名（プレフィックス）送信フィールド生成 */
		String base = new String(
			"--" + bnd + "\r\n" +
			"Content-Disposition: form-data; name=\"grpname\"\r\n" + "\r\n" +
			new String(cgrpName.getBytes("SJIS"), "8859_1") + "\r\n"
		);

		/* アップロード指示フィールド生成 */
		base = new String(
			base + "--" + bnd + "\r\n" +
			"Content-Disposition: form-data; name=\"cmd_upload\"\r\n" + "\r\n" +
			"exec" + "\r\n"
		);

		/* kind(種別)送信フィールド生成 */
		base = new String(
			base + "--" + bnd + "\r\n" +
			"Content-Disposition: form-data; name=\"pagekind\"\r\n" + "\r\n" +
			kind + "\r\n"
		);

		/* フォルダ位置（プレフィックス）送信フィールド生成 */
		base = new String(
			base + "--" + bnd + "\r\n" +
			"Content-Disposition: form-data; name=\"pathname\"\r\n" + "\r\n" +
			new String(pathname.getBytes("SJIS"), "8859_1") + "\r\n"
		);

		/* ZIP展開指定フィールド生成 */
		if( meltWhenZip ){
			// melt_when_zip is sent only when true, while the overwrite field below is sent on
			// every call as the text "true" or "false".
			base = new String(
				base + "--" + bnd + "\r\n" +
				"Content-Disposition: form-data; name=\"melt_when_zip\"\r\n" + "\r\n" +
				"melt" + "\r\n"
			);
		}

		/* 上書き指定情報 */
		base = new String(
			base + "--" + bnd + "\r\n" +
			"Content-Disposition: form-data; name=\"overwrite\"\r\n" + "\r\n" +
			(overwrite?"true":"false") + "\r\n"
		);

		/* バイナリファイル（プレフィックス）送信フィールド生成 */
		byte[] prefix = new String(
			base + "--" + bnd + "\r\n" +
			"Content-Disposition: form-data; name=\"filecntnt\"; " + 
				"filename=\"dummy" + extBak + "\"\r\n" +
			"Content-Type: dummy-mime\r\n" + "\r\n"
		).getBytes("8859_1");

		/* 入力フィールド（SUFFIX） */
		byte[] suffix = new String(
			"\r\n--" + bnd + "--\r\n"
		).getBytes("8859_1");

		/* バイナリ合成 */
		byte[] target = new byte[prefix.length + cntnt.length + suffix.length];
		// Field order is grpname, cmd_upload=exec, pagekind, pathname, optional melt_when_zip,
		// overwrite, then filecntnt. The raw bytes follow the last part's headers directly, and
		// cntnt needs no empty-array default because null was rejected.
		int cp = 0;
		for( int cx = 0 ; cx < prefix.length ; cx++ ) target[cp++] = prefix[cx];
		for( int cx = 0 ; cx < cntnt.length ; cx++ ) target[cp++] = cntnt[cx];
		for( int cx = 0 ; cx < suffix.length ; cx++ ) target[cp++] = suffix[cx];

		/* multipart送信 */
		Response res = crunner.runServletPostMultiPart(
			"/" + czone + "/servlet/MfMtPage",
			target, bnd
		);

		/* エラーチェック */
		csvres = res;

		// The result depends only on isFnsDone; the full reply stays in csvres for
		// getLastResponse.
		if( res.isFnsDone() ) return( 0 );

		return( -1 );
	}
}
