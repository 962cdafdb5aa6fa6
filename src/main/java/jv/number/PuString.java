package jv.number;

import java.awt.FontMetrics;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Vector;

import jv.object.PsDebug;

/**
 * This class contains useful string utility methods which are not available in Java or
 * not robust enough.
 *
 * @see        java.lang.String
 */
public abstract class PuString
{

  /**
   * Clone a two-dimensional array of Strings.
   */
  public static String[][] clone( String[][] src) {
		if(src == null) return null;
		// Rows are cloned, so changing rows of the copy leaves src untouched. The Strings are
		// shared, and null rows stay null.
		String[][] clone = (String[][])src.clone();
		for(int i=0; i<src.length; i++) {
			if(src[i] != null)
				clone[i] = (String[])src[i].clone();
		}
		return clone;
  }

	/**
	 * Count the number of successive characters from a character set.
	 * @param str Input string to be parsed.
	 * @param charSet Set of charaters to be considered.
	 * @param fromIdx Start index to begin counting.
	 * @return Return the number of successive characters from given set.
	 */
	public static int fromCharSet(String str, String charSet, int fromIdx) {
		int i;
		// Returns 0 when fromIdx is at or past the end.
		for(i=fromIdx; i<str.length(); i++) {
			if(charSet.indexOf(str.charAt(i)) == -1)
				break;
		}
		return i-fromIdx;
	}

	/**
	 * Count the number of successive characters not from a character set.
	 * @param str Input string to be parsed.
	 * @param charSet Set of charaters to be considered.
	 * @param fromIdx Start index to begin counting.
	 * @return Return the number of successive characters not from given set.
	 */
	public static int notFromCharSet(String str, String charSet, int fromIdx) {
		int i;
		for(i=fromIdx; i<str.length(); i++) {
			if(charSet.indexOf(str.charAt(i)) != -1)
				break;
		}
		return i-fromIdx;
	}

	/**
	 * Match two string, one with wildcards.
	 * The wildcards which may be used in pattern are:
	 * ? - any one character,
	 * *  - any number of charachters from this place,
	 * | - several pattern separated by '|', if one of them matches then flag is set to true.
	 * @param string Input string to be matched to.
	 * @param pattern Pattern with character and wildcards to match.
	 * @return Return true if strings match, including possible wild cards.
	 */
	public static boolean matchPattern(String string, String pattern) {
		int p = 0, s = 0;
		boolean sEnd, pEnd, bFail;
		while(true) {
			sEnd = s>=string.length();
			// A '|' ends the current alternative just like the end of the pattern. Example:
			// "a?c|x*" matches both "abc" and "xyz".
			pEnd = p>=pattern.length() || pattern.charAt(p)=='|';
			if(sEnd && pEnd)
				return true;
			bFail = false;
			if(sEnd || pEnd) {
				bFail = true;
			} else if(pattern.charAt(p) == '?') {
				p++;
				s++;
			} else if(pattern.charAt(p) == '*') {
				p++;
				// Try the star swallowing the whole rest of string first, then less, down to
				// nothing, matching the rest of this alternative against each tail.
				int end = pattern.indexOf('|', p);
				String rest = end == -1 ? pattern.substring(p) : pattern.substring(p, end);
				for(int i = string.length(); i>=s; i--) {
					if(matchPattern(string.substring(i), rest))
						return true;
				}
				bFail = true;
			} else if(pattern.charAt(p) == string.charAt(s)) {
				p++;
				s++;
			} else {
				bFail = true;
			}
			// On a mismatch, the next alternative is tried from the start of string; if there is
			// none, the match fails.
			if(bFail) {
				p = pattern.indexOf('|', p); // Try to move to the next pattern.
				if(p == -1)
					break;
				p++;
				s = 0;
			}
		}
		return false;
	}

	/**
	 * Count the number of chars at the beginning common to both strings.
	 */
	public static int commonInitials(String s1, String s2) {
		int i = 0;
		while(i<s1.length() && i<s2.length()) {
			if(s1.charAt(i) != s2.charAt(i))
				break;
			i++;
		}
		return i;
	}

  /**
   * Count the number of times a char is contained in a string.
   */
  public static int containsChars(String string, char theChar)
  {
    int n = 0;
    for(int i=0; i<string.length(); i++) {
      if(string.charAt(i) == theChar)
        n++;
    }
    return n;
  }

	/**
  * Check, if string is empty, i.e. it is null or has zero length.
  */
	public static boolean isEmpty(String str) {
		if(str==null || str.length()==0)
			return true;
		else
			return false;
	}

  /**
   * Return a string from a bracketed string.
   * @param str The bracketed string e.g "string (substring)something"
   * @param leftDelim Left delimiter.
   * @param rightDelim Right delimiter.
   * @return The substring with the brackets removed
   */
  public static String bracketedString(String str, char leftDelim, char rightDelim) {
    if(str == null)
      return null;
    // The first left and the last right delimiter are used, so nested brackets stay in the result:
    // "f(a(b))" gives "a(b)".
    int leftInd = str.indexOf(leftDelim);
    int rightInd = str.lastIndexOf(rightDelim);
    if(leftInd==-1 && rightInd==-1) 
		return null;
		else if((leftInd==-1 && rightInd!=-1) || (leftInd!=-1 && rightInd==-1)) {
      PsDebug.warning("missing delimiter in string.");
      return null;
    } else if(leftInd == rightInd-1) {
      return "";
    } else {
      return str.substring(leftInd+1, rightInd);
    } 
  }

  /**
   * Split a string up in substrings where the char sp is the delimiter.
 	 */
  public static String[] splitString(String str, char sp)
  {
		if(str == null) {
			return null;
		}
    // numSplitStrings counts with the same blank rule as this loop, so the last piece lands in
    // string[n-1] exactly when no delimiter is left.
    int n = numSplitStrings(str, sp);
    if(n == 0)
		{
      return new String[]{str};
		}

		// A blank delimiter treats runs of blanks as one and skips leading blanks. Other
		// delimiters keep empty pieces, e.g. "a,,b" with ',' gives "a", "", "b".
		boolean bBlank = sp == ' ';
	  String string[] = new String[n];
		int index = -1;
		for(int i=0; i<n; )
		{
			// Search the next occurance of the delimiter.
			int nextIndex = str.indexOf(sp, index+1);
			if(nextIndex == -1) // No more delimiter found, take the rest of the string.
			{
				string[n-1]   = str.substring(index+1);
				break;
			}
			// In case of blank delimiter do not count successive delimiters.
			if(bBlank && nextIndex == index+1)
			{
				index = nextIndex;
				continue;
			}
			// In any case take the substring from last index to the letter before the current.
			string[i++] = str.substring(index+1, nextIndex);
			index = nextIndex;
		}
    return string;
  }

 /**
 	* Retrieve the number of substrings for a given delimiter character.
 	*/
	public static int numSplitStrings(String str, char sp)
	{
		if(str == null) {
			return 0;
		}

		// Remove delimiters at the end of the string.
		boolean bBlank = sp == ' ';
		int len = str.length();
		while(str.lastIndexOf(sp) == len)
		{
			// Remove one trailing delimiter.
			len--;
			str = str.substring(0, len);
		}

		// A string without delimiter counts as one piece.
		int n = 1;
		int index = -1;
	  while(true)
		{
			// Search the next occurance of the delimiter.
			int nextIndex = str.indexOf(sp, index+1);
			if(nextIndex == -1) // No more delimiter found.
			{
				return n;
			}
			// In case of blank delimiter do not count successive delimiters.
			if(bBlank && nextIndex == index+1)
			{
				index = nextIndex;
				continue;
			}
			index = nextIndex;
			n++;
		}
  }

  /**
   * Split a string in substrings of at most a given number of characters,
   * breaking at blanks or newlines where possible.
   *
   * @param str Input string to be split.
   * @param maxCharsPerString Maximum number of characters.
   *
   * @return Array of splitted strings.
   */
  public static String[] splitString(String str, int maxCharsPerString)
  {
    if(str == null) 
		return null;
    // With a limit of zero or less, the loop below would take no character from str and would
    // never end.
    if(maxCharsPerString <= 0) {
      throw new IllegalArgumentException("maxCharsPerString="+maxCharsPerString+"<=0");
    }

    // Eliminate trailing white spaces.
    while(str.endsWith(" ")) 
		str = str.substring(0, str.length()-1);
    // Eliminate trailing '\n'.
		if(str.length() > 0 && str.charAt(str.length()-1) == '\n')
      str = str.substring(0, str.length()-1);
    while(str.endsWith(" "))
      str = str.substring(0, str.length()-1);
	// Replace tab's.
	str = PuString.replaceTab(str, 4);

    Vector strings = new Vector();
    boolean endit = false;
    // endit is never set, so the loop ends only at the break once the rest fits on one line.
    // Example: "hello world foo" with limit 8 gives "hello", "world", "foo".
    do
    {
      if(str.length() <= maxCharsPerString && str.indexOf('\n') == -1)
      {
	 		 strings.addElement(str);
	  	 break;
      }
      else // put them in the vector
      {
				int lastwhitespace = -1;
	 			int forcedsplit = -1;
	 			// Reading up to maxCharsPerString chars stays in range: either the string is
	 			// longer, or it contains a '\n' where the scan stops.
	 			for(int i = 0; i < maxCharsPerString; i++)
	 			{
					char nextchar = str.charAt(i);
					if(nextchar == '\n')
			  	{
				  	forcedsplit = i;
				  	break;
			  	}
					if(nextchar == ' ')
					{
			  		lastwhitespace = i;
					}
	 			}

	 			// break the string at lastwhitespace if no forcedsplit found
	 			String line;
	 			if(forcedsplit == -1)
	 			{
					if(lastwhitespace == -1) // no blank found, break at the maximum length
			  		lastwhitespace = maxCharsPerString-1;
					line = str.substring(0, lastwhitespace+1);
					str = str.substring(lastwhitespace+1,str.length());

					// remove the newline
					if(str.length() > 0 && str.charAt(0) == '\n')
			  		str = str.substring(1, str.length());

					// take care of the white spaces
					while(str.length() > 0 && str.charAt(0) == ' ')
						str = str.substring(1, str.length());
	 			}
	 			else
	 			{
	  	  	// A newline always splits and is dropped. In this branch, leading blanks of the next
	  	  	// line are kept.
	  	  	line = str.substring(0, forcedsplit);
					if(str.length() > forcedsplit+1)
					{
						str = str.substring(forcedsplit+1,str.length());
					}
					else
					{
						str = "";
					}
	 			}

	 			// remove trailing whitespaces
	 			while(line.endsWith(" "))
	 			{
					line = line.substring(0, line.length()-1);
	 			}
	 			strings.addElement(line);
      }
	}
	while(!endit);

	int num = strings.size();
	String[] ret = new String[num];
	for(int i = 0; i < num; i++)
	{
		ret[i] = strings.elementAt(i).toString();
	}
	return ret;
  }

 /**
  * Split a string in substrings so that each substring when drawn does not exceed a
  * maximum width.
  *
  * @param str Input string to be split.
  * @param maxWidth Maximum width of a substring measured with the font metrics.
  * @param fm Font metrics used to measure the width of the substrings.
  *
  * @return Array of splitted strings.
  */
  public static String[] splitString(String str, int maxWidth, FontMetrics fm)
  {
    if(str == null) 
		return null;
    if(maxWidth <= 0) {
      throw new IllegalArgumentException("argument maxWidth="+maxWidth+"<=0");
    }
    if(fm == null) {
      throw new IllegalArgumentException("argument fm=null");
    }

    while(str.endsWith(" "))
      str = str.substring(0, str.length()-1);
  	if(str.length() > 0 && str.charAt(str.length()-1) == '\n')
      str = str.substring(0, str.length()-1);
    while(str.endsWith(" "))
      str = str.substring(0, str.length()-1);
 		// Replace tab's.
	  str = PuString.replaceTab(str, 4);

    Vector strings = new Vector();
		while(true)
		{
			if(fm.stringWidth(str) <= maxWidth && str.indexOf('\n') == -1)
			{
				break;
			}

	  	int lastwhitespace = -1;
	  	int forcedsplit = -1;
	 		int i;
			// The scan stops at the first prefix length whose width reaches maxWidth. The empty
			// prefix has width 0, so at least one char is taken and the loop always advances. i
			// never passes the end: a wider string stops the scan earlier, and a narrower one
			// contains a '\n' where it stops.
			for(i = 0; fm.stringWidth(str.substring(0, i)) < maxWidth; i++)
			{
				char nextchar = str.charAt(i);
				if(nextchar == '\n')
			  {
					forcedsplit = i;
				  break;
			  }
				if(nextchar == ' ')
			  {
			  	lastwhitespace = i;
			  }
	 		}

			// break the string at lastwhitespace if no forcedsplit found
			String line;
			if(forcedsplit == -1)
			{
				if(lastwhitespace == -1) // no blank found, break at the maximum width
			  	lastwhitespace = (i > 1 && fm.stringWidth(str.substring(0, i)) > maxWidth) ? i - 2 : i - 1;
				line = str.substring(0, lastwhitespace+1);
				str = str.substring(lastwhitespace + 1,str.length());
				// remove the newline
				if(str.length() > 0 && str.charAt(0) == '\n')
				{
			  	str = str.substring(1, str.length());
				}
				// take care of the white spaces
				while(str.length() > 0 && str.charAt(0) == ' ')
				{
					str = str.substring(1, str.length());
				}
			}
			else
			{
				line = str.substring(0, forcedsplit);
				if(str.length() > forcedsplit+1)
				{
					str = str.substring(forcedsplit+1,str.length());
				}
				else
				{
					str = "";
				}
			}
	 	  // remove trailing whitespaces
	  	while(line.endsWith(" "))
	  	{
				line = line.substring(0, line.length()-1);
	 	  }
	 		strings.addElement(line);
		}

		// The loop ends only at the break above, so the fitting remainder is added here.
		strings.addElement(str);

		int num = strings.size();
		String[] ret = new String[num];
		for(int i = 0; i < num; i++)
		ret[i] = strings.elementAt(i).toString();
		return ret;
  }

  /**
   * Replace all tabs ('\t') in the string by "numSpaces"
   * number of spaces (' ').
	 * @param str Input string in which tab is to be replaced.
	 * @param numSpaces Number of spaces to replace the tab.
	 * @return Return the modified string.
   */
  public static String replaceTab(String str, int numSpaces) {
    if(str == null) return null;
    if(numSpaces < 0) return null;
    int indexoftab = str.indexOf('\t');
    if(indexoftab == -1) return str;
    // Every tab becomes exactly numSpaces blanks regardless of its column; 0 removes tabs.
    String whites = "";
    for(int i=0; i<numSpaces; i++)
      whites += " ";
    while(indexoftab != -1) {
      str = str.substring(0, indexoftab) + whites + str.substring(indexoftab+1, str.length());
      indexoftab = str.indexOf('\t');
    }
    return str;
  }

  /**
   * Replaces every substring of a string which matches the argument substring.
	 * @param str Input string in which substring is to be replaced.
	 * @param sub Substring to be replaced with the newSub.
	 * @param newSub String to replace the substring sub.
	 * @return Return the modified string.
   */
  public static String replace(String str, String sub, String newSub) {
    // An empty sub is rejected: with subLen 0 it would be found at currInd again and again, and
    // the loop would never end.
    if((str == null) || (sub == null) || (sub.equals(""))) return null;
    int indexOfSub = str.indexOf(sub);
    if(indexOfSub==-1) return str;
    StringBuffer cont = new StringBuffer();
    int subLen = sub.length(), currInd = 0;
    while(indexOfSub != -1) {
      cont.append(str.substring(currInd,indexOfSub)+newSub);
      // Matches do not overlap: replace("aaa","aa","b") gives "ba".
      currInd = indexOfSub+subLen;
      indexOfSub = str.indexOf(sub,currInd);
    }
    cont.append(str.substring(currInd));
    return cont.toString();
  }

	/**
   * Merge a number of strings to a single string,
   * with delimiter "delim" inserted inbetween the strings.
	 * @param str Array of strings to be merged.
	 * @param delim Delimiter to separate the strings.
   */
	public static String mergeStrings(String[] str, char delim) {
		// A null first element gives "" even when later elements exist. Later nulls leave an empty
		// field: {"a",null,"b"} with ',' gives "a,,b".
		if(str==null || str.length==0 || str[0]==null)
			return "";
    String merge = new String(str[0]);
    for(int i=1; i<str.length; i++) {
      if(str[i] != null)
        merge += delim + str[i];
      else
        merge += delim;
		}
    return merge;
  }

	/**
   * Merge a number of strings to a single string,
   * with delimiter "delim" inserted inbetween the strings.
	 * @param str Array of strings to be merged.
	 * @param delim Delimiter to separate the strings.
   */
	public static String mergeStrings(String[] str, String delim) {
		if(str==null || str.length==0 || str[0]==null)
			return "";
    String merge = new String(str[0]);
    for(int i=1; i<str.length; i++) {
      if(str[i] != null)
        merge += delim + str[i];
      else
        merge += delim;
		}
    return merge;
  }

  /**
   * Sort the strings into ascending alphabetical order.
	 * @param strings Strings to be sorted in place.
   */
  public static void sort(String[] strings) {
    if(strings == null) return;
    for(int i=0; i<strings.length-1; i++) {
      for(int j=i+1; j<strings.length; j++) {
        // compareTo orders by UTF-16 char values, so uppercase letters sort before lowercase ones.
        // A null element throws a NullPointerException.
        if(strings[i].compareTo(strings[j]) > 0) {
          String t = strings[i];
          strings[i] = strings[j];
          strings[j] = t;
        }
      }
    }
  }

  /**
   * Sort a copy of the strings into ascending alphabetical order.
	 * @param origStrings String array to be sorted, which is not changed.
	 * @param index Index array which must have the same length as the strings.
	 * @return Return the new arranged strings.
   */
  public static String[] sort(String[] origStrings, int[] index) {
    if(origStrings == null || index == null) {
      PsDebug.warning("missing argument.");
      return null;
    }
    if(origStrings.length != index.length) {
      PsDebug.warning("argument arrays have different size.");
      return null;
    }
    // The returned array is new but holds the same String objects.
    String[] strings = new String[origStrings.length];
    int i, j;
    for(i=0; i<strings.length; i++) { 
			// Copy to leave the original array unchanged.
			strings[i] = origStrings[i];
			index[i] = i;
		}
	 	for(i=0; i<strings.length-1; i++) {
      for(j=i+1; j<strings.length; j++) {
        if(strings[i].compareTo(strings[j]) > 0) {
          String t = strings[i];
          strings[i] = strings[j];
          strings[j] = t;
          int k = index[i];
          index[i] = index[j];
          index[j] = k;
        }
      }
    }
    return strings;
  }

  /**
	 * Find index of a string within an array.
   */
  public static int indexOfString(String[] strings, String string) {
    for(int i = 0; i < strings.length; i++)
		{
			if(string.equals(strings[i]))
			{
				return i;
			}
		}
    return -1;
  }

  /**
	 * Find index of a string within an array, but ignore the case of the letters.
   */
  public static int indexOfStringIgnoreCase(String[] strings, String string) {
    for(int i = 0; i < strings.length; i++)
		{
			if(string.equalsIgnoreCase(strings[i]))
			{
				return i;
			}
		}
    return -1;
  }

  /**
	 * Turn an integer into a string. If the numerical value is too high for the
	 * string as is, the method gives a warning and returns the highest value which
	 * would fit into the string.
	 * @param i Integer value to be tranformed to string.
	 * @param width Number of characters available for the string.
	 * @return Return the string containing the integer value.
	 */
  static public String intToString(int i, int width) {
    boolean neg = false;
    if(i < 0) {
      neg = true;
      i *= -1;
    }
    // Too many digits are clamped, e.g. 12345 with width 3 gives "999". The sign is added after
    // the clamp, so -12345 gives "-999".
    if(i >= Math.pow(10, width)) {
      PsDebug.warning("string width too small.");
      i = (int)Math.pow(10, width)-1;
    }
    String s = Long.toString(i);
    if(neg)
      s = "-"+s;
    while(s.length() < width)
			s = " "+s;
    return s;
  }

	/**
	 * Turn a double into a string. The conversion is the same as in 'doubleToString',
	 * except that it tries to keep the maximum number of significant digits which can
	 * be represented by the precision of the double value, and sets the mantissa and
	 * string length in an appropriate way to do so. Input infinities are forced to
	 * +/-Double.MAX_VALUE.
	 * @param d Double value to be tranformed to string.
	 * @return Return the string with the double value, using a sensible number of digits.
	 */
	static public String toString(double d) {
  	if(d==Double.POSITIVE_INFINITY)
			d = Double.MAX_VALUE;
  	else if(d==Double.NEGATIVE_INFINITY)
			d = -Double.MAX_VALUE;
		String s = Double.toString(d);
		if(0.001 <= d && d <= 1e7)
			return s;
		s = s.toLowerCase();
		int indExp = s.indexOf("e");
		// Strings without an exponent, such as those of negative values, are returned as
		// Double.toString prints them.
		if(indExp == -1)
			return s;
		String sBase = s.substring(0, indExp);
		String sExp = s.substring(indExp+1);
		int exp = Integer.valueOf(sExp).intValue();
		double base = Double.valueOf(sBase).doubleValue() * Math.pow(10, exp);
		int len = sBase.length();
		int man = len - sBase.indexOf(".");
		// man counts the digits after the point plus one, and man-exp decimals keep every printed
		// digit, limited to 1..15. Example: 1.5E-5 gives man 2, newMan 7, width 10, and
		// "0.0000150" after the padding is stripped.
		int newMan = Math.min(15, Math.max(1, man-exp));
		s = doubleToString(base, newMan, Math.max(newMan+3, len+Math.abs(exp)+2));
		// Strip the blank padding added by doubleToString.
		s = s.substring(s.lastIndexOf(" ")+1, s.length());
		return s;
	}

	/**
	 * Turn a double into a string which shows no more than the given number of
	 * digits after the decimal point.
	 * Internally it is converted by using a DecimalFormat object with English
	 * format symbols.
	 * 
	 * @param d Double value to be tranformed to string.
	 * @param digits Number of digits to be inluded.
	 * @return Return the string with the double value.
	 */
	public static String toString(double d, int digits) {
		if(digits < 0) {
			PsDebug.warning("Digits must be >0.");
			return "";
		}
		String mask;
		switch(digits) {
			case 0: mask = "0"; break;
			case 1: mask = "0.#"; break;
			case 2: mask = "0.##"; break;
			case 3: mask = "0.###"; break;
			case 4: mask = "0.####"; break;
			case 5: mask = "0.#####"; break;
			default:
				mask = "0.";
				for(int i=0; i<digits; i++)
					mask = mask+'#';
		}
		// Locale.ENGLISH fixes '.' as the decimal separator. '#' places drop trailing zeros: 1.50
		// with 2 digits gives "1.5".
		DecimalFormat format = new DecimalFormat(mask, new DecimalFormatSymbols(Locale.ENGLISH));
		return format.format(d);
	}

	/** Flag to convert double values to float precision when turning arrays into strings. */
	public static boolean m_bConvertDoubleToFloat = false;

	/**
	 * Turn an array of double into a string
	 * The conversion is the same as in 'toString(double)'.
	 * @param data Input array of double values to be transformed to string.
	 * @param bExp Flag to switch on exponential format which gives more significant digits.
	 * @return Return a string with the tuple information.
	 */
	static public String toString(double[] data, boolean bExp) {
		return toString(data, m_bConvertDoubleToFloat, bExp);
	}

	/**
	 * Turn an array of double into a string.
	 * @param data Input array of double values to be transformed to string.
	 * @param bFloat Flag to switch on use of only float precision.
	 * @param bExp Flag to switch on exponential format which gives more significant digits.
	 * @return Return a string with the tuple information.
	 */
	static public String toString(double[] data, boolean bFloat, boolean bExp) {
		if(data==null || data.length==0)
			return "";
		StringBuffer strBuf = null;
		// First force possible infinity values to large finite values with correct sign.
		for(int i=0; i<data.length; i++) {
			// This writes into the caller's array, so infinities in data are replaced there
			// permanently.
			if(data[i]==Double.POSITIVE_INFINITY)
				data[i] = Double.MAX_VALUE;
			else if(data[i]==Double.NEGATIVE_INFINITY)
				data[i] = -Double.MAX_VALUE;
		}
		if(!bExp) {
			if(bFloat)
				strBuf = new StringBuffer(toString((float)data[0]));
			else
				strBuf = new StringBuffer(toString(data[0]));
			for(int i=1; i<data.length; i++) {
				if(bFloat) 
					strBuf.append(new StringBuffer(" ").append(toString((float)data[i])).toString());
				else
					strBuf.append(new StringBuffer(" ").append(toString(data[i])).toString());
			}
		} else {
			if(bFloat)
				strBuf = new StringBuffer(String.valueOf((float)data[0]));
			else
				strBuf = new StringBuffer(String.valueOf(data[0]));
			for(int i=1; i<data.length; i++) {
				if(bFloat) 
					strBuf.append(new StringBuffer(" ").append(String.valueOf((float)data[i])).toString());
				else
					strBuf.append(new StringBuffer(" ").append(String.valueOf(data[i])).toString());
			}
		}
		return strBuf.toString();
	}

	/**
	 * Turn an array of double values into a string using exponential format.
	 */
	public static String toString(double data[]) {
		return toString(data, m_bConvertDoubleToFloat, true);
	}

	/**
	 * Turn a float into a string. The conversion is the same as in 'doubleToString',
	 * except that it tries to keep the maximum number of significant digits which can
	 * be represented by the precision of the float value, and sets the mantissa and
	 * string length in an appropriate way to do so. Input infinities are forced to
	 * +/-Float.MAX_VALUE.
	 * @param d Float value to be tranformed to string.
	 * @return Return the string with the float value, using a sensible number of digits.
	 */
	static public String toString(float d) {
  	if(d==Float.POSITIVE_INFINITY)
			d = Float.MAX_VALUE;
  	else if(d==Float.NEGATIVE_INFINITY)
			d = -Float.MAX_VALUE;
		String s = Float.toString(d);
		if(0.001 <= d && d <= 1e7)
			return s;
		s = s.toLowerCase();
		int indExp = s.indexOf("e");
		if(indExp == -1)
			return s;
		String sBase = s.substring(0, indExp);
		String sExp = s.substring(indExp+1);
		int exp = Integer.valueOf(sExp).intValue();
		float base = (float)(Float.valueOf(sBase).floatValue() * Math.pow(10, exp));
		int len = sBase.length();
		int man = len - sBase.indexOf(".");
		// Same as for double, but limited to 8 decimals.
		int newMan = Math.min(8, Math.max(1, man-exp));
		s = doubleToString(base, newMan, Math.max(newMan+3, len+Math.abs(exp)+2));
		s = s.substring(s.lastIndexOf(" ")+1, s.length());
		return s;
	}

	/**
	 * Turn an array of float values into a string.
	 * @param data Array of float values to be transformed to string.
	 * @param bExp Flag to switch on exponential format which gives more significant digits.
	 * @return Return a string with the float tuple information.
	 */
	static public String toString(float[] data, boolean bExp) {
		if(data==null || data.length==0)
			return "";
		StringBuffer strBuf = null;
		if(!bExp) {
			strBuf = new StringBuffer(toString(data[0]));
			for(int i=1; i<data.length; i++)
				strBuf.append(new StringBuffer(" ").append(toString(data[i])).toString());
		} else {
			strBuf = new StringBuffer(String.valueOf(data[0]));
			for(int i=1; i<data.length; i++)
				strBuf.append(new StringBuffer(" ").append(String.valueOf(data[i])).toString());
		}
		return strBuf.toString();
	}

	/**
	 * Turn an array of float values into a string, using 'toString(float)' for
	 * each value.
	 */
	public static String toString(float data[]) {
		return toString(data, false);
	}

	/**
	 * Turn a double into a string with a given fixed mantissa and of a fixed total String Length.
	 * Suggested values for mantissa and total length are: mantissa=[1,7], length=[3,11].
	 * The maximum value of the String is 9999...9999.9999...9999, where the number of digits
	 * before the decimal point equals the given total length minus the mantissa minus two.
	 */
	public static String doubleToString(double d, int mantissa, int width) {
		// Besides the mantissa digits, there must be room for the point and at least one more
		// char.
		if(mantissa < 1 || width - mantissa < 3) {
			return "";
		}
		// Get a positive long value which contains the rounded digits with given mantissa.
		long l = Math.round(d * Math.pow(10,mantissa));
		boolean neg = false;
		if(l < 0) {
			neg = true;
			l *= -1;
		}
		// The magnitude is clamped to width-2 digits, so with sign and point the result never
		// exceeds width chars. Example: 123456.0 with mantissa 2 and width 7 gives " 999.99".
		if(l >= Math.pow(10,width-2)) {
			l = (long)Math.pow(10,width-2) - 1;
		}
		String m = Long.toString(l);
		// Zero padding keeps at least one digit before the point. Example: 0.05 with mantissa 2
		// gives "005", then "0.05".
		while(m.length() < mantissa+1) {
			m = "0"+m;
		}
		if(neg)
			m = "-"+m;
		// Pad with blanks to width-1 chars; the inserted point brings the length to width.
		// Example: 3.14159 with mantissa 2 and width 7 gives "   3.14".
		while(m.length() < width-1) {
			m = " "+m;
		}
		m = m.substring(0, width-mantissa-1) + "." + m.substring(width-mantissa-1);
		return m;
	}

	/**
	 * Turn a double into a string with a given fixed mantissa of a flexible total string length.
	 * Suggested value for mantissa: [1,7].
	 */
	public static String doubleToString(double d, int mantissa) {
		if (mantissa < 1) {
			return "";
		}
		// The result has the form sign, one digit, point, mantissa digits, E, exponent sign and
		// two exponent digits. Positive values get a leading blank, so every result has mantissa+7
		// chars. Example: 1234.5 with mantissa 3 gives " 1.235E+03".
		String m = Double.toString(d);
		
		int e, i = m.indexOf("E");
		if (i == -1) {
			e = 0;
		} else {
			e = Integer.valueOf(m.substring(i+1)).intValue();
			m = m.substring(0,i);
		}
		if (m.charAt(0)!='-') {
			m = " "+m;
		}
		// From here on, m holds the sign or blank followed by the digits without the point, and e
		// is chosen so that the value is m[1].m[2..] times 10^e.
		i = m.indexOf(".");
		m = m.substring(0,i) + m.substring(i+1);
		e += i-2;
		
		// Leading zeros of small values are dropped, and e is lowered for each one. Example: 0.05
		// becomes " 5" with e=-2.
		while (m.length() > 2 && m.charAt(1) == '0') {
			m = m.substring(0,1) + m.substring(2);
			e--;
		}
		// Without this, zero would be printed with exponent -1.
		if (m.charAt(1) == '0') {
			e = 0; // This happens if d == 0.0;
		}
		
		while (m.length() < mantissa+2) {
			m = m + "0";
		}
		while (m.length() > mantissa+2 && m.charAt(m.length()-1) == '0') {
			m = m.substring(0,m.length()-1);
		}
		// Round at the last kept digit by turning the extra digits into the fraction of a long.
		// Double.valueOf ignores the leading blank.
		if (m.length() > mantissa+2) {
			m = Long.toString(Math.round((Double.valueOf(m.substring(0,mantissa+2)+"."+m.substring(mantissa+2))).doubleValue()));
			if (m.charAt(0) != '-') {
				m = " "+m;
			}
		}
		// Rounding can carry into a new digit. Example: 9.9996 with mantissa 3 rounds to 10000;
		// keeping mantissa+2 chars and raising e gives " 1.000E+01".
		if (m.length() > mantissa+2) {
			m = m.substring(0, mantissa+2);
			e++;
		}
		
		// The exponent is limited to two digits. Larger values become the largest representable
		// magnitude with their sign kept, and tiny values become zero.
		if (e >= 100) {
			e = 99;
			m = m.substring(0,1);
			while (m.length() < mantissa+2) {
				m = m + "9";
			}
		}
		if (e <= -100) {
			e = 0;
			m = " ";
			while (m.length() < mantissa+2) {
				m = m + "0";
			}
		}
		
		m = m.substring(0,2) + "." + m.substring(2) + "E" + Integer.toString(e);
		// Integer.toString already supplies '-' for negative exponents. Here e is made positive
		// only to test whether a '0' must be inserted to keep two exponent digits.
		if (e<0) {
			e *= -1;
		} else {
			m = m.substring(0,mantissa+4) + "+" + m.substring(mantissa+4);
		}
		if (e<10) {
			m = m.substring(0,mantissa+5) + "0" + m.substring(mantissa+5);
		}
		return m;
	}

	/**
	 * Turn an array of integer into a string.
	 * @param data Integer array to be transformed to string.
	 */
	static public String toString(int[] data) {
		// Unlike the double and float versions, null or empty input gives null rather than "".
		if(data==null || data.length==0)
			return null;
		StringBuffer strBuf = new StringBuffer(String.valueOf(data[0]));
		for(int i=1; i<data.length; i++)
			strBuf.append(new StringBuffer(" ").append(data[i]).toString());
		return strBuf.toString();
	}

	/**
	 * Converts a time interval into a String in a human readable form.
	 * 
	 * @param time a time interval in milliseconds.
	 * 
	 * @return a human readable string describing the elapsed time
	 */
	public static String timeToString(long time) {
		if (time < 0)
			return "- " + timeToString(-time);
		if (time < 1000)
			return time + " ms";
		int ms = (int) (time % 1000);
		time = (time - ms) / 1000;
		if (time < 60) {
			long tenths = time * 10 + Math.round(ms * 0.01);
			return tenths / 10 + "." + tenths % 10 + " s";
		}
		int sec = (int) (time % 60);
		time = (time - sec) / 60;
		if (time < 60) {
			String s = sec < 10 ? "0" + sec : "" + sec;
			return time + ":" + s + " min";
		}
		// From one hour on, seconds are dropped: 3725000 ms gives "1:02 h".
		int min = (int) (time % 60);
		time = (time - min) / 60;
		if (time < 24) {
			String m = min < 10 ? "0" + min : "" + min;
			return time + ":" + m + " h";
		}
		// Example: 90061000 ms gives "1 days, 1 h".
		int hours = (int) (time % 24);
		time = (time - hours) / 24;
		return time + " days, " + hours + " h";
	}

	/**
	 * Create a millisecond accurate String of the given millis value.
	 */
	public static String millisToString(long millis) {
		int ms = (int)(millis % 1000);
		int s = (int)(millis / 1000) % 60;
		int min = (int)(millis / 60000) % 60;
		int h = (int)(millis / 3600000);
		// Milliseconds always take three digits: 3723004 gives "1:02:03.004 hours".
		String seconds = s+"."+(ms < 100 ? "0" : "")+(ms < 10 ? "0" : "")+ms;
		if(h>0) 
			return h+":"+(min<10 ? "0" : "")+min+":"+(s<10 ? "0" : "")+seconds+" hours";
		else if(min>0) 
			return min+":"+(s<10 ? "0" : "")+seconds+" minutes";
		else 
			return seconds+" seconds";
	}

	/**
	 * Reduce length of a string.
	 * @param s String to be shortened.
	 * @param numChars Final number of characters desired.
	 * @return Shortened string with "..." followed by the last three characters.
	 */
	public static String shortCutString(String s, int numChars) {
		if(numChars < 6) {
			PsDebug.warning("NumChars must be >= 6.");
			return null;
		}
		int num = s.length();
		if(num < numChars)
			return s;
		else {
			// The result keeps numChars-6 leading chars, "..." and the last three chars, numChars
			// in all. The bound of 6 keeps the first index from going negative.
			return s.substring(0, numChars-6)+"..."+s.substring(num-3);
		}
	}
}
