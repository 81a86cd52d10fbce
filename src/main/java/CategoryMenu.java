/*
 * Shows a list of unit categories and opens a PageList for the chosen one, or returns to the
 * converter canvas on Back. Which rows appear, and which commands the opened list keeps, depend on
 * the command ConverterCanvas last recorded. The rows are read when the menu is built, and the
 * commands are read when a row is selected.
 */
import com.nokia.mid.appl.cnv.Resources;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class CategoryMenu extends List implements CommandListener
{
    /**
     * 98 is first, so it is the entry left out when firstIndex is 1. Selection adds firstIndex
     * back to map a row to its code.
     */
    private short[] categoryCodes = { 98, 26, 107, 72, 5, 106, 94 };
    private int firstIndex = 0;
    private static CategoryMenu instance = null;

    public CategoryMenu()
    {
        super(Resources.getText(9), IMPLICIT);

        // When the menu is reached through the Menu command, the first category is hidden by
        // starting the rows at index 1.
        if (ConverterCanvas.isLastCommand(ConverterCanvas.cmdMenu))
            firstIndex = 1;

        for (int i = firstIndex; i < categoryCodes.length; i++)
            append(Resources.getText(categoryCodes[i]), null);

        addCommand(ConverterCanvas.cmdBack);

        // Each new menu replaces the shared instance, so getInstance returns the most recently
        // built one. ConverterCanvas builds a new menu for each Categories or Menu command.
        instance = this;

        setCommandListener(this);
    }

    public static CategoryMenu getInstance()
    {
        if (instance == null)
            instance = new CategoryMenu();

        return instance;
    }

    public void commandAction(Command c, Displayable d)
    {
        if (c == ConverterCanvas.cmdBack)
        {
            // Back shows the shared ConverterCanvas, creating it if it does not exist yet.
            Lifecycle.display.setCurrent(ConverterCanvas.getInstance());
        }

        if (c == List.SELECT_COMMAND)
        {
            // A row is shifted by firstIndex to find its code: with firstIndex 1, row 0 maps to
            // categoryCodes[1], which is 26.
            PageList list = new PageList(categoryCodes[getSelectedIndex() + firstIndex]);

            // Lists opened through Categories lose the Details, Add and Delete commands.
            if (ConverterCanvas.isLastCommand(ConverterCanvas.cmdCategories))
            {
                list.removeCommand(ConverterCanvas.cmdDetails);
                list.removeCommand(ConverterCanvas.cmdAdd);
                list.removeCommand(ConverterCanvas.cmdDelete);
            }

            Lifecycle.display.setCurrent(list);
        }
    }
}
