/*
 * Abstract base for area states. Subclasses supply the neighbours and the contained paths.
 * setProperty only applies X and Y, and it handles no other property, not passing them to
 * EntityState. It also carries a checked flag and two civilian probability values for callers to
 * fill in.
 */
package seu.states;

import java.util.Collection;
import java.util.List;

import rescuecore2.standard.entities.Area;
import rescuecore2.standard.entities.StandardWorldModel;
import rescuecore2.worldmodel.Property;

import seu.entities.Path;

public abstract class AreaState extends EntityState {
	
	private Area me;
	
	public AreaState( Area me)
	{
		super(me);
		this.me = me;
	}
	
	
	/*
	 * 
	 * 得到当前区域的邻居表
	 */
	public abstract Collection getNeighborhood( StandardWorldModel world);
	
	
	/*
	 * 
	 * 得到当前区域的邻居路径
	 */
	public abstract List<Path> getContainedPaths( StandardWorldModel world);
	

	public String toString()
	{
		return super.toString();
	}
	
	
	public void setProperty( StandardWorldModel world, int time, Property type, int[] value)
	{
		// Only the first element of value is used for the coordinates.
		if( type == me.getBlockadesProperty() || type == me.getEdgesProperty()){
			// blockades and edges are not updated here
		}
		else if( type == me.getXProperty())
			me.setX( value[0]);
		else if( type == me.getYProperty())
			me.setY( value[0]);
	}
	
	private boolean m_isAreaChecked = false;
	public void setAreaChecked( boolean checked){
		m_isAreaChecked = checked;
	}
	public boolean getAreaChecked(){
		return m_isAreaChecked;
	}	
	
	public double civPossiblity = 0.0;  
	public double civTotalPossiblity = 0.0;
}
