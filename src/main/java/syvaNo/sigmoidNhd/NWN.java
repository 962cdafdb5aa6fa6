/*
 * For every mesh file in a folder, each vertex is matched to the weighting parameters a and b and
 * the neighbour count k whose weighted principal values give the lowest entropy error, and the
 * per-vertex choices are written to a CSV file. processGeometries loads each mesh, orients its
 * normals and then calls processGeometry. processGeometry fills the fields bestErrors, features
 * and abkIndices, which the getters expose for the last mesh processed. The parameter arrays come
 * from the constructor or the setters, and the writer methods share the bw field.
 */
package syvaNo.sigmoidNhd;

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
 * Nhd class for Sigmoid neighborhood
 */
public class NWN {

	public static void main(String[] args) {
		NWN n = new NWN();
		n.processGeometries();
	}

	/**
	 * paraB ends up as the same array object as paraA, so both hold 0, π/6, …, π; the setters
	 * later replace one reference without touching the other. paraK holds the counts 6 through 20.
	 */
	public NWN() {
		for (int i = 0; i < 7; i++) {
			paraA[i] = i * Math.PI / 6;
		}
		paraB = paraA;
		paraK = new int[15];
		for (int i = 0; i < 15; i++) {
			paraK[i] = 6 + i;
		}
	}

	public void processGeometries() {
		PjImportModel in = new PjImportModel();
		int fileCounter = 0;
		File files = new File(folder);
		// listFiles gives null when folder is not a readable directory, and the loop then throws
		// at length.
		File[] listOfFiles = files.listFiles();
		for (int fileItemIndex = 0; fileItemIndex < listOfFiles.length; fileItemIndex++) {
			// The name test ignores case, so names containing ".obj" or ".OBJ" are
			// processed.
			if (listOfFiles[fileItemIndex].isFile()
					&& listOfFiles[fileItemIndex].getName().toLowerCase().contains(".obj")) {
				// folder is joined to the name with no separator, so it must end with one.
				in.load(folder + listOfFiles[fileItemIndex].getName());
				PgElementSet mesh = (PgElementSet) in.getGeometry();
				C.w(folderCode + " starts geometry: " + fileCounter);
				// Normals must be oriented before processGeometry because its weights compare
				// angles between vertex normals.
				makeOrientedPointNormals(mesh);
				processGeometry(mesh, true);
				C.w(folderCode + " finished geometry: " + (fileCounter++));
			}
		}
		C.w("Finished.");
	}

	/**
	 * give the geometry correct normals to determin Nhd and normals.
	 */
	public void makeOrientedPointNormals(PgElementSet mesh) {
		// Element neighbours are built first, then element normals, then the orientation step, so
		// vertex normals are computed last from the oriented elements.
		mesh.makeNeighbour();
		mesh.makeElementNormals();
		PwCleanMesh.makeOrientation(mesh);
		mesh.makeVertexNormals();
	}

	public void processGeometry(PgElementSet mesh, boolean writeToFile) {
		int nov = mesh.getNumVertices();
		PuKdTree tree = new PuKdTree(mesh);
		bestErrors = new double[nov];
		features = new int[nov];
		int[] kIndexWeinmann = new int[nov];
		double[] eDimWeinmann = new double[nov];
		int[] aSpec = new int[nov];
		int[] bSpec = new int[nov];
		double globalBestAvgError = Double.POSITIVE_INFINITY;
		// Both maps are keyed by "aIndex,bIndex" strings and cover only pairs with a ≤ b.
		HashMap<String,Boolean > abValExists = new HashMap<String, Boolean>();
		HashMap<String,Integer > accABChoices = new HashMap<String, Integer>();

		int numParaA = paraA.length;
		int numParaB = paraB.length;
		int numParaK = paraK.length;

		int aIndex = 0;
		int bIndex;
		// Every valid pair gets a count of 0 up front, so the later get-plus-one never unboxes a
		// missing entry.
		for (; aIndex < numParaA; aIndex++) {
			for (bIndex = 0; bIndex < numParaB; bIndex++) {
				if (paraA[aIndex] > paraB[bIndex])
					continue;
				accABChoices.put(aIndex+","+bIndex, 0);
			}
		}

		double a;
		double b;
		double[] lps;
		double currentError;
		PiVector nhd;
		PdVector wts;
		int k;
		int kIndex;
		int[] currentBestABKIndices;
		int[] accKChoices = new int[numParaK];
		int[] accABMinimal = new int[2];
		int[] accABDecreases = new int[2];
		int[] accABNoDecreases = new int[2];
		abkIndices = new int[3][];
		for (int i = 0; i < 3; i++) {
			abkIndices[i] = new int[nov];
		}
		
		for (int vertexIndex = 0; vertexIndex < nov; vertexIndex++) {
			// -1 marks a vertex for which no combination has yet given an error ≥ 0; such vertices
			// are skipped at the tally step and keep 0 in abkIndices.
			currentBestABKIndices = new int[] { -1, -1, -1 };
			bestErrors[vertexIndex] = Double.POSITIVE_INFINITY;
			features[vertexIndex] = -1;
			eDimWeinmann[vertexIndex] = Double.POSITIVE_INFINITY;

			for (aIndex = 0; aIndex < numParaA; aIndex++) {
				for (bIndex = 0; bIndex < numParaB; bIndex++) {
					a = paraA[aIndex];
					b = paraB[bIndex];
					if (a > b)
						continue;
					for (kIndex = 0; kIndex < numParaK; kIndex++) {
						k = paraK[kIndex];
						nhd = tree.getNearestNeighbors(vertexIndex, k,
								-1 /* infinite radius */, true /* sort result */);
						wts = new PdVector(k + 1);
						// Entries 0 to k of nhd are read, so the search must return at least k+1
						// indices.
						for (int j = 0; j <= k; j++) {
							wts.setEntry(j, getWeight(a, b,
									getAngle(mesh.getVertexNormal(vertexIndex),
											mesh.getVertexNormal(nhd
													.getEntry(j)))));
						}
						// getLPS clamps the principal values in place before turning them into
						// three ratios.
						lps = getLPS(PnPCA.getPrincipalValues(mesh, nhd, wts).m_data);
						currentError = getError(lps);
						// Negative errors are rejected. For example, all-zero principal values
						// give (-2, -2, -2), which getError sums to -6.
						if (currentError < bestErrors[vertexIndex]
								&& currentError >= 0) {
							bestErrors[vertexIndex] = currentError;
							currentBestABKIndices = new int[] { aIndex, bIndex,
									kIndex };
							// features holds 0, 1 or 2, the position of the largest of the three
							// ratios.
							features[vertexIndex] = (new PdVector(lps))
									.indexOfMax();
						}

						// With the default grid this is the pair a = b = π. Every angle is ≤ π, so
						// every weight is 1, and the best unweighted k is tracked separately.
						if (aIndex == bIndex
								&& bIndex == (numParaA - 1)
								&& currentError < eDimWeinmann[vertexIndex]) {
							eDimWeinmann[vertexIndex] = currentError;
							kIndexWeinmann[vertexIndex] = kIndex;
						}
					}


					// The flag shows whether any pair so far, in loop order, gave this vertex a
					// finite error. It is rewritten for every vertex.
					abValExists.put(aIndex+","+bIndex, Double.isFinite(bestErrors[vertexIndex]));


				}
			}
			if (currentBestABKIndices[0] != -1) {
				accABChoices.put(currentBestABKIndices[0]+","+currentBestABKIndices[1], accABChoices.get(currentBestABKIndices[0]+","+currentBestABKIndices[1])+1);
				accKChoices[currentBestABKIndices[2]]++;

				// aSpec is 0 when the smallest a won, 1 when the pair with the previous a and the
				// same b was already flagged as finite, and 2 otherwise. With ascending arrays
				// that earlier pair still has a ≤ b, so its key exists.
				if(currentBestABKIndices[0] == 0){
					aSpec[vertexIndex] = 0;
				} else if(abValExists.get((currentBestABKIndices[0] - 1) + "," 
						+ currentBestABKIndices[1])){
					aSpec[vertexIndex] = 1;
				} else{
					aSpec[vertexIndex] = 2;
				}

				// bSpec applies the same test to the previous b. Because b > a here, b-1 ≥ a and
				// the key exists.
				if(currentBestABKIndices[1] == currentBestABKIndices[0]){
					bSpec[vertexIndex] = 0;
				} else if(abValExists.get(currentBestABKIndices[0] + "," 
						+ (currentBestABKIndices[1] - 1))){
					bSpec[vertexIndex] = 1;
				} else{
					bSpec[vertexIndex] = 2;
				}

				abkIndices[0][vertexIndex] = currentBestABKIndices[0];
				abkIndices[1][vertexIndex] = currentBestABKIndices[1];
				abkIndices[2][vertexIndex] = currentBestABKIndices[2];
			}
		}

		if (writeToFile) {
			try {
				// The file is opened in append mode, so each run adds another header and another
				// set of rows.
				bw = new BufferedWriter(new FileWriter(folder + mesh.getName()
						+ ".csv", true));
				bw.write("geomName;vertexIndex;aIndex;bIndex;kIndex;eDim;kIndexWeinmann;eDimWeinmann;aSpec;bSpec");
				bw.newLine();
				for (int i = 0; i < nov; i++) {
					bw.write(mesh.getName() + ";" + i + ";" + abkIndices[0][i]
							+ ";" + abkIndices[1][i] + ";"
							+ abkIndices[2][i] + ";" + bestErrors[i]
							+ ";" + kIndexWeinmann[i] + ";"
							+ eDimWeinmann[i] + ";" + aSpec[i] + ";"
							+ bSpec[i]);
					bw.newLine();
				}
				bw.flush();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (bw != null)
					try {
						bw.close();
					} catch (IOException ioe2) {
					}
			}
		}
	}

	/**
	 * Loads each .obj in the folder and reports the meshes whose vertex count
	 * changes when identical vertices are merged.
	 */
	public void sanityChecks() {
		PjImportModel in = new PjImportModel();
		File files = new File(folder);
		File[] listOfFiles = files.listFiles();
		int fileCounter = 0;
		for (int fileItemIndex = 0; fileItemIndex < listOfFiles.length; fileItemIndex++) {
			if (listOfFiles[fileItemIndex].isFile()
					&& listOfFiles[fileItemIndex].getName().contains(".obj")) {
				in.load(folder + listOfFiles[fileItemIndex].getName());
				PgElementSet mesh = (PgElementSet) in.getGeometry();
				int nov = mesh.getNumVertices();
				PuCleanMesh.identifyVertices(mesh);
				C.w(fileCounter++ + "");
				if (nov != mesh.getNumVertices()) {
					C.w(mesh.getName() + "");
				}
			}
		}
		C.w("Finished.");
	}

	public double getAngle(PdVector u, PdVector v) {
		double d = PdVector.dot(u, v);
		// The dot product is clamped to [-1, 1] so that rounding on unit normals cannot make acos
		// return NaN.
		d = d < -1.0 ? -1 : d > 1 ? 1 : d;
		return Math.acos(d);
	}

	/**
	 * The weight is 1 up to a, 0 beyond b, and falls off along a half cosine in between. For a =
	 * 0, b = π/2 and x = π/4 it gives 0.5·cos(π/2) + 0.5 = 0.5. When a equals b, one of the first
	 * two returns always fires, so b - a is never a divisor.
	 */
	public double getWeight(double a, double b, double x) {
		if (x <= a)
			return 1.0;
		if (x > b)
			return 0.0;
		return (0.5 * Math.cos((Math.PI * (x - a) / (b - a))) + 0.5);
	}

	/**
	 * The three ratios always sum to 1. For example, ev = (4, 2, 1) gives (0.5, 0.25, 0.25). They
	 * are scaled by ev[0], which assumes ev[0] is the largest value.
	 */
	public double[] getLPS(double[] ev) {
		if (ev[0] < 0)
			ev[0] = 0;
		if (ev[1] < 0)
			ev[1] = 0;
		if (ev[2] < 0)
			ev[2] = 0;
		if ((ev[0] + ev[1] + ev[2]) == 0)
			return new double[] { -2.0, -2.0, -2.0 };
		return new double[] { (ev[0] - ev[1]) / ev[0], (ev[1] - ev[2]) / ev[0],
				ev[2] / ev[0] };
	}

	/**
	 * The error is -Σ x·ln x, and terms that are zero or negative are left as they are. For (0.5,
	 * 0.25, 0.25) it is 0.347 + 0.347 + 0.347 ≈ 1.040, and it is 0 when one ratio is 1.
	 */
	public double getError(double[] lps) {
		double[] val = lps.clone();
		if (lps[2] > 0)
			val[2] = -val[2] * Math.log(val[2]);
		if (lps[1] > 0)
			val[1] = -val[1] * Math.log(val[1]);
		if (lps[0] > 0)
			val[0] = -val[0] * Math.log(val[0]);
		return val[0] + val[1] + val[2];
	}

	/**
	 * The header gets one column per valid (a, b) pair and one per k, followed by count and
	 * statistics columns. The file is not opened in append mode, so it is overwritten.
	 */
	public void writeheaderLine() {
		try {
			bw = new BufferedWriter(new FileWriter(folder + "results"
					+ errorType + ".csv"));
			bw.write("name;nov;");

			/* a-array */
			int numParaA = paraA.length;
			int numParaB = paraB.length;

			int aIndex = 0;
			int bIndex;
			for (; aIndex < numParaA; aIndex++) {
				for (bIndex = 0; bIndex < numParaB; bIndex++) {
					if (paraA[aIndex] > paraB[bIndex])
						continue;
					bw.write(paraA[aIndex] + "," + paraB[bIndex] + ";");
				}
			}

			/* k-array */
			int numParaK = paraK.length;
			for (int kIndex = 0; kIndex < numParaK; kIndex++) {
				bw.write(paraK[kIndex] + ";");
			}

			bw.write("#aMin; #a-; #notA-; #bMin; #b-; #notB-;");
			bw.write("eMin; eMax; eAvg; eSd; eSum");

			bw.newLine();
			bw.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bw != null)
				try {
					bw.close();
				} catch (IOException ioe2) {
				}
		}
	}

	/**
	 * This writes to the same file name as writeheaderLine and overwrites it, using the per-vertex
	 * columns of processGeometry.
	 */
	public void writeheaderLine2() {
		try {
			bw = new BufferedWriter(new FileWriter(folder + "results"
					+ errorType + ".csv"));

			bw.write("geomName;vertexIndex;aIndex;bIndex;kIndex;eDim;kIndexWeinmann;eDimWeinmann;aSpec;bSpec");

			bw.newLine();
			bw.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bw != null)
				try {
					bw.close();
				} catch (IOException ioe2) {
				}
		}
	}

	public void setParameterA(double[] a) {
		paraA = a;
	}

	public void setParameterB(double[] b) {
		paraB = b;
	}

	public void setParameterK(int[] k) {
		paraK = k;
	}

	public int[][] getABK() {
		return abkIndices;
	}

	public double[] getBestErrors() {
		return bestErrors;
	}

	public int[] getFeatures() {
		return features;
	}

	public double getPossibleMaxError() {
		// Each term x·ln x has its largest magnitude, 1/e, at x = 1/e, so three terms give at most
		// 3/e ≈ 1.104.
		return 3 * Math.exp(-1);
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

	String folderCode = "c4";
	String folder = "C:\\Users\\user\\Downloads\\test\\";
	String errorType = "eDim";
	BufferedWriter bw = null;
	double[] paraA = new double[7];
	double[] paraB;
	int[] paraK;
	/**
	 * These arrays are reallocated on every processGeometry call, so the getters return the arrays
	 * themselves for the most recent mesh.
	 */
	double[] bestErrors;
	int[] features;
	int[][] abkIndices;
}
