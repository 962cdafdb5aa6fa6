/*
 * Reads and writes triangle or polygon meshes in the column-aligned BYU text format. The static
 * read(String) opens a file and delegates to read(BufferedReader), which creates one PgJvxSrc,
 * fills it through parse and then sets display flags in geomInitType. parse consumes the text in a
 * fixed order: a header line with four counts, the part list, the vertex block and finally the
 * connectivity block, and each stage relies on the field width fixed by the header. write emits
 * the same layout from the first geometry of an array, so its output can be read back by parse.
 */
package jv.loader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.io.Writer;

import jv.number.PuString;
import jv.object.PsDebug;
import jv.object.PsUtil;
import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * This class reads and writes points and elements of the BYU-format.
 */
public final class PgByuLoader extends PgAbstractLoader
{
    /**
     * For simple loading geometries from file.
     * 
     * @param fileName
     *          name of the file to be opened.
     */
    public static PgJvxSrc[] read(String fileName)
    {
        // A null reader means the file could not be opened, and the method returns null without
        // creating a loader.
        BufferedReader inBuffer = PsUtil.open(fileName);
        if(inBuffer == null)
        {
            PsDebug.warning("could not open = " + fileName);
            return null;
        }
        PgLoaderIf loader = new PgByuLoader();
        PgJvxSrc[] geomArr;
        try
        {
            // The finally block closes the stream whether read returns normally or throws.
            geomArr = loader.read(inBuffer);
        }
        finally
        {
            try
            {
                // A failure on close is ignored.
                inBuffer.close();
            }
            catch(IOException e)
            {}
        }
        loader = null;
         // Only the first geometry is named, after the file's base name; a failed parse leaves
         // geomArr null and skips this step.
         if(geomArr != null && geomArr.length > 0 && geomArr[0] != null)
         geomArr[0].setName(PsUtil.getFileBaseName(fileName));
        return geomArr;
    }

    /**
     * Reader implementation.
     */
    public PgJvxSrc[] read(BufferedReader inBuffer)
    {
        // Overrides the base read, so the inherited load(reader) stores this result in m_geomArr.
        if(inBuffer == null)
        {
            PsDebug.warning("missing reader");
            return null;
        }

        // Create new geometry instance.
        PgJvxSrc geom = new PgJvxSrc();
        // The type chosen here is the value geomInitType later switches on.
        geom.setType(33);

        // Parse the file.
        try
        {
            // A false result or an IOException both make the method return null, so callers never
            // see a half-filled geometry.
            boolean check = parse(inBuffer, geom);
            if(!check)
            {
                PsDebug.warning("error during parsing of reader");
                return null;
            }
        }
        catch(IOException e)
        {
            PsDebug.warning("error when during parsing of reader");
            e.printStackTrace();
            return null;
        }

        geomInitType(geom);

        return new PgJvxSrc[] {
            geom
        };
    }

    /**
     * Set some display flags corresponding to geometry element type.
     */
    private static void geomInitType(PgJvxSrc geom)
    {
        // Do some special settings of geometry, depending on type.
        switch(geom.getType())
        {
        // Each case only switches display flags on; a type matching no case keeps the geometry's
        // current flags.
        case 30:
            geom.showVertices(true);
            break;
        case 32:
            geom.showVertices(true);
            geom.showPolygons(true);
            geom.showEdges(true);
            break;
        case 33:
            geom.showEdges(true);
            geom.showElements(true);
            break;
        }
    }

    /**
     * This method contains the actual implementation of reading the BYU data
     * from the stream. BYU files include vertices, element connectivity and a
     * partition information for elements. In case no true BYU-format is found,
     * the reading will possibly be unsuccessful.
     * 
     * @param inBuffer
     *          The reader which reads the input.
     * @param geom
     *          the object in which the input is stored.
     */
    protected static boolean parse(BufferedReader inBuffer, PgJvxSrc geom)
        throws IOException
    {
        // Parameters used for the parsing of the BYU file.
        int nNParts = 0;
        int nNVertices = 0;
        int nNFaces = 0;
        int nNValues = 0;
        int nI = 0;
        int nII = 0; // loop counters
        int ileng = 0; // specifies the current length of the scanned input
                       // string
        int intFormat = 0;
        int floatFormat = 0; // stores types of numbers used in the respective
                             // file
        int iBase = 0;

        // Initialize a string tokenizer of the Java class StreamTokenizer.
        StreamTokenizer st = new StreamTokenizer(inBuffer);
        // Letters become word characters. Digits, '.', '-' and '+' are first made ordinary to
        // clear the numeric attribute the constructor gives them, since otherwise they would come
        // back as TT_NUMBER with no sval. Re-adding them and the blank as word characters makes a
        // whole line of blanks and digits come back as a single word token, which the fixed-width
        // substring parsing below needs.
        st.wordChars('A', 'Z');
        st.wordChars('a', 'z');
        st.ordinaryChars('0', '0');
        st.ordinaryChars('1', '9');
        st.ordinaryChars('.', '.');
        st.ordinaryChars(' ', ' ');
        st.ordinaryChars('-', '-');
        st.ordinaryChars('+', '+');
        st.wordChars('0', '0');
        st.wordChars('1', '9');
        st.wordChars('.', '.');
        st.wordChars(' ', ' ');
        st.wordChars('-', '-');
        st.wordChars('+', '+');
        // With end-of-line significant, each line break is returned as its own token, which is why
        // later stages call nextToken twice to step past the break and reach the next line's text.
        st.eolIsSignificant(true);
        String tok;

        // Read the first line containing four integer numbers representing the
        // whole header.
        // This string is now parsed.
        st.nextToken();
        tok = st.sval;
        // strip off appended blanks
        while(tok.endsWith(" "))
            tok = tok.substring(0, tok.length() - 1);
        // The last character of the trimmed header, with a blank before it, selects the field
        // width. For the header write produces, five 6-character fields of total length 30 ending
        // in "     0", the width is 30 / 5 = 6.
        boolean bMagicNumber = true; //first line length is multiple of 4
        ileng = tok.length();
        char nMagicNumber = tok.charAt(ileng - 1);
        if(nMagicNumber == '0' && tok.charAt(ileng - 2) == ' ')
            intFormat = ileng / 5;
        else
            if(nMagicNumber == '8' && tok.charAt(ileng - 2) == ' ')
            {
                PsDebug.notify("Grape format found");
                intFormat = ileng / 6;
            }
            else
                if(nMagicNumber == '5' && tok.charAt(ileng - 2) == ' ')
                {
                    PsDebug.notify("Microsoft format found");
                    intFormat = ileng / 5;
                }
                else
                {
                    PsDebug.warning("cannot determine number format from header"
                        + "\n\tdump of currently scanned string: "
                        + tok
                        + "\n"
                        + "\tno meaningful format used in header, continue");
                    // In the fallback case the width is taken as a quarter of the header length
                    // only when that length divides by 4; otherwise intFormat stays 0.
                    bMagicNumber = (ileng / 4) * 4 == ileng;
                    if(bMagicNumber)
                        intFormat = ileng / 4;
                }
        try
        {
            // The four counts are the first four fixed-width fields: with width 6 they are the
            // substrings 0-6, 6-12, 12-18 and 18-24. A too-short line raises
            // StringIndexOutOfBoundsException and a non-numeric field raises
            // NumberFormatException; both end parsing with false.
            nNParts = Integer.parseInt(tok.substring(0 * intFormat,
                1 * intFormat).trim());
            nNVertices = Integer.parseInt(tok.substring(1 * intFormat,
                2 * intFormat).trim());
            nNFaces = Integer.parseInt(tok.substring(2 * intFormat,
                3 * intFormat).trim());
            nNValues = Integer.parseInt(tok.substring(3 * intFormat,
                4 * intFormat).trim());
        }
        catch(NumberFormatException e)
        {
            PsDebug.warning("error in header"
                + "\n\tdump of currently scanned string: " + tok + "\n"
                + "\tnumber format error in header");
            return false;
        }
        catch(StringIndexOutOfBoundsException se)
        {
            PsDebug
                .warning("error in part list"
                    + "\n\tdump of currently scanned string: "
                    + tok
                    + "\n"
                    + "\tstring index out of bounds error in header");
            return false;
        }

        // Read the part numbers and the number of facets per group
        // These lines are now split up into a int[] field.
        int[] nArrPartInfo = new int[2 * nNParts];
        nII = 0;
        iBase = 0;
        try
        {
            // The part list holds two integers per part and may span several lines. The inner loop
            // takes pairs from the current line until the line or the list is exhausted. For
            // example, the written line "     1    50" with width 6 gives the pair 1, 50.
            while(nII < 2 * nNParts)
            {
                // The first call consumes the end-of-line token of the previous line, and the
                // second returns the next line as one word.
                st.nextToken();
                st.nextToken();
                tok = st.sval;
                ileng = tok.length();
                iBase = 0;
                while(iBase < ileng && nII < 2 * nNParts)
                {
                    for(nI = 0; nI < 2; nI++)
                    {
                        nArrPartInfo[nII + nI] = Integer.parseInt(tok
                            .substring(iBase, iBase + intFormat).trim());
                        iBase += intFormat;
                    }
                    nII += 2;
                }
            }
        }
        catch(NumberFormatException e)
        {
            PsDebug.warning("error in part list"
                + "\n\tdump of currently scanned string: " + tok + "\n"
                + "\tdump of current segment: "
                + tok.substring(iBase, iBase + intFormat) + "\n"
                + "\tnumber format error in part list");
            return false;
        }
        catch(StringIndexOutOfBoundsException se)
        {
            PsDebug.warning("error in part list = " + nII + "\n"
                + "\tdump of currently scanned string: " + tok + "\n"
                + "\tstring index out of bounds error in part list");
            return false;
        }

        // Readout the vertex coordinates. BYU vertices are always 3D points.
        PsDebug.notify("parsing vertices ...");
        int dim = 3;
        geom.setDimOfVertices(dim);
        geom.setNumVertices(nNVertices);
        PdVector vertex[] = geom.getVertices();
        nI = 0;
        nII = 0;
        iBase = 0;
        // Vertex coordinates use fixed 12-character fields regardless of the header width.
        floatFormat = 12;
        try
        {
            if(bMagicNumber)
            {
                for(nII = 0; nII < nNVertices; nII++)
                {
                    // Two vertices share one line, so a new line is fetched only for even vertex
                    // indices. For example, vertex 3 reads characters 36-48, 48-60 and 60-72 of
                    // the line fetched for vertex 2.
                    if(nII % 2 == 0)
                    {
                        iBase = 0;
                        st.nextToken();
                        tok = st.sval;
                        st.nextToken();
                        tok = st.sval;
                    }
                    for(nI = 0; nI < dim; nI++)
                    {
                        vertex[nII].m_data[nI] = Double.valueOf(
                            tok.substring(iBase, iBase + floatFormat).trim())
                            .doubleValue();
                        iBase += floatFormat;
                    }
                }
            }
            else
            {
            	
            	// Without a fixed width, each line is split into blank-separated number tokens by
            	// a second tokenizer on the line text, again reading a new line every two
            	// vertices.
            	nII = 0;
            	StreamTokenizer stStr = null;
                for(nII = 0; nII < nNVertices; nII++)
                {
                    if(nII % 2 == 0)
                    {
                        iBase = 0;
                        st.nextToken();
                        tok = st.sval;
                        st.nextToken();
                        tok = st.sval;
                        stStr = new StreamTokenizer(new StringReader(tok));
                        stStr.eolIsSignificant(true);
                        stStr.wordChars('A', 'Z');
                        stStr.wordChars('a', 'z');
                        stStr.ordinaryChars('0', '0');
                        stStr.ordinaryChars('1', '9');
                        stStr.ordinaryChars('.', '.');
                        stStr.ordinaryChars('-', '-');
                        stStr.ordinaryChars('+', '+');
                        stStr.wordChars('0', '0');
                        stStr.wordChars('1', '9');
                        stStr.wordChars('.', '.');
                        stStr.wordChars('-', '-');
                        stStr.wordChars('+', '+');
                        stStr.ordinaryChars('/', '/');
                        stStr.commentChar('#');
                    }
                    // Each coordinate is the next word token of the line tokenizer, converted with
                    // Double.valueOf after trimming.
                    for(nI = 0; nI < dim; nI++)
                    {
                    	stStr.nextToken();
                        vertex[nII].m_data[nI] = Double.valueOf(stStr.sval.trim()).doubleValue();
                    }
                }
             }
        }
        catch(NumberFormatException e)
        {
            PsDebug.warning("error at vertex = " + nII + "\n"
                + "\tdump of currently scanned string: "
                + tok.substring(iBase, iBase + floatFormat) + "\n"
                + "\tnumber format error in vertex list");
            return false;
        }
        catch(StringIndexOutOfBoundsException se)
        {
            PsDebug.warning("error at vertex = " + nII + "\n"
                + "\tvertex-line = " + (nII / 2) + "\n"
                + "\tdump of currently scanned string: " + tok + "\n"
                + "\tstring index out of bounds error in vertex list");
            return false;
        }

        // Read connectivity/partition list and readout indices required for
        // faces.
        PsDebug.notify("parsing connectivity ...");
        // Elements are created with dimension -1 so that each face can take its own size through
        // setSize below.
        geom.setDimOfElements(-1);
        geom.setNumElements(nNFaces);
        PiVector element[] = geom.getElements();
        int nNFace = 0;
        int nEC = 0;
        // This buffer starts with room for 100 vertices and grows for larger faces.
        int nECMax = 100; // initial number of vertices per face
        int[] nArrElemBuf = new int[nECMax];
        int nInd = 0;
        try
        {
            iBase = 0;
            // The first connectivity line is read before the loop; later lines are fetched
            // whenever the scan position iBase reaches the end of the current line.
            st.nextToken();
            st.nextToken();
            tok = st.sval;
            ileng = st.sval.length();
            for(nI = 0; (nI < nNValues); nI++)
            {
                if(iBase == ileng)
                {
                    iBase = 0;
                    st.nextToken();
                    st.nextToken();
                    tok = st.sval;
                    ileng = st.sval.length();
                }
                // Indices are read with the same width as the header fields, and exactly nNValues
                // of them are read whatever the line breaks.
                nInd = Integer.parseInt(tok
                    .substring(iBase, iBase + intFormat).trim());
                iBase += intFormat;
                // The face buffer doubles whenever it is full before a new index is stored, so
                // faces with more than 100 vertices fit. For example, a 150-vertex face grows the
                // buffer from 100 to 200.
                if(nEC == nArrElemBuf.length)
                {
                    int[] nArrNewBuf = new int[2 * nArrElemBuf.length];
                    System.arraycopy(nArrElemBuf, 0, nArrNewBuf, 0, nEC);
                    nArrElemBuf = nArrNewBuf;
                }
                // File indices are 1-based, so one is subtracted to get the 0-based vertex index.
                if(nInd > 0)
                {
                    nArrElemBuf[(nEC++)] = nInd - 1;
                }
                else
                {
                    // A negative index terminates the current face.
                    nArrElemBuf[(nEC++)] = (-nInd) - 1;
                    // The sign flip plus the subtraction store the face's last vertex. For
                    // example, the values 1, 2, -3 give the face {0, 1, 2}, after which the face
                    // counter advances and the buffer count restarts at 0.
                    element[(nNFace)].setSize(nEC);
                    element[(nNFace++)].copy(nArrElemBuf, nEC);
                    nEC = 0;
                }
            }
        }
        catch(NumberFormatException e)
        {
            PsDebug.warning("error at connectivity entry = " + nI + "\n"
                + "\tdump of currently scanned string: "
                + tok.substring(iBase, iBase + intFormat) + "\n"
                + "\tnumber format error in conncetivity list");
            return false;
        }
        catch(StringIndexOutOfBoundsException se)
        {
            PsDebug.warning("error at connectivity entry = " + nI + "\n"
                + "\tconn-line = " + (nI / 16) + "\n"
                + "\tdump of currently scanned string: " + tok + "\n"
                + "\tstring index out of bounds error in conncetivity list");
            return false;
        }
        PsDebug.notify("... finished");
        return true;
    }

    /**
     * Write BYU file from internal representation to specified ASCII stream.
     */
    public boolean write(Writer writer, PgJvxSrc[] geomArr)
        throws IOException
    {
        if(geomArr == null || geomArr.length == 0 || geomArr[0] == null)
        {
            PsDebug.warning("missing geometry");
            return false;
        }
        // Only the first geometry of the array is written.
        PgJvxSrc geom = geomArr[0];
        int nNVertices = geom.getNumVertices();
        int nNFaces = geom.getNumElements();
        PiVector elem[] = geom.getElements();
        // nNValues is the total of all element sizes, which is the number of connectivity entries
        // parse will expect.
        int nNValues = 0;
        for(int i = 0; i < nNFaces; i++)
            nNValues += elem[i].getSize();
        // The header declares one part and ends with a 0 field so that parse detects width 6 from
        // its final "     0". The second line puts all faces in part 1.
        writer.write(PuString.intToString(1, 6) // number of parts
            + PuString.intToString(nNVertices, 6) + PuString.intToString(
            nNFaces, 6) + PuString.intToString(nNValues, 6) + PuString
            .intToString(0, 6) + "\n" + PuString.intToString(1, 6)
            + PuString.intToString(nNFaces, 6) + "\n");
        // Write vertices.
        int count = 0;
        PdVector vertex[] = geom.getVertices();
        // At most three coordinates are written per vertex, and lower-dimensional vertices are
        // padded with zeros so each vertex still takes three fields.
        int dim = Math.min(3, geom.getDimOfVertices());
        for(int i = 0; i < nNVertices; i++)
        {
            for(int j = 0; j < dim; j++)
            {
                // Round the floating point numbers to write to 5 digits.
                writer.write(PuString.doubleToString(vertex[i].m_data[j], 5));
                // A line break follows every sixth value, which places two vertices per line as
                // parse expects.
                if(count == 5)
                {
                    count = 0;
                    writer.write("\n");
                }
                else
                {
                    count++;
                }
            }
            // Write zero data in row if dim < 3.
            for(int j = dim; j < 3; j++)
            {
                // Round the floating point numbers to write to 5 digits.
                writer.write(PuString.doubleToString(0, 5));
                if(count == 5)
                {
                    count = 0;
                    writer.write("\n");
                }
                else
                {
                    count++;
                }
            }
        }
        // A partly filled last line is closed here, so the connectivity block always starts on a
        // new line.
        if(count != 0)
            writer.write("\n");

        // Write element list with negative index at end of each element (i.e.
        // polygon).
        count = 0;
        for(int i = 0; i < nNFaces; i++)
        {
            int len = elem[i].getSize();
            for(int j = 0; j < len; j++)
            {
                // Stored 0-based indices are written 1-based, and the last index of each element
                // is negated to mark the end of the face. For example, {0, 1, 2} is written as 1,
                // 2, -3.
                int vertexInd = elem[i].m_data[j] + 1;
                if(j == elem[i].getSize() - 1)
                    writer.write(PuString.intToString(-vertexInd, 6));
                else
                    writer.write(PuString.intToString(vertexInd, 6));
                // A line break follows every sixteenth index.
                if(count == 15)
                {
                    count = 0;
                    writer.write("\n");
                }
                else
                {
                    count++;
                }
            }
        }
        if(count != 0)
            writer.write("\n");

        // True is returned once every line is written; write failures propagate as IOException.
        return true;
    }
}
