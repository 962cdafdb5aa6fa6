package belbeLix.sparser;

/**
 * Reading of regular map names in the notation Rg.i{p,q}: R for a reflexible map,
 * g its genus, i its number among the maps of that genus, a ' for the dual.
 */
public class PsMisc {
	/**
	 * Genus of a map name: the number after the leading letter, e.g. 5 for "R5.8{4,20}".
	 * @return the genus, or -1 if the name carries none
	 */
	public static int getGenus(String name) {
		int i = 1;
		while (i < name.length() && Character.isDigit(name.charAt(i)))
			i++;
		if (i == 1)
			return -1;
		return Integer.parseInt(name.substring(1, i));
	}
}
