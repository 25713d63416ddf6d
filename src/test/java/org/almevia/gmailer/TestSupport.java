/*
 * Gives the tests one shared fixture. newHome and startGreenMail prepare the environment.
 * answerDialogs starts a Swing timer that disposes each option-pane dialog and stores its message
 * in the shared dialogs list. waitForDialog and waitFor poll that list or any condition every 100
 * ms until a deadline. udp exchanges one datagram with the service, find and showingWindow search
 * the component tree and window list, and click and onEdt move work onto the event dispatch
 * thread. All state is static, so every test class in the JVM shares one dialog list and one
 * answering timer.
 */
package org.almevia.gmailer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * What the tests share: a temporary home, GreenMail playing Gmail on 127.0.0.1 (smtp.gmail.com
 * and imap.gmail.com point there through the test JVM's hosts file), modal dialogs answered and
 * recorded, the service's UDP port, and Swing look-ups.
 */
public final class TestSupport {

	public static final String USER = "tester";
	public static final String EMAIL = USER + "@gmail.com";
	public static final String PASSWORD = "secret";
	/**
	 * Unlike 465 and 993, a port above 1023 can be opened without privileges on Unix.
	 */
	public static final int PLAIN_SMTP_PORT = 3025;

	/**
	 * Written by the timer on the event dispatch thread and read and trimmed by waitForDialog on
	 * the test thread. Iterating it still needs a lock on the list itself.
	 */
	public static final List<String> dialogs = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Created at most once, because answerDialogs is synchronized and returns early when this is
	 * set.
	 */
	private static Timer dialogAnswerer;

	private TestSupport() {
	}

	/** A new empty user.home: ~/bte, ~/SendTo and the registry stand-in's file live there. */
	public static File newHome() throws Exception {
		File home = Files.createTempDirectory("bte-home").toFile();
		// Code that reads user.home after this call sees the new directory. A value read and kept
		// before the call does not change.
		System.setProperty("user.home", home.getPath());
		return home;
	}

	/** SMTPS on 465, IMAPS on 993 and plain SMTP on 3025, with the Gmail user; needs root. */
	public static GreenMail startGreenMail() throws Exception {
		trustGreenMail();
		GreenMail greenMail = new GreenMail(new ServerSetup[] {
				new ServerSetup(ServerSetup.PORT_SMTPS, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS),
				new ServerSetup(ServerSetup.PORT_IMAPS, "127.0.0.1", ServerSetup.PROTOCOL_IMAPS),
				new ServerSetup(PLAIN_SMTP_PORT, "127.0.0.1", ServerSetup.PROTOCOL_SMTP) });
		// The second user lets the short login tester authenticate with the same password; its
		// mailbox is tester@localhost.
		greenMail.setUser(EMAIL, EMAIL, PASSWORD);
		greenMail.setUser(USER + "@localhost", USER, PASSWORD);
		greenMail.start();
		return greenMail;
	}

	/** The test JVM alone trusts GreenMail's self-signed certificate. */
	private static void trustGreenMail() throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		// Loads the keystore bundled in the GreenMail jar with its fixed keystore password.
		keyStore.load(GreenMail.class.getResourceAsStream("/greenmail.p12"), "changeit".toCharArray());
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init(keyStore);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, factory.getTrustManagers(), null);
		// Takes effect for code that asks for the default context after this call. A socket
		// factory obtained earlier keeps its old trust managers.
		SSLContext.setDefault(context);
	}

	/** Closes every message dialog as it shows, keeping its text in dialogs. */
	public static synchronized void answerDialogs() {
		if (dialogAnswerer != null) {
			return;
		}
		// Fires every 100 ms on the event dispatch thread. A modal dialog opened on that thread
		// still lets the timer fire, because the modal loop keeps dispatching events.
		dialogAnswerer = new Timer(100, e -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					// Only dialogs that hold a JOptionPane are closed; other showing dialogs are
					// left alone.
					JOptionPane pane = find((JDialog) window, JOptionPane.class, null);
					if (pane != null) {
						// String.valueOf turns a non-string message into its toString and null
						// into the text null.
						dialogs.add(String.valueOf(pane.getMessage()));
						window.dispose();
					}
				}
			}
		});
		dialogAnswerer.start();
	}

	/**
	 * Polls every 100 ms until the deadline for the first recorded text that contains the given
	 * text. It removes that entry and returns the whole text; after the deadline it fails, listing
	 * the texts seen. With 10000 ms it looks about a hundred times.
	 */
	public static String waitForDialog(String text, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			synchronized (dialogs) {
				for (String dialog : dialogs) {
					if (dialog.contains(text)) {
						// The loop returns right after the remove, so the iterator is not used
						// again after the list changes.
						dialogs.remove(dialog);
						return dialog;
					}
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog with \"" + text + "\" in " + dialogs);
	}

	/**
	 * Returns true as soon as the condition holds, checking every 100 ms. After the deadline it
	 * checks once more and returns that result instead of failing, so callers wrap it in
	 * assertTrue or assertFalse. With 500 ms, a condition that never holds is checked about six
	 * times.
	 */
	public static boolean waitFor(BooleanSupplier condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(100);
		}
		return condition.getAsBoolean();
	}

	/** Sends one command to the service and gives its answer. */
	public static String udp(String command) throws Exception {
		try (DatagramSocket socket = new DatagramSocket()) {
			// Without the timeout, a lost datagram or a silent service would block the test
			// indefinitely. With it, receive throws SocketTimeoutException after two seconds.
			socket.setSoTimeout(2000);
			// Encodes with the platform default charset, and the answer below is decoded the same
			// way.
			byte[] buf = command.getBytes();
			socket.send(new DatagramPacket(buf, buf.length, InetAddress.getByName("127.0.0.1"), IGMailer.BTE_UDP_PORT));
			// An answer longer than 256 bytes is cut to its first 256.
			DatagramPacket packet = new DatagramPacket(new byte[256], 256);
			socket.receive(packet);
			return new String(packet.getData(), 0, packet.getLength());
		}
	}

	@SuppressWarnings("unchecked")
	public static <T extends Component> T find(Container container, Class<T> type, String text) {
		for (Component component : container.getComponents()) {
			if (type.isInstance(component) && (text == null
					|| (component instanceof AbstractButton && text.equals(((AbstractButton) component).getText())))) {
				return (T) component;
			}
			if (component instanceof Container) {
				T found = find((Container) component, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public static <T extends Window> T showingWindow(Class<T> type) {
		for (Window window : Window.getWindows()) {
			if (type.isInstance(window) && window.isShowing()) {
				return (T) window;
			}
		}
		return null;
	}

	public static void click(Container container, String buttonText) throws Exception {
		AbstractButton button = find(container, AbstractButton.class, buttonText);
		if (button == null) {
			throw new AssertionError("no button " + buttonText);
		}
		// invokeLater returns before the click is handled, so a modal dialog the button opens
		// cannot block the test thread. Callers wait for the effect with waitFor or waitForDialog.
		SwingUtilities.invokeLater(button::doClick);
	}

	public static void onEdt(Runnable runnable) throws Exception {
		// Blocks until the runnable has finished. Calling it from the event dispatch thread itself
		// throws an Error.
		SwingUtilities.invokeAndWait(runnable);
	}
}
