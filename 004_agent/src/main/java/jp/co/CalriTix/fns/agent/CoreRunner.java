/*
 * Sends one HTTP/1.0 GET or POST to a configured server over a plain or TLS socket and returns the
 * reply as a Response. Every request except FDF carries a "mfrmess" parameter, and every request
 * carries the cookies held in one Cooker; that Cooker also records each Set-Cookie line read back,
 * so a session carries over between calls on the same instance. A Location header closes the
 * connection, and the loop reconnects to the new target with a GET. The server must be set through
 * the two-argument constructor or setServer before a request; by default TLS is on and the port is
 * 443.
 */
package jp.co.CalriTix.fns.agent;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

public class CoreRunner{

	//Version確認
	final String VERSION = "1.3.12";
	final String MYNAME  = "CoreRunner";
	/**
	 * Returns "CoreRunner,1.3.12".
	 */
	public String version(){
		return ""+MYNAME+","+VERSION+"";
	}

	//----------------------------------------------------------------
	//fields
	//----------------------------------------------------------------
	private String   chost = "";
	private int      cport = 443;
	private boolean  csw_ssl = true;
	/**
	 * Chooses the mfrmess value: "text" when true, "normal" when false.
	 */
	private boolean  csw_textFnsResponse = true;
	/**
	 * One cookie store for the instance's whole life, shared by all requests and redirects.
	 */
	private Cooker   cok = new Cooker();
	/**
	 * Bit 1 prints the cookies sent and received; bit 2 prints every response header line read.
	 */
	private int      cdebug = 0;

	//----------------------------------------------------------------
	//constructors
	//----------------------------------------------------------------
	public CoreRunner(){
	}

	public CoreRunner(String host, int port){
		this();
		if(host == null){
			throw new IllegalArgumentException(
				  "param:host cannot be null");
		}
		this.chost = host;
		this.cport = port;
	}

	//----------------------------------------------------------------
	//setter
	//----------------------------------------------------------------
	public void notSSL(){
		csw_ssl = false;
	}
	public void setSSL(){
		csw_ssl = true;
	}
	public void notTextFnsResponse(){
		csw_textFnsResponse = false;
	}
	public void setTextFnsResponse(){
		csw_textFnsResponse = true;
	}

	public void setDebug(int iDebug){
		cdebug = iDebug;
	}

	/**
	 * Takes effect on the next request and leaves the stored cookies as they are.
	 */
	public void setServer(String host, int port){

		if(host == null){
			throw new IllegalArgumentException(
				  "param:host cannot be null");
		}
		this.chost = host;
		this.cport = port;

	}


	//----------------------------------------------------------------
	//runServlet
	//----------------------------------------------------------------
	public Response runServlet(String reqMthd, String resId, String reqParam)
		throws Exception
	{
		// reqParam is appended after mfrmess=..., in the query string for GET or in the form body
		// for POST.
		return comRunServlet(reqMthd,resId,"std",reqParam,null,null);
	}

	public Response runServletPostMultiPart(String resId, byte[] content, String boundary)
		throws Exception
	{
		// content must hold the body parts that follow the generated mfrmess part, including the
		// closing boundary. boundary is given without its leading "--".
		return comRunServlet("post",resId,"mlt",null,content,boundary);
	}

	public Response runServletPostFDF(String resId, byte[] content)
		throws Exception
	{
		// content is sent as is, with no mfrmess parameter.
		return comRunServlet("post",resId,"fdf",null,content,null);
	}

	//----------------------------------------------------------------
	//comRunServlet
	//----------------------------------------------------------------
	private Response comRunServlet(String reqMthd, 
					               String resId,
					               String reqContentType,
					               String reqParam,
					               byte[] content,
					               String boundary
	) throws Exception
	{
		// The method is matched without regard to case.
		if(reqMthd == null){
			throw new IllegalArgumentException(
				  "param:getOrPost cannot be null");
		}else if (resId == null){
			throw new IllegalArgumentException(
				  "param:path cannot be null");
		}else if(!reqMthd.toLowerCase().equals("get")
		      && !reqMthd.toLowerCase().equals("post")){
			throw new IllegalArgumentException(
				  "param:getOrPost must be get or post");
		}

		//----------------------------------------------------------------
		// Redirectが無くなるまでLOOP
		//----------------------------------------------------------------
		String h ;
		int    p ;
		String qs ;
		String r ;
		String mess ;

		// These per-call copies are replaced on a redirect, while the fields stay unchanged.
		h  = chost ;
		p  = cport ;
		r  = resId ;

		if(csw_textFnsResponse){
			mess = "text";
		}else{
			mess = "normal";
		}
		// For example, with text mode and reqParam "a=1", qs becomes "mfrmess=text&a=1".
		qs = "mfrmess="+mess;

		if(reqParam == null){
			qs = new String(qs);
		}else if(reqParam.trim().equals("")){
			qs = new String(qs);
		}else{
			qs = new String(qs+"&"+reqParam);
		}
				
		boolean bSSL = csw_ssl;

		// Each pass opens one connection. The loop ends with a return or an exception and repeats
		// only after a redirect.
		for( ; ; ){
			//----------------------------------------------------------------
			// SSL非SSL 区分でソケット接続
			//----------------------------------------------------------------
			Socket s;
			
			if(bSSL){
				SSLContext sslcont = SSLContext.getInstance("SSL");  
				// With null arguments, JSSE uses its default key managers, trust managers and
				// random source.
				sslcont.init(null,null, null);  
				Socket s2 = new Socket(h,p);
				// The TLS socket is layered over a plain socket to h:p; autoClose true closes that
				// socket too. The HTTPS endpoint identification makes the handshake check the
				// certificate against h.
				s = sslcont.getSocketFactory().createSocket(
						s2,h,p,true);
				SSLParameters sslparams = ((SSLSocket)(s)).getSSLParameters();
				sslparams.setEndpointIdentificationAlgorithm("HTTPS");
				((SSLSocket)(s)).setSSLParameters(sslparams);
				((SSLSocket)(s)).startHandshake();
			}else{
				s = new Socket(h,p);
			}
			// Linger is given in seconds, so close can block up to 2400 s while unsent data
			// remains.
			s.setSoLinger(true,2400);

			//----------------------------------------------------------------
			//just before communication.(httpリクエスト)
			//----------------------------------------------------------------
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			DataInputStream  in  = 
				  new DataInputStream(new BufferedInputStream(
									  s.getInputStream()));

			if(reqMthd.toLowerCase().equals("get")){
				// HTTP/1.0 without a Host header. getCookie returns either "" or a full CRLF-ended
				// line, so the header block stays well formed.
				out.writeBytes( "GET "+r+"?"+qs+" HTTP/1.0\r\n");
				out.writeBytes( cok.getCookie(h, r) );
				if((cdebug & 1) != 0){
				System.out.println("!!debug-1!!CoreRunner:getCookie("+h+","+r+")="+cok.getCookie(h,r));
				}
				out.writeBytes( "\r\n" );
			}else{
				out.writeBytes( "POST "+r+" HTTP/1.0\r\n");
				out.writeBytes( cok.getCookie(h, r) );
				if((cdebug & 1) != 0){
				System.out.println("!!debug-1!!CoreRunner:getCookie("+h+","+r+")="+cok.getCookie(h,r));
				}
				if(reqContentType.equals("std")){
					// The form body is qs in ISO-8859-1, and Content-Length counts those bytes.
					byte[] conBytes = qs.getBytes("8859_1");

					out.writeBytes( "Content-Type:application/x-www-form-urlencoded\r\n");
					out.writeBytes( "Content-Length:"+conBytes.length+"\r\n");
					out.writeBytes( "\r\n" );
					out.write(conBytes, 0, conBytes.length);
				}else if(reqContentType.equals("mlt")){

					//
					// 先頭の分だけ追加。
					//
					String conStart = 
						  "--"+boundary+"\r\n"
					 
						+ "Content-Disposition: form-data; name=\"mfrmess\"\r\n"
						+ "\r\n"
						+ mess
						+ "\r\n";
					byte[] conBytes = conStart.getBytes("8859_1");
					// For example, boundary "xyz" and mess "text" give a 63-byte prefix; with 100
					// content bytes, Content-Length is 163.
					int totalLength = conBytes.length + content.length;
					 
					out.writeBytes( "Content-Type:multipart/form-data; boundary="+boundary+"\r\n");
					out.writeBytes( "Content-Length:"+totalLength+"\r\n");
					out.writeBytes( "\r\n" );
					out.write(conBytes, 0, conBytes.length);
					out.write(content, 0, content.length);
				}else{
					out.writeBytes( "Content-Type:application/vnd.fdf\r\n");
					out.writeBytes( "Content-Length:"+content.length+"\r\n");
					out.writeBytes( "\r\n" );
					out.write(content, 0, content.length);
				}

					
			}

			//----------------------------------------------------------------
			//just after communication. (初期化)
			//----------------------------------------------------------------
			ByteArrayOutputStream baosHeaderAll = new ByteArrayOutputStream(); 
			Response rs = null;

			String line = null;
			String crlf = "\r\n";
			byte[] bs = null;
			int    i  = 0;
			String location = null;
			String httpRetCodeLine = null;

			String contentType = null;
			byte[] contentData = null;
			byte[] buffer = new byte[1000];

			//----------------------------------------------------------------
			//header並び順で解析
			//----------------------------------------------------------------
			i=0;
			// i stays 0 until a Location header sets it to 1, so the body runs once per
			// connection.
			while(i==0){
				//----------------------------------------------------------------
				//just after communication. (HTTP Ret Code行読込)
				//----------------------------------------------------------------
				try{
					// readLine maps each byte to one char and drops the line end, so re-encoding
					// in 8859_1 restores the bytes, and each saved line gets CRLF back.
					line = in.readLine();
					if((cdebug & 2) != 0){
					System.out.println("!!debug-2!!CoreRunner:readLine["+line+"]");
					}

					//保存
					if(line != null){
						bs = line.getBytes("8859_1");
						baosHeaderAll.write(bs,0,bs.length);
						baosHeaderAll.write(crlf.getBytes("8859_1"),0,crlf.getBytes("8859_1").length);
					}
				}catch (EOFException e){
					line = null;
				}
				if(line == null){
					s.close();
					// A connection that closes before any status line is an error.
					throw new Exception("non response.");
				}
				httpRetCodeLine = line;

				//----------------------------------------------------------------
				//just after communication.(headerの各行読込)
				//----------------------------------------------------------------
				while(true){
					line = null;
					try{
						line = in.readLine();
						if((cdebug & 2) != 0){
						System.out.println("!!debug-2!!CoreRunner:readLine["+line+"]");
						}	
						//保存
						if(line != null){
							bs = line.getBytes("8859_1");
							baosHeaderAll.write(bs,0,bs.length);
							baosHeaderAll.write(crlf.getBytes("8859_1"),0,crlf.getBytes("8859_1").length);
						}
					}catch (EOFException e){
						line = null;
					}
						
					// If the stream ends before the blank line, the Response has the headers read
					// so far and null content.
					if(line == null){
						s.close();
						if(contentType == null){
							contentType = "";
						}
						rs = new Response(
								httpRetCodeLine,
								baosHeaderAll.toByteArray(),
								contentType,
								contentData
						);
						return rs;
					}
						
					// Trimming lets a line holding only whitespace count as the end of the
					// headers.
					line = line.trim();

					//----------------------------------------------------------------
					//解析
					//----------------------------------------------------------------
					if(line.toLowerCase().startsWith("set-cookie:")){
						if((cdebug & 1) != 0){
						System.out.println("!!debug-1!!CoreRunner:setCookie("+h+","+r+","+line+")");
						}
						// 11 is the length of "set-cookie:". Cookies are stored under the current
						// h and r, which after a redirect are the redirect target. A syntax error
						// here aborts the request.
						cok.setCookie(h,r,line.substring(11));

					}else if(line.toLowerCase().startsWith("content-type:")){
						// The whole line is kept; Response strips the "Content-Type:" part.
						contentType = line;

					}else if(line.toLowerCase().startsWith("location:")){
						// The rest of this response, including any later Set-Cookie lines, is not
						// read.
						s.close();
						// redirectのチェック
						//ex. HTTP/1.0 302 Object moved
						//Location: http://host/FNS/Logon.sample
						//
						//[ここからが難しい処理]

						//詳細HTTPプロトコル解析
						String wrk1 = line.substring(line.indexOf(":")+1).trim();
						if(wrk1.startsWith("/") || wrk1.indexOf(":") < 0){
							// relative: on this server, from the requested resource's folder
							if(!wrk1.startsWith("/")){
								wrk1 = r.substring(0,r.lastIndexOf("/")+1)+wrk1;
							}
							line = "Location: "+(bSSL ? "https" : "http")+"://"+h+":"+p+wrk1;
						}else if(wrk1.indexOf("//") >= 0
						      && wrk1.substring(wrk1.indexOf("//")+2).indexOf("/") < 0
						){
							// no path after the host
							line = line+"/";
						}
						wrk1 = line.substring(line.indexOf(":")+1);
						String scheme = wrk1.substring(0,wrk1.indexOf(":")).trim().toLowerCase();
						if(   scheme.equals("https")
						   || scheme.equals("http")
						){
						}else{
							throw new Exception("not support mthd on received location header. line:"+line);
						}
						wrk1 = line.substring(line.indexOf("//")+2);

						//ここから判定！
						location = wrk1.substring(0,wrk1.indexOf("/"));
						String portNo = "";

						if(location.indexOf(":")>=0){
							wrk1 = location;
							location = location.substring(0,location.indexOf(":"));
							portNo   = wrk1.substring(wrk1.indexOf(":")+1).trim();
						}

						wrk1 = line.substring(line.indexOf("//")+2);
						String rsrc = wrk1.substring(wrk1.indexOf("/"));

						String qs1 = "";
						if(rsrc.indexOf("?")>=0){
							rsrc = rsrc.substring(0,rsrc.indexOf("?"));
							// The query is taken from the first "?" anywhere in the line.
							qs1  = line.substring(line.indexOf("?")+1);
						}

						//再設定
						reqMthd = "get";
						h  = location ;
						if(scheme.equals("https")){
							p = 443;
						}else{
							p = 80;
						}
						if(!portNo.equals("")){
							// A non-numeric port throws NumberFormatException.
							p = Integer.valueOf(portNo).intValue();			
						}
						r  = rsrc ;
						qs = qs1 ;
						if( scheme.equals("https") ){
							bSSL = true;
						}else{
							bSSL = false;
						}
						i = 1;
						break;

					}else if(line.equals("")){
						//----------------------------------------------------------------
						//just after communication。(ContentData読み込み)
						//----------------------------------------------------------------
						if(contentType == null){
							contentType = "";
						}

						ByteArrayOutputStream baos2 = null;

						baos2 = new ByteArrayOutputStream(); 
						while(true){
							int len = -1;
							try{
								len = in.read(buffer, 0, buffer.length);
							}catch(EOFException e){
								len = -1;
							}
							if(len == -1) {
								break; 
							}

							baos2.write(buffer,0,len);
						}

						s.close();
						rs = new Response(
								httpRetCodeLine,
								baosHeaderAll.toByteArray(),
								contentType,
								baos2.toByteArray()
						);
						return rs;
					}  //if
				}  //while
			}  //while
			//i = 1で抜けたらredirect後のhttpsアクセスにいくので、処理行わせる
		}  //for

	}
}
