/*
 * Sustituto (stand-in) de la libreria XAdES, que Maven Central no sirve: codigo propio escrito a partir de las
 * llamadas de FirmaValidate.
 */
package es.mityc.firmaJava.libreria.xades;

import es.mityc.javasign.xml.xades.policy.IValidacionPolicy;

import java.util.List;

/**
 * Validadores que ValidarFirmaXML aplica ademas de la firma: las politicas
 */
public class ExtraValidators {

    private final List<IValidacionPolicy> politicas;

    public ExtraValidators(List<IValidacionPolicy> politicas, Object extra1, Object extra2) {
        this.politicas = politicas;
    }

    public List<IValidacionPolicy> getPoliticas() {
        return politicas;
    }

}
