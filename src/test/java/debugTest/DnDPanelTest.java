/*
 * Builds an info label on a panel allocated through Unsafe. It checks that a dropped string
 * replaces the property in the label's info and that the label's drag output is its shown text.
 * That output, dropped on a second label, must give equal info, and the handler accepts only
 * flavor lists that hold text.
 */
package debugTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.lang.reflect.Field;

import javax.swing.TransferHandler;

import org.junit.Test;

import de.pellerio.acop.transport.AccessMode;
import sun.misc.Unsafe;

/**
 * The transfers of the panel's info label: a drop is importData, a drag exportToClipboard. The
 * panel's text field cannot be made without a display (setDragEnabled throws
 * HeadlessException), so the panel is made without its constructor and only its flavor is set.
 */
public class DnDPanelTest {

	private static DnDPanel.AcopInfoLabel label() throws Exception {
		Field f = Unsafe.class.getDeclaredField("theUnsafe");
		f.setAccessible(true);
		// allocateInstance runs no constructor, so the panel's fields stay at their defaults apart
		// from the flavor set next.
		DnDPanel panel = (DnDPanel) ((Unsafe) f.get(null)).allocateInstance(DnDPanel.class);
		panel.flavor = new DataFlavor(DnDPanel.AcopMetaInfo.class, "Acop Meta Info Flavor");
		DnDPanel.AcopInfoLabel label = panel.new AcopInfoLabel();
		// Only the property changes on the drop below: ORB.X becomes "Some text." while DEV01,
		// READ and 1000 stay.
		label.setInfo(panel.new AcopMetaInfo("DEV01", "ORB.X", AccessMode.READ, 1000));
		return label;
	}

	@Test
	public void droppedTextBecomesThePropertyAndTheLabelExportsItsInfo() throws Exception {
		DnDPanel.AcopInfoLabel label = label();
		TransferHandler th = label.getTransferHandler();
		assertTrue(th.importData(label, new StringSelection("Some text.")));
		assertEquals("AcopMetaInfo={d='DEV01',p='Some text.',am='READ',ar='1000'}", label.getText());

		// A local Clipboard needs no system clipboard, so the copy works without a display.
		Clipboard clip = new Clipboard("drag");
		th.exportToClipboard(label, clip, TransferHandler.COPY);
		assertEquals(label.getText(), clip.getData(DataFlavor.stringFlavor));
		DnDPanel.AcopInfoLabel other = label();
		// Both labels start with ORB.X, so equal info afterwards shows the dropped property
		// arrived.
		assertTrue(other.getTransferHandler().importData(other, clip.getContents(null)));
		assertEquals(label.getInfo(), other.getInfo());
	}

	@Test
	public void onlyInfoOrTextCanBeDropped() throws Exception {
		DnDPanel.AcopInfoLabel label = label();
		TransferHandler th = label.getTransferHandler();
		assertFalse(th.canImport(label, new DataFlavor[] { DataFlavor.imageFlavor }));
		// One acceptable flavor among those offered is enough; the image flavor alone is refused.
		assertTrue(th.canImport(label, new DataFlavor[] { DataFlavor.imageFlavor,
				DataFlavor.stringFlavor }));
	}
}
