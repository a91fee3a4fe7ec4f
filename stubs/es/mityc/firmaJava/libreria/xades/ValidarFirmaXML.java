/*
 * Sustituto (stand-in) de la libreria XAdES, que Maven Central no sirve: codigo propio escrito a partir de las
 * llamadas de FirmaValidate. Valida con javax.xml.crypto.dsig del JDK.
 */
package es.mityc.firmaJava.libreria.xades;

import es.mityc.firmaJava.libreria.xades.errores.FirmaXMLError;
import es.mityc.javasign.xml.xades.policy.IValidacionPolicy;

import java.io.ByteArrayInputStream;
import java.security.cert.CertPath;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Validacion de las firmas (ds:Signature) de un documento XML
 */
public class ValidarFirmaXML {

    public List<ResultadoValidacion> validar(byte[] xml, ExtraValidators validadores) throws FirmaXMLError {
        Document doc;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
        } catch (Exception ex) {
            throw new FirmaXMLError("No se puede leer el documento XML: " + ex.getLocalizedMessage(), ex);
        }
        // los atributos Id son IDs, para resolver las referencias a las SignedProperties de XAdES
        NodeList elementos = doc.getElementsByTagName("*");
        for (int i = 0; i < elementos.getLength(); i++) {
            Element elemento = (Element) elementos.item(i);
            if (elemento.hasAttribute("Id")) {
                elemento.setIdAttribute("Id", true);
            }
        }
        NodeList firmas = doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
        if (firmas.getLength() == 0) {
            throw new FirmaXMLError("El documento no contiene firmas XML.");
        }
        List<ResultadoValidacion> resultados = new ArrayList<ResultadoValidacion>();
        for (int i = 0; i < firmas.getLength(); i++) {
            resultados.add(validarFirma((Element) firmas.item(i), validadores));
        }
        return resultados;
    }

    private ResultadoValidacion validarFirma(Element elemento, ExtraValidators validadores) throws FirmaXMLError {
        try {
            XMLSignature firma = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(new DOMStructure(elemento));
            // el certificado del firmante es el primero del X509Data
            List<X509Certificate> certificados = new ArrayList<X509Certificate>();
            if (firma.getKeyInfo() != null) {
                for (Object contenido : firma.getKeyInfo().getContent()) {
                    if (contenido instanceof X509Data) {
                        for (Object dato : ((X509Data) contenido).getContent()) {
                            if (dato instanceof X509Certificate) {
                                certificados.add((X509Certificate) dato);
                            }
                        }
                    }
                }
            }
            if (certificados.isEmpty()) {
                throw new FirmaXMLError("La firma no contiene el certificado del firmante en su KeyInfo.");
            }
            CertPath cadena = CertificateFactory.getInstance("X.509").generateCertPath(certificados);
            StringBuilder log = new StringBuilder();
            if (!firma.validate(new DOMValidateContext(certificados.get(0).getPublicKey(), elemento))) {
                log.append("La firma o sus referencias no corresponden al documento firmado.");
            }
            for (IValidacionPolicy politica : validadores.getPoliticas()) {
                String motivo = politica.validar(firma, cadena);
                if (motivo != null) {
                    log.append(log.length() > 0 ? " " : "").append(motivo);
                }
            }
            return new ResultadoValidacion(log.length() == 0, log.toString(), new DatosFirma(cadena));
        } catch (MarshalException | XMLSignatureException | CertificateException ex) {
            throw new FirmaXMLError("No se puede validar la firma XML: " + ex.getLocalizedMessage(), ex);
        }
    }

}
