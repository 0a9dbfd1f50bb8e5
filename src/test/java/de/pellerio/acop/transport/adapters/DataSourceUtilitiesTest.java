package de.pellerio.acop.transport.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import de.pellerio.acop.transport.AccessMode;
import de.pellerio.acop.transport.ConnectionParameters;

/**
 * Characteristics from the property information of the control-system stand-in's table.
 */
public class DataSourceUtilitiesTest {

	@Test
	public void mainPrintsTheBlmDevicesAndTheirLabels() throws Exception {
		// Runs main in its own JVM on the same class path, with errors merged into the output that
		// is compared.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), DataSourceUtilities.class.getName())
				.redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(p.waitFor(30, TimeUnit.SECONDS));
		String names = "[BLM_0, BLM_1, BLM_2, BLM_3, BLM_4, BLM_5, BLM_6, BLM_7]";
		// main prints the same eight device names on two lines.
		assertEquals(names + System.lineSeparator() + names, out.trim());
	}

	@Test
	public void channelArrayLabelsStartAtTheDeviceAskedForOrList_AllForTheWildcard()
			throws Exception {
		// The wildcard device asks for the whole channel array.
		ConnectionParameters all = new ConnectionParameters("TINE", "HERA", "HEPBPM", "*",
				"ORBIT.X", AccessMode.POLL, 1000);
		Map<String, Object> c = DataSourceUtilities.getCharacteristics(all);
		String[] labels = (String[]) c.get("xLabels");
		// The wildcard gives one label for each of the 141 channels, starting at WL100 MX, and the
		// sequence length matches.
		assertEquals(141, labels.length);
		assertEquals("WL100 MX", labels[0]);
		assertEquals(141, c.get("sequenceLength"));

		labels = (String[]) DataSourceUtilities.getCharacteristics(
				all.deriveWithDeviceName("WL197 MX")).get("xLabels");
		assertEquals("WL197 MX", labels[0]);
		assertEquals("WL100 MX", labels[44]);
	}
}
