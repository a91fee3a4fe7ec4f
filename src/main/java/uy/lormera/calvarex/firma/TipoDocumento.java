package uy.lormera.calvarex.firma;

/**
 * Tipos de documento
 */
public enum TipoDocumento {
    PDF, XML, HASH;
}
