/*
 * Holds the result of one exchange: the status line, the raw header bytes, the MIME type and the
 * body. The constructor parses the numeric status from the status line and the MIME type from the
 * Content-Type line. For a text/plain body whose first line starts with "FnsReturnMessage:", it
 * also takes the number before the first comma as the return code. The return code stays -1 when
 * no such line is found, which isFnsDone and isFnsError both treat as false.
 */
package jp.co.CalriTix.fns.agent;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class Response{

	//Version確認
	final String VERSION = "1.3.1";
	final String MYNAME  = "Response";
	public String version(){
		return ""+MYNAME+","+VERSION+"";
	}

	private byte[]   c_header ; 
	private String   c_httpRetCodeLine ;
	private int      c_httpRetCode ;
	private String   c_fnsRetCodeLine ;
	private int      c_fnsRetCode ;
	private String   c_mime ;
	private byte[]   c_cntnt ;

	/**
	 * An empty contentTypeLine gives mime "", because indexOf(":") is -1 and substring(0) keeps
	 * the whole trimmed string.
	 */
	public Response(String httpRetCodeLine, byte[] header, String contentTypeLine, byte[] content){
		c_header = header;
		c_httpRetCodeLine = httpRetCodeLine;
		c_httpRetCode = -1;
		c_fnsRetCodeLine = null;
		c_fnsRetCode = -1;
		c_mime = null;
		c_cntnt = content;

		//ex. HTTP/1.0 200 OK
		String wrk1 = httpRetCodeLine.trim();
		// "HTTP/1.0 200 OK" becomes "200 OK", then "200".
		wrk1   = wrk1.substring(wrk1.indexOf(" ")+1);
		if(wrk1.indexOf(" ") >= 0){
			// the reason phrase may be empty (ex. HTTP/1.0 200)
			wrk1   = wrk1.substring(0,wrk1.indexOf(" "));
		}
		c_httpRetCode = Integer.valueOf(wrk1).intValue();

		String wrk2 = contentTypeLine.trim();
		// "Content-Type: text/plain; charset=x" gives "text/plain; charset=x", which still passes
		// the startsWith test below.
		wrk2 = wrk2.substring(wrk2.indexOf(":")+1);
		wrk2 = wrk2.trim();
		c_mime = wrk2;

		if(   c_mime != null
		   && c_cntnt != null
		   && c_mime.toLowerCase().startsWith("text/plain")
		){
			// 中間処理 textチェック
			BufferedReader in = new BufferedReader(
									new InputStreamReader(
									new ByteArrayInputStream(c_cntnt)));
			String line;
			try{
				line = in.readLine();
			}catch(IOException e){
				line = null;
			}
			if(line != null){
				line = line.trim();
				if(line.toLowerCase().startsWith("fnsreturnmessage:")){
					//FnsReturnMessage: 0,  ...
					c_fnsRetCodeLine = line;
					wrk1   = line.substring(line.indexOf(":")+1);
					// "FnsReturnMessage: 0, done" gives " 0", then 0.
					wrk1   = wrk1.substring(0,wrk1.indexOf(",")).trim();
					c_fnsRetCode = Integer.valueOf(wrk1).intValue();
				}
			}
		}
	}
	

	public int httpRetCode(){
		return c_httpRetCode;
	}

	public int fnsRetCode(){
		return c_fnsRetCode;
	}

	public boolean isFnsDone(){
		if(c_fnsRetCode == 0){
			return true;
		}
		return false;
	}

	/**
	 * Only positive codes count as errors; -1 means no code was found.
	 */
	public boolean isFnsError(){
		if(c_fnsRetCode > 0){
			return true;
		}
		return false;
	}

	public String mime(){
		return c_mime;
	}

	/**
	 * Returns 0 when the stream ended before the headers finished and no body was read.
	 */
	public long length(){
		if(c_cntnt == null){
			return 0L;
		}
		return c_cntnt.length;
	}

	/**
	 * Returns the array that the object holds, not a copy.
	 */
	public byte[] content(){
		return c_cntnt;
	}

	public byte[] header(){
		return c_header;
	}

	public String httpRetCodeLine(){
		return c_httpRetCodeLine;
	}

	public String fnsRetCodeLine(){
		return c_fnsRetCodeLine;
	}


}
