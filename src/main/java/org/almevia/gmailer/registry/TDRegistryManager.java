/*
 * Writes Windows registry entries through the Registry class. For each account address in the
 * saved list it writes a "Backup To <address>" shell entry for files and another for folders; each
 * entry runs emailer.exe with the address and the clicked path. It also sets or removes a Run
 * value depending on the start-at-startup flag. The class is reached through a single shared
 * instance.
 */
package org.almevia.gmailer.registry;

import com.ice.jni.registry.Registry;

import org.almevia.gmailer.dto.IBTEDTO;

/**
 * Writes the "Backup To" right-click entries of the saved accounts and the startup entry.
 */
public class TDRegistryManager
{
	private static TDRegistryManager _instance = new TDRegistryManager();

	static final String FILE_SHELL_KEY = "*\\shell\\";
	static final String FOLDER_SHELL_KEY = "Directory\\shell\\";
	static final String RUN_KEY = "Software\\Microsoft\\Windows\\CurrentVersion\\Run";
	static final String RUN_VALUE = "Backup To Email";
	static final String DEFAULT_VALUE = "";

	public static TDRegistryManager getInstance()
	{
		return _instance;
	}

	public void buildGMailerReg(String userHomeDir, String homeSlashBinDir, IBTEDTO bteDTO)
	{
		// Slashes are turned into backslashes and the whole path is quoted, so a folder with
		// spaces stays one argument. For example, "C:/My Apps/bin" becomes "\"C:\\My
		// Apps\\bin\\emailer.exe\"".
		String emailerExe = "\"" + homeSlashBinDir.replace("/", "\\") + "\\emailer.exe\"";
		for (String email : bteDTO.getAccountDTOList().keySet())
		{
			// The shell replaces %1 with the clicked file or folder; the quotes keep a path with
			// spaces intact.
			String command = emailerExe + " " + email + " \"%1\"";
			addCommand(FILE_SHELL_KEY + "Backup To " + email, command);
			addCommand(FOLDER_SHELL_KEY + "Backup To " + email, command);
		}
		if (bteDTO.isStartAtStartup())
		{
			Registry.setStringCommand(Registry.HKEY_LOCAL_MACHINE, RUN_KEY, RUN_VALUE, emailerExe + " service");
		}
		else
		{
			Registry.deleteValueCommand(Registry.HKEY_LOCAL_MACHINE, RUN_KEY, RUN_VALUE);
		}
	}

	private void addCommand(String shellKey, String command)
	{
		// The shell key is created first; the command text then goes into the default value of its
		// command subkey.
		Registry.createCommand(Registry.HKEY_CLASSES_ROOT, shellKey);
		Registry.setStringCommand(Registry.HKEY_CLASSES_ROOT, shellKey + "\\command", DEFAULT_VALUE, command);
	}
}
