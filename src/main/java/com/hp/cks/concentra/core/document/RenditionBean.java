package com.hp.cks.concentra.core.document;

import java.util.Date;

/**
 * One rendition (dmr_content of page 0) of a document, as listed to the user.
 */
public class RenditionBean
{
	/**
	 * All values start null until the list fills them.
	 */
	private String fullFormat = null;
	private String fullFormatLabel = null;
	/**
	 * The size is kept as display text, not as a number.
	 */
	private String contentSize = null;
	private Date contentUpdateDate = null;
	private String originalFullFileName = null;
	private String fileName = null;
	/**
	 * A rendition cannot be removed unless canRemove is set to true.
	 */
	private boolean canRemove = false;

	/** the repository format name, e.g. pdf */
	public String getFullFormat()
	{
		return fullFormat;
	}

	public void setFullFormat(String fullFormat)
	{
		this.fullFormat = fullFormat;
	}

	/** the format for display, e.g. "pdf - Adobe PDF" */
	public String getFullFormatLabel()
	{
		return fullFormatLabel;
	}

	public void setFullFormatLabel(String fullFormatLabel)
	{
		this.fullFormatLabel = fullFormatLabel;
	}

	/** the content size formatted for display */
	public String getContentSize()
	{
		return contentSize;
	}

	public void setContentSize(String contentSize)
	{
		this.contentSize = contentSize;
	}

	/** when the content was set */
	public Date getContentUpdateDate()
	{
		return contentUpdateDate;
	}

	public void setContentUpdateDate(Date contentUpdateDate)
	{
		this.contentUpdateDate = contentUpdateDate;
	}

	/** the path of the file the content was imported from */
	public String getOriginalFullFileName()
	{
		return originalFullFileName;
	}

	public void setOriginalFullFileName(String originalFullFileName)
	{
		this.originalFullFileName = originalFullFileName;
	}

	/** the file name the rendition is given on export: object name and format extension */
	public String getFileName()
	{
		return fileName;
	}

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	/** true if the user may remove this rendition */
	public boolean getCanRemove()
	{
		return canRemove;
	}

	public void setCanRemove(boolean canRemove)
	{
		this.canRemove = canRemove;
	}
}
