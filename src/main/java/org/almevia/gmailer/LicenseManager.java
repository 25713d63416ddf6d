/*
 * Encrypts and decrypts strings with a fixed Triple DES key and Base64, and uses this to decide
 * whether the product is licensed. An activation key counts as valid when it decrypts to the
 * stored activation email. Otherwise a trial is tracked through an install date and a last-run
 * date, both kept encrypted under encrypted value names in HKEY_LOCAL_MACHINE. isLicenseValid
 * drives the check, reading and writing those dates through registry helpers that decrypt their
 * key names on every call.
 */
package org.almevia.gmailer;

import com.ice.jni.registry.Registry;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import org.apache.commons.lang.StringUtils;
import org.almevia.gmailer.dto.IBTEDTO;
import org.almevia.gmailer.util.TDFileUtils;

public class LicenseManager
{
  /**
   * Eagerly created shared instance; getInstance overwrites its _gmailer on every call, so the
   * most recent caller's reference is the one held.
   */
  private static LicenseManager _instance = new LicenseManager();
  
  private IGMailer _gmailer;
  
  /*
   * These components are stored as encrypted values in base64
   */
    
  // Registry Keys

  private static String REGISTRY_KEY = "iRos0bILcbuUlrEhJrs+kvvTI/JX88dH1X4g18ja7Xv6gm8M2hU6GJU8DYkyqqkslpGEORyvH4jga7DnpDUttVLoe8oxzcztkdESW/ZxNWE8hOZoyHWq7LPviuv4zTyP";
  /**
   * Decrypted through the getters below and then encrypted again, so the registry value names
   * actually used are the re-encrypted strings.
   */
  private static String REGISTRY_INSTALL_DATE_KEY = "lDsj259PChivfb6VYaO03A==";
  private static String REGISTRY_RUN_DATE_KEY = "FIWmeJWMjd8HXaOG3jlRXQ==";
  
  /**
   * isLicenseValid accepts elapsed whole-day counts from 0 to TRIAL_DAYS inclusive, so four
   * distinct day counts pass.
   */
  private static final int TRIAL_DAYS = 3;

  /**
   * Crypto constants
 */

	public static final String DES_PROVIDER = "SunJCE";    
	public static final int DES_KEYSIZE = 112;
	public static final String ENCODED_PASSWORD_PREFIX = "bnc";
	
  public static LicenseManager getInstance(IGMailer gmailer)
  {		
		_instance._gmailer = gmailer;
    return _instance;
  }

  // 24-byte DESede key
  private static final byte rawkey[] = "REPLACE_WITH_24BYTE_KEY!".getBytes();

  private LicenseManager()
  {
  }

  
	/**
	 * Returns "" for null or empty input, the Base64 of the DESede/ECB/PKCS5 ciphertext otherwise,
	 * and null if any crypto step throws. ECB with a fixed key is deterministic: the same input
	 * always gives the same output, which is what lets encrypted names serve as stable registry
	 * value names.
	 */
	public String encrypt(String code) 
	{
		
		if ( code == null || code.equals("") ) {
			return "";
		}

		// Uses the platform default charset, so non-ASCII text may encrypt differently on machines
		// with different defaults.
		byte[] cleartext = code.getBytes();
		
		try {
			DESedeKeySpec keyspec = new DESedeKeySpec(rawkey);
			SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DESede");
			Key key = keyfactory.generateSecret(keyspec);
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding" , DES_PROVIDER );
			cipher.init(Cipher.ENCRYPT_MODE, key);
	
			//	        Encrypt
			byte[] enc = cipher.doFinal(cleartext);
	
			//	        Encode bytes to base64 to get a string
			return Base64.getEncoder().encodeToString(enc);
		}
		catch (NoSuchProviderException npro) {}
		catch (NoSuchAlgorithmException nalg) {}
		catch (NoSuchPaddingException npad) {}
		catch (InvalidKeyException inv) {}
		catch (BadPaddingException bad) {}
		catch (IllegalBlockSizeException ile) {}
	    catch(Exception e)
		{
	        e.printStackTrace();
	    }
		return null;

	}


  public void c()
  {

  }

  /**
   * Reverses encrypt by MIME-decoding the Base64, which tolerates line breaks, then decrypting and
   * building a String in the default charset. Any failure, such as malformed Base64 or bad
   * padding, prints the trace and returns null.
   */
  public String decrypt(String code) 
  {
    
    try {
      DESedeKeySpec keyspec = new DESedeKeySpec(rawkey);
      SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DESede");
      Key key = keyfactory.generateSecret(keyspec);
      Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding", DES_PROVIDER );
      cipher.init(Cipher.DECRYPT_MODE, key);

      //      Turn the encrypted value back into a byte array
      byte[] encraw = Base64.getMimeDecoder().decode(code);

      //	      Decrypt.
      byte[] utf8 = cipher.doFinal(encraw);
      return new String(utf8);
    }
    catch(Exception e)
    {
        e.printStackTrace();
    }
      return null;
   }


  public static String hex(byte[] array) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < array.length; ++i) {
      // OR-ing 0x100 forces three hex digits so substring(1,3) keeps a leading zero; for example
      // 0x0A becomes "10a", then "10A", then "0A".
      sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).toUpperCase().substring(1,3));
    }
  return sb.toString();
 }

  /**
   * Returns "" for null or empty input, and null if MD5 or CP1252 is unavailable. Otherwise it
   * returns the 32-character uppercase hex MD5 of the message's CP1252 bytes.
   */
  public static String md5(String message) {
	  
	    if ( message != null && !message.equals("")) {

        try {
          MessageDigest md = MessageDigest.getInstance("MD5");
          return hex (md.digest(message.getBytes("CP1252")));
        } catch (NoSuchAlgorithmException e) {
        } catch (UnsupportedEncodingException e) {
        }
        return null;
    }
    return "";
  }

	private void writeNewDateFile() throws Exception
	{
		// Both the system property name and the file name are decrypted at run time; the file
		// receives one encrypted string holding today's date twice in MM/dd/yyyy form, joined by
		// the decrypted separator.
		String filePath = System.getProperty(decrypt("F5uEQ3nQgX7q9J0D2XZTMw==")) + "/" + decrypt("SsqNtoSnvXKPdHAQyGr3hg==");
		
		Date dateInstall = new Date();
		Date dateTimestamp = new Date();
		
		DateFormat f = new SimpleDateFormat("MM/dd/yyyy");
		TDFileUtils.getInstance().stringToFile(encrypt(f.format(dateInstall) + getSeparator() + f.format(dateTimestamp)) , filePath);
	}

  /**
   * Activation is checked first: a non-empty email whose key decrypts to exactly that email gives
   * valid with 0 days. Otherwise the trial check runs. Any Throwable, such as one raised when
   * decrypt returns null, ends the check as invalid with 0 days.
   */
  public LicenseStatus isLicenseValid(IBTEDTO bteDTO)
  {
    LicenseStatus licenseStatus = new LicenseStatus();

    // Sets daysLeft to 0 for a missing email or key; the checks below still run and may overwrite
    // both fields.
    if (StringUtils.isEmpty(bteDTO.getActivationEmail()) || StringUtils.isEmpty(bteDTO.getActivationKey()))
    {
      licenseStatus.isValid = false;
      licenseStatus.daysLeft = 0;
    }

    try
    {

      // Check activation
      
      if (StringUtils.isEmpty(bteDTO.getActivationEmail()) == false)
      	{
        String emailUnKeyed = decrypt(bteDTO.getActivationKey());
        licenseStatus.isValid = emailUnKeyed.equals(bteDTO.getActivationEmail());
        if (licenseStatus.isValid == true) 
        	{
        		licenseStatus.daysLeft = 0;
          }
      	}

      // Check evaluation

      if (licenseStatus.isValid == false)
      {
        DateFormat f = new SimpleDateFormat("MM/dd/yyyy");
        
        
        String installDate = getInstallDate();
        // On first run both dates are seeded with today, so the trial starts now.
        if ( installDate == null) {
        	writeTrialDetailsToRegistry(f.format(new Date()) , f.format(new Date()) );
        }

        // Each getter reads the registry again; a date that is still missing is replaced by today.
        Date dateInstall = getInstallDate() != null ? f.parse(getInstallDate()) : new Date();
        Date realLastDate = getLastRunDate() != null ? f.parse(getLastRunDate()) : new Date();
				// The comparison date is the later of now and the stored last-run date.
				Date realDateForComparison = realLastDate;
        if ( new Date().after(realLastDate) ) {
        	realDateForComparison = new Date();
        }

        // Whole days elapsed, truncated: installed 3 days ago gives 3, daysLeft 0 and still valid;
        // at 4 days daysLeft is -1 and the trial is invalid.
        long daysInterval = ((realDateForComparison.getTime() - dateInstall.getTime()) / 1000 / 60 /60 /24);

        licenseStatus.daysLeft = (TRIAL_DAYS - daysInterval);
        licenseStatus.isValid = (daysInterval >= 0 && daysInterval < TRIAL_DAYS + 1);

        // A clock earlier than the last recorded run ends the trial with 0 days left.
        if ( new Date().before(realLastDate) ) {
        	licenseStatus.isValid = false;
        	licenseStatus.daysLeft = 0;
        }
        
        // Only a clock that has moved past the last run updates the stored run date, and the
        // original install date is written back unchanged.
        if ( new Date().after(realLastDate) ) {
        	writeTrialDetailsToRegistry(f.format(dateInstall) , f.format(new Date())  );
        }

      }
    }
    catch (Throwable t)
    {
      licenseStatus.isValid = false;
      licenseStatus.daysLeft = 0;
    }

    return licenseStatus;
  }

  private void writeTrialDetailsToRegistry(String installDate , String runDate) {
		  Registry.createCommand(Registry.HKEY_LOCAL_MACHINE, getRegistryKey());
	  	Registry.setStringCommand(Registry.HKEY_LOCAL_MACHINE, getRegistryKey(), encrypt(getInstallDateKey()) , encrypt(installDate));
	  	Registry.setStringCommand(Registry.HKEY_LOCAL_MACHINE, getRegistryKey(), encrypt(getRunDateKey()) , encrypt(runDate));
  }
  
  /**
   * Returns null when the value is absent, otherwise the decrypted MM/dd/yyyy text.
   */
  String getInstallDate()
  {
	  String installDateAsString = Registry.getStringCommand(Registry.HKEY_LOCAL_MACHINE, getRegistryKey(), encrypt(getInstallDateKey()));
	  if (installDateAsString == null) {
		  return null;
	  }
	  else {
		  return decrypt(installDateAsString);
	  }
  }

  private String getLastRunDate()
  {
	  String lastRunDateAsString = Registry.getStringCommand(Registry.HKEY_LOCAL_MACHINE, getRegistryKey(), encrypt(getRunDateKey()));
	  if (lastRunDateAsString == null) {
		  return null;
	  }
	  else {
		  return decrypt(lastRunDateAsString);
	  }
  }

  private String getSeparator()
  {
  	// The separator is itself stored encrypted and is decrypted on each call.
  	return decrypt("oK14Zxtrews=");
  }


  private static void generateKey(String email) 
  {
    // Prints the activation key for an email; isLicenseValid accepts it because decrypting it
    // gives back that email.
    System.out.println(LicenseManager.getInstance(null).encrypt(email));
  }

	String getRegistryKey() {
		return decrypt(REGISTRY_KEY);
	}

	String getInstallDateKey() {
		return decrypt(REGISTRY_INSTALL_DATE_KEY);
	}

	private String getRunDateKey() {
		return decrypt(REGISTRY_RUN_DATE_KEY);
	}
	
	public static void main(String args[]) throws Exception
	{
		// Prints the Base64 encryption of a fixed command string.
		String encrypted = new String(new LicenseManager().encrypt("rundll32.exe url.dll,FileProtocolHandler https://www.paypal.com/cgi-bin/webscr?cmd=_xclick&business=merchant@shop.example&item_name=Backup%20To%20EMail%20professional%20version&amount=19.95&no_shipping=0&no_note=1&currency_code=USD&lc=US&bn=PP-BuyNowBF"));
		System.out.println(encrypted);
	}

}
