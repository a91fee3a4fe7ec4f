/*
 * Tests FirmaValidate on PDF and HASH signatures, using the keys and certificates from
 * Certificados. Each test builds its input in memory: a one-paragraph PDF, a copy signed by the
 * signer with a chain of signer then CA, or a raw SHA256withRSA signature. It then asserts the
 * list of codes returned, where an empty list means valid. The list overload reads documents
 * through DataHandlers backed by files in a temporary folder that lives for one test.
 */
package org.calvarex.firma.validaciones.util;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.calvarex.firma.validaciones.util.Certificados.codigos;
import static org.junit.Assert.assertEquals;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSignatureAppearance;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Validacion de firmas PDF y HASH
 */
public class FirmaValidateTest {

    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    static byte[] pdf() throws Exception {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        Document documento = new Document();
        PdfWriter.getInstance(documento, pdf);
        documento.open();
        documento.add(new Paragraph("Documento de prueba"));
        documento.close();
        return pdf.toByteArray();
    }

    static byte[] pdfFirmado() throws Exception {
        ByteArrayOutputStream firmado = new ByteArrayOutputStream();
        // With '\0' as the version, the signed copy keeps the input's PDF version, and the stamper
        // writes it to firmado.
        PdfStamper stp = PdfStamper.createSignature(new PdfReader(pdf()), firmado, '\0');
        Certificate[] cadena = {Certificados.vigente(), Certificados.CA};
        // The chain puts the signer first and the CA second, and no CRLs are embedded (null).
        stp.getSignatureAppearance().setCrypto(Certificados.CLAVES_FIRMANTE.getPrivate(), cadena, null, PdfSignatureAppearance.WINCER_SIGNED);
        stp.close();
        return firmado.toByteArray();
    }

    static byte[] firmar(byte[] datos) throws Exception {
        Signature firma = Signature.getInstance("SHA256withRSA");
        // Signs with the signer key, so the result verifies with every certificate from
        // Certificados that carries that key, expired or future ones too. This keeps the
        // certificate checks apart from the signature check.
        firma.initSign(Certificados.CLAVES_FIRMANTE.getPrivate());
        firma.update(datos);
        return firma.sign();
    }

    private DataHandler archivo(byte[] datos) throws Exception {
        // Each call makes a distinct file, which is deleted with the folder after the test.
        File archivo = carpeta.newFile();
        FileUtils.writeByteArrayToFile(archivo, datos);
        return new DataHandler(new FileDataSource(archivo));
    }

    @Test
    public void pdfFirmadoEsValidoYDeUnaListaSeReportaElDocumentoConFalla() throws Exception {
        byte[] firmado = pdfFirmado();
        // The cast makes the null certificate go to the intended overload.
        assertEquals(asList(), FirmaValidate.validarFirma(firmado, null, "PDF", (X509Certificate) null, null));

        List<DataHandler> docs = asList(archivo(firmado), archivo(pdf()));
        // Of the two documents only the unsigned one fails, so a single INVALID_SIGN comes back
        // for the list.
        assertEquals(singletonList("INVALID_SIGN"), codigos(FirmaValidate.validarFirma(docs, "PDF", null, null)));
        // An unsupported format name such as ODT gives one INVALID_GENERAL, for a list and for a
        // single document alike.
        assertEquals(singletonList("INVALID_GENERAL"), codigos(FirmaValidate.validarFirma(docs, "ODT", null, null)));
        assertEquals(singletonList("INVALID_GENERAL"), codigos(FirmaValidate.validarFirma(firmado, null, "ODT", (X509Certificate) null, null)));
    }

    @Test
    public void pdfSinFirmaModificadoONoPdf() throws Exception {
        // A well-formed PDF with no signature gives INVALID_SIGN, not INVALID_GENERAL.
        assertEquals(singletonList("INVALID_SIGN"), codigos(FirmaValidate.validarFirma(pdf(), null, "PDF", (X509Certificate) null, null)));

        byte[] modificado = pdfFirmado();
        // XOR with 1 flips the lowest bit, so the file still parses and the mismatch is found by
        // the digest check.
        modificado[10] ^= 1; // en el comentario binario de la cabecera, dentro del rango firmado
        assertEquals(singletonList("INVALID_DIGEST"), codigos(FirmaValidate.validarFirma(modificado, null, "PDF", (X509Certificate) null, null)));
        ByteArrayOutputStream actualizado = new ByteArrayOutputStream();
        // In append mode the signed bytes stay intact but no longer cover the whole file.
        // Validation must still report INVALID_DIGEST.
        new PdfStamper(new PdfReader(pdfFirmado()), actualizado, '\0', true).close(); // actualizacion incremental sin firmar
        assertEquals(singletonList("INVALID_DIGEST"), codigos(FirmaValidate.validarFirmaPDF(actualizado.toByteArray())));

        // Bytes that are not a PDF give INVALID_GENERAL.
        assertEquals(singletonList("INVALID_GENERAL"), codigos(FirmaValidate.validarFirma("no es un pdf".getBytes("UTF-8"), null, "PDF", (X509Certificate) null, null)));
    }

    @Test
    public void hashFirmadoEsValidoSoloSobreSusDatos() throws Exception {
        byte[] datos = "datos firmados".getBytes("UTF-8");
        byte[] firma = firmar(datos);
        X509Certificate cert = Certificados.vigente();
        // With HASH, firma is checked against datos with the certificate's public key.
        assertEquals(asList(), FirmaValidate.validarFirma(datos, firma, "HASH", cert, null));
        // The same signature over other data gives INVALID_SIGN.
        assertEquals(singletonList("INVALID_SIGN"), codigos(FirmaValidate.validarFirma("otros datos".getBytes("UTF-8"), firma, "HASH", cert, null)));
    }

    @Test
    public void hashConCertificadoExpiradoNoVigenteOInvalido() throws Exception {
        byte[] datos = "datos firmados".getBytes("UTF-8");
        byte[] firma = firmar(datos);
        // Validity ended yesterday while the signature still matches, so EXPIRED_CERTIFICATE is
        // the only code.
        X509Certificate expirado = Certificados.emitir("CN=Expirado", Certificados.CLAVES_FIRMANTE, -30, -1, null);
        assertEquals(singletonList("EXPIRED_CERTIFICATE"), codigos(FirmaValidate.validarFirma(datos, firma, "HASH", expirado, null)));
        // Valid only from tomorrow, which gives INVALID_CERTIFICATE rather than an expiry code.
        X509Certificate futuro = Certificados.emitir("CN=Futuro", Certificados.CLAVES_FIRMANTE, 1, 30, null);
        assertEquals(singletonList("INVALID_CERTIFICATE"), codigos(FirmaValidate.validarFirma(datos, firma, "HASH", futuro, null)));
        // The four-argument overload takes the certificate as bytes. Bytes that are not a
        // certificate give INVALID_CERTIFICATE.
        assertEquals(singletonList("INVALID_CERTIFICATE"), codigos(FirmaValidate.validarFirma(datos, firma, "HASH", "no es un certificado".getBytes("UTF-8"))));
    }

}
