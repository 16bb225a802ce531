/* Stand-in for the repository client API (com.seldevia.*): the content operations (import, checkin, export, checkout, cancel checkout) and their nodes. */
package com.seldevia.operations.impl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.impl.DfFormat;
import com.seldevia.fc.client.impl.DfSysObject;
import com.seldevia.fc.client.impl.DfVirtualDocument;
import com.seldevia.fc.client.impl.session.StrongSessionHandle;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.operations.IDfCancelCheckoutOperation;
import com.seldevia.operations.IDfCheckinNode;
import com.seldevia.operations.IDfCheckinOperation;
import com.seldevia.operations.IDfCheckoutNode;
import com.seldevia.operations.IDfCheckoutOperation;
import com.seldevia.operations.IDfExportNode;
import com.seldevia.operations.IDfExportOperation;
import com.seldevia.operations.IDfImportNode;
import com.seldevia.operations.IDfImportOperation;
import com.seldevia.operations.IDfOperation;
import com.seldevia.operations.IDfOperationError;
import com.seldevia.operations.IDfOperationNode;

public abstract class DfOperation implements IDfOperation {
	protected final List<Node> roots = new ArrayList<Node>();
	protected final List<Node> components = new ArrayList<Node>();
	protected final List<IDfOperationError> errors = new ArrayList<IDfOperationError>();
	protected String destination;

	/** One node; the subclasses give it the interface its operation hands out. */
	public static class Node implements IDfOperationNode {
		protected DfSysObject object;
		protected String filePath;
		protected String format;
		protected String newName;
		protected String docbaseType;
		protected String labels;
		protected IDfId newId = new DfId((String) null);

		public void setFilePath(String path) {
			filePath = path;
		}

		public String getFilePath() {
			return filePath;
		}

		public void setFormat(String format) {
			this.format = format;
		}

		public IDfId getObjectId() {
			return object == null ? new DfId((String) null) : object.getObjectId();
		}

		public IDfSysObject getObject() {
			return object;
		}

		public IDfId getNewObjectId() {
			return newId;
		}

		public String toString() {
			return getClass().getSimpleName() + "[" + getObjectId() + ", " + filePath + "]";
		}
	}

	public static class ImportNode extends Node implements IDfImportNode {
		public void setNewObjectName(String name) {
			newName = name;
		}

		public void setDocbaseObjectType(String type) {
			docbaseType = type;
		}

		public void setVersionLabels(String labels) {
			this.labels = labels;
		}

		public IDfSysObject getNewObject() {
			return object;
		}

		public IDfId getObjectId() {
			return new DfId((String) null);
		}
	}

	public static class CheckinNode extends Node implements IDfCheckinNode {
		/**
		 * Checkin here always keeps the same object, so the new id is the old id; the library's
		 * checkin by default makes a new version object with a new id.
		 */
		public IDfId getNewObjectId() {
			return getObjectId();
		}
	}

	public static class ExportNode extends Node implements IDfExportNode {
	}

	public static class CheckoutNode extends Node implements IDfCheckoutNode {
	}

	protected abstract Node newNode();

	/** Whether a component of a virtual document becomes a node. */
	protected boolean takesComponent(DfSysObject component) throws DfException {
		return true;
	}

	public IDfOperationNode add(Object item) throws DfException {
		if (item instanceof DfVirtualDocument) {
			DfSysObject root = ((DfVirtualDocument) item).root();
			Node n = node(root);
			roots.add(n);
			List<String> ids = ((DfVirtualDocument) item).ids();
			for (int i = 1; i < ids.size(); i++) {
				DfSysObject c = (DfSysObject) root.session().getObject(new DfId(ids.get(i)));
				if (takesComponent(c))
					components.add(node(c));
			}
			return n;
		}
		if (item instanceof DfSysObject) {
			Node n = node((DfSysObject) item);
			roots.add(n);
			return n;
		}
		throw new DfException("DM_OPERATION_E_BAD_ITEM: cannot add " + item);
	}

	private Node node(DfSysObject o) {
		Node n = newNode();
		n.object = o;
		return n;
	}

	protected List<Node> all() {
		List<Node> l = new ArrayList<Node>(roots);
		l.addAll(components);
		return l;
	}

	public IDfList getNodes() {
		DfList l = new DfList();
		for (Node n : all())
			l.append(n);
		return l;
	}

	/**
	 * Returns true and undoes nothing that execute already did; the library's abort tries to roll
	 * back the steps already done.
	 */
	public boolean abort() {
		return true;
	}

	public void logError(IDfOperationError error) {
		errors.add(error);
	}

	public IDfList getErrors() {
		DfList l = new DfList();
		for (IDfOperationError e : errors)
			l.append(e);
		return l;
	}

	public void enablePopulateWithReferences(boolean enable) {
	}

	public void disableRegistryUpdates(boolean disable) {
	}

	/**
	 * The flag is ignored and the local file always stays on disk; the library can delete it after
	 * import or checkin when it is not to be kept.
	 */
	public void setKeepLocalFile(boolean keep) {
	}

	public void setDestinationDirectory(String dir) {
		destination = dir;
	}

	public void enableManageApplicationSupportDocuments(boolean enable) {
	}

	protected void error(Node n, int code, String message, DfException e) {
		errors.add(new DfOperationError(this, n, code, message, e));
	}

	/** The work of the operation on one node. */
	protected abstract void run(Node n) throws DfException;

	/** Runs every node; the error of one node (code 1000) does not stop the others. */
	public boolean execute() throws DfException {
		for (Node n : all()) {
			try {
				run(n);
			} catch (DfException e) {
				error(n, 1000, e.getMessage(), e);
			}
		}
		return errors.isEmpty();
	}

	/** Writes a node's primary content to its path (or <dest>/<object_name>.<ext>); no content gives an empty path. */
	protected void export(Node n) throws DfException {
		if (n.object.getPageCount() == 0) {
			n.filePath = "";
			return;
		}
		if (n.filePath == null || n.filePath.length() == 0) {
			String ext = n.object.getFormat().getDOSExtension();
			n.filePath = new File(destination == null ? "." : destination, n.object.getObjectName() + (ext.length() > 0 ? "." + ext : "")).getPath();
		}
		n.object.getFile(n.filePath);
	}

	public static class Import extends DfOperation implements IDfImportOperation {
		private StrongSessionHandle session;

		protected Node newNode() {
			return new ImportNode();
		}

		public void setSession(IDfSession session) {
			this.session = (StrongSessionHandle) session;
		}

		public IDfImportNode add(String filePath) {
			ImportNode n = new ImportNode();
			n.filePath = filePath;
			roots.add(n);
			return n;
		}

		public IDfOperationNode add(Object item) throws DfException {
			if (item instanceof String)
				return add((String) item);
			return super.add(item);
		}

		protected void run(Node n) throws DfException {
			File f = new File(n.filePath);
			if (!f.isFile()) {
				error(n, 4097, "Cannot find file '" + f.getName() + "'.", null);
				return;
			}
			DfSysObject o = (DfSysObject) session.newObject(n.docbaseType == null ? "dm_document" : n.docbaseType);
			o.setObjectName(n.newName == null ? f.getName() : n.newName);
			if (n.labels != null)
				o.mark(n.labels);
			o.setFileEx(n.filePath, n.format == null ? DfFormat.forFile(session, n.filePath) : n.format, 0, null);
			o.save();
			n.object = o;
			n.newId = o.getObjectId();
		}
	}

	public static class Checkin extends DfOperation implements IDfCheckinOperation {
		protected Node newNode() {
			return new CheckinNode();
		}

		/**
		 * The version is ignored and checkin keeps the object's version; the library uses it to
		 * pick the next major or minor version.
		 */
		public void setCheckinVersion(int version) {
		}

		protected boolean takesComponent(DfSysObject component) throws DfException {
			return component.getLockOwner().equals(component.session().getLoginUserName());
		}

		/** Checks in place: the node file becomes the content, the lock is released, id and labels stay. */
		public boolean execute() throws DfException {
			List<Node> nodes = all();
			String base = null;
			if (!roots.isEmpty() && roots.get(0).filePath != null && roots.get(0).filePath.length() > 0)
				base = new File(roots.get(0).filePath).getAbsoluteFile().getParent();
			for (Node n : nodes)
				if (n.filePath != null && n.filePath.length() > 0 && !new File(n.filePath).isFile()) {
					String abs = new File(n.filePath).getAbsolutePath();
					String rel = base != null && abs.startsWith(base + File.separator) ? abs.substring(base.length() + 1) : new File(n.filePath).getName();
					error(n, 4097, "Cannot find the file '" + rel + "'.", null);
				}
			return errors.isEmpty() && super.execute();
		}

		protected void run(Node n) throws DfException {
			if (n.filePath != null && n.filePath.length() > 0) {
				String fmt = n.format;
				if (fmt == null || fmt.length() == 0)
					fmt = n.object.getContentType().length() > 0 ? n.object.getContentType() : DfFormat.forFile(n.object.session(), n.filePath);
				n.object.setFileEx(n.filePath, fmt, 0, null);
			}
			n.object.save();
			n.object.cancelCheckout();
		}
	}

	public static class Export extends DfOperation implements IDfExportOperation {
		protected Node newNode() {
			return new ExportNode();
		}

		public void setIncludeDCTMAttrsInXML(boolean include) {
		}

		public void setIncludeExternalReferences(boolean include) {
		}

		protected void run(Node n) throws DfException {
			export(n);
		}
	}

	public static class Checkout extends DfOperation implements IDfCheckoutOperation {
		protected Node newNode() {
			return new CheckoutNode();
		}

		/** Locks a node not yet locked (a locked node gives error 1045) and writes its content. */
		protected void run(Node n) throws DfException {
			if (n.object.isCheckedOut())
				error(n, 1045, "DM_SYSOBJECT_E_LOCKED: " + n.object.getObjectName() + " (" + n.object.getObjectId() + ") is already locked by "
						+ n.object.getLockOwner(), null);
			else
				n.object.checkout();
			export(n);
		}
	}

	public static class CancelCheckout extends DfOperation implements IDfCancelCheckoutOperation {
		protected Node newNode() {
			return new CheckoutNode();
		}

		protected void run(Node n) throws DfException {
			n.object.cancelCheckout();
		}
	}
}
