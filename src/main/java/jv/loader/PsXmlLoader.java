package jv.loader;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StreamTokenizer;

import jv.number.PdColor;
import jv.number.PuDouble;
import jv.number.PuString;
import jv.object.PsDebug;
import jv.object.PsUtil;
import jv.rsrc.PsXmlNode;
import jv.rsrc.PsXmlSrc;
import jv.vecmath.P_Vector;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * This class loads XML text files.
 */
public final class PsXmlLoader 
{

	/**
	 * Read XML file source.
	 * @param fileName name of file to be read in.
	 * @return XML source
	 */
	public static PsXmlSrc read(String fileName) {
		BufferedReader in = PsUtil.open(fileName);
		if(in == null) {
			PsDebug.warning("could not open file = "+fileName);
			return null;
		} 

		// read(BufferedReader) does not close the reader. It is closed here whether or not parsing
		// succeeded.
		PsXmlSrc src = read(in);
		try {
			in.close();
		} catch (IOException e) {
			// ignore it
		}
		if(src == null) { 
			PsDebug.warning("error when reading file = "+fileName);
			return null;	
		}
		// The file name is recorded only on a successful read.
		src.setRsrcFile(fileName);
		return src;
	}

	/**
	 *	Read in BufferedReader and return generated PsXmlSrc.
	 */
	public static PsXmlSrc read(BufferedReader in) {
		if(in == null) {
			PsDebug.warning("missing buffered reader");
			return null;
		}
	
		PsXmlSrc src = new PsXmlSrc();

		try { 
			// Both a false result and an IOException give null, so callers only test for null.
			boolean bCheck = parse(in, src);
			if(bCheck) {
				// reading OK
				return src;
			} else {
				PsDebug.warning("failed reading stream = "+in);
				return null;
			}
		} catch(IOException e) {
			PsDebug.warning("failed reading stream = "+in);
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Parse XML stream into the given XML source.
	 * Returns true if parsing succeeded.
	 */
	protected static boolean parse(BufferedReader bufReader, PsXmlSrc src) throws IOException {
		if(bufReader == null || src == null) {
			PsDebug.warning("missing reader or XML source");
			return false;
		}

		// Establish a Tokenizer
		StreamTokenizer st;
		int ch;

		// examine input stream for special charactes at its beginning
		do {
			// The mark is set before every character. reset() therefore goes back to the first
			// non-blank character, and leading blanks stay consumed. Only 5 characters are read
			// after the mark, well inside the 200 limit.
			bufReader.mark(200);
			ch = bufReader.read();
		} while(ch==' ' || ch=='\t' || ch=='\n' || ch=='\r');

		if(ch == -1) {
			PsDebug.warning("empty file.");
			return false;
		}

		char[] chBuf = new char[5];
		chBuf[0] = (char) ch;
		for(int i=1; i<5; i++) {
			ch = bufReader.read();
			if(ch == -1) {
				PsDebug.warning("invalid file, could not find xml-tag, eof reached.");
				return false;
			}
			chBuf[i] = (char) ch;
		}
		String firstChars = String.valueOf(chBuf);
		// This rewinds to the first non-blank character, so the tokenizer below sees the header or
		// root tag from its '<'.
		bufReader.reset();

		if(!firstChars.startsWith("<?xml")) {
			// locate the xml tag within the first characters
			int ind = firstChars.indexOf("<?xml");
			// A file without an XML header is accepted only if its first five characters start
			// "<javaview-models>", that is "<java".
			if(ind == -1) {
				// check if string is the beginning of <javaview-models>
				if("<javaview-models>".startsWith(firstChars)) {
					// starts with partial component, seems okay
				} else {
					PsDebug.warning("invalid XML file, first line starts with = "+firstChars);
					return false;
				}
			} else if(ind > 0) {
				firstChars = firstChars.substring(ind);
				// eat leading characters before the xml tag
				bufReader.read(new char[ind],0,ind);
			}
		}

		st = new StreamTokenizer(bufReader);

		// consider each new line ending (\r, \n, \r\n) as a token-end
		st.eolIsSignificant(true);

		// Disable number parsing and treat digits and most symbols as word characters
		st.ordinaryChars('0','0');
		// Clearing digits, '.' and '-' turns off number parsing. With them made word characters
		// below, a value such as "1.50" arrives as a TT_WORD string and keeps its exact text.
		st.ordinaryChars('1','9');
		st.ordinaryChar('|');
		st.ordinaryChar('<');
		st.ordinaryChar('>');
		st.ordinaryChar('/');
		st.ordinaryChar('!');
		st.ordinaryChar('?');
		st.ordinaryChar('[');
		st.ordinaryChar(']');
		st.ordinaryChar('{');
		st.ordinaryChar('}');
		st.ordinaryChar('-');
		st.ordinaryChar('+');
		st.ordinaryChar('.');
		st.ordinaryChar('\'');
		st.ordinaryChar('\\');
		st.ordinaryChar('`');
		st.ordinaryChar(65533); // invalid unicode  <?>.
		st.ordinaryChar(65533);
		// StreamTokenizer treats '/' as a comment start and '\'' as a quote by default. Each
		// character is made ordinary first to clear that, then made a word character, so "</a>"
		// and apostrophes in text are not swallowed.
		st.wordChars('|','|'); //'|' is word char
		st.wordChars('\'','\'');
		st.wordChars('\\','\\');
		st.wordChars('`','`');
		st.wordChars(65533,65533); // invalid unicode  <?>.
		st.wordChars(65533,65533);
		st.wordChars('#','#');
		st.wordChars('^','^');
		st.wordChars('&','&');
		st.wordChars('$','$');
		st.wordChars('(','(');
		st.wordChars(')',')');
		st.wordChars('{','{');
		st.wordChars('}','}');
		st.wordChars('~','~');
		st.wordChars('@','@');
		st.wordChars('-','-'); //'-' is word char
		st.wordChars('+','+');
		st.wordChars('*','*');
		st.wordChars('0','0'); //'0' is word char
		st.wordChars('1','9'); //'1'...'9' is word char
		st.wordChars('.','.');
		st.wordChars(',',',');
		st.wordChars(';',';');
		st.wordChars('_','_');
		st.wordChars(':',':');

		// '=' is whitespace between tags, so key="value" splits into the key word followed by the
		// quote.
		st.whitespaceChars('=','=');

		PsXmlNode currNode = null;
		PsXmlNode rootNode = null;

		boolean bRootNodeClosing = false;
		boolean bRootNodeClosed = false;
		boolean bAttributeMode = false; // read in attribute => do not hop to parent
		boolean bWrapMode = false;	  // wrap text to one line => remove line-breaks
		boolean bInlineDTDMode = false;	// inside an inline DTD enclosed by "[" and "]"
		boolean bParseElementContent = false; // inside text block
		boolean bDTD = true;
		try {

		int depth = 0;
		int token;
		next_token: while(true) {
			// Parsing ends at end of file or after the root's closing tag. An unbalanced depth in
			// either direction makes it fail, while a root/current mismatch only warns.
			if(bRootNodeClosed) {
				PsDebug.notify("num of lines  = "+st.lineno());
				PsDebug.notify("... finished");
				if(depth > 0) {
					PsDebug.warning("missing closing element");
					if(currNode != null) {
						PsDebug.warning("current element = "+currNode.getType());
					}
					return false;
				} else if(depth < 0) {
					PsDebug.warning("too many closing element");
					if(currNode != null) {
						PsDebug.warning("current element = "+currNode.getType());
					}
					return false;
				}
				if(rootNode != currNode) {
					// could happen in case of wrongly written files
					PsDebug.warning("mismatch between opening and closing elements.");
				}
				src.setRootNode(rootNode);
				return true;
			}

			token = st.nextToken();
			switch(token) {
				case StreamTokenizer.TT_EOF :
					// found end of file during reading the xml content
					// check if everything was closed properly
					bRootNodeClosed = true;
					continue next_token;
				case StreamTokenizer.TT_NUMBER :
					if(!currNode.isMixedMode() && currNode.getChild() != null) {
						// convert to mixed mode
						currNode.setMixedMode(true);
					}
					if(!currNode.hasContent()) {
						currNode.setContent(String.valueOf(st.nval));
					} else {
						currNode.appendContent(" "+String.valueOf(st.nval));
					}
					// one can wrap content to one line
					bWrapMode = true;
					continue next_token;
				case StreamTokenizer.TT_WORD :
					if(bAttributeMode) {
						//Read the attributes
						String key = st.sval;
						// The quote is made an ordinary token so the value can be built piece by
						// piece. The space and '=' inside it then become word characters, so
						// name="a b=c" is stored as "a b=c".
						st.ordinaryChar('\"');
						if(st.nextToken() != '\"') {
							// attribute value not enclosed within quotes
							PsDebug.warning("attribute value not enclosed with quotes \"att-value\".");
							currNode.addAttribute(key, st.sval);
							st.quoteChar('\"');
							continue next_token;
						}
						// read attribute, which is enclosed within quotes. Ignore them.
						String attVal = null;
						st.ordinaryChar(' ');
						st.wordChars(' ',' ');
						st.ordinaryChar('=');
						st.wordChars('=','=');
						boolean bParsingAtt = true;
						while(bParsingAtt) {
							switch (st.nextToken()) {
								case StreamTokenizer.TT_EOF :
									PsDebug.warning("premature end of attribute = "+key+", missed '\"' closing");
									return false;
								case StreamTokenizer.TT_WORD :
									if(attVal == null) 
										 attVal = st.sval;
									else attVal+= st.sval;
									break;
								case StreamTokenizer.TT_EOL : 
									if(attVal == null)
										 attVal = "\n";
									else attVal+= "\n";
									break;
								case '\"' : // found delimiter
									// end of value content
									if(attVal == null) attVal = "";
									currNode.addAttribute(key, attVal);
									bParsingAtt = false;
									break;
								default:
									String ss = String.valueOf((char) st.ttype);
									if(attVal == null)
										 attVal = ss;
									else attVal+= ss;
							}
						}
						// restore settings
						st.whitespaceChars(' ',' ');
						// These must match the settings in force before the value was read. A
						// later '<' or '>' relies on them.
						st.whitespaceChars('=','=');

						// This turns '"' back into a quote character for the next attribute. The
						// '>' case turns it into a word character once element content starts.
						st.quoteChar('\"');
						continue next_token;
					}
					// A closed element cannot take text. Text after "</b>" or "<b/>" belongs to
					// the father.
					if(!currNode.isExpanded()) { // detect closing mark
						currNode = currNode.getFather();
					}
					// append word to previous content
					if(!currNode.isMixedMode() && currNode.getChild() != null) {
						// convert to mixed mode
						currNode.setMixedMode(true);
						// The child that came before this text is recorded first, so the mixed
						// content keeps document order.
						currNode.addMixedContent(currNode.getChild());
					}
					// Spaces are tokenizer whitespace, so words are joined again with one blank,
					// and "a   b" becomes "a b". No blank is added after a line break or a '/'.
					if(!currNode.hasContent()) {
						currNode.setContent(st.sval);
					} else if(currNode.contentEndsWith('\n') || currNode.contentEndsWith('/')) {
						// wrap word to new line
						currNode.appendContent(st.sval);
					} else {
						currNode.appendContent(" "+st.sval);
					}
					// one can wrap content to one line
					bWrapMode = true;
					continue next_token;
				case StreamTokenizer.TT_EOL : 
					// Line breaks are kept only after text has started and the node already has
					// content. This preserves row breaks in data such as vector lists.
					if(bWrapMode) {
						// keep line break in wrapped text
						if(currNode != null) {
							if(currNode.hasContent())
								currNode.appendContent("\n");
						}
					}
					continue next_token;
				case '/' :
					if(bAttributeMode) {
						// "/>" closes the element opened by '<'. It undoes that depth increment
						// and marks the node closed, so the next element becomes its sibling.
						if( st.nextToken() == '>' ) {
							bAttributeMode = false;
							depth--;
							currNode.setExpanded(false);
						} else {
							PsDebug.error("found '/' in attribute mode, error in line="+st.lineno());
							return false;
						}
					} else {
						// append characters to previous content
						if(!currNode.isMixedMode() && currNode.getChild() != null) {
							// convert to mixed mode
							currNode.setMixedMode(true);
							currNode.addMixedContent(currNode.getChild());
						}
						currNode.appendContent("/");
						// one can wrap content to one line
						bWrapMode = true;
					}
					continue next_token;
				case '"' : // don't change quote-flag here, as rather match will be text in/out quotes
					if(bParseElementContent) {
						// add next character to current content
						if(!currNode.isMixedMode() && currNode.getChild() != null) {
							// convert to mixed mode
							currNode.setMixedMode(true);
							currNode.addMixedContent(currNode.getChild());
						}
						currNode.appendContent("\"");
					} 
					continue next_token;
				case '!' :
					if(bParseElementContent) {
						// add next character to current content
						if(!currNode.isMixedMode() && currNode.getChild() != null) {
							// convert to mixed mode
							currNode.setMixedMode(true);
							currNode.addMixedContent(currNode.getChild());
						}
						currNode.appendContent("!");
					} 
					continue next_token;
				case '?' :
					if(bParseElementContent) {
						// add next character to current content
						if(!currNode.isMixedMode() && currNode.getChild() != null) {
							// convert to mixed mode
							currNode.setMixedMode(true);
							currNode.addMixedContent(currNode.getChild());
						}
						currNode.appendContent("?");
					}
					continue next_token;
				case '=' :
					if(bParseElementContent) {
						// add next character to current content
						if(!currNode.isMixedMode() && currNode.getChild() != null) {
							// convert to mixed mode
							currNode.setMixedMode(true);
							currNode.addMixedContent(currNode.getChild());
						}
						currNode.appendContent("=");
					} 
					continue next_token;
				case '[' :
					if(bParseElementContent) {
						// add next character to current content
						if(!currNode.isMixedMode() && currNode.getChild() != null) {
							// convert to mixed mode
							currNode.setMixedMode(true);
							currNode.addMixedContent(currNode.getChild());
						}
						currNode.appendContent(" [");
					} 
					continue next_token;
				case ']' :
					if(bInlineDTDMode) { 
						// end of inline DTD, continue with regular xml-parsing
						bInlineDTDMode = false;
					} else if(bParseElementContent) {
						// add next character to current content
						if(!currNode.isMixedMode() && currNode.getChild() != null) {
							// convert to mixed mode
							currNode.setMixedMode(true);
							currNode.addMixedContent(currNode.getChild());
						}
						currNode.appendContent("]");
					} 
					continue next_token;
				// Inside element content, '=', '"' and '/' are word characters, so text like
				// a="b/c" stays whole. The '<' case changes them back.
				case '>' :
					bAttributeMode = false;
					st.ordinaryChar('=');
					st.wordChars('=','=');
					bParseElementContent = true;
					st.ordinaryChar('"');
					st.wordChars('"','"');
					st.wordChars('/','/');
					// The '>' of the root's closing tag ends parsing. Anything after it in the
					// stream is not read.
					if(bRootNodeClosing) {
						// end of root element
						bRootNodeClosed = true;
						continue next_token;
					}
					if(currNode != null) {
						if(!currNode.isExpanded()) {
							// and it's no closing element <... />
							if(currNode.getFather() != null) {
								// After "</x>" or "<x/>" inside mixed content, control returns to
								// the father, so following text and elements are appended to it.
								if(currNode.getFather().isMixedMode()) {
									currNode = currNode.getFather();
								}
							}
						}
					}
					continue next_token;
				// Back in markup, '/' must be ordinary so "</" is seen as a closing tag. '"' must
				// be a quote character for attribute values.
				case '<' :
					// don't keep white spaces
					st.whitespaceChars(' ',' ');
					st.ordinaryChar('/');
					st.ordinaryChar('\"');
					st.quoteChar('\"');
					// end of data element included
					if(bWrapMode && currNode != null) {
						// The line break left before a following tag is dropped, so "1 2\n</p>"
						// stores "1 2".
						if(currNode.hasContent() && currNode.contentEndsWith('\n')) {
							// new open for new data element (can be normal element), remove end-of-line character
							String currContent = currNode.getContent();
							currContent = currContent.substring(0,currContent.length()-1);
							currNode.setContent(currContent);
						}
					}
					bWrapMode = false;
					token = st.nextToken();
					if(token == '!' || token == '?') {
						// this could be a comment of xml style header
						token = st.nextToken();
						if(st.sval.equals("xml")) {
							// forget about this, we don't need it.
							while(token != '>' && token != StreamTokenizer.TT_EOF) {
								token = st.nextToken();
							}
							continue next_token;
						} 
						if(st.sval.equals("DOCTYPE")) {
							st.nextToken();
							if(st.sval != null) {
								src.setDocName(st.sval);
							} else {
								PsDebug.warning("missing DTD doc name.");
							}
							int c = st.nextToken();
							if(st.sval != null && st.sval.equals("SYSTEM")) {
								st.nextToken();
								if(st.sval != null) {
									src.setDocType(st.sval);
								} else {
									PsDebug.warning("missing DTD doc type.");
								}
							} else if(st.sval != null && st.sval.equals("PUBLIC")) {
								st.nextToken();
								c = st.nextToken();
								if(st.sval != null) {
									src.setDocType(st.sval);
								} else {
									// If no system id follows the public id, the token is returned
									// so the skip loop below still sees it.
									st.pushBack();
								}
							} else if(c == '[') {
								// Inside an inline DTD, declarations are skipped. The matching ']'
								// clears this mode.
								bInlineDTDMode = true;
							} else {
								PsDebug.warning("error while parsing doctype."+
									"\n\t in line="+st.lineno()+
									" reading st.sval="+st.sval+
									", st.ttype="+st.ttype);
							}
							// skip rest of the doctype declaration
							while(token != '>' && token != StreamTokenizer.TT_EOF) {
								token = st.nextToken();
							}
							continue next_token;
						}
						if(st.sval.equals("ENTITY")) {
							// forget about this, we don't need it.
							while(token != '>' && token != StreamTokenizer.TT_EOF) {
								token = st.nextToken();
							}
							continue next_token;
						}
						if(st.sval.equals("ELEMENT")) {
							// forget about this, we don't need it.
							while(token != '>' && token != StreamTokenizer.TT_EOF) {
								token = st.nextToken();
							}
							continue next_token;
						}
						if(st.sval.equals("ATTLIST")) {
							// forget about this, we don't need it.
							while(token != '>' && token != StreamTokenizer.TT_EOF) {
								token = st.nextToken();
							}
							continue next_token;
						}
						if(st.sval.equals("--")) {
							// this is a comment
							// forget about this, we don't need it.
							while(token != '>' && token != StreamTokenizer.TT_EOF) {
								token = st.nextToken();
							}
							continue next_token;
						}
						PsDebug.warning("unknown command."+
							"\n\t in line="+st.lineno()+
							" reading st.sval="+st.sval+
							", st.ttype="+st.ttype);
						// forget about this, we don't need it.
						while(token != '>' && token != StreamTokenizer.TT_EOF) {
							token = st.nextToken();
						}
						continue next_token;
					}
					// This branch and the CDATA one below only match after the first element, when
					// '!' and '[' have become word characters.
					if(st.sval != null && st.sval.equals("!--")) {
						// this is a comment, skip it
						while(token != '>' && token != StreamTokenizer.TT_EOF) {
							token = st.nextToken();
						}
						continue next_token;
					}
					if(st.sval != null && st.sval.equals("![CDATA[")) {
						// character data block, read until closing ]]>
						st.ordinaryChar(']');
						st.wordChars(' ',' ');
						st.wordChars('=','=');
						st.ordinaryChar('\"');
						st.wordChars('\"','\"');
						st.wordChars('/','/');
						StringBuffer cd = new StringBuffer();
						if(currNode.hasContent()) {
							currNode.appendContent("\n");
						}
						// The block is stored with its markers, from "<![CDATA[" through "]]>".
						// Earlier text is separated from it by a newline.
						currNode.appendContent("<"+st.sval);
						boolean bCDATA = true;
						while(bCDATA) {
							token = st.nextToken();
							switch(token) {
								case StreamTokenizer.TT_EOF :
									PsDebug.warning("premature end of a CDATA block, missed ']]>' closing");
									return false;
								case StreamTokenizer.TT_EOL :
									cd.append("\n");
									break;
								case ']' :
									cd.append("]");
									if(st.nextToken() == ']') {
										cd.append("]");
										if(st.nextToken() == '>') {
											cd.append(">");
											if(!currNode.hasContent()) {
												currNode.setContent(cd.toString());
											} else {
												currNode.appendContent(cd.toString());
											}
											bCDATA = false;
										}
									}
									break;
								default:
									if(st.sval != null) {
										cd.append(st.sval);
									} else {
										cd.append((char) st.ttype);
									}
							}
						}
						// restore settings
						st.wordChars(']',']');
						st.whitespaceChars(' ',' ');
						st.whitespaceChars('=','=');
						st.ordinaryChar('\"');
						st.quoteChar('\"');
						st.ordinaryChar('/');
						continue next_token;
					}
					if(token == '/') {
						// this is a closing element
						depth--;
						st.nextToken();
						// A closing tag that names a different element, or that follows an already
						// closed node, is taken to close the father. The mismatch is only warned
						// about.
						if(!st.sval.equals(currNode.getType()) || !currNode.isExpanded()) {
							// if the closing name isn't the same, it might just happen cause
							// of wrong written xml files, but we forgive it.
							currNode = currNode.getFather();
							if(!currNode.getType().equals(st.sval)) {
								PsDebug.warning("closing element <"+st.sval+">"+
									" does not match open element <"+currNode.getType()+"> "+
									"in line="+st.lineno());
							}
						}
						// The trailing text moves into the mixed content and the plain content is
						// cleared, so it is not stored twice.
						if(currNode.isMixedMode() && currNode.hasContent()) {
							// add final text content to mixed content
							currNode.addMixedContent(currNode.getContent());
							// clear text content in current node
							currNode.setContent(null);
						}
						currNode.setExpanded(false);
						if(currNode == rootNode) {
							bRootNodeClosing = true;
						}
						continue next_token;
					}

					// This happens only at the first element. Before it, '!', '?', '[' and ']'
					// must stay separate tokens for the header and DOCTYPE. After it they are word
					// characters, so a later "<!--" arrives as the word "!--" and "<![CDATA[" as
					// one word.
					if(bDTD) {
						// after the first element '!', '?', '[', ']' become word characters
						bDTD = false;
						st.wordChars('!','!');
						st.wordChars('?','?');
						st.wordChars('[','[');
						st.wordChars(']',']');
					}
					bParseElementContent = false;
					// increase depth
					depth++;
					// new open
					PsXmlNode newNode = new PsXmlNode(st.sval);
					if (currNode == null) {
						rootNode = newNode;
						currNode = rootNode;
					}
					else 
					{
						// A closed current node gets the new element as its sibling. An open one
						// gets it as a child.
						if(!currNode.isExpanded()) {
							// 'currNode' is not part of the string 
							// 'newNode' has same father node, it's the sibling
							currNode.setSibling(newNode);

						} else {
							// 'currNode' is part of the string, it has now 'newNode'
							// as its child, if it has text mixed with child nodes
							// it is put to the mixed mode vector
							currNode.addChild(newNode);
							boolean bIsMixedMode = currNode.isMixedMode();
							// Text seen before the first child makes the node mixed. The text is
							// saved first and the new child after it, keeping their order.
							if(!bIsMixedMode && currNode.hasContent()) {
								// convert to mixed mode
								currNode.setMixedMode(true);
								bIsMixedMode = true;
							}
							if(bIsMixedMode) {
								// save mixed content
								if(currNode.hasContent()) {
									currNode.addMixedContent(currNode.getContent());
									currNode.setContent(null);
								}
								currNode.addMixedContent(newNode);
							}
						}
					}
					currNode = newNode;
					currNode.setExpanded(true);
					bAttributeMode = true;
					// '=' was made a word character at the previous '>'. Attribute parsing needs
					// it as whitespace again.
					st.whitespaceChars('=','=');
					continue next_token;
				default:
					if(bParseElementContent) {
						// add next character to current content
						if(!currNode.isMixedMode() && currNode.getChild() != null) {
							// convert to mixed mode
							currNode.setMixedMode(true);
							currNode.addMixedContent(currNode.getChild());
						}
						currNode.appendContent(String.valueOf((char) st.ttype));
						continue next_token;
					} 
					PsDebug.warning("parsing broke abnormally"+
						"\n\t in line="+st.lineno()+
						" reading st.sval="+st.sval+
						", st.ttype="+st.ttype);
					return false;
			}
		}
		} catch(Exception e) {
			// Any runtime exception ends parsing with false instead of propagating. One example is
			// text before the first element, while currNode is still null.
			PsDebug.warning("Exception thrown in line="+st.lineno()+", Exception = "+e);
			return false;
		}
	}


	// Parse created PsXmlSrc
	//======================================================================
	/**
	 * Pases +x+y+z as vector ( x y z ) and retuns them as PdVector.
	 * returns null if it has no parent node of the given tag. 
	 * @param parentNode xml node, which includes content of the vector list.
	 * @param type type of the vector list
	 * @param attr name of attributes for the vector tags.
	 */
	public static PdVector[] parseDoubleList(PsXmlNode parentNode, String type, String[] attr) {
		// The list is all or nothing. One failed entry returns null rather than a partial array.
		PsXmlNode[] p = PsXmlSrc.getRsrcNodes(parentNode, type);
		if(p == null || p.length == 0)
			return null;

		PdVector vertex[] = new PdVector[p.length];
		for(int j=0; j<p.length; j++) {
			vertex[j] = parsePdVector(p[j], attr);
			if(vertex[j] == null) {
				PsDebug.warning("failed to parse vector at index = "+j);
				return null;
			}
		}
		return vertex;
	}

	/**
	 * Pases +x+y+z as vector ( x y z ) and retuns them as PdVector.
	 * returns null if it has no parent node of the given tag. 
	 * @param parentNode xml node, which includes content of the vector list.
	 * @param type type of the vector list
	 * @param attr name of attributes for the vector tags.
	 */
	public static PdVector parsePdVector(PsXmlNode parentNode, String type, String[] attr) {
		PsXmlNode p = PsXmlSrc.getRsrcNode(parentNode, type);
		if(p == null)
			return null;

		return parsePdVector(p, attr);
	}

	/**
	 * Pases +x+y+z as vector ( x y z ) and retuns them as PdVector.
	 * returns null if the node is missing. 
	 * @param p xml node, which includes content of the vector list.
	 * @param attr name of attributes for the vector tags.
	 */
	public static PdVector parsePdVector(PsXmlNode p, String attr[]) {
		if(p == null) {
			PsDebug.warning("missing xml node.");
			return null;
		}

		PdVector vertex = parsePdVector(p.getContent());
		if(attr != null) {
			parseVectorAttr(vertex, p, attr);
		}
		return vertex;
	}

	/**
	 * Send name and other attributes from xml node to vector.
	 */
	public static void parseVectorAttr(P_Vector vec, PsXmlNode p, String attr[]) {
		if(vec == null || p == null || attr == null)
			return;

		for(int k=0; k<attr.length; k++) {
			String value = p.getAttribute(attr[k]);
			if(value != null) {
				// A value of "mark" in any listed attribute sets tag 1 before the attribute name
				// is checked. This mirrors addVectorAttr, which writes tag="mark".
				if(value.equalsIgnoreCase("mark")) {
					// mark tag
					vec.setTag(1);
				} else if(attr[k].equalsIgnoreCase("name")) {
					vec.setName(value);
				} else if(attr[k].equalsIgnoreCase("detail")) {
					// This reverses the escaping in addVectorAttr, which writes a line break in
					// the detail as the two characters "\n".
					value = PuString.replace(value, "\\n", "\n");
					vec.setDetail(value);
				} else if(attr[k].equalsIgnoreCase("url")) {
					vec.setURL(value);
				} else {
					// The first unknown attribute name ends processing. Attributes after it in the
					// array are not applied.
					PsDebug.warning("unknown attribute = "+attr[k]);
					attr = null;
					return;
				}
			}
		}
	}

	/**
	 * Pases +x+y+z as vector ( x y z ) and returns it as PdVector.
	 */
	public static PdVector parsePdVector(String string) {
		// Null or blank content gives an empty vector, not null. Callers' null checks then only
		// catch a missing node.
		if(string == null) {
			return new PdVector();
		}
		String comp[] = PuString.splitString(string, ' ');
		if(comp == null || comp.length == 0) {
			return new PdVector();
		}
		PdVector vertex = new PdVector(comp.length);
		for(int k=0; k<comp.length; k++) {
			vertex.setEntry(k, PuDouble.parseDouble(comp[k]));
		}
		return vertex;
	}

	/**
	 * Pases a matrix from several row nodes and returns it as PdMatrix
	 * @param parentNode that contains summarized matrix.
	 * @param type tag giving matrix label.
	 */
	public static PdMatrix parsePdMatrix(PsXmlNode parentNode, String type) {
		if(parentNode == null) {
			PsDebug.warning("missing parent node.");
			return null;
		}

		PsXmlNode matrixNode = PsXmlSrc.getRsrcNode(parentNode, type);
		if(matrixNode == null) {
			PsDebug.warning("missing matrix node.");
			return null;
		}

		PsXmlNode[] rowNode = PsXmlSrc.getRsrcNodes(matrixNode, "row");
		if(rowNode == null || rowNode.length == 0) {
			PsDebug.warning("missing rows in matrix");
			return null;
		}

		// The first row fixes the column count, and every row must have exactly that many entries.
		// Rows "1 0" and "0 1" give a 2x2 matrix, while a row "1 0 0" would make the result null.
		String comp[] = PuString.splitString(rowNode[0].getContent(), ' ');
		if(comp == null || comp.length == 0) {
			PsDebug.warning("missing entries in row = 0");
			return null;
		}

		int iDim = rowNode.length;
		int jDim = comp.length;
		PdMatrix matrix = new PdMatrix(iDim, jDim);

		for(int i = 0; i < iDim; i++) {
			comp = PuString.splitString(rowNode[i].getContent(), ' ');
			if(comp == null || comp.length != jDim) {
				PsDebug.warning("invalid number of entries in row = "+i);
				return null;
			}
			for(int k = 0; k < jDim; k++) {
				matrix.setEntry(i, k, PuDouble.parseDouble(comp[k]));	
			}
		}
		return matrix;
	}

	/**
	 * Pases +x+y+z as vector ( x y z ) and returns it as PiVector.
	 */
	public static PiVector parsePiVector(String string) {
		if(string == null) {
			return new PiVector();
		}
		String comp[] = PuString.splitString(string, ' '); 
		if(comp == null || comp.length == 0) {
			return new PiVector();
		}
		PiVector vec = new PiVector(comp.length);
		// One entry that is not an integer, such as "1.0", makes the whole vector null.
		// parseIntegerList then returns null for the whole list.
		try {
			for(int k=0; k<comp.length; k++) {
				vec.setEntry(k, Integer.parseInt(comp[k]));
			}
		} catch(NumberFormatException e) {
			PsDebug.warning("wrong format in integer string = "+string);
			return null;
		}
		return vec;
	}

	/**
	 * Pases +x+y+z as vector ( x y z ) and retuns them as PiVector.
	 * returns null if it has no parent node of the given tag. 
	 * @param parentNode xml node, which includes content of the vector list.
	 * @param type type of the vector list
	 * @param attr name of attributes for the vector tags.
	 */
	public static PiVector[] parseIntegerList(PsXmlNode parentNode, String type, String[] attr) {
		PsXmlNode p[] = PsXmlSrc.getRsrcNodes(parentNode, type);
		if(p == null || p.length == 0)
			return null;

		PiVector vertex[] = new PiVector[p.length];
		for(int j=0; j<p.length; j++) {
			vertex[j] = parsePiVector(p[j], attr);
			if(vertex[j] == null) {
				PsDebug.warning("failed to parse vector at index = "+j);
				return null;
			}
		}
		return vertex;
	}	

	/**
	 * Pases +x+y+z as vector ( x y z ) and retuns them as PiVector.
	 * returns null if it has no parent node of the given tag. 
	 * @param parentNode xml node, which includes content of the vector.
	 * @param type type of the vector
	 * @param attr name of attributes for the vector tags.
	 */
	public static PiVector parsePiVector(PsXmlNode parentNode, String type, String[] attr) {
		PsXmlNode p = PsXmlSrc.getRsrcNode(parentNode, type);
		if(p == null)
			return null;

		return parsePiVector(p, attr);
	}

	/**
	 * Pases +x+y+z as vector ( x y z ) and retuns them as PiVector.
	 * @param p xml node, which includes content of the vector list.
	 * @param attr name of attributes for the vector tags.
	 */
	public static PiVector parsePiVector(PsXmlNode p, String attr[]) {
		if(p == null) {
			PsDebug.warning("missing xml node.");
			return null;
		}

		PiVector vertex = parsePiVector(p.getContent());
		if(attr != null) {
			parseVectorAttr(vertex, p, attr);
		}
		return vertex;
	}

	/*
	 * parse color from a vector list.
	 */
	public static Color[] parseColorList(PsXmlNode parentNode, String type) {
		PsXmlNode c[] = PsXmlSrc.getRsrcNodes(parentNode, type);
		if(c == null || c.length == 0)
			return null;

		Color color[] = new Color[c.length];
		for(int j=0; j<c.length; j++) {
			color[j] = parseColorContent(c[j]);
			if(color[j] == null) {
				PsDebug.warning("failed to parse color at index = "+j);
				return null;
			}
		}
		return color;
	}

	/*
	 * parse color from vector content of a single element.
	 */
	public static Color parseColorRGB(PsXmlNode parentNode, String type) {
		PsXmlNode c = PsXmlSrc.getRsrcNode(parentNode, type);
		if(c == null)
			return null;

		return parseColorContent(c);
	}

	/*
	 * parse color from vector in specified xml node.
	 */
	public static Color parseColorContent(PsXmlNode p) {
		if(p == null) {
			return null;
		}
		String pStr = p.getContent();
		return PdColor.parseColor(pStr);
	}

	// create XML tree
	//======================================================================
	/*
	 * Adds matrix node with one child node "row" per matrix row.
	 * Example:
	 * <matrix><row>1 0</row><row>0 1</row></matrix>
	 */
	public static PsXmlNode addMatrix(PsXmlNode parentNode, String type, PdMatrix matrix) {
		if(matrix == null)
			return null;

		PsXmlNode matrixNode = parentNode.addChild(type);
		int iDim = matrix.getNumRows();
		for(int i=0; i<iDim; i++) {
			matrixNode.addChild("row", PuString.toString(matrix.m_data[i], false));
		}
		return matrixNode;
	}

	/*
	 * Adds one child node per vector entry to the parent node.
	 * Example:
	 * <list num="3"><p>8</p><p>4</p><p>12</p></list>
	 */
	public static void addVectorList(PsXmlNode parentNode, String type, PdVector vector, int length) {
		// If length exceeds the vector size, nothing is written, not even the num attribute.
		if(vector == null || vector.getSize() < length)
			return;

		// num records length, which may be smaller than the vector size. Only the first length
		// entries are written.
		parentNode.addAttribute("num", String.valueOf(length));
		for(int i=0; i<length; i++) {
			parentNode.addChild(type, PuString.toString(vector.getEntry(i)));
		}
	}

	/*
	 * Adds generated node to XML file.
	 * Example:
	 * <points num="3"><p>8 8 0</p><p>4 4 0</p><p>12 8 0</p></points>
	 */
	public static void addVectorList(PsXmlNode parentNode, String type, PdVector vector[], int length) {
		if(vector == null || vector.length < length)
			return;

		// vertices may have name and URL
		boolean bName = "p".equals(type);
		parentNode.addAttribute("num", String.valueOf(length));
		for(int i=0; i<length; i++) {
			addVector(parentNode, type, vector[i], bName);
		}
	}

	/*
	 * Adds generated node to XML file.
	 * Example:
	 * <faces num="2"><f>0 1 2</f><f>0 2 3</f></faces>
	 */
	public static void addVectorList(PsXmlNode parentNode, String type, PiVector vector[], int length) {
		if(vector == null || vector.length < length)
			return;

		// edges, faces and lines may have name and URL
		boolean bName = "e".equals(type) || "f".equals(type)  || "l".equals(type);
		parentNode.addAttribute("num", String.valueOf(length));
		for(int i=0; i<length; i++) {
			addVector(parentNode, type, vector[i], bName);
		}
	}

	/*
	 * Adds generated node to XML file.
	 * Example: <p>1 2 3</p>
	 */
	public static PsXmlNode addVector(PsXmlNode parentNode, String type, PdVector vector, boolean bAttr) {
		if(vector == null)
			return null;

		PsXmlNode v = parentNode.addChild(type, PuString.toString(vector.m_data));
		addVectorAttr(v, vector, bAttr);
		return v;
	}

	/*
	 * Adds generated node to XML file.
	 * Example: <p>1 2 3</p>
	 */
	public static PsXmlNode addVector(PsXmlNode parentNode, String type, PiVector vector, boolean bAttr) {
		if(vector == null)
			return null;

		PsXmlNode v = parentNode.addChild(type, PuString.toString(vector.m_data));
		addVectorAttr(v, vector, bAttr);
		return v;
	}

	/*
	 * Adds name, url, detail and mark tag of the vector as attributes.
	 */
	private static PsXmlNode addVectorAttr(PsXmlNode v, P_Vector vector, boolean bAttr) {
		if(bAttr) {
			String val = vector.getName();
			if(val != null)
				v.addAttribute("name", val);
			val = vector.getURL();
			if(val != null)
				v.addAttribute("url", val);
			val = vector.getDetail();
			if(val != null) {
				// Line breaks are escaped so the detail fits in one attribute value.
				// parseVectorAttr turns them back.
				val = PuString.replace(val, "\n", "\\n");
				v.addAttribute("detail", val);
			}
		}
		// mark tag
		if(vector.hasTag(1)) {
			v.addAttribute("tag", "mark");
		}
		return v;
	}

	/*
	 * Adds all vectors of all sub-arrays as child nodes of the parent node.
	 * Example:
	 * <points num="3"><p>8 8 0</p><p>8 12 0</p><p>5 5 0</p></points>
	 */
	public static void addVectorList(PsXmlNode parentNode, String type, PdVector vector[][], int length) {
		if(vector == null || vector.length < length)
			return;

		// A null sub-array among the first length entries means nothing is written.
		for(int i=0; i<length; i++) {
			if(vector[i] == null)
				return;
		}

		int size = 0;
		for(int i=0; i<length; i++) {
			for(int j=0; j<vector[i].length; j++) {
				parentNode.addChild(type, PuString.toString(vector[i][j].m_data));
			}
			size+= vector[i].length;
		}
		// num counts vectors, not sub-arrays. Sub-arrays of 2 and 1 vectors give num="3", and it
		// is added after the children.
		parentNode.addAttribute("num", String.valueOf(size));
	}

	/*
	 * Adds one child node per color with its rgb values.
	 * Example:
	 * <colors num="2"><c>255 0 0</c><c>0 255 0</c></colors>
	 */
	public static void addVectorList(PsXmlNode parentNode, String type, Color vector[], int length) {
		if(vector == null || vector.length < length)
			return;

		parentNode.addAttribute("num", String.valueOf(length));
		for(int i=0; i<length; i++) {
			// Components come from Color as integers 0 to 255, separated by single blanks as the
			// parse methods split them.
			String str = String.valueOf(vector[i].getRed()) +" "+
						 String.valueOf(vector[i].getGreen())+" "+
						 String.valueOf(vector[i].getBlue());
			parentNode.addChild(type, str);
		}
	}

	/*
	 * Adds color node with type attributes
	 * Example:
	 * <mat-face><color type="rgb">255 200 210</color></mat-face>
	 */
	public static PsXmlNode addColor(PsXmlNode parentNode, String typeLabel, String colorLabel, Color color) {
		if(color == null)
			return null;

		PsXmlNode typeNode = parentNode.addChild(typeLabel);
		if(addColor(typeNode, colorLabel, color) == null)
			return null;
		return typeNode;
	}

	/*
	 * Adds color node with type attributes
	 * Example:
	 * <color type="rgb">255 200 210</color>
	 */
	public static PsXmlNode addColor(PsXmlNode parentNode, String colorLabel, Color color) {
		if(color == null)
			return null;

		PsXmlNode colorNode = parentNode.addChild(colorLabel);
		colorNode.setContent(String.valueOf(color.getRed())+" "+
								 String.valueOf(color.getGreen())+" "+
								 String.valueOf(color.getBlue()));
		// The type attribute names the component order of the content, here always rgb.
		colorNode.addAttribute("type", "rgb");
		return colorNode;
	}

}
