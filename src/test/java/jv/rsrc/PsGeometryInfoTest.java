/*
 * Reads a cube model, edits its description and keywords through the geometry info panel, and
 * checks that the edit, the keywords and the author survive a write and re-read through the JVX
 * loader. The panel's text fields are set directly, as a user would type, and the assertions read
 * both the live info object and the parsed copy.
 */
package jv.rsrc;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

import jv.loader.PgJvxLoader;
import jv.project.PgJvxSrc;

/** The geometry info panel shows and edits author and description of a model. */
public class PsGeometryInfoTest {

	@Test
	public void panelShowsAndEditsDescription() throws Exception {
		// The path is relative to the working directory; read returns an array of geometries and
		// the cube's first one is taken.
		PgJvxSrc geom = new PgJvxLoader().read(new BufferedReader(new FileReader("models/cube.jvx")))[0];
		assertEquals("Example", geom.getAuthorInfo().getInfo(0, PsAuthorInfo.LAST_NAME));
		PsGeometryInfo info = geom.getGeometryInfo();
		PsGeometryInfo_IP panel = (PsGeometryInfo_IP)info.getInfoPanel();
		assertEquals("Unit cube with colored faces.", panel.m_tAbstract.getText());
		panel.m_tDetail.setText("Edited description.");
		panel.m_tKeywords.setText("cube, box");
		// accept() moves the typed texts into the info object, which the next assertion reads
		// back.
		panel.accept();
		assertEquals("Edited description.", info.getDetail());
		geom.setGeometryInfo(info);
		StringWriter out = new StringWriter();
		// The round trip stays in memory: written to a string, then parsed from that string.
		new PgJvxLoader().write(out, new PgJvxSrc[] {geom});
		PgJvxSrc back = new PgJvxLoader().read(new BufferedReader(new StringReader(out.toString())))[0];
		assertEquals("Edited description.", back.getGeometryInfo().getDetail());
		// The typed "cube, box" comes back as separate keywords, so "box" is at index 1.
		assertEquals("box", back.getGeometryInfo().getKeywords()[1]);
		// The author read from the file is written out and read back as well.
		assertEquals("Ada", back.getAuthorInfo().getInfo(0, PsAuthorInfo.FIRST_NAME));
	}
}
