/*
 * Tests XML signatures through FirmaValidate. firmar builds an enveloped XML-DSig signature over a
 * small invoice with the signer key, putting the given certificate in KeyInfo. validar submits the
 * serialised text as format XML with no options. The tests compare codes and, for a tampered
 * document, part of the message.
 */
package org.calvarex.firma.validaciones.util;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.calvarex.firma.validaciones.util.Certificados.codigos;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.calvarex.firma.datatypes.ResultadoValidacion;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * Validacion de firmas XML
 */
public class FirmaValidateXMLTest {

    private static final String XML = "<factura><importe>100</importe></factura>";

    static String firmar(X509Certificate cert) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(XML.getBytes("UTF-8")));
        XMLSignatureFactory fabrica = XMLSignatureFactory.getInstance("DOM");
        // The URI "" references the whole document. The enveloped transform drops the Signature
        // element before digesting, so adding the signature does not change the digest it signs.
        Reference ref = fabrica.newReference("", fabrica.newDigestMethod(DigestMethod.SHA256, null),
                singletonList(fabrica.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)), null, null);
        SignedInfo si = fabrica.newSignedInfo(fabrica.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
                fabrica.newSignatureMethod("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", null), singletonList(ref));
        KeyInfoFactory kif = fabrica.getKeyInfoFactory();
        // The signature is added under the root element. Only the certificate passed in goes into
        // X509Data, so the validator reads it as the signer certificate.
        fabrica.newXMLSignature(si, kif.newKeyInfo(singletonList(kif.newX509Data(singletonList(cert)))))
                .sign(new DOMSignContext(Certificados.CLAVES_FIRMANTE.getPrivate(), doc.getDocumentElement()));
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        // The serialised text is what the tests edit and parse again.
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(salida));
        return salida.toString("UTF-8");
    }

    private static List<ResultadoValidacion> validar(String xml) throws Exception {
        return FirmaValidate.validarFirma(xml.getBytes("UTF-8"), null, "XML", (X509Certificate) null, null);
    }

    @Test
    public void xmlFirmadoEsValido() throws Exception {
        assertEquals(asList(), validar(firmar(Certificados.vigente())));
    }

    @Test
    public void xmlModificadoOFirmadoConCertificadoExpirado() throws Exception {
        // Changing 100 to 900 inside the signed content breaks the reference digest. The result is
        // one INVALID_GENERAL whose message holds the text "no corresponden".
        List<ResultadoValidacion> modificado = validar(firmar(Certificados.vigente()).replace("<importe>100<", "<importe>900<"));
        assertEquals(singletonList("INVALID_GENERAL"), codigos(modificado));
        assertTrue(modificado.get(0).getMensaje().contains("no corresponden"));

        X509Certificate expirado = Certificados.emitir("CN=Expirado", Certificados.CLAVES_FIRMANTE, -30, -1, null);
        // The signature still matches the document, yet two codes are expected,
        // EXPIRED_CERTIFICATE then INVALID_GENERAL, in this order.
        assertEquals(asList("EXPIRED_CERTIFICATE", "INVALID_GENERAL"), codigos(validar(firmar(expirado))));
    }

    @Test
    public void xmlSinFirmaONoXml() throws Exception {
        // Well-formed XML with no signature and text that is not XML both give INVALID_GENERAL.
        assertEquals(singletonList("INVALID_GENERAL"), codigos(validar(XML)));
        assertEquals(singletonList("INVALID_GENERAL"), codigos(validar("no es xml")));
    }

}
