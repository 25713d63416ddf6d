/*
 * Stand-in for the Java side of the Windows registry library (ICE_JNIRegistry.dll), which is not
 * rebuilt. Keys and string values are kept in one properties file under the user's home, so they
 * last from run to run. Only the members the program calls are here.
 */
package com.ice.jni.registry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class Registry {

	public static final String HKEY_CLASSES_ROOT = "HKEY_CLASSES_ROOT";
	public static final String HKEY_LOCAL_MACHINE = "HKEY_LOCAL_MACHINE";

	private static final String KEY_MARK = "\\";

	static File getFile() {
		return new File(System.getProperty("user.home"), ".jniregistry.properties");
	}

	private static Properties load() {
		Properties properties = new Properties();
		File file = getFile();
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				properties.load(in);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return properties;
	}

	private static void store(Properties properties) {
		try (OutputStream out = new FileOutputStream(getFile())) {
			properties.store(out, null);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	// A null key or value name is stored as given, as "null".
	private static String path(String topKey, String keyName) {
		return topKey + KEY_MARK + keyName;
	}

	private static String path(String topKey, String keyName, String valueName) {
		return path(topKey, keyName) + KEY_MARK + KEY_MARK + valueName;
	}

	public static synchronized void createCommand(String topKey, String keyName) {
		Properties properties = load();
		properties.setProperty(path(topKey, keyName), "");
		store(properties);
	}

	public static synchronized void setStringCommand(String topKey, String keyName, String valueName, String value) {
		Properties properties = load();
		properties.setProperty(path(topKey, keyName), "");
		properties.setProperty(path(topKey, keyName, valueName), value);
		store(properties);
	}

	/**
	 * Gives null for a value never set.
	 */
	public static synchronized String getStringCommand(String topKey, String keyName, String valueName) {
		return load().getProperty(path(topKey, keyName, valueName));
	}

	public static synchronized void deleteValueCommand(String topKey, String keyName, String valueName) {
		Properties properties = load();
		properties.remove(path(topKey, keyName, valueName));
		store(properties);
	}
}
