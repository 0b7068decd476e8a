/*
 * Exercises FnsRunner over HTTPS against an FnsServer on a free port, with three users in a
 * temporary data folder. Each test logs in, runs queue, journal, page or upload calls, and checks
 * the return codes and the server's files. A logout followed by a new login switches the acting
 * user. A return of 0 means success and -1 means failure, and the server's own code is read from
 * getLastResponse.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.co.CalriTix.fns.agent.FnsRunner;
import jp.co.CalriTix.fns.agent.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

/**
 * Every job of the library, through FnsRunner against the FNS stand-in (stubs/) over HTTPS.
 */
public class FnsRunnerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	File data;
	HttpServer server;
	FnsRunner f;

	@Before
	public void start() throws Exception {
		data = tmp.newFolder("data");
		Files.writeString(new File(data, "users.txt").toPath(), "t10,u1,u1\nt10,un,un\nt10,u3,u3\n");
		// Port 0 lets the system choose a free port, which is read back through getAddress for the
		// runner.
		server = FnsServer.start(0, data, System.getProperty("fns.keystore"), "changeit");
		f = new FnsRunner("127.0.0.1", server.getAddress().getPort(), "fns");
	}

	@After
	public void stop() {
		server.stop(0);
	}

	void put(String path, String text) throws Exception {
		File fl = new File(data, path);
		fl.getParentFile().mkdirs();
		Files.writeString(fl.toPath(), text);
	}

	@Test
	public void loginKeepsTheSessionUntilLogout() throws Exception {
		// A wrong password returns -1, and the server's code 3 stays readable from the last
		// response.
		assertEquals(-1, f.login("t10", "u1", "wrong"));
		assertEquals(3, f.getLastResponse().fnsRetCode());
		assertEquals(0, f.login("t10", "u1", "u1"));
		// An empty queue still gives a result whose dataid is null. After logout the query returns
		// null itself, with code 2.
		assertNull(f.actQue_query(null, null).dataid);
		assertEquals(0, f.logout());
		assertNull(f.actQue_query(null, null));
		assertEquals(2, f.getLastResponse().fnsRetCode());
	}

	@Test
	public void transferTextReachesTheQueueAndIsDeleted() throws Exception {
		f.login("t10", "u1", "u1");
		assertEquals(0, f.transfer_text("un", "t1", "hello", "text/plain", null));
		assertEquals(0, f.transfer_text("un", "t2", "named", "text/plain", "form1", "a.txt"));
		// An unknown recipient fails with -1.
		assertEquals(-1, f.transfer_text("nobody", "t3", "x", null, null));
		f.logout();

		f.login("t10", "un", "un");
		// Querying by file name finds t2. The plain query returns t1, which was sent first, and
		// after t1 is deleted t2 comes first.
		FnsRunner.ResActQue_query q = f.actQue_query(null, "a.txt");
		assertEquals("t2", q.title);
		assertEquals("u1", q.fromusername);
		assertEquals("un", q.tousername);
		q = f.actQue_query(null, null);
		assertEquals("t1", q.title);
		assertEquals("hello", new String(f.actQue_getData(q.dataid).content()));
		assertEquals(0, f.actQue_delete(new String[] { q.dataid }));
		assertEquals("t2", f.actQue_query(null, null).title);
	}

	@Test
	public void transferFileAndFdfKeepTheirBytes() throws Exception {
		f.login("t10", "u1", "u1");
		// The bytes include 0xff, CRLF and dashes, which the multipart body must carry unchanged.
		byte[] bin = { 0, 1, 2, (byte) 0xff, '\r', '\n', '-', '-' };
		assertEquals(0, f.transfer_file("un", "bin", bin, "bin", null));
		// _ALLOTHERSIDE reaches both u3 and un, as the later queue reads show.
		assertEquals(0, f.transfer_file("_ALLOTHERSIDE", "page", "<p>x</p>".getBytes(), ".htm", "form1", "p.htm"));
		// The FDF gives the group, recipient, title and content fields, and the escaped
		// parentheses in the title come back as plain "fdf (1)".
		String fdf = "%FDF-1.2\n1 0 obj<</FDF<</Fields[<</T(mfcgrpname)/V(t10)>><</T(mfdist)/V(un)>>"
			+ "<</T(mftitle)/V(fdf \\(1\\))>><</T(mfcntnt)/V(fdf body)>>]>>>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n";
		assertEquals(0, f.transfer_fdf(fdf.getBytes("8859_1")));
		f.logout();

		f.login("t10", "u3", "u3");
		FnsRunner.ResActQue_query q = f.actQue_query(null, null);
		assertEquals("p.htm", q.filename);
		assertEquals("text/html", f.actQue_getData(q.dataid).mime());
		// Passing a dataid asks for the entry after it. u3 has only one entry, so the next one has
		// a null dataid.
		assertNull(f.actQue_query(q.dataid, null).dataid);
		f.logout();

		f.login("t10", "un", "un");
		q = f.actQue_query(null, null);
		assertArrayEquals(bin, f.actQue_getData(q.dataid).content());
		// For un, the entry after bin is the page, and the one after that is the FDF message.
		q = f.actQue_query(f.actQue_query(q.dataid, null).dataid, null);
		assertEquals("fdf (1)", q.title);
		assertEquals("fdf body", new String(f.actQue_getData(q.dataid).content()));
	}

	@Test
	public void journalListsWhatWasSent() throws Exception {
		f.login("t10", "u1", "u1");
		f.transfer_text("un", "sent", "body", "text/plain", null, "s.txt");
		FnsRunner.ResActJnl_query j = f.actJnl_query(null, null);
		assertEquals("un", j.tousername);
		assertEquals("s.txt", j.filename);
		assertEquals("0", j.result);
		// senddaytime has the form yyyy/MM/dd HH:mm:ss.
		assertTrue(j.senddaytime.matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("body", new String(f.actJnl_getData(j.dataid).content()));
		assertEquals(0, f.actJnl_delete(new String[] { j.dataid }));
		assertNull(f.actJnl_query(null, null).dataid);
		// After the delete the journal is empty, and fetching the old id gives null.
		assertNull(f.actJnl_getData(j.dataid));
	}

	@Test
	public void pagesAndFormsAreServed() throws Exception {
		put("MfUsPage/a/u.html", "us");
		put("MfKnPage/k.txt", "kn");
		put("MfUcPage/u.css", "uc");
		put("MfCmPage/c.js", "cm");
		put("MfFormPool/form1.html", "<form name=f></form>");
		f.login("t10", "u1", "u1");
		assertEquals("us", new String(f.UsPage("a/u.html").content()));
		// A leading slash gives the same page, and .html is served as text/html.
		assertEquals("text/html", f.UsPage("/a/u.html").mime());
		assertEquals("kn", new String(f.KnPage("k.txt").content()));
		assertEquals("uc", new String(f.UcPage("u.css").content()));
		assertEquals("cm", new String(f.CmPage("c.js").content()));
		assertEquals("<form name=f></form>", new String(f.FormPool("form1", "RW").content()));
		// A missing page gives null, with server code 4.
		assertNull(f.CmPage("none.js"));
		assertEquals(4, f.getLastResponse().fnsRetCode());
	}

	@Test
	public void followsRedirect() throws Exception {
		put("MfUsPage/dir/index.html", "index");
		f.login("t10", "u1", "u1");
		// A request for a folder follows the server's redirect to its index.html.
		Response r = f.UsPage("dir");
		assertEquals("index", new String(r.content()));

		// a relative Location, then one with no path after the host
		HttpServer hs = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String bare = "http://127.0.0.1:" + hs.getAddress().getPort();
		hs.createContext("/", ex -> {
			String p = ex.getRequestURI().getPath();
			// This server answers /a with the relative Location b, and /b with only the scheme,
			// host and port. Following both must end at path /.
			if (p.endsWith("/a") || p.endsWith("/b")) {
				ex.getResponseHeaders().set("Location", p.endsWith("/a") ? "b" : bare);
				ex.sendResponseHeaders(302, -1);
			} else {
				ex.sendResponseHeaders(200, 0);
				ex.getResponseBody().write(p.getBytes());
			}
			ex.close();
		});
		hs.start();
		try {
			f.setServer("127.0.0.1", hs.getAddress().getPort(), "fns");
			// This helper server speaks plain HTTP, so SSL is turned off after setServer.
			f.notSSL();
			assertEquals("/", new String(f.UsPage("a").content()));
		} finally {
			hs.stop(0);
		}
	}

	@Test
	public void mtPageUploadOverwritesOnlyWhenAsked() throws Exception {
		f.login("t10", "un", "un");
		File page = new File(data, "MfMtPage/R/p/page.html");
		assertEquals(0, f.mtPage_upload('R', "p/page.html", "v1".getBytes(), ".htm", false));
		// With the sixth argument false, an existing page is left alone and -1 is returned; the
		// five-argument form overwrites.
		assertEquals(-1, f.mtPage_upload('R', "p/page.html", "v2".getBytes(), ".htm", false, false));
		assertEquals("v1", Files.readString(page.toPath()));
		assertEquals(0, f.mtPage_upload('R', "p/page.html", "v3".getBytes(), ".htm", false));
		assertEquals("v3", Files.readString(page.toPath()));

		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ZipOutputStream zo = new ZipOutputStream(bo);
		zo.putNextEntry(new ZipEntry("sub/z.html"));
		zo.write("zipped".getBytes());
		zo.close();
		// With the fifth argument true, the zip is unpacked under the target folder and keeps its
		// inner paths.
		assertEquals(0, f.mtPage_upload('K', "site", bo.toByteArray(), "zip", true));
		assertEquals("zipped", Files.readString(new File(data, "MfMtPage/K/site/sub/z.html").toPath()));
	}

	@Test
	public void worksWithoutSsl() throws Exception {
		// The HTTPS server is replaced by one started without a keystore, and the @After stop then
		// ends the new one.
		server.stop(0);
		server = FnsServer.start(0, data, null, null);
		f.setServer("127.0.0.1", server.getAddress().getPort(), "fns");
		f.notSSL();
		assertEquals(0, f.login("t10", "u1", "u1"));
		assertEquals(0, f.transfer_text("un", "plain", "over http", null, null));
		assertEquals("plain", f.actJnl_query(null, null).title);
	}
}
