/*
 * Each test builds a Response from a status line, a Content-Type header line and a body, then
 * checks the parsed HTTP status, the MIME type and the FNS code taken from the body's first
 * "FnsReturnMessage:" line, which is expected only for text/plain replies and is -1 otherwise.
 */
package jp.co.CalriTix.fns.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ResponseTest {

	/**
	 * The status line is fixed at 200 and the second argument is always empty; a null body is
	 * passed on as null.
	 */
	Response res(String type, String body) {
		return new Response("HTTP/1.0 200 OK", new byte[0], type, body == null ? null : body.getBytes());
	}

	@Test
	public void readsTheFnsReturnCode() {
		Response r = res("Content-Type: text/plain", "FnsReturnMessage: 0, done\nmore");
		assertEquals(200, r.httpRetCode());
		assertEquals("text/plain", r.mime());
		assertEquals(0, r.fnsRetCode());
		assertTrue(r.isFnsDone());
		assertEquals("FnsReturnMessage: 0, done", r.fnsRetCodeLine());

		// Lowercase names, a charset parameter and loose spacing must still give code 12, counted
		// as an error and not as done.
		r = res("content-type: text/plain; charset=x", "  fnsreturnmessage:12 ,failed");
		assertEquals(12, r.fnsRetCode());
		assertTrue(r.isFnsError());
		assertFalse(r.isFnsDone());
	}

	@Test
	public void otherRepliesHaveNoCode() {
		Response r = res("Content-Type: text/html", "FnsReturnMessage: 0, done");
		assertEquals(-1, r.fnsRetCode());
		assertFalse(r.isFnsDone() || r.isFnsError());
		assertEquals(-1, res("Content-Type: text/plain", "plain text").fnsRetCode());
		r = res("", null);
		assertEquals(-1, r.fnsRetCode());
		assertEquals(0L, r.length());
		assertEquals(404, new Response("HTTP/1.1 404 Not Found", null, "", null).httpRetCode());
		assertEquals(200, new Response("HTTP/1.1 200 ", null, "", null).httpRetCode());
	}
}
