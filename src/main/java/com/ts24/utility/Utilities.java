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
			// 92 is the backslash character; it is still added to the list after the message.
			if(character == 92){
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
			// Each character is looked up alone, so a pattern entry spanning two characters can
			// only match by its parts.
			s2 = s2 + replaceNoneUnicode(String.valueOf(s.charAt(i)));
		}
		return s2;
	}
	
	// Maps a single character to its plain letter; upper-case letters sit 7 places after their lower-case ones
	private static String replaceNoneUnicode(String str){
		char[] replaceChar = {'a','d','e','i','o','u','y','A','D','E','I','O','U','Y'};
		String[] pattern = {"(\u00c3\u00a1|\u00c3\u00a0|\u00e1\u00ba\u00a3|\u00c3\u00a3|\u00e1\u00ba\u00a1|\u00c4\u0192|\u00e1\u00ba\u00af|\u00e1\u00ba\u00b1|\u00e1\u00ba\u00b3|\u00e1\u00ba\u00b5|\u00e1\u00ba\u00b7|\u00c3\u00a2|\u00e1\u00ba\u00a5|\u00e1\u00ba\u00a7|\u00e1\u00ba\u00a9|\u00e1\u00ba\u00ab|\u00e1\u00ba\u00ad)", "\u00c4\u2018", "(\u00c3\u00a9|\u00c3\u00a8|\u00e1\u00ba\u00bb|\u00e1\u00ba\u00bd|\u00e1\u00ba\u00b9|\u00c3\u00aa|\u00e1\u00ba\u00bf|\u00e1\u00bb\ufffd|\u00e1\u00bb\u0192|\u00e1\u00bb\u2026|\u00e1\u00bb\u2021)", "(\u00c3\u00ad|\u00c3\u00ac|\u00e1\u00bb\u2030|\u00c4\u00a9|\u00e1\u00bb\u2039)", "(\u00c3\u00b3|\u00c3\u00b2|\u00e1\u00bb\ufffd|\u00c3\u00b5|\u00e1\u00bb\ufffd|\u00c3\u00b4|\u00e1\u00bb\u2018|\u00e1\u00bb\u201c|\u00e1\u00bb\u2022|\u00e1\u00bb\u2014|\u00e1\u00bb\u2122|\u00c6\u00a1|\u00e1\u00bb\u203a|\u00e1\u00bb\ufffd|\u00e1\u00bb\u0178|\u00e1\u00bb\u00a1|\u00e1\u00bb\u00a3)", "(\u00c3\u00ba|\u00c3\u00b9|\u00e1\u00bb\u00a7|\u00c5\u00a9|\u00e1\u00bb\u00a5|\u00c6\u00b0|\u00e1\u00bb\u00a9|\u00e1\u00bb\u00ab|\u00e1\u00bb\u00ad|\u00e1\u00bb\u00af|\u00e1\u00bb\u00b1)", "(\u00c3\u00bd|\u00e1\u00bb\u00b3|\u00e1\u00bb\u00b7|\u00e1\u00bb\u00b9|\u00e1\u00bb\u00b5)"};
		// A match in pattern i gives replaceChar[i]; a match in its upper-cased form gives
		// replaceChar[i + 7], e.g. pattern 2 maps to 'e' or 'E'.
		for(int i=0;i<pattern.length;i++){
			// contains tests a substring of the whole pattern text, so "(" or "|" also match
			// pattern 0 and come back as 'a'.
			if(pattern[i].contains(str))
				return String.valueOf(replaceChar[i]);
			else if(pattern[i].toUpperCase().contains(str))
				return String.valueOf(replaceChar[i+7]);
		}
		return str;
	}
}
