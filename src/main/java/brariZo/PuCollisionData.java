package brariZo;

/**
* PuCollisionData, data structure for internal storing of collision data.
*/
public class PuCollisionData {

// collision data
				/** Collision vertex */
	public		int			v;
				/** Collision time */
	public		int			ctime;
				/** Collision face number */
	public		int			face;
				/** Velocity normal component */
	public		double		vN;
				/** New position normal to the boundary surface of the collision */
	public		double		xpN;
}
