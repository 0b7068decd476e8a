package jp.co.CalriTix.fns.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class CookerTest {

	@Test
	public void sendsMatchingCookiesLongestPathFirst() throws Exception {
		Cooker c = new Cooker();
		c.setCookie("127.0.0.1", "/fns/servlet/MfLogin", " A=1; Path=/fns");
		c.setCookie("127.0.0.1", "/fns/servlet/MfLogin", "B=2; Path=/fns/servlet, C=3");
		c.setCookie("127.0.0.1", "/other", "D=4; Path=/other");
		assertEquals("Cookie: $Version=1;B=2;$Path=/fns/servlet;A=1;$Path=/fns\r\n",
			c.getCookie("127.0.0.1", "/fns/servlet/MfActQue"));
		// C has no Path: it is kept for the login URL only
		assertEquals("Cookie: $Version=1;B=2;$Path=/fns/servlet;A=1;$Path=/fns;C=3\r\n",
			c.getCookie("127.0.0.1", "/fns/servlet/MfLogin"));
		assertEquals("", c.getCookie("10.0.0.1", "/fns/servlet/MfActQue"));
	}

	@Test
	public void domainAndVersionAttributes() throws Exception {
		Cooker c = new Cooker();
		c.setCookie("a.example.com", "/", "A=1; Domain=\".example.com\"; Path=/; secure; Version=1");
		c.setCookie("a.example.com", "/", "B=2; Version=2; Path=/, C=3; Path=/");
		assertEquals("Cookie: $Version=1;A=1;$Path=/;$Domain=\".example.com\"\r\n", c.getCookie("b.example.com", "/x"));
		// B's version is not 1: B is skipped, C after it is kept
		String own = c.getCookie("a.example.com", "/x");
		assertTrue(own.contains(";C=3;$Path=/") && !own.contains("B=2"));
	}

	@Test
	public void rejectsBadSyntax() {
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
