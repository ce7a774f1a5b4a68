/*
 * Holds one wall segment of a building. Its length is computed once, in the constructor, so later
 * changes to the end points do not update it; validate rejects a segment whose two ends coincide.
 */
package seu.utilities;

import rescuecore2.standard.entities.Building;

public class Wall {
	public int x1;
	public int y1;
	public int x2;
	public int y2;
	public Building b;
	public int distance;
	public boolean right;
	public double length;

	public Wall(int x1, int y1, int x2, int y2, Building b){
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
		this.b = b;
		length = AgentUtil.distance(this.x1, this.y1, this.x2, this.y2);
	}

	public boolean validate(){
		if(x1==x2 && y1==y2) return false;
		return true;
	}

}
