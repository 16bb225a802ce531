package com.hp.cks.common.helper;

import com.hp.cks.concentra.core.session.SessionLog;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.Vector;

/**
 * Represents a list of <code>ValueBeans</code>.
 * 
 */
abstract class ListBean extends Vector {
	/* Constructor */
	public ListBean() {
	}

	/**
	 * Populates the ListBean with the ValueBeans contained in the
	 * ListBean parameter.
	 * 
	 * @param in
	 *            The bean to be populated from.
	 */
	public void populate(ListBean in) {

		// A null source is ignored silently.
		if (in == null)
			return;

		for (int i = 0; i < in.size(); i++) {
			add(in.get(i));
		}
	}

	public void populate(ListBean in, boolean chooseValue) {

		if (in == null)
			return;

		if (chooseValue) {
			// The placeholder has an empty value and is added before the copied entries.
			add(new ReferenceValueBean("Choose Value...", ""));
		}
		populate(in);

	}

	/**
	 * Every element must be a ValueBean, or the cast throws.
	 */
	public String[][] getMatrix() {

		String matrix[][] = new String[this.size()][2];
		int counter = 0;
		for (Iterator i = this.iterator(); i.hasNext();) {
			ValueBean bean = (ValueBean) i.next();
			matrix[counter][0] = bean.getPair1();
			matrix[counter][1] = bean.getPair2();
			counter++;
		}
		return matrix;
	}

	public String[][] getActiveMatrix() {

		String matrix[][] = new String[this.size()][2];
		int counter = 0;
		ValueBean bean;

		for (Iterator i = this.iterator(); i.hasNext();) {
			bean = (ValueBean) i.next();

			// Only status A entries are kept. With a pair2 option present, the row becomes pair2
			// and the option instead of pair1 and pair2.
			if (bean.getStatus() != null && bean.getStatus().equals("A")
					&& bean.getPair2Option() == null) {
				
				matrix[counter][0] = bean.getPair1();
				matrix[counter][1] = bean.getPair2();
				counter++;

			} else if (bean.getStatus() != null
					&& bean.getStatus().equals("A")
					&& null != bean.getPair2Option())

			{
				matrix[counter][0] = bean.getPair2();
				matrix[counter][1] = bean.getPair2Option();
				counter++;

		}

		}

		// Drops the unfilled rows left by skipped entries.
		String trimmed[][] = new String[counter][];
		System.arraycopy(matrix, 0, trimmed, 0, counter);
		return trimmed;
	}

	/**
	 * Writes the ListBean to an ObjectOutputStream. A call to this method serves
	 * only to leave a trail. Call it if for some reason a ListBean is being
	 * serialized
	 * 
	 * @param out
	 *            the stream to write the object too.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {

		// Only logs, at level -2, so the serialization leaves a trace.
		SessionLog.log("HELP! HELP! ListBean being SERIALIZED!!! ",
				-2, null, this.getClass().getName());

	}

	/**
	 * Reads the ListBean to an ObjectInputStream. A call to this method serves
	 * only to leave a trail. Call it if for some reason a ListBean is being
	 * DE-serialized
	 * 
	 * @param in
	 *            the stream to read from.
	 */
	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {

		SessionLog.log("HELP! HELP! ListBean being DE-SERIALIZED!!! ",
				-2, null, this.getClass().getName());

	}

	public int getSize() {

		return this.size();
	}

}
