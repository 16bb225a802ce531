/*
 * Loads translated display names from a controlled_vocabulary XML file into the repository's
 * metadata-dictionary documents. The constructor parses the file, and loadTranslations turns each
 * property element into an ElementSet tree of display names by locale. getMDOProperties builds a
 * matching MDOInfo tree from three DQL queries, keyed by property name. Each matched MDOInfo then
 * updates or creates one translated document per locale and recurses into its children. The
 * workflow map and the finalize flag are read once at construction and shared by every MDOInfo.
 */
package com.hp.cks.concentra.core.metadataMgmt;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.common.DfException;
import com.hp.cks.common.helper.MultibyteCharacterHandler;
import com.hp.cks.concentra.core.document.CBaseObjectCreator;
import com.hp.cks.concentra.core.document.CDocument;
import com.hp.cks.concentra.core.document.CSupportDoc;
import com.hp.cks.concentra.core.event.EventLog;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.core.validation.ValidationException;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class LTLoader {
	private static final String CONTROLLEDVOCAB = "controlled_vocabulary";

	private static final String PROPERTY_ELEMENT = "property";

	private static final String VALUE_ELEMENT = "value";

	private static final String DETAIL_ELEMENT = "detail";

	private static final String DISPLAY_NAME = "display_name";

	private static final String NAME_ATTR = "name";

	private static final String LOCALE_ATTR = "locale";

	/**
	 * Key for the English entry. ElementSet upper-cases locale attributes, so "en_us" in the XML
	 * also matches; MDOInfo uses language_code values exactly as the repository returns them.
	 */
	private static final String ENGLISH = "EN_US";

	/**
	 * Parsed once by the constructor and only read by loadTranslations.
	 */
	Document doc = null;

	ConcentraSession session;

	/**
	 * Maps a cmg id to a String[] whose index 2 holds the translation workflow id used when
	 * copying and finalizing documents.
	 */
	HashMap wfMap = null;

	/**
	 * When true, existing translated documents are finalized even if their title is unchanged, and
	 * new ones are finalized after creation.
	 */
	boolean finalize;

	/**
	 * LTLoader - constructor.
	 * 
	 * @param session -
	 *            active Documentum session
	 * @param xmlDocFileName -
	 *            xml document being loaded.
	 * @param finalize -
	 *            whether translated metadata documents are promoted to
	 *            FINAL.
	 */
	public LTLoader(ConcentraSession session, String xmlDocFileName, boolean finalize)
			throws IOException, DfException, DmRepositoryException {
		this.session = session;
		this.finalize = finalize;
		// The workflow map is fetched before parsing, so a repository failure surfaces before the
		// XML file is read.
		this.wfMap = MetadataConstants.getWorkFlowMap(session);
		SAXBuilder builder = null;
		try {
			// The reader decodes the file as UTF-8 explicitly, independent of the platform
			// default, so non-Latin display names keep their characters.
			Reader r = new InputStreamReader(new FileInputStream(new File(xmlDocFileName)), "UTF-8");
			builder = new SAXBuilder();
			doc = builder.build(r);
		} catch (JDOMException jde) {
			// Parse errors are rethrown as IOException so the constructor reports file problems
			// and malformed XML through the same exception type.
			throw new IOException("Unable to parse XML file " + xmlDocFileName + ": " + jde.getMessage());
		}
	}

	/**
	 * Load translations contained in a controlled_vocabulary XML Format document.
	 */
	public void loadTranslations() throws DfException, DmRepositoryException, JDOMException {
		// Maps each property's name attribute to its ElementSet. Entries are removed as they are
		// matched, so whatever remains at the end has no repository counterpart.
		HashMap ltPropertiesMap = new HashMap();
		Element root = doc.getRootElement();
		// Rejects any file whose root is not controlled_vocabulary before any repository work
		// starts.
		if (!root.getName().equals(CONTROLLEDVOCAB)) {
			throw new JDOMException("File is not a controlled_vocabulary xml file.");
		}
		List properties = root.getChildren(PROPERTY_ELEMENT);
		Iterator it = properties.iterator();
		Element e;
		while (it.hasNext()) {
			e = (Element) it.next();
			// A later property with the same name replaces the earlier one. A property without a
			// name attribute makes the ElementSet constructor throw, which aborts the whole load.
			ltPropertiesMap.put(e.getAttributeValue(NAME_ATTR), new ElementSet(e, session));
		}
		// Keys are property names where a property_name extra property was found, otherwise
		// English object names, so both kinds of key are compared against the XML name attributes.
		HashMap mdoProperties = getMDOProperties();
		it = mdoProperties.keySet().iterator();
		while (it.hasNext()) {
			String propertyName = (String) it.next();
			MDOInfo info = (MDOInfo) mdoProperties.get(propertyName);
			ElementSet elemSet = (ElementSet) ltPropertiesMap.get(propertyName);
			if (elemSet == null) {
				SessionLog.log("No Language Translation for " + propertyName, -1, session, getClass().getName());
				continue;
			}
			info.updateTranslations(elemSet);
			// Removing the matched entry leaves only unmatched XML properties for the report
			// below.
			ltPropertiesMap.remove(propertyName);
		}
		// Unmatched XML properties go to standard output, not to the session log.
		if (ltPropertiesMap.size() > 0) {
			System.out.println("Translations not processed: ");
			it = ltPropertiesMap.keySet().iterator();
			while (it.hasNext()) {
				System.out.print("\t");
				System.out.println((String) it.next());
			}
		}
	}

	/**
	 * Builds the top-level metadata-dictionary objects in three passes. First it groups
	 * per-language documents by collection. Next it links children to parents through
	 * mdo_parent_ids and keeps only objects whose parent is unknown. Last it re-keys those objects
	 * by their property_name extra property. Returns a map from property name, or English object
	 * name, to MDOInfo. Throws DmRepositoryException if any query returns no collection.
	 */
	private HashMap getMDOProperties() throws DfException, DmRepositoryException, JDOMException {
		StringBuffer dql = new StringBuffer();

		IDfCollection result = null;
		try {
			// One row per language document of every metadata dictionary collection within the
			// configured cmg scope, excluding collections detailed as property-owner or
			// property-type.
			dql.append("select full_title, object_name, r_object_id, language_code, col_id from ");
			dql.append("c_support_doc d, c_support_col c where d.cmg_id ");
			dql.append(MetadataConstants.INCMGCLAUSE).append(" and d.col_id = c.r_object_id and ");
			dql.append("c.document_type='").append("metadata dictionary").append("' and ");
			dql.append("ANY ( c.document_type_details<>'").append("property-owner").append("' ");
			dql.append("and c.document_type_details<>'").append("property-type").append("')");
			result = DocbaseUtils.executeQuery(session, dql.toString(), 1,
					"Get all MDO object for LT loader");
			// SessionLog.log returns the logged message, which becomes the exception text.
			if (result == null) {
				throw new DmRepositoryException(SessionLog.log("Failed to get all MDO property names for LT loader",
						-2, session, getClass().getName()));
			}
			HashMap colInfoMap = new HashMap();
			MDOInfo info = null;
			while (result.next()) {
				String objectName = result.getString("object_name");
				String objectId = result.getString("r_object_id");
				String colId = result.getString("col_id");
				String fullTitle = result.getString("full_title");
				String languageCode = result.getString("language_code");
				// All language documents of one collection share a single MDOInfo, keyed by
				// col_id. A later row for the same language code overwrites the earlier one.
				if (colInfoMap.containsKey(colId)) {
					info = (MDOInfo) colInfoMap.get(colId);
					info.addLanguage(languageCode, fullTitle, objectName, objectId);
				} else {
					info = new MDOInfo(objectName, objectId, colId, fullTitle, languageCode);
					colInfoMap.put(info.getColId(), info);
				}
			}
			result.close();

			// Re-keys the collections by English object name, because mdo_parent_ids values are
			// compared against object names below.
			HashMap objectInfoMap = new HashMap();

			Iterator it = colInfoMap.keySet().iterator();

			while (it.hasNext()) {
				String colId = (String) it.next();
				MDOInfo mInfo = (MDOInfo) colInfoMap.get(colId);
				String objectName = mInfo.getObjectName();

				// A collection with no EN_US document has a null object name and is left out of
				// this map.
				if (objectName != null) {
					objectInfoMap.put(objectName, mInfo);
				}
			}

			dql.setLength(0);
			// ROW_BASED returns one row per value of the repeating mdo_parent_ids attribute, so an
			// object with two parents appears twice.
			dql.append("select distinct r_object_id, mdo_parent_ids from ");
			dql.append("c_support_col where r_object_id in (select col_id from ");
			dql.append("c_support_doc d, c_support_col c where d.cmg_id ");
			dql.append(MetadataConstants.INCMGCLAUSE).append(" and d.col_id = c.r_object_id and ");
			dql.append("c.document_type='").append("metadata dictionary").append("' and ");
			dql.append("ANY ( c.document_type_details<>'").append("property-owner").append("' ");
			dql.append("and c.document_type_details<>'").append("property-type").append("')) ");
			dql.append("enable(ROW_BASED)");
			result = DocbaseUtils.executeQuery(session, dql.toString(), 1,
					"Get all MDO object for LT loader");
			if (result == null) {
				throw new DmRepositoryException(SessionLog.log("Failed to get all MDO property names for LT loader",
						-2, session, getClass().getName()));
			}

			HashSet properties = new HashSet();

			while (result.next()) {
				String colId = result.getString("r_object_id");
				String parentId = result.getString("mdo_parent_ids");
				if (colInfoMap.containsKey(colId)) {
					MDOInfo childInfo = (MDOInfo) colInfoMap.get(colId);
					// An object without any parent id is dropped from the result and never becomes
					// anyone's child.
					if ((parentId == null) || (parentId.length() <= 0)) {
						System.out.println("Ignoring old MDO: " + childInfo.getFullTitle() + " : "
								+ childInfo.getObjectName());
						objectInfoMap.remove(childInfo.getObjectName());
						continue;
					}
					// Example: if child X has mdo_parent_ids "P" and "P" is an English object name
					// in the map, X is attached under P. If no such name exists, X counts as a
					// top-level property.
					if (objectInfoMap.containsKey(parentId)) {
						MDOInfo parentInfo = (MDOInfo) objectInfoMap.get(parentId);
						parentInfo.addChild(childInfo);
					} else {
						properties.add(childInfo.getObjectName());
					}
				}
			}
			result.close();

			// Prunes the map down to the top-level objects collected above. Children stay
			// reachable only through their parents' childInfo.
			it = objectInfoMap.keySet().iterator();
			while (it.hasNext()) {
				if (!properties.contains((String) it.next()))
					it.remove();
			}

			// Finally, change the objects to use the property-name from
			// extra-property-names
			dql.setLength(0);
			// Third query: reads each remaining object's property_name extra property, row by row,
			// to find the name the XML uses.
			dql.append("select object_name, extra_property_names, extra_property_values from ");
			dql.append("c_support_doc where object_name in (");
			it = objectInfoMap.keySet().iterator();
			while (it.hasNext()) {
				// quotes in object names are doubled for the DQL literal
				dql.append("'").append(((String) it.next()).replace("'", "''")).append("', ");
			}
			// Drops the trailing ", " after the last literal, so "'a', 'b', " becomes "'a', 'b'".
			dql.setLength(dql.length() - 2);
			dql.append(") and extra_property_names='property_name' enable (ROW_BASED)");
			result = DocbaseUtils.executeQuery(session, dql.toString(), 1,
					"Get all MDO property-name for LT loader");
			if (result == null) {
				throw new DmRepositoryException(SessionLog.log("Failed to get all MDO property names for LT loader",
						-2, session, getClass().getName()));
			}
			while (result.next()) {
				String property = result.getString("extra_property_names");
				// With ROW_BASED each extra property name/value pair is its own row; only
				// property_name rows are used.
				if (!property.equals("property_name")) {
					continue;
				}
				String objectName = result.getString("object_name");
				String propertyName = result.getString("extra_property_values");

				// Moves the entry from its object name to its property name. Objects with no
				// property_name row stay keyed by object name.
				info = (MDOInfo) objectInfoMap.remove(objectName);
				if ((propertyName != null) && (propertyName.length() > 0)) {
					if (info != null) {
						objectInfoMap.put(propertyName, info);
					} else {
						System.out.println("Missing MDO Object for property ObjectName " + objectName
								+ " propertyName " + propertyName);
					}
				} else {
					System.out.println("No Concentra Property for " + info.getFullTitle() + " : "
							+ info.getObjectName());
				}
			}
			result.close();

			return objectInfoMap;
		} finally {
			// Closes whichever collection is still open if a query or a read throws; the explicit
			// close calls handle the normal path.
			DocbaseUtils.closeCollection(result);
		}
	}

	/**
	 * One metadata-dictionary collection: its documents by language plus child collections linked
	 * through mdo_parent_ids.
	 */
	private class MDOInfo {
		/**
		 * Children are keyed by their English full title, which is matched against the name
		 * attributes of the ElementSet children.
		 */
		HashMap childInfo = new HashMap();

		/**
		 * Language code to {full title, object name, object id}, at indexes 0, 1 and 2.
		 */
		HashMap languages = new HashMap();

		String objectName;

		String colId;

		/**
		 * objectName is left unset here and derived lazily from the EN_US entry.
		 */
		public MDOInfo(String objectName, String objectId, String colId, String fullTitle, String languageCode) {
			this.languages.put(languageCode, new String[] { fullTitle, objectName, objectId });
			this.colId = colId;
		}

		public String getColId() {
			return this.colId;
		}

		/**
		 * Returns index 2, the document id, for the given language, or null if that language is
		 * absent.
		 */
		public String getOjbectId(String language) {
			Object val = this.languages.get(language);
			if (val instanceof String[]) {
				String lang[] = (String[]) val;
				return lang[2];
			}
			return null;
		}

		/**
		 * Caches the EN_US object name on first call. Without an English entry it prints a notice
		 * and returns null; a later call retries the lookup.
		 */
		public String getObjectName() {
			if (this.objectName == null) {
				Object val = this.languages.get(ENGLISH);
				if (val instanceof String[]) {
					String lang[] = (String[]) val;
					this.objectName = (lang != null) ? lang[1] : null;
				} else {
					System.out.println("val isn't a String[]");
				}
			}
			return this.objectName;
		}

		public HashMap getLanguageInfo() {
			return this.languages;
		}

		/**
		 * English full title, or null when no EN_US document exists.
		 */
		public String getFullTitle() {
			String[] lang = (String[]) languages.get(ENGLISH);
			return (lang != null) ? lang[0] : null;
		}

		public String getParentId() {
			return null;
		}

		/**
		 * Looks only at the map argument, not at this object's children. It returns true when that
		 * map has at least one key.
		 */
		public boolean hasChildren(HashMap map) {
			Iterator it = map.keySet().iterator();
			MDOInfo i = null;
			if (it.hasNext()) {
				i = (MDOInfo) map.get(it.next());
				return true;
			}
			return false;
		}

		/**
		 * A second child with the same English title replaces the first.
		 */
		public void addChild(MDOInfo child) {
			this.childInfo.put(child.getFullTitle(), child);
		}

		public void addLanguage(String languageKey, String fullTitle, String objectName, String objectId) {
			this.languages.put(languageKey, new String[] { fullTitle, objectName, objectId });
		}

		/**
		 * Syncs this collection's translated documents with the XML display names, then recurses
		 * into matching children. Early returns cover a missing English document, an unloadable
		 * source, no workflow for the cmg id, or a failed flag update; each of these also skips
		 * the children. Failures for one language are logged and the loop moves on to the next.
		 */
		public void updateTranslations(ElementSet elementSet) {
			HashMap transLanguages = elementSet.getLanguages();

			// Removing English means the loop below sees only translations. A second call on the
			// same MDOInfo would find no English and log an error.
			Object val = this.languages.remove(ENGLISH);
			if (!(val instanceof String[])) {
				SessionLog.log("MDOInfo with NO English ", -2, session, getClass().getName());
				return;
			}
			CSupportDoc sourceDoc = null;
			String[] lang = (String[]) val;
			try {
				// Loads the English document by the id at index 2. Load failures are logged, and
				// sourceDoc stays null.
				sourceDoc = (CSupportDoc) CBaseObjectCreator.constructExistingCBaseObject(session, lang[2]);
			} catch (DmRepositoryException dre) {
				SessionLog.log("Can't create English document : " + dre.getMessage(), -2, session, getClass().getName());
			} catch (DfException de) {
				SessionLog.log("Can't create English document : " + de.getMessage(), -2, session, getClass().getName());
			}
			if (sourceDoc == null)
				return;

			String cmgId = null;
			String wfId = null;
			try {
				cmgId = sourceDoc.getCmgId();
				// Example: wfMap entry {a, b, "wf1"} for this cmg id gives wfId "wf1". With no
				// entry, wfId stays null and the method returns.
				if (wfMap.containsKey(cmgId)) {
					wfId = ((String[]) wfMap.get(cmgId))[2];
				}
				if (wfId == null) {
					SessionLog.log("No translation workflow for " + sourceDoc.getFullTitle() + " " + lang[0] + " cmg : "
							+ cmgId, -2, session, getClass().getName());
					return;
				}
			} catch (DfException de) {
				SessionLog.log("Error in original document " + getObjectName() + " " + de.getMessage(), -2, session,
						getClass().getName());
				return;
			}
			// Make sure is_to_be_translated is set to true
			try {
				// Relies on names and values being parallel arrays. It sets the flag to "true",
				// saves, and logs an event only if the source is already FINAL.
				String[] epn = sourceDoc.getExtraPropertyNames();
				String[] epv = sourceDoc.getExtraPropertyValues();

				for (int i = 0; i < epn.length; ++i) {
					if (epn[i].equals("is_to_be_translated")) {
						if (!epv[i].equalsIgnoreCase("true")) {
							epv[i] = "true";
							sourceDoc.setExtraPropertyValues(epv);
							sourceDoc.save();
							if (sourceDoc.getLifecycleState().equals("FINAL")) {
								EventLog.insert(session, sourceDoc.getChronicleId(), sourceDoc.getObjectId(),
										sourceDoc.getObjectName(), sourceDoc.getImplicitVersionLabel(), "UIDOCPRUPD",
										"MDO object properties updated", sourceDoc.getFullTitle() + " updated.", null);
								SessionLog.log("Published Property Doc to be translated. Translation "
										+ sourceDoc.getFullTitle(),
										2, session, getClass().getName());
							}
						}
						// Stops at the first is_to_be_translated entry; a source without one is
						// left unchanged.
						break;
					}
				}
			} catch (DfException de) {
				SessionLog.log("Error updating " + getObjectName() + " is_to_be_translated property "
						+ de.getMessage(), -2, session, getClass().getName());
				return;
			} catch (DmRepositoryException dme) {
				SessionLog.log("Error updating " + getObjectName() + " is_to_be_translated property "
						+ dme.getMessage(), -2, session, getClass().getName());
				return;
			}
			// Now process through existing translations to see what needs to be
			// created or updated.
			Iterator it = transLanguages.keySet().iterator();
			while (it.hasNext()) {
				String langCode = (String) it.next();
				// English display names are never written back to the source document.
				if (langCode.equals(ENGLISH))
					continue;
				String newText = (String) transLanguages.get(langCode);
				if (this.languages.containsKey(langCode)) {
					String[] language = (String[]) this.languages.get(langCode);
					String oldText = language[0];
					boolean update = !newText.equals(oldText);

					// An unchanged title is skipped unless finalize requests promotion.
					if (!update && (!finalize))
						continue;

					try {
						CSupportDoc langDoc = (CSupportDoc) CBaseObjectCreator.constructExistingCBaseObject(session,
								language[2]);
						if (update) {
							String oldTitle = langDoc.getFullTitle();
							langDoc.setFullTitle(newText);

							// The title is read back after the setter. If it equals the old title,
							// nothing is saved and the change is treated as no update.
							if (oldTitle.equals(langDoc.getFullTitle())) {
								update = false;
							} else {
								langDoc.save();
								SessionLog.log("Updated Translation " + sourceDoc.getFullTitle() + " : " + langCode
										+ " fullTitle.", 2, session, getClass().getName());
							}
						}
						// Promotion is attempted only when the document is not FINAL and its
						// workflow reports it can complete.
						if ((finalize) && (!langDoc.getLifecycleState().equals("FINAL"))
								&& langDoc.getCanCompleteWorkflow()) {
							if (langDoc.completeWorkflow("TIEWFFINAL", "Finalize MDO initial document", null)) {
								SessionLog.log("Finalized Translation " + sourceDoc.getFullTitle() + " : "
										+ langCode + " fullTitle.", 2, session, getClass()
										.getName());
							} else {
								SessionLog.log(oldText + ":" + langDoc.getFullTitle()
										+ " Failed to promote to FINAL", -2, session, "Promote Language Doc to Final");
							}
						} else if ((update) && (langDoc.getLifecycleState().equals("FINAL"))) {
							// Record the title update in the event log
							EventLog.insert(session, langDoc.getChronicleId(), langDoc.getObjectId(), langDoc
									.getObjectName(), langDoc.getImplicitVersionLabel(), "TIEWFFINAL",
									"MDO language object full_title updated", langDoc.getFullTitle() + " updated.",
									null);
							SessionLog.log("Published Translation " + sourceDoc.getFullTitle() + " : " + langCode
									+ " fullTitle.", 2, session, getClass().getName());
						} else
							SessionLog.log("Verified Translation " + sourceDoc.getFullTitle() + " : " + langCode
									+ " fullTitle.", 2, session, getClass().getName());
					} catch (DmRepositoryException dre) {
						SessionLog.log("Can't create " + langCode + " document : " + dre.getMessage(), -2, session,
								getClass().getName());
					} catch (DfException de) {
						SessionLog.log("Can't create " + langCode + " document : " + de.getMessage(), -2, session,
								getClass().getName());
					}
					continue;
				}
				// here we need to create a new MDO Object.
				String newObjectId = null;
				try {
					// Copies the English source into the same cmg and translation workflow, using
					// the new language code and the source's regions.
					CDocument newObj = sourceDoc.createCopy(true, true, true, cmgId, wfId, null, null, null,
							langCode, sourceDoc.getRegions(), null,
							sourceDoc.getCleanContentFlag(), false, false);

					// A null copy is logged and thrown so the shared catch below records the
					// creation failure.
					if (newObj == null) {
						SessionLog.log("!!! Failed to create a copy of " + sourceDoc.getObjectName(), -2, session,
								getClass().getName());
						throw new DmRepositoryException("!!! Failed to create a copy of " + sourceDoc.getObjectName());
					}
					newObjectId = newObj.getObjectId();
					SessionLog.log("Created Translation " + sourceDoc.getFullTitle() + " : " + langCode
							+ " with object name = " + newObj.getObjectName(), 2, session, getClass()
							.getName());
					newObj.setContentValidFlag(true);
					newObj.setValidFlag(true);
					newObj.setFullTitle(newText);
					// The new translation gets empty extra property lists rather than the source's
					// properties.
					newObj.setExtraPropertyNames(new String[0]);
					newObj.setExtraPropertyValues(new String[0]);
					newObj.save();

					if (finalize) {
						if (newObj.getCanCompleteWorkflow()) {
							if (newObj.completeWorkflow("TIEWFFINAL", "Finalize " + lang[0] + " : " + langCode
									+ " MDO document", null)) {
								SessionLog.log("Finalized Translation " + sourceDoc.getFullTitle() + " : " + langCode
										+ " fullTitle.", 2, session, getClass().getName());
							} else {
								// This failure is logged through MetadataAdmin.globals.session at
								// level 1, not through this loader's session.
								SessionLog.log(lang[0] + ":" + langCode + " Failed to promote new language to FINAL",
										1, MetadataAdmin.globals.session, "validate");
							}
						}
					}
				} catch (ValidationException ve) {
					SessionLog.log("New Object failed validation: " + ve.getMessage(), -2, session, getClass()
							.getName());
				} catch (DmRepositoryException dre) {
					SessionLog.log("New Object failed creation : " + dre.getMessage(), -2, session, getClass()
							.getName());
				} catch (DfException de) {
					SessionLog.log("New Object failed creation : " + de.getMessage(), -2, session, getClass()
							.getName());
				}
			}
			// Each child is matched by its English full title against the child ElementSets' name
			// attributes. A child with no match is logged, while matched ones run the same update
			// recursively.
			if (childInfo.size() > 0) {
				it = childInfo.keySet().iterator();
				while (it.hasNext()) {
					String childName = (String) it.next();
					MDOInfo info = (MDOInfo) childInfo.get(childName);
					ElementSet elemSet = (ElementSet) elementSet.children.get(childName);
					if (elemSet == null) {
						SessionLog.log("No Language Translation for " + childName, -1, session, getClass().getName());
					} else {
						SessionLog.log("Check Translation for " + childName + ".", 2, session,
								getClass().getName());
						info.updateTranslations(elemSet);
					}
				}
			}
		}
	}

	/**
	 * Display names of one XML element by upper-cased locale, plus its named child elements. The
	 * tree runs property, then value, then detail.
	 */
	private class ElementSet {
		HashMap children = new HashMap();

		HashMap languages = new HashMap();

		String name;

		/**
		 * Throws JDOMException when this element or any descendant lacks a name attribute.
		 */
		public ElementSet(Element e, ConcentraSession session) throws JDOMException, DfException {
			String nextValue = null;
			this.name = e.getAttributeValue(NAME_ATTR);
			if (this.name == null) {
				throw new JDOMException("Name Attribute missing from Element. [" + e.getName() + "]");
			}
			Iterator it = e.getChildren(DISPLAY_NAME).iterator();
			while (it.hasNext()) {
				Element dne = (Element) it.next();
				// Locales are upper-cased, so "en_us" and "EN_US" share one key; a repeated locale
				// keeps the last trimmed text.
				String local = dne.getAttributeValue(LOCALE_ATTR).toUpperCase();
				String text = dne.getTextTrim();
				this.languages.put(local, text);
			}
			String elemName = e.getName();
			// A property collects its value children and a value collects its detail children. A
			// detail element, or any other element, stops the recursion.
			if (elemName.equals(PROPERTY_ELEMENT)) {
				nextValue = VALUE_ELEMENT;
			} else if (elemName.equals(VALUE_ELEMENT)) {
				nextValue = DETAIL_ELEMENT;
			} else
				return;

			List values = e.getChildren(nextValue);
			it = values.iterator();
			Element ve = null;
			while (it.hasNext()) {
				ve = (Element) it.next();
				// A repeated child name keeps the last element with that name.
				this.children.put(ve.getAttributeValue(NAME_ATTR), new ElementSet(ve, session));
			}
		}

		public HashMap getLanguages() {
			return this.languages;
		}

		public void convertToMultibyte(ConcentraSession session, MultibyteCharacterHandler mbh) throws DfException {
		}
	}
}
