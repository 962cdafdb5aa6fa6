/*
 * Searches each mesh vertex for the normal-weighted neighbourhood whose weighted principal values
 * give the lowest entropy-style error, and can write the winners to CSV. processGeometries loads
 * each .obj file in the folder, orients its vertex normals with makeOrientedPointNormals, then
 * calls processGeometry. processGeometry tries every k from paraK with every (a, b) pair from
 * paraA and paraB where a <= b. Each neighbour is weighted by getWeight, applied to the getAngle
 * angle between its normal and the vertex normal, and the principal values pass through getLPS and
 * then getError. Per-vertex results go into bestErrors, features and abkIndices, which are
 * replaced on each processGeometry call and exposed by the getters.
 */
package devEZ.projects.normalWeightedNeighborhoods;

import dev.numeric.PnPCA;
import dev.util.kdtree.PuKdTree;

import devEZ.tools.C;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

import jv.geom.PgElementSet;
import jv.geom.PuCleanMesh;
import jv.loader.PjImportModel;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PwCleanMesh;

/**
 * This class provides a method to compute error driven neighborhoods
 * using normal weighted neighborhoods.
 */
public class NWN {
	/**
	 * folderCode only prefixes progress messages; folder is joined directly with file names, so it
	 * must end with a separator.
	 */
	String folderCode = "c4";
	String folder = "C:\\Users\\user\\Downloads\\test\\";
	String errorType = "eDim";
	
	/**
	 * Shared writer, reassigned and closed by processGeometry and by both header writers.
	 */
	BufferedWriter bw = null;
	
	/**
	 * paraA holds the lower angle bounds of the weight falloff in radians, paraB the upper bounds,
	 * and paraK the neighbour counts.
	 */
	double[] paraA = new double[7];
	double[] paraB;
	int[] paraK;
	
	/**
	 * Sized to the vertex count of the last processed mesh and null until processGeometry has run.
	 */
	double[] bestErrors;
	int[] features;
	/**
	 * Row 0 holds the a index, row 1 the b index and row 2 the k index, each into paraA, paraB and
	 * paraK.
	 */
	int[][] abkIndices;
	
	public static void main(String[] args) {
		NWN nwn = new NWN();
		nwn.processGeometries();
	}
	
	public NWN() {
		for(int i = 0; i < 7; i++)
			paraA[i] = i * Math.PI / (2*3);
		// paraB shares the same array, so a and b range over the same seven values and 28 pairs
		// satisfy a <= b.
		paraB = paraA;
		paraK = new int[15];
		// k runs from 6 to 20.
		for(int i = 0; i < 15; i++)
			paraK[i] = 2*3 + i;
	}
	
	public void processGeometries() {
		PjImportModel in = new PjImportModel();
		int fileCounter = 0;
		File files = new File(this.folder);
	    File[] listOfFiles = files.listFiles();
	    for (int fileItemIndex = 0; fileItemIndex < listOfFiles.length; fileItemIndex++) {
	       // The match ignores case, so names containing ".obj" or ".OBJ" are processed.
	       if (listOfFiles[fileItemIndex].isFile() && listOfFiles[fileItemIndex].getName().toLowerCase().contains(".obj")) {
				in.load(this.folder + listOfFiles[fileItemIndex].getName());
				PgElementSet mesh = (PgElementSet)in.getGeometry();
				
				C.w(folderCode + " starts geometry: " + fileCounter);
				// Normals must exist and be oriented before processGeometry compares vertex
				// normals.
				makeOrientedPointNormals(mesh);
				processGeometry(mesh, true);
				C.w(folderCode + " finished geometry: " + fileCounter++);
	       }
		}
		C.w("Finished.");
	}
	
	/**
	 * Computes consistently oriented vertex normals from element normals
	 * and neighbour information.
	 * 
	 * @param mesh the mesh whose vertex normals are computed
	 */
	public void makeOrientedPointNormals(PgElementSet mesh) {
		// Neighbour information feeds the orientation step, and vertex normals are made last so
		// they follow the oriented elements.
		mesh.makeNeighbour();
		mesh.makeElementNormals();
		PwCleanMesh.makeOrientation(mesh);
		mesh.makeVertexNormals();
	}
	
	public void processGeometry(PgElementSet mesh, boolean writeToFile) {
		int nov = mesh.getNumVertices();
		// Built once per mesh and queried for every vertex and every k.
		PuKdTree tree = new PuKdTree(mesh);
		bestErrors = new double[nov]; //minimal errors of each point
		features = new int[nov]; //LPS-Index of point minimal per point
		
		//eDim-related arrays
		int[] kIndexWeinmann = new int[nov]; //k-index of dimensionality based error
		double[] eDimWeinmann = new double[nov]; //dimensionality based error
		
		//Additional information like type of minimum of each point
		int[] aSpec = new int[nov]; //local, semi-local, global - minimum according to a
		int[] bSpec = new int[nov]; //...minimum according to b
		
		double globalBestAvgError = Double.POSITIVE_INFINITY;
		// Key "aIndex,bIndex" maps to whether the current vertex already had a finite best error
		// after that pair's k loop. Each vertex overwrites every valid key, so lookups reflect
		// only the current vertex.
		HashMap<String, Boolean> abValExists = new HashMap<String, Boolean>();
		
		HashMap<String, Integer> accABChoices = new HashMap<String, Integer>();
		
		int numParaA = paraA.length;
		int numParaB = paraB.length;
		int numParaK = paraK.length;
		//Initialize histogram counters for every valid (a, b) pair
		for(int aIndex = 0; aIndex < numParaA; aIndex++)
			for(int bIndex = 0; bIndex < numParaB; bIndex++)
				if(paraA[aIndex] > paraB[bIndex])
					continue;
				else //Initialize counters for histogram
					accABChoices.put(aIndex + "," + bIndex, 0);
		
		//Remaining loops with the same order to correctly index aSpec and bSpec
		int[] accKChoices = new int[numParaK];
		int[] accABMinimal = new int[2];
		int[] accABDecreases = new int[2];
		int[] accABNoDecreases = new int[2];
		
		abkIndices = new int[3][];
		for(int abkRow = 0; abkRow < 3; abkRow++)
			abkIndices[abkRow] = new int[nov];
		
		// Each vertex costs pairs × ks PCA runs, which is 28 × 15 = 420 with the defaults.
		for(int vertexIndex = 0; vertexIndex < nov; vertexIndex++) {
			int[] currentBestABKIndices = {-1,-1,-1};
			bestErrors[vertexIndex] = Double.POSITIVE_INFINITY;
			features[vertexIndex] = -1;
			eDimWeinmann[vertexIndex] = Double.POSITIVE_INFINITY;
			for(int aIndex = 0; aIndex < numParaA; aIndex++) {
				for(int bIndex = 0; bIndex < numParaB; bIndex++) {
					double a = paraA[aIndex];
					double b = paraB[bIndex];
					if(a > b) //check for valid parameter input
						continue;
					for(int kIndex = 0; kIndex < numParaK; kIndex++) {
						int k = paraK[kIndex];
						// The weight loop reads entries 0..k, so the neighbourhood is expected to
						// hold k + 1 indices.
						PiVector nhd = tree.getNearestNeighbors(vertexIndex, k, -1, true);

						PdVector wts = new PdVector(k+1);
						for(int j = 0; j <= k; j++) {
							wts.setEntry(j, getWeight(a, b, getAngle(mesh.getVertexNormal(vertexIndex), mesh.getVertexNormal(nhd.getEntry(j)))));
						}
						
						// The principal-value array is clamped in place by getLPS.
						double[] lps = getLPS(PnPCA.getPrincipalValues(mesh, nhd, wts).m_data);
						
						double currentError = getError(lps);
						// The >= 0 test rejects the -6 that getError returns for the {-2,-2,-2}
						// marker. The strict < keeps the earliest (a, b, k) on ties.
						if(currentError < bestErrors[vertexIndex] && currentError >= 0) {
							bestErrors[vertexIndex] = currentError;
							currentBestABKIndices = new int[] {aIndex, bIndex, kIndex};							
							
							// Stores 0, 1 or 2, the position of the largest getLPS component.
							features[vertexIndex] = (new PdVector(lps)).indexOfMax();
						}
						
						//Get additional information on the dimensionality based error
						if(aIndex == bIndex && bIndex == numParaA - 1) {
							if(currentError < eDimWeinmann[vertexIndex]) {
								eDimWeinmann[vertexIndex] = currentError;
								kIndexWeinmann[vertexIndex] = kIndex;
							}
						}
					}
					
					// a is the outer loop and b the inner one, so pairs (a-1, b) and (a, b-1) are
					// already recorded when read below.
					abValExists.put(aIndex + "," + bIndex, Double.isFinite(bestErrors[vertexIndex]));
				}
			}
			

			// If no neighbourhood gave a non-negative error, the vertex keeps 0 in abkIndices,
			// aSpec and bSpec while its bestErrors entry stays infinite.
			if(currentBestABKIndices[0] != -1) { //assign values for eDim
				//Accumulate parameters
				int val = accABChoices.get(currentBestABKIndices[0] + "," + currentBestABKIndices[1]);
				val++;
				accABChoices.put(currentBestABKIndices[0] + "," + currentBestABKIndices[1], val);
				accKChoices[currentBestABKIndices[2]]++;
				//Extract additional information on local minima
				if(currentBestABKIndices[0] == 0) {
					aSpec[vertexIndex] = 0;
				} else if(abValExists.get((currentBestABKIndices[0]-1) + "," + currentBestABKIndices[1]) == true) {
					aSpec[vertexIndex] = 1;
				} else {
					aSpec[vertexIndex] = 2;
				}
				// The same rule applies along b. b equal to a is the smallest allowed b, and
				// otherwise (a, b-1) is valid because b-1 >= a.
				if(currentBestABKIndices[1] == currentBestABKIndices[0]) {
					bSpec[vertexIndex] = 0;
				} else if(abValExists.get(currentBestABKIndices[0] + "," + (currentBestABKIndices[1]-1)) == true) {
					bSpec[vertexIndex] = 1;
				} else {
					bSpec[vertexIndex] = 2;
				}
				
				abkIndices[0][vertexIndex] = currentBestABKIndices[0];
				abkIndices[1][vertexIndex] = currentBestABKIndices[1];
				abkIndices[2][vertexIndex] = currentBestABKIndices[2];
			}
		}
		
		//Write values to file
		if(writeToFile) {
			try {
				// Append mode makes each run add a header plus nov rows to the mesh's CSV.
				bw = new BufferedWriter(new FileWriter(folder + mesh.getName() + ".csv", true));
				bw.write("geomName;vertexIndex;aIndex;bIndex;kIndex;eDim;kIndexWeinmann;eDimWeinmann;aSpec;bSpec");
				bw.newLine();
				for(int i = 0; i < nov; i++) {
					bw.write(mesh.getName() + ";" + i + ";" + abkIndices[0][i] + ";" + abkIndices[1][i] + ";" + abkIndices[2][i] + ";"
							+ bestErrors[i] + ";" + kIndexWeinmann[i] + ";" + eDimWeinmann[i] + ";" + aSpec[i] + ";"
							+ bSpec[i]);
						bw.newLine();
				}
				bw.flush();
				
			} catch (IOException e) {
				e.printStackTrace();
			} finally { // always close the file
				if (bw != null) try {
					bw.close();
				} catch (IOException ioe2) {
				}
			} // end try/catch/finally
		}
	}

	
	/**
	 * Loads each file whose name contains lower-case ".obj" and merges identical vertices. It
	 * prints a running counter per file and the mesh name whenever the vertex count changes.
	 */
	public void sanityChecks() {
		PjImportModel in = new PjImportModel();
		int fileCounter = 0;
		
		File files = new File(folder);
	    File[] listOfFiles = files.listFiles(); 
	    for (int fileItemIndex = 0; fileItemIndex < listOfFiles.length; fileItemIndex++) {
	       if (listOfFiles[fileItemIndex].isFile() && listOfFiles[fileItemIndex].getName().contains(".obj")) {
	    	  in.load(folder + listOfFiles[fileItemIndex].getName());
	    	  PgElementSet mesh = (PgElementSet)in.getGeometry();
	    	  int nov = mesh.getNumVertices();
	    	  
	    	  //Merge identical vertices and report meshes whose vertex count changes
	    	  PuCleanMesh.identifyVertices(mesh);
	    	  C.w(fileCounter++ + "");
	    	  if(nov != mesh.getNumVertices())
	    		  C.w(mesh.getName() + "");
	       }
	    }
	    
		C.w("Finished.");
	}
	
	/**
	 * The dot product is taken as the cosine, which is the true angle only for unit vectors.
	 * Clamping stops rounding, such as 1.0000000002, from making acos return NaN, and the result
	 * lies in [0, π].
	 */
	public double getAngle(PdVector u, PdVector v) {
		double d = PdVector.dot(u, v);
		if (d < -1)
			d = -1;
		else if (d > 1)
			d = 1;
		return Math.acos(d);
	}
	
	/**
	 * The weight falls from 1 to 0 between a and b: x = (a+b)/2 gives 0.5·cos(π/2) + 0.5 = 0.5.
	 * When a == b one of the first two branches always returns, so there is no division by zero.
	 */
	public double getWeight(double a, double b, double x) {
		//Raised cosine falloff between a and b
		if(x <= a)
			return 1;
		if(x > b)
			return 0;
		return 0.5 * Math.cos(Math.PI*(x-a)/(b-a)) + 0.5;
	}
	
	/**
	 * Negative values are clamped to 0 in the caller's array, and the three components sum to 1.
	 * For example, ev = {4, 2, 1} gives {0.5, 0.25, 0.25}, while all-zero values return the marker
	 * {-2, -2, -2}.
	 */
	public double[] getLPS(double[] ev) {
		if(ev[0] < 0)
			ev[0] = 0;
		if(ev[1] < 0)
			ev[1] = 0;
		if(ev[2] < 0)
			ev[2] = 0;

		if(ev[0] + ev[1] + ev[2] == 0)
			return new double[] {-2, -2, -2};
		
		return new double[] {(ev[0]-ev[1])/ev[0], (ev[1]-ev[2])/ev[0], ev[2]/ev[0]};
	}
	
	/**
	 * Adds -x ln x for each positive component and adds zero or negative components unchanged.
	 * {0.5, 0.25, 0.25} gives three terms of about 0.3466, about 1.04 in total, and {1, 0, 0}
	 * gives 0.
	 */
	public double getError(double[] lps) {
		// The clone keeps the input array unchanged.
		double[] val = lps.clone();
		
		if(lps[2] > 0)
			val[2] = -val[2] * Math.log(val[2]);
		if(lps[1] > 0)
			val[1] = -val[1] * Math.log(val[1]);
		if(lps[0] > 0)
			val[0] = -val[0] * Math.log(val[0]); 
		
		return val[0] + val[1] + val[2];
	}
	
	/**
	 * Overwrites the results file with a header of name and nov, then one column per valid (a, b)
	 * pair in processGeometry's loop order, one per k, then counters and error statistics.
	 */
	public void writeheaderLine() {
		try {
			bw = new BufferedWriter(new FileWriter(folder + "results"+errorType+".csv"));
			
			bw.write("name;nov;");
			
			int numParaA = paraA.length;
			int numParaB = paraB.length;
			for(int a = 0; a < numParaA; a++)
				for(int b = 0; b < numParaB; b++)
					if(paraA[a] > paraB[b])
						continue;
					else
						bw.write(paraA[a] + "," + paraB[b] + ";");
			int numParaK = paraK.length;
			for(int k = 0; k < numParaK; k++)
				bw.write(paraK[k] + ";");
			bw.write("#aMin; #a-; #notA-; #bMin; #b-; #notB-;");
			
			bw.write("eMin; eMax; eAvg; eSd; eSum");
			bw.newLine();
			bw.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally { // always close the file
			if (bw != null) try {
				bw.close();
			} catch (IOException ioe2) {
			}
		} // end try/catch/finally
	}
	
	/**
	 * Overwrites the results file with the same per-vertex header that processGeometry writes.
	 */
	public void writeheaderLine2() {
		try {
			bw = new BufferedWriter(new FileWriter(folder + "results"+errorType+".csv"));
			bw.write("geomName;vertexIndex;aIndex;bIndex;kIndex;eDim;kIndexWeinmann;eDimWeinmann;aSpec;bSpec");
			bw.newLine();
			bw.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally { // always close the file
			if (bw != null) try {
				bw.close();
			} catch (IOException ioe2) {
			}
		} // end try/catch/finally
	}
	
	//Setter
	public void setParameterA(double[] a) {
		// Only paraA is replaced, and paraB keeps referring to the array it already had.
		paraA = a;
	}
	
	public void setParameterB(double[] b) {
		paraB = b;
	}
	
	public void setParameterK(int[] k) {
		paraK = k;
	}
	//Getter
	public int[][] getABK() {
		// Returns the stored array itself, so callers see and can change the results.
		return abkIndices;
	}
	
	public double[] getBestErrors() {
		return bestErrors;
	}
	
	public int[] getFeatures() {
		return features;
	}
	
	public double getPossibleMaxError() {
		// Each -x ln x term peaks at 1/e when x = 1/e, so the sum is at most 3/e, about 1.10.
		return 3*Math.exp(-1);
	}

	public double[] getParaA() {
		return paraA;
	}
	

	public double[] getParaB() {
		return paraB;
	}
	

	public int[] getParaK() {
		return paraK;
	}
	
	
}
