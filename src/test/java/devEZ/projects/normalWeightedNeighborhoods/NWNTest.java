package devEZ.projects.normalWeightedNeighborhoods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jv.geom.PgPointSet;
import jv.loader.PgLoader;

public class NWNTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	/**
	 * NWN on a folder holding models/cube.obj, a 6x6 grid of points on each face of [-1,1]^3: the
	 * csv lists every vertex with the least error over a, b, k (eDim) and over k alone with all
	 * weights 1 (eDimWeinmann). The 96 points inside the faces' outer rings have planar
	 * neighbourhoods anyway; for the 120 ring points the normal weights leave out the next face
	 * and lower the error by more than 0.05.
	 */
	@Test
	public void mainWritesErrorsOfEachVertex() throws Exception {
		File dir = m_folder.getRoot();
		Files.copy(new File("models/cube.obj").toPath(), new File(dir, "cube.OBJ").toPath());
		NWN nwn = new NWN();
		nwn.folder = dir.getPath() + File.separator;
		nwn.processGeometries();
		List<String> lines = Files.readAllLines(new File(dir, "cube.csv").toPath());
		assertEquals(1 + 216, lines.size());
		PgPointSet cube = (PgPointSet)new PgLoader().loadGeometry("models/cube.obj")[0];
		int ring = 0;
		for (String line : lines.subList(1, lines.size())) {
			String[] f = line.split(";");
			double eDim = Double.parseDouble(f[5]), eDimWeinmann = Double.parseDouble(f[7]);
			int onSide = 0;
			for (double c : cube.getVertex(Integer.parseInt(f[1])).m_data)
				if (Math.abs(c) > 0.8)
					onSide++;
			if (onSide >= 2)
				ring++;
			assertTrue(line, onSide >= 2 ? eDim < eDimWeinmann - 0.05 : eDim <= eDimWeinmann && eDimWeinmann < 0.05);
		}
		assertEquals(120, ring);
	}
}
