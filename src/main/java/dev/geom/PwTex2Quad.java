/*
 * Converts a triangle mesh whose per-element texture coordinates lay out a grid into a mesh of
 * quadrilaterals whose vertices sit at grid-line crossings, plus helpers that attach per-element
 * direction vector fields to a mesh. tex2Quad quantizes the float texture coordinates to integers,
 * aligns them across neighbouring elements and checks edge compatibility; quantizedTex2Quad takes
 * integers directly. Both end in ints2Quad, which creates vertices on original vertices, on edge
 * crossings and inside triangles, links them through MeshInfo neighbour slots, traces faces and
 * collapses degenerate pieces. The static m_hierarchyMode is read throughout, and the index of an
 * entry in newVertexTexVector equals the index of its vertex in the new geometry.
 */
package dev.geom;

import java.awt.Color;
import java.util.Vector;

import jv.geom.PgEdgeStar;
import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;
import jv.vecmath.PuVectorGeom;

import jvx.geom.PgVertexStar;
import jvx.project.PjWorkshop;

/**
 * Conversion of a texture mapping into an element mapping.
 */
public class PwTex2Quad extends PjWorkshop {
	
    // --------------------------------------------------------------------------------------------
    // Fields
    // --------------------------------------------------------------------------------------------
    private static final int m_quantizationBits = 10;
    
    /**
     * Selects how ints2Quad refines the grid: POWER_OF_TWO shifts every integer coordinate left by
     * numRefineLevels, FLAT multiplies it by numRefineLevels.
     */
    public static final int HIERARCHY_POWER_OF_TWO=0;
    public static final int HIERARCHY_FLAT=1;
    /**
     * Global, mutable mode shared by every conversion; ints2Quad reads it when scaling, when
     * undoing the scaling and in the level helpers, so it must not change while a conversion runs.
     */
    public static int m_hierarchyMode=HIERARCHY_POWER_OF_TWO;

    // --------------------------------------------------------------------------------------------
    // Constructors
    // --------------------------------------------------------------------------------------------

    /**
     * Constructor for PwTex2Quad.
     */
    public PwTex2Quad() {
        // The title comes from the configuration message lookup with the given number, falling
        // back to the literal text.
        super( PsConfig.getMessage( true, 51000, "Texture to Quadrangulation") );
        // init runs here only when the runtime class is exactly PwTex2Quad; a subclass instance
        // skips it in this constructor.
        if( getClass() == PwTex2Quad.class ) {
            init();
        }
    }

    
    // tex2Quad: Converts triangulated geometry geom with element textures on multiple levels numRefineLevels into a quadrangulation.
    // It uses the texture coordinates in float format.
    // geom: Input geometry with element textures on every element. These element textures contain integer information in float format.
    // numRefineLevels: Number of refinement levels.
    //
    public static PgElementSet tex2Quad(PgElementSet geom, int numRefineLevels) {
    	// Passes a null level vector, so ints2Quad computes no hierarchy levels.
    	return tex2Quad( geom, numRefineLevels, null);
    }

    /**
     * Returns null after a warning when elements are not triangles, when element textures are
     * missing, or when adjacent texture edges differ in length; otherwise the quad mesh. The
     * input's element tag 1 is rewritten by checkIntTexture on the way.
     */
    public static PgElementSet tex2Quad(PgElementSet geom, int numRefineLevels, PiVector levels) {
        // Input checks
        if(geom.getDimOfElements()!=3) {
            PsDebug.warning("Geometry is not triangulated.");
            return null;
        }
        int noe=geom.getNumElements();
        if(!geom.hasElementTextures()) {
            PsDebug.warning("Geometry does not have element texture.");
            return null;
        }
        // With 10 bits this is 1024, so one texture unit spans 1024 integer steps and grid lines
        // fall on multiples of 1024.
        int quantization= 1<<m_quantizationBits;

        // Quantize texture coordinates
        PiVector[][] intTex = quantizeElementTexture( geom, quantization);

        // Determine range of texture coordinates.
        int maxIntCoord = 0;
        // Scans both texture coordinates of the three corners of each element for the largest
        // value; quantized values start at zero, so no minimum is needed.
        for(int i = 0; i < noe; i++) {
            for (int j = 0; j < 3; j++) {
                for(int k = 0; k < 2; k++) {
                    if(intTex[i][j].m_data[k]>maxIntCoord) {
                        maxIntCoord=intTex[i][j].m_data[k];
                    }
                }
            }
        }

        // Rounds up to the next multiple of quantization, then adds one more unit: 2500 becomes
        // 3072 and then 4096. checkIntTexture uses this value as the pivot when it rotates
        // coordinates by quarter turns, keeping rotated values positive and aligned to the grid.
        if(maxIntCoord%quantization!=0) {
            maxIntCoord+=quantization-maxIntCoord%quantization;
        }
        // The extra unit makes maxIntCoord strictly larger than every coordinate, so maxIntCoord
        // minus a coordinate is at least quantization.
        maxIntCoord+=quantization;

        // Check texture information
        checkIntTexture( geom, intTex, quantization, maxIntCoord);
        // Runs after checkIntTexture has snapped and aligned intTex in place, so edge lengths are
        // compared on the corrected values.
        if (!compareTextureEdges( geom, intTex)) {
            PsDebug.warning("Textures do not fit together good enough at edges.");
            return null;
        }

        // intTex is a fresh array from quantizeElementTexture, so the scaling ints2Quad applies to
        // it does not reach caller data.
        return ints2Quad( geom, quantization, intTex, numRefineLevels, levels);
    }

    public static PgElementSet quantizedTex2Quad( PgElementSet geom, PiVector[][] quantizedTexture, int quantization, int numRefineLevels) {
    	// Same as the five-argument form without collecting hierarchy levels.
    	return quantizedTex2Quad( geom, quantizedTexture, quantization, numRefineLevels, null);
    }

    
    // quantizedTex2Quad: Converts triangulated geometry geom with quantized element textures on multiple levels numRefineLevels into a quadrangulation.
    // It uses the texture coordinates in quantized integer format.
    // geom: Input geometry.
    // quantizedTexture: Quantized element texture. For every element, the coordinates of the 3 vertices are given as PiVector objects.
    // quantization: For b bits quantization, one should set quantization=1<<b.
    // numRefineLevels: Number of refinement levels.
    //
    public static PgElementSet quantizedTex2Quad( PgElementSet geom, PiVector[][] quantizedTexture, int quantization, int numRefineLevels, PiVector levels) {
        // Input checks
        if(geom.getDimOfElements()!=3) {
            PsDebug.warning("Geometry is not triangulated.");
            return null;
        }
        int noe=geom.getNumElements();
        // One row of three texture vectors is needed per element; a missing array or a length
        // mismatch returns null.
        if(quantizedTexture==null || quantizedTexture.length!=noe) {
            PsDebug.warning("Quantized texture does not exist or has wrong length.");
            return null;
        }

        // The caller's quantized texture is shifted in place and is not shifted back; the shift is
        // a multiple of quantization<<numRefineLevels, so the position of each coordinate relative
        // to the grid is kept.
        assurePositiveTexs( geom, quantizedTexture, quantization<<numRefineLevels);
        // Unlike tex2Quad, this path skips checkIntTexture and compareTextureEdges, so the
        // caller's integers must already agree across shared edges.
        return ints2Quad( geom, quantization, quantizedTexture, numRefineLevels, levels);
    }

    
    // assurePositiveTexs: Moves the texture coordinates to lie in the positive quadrant.
    // The texture coordinates can afterwards be scaled by a power of two.
    // geom: Element geometry.
    // texture: Texture coordinates.
    // quantization: At which grid is the texture coordinate information given exactly.
    // 
    private static void assurePositiveTexs( PgElementSet geom, PiVector[][] texture, int quantization) {
    	// Reads only the first two entries of each of the three corner vectors; the same shift is
    	// added to every corner, so all differences between coordinates stay unchanged.
    	int numElements = geom.getNumElements();
    	// Find minimum coordinates
 		int minimumU = Integer.MAX_VALUE;
 		int minimumV = Integer.MAX_VALUE;
 		// Finds the smallest u and v over all corners; with no elements both stay at
 		// Integer.MAX_VALUE and no shift results.
 		for (int e=0; e<numElements; e++){
 			for (int i=0; i<3; i++){
 				int u = texture[e][i].m_data[0];
 				int v = texture[e][i].m_data[1];
 				if(u<minimumU) minimumU=u;
 				if(v<minimumV) minimumV=v;
 			}
 		}
 		
 		// Compute shift.
 		int shiftU = 0;
 		// The shift is the next multiple of quantization strictly above -minimum: with
 		// quantization 1024 and minimum -1500 the shift is 2048 and the minimum becomes 548; a
 		// minimum of -2048 gets shift 3072 and ends at 1024.
 		if(minimumU<0) {
 			shiftU = quantization*(-minimumU/quantization+1) ;
 		}
 		int shiftV = 0;
 		if(minimumV<0) {
 			shiftV = quantization*(-minimumV/quantization+1) ;
 		}
 		
 		// Shift
 		for (int e=0; e<numElements; e++){
 			// Writes into the PiVector objects held by the caller's array.
 			for (int i=0; i<3; i++){
 				texture[e][i].m_data[0] += shiftU;	
 				texture[e][i].m_data[1] += shiftV;	
 			}
 		}
    }

    
    
    /**
     * Scales intTex by the refinement, builds grid, edge and interior vertices, computes positions
     * and connectivity, traces faces, removes degenerate parts and finally undoes the scaling on
     * intTex. The result has the vertex dimension of geom.
     */
    private static PgElementSet ints2Quad( PgElementSet geom, int quantization, PiVector[][] intTex, int numRefineLevels, PiVector levels) {
    	// Create quadrilateral geometry
    	int dim=geom.getDimOfVertices();
    	// New vertices copy or blend positions of geom, so the quad geometry uses the same vertex
    	// dimension.
    	PgElementSet quadGeom = new PgElementSet(dim);
    	quadGeom.setName( "Quads of "+geom.getName());

    	// Scale texture coordinates according to the refinement levels.
    	for(int i = 0; i < intTex.length; i++) {
    		// Power-of-two mode with numRefineLevels 2 turns 1536 (1.5 units at 1024 steps) into
    		// 6144, so grid lines at multiples of 1024 now fall every quarter of an original unit:
    		// 2^L lines per unit.
    		for (int j = 0; j < intTex[i].length; j++) {
    			for(int k = 0; k < intTex[i][j].getSize(); k++) {
    	    		if (m_hierarchyMode == HIERARCHY_POWER_OF_TWO) {
    	    	    	intTex[i][j].m_data[k]<<=numRefineLevels;
    	    		} else {
    	    			// In flat mode L levels give L grid lines per original unit; with
    	    			// numRefineLevels 0 every coordinate becomes 0.
    	    			intTex[i][j].m_data[k]*=numRefineLevels;
    	    		}
    			}
    		}
    	}

    	// Vector of int[] to store association of texture vertex to element.
    	Vector assignmentVector = new Vector();

    	// Vector of MeshInfo[] to store texture information and mesh topology.
    	Vector newVertexTexVector = new Vector();

    	// Add grid vertices
    	addGridVertices( geom, intTex, quantization, assignmentVector, newVertexTexVector, quadGeom);
    	// Number of vertices that come from original mesh vertices; they occupy indices 0 to
    	// showTo-1 in both newVertexTexVector and quadGeom.
    	int showTo=newVertexTexVector.size();

    	// Add edge intersections
    	addEdgeIntersections( geom, intTex, quantization, assignmentVector, newVertexTexVector, quadGeom);

    	// Collect new vertices
    	int[][] vertexInElement = collectVerticesToElements( geom, assignmentVector);

    	// Add interior vertices and compute connectivity information.
    	Vector edgeCollapseVector = new Vector();
    	// Appends MeshInfo entries for interior grid points but no geometry, so quadGeom now lags
    	// behind newVertexTexVector.
    	addinteriorVertices( geom, vertexInElement, quantization, newVertexTexVector, assignmentVector, intTex, edgeCollapseVector);
    	// Grid and edge vertices already have positions; entries from this index to the end of
    	// newVertexTexVector are the interior ones still to place.
    	int showFrom=quadGeom.getNumVertices();

    	// Compute vertex positions.
    	PdMatrix M = new PdMatrix(3,3);
    	PdVector b = new PdVector(3);
    	// b contains the barycentric coordinates of the vertex.
    	int size=newVertexTexVector.size();
        // Corners at (0,0), (4096,0) and (0,4096) with the point at (1024,1024) yield weights 0.5,
        // 0.25, 0.25, and the 3D position is the same blend of the element's three vertices.
        for(int i=showFrom;i<size;i++) {
            MeshInfo[] tex = (MeshInfo[])newVertexTexVector.elementAt(i);
            int el=tex[0].m_element;
            // M is the setup matrix.
            for(int j=0;j<3;j++) {
                M.m_data[0][j] = intTex[el][j].m_data[0];
                M.m_data[1][j] = intTex[el][j].m_data[1];
                M.m_data[2][j] = 1;
            }
            b.set(tex[0].m_tex[0], tex[0].m_tex[1], 1);
            // M is used after invert() without assignment, so invert works on M itself; that is
            // why M is refilled from the element corners in each iteration.
            M.invert();
            b.leftMultMatrix(M);
            // Create new vertex
            PiVector element = geom.getElement(el);
            // The weights blend the three 3D vertices of the original triangle, so the new vertex
            // lies in that triangle's plane.
            PdVector newVertex=PdVector.blendNew(b.m_data[0],geom.getVertex(element.m_data[0]),b.m_data[1],geom.getVertex(element.m_data[1]),b.m_data[2],geom.getVertex(element.m_data[2]));
            quadGeom.addVertex(newVertex);
        }

        
        // Levels are computed while newVertexTexVector and quadGeom still share indices; they are
        // stored as vertex names, which stay with the vertices through the removal steps that
        // follow.
        if(levels!=null) {
        	computeHierarchyLevels( quadGeom, newVertexTexVector, quantization, numRefineLevels);
        }

        // Merge connectivity information into vector of int[].
        int[][] neighbourVertex= joinConnectivityInformation(newVertexTexVector);

        // Convert connectivity information into elements
        getElements( quadGeom, neighbourVertex, newVertexTexVector.size());
        
        // Mark grid vertices
        int numGridVertices=showTo;
        // Among original vertices, those whose texture coordinates are both multiples of
        // quantization get tag 1, which protects them from low-valence deletion in
        // removeEdgeVertices.
        for(int i=0;i<numGridVertices;i++) {
            MeshInfo ci=((MeshInfo[])newVertexTexVector.elementAt(i))[0];
            if(ci.m_tex[0]%quantization==0 && ci.m_tex[1]%quantization==0) {
                quadGeom.setTagVertex(i,1);
            }
        }

        // Delete collapsed vertices and small elements
        removeEdgeVertices( quadGeom, newVertexTexVector.size(), edgeCollapseVector);

        // Sets the element dimension from the traced faces before level collection and final
        // cleanup.
        quadGeom.assureDimOfElements();
        
        // Runs after vertex removal, so the level vector matches the final vertex numbering; it
        // still reads tag 14, which is cleared just below.
        if(levels!=null) {
        	fillLevelVector(levels, quadGeom);
        }
        
        // Tag 14 marks vertices from open vertex stars or valence-one edges; after face tracing,
        // removal and level collection it is no longer needed.
        for(int i=0;i<quadGeom.getNumVertices();i++) {
            quadGeom.clearTagVertex( i, 14);
        }

        quadGeom.assureDimOfElements();
        // Neighbours and normals are rebuilt for the final topology; vector-field helpers in this
        // class read element normals.
        quadGeom.makeNeighbour();
        quadGeom.makeElementNormals();
        quadGeom.makeVertexNormals();
        quadGeom.setGlobalElementColor(Color.white);

        // Shift texture coordinates back.
        for(int i = 0; i < intTex.length; i++) {
            for (int j = 0; j < intTex[i].length; j++) {
                for(int k = 0; k < intTex[i][j].getSize(); k++) {
                	// Exact inverse of the scaling at the start, because the scaled values are
                	// multiples of the factor. intTex can be the caller's array.
                	if (m_hierarchyMode == HIERARCHY_POWER_OF_TWO) {
                		intTex[i][j].m_data[k]=intTex[i][j].m_data[k]>>numRefineLevels;
                	} else if (numRefineLevels!=0) {
                		intTex[i][j].m_data[k]=intTex[i][j].m_data[k]/numRefineLevels;
                	}
                }
            }
        }

        return quadGeom;
    }

    /**
     * Writes a refinement level into the name of each vertex; fillLevelVector later reads it back.
     * A size mismatch between the two indexings means indices no longer line up, so the method
     * returns after a warning.
     */
    private static void computeHierarchyLevels(PgElementSet quadGeom, Vector newVertexTexVector, int quantization, int numRefineLevels) {
    	
    	
    	int numQuadVertices=quadGeom.getNumVertices();
        int size=newVertexTexVector.size();
        // Interior vertices must all have positions by now, so the two counts are expected to be
        // equal.
        if(size!=numQuadVertices) {
        	PsDebug.warning("Wrong size.");
        	return;
        }
        
        
        // Store hierarchy level of vertices as vertex names.
        PiVector levels = new PiVector(quadGeom.getNumVertices());
    	if (m_hierarchyMode == HIERARCHY_POWER_OF_TWO) {
            // The level comes from the highest power of two dividing both coordinates. With 10
            // bits and 2 levels, (4096, 2048) gives u|v = 6144 with 11 trailing zeros, so level
            // 12-11 = 1; (0,0) is capped at 12 and gets 0; (1024,0) gets 2.
            int quantizationBits=numberOfTrailingZeros(quantization);
            for(int i=0;i<size;i++) {
                MeshInfo[] ci=(MeshInfo[])newVertexTexVector.elementAt(i);
                if(ci.length>0) {
                	int level=numberOfTrailingZeros(ci[0].m_tex[0]|ci[0].m_tex[1]);
                	level=Math.min(level,quantizationBits+numRefineLevels);
                    levels.m_data[i]=quantizationBits+numRefineLevels-level;
                    quadGeom.getVertex(i).setName(""+levels.m_data[i]);
                }
            }
    	} else {
	        // Counts coordinates that are not multiples of numRefineLevels*quantization. With 3
	        // levels and 1024, (3072, 1024) has one such coordinate and gets level 1; level 0
	        // marks original unit lines crossing.
	        for(int i=0;i<size;i++) {
	            MeshInfo[] ci=(MeshInfo[])newVertexTexVector.elementAt(i);
	            if(ci.length>0) {
	            	int level=0;
	                for(int j=0;j<2;j++) {
	                	if(ci[0].m_tex[j]%(numRefineLevels*quantization)!=0) {
	                		level++;
	                	}
	                }
	                levels.m_data[i]=level;
	                // If coordinates are not divisible by quantization then set level to -1.
	                if(ci[0].m_tex[0]%quantization!=0 || ci[0].m_tex[1]%quantization!=0) {
	                	levels.m_data[i]=-1;
	                }
	                quadGeom.getVertex(i).setName(""+levels.m_data[i]);
	            }
	        }
    	}
    }
    
    /**
     * Resizes the caller's vector to the vertex count with -1 as default, fills it from the vertex
     * names and clears each name after reading.
     */
    private static void fillLevelVector( PiVector levels, PgElementSet quadGeom) {
        int numVertices=quadGeom.getNumVertices();
        // Setup vector
        levels.setSize(numVertices);
        levels.setConstant(-1);
        
    	for(int i=0;i<numVertices;i++) {
    		// In power-of-two mode, vertices still tagged 14 keep level -1 rather than their
    		// stored name.
    		if( m_hierarchyMode == HIERARCHY_POWER_OF_TWO &&  quadGeom.hasTagVertex(i,14)) {
    			levels.m_data[i]=-1;
    		} else {
	    		String name=quadGeom.getVertex(i).getName();
	    		// A missing name stops the fill with a warning; later entries stay -1 and their
	    		// names are left in place.
	    		if(name==null) {
	    			PsDebug.warning(
	    				new StringBuilder().append( "Assignment of vertex levels failed at new vertex ").append(i).append(".").toString()
	    			);
	    			return;
	    		}
	    		levels.m_data[i]=Integer.parseInt(name);
	    	}
    		// The name only carried the level between computeHierarchyLevels and here, so it is
    		// removed.
    		quadGeom.getVertex(i).setName(null);
    	}
    }
    

    // Computes the number of trailing zeros of integers. 0 gives 32.
    // Used to compute highest power of two that divides some number.
    private static int numberOfTrailingZeros(int i) {
        // Halves the search width at each step. For 8: shifting by 16 and 8 stays nonzero (n 31 to
        // 7), shifting by 4 still nonzero (n 3, i 0x80000000), shifting by 2 gives 0, and the last
        // bit test subtracts 0, returning 3. Results match Integer.numberOfTrailingZeros,
        // including 32 for 0.
        if (i == 0) return 32;
        int n = 31;
    	int y = i <<16;
        if (y != 0) { n = n -16; i = y;}
        y = i << 8; if (y != 0) { n = n - 8; i = y;}
        y = i << 4; if (y != 0) { n = n - 4; i = y;}
        y = i << 2; if (y != 0) { n = n - 2; i = y;}
        return n - ((i << 1) >>> 31);
    }

    // quantizeElementTexture: Converts texture coordinates given as float values as quantized coordinates with respect to quantization.
    // geom: Element geometry.
    // quantization: Quantization. The parameter can be set to 1<<b, if b bits quantization is wanted.
    // 
    private static PiVector[][] quantizeElementTexture( PgElementSet geom, int quantization) {
        // Returns a new integer array of three two-entry vectors per element; only the first two
        // texture coordinates of each corner are read.
        int noe=geom.getNumElements();
        PdVector[][] tex=geom.getElementTextures();

        // Quantize texture coordinates
        int[] TexMin={Integer.MAX_VALUE,Integer.MAX_VALUE};
        // Subtract the minimal texture coordinates rounded down to an integer,
        // so that all quantized coordinates are non-negative.
    	for(int i=0;i<noe;i++) {
    		for(int j=0;j<3;j++) {
    			for(int k=0;k<2;k++) {
    				// A smaller value replaces the minimum after truncation toward zero, then one
    				// is subtracted for negatives: -1.3 gives -1 and then -2, so shifting by
    				// TexMin keeps whole texture units on multiples of quantization.
    				if(tex[i][j].m_data[k]<TexMin[k]) {
    					TexMin[k]=(int)tex[i][j].m_data[k];
    					if(tex[i][j].m_data[k]<0) {
    						TexMin[k]--;
    					}
    				}    						
				}
			}
    	}

    	PiVector intTex[][] = new PiVector[noe][];
    	for(int i=0;i<noe;i++) {
    		// Allocates three integer vectors of size 2 for the three corners of element i.
    		intTex[i]=PiVector.realloc(null,3,2);
    		for(int j=0;j<3;j++) {
    			for(int k=0;k<2;k++) {
    				// Rounds to the nearest step: with quantization 1024 and TexMin -2, coordinate
    				// 1.7 becomes 3.7*1024+0.5 = 3789.3 and is stored as 3789.
    				intTex[i][j].m_data[k]=(int)((tex[i][j].m_data[k]-TexMin[k])*quantization+0.5);
    			}
    		}
    	}

    	return intTex;
    }
    
    
    // Check quantized texture geometry:
    private static void checkIntTexture( PgElementSet geom, PiVector[][] intTex, int quantization, int maxIntCoord) {
    	
        // Works on intTex in place, vertex by vertex: it tags inverted texture triangles, snaps
        // vertices whose texture angle sum is not a full or zero turn to the nearest grid corner
        // or cell centre, and makes fractional parts agree across neighbouring elements.
        int nov=geom.getNumVertices();
        int[] elementPerVertex=PgVertexStar.getElementPerVertex( geom).m_data;
        PgVertexStar vs=new PgVertexStar();
        PdVector texNormal = new PdVector(0,0,1);
    	PdVector e1=new PdVector(2);
    	PdVector e2=new PdVector(2);
        for(int v=0;v<nov;v++) {
            // The star supplies the elements around v in order and v's local index in each of
            // them.
            vs.makeVertexStar(geom, v, elementPerVertex[v]);
            PiVector elInd=vs.getElement();
            PiVector locInd=vs.getVertexLocInd();
            int numVSEl=vs.getSize();
            double angle=0;

            // Check if all element textures of vertex star are positively oriented.
            for(int k=0;k<numVSEl;k++) {
                int elem=elInd.m_data[k];
                PiVector tex1=intTex[elem][locInd.m_data[k]];
                PiVector tex2=intTex[elem][(locInd.m_data[k]+1)%3];
                PiVector tex3=intTex[elem][(locInd.m_data[k]+2)%3];
                e1.set(tex2.m_data[0]-tex1.m_data[0], tex2.m_data[1]-tex1.m_data[1]);
                e2.set(tex3.m_data[0]-tex1.m_data[0], tex3.m_data[1]-tex1.m_data[1]);
                // Signed angle at v between its two texture edges, measured about +z, so a
                // clockwise texture triangle gives a negative angle.
                double a = PdVector.angleWithOrientation(e1,e2,texNormal);
                // Element tag 1 records negative texture orientation; the tag is set or cleared
                // again on each visit of the element.
                if(a<0) {
                    geom.setTagElement(elem,1);
                } else {
                    geom.clearTagElement(elem,1);
                }
                angle+=a;
                if(Math.abs(a)<1e-10) {
                    PsDebug.warning(new StringBuilder().append("Texture triangle ").append(elem).append(" is degenerated. Angle: ").append(a).append(" Sign ").append((float)PuMath.sign(PdVector.dot(e1,e2))).toString());
                }
            }
            // The absolute sum in degrees is rounded to quarter turns: 350 degrees gives
            // (350+45)/90 = 4.
            angle*=180/Math.PI;
            angle=Math.abs(angle);

            // Check the angles of the texture.
            int numRightAngles=((int)angle+45)/90;
            // A closed star summing to something other than 0 or 4 quarter turns is a singular
            // point; only its copy in the first star element is snapped here, and the alignment
            // loop below carries the change to the other elements.
            if((numRightAngles!=4) && (numRightAngles!=0) && vs.isClosed()) {
                PiVector tex=intTex[elInd.m_data[0]][locInd.m_data[0]];
                int d0=tex.m_data[0]%quantization;
                int d1=tex.m_data[1]%quantization;
                // nearest: 0 if mod 1 texture coordinates are lower left
                // 1 if mod 1 texture coordinates are upper left
                // 2 if mod 1 texture coordinates are upper right
                // 3 if mod 1 texture coordinates are lower right
                // 4 if mod 1 texture coordinates are near the center
                int nearest=-1;
                // With quantization 1024 the tolerance is 128: fractions (50, 1000) lie within 128
                // of the lower u line and the upper v line, so nearest is 1; values near the
                // middle on both axes choose the cell centre.
                if(d0<quantization/8) {
                    if(d1<quantization/8) {
                        nearest=0;
                    } else if(quantization-d1<quantization/8) {
                        nearest=1;
                    }
                } else if(quantization-d0<quantization/8) {
                    if(d1<quantization/8) {
                        nearest=3;
                    } else if(quantization-d1<quantization/8) {
                        nearest=2;
                    }
                } else if(Math.abs(d0-quantization/2)<quantization/8 && Math.abs(d1-quantization/2)<quantization/8) {
                    nearest=4;
                }
                if(nearest==-1) {
                    PsDebug.warning(new StringBuilder().append( "Vertex ").append(v)
                    .append(" angle: ").append(angle).append(" Texture coordinates (mod 1) ").append((double)d0/quantization).append( "; ")
                    .append((double)d1/quantization).toString());
                } else {
                    // Rounds both coordinates down to the grid, then adds one unit where the
                    // nearest corner lies above: (50, 1000) over base (0,0) becomes (0, 1024); a
                    // centre snap adds half a unit to both.
                    tex.m_data[0]-=tex.m_data[0]%quantization;
                    tex.m_data[1]-=tex.m_data[1]%quantization;
                    if(nearest==2 || nearest==3) {
                        tex.m_data[0]+=quantization;
                    }
                    if(nearest==1 || nearest==2) {
                        tex.m_data[1]+=quantization;
                    }
                    if(nearest==4) {
                        tex.m_data[0]+=quantization/2;
                        tex.m_data[1]+=quantization/2;
                    }
                }
            }
            
            // Now check neighbouring elements around the vertex.
            for(int k=0;k<numVSEl-1;k++) {
                // Find indices of the vertex in the adjacent elements.
                int[] locIndOther={-1,-1};
                // Finds which of the other two corners the adjacent elements k and k+1 share; the
                // last matching pair wins, and both elements' local indices of that shared corner
                // are stored.
                PiVector el0=geom.getElement(elInd.m_data[k]);
                PiVector el1=geom.getElement(elInd.m_data[k+1]);
                for(int m=1;m<3;m++) {
                    for(int n=1;n<3;n++) {
                        if(el0.m_data[(locInd.m_data[k]+m)%3] == el1.m_data[(locInd.m_data[k+1]+n)%3]) {
                            locIndOther[0]=(locInd.m_data[k]+m)%3;
                            locIndOther[1]=(locInd.m_data[k+1]+n)%3;
                        }
                    }
                }
                // Texture vectors of the shared edge, from v to the shared corner, seen in element
                // k and in element k+1.
                PiVector[] edgeVector= PiVector.realloc(null,2,2);
                for(int m=0;m<2;m++) {
                    edgeVector[m].sub(intTex[elInd.m_data[k+m]][locIndOther[m]],intTex[elInd.m_data[k+m]][locInd.m_data[k+m]]);
                }
                PiVector currIntTex=intTex[elInd.m_data[k+1]][locInd.m_data[k+1]];
                int rotation=0;
                int[] rotatedCoord={currIntTex.m_data[0],currIntTex.m_data[1]};
                // Chooses the quarter turn between the two charts by the largest of dot, cross,
                // minus dot and minus cross: for (1024,0) against (0,1024) the cross product
                // 1048576 beats the dot 0, giving rotation 1.
                int sp=PiVector.dot( edgeVector[0], edgeVector[1]);
                if(edgeVector[0].m_data[0]*edgeVector[1].m_data[1]-edgeVector[0].m_data[1]*edgeVector[1].m_data[0]>sp) {
                    sp=edgeVector[0].m_data[0]*edgeVector[1].m_data[1]-edgeVector[0].m_data[1]*edgeVector[1].m_data[0];
                    rotation=1;
                    rotatedCoord[0]=currIntTex.m_data[1];
                    // Rotations pivot on maxIntCoord; since it is a multiple of quantization and
                    // exceeds every coordinate, rotated values stay positive and keep grid lines
                    // on grid lines.
                    rotatedCoord[1]=maxIntCoord-currIntTex.m_data[0];
                }
                if(-PiVector.dot( edgeVector[0], edgeVector[1])>sp) {
                    sp=-PiVector.dot( edgeVector[0], edgeVector[1]);
                    rotation=2;
                    rotatedCoord[0]=maxIntCoord-currIntTex.m_data[0];
                    rotatedCoord[1]=maxIntCoord-currIntTex.m_data[1];
                }
                if(-edgeVector[0].m_data[0]*edgeVector[1].m_data[1]+edgeVector[0].m_data[1]*edgeVector[1].m_data[0]>sp) {
                    rotation=3;
                    rotatedCoord[0]=maxIntCoord-currIntTex.m_data[1];
                    rotatedCoord[1]=currIntTex.m_data[0];
                }
                // Forces the rotated fractional parts to equal those of element k, crossing a grid
                // line when one fraction is above 3/4 and the other below 1/4: rotated 5110
                // (fraction 1014) against fraction 10 becomes 5130.
                if(intTex[elInd.m_data[k]][locInd.m_data[k]].m_data[0]%quantization!=rotatedCoord[0]%quantization
                		|| intTex[elInd.m_data[k]][locInd.m_data[k]].m_data[1]%quantization!=rotatedCoord[1]%quantization) {
                	for(int m=0;m<2;m++) {
                		if(intTex[elInd.m_data[k]][locInd.m_data[k]].m_data[m]%quantization!=rotatedCoord[m]%quantization) {
                			int before=rotatedCoord[m];
                			if(rotatedCoord[m]%quantization>quantization*3/4 && intTex[elInd.m_data[k]][locInd.m_data[k]].m_data[m]%quantization<quantization/4) {
                				rotatedCoord[m]+=quantization;
                			}
                			if(rotatedCoord[m]%quantization<quantization/4 && intTex[elInd.m_data[k]][locInd.m_data[k]].m_data[m]%quantization>quantization*3/4) {
                				rotatedCoord[m]-=quantization;
                			}
                			rotatedCoord[m]-=rotatedCoord[m]%quantization;
                			rotatedCoord[m]+=intTex[elInd.m_data[k]][locInd.m_data[k]].m_data[m]%quantization;
                			if(Math.abs(rotatedCoord[m]-before)>quantization/4) {
                				PsDebug.message(new StringBuilder().append( "Rotation ").append(rotation).append( " diff ").append(rotatedCoord[m]-before).toString());
                			}
                		}
                	}					
				}
                // Each branch maps rotatedCoord back with the inverse of its rotation and writes
                // it into element k+1's copy of v; a change over a quarter unit is reported first.
                if(rotation==0) {
                    if(Math.abs(currIntTex.m_data[0]-rotatedCoord[0])>quantization/4 
                    		|| Math.abs(currIntTex.m_data[1]-rotatedCoord[1])>quantization/4) {
	                    PsDebug.message(new StringBuilder().append( "Rotation: ").append(rotation).append( " - Large Difference.").append(" Vertex: ").append(v)
	                    		.append( " Elements: ").append(elInd.m_data[k]).append( " and ").append(elInd.m_data[k+1]).toString());
	                }
                    currIntTex.m_data[0]=rotatedCoord[0];
                    currIntTex.m_data[1]=rotatedCoord[1];
                } else if(rotation==1) {
                	if(Math.abs(currIntTex.m_data[0]-maxIntCoord+rotatedCoord[1])>quantization/4
                    		|| Math.abs(currIntTex.m_data[1]-rotatedCoord[0])>quantization/4) {
                        PsDebug.message(new StringBuilder().append( "Rotation: ").append(rotation).append( " - Large Difference.").append(" Vertex: ").append(v)
                        		.append( " Elements: ").append(elInd.m_data[k]).append( " and ").append(elInd.m_data[k+1]).toString());
                	}
                    // Inverse of (u,v) to (v, maxIntCoord-u), so the adjusted coordinate returns
                    // to element k+1's own chart.
                    currIntTex.m_data[0]=maxIntCoord-rotatedCoord[1];
                    currIntTex.m_data[1]=rotatedCoord[0];
                } else if(rotation==2) {
                	if(Math.abs(currIntTex.m_data[0]-maxIntCoord+rotatedCoord[0])>quantization/4
                    		|| Math.abs(currIntTex.m_data[1]-maxIntCoord+rotatedCoord[1])>quantization/4) {
                    	PsDebug.message(new StringBuilder().append( "Rotation: ").append(rotation).append( " - Large Difference.").append(" Vertex: ").append(v)
                        		.append( " Elements: ").append(elInd.m_data[k]).append( " and ").append(elInd.m_data[k+1]).toString());
                	}
                    currIntTex.m_data[0]=maxIntCoord-rotatedCoord[0];
                    currIntTex.m_data[1]=maxIntCoord-rotatedCoord[1];
                } else if(rotation==3) {
                	if(Math.abs(currIntTex.m_data[0]-rotatedCoord[1])>quantization/4
                    		|| Math.abs(currIntTex.m_data[1]-maxIntCoord+rotatedCoord[0])>quantization/4) {
	                    PsDebug.message(new StringBuilder().append( "Rotation: ").append(rotation).append( " - Large Difference.").append(" Vertex: ").append(v)
	                    		.append( " Elements: ").append(elInd.m_data[k]).append( " and ").append(elInd.m_data[k+1]).toString());
                	}
                    currIntTex.m_data[0]=rotatedCoord[1];
                    currIntTex.m_data[1]=maxIntCoord-rotatedCoord[0];
                }
            }
        }
    }

    // compareTextureEdges: Compares edges of all adjacent faces against each other. They should have the same length.
    // It uses the texture coordinates in quantized integer format.
    // geom: Input geometry.
    // intTex: Quantized element texture. For every element, the coordinates of the 3 vertices are given as PiVector objects.
    //
    private static boolean compareTextureEdges( PgElementSet geom, PiVector[][] intTex) {
        // Walks each vertex star like checkIntTexture and returns false at the first shared edge
        // whose squared texture lengths differ; the test is exact on integers, and quarter-turn
        // rotations between charts keep lengths equal.
        int nov=geom.getNumVertices();
        int[] elementPerVertex=PgVertexStar.getElementPerVertex( geom).m_data;
        PgVertexStar vs=new PgVertexStar();
        for(int v=0;v<nov;v++) {
            vs.makeVertexStar(geom, v, elementPerVertex[v]);
            PiVector elInd=vs.getElement();
            PiVector locInd=vs.getVertexLocInd();
            int numVSEl=vs.getSize();
            
            // Now check neighbouring elements around the vertex.
            for(int k=0;k<numVSEl-1;k++) {
                // Find indices of the vertex in the adjacent elements.
                int[] locIndOther={-1,-1};
                PiVector el0=geom.getElement(elInd.m_data[k]);
                PiVector el1=geom.getElement(elInd.m_data[k+1]);
                for(int m=1;m<3;m++) {
                    for(int n=1;n<3;n++) {
                        if(el0.m_data[(locInd.m_data[k]+m)%3] == el1.m_data[(locInd.m_data[k+1]+n)%3]) {
                            locIndOther[0]=(locInd.m_data[k]+m)%3;
                            locIndOther[1]=(locInd.m_data[k+1]+n)%3;
                        }
                    }
                }
                // The shared edge from v, in the texture chart of each of the two adjacent
                // elements.
                PiVector[] edgeVector= PiVector.realloc(null,2,2);
                for(int m=0;m<2;m++) {
                    edgeVector[m].sub(intTex[elInd.m_data[k+m]][locIndOther[m]],intTex[elInd.m_data[k+m]][locInd.m_data[k+m]]);
                }

                // test if edgeVector[0] and edgeVector[1] have same length.
                if (PiVector.dot(edgeVector[0], edgeVector[0])!=
                    PiVector.dot(edgeVector[1], edgeVector[1])) {
        			PsDebug.warning("Edge has adjacent triangles with not compatible texture information.");
                	return false;
                }
                

            }
        }
    	return true;
    }

    // Add grid vertices:
    private static void addGridVertices( PgElementSet geom, PiVector[][] intTex, int quantization, 
    		Vector assignmentVector, Vector newVertexTexVector, PgElementSet quadGeom) {
        // Creates a new vertex at each original vertex lying on a grid line, with one MeshInfo per
        // usable star element, and records element and vertex index in assignmentVector; these
        // come first, so numNew equals the index in both newVertexTexVector and quadGeom.
        int nov=geom.getNumVertices();
        int numNew=0;
        PgVertexStar vs=new PgVertexStar();

        // Get element per vertex index for vertex tracing.
        int[] elementPerVertex=PgVertexStar.getElementPerVertex( geom).m_data;
        
        // Loop over all vertices.
        for(int v=0;v<nov;v++) {
            // The test below reads v's coordinates from the first star element only;
            // checkIntTexture has aligned their fractions across the star.
            vs.makeVertexStar(geom, v, elementPerVertex[v]);
            PiVector elInd=vs.getElement();
            PiVector locInd=vs.getVertexLocInd();
            int starSize=vs.getSize();

            // Check if vertex lies on grid as stated by texture information
            if(intTex[elInd.m_data[0]][locInd.m_data[0]].m_data[0]%quantization==0 || intTex[elInd.m_data[0]][locInd.m_data[0]].m_data[1]%quantization==0) {

            	// Get some texture information.
            	boolean bGridPoint=intTex[elInd.m_data[0]][locInd.m_data[0]].m_data[0]%quantization==0 
            			&& intTex[elInd.m_data[0]][locInd.m_data[0]].m_data[1]%quantization==0;

            	// 1) Loop over all adjacent elements.
            	int numAssignments=0;
	            // Gets one slot per star element; slots marked with element -1 are dropped before
	            // the vertex is stored.
	            MeshInfo[] newIntTex = new MeshInfo[starSize];
            	for(int k=0;k<starSize;k++) {
            		newIntTex[k] = new MeshInfo();
            		// Get adjacent element texture information
            		int el=elInd.m_data[k];
            		PiVector thisElIntTex=intTex[el][locInd.m_data[k]];
	                PiVector nextElIntTex=intTex[el][(locInd.m_data[k]+1)%3];
	                PiVector prevElIntTex=intTex[el][(locInd.m_data[k]+2)%3];

	                // Off a grid point, exactly one coordinate is off the grid, since the
	                // enclosing test requires at least one on it.
	                if(!bGridPoint) {
	                	// Vertex does not lie on the grid.
	                	// This vertex is to be associated to one of the edges of the adjacent elements.
	                	// But which one? This depends on the orientation of the texture!

	                	// Is there a non-grid texture coordinate?
	                	int coordIndex=-1;
	                	// coordIndex is the coordinate that is not a multiple of quantization; the
	                	// other one lies on a grid line.
	                	for(int m=0;m<2;m++) {
	                		if(thisElIntTex.m_data[m]%quantization!=0) {
	                			coordIndex=m;
	                		}
	                	}
	                	if(coordIndex<0) {
	                		PsDebug.warning("no non-grid tex coordinate found.");
	                		return;
	                	}
	                	// When the corner is strictly smallest or largest in the on-grid
	                	// coordinate within its triangle, the grid line only touches the triangle
	                	// at this corner, so the element gets no entry.
	                	if((thisElIntTex.m_data[(coordIndex+1)%2]<nextElIntTex.m_data[(coordIndex+1)%2]
	                			&& thisElIntTex.m_data[(coordIndex+1)%2]<prevElIntTex.m_data[(coordIndex+1)%2])
	                    || (thisElIntTex.m_data[(coordIndex+1)%2]>nextElIntTex.m_data[(coordIndex+1)%2]
	                			&& thisElIntTex.m_data[(coordIndex+1)%2]>prevElIntTex.m_data[(coordIndex+1)%2])) {
	                		// Vertex is an isolated point and has to be skipped.
	                		newIntTex[k].m_element=-1;
	                	} else {
		                    // Links element el to the vertex that will be stored as numNew;
		                    // collectVerticesToElements later groups these pairs by element.
		                    assignmentVector.addElement(new int[]{el,numNew});
		                    numAssignments++;

		                    newIntTex[k].m_element=el;
		                    newIntTex[k].m_tex[(coordIndex+1)%2]=thisElIntTex.m_data[(coordIndex+1)%2];
		                    
		                    // The off-grid coordinate is rounded down to the grid line below it,
		                    // then moved to the quarter or three-quarter position of the cell.
		                    newIntTex[k].m_tex[coordIndex]=thisElIntTex.m_data[coordIndex]-thisElIntTex.m_data[coordIndex]%quantization;

	                		// One quarter of the grid points belongs to the new neighbourhood
		                    int[] rotatedEdge= {nextElIntTex.m_data[1]-prevElIntTex.m_data[1], prevElIntTex.m_data[0]-nextElIntTex.m_data[0]};
		                    // Check orientation
		                    if(rotatedEdge[0]*(thisElIntTex.m_data[0]-nextElIntTex.m_data[0])+rotatedEdge[1]*(thisElIntTex.m_data[1]-nextElIntTex.m_data[1])<0) {
		                    	rotatedEdge[0]*=-1;
		                    	rotatedEdge[1]*=-1;
		                    }
		                    // rotatedEdge is the normal of the opposite edge, flipped to point
		                    // toward the corner. If the corner is nearer the opposite edge than
		                    // the rounded value, one quarter is added, else three: v 2600 with
		                    // quantization 1024 becomes 2304 or 2816.
		                    if(rotatedEdge[0]*(thisElIntTex.m_data[0]-nextElIntTex.m_data[0])+rotatedEdge[1]*(thisElIntTex.m_data[1]-nextElIntTex.m_data[1])<
		                       rotatedEdge[0]*(newIntTex[k].m_tex[0]-nextElIntTex.m_data[0])+rotatedEdge[1]*(newIntTex[k].m_tex[1]-nextElIntTex.m_data[1])) {
		                    	newIntTex[k].m_tex[coordIndex]+=quantization/4;
		                    } else {
				                newIntTex[k].m_tex[coordIndex]+=3*quantization/4;
		                    }
	                	}
	                } else {
	                	// Vertex lies on the grid.
                        assignmentVector.addElement(new int[]{el,numNew});
                        numAssignments++;

                        newIntTex[k].m_element=el;
	                    newIntTex[k].m_tex[0]=thisElIntTex.m_data[0];
	                    newIntTex[k].m_tex[1]=thisElIntTex.m_data[1];
	                }
                }
                
                // Is there any valid data?
            	if(numAssignments>0) {
            		// Check orientation of elements in vertex star, and change order in class MeshInfo[] according to orientation.
            		int orientation=1;
            		if(starSize>1) {
            			// If the neighbour of the first element at position (locInd+2)%3 is not
            			// the second star element, the star runs in the other sense and
            			// orientation becomes -1.
            			if(geom.getNeighbour(elInd.m_data[0]).m_data[(locInd.m_data[0]+2)%3]!=elInd.m_data[1]) {
            				orientation=-1;
            			}
            		}
            		
            		MeshInfo[] newIntTex2 = new MeshInfo[numAssignments];
            		int j=0;
            		for(int k=0;k<starSize;k++) {
            			// Orientation -1 keeps star order, otherwise the order is reversed, so
            			// MeshInfo entries of a vertex follow one rotational sense.
            			int idx=(orientation==-1) ? k : starSize-1-k;
            			if(newIntTex[idx].m_element!=-1) {
            				newIntTex2[j++]=newIntTex[idx];
            			}
            		}
            		newVertexTexVector.addElement(newIntTex2);
            		numNew++;
            		// Original vertices keep their exact 3D position.
            		quadGeom.addVertex(PdVector.copyNew(geom.getVertex(v)));
                    // Tag 14 marks vertices whose star is open; getElements starts its boundary
                    // walks from these vertices.
                    if(!vs.isClosed()) {
                        quadGeom.setTagVertex(quadGeom.getNumVertices()-1,14);
                    } else {
                        quadGeom.clearTagVertex(quadGeom.getNumVertices()-1,14);
                    }
            	}
            }
        }
    }

    // Add edge intersections:
    private static void addEdgeIntersections( PgElementSet geom, PiVector[][] intTex, int quantization, Vector assignmentVector, Vector newVertexTexVector, PgElementSet quadGeom) {
        
    	// Get edge stars
    	geom.allocateEdgeStars();
    	// Edge stars list the elements at each edge and the local index of the vertex opposite the
    	// edge in each.
    	PgEdgeStar[] edgeStars=geom.getEdgeStars();
    	
    	int numEdges=geom.getNumEdges();
    	PiVector e=new PiVector(2);
    	PiVector ek=new PiVector(2);
    	PiVector rotatedEdge=new PiVector(2);
    	PiVector triangleEdge=new PiVector(2);
    	PiVector notEdge=new PiVector(2); 
    	for(int i=0;i<numEdges;i++) {
    		PgEdgeStar edgeStar=edgeStars[i];
    		int[] elemInd=edgeStar.getElementInd();
    		
    		int edgeValence=edgeStar.getValence();

    		// 1) Access the texture coordinates
    		int localInd=edgeStar.getNeighbourLocInd()[0];
    		// next and prev are the edge end points in the first element's chart; intersections
    		// are measured from next toward prev.
    		PiVector nextIntTex=intTex[elemInd[0]][(localInd+1)%3];
    		PiVector prevIntTex=intTex[elemInd[0]][(localInd+2)%3];
    		
    		PiVector element = geom.getElement(elemInd[0]);

    		
    		// 2) Loop over coordinates.
    		for(int p=0;p<2;p++) {
    			// 3) Compute intersections of that coordinate.
    			int start=Math.min(prevIntTex.m_data[p],nextIntTex.m_data[p])/quantization;
    			int end=Math.max(prevIntTex.m_data[p]-1,nextIntTex.m_data[p]-1)/quantization;
    			for(int j=start+1;j<=end;j++) {
    				// Products like m times a coordinate can exceed int range, so the fraction
    				// parts are longs.
    				long m=j*quantization-nextIntTex.m_data[p];
    				long n=prevIntTex.m_data[p]-nextIntTex.m_data[p];
    				// At the v pass, a crossing whose u is also a multiple of quantization is a
    				// grid point the u pass already added; when u is equal at both end points the
    				// u pass adds nothing, so the point is kept.
    				if(p==1 && nextIntTex.m_data[0]!=prevIntTex.m_data[0] && (m*prevIntTex.m_data[0]+(n-m)*nextIntTex.m_data[0])%(n*quantization)==0) {
    					continue;
    				}
		            // Add new geometric vertex on the edge.
    				double b=(double)m/n;
		            quadGeom.addVertex(PdVector.blendNew(1-b,geom.getVertex(element.m_data[(localInd+1)%3]),b,geom.getVertex(element.m_data[(localInd+2)%3])));
		            // A valence-one edge is a mesh border, so its crossing gets tag 14 like
		            // open-star vertices.
		            if(edgeValence==1) {
		                quadGeom.setTagVertex(quadGeom.getNumVertices()-1,14);
		            } else {
	                    quadGeom.clearTagVertex(quadGeom.getNumVertices()-1,14);
		            }

		            // For each adjacent element create a vertex that represents this vertex in the local neighbourhood.
		            // This is simply the intersection of the other coordinate that corresponds to p with the edge.
		            e.sub(intTex[elemInd[0]][(localInd+2)%3],intTex[elemInd[0]][(localInd+1)%3]);
    				MeshInfo[] newIntTex=new MeshInfo[edgeValence];
		            for(int k=0;k<edgeValence;k++) {
		        		int localIndexK=edgeStar.getNeighbourLocInd()[k];
		        		int lc0=(localIndexK+1)%3;
		        		int lc1=(localIndexK+2)%3;
		        		// For later elements the end points are swapped, so lc0 and lc1 name the
		        		// same mesh vertices as next and prev in the first element when the
		        		// neighbour runs the edge the other way.
		        		if(k!=0) {
		        			lc0=(localIndexK+2)%3;
		        			lc1=(localIndexK+1)%3;
		        		}
		            	PiVector[] intTexK=intTex[elemInd[k]];
	    	        	ek.sub(intTexK[lc1],intTexK[lc0]);
	    	        	int coordIndex=p;
	    	        	if(k!=0 && Math.abs(e.dot(ek))<Math.abs(e.m_data[0]*ek.m_data[1]-e.m_data[1]*ek.m_data[0])) {
	    	        		coordIndex=1-p;
	    	        	}

	    	        	// Check if you are on the boundary of the texture.
	    	        	newIntTex[k] = new MeshInfo();
	    	        	newIntTex[k].m_element=elemInd[k];
	    	        	// Interpolates the crossing coordinate at the same parameter m/n in chart
	    	        	// k; in the first chart this gives exactly j*quantization.
	    	        	newIntTex[k].m_tex[coordIndex]=(int)((m*intTexK[lc1].m_data[coordIndex]+(n-m)*intTexK[lc0].m_data[coordIndex])/n);
	    	        	// If the other coordinate also lands exactly on a grid line, it is stored
	    	        	// as is.
	    	        	if((m*intTexK[lc1].m_data[(coordIndex+1)%2]+(n-m)*intTexK[lc0].m_data[(coordIndex+1)%2])%(n*quantization)==0) {
	    	        		newIntTex[k].m_tex[(coordIndex+1)%2]=(int)((m*intTexK[lc1].m_data[(coordIndex+1)%2]+(n-m)*intTexK[lc0].m_data[(coordIndex+1)%2])/n);
	    				} else {
	    					newIntTex[k].m_tex[(coordIndex+1)%2]=(int)((m*intTexK[lc1].m_data[(coordIndex+1)%2]+(n-m)*intTexK[lc0].m_data[(coordIndex+1)%2])
	    							                               /(n*quantization));
	    					// Otherwise it is rounded down to a grid line; coordinates are
	    					// non-negative here, so integer division acts as floor before the
	    					// quarter offset below.
	    					newIntTex[k].m_tex[(coordIndex+1)%2]*=quantization;

	    		            // One quarter of the grid points belongs to the new neighbourhood
	    		            rotatedEdge.set(ek.m_data[1],-ek.m_data[0]);
	    		            triangleEdge.sub(intTexK[localIndexK],intTexK[lc0]);
	    		            notEdge.set(newIntTex[k].m_tex[0]-intTexK[lc0].m_data[0],newIntTex[k].m_tex[1]-intTexK[lc0].m_data[1]);
	    	        		// Check orientation
	    	        		if(rotatedEdge.dot( triangleEdge)==0) {
	    	        			// If the opposite corner lies on the edge line, the normal is
	    	        			// taken from the element's own edge and used as triangleEdge too,
	    	        			// so the side test depends only on notEdge.
	    	        			rotatedEdge.set(intTexK[(localIndexK+2)%3].m_data[1]-intTexK[(localIndexK+1)%3].m_data[1], -intTexK[(localIndexK+2)%3].m_data[0]+intTexK[(localIndexK+1)%3].m_data[0]);
	    	        			triangleEdge.copyArray(rotatedEdge);
	    	        		}
	    		            if((PiVector.dot(rotatedEdge, triangleEdge)>0
	    		                && PiVector.dot(rotatedEdge, notEdge)<0)
	    		               || (PiVector.dot(rotatedEdge,triangleEdge)<0
	    		                && PiVector.dot(rotatedEdge, notEdge)>0)) {
	    		            	// A quarter step is added when the opposite corner and the rounded
	    		            	// point lie on different sides of the edge, three quarters when on
	    		            	// the same side.
	    		            	newIntTex[k].m_tex[(coordIndex+1)%2]+=quantization/4;
	    		            } else {
	    		            	newIntTex[k].m_tex[(coordIndex+1)%2]+=3*quantization/4;
	    		            }
	    	        	}
			            // The index is the one newVertexTexVector gets just below, which matches
			            // the vertex added to quadGeom above.
			            assignmentVector.addElement(new int[]{elemInd[k],newVertexTexVector.size()});    				
		            }
		            newVertexTexVector.addElement(newIntTex);
    			}
            }
            
        }
    }


    // Collect vertices and get connectivity information:
    private static int[][] collectVerticesToElements( PgElementSet geom, Vector assignmentVector) {
        // Create assignment.
        int noe=geom.getNumElements();
        // Groups assignmentVector by element in two passes: count per element, allocate, then fill
        // in list order.
        int[][] vertexInElement=new int[noe][];
        int[] numVerticesInElement=new int[noe];
        for(int i=0;i<noe;i++) {
            numVerticesInElement[i]=0;
        }
        int numNew=assignmentVector.size();
        for(int i=0;i<numNew;i++) {
            int[] a=(int[])assignmentVector.elementAt(i);
            numVerticesInElement[a[0]]++;
        }
        for(int i=0;i<noe;i++) {
            vertexInElement[i]=new int[numVerticesInElement[i]];
            numVerticesInElement[i]=0;
        }
        // Pairs (0,5), (2,5), (0,7) give element 0 the list [5,7], element 2 [5] and element 1 an
        // empty list.
        for(int i=0;i<numNew;i++) {
            int[] a=(int[])assignmentVector.elementAt(i);
            vertexInElement[a[0]][numVerticesInElement[a[0]]]=a[1];
            numVerticesInElement[a[0]]++;
        }

    	return vertexInElement;
    }


    // Join connectivity information:
    private static int[][] joinConnectivityInformation(Vector newVertexTexVector) {
        // Get connectivity information
        int size=newVertexTexVector.size();
        // For each vertex, its MeshInfo entries carry four neighbour slots each, with -1 for none;
        // they are merged into one list of distinct neighbours.
        int[][] neighbourVertex = new int[size][];
    	for(int i=0;i<size;i++) {
        	MeshInfo[] mi=(MeshInfo[])newVertexTexVector.elementAt(i);
        	int numAdjacentElements=mi.length;

        	// Get number of neighbours
        	int numNeighbourVertices=0;
        	int[] startLocal=new int[numAdjacentElements];
            for(int j=0;j<numAdjacentElements;j++) {
            	startLocal[j]=0;
            }
        	// Each entry starts at a filled slot whose preceding slot is empty, so runs of
        	// neighbours are not split; with no such slot it starts at slot 0.
        	for(int j=0;j<numAdjacentElements;j++) {
        		for(int k=0;k<4;k++) {
        			if(mi[j].m_neighbour[k]!=-1) {
        				numNeighbourVertices++;
            			if(mi[j].m_neighbour[(k+3)%4]==-1) {
                			startLocal[j]=k;
            			}        				
        			}
        		}
        	}
        	
        	// Change the order of the array so that all neighbours are consecutive.
        	int[] neighbours=new int[numNeighbourVertices];
        	numNeighbourVertices=0;
        	// Slots [-1,5,9,-1] start at 1 and give 5,9; slots [-1,-1,9,12] start at 2 and give
        	// 9,12; joined that is 5,9,9,12.
        	for(int j=0;j<numAdjacentElements;j++) {
        		for(int k=0;k<4;k++) {
        			if(mi[j].m_neighbour[(k+startLocal[j])%4]!=-1) {
        				neighbours[numNeighbourVertices]=mi[j].m_neighbour[(k+startLocal[j])%4];
        				numNeighbourVertices++;
        			}
        		}
        	}

        	// Get number of different neighbours
        	int cNumNeighbours=1;
        	// A neighbour shared by two elements appears twice in a row or again at the start;
        	// such repeats are dropped, turning 5,9,9,12 into 5,9,12.
        	for(int j=1;j<numNeighbourVertices;j++) {
        		if(neighbours[j]!=neighbours[j-1] && neighbours[j]!=neighbours[0]) {
        			cNumNeighbours++;
        		}
        	}

        	// Delete double occurrences of vertex indices from neighbours: cNeighbours - clean neighbours
        	int[] cNeighbours=new int[cNumNeighbours];
        	cNumNeighbours=1;
        	if(cNeighbours.length>0 && neighbours.length>0) {
	        	cNeighbours[0]=neighbours[0];
	        	for(int j=1;j<numNeighbourVertices;j++) {
	        		if(neighbours[j]!=neighbours[j-1] && neighbours[j]!=neighbours[0]) {
	        			cNeighbours[cNumNeighbours]=neighbours[j];
	        			cNumNeighbours++;
	        		}
	        	}
        	
	        	neighbourVertex[i]=cNeighbours;
        	} else {
	        	neighbourVertex[i]=cNeighbours;
        	}
        }
    	
		return neighbourVertex;
    }

    private static void addinteriorVertices( PgElementSet geom, int[][] vertexInElement, int quantization, Vector newVertexTexVector,
    		Vector assignmentVector, PiVector[][] intTex, Vector edgeCollapseVector) {
        // Get element orientation
        int noe=geom.getNumElements();
        // Orientation of each texture triangle is the sign of the z component of the cross product
        // of its two texture edges.
        int[] texOrient = new int[noe];
        int numPositive=0;
        int numNegative=0;
        PdVector v1=new PdVector(2);
        PdVector v2=new PdVector(2);
        PdVector cross=new PdVector(3);
    	for(int i=0;i<noe;i++) {
            v1.set(intTex[i][1].m_data[0]-intTex[i][0].m_data[0], intTex[i][1].m_data[1]-intTex[i][0].m_data[1]);
            v2.set(intTex[i][2].m_data[0]-intTex[i][0].m_data[0], intTex[i][2].m_data[1]-intTex[i][0].m_data[1]);
            cross.cross(v1,v2);
            texOrient[i]=0;
            if(cross.m_data[2]>0) {
                texOrient[i]=1;
                numPositive++;
            } else if(cross.m_data[2]<0) {
                texOrient[i]=-1;
                numNegative++;
            }
    	}
    	// Zero-area texture triangles take the sign of the majority, positive on a tie.
    	for(int i=0;i<noe;i++) {
    		if(texOrient[i]==0) {
    			if(numNegative>numPositive) {
    				texOrient[i]=-1;
    			} else {
    				texOrient[i]=1;
    			}
    		}
    	}
        
        
        // Add inner vertices to complete quadrilaterals.
        for(int i=0;i<noe;i++) {
        	// Elements without any grid or edge vertex get no interior vertices.
        	if(vertexInElement[i]==null || vertexInElement[i].length==0) {
        		continue;
        	}
            
            // Which vertices are on the boundary of element i, and what are there texture coordinates.

        	// Collect texture coordinates of border.
            int numVerticesOnBnd=vertexInElement[i].length;
        	int[] min={Integer.MAX_VALUE,Integer.MAX_VALUE};
        	int[] max=new int[2];
        	int[][] vertexTexCoord=new int[numVerticesOnBnd][2];
        	// Reads the coordinates each boundary vertex has in this element's chart and tracks
        	// their range.
        	for(int j=0;j<numVerticesOnBnd;j++) {
                MeshInfo[] mi=(MeshInfo[])newVertexTexVector.elementAt(vertexInElement[i][j]);
                int numAdjacentElements=mi.length;
            	for(int k=0;k<numAdjacentElements;k++) {
                	if(mi[k].m_element==i) {
                		for(int m=0;m<2;m++) {
                			vertexTexCoord[j][m]=mi[k].m_tex[m];
                    		if(vertexTexCoord[j][m]>max[m]) {
                    			max[m]=vertexTexCoord[j][m];
                    		}
                    		if(vertexTexCoord[j][m]<min[m]) {
                    			min[m]=vertexTexCoord[j][m];
                    		}
                		}
                	}
                }
        	}

        	
        	// Determine subgrid size.
        	for(int j=0;j<2;j++) {
        		// Builds a subgrid of quarter cells. With quantization 1024 and u from 2048 to
        		// 2816: min becomes 2, max 2816/256 = 11, not a multiple of 4 so 15, then 3,
        		// giving (3-2)*4+1 = 5 columns.
        		min[j]/=quantization;
        		max[j]/=quantization/4;
        		if(max[j]%4!=0) {
        			max[j]+=4;
        		}
        		max[j]/=4;
        		max[j]=(max[j]-min[j])*4+1;
        	}

        	// Fill subgrid information.
        	int[][] localSubGrid=new int[max[0]][max[1]];
        	for(int j=0;j<max[0];j++) {
        		for(int k=0;k<max[1];k++) {
        			localSubGrid[j][k]=-1;
        		}
        	}
        	for(int j=0;j<numVerticesOnBnd;j++) {
        		// Boundary coordinates sit on multiples of a quarter unit, so the index is whole:
        		// u 2816 over min 2 gives column 3. A later vertex in an occupied cell overwrites
        		// the earlier one.
        		localSubGrid[(vertexTexCoord[j][0]-quantization*min[0])*4/quantization][(vertexTexCoord[j][1]-quantization*min[1])*4/quantization]=vertexInElement[i][j];
        	}

        	// Fill holes between boundary vertices.

        	for(int j=0;j<max[0];j+=4) {
        		// Each vertical line has to be checked.

        		// Check the range.
        		int mn=-1;
        		int mx=-1;
        		// Finds the lowest and highest occupied rows on this grid column; an empty column
        		// leaves both at -1 and the loop below adds nothing.
        		for(int k=0;k<max[1];k++) {
        			if(localSubGrid[j][k]!=-1) {
        				mx=k;
        				if(mn==-1) {
        					mn=k;
        				}
        			}
        		}
        		
        		// Completing holes.
        		for(int k=mn/4+1;k<(mx+3)/4;k++) {
        			// Visits grid rows strictly between the extremes: rows 1 to 11 give grid rows
        			// 4 and 8; an empty grid cell there becomes a new interior vertex.
        			if(localSubGrid[j][4*k]==-1) {
        				// There is a hole.
        				int size=newVertexTexVector.size();
        				// Interior vertices belong to element i alone, sit on a grid point and
        				// start without neighbours.
        				MeshInfo mi=new MeshInfo( i, quantization*(min[0]+j/4),quantization*(min[1]+k),-1,-1,-1,-1);
        				newVertexTexVector.addElement(new MeshInfo[]{mi});
        				assignmentVector.addElement(new int[]{i,size});
        				localSubGrid[j][4*k]=size;
        			}
        		}
        	}


			// Adapt neighbour information.
			int lastTCIndex=-1;
			int currentTCIndex=-1;
        	// Along each grid column, consecutive occupied cells are linked: slot 2 of the upper
        	// one points down, slot 0 of the lower one points up.
        	for(int j=0;j<max[0];j+=4) {
        		// Each vertical line has to be checked.
        		
        		lastTCIndex=-1;
        		for(int k=0;k<max[1];k++) {
        			if(localSubGrid[j][k]!=-1) {
        				currentTCIndex=localSubGrid[j][k];

        				if(lastTCIndex!=-1) {
        					// Update of neighbourhood information. "up"
		                    MeshInfo[] mi=(MeshInfo[])newVertexTexVector.elementAt(currentTCIndex);
		                    int numAdjacentElements=mi.length;
		                	for(int m=0;m<numAdjacentElements;m++) {
		                    	if(mi[m].m_element==i) {
		                    		mi[m].m_neighbour[2]=lastTCIndex;
		                    	}
		                    }
		                    // Update of neighbourhood information. "down"
		                    mi=(MeshInfo[])newVertexTexVector.elementAt(lastTCIndex);
		                    numAdjacentElements=mi.length;
		                	for(int m=0;m<numAdjacentElements;m++) {
		                    	if(mi[m].m_element==i) {
		                    		mi[m].m_neighbour[0]=currentTCIndex;
		                    	}
		                    }
        				}
        				lastTCIndex=currentTCIndex;
        			}
        		}
        	}

        	// Along each grid row, consecutive cells are linked through slots 1 and 3; the slots
        	// swap for negatively oriented elements so the neighbour rings keep one rotational
        	// sense.
        	for(int j=0;j<max[1];j+=4) {
        		// Each horizontal line has to be checked.
        		
        		lastTCIndex=-1;
        		for(int k=0;k<max[0];k++) {
        			if(localSubGrid[k][j]!=-1) {
        				currentTCIndex=localSubGrid[k][j];

        				if(lastTCIndex!=-1) {
		                    // Update of neighbourhood information. "right"
		                    MeshInfo[] mi=(MeshInfo[])newVertexTexVector.elementAt(currentTCIndex);
		                    int numAdjacentElements=mi.length;
		                	for(int m=0;m<numAdjacentElements;m++) {
		                    	if(mi[m].m_element==i) {
		                		    if( texOrient[i]==-1) {
		                		    	mi[m].m_neighbour[3]=lastTCIndex;
		                    		} else {
		                		    	mi[m].m_neighbour[1]=lastTCIndex;
		                    		}
		                    	}
		                    }
		                    // Update of neighbourhood information. "left"
		                    mi=(MeshInfo[])newVertexTexVector.elementAt(lastTCIndex);
		                    numAdjacentElements=mi.length;
		                	for(int m=0;m<numAdjacentElements;m++) {
		                    	if(mi[m].m_element==i) {
		                		    if( texOrient[i]==-1) {
		                		    	mi[m].m_neighbour[1]=currentTCIndex;
		                    		} else {
		                		    	mi[m].m_neighbour[3]=currentTCIndex;
		                    		}
		                    	}
		                    }
        				}
        				lastTCIndex=currentTCIndex;
        			}
        		}
        	}

        	int tInd0=-1;
        	int tInd1=-1;
        	// A boundary vertex whose cell holds another index was overwritten; both are recorded
        	// for a later merge.
        	for(int j=0;j<numVerticesOnBnd;j++) {
        		if(localSubGrid[(vertexTexCoord[j][0]-quantization*min[0])*4/quantization][(vertexTexCoord[j][1]-quantization*min[1])*4/quantization]!=vertexInElement[i][j]) {
        			tInd0=localSubGrid[(vertexTexCoord[j][0]-quantization*min[0])*4/quantization][(vertexTexCoord[j][1]-quantization*min[1])*4/quantization];
        			tInd1=vertexInElement[i][j];
    				MeshInfo[] mi0=(MeshInfo[])newVertexTexVector.elementAt(tInd0);
    				MeshInfo[] mi1=(MeshInfo[])newVertexTexVector.elementAt(tInd1);

    				// PiVector with indices to merge. Neighbour information will be computed later on.
    				edgeCollapseVector.addElement(new PiVector(tInd0,tInd1));

    				// Clears the links of both vertices in this element, and their back
    				// references, then links them to each other, so they form a short edge that
    				// removeEdgeVertices collapses.
    				int numAdjacentElements0=mi0.length;
                	int numAdjacentElements1=mi1.length;
	                for(int k=0;k<numAdjacentElements0;k++) {
	                	if(mi0[k].m_element==i) {
		                	for(int m=0;m<numAdjacentElements1;m++) {
		                		if(mi1[m].m_element==i) {
	                    		    // Update of neighbourhood information.
		                    		for(int n=0;n<4;n++) {
		                    			if(mi1[m].m_neighbour[n]!=-1) {
				                            MeshInfo[] mi2=(MeshInfo[])newVertexTexVector.elementAt(mi1[m].m_neighbour[n]);
		                                	int ne=mi2.length;
			                                for(int p=0;p<ne;p++) {
			                                	if(mi2[p].m_element==i) {
		                                    		for(int q=0;q<4;q++) {
		                                    			if(mi2[p].m_neighbour[q]==tInd1) {
					                	                   	mi2[p].m_neighbour[q]=-1;
		                                    			}
		                                    		}				                                		
			                                	}
			                                }
			                                mi1[m].m_neighbour[n]=-1;
		                    			}
		                    			if(mi0[k].m_neighbour[n]!=-1) {
				                            MeshInfo[] mi2=(MeshInfo[])newVertexTexVector.elementAt(mi0[k].m_neighbour[n]);
		                                	int ne=mi2.length;
			                                for(int p=0;p<ne;p++) {
			                                	if(mi2[p].m_element==i) {
		                                    		for(int q=0;q<4;q++) {
		                                    			if(mi2[p].m_neighbour[q]==tInd0) {
					                	                   	mi2[p].m_neighbour[q]=-1;
		                                    			}
		                                    		}				                                		
			                                	}
			                                }
			                                mi0[k].m_neighbour[n]=-1;
		                    			}
		                    		}
		                		    mi0[k].m_neighbour[3]=tInd1;
		                		    mi1[m].m_neighbour[1]=tInd0;
		                    		break;
		                		}
		                	}
		                    break;
	                    }
	                }
        		}
        	}
        }    	
    }
    
    
    // Get elements:
    private static void getElements( PgElementSet quadGeom, int[][] neighbourVertex, int numNew) {
        // Traces faces from the neighbour rings: from vertex start at vertex end, the next vertex
        // is the ring entry before start in end's ring. bFilled marks ring slots already used.
        Vector elements=new Vector();
        boolean[][] bFilled=new boolean[numNew][];
        for(int i=0;i<numNew;i++) {
            bFilled[i]=new boolean[neighbourVertex[i].length];
            for(int j=0;j<neighbourVertex[i].length;j++) {
                bFilled[i][j]=false;
            }
        }
        // First round: Do the boundary vertices.
    	for(int i=0;i<numNew;i++) {
    		// Open vertices (tag 14) start faces first; the walk stops at an open vertex where
    		// start is ring entry 0.
    		if(quadGeom.hasTagVertex(i,14)) {
	            // Get size
	            int size=1;
	            int[] nv=neighbourVertex[i];
	            int start=i;
	            int end=nv[nv.length-1];
	            boolean bContinue=true;
	            // Loop through indices to check connectivity.
	            while(bContinue) {
	                int locInd=-1;
	                // Locates where the previous vertex sits in the ring of the current one.
	                nv=neighbourVertex[end];
	                for(int j=0;j<nv.length;j++) {
	                    if(nv[j]==start) {
	                        locInd=j;
	                        break;
	                    }
	                }
	                if(locInd==-1) {
	                    PsDebug.message("There is an error in the connectivity.");
	                    size=-1;
	                    break;
	                }
	
	                // Set all used neighbour edges to true.
	                if(bFilled[end][locInd]) {
	                    PsDebug.message("There is an error in the connectivity.");
	                    size=-1;
	                    break;
	                }
	                bFilled[end][locInd]=true;
	
	                if(locInd==0 && quadGeom.hasTagVertex(end,14)) {
	                    bContinue=false;                
	                } else {
	                    start=end;
	                    end=nv[(locInd+nv.length-1)%nv.length];
	                }
	                size++;
	            }
	            // Faces with fewer than three vertices are dropped; otherwise a second, identical
	            // walk records the indices.
	            if(size>2) {
	            	// Store new element.
	            	PiVector newElement=new PiVector(size);
	            	newElement.setEntry( 0, i);
	            	size=1;
	                nv=neighbourVertex[i];
	                start=i;
	                end=nv[nv.length-1];
	                bContinue=true;
	                while(bContinue) {
	                	newElement.setEntry( size, end);
		                int locInd=-1;
		                nv=neighbourVertex[end];
		                for(int j=0;j<nv.length;j++) {
		                    if(nv[j]==start) {
		                        locInd=j;
		                        break;
		                    }
		                }
		                if(locInd==0 && quadGeom.hasTagVertex(end,14)) {
		                    bContinue=false;                
		                } else {
		                    start=end;
		                    end=nv[(locInd+nv.length-1)%nv.length];
		                }
		                size++;
	                }
    	            elements.addElement(newElement);
	            }
    		}
        }

    	// Second round: Do the interior vertices.
    	for(int i=0;i<numNew;i++) {
    		// Unused ring slots left after the first round seed the interior faces, each walk
    		// running until it returns to vertex i.
    		int[] nv=neighbourVertex[i];
    		for(int j=0;j<nv.length;j++) {
    			if(!bFilled[i][j]) {
    	            // Get size
    	            int start=i;
    	            int[] nv2=nv;
    	            int size=1;
    	            int locInd=j;
    	            int end=nv2[(locInd+nv2.length-1)%nv2.length];
    	            while(end!=i) {
    	                nv2=neighbourVertex[end];
    	                for(int k=0;k<nv2.length;k++) {
    	                    if(nv2[k]==start) {
    	                        locInd=k;
    	                        break;
    	                    }
    	                }
    	
    	                // Set all used neighbour edges to true.
    	                if(bFilled[end][locInd]) {
    	                    PsDebug.message("There is an error in the connectivity.");
    	                    size=-1;
    	                    break;
    	                }
    	                bFilled[end][locInd]=true;
    	                start=end;
    	                end=nv2[(locInd+nv2.length-1)%nv2.length];
    	                size++;
    	            }
    	            // A recorded face starts at i and follows the same turns as the counting walk.
    	            if(size>2) {
    	            	// Store new element.
    	            	start=i;
    	            	nv2=nv;
    	            	PiVector newElement=new PiVector(size);
    	            	newElement.m_data[0]=start;
    	            	size=1;
    	                locInd=j;
    	                end=nv2[(locInd+nv2.length-1)%nv2.length];
    	                while(end!=i) {
    		                newElement.m_data[size]=end;
    	                	nv2=neighbourVertex[end];
    	                	int locInd2=locInd;
    	                	for(int k=0;k<nv2.length;k++) {
    	                		if(nv2[k]==start) {
    	                			locInd2=k;
    	                			break;
    	                		}
    	                	}
    	                	start=end;
    	                	locInd=locInd2;
    	    	            end=nv2[(locInd+nv2.length-1)%nv2.length];
    	    	            size++;
    	                }
    	            	elements.addElement(newElement);
    				}
    			}
    		}
    	}
    	
        PiVector[] elemArray=new PiVector[elements.size()];
        for(int i=0;i<elemArray.length;i++) {
            elemArray[i]=(PiVector)elements.elementAt(i);
        }
        // The vertex order from tracing becomes the face order.
        quadGeom.setNumElements(elemArray.length);
        quadGeom.setElements(elemArray);
        for(int i=0;i<numNew;i++) {
        	if(quadGeom.hasTagVertex(i,14)) {
            }
        }
    }

    // Remove edge vertices:
    private static void removeEdgeVertices( PgElementSet quadGeom, int numNew, Vector edgeCollapseVector) {
        // Merges the vertex pairs from edgeCollapseVector, drops faces that shrink below three
        // vertices and deletes vertices with fewer than three faces unless tagged 1, repeating
        // until nothing changes.
        boolean bChanged=true;
        PiVector numNeighVertices= new PiVector(numNew);
        for(int i=0;i<numNew;i++) {
            // The count starts at 1 for open vertices (tag 14) and gets one per face containing
            // the vertex.
            if(quadGeom.hasTagVertex(i,14)) numNeighVertices.m_data[i]=1 ; else numNeighVertices.m_data[i]=0;
        }
        int numTriangles=quadGeom.getNumElements();
        for(int i=0;i<numTriangles;i++) {
            PiVector element = quadGeom.getElement( i);
            int elSize=element.getSize();
            for(int j=0;j<elSize;j++) {
                numNeighVertices.m_data[element.m_data[j]]++;
            }
        }
        int numEdgeCollapses=edgeCollapseVector.size();

        // Initialization
        PiVector ec = new PiVector( numNew);
        // ec maps each vertex to its merge target; each starts as its own target.
        for(int i=0;i<numNew;i++) {
            ec.m_data[i]=i;
        }

        // Collapse vertices
        for(int i=0;i<numEdgeCollapses;i++) {
            // In each pair the larger index is sent to the smaller.
            PiVector edge=(PiVector)edgeCollapseVector.elementAt(i);
            int ind0=0;
            if(edge.m_data[0]>edge.m_data[1]) ind0=1;
            if(ec.m_data[edge.m_data[(ind0+1)%2]]!=edge.m_data[ind0]) {
                // There are vertex collapses. The rotation has to be updated too.
                if(ec.m_data[edge.m_data[(ind0+1)%2]]==edge.m_data[(ind0+1)%2]) {
                    // No vertex collapses yet.
                    ec.m_data[edge.m_data[(ind0+1)%2]]=edge.m_data[ind0];
                    // Rotation of edge.m_data[ind0] doesn't have to be changed.
                } else {
                    // 1) Collect all vertices to be reindexed and reindex them.
                    // 2) Redirect vertex ec.m_data[edge.m_data[(ind0+1)%2]] to edge.m_data[(ind0+1)%2].
                    // 3) Redirect vertex with index edge.m_data[ind0] to edge.m_data[(ind0+1)%2].
                    int vertexIndex0=ec.m_data[edge.m_data[(ind0+1)%2]];
                    int vertexIndex1=edge.m_data[ind0];
                    int vertexIndex2=edge.m_data[(ind0+1)%2];
                    // Pairs (5,9) then (3,9): ec[9]=5 first; then 5>3 so ec[9] stays 5 and ec[5]
                    // becomes 3. Chains point toward lower indices.
                    do {
                        if(vertexIndex0<vertexIndex1) {
                            ec.m_data[vertexIndex2]=vertexIndex1;
                            vertexIndex2=vertexIndex1;
                            if(vertexIndex1==ec.m_data[vertexIndex1]) {
                                ec.m_data[vertexIndex1]=vertexIndex0;
                                vertexIndex1=vertexIndex0;
                            } else {
                                vertexIndex1=ec.m_data[vertexIndex1];
                            }
                        } else if(vertexIndex0>vertexIndex1) { 
                            ec.m_data[vertexIndex2]=vertexIndex0;
                            vertexIndex2=vertexIndex0;
                            if(vertexIndex0==ec.m_data[vertexIndex0]) {
                                ec.m_data[vertexIndex0]=vertexIndex1;
                                vertexIndex0=vertexIndex1;
                            } else {
                                vertexIndex0=ec.m_data[vertexIndex0];
                            }
                        } else {
                            ec.m_data[vertexIndex2]=vertexIndex0;
                        }
                    } while(vertexIndex0!=vertexIndex1);
                }
            }
        }
        // Follows chains until a fixed point, so ec[9] in the example becomes 3 directly.
        for(int i=0;i<numNew;i++) {
            // Test if vertices has already been reindexed.
            while(ec.m_data[i]!=ec.m_data[ec.m_data[i]]) {
                ec.m_data[i]=ec.m_data[ec.m_data[i]];
            }
        }

        // A merged vertex hands its count, less 2, to its target: counts 4 and 3 give 5 and 0.
        for(int i=0;i<numNew;i++) {
            if(ec.m_data[i]!=i) {
                numNeighVertices.m_data[ec.m_data[i]]+=numNeighVertices.m_data[i];
                numNeighVertices.m_data[ec.m_data[i]]-=2;
                numNeighVertices.m_data[i]=0;
            }
        }

        // Reindex elements
        for(int i=0;i<numTriangles;i++) {
            // Face [3,9,7,5] with 9 and 5 merged into 3 becomes [3,3,7,3], then [3,7,3], then
            // [3,7]; that is size 2, so the face is tagged 2.
            PiVector element = quadGeom.getElement( i);
            int elSize=element.getSize();
            for(int j=0;j<elSize;j++) {
                element.m_data[j]=ec.m_data[element.m_data[j]];
            }
            // Delete double entries.
            elSize=element.getSize();
            int newSize=1;
            for(int j=1;j<elSize;j++)
            {
                if(element.m_data[j]!=element.m_data[newSize-1]) {
                    element.m_data[newSize]=element.m_data[j];
                    newSize++;                
                }
            }
            // Remove trailing entries equal to the first entry.
            while(element.m_data[newSize-1]==element.m_data[0] && newSize>1) {
                newSize--;
            }
            element.setSize(newSize);
            elSize=element.getSize();
            // Faces reduced to one or two vertices are tagged 2 and their vertices lose counts.
            if(elSize==1) {
                // Degenerated element
                numNeighVertices.m_data[element.m_data[0]]-=2;
                quadGeom.setTagElement(i,2);
            } else if(elSize==2) {
                // Degenerated element
                for(int j=0;j<2;j++) {
                    numNeighVertices.m_data[element.m_data[j]]--;
                }
                quadGeom.setTagElement(i,2);
            }
        }

        // Delete low valence vertices
        while(bChanged) {
            bChanged=false;
            for(int i=0;i<numNew;i++) {
                // Vertices without tag 1 and with fewer than three faces get tag 2 for deletion.
                if(!quadGeom.hasTagVertex(i,1) && numNeighVertices.m_data[i]<3) {
                    quadGeom.setTagVertex(i,2);
                }
            }
            int newNoe=quadGeom.getNumElements();
            for(int i=0;i<newNoe;i++) {
                if(!quadGeom.hasTagElement(i,2)) {
                    PiVector element = quadGeom.getElement( i);
                    int size=element.getSize();
                    int newSize=0;
                    for(int j=0;j<size;j++) {
                        if(quadGeom.hasTagVertex(element.m_data[j],2)) continue;
                        // Tag-2 vertices are skipped, and repeats caused by the skipping are
                        // removed with their counts lowered.
                        if(newSize>0 && (element.m_data[j]==element.m_data[newSize-1]
                                         || (j==size-1 && element.m_data[j]==element.m_data[0]))) {
                            // Degenerated element
                            numNeighVertices.m_data[element.m_data[j]]--;
                            if(numNeighVertices.m_data[element.m_data[j]]<3) {
                                bChanged=true;
                            }
                        } else {
                            element.m_data[newSize]=element.m_data[j];
                            newSize++;
                        }
                    }
                    element.setSize(newSize);
                    // A face left with fewer than three vertices is tagged; lowered counts can put
                    // further vertices below 3, which triggers another pass.
                    if(newSize<3) {
                        // Degenerated element

                        quadGeom.setTagElement(i,2);
                        for(int j=0;j<newSize;j++) {
                            numNeighVertices.m_data[element.m_data[j]]--;
                            if(numNeighVertices.m_data[element.m_data[j]]<3) {
                                bChanged=true;
                            }
                        }
                    }
                }
            }
        }

        // Tag 1 only served this method; the tagged faces and vertices are then removed.
        for(int i=0;i<numNew;i++) {
            quadGeom.clearTagVertex(i,1);
        }
        quadGeom.removeMarkedElements();
        quadGeom.removeMarkedVertices();
        quadGeom.removeUnusedVertices();
    }

    
        
    // addParameterVectorFields: Add vector field in direction of parameterization.
    // The estimation takes only quadrangular elements into account. For triangle elements,
    // it merely copies an adjacent vector field.
    // geom: Element geometry
    //
    public static void addParameterVectorFields( PgElementSet geom) {
    	// Adds two per-element vector fields to geom: for quads, from edge midpoints; for other
    	// elements, copied from neighbours. Each vector is then turned a quarter turn about the
    	// element normal, so element normals must be present.
    	if(geom==null) {
    		return;
    	}
    	int noe = geom.getNumElements();

    	// Setup vector fields.
    	PgVectorField[] vf = new PgVectorField[2];
    	for(int i=0;i<2;i++) {
        	vf[i]=new PgVectorField(geom.getDimOfVertices(),1);

        	vf[i].setGeometry( geom);
	        vf[i].setNumVectors(noe);
    	}
    	
    	// Run 0 fills quads; run 1 fills other elements, so quad neighbours already hold vectors.
    	for(int run=0;run<2;run++) {
	        for(int i = 0; i < noe; i++) {
	        	PiVector element = geom.getElement(i);
	        	PdVector[] dir=new PdVector[2];
	    		if(run==0 && element.getSize()==4) {
					// Estimate texture directions.
		        	dir[0]=PdVector.blendNew(0.5,geom.getVertex(element.m_data[1]),0.5,geom.getVertex(element.m_data[2]));
					// dir[0] is the midpoint of vertices 1 and 2 minus the midpoint of vertices 0
					// and 3; dir[1] joins midpoint(0,1) to midpoint(2,3).
					dir[0].blendBase(dir[0],-0.5,geom.getVertex(element.m_data[0]));
					dir[0].blendBase(dir[0],-0.5,geom.getVertex(element.m_data[3]));
		        	dir[1]=PdVector.blendNew(0.5,geom.getVertex(element.m_data[2]),0.5,geom.getVertex(element.m_data[3]));
					dir[1].blendBase(dir[1],-0.5,geom.getVertex(element.m_data[0]));
					dir[1].blendBase(dir[1],-0.5,geom.getVertex(element.m_data[1]));
		        	for(int j=0;j<2;j++) {
		        		vf[j].setVector(i,dir[j]);
		        	}
		        }
	    		// Neighbour vectors are summed in order until dir[0] is not near zero; a neighbour
	    		// handled earlier in this run already holds its copied vector.
	    		if(run==1 && element.getSize()!=4) {
	        		dir[0]=new PdVector(3);
	        		dir[1]=new PdVector(3);
			        for(int k=0;k<element.getSize();k++) {
			        	int neigh=geom.getNeighbour(i).getEntry(k);
			        	if(neigh>=0) {
			        		dir[0].add(vf[0].getVector(neigh));
			        		dir[1].add(vf[1].getVector(neigh));
			        		if(dir[0].length()>1e-10) {
			        			break;
			        		}
			        	}
			        }
		        	for(int j=0;j<2;j++) {
		        		vf[j].setVector(i,dir[j]);
		        	}
	        	}
	    	}
    	}
    	
    	for(int i=0;i<2;i++) {
    		// Rotate all vectors by 90 degrees around the element normal.
		    for(int j=0;j<vf[i].getNumVectors();j++) {
		    	// The rotation target has three entries, so this assumes 3D vertices.
		    	PdVector temp=new PdVector(3);
		    	PuVectorGeom.rotatePointAroundVector(temp,vf[i].getVector(j),geom.getElementNormal(j),Math.PI/2);
		    	vf[i].setVector(j,temp);
		    	vf[i].getVector(j).normalize();
		    }
    	}
        
    	for(int i=0;i<2;i++) {
        	// Add vector fields.
            geom.addVectorField(vf[i]);
    	}
    }

    // triangulateAndAddParameterVectorFields: Splits every quadrilateral in two triangles.
    // Adds parameter vector field at triangles.
    // geom: Element geometry
    //
    public static void triangulateAndAddParameterVectorFields( PgElementSet geom) {
    	// Splits each quad into triangles (0,1,2) at index i and (2,3,0) at noe+i and gives each
    	// triangle two edge directions, turned a quarter about its normal.
    	if(geom==null) {
    		return;
    	}

        // Assure that the geometry is quadrangulated.
    	if(geom.getDimOfElements()!=4) {
    		// Non-quad input is tried with assureDimOfElements; if still not quads, nothing
    		// changes.
    		geom.assureDimOfElements();
    	    if(geom.getDimOfElements()!=4) {
    	        PsDebug.warning("geometry is not quadrangulated.");
    		    return;    	    	
    	    }
    	}

    	// Element counter 
    	int noe = geom.getNumElements();
    	// Growing the element count first makes indices noe to 2*noe-1 available for the second
    	// triangles.
    	geom.setNumElements(2*noe);
    	
    	// Setup vector field for parameterization.
    	PgVectorField[] vf = new PgVectorField[2];
    	for(int i=0;i<2;i++) {
        	vf[i]=new PgVectorField(geom.getDimOfVertices(),1);

        	vf[i].setGeometry( geom);
	        vf[i].setNumVectors(2*noe);
    	}
    	
    	// Allow elements of varying size while splitting.
    	geom.setDimOfElements(-1);

        // Element i is rewritten only after everything that reads its four indices, including the
        // fourth one used by the second triangle.
        for(int i = 0; i < noe; i++) {
    		PiVector element = geom.getElement(i);
        	PdVector[] dir=new PdVector[4];
        	dir[0]=PdVector.subNew(geom.getVertex(element.m_data[1]),geom.getVertex(element.m_data[0]));
        	dir[1]=PdVector.subNew(geom.getVertex(element.m_data[2]),geom.getVertex(element.m_data[1]));
        	for(int j=0;j<2;j++) {
        		vf[j].setVector(i,dir[j]);
        	}
        	// The second triangle reuses vertices 2 and 0, so both triangles share the diagonal.
        	geom.setElement(noe+i,element.m_data[2], element.m_data[3], element.m_data[0]);
        	dir[2]=PdVector.subNew(geom.getVertex(element.m_data[2]),geom.getVertex(element.m_data[3]));
        	dir[3]=PdVector.subNew(geom.getVertex(element.m_data[3]),geom.getVertex(element.m_data[0]));
	        for(int j=0;j<2;j++) {
        		vf[j].setVector(noe+i,dir[2+j]);
        	}
        	geom.setElement(i,element.m_data[0], element.m_data[1], element.m_data[2]);
        }
        
        // Neighbours and normals are rebuilt for the triangles before the rotation reads element
        // normals.
        geom.setDimOfElements(3);
        geom.makeNeighbour();
        geom.makeElementNormals();
        
        for(int i=0;i<2;i++) {
    		// Rotate all vectors by 90 degrees around the element normal.
		    for(int j=0;j<vf[i].getNumVectors();j++) {
		    	PdVector temp=new PdVector(3);
		    	PuVectorGeom.rotatePointAroundVector(temp,vf[i].getVector(j),geom.getElementNormal(j),Math.PI/2);
		    	vf[i].setVector(j,temp);
		    	vf[i].getVector(j).normalize();
		    }
    	}

    	for(int i=0;i<2;i++) {
    		// Add vector fields.
            geom.addVectorField(vf[i]);
    	}

    }

    
    // addParameterVectorFieldsTriang: Add vector field in direction of parameterization.
    // The estimation takes only triangular elements into account.
    // geom: Element geometry
    //
    public static void addParameterVectorFieldsTriang( PgElementSet geom) {
    	// Adds two per-triangle fields from edges 0 to 1 and 0 to 2; unlike the other helpers,
    	// vectors are neither rotated nor normalized.
    	if(geom==null) {
    		return;
    	}

       	// Assure that the geometry is triangulated.
    	if(geom.getDimOfElements()!=3) {
    		geom.assureDimOfElements();
    	    if(geom.getDimOfElements()!=3) {
    	        PsDebug.warning("geometry is not quadrangulated.");
    		    return;    	    	
    	    }
    	}

    	int noe = geom.getNumElements();

    	// Setup vector fields.
    	PgVectorField[] vf = new PgVectorField[2];
    	for(int i=0;i<2;i++) {
        	vf[i]=new PgVectorField(geom.getDimOfVertices(),1);

        	vf[i].setGeometry( geom);
	        vf[i].setNumVectors(noe);
    	}
    	
        for(int i = 0; i < noe; i++) {
    		PiVector element = geom.getElement(i);
        	PdVector[] dir=new PdVector[2];
        	// Both edges start at vertex 0 of the triangle.
        	dir[0]=PdVector.subNew(geom.getVertex(element.m_data[1]),geom.getVertex(element.m_data[0]));
        	dir[1]=PdVector.subNew(geom.getVertex(element.m_data[2]),geom.getVertex(element.m_data[0]));
        	for(int j=0;j<2;j++) {
        		vf[j].setVector(i,dir[j]);
        	}
        }
        
    	for(int i=0;i<2;i++) {
    		// Add vector fields.
            geom.addVectorField(vf[i]);
    	}
    }

 }
