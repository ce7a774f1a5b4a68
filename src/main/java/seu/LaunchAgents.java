package seu;

import java.io.IOException;
import java.util.List;
import java.util.function.Supplier;

import kernel.Kernel;
import rescuecore2.standard.components.StandardAgent;

import seu.agent.AmbulanceCentreAgent;
import seu.agent.AmbulanceTeamAgent;
import seu.agent.FireBrigadeAgent;
import seu.agent.FireStationAgent;
import seu.agent.PoliceForceAgent;
import seu.agent.PoliceOfficeAgent;

/**
 * Starts the team: builds the kernel stand-in from a scenario file, connects the agents and runs
 * the cycles. Arguments: the scenario file and the number of cycles.
 */
public class LaunchAgents {

	public static void main(String[] args) throws IOException {
		Kernel kernel = new Kernel(args[0]);
		connectAll(kernel);
		kernel.run(Integer.parseInt(args[1]));
	}

	/**
	 * As a team launcher does: a new agent of each class is connected again and again while the
	 * kernel still has an unassigned entity of the kind that agent requests.
	 */
	public static void connectAll(Kernel kernel) {
		List<Supplier<StandardAgent<?>>> kinds = List.of(FireBrigadeAgent::new, PoliceForceAgent::new,
				AmbulanceTeamAgent::new, FireStationAgent::new, PoliceOfficeAgent::new, AmbulanceCentreAgent::new);
		for (Supplier<StandardAgent<?>> kind : kinds) {
			StandardAgent<?> agent = kind.get();
			while (kernel.connect(agent))
				agent = kind.get();
		}
	}
}
