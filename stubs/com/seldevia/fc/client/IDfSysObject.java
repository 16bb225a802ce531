/* Stand-in for the repository client API (com.seldevia.*): a sysobject (versions, folders, content, permits). */
package com.seldevia.fc.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IDfSysObject extends IDfPersistentObject {
	String getObjectName() throws DfException;

	void setObjectName(String name) throws DfException;

	String getTitle() throws DfException;

	void setTitle(String title) throws DfException;

	String getSubject() throws DfException;

	void setSubject(String subject) throws DfException;

	String getOwnerName() throws DfException;

	void setOwnerName(String owner) throws DfException;

	String getContentType() throws DfException;

	void setContentType(String format) throws DfException;

	String getCompoundArchitecture() throws DfException;

	void setCompoundArchitecture(String value) throws DfException;

	String getTypeName() throws DfException;

	IDfId getChronicleId() throws DfException;

	IDfId getAntecedentId() throws DfException;

	void setHidden(boolean hidden) throws DfException;

	void setACL(IDfACL acl) throws DfException;

	void setACLName(String name) throws DfException;

	void setACLDomain(String domain) throws DfException;

	int getPermit() throws DfException;

	boolean isImmutable() throws DfException;

	boolean isArchived() throws DfException;

	boolean getLatestFlag() throws DfException;

	long getContentSize() throws DfException;

	int getPageCount() throws DfException;

	IDfFormat getFormat() throws DfException;

	String getFile(String path) throws DfException;

	void setFile(String path) throws DfException;

	String getFileEx(String path, String format, int page, boolean other) throws DfException;

	void setFileEx(String path, String format, int page, String other) throws DfException;

	ByteArrayInputStream getContent() throws DfException;

	ByteArrayInputStream getContentEx(String format, int page) throws DfException;

	boolean setContent(ByteArrayOutputStream content) throws DfException;

	boolean setContentEx(ByteArrayOutputStream content, String format, int page) throws DfException;

	void removeContent(int page) throws DfException;

	void bindFile(int page, IDfId srcId, int srcPage) throws DfException;

	void addRenditionEx2(String path, String format, int page, String pageModifier, String storage, boolean atomic, boolean keep, boolean batch) throws DfException;

	void removeRendition(String format) throws DfException;

	void removeRenditionEx(String format, int page, boolean atomic) throws DfException;

	void checkout() throws DfException;

	void cancelCheckout() throws DfException;

	boolean isCheckedOut() throws DfException;

	String getLockOwner() throws DfException;

	IDfId checkin(boolean keepLock, String versionLabels) throws DfException;

	IDfId branch(String versionLabel) throws DfException;

	IDfId saveAsNew(boolean shareContent) throws DfException;

	void mark(String versionLabels) throws DfException;

	void destroyAllVersions() throws DfException;

	String getImplicitVersionLabel() throws DfException;

	IDfVersionLabels getVersionLabels() throws DfException;

	IDfVersionPolicy getVersionPolicy() throws DfException;

	void link(String folderPath) throws DfException;

	void unlink(String folderSpec) throws DfException;

	boolean isVirtualDocument() throws DfException;

	int getLinkCount() throws DfException;

	IDfId appendPart(IDfId componentId, String versionLabel, boolean useNodeVerLabel, boolean followAssembly, int copyBehavior) throws DfException;

	void removePart(IDfId containmentId, double orderNo, boolean orderNoFlag) throws DfException;

	IDfVirtualDocument asVirtualDocument(String lateBindingValue, boolean followRootAssembly) throws DfException;
}
