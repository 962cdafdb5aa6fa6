/*
 * Exports polygon geometry as fixed-width VDA-FS text; reading is a stub that returns null.
 * write() emits a fixed header, then one CURVE entity for each polygon geometry (type 31) and for
 * each polygon of a polygon set (type 32), skipping other types, and ends with the set closing and
 * a GROUP listing every curve name. Every line passes through writeLine, which pads to 72 columns,
 * appends an 8-digit running line number and stores the first IOException instead of throwing it.
 * write() therefore resets that shared state at the start and rethrows the stored error at the
 * end.
 */
package dev.loader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Writer;
import java.util.Date;

import jv.loader.PgAbstractLoader;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * This class provides export-routines for files 
 * of the VDA-FS format; reading is not implemented.
 */

public class PgVdaLoader extends PgAbstractLoader {
	/**
	 * Constructor.
	 */
	public PgVdaLoader()	{	}

	/**
	 * Not implemented, always returns null.
	 */
	public PgJvxSrc[] read(BufferedReader in) {
		PsDebug.warning("Read method of PgVdaLoader is not implemented yet.");
		return null;
	}

	/**
	 * Write the polygons and polygon sets of the passed geometries to the writer.
	 */
	public boolean write(Writer writer, PgJvxSrc[] geomArr) throws IOException {
		// Check existence of geometry, do nothing if none exists.
		if (geomArr == null || geomArr.length==0 || geomArr[0]==null) {
			PsDebug.warning("missing geometry");
			return false;
		}
		// Reset the per-export state so numbering restarts at 00000001 and an error from an
		// earlier export is not rethrown.
		m_lineNumber= 1;
		m_writeError= null;

		int numPolygons = 0;
		writeLine(writer, "VDAFILE = HEADER / 20");
		writeLine(writer, "************************************************************************");
		writeLine(writer, "VDAFS VERSION      : 2.0");
		writeLine(writer, "----------------------------ANGABEN UEBER DEN ABSENDER------------------");
		writeLine(writer, "SENDEFIRMA         :");
		writeLine(writer, "ANSPRECHPARTNER    :");
		writeLine(writer, "TELEFON            :");
		writeLine(writer, "ADRESSE            :");
		writeLine(writer, "ERZEUGENDES SYSTEM : JavaView "+PsConfig.getVersion());
		java.util.Date date = new java.util.Date();
		writeLine(writer, "ERZEUGUNGSDATUM    : "+date.toString());
		writeLine(writer, "SENDE-FILENAME     :");
		writeLine(writer, "----------------------------ANGABEN UEBER DAS TEIL----------------------");
		writeLine(writer, "PROJEKT            : ");
		writeLine(writer, "PROJEKTKENNUNG     :");
		writeLine(writer, "VARIANTE           :");
		writeLine(writer, "VERTRAULICHKEIT    :");
		writeLine(writer, "GUELTIGKEITSDATUM  :");
		writeLine(writer, "----------------------------ANGABEN UEBER/FUER DEN EMPFAENGER-----------");
		writeLine(writer, "EMPFAENGERFIRMA    :");
		writeLine(writer, "EMPFAENGERNAME/ABT :");
		writeLine(writer, "************************************************************************");
		writeLine(writer, "GENERAL = BEGINSET");
		// Passed as the precision argument of PuString.doubleToString for every written coordinate
		// and direction value.
		int mantissa = 15;
		for(int i= 0; i < geomArr.length; i++){
			// only polygon sets (32) and polygons (31) are written
			if(geomArr[i].getType() != 32 &&
				geomArr[i].getType() != 31) continue;
			if (geomArr[i].getType() == 32){
				PgJvxSrc polySet = geomArr[i];
				int nop = polySet.getNumPolygons();
				for(int j= 0; j < nop; j++){
					PiVector poly = polySet.getPolygon(j);
					int nov = poly.getSize();
					// The name is the zero-padded counter with a leading C: counter 12 gives
					// "0000012" and then "C0000012". numPolygons runs across all geometries, so
					// the names stay distinct and match the group list written after ENDSET.
					String polyName= Integer.toString(numPolygons);
					while (polyName.length()<7)
						polyName= "0"+ polyName;
					polyName= "C"+polyName;
					writeLine(writer, polyName+" = CURVE / "+ (nov-1)+",");
					String line="";
					int cnt=0;
					// Writes the parameters 0.0 to nov-1 at eight per line, each right-aligned in
					// 9 characters: cnt 3 gives "3.0, " padded to "    3.0, ". Eight fields fill
					// exactly the 72 columns.
					while (cnt<nov){	// write nov vertices
						line="";
						for (int k=0; k<8 && cnt!=nov; k++, cnt++){
							String pStr= Integer.toString(cnt);
							pStr+= ".0, ";
							while (pStr.length()<9)
								pStr= " "+pStr;
							line+=pStr;
						}
						writeLine(writer, line);
					}
					// write lines of vector information
					for (int k=0; k<nov-1; k++){
						line="2, ";
						PdVector vertex= polySet.getVertex(poly.m_data[k]);
						PdVector direction= PdVector.subNew(polySet.getVertex(poly.m_data[k+1]), vertex);
						for (int m=0; m<3; m++){
							line+= jv.number.PuString.doubleToString(vertex.m_data[m], mantissa)+", ";
							line+= jv.number.PuString.doubleToString(direction.m_data[m], mantissa);
							if (k!=nov-2 || m!=2)
								line+= ", ";
							writeLine(writer, line);
							line = "   ";
						}
					}
					numPolygons++;
				}
			} else {
				// A plain polygon uses its vertices in stored order, whereas a polygon set goes
				// through each polygon's index vector.
				PgJvxSrc polygon = geomArr[i];
				int nov = polygon.getNumVertices();
				String polyName= Integer.toString(numPolygons);	// start with zero
				while (polyName.length()<7)
					polyName= "0"+ polyName;
				polyName= "C"+polyName;
				writeLine(writer, polyName+" = CURVE / "+ (nov-1)+",");
				String line="";
				int cnt=0;
				while (cnt<nov){	// write nov vertices
					line="";
					for (int k=0; k<8 && cnt!=nov; k++, cnt++){
						String pStr= Integer.toString(cnt);
						pStr+= ".0, ";
						while (pStr.length()<9)
							pStr= " "+pStr;
						line+=pStr;
					}
					writeLine(writer, line);
				}
				// write lines of vector information
				for (int k=0; k<nov-1; k++){
					line="2, ";
					PdVector vertex= polygon.getVertex(k);
					PdVector direction= PdVector.subNew(polygon.getVertex(k+1), vertex);
					for (int m=0; m<3; m++){
						line+= jv.number.PuString.doubleToString(vertex.m_data[m], mantissa)+", ";
						line+= jv.number.PuString.doubleToString(direction.m_data[m], mantissa);
						if (k!=nov-2 || m!=2)
							line+= ", ";
						writeLine(writer, line);
						line = "   ";
					}
				}
				numPolygons++;
			}
		}
		writeLine(writer, "GENERAL = ENDSET");
		// The group lists every curve name, with a comma after all but the last.
		writeLine(writer, "GENERAL = GROUP / "+numPolygons+",");
		// write names of polygons
		for (int i=0; i<numPolygons; i++){
			String polyName= Integer.toString(i);
			while (polyName.length()<7)
				polyName= "0"+polyName;
			if (i<numPolygons-1)
				polyName+= ",";
			writeLine(writer, "C"+polyName);
		}
		writeLine(writer, "VDAFILE = END");
		// Every line has been attempted by now; only the first failure is reported and later ones
		// are dropped.
		if (m_writeError != null)
			throw m_writeError;
		
		return true;
	}

	/**
	 * Line counter shared by all writeLine calls of one export.
	 */
	private int m_lineNumber= 1;
	private IOException m_writeError= null;
	// Pads the line to 72 characters and appends an 8-digit line number.
	private void writeLine(Writer writer, String line) {
		// Longer lines are only warned about and written unclipped, which pushes the line number
		// past column 72.
		if (line.length()>72)
			PsDebug.warning("Line exceeds the maximum line length.");
		while (line.length()<72)
			line= line+" ";
		String lnStr= Integer.toString(m_lineNumber);
		while (lnStr.length()<8)
			lnStr= "0"+lnStr;
		m_lineNumber++;
		// The first write error is kept and thrown by write() once the export ends.
		try {
			writer.write(line+lnStr+"\n");
		} catch (IOException e){
			if (m_writeError == null)
				m_writeError= e;
		}
	}
}
