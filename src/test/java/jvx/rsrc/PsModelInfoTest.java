package jvx.rsrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

import jv.rsrc.PsXmlSrc;

/** Model information of the submission form, saved as an eg-model file and read back. */
public class PsModelInfoTest {

	/** A model without references, whose applet entry lost its format, reads back with its files and saves them again. */
	@Test
	public void modelWithoutReferencesReadsBackItsFiles() throws Exception {
		PsModelInfo info = new PsModelInfo();
		info.m_fileName[0] = "pyramid.off";
		String xml = PsXmlSrc.write(info.getXml()).replace("<file_applet format=\"jvx\">", "<file_applet>");
		File file = File.createTempFile("model", ".xml");
		file.deleteOnExit();
		FileWriter w = new FileWriter(file);
		w.write(xml);
		w.close();
		PsModelInfo back = new PsModelInfo();
		assertTrue(back.read(file.getPath()));
		assertEquals("pyramid.off", back.m_fileName[0]);
		assertTrue(PsXmlSrc.write(back.getXml()).contains("<filename>pyramid.off</filename>"));
	}
}
