package jvx.loader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Vector;

import jv.loader.PgAbstractLoader;
import jv.object.PsDebug;
import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
  * I/O for .Ans node files
  */

public final class PgAnsLoader extends PgAbstractLoader
{
        
	/**
	 * Read specialized geometries
	 */
	public PgJvxSrc[] read(BufferedReader in) {
		if (in == null) {
			PsDebug.warning("missing reader");
			return null;
		}
		PgJvxSrc geom = new PgJvxSrc();
		geom.setType(34);

		try {
			boolean check = parse(in, geom);
			if (check == false) {
				PsDebug.warning("error during parsing of reader");
				return null;
			}
		} catch (IOException e) {
			PsDebug.warning("exception during parsing of reader");
			e.printStackTrace();
			return null;
		}

		geomInitType(geom);

		return new PgJvxSrc[] { geom };
	}
   

	/**
	  * Init geometry type specific flags.
	  */
	private static void geomInitType(PgJvxSrc geom) {
	    	switch (geom.getType()) { 
		case 30:
			geom.showVertices(true);
			break;
		case 32:
   		  	geom.showVertices(true);
			geom.showPolygons(true);
			geom.showEdges(true);
			break;
		case 33:
   		  	geom.showEdges(true);
			geom.showElements(true);
   		  	break;
		case 34:
   		  	geom.showEdges(true);
			geom.showElements(true);
   		  	break;
		}
	}


  	/*------------------------------------------------------------------------*/
  	/*---											---*/
  	/*---- 			Parsing								---*/
  	/*---											---*/
  	/*------------------------------------------------------------------------*/

  	/**
	 * Read one line of tokens from buffered reader.
     	 * @param bufReader buffered reader to get the input from.
     	 * @exception IOException if any.
     	 * @return tokenized line;
     	 */
  	protected String m_line;
        protected int m_lineInd = -1; /* index of current scanned line */
  	private StreamTokenizer readLine(BufferedReader bufReader) 
  		throws IOException
  	{
		m_lineInd++;
  		m_line = bufReader.readLine();
  		if(m_line == null)
  			return null;
  		StreamTokenizer st;
  		st = new StreamTokenizer(new StringReader(m_line));
  		st.whitespaceChars('/','/');
  		st.whitespaceChars(',',',');
  		st.eolIsSignificant(true);
     		return st;
  	}
	/**
	 * Parse components of the data set.
	 */
	protected boolean parse(BufferedReader bufReader, PgJvxSrc geom)
		throws IOException
	{
		StreamTokenizer st;
		st = readLine(bufReader);	
		if(st == null)
		{
			PsDebug.warning("error in header parsing.");
			return false;
		}
		/* first check out head line
		 * if it starts with COM, then read the comb list */
		int nt = st.nextToken();
		if("COM".equals(st.sval)) // go for comb lists:
		{
			/* there are multiple possibilities for elements, 
			 * so use Vectors to store them */
			Vector m_vVertex = new Vector();
			Vector m_vElement = new Vector();
			
			/* take buffers for microelements subdividing macro elements:*/
            int numMicros = 6;
            int tetDim = 4; 
            int vi[] = new int[numMicros + 10];  // indices of potential macro vertices
            int vvi[][] = new int[numMicros][tetDim];      // final micro vertices
			
			boolean bNblock = false;
			while(bNblock==false)
			{
				st = readLine(bufReader);
				if(st == null)
				{
					PsDebug.warning("error in header parsing.");
					return false;
				}
				nt = st.nextToken(); 
				while(nt!=StreamTokenizer.TT_EOF)
				{
					{
						if(nt == StreamTokenizer.TT_WORD)
						{    
							if("NBLOCK".equals(st.sval))
							{
								bNblock = true;
								break;
							}
						}	
					}
					nt = st.nextToken();
				}
			}
			/* the next line starts the vertex list */
			st = readLine(bufReader);
			boolean bVertices = true;
			try{
			while(bVertices)
			{
				st = readLine(bufReader);
				if(st == null)
					break;
				nt = st.nextToken(); 
				if(nt==StreamTokenizer.TT_WORD)
				{	st.pushBack();
					bVertices = false; 
					break;
				}
				int intFormat = 8;  int iBase = 0;
				int node = Integer.parseInt(m_line.substring(0,intFormat).trim());
				int floatFormat = 16;
				int dim = 3;
				PdVector v = new PdVector(dim);
				iBase = 3*intFormat;
				int len = m_line.length();
				for(int j=0; j<dim && len > iBase; j++)
				{
					v.m_data[j]=
					Double.valueOf(m_line.substring(iBase,iBase+=floatFormat).trim()).
					doubleValue();
                }
				m_vVertex.addElement(v);
			}
			} catch (NumberFormatException e) {
				PsDebug.warning(
					"error at line = "+m_lineInd+
					"\n\tdump of currently scanned string: "+m_line+
					"\n\tnumber format error in vertex list");
			return false;
			} catch (StringIndexOutOfBoundsException se) {
				PsDebug.warning(
					"error at line = "+m_lineInd+
					"\n\tdump of currently scanned string: "+m_line+
					"\n\tstring index out of bounds error in vertex list");
			return false;
			}
			/* skip the next two lines */
			boolean bElements = true;
			st = readLine(bufReader);
			st = readLine(bufReader);
			try{
			while(bElements)
			{
				st = readLine(bufReader);
				if(st == null)
					break;
				nt = st.nextToken();
				if(nt==StreamTokenizer.TT_WORD)
				{	st.pushBack();
					bElements = false; 
					break;
				}
				if(nt==StreamTokenizer.TT_NUMBER && st.nval==-1d)
					break;
				// read a long line:
				String fullLine = m_line; 
				readLine(bufReader);
				fullLine = fullLine + m_line;

				/* an element spans two lines of fixed-width entries; the 16 entries
				 * following the leading ones contain the element vertex indices,
				 * which are stored in vertex array vi[] */
				int intFormat = 7;
				int num = 27;
				int dim = 16;
				int iBase = (num-dim-1)*intFormat;
				int node = Integer.parseInt(fullLine.substring(iBase,iBase+intFormat).trim());
				for(int j=0; j<dim; j++)
				{
					vi[j]=Integer.parseInt(fullLine.substring(iBase+=intFormat,iBase+intFormat).trim())-1;
                }
                /* now setting element vertex indices: */
                vvi[0][0] = vi[3]; vvi[0][1] = vi[0]; vvi[0][2] = vi[4]; vvi[0][3] = vi[5];	
                vvi[1][0] = vi[3]; vvi[1][1] = vi[2]; vvi[1][2] = vi[1]; vvi[1][3] = vi[5];	
                vvi[2][0] = vi[3]; vvi[2][1] = vi[7]; vvi[2][2] = vi[6]; vvi[2][3] = vi[5];	
                vvi[3][0] = vi[1]; vvi[3][1] = vi[0]; vvi[3][2] = vi[3]; vvi[3][3] = vi[5];	
                vvi[4][0] = vi[6]; vvi[4][1] = vi[2]; vvi[4][2] = vi[3]; vvi[4][3] = vi[5];	
                vvi[5][0] = vi[4]; vvi[5][1] = vi[7]; vvi[5][2] = vi[3]; vvi[5][3] = vi[5];	
                
                /* now check for micro element generation with equal vertices: */
                for (int i=0; i<numMicros; i++) {
                    int vv[] = vvi[i];
                    if ((vv[0] == vv[1]) || (vv[0] == vv[2]) || (vv[0] == vv[3])  
                    ||	(vv[1] == vv[2]) || (vv[1] == vv[3])  
                    ||	(vv[2] == vv[3]))
                        continue; // skip garbled element
                    if (!isVertexIndex(vv, m_vVertex.size()))
                        continue; // skip element referring to missing vertices
                    m_vElement.addElement(new PiVector(vv));
                }
                	
			}
 			} catch (NumberFormatException e) {
				PsDebug.warning(
					"error at line = "+m_lineInd+
					"\n\tdump of currently scanned string: "+m_line+
					"\n\tnumber format error in conncetivity list");
			return false;
			} catch (StringIndexOutOfBoundsException se) {
				PsDebug.warning(
					"error at line = "+m_lineInd+
					"\n\tdump of currently scanned string: "+m_line+
					"\n\tstring index out of bounds error in conncetivity list");
			return false;
			}		
			PsDebug.notify("... finished");
				
			/* write collected content of vectors into the geometry */
                
			int numVertices = m_vVertex.size();
			if(numVertices ==0)
			{
				return false;
			}
	
   		  	geom.setDimOfVertices(3);	// we set a 3d geometry here
			geom.setNumVertices(numVertices);

			int ind = 0; 
			Enumeration e;
			for (e = m_vVertex.elements() ; e.hasMoreElements() ;) 
					{
					geom.setVertex(ind++,(PdVector)e.nextElement());
 					}

       			int numElements = m_vElement.size();
        		if(numElements ==0)
        			return false;

	        	geom.setDimOfElements(tetDim);
	        	geom.setNumElements(numElements);
        		ind = 0; 
			Enumeration e1;
			for (e1 = m_vElement.elements() ; e1.hasMoreElements() ;) 
					{
					geom.setElement(ind++,(PiVector)e1.nextElement());
 					}
    		return true;  
		}
		else // read the ANS nodal list
		{
			int dim = 0;	
			Vector data = new Vector(); // use data vector to store entries

			/* read to where the coordinates start */
			st = readLine(bufReader);	
			while(st != null && ! (st.nextToken()==StreamTokenizer.TT_WORD
				&& "NODE".equals(st.sval)))
				st = readLine(bufReader);
			if(st == null)
			{
				PsDebug.warning("error in header parsing.");
				return false;
			}

			/* count the columns */
			nt = st.nextToken();
			while(nt==StreamTokenizer.TT_WORD)
			{
				dim++; 
				nt = st.nextToken();
			}
	
			while ((st = readLine(bufReader)) != null) {
				nt = st.nextToken();
				if(nt==StreamTokenizer.TT_NUMBER)
				{
					if(st.nval < 1)
					{
						PsDebug.warning("error at node "+st.nval);
						continue;
					}
					int i = (int)st.nval -1;
					PdVector v = new PdVector(dim);
					for(int j=0; j<dim; j++)
					{
						nt = st.nextToken();
						if(nt == StreamTokenizer.TT_NUMBER)
							v.setEntry(j,st.nval);
						else 
						{
							if(j>0) // last element of previous value was exponent!
							{	
							  j--; // try again same element 
                    					  v.setEntry(j,v.getEntry(j)*
								Double.valueOf( "1." + st.sval).
									doubleValue());
							}
							else	// should always have new value 
								PsDebug.warning(
								"error at node "+(i+1));
						}
		
					}	
					if(i>=data.size())
						data.setSize(i+1);
					data.setElementAt(v,i);
				}
			}
			// read the data from data vector into geometry
			if(data.size()==0)
				return false;
			int n = data.size();
		
	
   		  	geom.setDimOfVertices(dim);
			geom.setNumVertices(n);

			int i = 0; PdVector v;
			Enumeration enm;
			for (enm = data.elements() ; enm.hasMoreElements() ;) 
			{
				v = (PdVector) enm.nextElement();
				if(v==null) 
				{	v = new PdVector(dim);
					v.setConstant(Double.NaN);
				}
				geom.setVertex(i,v);
				i++;
			}	
			return true;
		}  // end of ANS-file branch
	}

	private static boolean isVertexIndex(int[] vv, int numVertices) {
		for (int k = 0; k < vv.length; k++) {
			if (vv[k] < 0 || vv[k] >= numVertices)
				return false;
		}
		return true;
	}
}
