package com.ts24.utility;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.List;

public class Utilities {

	/**
	 * Method to split string to list of single alpha
	 * @param input : input string
	 * @return list of String, each item in this list is a single alpha
	 */
	private static List<String> splitString2SingleAlphaArray(String input) {
		List<String> list = new ArrayList<String>();
		StringCharacterIterator iterator = new StringCharacterIterator(input);
		char character = iterator.current();
		while (character != CharacterIterator.DONE) {
			// A backslash is still added to the list after the message.
			if(character == '\\'){
				System.out.println("error");
			}
			String val = new StringBuilder().append(character).toString();
			// A one-character string is never empty, so every character is kept.
			if(val!=null && !val.equals("")){
				list.add(val);
			}
			character = iterator.next();
		}
		return list;
	}
	
	/**
	 * Method to compare two string src and dest
	 * @param src : source
	 * @param des : destination
	 * @return True if equals, otherwise false
	 */
	public static boolean  compareStringArray(String src, String des){
		// Equality is per UTF-16 unit in order, so this agrees with src.equals(des); a null
		// argument makes the iterator throw.
		List<String> arr1 = splitString2SingleAlphaArray(src);
		List<String>  arr2 = splitString2SingleAlphaArray(des);
		if(arr1.equals(arr2))
			return true;
		return false;
	}
	
	/**
	 * Method to read byte[] data to String
	 * @param buffer : data
	 * @return the printable bytes as a String, or null if reading fails
	 */
	public static String readByteToString(byte[] buffer) {
		// Locks on the array itself, so a null buffer throws here before any reading.
		synchronized (buffer) {
			StringBuffer content = null;
			try {
				content = new StringBuffer();
				InputStream myInputStream = new ByteArrayInputStream(buffer);
				BufferedInputStream in = new BufferedInputStream(myInputStream);
				byte[] data = new byte[1];

				int bytesread;
				while ((bytesread = in.read(data)) != -1) {
					// Reads one byte at a time; bytes 0 to 31 and, as Java bytes are signed, all
					// bytes 128 to 255 are dropped, leaving only ASCII 32 to 127.
					if (data[0] > 31) {
						// Each single byte is decoded alone, so multi-byte UTF-8 sequences could
						// never decode; their bytes are already filtered out above.
						content.append(new String(data, 0, bytesread, "utf-8")); // convert data to string follow utf-8 standard
					}
				}

				in.close();
				return content.toString();
			} catch (Exception e) {	}
			return null;
		}
	}
	
	/**
	 * @param s : text need to replace UTF-8
	 * @return text after replace
	 */
	public static String formatNoneUnicode(String s){
		String s2 = "";
		for (int i =0; i<s.length();i++){
			s2 = s2 + replaceNoneUnicode(String.valueOf(s.charAt(i)));
		}
		return s2;
	}
	
	// Maps a single character to its plain letter; upper-case letters sit pattern.length places after their lower-case ones
	private static String replaceNoneUnicode(String str){
		char[] replaceChar = {'a','d','e','i','o','u','y','A','D','E','I','O','U','Y'};
		String[] pattern = {"(\u00e1|\u00e0|\u1ea3|\u00e3|\u1ea1|\u0103|\u1eaf|\u1eb1|\u1eb3|\u1eb5|\u1eb7|\u00e2|\u1ea5|\u1ea7|\u1ea9|\u1eab|\u1ead)", "\u0111", "(\u00e9|\u00e8|\u1ebb|\u1ebd|\u1eb9|\u00ea|\u1ebf|\u1ec1|\u1ec3|\u1ec5|\u1ec7)", "(\u00ed|\u00ec|\u1ec9|\u0129|\u1ecb)", "(\u00f3|\u00f2|\u1ecf|\u00f5|\u1ecd|\u00f4|\u1ed1|\u1ed3|\u1ed5|\u1ed7|\u1ed9|\u01a1|\u1edb|\u1edd|\u1edf|\u1ee1|\u1ee3)", "(\u00fa|\u00f9|\u1ee7|\u0169|\u1ee5|\u01b0|\u1ee9|\u1eeb|\u1eed|\u1eef|\u1ef1)", "(\u00fd|\u1ef3|\u1ef7|\u1ef9|\u1ef5)"};
		// A match in pattern i gives replaceChar[i]; a match in its upper-cased form gives
		// replaceChar[i + pattern.length], e.g. pattern 2 maps to 'e' or 'E'.
		for(int i=0;i<pattern.length;i++){
			if(str.matches(pattern[i]))
				return String.valueOf(replaceChar[i]);
			else if(str.matches(pattern[i].toUpperCase()))
				return String.valueOf(replaceChar[i+pattern.length]);
		}
		return str;
	}
}
