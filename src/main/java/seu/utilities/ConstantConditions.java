/*
 * Shared predicates and two numeric constants that classes pick up by implementing this interface,
 * as FireSite does. Most conditions test the runtime type of the object they are given. Others
 * cast it to Human, Building or Road and test a property, so they need an object of that type.
 * Compound conditions are built from simpler ones through and, or and not. Three conditions need
 * the world model to resolve a human's position or a road's blockades, so they answer through an
 * eval overload that also takes the model; their one-argument eval returns false.
 */
package seu.utilities;

import java.util.Comparator;
import java.util.Iterator;

import rescuecore2.standard.entities.AmbulanceCentre;
import rescuecore2.standard.entities.AmbulanceTeam;
import rescuecore2.standard.entities.Area;
import rescuecore2.standard.entities.Blockade;
import rescuecore2.standard.entities.Building;
import rescuecore2.standard.entities.Civilian;
import rescuecore2.standard.entities.FireBrigade;
import rescuecore2.standard.entities.FireStation;
import rescuecore2.standard.entities.Human;
import rescuecore2.standard.entities.PoliceForce;
import rescuecore2.standard.entities.PoliceOffice;
import rescuecore2.standard.entities.Refuge;
import rescuecore2.standard.entities.Road;
import rescuecore2.standard.entities.StandardEntity;
import rescuecore2.standard.entities.StandardWorldModel;
import rescuecore2.worldmodel.EntityID;

import seu.agent.PlatoonAgent;

public interface ConstantConditions {
  /**
   * Fields in an interface are implicitly public, static and final, so each condition is one
   * shared instance that holds no state of its own.
   */
  public static final Condition TRUE_C = new Condition() {
    public boolean eval(Object o) {
      return true;
    }
  };
  public static final Condition FALSE_C = new Condition() {
    public boolean eval(Object o) {
      return false;
    }
  };
  public static final Condition CIVILIAN_C = new Condition() {
    public boolean eval(Object o) {
      return o instanceof Civilian;
    }
  };
  public static final Condition FIRE_BRIGADE_C = new Condition() {
    public boolean eval(Object o) {
      return o instanceof FireBrigade;
    }
  };
  public static final Condition AMBULANCE_TEAM_C = new Condition() {
    public boolean eval(Object o) {
      return o instanceof AmbulanceTeam;
    }
  };
  public static final Condition POLICE_FORCE_C = new Condition() {
    public boolean eval(Object o) {
      return o instanceof PoliceForce;
    }
  };
  
  // Virtual entity
  public static final Condition PLATOON_C = new Condition() {
    // Matches seu.agent.PlatoonAgent rather than a rescuecore2 entity class, so it is true only
    // for instances of that class or its subclasses.
    public boolean eval(Object o) {
      return o instanceof PlatoonAgent;
    }
  };
  // End of Virtual entity
  
  
  public static final Condition AMBULANCE_CENTER_C = new Condition() {
    public boolean eval(Object o) {
      return o instanceof AmbulanceCentre;
    }
  };
  public static final Condition FIRE_STATION_C = new Condition() {
    public boolean eval(Object o) {
      return o instanceof FireStation;
    }
  };
  public static final Condition POLICE_OFFICE_C = new Condition() {
    public boolean eval(Object o) {
      return o instanceof PoliceOffice;
    }
  };
  public static final Condition ROAD_C = new Condition() {
    public boolean eval(Object o) {
      return o instanceof Road;
    }
  };
  
  /**
   * Matches both roads and buildings, since both extend Area, unlike ROAD_C and BUILDING_C.
   */
  public static final Condition Condition_Area = new Condition() {
    public boolean eval(Object o) {
      return o instanceof Area;
    }
  };
  public static final Condition BUILDING_C = new Condition() {
    public boolean eval(Object o) {
      return o instanceof Building;
    }
  };
  /**
   * Refuge extends Building, so every refuge also satisfies BUILDING_C.
   */
  public static final Condition REFUGE_C = new Condition() {
    public boolean eval(Object o) {
      return o instanceof Refuge;
    }
  };
  
  public static final Condition CENTER_C = new Condition() {
    public boolean eval(Object o) {
      // The three center types also extend Building, so anything this accepts passes BUILDING_C as
      // well.
      return (o instanceof PoliceOffice || o instanceof AmbulanceCentre || o instanceof FireStation);
    }
  };
  /**
   * True for a refuge or for any of the three center types.
   */
  public static final Condition SPECIAL_BUILDING_C = REFUGE_C.or(CENTER_C);
    public static final Condition BURIED_C = new Condition() {
    public boolean eval(Object o) {
      // Casts without a type check, so a non-Human throws ClassCastException. ALIVE_C, BURNING_C
      // and the other property tests behave the same way for the type they cast to.
      if (((Human) o).getBuriedness() > 0)
        return true;
      else
        return false;
    }
  };
  
  public static final Condition NEED_LOAD_C = new Condition() {
	    // True only for a civilian who is not buried, whose damage is between 0 and 998, and whose
	    // position resolves in the model to a building that is not a refuge. For example, a
	    // civilian standing on a road gives false, and so does one with damage 999.
	    public boolean eval(Object o, StandardWorldModel model) {
    	Human hum = (Human)o;
    	StandardEntity pos = hum.getPosition(model);
	      if ( hum.getBuriedness() == 0 && hum.getDamage() >= 0 && hum.getDamage() < 999 && pos != null && !(pos instanceof Refuge) )
	    	  if(hum instanceof Civilian )
	    	  {
	    		    if( pos instanceof Building )
	    		    	return true;
	    	  }
	        
	      return false;
	    }

	@Override
	public boolean eval(Object o) 
	{
		// The one-argument form always answers false, so this condition gives a real answer only
		// through the overload that takes the model.
		return false;
	}
	  };

  public static final Condition ALIVE_C = new Condition() {
    public boolean eval(Object o) {
      if (((Human) o).getHP() > 0)
        return true;
      else
        return false;
    }
  };
  public static final Condition HUMANOID_C = new Condition() {
    public boolean eval(Object o) {
      return o instanceof Human;
    }
  };
  public static final Condition AGENT_C = HUMANOID_C.and(CIVILIAN_C.not());
  public static final Condition NEED_RESCUE_C = new Condition() {
	    // Unlike NEED_LOAD_C, this applies to any human and ignores damage. It needs HP above zero
	    // and buriedness above zero. A human whose position cannot be resolved, or who is in a
	    // refuge, gives false.
	    public boolean eval(Object o, StandardWorldModel model) {
	      Human hum = (Human)o;
	      StandardEntity pos = hum.getPosition(model);
	      if (hum.getHP() > 0 && hum.getBuriedness() > 0 && pos != null && !(pos instanceof Refuge))
	        return true;
	      return false;
	    }

	@Override
	public boolean eval(Object o) 
	{
		return false;
	}
	  };

  public static final Condition NOT_BURNED_C = new Condition() {
	    public boolean eval(Object o) {
	     return !((Building)o).isOnFire();
	    }
	  };
	  public static final Condition BURNING_C = new Condition() {
	    public boolean eval(Object o) {
	      return ((Building)o).isOnFire();
	    }
	  };
	  public static final Condition PUT_OUT_C = new Condition() {
	    public boolean eval(Object o) {
	      Building bld = (Building) o;
	      // The bounds are inclusive: fieryness 5, 6 and 7 match, 8 falls to BURNED_C, and 4
	      // matches neither.
	      if( 5 <= bld.getFieryness() && bld.getFieryness() <= 7 )
	        return true;
	      else
	        return false;
	    }
	  };
	  public static final Condition BURNED_C = new Condition() {
	    public boolean eval(Object o) {
	      if (((Building) o).getFieryness() > 7)
	        return true;
	      else
	        return false;
	    }
	  };
	  public static final Condition PASSABLE_C = new Condition(){
	    // Compares axis-aligned bounding rectangles, not exact shapes. A single blockade whose
	    // rectangle overlaps the road's rectangle makes the road impassable, and a road with no
	    // blockades is passable. Each blockade ID must resolve to a Blockade in the given world,
	    // or the cast fails. Anything other than a Road raises an Error.
	    public boolean eval(Object o, StandardWorldModel world) {
	      if (o instanceof Road) {
	        Road rd = (Road) o;
	        for (EntityID blk : rd.getBlockades()) {
	          if (((Blockade) world.getEntity(blk)).getShape().getBounds2D()
	              .intersects(rd.getShape().getBounds2D()))
	            return false;
	        }
	        return true;
	      } else
	        throw new Error("Invalid Usage");
	    }

		public boolean eval(Object o) {
			return false;
		}
	  };
	  public static final Condition NOT_PASSABLE_C = PASSABLE_C.not();
	  
	  public static final Condition HAS_BEEN_PASSED_C = new Condition()
	  {
	    public boolean eval(Object o)
	    {
	      return ((Road)o).getState().hasBeenPassed();
	    }
	  };
	  
	  public static final Condition HAS_NOT_BEEN_PASSED_C = HAS_BEEN_PASSED_C.not();
	  
  public static final float IN_BLOCKS = 4.61168601E18f;
    /**
     * Written as an int literal but stored as a float, which cannot hold 2147483647 exactly, so
     * the stored value is 2147483648.
     */
    public static final float NOT_SEEN_RD = 2147483647;
  public static final Condition BROKEN_CND = new Condition()
  {
    public boolean eval(Object o)
    {
      if (((Building) o).getBrokenness() > 0)
        return true;
      else
        return false;
    }
  };
  public static final Comparator BROKENNESS_COMP = new Comparator()
  {
    public int compare(Object o1, Object o2)
    {
      // Orders buildings by ascending brokenness. For example, 10 against 30 yields -20, so the
      // less broken building sorts first.
      return ((Building) o1).getBrokenness() - ((Building) o2).getBrokenness();
    }
  };
  
  public static final Condition MOVING_AGENT_C = new Condition() {
    public boolean eval(Object o) {
      // Gives the same result as AGENT_C, written as a direct type test instead of a combination.
      if (o instanceof Human && !(o instanceof Civilian) )
        return true;
      else
        return false;
    }
  };
}
