import java.util.Enumeration;
import java.util.Vector;

import com.nokia.mid.appl.cnv.Resources;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Screen listing the entries of one category
 */
public class PageList extends List implements CommandListener
{
	/** Notes that are currently displayed as List items.
	 */
	public static Vector entries  = null;
	/** Internal handler for page (category's text) ID.
	 */
	public static short  pageId   = -1;
	private static PageList  instance = null;
	

	/**
	 * Builds the list from the entries stored for the given category
	 * 
	 * @param categoryTextId
	 *            ID of category localized text
	 */
	public PageList(final short categoryTextId)
	{
		// The title is fetched by the category text ID, so the same ID later stored in pageId
		// names both the screen and the stored entries.
		super(Resources.getText(categoryTextId), Choice.IMPLICIT);
		entries = UnitStore.getInstance().loadCategory(categoryTextId);
		addCommand(ConverterCanvas.cmdBack);
    	addCommand(ConverterCanvas.cmdDetails);
    	addCommand(ConverterCanvas.cmdAdd);
    	addCommand(ConverterCanvas.cmdDelete);
    	//with an empty category there is no entry to show details of or edit
    	if (entries.isEmpty()) {
    		removeCommand(ConverterCanvas.cmdDetails);
    		removeCommand(ConverterCanvas.cmdDelete);
    	} else {
	    	Enumeration options = entries.elements();
	    	while (options.hasMoreElements())
	    		append(ConverterCanvas.sanitize(((Note)options.nextElement()).getTitle()), null);
    	}
		// pageId and instance are static, so creating another PageList replaces the values the
		// earlier one used.
		pageId = categoryTextId;
		instance = this;
		setCommandListener(this);
	}
	/**
	 * Returns the most recently created list
	 */
	public static PageList getInstance()
	{
		return instance;
	}

	public void commandAction(Command c, Displayable d)
	{
		// Back to previous application screen where categories listing is shown
		if( c == ConverterCanvas.cmdBack)
			Lifecycle.display.setCurrent(CategoryMenu.getInstance());
		if (c == ConverterCanvas.cmdAdd)
			Lifecycle.display.setCurrent(new EditForm(new Note(pageId, (short) -1, (short) -1, (short) -1, "0", "0"), c));
		// With no items getSelectedIndex returns -1, so the selection is only read when the list
		// has entries.
		if (this.size() > 0)
		{
			// The Vector index equals the list index because items were appended in the Vector's
			// order and the list is never edited afterwards.
			Note selected = (Note)entries.elementAt(getSelectedIndex());
			//entry selected while the categories command was the last one used
			if (c == List.SELECT_COMMAND && ConverterCanvas.isLastCommand(ConverterCanvas.cmdCategories)) {
				ConverterCanvas canvas = ConverterCanvas.getInstance();
				canvas.setEntry(selected);
				canvas.resetInput(false);
				// Mode 1 is set after the entry and input are reset and before the active entry is
				// saved.
				canvas.mode = 1;
				UnitStore.getInstance().saveActive();
				Lifecycle.display.setCurrent(ConverterCanvas.getInstance());
			}
			//List items selected by key
			if (c == ConverterCanvas.cmdDetails ||
					(c == List.SELECT_COMMAND && ConverterCanvas.isLastCommand(ConverterCanvas.cmdMenu)))
				Lifecycle.display.setCurrent(new EditForm(selected, ConverterCanvas.cmdDetails));
			// Delete opens the confirmation form for the selected entry
			if (c == ConverterCanvas.cmdDelete)
				Lifecycle.display.setCurrent(new EditForm(selected, c));
		}
	}
}
