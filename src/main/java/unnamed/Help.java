/*
 * Maps command labels to short help text and formats a lookup as "label: text".
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;

/** Item descriptions */
public final class Help
{
	public static Hashtable descriptions = new Hashtable();

	static
	{
        descriptions.put ("Main Help", "Main application menu.");
        descriptions.put ("About", 
			"About this application.");
        descriptions.put ("Licence",
			"License the application.");
        descriptions.put ("Uninstall Licence",
			"Remove the software licence from this phone, to re-use on another.");
	}

	/**
	 * Accepts either a Command, looked up by its label, or the label itself; returns null when no
	 * description is stored for it.
	 */
	public static String helpText (Object command)
	{
		String text;
		if (command instanceof Command)
			command = ((Command) command).getLabel();

		if ((text = (String) descriptions.get (command)) != null)
			text = command + ": " + text;
		return text;
	}
}
