package seu.agent;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Paths;
import java.util.List;

import kernel.Kernel;
import seu.LaunchAgents;

/** A scenario under /seu/ run through the kernel with the real agents. */
class ScenarioRun {

	static Kernel kernel(String scenario) throws Exception {
		return new Kernel(Paths.get(ScenarioRun.class.getResource("/seu/" + scenario).toURI()).toString());
	}

	static Kernel connect(String scenario) throws Exception {
		Kernel kernel = kernel(scenario);
		LaunchAgents.connectAll(kernel);
		return kernel;
	}

	/**
	 * Runs the cycles and returns what the kernel printed: one line per command with its effect;
	 * what the agents print, their stack traces included, comes in between.
	 */
	static List<String> run(Kernel kernel, int cycles) {
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		System.setErr(System.out);
		try {
			kernel.run(cycles);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return List.of(printed.toString().split("\n"));
	}

	// First line from index from on that contains both parts, or -1.
	static int indexOf(List<String> lines, String a, String b, int from) {
		for (int i = Math.max(from, 0); i < lines.size(); i++)
			if (lines.get(i).contains(a) && lines.get(i).contains(b))
				return i;
		return -1;
	}
}
