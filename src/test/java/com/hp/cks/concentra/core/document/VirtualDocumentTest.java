/*
 * Builds a virtual document and checks how components are added, listed and removed. Two support
 * documents are imported, a picture is attached to the first, and a new empty component is shared
 * by both parents; the lists are read back from freshly loaded objects after each change. The
 * helper names joins component object names with spaces so that one assertion can check a whole
 * list.
 */
package com.hp.cks.concentra.core.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import org.junit.Test;

import com.hp.cks.concentra.DocbaseFixture;
import com.hp.cks.concentra.DocumentFixture;
import com.hp.cks.concentra.core.content.ContentIn;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.utils.DmRepositoryException;

/** The virtual-document structure. */
public class VirtualDocumentTest {

	private static String names(Vector beans) {
		StringBuffer sb = new StringBuffer();
		for (Iterator i = beans.iterator(); i.hasNext();)
			sb.append(((ComponentBean) i.next()).getObjectName()).append(' ');
		// trim removes the trailing space, so an empty vector gives an empty string and a single
		// component gives just its name.
		return sb.toString().trim();
	}

	@Test
	public void componentsAreAddedListedAndRemoved() throws Exception {
		ConcentraSession s = DocbaseFixture.login("jsmith", "jsmith1");
		File dir = DocumentFixture.folder();
		String p1 = DocumentFixture.importSupportDoc(s, DocumentFixture.file(dir, "one.txt", "first"));
		String p2 = DocumentFixture.importSupportDoc(s, DocumentFixture.file(dir, "two.txt", "second"));
		ContentIn.simpleConcentraAddAttachment(s, DocumentFixture.png(dir, "pic.png", 4, 3).getPath(), p1, new Vector());
		CComponent c = (CComponent) CBaseObjectCreator.constructNewCBaseObject(s, "c_component");
		c.createNew(DocumentFixture.cmgId(s), null);
		CBaseObject parent = CBaseObjectCreator.constructExistingCBaseObject(s, p1);
		String n1 = parent.getObjectName();
		try {
			parent.addComponent(c.getObjectId(), 1, "INLINE_ENTITY", "figure", false);
			fail("a component without valid content was added");
		} catch (DmRepositoryException e) {
			// refused: the component has no valid content
		}
		parent.addComponent(c.getObjectId(), 1, "INLINE_ENTITY", "figure", true);
		CBaseObjectCreator.constructExistingCBaseObject(s, p2).addComponent(c.getObjectId(), 1, "INLINE_ENTITY", "figure", true);

		parent = CBaseObjectCreator.constructExistingCBaseObject(s, p1);
		Vector comps = parent.getComponents();
		// Three entries in order: the document itself, the picture attachment, then the component
		// added last.
		assertEquals(3, comps.size());
		ComponentBean added = (ComponentBean) comps.get(2);
		assertEquals(c.getObjectId(), added.getObjectId());
		assertEquals("WIP", added.getSymbolicLabel());
		assertEquals("INLINE_ENTITY", added.getDmrContainmentType());
		assertEquals("png", ((ComponentBean) comps.get(1)).getContentType());

		CBaseObject comp = CBaseObjectCreator.constructExistingCBaseObject(s, c.getObjectId());
		String parents = names(comp.getParents());
		// getParents lists both documents that contain the shared component, and the name check
		// covers each parent.
		assertTrue(parents, parents.contains(n1) && parents.contains(CBaseObjectCreator.constructExistingCBaseObject(s, p2).getObjectName()));
		assertEquals(n1, comp.getWIPParent());
		assertEquals("text", ((RenditionBean) parent.getRenditions().get(0)).getFullFormat());

		parent.removeComponent(c.getObjectId());
		// removeComponent drops only the one entry, leaving the document itself and the picture.
		assertEquals(2, CBaseObjectCreator.constructExistingCBaseObject(s, p1).getComponents().size());
		parent.removeAllComponents();
		// After removeAllComponents only the document's own entry remains, and p2 still lists
		// itself and the shared component, because removal acts on one parent only.
		assertEquals(n1, names(CBaseObjectCreator.constructExistingCBaseObject(s, p1).getComponents()));
		assertEquals(2, CBaseObjectCreator.constructExistingCBaseObject(s, p2).getComponents().size());
		try {
			// Removing a component that the parent no longer contains throws instead of doing
			// nothing.
			parent.removeComponent(c.getObjectId());
			fail("removed a component that is not there");
		} catch (DmRepositoryException e) {
			// refused
		}
		s.release();
	}
}
