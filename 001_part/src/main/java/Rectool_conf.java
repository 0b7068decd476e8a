import java.io.FileInputStream;
import java.util.Properties;

// 受信ツールの動作設定（作業ディレクトリの rectool.properties）

public class Rectool_conf {

	public Rectool_conf(){
	}

	/**
	 * The MfCmPage files to download (the common files that the form pages load), from the setting
	 * MfCmPageDownloadFiles, separated by commas; null where none is set.
	 */
	String[] getMfCmPageDownloadFiles(){
		// Read afresh on every call; a missing or unreadable file gives null.
		Properties prop = new Properties();
		try{
			FileInputStream fis = new FileInputStream("rectool.properties");
			prop.load(fis);
			fis.close();
		}catch(Exception e){
			return null;
		}
		String files = prop.getProperty("MfCmPageDownloadFiles","").trim();
		if(files.equals("")){
			return null;
		}
		// "a.js , b.css" gives a.js and b.css; a trailing comma adds no empty name.
		return files.split("\\s*,\\s*");
	}
}
