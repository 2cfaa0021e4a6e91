<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns="http://www.w3.org/1999/xhtml">
	<xsl:output method="xml" encoding="UTF-8" indent="no"/>
	<xsl:template match="/">
		<html><body><xsl:for-each select="channel/item"><h3><xsl:value-of select="title"/></h3><p><xsl:value-of select="content"/></p></xsl:for-each></body></html>
	</xsl:template>
</xsl:stylesheet>
