/*
 * Tests Launcher.launch, which builds an Application from the class and arguments it is given.
 * Both constructors exist so that args, left null by the no-argument one, shows which constructor
 * was used.
 */
package de.pellerio.acop.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class LauncherTest {

	public static class Application {
		String[] args;

		public Application() {
		}

		public Application(String[] args) {
			this.args = args;
		}
	}

	@Test
	public void launchPrefersTheStringArrayConstructor() {
		String[] args = { "a=b" };
		assertArrayEquals(args, Launcher.launch(Application.class, args).args);
	}

	@Test
	public void launchWithoutClassOrArgumentsGivesNull() {
		assertNull(Launcher.launch(null, new String[0]));
		assertNull(Launcher.launch(Application.class, null));
	}
}
