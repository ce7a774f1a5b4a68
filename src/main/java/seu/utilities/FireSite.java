/*
 * Groups connected fire buildings into one site and keeps aggregate figures about it. A site
 * starts from one building. It grows through addFire, which accepts only buildings on the site's
 * frontier of connected buildings, and through mergeWith, which absorbs another site. updateSite
 * is meant to run each cycle. It rebuilds the list of burning buildings that burningBuildings,
 * updateDangerousFires, calculateExpandRate and calculateCoordinates read, recomputes the area and
 * fieryness totals, and drives the put-out, re-ignition and cool-down flags from world time. The
 * remaining public fields are plain values that other code sets and reads.
 */
package seu.utilities;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import rescuecore2.standard.entities.Building;
import rescuecore2.standard.entities.FireBrigade;
import rescuecore2.standard.entities.StandardWorldModel;

import seu.agent.Util;
import seu.entities.Path;
import seu.states.WorldState;

public class FireSite implements ConstantConditions {
  public final StandardWorldModel world;
  public final WorldState wst;

  /**
   * Field initializers run before this body, so the sets used here already exist even though they
   * are declared further down. The starting building counts as dangerous only if its state reports
   * neighbours in danger, and every building connected to it joins the frontier.
   */
  public FireSite(Building fire, StandardWorldModel world) {
    fires.add(fire);
    this.world = world;
    wst = world.getState();
    ArrayList inDangerNeighbors = fire.getState().inDangerNeighbors();
    if (inDangerNeighbors != null && inDangerNeighbors.size() > 0) {
      dangerousFires.add(fire);
    }
    siteNighbors.addAll(fire.getState().connectedBuildings);
  }

  private boolean isReachable = false;

  public int ignitTime = 0;

  private final HashSet<Path> connectedPaths = new HashSet<Path>();
  private final HashSet<Building> fires = new HashSet<Building>();
  private final HashSet<Building> dangerousFires = new HashSet<Building>();
  private final HashSet<Building> siteNighbors = new HashSet<Building>();

  private int totalFieryness;
  private float totalArea;
  private float burningAreas;
  private float totalAreasAvg;
  public boolean isPutOff = false;
  public boolean isIgniteAgain = false;
  public boolean isIgnitionTimeSet = false;
  public int burningTime = 0;

  public int putOffTime = 300;
  public boolean isPutOffTimeSet = false;
  private boolean needColdDown = false;

  private float siteValue = -1;
  public ArrayList<FireBrigade> fireBrigadesWorkingOn = new ArrayList<FireBrigade>();

  public double totalFierinessArea = 0.0;

  public int sensingTime = 0;
  public boolean isSensingTimeSet = false;

  public int numOfIgnoredZone = 0;
  public boolean isIgnored = false;

  public int getWaterNeededToExtinguishFireSite() {
    return 0;
  }

  public int getWaterNeededToControlFireSite() {
    return 0;
  }

  /**
   * Returns 1 if the building is already in the site, -1 if it is not on the frontier (it is then
   * rejected), and 0 if it joins. A joining building leaves the frontier, and its connected
   * buildings that are not yet fires are added, so the frontier holds only non-fire buildings.
   */
  public int addFire(Building fire) {
    if (containsFire(fire)) {
      return 1;
    } else if (!isSiteNeighbor(fire)) {
      return -1;
    } else {
      fires.add(fire);
      siteNighbors.remove(fire);
      for (Building b : fire.getState().connectedBuildings) {
        if (!containsFire(b)) {
          siteNighbors.add(b);
        }
      }
      // updateDangerousFires works from the burning list built by the last updateSite call, so a
      // building added here counts as dangerous only after the next update.
      updateDangerousFires();
    }
    return 0;
  }

  /**
   * Replaces the whole set with those burning buildings whose state reports at least one neighbour
   * in danger. A null or empty neighbour list drops the building.
   */
  public void updateDangerousFires() {
    ArrayList burningBuildings = burningBuildings();
    dangerousFires.clear();
    dangerousFires.addAll(burningBuildings);
    Iterator it = dangerousFires.iterator();
    while (it.hasNext()) {
      Building fire = (Building) it.next();
      ArrayList inDangerNeighbors = fire.getState().inDangerNeighbors();
      if (inDangerNeighbors == null || inDangerNeighbors.isEmpty()) {
        it.remove();
      }
    }
  }

  /**
   * The union of both frontiers can include buildings that are fires of the other site, so those
   * are removed afterwards. The snapshot array lets removal happen without disturbing the
   * iteration. The other site is only read, never changed.
   */
  public void mergeWith(FireSite fs) {
    fires.addAll(fs.fires);
   
    siteNighbors.addAll(fs.siteNighbors);
    Object[] temp = siteNighbors.toArray();
    for (int i = 0; i < temp.length; i++) {
      if (fires.contains(temp[i]))
        siteNighbors.remove(temp[i]);
    }
    dangerousFires.addAll(fs.dangerousFires);
  }

  public HashSet getSiteNeibors() {
    return new HashSet(siteNighbors);
  }

  public ArrayList burnedDownBuildings() {
    ArrayList ret = new ArrayList();
    Object[] frs = fires.toArray();
    for (int i = 0; i < frs.length; i++) {
      // Uses an exact match on 8, whereas BURNED_C accepts anything above 7.
      if ((((Building) frs[i]).getFieryness()) == 8) {
        ret.add(frs[i]);
      }
    }

    return ret;
  }

  /**
   * Returns the live list from the last updateSite call, not a copy. It is empty before the first
   * update and is replaced rather than cleared on each update, so a caller that kept the old list
   * still sees the old contents.
   */
  public ArrayList<Building> burningBuildings() {
    return m_burningBuildings;
  }

  public float burningAreas() {
    return burningAreas;
  }

  public List<Building> getAllFires() {
    return new ArrayList<Building>(fires);
  }

  public boolean containsFire(Building fire) {
    return fires.contains(fire);
  }

  public boolean isSiteNeighbor(Building b) {
    return siteNighbors.contains(b);

  }

  public ArrayList getFires() {
    ArrayList ret = new ArrayList();
    ret.addAll(fires);
    return ret;
  }

  public ArrayList dangerousFires() {
    ArrayList ret = new ArrayList();
    ret.addAll(dangerousFires);
    return ret;
  }

  /**
   * getCenter returns this mutable point itself, so any change made to the returned point moves
   * the site's center.
   */
  private final Point m_Center = new Point();

  public void setCenter(int x, int y) {
    m_Center.x = x;
    m_Center.y = y;
  }

  public Point getCenter() {
    return m_Center;
  }

  public int getX() {
    return m_Center.x;
  }

  public int getY() {
    return m_Center.y;
  }

  public int distance(int x, int y) {
    return Util.distance(getX(), getY(), x, y);
  }

  public int totalFieryness_Area = 0;
  public int totalFieryness_Area_avg = 0;
  private int m_totalWaterNeededToExtinguish = 0;
  private int m_totalWaterNeededToControl = 0;
  private ArrayList<Building> m_burningBuildings = new ArrayList<Building>();
  public float m_expandRate = 0f;

  public Building m_minXBuilding;
  public Building m_maxXBuilding;
  public Building m_minYBuilding;
  public Building m_maxYBuilding;
  
  public int m_maxX;
  public int m_maxY;
  public int m_minX;
  public int m_minY;
  private int m_numberVictimsAround;
  private int m_directionOfExtinguish;
  private int m_totalFireStart;

  public void updateSite(StandardWorldModel world) {
    // Per-cycle totals are reset here. connectedPaths is only ever added to, so it keeps the paths
    // of every fire that was ever in the site.
    this.totalFieryness = 0;
    this.totalArea = 0;
    this.burningAreas = 0;
    this.totalAreasAvg = 0;
    this.m_totalFireStart = 0;
    this.totalFieryness_Area = 0;
    this.totalFieryness_Area_avg = 0;
    this.m_burningBuildings = new ArrayList<Building>();
    this.totalFierinessArea = 0.0;
    // totalArea covers every fire in the site, burning or not, while the sums further down cover
    // only buildings still burning.
    for (Building fire : fires) {
      connectedPaths.addAll(fire.getState().getContainedPaths(
          world));
      totalArea += fire.getTotalArea();

      if (fire.getState().isBurning()) {
        m_burningBuildings.add(fire);
      }
    }

    // ignitTime is reset to 1 once it passes 3, or when the world reports no burning buildings at
    // all. Since the single increment below comes after this reset, its value stays between 0 and
    // 4.
    if (ignitTime > 3 || world.getState().burningBuildings.isEmpty())
      ignitTime = 1;

    if (!m_burningBuildings.isEmpty()) {
      // A site that was put out and burns again is marked as re-ignited, and the time is recorded.
      // isIgnitionTimeSet blocks repeats until the site is put out again.
      if (this.isPutOff && !isIgnitionTimeSet) {
        isIgniteAgain = true;
        ignitTime++;
        isIgnitionTimeSet = true;

        burningTime = world.getState().getTime();
      }
    }

    // The first update with nothing burning marks the site as put out, records the time and sets
    // needColdDown. Later updates with nothing burning reach the last branch, which clears
    // needColdDown once the time exceeds putOffTime + 2 + ignitTime. For example, a site put out
    // at 100 with ignitTime 1 clears at time 104.
    if (m_burningBuildings.isEmpty() && !this.isPutOffTimeSet) {
      this.isPutOff = true;
      isIgniteAgain = false;
      isIgnitionTimeSet = false;
      isPutOffTimeSet = true;
      putOffTime = world.getState().getTime();
      needColdDown = true;
    } else if (!m_burningBuildings.isEmpty()) {
      this.isPutOff = false;
      this.isPutOffTimeSet = false;
      needColdDown = false;
      // Both calls read the burning list rebuilt above, so they must stay after that loop.
      calculateExpandRate();
      calculateCoordinates();
      for (Building bd : m_burningBuildings) {
        burningAreas += bd.getTotalArea();
        totalFieryness += bd.getFieryness();
        totalAreasAvg += bd.getTotalArea()
            / WorldState.mapBuildingAreaAverage;
        // For example, an area of 300 with fieryness 2 adds 300 * 2 / 3 = 200. totalFierinessArea
        // accumulates the same product as a double.
        totalFieryness_Area += bd.getTotalArea() * bd.getFieryness() / 3;
        totalFieryness_Area_avg += bd.getTotalArea() * bd.getFieryness()
            / WorldState.mapBuildingAreaAverage;
        totalFierinessArea += (bd.getTotalArea() * bd.getFieryness() / 3);
      }
    } else if (isPutOffTimeSet
        && putOffTime < world.getState().getTime() - 2 - ignitTime)
      needColdDown = false;

  }

  /**
   * Starts at 1 and adds one for each distinct neighbour of a burning building that is neither
   * burning nor burned and whose fire cycle is below 15. A neighbour shared by two burning
   * buildings counts once because of the set, so three such neighbours give 4.
   */
  public void calculateExpandRate() {
    m_expandRate = 1;
    HashSet<Building> neibors = new HashSet<Building>();
    for (Building b : burningBuildings())
      neibors.addAll(b.getState().neighbourBuildings);
    for (Building b : neibors)
      if (!b.getState().isBurning() && !b.getState().isBurned()
          && b.getState().getFireCycle() < 15)
        m_expandRate++;

  }

  public float getTotalArea() {
    return totalArea;
  }

  public float getBurningArea() {
    return burningAreas;
  }

  public float getBurningAreaAvg() {
    return totalAreasAvg;
  }

  public int getTotalfieryness() {
    return totalFieryness;
  }

  /**
   * updateSite calls this only when at least one building burns, so the extremes are always
   * replaced. The center, however, averages every fire in the site, burning or not.
   */
  public void calculateCoordinates() {
    m_maxX = Integer.MIN_VALUE;
    m_maxY = Integer.MIN_VALUE;
    m_minX = Integer.MAX_VALUE;
    m_minY = Integer.MAX_VALUE;
    for (Building b : burningBuildings()) {
      if (b.getX() > m_maxX) {
        m_maxX = b.getX();
        this.m_maxXBuilding = b;
      }
      if (b.getX() < m_minX) {
        m_minX = b.getX();
        this.m_minXBuilding = b;
      }
      if (b.getY() > m_maxY) {
        m_maxY = b.getY();
        this.m_maxYBuilding = b;
      }
      if (b.getY() < m_minY) {
        m_minY = b.getY();
        this.m_minYBuilding = b;
      }

    }

    float x = 0, y = 0;
    for (Building b : fires) {
      x += b.getX();
      y += b.getY();

    }

    // fires holds at least the building given to the constructor, and nothing removes from it, so
    // the divisor is never zero.
    try {
      x = x / fires.size();
      y = y / fires.size();
    } catch (Exception e) {
    }

    this.setCenter((int) x, (int) y);
  }

  public void setNumberVictimsAround(int victimNumber) {
    this.m_numberVictimsAround = victimNumber;
  }

  public int getNumberVictimsAround() {
    return this.m_numberVictimsAround;
  }

  public void setDirectionForExtinguish(int direction) {
    this.m_directionOfExtinguish = direction;
  }

  public int getDirectionForExtinguish() {
    return this.m_directionOfExtinguish;
  }

  public int getTotalFireStart() {
    return m_totalFireStart;
  }

  public void setReachability(boolean reachability) {
    isReachable = reachability;
  }

  public boolean isReachable() {
    return isReachable;
  }

  public HashSet<Path> getConnectedPaths() {
    return connectedPaths;
  }

  public boolean needColdDown() {
    return this.needColdDown;
  }

  public void setNeedColdDown(boolean b) {
    this.needColdDown = b;
  }

  public float getSiteValue() {
    return this.siteValue;
  }

  public void setSiteValue(float siteValue) {
    this.siteValue = siteValue;
  }

  public float m_totalConnectionValue = 0;
  public float m_value = 0;
  public float m_nearestFireCount = 0;
}
