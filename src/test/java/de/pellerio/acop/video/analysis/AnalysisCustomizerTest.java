package de.pellerio.acop.video.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.beans.Introspector;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.cosylab.gui.components.NumberField;

import de.pellerio.acop.displayers.AcopDisplayersTest;
import de.pellerio.acop.transport.AccessMode;
import de.pellerio.acop.transport.ConnectionParameters;
import de.pellerio.acop.video.AcopVideo;
import de.pellerio.acop.video.AnalysisCustomizer;
import de.pellerio.acop.video.analysis.gaussian.AImage;
import de.pellerio.acop.video.analysis.interferometer.IFMImage;

/**
 * The analysis page on an AcopVideo showing the stand-in camera /TEST/SGP_IMM1 (a spot at 320,
 * 240): mode, type, ROI, threshold and background changed there change the analysis.
 */
public class AnalysisCustomizerTest {

	/**
	 * The components of the type under c, in layout order.
	 */
	static <T> List<T> all(Component c, Class<T> type) {
		// Depth-first, with each match placed before the components under it. c must be a
		// Container.
		List<T> found = new ArrayList<>();
		for (Component child : ((Container) c).getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				found.addAll(all(child, type));
			}
		}
		return found;
	}

	static AbstractButton button(Container c, String text) {
		// Returns the first button with exactly this text. get throws NoSuchElementException if
		// there is none.
		return all(c, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
	}

	/**
	 * The number fields of a tab: 0 Parameters, 1 Background, 2 Threshold.
	 */
	static List<NumberField> fields(Container c, int tab) {
		// Only the fields of the given tab of the first tabbed pane, in layout order.
		return all(all(c, JTabbedPane.class).get(0).getComponentAt(tab), NumberField.class);
	}

	/**
	 * The customizer AcopVideo's BeanInfo names, set on v in LOCAL_ANALYSIS, with v live.
	 */
	static AnalysisCustomizer analysing(AcopVideo v) throws Exception {
		// Built from the class the BeanInfo names, so a wrong customizer class there fails here.
		AnalysisCustomizer c = (AnalysisCustomizer) Introspector.getBeanInfo(AcopVideo.class).getBeanDescriptor()
				.getCustomizerClass().getDeclaredConstructor().newInstance();
		// The object and mode are set on the event thread, before the camera is connected and
		// started.
		SwingUtilities.invokeAndWait(() -> {
			c.setObject(v);
			all(c, JComboBox.class).get(0).setSelectedItem(AnalysisMode.LOCAL_ANALYSIS);
		});
		v.setConnectionParameters(new ConnectionParameters("TINE", "TEST", "SGP_IMM1", "Output", "Frame.Sched", AccessMode.POLL, 200));
		v.start();
		return c;
	}

	@Test
	public void pageChangesTheAnalysis() throws Exception {
		AcopVideo v = new AcopVideo();
		AnalysisCustomizer c = analysing(v);
		@SuppressWarnings("rawtypes")
		List<JComboBox> combos = all(c, JComboBox.class);
		try {
			AcopDisplayersTest.waitFor(() -> v.getAImage() instanceof AImage);
			assertEquals(320, ((AImage) v.getAImage()).getMeanX(), 2);

			// ROI width on the Parameters tab (start x, start y, width, height)
			SwingUtilities.invokeAndWait(() -> fields(c, 0).get(2).setValue(200));
			AcopDisplayersTest.waitFor(() -> v.getAImage().getRoiW() == 200);

			// the threshold, typed once Apply Threshold is ticked
			SwingUtilities.invokeAndWait(() -> {
				// After these two clicks the threshold field must be editable, as checked below.
				button(c, "Automatic Threshold Calculation").doClick();
				button(c, "Apply Threshold").doClick();
			});
			NumberField threshold = fields(c, 2).get(0);
			assertTrue(threshold.isEditable());
			SwingUtilities.invokeAndWait(() -> threshold.setValue(100.0));
			AcopDisplayersTest.waitFor(() -> v.getAImage().getThreshold() == 100.0);

			// the current frame as background: what is left is about 0
			SwingUtilities.invokeAndWait(() -> button(c, "Use Current").doClick());
			AcopDisplayersTest.waitFor(() -> v.getImageAnalysisEngine().getPreciseBackground() != null);
			AcopDisplayersTest.waitFor(() -> ((AImage) v.getAImage()).getAmplitude2D() < 100);

			// The interferometer type switches the result to an IFMImage. No analysis leaves no
			// result at all.
			SwingUtilities.invokeAndWait(() -> combos.get(1).setSelectedItem(AnalysisType.INTERFEROMETER_H));
			AcopDisplayersTest.waitFor(() -> v.getAImage() instanceof IFMImage);
			SwingUtilities.invokeAndWait(() -> combos.get(0).setSelectedItem(AnalysisMode.NO_ANALYSIS));
			AcopDisplayersTest.waitFor(() -> v.getAImage() == null);
		} finally {
			// Stopped in finally, so a failed wait does not leave the bean running.
			v.stop();
		}
	}

	/**
	 * A value being typed (not yet committed) stays while results with unchanged values arrive;
	 * Enter hands it to the engine.
	 */
	@Test
	public void typedTextSurvivesTheNextResult() throws Exception {
		AcopVideo v = new AcopVideo();
		AnalysisCustomizer c = analysing(v);
		try {
			AcopDisplayersTest.waitFor(() -> v.getAImage() instanceof AImage);
			NumberField width = fields(c, 0).get(2);
			// setText alone, without Enter, leaves the value typed but not committed.
			SwingUtilities.invokeAndWait(() -> width.setText("30"));
			// two more results: the first has surely reached the page
			for (int i = 0; i < 2; i++) {
				// Each round waits for a result other than the one seen before it.
				AnalysisImage seen = v.getAImage();
				AcopDisplayersTest.waitFor(() -> v.getAImage() != seen);
			}
			SwingUtilities.invokeAndWait(() -> {
				assertEquals("30", width.getText());
				width.setText("300");
				// postActionEvent acts as Enter and commits 300 to the engine's ROI.
				width.postActionEvent();
			});
			AcopDisplayersTest.waitFor(() -> v.getImageAnalysisEngine().getROI().width == 300);
		} finally {
			v.stop();
		}
	}
}
