// Stands in for what the simulation kernel loads before a run: the map (areas, their corners and
// neighbours), the scenario (fires, blockades, agents, civilians) and the config files. Here they
// all come from one plain-text file; the format is described at the top of stubs/example.scenario.
package kernel;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import rescuecore2.config.Config;
import rescuecore2.standard.entities.Area;
import rescuecore2.standard.entities.Blockade;
import rescuecore2.standard.entities.Building;
import rescuecore2.standard.entities.Edge;
import rescuecore2.standard.entities.FireBrigade;
import rescuecore2.standard.entities.Human;
import rescuecore2.standard.entities.StandardEntity;
import rescuecore2.standard.entities.StandardEntityFactory;
import rescuecore2.standard.entities.StandardEntityURN;
import rescuecore2.standard.entities.StandardWorldModel;
import rescuecore2.worldmodel.EntityID;

public class Scenario {
	final Config config = new Config();
	final StandardWorldModel world = new StandardWorldModel();

	/** Reads the file line by line: settings first, then areas, blockades and humans. */
	public Scenario(String file) throws IOException {
		for (String line : Files.readAllLines(Paths.get(file))) {
			line = line.replaceAll("#.*", "").trim();
			if (line.isEmpty())
				continue;
			String[] t = line.split("\\s+");
			if (t[0].equals("set")) {
				// a -Dkey=value system property overrides the file's value
				config.setIntValue(t[1], Integer.parseInt(System.getProperty(t[1], t[2])));
				continue;
			}
			StandardEntity e = StandardEntityFactory.INSTANCE.makeEntity(StandardEntityURN.valueOf(t[0]), new EntityID(Integer.parseInt(t[1])));
			if (e instanceof Area)
				readArea((Area) e, t);
			else if (e instanceof Blockade)
				readBlockade((Blockade) e, t);
			else
				readHuman((Human) e, t);
			world.addEntity(e);
		}
	}

	// KIND id x,y corner/neighbour... [key=value...]: the first point is the centre; each corner
	// starts an edge to the next corner, and the number after '/' is the area across it (- = wall).
	private void readArea(Area a, String[] t) {
		List<int[]> corners = new ArrayList<>();
		List<EntityID> across = new ArrayList<>();
		if (a instanceof Building) {
			Building b = (Building) a;
			b.setFieryness(0);
			b.setTemperature(0);
			b.setGroundArea(400);
			b.setFloors(2);
			b.setTotalArea(800);
			b.setBuildingCode(0);
			b.setBrokenness(0);
		}
		for (int i = 2; i < t.length; i++) {
			if (t[i].contains("=")) {
				setBuilding((Building) a, t[i].split("=")[0], Integer.parseInt(t[i].split("=")[1]));
			} else if (t[i].contains("/")) {
				String[] c = t[i].split("/");
				corners.add(point(c[0]));
				across.add(c[1].equals("-") ? null : new EntityID(Integer.parseInt(c[1])));
			} else {
				a.setX(point(t[i])[0]);
				a.setY(point(t[i])[1]);
			}
		}
		List<Edge> edges = new ArrayList<>();
		for (int i = 0; i < corners.size(); i++) {
			int[] from = corners.get(i);
			int[] to = corners.get((i + 1) % corners.size());
			edges.add(new Edge(from[0], from[1], to[0], to[1], across.get(i)));
		}
		a.setEdges(edges);
		a.setBlockades(new ArrayList<EntityID>());
	}

	private void setBuilding(Building b, String key, int value) {
		switch (key) {
		case "fieryness": b.setFieryness(value); break;
		case "temperature": b.setTemperature(value); break;
		case "totalArea": b.setTotalArea(value); break;
		case "groundArea": b.setGroundArea(value); break;
		case "floors": b.setFloors(value); break;
		case "buildingCode": b.setBuildingCode(value); break;
		case "brokenness": b.setBrokenness(value); break;
		default: throw new IllegalArgumentException("unknown building key " + key);
		}
	}

	// BLOCKADE id x,y road=id repairCost=n apex... : the blockade goes onto its road's list.
	private void readBlockade(Blockade b, String[] t) {
		List<Integer> apexes = new ArrayList<>();
		for (int i = 2; i < t.length; i++) {
			if (t[i].startsWith("road=")) {
				EntityID road = new EntityID(Integer.parseInt(t[i].substring(5)));
				b.setPosition(road);
				Area a = (Area) world.getEntity(road);
				List<EntityID> list = new ArrayList<>(a.getBlockades());
				list.add(b.getID());
				a.setBlockades(list);
			} else if (t[i].startsWith("repairCost=")) {
				b.setRepairCost(Integer.parseInt(t[i].substring(11)));
			} else if (i == 2) {
				b.setX(point(t[i])[0]);
				b.setY(point(t[i])[1]);
			} else {
				apexes.add(point(t[i])[0]);
				apexes.add(point(t[i])[1]);
			}
		}
		b.setApexes(apexes.stream().mapToInt(Integer::intValue).toArray());
	}

	// KIND id at=area [hp= damage= buriedness= water=]: stands at the centre of its area.
	private void readHuman(Human h, String[] t) {
		h.setHP(10000);
		h.setDamage(0);
		h.setBuriedness(0);
		for (int i = 2; i < t.length; i++) {
			String key = t[i].split("=")[0];
			int value = Integer.parseInt(t[i].split("=")[1]);
			if (key.equals("at")) {
				Area a = (Area) world.getEntity(new EntityID(value));
				h.setPosition(a.getID());
				h.setX(a.getX());
				h.setY(a.getY());
			} else if (key.equals("hp")) {
				h.setHP(value);
			} else if (key.equals("damage")) {
				h.setDamage(value);
			} else if (key.equals("buriedness")) {
				h.setBuriedness(value);
			} else if (key.equals("water")) {
				((FireBrigade) h).setWater(value);
			} else {
				throw new IllegalArgumentException("unknown human key " + key);
			}
		}
	}

	private static int[] point(String s) {
		String[] xy = s.split(",");
		return new int[] { Integer.parseInt(xy[0]), Integer.parseInt(xy[1]) };
	}
}
