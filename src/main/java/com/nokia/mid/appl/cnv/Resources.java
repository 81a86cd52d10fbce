package com.nokia.mid.appl.cnv;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class performs tasks needed to localize the text strings
 */
public class Resources
{
	/**
	 * This is a Singleton instance of itself  
	 */
	private static Resources instance = null;
	/**
	 * Handler for input stream
	 */
	private static DataInputStream stream = null;
	
	/** language locale */
	public static final String locale = System.getProperty("microedition.locale");

	/**
	 * The instance is only used to reach getClass() for loading resources.
	 */
	private Resources()
	{
	}
	 /**
	  * Replaces each substring of this string that matches the given
	  * @param str String in which substring will be replaced
	  * @param oldSubStr String to be replaced
	  * @param newSubStr New substring that replaces existing one
	  */
	 public static String replace(String str, String oldSubStr, String newSubStr)
	 {
		 // The search starts at 0 and moves past each inserted value, so a value that holds
		 // oldSubStr is never replaced again.
		 int startI = 0;
		 
		 do {
			 // The search goes on after each replacement, so a replacement that contains oldSubStr
			 // is kept as it is; an empty oldSubStr never ends the loop.
			 startI = str.indexOf(oldSubStr, startI);
			 if (startI >= 0)
			 {
				 String beginStr = str.substring(0, startI);
				 String endStr = str.substring(startI + oldSubStr.length());
				 str = beginStr + newSubStr + endStr;
				 startI += newSubStr.length();
			 }
		 } while (startI >= 0);
		 return str;
	 }
	
	 /**
	  * Gets text in localized language without substitutions
	  * @param id ID of text
	  */
	 public synchronized static String getText(int id)
	 {
		 // With null replacements the text is returned as it was read.
		 return getText(id, null);
     }

     /**
      * Gets text in localized language
      * @param id ID of text
      * @param replacements Texts that replace the placeholders in the localized text
      */
     public synchronized static String getText(int id, String replacements[])
	 {
		 InputStream is;
		 String str;

		 try
		 {
			 if(instance == null)
				 instance = new Resources();
			 if(stream == null)
			 {
				 is = instance.getClass().getResourceAsStream("/lang."+locale);
				 // If there is no file for the device locale, the lang.xx file is used instead.
				 if(is == null)
					 is = instance.getClass().getResourceAsStream("/lang.xx");
				 // "X" means neither file exists; the next call looks for the files again.
				 if(is == null)
					 return "X";
				 stream = new DataInputStream(is);
				 // The mark lets the next call rewind to the table start instead of reopening the
				 // resource.
				 stream.mark(512);
			 }
			 // The file starts with a table of 2-byte offsets, one per ID; for ID 3 it skips 6
			 // bytes and reads the offset of that string.
			 stream.skipBytes(id * 2);
			 // The offset is a signed short, so only offsets up to 32767 read as positive.
			 short ofs = stream.readShort();
			 // The offset counts from the file start, so the bytes already read (id*2 + 2) are
			 // subtracted; for ID 3 and offset 100 it skips 92 bytes.
			 stream.skipBytes(ofs - (id * 2) - 2);
			 str = stream.readUTF();
			 
			 // stream cannot be rewound, so it is reopened on the next call
			 if( !stream.markSupported() )
			 {
				 stream.close();
				 stream = null;
			 }
			 else try
			 {
				 // Reset returns to the mark at the table start. If more than 512 bytes were read
				 // since the mark, reset may throw, and then the stream is reopened on the next
				 // call.
				 stream.reset();
			 }
			 catch (IOException exc)
			 {
				 stream.close();
				 stream = null;
			 }

			 // One value fills %U; several fill %0U, %1U and so on. For example, two values fill
			 // %0U and %1U.
			 if (replacements != null)
				 if (replacements.length == 1)// if there is only one localized text to replace
					 str = replace(str, "%U", replacements[0]);
				 else for (int i = 0; i < replacements.length; i++)//there are more localized texts to replace
					 str = replace(str, "%" + i + "U", replacements[i]);

			 return str;
		 }
		 catch(IOException e)
		 {
			 // Closing and clearing the stream after a read error makes the next call reopen the
			 // file; "E" is returned instead.
			 try
			 {
				 stream.close();
			 }
			 catch (IOException exc)
			 {
			 }
			 stream = null;
		 }
		 return "E";
	 }
}
