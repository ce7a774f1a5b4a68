/*
 * Plain holder for a circle's centre, radius and building, with distance, side and length fields
 * left at defaults.
 */
package seu.utilities;

import rescuecore2.standard.entities.Building;

public class Circle {

	public int x1;
	public int y1;
	
	public int radius;
	
	public Building b;
	
	public int distance;
	public boolean right;
	public double length;
	public Circle(int X1,int Y1,int radius,Building B)
	{
		x1 = X1;
		y1 = Y1;
		this.radius = radius;
		b = B;
	}
	
	
}
