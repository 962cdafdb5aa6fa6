package belbeLix;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.junit.rules.ExternalResource;

import belbeLix.functions.PgFourgGon;
import belbeLix.functions.Pu3Dmaps;
import belbeLix.functions.PuPlanarMaps;
import belbeLix.grid.PwPutGrid;
import belbeLix.sparser.PsRMDatabase;
import belbeLix.vecmath.PuIsometry;
import belbeLix.vecmath.PuRMDatabase;
import belbeLix.vecmath.PuSpace;
import belbeLix.vecmath.PuSubgroup;

/**
 * Keeps the static fields that computing regular maps sets, of the space, the group, the
 * isometries, the planar and space maps, the 4g-gon, the grid and the lists of maps, before each
 * test and puts them back after it. Test support, tests no job.
 */
public class Statics extends ExternalResource {
	private static final Class<?>[] CLASSES = {PuSpace.class, PuSubgroup.class, PuIsometry.class,
		PuPlanarMaps.class, Pu3Dmaps.class, PgFourgGon.class, PwPutGrid.class, PsRMDatabase.class,
		PuRMDatabase.class};
	private final Map<Field, Object> m_statics = new HashMap<Field, Object>();

	@Override
	protected void before() throws IllegalAccessException {
		for (int i=0; i<CLASSES.length; i++)
			for (Field f : CLASSES[i].getDeclaredFields())
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
					f.setAccessible(true);
					m_statics.put(f, f.get(null));
				}
	}

	@Override
	protected void after() {
		try {
			for (Map.Entry<Field, Object> e : m_statics.entrySet())
				e.getKey().set(null, e.getValue());
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
