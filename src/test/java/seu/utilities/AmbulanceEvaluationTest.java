package seu.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kernel.Kernel;
import rescuecore2.standard.entities.Civilian;
import rescuecore2.standard.entities.StandardWorldModel;
import rescuecore2.worldmodel.EntityID;

/**
 * The rescue planning steps of AmbulanceEvaluation on evaluation-row.scenario, called directly: they
 * are its private nested classes and methods.
 */
class AmbulanceEvaluationTest {
	final StandardWorldModel world;
	final AmbulanceEvaluation eval;

	AmbulanceEvaluationTest() throws Exception {
		world = new Kernel(Paths.get(getClass().getResource("/seu/evaluation-row.scenario").toURI()).toString()).getWorld();
		world.setOwnerID(new EntityID(41));
		eval = new AmbulanceEvaluation(world);
	}

	Object entity(int id) {
		return world.getEntity(new EntityID(id));
	}

	Civilian civilian(int id) {
		return (Civilian) entity(id);
	}

	/** A new AmbulanceEvaluation.name; an inner class takes the evaluation as its first argument. */
	static Object make(String name, Object... args) throws Exception {
		Constructor<?> c = Class.forName("seu.utilities.AmbulanceEvaluation$" + name).getDeclaredConstructors()[0];
		c.setAccessible(true);
		return c.newInstance(args);
	}

	static Object call(Object on, String method, Object... args) throws Exception {
		for (Method m : on.getClass().getDeclaredMethods())
			if (m.getName().equals(method) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(on, args);
			}
		throw new NoSuchMethodException(method);
	}

	@Test
	void aTeamArrivingBeforeTheSimulatedClockIsCountedOnce() throws Exception {
		Object simulator = make("CivilianSimulator", eval, civilian(51), 100);
		call(simulator, "addAT", 1, 6);
		call(simulator, "addAT", 1, 5);
		// the later team digs alone from 5 to 6, then both: 6 + 29 / 2
		assertEquals(20.0, ((Prioritized) simulator).getPriority());
	}

	@Test
	void onlyTeamsAtTheCiviliansPlaceCountAsOnTheSpot() throws Exception {
		Civilian civ = civilian(51);
		civ.getState().m_1stDeadTime = 40;
		Object assign = make("AssignSimulator", eval, eval.m_victims);
		Set<?> saved = (Set<?>) call(assign, "getSavedCiv");
		// 41 on R1 is away from B2: out at 0 + 7 + 30 / 1 + 1 = 38, too late for dead time 40
		call(assign, "addAssign", entity(41), civ);
		assertFalse(saved.contains(civ), "saved by a team away");
		// 42 on R4 is away too: with both out at 23; without 41 again 38
		call(assign, "addAssign", entity(42), civ);
		call(assign, "remove", entity(41));
		assertFalse(saved.contains(civ), "saved by the team left, away");
	}

	@Test
	@SuppressWarnings("unchecked")
	void civiliansDyingAtTheSameTimeCompareEqual() throws Exception {
		Comparator<Object> life = (Comparator<Object>) make("civilianLifeComparator");
		assertEquals(0, life.compare(civilian(51), civilian(52)));
	}

	@Test
	void aCivilianNoPathReachesIsNotTheNearest() throws Exception {
		// no way leads into B3; B2 is four roads from 41
		int[] idDistance = (int[]) call(eval, "getNearestCivilianInRange", entity(41), List.of(civilian(53), civilian(51)),
				new HashSet<>());
		assertEquals(51, idDistance[0]);
	}

	@Test
	void theTeamNearestTheUnservedCivilianIsMovedToIt() throws Exception {
		Civilian target = civilian(52), served = civilian(51);
		target.getState().setRescuePriority(0);
		served.getState().setRescuePriority(1);
		Field boundary = AmbulanceEvaluation.class.getDeclaredField("m_assignBoundary");
		boundary.setAccessible(true);
		boundary.set(eval, new HashMap<>(Map.of(target, 0)));
		Object assign = make("AssignSimulator", eval, eval.m_victims);
		call(assign, "addAssign", entity(41), served);
		call(assign, "addAssign", entity(42), served);
		call(assign, "dealBoundary");
		// 41 stands next to B1 and four roads from B2, 42 the other way round
		assertEquals(target, ((Map<?, ?>) call(assign, "getAssignation")).get(entity(41)));
	}
}
