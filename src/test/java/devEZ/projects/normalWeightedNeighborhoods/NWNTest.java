package devEZ.projects.normalWeightedNeighborhoods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.loader.PgLoader;

public class NWNTest {

	/**
	 * NWN on a folder: each .OBJ mesh in it gets oriented normals and a csv with the chosen
	 * (a, b, k) and error of every vertex.
	 */
	@Test
	public void mainWritesErrorsOfEachVertex() throws Exception {
		PgElementSet mesh = (PgElementSet)new PgLoader().loadGeometry("models/devEZ/sphere.jvx")[0];
		File dir = Files.createTempDirectory("nwn").toFile();
		FileWriter w = new FileWriter(new File(dir, "sphere.OBJ"));
		for (int i = 0; i < mesh.getNumVertices(); i++)
			w.write("v " + mesh.getVertex(i).getEntry(0) + " " + mesh.getVertex(i).getEntry(1) + " " + mesh.getVertex(i).getEntry(2) + "\n");
		for (int e = 0; e < mesh.getNumElements(); e++)
			w.write("f " + (mesh.getElement(e).getEntry(0)+1) + " " + (mesh.getElement(e).getEntry(1)+1) + " " + (mesh.getElement(e).getEntry(2)+1) + "\n");
		w.close();
		NWN nwn = new NWN();
		nwn.folder = dir.getPath() + File.separator;
		nwn.processGeometries();
		File[] csv = dir.listFiles((d, name) -> name.endsWith(".csv"));
		assertEquals(1, csv.length);
		List<String> lines = Files.readAllLines(csv[0].toPath());
		assertEquals(1 + mesh.getNumVertices(), lines.size());
		for (String line : lines.subList(1, lines.size()))
			assertTrue(line, Double.parseDouble(line.split(";")[5]) >= 0.);
	}
}
