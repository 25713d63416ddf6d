/*
 * Reversible Triple DES encryption (ECB mode, PKCS5 padding) under a fixed key. encrypt turns
 * UTF-8 bytes into cipher bytes and then base64 text, and decrypt reverses these steps. A null
 * input gives null. Any failure is logged and gives null: encryption failures are logged as
 * severe, decryption failures at fine level.
 */
package org.almevia.gmailer.util;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Reversible encryption of the passwords BTEDAO stores, as base64 text. A value it cannot decrypt
 * gives null.
 */
public class Encrypter
{
	private static Encrypter _instance = new Encrypter();
	private static Logger _logger = Logger.getLogger(Encrypter.class.getCanonicalName());

	// 24-byte DESede key of its own
	private static final byte rawkey[] = "bte-accounts-dat-key-2.3".getBytes(StandardCharsets.US_ASCII);

	public static Encrypter getInstance()
	{
		return _instance;
	}

	private Cipher getCipher(int mode) throws Exception
	{
		// A new Cipher is built for every call, so callers never share one Cipher instance.
		Key key = SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(rawkey));
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(mode, key);
		return cipher;
	}

	public String encrypt(String code)
	{
		if (code == null)
		{
			return null;
		}
		try
		{
			// With PKCS5 padding, a 5-character ASCII password gives 5 bytes, padded to one 8-byte
			// block; those 8 bytes encode to 12 base64 characters.
			byte[] enc = getCipher(Cipher.ENCRYPT_MODE).doFinal(code.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(enc);
		}
		catch (Exception e)
		{
			_logger.log(Level.SEVERE, e.getMessage(), e);
			return null;
		}
	}

	public String decrypt(String code)
	{
		if (code == null)
		{
			return null;
		}
		try
		{
			// The MIME decoder ignores line breaks and other characters outside the base64
			// alphabet. Text encrypted under a different key usually fails the padding check and
			// comes back as null.
			byte[] encraw = Base64.getMimeDecoder().decode(code);
			return new String(getCipher(Cipher.DECRYPT_MODE).doFinal(encraw), StandardCharsets.UTF_8);
		}
		catch (Exception e)
		{
			_logger.fine("cannot decrypt: " + e.getMessage());
			return null;
		}
	}
}
