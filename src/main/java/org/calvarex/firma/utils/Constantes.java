package org.calvarex.firma.utils;

/**
 * Constantes
 *
 */
public class Constantes {

    /**
     * Tipo de firma para documentos PDF
     */
    public static final String TIPO_FIRMA_PDF = "PDF";
    
    /**
     * Tipo de firma para documentos XML
     */
    public static final String TIPO_FIRMA_XML = "XML";
    
    /**
     * Tipo de firma sobre el hash de un documento
     */
    public static final String TIPO_FIRMA_HASH = "HASH";

}
