/*
 * Tests Utilities: the acop properties it loads into the system properties, and the parameter map
 * it builds from "key=value" arguments plus a map.
 */
package de.pellerio.acop.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class UtilitiesTest {

	@Test
	public void acopPropertiesAreLoadedIntoTheSystemProperties() {
		assertNotNull(Utilities.getAcopProperty(Utilities.WEBPAGE_LOCATION));
		assertSame(System.getProperties(), Utilities.getProperties());
		// This property is loaded with an empty value rather than left unset.
		assertEquals("", System.getProperty(Utilities.SPIDER_CUSTOMACTION));
	}

	@Test
	public void argumentsBecomeParametersAndTheMapWins() {
		// A flag without "=" gets an empty value. Only the first "=" splits, so "k=v=w" gives k
		// the value "v=w", and the map's host=y comes in as well.
		Map<String, String> expected = new LinkedHashMap<>();
		expected.put("jnlp.host", "x");
		expected.put("host", "y");
		expected.put("flag", "");
		expected.put("k", "v=w");
		assertEquals(expected, Utilities.argsToParameters(new String[] { "jnlp.host=x", "flag", "k=v=w" },
				Collections.singletonMap("host", "y")));
	}
}
