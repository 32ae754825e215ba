/*
 * Main menu list titled by the MIDlet-Name property: selecting an entry calls the matching
 * SpyRescue action, and the Back command calls goBack. Continue is left out at construction and is
 * inserted at the top, selected, only while setContinueShown(true) is in effect.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class MainMenu
extends List
implements CommandListener
{
    private final String[] menuItems = new String[]
    {
        "Continue",
        "New Game",
        "High Scores",
        "Instructions",
        "About"
    };

    private SpyRescue midlet;
    private boolean continueShown;

    public MainMenu(SpyRescue rescue)
    {
        super(rescue.getAppProperty("MIDlet-Name"), List.IMPLICIT);
        midlet = rescue;
        continueShown = false;
        // Index 0 of menuItems is Continue, so the loop starts at 1.
        for (int i = 1; i < menuItems.length; i++)
        {
            // "Continue" is shown dynamically
            append(menuItems[i], null);
        }
        addCommand(new Command("Back", Command.BACK, 1));
        setCommandListener(this);
    }

    final void setContinueShown(boolean shown)
    {
        // The guard keeps repeated calls from inserting a second Continue or deleting whatever
        // other entry sits at index 0.
        if (continueShown != shown)
        {
            continueShown = shown;
            if (continueShown)
            {
                insert(0, menuItems[0], null);
                setSelectedIndex(0, true);
            }
            else
            {
                delete(0);
            }
        }
    }

    public final void commandAction(Command c, Displayable d)
    {
        if (c == List.SELECT_COMMAND)
        {
            // Dispatch goes by the entry's string rather than its index, because indices shift by
            // one while Continue is shown.
            String item = getString(getSelectedIndex());
            if (item == menuItems[0])
            {
                midlet.resumeGame();
            }
            else if (item == menuItems[1])
            {
                midlet.newGame();
            }
            else if (item == menuItems[2])
            {
                midlet.showHighScores();
            }
            else if (item == menuItems[3])
            {
                midlet.showInstructions();
            }
            else if (item == menuItems[4])
            {
                midlet.showAbout();
            }
        }
        else if (c.getCommandType() == Command.BACK)
        {
            midlet.goBack();
        }
    }
}
