// Stands in for the simulation kernel, the server that connects the agents, tells each one every
// cycle what it sees and hears and carries out its commands, together with the simulators whose
// effects the agents read back (movement, putting out a fire, refilling a tank, clearing a
// blockade, digging out, loading and unloading a civilian). It runs in the same process as the
// agents. No fire spread, damage or traffic.
package kernel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import rescuecore2.config.Config;
import rescuecore2.messages.Command;
import rescuecore2.standard.components.StandardAgent;
import rescuecore2.standard.entities.Area;
import rescuecore2.standard.entities.Blockade;
import rescuecore2.standard.entities.Building;
import rescuecore2.standard.entities.Civilian;
import rescuecore2.standard.entities.FireBrigade;
import rescuecore2.standard.entities.Human;
import rescuecore2.standard.entities.Refuge;
import rescuecore2.standard.entities.Road;
import rescuecore2.standard.entities.StandardEntity;
import rescuecore2.standard.entities.StandardWorldModel;
import rescuecore2.standard.messages.AKClear;
import rescuecore2.standard.messages.AKExtinguish;
import rescuecore2.standard.messages.AKLoad;
import rescuecore2.standard.messages.AKMove;
import rescuecore2.standard.messages.AKRescue;
import rescuecore2.standard.messages.AKSay;
import rescuecore2.standard.messages.AKSpeak;
import rescuecore2.standard.messages.AKSubscribe;
import rescuecore2.standard.messages.AKUnload;
import rescuecore2.worldmodel.ChangeSet;
import rescuecore2.worldmodel.EntityID;

public class Kernel {
	private static final byte[] HELP = "Help!".getBytes();

	private final Config config;
	private final StandardWorldModel world;
	// agent entity id -> the agent connected to it, in the order of connection
	private final Map<EntityID, StandardAgent<?>> agents = new LinkedHashMap<>();
	private final Map<EntityID, int[]> channels = new HashMap<>();
	// water poured so far on each burning building
	private final Map<EntityID, Integer> poured = new HashMap<>();
	// speak and say commands of the last cycle, heard in this one
	private List<Command> spoken = new ArrayList<>();
	private int time;

	public Kernel(String scenarioFile) throws IOException {
		Scenario scenario = new Scenario(scenarioFile);
		config = scenario.config;
		world = scenario.world;
	}

	/**
	 * Connects the agent to the first unassigned entity of a kind it requests and hands it its
	 * initial world. False when no such entity is left.
	 */
	public boolean connect(StandardAgent<?> agent) {
		for (StandardEntity e : sorted()) {
			if (agent.getRequestedEntityURNs().contains(e.getStandardURN()) && !agents.containsKey(e.getID())) {
				agents.put(e.getID(), agent);
				agent.connect(e.getID(), initialWorld(), config);
				System.out.println("connected " + agent.getClass().getSimpleName() + " to " + name(e));
				return true;
			}
		}
		return false;
	}

	// The map before the disaster: civilians and fires are left out, to be found by sight.
	private List<StandardEntity> initialWorld() {
		List<StandardEntity> copies = new ArrayList<>();
		for (StandardEntity e : sorted()) {
			if (e instanceof Civilian)
				continue;
			StandardEntity copy = e.copy();
			if (copy instanceof Building) {
				((Building) copy).setFieryness(0);
				((Building) copy).setTemperature(0);
			}
			copies.add(copy);
		}
		return copies;
	}

	/** Runs cycles 1..cycles, then prints what still burns, where the civilians are and which blockades remain. */
	public void run(int cycles) {
		for (time = 1; time <= cycles; time++) {
			Map<EntityID, List<Command>> sent = new LinkedHashMap<>();
			for (Map.Entry<EntityID, StandardAgent<?>> a : agents.entrySet()) {
				// A failing agent is a separate program in a real run: it must not stop the others.
				try {
					a.getValue().cycle(time, perceive(a.getKey()), hear(a.getKey()));
				} catch (RuntimeException ex) {
					System.out.println(time + " " + name(world.getEntity(a.getKey())) + " failed: " + ex);
					ex.printStackTrace();
				}
				sent.put(a.getKey(), a.getValue().takeCommands());
			}
			spoken = new ArrayList<>();
			for (Map.Entry<EntityID, List<Command>> s : sent.entrySet())
				carryOut(s.getKey(), s.getValue());
			refill();
		}
		summary();
	}

	// Its own entity, and for a platoon agent: the areas within view (roads with their blockades,
	// buildings with fieryness and temperature), the humans within view, and always the civilians
	// in its own area and the one it carries. A centre perceives only its own building.
	private ChangeSet perceive(EntityID id) {
		ChangeSet seen = new ChangeSet();
		StandardEntity me = world.getEntity(id);
		show(seen, me);
		if (!(me instanceof Human))
			return seen;
		Human h = (Human) me;
		int view = config.getIntValue("view.distance");
		for (StandardEntity e : sorted()) {
			if (e == me)
				continue;
			boolean near = world.getDistance(me, e) <= view;
			if (e instanceof Area && (near || e.getID().equals(h.getPosition())))
				show(seen, e);
			if (e instanceof Human && (near || ((Human) e).getPosition().equals(h.getPosition()) || ((Human) e).getPosition().equals(id)))
				show(seen, e);
		}
		return seen;
	}

	private void show(ChangeSet seen, StandardEntity e) {
		if (e instanceof Road) {
			seen.addChange(e, ((Road) e).getBlockadesProperty());
			for (EntityID b : ((Road) e).getBlockades())
				seen.entitySeen(world.getEntity(b));
		} else if (e instanceof Building) {
			seen.addChange(e, ((Building) e).getFierynessProperty());
			seen.addChange(e, ((Building) e).getTemperatureProperty());
		} else {
			seen.entitySeen(e);
		}
	}

	// Last cycle's radio on the channels it subscribed to, then voices within range, then buried
	// civilians within range calling for help.
	private List<Command> hear(EntityID id) {
		StandardEntity me = world.getEntity(id);
		int voice = config.getIntValue("voice.distance");
		List<Command> heard = new ArrayList<>();
		for (Command c : spoken) {
			if (c instanceof AKSpeak && channels.containsKey(id)
					&& Arrays.stream(channels.get(id)).anyMatch(ch -> ch == ((AKSpeak) c).getChannel()))
				heard.add(c);
		}
		for (Command c : spoken) {
			if (c instanceof AKSay && world.getDistance(world.getEntity(c.getAgentID()), me) <= voice)
				heard.add(c);
		}
		for (StandardEntity e : sorted()) {
			if (e instanceof Civilian && ((Civilian) e).getBuriedness() > 0 && world.getDistance(e, me) <= voice)
				heard.add(new AKSay(e.getID(), time, HELP));
		}
		return heard;
	}

	// Subscribe, speak and say always go through; of the other commands only the first one.
	private void carryOut(EntityID id, List<Command> commands) {
		StandardEntity me = world.getEntity(id);
		boolean acted = false;
		for (Command c : commands) {
			String effect;
			if (c instanceof AKSubscribe) {
				channels.put(id, ((AKSubscribe) c).getChannels());
				effect = "subscribed";
			} else if (c instanceof AKSpeak) {
				AKSpeak s = (AKSpeak) c;
				if (s.getContent() == null || s.getContent().length == 0 || s.getChannel() < 0) {
					effect = "dropped";
				} else {
					spoken.add(c);
					effect = "sent";
				}
			} else if (c instanceof AKSay) {
				spoken.add(c);
				effect = "said";
			} else if (acted) {
				effect = "ignored: not the first action of the cycle";
			} else {
				acted = true;
				effect = act(me, c);
			}
			System.out.println(time + " " + name(me) + " " + describe(c) + ": " + effect);
		}
	}

	private String act(StandardEntity me, Command c) {
		if (!(me instanceof Human))
			return "nothing (a centre does not act)";
		Human h = (Human) me;
		if (c instanceof AKMove)
			return move(h, (AKMove) c);
		if (c instanceof AKExtinguish)
			return extinguish((FireBrigade) h, (AKExtinguish) c);
		if (c instanceof AKClear)
			return clear(h, world.getEntity(((AKClear) c).getTarget()));
		if (c instanceof AKRescue)
			return rescue(h, world.getEntity(((AKRescue) c).getTarget()));
		if (c instanceof AKLoad)
			return load(h, world.getEntity(((AKLoad) c).getTarget()));
		if (c instanceof AKUnload)
			return unload(h);
		return "rests";
	}

	// Walks the path from area to adjacent area, at most move.areas of them, and stops before a
	// road that still has a blockade. A buried agent stays where it is.
	private String move(Human h, AKMove m) {
		if (h.getBuriedness() > 0)
			return "nothing (buried)";
		List<EntityID> path = m.getPath();
		EntityID at = h.getPosition();
		int i = !path.isEmpty() && path.get(0).equals(at) ? 1 : 0;
		String stop = "";
		for (int steps = 0; i < path.size(); i++, steps++) {
			StandardEntity next = world.getEntity(path.get(i));
			if (steps == config.getIntValue("move.areas", 3)) {
				stop = " (enough for one cycle)";
				break;
			}
			if (!(next instanceof Area) || !((Area) world.getEntity(at)).getNeighbours().contains(next.getID())) {
				stop = " (" + path.get(i).getValue() + " is not next to " + at.getValue() + ")";
				break;
			}
			if (next instanceof Road && !((Road) next).getBlockades().isEmpty()) {
				stop = " (stopped before " + name(next) + ": blockade)";
				break;
			}
			at = next.getID();
		}
		Area end = (Area) world.getEntity(at);
		if (i == path.size() && m.getDestinationX() != -1)
			place(h, at, m.getDestinationX(), m.getDestinationY());
		else
			place(h, at, end.getX(), end.getY());
		return "now on " + name(end) + stop;
	}

	// The civilian it carries moves along with it.
	private void place(Human h, EntityID area, int x, int y) {
		Civilian c = carried(h);
		if (c != null) {
			c.setX(x);
			c.setY(y);
		}
		h.setPosition(area);
		h.setX(x);
		h.setY(y);
	}

	// Water used = min(requested, tank). Once a burning building has had fire.water it is put out:
	// fieryness 1-3 becomes 5-7.
	private String extinguish(FireBrigade fb, AKExtinguish c) {
		StandardEntity target = world.getEntity(c.getTarget());
		if (!(target instanceof Building))
			return "nothing (not a building)";
		Building b = (Building) target;
		if (world.getDistance(fb, b) > config.getIntValue("extinguish.distance"))
			return "nothing (out of range: " + world.getDistance(fb, b) + ")";
		int water = Math.min(c.getWater(), fb.getWater());
		if (water <= 0)
			return "nothing (tank empty)";
		fb.setWater(fb.getWater() - water);
		String effect = water + " water on " + name(b) + ", tank " + fb.getWater();
		if (b.getFieryness() >= 1 && b.getFieryness() <= 3) {
			poured.merge(b.getID(), water, Integer::sum);
			if (poured.get(b.getID()) >= config.getIntValue("fire.water", 5000)) {
				b.setFieryness(b.getFieryness() + 4);
				b.setTemperature(30);
				effect += ", put out (fieryness " + b.getFieryness() + ")";
			}
		}
		return effect;
	}

	private void refill() {
		int tank = config.getIntValue("extinguish.water");
		for (StandardEntity e : sorted()) {
			if (e instanceof FireBrigade && world.getEntity(((FireBrigade) e).getPosition()) instanceof Refuge) {
				FireBrigade fb = (FireBrigade) e;
				if (fb.getWater() < tank) {
					fb.setWater(Math.min(tank, fb.getWater() + config.getIntValue("refill.rate")));
					System.out.println(time + " " + name(fb) + " refilled: tank " + fb.getWater());
				}
			}
		}
	}

	// Lowers the repair cost by clear.rate; at 0 the blockade leaves its road and the world.
	private String clear(Human h, StandardEntity target) {
		if (!(target instanceof Blockade))
			return "nothing (no such blockade)";
		Blockade b = (Blockade) target;
		if (world.getDistance(h, b) > config.getIntValue("clear.distance"))
			return "nothing (out of range: " + world.getDistance(h, b) + ")";
		b.setRepairCost(b.getRepairCost() - config.getIntValue("clear.rate"));
		if (b.getRepairCost() > 0)
			return "repair cost now " + b.getRepairCost();
		Area road = (Area) world.getEntity(b.getPosition());
		List<EntityID> left = new ArrayList<>(road.getBlockades());
		left.remove(b.getID());
		road.setBlockades(left);
		world.removeEntity(b.getID());
		return "cleared, " + name(road) + " is open";
	}

	// A buried agent digs out no one, itself included.
	private String rescue(Human h, StandardEntity target) {
		if (h.getBuriedness() > 0)
			return "nothing (buried)";
		if (!(target instanceof Human) || !((Human) target).getPosition().equals(h.getPosition()))
			return "nothing (not here)";
		Human buried = (Human) target;
		if (buried.getBuriedness() == 0)
			return "nothing (not buried)";
		buried.setBuriedness(buried.getBuriedness() - 1);
		return name(buried) + " buriedness " + buried.getBuriedness();
	}

	private String load(Human h, StandardEntity target) {
		if (!(target instanceof Civilian) || !((Civilian) target).getPosition().equals(h.getPosition()))
			return "nothing (not here)";
		if (((Civilian) target).getBuriedness() > 0)
			return "nothing (still buried)";
		if (carried(h) != null)
			return "nothing (already carrying " + name(carried(h)) + ")";
		((Civilian) target).setPosition(h.getID());
		return name(target) + " loaded";
	}

	private String unload(Human h) {
		Civilian c = carried(h);
		if (c == null)
			return "nothing (carries nobody)";
		c.setPosition(h.getPosition());
		c.setX(h.getX());
		c.setY(h.getY());
		return name(c) + " unloaded in " + name(world.getEntity(h.getPosition()));
	}

	private Civilian carried(Human h) {
		for (StandardEntity e : sorted()) {
			if (e instanceof Civilian && ((Civilian) e).getPosition().equals(h.getID()))
				return (Civilian) e;
		}
		return null;
	}

	private void summary() {
		List<String> burning = new ArrayList<>();
		List<String> civilians = new ArrayList<>();
		List<String> blockades = new ArrayList<>();
		for (StandardEntity e : sorted()) {
			if (e instanceof Building && ((Building) e).getFieryness() >= 1 && ((Building) e).getFieryness() <= 3)
				burning.add(name(e) + " (fieryness " + ((Building) e).getFieryness() + ")");
			if (e instanceof Civilian) {
				Civilian c = (Civilian) e;
				civilians.add(name(c) + (world.getEntity(c.getPosition()) instanceof Human ? " carried by " : " in ")
						+ name(world.getEntity(c.getPosition())) + ", buriedness " + c.getBuriedness() + ", hp " + c.getHP());
			}
			if (e instanceof Blockade)
				blockades.add(name(e) + " on " + name(world.getEntity(((Blockade) e).getPosition()))
						+ ", repair cost " + ((Blockade) e).getRepairCost());
		}
		System.out.println("== after " + (time - 1) + " cycles");
		System.out.println("still burning: " + (burning.isEmpty() ? "nothing" : String.join("; ", burning)));
		for (String c : civilians)
			System.out.println("civilian: " + c);
		System.out.println("blockades left: " + (blockades.isEmpty() ? "none" : String.join("; ", blockades)));
	}

	private String describe(Command c) {
		String name = c.getClass().getSimpleName();
		if (c instanceof AKMove)
			return name + " " + ids(((AKMove) c).getPath())
					+ (((AKMove) c).getDestinationX() == -1 ? "" : " to " + ((AKMove) c).getDestinationX() + "," + ((AKMove) c).getDestinationY());
		if (c instanceof AKExtinguish)
			return name + " " + ((AKExtinguish) c).getTarget().getValue() + " water " + ((AKExtinguish) c).getWater();
		if (c instanceof AKClear)
			return name + " " + ((AKClear) c).getTarget().getValue();
		if (c instanceof AKRescue)
			return name + " " + ((AKRescue) c).getTarget().getValue();
		if (c instanceof AKLoad)
			return name + " " + ((AKLoad) c).getTarget().getValue();
		if (c instanceof AKSubscribe)
			return name + " " + Arrays.toString(((AKSubscribe) c).getChannels());
		if (c instanceof AKSpeak)
			return name + " channel " + ((AKSpeak) c).getChannel() + ", "
					+ (((AKSpeak) c).getContent() == null ? 0 : ((AKSpeak) c).getContent().length) + " bytes";
		if (c instanceof AKSay)
			return name + " " + ((AKSay) c).getContent().length + " bytes";
		return name;
	}

	private static String ids(List<EntityID> path) {
		return path.stream().map(id -> String.valueOf(id.getValue())).collect(Collectors.joining(",", "[", "]"));
	}

	private static String name(StandardEntity e) {
		return e.getURN() + " " + e.getID().getValue();
	}

	private List<StandardEntity> sorted() {
		List<StandardEntity> all = new ArrayList<>(world.getAllEntities());
		all.sort(Comparator.comparingInt(e -> e.getID().getValue()));
		return all;
	}

	/** The agent connected to each agent entity, in the order of connection. */
	public Map<EntityID, StandardAgent<?>> getAgents() {
		return agents;
	}

	/** The channels each agent last subscribed to. */
	public Map<EntityID, int[]> getChannels() {
		return channels;
	}

	public StandardWorldModel getWorld() {
		return world;
	}
}
