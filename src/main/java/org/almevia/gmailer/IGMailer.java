/*
 * Contract shared by the sender, the UDP server and the GUIs. It holds constants for the
 * application title, service host, Gmail IMAP endpoint and loopback command port. Its methods
 * cover account setup, sending and downloading files, license checks and showing windows.
 * BTEServer's sender threads call doSendFileToEmail and getDefaultAccount, and the exception
 * notifier reads get_gmailerDTO and getFileNameToSend.
 */
package org.almevia.gmailer;

import java.awt.Image;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JFrame;

import org.almevia.gmailer.dto.IAccountDTO;
import org.almevia.gmailer.dto.IBTEDTO;
import org.almevia.gmailer.dto.ScheduledItemDTO;

public interface IGMailer {

	/**
	 * Fields in an interface are implicitly public, static and final, so every implementation
	 * shares these values.
	 */
	static final boolean IS_TRIAL_ONLY = false;
	static final String DEFAULT_EMAIL = "youremail@domain.com";
	static final String VERSION = "2.3";
	static final int BUILD = 2;
	static final String APPLICATION_NAME = "Backup To Email";
	/**
	 * Evaluates to "Backup To Email 2.3 b2".
	 */
	static final String TITLE = APPLICATION_NAME + " " + VERSION + " b" + BUILD;
	static final int MAX_FILE_SIZE = 10000000;

	/**
	 * Host used by both HTTP clients; with SERVLET it forms the HTTPS endpoint on port 443.
	 */
	static final String SERVER = "service-host.example";
	static final String SERVLET = "/gmailer/gmailerbannerservlet";
	static final String EMAIL_ADDRESS = "support@service-host.example";
	static final String EMAIL_ADDRESS_DELIMETER_1 = ";";
	static final String EMAIL_ADDRESS_DELIMETER_2 = ",";

	/**
	 * Gmail's IMAP endpoint; 993 is the standard IMAP-over-SSL port.
	 */
	final String GMAIL_IMAP_SERVER = "imap.gmail.com";
	final int GMAIL_IMAP_PORT = 993;
	
	final int BTE_UDP_PORT = 32348;

	public String getRootDir();

	public String getHomeSlashBinDir();

	public String getUserHomeDir();

	public void setFinished();

	public String merge(String fileName) throws IOException;

	public void setup(final IAccountDTO accountDTO) throws Exception;

	public String getAccountsDatFilePath();

	public Image getImageIcon();

	public void applyForProVersion() throws Throwable;

	/**
	 * BTESenderThread calls this from pool threads after emailTo has been filled; an IOException
	 * thrown here is logged there, not rethrown.
	 */
	public int doSendFileToEmail(ScheduledItemDTO scheduledItemDTO) throws IOException;

	public String testEmailAccount(String emailTo);
	
	public String testEmailAccount(IAccountDTO accountDTO);

	public String downloadAndMerge(String emailSubject, String zipPassword, String destinationFolder, Observer obs);

	public void setGMailerDTO(IAccountDTO dto);

	public String inputStreamToString(InputStream is) throws IOException;

	public void copyFile(File sourceFile, File destFile) throws Exception;

	public String getFileNameToSend();

	public String getFilePathToSend();

	public void update(Observable o, Object arg);

	public int get_sizeToSend();

	public IAccountDTO get_gmailerDTO();

	public boolean isShouldUpgrade();

	public void setShouldUpgrade(boolean shouldUpgrade);

	public Image getIcon();

	public Map<String, IAccountDTO> getAccounts();

	public IBTEDTO getBTEDTO();

	public void buildGMailerReg() throws FileNotFoundException, IOException;

	public void buildGMailerSendTo();

	public JFrame getMainFrame();

	public void saveBTEDTO(IBTEDTO bteDTO) throws FileNotFoundException, IOException;

	/**
	 * Supplies the recipient when a backup command carried no email.
	 */
	public IAccountDTO getDefaultAccount();

	public String getIconFilePath();

	public void showSetupGUI();

	public void showTrayMessage(final String message, final String subMessage);

	public LicenseStatus isLicenseValid(IBTEDTO bTEDTO);

	public LicenseStatus isLicenseValid();

	public void showBuyTab();

	public void showBuyWebsite();


}
