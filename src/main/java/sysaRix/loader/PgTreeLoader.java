/*
 * Reads and writes a line-oriented tree format in which a node line "#n keyword" announces n child
 * records and a leaf line "keyword: data" carries values, while subclasses supply the key word
 * table and the header prefix. Loading runs initLoading, then repeated readCommand calls that set
 * m_command, m_numTags and m_line, then the get or read helpers that parse values, and finally
 * finishLoading. Writing runs initWriting, then writeNode and the leaf writers in tree order, then
 * finishWriting. m_binary picks the text or binary stream in both directions and must be set
 * before an init call and left unchanged until the matching finish call.
 */
package sysaRix.loader;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.StringTokenizer;

import jv.number.PuDouble;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/* ---------------------------------------------------------------------------
   Class implements a simple file format for general trees.
   Format can be written as ASCII or binary.
 * ---------------------------------------------------------------------------
 */
public abstract class PgTreeLoader {

    
    /**
     * Written as one byte of the binary header, between the prefix and the version string.
     */
    private static final int NOT_DOWNCOMPATIBLE_VERSION = 0;
    /**
     * Written character by character after the version byte in the binary header.
     */
    private static final String VERSION = "1.00";
    
    // Reading
    
    /* ------------------------------------------------------------------------
       Abstract function returning key words
       ------------------------------------------------------------------------
     */
    public abstract String[] getKeyWords();
    
    /**
     * Open in text mode only between initLoading and finishLoading; readCommand returns false
     * while it is null.
     */
    private BufferedReader m_asciiReader;
    protected DataInputStream m_binaryReader;
    
    /**
     * Index into m_keyWords of the last command read, or -1 when the key word is unknown or the
     * line has no key.
     */
    protected int m_command;
    /**
     * Number of child records announced by the last node line; set to 0 after every leaf or data
     * line.
     */
    protected int m_numTags;
    /**
     * Counts every physical line read, including skipped blank and comment lines, so error
     * messages refer to the real file line.
     */
    protected int m_lineNo;
    protected boolean m_binary;
    
    /**
     * Filled once per load from getKeyWords; readCommand matches key words by exact string
     * equality and uses the array position as the command code.
     */
    private String[] m_keyWords;
    /**
     * Data part of the current leaf line, or null after a node line; the get helpers parse it and
     * the read helpers first replace it with the next line.
     */
    private String m_line;
    
    protected PiVector m_specialCommands;
    protected PiVector m_specialCommandSize;
    
    
    
    /**
     * Opens the file in the mode chosen by m_binary and resets the line counter, so error line
     * numbers start again for each loaded file.
     */
    protected void initLoading(String filename) throws FileNotFoundException {
        if (m_binary) 
            m_binaryReader = new DataInputStream(new FileInputStream(filename));
        else 
            m_asciiReader = new BufferedReader(new FileReader(filename));
        
        m_keyWords = getKeyWords();
        
        m_lineNo = 0;
    }
    
    /**
     * Closes and clears only the reader of the current mode; the null checks make a second call
     * harmless.
     */
    protected void finishLoading() throws IOException {
        if (m_binary) {
            if (m_binaryReader != null) {
                m_binaryReader.close();
                m_binaryReader = null;
            }
        } else {
            if (m_asciiReader != null) {
                m_asciiReader.close();
                m_asciiReader= null;
            }         
        }
    }
    
    
    /* ------------------------------------------------------------------------
       Called from inherited classes.
       Reads command line, i.e. key word and number of successor tags.
       For a leaf line "key: data" the data part is kept for the get methods.
       ------------------------------------------------------------------------
     */
    protected boolean readCommand() throws IOException {
        if (m_binary) 
            return readBinaryCommand();
        
        if (m_asciiReader == null) 
            return false;
        
        // Cleared up front so that a call that reads no line does not leave the previous command
        // in place.
        m_command = -1;
        
        String line = readLine();
        if (line == null) 
            return false;
        
        // Node line, e.g. "#3 vertices": the space is at index 2, the count parsed from index 1 to
        // 2 gives m_numTags = 3, and "vertices" is looked up.
        if (line.startsWith("#")) {
            int ind = line.indexOf(' ');
            // A node line with no space has no key word, so reading stops with false.
            if (ind < 0 || line.length() <= ind - 1) return false;
            try {
                m_numTags = Integer.parseInt(line.substring(1, ind));
            } catch (NumberFormatException e) {return false;}
            String command = line.substring(ind + 1);
            m_command = -1;
            // An unknown key word leaves m_command at -1 but still returns true, so a caller can
            // pass over its subtree with skip(m_numTags).
            for (int i = 0; i < m_keyWords.length; i++) {
                if (command.equals(m_keyWords[i])) {
                    m_command = i;
                    break;
                }
            } 
            // Node lines carry no data; getIntArr and getDouble react to the null by reading the
            // following line as data.
            m_line = null;
        } else {
            // Leaf line, e.g. "scale: 2.5": the colon is at index 5, the key is "scale" and m_line
            // becomes " 2.5" with its leading space.
            int ind = line.indexOf(':');
            if (ind >= 0) {
                String command = line.substring(0, ind);
                m_command = -1;
                for (int i = 0; i < m_keyWords.length; i++) {
                    if (command.equals(m_keyWords[i])) {
                        m_command = i;
                        break;
                    }
                }
                m_line = line.substring(ind + 1);
            } else {   
                // A line without a colon is kept whole as data, with m_command left at -1.
                m_line = line;
            }
            m_numTags = 0;
        }
        
        return true;
    }
    
    /* ------------------------------------------------------------------------
       Binary reading is not implemented; always reports success.
       ------------------------------------------------------------------------
     */
    private static boolean readBinaryCommand() {
        return true;
    }
    
    
    /* ------------------------------------------------------------------------
       Reads next line of file, skips empty lines and lines starting with '//'
       Returns null if eof was reached
       ------------------------------------------------------------------------
     */
    private String readLine() throws IOException {
        String line;
        do {
            m_lineNo++;
            line = m_asciiReader.readLine();
            if (line == null) return null;
            line = line.trim();
        } while (line.length() == 0 || line.startsWith("//"));
        
        return line;
    }
    
    
    /* ------------------------------------------------------------------------
       Print error message as warning
       ------------------------------------------------------------------------
     */
    protected void error(String errorMsg) {
        // Reports m_lineNo, the number of the last line read.
        PsDebug.warning("Error in line " + m_lineNo + ": " + errorMsg);
    }
    
    
    
    /* ------------------------------------------------------------------------
       Reads and ignores next numTags commands, including tags during the 
          reading process.
       ------------------------------------------------------------------------
     */
    protected boolean skip(int numTags) throws IOException {
        for (int i = 0; i < numTags; i++) {
            if (!readCommand()) {
                error("tag expected");
                return false;
            }
            if (m_numTags > 0) {
                // Copied because the recursive readCommand calls overwrite m_numTags.
                int num = m_numTags;
                if (!skip(num))
                    return false;
            } 
        }
        
        return true;
    }    
    
    
    /**
     * Read a line of doubles.
     */
    protected PdVector readDoubleArr() throws IOException {
        
        // Always consumes a fresh line, discarding any data left from the command line.
        m_line = readLine();
        return getDoubleArr();
    }    
        
    /**
     * Splits m_line on whitespace; an empty data part yields a vector of size 0, and the first bad
     * token reports an error and returns null. Unlike getIntArr it returns null instead of reading
     * ahead when m_line is null.
     */
    protected PdVector getDoubleArr() {
        if (m_line == null) 
            return null;
        
        StringTokenizer t = new StringTokenizer(m_line);
        int dim = t.countTokens();
        PdVector doubleArr = new PdVector(dim);
        
        for (int i = 0; i < dim; i++) {
            try {
                doubleArr.m_data[i] = PuDouble.parseDouble(t.nextToken());
            } catch (NumberFormatException e) {
                error("Not a number: " + e.getMessage());
                return null;
            }
        }
        
        return doubleArr;
    }
    
    protected PiVector readIntArr() throws IOException {
        
        m_line = readLine();
        return getIntArr();
    }
    
    protected PiVector getIntArr() throws IOException {
        
        // After a node line m_line is null, so the next line is taken as the data line.
        if (m_line == null) 
            m_line = readLine();
        
        if (m_line == null) 
            return null;
        
        StringTokenizer t = new StringTokenizer(m_line);
        int dim = t.countTokens();
        PiVector intArr = new PiVector(dim);
        
        for (int i = 0; i < dim; i++) {
            try {
                intArr.m_data[i] = Integer.parseInt(t.nextToken());
            } catch (NumberFormatException e) {
                error("Not a number: " + e.getMessage());
                return null;
            }
        }
        
        return intArr;
    }    
    
    /* ------------------------------------------------------------------------
       Read next line of file and return it (trimmed to remove leading and
         trailing whitespace characters).
       ------------------------------------------------------------------------
     */
    protected String readString() throws IOException {
        
        m_line = readLine();
        return getString();
    }
    
    /**
     * Returns the leaf data trimmed, e.g. "name: foo" gives "foo".
     */
    protected String getString() {
        if (m_line == null) 
            return null;
        
        return m_line.trim();
    }
    
    /* ------------------------------------------------------------------------
       Read a double from a single line of file.
       ------------------------------------------------------------------------
     */
    protected double readDouble() throws IOException {
        m_line = readLine();
        return getDouble();
    }
    
    /**
     * NaN is returned both at end of file and for an unparsable value, after reporting the error
     * in the second case.
     */
    protected double getDouble() throws IOException {
        if (m_line == null) 
            m_line = readLine();
        
        if (m_line == null)
            return Double.NaN;
        
        try {                
            return PuDouble.parseDouble(m_line);
        } catch (NumberFormatException e) {
            error("Not a number: " + e.getMessage());
            return Double.NaN;
        }
    }    
    
    // Writing
    
    
    protected DataOutputStream m_binaryWriter;
    /**
     * Open only between initWriting and finishWriting in text mode.
     */
    protected FileWriter m_asciiWriter;

    /** 
     * Get file name prefix, written into the file header.
     */
    protected abstract String getFilePrefix();
    
    /**
     * The binary header is the byte 'b', the prefix written as one byte per character, the version
     * byte, then the version characters.
     */
    protected void initWriting(String filename) throws IOException {
        
        if (m_binary) {
            m_binaryWriter = new DataOutputStream(new FileOutputStream(filename));                        
            m_binaryWriter.writeByte('b');
            m_binaryWriter.writeBytes(getFilePrefix());
            m_binaryWriter.writeByte(NOT_DOWNCOMPATIBLE_VERSION);
            m_binaryWriter.writeBytes(VERSION);
        } else {
            m_asciiWriter = new FileWriter(filename);
            // The header lines start with "//", so readLine skips them when the file is read back.
            m_asciiWriter.write("// " + getFilePrefix() + " geometry and parameterization file\n");
            m_asciiWriter.write("// File format by Jane Doe and John Roe (2010)\n\n");
        }
    }
    
    /**
     * Closes only the writer of the current mode; in text mode closing also flushes the buffered
     * output.
     */
    protected void finishWriting() throws IOException {
        if (m_binary)
            m_binaryWriter.close();
        else            
            m_asciiWriter.close();
    }
    
    /**
     * Text form "#n key" followed by a blank line that readLine skips; binary form is the child
     * count as an int, then the key byte without its high bit.
     */
    protected void writeNode(int key, int numTags) throws IOException {
        
        if (m_binary) {
            m_binaryWriter.writeInt(numTags);
            m_binaryWriter.writeByte(key);
        } else {
            m_asciiWriter.write("#" + numTags + " " + getKeyWords()[key] + "\n\n");
        }
    }
    
    protected void writeLeafString(int key, String string) throws IOException {
        
        if (m_binary) {
            
            // The length is in bytes because writeChars writes two bytes per character, e.g. "abc"
            // gives 6.
            m_binaryWriter.writeInt(2 * string.length());
            // Leaf records set the high bit of the key byte, which node records written by
            // writeNode leave clear; a negative key writes no key byte at all.
            if (key >= 0)
                m_binaryWriter.writeByte(key | 0x80);
            
            m_binaryWriter.writeChars(string);
        } else {
            // Without a key the text is a bare line, which readCommand later returns with
            // m_command -1 and the whole line as data.
            if (key >= 0)
                m_asciiWriter.write(getKeyWords()[key] + ": ");
            
            m_asciiWriter.write(string + "\n");
        }
    }
    
    protected void writeCommandDoubleArr(int key, PdVector doubleArr) throws IOException {
        
        if (m_binary) {
            // A null array is written as a record of length 0 with no values.
            int size = (doubleArr != null) ? doubleArr.getSize() : 0;
            // Eight bytes per double, e.g. three values give a length of 24.
            m_binaryWriter.writeInt(8 * size);
            if (key >= 0)
                m_binaryWriter.writeByte(key | 0x80);
        
            for (int i = 0; i < size; i++) 
                m_binaryWriter.writeDouble(doubleArr.m_data[i]);
        } else {
            if (key >= 0)
                m_asciiWriter.write(getKeyWords()[key] + ": ");
            
            if (doubleArr != null) {
                int num = doubleArr.getSize();
                for (int i = 0; i < num; i++) 
                    m_asciiWriter.write(((i > 0) ? " " : "") + doubleArr.m_data[i]);
            }
            
            // With a negative key and a null or empty array this produces an empty line, which
            // readLine skips when reading back.
            m_asciiWriter.write("\n");
        }
    }
    
    protected void writeCommandIntArr(int key, PiVector intArr) throws IOException {
        
        if (m_binary) {
            int size = (intArr != null) ? intArr.getSize() : 0;
            // Four bytes per int, e.g. three values give a length of 12.
            m_binaryWriter.writeInt(4 * size);
            if (key >= 0)
                m_binaryWriter.writeByte(key | 0x80);
        
            for (int i = 0; i < size; i++) 
                m_binaryWriter.writeInt(intArr.m_data[i]);
        } else {
            if (key >= 0)
                m_asciiWriter.write(getKeyWords()[key] + ": ");
            
            if (intArr != null) {
                int num = intArr.getSize();
                for (int i = 0; i < num; i++)
                    m_asciiWriter.write(((i > 0) ? " " : "") + intArr.m_data[i]);                        
            }
            
            m_asciiWriter.write("\n");
        }
    }    
    
    protected void writeCommandDouble(int key, double d) throws IOException {
        
        if (m_binary) {
            // A single double is always a record of 8 bytes.
            m_binaryWriter.writeInt(8);
            if (key >= 0)
                m_binaryWriter.writeByte(key | 0x80);
        
            m_binaryWriter.writeDouble(d);
        } else {
            if (key >= 0)
                m_asciiWriter.write(getKeyWords()[key] + ": ");
            
            // Uses Java's default double text, e.g. 2.5 becomes "2.5".
            m_asciiWriter.write(d + "\n");
        }
    }
    
    protected void writeCommandInt(int key, int i) throws IOException {
        
        if (m_binary) {
            // A single int is always a record of 4 bytes.
            m_binaryWriter.writeInt(4);
            if (key >= 0)
                m_binaryWriter.writeByte(key | 0x80);
        
            m_binaryWriter.writeInt(i);
        } else {
            if (key >= 0)
                m_asciiWriter.write(getKeyWords()[key] + ": ");
            
            m_asciiWriter.write(i + "\n");
        }
    }
}
