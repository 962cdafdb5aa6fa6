package dev.loader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Writer;
import java.util.Hashtable;
import java.util.Vector;

import jv.loader.PgAbstractLoader;
import jv.number.PuDouble;
import jv.number.PuString;
import jv.object.PsDebug;
import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * PgNasLoader: input and output of Nas (Nastran) files.
 */
public class PgNasLoader extends PgAbstractLoader  {
	public static final int[] color={
		3,4,5,6,7,8,17,21,25,29,33,37,41,45,49,53,57,61
	};
	public PgNasLoader() {;}
	protected boolean parse(BufferedReader bufReader, PgJvxSrc geom) {
		String act=null;
		String[] actLine;
		String[] actLine2;
		int vertexIndexCounter=0;
		PiVector tmpElement;
		Vector faces = new Vector();
		PdVector p; 
		int maxVertexId=Integer.MIN_VALUE;
		int minVertexId=Integer.MAX_VALUE;
		Vector vertexToIndex = new Vector();
		
		try {
			for(act=bufReader.readLine();act!=null; act=bufReader.readLine()) {
				if (act.startsWith("GRID")) {
					if (act.startsWith("GRID*")) {
						actLine= PuString.splitString(act,' ');
						int vertexIndex=Integer.parseInt(actLine[1]);
						if(vertexIndex>maxVertexId) maxVertexId=vertexIndex;
						if(vertexIndex<minVertexId) minVertexId=vertexIndex;
						vertexToIndex.addElement(new Integer(vertexIndex));
						if(geom.getNumVertices() <= vertexIndexCounter) 
							geom.setNumVertices(geom.getNumVertices() + 100);
						p = new PdVector(3);
						// x and y are fields 4 and 5 of 16 characters, after the field of the coordinate system
						p.m_data[0] = PuDouble.parseDouble(act.substring(40, 56).trim());
						p.m_data[1] = PuDouble.parseDouble(act.substring(56, Math.min(72, act.length())).trim());
						// z coordinate is on the continuation line
						act=bufReader.readLine();
						if (act == null) {
							PsDebug.warning("ParsingError");
							return false;
						}
						actLine2=PuString.splitString(act,' ');
						p.m_data[2] = PuDouble.parseDouble(actLine2[1]);
						geom.setVertex(vertexIndexCounter++,p);
						continue;
					} else {
						int tmpIndex=0;
						int idIndexStart=0;
						int idIndexStop=0;
						int coordIndex=0;
						for(;act.charAt(tmpIndex)!=' ';tmpIndex++);
						for(;act.charAt(tmpIndex)==' ';tmpIndex++);
						idIndexStart=tmpIndex;
						for(;act.charAt(tmpIndex)!=' ';tmpIndex++);
						idIndexStop=tmpIndex;
						int vertexIndex=Integer.parseInt(act.substring(idIndexStart,idIndexStop));
						if(vertexIndex>maxVertexId) maxVertexId=vertexIndex;
						if(vertexIndex<minVertexId) minVertexId=vertexIndex;
						// coordinates are fields 4 to 6, after the field of the coordinate system
						coordIndex=24;
						vertexToIndex.addElement(new Integer(vertexIndex));
						if(geom.getNumVertices() <= vertexIndexCounter) 
							geom.setNumVertices(geom.getNumVertices() + 100);
						p = new PdVector(3);
						p.m_data[0] = PuDouble.parseDouble(act.substring(coordIndex, coordIndex+8).trim());
						p.m_data[1] = PuDouble.parseDouble(act.substring(coordIndex+8, coordIndex+16).trim());
						int maxPos = coordIndex+24;
						if(maxPos > act.length())
							maxPos = act.length();
						p.m_data[2] = PuDouble.parseDouble(act.substring(coordIndex+16,maxPos).trim());
						geom.setVertex(vertexIndexCounter++,p);
					}
				} //GRID
				if(act.startsWith("CQUAD4") || act.startsWith("CTETRA")) {
					actLine= PuString.splitString(act,' ');
					tmpElement = new PiVector(Integer.parseInt(actLine[3]),
											  Integer.parseInt(actLine[4]),
											  Integer.parseInt(actLine[5]),
											  Integer.parseInt(actLine[6]));
					faces.addElement(tmpElement);
				}
				if(act.startsWith("CTRIA3")) {
					actLine= PuString.splitString(act,' ');
					tmpElement = new PiVector(Integer.parseInt(actLine[3]),
											  Integer.parseInt(actLine[4]),
											  Integer.parseInt(actLine[5]));
					faces.addElement(tmpElement);
				}

			} /* read all lines */
			Hashtable indexOfVertex=new Hashtable();
			for(int j=0;j<vertexToIndex.size();j++) {
				indexOfVertex.put(vertexToIndex.elementAt(j), new Integer(j));
			}
			geom.setNumVertices(vertexIndexCounter);
			geom.setNumElements(faces.size());
			PiVector[] elements = geom.getElements();
			for(int i=0; i<faces.size(); i++) {
				elements[i]=(PiVector)faces.elementAt(i);
				for(int l=0; l<elements[i].getSize(); l++) {
					Integer index=(Integer)indexOfVertex.get(new Integer(elements[i].m_data[l]));
					elements[i].m_data[l]=(index == null) ? -100 : index.intValue();
				}
			}
			
			
		}
		catch (IOException e) {
			PsDebug.warning("ParsingError");
			return false;
		}
		return true;
	}
	/** 
	 * Write the geometry to an output writer.
	 */
	public boolean write(Writer writer, PgJvxSrc[] geomArr) throws IOException {
		if(geomArr == null || geomArr.length == 0 || geomArr[0]== null) {
			PsDebug.warning("missing geometry");
			return false;
		}
		int i, j;
		String s0;
		String s1;
		String s2;
		PgJvxSrc geom;
		int countVertex = 0;
		int countElement = 0;
		int startVertexIndex;
		for(i = 0; i < geomArr.length; i++) { //for every geometry
			geom = geomArr[i];
			int numOfVertices = geom.getNumVertices();
			int numOfElements = geom.getNumElements();
			startVertexIndex = countVertex+1;
			PdVector[] vertex = geom.getVertices();
			for(j = 0; j < numOfVertices; j++) {
				if(PuString.toString(vertex[j].m_data[0]).startsWith("nan"))
					s0 = this.padRight("0.0", 8, '0').substring(0,8);
				else
					s0 = this.toField(vertex[j].m_data[0]);
				if(PuString.toString(vertex[j].m_data[1]).startsWith("nan"))
					s1 = this.padRight("0.0", 8, '0').substring(0,8);
				else
					s1 = this.toField(vertex[j].m_data[1]);
				if(PuString.toString(vertex[j].m_data[2]).startsWith("nan"))
					s2 = this.padRight("0.0", 8, '0').substring(0,8);
				else
					s2 = this.toField(vertex[j].m_data[2]);
				
					writer.write(new StringBuilder()
						.append("GRID")
						.append(this.padLeft(Integer.toString(++countVertex), 12, ' '))
						.append("        ")
						.append(s0)
						.append(s1)
						.append(s2)
						.append("\r\n")
						.toString());
			}
			for(j = 0; j < numOfElements; j++) { //Elemente sind vorhanden
				if(geom.getElement(j).getSize() == 3) {
					writer.write(new StringBuilder()
						.append("CTRIA3")
						.append(this.padLeft(Integer.toString(++countElement), 10, ' '))
						.append(this.padLeft(Integer.toString(i+1), 8, ' '))
						.append(this.padLeft(Integer.toString(geom.getElement(j).getEntry(0)+startVertexIndex), 8, ' '))
						.append(this.padLeft(Integer.toString(geom.getElement(j).getEntry(1)+startVertexIndex), 8, ' '))
						.append(this.padLeft(Integer.toString(geom.getElement(j).getEntry(2)+startVertexIndex), 8, ' '))
						.append("\r\n")
						.toString());
				}	
				else if(geom.getElement(j).getSize() == 4) {
					writer.write(new StringBuilder()
						.append("CQUAD4")
						.append(this.padLeft(Integer.toString(++countElement), 10, ' '))
						.append(this.padLeft(Integer.toString(i+1), 8, ' '))
						.append(this.padLeft(Integer.toString(geom.getElement(j).getEntry(0)+startVertexIndex), 8, ' '))
						.append(this.padLeft(Integer.toString(geom.getElement(j).getEntry(1)+startVertexIndex), 8, ' '))
						.append(this.padLeft(Integer.toString(geom.getElement(j).getEntry(2)+startVertexIndex), 8, ' '))
						.append(this.padLeft(Integer.toString(geom.getElement(j).getEntry(3)+startVertexIndex), 8, ' '))
						.append("\r\n")
						.toString());
				}
			}//for every Element
		}//for every geometry
		return true;
	}
	/** 
	 * Read geometry from an input reader.
	 */
	public PgJvxSrc[] read(BufferedReader in) {
		if (in == null) {
			PsDebug.warning("missing reader");
			return null;
		}
		PgJvxSrc geom = new PgJvxSrc();	
		if(!parse(in, geom)) {							   
			PsDebug.warning("error during parsing of reader");
			return null;
		}
		geom.setType(33);
		m_geomArr=new PgJvxSrc[1];
		m_geomArr[0]=geom;
		return getGeometries();
	}
	/**
	 * pads stringS from the Left, so that a string starts with i pads char ch
	 * @param s string, which i want to pad
	 * @param n final length of the string
	 * @param c char which i want to use for padding.
	 * @return the padded String
	 */
	public String padLeft(String s, int n, char c)
     {
     StringBuffer buf = new StringBuffer();
     int strLength = s.length();
     for (int i=strLength;i<n;i++)
       buf.append(c);
     buf.append(s);
     return buf.toString();
     }
	/**
	 * pads stringS from the right, so that a string ends with i pads char ch
	 * @param s string, which i want to pad
	 * @param n final length of the string
	 * @param c char which i want to use for padding.
	 * @return the padded String
	 */
	public String padRight(String s, int n, char c)
     {
     StringBuffer buf = new StringBuffer();
     int strLength = s.length();
	 buf.append(s);
     for (int i=strLength;i<n;i++)
       buf.append(c);
     return buf.toString();
     }
	/**
	 * Turns a coordinate into a field of 8 characters. A value whose decimal form has an exponent
	 * or more than 8 characters before the point is written as shortened mantissa and exponent.
	 * @param d coordinate
	 * @return the field
	 */
	private String toField(double d) {
		String s = PuString.toString(d);
		if (s.indexOf('E') == -1 && s.indexOf('.') <= 8)
			return this.padRight(s, 8, '0').substring(0,8);
		s = Double.toString(d);
		String exp = s.substring(s.indexOf('E'));
		return this.padRight(s.substring(0, s.indexOf('E')), 8-exp.length(), '0').substring(0, 8-exp.length())+exp;
	}
	
}
