// 利用者情報ファイルの受信対象レコードに対応するクラス

public class ConfUser {
	/**
	 * Defaults apply until values are read in; the port starts at 443 and the zone at "fns".
	 */
	String host = "";		// ホスト名/IPアドレス
	int port = 443;			// ポート番号
	String zone = "fns";	// ゾーン名
	String groupName = "";	// グループ名
	String userName = "";	// ログイン名
	String password = "";	// パスワード

	public ConfUser(){
	}
	
}
