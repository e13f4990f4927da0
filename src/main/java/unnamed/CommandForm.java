/*
 * Shows the given items under a prompt, with a confirm command plus any extra commands added
 * later. Help shows the midlet's help screen. Any other command goes to the owner's onDialogClosed
 * along with the items, and the midlet navigates to null when that call returns false. The form's
 * items are then removed, whichever way the owner answered.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;

import uk.co.zenleza.midp.AbstractMIDlet;

public final class CommandForm extends Form
	implements CommandListener
{
	private static Command defaultCommand = AbstractMIDlet.confirmCommand;
	private AbstractMIDlet midlet;
	private Item items[];
	private AbstractMIDlet owner;

	public CommandForm (AbstractMIDlet midlet, String prompt,
		Item items[], AbstractMIDlet owner)
	{
		super (prompt);
		this.midlet = midlet;
		this.owner = owner;

		this.items = items;
		for (int i = 0; i < items.length; i ++)
			append (items[i]);

		addCommand (defaultCommand);
		setCommandListener (this);
	}

	public final void addCommands (Command commands[])
	{
		if (commands != null)	
			for (int i = 0; i < commands.length; i++)
				addCommand (commands[i]);
	}

	public final void goBack()
	{
		midlet.navigateTo (this);
	}

	private void clearItems()
	{
		int size;

		// Deletes from the last index down, so each index passed to delete is still in range.
		while ((size = size()) > 0)
			delete (size - 1); 
	}

	public final void commandAction (Command c, Displayable d)
	{
		if (c == AbstractMIDlet.helpCommand)
			midlet.showHelp();
		else 
		{
			if (!owner.onDialogClosed (this, items, c))
				midlet.navigateTo (null);

			// Runs after the owner has read the items, so their values are still there when
			// onDialogClosed sees them; the items array field itself is left unchanged.
			clearItems();
		}
	}
}
