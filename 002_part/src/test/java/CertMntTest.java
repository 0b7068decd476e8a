/*
 * Drives the window started by CertMnt.main through its menu handlers, called directly on the
 * window's fields. Each step then checks the keystore, the list and the dialog state it leaves.
 * Modal dialogs that a handler opens are answered by callbacks queued beforehand with
 * Answer.later, keyed by dialog class, so every test queues its answers first and then calls the
 * handler that waits on them. The helpers queue a file choice, an alias or an error capture, and
 * importCert combines the first two before running the import item.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.FileDialog;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * CertMnt's menu jobs through its own handlers, as its main starts it; its modal dialogs are
 * answered from a helper thread (Answer, from 001_part's tests).
 */
public class CertMntTest {

	/**
	 * This is the folder of the keystore named by the fns.keystore system property; fns.crt and
	 * fns.p12 are read from beside it.
	 */
	static File stores = new File(System.getProperty("fns.keystore")).getParentFile();
	CertMnt cm;
	/**
	 * Error dialog texts are collected in the order the error callbacks ran, so errors.get(0) is
	 * the first one captured.
	 */
	List<String> errors = new ArrayList<String>();

	@Before
	public void start() {
		CertMnt.main(new String[0]);
		// The CertMnt instance returned here is the one every handler call below acts on.
		cm = Answer.showing(CertMnt.class);
	}

	@After
	public void close() {
		Answer.reset();
	}

	Certificate fnsCert() throws Exception {
		return CertificateFactory.getInstance("X.509").generateCertificate(new FileInputStream(new File(stores, "fns.crt")));
	}

	/* the next file dialog opens in f's folder (CertMnt carries the folder over) and takes f */
	void file(File f) {
		// The trailing separator marks a folder. The callback then sets only the file name, and
		// hiding the dialog ends its modal wait so the handler can read the choice.
		cm.openFileDialog1.setDirectory(f.getAbsoluteFile().getParent() + File.separator);
		Answer.later(FileDialog.class, d -> {
			d.setFile(f.getName());
			d.setVisible(false);
		});
	}

	void alias(String name) {
		Answer.later(AliasNameDialog.class, d -> {
			d.aliasName_textField.setText(name);
			// The name is typed first, then the OK handler runs, as if the user had pressed the
			// button.
			d.ok_button_ActionPerformed_Interaction1(null);
		});
	}

	void error() {
		Answer.later(ErrorDialog.class, d -> {
			errors.add(d.error_text.getText());
			d.setVisible(false);
		});
	}

	/**
	 * Both answers must be queued before the import handler runs, because the handler waits in
	 * each modal dialog in turn.
	 */
	void importCert(String name) {
		file(new File(stores, "fns.crt"));
		alias(name);
		cm.inpMenuItem_ActionPerformed(null);
	}

	@Test
	public void sslSocketImportTakesTheServersCertificate() throws Exception {
		HttpServer server = FnsServer.start(0, new File("."), System.getProperty("fns.keystore"), "changeit");
		try {
			Answer.later(SocketAddrDialog.class, d -> {
				d.host_textField.setText("localhost");
				d.port_textField.setText("" + server.getAddress().getPort());
				d.ok_button_ActionPerformed_Interaction1(null);
			});
			alias("fns");
			cm.sslSockInpMenuItem_ActionPerformed(null);
		} finally {
			server.stop(0);
		}
		// These checks run after the server has stopped, so the certificate must already be in
		// cks. The omachid notice must be hidden again, and cur_update must be set to mark unsaved
		// changes.
		assertEquals(fnsCert(), cm.cks.getCertificate("fns"));
		assertTrue(cm.list1.getItem(0), cm.list1.getItem(0).startsWith("fns：証明書："));
		assertFalse(cm.omachid.isShowing());
		assertTrue(cm.cur_update);
	}

	@Test
	public void importDetailAndExport() throws Exception {
		importCert("a");
		assertTrue(cm.cks.isCertificateEntry("a"));
		cm.list1.select(0);
		cm.list1_ItemStateChanged_Interaction1();
		assertTrue(cm.expMenuItem.isEnabled() && cm.cutMenuItem.isEnabled());

		// A click count of 2 at (1,1) is the double-click that opens the detail dialog for the
		// selected entry.
		cm.list1_MouseClicked_Interaction1(new MouseEvent(cm.list1, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 2, false));
		DetailDialog dd = Answer.showing(DetailDialog.class);
		assertEquals("a", dd.aliasName.getText());
		assertEquals(fnsCert().toString(), dd.textArea1.getText());

		File crt = new File("a.crt");
		file(crt);
		cm.expMenuItem_ActionPerformed(null);
		String pem = Files.readString(crt.toPath());
		assertTrue(pem.startsWith("-----BEGIN CERTIFICATE-----\r\n") && pem.endsWith("\r\n-----END CERTIFICATE-----\r\n"));
		// Body lines are expected to be 64 characters long; the +2 adds back the CRLF that split
		// removed, giving 66.
		assertEquals(66, pem.split("\r\n")[1].length() + 2);
		assertEquals(fnsCert(), CertificateFactory.getInstance("X.509").generateCertificate(new FileInputStream(crt)));
	}

	@Test
	public void aliasRules() throws Exception {
		error();
		// An empty alias is refused with an error, and nothing is added to the list.
		importCert("");
		assertEquals("エイリアス名が指定されていません。", errors.get(0));
		assertEquals(0, cm.list1.getItemCount());

		importCert("a");
		Certificate other = cm.cks.getCertificate("a");
		// When pasting onto an existing alias, answering No to the overwrite question keeps the
		// earlier certificate object, which is checked by identity.
		Answer.later(YesNoDialog.class, d -> d.no_button_ActionPerformed_Interaction1(null));
		cm.cripCert = fnsCert();
		alias("a");
		cm.pasteMenuItem_ActionPerformed_Interaction1();
		assertTrue(other == cm.cks.getCertificate("a"));
		Answer.later(YesNoDialog.class, d -> d.yes_button_ActionPerformed_Interaction1(null));
		alias("a");
		cm.pasteMenuItem_ActionPerformed_Interaction1();
		assertTrue(cm.cripCert == cm.cks.getCertificate("a"));

		// A key entry under k, with password x and a one-certificate chain, makes the next paste
		// hit the key-entry rule, which reports an error and does not ask to overwrite.
		cm.cks.setKeyEntry("k", KeyStore.getInstance(new File(stores, "fns.p12"), "changeit".toCharArray())
			.getKey("fns", "changeit".toCharArray()), "x".toCharArray(), new Certificate[] { fnsCert() });
		error();
		alias("k");
		cm.pasteMenuItem_ActionPerformed_Interaction1();
		assertTrue(errors.get(1), errors.get(1).startsWith("指定のエイリアス名が既に存在します（鍵エントリ）。"));
		assertTrue(cm.cks.isKeyEntry("k"));
	}

	@Test
	public void openSaveAndSaveAs() throws Exception {
		File ks = new File("fns.p12");
		// The keystore is copied into the working folder so Save can rewrite the copy and leave
		// the source untouched.
		Files.copy(new File(stores, "fns.p12").toPath(), ks.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		file(ks);
		Answer.later(ReadStorePswdDialog.class, d -> {
			d.pswd_textField.setText("changeit");
			d.ok_button_ActionPerformed_Interaction1(null);
		});
		cm.openMenuItem_ActionPerformed_Interaction1(null);
		assertTrue(cm.list1.getItem(0), cm.list1.getItem(0).startsWith("fns：鍵＆証明書："));
		cm.list1.select(0);
		cm.list1_ItemStateChanged_Interaction1();
		assertFalse(cm.cutMenuItem.isEnabled());
		assertTrue(cm.copyMenuItem.isEnabled() && cm.saveMenuItem.isEnabled());

		importCert("a");
		cm.saveMenuItem_ActionPerformed_Interaction1(null);
		assertFalse(cm.cur_update);
		assertTrue(KeyStore.getInstance(ks, "changeit".toCharArray()).isCertificateEntry("a"));

		File copy = new File("copy.jks");
		copy.delete();
		file(copy);
		// The first answer enters two different passwords, and its OK brings up the mismatch
		// error. The error capture and a second password answer are therefore queued from inside
		// this callback, in the order those dialogs appear.
		Answer.later(SaveStorePswdDialog.class, d -> {
			d.pswd_textField.setText("one");
			d.pswd_textField2.setText("two");
			d.ok_button_ActionPerformed_Interaction1(null);
			error();
			Answer.later(SaveStorePswdDialog.class, d2 -> {
				d2.pswd_textField.setText("secret");
				d2.pswd_textField2.setText("secret");
				d2.ok_button_ActionPerformed_Interaction1(null);
			});
		});
		cm.saveAsMenuItem_ActionPerformed(null);
		assertEquals("パスワード入力値と確認再入力値が異なります。", errors.get(0));
		assertTrue(KeyStore.getInstance(copy, "secret".toCharArray()).isKeyEntry("fns"));

		// the copy is the current keystore now: Save writes there
		importCert("b");
		cm.saveMenuItem_ActionPerformed_Interaction1(null);
		assertTrue(KeyStore.getInstance(copy, "secret".toCharArray()).isCertificateEntry("b"));
		// After Save As, Save writes only to the new file, so the first file never gets b.
		assertFalse(KeyStore.getInstance(ks, "changeit".toCharArray()).isCertificateEntry("b"));
	}

	@Test
	public void cutCopyAndPaste() throws Exception {
		importCert("a");
		cm.list1.select(0);
		cm.cutMenuItem_ActionPerformed_Interaction1();
		assertNull(cm.cks.getCertificate("a"));
		assertEquals(fnsCert(), cm.cripCert);
		// Cut also puts the certificate on the system clipboard as PEM text.
		String pem = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		assertTrue(pem.startsWith("-----BEGIN CERTIFICATE-----\r\n"));

		alias("b");
		cm.pasteMenuItem_ActionPerformed_Interaction1();
		assertEquals(fnsCert(), cm.cks.getCertificate("b"));

		// a PEM certificate that another program put on the clipboard
		cm.cripCert = null;
		StringSelection ss = new StringSelection(Files.readString(new File(stores, "fns.crt").toPath()));
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, ss);
		// When the window is activated, PEM text on the clipboard becomes cripCert, and Paste is
		// enabled.
		cm.CertMnt_windowActivated_Interaction1();
		assertTrue(cm.pasteMenuItem.isEnabled());
		assertEquals(fnsCert(), cm.cripCert);

		cm.list1.select(0);
		cm.delMenuItem_ActionPerformed(null);
		assertEquals(0, cm.list1.getItemCount());
	}

	@Test
	public void newKeystoreCurrentKeystoreAndExit() throws Exception {
		cm.curKeystoreMenuItem_ActionPerformed_Interaction1();
		CurKeystoreDialog ckd = Answer.showing(CurKeystoreDialog.class);
		assertEquals("新規キーストア", ckd.path.getText());
		// The label text is kept so the test can show that it changes with an import and returns
		// to this value after New.
		String unchanged = ckd.update_label.getText();
		importCert("a");
		assertFalse(unchanged.equals(ckd.update_label.getText()));

		Answer.later(PreSaveDialog.class, d -> d.noButton_ActionPerformed_Interaction1(null));
		cm.newMenuItem_ActionPerformed_Interaction1(null);
		assertEquals(0, cm.list1.getItemCount());
		assertEquals(unchanged, ckd.update_label.getText());

		importCert("a");
		Answer.later(PreSaveDialog.class, d -> d.noButton_ActionPerformed_Interaction1(null));
		// Answering No to the quit question must leave the window displayable.
		Answer.later(QuitDialog.class, d -> d.no_button_ActionPerformed_Interaction1(null));
		cm.exitMenuItem_ActionPerformed_Interaction1();
		assertTrue(cm.isDisplayable());

		// Exit is blocked before Yes is answered, and exactly one exit is then expected in
		// Answer.exits, with the frame disposed.
		Answer.blockExit();
		Answer.later(PreSaveDialog.class, d -> d.noButton_ActionPerformed_Interaction1(null));
		Answer.later(QuitDialog.class, d -> d.yes_button_ActionPerformed_Interaction1(null));
		cm.exitMenuItem_ActionPerformed_Interaction1();
		assertEquals(1, Answer.exits);
		assertFalse(cm.isDisplayable());
	}

	@Test
	public void helpAndVersion() throws Exception {
		cm.helpMenuItem_ActionPerformed_Interaction1();
		assertTrue(Answer.showing(HelpDialog.class).helpTextArea.getText().contains("証明書メンテナンスプログラムの使用方法"));
		Answer.later(VersionDialog.class, d -> {
			// The errors list is reused here only to carry the two label texts out of the
			// callback.
			errors.add(d.label1.getText() + " " + d.label2.getText());
			d.close_button_ActionPerformed_Interaction1(null);
		});
		cm.versionMenuItem_ActionPerformed_Interaction1(null);
		assertEquals("証明書メンテナンス Version 1.0", errors.get(0));
	}
}
