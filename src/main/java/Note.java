/*
 * Holds one conversion unit: category, title, both unit names, factor and offset strings, and a
 * date. A note comes either from resource text ids, stored as a "<ltxtid> n" marker that the
 * getters resolve, or from a stream in the order toBytes writes. Stored numbers use '!' in place
 * of the current decimal separator. formatDate renders the date as a localized time followed by a
 * date.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import com.nokia.mid.appl.cnv.Resources;

public class Note {

  public short category = -1;
  public String title = "";
  public String toUnit = "";
  public String fromUnit = "";
  public Date date = null;
  public String factor = "";
  public String offset = "";

  /**
   * Reused by every toBytes call, so size reports the length of the latest serialization, or 0
   * before the first.
   */
  ByteArrayOutputStream buffer = new ByteArrayOutputStream();
  DataOutputStream output = new DataOutputStream(buffer);

  public Note(short kind, short titleID, short toUnitID, short fromUnitID, String storedFactor, String storedOffset) {
    category = kind;
    // An id of -1 leaves the field empty; titleID 5 gives "<ltxtid> 5".
    if (titleID != -1) title = "<ltxtid> " + String.valueOf(titleID);
    if (toUnitID != -1) toUnit = "<ltxtid> " + String.valueOf(toUnitID);
    if (fromUnitID != -1) fromUnit = "<ltxtid> " + String.valueOf(fromUnitID);
    factor = storedFactor.replace('!', ConverterCanvas.decimalSeparator);
    offset = storedOffset.replace('!', ConverterCanvas.decimalSeparator);
    date = null;
  }

  /**
   * Reads a short, five UTF strings and a long, matching toBytes field for field.
   */
  public Note(DataInputStream stream) throws EOFException, IOException {
    category = stream.readShort();
    title = stream.readUTF();
    toUnit = stream.readUTF();
    fromUnit = stream.readUTF();
    factor = stream.readUTF().replace('!', ConverterCanvas.decimalSeparator);
    offset = stream.readUTF().replace('!', ConverterCanvas.decimalSeparator);
    // Always set here, unlike the id constructor, which leaves it null so formatDate returns null
    // and EditForm adds no date line.
    date = new Date(stream.readLong());
  }

  public String formatDate() {

    if (date == null) return null;

    Calendar c = Calendar.getInstance();
    c.setTime(date);

    String dayStr = null;
    String monStr = null;
    String yearStr = null;
    String minStr = null;

    int day, mon, year, hour, min;

    day = c.get(Calendar.DATE);
    mon = c.get(Calendar.MONTH) + 1;
    year = c.get(Calendar.YEAR);
    hour = c.get(Calendar.HOUR_OF_DAY);
    min = c.get(Calendar.MINUTE);
    int hour12 = c.get(Calendar.HOUR);        // 12 hour clock
    if (hour12 == 0) hour12 = 12;             // noon and midnight
    int timeOfDay = c.get(Calendar.AM_PM);

    // Pads to two digits: day 7 gives "07", month 3 gives "03".
    dayStr = ((day < 10)? "0": "")+Integer.toString(day);
    monStr = ((mon < 10)? "0": "")+Integer.toString(mon);
    yearStr = Integer.toString(year);
    String hourStr = (hour < 10 ? "0" : "") + Integer.toString(hour);
    minStr = (min < 10 ? "0" : "") + Integer.toString(min);
    String hour12Str = (hour12 < 10 ? "0" : "") + Integer.toString(hour12);

    String clockStr = Resources.getText(100, null);

    // A format with lowercase "hh" is treated as a 12-hour clock; the first "a" becomes the AM/PM
    // marker.
    if(clockStr.indexOf("hh") > -1) {
      int j = clockStr.indexOf("hh");
      // With the format "hh:mm a" at 14:05, hour12 is 2, giving "02:mm a", then "02:05 a", then
      // "02:05 PM".
      clockStr = clockStr.substring(0,j) +  hour12Str + clockStr.substring(j+2);

      int i = clockStr.indexOf("mm");
      clockStr = clockStr.substring(0,i) +  minStr + clockStr.substring(i+2);


      int a = clockStr.indexOf("a");
      clockStr = clockStr.substring(0,a) + ((timeOfDay == 0) ? "AM" : "PM") + clockStr.substring(a+1);
    }
    else {
      // Uppercasing lets "HH:mm" match "MM"; at 14:05 it gives "14:05".
      clockStr = clockStr.toUpperCase();
      int k = clockStr.indexOf("HH");
      clockStr = clockStr.substring(0,k) +  hourStr + clockStr.substring(k+2);

      int l = clockStr.indexOf("MM");
      clockStr = clockStr.substring(0,l) +  minStr + clockStr.substring(l+2);
    }
    String dateStr = System.getProperty("com.nokia.mid.dateformat");
    if (dateStr == null) dateStr = Resources.getText(27, null);

    // Uppercased so that lowercase patterns such as "dd.mm.yyyy" match the tokens below.
    dateStr = dateStr.toUpperCase();

    if(dateStr.indexOf("MMM") > -1) {
        // Drops one character of "MMM", so "DD-MMM-YYYY" becomes "DD-MM-YYYY" and the month is
        // shown as a number.
        dateStr = dateStr.substring(0,dateStr.indexOf("MMM")) + dateStr.substring(dateStr.indexOf("MMM")+1);
    }

    // With "DD.MM.YYYY", day 7 and month 3, this step and the next two give "07.03." followed by
    // the four-digit year.
    int i = dateStr.indexOf("DD");
    dateStr = dateStr.substring(0,i) +  dayStr + dateStr.substring(i+2);

    i = dateStr.indexOf("MM");
    dateStr = dateStr.substring(0,i) +  monStr + dateStr.substring(i+2);

    i = dateStr.indexOf("YYYY");
    dateStr = dateStr.substring(0,i) +  yearStr + dateStr.substring(i+4);

    return clockStr+" "+dateStr;

  }


  /**
   * A null date is stamped with the current time, which changes the note itself; on an IOException
   * the method returns null.
   */
  public byte[] toBytes() {
    try {
      buffer.reset();
      output.writeShort(category);
      output.writeUTF(title);
      output.writeUTF(toUnit);
      output.writeUTF(fromUnit);
      output.writeUTF(factor.replace(ConverterCanvas.decimalSeparator, '!'));
      output.writeUTF(offset.replace(ConverterCanvas.decimalSeparator, '!'));
      if (date == null) date = new Date();
      output.writeLong(date.getTime());
    } catch (IOException e) { return null; }

    return buffer.toByteArray();
  }

  public int size() { return buffer.size(); }

  /**
   * "<ltxtid> 5" resolves to Resources.getText(5), other text is returned as is, and null becomes
   * "".
   */
  public String getTitle() {
    if (title == null) return "";
    return (title.startsWith("<ltxtid> ")
      ? Resources.getText(Integer.parseInt(title.substring("<ltxtid> ".length())))
      : title
    );
  }

  /**
   * Resolves the marker in the same way as getTitle.
   */
  public String getToUnit() {
    if (toUnit == null) return "";
    return (toUnit.startsWith("<ltxtid> ")
      ? Resources.getText(Integer.parseInt(toUnit.substring("<ltxtid> ".length())))
      : toUnit
    );
  }

  /**
   * Resolves the marker in the same way as getTitle.
   */
  public String getFromUnit() {
    if (fromUnit == null) return "";
    return (fromUnit.startsWith("<ltxtid> ")
      ? Resources.getText(Integer.parseInt(fromUnit.substring("<ltxtid> ".length())))
      : fromUnit
    );
  }

}
