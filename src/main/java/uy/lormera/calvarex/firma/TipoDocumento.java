package uy.lormera.calvarex.firma;

/**
 * Tipos de documento
 */
public enum TipoDocumento {
    /**
     * Reordering these constants changes their ordinal values and values() order.
     */
    PDF, XML, HASH;
}
