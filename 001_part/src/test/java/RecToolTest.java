/*
 * Drives RecTool through main and its handler methods, against an HTTPS server from FnsServer that
 * serves data from a temporary directory. Each test rewrites the working-directory settings, the
 * receive list and a sample CSV. It then uses Answer to find windows and to answer the modal
 * password and error dialogs that block the test thread. Results are read back from list lines,
 * table cells, files under imagewk and the memConfUser password.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * RecTool's jobs as its main joins them, in its working directory (target/work), against the FNS
 * stand-in over HTTPS.
 */
public class RecToolTest {

	static HttpServer server;
	static String prompted;
	static String error;

	@BeforeClass
	public static void startServer() throws Exception {
		// The server gets users.txt for group t10, the form form1 and one common file; with this
		// data "un" logs in and "wrong" does not.
		File data = Files.createTempDirectory("fns").toFile();
		write(new File(data, "users.txt"), "t10,un,un\n");
		write(new File(data, "MfFormPool/form1.html"), "<form name=f><input name=name></form>");
		write(new File(data, "MfCmPage/common.js"), "// common");
		// Port 0 lets the system choose a free port, which settings reads back from the server's
		// address.
		server = FnsServer.start(0, data, System.getProperty("fns.keystore"), "changeit");
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	static void write(File f, String text) throws Exception {
		// Parents are created first, so nested paths such as data/t10/form1.csv can be written.
		f.getAbsoluteFile().getParentFile().mkdirs();
		Files.writeString(f.toPath(), text);
	}

	/**
	 * Depth-first. listFiles gives null for a plain or missing file, so that path is just deleted.
	 */
	static void delete(File f) {
		File[] fs = f.listFiles();
		for (int i = 0; fs != null && i < fs.length; i++) {
			delete(fs[i]);
		}
		f.delete();
	}

	@Before
	public void settings() throws Exception {
		delete(new File("imagewk"));
		delete(new File("data"));
		settings("");
		write(new File("receive.txt"), "t10,form1\nt10,none\n");
		write(new File("rectool.properties"), "MfCmPageDownloadFiles=common.js\n");
		// 57 bytes: a header, a row whose quoted cells hold a comma, doubled quotes and a CRLF,
		// and a row with one cell.
		write(new File("data/t10/form1.csv"), "name,comment\r\n\"Tanaka, Taro\",\"says \"\"hi\"\"\r\nbye\"\r\nSuzuki\r\n");
		prompted = null;
		error = null;
	}

	void settings(String password) throws Exception {
		write(new File("user.properties"), "host=127.0.0.1\nport=" + server.getAddress().getPort()
			+ "\ngroupName=t10\nuserName=un\npassword=" + password + "\n");
	}

	@After
	public void close() {
		// Stopping helper threads and disposing every window keeps one test's dialogs from being
		// answered in the next.
		Answer.reset();
	}

	RecTool start() {
		RecTool.main(new String[0]);
		// main returns after showing the frame; showing waits until it is on screen.
		return Answer.showing(RecTool.class);
	}

	ShowContentDialog show(RecTool rt, int line) {
		// The line is selected and the handler called directly on the test thread, as the menu
		// item would.
		rt.list1.select(line);
		rt.showMenuItem_ActionPerformed_Interaction1();
		return Answer.showing(ShowContentDialog.class);
	}

	void inputImage(RecTool rt, int row) {
		ShowContentDialog scd = show(rt, 0);
		scd.JTable1.setRowSelectionInterval(row, row);
		scd.inputImageButton_ActionPerformed_Interaction1();
	}

	/* answers the password prompt with pswd (null cancels it) and notes the error shown */
	void answer(String pswd) {
		// Both helpers are registered before the blocking call, because a modal dialog holds the
		// test thread until it is hidden. A null answer cancels the prompt.
		Answer.later(PasswordDialog.class, d -> {
			prompted = "yes";
			d.pswd.setText(pswd);
			if (pswd == null) {
				d.cansel_button_ActionPerformed_Interaction1(null);
			} else {
				d.ok_button_ActionPerformed_Interaction1(null);
			}
		});
		Answer.later(ErrorDialog.class, d -> {
			// The text is kept for the assertions, and hiding the dialog lets the blocked call
			// return.
			error = d.error_text.getText();
			d.setVisible(false);
		});
	}

	@Test
	public void startListsTheTargets() throws Exception {
		RecTool rt = start();
		assertEquals(2, rt.list1.getItemCount());
		// 57 is the byte length of the CSV written in settings.
		assertTrue(rt.list1.getItem(0), rt.list1.getItem(0).matches("t10：form1：\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d：57"));
		assertEquals("t10：none：：", rt.list1.getItem(1));
	}

	@Test
	public void showsTheReceivedCsvAsATable() throws Exception {
		RecTool rt = start();
		ShowContentDialog scd = show(rt, 0);
		assertEquals("t10", scd.groupNameLabel.getText());
		assertEquals(2, scd.JTable1.getColumnCount());
		assertEquals("comment", scd.JTable1.getColumnName(1));
		assertEquals("Tanaka, Taro", scd.JTable1.getValueAt(0, 0));
		assertEquals("says \"hi\"\r\nbye", scd.JTable1.getValueAt(0, 1));
		// The "Suzuki" row has one cell, so its second cell reads as "".
		assertEquals("", scd.JTable1.getValueAt(1, 1));
		scd.dispose();

		scd = show(rt, 1);
		assertEquals(0, scd.JTable1.getColumnCount());
		assertEquals(0, scd.JTable1.getRowCount());
	}

	@Test
	public void csvReadingRules() throws Exception {
		// CR alone ends a row, a quote inside a token is kept, cells past the header are dropped, an
		// unclosed quote ends the file, the last row needs no line break
		write(new File("data/t10/form1.csv"), "a,b\rx\"y,\"\",z\n\n\"p\"\"q\",\"open");
		ShowContentDialog scd = show(start(), 0);
		// Rows: x"y and "" with z dropped, then the blank line as one empty row, then p"q and
		// open.
		assertEquals(3, scd.JTable1.getRowCount());
		assertEquals("x\"y", scd.JTable1.getValueAt(0, 0));
		assertEquals("", scd.JTable1.getValueAt(0, 1));
		assertEquals("", scd.JTable1.getValueAt(1, 0));
		assertEquals("p\"q", scd.JTable1.getValueAt(2, 0));
		assertEquals("open", scd.JTable1.getValueAt(2, 1));
	}

	@Test
	public void inputImageLogsInDownloadsAndWritesThePages() throws Exception {
		RecTool rt = start();
		answer("un");
		inputImage(rt, 1);
		assertEquals("yes", prompted);
		assertEquals("un", rt.memConfUser.password);
		assertEquals("// common", Files.readString(new File("imagewk/t10/MfCmPage/common.js").toPath()));
		assertTrue(new File("imagewk/t10/form_form1.html").exists());
		assertTrue(Files.readString(new File("imagewk/t10/dt2_main.html").toPath()).contains("src='dt2_sub.html'"));
		assertTrue(Files.readString(new File("imagewk/t10/dt2_sub.html").toPath()).contains("setvalue(formname,\"name\",\"Suzuki\");"));
		// On the OS the test runs on, opening the written page ends in this error after the files
		// exist.
		assertEquals("すいません。\n御使用のOSではこの機能は未対応です。", error);

		// today's Windows opens the page through cmd
		Answer.showing(ShowContentDialog.class).dispose();
		String os = System.getProperty("os.name");
		String[] ran = new String[1];
		System.setProperty("os.name", "Windows 11");
		try {
			// The subclass records the command instead of starting a process. The preset memory
			// password avoids the prompt, and row 0 leads to the dt1 pages.
			rt = new RecTool() {
				void execCmd(String cmd, String line) {
					ran[0] = cmd + line;
				}
				void execCmd(String[] cmds, String line) {
					ran[0] = cmds[0];
				}
			};
			rt.memConfUser.password = "un";
			rt.setVisible(true);
			inputImage(rt, 0);
		} finally {
			System.setProperty("os.name", os);
		}
		assertEquals("cmd \".\\imagewk\\t10\\dt1_main.html\"\r\nexit\r\n", ran[0]);
	}

	@Test
	public void passwordIsTakenFromTheFileThenMemoryThenThePrompt() throws Exception {
		// Four cases in turn: a password in user.properties, one already in memory, a wrong one
		// typed at the prompt, and a cancelled prompt.
		settings("un");
		RecTool rt = start();
		answer("wrong");
		inputImage(rt, 0);
		assertEquals(null, prompted);
		assertEquals("un", rt.memConfUser.password);
		Answer.reset();

		settings("");
		rt = start();
		rt.memConfUser.password = "un";
		answer("wrong");
		inputImage(rt, 0);
		assertEquals(null, prompted);
		// Reaching the unsupported-OS error shows that the memory password logged in.
		assertTrue(error, error.contains("未対応"));
		Answer.reset();

		// Removed first so the absence check below shows the failed login wrote nothing.
		delete(new File("imagewk"));
		rt = start();
		answer("wrong");
		inputImage(rt, 0);
		assertEquals("yes", prompted);
		assertTrue(error, error.startsWith("ログイン出来ません。\nFnsReturnMessage: 3,"));
		assertFalse(new File("imagewk/t10").exists());
		// A rejected password is not kept in memory.
		assertEquals("", rt.memConfUser.password);
		Answer.reset();

		error = null;
		rt = start();
		answer(null);
		inputImage(rt, 0);
		assertEquals(null, error);
		assertFalse(new File("imagewk/t10").exists());
	}

	@Test
	public void helpAndExit() throws Exception {
		RecTool rt = start();
		rt.helpMenuItem_ActionPerformed_Interaction1();
		assertTrue(Answer.showing(HelpDialog.class).helpTextArea.getText().startsWith("≪概要≫"));
		// From here System.exit throws, and the handler drops that exception, so the test can
		// check the count and that the frame was disposed.
		Answer.blockExit();
		rt.exitMenuItem_ActionPerformed_Interaction1();
		assertEquals(1, Answer.exits);
		assertFalse(rt.isDisplayable());
	}
}
