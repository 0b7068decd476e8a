import java.awt.EventQueue;
import java.awt.Window;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/**
 * Window test helper: finds a window that is showing, and answers a modal dialog from another
 * thread while the test's own thread waits in it. 002_part's tests use it too.
 */
public class Answer {

	static List<Thread> helpers = new ArrayList<Thread>();
	static Thread caller;
	public static int exits = 0;

	/** The showing window of class c; null when none shows within a minute. */
	public static <T extends Window> T showing(Class<T> c) {
		// 600 tries 100 ms apart make one minute.
		for (int i = 0; i < 600; i++) {
			for (Window w : Window.getWindows()) {
				if (c.isInstance(w) && w.isShowing()) {
					return c.cast(w);
				}
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Runs action on the event thread once a modal dialog of class c shows and the test's thread
	 * waits in it: a dialog hidden before its caller waits leaves the caller waiting for good.
	 */
	public static <T extends Window> void later(Class<T> c, Consumer<T> action) {
		if (!EventQueue.isDispatchThread()) {
			// When called from the event thread, the caller recorded by an earlier call stays in
			// use.
			caller = Thread.currentThread();
		}
		Thread t = new Thread(() -> {
			T w = showing(c);
			// The frame name is a JDK internal method that the caller sits in while a modal dialog
			// runs.
			while (w != null && !Arrays.toString(caller.getStackTrace()).contains("WaitDispatchSupport.enter")) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					return;
				}
			}
			if (w != null) {
				EventQueue.invokeLater(() -> action.accept(w));
			}
		});
		helpers.add(t);
		t.start();
	}

	/** Ends the helpers, lets System.exit work again and disposes every window. */
	public static void reset() {
		// Cleared before anything else, so System.exit works again even if a dispose below throws.
		System.setSecurityManager(null);
		for (Thread t : helpers) {
			t.interrupt();
		}
		helpers.clear();
		for (Window w : Window.getWindows()) {
			w.dispose();
		}
	}

	/** Until reset, System.exit counts in exits and throws SecurityException. */
	public static void blockExit() {
		System.setSecurityManager(new SecurityManager() {
			// Every other permission is allowed, so the test can keep running.
			public void checkPermission(Permission p) {
			}
			public void checkExit(int status) {
				exits++;
				throw new SecurityException("exit " + status);
			}
		});
	}
}
