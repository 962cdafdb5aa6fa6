package dev6.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;
import java.util.Vector;

import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.numeric.PnSparseMatrix;

/**
 * Exchange of matrices and vectors with Python scripts through text files.
 * A sparse matrix is written in coordinate form: a line "numRows numCols numEntries", then one
 * line "row col value" per entry, indices starting at 0, as read by scipy.sparse.coo_matrix.
 * Vectors are read one per line, their entries separated by white space or commas,
 * as written by numpy.savetxt for an array with one vector per row.
 */
public class PuJVtoPy {

	/**
	 * Writes a sparse matrix in coordinate form.
	 * @return false if the file could not be written.
	 */
	public static boolean dumpSparseMatrix(PnSparseMatrix sA, String filename) {
		if (sA == null || filename == null) {
			PsDebug.warning("missing matrix or file name");
			return false;
		}
		try {
			PrintWriter out = new PrintWriter(new FileWriter(filename));
			int numRows = sA.getNumRows();
			int num = 0;
			for (int i=0; i<numRows; i++)
				num += sA.getNumEntries(i);
			out.println(numRows+" "+sA.getNumCols()+" "+num);
			for (int i=0; i<numRows; i++) {
				PiVector ind = sA.getColIndices(i);
				PdVector val = sA.getEntries(i);
				for (int k=0; k<sA.getNumEntries(i); k++)
					out.println(i+" "+ind.m_data[k]+" "+val.m_data[k]);
			}
			out.close();
			return !out.checkError();
		} catch (IOException e) {
			PsDebug.warning("cannot write file = "+filename+", "+e.getMessage());
			return false;
		}
	}

	/**
	 * Reads vectors, one per line; empty lines and lines starting with # are skipped.
	 * @return the vectors, or null if the file could not be read.
	 */
	public static PdVector[] loadVectors(String filename) {
		Vector<PdVector> list = new Vector<PdVector>();
		try (BufferedReader in = new BufferedReader(new FileReader(filename))) {
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#"))
					continue;
				StringTokenizer st = new StringTokenizer(line, " \t,;");
				PdVector v = new PdVector(st.countTokens());
				for (int k=0; k<v.getSize(); k++)
					v.m_data[k] = Double.parseDouble(st.nextToken());
				list.addElement(v);
			}
			in.close();
		} catch (IOException e) {
			PsDebug.warning("cannot read file = "+filename+", "+e.getMessage());
			return null;
		} catch (NumberFormatException e) {
			PsDebug.warning("not a number in file = "+filename+", "+e.getMessage());
			return null;
		}
		return list.toArray(new PdVector[list.size()]);
	}
}
