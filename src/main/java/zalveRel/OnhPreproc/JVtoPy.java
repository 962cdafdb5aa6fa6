/*
 * Writes JavaView vectors, dense or sparse matrices and vector fields to plain text files as
 * numbers formatted with FORMAT, and reads one vector back from text. The matrix overloads narrow
 * their input step by step (sparse to PdMatrix to double[][]) and all end in the array writer,
 * which puts one row per line. The vector and vector-field writers instead put every entry on a
 * single line, each followed by a space. Writers report I/O failure by printing a message and
 * returning false rather than throwing. LOCALE and FORMAT are public mutable statics, so changing
 * them affects every later call.
 */
package zalveRel.OnhPreproc;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

import jvx.numeric.PnSparseMatrix;

public class JVtoPy {
// Formatting Options:
    public static Locale LOCALE = Locale.ENGLISH;
    /**
     * Applied to every written number, giving five decimal places: 1.5 becomes "1.50000" and 2.0/3
     * becomes "0.66667"; with an English locale the decimal mark is a point.
     */
    public static String FORMAT = "%.5f";
  
    public static boolean dumpMatrix (double[][] array, String filename)
	{
    	assert(array != null);
		// The column count comes from the first row, and every later row is checked against it.
		double[] firstRow = array[0];
		int numRows = array.length;
		assert(firstRow != null);
		int numCols = firstRow.length;
		
		try {
            BufferedWriter out = new BufferedWriter(new FileWriter(filename));
            for(int i = 0; i < numRows; i++){
            	String entry; 
            	// A row of a different length closes the writer and throws, and the catch below
            	// turns that into a false return; rows already written stay in the file.
            	if(array[i].length != numCols)
            	{
            		out.close();
            		throw new ArrayIndexOutOfBoundsException("Row " + i + " does not have " + numCols + " entries.");
            	}
            	//for each element in the current row
            	for(int j = 0; j < numCols-1; j++){
            		entry = String.format(LOCALE, FORMAT, array[i][j]);
                   out.write(entry + " ");
                 }
            	entry = String.format(Locale.ENGLISH, FORMAT, array[i][numCols-1]); //last entry in the row
            	out.write(entry);
            	out.newLine();
              }
         out.flush();
         out.close();
        }
	    catch (IOException e) {
         System.out.println("Could not create file " + filename);
         return false;
        }
        catch(ArrayIndexOutOfBoundsException e){
        	System.out.println("Row sizes not equal");
			return false;
		}
        return true;
	}
    
    public static boolean dumpArray (PdVector vec, String filename)
    {
    	

 		int numElem = vec.getSize();

		
		try {
           BufferedWriter out = new BufferedWriter(new FileWriter(filename));
          
           	String entry; 
           	//for each element in the vector
           	for(int i = 0; i < numElem; i++){
           		
           		// Reads the raw m_data array directly, covering the first getSize entries.
           		entry = String.format(LOCALE, FORMAT, vec.m_data[i]);
                  out.write(entry + " ");
                }
           
           out.flush();
           out.close();
       	
       	return true;
            
       }
	    catch (IOException e) {
        System.out.println("Could not create file " + filename);
        return false;
       }
       
	}
    
    public static boolean dumpMatrix (PnSparseMatrix sm, String filename)
    {
    	// The sparse matrix is expanded to dense form, so every zero entry is also written as a
    	// number.
    	PdMatrix matrix = sm.toPdMatrix();
    	return dumpMatrix(matrix, filename);
    }
    
    public static boolean dumpMatrix (PdMatrix m, String filename)
    {
    	// Hands the matrix's row arrays to the array writer, which applies the equal-row-length
    	// check.
    	return dumpMatrix(m.m_data, filename);
    }
    
    public static boolean dumpVectorField (PgVectorField v)
    {
    	// The file is named after the field plus ".txt" and is resolved against the working
    	// directory.
    	String name = v.getName() + ".txt";
    	return dumpVectorField(v, name);
    }
    /**
     * Writes the vectors to disk in python readable format.
     * 
     * @param v Vectorfield
     * @param filename the file name.
     */
    public static boolean dumpVectorField (PgVectorField v, String filename)
    {
    	// All the vectors will be the same size.
    	int dimOfVectors = v.getDimOfVectors();
    	int length = v.getNumVectors();
    	PdVector[] vectors = v.getVectors();
    	
    	try {
    		BufferedWriter out = new BufferedWriter(new FileWriter(filename));
    		
    		// for each vector
    		for (int n = 0; n < length; n++){
    			// write each entry
    			String entry; 
    			// All vectors land on one line in sequence, so two 3-vectors give six numbers; a
    			// reader must regroup them using dimOfVectors.
    			for(int i = 0; i < dimOfVectors; i++){
    				entry = String.format(Locale.ENGLISH, FORMAT, vectors[n].getEntry(i));
    				out.write(entry + " ");
    			}
    		}
    		out.flush();
    		out.close();

    		return true;
    	}
    	catch (IOException e) {
    		System.out.println("Could not create file " + filename);
    		return false;
    	}
    }
    /** 
     * WRites a vector to the file
     * @param v
     * @param filename
     */
    public static boolean dumpVector (PdVector v, String filename){
        
    	
    	// Null or empty input is rejected with a warning and false before any file is opened.
    	if(v == null){
    		PsDebug.warning("Vector is null");
    		return false;
    	}
    	int length = v.getSize();
    	
    	if(length == 0){
    		PsDebug.warning("Vector has no entries.");
    		return false;
    	}

		try {
           BufferedWriter out = new BufferedWriter(new FileWriter(filename));

           	//for each element in the vector
           	for(int n = 0; n < length; n++){
           		String entry; 
           		entry = String.format(Locale.ENGLISH, FORMAT, v.getEntry(n));
                out.write(entry + " ");
                }
           
           out.flush();
           out.close();
       	
       	return true;
            
       }
	    catch (IOException e) {
        System.out.println("Could not create file " + filename);
        return false;
       } 	
	}
    
    /**
     * Only the first line is read and split on ":", so "1.5:2:3" yields the vector (1.5, 2, 3);
     * the result is null if the file is missing, empty, or unreadable before the vector is built.
     */
    public static PdVector loadTxtVector(String filename){
        PdVector v = null;
        String line ="";
        
    	try {
    		
			BufferedReader br = new BufferedReader(new FileReader(filename));
			try {
			
			// only 1 line for a vector
			if((line = br.readLine()) != null){
				
				// strip the line and store each element into an array
				String[] theline = line.split(":");
				
				// declare a vector of length theline
				int length = theline.length;
				v = new PdVector(length);
				// fill the vector with elements from the line
				for(int i = 0; i < length; i++){
					v.setEntry(i, Double.parseDouble(theline[i]));
				}
				
			}
			} finally {
				// Closing in finally releases the reader even when reading or parsing throws.
				br.close();
			}
		} catch (FileNotFoundException fileNotFound) {
			PsDebug.warning("Could not find file " + filename);
			return v;
		} catch (IOException e) {
			PsDebug.warning("IO problem during file read");
			// After any other I/O error, the vector built so far (possibly null) is still
			// returned.
			e.printStackTrace();
		}
    	
    	return v;
    }
}// end of class
