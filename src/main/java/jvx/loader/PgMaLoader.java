/*
 * Reads and writes Maya ASCII scenes for JavaView geometries. The static read opens a file and
 * hands the reader to the instance read. It then names any unnamed result after the file's base
 * name and its index. The instance read resets the geometry list, parses, and copies m_geomVec
 * into an array. When every geometry shares vertex dimension 2 or 3, it also builds a display
 * option with one camera and axes set from m_axesStyle. write emits a comment header, then for
 * each geometry a transform and mesh node carrying UVs, vertices, edges derived from elements and
 * neighbours, and faces that list edge indices.
 */
package jvx.loader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Writer;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import jv.loader.PgAbstractLoader;
import jv.loader.PgLoaderIf;
import jv.loader.PvDisplayOption;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsUtil;
import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
* Class for loading/storing Maya ASCII files.
*/
public class PgMaLoader extends PgAbstractLoader {

	protected PdVector	m_boundingBoxMin;
	protected PdVector	m_boundingBoxMax;
	/**
	 * Axes labels and style feed the display option built by read; a null style selects a default
	 * that depends on the dimension.
	 */
	protected String[]	m_axesLabels;
	protected String	m_axesStyle;
	/**
	 * Geometries collected while parsing, in order; read copies them into an array of length
	 * m_numGeoms, so the two must agree.
	 */
	protected Vector	m_geomVec;
	protected Vector	m_geomColor;
	protected Vector	m_geomStyle;
	protected Vector	m_geomTitle;
	/**
	 * read returns null when this count is zero, and write sets it to the length of the array it
	 * is given.
	 */
	protected int		m_numGeoms;
	
	/**
	* Read a file.
	*/
	public static PgJvxSrc[] read(String fileName) {
		BufferedReader in = PsUtil.open(fileName);
		// A null reader ends the read with a warning and a null result.
		if (in == null) {
			PsDebug.warning("could not open = "+fileName);
	    	return null;
		}
		PgLoaderIf loader= new PgMaLoader();
		PgJvxSrc[] geomArr=loader.read(in);
		// The reader is closed after reading, and a failure to close is ignored.
		try {
			in.close();
		} catch (IOException e) {}
		if(geomArr!=null) {
			for(int i=0; i<geomArr.length; i++) {
				// Only unnamed geometries get a name: the file's base name plus the index in
				// brackets, so the third unnamed geometry of a file with base name cube becomes
				// cube[2].
				if(geomArr[i]!=null && geomArr[i].getName()==null)
					geomArr[i].setName(PsUtil.getFileBaseName(fileName)
						+"["+i+"]");
			}
			return geomArr;
		}
		else return geomArr;
	}
	/** read a Maya File. */
	public PgJvxSrc[] read(BufferedReader in) {
		// Reset on each call so that a second read on the same loader does not carry over earlier
		// geometries or animation state.
		m_bIsAnimation	= false;
		if(in==null) {
			PsDebug.warning("missing reader");
			return null;
		}
		m_geomVec		= new Vector();
		m_numGeoms		= 0;
		boolean bCheck	= parse(in);
		if(!bCheck) {
			PsDebug.warning("error during parsing of reader");
			return null;
		}
		if(m_numGeoms == 0) {
			PsDebug.warning("missing geometries");
			return null;
		}
		// dim takes the first geometry's vertex dimension and becomes -1 once any later one
		// differs; for example, dimensions 3, 3, 2 give -1, and no display option is created.
		int		dim			= 0;
		PgJvxSrc	getFillArr[]	= new PgJvxSrc[m_numGeoms];
		int		i			= 0;
		for(Enumeration e=m_geomVec.elements(); e.hasMoreElements();) {
			getFillArr[i]	= (PgJvxSrc)e.nextElement();
			if(dim == 0)
				dim		= getFillArr[i].getDimOfVertices();
			else if(dim != getFillArr[i].getDimOfVertices())
				dim		= -1;
			// Types 30 and 33 get extra setup, vertex display and neighbour computation
			// respectively; other types are left as they are.
			switch(getFillArr[i].getType()) {
				case 30:{
					getFillArr[i].showVertices(true);
					break;
				}
				case 33:
					getFillArr[i].assureNeighbours();
					break;
			}
			i++;
		}
		
		// display options
		if(dim == 2) {
			// Planar case: one camera with projection 1 at (0,0,1), looking at the origin.
			m_displayOption	= new PvDisplayOption();
			m_displayOption.setNumCameras(1);
				m_displayOption.setCameraProjection(0, 1);
				m_displayOption.setCameraInterest(0, new PdVector(0.,0.,0.));
				m_displayOption.setCameraPosition(0, new PdVector(0.,0.,1.));
			m_displayOption.setCurrentCamera(1);
			m_displayOption.setAxesLabel(m_axesLabels);
			m_displayOption.setOption(6, true);
				m_displayOption.setOption(9, true);
			// Style names are compared ignoring case, except none, which is matched exactly to
			// switch option 5 off; unknown names give axes type -1, and box or boxed also sets
			// option 12.
			if(m_axesStyle != null) {
				m_displayOption.setOption(5, !m_axesStyle.equals("none"));
				if(m_axesStyle.equalsIgnoreCase("frame") == true)
					m_displayOption.setAxesType(6);
				else if((m_axesStyle.equalsIgnoreCase("box") == true)
				  ||(m_axesStyle.equalsIgnoreCase("boxed") == true)) {
					m_displayOption.setAxesType(6);
					m_displayOption.setOption(12, true);
				}
				else if(m_axesStyle.equalsIgnoreCase("normal") == true)
					m_displayOption.setAxesType(3);
				else
					m_displayOption.setAxesType(-1);
			} else {
				// Without a style, planar scenes show axes of type 3, while 3D scenes below hide
				// them.
				m_displayOption.setOption(5, true);
				m_displayOption.setAxesType(3);
			}
			m_displayOption.setOption(3, true);
		} else if(dim == 3) {
			m_displayOption	= new PvDisplayOption();
			m_displayOption.setNumCameras(1);
			// 3D case: camera at (1.3,-2.4,2.0) looking at (0.5,0.5,0.5), with clipping disabled
			// and field of view, roll and clip distances set to zero.
			m_displayOption.setCameraPosition(0, new PdVector(1.3,-2.4,2.0));
			m_displayOption.setCameraProjection(0, 0);
			PdVector	interest	= new PdVector(3); interest.setConstant(.5);
			m_displayOption.setCameraInterest(0, interest);
			m_displayOption.setEnabledCameraClip(0, false);
			m_displayOption.setCameraFieldOfView(0, 0.);
			m_displayOption.setCameraRoll(0, 0.);
			m_displayOption.setCurrentCamera(0);
			m_displayOption.setCameraNearClip(0, 0.);
			m_displayOption.setCameraFarClip(0, 0.);
			m_displayOption.setAxesLabel(m_axesLabels);
			m_displayOption.setOption(6, true);
			m_displayOption.setOption(9, true);
			if(m_axesStyle != null) {
				m_displayOption.setOption(5, !m_axesStyle.equals("none"));
				// In 3D, frame gives axes type 1, box or boxed gives 2, and normal gives 0.
				if(m_axesStyle.equalsIgnoreCase("frame") == true)
					m_displayOption.setAxesType(1);
				else if((m_axesStyle.equalsIgnoreCase("box") == true)
				  ||(m_axesStyle.equalsIgnoreCase("boxed") == true)) {
					m_displayOption.setAxesType(2);
					m_displayOption.setOption(12, true);
				}
				else if(m_axesStyle.equalsIgnoreCase("normal") == true)
					m_displayOption.setAxesType(0);
				else
					m_displayOption.setAxesType(-1);
			} else {
				m_displayOption.setOption(5, false);
				m_displayOption.setAxesType(-1);
			}
			m_displayOption.setOption(3, true);
		}
		// When dim is neither 2 nor 3, m_displayOption is not assigned here.
		return getFillArr;
	}
	/** Parsing is not implemented; always reports success. */
	private boolean parse(BufferedReader bufReader) {
		return true;
	}
	/** Write the geometry list into the writer.
	* @param writer	target of the Maya ASCII output
	* @param geomArr	geometries to write
	*/
	public boolean write(Writer writer, PgJvxSrc[] geomArr) throws IOException {
		// Every entry is checked before any output, so an empty array or a null geometry returns
		// false with nothing written.
		if(geomArr == null || geomArr.length == 0 || geomArr[0]==null) { 
			PsDebug.warning("missing geometry");
		    return false;
		}
		m_numGeoms	= geomArr.length;
		for(int ind = 0; ind < m_numGeoms; ind++) { 
			if(geomArr[ind] == null) {
			    PsDebug.warning("missing geometry["+ind+"]");
			    return false;
			}
		}
		PgJvxSrc	geom	= geomArr[0];
		int			ind;

		// write header
		writer.write("//Maya ASCII 4.0 scene\n");
		writer.write("//Produced with JavaView v."+PsConfig.getVersion()+"\n");
		writer.write("//JavaView is "+PsConfig.getCopyright()+", "+PsConfig.getHomepage()+"\n");
		writer.write("//by "+PsConfig.getAuthors()+"\n");
		writer.write("//   File Format           = Maya ASCII 4.0\n");
		int		numOfElements;
		int		numOfVertices;
		writer.write("//   Date                  = "+(new Date().toString())+"\n");
		// The scene title comes from the first geometry only.
		writer.write("//   Scene Title           = "+geom.getTitle()+"\n");
		writer.write("//   Number of Geometries  = "+m_numGeoms+"\n");
		// Per-geometry summary; the element count is listed only when it is nonzero.
		for(ind = 0; ind < m_numGeoms; ind++) {
			geom			= geomArr[ind];
			writer.write("//   Geometry["+String.valueOf(ind)+"]           = "+geom.getName()+"\n");
			numOfVertices	= geom.getNumVertices();
			writer.write("//   Number of Vertices    = "+numOfVertices+"\n");
			numOfElements	= geom.getNumElements();
			if(numOfElements > 0)
				writer.write("//   Number of Elements    = "+numOfElements+"\n");
		}
		writer.write("//End of Header\n");
		writer.write("requires maya \"4.0\";\n");
		
		//write body
		PdVector	vertex[];
		// Each geometry's vertices are printed with that geometry's own vertex dimension.
		int		dim;
		for(ind = 0; ind < m_numGeoms; ind++) {
			geom		= geomArr[ind];
			dim			= geom.getDimOfVertices();
			String	name	= geom.getName();
			// Each mesh is parented to a transform named after the geometry plus P, so geometry
			// torus gives transform torusP holding mesh torus.
			writer.write("createNode transform -n \""+name+"P\";\n");
			writer.write("createNode mesh -n \""+name+"\" -p \""+name+"P\";\n");
			vertex			= geom.getVertices();
			numOfVertices	= geom.getNumVertices();
			numOfElements	= geom.getNumElements();
			boolean	hasVertexTexture	= false;
			boolean	hasElementTexture	= false;
			// Element textures take precedence; vertex textures are written only when element
			// textures are not shown.
			if(geom.isShowingElementTexture() == true) {
				hasElementTexture	= true;
				PdVector	tex[][]	= geom.getElementTextures();
				writer.write("setAttr \".uvst[0].uvsn\" -type \"string\" \"map1\";\n");
				int	numOfTex	= 0;
				// The UV count is the sum of element sizes; for example, two triangles and a quad
				// give 10 UVs, indexed 0 to 9.
				for(int i = 0; i < numOfElements; i++)
					numOfTex	+= geom.getElement(i).getSize();
				writer.write("setAttr -s "+numOfTex+" \".uvst[0].uvsp[0:"+(numOfTex-1)+"]\" -type \"float2\"\n");
				for(int i = 0; i < numOfElements; i++) {
					int	elSize	= geom.getElement(i).getSize();
					for(int j = 0; j < elSize; j++) {
						// UVs start at corner j+1 and wrap by modulo, so a triangle's corners are
						// written in the order 1, 2, 0, matching the side order used for edges.
						writer.write(String.valueOf(String.valueOf(tex[i][(j+1)%elSize].m_data[0]))+" "+String.valueOf(tex[i][(j+1)%elSize].m_data[1]));
						if((i == numOfElements-1) && (j == elSize-1))
							writer.write(";\n");
						else
							writer.write("\n");
					}
				}
				writer.write("setAttr \".cuvs\" -type \"string\" \"map1\";\n");
			}
			if((hasElementTexture == false)	&& (geom.isShowingVertexTexture())) {
				hasVertexTexture	= true;
				PdVector	tex[]	= geom.getVertexTextures();
				writer.write("setAttr \".uvst[0].uvsn\" -type \"string\" \"map1\";\n");
				// One UV per vertex, in vertex order.
				writer.write("setAttr -s "+numOfVertices+" \".uvst[0].uvsp[0:"+(numOfVertices-1)+"]\" -type \"float2\"\n");
				for(int i = 0; i < numOfVertices; i++) {
					writer.write(String.valueOf(String.valueOf(tex[i].m_data[0]))+" "+String.valueOf(tex[i].m_data[1]));
					if(i != numOfVertices-1)
						writer.write("\n");
					else
						writer.write(";\n");
				}
				writer.write("setAttr \".cuvs\" -type \"string\" \"map1\";\n");
			}
			writer.write("setAttr -s "+numOfVertices+" \".vt[0:"+(numOfVertices-1)+"]\"\n");
			for(int i = 0; i < numOfVertices; i++) {
				for(int j = 0; j < dim; j++) {
					// Magnitudes below 1e-10 are written as 0.0, and each row holds exactly dim
					// coordinates.
					if(Math.abs(vertex[i].m_data[j]) < 1.E-10)	writer.write("0.0");
					else			writer.write(String.valueOf(vertex[i].m_data[j]));
					if(j != dim-1) writer.write(" ");
					else if(i != numOfVertices-1) writer.write("\n");
					else writer.write(";\n");
				}
			}
			if(numOfElements > 0) {
				PiVector	element[]		= geom.getElements();
				PiVector	neighbour[]		= geom.getNeighbours();
				// Each Maya face holds its edge count followed by one edge index per side, hence
				// element size plus one.
				PiVector	mayaElement[]	= new PiVector[numOfElements];
				Vector		edge			= new Vector();
				int			numEdges		= 0;
				for(int i = 0; i < numOfElements; i++)
					mayaElement[i]	= new PiVector(element[i].getSize()+1);
				for(int i = 0; i < numOfElements; i++) {
					PiVector		el	= element[i];
					PiVector		neigh	= neighbour[i];
					int			elSize	= el.getSize();
					PiVector		nEl;
					mayaElement[i].m_data[0]	= elSize;
					for(int j = 0; j < elSize; j++) {
						// shared edges are created only once, by the element with the lower index
						if((neigh.m_data[j] != -1) && (neigh.m_data[j] <= i))
							continue;
						// Side j runs from corner j+1 to corner j+2 and pairs with neighbour j;
						// for triangle (a,b,c), side 0 is edge b-c.
						int	v1			= el.m_data[(j+1)%elSize];
						int	v2			= el.m_data[(j+2)%elSize];
						PiVector	ed	= new PiVector(v1, v2);
						// Slot j+1 of the face receives the new edge's index.
						mayaElement[i].m_data[j+1]	= numEdges;
						mayaElement[i].m_data[j+1]	= numEdges;
						edge.addElement(ed);
						// The neighbour's matching side gets the same index, found by scanning its
						// sides in both directions; the first match ends the scan.
						if(neigh.m_data[j] != -1) {
							nEl		= element[neigh.m_data[j]];
							int nElSize	= nEl.getSize();
							for(int k = 0; k < nElSize; k++) {
								if((nEl.m_data[(k+1)%nElSize] == v1)
								&& (nEl.m_data[(k+2)%nElSize] == v2)) {
									mayaElement[neigh.m_data[j]].m_data[k+1]	= numEdges;
									break;
								} else if((nEl.m_data[(k+1)%nElSize] == v2)
								&& (nEl.m_data[(k+2)%nElSize] == v1)) {
									// reversed edge direction is encoded as -1-index
									mayaElement[neigh.m_data[j]].m_data[k+1]	= -1-numEdges;
									break;
								}
							}
						}
						numEdges++;
					}
				}
				
				// write edges and faces
				writer.write("setAttr -s "+numEdges+" \".ed[0:"+(numEdges-1)+"]\"\n");
				// Each edge is written as its vertex pair followed by 0.
				for(int i = 0; i < numEdges; i++) {
					writer.write(((PiVector)edge.elementAt(i)).m_data[0]+" "
						+((PiVector)edge.elementAt(i)).m_data[1]+" 0");
					if(i != numEdges-1) writer.write("\n");
					else writer.write(";\n");
				}
				// texInd counts the UVs used by earlier faces, so each face's indices continue
				// from the last; after a triangle, the next face starts at 3.
				int texInd=0;
				writer.write("setAttr -s "+numOfElements+" \".fc[0:"+(numOfElements-1)+"]\" -type \"polyFaces\"\n");
				for(int i = 0; i < numOfElements; i++) {
					PiVector	el			= mayaElement[i];
					int	elSize			= el.getSize();
					writer.write("f");
					for(int j = 0; j < elSize; j++) {
						writer.write(" "+el.m_data[j]);
					}
					if(hasElementTexture) {
						// el includes the leading count, so elSize-1 is the number of corners and
						// one UV index is written per corner.
						writer.write("\nmu 0 "+(elSize-1));
						for(int j = 0; j < elSize-1; j++)
							writer.write(" "+(texInd+j));
						texInd+=elSize-1;
					} else if(hasVertexTexture) {
						writer.write("\nmu 0 "+(elSize-1));
						// Vertex-texture faces reuse the element's vertex indices, rotated to
						// start at corner 1 like the sides.
						for(int j = 0; j < elSize-1; j++)
							writer.write(" "+element[i].m_data[(j+1)%(elSize-1)]);
					}
					if(i != numOfElements-1)
						writer.write("\n");
					else
						writer.write(";\n");
				}
			}
			// Textured meshes get a file node holding the image name, wired to the lambert1 color,
			// with the mesh added to the initial shading group.
			if((hasVertexTexture == true)	|| (hasElementTexture == true)) {
				writer.write("createNode file -n \"tex\";\n");
				writer.write("setAttr \".ftn\" -type \"string\" \""+geom.getTextureImageName()+"\";\n");
				writer.write("createNode place2dTexture -n \"place2dTexture1\";\n");
				writer.write("connectAttr \"tex.oc\" \":lambert1.c\";\n");
				writer.write("connectAttr \""+name+".iog\" \":initialShadingGroup.dsm\" -na;\n");
			}
		}
		// true is reached only after every geometry has been written.
		return true;
	}
}
