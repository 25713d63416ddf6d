package org.almevia.gmailer;

import com.garreto.rac.MainFrame;

import java.io.IOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;
import org.almevia.gmailer.dto.ScheduledItemDTO;
import org.almevia.gmailer.gui.BTEJFrameSimpleSettings;
import org.almevia.gmailer.gui.BTETray;
import org.almevia.gmailer.scheduler.BTESchedulerServer;
import org.almevia.gmailer.util.TDStringUtils;

public class BTEServer {
	
	private static BTEServer _instance = new BTEServer();
	/**
	 * Static guard checked by startUDPServer; it stays null if binding failed, so a later call
	 * tries again.
	 */
	private static BTEServerThread _bteServerThread;
	private static Logger _logger = Logger.getLogger(BTEServer.class.getCanonicalName());

	public static final String COMMAND_BACKUP = "BACKUP";
	/**
	 * Separates the fields inside one command. String.split treats it as a regex, but it holds no
	 * special characters, so it matches literally.
	 */
	public static final String UDP_DELIMETER = ";-;";
	
	public static final String COMMAND_SHOW_SETUP_GUI = "SHOW_SETUP_GUI";
	public static final String START_AS_SERVICE = "START_AS_SERVICE";
	public static final String COMMAND_SHOW_TRAY_MESSAGE = "SHOW_TRAY_MESSAGE";
	public static final String COMMAND_SHUTDOWN = "COMMAND_SHUTDOWN";
	public static final String COMMAND_BUY = "COMMAND_BUY";
	static String COMMAND_SHOW_BUY_PANEL = "COMMAND_SHOW_BUY_PANEL";
	
	private IGMailer _gmailer;
	/**
	 * At most 20 backup sends run at once; further ones wait in the pool's queue.
	 */
	Executor executor = Executors.newFixedThreadPool(20);

	public static BTEServer getInstance() {
		return _instance;
	}
	
	public void setInitGMailer(IGMailer gmailer) {
		_gmailer = gmailer;
	}
	
	
	public static class BTESenderThread implements Runnable {
		
		private ScheduledItemDTO _scheduledItemDTO;
		private IGMailer _gmailer;

		public BTESenderThread(IGMailer gmailer, ScheduledItemDTO scheduledItemDTO) {
			_gmailer = gmailer;
			_scheduledItemDTO = scheduledItemDTO;
		}

		public void run() {
			try {				
				// The literal "null" appears when the client concatenated a null email into the
				// command, so both forms fall back to the default account's recipient.
				if (_scheduledItemDTO.getEmailTo() == null || _scheduledItemDTO.getEmailTo().equals("null")) {
					_scheduledItemDTO.setEmailTo(_gmailer.getDefaultAccount().getEmailTo());
				}				
				_gmailer.doSendFileToEmail(_scheduledItemDTO);				
			} catch (IOException e) {
				_logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}

	}	
	
	public static class BTEServerThread extends Thread {
		
		protected DatagramSocket _socket;
		private IGMailer _gmailer;
		private BTETray _bteTray;
		private Executor _executor;
		/**
		 * Static, so a single buy window is shared by every server thread.
		 */
		public static MainFrame _bteUI;
		private BTEJFrameSimpleSettings _jframeSimpleSettings;

		public BTEServerThread(IGMailer gmailer, Executor executor) throws IOException {
			_gmailer = gmailer;
			_bteTray = new BTETray(gmailer);
			_socket = new DatagramSocket(IGMailer.BTE_UDP_PORT, InetAddress.getByName("127.0.0.1"));
			_executor = executor;
		}

		public void run() {

			_logger.info("UDP Server started on port " + IGMailer.BTE_UDP_PORT + " ...");
			_bteTray.show();

			BTESchedulerServer.getInstance().initBTEDTO(_gmailer);
			BTESchedulerServer.getInstance().start();
			
			while (true) {

				try {
					// 65535 bytes covers the largest possible UDP payload, so no command is
					// truncated.
					byte[] buf = new byte[65535];
					DatagramPacket packet = new DatagramPacket(buf, buf.length);
					_socket.receive(packet);

					String dString = null;
					String inString = new String(packet.getData(), 0, packet.getLength());
					
					_logger.fine("RECEIVE: " + inString);

					// "ping" gets "pong"; anything else, including unknown commands, gets
					// "result". Clients only wait for the reply to arrive.
					if (inString != null && inString.equals("ping")) {
						dString = "pong";
					} else {
						dString = "result";
					}

					buf = dString.getBytes();

					// send the response to the client at "address" and "port"
					InetAddress address = packet.getAddress();
					int port = packet.getPort();
					packet = new DatagramPacket(buf, buf.length, address, port);
					// Replying before dispatch keeps slow handlers, such as building a window,
					// from pushing the client past its one-second timeout.
					_socket.send(packet);

					// Matching is by prefix. No command name is a prefix of another, so the order
					// of the tests does not change which handler runs, and a datagram matching
					// none is only answered.
					if (inString.startsWith(COMMAND_BACKUP)) {
						handleBackupCommand(inString);
					} else if (inString.startsWith(START_AS_SERVICE)) {
						handleStartAsServiceCommand();
					} else if (inString.startsWith(COMMAND_SHOW_SETUP_GUI)) {
						handleShowSetupGUICommand();
					} else if (inString.startsWith(COMMAND_SHOW_BUY_PANEL)) {
						handleShowSetupGUICommand();
					} else if (inString.startsWith(COMMAND_SHOW_TRAY_MESSAGE)) {
						handleShowTrayMessage(inString);
					} else if (inString.startsWith(COMMAND_SHUTDOWN)) {
						handleShutdown();
					} else if (inString.startsWith(COMMAND_BUY)) {
						handleBuyCommand();
					}
				} catch (Throwable e) {
					_logger.log(Level.SEVERE, e.getMessage(), e);
				}
			}
		}

		private void handleBuyCommand() {
			_logger.finer("showSetupGUI...");
			if (_bteUI == null) {
				_logger.finer("ui is null...");
				_bteUI = new MainFrame();
				_logger.finer("init with gmailer...");
				_bteUI.init(_gmailer);
			}
			_logger.finer("set visible true");
			try {
				_bteUI.setVisible(true);
			} catch (Throwable t) {
				_logger.log(Level.FINER, t.getMessage(), t);
				_bteUI = null;
				_bteUI = new MainFrame();
				_bteUI.setVisible(true);
			}

		}

		private void handleShowSetupGUICommand() {
			showSetupGUI();
		}

		private void handleStartAsServiceCommand() {
			_logger.finer("starting as service...");
		}

		private void showSetupGUI() {
			_logger.finer("showSetupGUI...");
			// The settings window is created and initialised on first request, then the same
			// instance is shown on later requests.
			if (_jframeSimpleSettings == null) {
				_logger.finer("ui is null...");
				_jframeSimpleSettings = new BTEJFrameSimpleSettings();
				_logger.finer("init with gmailer...");
				_jframeSimpleSettings.init(_gmailer);
			}
			_logger.finer("set visible true");
			_jframeSimpleSettings.setVisible(true);
		}

		private void showBuyPanel() {
			_logger.finer("showSetupGUI...");
			if (_jframeSimpleSettings == null) {
				_logger.finer("ui is null...");
				_jframeSimpleSettings = new BTEJFrameSimpleSettings();
				_logger.finer("init with gmailer...");
				_jframeSimpleSettings.init(_gmailer);
			}
			_logger.finer("set visible true");

		}

		private void handleShowTrayMessage(final String command) {
			String message = TDStringUtils.substringAfter(
					command, UDP_DELIMETER);
			
			String subMessage = TDStringUtils.substringAfter(
					message, UDP_DELIMETER);			
			_logger.finest("subMessage: " + subMessage);
			
				// substringBetween returns the text between the first two delimiters, so
				// "SHOW_TRAY_MESSAGE;-;Hi;-;There" gives "Hi". The value computed earlier into
				// message serves only to derive subMessage.
				message = StringUtils.substringBetween(command, UDP_DELIMETER,
						UDP_DELIMETER);
			_logger.finest("message: " + message);		
			
			_bteTray.showMessage(message, subMessage);			
		}

		private void handleShutdown() {
			// Exits the whole JVM, ending any backup still running in the pool; the client has
			// already received its reply by this point.
			System.exit(0);
		}

		private void handleBackupCommand(final String command) {
			String info =
					TDStringUtils.substringAfter(
							command, BTEServer.UDP_DELIMETER);

			String[] arrInfo = info.split(BTEServer.UDP_DELIMETER, -1);
			_logger.info("info: " + info);

			final String emailTo = arrInfo[0].trim();
			_logger.info("emailTo: " + emailTo);

			final String filePath = arrInfo[1].trim();
			_logger.info("filePath: " + filePath);

			// Boolean.valueOf is true only for "true" in any letter case; anything else, including
			// "null", gives false.
			boolean isZip = Boolean.valueOf(arrInfo[2].trim());
			_logger.info("isZip: " + isZip);

			String folderToMoveTo = arrInfo[3].trim();
			_logger.info("folderToMove to (whether to move files to a folder after backup): " + folderToMoveTo);
			
			ScheduledItemDTO scheduledItemDTO = new ScheduledItemDTO();
			scheduledItemDTO.setFilePath(filePath);
			scheduledItemDTO.setEmailTo(emailTo);
			scheduledItemDTO.setZipBeforeSend(isZip);
			scheduledItemDTO.setFolderMoveToAfterComplete(folderToMoveTo);

			// Sending runs on the pool so that the receive loop is free for the next datagram.
			_executor.execute(new BTESenderThread(_gmailer, scheduledItemDTO));
		}
	}
	
	/**
	 * Being synchronized, together with the static guard, allows at most one server thread per
	 * JVM. A BindException means another process already holds the port.
	 */
	public synchronized void startUDPServer() throws IOException {
		if (_bteServerThread != null) {
			return;
		}
		try {
			_bteServerThread = new BTEServerThread(_gmailer, executor);
			_bteServerThread.start();
		} catch (BindException e) {
			_logger.finest(e.getMessage());
			_logger.info("Server is already up so not starting a new one");
		}
	}

	/**
	 * Reports the server as up if any reply to a 256-byte zero-filled probe arrives within one
	 * second; any exception, including the timeout, counts as down.
	 */
	private boolean isServerUp() {

		DatagramSocket socket = null;
		DatagramPacket packet = null;
		byte[] buf = null;

		try {
			socket = new DatagramSocket();
			socket.setSoTimeout(1000);

			buf = new byte[256];

			InetAddress address = InetAddress.getByName("127.0.0.1");
			packet = new DatagramPacket(buf, buf.length, address, IGMailer.BTE_UDP_PORT);

			socket.send(packet);

			packet = new DatagramPacket(buf, buf.length);
			socket.receive(packet);
			// display response
			String received = new String(packet.getData(), 0, packet.getLength());
			System.out.println("Quote of the Moment: " + received);

			socket.close();

		} catch (Throwable e) {
			_logger.info("Server is down...");
			_logger.finest(e.getMessage());
			return false;
		}
		_logger.info("Server is already up...");
		return true;
	}

	/**
	 * Starts the server, then sends "stam", which matches no command, so only the reply path is
	 * exercised.
	 */
	public static void main(String[] args) throws Exception {
		BTEServer.getInstance().startUDPServer();

		new BTEManager().sendCommandToServer("stam");
	}

}
