package jvx.volume;

import java.awt.Color;
import java.util.Vector;

import jv.geom.PgBndElementSet;
import jv.geom.PgEdgeStar;
import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygonSet;
import jv.geom.PgTetraSet;
import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PwCleanMesh;
import jvx.project.PjWorkshop;

/**
 * Methods for refinement and extraction of some properties of the elements of an
 * CubeSet.
 */
public class PwCubeSet extends PjWorkshop {
  protected PgCubeSet m_cubeSet;

  public PwCubeSet() {
    super("CubeSet Refinement");
    // init runs here only for this exact class.
    if (getClass() == PwCubeSet.class)
      init();
  }

  public void init() {
  }

  public boolean update(Object event) {
    return super.update(event);
  }

  public void setGeometry(PgGeometry geom) {
    super.setGeometry(geom);
    // Any geometry other than a PgCubeSet makes this cast throw ClassCastException.
    m_cubeSet = (PgCubeSet) geom;
  }

  /**
   * Convert PgCubeSet to an PgElementSet.
   */
  public static PgElementSet convertToElementSet(PgCubeSet cubeSet) {
    PgElementSet elementSet;
    int i, nov, noe;
    elementSet = new PgElementSet(cubeSet.getDimOfVertices());

    nov = cubeSet.getNumVertices();
    elementSet.setNumVertices(nov);
    for (i = 0; i < nov; i++)
      elementSet.setVertex(i, PdVector.copyNew(cubeSet.getVertex(i)));

    noe = cubeSet.getNumCubes();
    // Elements of size eight keep the cube's corner order.
    elementSet.setDimOfElements(8);
    elementSet.setNumElements(noe);
    for (i = 0; i < noe; i++)
      elementSet.setElement(i, PiVector.copyNew(cubeSet.getCube(i)));

    if (cubeSet.hasCubeColors()) {
      elementSet.assureElementColors();
      for (i = 0; i < noe; i++)
        elementSet.setElementColor(i, cubeSet.getCubeColor(i)); 
      elementSet.showElementColors(cubeSet.isShowingCubeColors());
    }
      
    return elementSet;
  }
  
  /**
   * Compute a frame field which is aligned to the edges of the given cube set,
   * one normalized frame per cube, and optionally add it to the geometry.
   */
  public static PgVectorField[] addAlignedFrameField(PgCubeSet cubeSet, boolean addFieldsToGeometry) {
    int i,j,k,m;
    int noc = cubeSet.getNumCubes();
    PgVectorField[] field = new PgVectorField[3];
    for (i=0;i<3;i++) {
      field[i] = new PgVectorField(3,1);
      field[i].setGeometry(cubeSet);
      field[i].setBasedOn(1);
      field[i].setNumVectors(noc);
      for (j=0; j<noc; j++) {
        PiVector cube = cubeSet.getCube(j);
        
        // generate Vector of direction of alignment
        int dim = cubeSet.getDimOfVertices();
        PdVector vec = new PdVector(dim);
        for (k=0;k<4;k++)   // four parallel edges of this direction
          for (m=0;m<dim;m++) {
            vec.m_data[m] += cubeSet.getVertex(cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[4*i+k][1]]).m_data[m];
            vec.m_data[m] -= cubeSet.getVertex(cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[4*i+k][0]]).m_data[m];
          }
        vec.normalize();
        field[i].setVector(j,vec);
      }
      field[i].setName("Field"+i);
      if (i==0) field[0].setGlobalVectorColor(new Color(191,0,0));
      else     if (i==1) field[1].setGlobalVectorColor(new Color(0,127,0));
      else               field[2].setGlobalVectorColor(new Color(0,0,191));
      field[i].setGlobalVectorSize(2);
      if (addFieldsToGeometry) 
        cubeSet.addVectorField(field[i]);
      field[i].showIndividualMaterial(true);
    }
    
    return field;
  }
  

  /**
   * Given an CubeSet with the cubes and all necessary attributes.
   * The orientation of each cube is tested at every adjacent face.
   * If a cube faces in a different orientation, because it was constructed 
   * from the other side, it is flipped such that it is oriented correctly. 
   */
  public static void makeOrientation( PgCubeSet cubeSet) {
    int noc=cubeSet.getNumCubes();
    // Empty sets and sets without neighbour information are returned unchanged.
    if(noc<1)
      return;
    if (cubeSet.getNeighbours()==null)
      return;
    
    boolean bVisited[] = new boolean[noc];
    boolean bEnqueued[] = new boolean[noc];
    int queue[] = new int[noc];
    int numFlipped=0;
    int cubeInd,  nextIndex, lastIndex, scanIndex, i;
    int neighInd, oppLocInd, nextFreeIndex;
    
    for (i=0; i<noc; i++){
      bVisited[i]  = false; // no cube is yet visited
      bEnqueued[i] = false; // no element is yet enqueued
      queue[i]     = -1;    // queue is empty
    }
    
    // queue and labeling structure
    lastIndex = 0;              // last occupied entry in queue
    nextIndex = 0;              // next entry in queue to be refined
    nextFreeIndex    = 1;       // next free entry in queue
    // The BFS starts at cube 0, whose orientation becomes the reference for its component.
    queue[lastIndex] = 0;       // initial cube
    bVisited[queue[nextIndex]] = true;
    bEnqueued[0] = true;
    scanIndex    = 1;
    
    // start of main algorithm
    
    while (nextIndex < noc) {
      
      if (nextIndex == nextFreeIndex) { // start new cube set
        // This runs only once every enqueued cube has been processed, so the first unvisited cube
        // is also not enqueued. It starts a new connected component, which keeps whatever
        // orientation its first cube has.
        for (i=scanIndex; bVisited[i]; i++);
        scanIndex = i;
        queue[nextIndex] = scanIndex;
        bEnqueued[scanIndex] = true;
        nextFreeIndex++;
      }
      
      // Each cube is enqueued exactly once, so the loop ends after processing noc queue entries.
      cubeInd = queue[nextIndex];
      PiVector cube = cubeSet.getCube(cubeInd);
      PiVector neighbour = cubeSet.getNeighbour(cubeInd);
      for (i=0; i<6; i++) {
        neighInd = neighbour.m_data[i];
        if (neighbour.m_data[i]!= -1) {
          // Only cubes not yet visited are tested, so a cube whose orientation has been fixed is
          // never flipped again. Only the neighbour is ever flipped, never the current cube.
          if (!bVisited[neighInd]) {
            // get neighbours neighbour
            PiVector nneigh = cubeSet.getNeighbour(neighInd);
            // Local face of the neighbour that touches this cube, found by searching its neighbour
            // list for cubeInd.
            oppLocInd = nneigh.getIndexOf(cubeInd);
            
            // vertices of the common face as seen from both cubes
            PiVector cubeQuad = new PiVector(cube.m_data[PgCubeSet.LOCAL_FACE_TO_VERTEX[i][0]],
                cube.m_data[PgCubeSet.LOCAL_FACE_TO_VERTEX[i][1]],
                cube.m_data[PgCubeSet.LOCAL_FACE_TO_VERTEX[i][2]],
                cube.m_data[PgCubeSet.LOCAL_FACE_TO_VERTEX[i][3]]);
            PiVector ncube = cubeSet.getCube(neighInd);
            PiVector ncubeQuad = new PiVector(ncube.m_data[PgCubeSet.LOCAL_FACE_TO_VERTEX[oppLocInd][0]],
                ncube.m_data[PgCubeSet.LOCAL_FACE_TO_VERTEX[oppLocInd][1]],
                ncube.m_data[PgCubeSet.LOCAL_FACE_TO_VERTEX[oppLocInd][2]],
                ncube.m_data[PgCubeSet.LOCAL_FACE_TO_VERTEX[oppLocInd][3]]);
            // test orientation
            
            int locInd = ncubeQuad.getIndexOf(cubeQuad.m_data[0]);
            // Two consistently oriented cubes run through their common face in opposite
            // directions. So in the neighbour's copy of the face, the corner after cubeQuad[0]
            // must be cubeQuad[3], the corner before it on this side.
            boolean bOriented = (ncubeQuad.m_data[(locInd+1)%4] == cubeQuad.m_data[3]);
            
            // flip cube if not properly oriented
            if (!bOriented) {
              numFlipped++;
              // The flip happens before the neighbour is dequeued, so its own face checks later
              // use the corrected corner order.
              flipCube(cubeSet, neighInd);
            }
            
            
            if (!bEnqueued[neighInd]) {
              queue[nextFreeIndex] = neighInd;
              nextFreeIndex++;
              bEnqueued[neighInd]  = true;
            }
          }
        }
      }
      bVisited[cubeInd] = true;
      nextIndex++;
    }
    return;
  }
  
  /**
   * Flip the given cube and swap its neighbours at the local faces zero and one.
   */
  public static void flipCube(PgCubeSet cubeSet, int cubeIndex) {
    
    int i, index;
    
    // flip cube
    PiVector cube =cubeSet.getCube(cubeIndex);
    
    // Swaps corners whose local indices differ only in the lowest bit. This mirrors the cube and
    // reverses its orientation without changing its shape.
    for (i = 0; i < 4; i++) {
      index = cube.m_data[2*i];
      cube.m_data[2 * i] = cube.m_data[2 * i + 1];
      cube.m_data[2 * i + 1] = index;
    }
    
    PiVector neighbour = cubeSet.getNeighbour(cubeIndex);
    
    // The neighbour slots follow the mirror. Faces zero and one are treated as the pair exchanged
    // by it; the other four faces stay in their slots.
    index = neighbour.m_data[0];
    neighbour.m_data[0] = neighbour.m_data[1];
    neighbour.m_data[1]=index;
    
    return;
  }

  /**
   * Split each cube into six tetraheda by inserting a diagonal edge from
   * corner zero to corner seven.
   */
  public static PgTetraSet splitToTetrahedra(PgCubeSet cubeSet) {
    PgTetraSet tetraSet = new PgTetraSet(cubeSet.getDimOfVertices());
    tetraSet.copy(cubeSet);
    int i, noc = cubeSet.getNumCubes();
    tetraSet.setNumTetras(noc * 6);
    boolean hasCubeTextures = cubeSet.hasCubeTextures();
    if (hasCubeTextures) {
      tetraSet.setDimOfTextures(cubeSet.getDimOfTextures());
      tetraSet.assureTetraTextures();
    }
    for (i = 0; i < noc; i++) {
      PiVector cube = cubeSet.getCube(i);
      // The six tetrahedra share the diagonal 0–7. Their other corners run around the ring
      // 1,3,2,6,4,5, in which neighbours differ in one bit, so each tetrahedron contains one cube
      // edge of that ring.
      tetraSet.setTetra(i * 6 + 0, 
        new PiVector(
          cube.m_data[0], 
          cube.m_data[1], 
          cube.m_data[3], 
          cube.m_data[7]));
      tetraSet.setTetra(i * 6 + 1, 
          new PiVector(
            cube.m_data[0], 
            cube.m_data[3], 
            cube.m_data[2], 
            cube.m_data[7]));
      tetraSet.setTetra(i * 6 + 2, 
          new PiVector(
            cube.m_data[0], 
            cube.m_data[2], 
            cube.m_data[6], 
            cube.m_data[7]));
      tetraSet.setTetra(i * 6 + 3, 
          new PiVector(
            cube.m_data[0], 
            cube.m_data[6], 
            cube.m_data[4], 
            cube.m_data[7]));
      tetraSet.setTetra(i * 6 + 4, 
          new PiVector(
              cube.m_data[0], 
              cube.m_data[4], 
              cube.m_data[5], 
              cube.m_data[7]));
      tetraSet.setTetra(i * 6 + 5, 
          new PiVector(
              cube.m_data[0], 
              cube.m_data[5], 
              cube.m_data[1], 
              cube.m_data[7]));
      // Textures use the same corner choice, so each tetra corner keeps the texture of its cube
      // corner.
      if (hasCubeTextures) {
        PdVector[] cubeTex = cubeSet.getCubeTexture(i);
        tetraSet.setTetraTexture(i*6 + 0, 
          new PdVector[] {
            PdVector.copyNew(cubeTex[0]), 
            PdVector.copyNew(cubeTex[1]), 
            PdVector.copyNew(cubeTex[3]), 
            PdVector.copyNew(cubeTex[7])});
        tetraSet.setTetraTexture(i*6 + 1, 
            new PdVector[] {
              PdVector.copyNew(cubeTex[0]), 
              PdVector.copyNew(cubeTex[3]), 
              PdVector.copyNew(cubeTex[2]), 
              PdVector.copyNew(cubeTex[7])});
        tetraSet.setTetraTexture(i*6 + 2, 
            new PdVector[] {
              PdVector.copyNew(cubeTex[0]), 
              PdVector.copyNew(cubeTex[2]), 
              PdVector.copyNew(cubeTex[6]), 
              PdVector.copyNew(cubeTex[7])});
        tetraSet.setTetraTexture(i*6 + 3, 
            new PdVector[] {
              PdVector.copyNew(cubeTex[0]), 
              PdVector.copyNew(cubeTex[6]), 
              PdVector.copyNew(cubeTex[4]), 
              PdVector.copyNew(cubeTex[7])});
        tetraSet.setTetraTexture(i*6 + 4, 
            new PdVector[] {
                PdVector.copyNew(cubeTex[0]), 
                PdVector.copyNew(cubeTex[4]), 
                PdVector.copyNew(cubeTex[5]), 
                PdVector.copyNew(cubeTex[7])});
        tetraSet.setTetraTexture(i*6 + 5, 
            new PdVector[] {
                PdVector.copyNew(cubeTex[0]), 
                PdVector.copyNew(cubeTex[5]), 
                PdVector.copyNew(cubeTex[1]), 
                PdVector.copyNew(cubeTex[7])});        
        }
    }
    
    // Copy vector fields.
    int j, k, numVF = cubeSet.getNumVectorFields();
    // Any fields present after copy are dropped, so only the rebuilt fields below remain.
    tetraSet.removeAllVectorFields();
    for (i = 0; i < numVF; i++) {
      PgVectorField cvf = cubeSet.getVectorField(i);
      PgVectorField vf;
      // A field based on 1 holds one vector per cube. It is repeated six times, so tetrahedron
      // 6j+k keeps cube j's vector. Other fields are cloned unchanged.
      if (cvf.getBasedOn() == 1) {
        vf = new PgVectorField(cvf.getDimOfVectors());
        vf.setBasedOn(1);
        vf.setNumVectors(6 * noc);
        for (j = 0; j < noc; j++) {
          for (k=0;k< 6; k++)
            vf.setVector(6 * j + k, PdVector.copyNew(cvf.getVector(j)));
        }
      } else {
        vf = (PgVectorField)cvf.clone();
      }
      vf.setName(cvf.getName());
      vf.showIndividualMaterial(cvf.isShowingIndividualMaterial());
      vf.setGlobalVectorColor(cvf.getGlobalVectorColor());
      vf.setGlobalVectorSize(cvf.getGlobalVectorSize());
      vf.setGlobalVectorLength(cvf.getGlobalVectorLength());
      vf.setGeometry(tetraSet);
      tetraSet.addVectorField(vf);
    }

    // Neighbour information is built for the new tetrahedra.
    tetraSet.makeNeighbour();
    return tetraSet;
  }
  
  /**
   * Compute a frame field on a tetraSet obtained by splitToTetrahedra, one frame per
   * tetrahedron built from normalized edges of the original cube, and optionally add
   * these fields to the geometry. Returns null if the number of tetrahedra is not a
   * multiple of six.
   */
  public static PgVectorField[] addFrameByCubeEdges(PgTetraSet tetraSet, boolean addFieldsToGeometry) {
    int  i,j,k;
    int  not = tetraSet.getNumTetras();
    PgVectorField[] field = new PgVectorField[3];  
    // preparation
    int noc=not/6;
    // Any count that is not a multiple of six is rejected with null, since the table assumes six
    // tetrahedra per cube.
    if (noc*6!=not) {
      PsDebug.warning("Number of tetrahedra is not a multiple of six, this tetraSet is not a cube set split to tetrahedra.");
      return null;
    }
    
    // setup vector fields
    for (i=0;i<3;i++) {
      field[i] = new PgVectorField(3,1);
      field[i].setGeometry(tetraSet);
      field[i].setBasedOn(1);
      field[i].setNumVectors(not);
      field[i].setName("Field"+i);
    }
    // compute the three fields, table holds local edges (start, end) per tetrahedron
    int[][][] tetrahedronTable = {{{0,1},{1,2},{2,3}},{{2,1},{0,2},{1,3}},{{2,3},{0,1},{1,2}},
                                  {{1,3},{2,1},{0,2}},{{1,2},{2,3},{0,1}},{{0,2},{1,3},{2,1}}};
    // Row j belongs to tetrahedron j of a cube. Entry k names the two tetra corners whose cube
    // corners differ only in bit k, starting at the corner with the bit clear. Example: tetra 0
    // holds cube corners 0,1,3,7, and entry {0,1} is cube edge 0→1, the bit-0 direction.
    for (i=0;i<noc;i++)
      for (j=0;j<6;j++) {
        PiVector tetra = tetraSet.getTetra(i*6+j);
        for (k=0;k<3;k++) {
          PdVector vec= PdVector.subNew(tetraSet.getVertex(tetra.m_data[tetrahedronTable[j][k][1]]),
                                        tetraSet.getVertex(tetra.m_data[tetrahedronTable[j][k][0]]));
          vec.normalize();
          field[k].setVector(i*6+j,vec);
        }
      }

    field[0].setGlobalVectorColor(new Color(191,0,0));
    field[1].setGlobalVectorColor(new Color(0,127,0));
    field[2].setGlobalVectorColor(new Color(0,0,191));
  
    // add fields to geometry and show them with individual material
    for (i=0;i<3;i++) {
      field[i].setGlobalVectorSize(2.);
      if (addFieldsToGeometry) 
        tetraSet.addVectorField(field[i]);
      field[i].showIndividualMaterial(true);
    }

    return field;
  }

  
  /**
   * Split each cube into twelve tetraheda by inserting 
   * the barycenter and splitting every face along a diagonal.
   */
  public static PgTetraSet splitTo12Tetrahedra(PgCubeSet cubeSet) {
    
    PgTetraSet tetraSet = new PgTetraSet(cubeSet.getDimOfVertices());
    tetraSet.copy(cubeSet);
    int nov = tetraSet.getNumVertices(); // old number of vertices
    int noc = cubeSet.getNumCubes();
    // One centre vertex is added per cube; cube i's centre is at index nov+i.
    int nnov = nov + noc; // new number of vertices 
    tetraSet.setNumVertices(nnov);
    for (int i=0; i< noc;i++)
      tetraSet.setVertex(nov+i,
          PgGeometry.getCenterOfElement(null,
                                        cubeSet.getVertices(),
                                        cubeSet.getCube(i).m_data));
    
    tetraSet.setNumTetras(noc*12);
    boolean hasCubeTextures = cubeSet.hasCubeTextures();
    if (hasCubeTextures) {
      tetraSet.setDimOfTextures(cubeSet.getDimOfTextures());
      tetraSet.assureTetraTextures();
    }
    
    // loop cubes
    PiVector quad = new PiVector(4);
    for (int i = 0; i < noc; i++) {
      PiVector cube = cubeSet.getCube(i);
      PdVector texCenter=null;
      if (hasCubeTextures) {
        PdVector[] cubeTex = cubeSet.getCubeTexture(i);
        texCenter = PdVector.copyNew(cubeTex[0]);
        for (int j = 1; j < 8; j++)
          texCenter.add(cubeTex[j]);
        // The mean of the eight corner textures, giving the texture for the centre vertex.
        texCenter.multScalar(0.125);
      }
      
      // loop faces of each cube
      for (int j=0; j < 6; j++) {
        for (int k=0; k < 4; k++)
          quad.m_data[k] = cube.m_data[PgCubeSet.LOCAL_FACE_TO_VERTEX[j][k]];

        // make a decision where to split
        if  (quad.m_data[0] < quad.m_data[1] && quad.m_data[0] < quad.m_data[3] ||
             quad.m_data[2] < quad.m_data[1] && quad.m_data[2] < quad.m_data[3]) {
          // Face j of cube i gives tetrahedra i*12+2j and i*12+2j+1. Each lists its face triangle
          // first and the cube centre last.
          tetraSet.setTetra(i*12 + 2*j+0,
              new PiVector(quad.m_data[0],quad.m_data[1],quad.m_data[2],nov+i));
          tetraSet.setTetra(i*12 + 2*j+1,
              new PiVector(quad.m_data[2],quad.m_data[3],quad.m_data[0],nov+i));          
          if (hasCubeTextures) {
            PdVector[] cubeTex = cubeSet.getCubeTexture(i);
            tetraSet.setTetraTexture(i*12 + 2*j+0, 
                new PdVector[] {
                  PdVector.copyNew(cubeTex[PgCubeSet.LOCAL_FACE_TO_VERTEX[j][0]]), 
                  PdVector.copyNew(cubeTex[PgCubeSet.LOCAL_FACE_TO_VERTEX[j][1]]), 
                  PdVector.copyNew(cubeTex[PgCubeSet.LOCAL_FACE_TO_VERTEX[j][2]]), 
                  PdVector.copyNew(texCenter)});
            tetraSet.setTetraTexture(i*12 + 2*j+1, 
                new PdVector[] {
                  PdVector.copyNew(cubeTex[PgCubeSet.LOCAL_FACE_TO_VERTEX[j][2]]), 
                  PdVector.copyNew(cubeTex[PgCubeSet.LOCAL_FACE_TO_VERTEX[j][3]]), 
                  PdVector.copyNew(cubeTex[PgCubeSet.LOCAL_FACE_TO_VERTEX[j][0]]), 
                  PdVector.copyNew(texCenter)});
          }
        }  else {
          tetraSet.setTetra(i*12 + 2*j+0,
              new PiVector(quad.m_data[1],quad.m_data[2],quad.m_data[3],nov+i));
          tetraSet.setTetra(i*12 + 2*j+1,
              new PiVector(quad.m_data[3],quad.m_data[0],quad.m_data[1],nov+i));          
          if (hasCubeTextures) {
            PdVector[] cubeTex = cubeSet.getCubeTexture(i);
            tetraSet.setTetraTexture(i*12 + 2*j+0, 
                new PdVector[] {
                  PdVector.copyNew(cubeTex[PgCubeSet.LOCAL_FACE_TO_VERTEX[j][1]]), 
                  PdVector.copyNew(cubeTex[PgCubeSet.LOCAL_FACE_TO_VERTEX[j][2]]), 
                  PdVector.copyNew(cubeTex[PgCubeSet.LOCAL_FACE_TO_VERTEX[j][3]]), 
                  PdVector.copyNew(texCenter)});
            tetraSet.setTetraTexture(i*12 + 2*j+1, 
                new PdVector[] {
                  PdVector.copyNew(cubeTex[PgCubeSet.LOCAL_FACE_TO_VERTEX[j][3]]), 
                  PdVector.copyNew(cubeTex[PgCubeSet.LOCAL_FACE_TO_VERTEX[j][0]]), 
                  PdVector.copyNew(cubeTex[PgCubeSet.LOCAL_FACE_TO_VERTEX[j][1]]), 
                  PdVector.copyNew(texCenter)});
          }          
        }
      }
    }
    
    // Copy vector fields.
    int k, numVF = cubeSet.getNumVectorFields();
    tetraSet.removeAllVectorFields();
    for (int j = 0; j < numVF; j++) {
      PgVectorField cvf = cubeSet.getVectorField(j);
      PgVectorField vf;
      if (cvf.getBasedOn() == 1) {
        vf = new PgVectorField(cvf.getDimOfVectors());
        vf.setBasedOn(1);
        // Per-cube vectors are repeated twelve times, one for each tetrahedron of the cube.
        vf.setNumVectors(12 * noc);
        for (int i = 0; i < noc; i++) {
          for (k = 0; k < 12; k++)
            vf.setVector(12 * i + k, PdVector.copyNew(cvf.getVector(i)));
        }
      } else {
        vf = (PgVectorField) cvf.clone();
      }
      vf.setName(cvf.getName());
      vf.showIndividualMaterial(cvf.isShowingIndividualMaterial());
      vf.setGlobalVectorColor(cvf.getGlobalVectorColor());
      vf.setGlobalVectorSize(cvf.getGlobalVectorSize());
      vf.setGlobalVectorLength(cvf.getGlobalVectorLength());
      vf.setGeometry(tetraSet);
      tetraSet.addVectorField(vf);
    }

    tetraSet.makeNeighbour();
    return tetraSet;
  }

  /**
   * Compute a frame field on a tetraSet obtained by splitTo12Tetrahedra and optionally
   * add these fields to the geometry. Per tetrahedron the first two vectors follow the
   * edges 0-1 and 1-2, the third points from the middle of edge 0-2 to vertex 3.
   */
  public static PgVectorField[] addFrameByCubeEdges12(PgTetraSet tetraSet, boolean addFieldsToGeometry) {
    int  i,l;
    int  not = tetraSet.getNumTetras();
    PgVectorField[] field = new PgVectorField[3];  
    // preparation
    int noc=not/12;
    // The method only warns here and goes on, since each frame depends only on its own
    // tetrahedron.
    if (noc*12!=not) PsDebug.warning("Number of tetrahedra is not a multiple of twalve, this tetraSet is not a cube set split to tetrahedra.");
 
    // setup vector fields
    for (i=0;i<3;i++) {
      field[i] = new PgVectorField(3,1);
      field[i].setGeometry(tetraSet);
      field[i].setBasedOn(1);
      field[i].setNumVectors(not);
      field[i].setName("Field"+i);
    }
    // compute the three fields
    for (l=0;l<not;l++) {
       PiVector tetra = tetraSet.getTetra(l);
       // Which face edges are used depends on the diagonal chosen by splitTo12Tetrahedra. The two
       // tetrahedra of a face get reversed edge directions, and the other split swaps which edge
       // comes first.
       PdVector vec = PdVector.subNew(tetraSet.getVertex(tetra.m_data[1]),
                                      tetraSet.getVertex(tetra.m_data[0]));
       vec.normalize();
       field[0].setVector(l,vec);
      
       vec = PdVector.subNew(tetraSet.getVertex(tetra.m_data[2]),
                             tetraSet.getVertex(tetra.m_data[1]));
       vec.normalize();
       field[1].setVector(l,vec);

       // Corners 0 and 2 span the face diagonal, and corner 3 is the cube centre, so this vector
       // points from the diagonal's midpoint to the centre.
       PdVector mid = PdVector.blendNew(0.5,tetraSet.getVertex(tetra.m_data[2]), 
                                        0.5,tetraSet.getVertex(tetra.m_data[0]));       
       vec = PdVector.subNew(tetraSet.getVertex(tetra.m_data[3]), mid);
       vec.normalize();
       field[2].setVector(l,vec);
    }

    // add fields to geometry and show them with individual material
    field[0].setGlobalVectorColor(new Color(191,0,0));
    field[1].setGlobalVectorColor(new Color(0,127,0));
    field[2].setGlobalVectorColor(new Color(0,0,191));
    
    for (i=0;i<3;i++) {
      field[i].setGlobalVectorSize(2.);
      if (addFieldsToGeometry)
        tetraSet.addVectorField(field[i]);
      field[i].showIndividualMaterial(true);
    }

    return field;
  }

  
  /**
   * Get edge index in local coordinates of a cube.
   * @param cubeSet Cubeset containing the cubes.
   * @param cubeIndex Index of cube to investigate.
   * @param vertexIndex0 First index of edge endpoint.
   * @param vertexIndex1 Second index of edge endpoint.
   * @return Local edge index, or -1 if the edge is not part of the cube.
   */
  public static int getLocalEdgeIndex(
    PgCubeSet cubeSet,
    int cubeIndex,
    int vertexIndex0,
    int vertexIndex1) 
  {
    PiVector cube = cubeSet.getCube(cubeIndex);
    for (int i = 0; i < 12; i++) {
      if ((cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[i][0]] == vertexIndex0
        && cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[i][1]] == vertexIndex1)
        || (cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[i][0]] == vertexIndex1
          && cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[i][1]] == vertexIndex0))
        return i;
    }
    return -1;
  }

  // Local index of neighbouring faces at each edge.
  public static final int FACE_AT_EDGE[][] = {
    {2, 4}, {3, 4}, {2, 5}, {3, 5},
    {0, 4}, {1, 4}, {0, 5}, {1, 5},
    {0, 2}, {1, 2}, {0, 3}, {1, 3}};
  
  /**
   * Computes the cube indices and local edge indices
   * of all cubes around the given edge.
   * @param cubeSet Cube set containing the specified cube and edge.
   * @param cubeIndex Index of a cube containing the specified edge.
   * @param edgeIndex Local index of the edge in the given cube.
   * @param edgeStar Edge star to fill, a new one is created if null.
   * @return A PgEdgeStar describing the surrounding cubes.
   */
  public static PgEdgeStar computeEdgeStar(
    PgCubeSet cubeSet,
    int cubeIndex,
    int edgeIndex,
    PgEdgeStar edgeStar)
  {
    int i;
    if (edgeStar == null)
      edgeStar = new PgEdgeStar();
    PiVector cube = cubeSet.getCube(cubeIndex);
    for (i = 0; i < 2; i++)
      edgeStar.setEntry(i, 
        cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[edgeIndex][i]]);
    
    // Store initial cube, then move around the edge in one direction.
    int nextCubeIndex = -2;       // Dummy index for first cube.
    int currCubeIndex = cubeIndex;
    // -2 matches no neighbour entry, which is always a cube index or -1. So the first step leaves
    // through face FACE_AT_EDGE[e][0], and the walk does not advance before recording the start
    // cube.
    int prevCubeIndex = -2;
    int localNext;
    Vector cubeInfo = new Vector();

    // The walk stops when it returns to the start cube (closed star) or hits a boundary face (-1).
    while (nextCubeIndex != cubeIndex && nextCubeIndex != -1) {
      if (nextCubeIndex != -2) {
        prevCubeIndex = currCubeIndex;
        currCubeIndex = nextCubeIndex;
      }
      // The same edge has a different local number in each cube, so it is looked up again by its
      // two global endpoints.
      edgeIndex = getLocalEdgeIndex(
        cubeSet,
        currCubeIndex,
        edgeStar.m_data[0],
        edgeStar.m_data[1]);
      cubeInfo.addElement(new PiVector(currCubeIndex, edgeIndex));
      // Get local number of next cube.
      if (cubeSet.getNeighbour(currCubeIndex).m_data[FACE_AT_EDGE[edgeIndex][0]]
        == prevCubeIndex)
        localNext = FACE_AT_EDGE[edgeIndex][1];
      else
        localNext = FACE_AT_EDGE[edgeIndex][0];
      
      // Move to next cube.
      nextCubeIndex = cubeSet.getNeighbour(currCubeIndex).m_data[localNext];
      
      if (cubeInfo.size() > cubeSet.getNumCubes()) 
        break; // Oops - we are running in a loop.
    }
    if (nextCubeIndex != cubeIndex) {
      
      // We have not finished a closed cycle. Restart at the last cube
      // reached and move around the edge in the opposite direction.
      nextCubeIndex = currCubeIndex;
      // Starting with prev at -1 makes the boundary end cube leave through its non-boundary face.
      // A star of valence one stops right away with a single entry.
      currCubeIndex = -1;
      prevCubeIndex = -1;
      cubeInfo = new Vector();
      while (nextCubeIndex != -1) {
        prevCubeIndex = currCubeIndex;
        currCubeIndex = nextCubeIndex;
        edgeIndex = getLocalEdgeIndex(
          cubeSet,
          currCubeIndex,
          edgeStar.m_data[0],
          edgeStar.m_data[1]);
        cubeInfo.addElement(new PiVector(currCubeIndex, edgeIndex));
        // Get local number of next cube.
        if (cubeSet.getNeighbour(currCubeIndex).m_data[FACE_AT_EDGE[edgeIndex][0]]
          == prevCubeIndex)
          localNext = FACE_AT_EDGE[edgeIndex][1];
        else
          localNext = FACE_AT_EDGE[edgeIndex][0];

        // Move to next cube.
        nextCubeIndex = cubeSet.getNeighbour(currCubeIndex).m_data[localNext];
        if (cubeInfo.size() > cubeSet.getNumCubes()) break; // Oops.
      }
    }
    // For an open star, the entries run from one boundary end to the other.
    int numCubes = cubeInfo.size();
    edgeStar.setMaxValence(numCubes);
    for (i = 0; i < numCubes; i++)
      edgeStar.addElement(
        ((PiVector)cubeInfo.elementAt(i)).m_data[0],
        ((PiVector)cubeInfo.elementAt(i)).m_data[1]);
    return edgeStar;
  }

  /**
   * @param edgeStar Given PgEdgeStar.
   * @return True if edge star is closed.
   */
  public static boolean edgeStarIsClosed(PgCubeSet cubeSet, PgEdgeStar edgeStar) {
    if (edgeStar == null || edgeStar.getValence() < 1) {
      PsDebug.warning("No valid edge star!");
      return false;
    }
    // This relies on computeEdgeStar putting a boundary end cube first whenever the walk did not
    // close.
    int cubeIndex = edgeStar.getElementInd(0);
    int edgeIndex =
      getLocalEdgeIndex(
        cubeSet,
        cubeIndex,
        edgeStar.m_data[0],
        edgeStar.m_data[1]);
    PiVector neigh = cubeSet.getNeighbour(cubeIndex);
    if (neigh.m_data[FACE_AT_EDGE[edgeIndex][0]] == -1
      || neigh.m_data[FACE_AT_EDGE[edgeIndex][1]] == -1)
      return false;
    else
      return true;
  }
  
  public static void testEdgeStars(PgCubeSet cubeSet) {
    int i, j;
    int val;
    int noc = cubeSet.getNumCubes();
    PgEdgeStar edgeStar;
    double valence = 0;
    int numClosed = 0;
    for (i = 0; i < noc; i++) {
      for (j = 0; j < 12; j++) {
        // Each edge is reported once for every cube around it, so the average valence weights
        // edges by their valence.
        edgeStar = computeEdgeStar(cubeSet, i, j, null);
        val = edgeStar.getValence();
        valence += val;
        PsDebug.message(edgeStar.m_data[0]+ " " + edgeStar.m_data[1] + " - valence: " + val);
        if (edgeStarIsClosed(cubeSet, edgeStar))
          numClosed++;
      }
    }
    PsDebug.message(12*noc + " EdgeStars were computed");
    PsDebug.message("Closed stars: "+numClosed+" - Not closed stars: " + (12*noc-numClosed));
    PsDebug.message("Average valence: " + (valence / (12.0*noc)));
  }
  
  /**
   * Refine each cube into eight, insert a new vertex
   * in barycenter of each edge, face and cell.
   */
  public static void refineIntoEight(PgCubeSet cubeSet) {
    int noc = cubeSet.getNumCubes();
    int nov = cubeSet.getNumVertices();
    // Local structures.
    int i, j, k;
    int val;
    int neighInd;
    int oppLocInd;                  // opposite Local Index
    // -1 marks slots that have no new vertex assigned yet.
    int[][] edgeVertex = new int[noc][12];   // store global indices of new vertices on edges
    int[][] faceVertex = new int[noc][6];    // dito on faces
    int[] centerVertex = new int[noc]; // dito on center
    
    for (i = 0; i < noc; i++) {
      // Initialization.
      centerVertex[i] = -1;
      for (j = 0; j < 12; j++)
        edgeVertex[i][j] = -1;
      for (j = 0; j < 6; j++)
        faceVertex[i][j] = -1;
    }
    // Storage for global indices of the vertices blended into each new vertex.
    Vector vertexBlendMask = new Vector();
    int nextVertexIndex = nov;
    // Main loop, do for every old cube.
    for (i = 0; i < noc; i++) {
      PiVector cube = cubeSet.getCube(i);
      PiVector neighbour = cubeSet.getNeighbour(i);
      // Loop over faces.
      for (j = 0; j < 6; j++) {
        neighInd = neighbour.m_data[j];
        // Because -1 is below every cube index, this test also catches boundary faces, which get
        // their own face vertex.
        if (neighInd < i) { // Shared faces are handled by the cube with the larger index,
                            // boundary faces have neighbour -1.
          // Store blending mask for new point on face and perhaps neighbours face.
          vertexBlendMask.addElement(new PiVector(
            cube.m_data[PgCubeSet.LOCAL_FACE_TO_VERTEX[j][0]],
            cube.m_data[PgCubeSet.LOCAL_FACE_TO_VERTEX[j][1]],
            cube.m_data[PgCubeSet.LOCAL_FACE_TO_VERTEX[j][2]],
            cube.m_data[PgCubeSet.LOCAL_FACE_TO_VERTEX[j][3]]));
          // Store next free global index.
          faceVertex[i][j] = nextVertexIndex;
          // The neighbour was handled earlier and skipped this face because i is larger, so its
          // entry is filled in here.
          if (neighInd != -1) {
            // Insert same index in neighbouring cube.
            PiVector nneighbour = cubeSet.getNeighbour(neighInd);
            oppLocInd = nneighbour.getIndexOf(i);
            faceVertex[neighInd][oppLocInd] = nextVertexIndex;
          }
          nextVertexIndex++;
        }
      }
      // Loop over edges.
      for (j = 0; j < 12; j++) {
        // A value other than -1 means an earlier cube in this edge's star has already assigned the
        // midpoint.
        if (edgeVertex[i][j] == -1) {  
          // This edge has not been visited before.
          vertexBlendMask.addElement(new PiVector(
            cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[j][0]],
            cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[j][1]]));
          // Compute edge star.
          PgEdgeStar es = computeEdgeStar(cubeSet, i, j, null);
          // Insert same vertex index in neighbouring cubes.
          val = es.getValence();
          // Every cube around the edge gets the same new vertex. The second value of each star
          // entry is that cube's local edge number.
          for (k = 0; k < val; k++)
            edgeVertex[es.getElementInd(k)][es.getNeighbourLocInd(k)] = nextVertexIndex;
          nextVertexIndex++;
        }
      }
      // The centre vertex is never shared, so each cube always gets a new one.
      PiVector centerMask = new PiVector(8);
      for (j = 0; j < 8; j++)
        centerMask.setEntry(j, cube.m_data[j]);
      vertexBlendMask.addElement(centerMask);
      centerVertex[i] = nextVertexIndex;
      nextVertexIndex++;
    }
  
    // The array must be enlarged before the new vertices are written. Example: a single cube adds
    // 6 faces, 12 edges and 1 centre, giving 8+19 = 27 vertices.
    cubeSet.setNumVertices(nextVertexIndex);
    PdVector vertex;
    // Insert new vertices.
    for (i = nov; i < nextVertexIndex; i++) {
      // Masks were appended in the same order as the indices were handed out, so new vertex i uses
      // mask i-nov. Masks refer only to old vertices, so new vertices never depend on each other.
      PiVector mask = (PiVector)vertexBlendMask.elementAt(i - nov);
      vertex = PdVector.copyNew(cubeSet.getVertex(mask.m_data[0]));
      int maskSize = mask.getSize();
      for (j = 1; j < maskSize; j++) {
        vertex.add(cubeSet.getVertex(mask.m_data[j]));
      }
      // Plain average: 2 corners give an edge midpoint, 4 a face centre, 8 the cube centre.
      vertex.multScalar(1./maskSize);
      cubeSet.setVertex(i, vertex);
    }
    
    // Old neighbour information is used up here, and then rebuilt for the new cubes.
    refineConnectivity(cubeSet, edgeVertex, faceVertex, centerVertex);
    cubeSet.makeNeighbour();
  }
  
  // Splitting scheme used by refineIntoEight, zero selects the first vertex ordering.
  public static int m_refineToEightType = 1;
  public static final int SPLIT_TO_SIX = 0;
  public static final int SPLIT_TO_TWELVE = 1;
  
  
  /**
   * This function splits old cubes and neighbourhood into eight new cubes 
   * using global vectors computed be refineIntoEight().
   */
  private static void refineConnectivity(
    PgCubeSet cubeSet,
    int edgeVertex[][],
    int faceVertex[][],
    int[] centerVertex) 
  {
    int i, j;
    int noc = cubeSet.getNumCubes();
    // The loop below still reads old cube i from slot i after this resize.
    cubeSet.setNumCubes(noc * 8);
    PiVector[] cube = new PiVector[8];
    int v[], e[], f[], c;
    for (i = 0; i < noc; i++) {
      v = cubeSet.getCube(i).m_data;
      e = edgeVertex[i];
      f = faceVertex[i];
      c = centerVertex[i];
      // Vertices of original cube.
      //    v0, v1, v2, v3, v4, v5, v6, v7
      //  Edges
      //  e0, e1, e2, e3, e4, e5, e6, e7, e8, e9,e10,e11
      // Faces
      //   f0, f1, f2, f3, f4, f5
      // Center
      //    c
      //Splitting scheme switch
      if(m_refineToEightType == 0) {
        // Scheme 0: child j holds parent corner j at local position j and the centre at position
        // 7-j, so every child copies the parent's corner layout.
        cube[0] = new PiVector(new int[]{v[0], e[0], e[4], f[4], e[8], f[2], f[0], c});
        cube[1] = new PiVector(new int[]{e[0], v[1], f[4], e[5], f[2], e[9], c, f[1]});
        cube[2] = new PiVector(new int[]{e[4], f[4], v[2], e[1], f[0], c, e[10], f[3]});
        cube[3] = new PiVector(new int[]{f[4], e[5], e[1], v[3], c, f[1], f[3], e[11]});
        cube[4] = new PiVector(new int[]{e[8], f[2], f[0], c, v[4], e[2], e[6], f[5]});
        cube[5] = new PiVector(new int[]{f[2], e[9], c, f[1], e[2], v[5], f[5], e[7]});
        cube[6] = new PiVector(new int[]{f[0], c, e[10], f[3], e[6], f[5], v[6], e[3]});
        cube[7] = new PiVector(new int[]{c, f[1], f[3], e[11], f[5], e[7], e[3], v[7]});
      }
      else {
        // Scheme 1: children 0, 3, 5 and 6 start at their parent corner and end at the centre.
        // Children 1, 2, 4 and 7 start at the centre and end at their parent corner.
        cube[0] = new PiVector(new int[]{v[0], e[0], e[4], f[4], e[8], f[2], f[0], c});        
        cube[1] = new PiVector(new int[]{c, f[1], f[2], e[9], f[4], e[5], e[0], v[1]});        
        cube[2] = new PiVector(new int[]{c, f[0], f[3], e[10], f[4], e[4], e[1], v[2]});        
        cube[3] = new PiVector(new int[]{v[3], e[1], e[5], f[4], e[11], f[3], f[1], c});        
        cube[4] = new PiVector(new int[]{c, f[0], f[2], e[8], f[5], e[6], e[2], v[4]});
        
        cube[5] = new PiVector(new int[]{v[5], e[2], e[7], f[5], e[9], f[2], f[1], c});        
        cube[6] = new PiVector(new int[]{v[6], e[3], e[6], f[5], e[10], f[3], f[0], c});        
        cube[7] = new PiVector(new int[]{c, f[1], f[3], e[11], f[5], e[7], e[3], v[7]});        
      }
      // Child j of old cube i goes to slot noc*j+i. Slots with j ≥ 1 lie beyond the old range, and
      // slot i is overwritten only after v was read and all eight children were built. So old
      // cubes with larger indices are still intact when their turn comes.
      for (j = 0; j < 8; j++)
        cubeSet.setCube(noc * j + i, cube[j]);
    }
    
    // Refine textures if defined.
    if (cubeSet.hasCubeTextures()) {
      PdVector cubeTex[][] = cubeSet.getCubeTextures();
      // Child textures use the same slot numbering noc*j+i as the child cubes.
      PdVector newCubeTex[][] = new PdVector[8*noc][8];
      PdVector eTex[] = new PdVector[12];
      PdVector fTex[] = new PdVector[6];
      PdVector cTex;
      for (i = 0; i < noc; i++) {
        // Compute mid-edge, mid-face and center textures.
        for (j = 0; j < 12; j++)
          eTex[j] = PdVector.blendNew(.5, 
            cubeTex[i][PgCubeSet.LOCAL_EDGE_TO_VERTEX[j][0]], .5,
            cubeTex[i][PgCubeSet.LOCAL_EDGE_TO_VERTEX[j][1]]);
        for (j = 0; j < 6; j++) {
          fTex[j] = PdVector.copyNew(cubeTex[i][PgCubeSet.LOCAL_FACE_TO_VERTEX[j][0]]);
          fTex[j].add(cubeTex[i][PgCubeSet.LOCAL_FACE_TO_VERTEX[j][1]]);
          fTex[j].add(cubeTex[i][PgCubeSet.LOCAL_FACE_TO_VERTEX[j][2]]);
          fTex[j].add(cubeTex[i][PgCubeSet.LOCAL_FACE_TO_VERTEX[j][3]]);
          fTex[j].multScalar(0.25);
        }
        cTex = PdVector.copyNew(cubeTex[i][0]);
        for (j = 1; j < 8; j++)
          cTex.add(cubeTex[i][j]);
        cTex.multScalar(.125);
        
      
        if(m_refineToEightType == 0) {
          newCubeTex[0 * noc + i]
            = new PdVector[] {
            PdVector.copyNew(cubeTex[i][0]),
            PdVector.copyNew(eTex[0]),
            PdVector.copyNew(eTex[4]),
            PdVector.copyNew(fTex[4]),
            PdVector.copyNew(eTex[8]),
            PdVector.copyNew(fTex[2]),
            PdVector.copyNew(fTex[0]),
            PdVector.copyNew(cTex)};
          newCubeTex[1 * noc + i]
            = new PdVector[] {
            PdVector.copyNew(eTex[0]),
            PdVector.copyNew(cubeTex[i][1]),
            PdVector.copyNew(fTex[4]),
            PdVector.copyNew(eTex[5]),
            PdVector.copyNew(fTex[2]),
            PdVector.copyNew(eTex[9]),
            PdVector.copyNew(cTex),
            PdVector.copyNew(fTex[1])};
          newCubeTex[2 * noc + i]
            = new PdVector[] {
            PdVector.copyNew(eTex[4]),
            PdVector.copyNew(fTex[4]),
            PdVector.copyNew(cubeTex[i][2]),
            PdVector.copyNew(eTex[1]),
            PdVector.copyNew(fTex[0]),
            PdVector.copyNew(cTex),
            PdVector.copyNew(eTex[10]),
            PdVector.copyNew(fTex[3])};
          newCubeTex[3 * noc + i]
            = new PdVector[] {
            PdVector.copyNew(fTex[4]),
            PdVector.copyNew(eTex[5]),
            PdVector.copyNew(eTex[1]),
            PdVector.copyNew(cubeTex[i][3]),
            PdVector.copyNew(cTex),
            PdVector.copyNew(fTex[1]),
            PdVector.copyNew(fTex[3]),
            PdVector.copyNew(eTex[11])};
          newCubeTex[4 * noc + i]
            = new PdVector[] {
            PdVector.copyNew(eTex[8]),
            PdVector.copyNew(fTex[2]),
            PdVector.copyNew(fTex[0]),
            PdVector.copyNew(cTex),
            PdVector.copyNew(cubeTex[i][4]),
            PdVector.copyNew(eTex[2]),
            PdVector.copyNew(eTex[6]),
            PdVector.copyNew(fTex[5])};
          newCubeTex[5 * noc + i]
            = new PdVector[] {
            PdVector.copyNew(fTex[2]),
            PdVector.copyNew(eTex[9]),
            PdVector.copyNew(cTex),
            PdVector.copyNew(fTex[1]),
            PdVector.copyNew(eTex[2]),
            PdVector.copyNew(cubeTex[i][5]),
            PdVector.copyNew(fTex[5]),
            PdVector.copyNew(eTex[7])};
          newCubeTex[6 * noc + i]
            = new PdVector[] {
            PdVector.copyNew(fTex[0]),
            PdVector.copyNew(cTex),
            PdVector.copyNew(eTex[10]),
            PdVector.copyNew(fTex[3]),
            PdVector.copyNew(eTex[6]),
            PdVector.copyNew(fTex[5]),
            PdVector.copyNew(cubeTex[i][6]),
            PdVector.copyNew(eTex[3])};
          newCubeTex[7 * noc + i]
            = new PdVector[] {
            PdVector.copyNew(cTex),
            PdVector.copyNew(fTex[1]),
            PdVector.copyNew(fTex[3]),
            PdVector.copyNew(eTex[11]),
            PdVector.copyNew(fTex[5]),
            PdVector.copyNew(eTex[7]),
            PdVector.copyNew(eTex[3]),
            PdVector.copyNew(cubeTex[i][7])}; 
        }
        else {
          newCubeTex[0 * noc + i]
            = new PdVector[] {
            PdVector.copyNew(cubeTex[i][0]),
            PdVector.copyNew(eTex[0]),
            PdVector.copyNew(eTex[4]),
            PdVector.copyNew(fTex[4]),
            PdVector.copyNew(eTex[8]),
            PdVector.copyNew(fTex[2]),
            PdVector.copyNew(fTex[0]),
            PdVector.copyNew(cTex)};            
          newCubeTex[1 * noc + i]
            = new PdVector[] {
            PdVector.copyNew(cTex),
            PdVector.copyNew(fTex[1]),
            PdVector.copyNew(fTex[2]),
            PdVector.copyNew(eTex[9]),
            PdVector.copyNew(fTex[4]),
            PdVector.copyNew(eTex[5]),
            PdVector.copyNew(eTex[0]),
            PdVector.copyNew(cubeTex[i][1])};            
          newCubeTex[2 * noc + i]
            = new PdVector[] {
            PdVector.copyNew(cTex),
            PdVector.copyNew(fTex[0]),
            PdVector.copyNew(fTex[3]),
            PdVector.copyNew(eTex[10]),
            PdVector.copyNew(fTex[4]),
            PdVector.copyNew(eTex[4]),
            PdVector.copyNew(eTex[1]),
            PdVector.copyNew(cubeTex[i][2])};            
          newCubeTex[3 * noc + i]
            = new PdVector[] {
            PdVector.copyNew(cubeTex[i][3]),
            PdVector.copyNew(eTex[1]),
            PdVector.copyNew(eTex[5]),
            PdVector.copyNew(fTex[4]),
            PdVector.copyNew(eTex[11]),
            PdVector.copyNew(fTex[3]),
            PdVector.copyNew(fTex[1]),
            PdVector.copyNew(cTex)};            
          newCubeTex[4 * noc + i]
            = new PdVector[] {
            PdVector.copyNew(cTex),
            PdVector.copyNew(fTex[0]),
            PdVector.copyNew(fTex[2]),
            PdVector.copyNew(eTex[8]),
            PdVector.copyNew(fTex[5]),
            PdVector.copyNew(eTex[6]),
            PdVector.copyNew(eTex[2]),
            PdVector.copyNew(cubeTex[i][4])};            
          newCubeTex[5 * noc + i]
            = new PdVector[] {
            PdVector.copyNew(cubeTex[i][5]),
            PdVector.copyNew(eTex[2]),
            PdVector.copyNew(eTex[7]),
            PdVector.copyNew(fTex[5]),
            PdVector.copyNew(eTex[9]),
            PdVector.copyNew(fTex[2]),
            PdVector.copyNew(fTex[1]),
            PdVector.copyNew(cTex)};            
          newCubeTex[6 * noc + i]
            = new PdVector[] {
            PdVector.copyNew(cubeTex[i][6]),
            PdVector.copyNew(eTex[3]),
            PdVector.copyNew(eTex[6]),
            PdVector.copyNew(fTex[5]),
            PdVector.copyNew(eTex[10]),
            PdVector.copyNew(fTex[3]),
            PdVector.copyNew(fTex[0]),
            PdVector.copyNew(cTex)};            
          newCubeTex[7 * noc + i]
            = new PdVector[] {
            PdVector.copyNew(cTex),
            PdVector.copyNew(fTex[1]),
            PdVector.copyNew(fTex[3]),
            PdVector.copyNew(eTex[11]),
            PdVector.copyNew(fTex[5]),
            PdVector.copyNew(eTex[7]),
            PdVector.copyNew(eTex[3]),
            PdVector.copyNew(cubeTex[i][7])};
        }
      }
      cubeSet.setCubeTextures(newCubeTex);
    }
  }
  
  /**
   * Orthonormalize the frame given by the first three vector fields of the geometry.
   * The first two fields are replaced by the normalized sum and difference of their
   * normalized sum and difference, the third by their cross product, keeping the
   * side of its original direction.
   */
  public static void orthoNormalizeFrame3D(PgPointSet geom) {
    // Each check returns before any vector is changed, so a failed check leaves all fields
    // untouched.
    if (geom.getNumVectorFields() < 3) {
      PsDebug.warning("Not enough vector fields to orthonormalize.");
      return;
    }
    PgVectorField[] vf = new PgVectorField[3];
    int numVectors=-1;
    for (int i = 0; i < 3; i++) {
      vf[i] = geom.getVectorField(i);
      if (i==0) numVectors=vf[i].getNumVectors();
      else {
        if(numVectors!=vf[i].getNumVectors()) {
          PsDebug.warning("Vector fields have different number of vectors.");
          return;
        }
      }
      if (vf[i].getDimOfVectors()!=3) {
        PsDebug.warning("Vector field "+i+" is not 3-dimensional.");
        return;
      }
    }
    PdVector sum  = new PdVector(3);
    PdVector diff = new PdVector(3);
    PdVector backup = new PdVector(3);
    for (int i = 0; i < numVectors; i++) {
      // Once sum and diff are normalized, sum+diff and sum-diff are orthogonal and lie symmetric
      // to the input pair. Example: (1,0,0) and (0.6,0.8,0) become (0.949,-0.316,0) and
      // (0.316,0.949,0).
      sum.add(vf[0].getVector(i), vf[1].getVector(i));
      diff.sub(vf[0].getVector(i), vf[1].getVector(i));
      sum.normalize();
      diff.normalize();
      vf[0].getVector(i).add(sum, diff);
      vf[0].getVector(i).normalize();
      vf[1].getVector(i).sub(sum, diff);
      vf[1].getVector(i).normalize();
      backup.copy(vf[2].getVector(i));
      // The cross product fixes the third direction; its sign is flipped back if it points against
      // the old third vector.
      vf[2].getVector(i).cross(vf[0].getVector(i), vf[1].getVector(i));
      if(PdVector.dot(backup, vf[2].getVector(i)) < 0.0)
        vf[2].getVector(i).multScalar(-1.0);
      vf[2].getVector(i).normalize();
    }
  }

  //******************* GUI VARIABLES *************************//
  // Tetrahedra splitting modes: six tetrahedra per cube or twelve around the barycenter.
  public static final int SPLIT_PARALLEL = 0;
  public static final int SPLIT_STAR = 1;
  public int m_tetSplittingMode = SPLIT_STAR;
  public boolean m_bRefineBeforeSplitting = false;
  public boolean m_bAddCubeAlignedFrameField = false;
  public boolean m_bAddTetAlignedFrameField = true;
  public boolean m_bOrthonormalizeFrame = true;
  public boolean m_bAddTexturePerCube = false;
  public boolean m_bAddBoundaryElementSet = false;
  public boolean m_bAddRotationField = false;

  /**
   * Refine an CubeSet by splitting cubes to tetrahdra and compute frame field.
   */
  public void ok() {
    if (m_cubeSet == null) {
      super.ok();
      return;
    }
    PgTetraSet tetraSet = null;
    // The steps run in this order: frames on the input cubes, optional refinement, per-cube
    // texture, then splitting. The texture therefore covers each refined cube, not the original
    // cube.
    if (m_bAddCubeAlignedFrameField) {
      addAlignedFrameField(m_cubeSet, true);
      if (m_bOrthonormalizeFrame)
        orthoNormalizeFrame3D(m_cubeSet);
    }
    if (m_bRefineBeforeSplitting)
      refineIntoEight(m_cubeSet);
    if (m_bAddTexturePerCube)
      addTexturePerCube(m_cubeSet);
    if (m_tetSplittingMode == SPLIT_PARALLEL) {
      tetraSet = splitToTetrahedra(m_cubeSet);
      if (m_bAddTetAlignedFrameField) {
        addFrameByCubeEdges(tetraSet, true);
        if (m_bOrthonormalizeFrame)
          orthoNormalizeFrame3D(tetraSet);
      }
      if (m_bAddRotationField) {
        PgVectorField rotation = computeRotationField(m_cubeSet, false);
        int noc = m_cubeSet.getNumCubes();
        int not = noc * 6;
        PgVectorField tetRotation = new PgVectorField(4, 1);
        tetRotation.setGeometry(tetraSet);
        tetRotation.setBasedOn(1);
        tetRotation.setNumVectors(not);
        tetRotation.setName("matching");
        for (int i = 0; i < noc; i++) {
          // In the corner order set by splitToTetrahedra, the triangles opposite tetra corners 0
          // and 3 lie on cube faces. They take the rotation entries of those two faces, and the
          // two inner triangles get a constant.
          tetRotation.setVector(6 * i + 0, new PdVector(
            rotation.getVector(i).m_data[1], 
            12,
            12,
            rotation.getVector(i).m_data[4]));
          tetRotation.setVector(6 * i + 1, new PdVector(
              rotation.getVector(i).m_data[3], 
              12,
              12,
              rotation.getVector(i).m_data[4]));
          tetRotation.setVector(6 * i + 2, new PdVector(
              rotation.getVector(i).m_data[3], 
              12,
              12,
              rotation.getVector(i).m_data[0]));
          tetRotation.setVector(6 * i + 3, new PdVector(
              rotation.getVector(i).m_data[5], 
              12,
              12,
              rotation.getVector(i).m_data[0]));
          tetRotation.setVector(6 * i + 4, new PdVector(
              rotation.getVector(i).m_data[5], 
              12,
              12,
              rotation.getVector(i).m_data[2]));
          tetRotation.setVector(6 * i + 5, new PdVector(
              rotation.getVector(i).m_data[1], 
              12,
              12,
              rotation.getVector(i).m_data[2]));
        }
        tetraSet.addVectorField(tetRotation);
      }
    }else {
      tetraSet = splitTo12Tetrahedra(m_cubeSet);
      if (m_bAddTetAlignedFrameField) {
        addFrameByCubeEdges12(tetraSet, true);
        if (m_bOrthonormalizeFrame)
          orthoNormalizeFrame3D(tetraSet);
      }
      if (m_bAddRotationField) {
        if (m_bAddTetAlignedFrameField)
          PsDebug.warning("Rotation Information may be wrong in SplitTo12 Mode for tet aligned frames!");
        PgVectorField rotation = computeRotationField(m_cubeSet, false);
        int noc = m_cubeSet.getNumCubes();
        int not = noc * 12;
        PgVectorField tetRotation = new PgVectorField(4, 1);
        tetRotation.setGeometry(tetraSet);
        tetRotation.setBasedOn(1);
        tetRotation.setNumVectors(not);
        tetRotation.setName("matching");
        for (int i = 0; i < noc; i++) {
          for (int j = 0; j < 6; j++) {
            // Both tetrahedra of cube face j have only one outer triangle, opposite the centre at
            // position 3, so they take face j's entry there.
            tetRotation.setVector(12 * i + 2 * j + 0, new PdVector(12, 12, 12, 
              rotation.getVector(i).m_data[j]));
            tetRotation.setVector(12 * i + 2 * j + 1, new PdVector(12, 12, 12, 
                rotation.getVector(i).m_data[j]));
          }
        }
        tetraSet.addVectorField(tetRotation);       
      }
    }
    
    if (tetraSet == null) {
      super.ok();
      return;
    }
    tetraSet.setName("TetraSet from " + m_cubeSet.getName());
    if (m_display != null) {
      m_display.addGeometry(tetraSet);
      m_display.update(tetraSet);
    }
    // A boundary set is built only for the twelve-tetrahedra split with tetra frames.
    if (m_bAddBoundaryElementSet && m_tetSplittingMode == SPLIT_STAR && m_bAddTetAlignedFrameField) {
      PwTetraSet.makeBoundary(tetraSet);
      PgBndElementSet bnd = tetraSet.getBoundaries()[0];
      int noe = bnd.getNumElements();
      PiVector tetInd = bnd.getTetraInd();
      PiVector locInd = bnd.getNeighbourLocInd();
      PgVectorField ad = new PgVectorField(2);
      ad.setName("Adjacency");
      ad.setBasedOn(1);
      ad.setNumVectors(noe);
      ad.setGeometry(bnd);
      PgVectorField tetField0 = tetraSet.getVectorField(0);
      PgVectorField tetField1 = tetraSet.getVectorField(1);
      PgVectorField frameField0 = new PgVectorField(tetField0.getDimOfVectors());
      PgVectorField frameField1 = new PgVectorField(tetField1.getDimOfVectors());
      frameField0.setName(tetField0.getName());
      frameField1.setName(tetField1.getName());
      frameField0.setBasedOn(1);
      frameField1.setBasedOn(1);
      frameField0.setNumVectors(noe);
      frameField1.setNumVectors(noe);
      frameField0.setGeometry(bnd);
      frameField1.setGeometry(bnd);
      PgVectorField map = new PgVectorField(1);
      map.setName("Mapping");
      map.setBasedOn(1);
      map.setNumVectors(noe);
      map.setGeometry(bnd);
      // For each boundary triangle, this stores the adjacent tetrahedron and its local index, and
      // copies that tetrahedron's first two field vectors.
      for (int i = 0; i < noe; i++) {
        ad.setVector(i, new PdVector(tetInd.m_data[i], locInd.m_data[i]));
        frameField0.setVector(i, PdVector.copyNew(tetField0.getVector(tetInd.m_data[i])));
        frameField1.setVector(i, PdVector.copyNew(tetField1.getVector(tetInd.m_data[i])));
        map.setVector(i, 12);
      }
      bnd.addVectorField(frameField0);
      bnd.addVectorField(frameField1);
      bnd.addVectorField(ad);
      bnd.addVectorField(map);
      if (m_display != null) {
        m_display.addGeometry(bnd);
        m_display.update(bnd);
      }
    }
    // Refinement, textures and new fields may have changed the cube set.
    m_cubeSet.update(m_cubeSet);  // perhaps the cubes have changed
    super.ok();
  }

  
  /**
   * Computes a vector field with six entries per cube that encode, for each face,
   * how the local axes of the cube map onto the axes of the neighbouring cube.
   * Boundary faces get the negative entries -1, -2 or -3.
   */
  public static PgVectorField computeRotationField(PgCubeSet cubeSet, boolean bAddField) {
    // Without neighbour information, null is returned and no field is created.
    if (cubeSet.getNeighbours()==null) {
        PsDebug.warning("Missing Neighbourhood Information");
        return null;
    }
    
    // initialize a vector field with six entries for each cube
    int noc = cubeSet.getNumCubes();
    PgVectorField rotation = new PgVectorField(6, 1);
    rotation.setGeometry(cubeSet);
    rotation.setBasedOn(1);
    rotation.setNumVectors(noc);
    rotation.setName("Rotation Field");
    
    // use cube neighbourhood information to determine rotation for each facet
    for (int j = 0;j<noc;j++) {
      PdVector rotVector=rotation.getVector(j);
      PiVector cube = cubeSet.getCube(j);
      for (int i=0;i<6;i++) {
        int neighInd = cubeSet.getNeighbour(j).m_data[i];
        if (neighInd != -1) {
          // index in cube of faces at center, p0(for quadrant 1) and p1(for next point)
          int center = PgCubeSet.LOCAL_FACE_TO_VERTEX[i][0];
          int p0 = PgCubeSet.LOCAL_FACE_TO_VERTEX[i][1];
          int p1 = PgCubeSet.LOCAL_FACE_TO_VERTEX[i][3];
          
          // describe the face by local index offsets, the third direction is the
          // remaining one of 1, 2 and 4, negated if it points backwards
          int dir[]=new int[3];
          // Corners are numbered by bits, so an offset of ±1, ±2 or ±4 between two face corners
          // names the axis and direction of that face edge.
          dir[0]=p0-center;
          dir[1]=p1-center;
          // 1+2+4 = 7, so this is the axis not used by the face. Example: offsets 1 and -4 leave
          // 2.
          dir[2]=7-Math.abs(dir[0])-Math.abs(dir[1]);
          
          // If the face corner has this axis bit set, the cube lies on the lower side, so the
          // third direction is negated to point into this cube.
          if (dir[2]==1 && center%2==1 
           || dir[2]==2 && ((center/2)%2)==1
           || dir[2]==4 && ((center/4)%2)==1) {
            dir[2]=-dir[2];
          }
          
          // get number in neighbouring cube and compute direction there like before
          PiVector neigh = cubeSet.getCube(neighInd);
          // The same global corners are located in the neighbour to get its local offsets.
          int nCenter = neigh.getIndexOf(cube.m_data[center]);
          int nP0 = neigh.getIndexOf(cube.m_data[p0]);
          int nP1 = neigh.getIndexOf(cube.m_data[p1]);
          
          int nDir[]=new int[3];
          nDir[0]=nP0-nCenter;
          nDir[1]=nP1-nCenter;
          nDir[2]=7-Math.abs(nDir[0])-Math.abs(nDir[1]);
          
          // The parity test is reversed, so the neighbour's third direction points out of the
          // neighbour, the same physical way as dir[2]. Equal signs therefore mean the axes agree.
          if (nDir[2]==1 && nCenter%2==0 
           || nDir[2]==2 && ((nCenter/2)%2)==0
           || nDir[2]==4 && ((nCenter/4)%2)==0) {
            nDir[2]=-nDir[2];
          }
          // encode as decimal digits: the digit position is given by the own axis,
          // the digit value by the image axis, plus 3 if the direction is reversed
          int entry=0;
          // Example: if each axis maps to itself with the same sign, the entry is 0*100 + 1*10 + 2
          // = 12. Reversing only the axis of offset 4 gives 10 + 5 = 15.
          for (int k=0;k<3;k++) {
            int factor;
            if (Math.abs(dir[k])==1) factor = 100;
            else if (Math.abs(dir[k])==2) factor = 10;
            else factor = 1;
            
            int img;
            if (Math.abs(nDir[k])==1) img = 0;
            else if (Math.abs(nDir[k])==2) img = 1;
            else img = 2;
            if (dir[k]*nDir[k] < 0)
              img+=3;
            
            entry+=factor*img;
          }
          rotVector.m_data[i]=entry;
          
        } else  {// free boundary
          // Boundary faces 0 and 1 get -1, faces 2 and 3 get -2, faces 4 and 5 get -3.
          rotVector.m_data[i]=-1-(i/2);
        }
      }
    }
    // attach rotation field to the geometry
    if (bAddField)
      cubeSet.addVectorField(rotation);
    return rotation;
  }
  
  /**
   * Add a texture of three coordinates in 0 through 1 space.    
   */
  public static void addTexturePerCube(PgCubeSet cubeSet) {
    cubeSet.setDimOfTextures(3);
    cubeSet.assureCubeTextures();
    int noc = cubeSet.getNumCubes();
    for (int i = 0; i < noc; i++) {
      PdVector[] tex = new PdVector[8];
      for (int j = 0; j < 2; j++)
        for (int k = 0; k < 2; k++)
          for (int l = 0; l < 2; l++)
            tex[l*4+k*2+j] = new PdVector(j, k, l);
      cubeSet.setCubeTexture(i, tex);
    }
  }
  
  /**
   * Relaxation of vertex positions
   */
  public static void relaxVertices(PgCubeSet cubeSet, boolean bEqualEdgeLength) {
    int i,j, k;
    int nov = cubeSet.getNumVertices();
    int noc = cubeSet.getNumCubes();
    PiVector numAdjacentCubes = new PiVector(nov);
    numAdjacentCubes.setConstant(0);
    PdVector[] newVertex = PdVector.realloc(null,nov,cubeSet.getDimOfVertices());
    PdVector center    = new PdVector(cubeSet.getDimOfVertices());
    PdVector direction = new PdVector(cubeSet.getDimOfVertices());
    PdVector edgeCenter= new PdVector(cubeSet.getDimOfVertices());
    double currentLength, edgeLength, avgEdgeLength = 0, sp;
    for (i=0;i<noc;i++) {
      PiVector cube = cubeSet.getCube(i);
      for (j=0;j<12;j++)
        avgEdgeLength+=PdVector.dist(cubeSet.getVertex(cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[j][0]]), 
                                     cubeSet.getVertex(cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[j][1]]));
    }
    // The mean runs over all cube edges, so a shared edge counts once for each cube that has it.
    avgEdgeLength/=12.*noc;
    for (i=0;i<noc;i++) {
      PiVector cube = cubeSet.getCube(i);
      //compute center
      center = PgGeometry.getCenterOfElement(center,cubeSet.getVertices(),cube.m_data);
      
      // Edges 4j to 4j+3 are the four parallel edges along axis j.
      for (j=0;j<3;j++) {
        // direction update
        direction.setConstant(0);
        for (k=0;k<4;k++) {
          direction.add(cubeSet.getVertex(cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[j*4+k][1]]));
          direction.sub(cubeSet.getVertex(cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[j*4+k][0]]));
        }
        // This is the length of the mean edge vector of the four parallel edges, so it is at most
        // their mean length.
        edgeLength=direction.length()/4;
        if (bEqualEdgeLength)
          edgeLength=avgEdgeLength;
        direction.normalize();
        for (k=0;k<4;k++) {
          currentLength=PdVector.dist(cubeSet.getVertex(cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[j*4+k][0]]), 
                                      cubeSet.getVertex(cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[j*4+k][1]]));
          // Keeps a zero-length edge from dividing by zero; its endpoints coincide, so the blend
          // below still returns that point.
          if (currentLength==0) currentLength=1;
          
          // determine closest point to center on edge
          sp = PdVector.dot(PdVector.subNew(center, cubeSet.getVertex(cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[j*4+k][0]])), direction);
          // The weights give start + (sp/L)·(end-start), the point at distance sp along the edge.
          edgeCenter.blend((currentLength-sp)/currentLength, cubeSet.getVertex(cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[j*4+k][0]]),
                           sp/currentLength, cubeSet.getVertex(cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[j*4+k][1]]));
          
          // compute vertex update
          newVertex[cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[j*4+k][0]]].add(PdVector.blendNew(1,edgeCenter,-edgeLength/2.,direction));
          // Each endpoint proposes a position half the target length from the foot point along the
          // shared axis. All proposals use the old positions.
          newVertex[cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[j*4+k][1]]].add(PdVector.blendNew(1,edgeCenter, edgeLength/2.,direction));
        }
      }
      for (j=0;j<8;j++)
        numAdjacentCubes.m_data[cube.m_data[j]]++; 
    }
    for (i=0;i<nov;i++) {
      // Vertices tagged 1 stay fixed, and vertices in no cube are left as they are.
      if (!cubeSet.hasTagVertex(i,1) && numAdjacentCubes.m_data[i]!=0) {
        // Each corner lies on one edge per axis, so it gets three proposals per adjacent cube.
        // Example: a vertex in two cubes is divided by 6.
        newVertex[i].multScalar(1/(3.*numAdjacentCubes.m_data[i]));
        cubeSet.getVertex(i).copy(newVertex[i]);
      }
    }
  }
  
  /**
   * Split a CubeSet into layers of cubes, starting at the vertices tagged as selected
   * and growing outward by shared vertices. Each layer becomes its own cube set.
   * Returns null if no vertex is selected.
   */
  public static PgCubeSet[] splitToLayers(PgCubeSet cubeSet) {
    int noc = cubeSet.getNumCubes();
    PiVector layer = new PiVector(noc);
    layer.setConstant(-1);
    int i,j;
    int numLabeledCubes=0;
    boolean bFound = true;
    int currentLayer=0;
    int nov = cubeSet.getNumVertices();
    boolean[] bSelected = new boolean[nov];
    int numSelected = 0;
    for (i = 0; i < nov; i++)
      if (cubeSet.hasTagVertex(i, 1)) {
        bSelected[i] = true;
        numSelected++;
      } else bSelected[i] = false;
    if (numSelected == 0) {
      PsDebug.warning("No selected vertices found - stop splitting cubeSet to layers.");
      return null;
    }
  
    // label cubes with increasing number such that a cube that shares
    // a vertex with a labeled cube gets the next higher number of the
    // cube it is shareing a vertex with
    PiVector cube;
    // bSelected is extended only after a full pass, so each pass labels exactly one more ring of
    // cubes that share a vertex.
    while (bFound && numLabeledCubes<noc) {
      bFound=false;
      for (i=0;i<noc;i++)
        if (layer.m_data[i]==-1) {
          cube = cubeSet.getCube(i);
          for (j = 0; j < 8; j++)
            if (bSelected[cube.m_data[j]]) {
              bFound=true;
              layer.m_data[i]=currentLayer;
              numLabeledCubes++;
              break;
            }
        }
      // add all vertices of labeled cubes to the selected vertices
      for (i=0;i<noc;i++) {
        if (layer.m_data[i]!=-1) {
          cube = cubeSet.getCube(i);
          for (j=0;j<8;j++) 
            bSelected[cube.m_data[j]]=true;
        }
      }
      // if no cube was labeled in this pass, put all remaining cubes into the current layer
      if (!bFound) {
        // Cubes not connected to the selection end up in the last layer.
        for (i=0;i<noc;i++)
          if(layer.m_data[i]==-1) layer.m_data[i]=currentLayer;
      }
      currentLayer++;
    }
    
    // generate a new cubeSets for each layer  
    PgCubeSet[] layerSet = new PgCubeSet[currentLayer];
    for (i=0;i<currentLayer;i++) {
      // Each layer is a clone with every other cube tagged 2 and removed.
      layerSet[i] = (PgCubeSet) cubeSet.clone();
      for (j=0;j<noc;j++) 
        if (layer.m_data[j]!=i)
          layerSet[i].setTagCube(j, 2);
      layerSet[i].removeMarkedCubes();
      layerSet[i].removeUnusedVertices();
      layerSet[i].makeNeighbour();
      layerSet[i].setName(cubeSet.getName() + " Layer "+ i);
    }
    
    return layerSet;
  }
  
  /**
   * Guess cubes from the quadrilaterals of an element set: two quads whose
   * corners are pairwise joined by edges form a cube.
   */
  public static PgCubeSet guessCubes(PgElementSet elementSet) {
    int i,j,k;
    int nov = elementSet.getNumVertices();
    int noe = elementSet.getNumElements();
    PiVector numQuadsAtVertex = new PiVector(nov);
    numQuadsAtVertex.setConstant(0);
    
    PiVector element;
    for (i=0;i<noe;i++) {
      element=elementSet.getElement(i);
      if (element.getSize()==4)
        for (j=0;j<4;j++) 
          numQuadsAtVertex.m_data[element.m_data[j]]++;
    }
    PiVector[] quadAtVertex = new PiVector[nov];
    PiVector[] neighVertex = new PiVector[nov];
    for (i=0;i<nov;i++) {
      // Exact sizes come from the count above, which is then reset to serve as a fill position.
      quadAtVertex[i] = new PiVector(numQuadsAtVertex.m_data[i]);
      neighVertex[i] = new PiVector(0);
    }
    numQuadsAtVertex.setConstant(0);
    
    for (i=0;i<noe;i++) {
      element=elementSet.getElement(i);
      if (element.getSize()==4)
        for (j=0;j<4;j++) {
          quadAtVertex[element.m_data[j]].m_data[numQuadsAtVertex.m_data[element.m_data[j]]]=i;
          numQuadsAtVertex.m_data[element.m_data[j]]++;
          // Quad edges are stored as undirected vertex neighbours without duplicates, so the quads
          // must list their corners in cyclic order.
          if (neighVertex[element.m_data[j]].getIndexOf(element.m_data[(j+1)%4])<0) {
            int size = neighVertex[element.m_data[j]].getSize();
            neighVertex[element.m_data[j]].setSize(size+1);
            neighVertex[element.m_data[j]].m_data[size]=element.m_data[(j+1)%4];
          }
          if (neighVertex[element.m_data[(j+1)%4]].getIndexOf(element.m_data[j])<0) {
            int size = neighVertex[element.m_data[(j+1)%4]].getSize();
            neighVertex[element.m_data[(j+1)%4]].setSize(size+1);
            neighVertex[element.m_data[(j+1)%4]].m_data[size]=element.m_data[j];
          }
        }   
    }
    
    Vector cubeVector = new Vector();
    PiVector newCube;
    int  numNV, locInd, numQV, el2;
    PiVector nv, ne, el;
    
    for (i=0;i<noe;i++) {
      element=elementSet.getElement(i);
      if (element.getSize()==4) {
        // get all vertices conected to m_data[0]
        nv = neighVertex[element.m_data[0]];
        numNV = nv.getSize();
        for (j=0;j<numNV;j++) {
          // w is joined to A[0] by an edge outside quad A, so it is a candidate for the corner
          // across from A[0].
          if (nv.m_data[j]!=element.m_data[1] && nv.m_data[j]!=element.m_data[3]) {
            // if nv is not part of first quad get all quads containing nv
            ne = quadAtVertex[nv.m_data[j]];
            numQV = ne.getSize();
            for (k=0;k<numQV;k++)
              // if the other quadrangles index is not smaller than <i> we have not computed it before
              if (ne.m_data[k]>=i) {
                el2 = ne.m_data[k];
                el=elementSet.getElement(el2);
                // Quad B must not share A[0], otherwise it is a side face rather than the opposite
                // face.
                if (el.getIndexOf(element.m_data[0])==-1) {
                  locInd = el.getIndexOf(nv.m_data[j]);
                  newCube = null;
                  // B runs around w in the same direction as A around A[0]. All four corner pairs
                  // must be joined by edges.
                  if ( neighVertex[element.m_data[2]].getIndexOf(el.m_data[(locInd+2)%4])!=-1 &&
                       neighVertex[element.m_data[1]].getIndexOf(el.m_data[(locInd+1)%4])!=-1 &&
                       neighVertex[element.m_data[3]].getIndexOf(el.m_data[(locInd+3)%4])!=-1  ) {
                    // Even local indices hold A's corners and odd ones their partners in B. A[2],
                    // opposite A[0] in its face, goes to index 6.
                    newCube = new PiVector(new int[] {
                                             element.m_data[0], el.m_data[locInd], 
                                             element.m_data[1], el.m_data[(locInd+1)%4],
                                             element.m_data[3], el.m_data[(locInd+3)%4],
                                             element.m_data[2], el.m_data[(locInd+2)%4]});
                  }
                  // B runs the other way. If both directions fit, this cube replaces the one found
                  // above.
                  if ( neighVertex[element.m_data[2]].getIndexOf(el.m_data[(locInd+2)%4])!=-1 &&
                       neighVertex[element.m_data[1]].getIndexOf(el.m_data[(locInd+3)%4])!=-1 &&
                       neighVertex[element.m_data[3]].getIndexOf(el.m_data[(locInd+1)%4])!=-1  ){
                    newCube = new PiVector(new int[] {
                                             element.m_data[0], el.m_data[locInd],
                                             element.m_data[1], el.m_data[(locInd+3)%4],
                                             element.m_data[3], el.m_data[(locInd+1)%4],
                                             element.m_data[2], el.m_data[(locInd+2)%4]});
                  }
                  if (newCube != null)
                    cubeVector.addElement(newCube);
                }
              }
          }
        }
      }
    }
    
    // copy basic element information for cube set
    PgCubeSet cubeSet;
    cubeSet = new PgCubeSet(elementSet.getDimOfVertices());
    cubeSet.copy(elementSet);
    cubeSet.setName("Cube Set from " + elementSet.getName());
    
    int numCubes = cubeVector.size();
    PiVector[] cube = new PiVector[numCubes];
    for (i = 0; i < numCubes; i++)
      cube[i] = (PiVector)cubeVector.elementAt(i);
    cubeSet.setNumCubes(numCubes);
    cubeSet.setCubes(cube);

    // we may get duplicate cubes because of duplicate recognition of the same cube.
    removeDuplicateCubes(cubeSet);
    
    cubeSet.makeNeighbour();
    
    // make the orientation of all cubes consistent
    makeOrientation(cubeSet);
    
    return cubeSet;
  }
  
  /**
   * Remove cubes consisting of the same vertices as another cube.
   */
  public static void removeDuplicateCubes(PgCubeSet cubeSet) {
    int i, j, k, m;
    boolean equal;
    int noc = cubeSet.getNumCubes();
    int nov = cubeSet.getNumVertices();
    PiVector cube0, cube1;
    // Count cubes adjacent to lowest cornerpoints.
    PiVector numCubesAtVertex = new PiVector(nov);
    numCubesAtVertex.setConstant(0);
    for (i = 0; i < noc; i++) {
      PiVector cube = cubeSet.getCube(i);
      // Cubes are bucketed by their smallest vertex index. Equal cubes share it, so only pairs
      // within a bucket need comparing.
      int min = cube.m_data[0];
      for (j = 1; j < 8; j++)
        if (cube.m_data[j] < min)
        min = cube.m_data[j];
      numCubesAtVertex.m_data[min]++;
    }
    // Make array of indices for each vertex.
    PiVector[] cubesAtVertex = new PiVector[nov];
    for (i = 0; i < nov; i++)
      cubesAtVertex[i] = new PiVector(numCubesAtVertex.m_data[i]);
    numCubesAtVertex.setConstant(0);
    // Store indices.
    for (i = 0; i < noc; i++) {
      PiVector cube = cubeSet.getCube(i);
      int min = cube.m_data[0];
      for (j = 1; j < 8; j++)
        if (cube.m_data[j] < min)
          min = cube.m_data[j];
      cubesAtVertex[min].m_data[numCubesAtVertex.m_data[min]] = i;
      numCubesAtVertex.m_data[min]++;
    }
    for(i = 0; i < nov; i++) {
      if (numCubesAtVertex.m_data[i] >= 2) {
        int num = numCubesAtVertex.m_data[i];
        // Loop over all pairs of cubes.
        for (j = 0; j < num - 1; j++) {
          cube0 = cubeSet.getCube(cubesAtVertex[i].m_data[j]);
          for (k = j + 1; k < num; k++) {
            cube1 = cubeSet.getCube(cubesAtVertex[i].m_data[k]);
            equal = true;
            for (m = 0; m < 8; m++) {
              // With eight distinct vertices, containing every vertex of cube0 means holding the
              // same vertex set.
              if(cube1.getIndexOf(cube0.m_data[m]) < 0) {
                equal = false;
                break;
              }
            }
            if (equal) {
              // Only the later cube of a pair is marked, so the lowest index of each equal group
              // always survives.
              cube1.setTag(2);
            }
          }
        }
      }
    }
    cubeSet.removeMarkedCubes();
  }

  /**
   * Compute the twelve dihedral angles in degrees between adjacent faces of a cube.
   */
  public static PdVector computeCubeDihedralAngles(PgCubeSet cubeSet, int cubeIndex) {
    int i, j;
    PdVector outAngle = new PdVector(12);
    PiVector cube = cubeSet.getCube(cubeIndex);
    PdVector[] normal = new PdVector[6];
    // sum of corner cross products of each face
    for (i = 0; i < 6; i++) {
      normal[i] = new PdVector(3);
      // Summing the cross products at all four corners gives a usable normal even for non-planar
      // faces.
      for (j = 0; j < 4; j++) {
        PdVector corner = cubeSet.getVertex(cube.m_data[PgCubeSet.LOCAL_FACE_TO_VERTEX[i][(j+1)%4]]);
        normal[i].add(PdVector.crossNew(
          PdVector.subNew(cubeSet.getVertex(cube.m_data[PgCubeSet.LOCAL_FACE_TO_VERTEX[i][(j+2)%4]]), corner),
          PdVector.subNew(cubeSet.getVertex(cube.m_data[PgCubeSet.LOCAL_FACE_TO_VERTEX[i][j%4]]), corner)));
      }
    }
    // faces 2k and 2k+1 are opposite and have no common edge
    int index = 0;
    for (i = 0; i < 5; i++)
      for (j = i + 1; j < 6; j++)
        if (i/2 != j/2) {
          double angle = PdVector.angle(normal[i], normal[j]);
          // The result depends only on the angle between the face normals, not on their lengths.
          // Example: the faces of an axis-aligned box give 90. The twelve values follow the face
          // pairs, not the local edge numbering.
          outAngle.m_data[index] = 180.0 - angle;
          index++;
        }
    return outAngle;
  }

  /**
   * Count dihedral angles of all cubes in bins bounded by the given thresholds.
   */
  public static PiVector countDihedralAnglesByBins(PgCubeSet cubeSet, PdVector threshold) {
    int i, j, bin;
    int numThresholds = threshold.getSize();
    PiVector numAngles = new PiVector(numThresholds + 1);
    int noc = cubeSet.getNumCubes();
    for (i = 0; i < noc; i++) {
      PdVector angle = computeCubeDihedralAngles(cubeSet, i);
      for (j = 0; j < 12; j++) {
        bin = 0;
        // Bin b counts angles above threshold b-1 and up to threshold b, and the last bin takes
        // everything above. Example: thresholds 60 and 120 put 90 and 120 in bin 1 and 130 in bin
        // 2. The thresholds are assumed to be ascending.
        while (bin < numThresholds && angle.m_data[j] > threshold.m_data[bin])
          bin++;
        numAngles.m_data[bin]++;
      }
    }
    return numAngles;
  }

  /**
   * Collect the dihedral angles of all cubes, twelve per cube.
   */
  public static double[] computeAllDihedralAngles(PgCubeSet cubeSet) {
    int i, j;
    int noc = cubeSet.getNumCubes();
    double[] allAngles = new double[12 * noc];
    for (i = 0; i < noc; i++) {
      PdVector angle = computeCubeDihedralAngles(cubeSet, i);
      for (j = 0; j < 12; j++)
        allAngles[i*12 + j] = angle.m_data[j];
    }
    return allAngles;
  }

  /**
   * Count inner and boundary edges by their valence. The given vectors are enlarged as needed.
   */
  public static void countEdgeValences(PgCubeSet cubeSet, PiVector innerValence, PiVector boundaryValence) {
    int i, j, valence, num;
    int noc = cubeSet.getNumCubes();
    PgEdgeStar es = new PgEdgeStar();
    for (i = 0; i < noc; i++) {
      for (j = 0; j < 12; j++) {
        es = computeEdgeStar(cubeSet, i, j, null);
        valence = es.getValence();
        // An edge counts as boundary from this cube only if one of its two faces at the edge has
        // no neighbour.
        boolean bBoundary = false;
        if (cubeSet.getNeighbour(i).m_data[FACE_AT_EDGE[j][0]] == -1
          || cubeSet.getNeighbour(i).m_data[FACE_AT_EDGE[j][1]] == -1)
          bBoundary = true;
        if (bBoundary) {
          if (boundaryValence.getSize() < valence + 1)
            boundaryValence.setSize(valence + 1);
          boundaryValence.m_data[valence]++;
        } else {
          if (innerValence.getSize() < valence + 1)
            innerValence.setSize(valence + 1);
          innerValence.m_data[valence]++;
        }
      }
    }
    // An open star of valence v has two end cubes that see a boundary face; the v-2 cubes between
    // them counted the edge as inner. The counts are moved back to boundary. Example: valence 3
    // gives boundary 2 and inner 1; after the move boundary holds 3, which divides to one edge.
    for (i = 3; i < boundaryValence.getSize(); i++) {
      num = boundaryValence.m_data[i] / 2;
      innerValence.m_data[i] -= (i - 2) * num;
      boundaryValence.m_data[i] += (i - 2) * num;
    }
    // every edge was counted once per adjacent cube
    for (i = 2; i < innerValence.getSize(); i++)
      innerValence.m_data[i] /= i;
    for (i = 2; i < boundaryValence.getSize(); i++)
      boundaryValence.m_data[i] /= i;
  }

  /**
   * Extract irregular edges as polygon sets: inner edges with valence other than four
   * and boundary edges with valence other than two.
   */
  public static PgPolygonSet[] ExtractSingularities(PgCubeSet cubeSet) {
    int i, j, k, valence;
    PgPolygonSet[] polySet = new PgPolygonSet[2];
    for (i = 0; i < 2; i++) {
      polySet[i] = new PgPolygonSet(3);
      polySet[i].copy(cubeSet);
    }
    int noc = cubeSet.getNumCubes();
    PgEdgeStar es = new PgEdgeStar();
    for (i = 0; i < noc; i++) {
      PiVector cube = cubeSet.getCube(i);
      for (j = 0; j < 12; j++) {
        es = computeEdgeStar(cubeSet, i, j, null);
        valence = es.getValence();
        // handle each edge only at the cube with the smallest index
        boolean bSmallest = true;
        for (k = 0; k < valence; k++)
          if (es.getElementInd()[k] < i) {
            bSmallest = false;
            break;
          }
        if (bSmallest) {
          // A regular inner edge has four cubes around it and a regular boundary edge has two.
          if (edgeStarIsClosed(cubeSet, es)) {
            if (valence != 4)
              polySet[0].addPolygon(new PiVector(cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[j][0]],
                                                 cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[j][1]]));
          } else if (valence != 2)
            polySet[1].addPolygon(new PiVector(cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[j][0]],
                                               cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[j][1]]));
        }
      }
    }
    polySet[0].setName("Inner Singularities");
    polySet[1].setName("Boundary Singularities");
    for (i = 0; i < 2; i++) {
      // Only the singular edge endpoints remain, and joinPolygons then merges the two-vertex
      // segments.
      polySet[i].removeUnusedVertices();
      PwCleanMesh.joinPolygons(polySet[i]);
    }
    return polySet;
  }

  /**
   * Tag the end points of irregular edges as selected.
   */
  public static void selectSingularVertices(PgCubeSet cubeSet) {
    int i, j, k, valence;
    int noc = cubeSet.getNumCubes();
    PgEdgeStar es = new PgEdgeStar();
    for (i = 0; i < noc; i++) {
      PiVector cube = cubeSet.getCube(i);
      for (j = 0; j < 12; j++) {
        es = computeEdgeStar(cubeSet, i, j, null);
        valence = es.getValence();
        boolean bSmallest = true;
        for (k = 0; k < valence; k++)
          if (es.getElementInd()[k] < i) {
            bSmallest = false;
            break;
          }
        if (bSmallest && (edgeStarIsClosed(cubeSet, es) && valence != 4
                          || !edgeStarIsClosed(cubeSet, es) && valence != 2)) {
          cubeSet.setTagVertex(cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[j][0]], 1);
          cubeSet.setTagVertex(cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[j][1]], 1);
        }
      }
    }
  }

  /**
   * Tag the end points of inner edges with valence two as selected.
   */
  public static void selectSingularInner2Vertices(PgCubeSet cubeSet) {
    int i, j, k, valence;
    int noc = cubeSet.getNumCubes();
    PgEdgeStar es = new PgEdgeStar();
    for (i = 0; i < noc; i++) {
      PiVector cube = cubeSet.getCube(i);
      for (j = 0; j < 12; j++) {
        es = computeEdgeStar(cubeSet, i, j, null);
        valence = es.getValence();
        boolean bSmallest = true;
        for (k = 0; k < valence; k++)
          if (es.getElementInd()[k] < i) {
            bSmallest = false;
            break;
          }
        if (bSmallest && edgeStarIsClosed(cubeSet, es) && valence == 2) {
          cubeSet.setTagVertex(cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[j][0]], 1);
          cubeSet.setTagVertex(cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[j][1]], 1);
        }
      }
    }
  }

  /**
   * Compute the length of every edge of the cube set, each edge counted once.
   */
  public static double[] computeAllEdgeLengths(PgCubeSet cubeSet) {
    int i, j, k, valence;
    PgPolygonSet[] polySet = new PgPolygonSet[2];
    for (i = 0; i < 2; i++) {
      polySet[i] = new PgPolygonSet(3);
      polySet[i].copy(cubeSet);
    }
    int noc = cubeSet.getNumCubes();
    PgEdgeStar es = new PgEdgeStar();
    // count edges
    int numEdges = 0;
    // Both passes use the same smallest-index test, so the count matches the entries filled below.
    for (i = 0; i < noc; i++) {
      for (j = 0; j < 12; j++) {
        es = computeEdgeStar(cubeSet, i, j, null);
        valence = es.getValence();
        boolean bSmallest = true;
        for (k = 0; k < valence; k++)
          if (es.getElementInd()[k] < i) {
            bSmallest = false;
            break;
          }
        if (bSmallest)
          numEdges++;
      }
    }
    // compute lengths
    double[] el = new double[numEdges];
    numEdges = 0;
    for (i = 0; i < noc; i++) {
      PiVector cube = cubeSet.getCube(i);
      for (j = 0; j < 12; j++) {
        es = computeEdgeStar(cubeSet, i, j, null);
        valence = es.getValence();
        boolean bSmallest = true;
        for (k = 0; k < valence; k++)
          if (es.getElementInd()[k] < i) {
            bSmallest = false;
            break;
          }
        if (bSmallest) {
          el[numEdges] = PdVector.dist(cubeSet.getVertex(cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[j][0]]),
                                       cubeSet.getVertex(cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[j][1]]));
          numEdges++;
        }
      }
    }
    return el;
  }

  /**
   * Estimate the volume of a cube by averaging the spat products at its eight corners.
   */
  public static double computeCubeVolume(PgCubeSet cubeSet, int cubeIndex) {
    int i, j, numFound;
    double volume = 0;
    PiVector cube = cubeSet.getCube(cubeIndex);
    PiVector nv = new PiVector(3);
    for (i = 0; i < 8; i++) {
      // find the three local vertices adjacent to corner i
      numFound = 0;
      // Each corner lies on exactly three cube edges, so the search stops after finding three.
      for (j = 0; j < 12; j++) {
        if (PgCubeSet.LOCAL_EDGE_TO_VERTEX[j][0] == i) {
          nv.m_data[numFound] = PgCubeSet.LOCAL_EDGE_TO_VERTEX[j][1];
          numFound++;
        } else if (PgCubeSet.LOCAL_EDGE_TO_VERTEX[j][1] == i) {
          nv.m_data[numFound] = PgCubeSet.LOCAL_EDGE_TO_VERTEX[j][0];
          numFound++;
        }
        if (numFound == 3)
          break;
      }
      PdVector corner = cubeSet.getVertex(cube.m_data[i]);
      // The corner's parallelepiped volume, taken as an absolute value so orientation does not
      // matter. Example: an a×b×c box gives abc at every corner, and the average is abc.
      volume += Math.abs(PdVector.dot(
        PdVector.subNew(cubeSet.getVertex(cube.m_data[nv.m_data[0]]), corner),
        PdVector.crossNew(PdVector.subNew(cubeSet.getVertex(cube.m_data[nv.m_data[1]]), corner),
                          PdVector.subNew(cubeSet.getVertex(cube.m_data[nv.m_data[2]]), corner)))) / 8.;
    }
    return volume;
  }

  /**
   * Compute the volume of every cube.
   */
  public static double[] computeAllCubeVolumes(PgCubeSet cubeSet) {
    int noc = cubeSet.getNumCubes();
    double[] vol = new double[noc];
    for (int i = 0; i < noc; i++)
      vol[i] = computeCubeVolume(cubeSet, i);
    return vol;
  }

  /**
   * Add a layer of cubes on all boundary faces. The new cubes are degenerate,
   * their outer vertices are copies of the boundary vertices.
   */
  public static void addBoundaryLayer(PgCubeSet cubeSet) {
    int i, j;
    int nov = cubeSet.getNumVertices();
    int noc = cubeSet.getNumCubes();
    // Every vertex is copied to i+nov at the same position, so copies are shared by adjacent new
    // cubes.
    cubeSet.setNumVertices(2 * nov);
    for (i = 0; i < nov; i++)
      cubeSet.setVertex(i + nov, PdVector.copyNew(cubeSet.getVertex(i)));
    Vector newCubes = new Vector();
    for (i = 0; i < noc; i++) {
      PiVector cube = cubeSet.getCube(i);
      PiVector neighbour = cubeSet.getNeighbour(i);
      for (j = 0; j < 6; j++) {
        if (neighbour.m_data[j] == -1) {
          // Each boundary face corner is paired with its copy at local indices 2m and 2m+1, so the
          // zero thickness lies along the lowest-bit axis.
          PiVector newCube = new PiVector(8);
          newCube.m_data[0] = cube.m_data[PgCubeSet.LOCAL_FACE_TO_VERTEX[j][0]];
          newCube.m_data[1] = cube.m_data[PgCubeSet.LOCAL_FACE_TO_VERTEX[j][0]] + nov;
          newCube.m_data[2] = cube.m_data[PgCubeSet.LOCAL_FACE_TO_VERTEX[j][1]];
          newCube.m_data[3] = cube.m_data[PgCubeSet.LOCAL_FACE_TO_VERTEX[j][1]] + nov;
          newCube.m_data[4] = cube.m_data[PgCubeSet.LOCAL_FACE_TO_VERTEX[j][3]];
          newCube.m_data[5] = cube.m_data[PgCubeSet.LOCAL_FACE_TO_VERTEX[j][3]] + nov;
          newCube.m_data[6] = cube.m_data[PgCubeSet.LOCAL_FACE_TO_VERTEX[j][2]];
          newCube.m_data[7] = cube.m_data[PgCubeSet.LOCAL_FACE_TO_VERTEX[j][2]] + nov;
          newCubes.addElement(newCube);
        }
      }
    }
    int numNewCubes = newCubes.size();
    cubeSet.setNumCubes(noc + numNewCubes);
    for (i = 0; i < numNewCubes; i++)
      cubeSet.setCube(noc + i, (PiVector)newCubes.elementAt(i));
    // Copies of interior vertices are never used and are removed.
    cubeSet.removeUnusedVertices();
    cubeSet.makeNeighbour();
    // New cubes may come out mirrored against their neighbours, so their orientation is made
    // consistent.
    makeOrientation(cubeSet);
  }
}
