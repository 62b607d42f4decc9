/*
 * Checks the digital signatures inside a PDF with iText and reports the outcome as a string code,
 * where "SIGN_VALID" means every check passed. The public entry points open the file and list its
 * signature names, then call CheckSigns for each one in turn. CheckSigns tests integrity, signing
 * time, the downloaded root and CA certificates, CRL revocation, chain validity, expiry and DN
 * matching, and stops at the first failure. Each signer that passes the integrity check has its
 * tax code and hex serial appended, index-aligned, to the shared CertTaxCode and CertKeySeri
 * lists, which the entry points then compare against the form or caller-supplied values.
 * CertTaxCode starts null and only getSgined and getSginedMutil replace it, so calling CheckSigns
 * directly first ends in ERROR_SYSTEM.
 */
package com.ts24.verify;

import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfPKCS7;
import com.itextpdf.text.pdf.PdfReader;
import com.ts24.util.Constants;
import com.ts24.utility.DigitalSignUtil;
import com.ts24.utility.DomainCA;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DigitalVerify {
  
  /**
   * One tax code per signature that passed the integrity check, in signature order; entry i
   * belongs to the same signer as CertKeySeri entry i.
   */
  public ArrayList CertTaxCode = null;
  /**
   * Signer certificate serials in lowercase hex with no leading zeros (BigInteger.toString(16));
   * comparisons uppercase them.
   */
  public ArrayList CertKeySeri = new ArrayList();
  /**
   * Only getSgined appends to this and nothing clears it, so codes pile up across calls on one
   * instance.
   */
  public ArrayList Error = new ArrayList();
  public Constants _Constants = new Constants();
  
  /**
   * Any exception while reading the form field is swallowed and gives null, which callers treat as
   * "no tax code on the form".
   */
  private String getTaxCode(AcroFields af,String param)
  {
    try {
      return af.getField(param);
    } catch (Exception e) {  }
    return null;
  }
  
  /**
   * Returns true only if one index has both the tax code and the serial matching; spaces are
   * stripped and case ignored on serials, e.g. token "A1 b" matches stored "a1b". A token "0a1b"
   * does not match "a1b", because the stored hex drops leading zeros. Null arguments or any other
   * exception give false.
   */
  private boolean checkMST_TOKEN(String sMST, String sToKen)
  {
    try {
      String certTaxCode = "";
      String certKeySeri = "";
      
      sMST = sMST.trim();
      sToKen = sToKen.replaceAll(" ","").toUpperCase();
      
      for (int i=0;i<CertTaxCode.size();i++)
      {
        certTaxCode = String.valueOf(CertTaxCode.get(i));
        certKeySeri = CertKeySeri.get(i).toString().replaceAll(" ","").toUpperCase();
        
        if (certTaxCode.equals(sMST) && certKeySeri.equals(sToKen))
           return true;
      }
    } catch (Exception e)
    {
      
    }
    return false;
  }
  
  /**
   * tIN is the name of the form field that holds the expected tax code, and dateNow must use the
   * same yyyyMMddHHmmss digits CheckSigns builds. The first failing signature's code is recorded
   * in Error and returned.
   */
  public String getSgined(String urlSource, String tIN, String dateNow) throws CertificateEncodingException, MalformedURLException, IOException {
    
    AcroFields af = null;
    CertTaxCode = new ArrayList();
    CertKeySeri = new ArrayList();
    String sTaxCode = "";
    String Err  = "";
    
    PdfReader reader = new PdfReader(urlSource);
    af = reader.getAcroFields();
    
    sTaxCode = getTaxCode(af,tIN);
    
    ArrayList names = af.getSignatureNames();

    if (names.size() == 0) {
      System.out.println("----- [DigitalSign-Check] ERROR: signature not found!");
      return "SIGN_NOT_FOUND";
    }
    
    for (int k = 0; k < names.size(); ++k) {
      Err = CheckSigns(af,k,names,dateNow);
      if (!Err.equals("SIGN_VALID")) { 
         Error.add(Err);
         return Err;
      }
    }//for
    boolean itaxcode = false;
    for (int j=0;j<CertTaxCode.size();j++)
    {
      // Passes when the trimmed form value equals any signer's tax code, not a particular one.
      if (sTaxCode != null && sTaxCode.trim().equals(CertTaxCode.get(j))) {
        itaxcode = true;
        break;
      }
    }
    
    // A missing or blank form field skips the tax-code requirement, so validity then rests on the
    // signatures alone.
    if ( (sTaxCode!=null) && (!sTaxCode.trim().equals("")) && (itaxcode==false)) {
       System.out.println("----- [DigitalSign-Check] ERROR: MST on pdf form & MST in signature no match!");
       Error.add("MST_SIGN_NOT_MATCH");
       return "MST_SIGN_NOT_MATCH";
    }
    return "SIGN_VALID";
  }
  
  /**
   * Only tests that at least one signature exists; no signature is verified.
   */
  public String getSginedHave(String urlSource) throws CertificateEncodingException, MalformedURLException, IOException {    
    AcroFields af = null;
        
    PdfReader reader = new PdfReader(urlSource);
    af = reader.getAcroFields();
    
    ArrayList names = af.getSignatureNames();

    if (names.size() == 0) {
      System.out.println("----- [DigitalSign-Check] ERROR: signature not found!");
      return "SIGN_NOT_FOUND";
    }
    return "SIGN_VALID";
  }
  
  
  /**
   * tIN and seriToken are paired lists of expected tax codes and token serials. Having more
   * expected tax codes than signatures fails at once with SIGN_NUMBER_FOUND.
   */
  public String getSginedMutil(String urlSource, ArrayList tIN, ArrayList seriToken, String dateNow) throws CertificateEncodingException, MalformedURLException, IOException {
    
    AcroFields af = null;
    CertTaxCode = new ArrayList();
    CertKeySeri = new ArrayList();
    String Err  = "";
    
    PdfReader reader = new PdfReader(urlSource);
    af = reader.getAcroFields();
    
    ArrayList names = af.getSignatureNames();

    if (names.size() == 0) {
      System.out.println("----- [DigitalSign-Check] ERROR: signature not found!");
      return "SIGN_NOT_FOUND";
    }
    
    if (tIN.size() > names.size()) {
      System.out.println("----- [DigitalSign-Check] ERROR: number signature invalue!");
      return "SIGN_NUMBER_FOUND"; 
    }
    
    for (int k = 0; k < names.size(); ++k) {
      Err = CheckSigns(af,k,names,dateNow);
      if (!Err.equals("SIGN_VALID")) 
         return Err;
    }//for
    
    int itaxcode = 0;
    // Each pair j may match any signer, not signer j; the loop stops at the shorter list. If
    // seriToken is shorter than tIN, the count can never reach tIN.size().
    for (int j=0;j<tIN.size() && j<seriToken.size();j++)
    {     
      if (checkMST_TOKEN(tIN.get(j).toString(),seriToken.get(j).toString()) == true) {
        itaxcode++;
      }
    }
    
    // Example: with tIN=[A,B] and tokens=[t1,t2], signers (A,t1) and (B,t2) give a count of 2,
    // which is valid; a wrong token for B gives 1≠2, a mismatch. An empty list on either side
    // skips the check.
    if ((tIN.size()>0) && (seriToken.size()>0) && (itaxcode!=tIN.size())) {
       System.out.println("----- [DigitalSign-Check] ERROR: MST on pdf form & MST in signature no match!");
       return "MST_SIGN_NOT_MATCH";
    }
    return "SIGN_VALID";
  }
  
  /**
   * Verifies signature k of names. Checks run in a fixed order, and each failure logs and returns
   * its own code, so a later check runs only when every earlier one passed.
   */
  @SuppressWarnings("deprecation")
  public String CheckSigns(AcroFields af,int k,ArrayList names,String dDateNow)
  {
   try {
    String URL_CER_ROOTCA = "";
    String URL_CER_CA = "";
    String URL_CRL_CA = "";
    String CA_DOMAIN_NAME = "";
    String ca_revoked_ext = "-revoked.crl";
    String CA_DOMAIN_NAME_REVOKED = "";
    String CK_ = "";
    
    String[] LIST_INFO_CA_RETURN = null;
    
    String name = (String) names.get(k);
    PdfPKCS7 pk = af.verifySignature(name);
    CMSCertify certifyPath = new CMSCertify();
    X509Certificate storecert = pk.getSigningCertificate();
    
    Calendar cal = pk.getSignDate();
    Certificate[] pkc = pk.getCertificates();
    // A fresh copy of the default cacerts store is loaded on each call; the downloaded root and CA
    // are added to it under fixed aliases so that verifyCertificates can chain to them.
    KeyStore kall = PdfPKCS7.loadCacertsKeyStore();
    
    CK_ = storecert.getSubjectX500Principal().toString();
    if (!pk.verify()) {
      System.out.println("----- [DigitalSign-Check] ERROR: " + CK_ + " document changed after signing");
      return "SIGN_INVALID";
    }
   
    // Recorded only after pk.verify() succeeds, so a tampered signature adds nothing to the lists.
    CertTaxCode.add(DigitalSignUtil.getTaxCode(storecert));
    CertKeySeri.add(storecert.getSerialNumber().toString(16));
    
    String path = ".";
    try {
      // The CRL cache file is placed in the /resource directory; if it cannot be resolved, "." is
      // kept.
      path = new File(CMSCertify.class.getResource("/resource").toURI()).getPath();
    } catch (Exception e1) {
      e1.printStackTrace();
    }
    
    /* Check Datetime & DateNow on server*/
    try {            
      // Builds yyyyMMddHHmmss from the signing time; the month is shifted because Calendar months
      // start at 0, so month index 2 becomes "03" and minute 7 becomes "07".
      String dDate = String.valueOf(cal.get(Calendar.YEAR)) +
                                    getHaiSoInt(cal.get(Calendar.MONTH)+1) +   
                                    getHaiSoInt(cal.get(Calendar.DAY_OF_MONTH)) +    
                                    getHaiSoInt(cal.get(Calendar.HOUR_OF_DAY)) + 
                                    getHaiSoInt(cal.get(Calendar.MINUTE)) +
                                    getHaiSoInt(cal.get(Calendar.SECOND));
      
      long lDate = Long.valueOf(dDate);
      // A null or non-numeric dDateNow throws here and is reported as ERROR_SYSTEM.
      long lDateNow = Long.valueOf(dDateNow);
      /* check date time of TRUST-SIGN & DATETIME SERVER */
      if (lDate > lDateNow) {
        System.out.println("----- [DigitalSign-Check] ERROR: " + CK_ + " Date signs > Date now");
        return "TIME_SIGN_INVALID";
      }
    } catch (Exception exc)
    {
      System.out.println("----- [DigitalSign-Check] ERROR: " + CK_ + " error datetime");
      return "ERROR_SYSTEM";
    }
    /* Download CER ROOT_CA from repository to local */
    URL_CER_ROOTCA = Constants.ROOT_CA_CER;
    if (URL_CER_ROOTCA == null || URL_CER_ROOTCA.equals("")) {
      System.out.println("----- [DigitalSign-Check] ERROR: " + CK_ + " cannot download CER from ROOT-CA");
      return "CONNECT_CER_ROOTCA";
    };
    String ROOTCA_DOMAIN_NAME = Constants.ROOT_CA_DOMAIN;
    // A null result means the root certificate could not be fetched; CONNECT_CER_ROOTCA is also
    // used for the empty-URL case and for keystore errors.
    X509Certificate cerRoot = certifyPath.downloadCER(URL_CER_ROOTCA,ROOTCA_DOMAIN_NAME);
    if (cerRoot == null) {
      System.out.println("----- [DigitalSign-Check] ERROR: " + CK_ + " cannot download CER from ROOT-CA");
      return "CONNECT_CER_ROOTCA";
    }
    try {
       kall.setCertificateEntry("Root", cerRoot);
    } catch (Exception exc)
    {
      System.out.println("----- [DigitalSign-Check] ERROR: " + CK_ + " cannot download CER from ROOT-CA");
      return "CONNECT_CER_ROOTCA";
    }
    /* Download CER CA, CRL from CA-side */
    URL_CER_CA = certifyPath.urlCA(storecert.getEncoded(),1);
    LIST_INFO_CA_RETURN = DomainCA.checkDomainCA(URL_CER_CA);
    if (LIST_INFO_CA_RETURN != null) {
      CA_DOMAIN_NAME = LIST_INFO_CA_RETURN[0];
      URL_CER_CA = LIST_INFO_CA_RETURN[1]; // Return url download CER
      URL_CRL_CA = LIST_INFO_CA_RETURN[2]; // Return url download CRL
      CA_DOMAIN_NAME_REVOKED = CA_DOMAIN_NAME + ca_revoked_ext;
    }
    /* Download CER of CA */
    if (URL_CER_CA == null || URL_CER_CA.equals("")) {
      System.out.println("----- [DigitalSign-Check] ERROR: " + CK_ + " cannot download CER from CA");
      return "CONNECT_CER_CA";
    }
    X509Certificate cerCA = certifyPath.downloadCER(URL_CER_CA,CA_DOMAIN_NAME);
    if (cerCA == null) {
      System.out.println("----- [DigitalSign-Check] ERROR: " + CK_ + " cannot download CER from CA");
      return "CONNECT_CER_CA";
    }
    try {
      kall.setCertificateEntry("CA", cerCA);
    } catch (Exception exc)
    {
      System.out.println("----- [DigitalSign-Check] ERROR: " + CK_ + " cannot download CER from CA");
      return "CONNECT_CER_CA";
    }
    
      
    /* Download CRL of CA */
    if (URL_CRL_CA == null || URL_CRL_CA.equals("")) {
      System.out.println("----- [DigitalSign-Check] ERROR: " + CK_ + " cannot download CRL from CA");
      return "CONNECT_CRL_CA";
    }
    if (CA_DOMAIN_NAME_REVOKED == null || CA_DOMAIN_NAME_REVOKED.equals("")) {
      System.out.println("----- [DigitalSign-Check] ERROR: " + CK_ + " cannot download CRL revoked");
      return "CONNECT_CRL_CA";
    }
    // Gives a cache path of the form <resource dir>/<CA domain>-revoked.crl.
    path = path + "/" + CA_DOMAIN_NAME_REVOKED;
    int ierr = CMSCertify.verifyCertificateCRLs(storecert,URL_CRL_CA,path);
    // A positive result passes. -1 (CRL download failed) is tolerated only for
    // Constants.SMARTSIGN_CA_DOMAIN, -2 means revoked, and 0 or any other negative value gives
    // CONNECT_CRL_CA.
    if (ierr <= 0)  {
      if (ierr == -1) {
        System.out.println("----- [DigitalSign-Check] ERROR: " + CK_ + " cannot download CRL revoked");
        if (!CA_DOMAIN_NAME.equals(Constants.SMARTSIGN_CA_DOMAIN)) {
            return "CONNECT_CRL_CA";
        }
      }
      else {
        if (ierr == -2) {
          System.out.println("----- [DigitalSign-Check] ERROR: " + CK_ + " be revoked");
           return "SIGN_REVOKED";
        }
        else {
          System.out.println("----- [DigitalSign-Check] ERROR: " + URL_CRL_CA + " not found or cannot verify");
          return "CONNECT_CRL_CA";
        }
      }
    }
    /* check the validating CA list */
    Object[] fails = PdfPKCS7.verifyCertificates(pkc,kall,null,cal);      
    if ((fails != null) && (!fails[1].toString().contains("Has unsupported critical extension"))) {
      System.out.println("----- [DigitalSign-Check] ERROR: " + CK_ + " Certificate failed: " + fails[1]);
      return "SIGN_EXPIRED";
    }
    
    /*
     * If certificate is expired return message and stop validation the rest of CAs
     */
    try {      
      // Validity is checked against the current clock, not the signing time, so a certificate that
      // was valid when it signed but has expired now fails.
      storecert.checkValidity(new Date());
    } catch (Exception exc)
    {
      System.out.println("----- [DigitalSign-Check] ERROR: " + CK_ + " Failed Expired");
      return "SIGN_EXPIRED";
    }
    
    /* Checked expired CA cert */
    try {
      cerCA.checkValidity(new Date());
    } catch (Exception exc)
    {
      System.out.println("----- [DigitalSign-Check] ERROR: " + CK_ + " Failed CA cert Expired");
      return "CA_CERT_EXPIRED";
    }
    
    /* Verify the signing cert against the CA and the CA against the Root CA */
    try {
      // Confirms the chain: the CA key signed the signer certificate and the root key signed the
      // CA certificate.
      storecert.verify(cerCA.getPublicKey());
      cerCA.verify(cerRoot.getPublicKey());
    } catch (Exception exc)
    {
      System.out.println("----- [DigitalSign-Check] ERROR: " + CK_ + " Failed to verify signature on certificate with matching cert DN OR Ca cert matching cert Root Ca");
      return "SIGN_INVALID";
    }
    
    /* Checked Validity Name That match with cert name of Ca-Root */
    if (certifyPath.checkEqualsCACertDN(cerRoot, cerCA) == false) {
      System.out.println("----- [DigitalSign-Check] ERROR: " + CK_ + " CA_CERT_NOT_MATCH_ROOT_CERT");
      return "CA_CERT_NOT_MATCH_ROOT_CERT";
    }
    
    /* Checked Validity Name That match with cert name of Ca */
    if (certifyPath.checkEqualsCACertDN(cerCA, storecert) == false) {
      System.out.println("----- [DigitalSign-Check] ERROR: " + CK_ + " CA_CERT_NOT_MATCH_DN");
      return "CA_CERT_NOT_MATCH_DN";
    }
    
   } catch (Exception exc)
   {
      // Catches anything not handled above, such as a null CertTaxCode or a failed
      // verifySignature, and reports it as ERROR_SYSTEM.
      System.out.println(exc.toString());
      System.out.println("----- [DigitalSign-Check] ERROR SYSTEM: " + exc.toString());
      return "ERROR_SYSTEM";
   }
   k++;
   return "SIGN_VALID";
  }
  /**
   * Left-pads a one-digit value to two characters (7 becomes "07", 12 stays "12"); values that
   * already have two or more characters are returned as they are.
   */
  public String getHaiSoInt(int iNumber)
  {
     String sNumber = String.valueOf(iNumber);
     if (sNumber.length()<2)
        return "0" + sNumber;
     return sNumber;
  }
}
