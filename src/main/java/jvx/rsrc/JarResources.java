package jvx.rsrc;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.velroLin.PsImage;

/**
 * JarResources is a small package helping load resources from a jar archive.
 * Usage:<br>
 * java JarResources &lt;jar file name&gt; &lt;resource name&gt;<br>
 */

public final class JarResources {

	//*********************************************************************************
	//**	Class Variables
	//*********************************************************************************

	/**
	 * Debug enable switch.
	 */
	public boolean m_bDebugOn;
	
	/**
	 * Shared by all callers of getImageFromArchive. Maps an image name to its loaded image and is
	 * created on the first successful load.
	 */
	private static Hashtable<String, PsImage> m_hashImage;

	//*********************************************************************************
	//**	Object Variables
	//*********************************************************************************

	private Hashtable m_htJarContents;

	/**
	 * A local file path when m_bIsApplication is true, otherwise a URL string.
	 */
	private String m_jarFileName;
	
	private boolean m_bIsApplication;
	//** Constructors **//
	// -----------------------------------------------------------------------------

	/**
	 * creates a JarResources. It extracts all resources from a Jar into an internal hashtable, keyed by resource names.
	 *
	 * @param jarFileName a jar or zip file
	 *
	 */
	public JarResources(String jarFileName) {
		// Defaults to application mode, so jarFileName is opened as a local file.
		this(jarFileName, true);
	}

	// -----------------------------------------------------------------------------

	/**
	 * creates a JarResources. It extracts all resources from a Jar into an internal hashtable, keyed by resource names.
	 *
	 * @param jarFileName a jar or zip file
	 *
	 */
	public JarResources(String jarFileName, boolean isApplication) {
		m_bDebugOn 			= false;
		m_jarFileName 		= jarFileName;
		m_bIsApplication 	= isApplication;
		m_htJarContents 	= new Hashtable();
		// The whole archive is read here, so every resource is in memory once the constructor
		// returns. m_bDebugOn is still false at this point.
		init();
	}

	// -----------------------------------------------------------------------------

	/**
	 * Extracts a jar resource as a blob.
	 *
	 * @param name a resource name.
	 *
	 */
	public byte[] getResource(String name) {
		// Keys are the entry names exactly as stored in the archive, including any folder prefix.
		// Returns null for a name that is not in the archive or was not read.
		return (byte[]) m_htJarContents.get (name);
	}

	// *********************************************************************************
	// * Helper 
	// *********************************************************************************

	/**
	 * Reads all non-directory entries of the archive into the internal hashtable.
	 */
	private void init() {

		BufferedInputStream bis = null;
		try {
			if (m_bIsApplication) {
				FileInputStream fis = new FileInputStream(m_jarFileName);
				bis = new BufferedInputStream (fis);
			}
			else {
				// In non-application mode the name must be a full URL.
				URL url = new URL(m_jarFileName);
				bis = new BufferedInputStream (url.openStream());
			}
			ZipInputStream zis = new ZipInputStream(bis);
			ZipEntry ze = null;

			int avail = zis.available();
			if (m_bDebugOn)
				System.out.println("available "+avail);
			if( avail<0)
				return;
			
			int increment 	= 10000;
			int tmpsize 	= Math.min(avail, increment);
			byte[] tmp 		= new byte[tmpsize];

			while ((ze = zis.getNextEntry()) != null) {

				if (ze.isDirectory()) {
					continue;
				}
				if (m_bDebugOn)
					System.out.println("ze.getName()="+ze.getName() + "," + "getSize()="+ze.getSize());

				int rb = 0;
				int chunk = 0;
				while ((zis.available() > 0) && ((chunk = zis.read(tmp, rb, tmpsize - rb)) != -1)) {
					rb += chunk;
					//-- reallocate array if necessary.
					if (rb == tmpsize) {
						// When the buffer is full, it grows by increment and keeps the bytes
						// already read. For example, at rb = 10000 with tmpsize = 10000, tmp
						// becomes 20000 long and the next read fills from offset 10000.
						byte[] sec = tmp;
						tmp = new byte [tmpsize + increment];
						System.arraycopy (sec, 0, tmp, 0, tmpsize);
						tmpsize += increment;
					}
				}
				int size = rb;
				// tmp is reused for every entry, so only the first rb bytes are copied out. The
				// stored array length is then the number of bytes read.
				byte[] b = new byte [size];
				System.arraycopy (tmp, 0, b, 0, size);
				m_htJarContents.put (ze.getName(), b);
				if (m_bDebugOn)
					System.out.println(ze.getName() + "  rb=" + rb + ",size=" + size + ",csize=" + ze.getCompressedSize());

			} // (end while not end of jar file)
		}
		catch (NullPointerException e){
			System.out.println("done.");
		}
		catch (FileNotFoundException fnfE) {
			// On an open or read failure the table keeps only the entries read before the error,
			// and getResource returns null for the rest.
			fnfE.printStackTrace();
		}
		catch (MalformedURLException muE) {
			muE.printStackTrace();
		}
		catch (IOException ioE) {
			ioE.printStackTrace();
		}
		finally {
			if (bis != null) {
				try {
					bis.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	//*********************************************************************************
	//** Static Method for easy testing **//
	//*********************************************************************************

	/**
	 * Test method.
	 */
	public static void main(String[] args) {
		if (args.length != 2) {
			System.err.println ("usage: java JarResources <jar file name> <resource name>");
			// Exit status 1 means the wrong number of arguments.
			System.exit(1);
		}
		JarResources jr = new JarResources(args[0]);
		byte[] buff = jr.getResource (args[1]);
		if (buff == null) {
			System.out.println ("Could not find " + args[1] + ".");
		}
		else {
			System.out.println ("Found " + args[1] + " (length=" + buff.length + ").");
		}
	}
	
	/**
	 * Returns a ColorTable Image retrieved from an archive in various ways.
	 * @param imageName Name of the color table.
	 * @param jarArchive Name of the archive.
	 * @return Corresponding PsImage.
	 */
	public static PsImage getImageFromArchive(String imageName, String jarArchive) {
		
		Image img			= null;
		PsImage psImg		= null;

		// 1st attempt: reading from the hashtable
		if( m_hashImage != null ){
			// The cache is keyed by image name alone, so a cached name is returned whatever
			// jarArchive is passed.
			psImg = (PsImage) m_hashImage.get(imageName);	
			if( psImg != null ){
				PsDebug.message( "Image taken from hashtable, image = "+imageName, false);
				return psImg;
			}
		}

		// second attempt:
		PsDebug.message( "Second attempt: reading Jar file directly", false);
		try {
			// load images from the archive
			JarResources jar;
			// In an applet the archive name is appended to the code base to form a URL.
			if( PsConfig.isApplication() )
				jar = new JarResources(jarArchive);
			else 
				jar = new JarResources(PsConfig.getCodeBase()+jarArchive, false);

			byte[] byteBlob = jar.getResource(imageName);	
			// The name is missing from the archive: a placeholder PsImage is returned and not
			// cached, so the next call reads the archive again.
			if( byteBlob == null ){

				PsDebug.warning("failed to create blob for image = "+imageName );
				PsImage dummy = new PsImage(imageName);
				return dummy;

			} else {

				img = Toolkit.getDefaultToolkit().createImage(byteBlob);
				psImg = new PsImage( img, "ColorPicker");
				if( !psImg.loadImage() ){
					PsDebug.warning( "failed to load image = "+imageName);
					// Failed loads return null and are not cached.
					return null;
				}
			}

		}
		catch( Exception ex ) {
			PsDebug.warning("exception during loading of image = "+imageName);
			return null;
		}

		// fill the psImg into the hashtable for further reading
		if( m_hashImage == null )
			m_hashImage = new Hashtable<>();
		// Only images that loaded successfully reach the cache.
		m_hashImage.put(imageName, psImg);
		return psImg;
	}
}
