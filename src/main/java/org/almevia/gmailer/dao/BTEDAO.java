/*
 * Saves and loads the application settings, a set of mail accounts and a list of scheduled items
 * under one home directory. The settings and accounts go into accounts.dat as a Properties file:
 * each account field is stored under a key made of the account's target address, the "_emailend"
 * marker and the field name. The scheduled items are written with Java serialization into
 * scheduled.dat. save writes both files, and load rebuilds the DTO by first collecting the
 * distinct address prefixes from the keys and then reading each account's fields by prefix.
 */
package org.almevia.gmailer.dao;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.apache.commons.lang.StringUtils;
import org.almevia.gmailer.dto.AccountDTO;
import org.almevia.gmailer.dto.BTEDTO;
import org.almevia.gmailer.dto.IAccountDTO;
import org.almevia.gmailer.dto.IBTEDTO;
import org.almevia.gmailer.dto.ScheduledItemDTO;
import org.almevia.gmailer.util.Encrypter;

public class BTEDAO {

	/**
	 * Marks where the address ends inside an account key. load splits keys on the first occurrence
	 * of this marker, so an address that itself contained it would be cut short.
	 */
	private static final String EMAIL_END = "_emailend";
	private static final String F_SSL = "f.ssl";
	private static final String F_DEFAULT = "f.default";
	private static final String F_AUTHENTICATION = "f.authentication";
	private static final String MAX_ATTACHMENT_SIZE = "max.attachment.size";
	private static final String USERNAME = "username";
	private static final String SMTP_SERVER = "smtp.server";
	private static final String SMTP_PORT = "smtp.port";
	private static final String PASSWORD = "password";
	private static final String EMAIL_TO = "email.to";
	private static final String MORE_TARGET_EMAIL = "more.target.email.";
	private static final String EMAIL_FROM = "email.from";
	private static final String SUBJECT_PREFIX = "subject.prefix";
	private static final String F_STARTUP = "f.startup";
	private static final String F_ASK_FOR_TARGET_EMAIL = "f.ask.target.email";
	private static final String F_ZIP_BEFORE_SEND = "f.zip.before.send";
	private static final String ZIP_PASSWORD = "zip.password";
	private static final String F_PRE_BACKUP_COMMAND = "f.pre.backup.command";
	private static final String PRE_BACKUP_COMMAND = "pre.backup.command";
	private static final String PRE_BACKUP_DEST_FILE_PATH = "pre.backup.dest.file.path";
	private static final String ACTIVATION_EMAIL = "activation.email";
	private static final String ACTIVATION_KEY = "activation.key";
	
	private static final String SCHEDULED_ITEM_SEP = ";";
	private static final String KEY_VALUE_SEP = "=";
	
	/**
	 * Directory that holds both data files; it is built by plain string concatenation with "/".
	 */
	final private String _homeDir;
	
	public BTEDAO(String homeDir) {
		_homeDir = homeDir;
	}
	
	private String getBasePathForSave() {
		return _homeDir;
	}
	
	private String getScheduledItemsDataFilePath() {
		return getBasePathForSave() + "/scheduled.dat";
	}

	private String getDataFilePath() {
		return getBasePathForSave() + "/accounts.dat";
	}

	private Logger _logger = Logger.getLogger(getClass().getCanonicalName());
	
	/**
	 * Writes the whole DTO. I/O failures are logged and shown in a dialog rather than thrown, so
	 * callers cannot tell a failed save from a successful one.
	 */
	public void save(IBTEDTO bteDTO)
	{
		// Only the account map is checked up front; the method stops here before either file is
		// touched.
		if (null == bteDTO.getAccountDTOList()) {
			final String msg = "Cannot persist data while accountDTOList is " + bteDTO.getAccountDTOList();
			_logger.log(Level.SEVERE, msg);
			throw new RuntimeException(msg);
		}
		
		final Properties properties = new Properties();
		// Properties rejects null values, so the subject prefix must be non-null, unlike the
		// activation fields below.
		properties.setProperty(SUBJECT_PREFIX,bteDTO.getSubjectPrefix());
		// Missing activation values are stored as empty strings, so after a reload they come back
		// as "" rather than as the DTO's defaults.
		properties.setProperty(ACTIVATION_EMAIL,bteDTO.getActivationEmail() != null ? bteDTO.getActivationEmail() : "");
		properties.setProperty(ACTIVATION_KEY,bteDTO.getActivationKey() != null ? bteDTO.getActivationKey() : "");
		properties.setProperty(F_STARTUP,String.valueOf(bteDTO.isStartAtStartup()));
		
		// Runs before accounts.dat is written; its mkdirs creates the home directory that
		// accounts.dat also lives in.
		saveScheduledItems(properties, bteDTO.getScheduledItems());
		
		// Keys are built from getEmailTo, so two accounts with the same target address overwrite
		// each other's entries and the one iterated last wins.
		for (IAccountDTO accountDTO : bteDTO.getAccountDTOList().values()) {
			properties.setProperty(getAccountPropertyKey(accountDTO.getEmailTo(),EMAIL_FROM),accountDTO.getEmailFrom() );
			properties.setProperty(getAccountPropertyKey(accountDTO.getEmailTo(), EMAIL_TO),accountDTO.getEmailTo() );
			// password is stored encrypted
			properties.setProperty(getAccountPropertyKey(accountDTO.getEmailTo(), PASSWORD),Encrypter.getInstance().encrypt(accountDTO.getPassword()) );
			properties.setProperty(getAccountPropertyKey(accountDTO.getEmailTo(), SMTP_SERVER),accountDTO.getSmtpServer() );
			properties.setProperty(getAccountPropertyKey(accountDTO.getEmailTo(), SMTP_PORT),String.valueOf(accountDTO.getSmtpPort()) );
			properties.setProperty(getAccountPropertyKey(accountDTO.getEmailTo(), USERNAME),accountDTO.getUsername() );
			properties.setProperty(getAccountPropertyKey(accountDTO.getEmailTo(), MAX_ATTACHMENT_SIZE),String.valueOf(accountDTO.getMaxAttachmentSize()) );
			properties.setProperty(getAccountPropertyKey(accountDTO.getEmailTo(), F_AUTHENTICATION),String.valueOf(accountDTO.isAuthentication()) );
			properties.setProperty(getAccountPropertyKey(accountDTO.getEmailTo(), F_DEFAULT),String.valueOf(accountDTO.isDefaultAccount()) );
			properties.setProperty(getAccountPropertyKey(accountDTO.getEmailTo(), F_SSL), String.valueOf(accountDTO.isSSL()));
			properties.setProperty(getAccountPropertyKey(accountDTO.getEmailTo(), F_ASK_FOR_TARGET_EMAIL), String.valueOf(accountDTO.isAskForTargetEmail()));
			properties.setProperty(getAccountPropertyKey(accountDTO.getEmailTo(), F_ZIP_BEFORE_SEND), String.valueOf(accountDTO.isZipBeforeSend()));
			String zipPassword = Encrypter.getInstance().encrypt(accountDTO.getZipPassword());
			// When encryption yields null the key is left out entirely, and load then reads it
			// back as absent.
			if (zipPassword != null)
				properties.setProperty(getAccountPropertyKey(accountDTO.getEmailTo(), ZIP_PASSWORD), zipPassword);
			properties.setProperty(getAccountPropertyKey(accountDTO.getEmailTo(), F_PRE_BACKUP_COMMAND), String.valueOf(accountDTO.isPreBackupCommand()));
			String preBackupCommand = accountDTO.getPreBackupCommand();
			if (preBackupCommand != null)
				properties.setProperty(getAccountPropertyKey(accountDTO.getEmailTo(), PRE_BACKUP_COMMAND), preBackupCommand);
			String preBackupDestFilePath = accountDTO.getPreBackupDestFilePath();
			if (preBackupDestFilePath != null)
				properties.setProperty(getAccountPropertyKey(accountDTO.getEmailTo(), PRE_BACKUP_DEST_FILE_PATH), preBackupDestFilePath);
			// Extra targets use numbered keys, for example index 2 gives "more.target.email.2";
			// only non-null slots are written, so gaps survive the round trip as nulls.
			for (int i = 0; i < IAccountDTO.MORE_TARGET_EMAIL_COUNT; i++) {
				if (accountDTO.getTragetEmail(i) != null)
					properties.setProperty(getAccountPropertyKey(accountDTO.getEmailTo(), MORE_TARGET_EMAIL + i), accountDTO.getTragetEmail(i));
			}
		}
		
		// The file is rebuilt from scratch each time, so accounts removed from the map disappear
		// from disk.
		try (FileOutputStream out = new FileOutputStream(getDataFilePath())) {
			properties.store(out, null);
		} catch (FileNotFoundException e) {
			_logger.log(Level.SEVERE, e.getMessage(), e);
			JOptionPane.showMessageDialog(null, "Failed writing to " +getDataFilePath());
		} catch (IOException e) {
			_logger.log(Level.SEVERE, e.getMessage(), e);
			JOptionPane.showMessageDialog(null, "Failed writing to " +getDataFilePath());
		}
	}

	
	/**
	 * Mutates the passed items before writing them: any item without a last backup date gets the
	 * current time, and that change stays visible to the caller.
	 */
	private void saveScheduledItems(Properties properties, List<ScheduledItemDTO> scheduledItemDTOs) {
		
		try {
	        for (ScheduledItemDTO scheduledItemDTO : scheduledItemDTOs) {
	        	if (scheduledItemDTO.getLastBackupDate() == null) {
					_logger.finest("ScheduledItemDTO: " + scheduledItemDTO.getFilePath() + " date is null so setting it to now...");
					scheduledItemDTO.setLastBackupDate(new Date());
				}
			}
			// Takes the part of the path before the last "/", for example
			// "/home/u/app/scheduled.dat" gives "/home/u/app", and creates it along with any
			// missing parents.
			final File file = new File(StringUtils.substringBeforeLast(getScheduledItemsDataFilePath(), "/"));
			file.mkdirs();
	        try (ObjectOutput out = new ObjectOutputStream(new FileOutputStream(getScheduledItemsDataFilePath()))) {
	        	// The whole list is serialized as one object, so load must read it back as a
	        	// single List.
	        	out.writeObject(scheduledItemDTOs);
	        }
		}
		catch (IOException e) {
			_logger.log(Level.SEVERE, e.getMessage(), e);
			JOptionPane.showMessageDialog(null, "Failed writing to " + getScheduledItemsDataFilePath());
		}
		
	}

	
	/**
	 * Returns an empty list when the file is absent or when any read or class-resolution error
	 * occurs; errors are only logged.
	 */
	private List<ScheduledItemDTO> loadScheduledItems() {
		
		List<ScheduledItemDTO> scheduledItemDTOS = new ArrayList<ScheduledItemDTO>();
		
		try {
	    	File file = new File(getScheduledItemsDataFilePath());
	    	if (file.exists()) {
				try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(getScheduledItemsDataFilePath()))) {
				 	// Unchecked cast; it relies on save having written a List of ScheduledItemDTO.
				 	scheduledItemDTOS = (List<ScheduledItemDTO>)in.readObject();
				}
	    	}
	    }
	    catch(FileNotFoundException fnfe) {
	        _logger.log(Level.SEVERE, fnfe.getMessage(), fnfe);
		}
	    catch(IOException ioe) {
	        _logger.log(Level.SEVERE, ioe.getMessage(), ioe);
	    }
	    catch(ClassNotFoundException cnfe) {
	    	_logger.log(Level.SEVERE, cnfe.getMessage(), cnfe);
	    }
	    
	    return scheduledItemDTOS;
	}

		
	/**
	 * Builds a DTO whose fields keep their BTEDTO defaults wherever the properties file has no
	 * value.
	 */
	public IBTEDTO load()
	{
		final IBTEDTO bteDTO = new BTEDTO();
		
		final Properties properties = new Properties();
		try {
			final File file = new File(getDataFilePath());
			// With no accounts.dat the fresh DTO is returned at once, so scheduled.dat is not read
			// even if it exists.
			if (!file.exists()) {
				return bteDTO;
			}
			try (FileInputStream in = new FileInputStream(getDataFilePath())) {
				properties.load(in);
			}
		} catch (FileNotFoundException e) {
			// After a read error the method carries on with whatever was loaded, possibly nothing,
			// so defaults and scheduled items are still applied.
			_logger.log(Level.SEVERE, e.getMessage(), e);
			JOptionPane.showMessageDialog(null, "Failed reading " +getDataFilePath());
		} catch (IOException e) {
			_logger.log(Level.SEVERE, e.getMessage(), e);
			JOptionPane.showMessageDialog(null, "Failed reading " +getDataFilePath());
		}
		
		bteDTO.setSubjectPrefix(properties.getProperty(SUBJECT_PREFIX) != null ? properties.getProperty(SUBJECT_PREFIX) : bteDTO.getSubjectPrefix() );
		bteDTO.setIsStartAtStartup(properties.getProperty(F_STARTUP) != null ? Boolean.valueOf(properties.getProperty(F_STARTUP)).booleanValue() : bteDTO.isStartAtStartup() );
		
		List<ScheduledItemDTO> scheduledItems = loadScheduledItems();
		bteDTO.setScheduledItems(scheduledItems);
		
		bteDTO.setActivationEmail(properties.getProperty(ACTIVATION_EMAIL) != null ? 
				properties.getProperty(ACTIVATION_EMAIL) : bteDTO.getActivationEmail());
		bteDTO.setActivationKey(properties.getProperty(ACTIVATION_KEY) != null ? 
				properties.getProperty(ACTIVATION_KEY) : bteDTO.getActivationKey());
		
		final Iterator<Map.Entry<Object,Object>> itProperties = properties.entrySet().iterator();
		final LinkedHashMap<String,String> emailsAsLinkedHashMap = new LinkedHashMap<String,String>();
		
		while (itProperties.hasNext())
		{
			final Map.Entry<Object,Object> entry = itProperties.next();
			final String emailFromKey = getEmailFromPropertyKey((String)entry.getKey());
			if (emailFromKey != null) {
				emailsAsLinkedHashMap.put(emailFromKey,emailFromKey );
			}
		}
		
		// Each account's fields are looked up by rebuilding the key from the prefix and the field
		// name.
		for (String email : emailsAsLinkedHashMap.values()) {
			AccountDTO accountDTO = new AccountDTO();
			accountDTO.setEmailFrom(getPropertyValueByEmail(properties, EMAIL_FROM, email));
			accountDTO.setEmailTo(getPropertyValueByEmail(properties, EMAIL_TO, email));
			// password is stored encrypted
			accountDTO.setPassword(Encrypter.getInstance().decrypt(getPropertyValueByEmail(properties, PASSWORD, email)));
			accountDTO.setSmtpServer(getPropertyValueByEmail(properties, SMTP_SERVER, email));
			// An account without a port or attachment-size entry makes Integer.valueOf or
			// Long.valueOf throw NumberFormatException, which aborts the whole load.
			accountDTO.setSmtpPort(Integer.valueOf(getPropertyValueByEmail(properties, SMTP_PORT, email)));
			accountDTO.setUsername(getPropertyValueByEmail(properties, USERNAME, email));
			accountDTO.setMaxAttachmentSize(Long.valueOf(getPropertyValueByEmail(properties, MAX_ATTACHMENT_SIZE, email)));
			// Boolean.valueOf treats a missing or unrecognised flag as false.
			accountDTO.setAuthentication(Boolean.valueOf(getPropertyValueByEmail(properties, F_AUTHENTICATION,email)));
			accountDTO.setDefaultAccount(Boolean.valueOf(getPropertyValueByEmail(properties, F_DEFAULT,email)));
			accountDTO.setSSL(Boolean.valueOf(getPropertyValueByEmail(properties, F_SSL,email)));
			accountDTO.setAskForTargetEmail(Boolean.valueOf(getPropertyValueByEmail(properties, F_ASK_FOR_TARGET_EMAIL,email)));
			accountDTO.setZipBeforeSend(Boolean.valueOf(getPropertyValueByEmail(properties, F_ZIP_BEFORE_SEND,email)));
			accountDTO.setZipPassword(Encrypter.getInstance().decrypt(getPropertyValueByEmail(properties, ZIP_PASSWORD, email)));
			accountDTO.setIsPreBackupCommand(Boolean.valueOf(getPropertyValueByEmail(properties, F_PRE_BACKUP_COMMAND,email)));
			accountDTO.setPreBackupCommand(getPropertyValueByEmail(properties, PRE_BACKUP_COMMAND, email));
			accountDTO.setPreBackupDestFilePath(getPropertyValueByEmail(properties, PRE_BACKUP_DEST_FILE_PATH, email));
			for (int i = 0; i < IAccountDTO.MORE_TARGET_EMAIL_COUNT; i++) {
				accountDTO.setTragetEmail(i, getPropertyValueByEmail(properties, MORE_TARGET_EMAIL + i, email));
			}
			
			// Accounts are keyed by the address taken from the property keys, the same value save
			// used to build them.
			bteDTO.getAccountDTOList().put(email, accountDTO);
		}
		
		return bteDTO;
	}
	
	private String getAccountPropertyKey(String email, String property) {
		return new StringBuilder().append(email).append(EMAIL_END).append(".").append(property).toString();
	}
	
	/**
	 * Returns everything before the first marker, or null for global keys such as "subject.prefix"
	 * that lack it.
	 */
	private String getEmailFromPropertyKey(String propertyKey) {
		if (propertyKey.contains(EMAIL_END)) {
			return StringUtils.substringBefore(propertyKey,EMAIL_END);
		}
		return null;
	}
	
	/**
	 * Returns null when the account has no entry for that field.
	 */
	private String getPropertyValueByEmail(Properties properties,String property, String email) {
		return properties.getProperty(getAccountPropertyKey(email, property));
	}
	
}
