/*
 * Client side of a loopback UDP command channel. Each public method builds a command string, with
 * fields joined by BTEServer.UDP_DELIMETER, and hands it to sendCommandToServer. That method sends
 * it to BTEServer on IGMailer.BTE_UDP_PORT and waits up to one second for any reply. A missing
 * reply reaches the caller as an IOException, except in showSetupGUIBuy, which only logs it.
 */
package org.almevia.gmailer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.almevia.gmailer.dto.ScheduledItemDTO;

public class BTEManager {

	/**
	 * Eagerly created shared instance; the class can still be constructed directly, as
	 * BTEServer.main does.
	 */
	public static BTEManager _instance = new BTEManager();

	private IGMailer _gmailer;

	private static Logger _logger = Logger.getLogger(BTEManager.class.getCanonicalName());

	public void setInitGMailer(IGMailer gmailer) {
		_gmailer = gmailer;
	}

	public void showSetupGUIBuy() {
		try {
			sendCommandToServer(BTEServer.COMMAND_BUY);
		} catch (IOException ex) {
			Logger.getLogger(BTEManager.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	public void showSetupGUI() throws IOException {
		sendCommandToServer(BTEServer.COMMAND_SHOW_SETUP_GUI);
	}

	public void showBuyPanel() throws IOException {
		sendCommandToServer(BTEServer.COMMAND_SHOW_BUY_PANEL);
	}

	public void startAsService() throws IOException {
		sendCommandToServer(BTEServer.START_AS_SERVICE);
	}

	/**
	 * Field order must match the indexes read by BTEServer's backup handler: email, file path, zip
	 * flag, move-to folder. A null email or folder becomes the text "null" through string
	 * concatenation.
	 */
	public void sendFile(String email, ScheduledItemDTO scheduledItemDTO) throws IOException {
		sendCommandToServer(
				BTEServer.COMMAND_BACKUP + BTEServer.UDP_DELIMETER + email + BTEServer.UDP_DELIMETER + scheduledItemDTO.getFilePath() + BTEServer.UDP_DELIMETER + scheduledItemDTO.isZipBeforeSend() + BTEServer.UDP_DELIMETER + scheduledItemDTO.getFolderMoveToAfterComplete());
	}

	public void showTrayMessage(final String message, final String subMessage) throws IOException {
		sendCommandToServer(BTEServer.COMMAND_SHOW_TRAY_MESSAGE + BTEServer.UDP_DELIMETER + message + BTEServer.UDP_DELIMETER + subMessage);
	}

	public void shutdown() throws IOException {
		sendCommandToServer(BTEServer.COMMAND_SHUTDOWN);
	}

	public void sendCommandToServer(String command) throws IOException {
		try (DatagramSocket socket = new DatagramSocket()) {
			// With this timeout, receive throws SocketTimeoutException, an IOException, after 1000
			// ms when no server answers, so a call never blocks longer than that on the reply.
			socket.setSoTimeout(1000);

			byte[] buf = command.getBytes();

			InetAddress address = InetAddress.getByName("127.0.0.1");
			DatagramPacket packet = new DatagramPacket(buf, buf.length, address, IGMailer.BTE_UDP_PORT);

			_logger.finer("SEND: " + command);

			socket.send(packet);

			// The reply is read into the command's own buffer, so it is cut to the command's
			// length; its content is discarded and only its arrival matters.
			packet = new DatagramPacket(buf, buf.length);
			socket.receive(packet);
		}
	}

}
