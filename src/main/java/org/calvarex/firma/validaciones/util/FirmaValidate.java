/*
 * Validates signatures on PDF, XML and raw-data (HASH) inputs and reports problems as a list of
 * ResultadoValidacion entries, where an empty list means no check failed. The validarFirma
 * overloads choose a branch from the type string and delegate to validarFirmaPDF, validarFirmaXML
 * or validarFirmaHASH, returning the first non-empty result. Each branch verifies the signature
 * and, for the signing certificates, runs ExpiredValidation and, when the configuration enables
 * them, CARootValidation against a truststore and CRLValidation. Settings come from a per-thread
 * ConfigurationUtil that only the first overload fills from its options map and clears when it
 * finishes.
 */
package org.calvarex.firma.validaciones.util;

import static org.calvarex.firma.utils.Constantes.TIPO_FIRMA_HASH;
import static org.calvarex.firma.utils.Constantes.TIPO_FIRMA_PDF;
import static org.calvarex.firma.utils.Constantes.TIPO_FIRMA_XML;

import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfPKCS7;
import com.itextpdf.text.pdf.PdfReader;

import es.mityc.firmaJava.libreria.xades.ExtraValidators;
import es.mityc.firmaJava.libreria.xades.ValidarFirmaXML;
import es.mityc.firmaJava.libreria.xades.errores.FirmaXMLError;
import es.mityc.javasign.xml.xades.policy.IValidacionPolicy;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.activation.DataHandler;

import org.calvarex.firma.config.ConfigurationUtil;
import org.calvarex.firma.datatypes.ResultadoValidacion;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Clase de validacion de firmas de documentos (PDF, XML y HASH)
 *
 */
public class FirmaValidate {

    /**
     * Holds the options for the call running on the current thread, so concurrent validations with
     * different option maps do not see each other's settings; when nothing was set, or after
     * remove(), get() builds a ConfigurationUtil from null options.
     */
    private static ThreadLocal<ConfigurationUtil> cfgUtil = ThreadLocal.withInitial(() -> new ConfigurationUtil(null));

    /**
     * Codes placed as the first argument of each ResultadoValidacion this class creates, telling
     * which check failed.
     */
    public static String INVALID_CERTIFICATE_ERROR_CODE = "INVALID_CERTIFICATE";
    public static String EXPIRED_CERTIFICATE_ERROR_CODE = "EXPIRED_CERTIFICATE";
    public static String REVOKED_CERTIFICATE_ERROR_CODE = "REVOKED_CERTIFICATE";
    public static String REVOKED_CERTIFICATE_CONF_ERROR_CODE = "REVOKED_CERTIFICATE_CONF";
    public static String CERTIFICATE_NOT_TRUSTED_ERROR_CODE = "CERTIFICATE_NOT_TRUSTED";
    public static String INVALID_DIGEST = "INVALID_DIGEST";
    public static String INVALID_SIGN_ERROR_CODE = "INVALID_SIGN";
    public static String INVALID_GENERAL = "INVALID_GENERAL";

    /**
     * Installs the given options for this thread before dispatching, so the validators below read
     * truststore, CRL and signature-algorithm settings from them. A non-empty result from the
     * chosen validator is returned as is; an empty one falls through to the empty toReturn. For
     * PDF and XML only docs is read; sign and cert matter only for HASH.
     */
    public static List<ResultadoValidacion> validarFirma(byte[] docs, byte[] sign, String tipoFirma, X509Certificate cert, HashMap<String, String> opciones) {
        cfgUtil.set(new ConfigurationUtil(opciones));
        List<ResultadoValidacion> toReturn = new ArrayList<ResultadoValidacion>();
        ResultadoValidacion resultadoValidacion = null;
        List resultadoValidacionPDF = null;
        List resultadoValidacionXML = null;
        List resultadoValidacionHASH = null;
        try {
            if (TIPO_FIRMA_PDF.equals(tipoFirma)) {
                resultadoValidacionPDF = validarFirmaPDF(docs);
                if (!resultadoValidacionPDF.isEmpty()) {
                    return resultadoValidacionPDF;
                }
            } else if (TIPO_FIRMA_XML.equals(tipoFirma)) {
                resultadoValidacionXML = validarFirmaXML(docs);
                if (!resultadoValidacionXML.isEmpty()) {
                    return resultadoValidacionXML;
                }
            } else if (TIPO_FIRMA_HASH.equals(tipoFirma)) {
                resultadoValidacionHASH = validarFirmaHASH(docs, sign, cert);
                if (!resultadoValidacionHASH.isEmpty()) {
                    return resultadoValidacionHASH;
                }
            } else {
                // An unknown or null tipoFirma yields a single INVALID_GENERAL entry instead of an
                // exception; calling equals on the constant keeps a null type from throwing.
                toReturn.add(new ResultadoValidacion(INVALID_GENERAL, "Tipo de firma no soportado: " + tipoFirma, null));
            }
        } catch (Exception ex) {
            resultadoValidacion = new ResultadoValidacion(INVALID_GENERAL, ex.getLocalizedMessage(), null);
            toReturn.add(resultadoValidacion);
            return toReturn;
        } finally {
            // Runs on every exit, including the early returns, so a pooled thread does not carry
            // these options into a later call; direct calls to the validators afterwards see
            // default options.
            cfgUtil.remove();
        }
        return toReturn;
    }

    /**
     * Parses the certificate bytes into an X509Certificate and delegates with null options. The
     * certificate is parsed before the type is looked at, so an unreadable certificate gives a
     * single INVALID_CERTIFICATE entry even for PDF or XML, and no signature check runs.
     */
    public static List<ResultadoValidacion> validarFirma(byte[] docs, byte[] sign, String tipoFirma, byte[] cert) {
        List<ResultadoValidacion> toReturn = new ArrayList<ResultadoValidacion>();
        CertificateFactory cf;
        ResultadoValidacion resultadoValidacion;
        try {
            cf = CertificateFactory.getInstance("X.509");
            X509Certificate x509Certificate = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(cert));
            return validarFirma(docs, sign, tipoFirma, x509Certificate, null);
        } catch (CertificateException ex) {
            Logger.getLogger(FirmaValidate.class.getName()).log(Level.SEVERE, null, ex);
            resultadoValidacion = new ResultadoValidacion(INVALID_CERTIFICATE_ERROR_CODE, ex.getLocalizedMessage(), null);
            toReturn.add(resultadoValidacion);
            return toReturn;
        }
    }

    /**
     * Validates several documents of one type, reading each DataHandler fully into memory and
     * stopping at the first document whose result is non-empty; if every document passes, the
     * empty list is returned. This overload sets no options, so the validators read whatever
     * ConfigurationUtil the current thread holds, by default one built from null. For HASH the
     * same hashSign and cert apply to every document.
     */
    public static List<ResultadoValidacion> validarFirma(List<DataHandler> docs, String tipoFirma, byte[] cert, byte[] hashSign) {
        List<ResultadoValidacion> toReturn = new ArrayList<ResultadoValidacion>();
        ResultadoValidacion resultadoValidacion = null;
        List resultadoValidacionPDF = null;
        List resultadoValidacionHASH = null;
        List resultadoValidacionXML = null;
        try {
            if (TIPO_FIRMA_PDF.equals(tipoFirma)) {
                for (Iterator iterator = docs.iterator(); iterator.hasNext();) {
                    DataHandler d = (DataHandler) iterator.next();
                    // try-with-resources closes each stream before its result is examined, also
                    // when reading fails.
                    try (InputStream is = d.getInputStream()) {
                        resultadoValidacionPDF = validarFirmaPDF(IOUtils.toByteArray(is));
                    }
                    // Example: with three PDFs where the second has an invalid digest, the third
                    // is never read and only the second's entries are returned.
                    if (!resultadoValidacionPDF.isEmpty()) {
                        return resultadoValidacionPDF;
                    }
                }

            } else if (TIPO_FIRMA_XML.equals(tipoFirma)) {
                for (Iterator iterator = docs.iterator(); iterator.hasNext();) {
                    DataHandler d = (DataHandler) iterator.next();
                    try (InputStream is = d.getInputStream()) {
                        resultadoValidacionXML = validarFirmaXML(IOUtils.toByteArray(is));
                    }
                    if (!resultadoValidacionXML.isEmpty()) {
                        return resultadoValidacionXML;
                    }
                }

            } else if (TIPO_FIRMA_HASH.equals(tipoFirma)) {
                for (Iterator iterator = docs.iterator(); iterator.hasNext();) {
                    DataHandler d = (DataHandler) iterator.next();
                    try (InputStream is = d.getInputStream()) {
                        resultadoValidacionHASH = validarFirmaHASH(IOUtils.toByteArray(is), hashSign, cert);
                    }
                    if (!resultadoValidacionHASH.isEmpty()) {
                        return resultadoValidacionHASH;
                    }
                }

            } else {
                toReturn.add(new ResultadoValidacion(INVALID_GENERAL, "Tipo de firma no soportado: " + tipoFirma, null));
            }
        } catch (IOException ex) {
            Logger.getLogger(FirmaValidate.class.getName()).log(Level.SEVERE, null, ex);
            resultadoValidacion = new ResultadoValidacion(INVALID_GENERAL, ex.getLocalizedMessage(), null);
            toReturn.add(resultadoValidacion);
            return toReturn;
        } catch (Exception ex) {
            resultadoValidacion = new ResultadoValidacion(INVALID_GENERAL, ex.getLocalizedMessage(), null);
            toReturn.add(resultadoValidacion);
            return toReturn;
        }
        return toReturn;
    }

    /**
     * Every signature field must verify; structural failures return at once, while certificate
     * findings accumulate across all fields.
     */
    public static List<ResultadoValidacion> validarFirmaPDF(byte[] data) {
        List<ResultadoValidacion> toReturn = new ArrayList<ResultadoValidacion>();
        try {
            /* Read the PDF from the given bytes. */
            PdfReader reader = new PdfReader(data);

            // Get AcroFields object which is used to manage PDF fields
            AcroFields af = reader.getAcroFields();

            // list of field names which have signatures
            List<String> names = af.getSignatureNames();
            // A PDF with no signature fields is reported as INVALID_SIGN rather than passing with
            // an empty list.
            if (names == null || names.isEmpty()) {
                ResultadoValidacion resultadoValidacion = new ResultadoValidacion(INVALID_SIGN_ERROR_CODE, "No se encuentra una firma en el documento.", null);
                toReturn.add(resultadoValidacion);
                return toReturn;
            }
            // check every signature in the document
            for (int k = 0; k < names.size(); ++k) {
                String name = names.get(k);

                // The sign date taken here is passed to ExpiredValidation, whereas the HASH and
                // XML paths pass null.
                PdfPKCS7 pk = af.verifySignature(name);
                Calendar cal = pk.getSignDate();
                Certificate[] pkc = pk.getCertificates();

                // Fails when the signed bytes no longer match the digest, or when the signature of
                // the newest revision does not cover the whole file, meaning bytes follow its
                // signed range. Example: with two signatures, the field at revision 2 must cover
                // the whole document, the one at revision 1 need not. This failure returns
                // immediately, discarding certificate findings gathered for earlier fields.
                if (!pk.verify() || (af.getRevision(name) == names.size() && !af.signatureCoversWholeDocument(name))) {
                    ResultadoValidacion resultadoValidacion = new ResultadoValidacion(INVALID_DIGEST, "El documento ha sido modificado luego de firmado.", null);
                    toReturn.add(resultadoValidacion);
                    return toReturn;
                }

                // Every certificate carried by the signature is checked, not only the signer's, so
                // chain certificates can add entries too.
                for (Certificate x509Certificate : pkc) {
                    try {
                        // An exception from the expiry check is only printed and adds no entry,
                        // unlike the truststore and CRL checks below, which turn exceptions into
                        // error codes.
                        ResultadoValidacion resultadoValidacion = ExpiredValidation.validate((X509Certificate) x509Certificate, cal);
                        if (resultadoValidacion != null) {
                            toReturn.add(resultadoValidacion);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    boolean validarConfianza = cfgUtil.get().getBooleanValue("CA_ROOT_VALIDATION_ENABLE");

                    if (validarConfianza) {
                        try{
	                        String pathTrustore = cfgUtil.get().getValue("KEYSTORE_TRUSTORE_PATH");
	                        String passTrustore = cfgUtil.get().getValue("KEYSTORE_TRUSTORE_PASS");
	                        // The truststore check is skipped silently when the path or password
	                        // is missing or empty, even when CA_ROOT_VALIDATION_ENABLE is true.
	                        if (pathTrustore != null && !pathTrustore.equalsIgnoreCase("") && passTrustore != null && !passTrustore.equalsIgnoreCase("")) {
	                            ResultadoValidacion resultadoValidacion = CARootValidation.validate((X509Certificate) x509Certificate, pathTrustore, passTrustore.toCharArray());
	                            if (resultadoValidacion != null) {
	                                toReturn.add(resultadoValidacion);
	                            }
	                        }
                        }catch (Exception e) {
                            e.printStackTrace();
                            toReturn.add(new ResultadoValidacion(CERTIFICATE_NOT_TRUSTED_ERROR_CODE, e.getLocalizedMessage(), null));
                        }

                    }
                    boolean validarCrl = cfgUtil.get().getBooleanValue("CRL_ENABLED");
                    if (validarCrl) {
                        String CRL_DEFAULT_URL = null;
                        // CRL_DEFAULT_URL is optional; when absent, CRLValidation is called with a
                        // null URL.
                        if (cfgUtil.get().contains("CRL_DEFAULT_URL")) {
                            CRL_DEFAULT_URL = cfgUtil.get().getValue("CRL_DEFAULT_URL");
                        }
                        try{
                        	ResultadoValidacion resultadoValidacion = CRLValidation.validateCertificate((X509Certificate) x509Certificate, CRL_DEFAULT_URL);
                        	if (resultadoValidacion != null) {
                        		toReturn.add(resultadoValidacion);
                        	}
                        } catch (Exception e) {
                            e.printStackTrace();
                            toReturn.add(new ResultadoValidacion(REVOKED_CERTIFICATE_CONF_ERROR_CODE, e.getLocalizedMessage(), null));
                        }
                    }

                }
            }
            // Reached after all fields are processed; holds only certificate findings, empty when
            // everything passed.
            return toReturn;
        } catch (Exception ex) {
            // Malformed PDFs and any other unexpected error become a single logged INVALID_GENERAL
            // entry.
            Logger.getLogger(FirmaValidate.class.getName()).log(Level.SEVERE, null, ex);
            ResultadoValidacion resultadoValidacion = new ResultadoValidacion(INVALID_GENERAL, ex.getLocalizedMessage(), null);
            toReturn.add(resultadoValidacion);
            return toReturn;
        }
    }

    /**
     * Verifies sign as a signature over the bytes of doc, with the algorithm named by SIGN_ALG and
     * the certificate's public key. Certificate checks run before the cryptographic verify, so one
     * call can report an expired or untrusted certificate and an invalid signature together.
     */
    public static List<ResultadoValidacion> validarFirmaHASH(byte[] doc, byte[] sign, X509Certificate x509Certificate) {
        List<ResultadoValidacion> toReturn = new ArrayList<ResultadoValidacion>();
        try {
            // An algorithm name no provider knows ends in the NoSuchAlgorithmException branch with
            // an INVALID_GENERAL entry.
            String signAlg = cfgUtil.get().getValue("SIGN_ALG");
            Signature sigver = Signature.getInstance(signAlg);
            sigver.initVerify(x509Certificate.getPublicKey());
            // The data is fed once here and consumed by verify at the end, so nothing in between
            // may reuse or reset sigver.
            sigver.update(doc);
            try {
                // A null date is passed because no signing time is available for raw data.
                ResultadoValidacion resultadoValidacion = ExpiredValidation.validate(x509Certificate, null);
                if (resultadoValidacion != null) {
                    toReturn.add(resultadoValidacion);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            boolean validarConfianza = cfgUtil.get().getBooleanValue("CA_ROOT_VALIDATION_ENABLE");
            if (validarConfianza) {
                try{
                    String pathTrustore = cfgUtil.get().getValue("KEYSTORE_TRUSTORE_PATH");
                    String passTrustore = cfgUtil.get().getValue("KEYSTORE_TRUSTORE_PASS");
                    if (pathTrustore != null && !pathTrustore.equalsIgnoreCase("") && passTrustore != null && !passTrustore.equalsIgnoreCase("")) {
                        ResultadoValidacion resultadoValidacion = CARootValidation.validate(x509Certificate, pathTrustore, passTrustore.toCharArray());
                        if (resultadoValidacion != null) {
                            toReturn.add(resultadoValidacion);                             
                        }
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                    toReturn.add(new ResultadoValidacion(CERTIFICATE_NOT_TRUSTED_ERROR_CODE, e.getLocalizedMessage(), null));
                }
            }
            boolean validarCrl = cfgUtil.get().getBooleanValue("CRL_ENABLED");
            if (validarCrl) {
                String CRL_DEFAULT_URL = null;
                if (cfgUtil.get().contains("CRL_DEFAULT_URL")) {
                    CRL_DEFAULT_URL = cfgUtil.get().getValue("CRL_DEFAULT_URL");
                }
                try{
                    ResultadoValidacion resultadoValidacion = CRLValidation.validateCertificate(x509Certificate, CRL_DEFAULT_URL);
                    if (resultadoValidacion != null) {
                        toReturn.add(resultadoValidacion);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    toReturn.add(new ResultadoValidacion(REVOKED_CERTIFICATE_CONF_ERROR_CODE, e.getLocalizedMessage(), null));
                }
            }
            // A false result adds INVALID_SIGN; a malformed signature value instead throws
            // SignatureException, handled below with the same code.
            boolean verify = sigver.verify(sign);
            if (!verify) {
                ResultadoValidacion resultadoValidacion = new ResultadoValidacion(INVALID_SIGN_ERROR_CODE, "Firma no valida", null);
                toReturn.add(resultadoValidacion);
            }
            return toReturn;
        } catch (NoSuchAlgorithmException ex) {
            Logger.getLogger(FirmaValidate.class.getName()).log(Level.SEVERE, null, ex);
            ResultadoValidacion resultadoValidacion = new ResultadoValidacion(INVALID_GENERAL, ex.getLocalizedMessage(), null);
            toReturn.add(resultadoValidacion);
            return toReturn;
        } catch (SignatureException ex) {
            Logger.getLogger(FirmaValidate.class.getName()).log(Level.SEVERE, null, ex);
            ResultadoValidacion resultadoValidacion = new ResultadoValidacion(INVALID_SIGN_ERROR_CODE, ex.getLocalizedMessage(), null);
            toReturn.add(resultadoValidacion);
            return toReturn;
        } catch (InvalidKeyException ex) {
            Logger.getLogger(FirmaValidate.class.getName()).log(Level.SEVERE, null, ex);
            ResultadoValidacion resultadoValidacion = new ResultadoValidacion(INVALID_GENERAL, ex.getLocalizedMessage(), null);
            toReturn.add(resultadoValidacion);
            return toReturn;
        }
    }

    /**
     * Parses the certificate bytes first; parse failures give INVALID_CERTIFICATE and skip
     * verification entirely.
     */
    public static List<ResultadoValidacion> validarFirmaHASH(byte[] doc, byte[] sign, byte[] cert) {
        List<ResultadoValidacion> toReturn = new ArrayList<ResultadoValidacion>();
        CertificateFactory cf;
        ResultadoValidacion resultadoValidacion;
        try {
            cf = CertificateFactory.getInstance("X.509");
            X509Certificate x509Certificate = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(cert));
            return validarFirmaHASH(doc, sign, x509Certificate);
        } catch (CertificateException ex) {
            Logger.getLogger(FirmaValidate.class.getName()).log(Level.SEVERE, null, ex);
            resultadoValidacion = new ResultadoValidacion(INVALID_CERTIFICATE_ERROR_CODE, ex.getLocalizedMessage(), null);
            toReturn.add(resultadoValidacion);
            return toReturn;
        }
    }

    /**
     * Validates every signature found in the XML through the XAdES library, with CertPolicy as the
     * one extra policy, then runs the certificate checks on each signer's certificate. A signature
     * the library marks invalid does not stop the loop; its log is added as INVALID_GENERAL after
     * that signature's certificate findings.
     */
    public static List<ResultadoValidacion> validarFirmaXML(byte[] data) {
        ArrayList<IValidacionPolicy> arrayPolicies = new ArrayList<IValidacionPolicy>(1);
        IValidacionPolicy policy = new CertPolicy();
        arrayPolicies.add(policy);

        // definicion de los validadores extra
        ExtraValidators validator = new ExtraValidators(arrayPolicies, null, null);

        List<es.mityc.firmaJava.libreria.xades.ResultadoValidacion> results = null;
        List<ResultadoValidacion> toReturn = new ArrayList<ResultadoValidacion>();
        try {
            ValidarFirmaXML vXml = new ValidarFirmaXML();
            results = vXml.validar(data, validator);
        } catch (FirmaXMLError e) {
            e.printStackTrace();
            ResultadoValidacion resultadoValidacion = new ResultadoValidacion(INVALID_GENERAL, e.getLocalizedMessage(), null);
            toReturn.add(resultadoValidacion);
            return toReturn;
        }
        es.mityc.firmaJava.libreria.xades.ResultadoValidacion result = null;
        Iterator<es.mityc.firmaJava.libreria.xades.ResultadoValidacion> it = results.iterator();
        while (it.hasNext()) {
            result = it.next();
            boolean isValid = result.isValidate();            
                 
            CertPath cp = result.getDatosFirma().getCadenaFirma();
            // Index 0 of the signing chain is taken as the signer's certificate, and only it is
            // checked, unlike the PDF path, which checks every certificate returned.
            X509Certificate x509Certificate = (X509Certificate) cp.getCertificates().get(0);
            try{
                ResultadoValidacion resultadoValidacion = ExpiredValidation.validate(x509Certificate, null);
                if (resultadoValidacion!=null){
                    toReturn.add(resultadoValidacion);                     
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            boolean validarConfianza = cfgUtil.get().getBooleanValue("CA_ROOT_VALIDATION_ENABLE");
            if (validarConfianza) {
                try{
                    String pathTrustore = cfgUtil.get().getValue("KEYSTORE_TRUSTORE_PATH");
                    String passTrustore = cfgUtil.get().getValue("KEYSTORE_TRUSTORE_PASS");
                    if (pathTrustore != null && !pathTrustore.equalsIgnoreCase("") && passTrustore != null && !passTrustore.equalsIgnoreCase("")) {
                        ResultadoValidacion resultadoValidacion = CARootValidation.validate(x509Certificate, pathTrustore, passTrustore.toCharArray());
                        if (resultadoValidacion != null) {
                            toReturn.add(resultadoValidacion);                             
                        }
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                    toReturn.add(new ResultadoValidacion(CERTIFICATE_NOT_TRUSTED_ERROR_CODE, e.getLocalizedMessage(), null));
                }

            }
            boolean validarCrl = cfgUtil.get().getBooleanValue("CRL_ENABLED");
            if (validarCrl) {
                String CRL_DEFAULT_URL = null;
                if (cfgUtil.get().contains("CRL_DEFAULT_URL")) {
                    CRL_DEFAULT_URL = cfgUtil.get().getValue("CRL_DEFAULT_URL");
                }
                try{
                    ResultadoValidacion resultadoValidacion = CRLValidation.validateCertificate(x509Certificate, CRL_DEFAULT_URL);
                    if (resultadoValidacion != null) {
                        toReturn.add(resultadoValidacion);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    toReturn.add(new ResultadoValidacion(REVOKED_CERTIFICATE_CONF_ERROR_CODE, e.getLocalizedMessage(), null));
                }
            }
            // The validity flag was read before the certificate checks but is reported last, so
            // entries appear in the order expiry, trust, CRL, signature.
            if (!isValid) {
                ResultadoValidacion resultadoValidacion = new ResultadoValidacion(INVALID_GENERAL, result.getLog(), null);
                toReturn.add(resultadoValidacion);
            }
        }

        return toReturn;
    }

    /**
     * Command-line check of one PDF: takes the path from the first argument, else a built-in path,
     * and prints the resulting list; read errors are only logged.
     */
    public static void main(String[] args) {
        String file = args.length > 0 ? args[0] : "C:\\Users\\usuario\\Documents\\hello_signed - copia.pdf";
        File fileF = new File(file);
        try {
            List map = validarFirmaPDF(FileUtils.readFileToByteArray(fileF));
            System.out.println("MAP " + map);
        } catch (IOException ex) {
            Logger.getLogger(FirmaValidate.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

}
