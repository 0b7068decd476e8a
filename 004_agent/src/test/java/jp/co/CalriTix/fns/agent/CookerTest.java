package jp.co.CalriTix.fns.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class CookerTest {

	@Test
	public void sendsMatchingCookiesLongestPathFirst() throws Exception {
		Cooker c = new Cooker();
		// The leading space before the first name is ignored.
		c.setCookie("127.0.0.1", "/fns/servlet/MfLogin", " A=1; Path=/fns");
		// A comma separates cookies within one header. A cookie with no Path takes the request's
		// folder.
		c.setCookie("127.0.0.1", "/fns/servlet/MfLogin", "B=2; Path=/fns/servlet, C=3");
		c.setCookie("127.0.0.1", "/other", "D=4; Path=/other");
		// C has no Path: it goes to the login URL's folder, not above it
		assertEquals("Cookie: $Version=1;B=2;$Path=/fns/servlet;A=1;$Path=/fns;C=3\r\n",
			c.getCookie("127.0.0.1", "/fns/servlet/MfActQue"));
		// /fns/MfActQue is not under /fns/servlet, so only A matches.
		assertEquals("Cookie: $Version=1;A=1;$Path=/fns\r\n", c.getCookie("127.0.0.1", "/fns/MfActQue"));
		// Another host gets an empty string, not an empty Cookie header.
		assertEquals("", c.getCookie("10.0.0.1", "/fns/servlet/MfActQue"));
	}

	@Test
	public void domainAndVersionAttributes() throws Exception {
		Cooker c = new Cooker();
		c.setCookie("a.example.com", "/", "A=1; Domain=\".example.com\"; Path=/; secure; Version=1");
		c.setCookie("a.example.com", "/", "B=2; Version=2; Path=/, C=3; Path=/");
		// The domain goes back quoted, as it was set. Secure adds nothing to the header.
		assertEquals("Cookie: $Version=1;A=1;$Path=/;$Domain=\".example.com\"\r\n", c.getCookie("b.example.com", "/x"));
		// B's version is not 1: B is skipped, C after it is kept
		String own = c.getCookie("a.example.com", "/x");
		assertTrue(own.contains(";C=3;$Path=/") && !own.contains("B=2"));

		// a host whose name only ends with the domain's text, and a domain the host is not in
		c.setCookie("example.com", "/", "D=4; Path=/");
		// badexample.com only ends with the text "example.com". It is not in that domain.
		assertEquals("", c.getCookie("badexample.com", "/"));
		c.setCookie("a.example.com", "/", "E=5; Domain=.other.com; Path=/");
		// A Domain that does not contain the setting host is dropped when the cookie is set.
		assertEquals("", c.getCookie("x.other.com", "/"));
	}

	@Test
	public void takesTodaysServerCookies() throws Exception {
		Cooker c = new Cooker();
		c.setCookie("h", "/fns/servlet/MfLogin",
			"S=YWI=; Expires=Wed, 09 Jun 2027 10:18:14 GMT; Path=/fns; HttpOnly; SameSite=Lax, T=x==");
		assertEquals("Cookie: $Version=1;S=YWI=;$Path=/fns;T=x==\r\n", c.getCookie("h", "/fns/servlet/MfActQue"));
		// a renewed session id replaces the old one
		c.setCookie("h", "/fns/servlet/MfLogin", "S=new; Path=/fns");
		assertEquals("Cookie: $Version=1;S=new;$Path=/fns;T=x==\r\n", c.getCookie("h", "/fns/servlet/MfActQue"));
	}

	@Test
	public void rejectsBadSyntax() {
		// Each of these throws with exactly "syntax error.".
		String[] bad = { "=1", "A", "A=", "A=;", "A=1; Foo=bar", "A=1; Path", "A=1 B=2" };
		for (String b : bad) {
			try {
				new Cooker().setCookie("h", "/", b);
				fail(b);
			} catch (Exception e) {
				assertEquals("syntax error.", e.getMessage());
			}
		}
	}
}
