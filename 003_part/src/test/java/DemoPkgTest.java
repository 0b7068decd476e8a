/*
 * Runs DemoPkg.main against an FnsServer on port 443 that uses a temporary data folder, and
 * returns what main printed to System.out. run writes the user list, starts the server and
 * restores System.out even if main throws, and stop ends the server after each test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

/**
 * DemoPkg's main against the FNS stand-in on 127.0.0.1:443, as its README command runs it.
 */
public class DemoPkgTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	HttpServer server;

	String run(String users) throws Exception {
		File data = tmp.getRoot();
		// Each line holds three comma-separated values. The second test changes only the third
		// value of u1's line, which makes the login fail.
		Files.writeString(new File(data, "users.txt").toPath(), users);
		server = FnsServer.start(443, data, System.getProperty("fns.keystore"), "changeit");
		PrintStream out = System.out;
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		// Autoflush is on so each println reaches the buffer before it is read.
		System.setOut(new PrintStream(bo, true));
		try {
			DemoPkg.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		return bo.toString();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void unReceivesPublishesAndDeletes() throws Exception {
		String out = run("t10,u1,u1\nt10,un,un\n");
		assertTrue(out, out.contains("--------- No1. data-content:\nmessage-u1-string. hello.\n"));
		// The page file is read from the working folder and must appear whole as the second
		// message's content.
		String page = Files.readString(new File("meesage-u1-file.htm").toPath());
		assertTrue(out, out.contains("--------- No2. data-content:\n" + page));
		assertFalse(out, out.contains("No3."));
		assertTrue(out, out.endsWith("---------- end -----------\n"));
		// The same page must also have been written under MfMtPage/R in the data folder.
		assertEquals(page, Files.readString(new File(tmp.getRoot(), "MfMtPage/R/auto_upload_page.html").toPath()));
	}

	@Test
	public void wrongPasswordPrintsTheServersReply() throws Exception {
		String out = run("t10,u1,other\nt10,un,un\n");
		// A failed login ends the output with the error marker and the server's return line, with
		// no end banner.
		assertTrue(out, out.endsWith("**** error(u1-login())*****\nFnsReturnMessage: 3, login failed: t10,u1\n"));
	}
}
