/*
 * Declares an empty class with no fields or methods.
 */
package org.calvarex.firma.validaciones.util;

public class OCSPValidation {
}
