/*
 * Checks FnsRunner without a network by giving it a CoreRunner that records each request into sent
 * and answers with the reply text. runner presets the entrance group t10. illegal expects an
 * IllegalArgumentException with nothing sent, so every argument check must happen before a request
 * goes out. The other tests compare sent with the expected request, and set reply to feed the
 * query parsing.
 */
package jp.co.CalriTix.fns.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * FnsRunner's argument checks, the requests it builds and the query replies it reads, through a
 * CoreRunner that records the request and answers with a given reply.
 */
public class FnsRunnerRulesTest {

	String reply = "FnsReturnMessage: 0, done\n";
	String sent = null;

	FnsRunner runner() {
		FnsRunner f = new FnsRunner("h", 443, "fns");
		f.setCoreRunner(new CoreRunner() {
			public Response runServlet(String m, String r, String p) {
				// sent holds the method, the request path and the parameters, separated by spaces,
				// for example post /fns/servlet/MfLogin grpname=t10&usrname=u+1&pswd=p%26w.
				sent = m + " " + r + " " + p;
				return new Response("HTTP/1.0 200 OK", null, "Content-Type: text/plain", reply.getBytes());
			}
			public Response runServletPostMultiPart(String r, byte[] c, String b) {
				Response res = runServlet("post", r, null);
				// The multipart path overwrites sent with the request path and the body text, so
				// tests can search it for file names and field values.
				sent = r + " " + new String(c);
				return res;
			}
		});
		f.setEnterGroupName("t10");
		return f;
	}

	void illegal(Callable<?> c) throws Exception {
		try {
			c.call();
			fail();
		} catch (IllegalArgumentException e) {
			assertNull(sent);
		}
	}

	@Test
	public void rejectsBadArgumentsBeforeSending() throws Exception {
		FnsRunner f = runner();
		illegal(() -> new FnsRunner("h", 1, null));
		illegal(() -> { f.setEnterGroupName(" "); return null; });
		illegal(() -> f.transfer_text(null, "t", "c", null, null));
		illegal(() -> f.transfer_file(null, "t", null, null, null));
		illegal(() -> f.transfer_fdf(null));
		illegal(() -> f.actQue_getData(" "));
		illegal(() -> f.actJnl_getData(null));
		illegal(() -> f.actQue_delete(new String[] { "1", null }));
		illegal(() -> f.actJnl_delete(null));
		illegal(() -> f.mtPage_upload('X', "p", new byte[0], null, false));
		illegal(() -> f.mtPage_upload('R', "p", null, null, false));
		try {
			// A runner with no entrance group set rejects a blank group name in login with the
			// message checked below.
			new FnsRunner("h", 1, "fns").login(" ", "u", "p");
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().startsWith("An entrance group name hasn't been set up yet."));
		}
	}

	@Test
	public void buildsRequests() throws Exception {
		FnsRunner f = runner();
		// A null group falls back to the entrance group. Values are form-encoded, so a space
		// becomes + and & becomes %26.
		f.login(null, "u 1", "p&w");
		assertEquals("post /fns/servlet/MfLogin grpname=t10&usrname=u+1&pswd=p%26w", sent);
		// Logging in with a group makes it the entrance group for later requests.
		f.login("t20", "u", "p");
		assertEquals("t20", f.getEnterGroupName());
		// Both the _all group and the blank dataid are left out of the parameters.
		f.actQue_query("_all", " ", null);
		assertEquals("get /fns/servlet/MfActQue ope=query&grpname=t20", sent);
		f.actJnl_query("g", "5", "a b");
		assertEquals("get /fns/servlet/MfActJnl ope=query&grpname=t20&refgrpname=g&dataid=5&filename=a+b", sent);
		f.UsPage("a/b?x=1");
		// notconv=y is sent until clearNotConv is called, and the page path keeps its own query in
		// the URL.
		assertEquals("get /fns/servlet/MfUsPage/a/b?x=1 grpname=t20&notconv=y", sent);
		f.clearNotConv();
		f.KnPage(null);
		assertEquals("get /fns/servlet/MfKnPage grpname=t20", sent);
		f.transfer_file("un", null, null, " exe", null);
		// A blank file name becomes dummy plus the trimmed extension; with no extension the upload
		// uses dummy.bin, as the next request shows.
		assertTrue(sent.contains("filename=\"dummy.exe\""));
		f.mtPage_upload('R', "p", new byte[0], null, true, false);
		assertTrue(sent.contains("filename=\"dummy.bin\"") && sent.contains("melt") && sent.contains("\r\n\r\nfalse\r\n"));
	}

	@Test
	public void readsQueryReplies() throws Exception {
		FnsRunner f = runner();
		// Field names match without regard to case and values are trimmed. The later Title line
		// wins, text after the first colon is kept, and filename keeps the word null as text.
		reply = "FnsReturnMessage: 0, done\n DATAID: 7 \ntitle: a: b\nTitle:last\nfilename: null\nrecdaytime: 2026/01/02 03:04:05\n";
		FnsRunner.ResActQue_query q = f.actQue_query(null, null);
		assertEquals("7", q.dataid);
		assertEquals("last", q.title);
		assertEquals("null", q.filename);
		assertEquals("2026/01/02 03:04:05", q.recdaytime);
		assertNull(q.grpname);

		// A journal dataid of null is read as a real null.
		reply = "FnsReturnMessage: 0, done\ndataid: null\nresult: 0\n";
		FnsRunner.ResActJnl_query j = f.actJnl_query(null, null);
		assertNull(j.dataid);
		assertEquals("0", j.result);

		// With a nonzero server code, both queries return null and logout returns -1.
		reply = "FnsReturnMessage: 2, not logged in\ndataid: 1\n";
		assertNull(f.actQue_query(null, null));
		assertNull(f.actJnl_query(null, null));
		assertEquals(-1, f.logout());
		assertEquals(2, f.getLastResponse().fnsRetCode());
	}
}
