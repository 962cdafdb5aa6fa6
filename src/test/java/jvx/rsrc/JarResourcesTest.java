/*
 * Writes a temporary jar with a directory entry, a small text entry and a 25000-byte entry, then
 * checks that JarResources returns each file's bytes in full and null for the directory entry.
 */
package jvx.rsrc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class JarResourcesTest {

	@Test
	public void readsEntriesCompletely() throws Exception {
		byte[] big = new byte[25000];
		for (int i=0; i<big.length; i++)
			big[i] = (byte)(i*7);
		File jar = File.createTempFile("jvx", ".jar");
		jar.deleteOnExit();
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(jar));
		zos.putNextEntry(new ZipEntry("rsrc/"));
		zos.putNextEntry(new ZipEntry("rsrc/small.txt"));
		zos.write("abc".getBytes("UTF-8"));
		zos.putNextEntry(new ZipEntry("big.bin"));
		zos.write(big);
		// Closing finishes the zip archive before JarResources reads the file.
		zos.close();
		JarResources jr = new JarResources(jar.getPath());
		assertArrayEquals("abc".getBytes("UTF-8"), jr.getResource("rsrc/small.txt"));
		assertArrayEquals(big, jr.getResource("big.bin"));
		assertNull(jr.getResource("rsrc/"));
	}
}
