/*
 * Parses Set-Cookie header values into one in-memory table and builds the matching Cookie request
 * header from it. setCookie tokenizes a header value that may hold several comma-separated
 * cookies, fills a CookieData for each one, and hands it to regCookie. regCookie fills in the
 * default domain and path, drops cookies whose domain the host is not in, and stores the result
 * under a name/domain/path key. getCookie picks the stored cookies whose domain and path match a
 * request, orders them longest Path first, and joins them into one header line. The table lives as
 * long as the instance, so cookies set by one response are sent with later requests.
 */
package jp.co.CalriTix.fns.agent;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

public class Cooker{

	//Version確認
	final String VERSION = "1.3.1";
	final String MYNAME  = "Cooker";
	/**
	 * Returns "Cooker,1.3.1".
	 */
	public String version(){
		return ""+MYNAME+","+VERSION+"";
	}

	/**
	 * Maps CookieKey to CookieData; put replaces an earlier cookie with an equal key. The key's
	 * domain and path are lowercased, while the name keeps its case.
	 */
	private Hashtable cookies = new Hashtable();

	/**
	 * Holds the values as received: Domain and Path keep any quotes and are "" when the attribute
	 * was absent.
	 */
	private class CookieData{
		String NAME;
		String VALUE;
		String Domain;
		String Path;
	} 
	
	private class CookieKey{
		String name;
		String domain;
		String path;
		// a cookie set again under the same name, domain and path replaces the old one
		public boolean equals(Object o){
			if(!(o instanceof CookieKey)){
				return false;
			}
			CookieKey k = (CookieKey)o;
			return name.equals(k.name) && domain.equals(k.domain) && path.equals(k.path);
		}
		/**
		 * The XOR of the three hashes agrees with equals; regCookie sets all three fields to
		 * non-null strings before the key is used.
		 */
		public int hashCode(){
			return name.hashCode() ^ domain.hashCode() ^ path.hashCode();
		}
	}
	
	/**
	 * Cookies are registered one by one as each ends, so a syntax error leaves the earlier cookies
	 * of the same header stored. For example, "a=b; Path=/x, c=d" registers a with Path "/x" at
	 * the "," and c at the end of the input.
	 */
	public void setCookie(String host,String path, String cookie) throws Exception{

		// The true flag returns each delimiter as its own token, so the parser sees every space,
		// "=", ";" and "," separately.
		StringTokenizer ct = new StringTokenizer(cookie," =;,",true);
		nextCookie:
		while(ct.hasMoreTokens()){
			
			String tk = ct.nextToken();
			
			if(tk.equals(" ") ){
				continue;
			}
			
			if(tk.equals("=")
			|| tk.equals(";")
			|| tk.equals(",")
			){
				throw new Exception("syntax error.");
			}

			// Attributes start as "" so that regCookie and getCookie can tell that they were
			// absent.
			CookieData cd = new CookieData();
				cd.NAME = new String(tk);
				cd.VALUE = "";
				cd.Domain = "";
				cd.Path = "";
			// the value goes on up to a space, ";" or "," (it may hold "=", as base64 does)
			boolean inValue = false;
			// 1: after the day name of Expires, 2: in the date after its ","
			int inExpires = 0;
			
			// Any nextToken past the end throws NoSuchElementException, which the catch turns into
			// a syntax error; "a" or "a=" alone therefore fails.
			try{	
				while( true ){
					tk = ct.nextToken();
					if( tk.equals(" ") ){
						continue;
					}else{
						break;
					}
				}
				if(tk.equals("=")){
					while( true ){
						tk = ct.nextToken();
						if( tk.equals(" ") ){
							continue;
						}else{
							break;
						}
					}
					if(tk.equals("=")
					|| tk.equals(";")
					|| tk.equals(",")
					){
						throw new Exception("syntax error.");
					}
					cd.VALUE = new String(tk);
					inValue = true;
				}else{
					throw new Exception("syntax error.");
				}
				
				while(true){
					if(!ct.hasMoreTokens()){
						// end of header: register the last cookie
						regCookie(host,path,cd);
						return;
					}
					tk = ct.nextToken();
					if(tk.equals(" ") ){
						// A space ends the value; a later bare word is then only accepted while
						// skipping an Expires date.
						inValue = false;
						continue;
					}else if(tk.equals(";")){
						inValue = false;
						inExpires = 0;

						// name
						while( true ){
							tk = ct.nextToken();
							if( tk.equals(" ") ){
								continue;
							}else{
								break;
							}
						}
						if(tk.equals("=")
						|| tk.equals(";")
						|| tk.equals(",")
						){
							throw new Exception("syntax error.");
						}
						// Attribute names are matched without regard to case. Secure and HttpOnly
						// take no "=", so the loop reads the next token.
						String lc_name = tk.toLowerCase();
						if(lc_name.equals("secure")
						|| lc_name.equals("httponly")
						){
							// attribute without value
							continue;
						}else if(!lc_name.equals("version")
						      && !lc_name.equals("comment")
						      && !lc_name.equals("domain")
						      && !lc_name.equals("max-age")
						      && !lc_name.equals("path")
						      && !lc_name.equals("expires")
						      && !lc_name.equals("samesite")
						){
							// An unknown attribute aborts the whole header, not just this cookie.
							throw new Exception("syntax error.");
						}
						
						// =
						while( true ){
							tk = ct.nextToken();
							if( tk.equals(" ") ){
								continue;
							}else{
								break;
							}
						}
						if(tk.equals("=")){
							// do nothing.
						}else{
							throw new Exception("syntax error.");

						}
						
						// value
						while( true ){
							tk = ct.nextToken();
							if( tk.equals(" ") ){
								continue;
							}else{
								break;
							}
						}
						if(tk.equals("=")
						|| tk.equals(";")
						|| tk.equals(",")
						){
							throw new Exception("syntax error.");
						}
						String value = tk;

						if( lc_name.equals("version")){
							if( value.equals("\"1\"") 
							 || value.equals("1") ){
								// do nothing
							}else{
								// A cookie with a Version other than 1 is dropped up to the next
								// ",", and parsing goes on with the next cookie.
								skipCookie(ct);
								continue nextCookie;
							}
							
						}else if(lc_name.equals("comment") ){
							// do nothing
							
						}else if(lc_name.equals("domain") ){
							cd.Domain = new String(value);
							
						}else if(lc_name.equals("max-age")
						      || lc_name.equals("samesite")
						){
							// do nothing
							
						}else if(lc_name.equals("expires") ){
							// Wdy, DD Mon YYYY HH:MM:SS GMT: the "," and the date follow
							inExpires = 1;
							
						}else if(lc_name.equals("path") ){
							cd.Path = new String(value);
							
						}
						continue;
						
					}else if(tk.equals(",") && inExpires == 1){
						inExpires = 2;
						continue;
					}else if(tk.equals(",")){
						// A "," outside Expires ends this cookie; breaking to the outer loop reads
						// the next cookie's name.
						regCookie(host,path,cd);
						break;
					}else if(inValue){
						// For example, "k=YWJj==" gives the tokens "YWJj", "=" and "=", so the
						// value is "YWJj==".
						cd.VALUE += tk;
						continue;
					}else if(inExpires > 0){
						continue;
					}else{
						throw new Exception("syntax error.");
					}
				}

			}catch(NoSuchElementException e){
				throw new Exception("syntax error.");
			}
		
		}
		// Reached when the input ends after a "," or holds only spaces; an empty header registers
		// nothing.
		return;
		
	}

	/**
	 * Consumes tokens up to and including the next ",", or to the end.
	 */
	private void skipCookie(StringTokenizer ct){
		//----------------------------------------------------
		// skip to ","
		//----------------------------------------------------
		while(ct.hasMoreTokens()){
			String tk = ct.nextToken();
			if(tk.equals(",") ){
				return;
			}
		}
		return;
	}

	/**
	 * Builds the key from the cookie and the request. A missing Domain means the request host. A
	 * missing Path means the folder of the request path.
	 */
	private void regCookie(String host, String path, CookieData cd){
		
		CookieKey cdk = new CookieKey();
		cdk.name = new String(cd.NAME);
		if(cd.Domain.equals("")){
			cdk.domain = host.toLowerCase();
		}else{
			cdk.domain = cd.Domain.toLowerCase();
			if(cdk.domain.startsWith("\"")
			&& cdk.domain.endsWith("\"")
			){
				// Surrounding quotes are removed for matching, while cd.Domain keeps them for
				// output.
				cdk.domain = cdk.domain.substring(1,cdk.domain.length()-1);
			}				
			if(!domainMatch(host,cdk.domain)){
				// a domain that the host is not in: the cookie is not taken
				return;
			}
		}

		if(cd.Path.equals("")){
			// the folder of the requested resource
			if(path.lastIndexOf("/") > 0){
				// For example, "/FNS/app/Logon" gives "/fns/app". A path such as "/Logon" has its
				// last "/" at index 0, so it falls to "/".
				cdk.path = path.substring(0,path.lastIndexOf("/")).toLowerCase();
			}else{
				cdk.path = "/";
			}
		}else{
			cdk.path = cd.Path.toLowerCase();
			if(cdk.path.startsWith("\"")
			&& cdk.path.endsWith("\"")
			){
				cdk.path = cdk.path.substring(1,cdk.path.length()-1);
			}				
		}

		cookies.put(cdk,cd);
	}

	/**
	 * Strips a leading "." so that domain "example.com" matches the host "example.com" and
	 * "a.example.com". The "." prefix in endsWith keeps "badexample.com" from matching. Callers
	 * pass an already-lowercased domain.
	 */
	private boolean domainMatch(String host, String domain){
		//----------------------------------------------------
		// the host itself, or a host in the domain (ex. a.example.com in .example.com)
		//----------------------------------------------------
		String lc_host = host.toLowerCase();
		if(domain.startsWith(".")){
			domain = domain.substring(1);
		}
		return lc_host.equals(domain) || lc_host.endsWith("."+domain);
	}

	/**
	 * Pairs a cookie with its unquoted Path, which is used only for ordering.
	 */
	private class SortCookieData{
		String path;
		CookieData dt;
	}
	
	/**
	 * Returns "" when nothing matches. Otherwise it returns one line such as "Cookie:
	 * $Version=1;n=v;$Path=/x" ending in CRLF. A cookie matches when its key domain matches the
	 * host and the lowercased request path starts with its key path.
	 */
	public String getCookie(String host, String path){

		String rs;

		//----------------------------------------------------
		// sort for the path.
		//----------------------------------------------------
		Vector pool = new Vector();
		rs = "";
		Enumeration em = cookies.keys();
		while(em.hasMoreElements()){

			CookieKey cdk = (CookieKey)em.nextElement();
			
			if(domainMatch(host,cdk.domain)
			&& path.toLowerCase().startsWith(cdk.path)
			){
				SortCookieData scd = new SortCookieData();
				scd.path = "";
				scd.dt = (CookieData)cookies.get(cdk);
				
				if(scd.dt.Path.equals("")){
					// do nothing
				}else{
					scd.path = scd.dt.Path;
					if(scd.path.startsWith("\"")
					&& scd.path.endsWith("\"")
					){
						scd.path = scd.path.substring(1,scd.path.length()-1);
					}				
				}
				int i;
				// Stops at the first entry whose Path is no longer than the new one and inserts
				// before it. For example, lengths [5,0] with a new 3 give i=1 and then [5,3,0]. A
				// cookie without Path sorts as length 0, so it comes last.
				for(i=0;i<pool.size();i++){
					if( ((SortCookieData)(pool.elementAt(i))).path.length() 
					 > scd.path.length() ){
						//next
					}else{
						break;
					}
				}				
				pool.insertElementAt(scd,i);
			}
		}

		//----------------------------------------------------
		// gather Cookie text
		//----------------------------------------------------
		em = pool.elements();
		while(em.hasMoreElements()){
			SortCookieData scd = (SortCookieData)(em.nextElement());
			if(rs.equals("")){
				// The first cookie opens the header; later ones are joined with ";".
				rs = "Cookie: $Version=1;";
			}else{
				rs += ";";
			}
			rs += scd.dt.NAME+"="+scd.dt.VALUE;
			if(scd.dt.Path.equals("")){
				// do nothing
			}else{
				// Path and Domain are written as received, quotes included.
				rs += ";$Path="+scd.dt.Path;
			}
			if(scd.dt.Domain.equals("")){
				// do nothing
			}else{
				rs += ";$Domain="+scd.dt.Domain;
			} 
		}
		if(rs.equals("")){
			// do nothing.
		}else{
			// CRLF is added only to a non-empty result, so the caller can write the return value
			// as a whole header line or as nothing.
			rs += "\r\n";
		}
		return rs;
	}
}
