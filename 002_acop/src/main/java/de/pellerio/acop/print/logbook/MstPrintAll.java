/*
 * Wraps a PrinterJob as a Printable and lets the user choose a page format and job options through
 * the standard dialogs. FilePrintHelper keeps one file offset per page index in a growable list.
 * The print method draws nothing and returns 0, which is Printable.PAGE_EXISTS.
 */
package de.pellerio.acop.print.logbook;

import java.awt.Graphics;
import java.awt.image.ImageObserver;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Vector;

class MstPrintAll implements Printable {
	PrinterJob pjob;
	PageFormat pageformat;
	FilePrintHelper fph;
	ImageObserver imo;
	static final int RESMUL = 4;

	public static class FilePrintHelper {
		Vector<Entry> pageinfo = new Vector<>();

		/**
		 * Appends entries up to and including the given index, each starting with offset -1; an
		 * index below the current size adds nothing.
		 */
		public void createPage(int page) {
			for (int i = pageinfo.size(); i <= page; i++) {
				pageinfo.addElement(new Entry());
			}
		}

		public boolean knownPage(int page) {
			return page < pageinfo.size();
		}

		public long getFileOffset(int page) {
			Entry entry = pageinfo.elementAt(page);
			return entry.fileoffset;
		}

		public void setFileOffset(int page, long fileoffset) {
			Entry entry = pageinfo.elementAt(page);
			entry.fileoffset = fileoffset;
		}

		static class Entry {
			public long fileoffset = -1;

			public Entry() {
			}
		}
	}

	/**
	 * pjob must be set before this call. pageDialog returns the same object when the user cancels,
	 * so the result is true only when a new format was accepted.
	 */
	public boolean setupPageFormat() {
		PageFormat pf = pjob.defaultPage();
		pageformat = pjob.pageDialog(pf);
		pjob.setPrintable(this, pageformat);
		return pageformat != pf;
	}

	public boolean setupJobOptions() {
		return pjob.printDialog();
	}

	@Override
	public int print(Graphics g, PageFormat pf, int page) throws PrinterException {
		return 0;
	}
}
