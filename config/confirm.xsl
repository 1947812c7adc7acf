<?xml version="1.0" encoding="UTF-8"?>
<!-- The stylesheet of the example process config/confirm.xml. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output omit-xml-declaration="yes"/>
  <xsl:template match="/order"><confirmation order="{@id}"/></xsl:template>
</xsl:stylesheet>
