package jvx.geom;

/**
 * Menu for TetraSet classes, under the name by which geometries look up
 * the menus of jvx, i.e. jvx.geom.&lt;Class&gt;_Menu.
 */
public class PgTetraSet_Menu extends jvx.volume.PgTetraSet_Menu {
}
