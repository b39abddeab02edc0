package example;

import com.elmerex.video.VenusActivity;
import com.elmerex.video.luatojava.LuaManager;

import engine.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app under Robolectric and plays the engine's part once: the Lua call given by the
 * system properties feature, action, args and callback. Prints the result and the engine's calls.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		Robolectric.buildActivity(VenusActivity.class).setup();
		String result = LuaManager.getInstance().execute(System.getProperty("feature"),
				System.getProperty("action"), System.getProperty("args", "[]"), System.getProperty("callback", "cb1"));
		ShadowLooper.idleMainLooper();
		System.out.println("result: " + result);
		for (String call : Engine.calls) {
			System.out.println("engine: " + call);
		}
	}
}
