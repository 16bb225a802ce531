package com.hp.cks.common.helper;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.common.DfException;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.utils.DocbaseUtils;
import com.hp.cks.concentra.utils.StringOps;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class MultibyteCharacterHandler {

	private Vector lookup = null;

	/**
	 * automatically initialise the replacement list when created
	 * 
	 * @param session
	 * @throws DfException
	 */
	public MultibyteCharacterHandler(ConcentraSession session)
			throws DfException {
		// The table is read once per instance, so rows added later are not seen.
		lookup = getCharReplacementLookup(session);
	}

	/**
	 * use this to 'clean' string data of non-printable character sequences.
	 * 
	 * @param value
	 *            the previous value
	 * @return the cleaned value
	 * @throws DfException
	 */

	public String convertMultibyteChars(String value) throws DfException {
		// Null and whitespace-only values come back unchanged, whitespace included.
		if (value == null || value.trim().trim().equals("")) {
			return value;
		}
		String cleaned = value;

		// Rows are applied in query order, each to the previous result, so one replacement can
		// produce a sequence that a later row then matches.
		Enumeration charEnum = lookup.elements();
		while (charEnum.hasMoreElements()) {
			NonPrintableCharReplacement npcr = (NonPrintableCharReplacement) charEnum
					.nextElement();
			cleaned = StringOps.replaceSeq(cleaned, npcr.nonPrintable,
					npcr.replacement);
		}
		return cleaned;
	}

	private Vector getCharReplacementLookup(ConcentraSession session)
			throws DfException {

		Vector charReplacementLookup = new Vector();
		SessionLog.log("Initialising non-printable character replacement table",
				1, null, "OpsReportDBUtil");
		IDfCollection reps = null;
		try {
			String qry = "select byte_seq, byte_seq_enc, replacement from dm_dbo.c_non_printable_chars";
			reps = DocbaseUtils.executeQuery(session, qry,
					0,
					"Get non-printable character data");
			while (reps.next()) {
				charReplacementLookup.add(new NonPrintableCharReplacement(reps
						.getString("byte_seq"), reps
						.getString("byte_seq_enc"), reps
						.getString("replacement")));
			}
			SessionLog
					.log(
							"Non-printable character replacement table has "
									+ Integer.toString(charReplacementLookup
											.size()) + " entries.",
							1, null, "OpsReportDBUtil");
		} catch (Exception exp) {
			SessionLog
					.log(
							"Error non-printable character replacement data - check c_non_printable_chars table. Error was "
									+ exp.toString(), -2, null,
							"OpsReportDBUtil");
			// Any bad row aborts construction with DfException, so a handler never exists without
			// a table.
			charReplacementLookup = null;
			throw new DfException(exp);
		} finally {
			// Runs on both success and failure.
			DocbaseUtils.closeCollection(reps);
		}
		return charReplacementLookup;
	}

	private class NonPrintableCharReplacement {
		// this is the string value which must be replaced (in Java's internal
		// string representation)
		public String nonPrintable = "";

		// this is the replacement string (in Java's internal string
		// representation)
		public String replacement = "";

		/**
		 * c_non_printable_chars.byte_seq, c_non_printable_chars.byte_seq_enc are used to
		 * store the actual replacement seqeunce (as a string of hex byte values,
		 * separated by commas) and the character encoding which is used ("UTF-8"
		 * /etc) respectively.
		 * 
		 * this is translated into a Java string by converting the byte values to
		 * an in-memory byte array then converting that to a String using the
		 * appropriate encoding
		 */
		NonPrintableCharReplacement(String byteSeq, String byteSeqEnc,
				String replace) throws Exception {
			int index = 0;
			StringTokenizer st = new StringTokenizer(byteSeq, ",");
			// One byte per comma-separated token. Integer.decode accepts 0x, 0X, # or decimal
			// forms, and byteValue wraps values above 127, so 0x8F becomes -113.
			byte[] buff = new byte[st.countTokens()];
			while (st.hasMoreTokens()) {
				String f = st.nextToken().trim().toUpperCase();
				buff[index++] = Integer.decode(f).byteValue();
			}
			// note that we can't simply use str1 = byteVal.toString(); because
			// this involves a 'byte-specific' character encoding which does not
			// 'know'
			// about UTF-8 (or ISO-8859-15 or other multi-byte capable encodings)
			nonPrintable = new String(buff, byteSeqEnc);
			replacement = replace;
		}

	}
}
