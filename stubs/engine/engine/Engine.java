/*
 * Stand-in for the native Lua engine (libvenus), a host program that is not in this repository.
 * It does no work: the shadows beside it record each call the Java side makes to the engine,
 * in order, and answer plain defaults (0, false).
 */
package engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class Engine {
	/** Each call as "name[arg, ...]", in the order received. */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	private Engine() {
	}

	static void record(String name, Object... args) {
		calls.add(name + Arrays.deepToString(args));
	}
}
