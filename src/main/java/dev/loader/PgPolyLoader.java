/*
 * Reads and writes plain-text files that hold a vertex list: an optional '#' header, one line with
 * the vertex count, then one line of coordinates per vertex. read builds a new geometry, fills it
 * through parse, and marks it to show vertices and polygons. write emits only the first geometry's
 * vertices, with a header that parse skips as comments. writePgPolygonSetAsMultipleFiles splits a
 * polygon set into one such file per polygon by reusing write.
 */
package dev.loader;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.Writer;
import java.text.NumberFormat;
import java.util.Date;

import jv.geom.PgPolygon;
import jv.geom.PgPolygonSet;
import jv.loader.PgAbstractLoader;
import jv.number.PuDouble;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * PgPolyLoader: input and output of Poly files, which are containing polygon sets (Tebis native)
 */
public class PgPolyLoader extends PgAbstractLoader {
  /** public constructor */
  public PgPolyLoader() {;
  }
  /** parse the file from an inputbuffer and store it in the given geom; returns whether parsing succeeded.
   */
  protected boolean parse(BufferedReader bufReader, PgJvxSrc geom) {
		// Digits, signs and '.' are first made ordinary to switch off numeric parsing, then made
		// word characters, so every number arrives as a word token in sval and is converted by
		// hand.
		StreamTokenizer st=new StreamTokenizer(bufReader);
		st.ordinaryChars('/','/');
        st.ordinaryChars('_','_');
        st.eolIsSignificant(true);
		st.ordinaryChar('-');
		st.ordinaryChar('+');
		st.ordinaryChar('.');
		st.ordinaryChars('0','0');
  		st.ordinaryChars('1','9');
		st.wordChars('^','^');
		st.wordChars('&','&');
		st.wordChars('$','$');
		st.wordChars('(','(');
		st.wordChars(')',')');
		st.wordChars('~','~');
		st.wordChars('@','@');
		st.wordChars('-','-');
		st.wordChars('+','+');
		st.wordChars('*','*');
		st.wordChars('0','0');
		st.wordChars('1','9');
		st.wordChars('.','.');
		st.wordChars(',',',');
		st.wordChars(';',';');
		st.wordChars('_','_');
		st.wordChars(':',':');
		st.wordChars('_','_');
		st.commentChar('#');
		try {
			do {
				// Skips blank lines before the count; the header is already dropped by the '#'
				// comment character.
				st.nextToken();
			} while(st.ttype==StreamTokenizer.TT_EOL);
			//read number of vertices
			int nov=Integer.parseInt(st.sval);
			// Consumes the end of line after the count, so the first vertex loop starts on the
			// coordinate line.
			st.nextToken();//ignore eol
			
			PdVector[] vertex=new PdVector[nov];
			// The first vertex starts with dimension 0; after it is read, its size becomes dim, so
			// every later vector is created with that size.
			int dim=0;
			for(int i=0;i<nov;i++) {
				//constuct vertex field and read the verts
				vertex[i]=new PdVector(dim);
				int j=0;
				do{
					st.nextToken();
					// Each token up to end of line or end of file becomes one coordinate; the
					// terminating token only advances j.
					if(st.ttype!=StreamTokenizer.TT_EOL&&st.ttype!=StreamTokenizer.TT_EOF){
						double val=PuDouble.parseDouble(st.sval);
						vertex[i].setEntry(j,val);
					}
					j++;
				}
				while(st.ttype!=StreamTokenizer.TT_EOL&&st.ttype!=StreamTokenizer.TT_EOF);
				if(i==0) dim=vertex[i].getSize();
			}
			// With a count of 0 the geometry is left untouched and parsing still succeeds.
			if(nov>0){
				geom.setDimOfVertices(vertex[0].getSize());
				geom.setNumVertices(nov);
				geom.setVertices(vertex);
			}
				
		} //have read the vertex coords
		catch
		(IOException e) {
			PsDebug.warning("Exception thrown = "+e.toString()+"\n\tparsing broke abnormally in line="+st.lineno()+",\n\treading st.sval="+st.sval+",\n\tst.ttype="+st.ttype);
			return false;
		}
		return true;
	}
  /**
    * Write the geometry to an output writer.
    */
	public boolean write(Writer writer, PgJvxSrc[] geomArr) throws IOException {
		PgJvxSrc geom;
		if(geomArr == null || geomArr.length == 0 || geomArr[0] == null) {
			PsDebug.warning("missing geometry");
			return false;
		}
		int i;
		geom=geomArr[0];// we write only the first geometry
		// Every header line begins with '#', so parse treats the whole header as comments.
		writer.write("# Produced with JavaView v." + PsConfig.getVersion() + "\n");
		writer.write("# JavaView is " + PsConfig.getCopyright() + ", " + PsConfig.getHomepage() + "\n");
		writer.write("# by " + PsConfig.getAuthors() + "\n");
		writer.write("#     File Format = Poly (Tebis internal)\n");
		writer.write("#     Geometry    = " + geom.getName() + "\n");
		
		writer.write("#     Date        = " + new Date().toString() + "\n#\n");
		//analyze the geometry
		int numOfVertices = geom.getNumVertices();
		writer.write("#     Number of Vertices    = " + numOfVertices + "\n");
		writer.write("#\n# End of Header\n");
		//write the vertices
		PdVector[] vertex = geom.getVertices();
		// The count line comes right after the header, which is the order parse expects.
		writer.write(String.valueOf(numOfVertices)+"\n");
		for(i=0; i<numOfVertices; i++) {
				writer.write(PuString.toString(vertex[i].m_data)+"\n");
		}
		return true;
	}
  /**
    * Read geometry from an input reader.
    */
	public PgJvxSrc[] read(BufferedReader in) {
				if (in==null) {
			PsDebug.warning("missing reader");
			return null;
		}
		PgJvxSrc geom=new PgJvxSrc();	
	
		if(!parse(in, geom)) {							   
			PsDebug.warning("error during parsing of reader");
			return null;
		}
		geom.setType(31);
		geom.showVertices(true);
		geom.setGlobalVertexSize(1);
		geom.showPolygons(true);
		m_geomArr=new PgJvxSrc[1];
		m_geomArr[0]=geom;
		return m_geomArr;
	}

	public static boolean writePgPolygonSetAsMultipleFiles(PgPolygonSet polyset, String baseFileName) {
		int np = polyset.getNumPolygons();

		// figure out index length
		int tmp = np;
		int ndigits = 0;
		// Counts decimal digits of np; for np=120 the loop runs three times, giving ndigits=3, so
		// indices print as 000 to 119.
		while(tmp>0) {tmp /= 10;  ++ndigits;}
		PgPolyLoader loader = new PgPolyLoader();
		NumberFormat format = NumberFormat.getInstance();
		format.setMinimumIntegerDigits(ndigits);
		format.setGroupingUsed(false);

		int i,j,polysize;
		FileWriter writer;
		String filename;
		int dim = polyset.getDimOfVertices();
		// One polygon is reused for every output file and resized to each polygon's vertex count
		// before its coordinates are copied in.
		PgPolygon poly = new PgPolygon(dim);
		PdVector[] polyvert, vert = polyset.getVertices();
		PiVector ipoly;
		PgJvxSrc[] jvx = new PgJvxSrc[1];
		for(i=0; i<np; i++) {
			ipoly = polyset.getPolygon(i);
			polysize = ipoly.getSize();
			poly.setNumVertices(polysize);
			polyvert = poly.getVertices();
			for(j=0; j<polysize; j++) {
				polyvert[j].copyArray(vert[ipoly.m_data[j]]);
			}
			poly.setClosed(polyset.isClosed(i));
			jvx[0] = poly.getJvx();
			// For base "out" and i=7 with ndigits=3, the name is "out007.poly".
			filename = baseFileName+format.format(i)+".poly";
			try {
				writer = new FileWriter(filename);
				try {
					loader.write(writer, jvx);
				} finally {
					writer.close();
				}
			} catch (IOException e) {
				PsDebug.warning("could not write to file "+filename);
				// Stops at the first file that fails; files already written stay on disk.
				return false;
			}
		}
		return true;
	}
}
