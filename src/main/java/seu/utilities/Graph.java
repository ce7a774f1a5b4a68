/*
 * Holds one map region as integer vertex and edge lists plus its buildings, together with counters
 * that other code fills in. evaluateGraphFlows turns the civilian and burning-building counters
 * into minimum and maximum numbers of ambulance teams and fire brigades. isContains tests whether
 * a road or building belongs to the region.
 */
package seu.utilities;

import java.util.ArrayList;
import java.util.List;

import rescuecore2.standard.entities.Area;
import rescuecore2.standard.entities.Building;
import rescuecore2.standard.entities.Road;
import rescuecore2.standard.entities.StandardWorldModel;

public class Graph {
  public int index;
  public List<Integer> edges;
  public List<Integer> vertices;
  public List<Building> buildings;

  /**
   * These are static but not final, so changing one affects every graph. The MAX ratios yield the
   * minimum needs and the MIN ratios the maximum needs, because a smaller divisor gives a larger
   * count.
   */
  public static double POWERFORAT_MAX = 5.0 / 180;  
  public static double POWERFORAT_MIN = 7.0 / 360;
  public static double POWERFORFB_MAX = 10.0 / 10;
  public static double POWERFORFB_MIN = 10.0 / 30;

  public int m_numOfAmbulanceTeam = 0;
  public int m_numOfFireBrigade = 0;
  public int m_numOfPoliceForce = 0;
  public int m_numOfCivilian = 0;
  public double m_totalCivValue = 0;
  public int m_numOfBurningBuilding = 0;
  public int m_totalAreaOfBurningBuilding = 0;
  public int m_numRefuge = 0;
  
  public int m_minATNeeded = 0;
  public int m_maxATNeeded = 0;
  public int m_minFBNeeded = 0;
  public int m_maxFBNeeded = 0;  
  
  public Graph() {
    edges = new ArrayList<Integer>();
    vertices = new ArrayList<Integer>();
    buildings = new ArrayList<Building>();
  }

  /**
   * Example: 4 civilians, civilian value 2 and time 240 give 6 / 60 = 0.1, so the minimum is (int)
   * 3.6 = 3 and the maximum is (int) 5.14 = 5. With 5 burning buildings, the fire brigade needs
   * are 5 and 15.
   */
  public void evaluateGraphFlows(int time)
  {
    double atWork = m_numOfCivilian + m_totalCivValue;
    double x=atWork / (SimulatorsConstants.SIMULATING_TIME-time) / POWERFORAT_MAX;
    this.m_minATNeeded = (int)x;
    x=atWork / (SimulatorsConstants.SIMULATING_TIME-time) / POWERFORAT_MIN;
    this.m_maxATNeeded = (int)x;
    
    x = m_numOfBurningBuilding/POWERFORFB_MAX;
    this.m_minFBNeeded = (int)x;
    x = m_numOfBurningBuilding/POWERFORFB_MIN;
    this.m_maxFBNeeded = (int)x;
  }

  /**
   * Roads are matched by their numeric ID among the vertices. A building matches if it appears in
   * the connected buildings of any path whose key is in edges. Any other Area gives false.
   */
  public boolean isContains(Area ar, StandardWorldModel model) {
    if(ar instanceof Road)
      return vertices.contains(ar.getID().getValue());

    if(ar instanceof Building)
    {
      for(Integer p : edges)
      {
        if(model.getState().paths.get(p).getConnectedBuildings().contains((Building)ar))
          return true;
      }
    }

    return false;
  }

}
