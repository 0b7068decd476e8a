// 受信設定ファイルの受信対象レコードに対応するクラス

public class ConfReceiveData {
	String groupName = "";		// 接続先グループ名
	String formid = "";			// FormID

	public ConfReceiveData(){
	}
}
