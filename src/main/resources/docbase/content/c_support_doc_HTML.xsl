<?xml version="1.0" encoding="UTF-8"?>
<!-- Shows a c_support_doc XML document as HTML: headings, paragraphs and tables. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:template match="/c_support_doc">
		<html><body><xsl:apply-templates/></body></html>
	</xsl:template>
	<xsl:template match="title"><h1><xsl:value-of select="."/></h1></xsl:template>
	<xsl:template match="heading"><h2><xsl:value-of select="."/></h2></xsl:template>
	<xsl:template match="para"><p><xsl:apply-templates/></p></xsl:template>
	<xsl:template match="table"><table><xsl:copy-of select="node()"/></table></xsl:template>
	<xsl:template match="properties"/>
</xsl:stylesheet>
