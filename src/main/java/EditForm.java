/*
 * Shows one note in one of three layouts, chosen by the command passed to the constructor. Add and
 * Details give editable title, from-unit, to-unit and factor fields with Save, and Delete gives a
 * confirmation prompt with Ok. On Save or Ok the form updates the note, PageList's entries vector
 * and list, and possibly the canvas's current entry. It then shows a message form and writes the
 * category to UnitStore on a timer thread. The confirmation alert it prepares appears only when
 * Back is pressed. The static instance is the most recently constructed form.
 */
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import com.nokia.mid.appl.cnv.Resources;

public class EditForm extends Form implements CommandListener {

  /**
   * Null until a save or delete succeeds, and cleared again by reset; when set, Back shows it
   * before a freshly built PageList.
   */
  public Alert alert = null;

  private Command command = null;
  private Note note = null;
  /**
   * Copied from the note's category and used for the space check, the rebuilt PageList and the
   * background save.
   */
  private short noteType = -1;


  /**
   * Constraint 0 is TextField.ANY; the text fields hold at most 21 characters, the factor field
   * 12.
   */
  private TextField titleField = new TextField(
    Resources.getText(101), "", 21, 0);

  private TextField toUnitField = new TextField(
    Resources.getText(86), "", 21, 0);

  private TextField fromUnitField = new TextField(
    Resources.getText(59), "", 21, 0);

  private TextField factorField = new TextField(
      Resources.getText(36), "", 12, 0);



  private static EditForm instance = null;

  /**
   * True when the note's displayed title equals that of the canvas's current entry, so a save or
   * delete must also update the canvas.
   */
  private boolean ownsCurrent = false;


  public EditForm(Note entry, Command command) {

    super(null);

    instance = this;

    this.command = command;
    note = entry;
    noteType = note.category;

    if (ConverterCanvas.getInstance().entry.getTitle().equals(note.getTitle())) {

      ownsCurrent = true;

    }
    else ownsCurrent = false;

    // Add and Details share the editable layout, and details also fills the fields with the
    // note's values.
    if (this.command == ConverterCanvas.cmdAdd || this.command == ConverterCanvas.cmdDetails) {

      setTitle(Resources.getText(24));
      append(titleField);
      append(fromUnitField);
      append(toUnitField);
      append(factorField);
      if(note.formatDate()!=null)
        append(new StringItem(null, Resources.getText(71,new String[]{note.formatDate()})));
      addCommand(ConverterCanvas.cmdSave);

    }

    if (this.command == ConverterCanvas.cmdDetails) {

      setTitle(ConverterCanvas.sanitize(entry.getTitle()));

      titleField.setString(note.getTitle());
      fromUnitField.setString(note.getFromUnit());
      toUnitField.setString(note.getToUnit());
      factorField.setString(note.factor);

    }
    else if (this.command == ConverterCanvas.cmdDelete) {

      // The delete confirmation shows only a prompt and the delete command, which is cmdOk.
      setTitle(""); /* EMPTY TITLE */
      append(Resources.getText(31, new String[]{ConverterCanvas.sanitize(note.getTitle())}));
      addCommand(ConverterCanvas.cmdOk);

    }

    addCommand(ConverterCanvas.cmdBack);
    setCommandListener(this);

    // Runs after the commands are added, which is why reset removes Ok and Save again while Back
    // stays.
    if (!UnitStore.getInstance().hasSpace(noteType, this.command)) reset();

  }

  /**
   * Replaces the form with a message, clearing items from index 0 until none remain.
   */
  public void reset() {

      setTitle(Resources.getText(73));

      while (size() > 0) delete(0);

      removeCommand(ConverterCanvas.cmdOk);
      removeCommand(ConverterCanvas.cmdSave);
      append(Resources.getText(74));
      alert = null;

  }

  public static EditForm getInstance() { return instance; }

  public void commandAction(Command command, Displayable d) {

    if (command == ConverterCanvas.cmdBack) {
      if (alert == null) {

        Lifecycle.display.setCurrent(PageList.getInstance());

      }
      else {

        Lifecycle.display.setCurrent(alert, new PageList(noteType));

      }
    }

    if (command == ConverterCanvas.cmdSave) {

      if (!validateFields()) {

          // Empty fields are reported first (message 99), and the factor format only after that
          // (message 37).
          Lifecycle.display.setCurrent(createAlert(AlertType.INFO, (short)99, null), this);

      }
      else {

        if (!Decimal.isValid(factorField.getString())) {

          Lifecycle.display.setCurrent(createAlert(AlertType.INFO, (short)37, null), this);

        }
        else {

          // Reached only when both checks pass, so a rejected save leaves the note unchanged.
          note.factor = factorField.getString();
          note.title = titleField.getString();
          note.toUnit = toUnitField.getString();
          note.fromUnit = fromUnitField.getString();

          note.date = new Date();

          // Only notes opened through Add are new and are added to the list; edited notes are
          // already in it.
          if (this.command == ConverterCanvas.cmdAdd) {

            // Appending to both the vector and the list keeps their indices aligned, which delete
            // relies on through getSelectedIndex.
            PageList.entries.addElement(note);
            PageList.getInstance().append(ConverterCanvas.sanitize(note.getTitle()), null);

          }

          if (ownsCurrent) ConverterCanvas.getInstance().setEntry(note);

          // Stored rather than shown; it appears when the user leaves the message form with Back.
          alert = createAlert(AlertType.CONFIRMATION, (short)25, ConverterCanvas.sanitize(note.getTitle()));

          /* Show a message and save the entries in the background */
          showMessage((short)90, ConverterCanvas.sanitize(note.getTitle()));

        }

      }

    }

    if (command == ConverterCanvas.cmdOk) {

      alert = createAlert(AlertType.CONFIRMATION, (short)23, ConverterCanvas.sanitize(note.getTitle()));

      // Removes the note from the vector by identity and the list row at the current selection, so
      // the selected row must be this note.
      PageList.entries.removeElement(note);
      PageList.getInstance().delete(PageList.getInstance().getSelectedIndex());

      if (ownsCurrent) {

        // When the deleted note was current, the canvas falls back to the default category's
        // active unit if no entries remain, otherwise to the first entry.
        UnitStore.getInstance().loadCategory(UnitStore.defaultCategory);

        if (PageList.entries.isEmpty()) ConverterCanvas.getInstance().setEntry(UnitStore.getInstance().getActive());
        else ConverterCanvas.getInstance().setEntry((Note)PageList.entries.firstElement());

        ConverterCanvas.getInstance().resetInput(false);
        ConverterCanvas.getInstance().mode = 1;

      }

      showMessage((short)32, ConverterCanvas.sanitize(note.getTitle()));

    }

  }

  /**
   * Shows the message form first; the save starts 100 ms later on the timer's own thread, so the
   * display switch is not held up by the write.
   */
  private void showMessage(short message, String arg) {

    Form form = new Form("");
    form.append(Resources.getText(message, new String[]{arg}));

    final Timer timer = new Timer();
    timer.schedule(new TimerTask() {

      public void run() {

        // Saves the whole entries vector under this form's category, so both added and deleted
        // notes are persisted.
        UnitStore.getInstance().saveCategory(noteType, PageList.entries);
        // The timer runs this once; cancelling it ends its thread.
        timer.cancel();

      }

    }, 100);

    Lifecycle.display.setCurrent(form);

  }

  /**
   * The alert closes itself after 1500 ms; arg may be null, as it is for the validation messages.
   */
  public Alert createAlert(AlertType type, short message, String arg) {

    Alert alert = new Alert(null);
    alert.setTimeout(1500);
    alert.setType(type);
    alert.setString(Resources.getText(message, new String[]{arg}));

    return alert;

  }

  /**
   * Stops at the first empty field and returns false; content is not checked here.
   */
  private boolean validateFields() {

  if (titleField.getString().length() < 1) return false;

  if (fromUnitField.getString().length() < 1) return false;

  if (toUnitField.getString().length() < 1) return false;

  if (factorField.getString().length() < 1) return false;

  return true;

  }

}
