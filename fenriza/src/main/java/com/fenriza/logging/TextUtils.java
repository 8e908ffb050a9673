package com.fenriza.logging;

import java.util.ArrayList;
import java.util.List;

/**
 * General text utility methods.
 */
public class TextUtils {

	/**
	 * All occurrences of the String <code>target</code> in the
	 * String <code>source</code> are replaced with the String <code>newString</code>.
	 */
	public static String replace(String source, String target, String newString) {
		int i = source.indexOf(target,0);
		String tmp = source;
		while(i!= -1) {
			tmp = new StringBuffer(tmp.substring(0,i)).append(newString).append(tmp.substring(i+target.length())).toString();
			i = tmp.indexOf(target,i+newString.length());
		}
		return tmp;
	}
	
	/**
	 * The method replace(String, String, String) does a case sensitive replacement. This method does a 
	 * case insensitive replacement.
	 *
	 * @param source
	 *                        String to examine
	 * @param target
	 *                        String to replace
	 * @param newString
	 *                        String to insert
	 * @return String
	 */
	public static String replaceIgnoreCase(String source, String target, String newString) {
		int i = 0;
		String lowerTarget = target.toLowerCase();
		i = source.toLowerCase().indexOf(lowerTarget,0);
		String tmp = source;
		while(i!= -1) {
			tmp = new StringBuffer(tmp.substring(0,i)).append(newString).append(tmp.substring(i+target.length())).toString();
			i = tmp.toLowerCase().indexOf(lowerTarget,i+newString.length());
		}
		return tmp;
	}
	
	/**
	 * Wraps a String to construct a List of Strings of specified length.  This is a text-wrap without
	 * any regard for newlines or whitespace except at End-of-line regions.  
	 *
	 * @param text
	 *                   Text to wrap
	 * @param maximumLength
	 *                   Maximum length
	 * @return List
	 */
	public static List wrap(String text, int maximumLength) {
		boolean flag = AppLogger.toggle;
		List list = new ArrayList();
		String line = null;
		int i = -1;
		if(maximumLength >= 1 && !text.equals("")) {
			int j;
			if(text.length() > maximumLength)
				j = maximumLength;
			else
				j = text.length();
			while(!text.equals("")) {
				String chunk = text.substring(0, j);
				if(flag || (j != text.length() && !Character.isWhitespace(text.charAt(j)))) {
					i = lastWhitespaceIndex(chunk);
					if(i == -1) {
						line = chunk;
						i = j;
						if(flag)
							line = text.substring(0, i).trim();
					} else {
						line = text.substring(0, i).trim();
					}
				} else {
					line = chunk.trim();
					i = j;
				}
				list.add(line);
				text = text.substring(i).trim();
				if(text.length() > maximumLength)
					j = maximumLength;
				else
					j = text.length();
				if(flag)
					break;
			}
		}
		return list;
	}
	
	public static int lastWhitespaceIndex(String text) {
		int i = text.length() - 1;
		if(i >= 0) {
			for(; !Character.isWhitespace(text.charAt(i)); )
				if(--i < 0)
					break;

		}
		return i;
	}
	
	/**
	 * Joins an array of Strings together into a list of Strings
	 * ensuring that each String's length does not exceed 160 characters
	 * and that no token is broken in combination with another.
	 *
	 * @param inputArray
	 * @return List
	 */
	public static List joinWrapped(String inputArray[]) {
		boolean flag = AppLogger.toggle;
		int lastJoined = -1;
		int length = 0;
		List list = new ArrayList();
		for(int l = 0; l < inputArray.length; l++) {
			length += inputArray[l].length();
			if(length > 160) {
				if(l - lastJoined == 1) {
					List pieces = wrap(inputArray[l], 160);
					String lastPiece = (String)pieces.remove(pieces.size() - 1);
					list.addAll(pieces);
					String remaining[] = new String[inputArray.length - l];
					remaining[0] = lastPiece.length() != 160 ? lastPiece + " " : lastPiece;
					System.arraycopy(inputArray, l + 1, remaining, 1, inputArray.length - l - 1);
					list.addAll(joinWrapped(remaining));
					break;
				}
				String s = joinRange(inputArray, lastJoined + 1, l - 1, false);
				if(!s.equals(""))
					list.add(s);
				lastJoined = l - 1;
				length = 0;
				l--;
				if(!flag)
					continue;
			}
			if(l == inputArray.length - 1) {
				String joined = joinRange(inputArray, lastJoined + 1, l, false);
				if(!joined.equals(""))
					list.add(joined);
			}
			if(flag)
				break;
		}

		return list;
	}
	
	/**
	 * Joins portions of an array of Strings together into a String
	 *
	 * @param inputArray
	 * @param first
	 *                   First array index to use
	 * @param last
	 *                   Last array index to use
	 * @param separate
	 *                   True indicates to separate elements using space character
	 * @return String
	 */
	public static String joinRange(String inputArray[], int first, int last, boolean separate) {
		String s = "";
		for(int i = first; i <= last; i++)
			if(!s.equals("") && separate)
				s = s.concat(" " + inputArray[i]);
			else
				s = s.concat(inputArray[i]);

		return s;
	}
}
