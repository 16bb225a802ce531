package com.hp.cks.concentra.utils.cfm;

import java.util.Vector;

import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.ProcessingInstruction;
import org.jdom.output.XMLOutputter;

/**
 * <b>The CFMPubTraceXMLStatus class is used to generate the XML content status
 * file based on Concentra Data Collection</b>
 * <br />
 * Contains the following fields:
 * xmlStatus: The XML status file string.
 */
public class CFMPubTraceXMLStatus {
	// processing instruction target and data prefix for the style sheet
	private static final String STYLESHEET = "xml-stylesheet";
	/**
	 * The data prefix ends with an opening quote that the constructor closes after the style sheet
	 * name, giving type="text/xsl" href="c_support_doc_HTML.xsl".
	 */
	private static final String STYLEPROCESSINGINSTRUCTION = "type=\"text/xsl\" href=\"";

	// the xml status data
	private String xmlStatus = null;

	/**
	 * Builds nothing, so getStatusXML returns null for an instance made this way.
	 */
	public CFMPubTraceXMLStatus() {
	}

	/**
	 * Constructor for CFMPubTraceXMLStatus. Creates JDOM structure and XMLOutputter
	 * to generate an XML String.
	 * 
	 * @param pageTitle		 Title of the Page
	 * @param contentElement Vector of CFMPubTrace.ContentElement objects, one per section
	 * @param noteOrWarning  Note or warning message shown before the sections
	 */
	public CFMPubTraceXMLStatus (String pageTitle, Vector contentElement, String noteOrWarning) 
	{
		// Creating the XML tree

		// create the root element
		Element root = new Element("c_support_doc");
	
		// create the first child -- title
		Element firstChild = new Element ("title");
		firstChild.setText(pageTitle);
		
		//create the second child -- generic
		Element secondChild = new Element("generic");

		// add sections which contains note or warning message, if noteOrWarning in not empty or null
		if (noteOrWarning != "" && noteOrWarning != null && noteOrWarning.length() > 0)
			secondChild.addContent(noteOrWarningMsg(noteOrWarning));
	
		// add sections which contains contents
		for (int section=0; section<contentElement.size(); section++) {
			// Every element of the Vector must be a CFMPubTrace.ContentElement, or the cast throws
			// ClassCastException. Sections keep the Vector's order and come after the optional
			// note section.
			CFMPubTrace.ContentElement ce = (CFMPubTrace.ContentElement)contentElement.get(section);
			secondChild.addContent(createSection(ce));
		}

		// attach first and second child to the root Element
		root.addContent(firstChild);
		// Title is attached before generic, so the root always holds title first, then generic.
		root.addContent(secondChild);		
		
		// create the document
		Document document = new Document();
		
		// Add processing instructions
		String StyleUrl = "c_support_doc_HTML.xsl";
        ProcessingInstruction stylesheet = new ProcessingInstruction(
                CFMPubTraceXMLStatus.STYLESHEET, 
                CFMPubTraceXMLStatus.STYLEPROCESSINGINSTRUCTION + StyleUrl+"\"");
		// The processing instruction is added before the root element is set, so it is written
		// ahead of the root element.
		document.addContent(stylesheet);
		
		// attach root Element to document
		document.setRootElement(root);
		
		//  create the document type
		DocType type = new DocType("c_support_doc", "c_support_doc.dtd");
		// Declares root name c_support_doc with system id c_support_doc.dtd and no public id.
		document.setDocType(type);

		// output the XML in a string
		XMLOutputter serializer = new XMLOutputter();
		// On a serialization failure only the message goes to standard error, and xmlStatus stays
		// null.
		try {
			xmlStatus = serializer.outputString(document);
		} catch (Exception e) {
			System.err.println(e.getMessage());
		}
	}

	/**
	 * Builds one section. The heading element is always present and is empty when the heading is
	 * null or empty. The para holds the table only when there are content rows. A trailing para
	 * for the note is added only when the note is non-empty.
	 */
	private Element createSection(CFMPubTrace.ContentElement ce) {
		String heading = ce.getHeading();
		
		// create the parent element
		Element root = new Element("section");
		
		// create the first child --heading
		Element firstChild = new Element("heading");		
		if (heading != null && heading != "" && heading.length() > 0)
			firstChild.setText(heading);
		
		// create the second child --para
		Element secondChild = new Element("para");
		secondChild.setAttribute("hidden", "no");	
		
		// With no content rows the para is still added, but it stays empty.
		if(ce.getContents().size()>0){
		    secondChild.addContent(createTable(ce));
	    }
		
		// attach first and second child to the root Element
		root.addContent(firstChild);
		root.addContent(secondChild);
		
		// create the third child --note para
		String note = ce.getNote();
		if (note != null && note != "" && note.length() > 0) {
			Element thirdChild = new Element("para");
			thirdChild.setAttribute("hidden", "no");
			thirdChild.addContent(note);
			// attach third child to the root Element
			root.addContent(thirdChild);
		}
		
		// return Element 
		return root;
	}
	/**
	 * Builds one row for each of ce.rowSize() rows. getContentTitles() and getContents() must both
	 * hold at least that many entries, and each content entry must be a Vector of Strings, or get
	 * or the casts throw.
	 */
	private Element tableBody(CFMPubTrace.ContentElement ce){
        // create the parent element
		Element root = new Element("tbody");
		root.setAttribute("valign", "top");
		for (int rowNumb=0; rowNumb<ce.rowSize(); rowNumb++) {
 
        	//create the row  
        	Element firsChild = new Element("row");
            
	     	//row title
			String contentTitle = (String) ce.getContentTitles().get(rowNumb);
			// A null or empty title leaves the row without a col1 entry, and the content entries
			// still start at col2.
			if (contentTitle != null && contentTitle != "" && contentTitle.length() > 0)
				firsChild.addContent(createContentTitleRowsEntries(contentTitle));
			
			//row contents
			Vector contentRow = (Vector)ce.getContents().get(rowNumb);
			
			for (int contColNumb=0; contColNumb<contentRow.size(); contColNumb++) {
				    String content = (String)contentRow.get(contColNumb);
			        	// Content column index 0 goes to col2, index 1 to col3, and so on, leaving
			        	// col1 for the row title.
			        	firsChild.addContent(createContentRowsEntries(content, contColNumb));
	         }  
			// attach the row to the root Element
	    	root.addContent(firsChild);
	     }
		// return Element
		return root;
	}
	/**
	 * The heading at index 0 is named col1, so the first heading sits above the row title column.
	 */
	private Element tableHead(CFMPubTrace.ContentElement ce) {
		//create parent element
		Element root = new Element("row");
		// create children
		for (int colNum=0; colNum<ce.getTableHeadings().size(); colNum++) {
    		String tableHeading = (String)ce.getTableHeadings().get(colNum);
    		root.addContent(createTableHeadRowEntry(tableHeading, colNum+1));
		}
		
		// return Element 
		return root;
	}

	private Element createTableGroup(CFMPubTrace.ContentElement ce) {
		
		// create the parent element
		Element root = new Element("tgroup");
		// One more than colSize(), for the title column. A colSize() of 3 gives cols="4".
		root.setAttribute("cols", Integer.toString(ce.colSize()+1));
		
		// create the children colspecs according to the number of columns
		for(int colNumber=0;colNumber<ce.colSize();colNumber++){
		Element firstChild =new Element("colspec");
		firstChild.setAttribute("colnum", Integer.toString(colNumber+1));
        firstChild.setAttribute("colname", "col" + Integer.toString(colNumber+1));
        firstChild.setAttribute("colwidth","*");
        // attach firstChild to root element
        root.addContent(firstChild);
		}
		
		//adding thead Element if number of table headings not 0
		if(ce.getTableHeadings().size()!=0){
		// thead is written only when there are headings. tbody is always written, even with no
		// rows.
		Element secondChild = new Element ("thead");
		
		//create children for thead element
		secondChild.addContent(tableHead(ce));
		
		// attach second child
		root.addContent(secondChild);
		}
				
		// create the third child body
		  root.addContent(tableBody(ce));	
		// return Element 
		return root;
	}	
	
	/**
	 * The note or warning section has no heading element, only one para.
	 */
	private Element noteOrWarningMsg(String message) {
		// create the parent element
		Element root = new Element("section");
		
		// create the child element <para>
		Element firstChild = new Element("para");
		firstChild.setText(message);
		
		// attach the first child to the root element
		root.addContent(firstChild);

		// return Element
		return root;
	}

	private Element createTable(CFMPubTrace.ContentElement ce) {
		// create the parent element
		Element root = new Element("table");
		
		// create the child element <tgroup> and attach it to root
		root.addContent(createTableGroup(ce));
		// return element
		return root;
	}
	
	private Element createTableHeadRowEntry(String tableHeading, int colNum) {
		// create the parent element
		Element root = new Element("entry");
		// colNum is already 1-based here, because the caller passes the heading index plus one.
		root.setAttribute("colname", "col" + Integer.toString(colNum));
		
		// create the child para ELEMENT
		Element firstChild = new Element("para");
		firstChild.setAttribute("hidden", "no");
		
		firstChild.setText(tableHeading);

		// attach the child ELEMENT
		root.addContent(firstChild);
		
		// return Element
		return root;
		
	}
	
	private Element createContentTitleRowsEntries(String contentTitle) {
	    // The row title always goes in the first column, col1.
	    int contTtlColNum =1;
		// create the parent element
		Element root = new Element("entry");
        root.setAttribute("colname", "col" + Integer.toString(contTtlColNum));
		
		// create the child para ELEMENT
		Element FirstChild = new Element("para");
		FirstChild.setText(contentTitle);
		// attach the child ELEMENT
		root.addContent(FirstChild);
				
		// return Element
		return root;

	}
	private Element createContentRowsEntries(String content, int contColNumb) {
		// create the parent element
		Element root = new Element("entry");
		// Offset of 2: index 0 maps to col2 because col1 is reserved for the row title.
		root.setAttribute("colname", "col" + (contColNumb+2));
		// create the child para ELEMENT
		Element firsChild = new Element("para");
		// create text within the element
		firsChild.setText(content);
		// attach the child ELEMENT
		root.addContent(firsChild);
		// return Element
		return root;

	}
	
	/**
	 * Null when the object was built with the no-argument constructor or when serialization
	 * failed.
	 */
	public String getStatusXML() {return xmlStatus;}



}
