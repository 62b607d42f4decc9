/*
 * Supplies per-authority lookup data as public static strings: a matching domain and certificate,
 * CRL and OCSP addresses for each authority, plus a root certificate address and two download
 * switches. Constructing an instance reads config.properties from the classpath and overwrites
 * every one of these statics. Readers therefore see whatever the most recent successful
 * construction loaded. The state is process-wide, and a construction whose load fails leaves the
 * previous values in place.
 */
package com.ts24.util;

import java.io.InputStream;
import java.util.Properties;

/**
 * Holds the CA endpoints and download switches as mutable statics. The inline values are only
 * defaults; each construction that loads config.properties replaces them from it.
 */
public class Constants {

	/**
	 * The root authority has only a domain and a certificate address; it has no CRL or OCSP entry
	 * here.
	 */
	public static String ROOT_CA_DOMAIN = "rootca.gov.vn";
	public static String ROOT_CA_CER = "http://public.rootca.gov.vn/crt/micnrca.crt";

	/**
	 * Each authority group below follows the same four-field pattern: a domain substring that
	 * DomainCA.checkDomainCA looks for inside a URL, then certificate, CRL and OCSP addresses. In
	 * config.properties, each field's key is the field name itself.
	 */
	public static String SAFE_CA_DOMAIN = "safecert.com.vn";
	public static String SAFE_CA_CER = "http://www.safecert.com.vn/www/cert/SAFE-CA.cer";
	public static String SAFE_CA_CRL = "http://ra.safecert.com.vn:8080/ejbca/publicweb/webdist/certdist?cmd=crl&issuer=CN%3dSAFE-CA%2cOU%3dSAFE-CA%2cO%3dSAFE-CA+Joint+Stock+Company%2cC%3dVN";
	public static String SAFE_CA_OCSP = "http://ocsp.safecert.com.vn";

	public static String FPT_CA_DOMAIN = "fis.com.vn";
	public static String FPT_CA_CER = "http://www.fis.com.vn/crt/fptca.crt";
	public static String FPT_CA_CRL = "http://crl.fis.com.vn/get";
	public static String FPT_CA_OCSP = "http://ocsp.fis.com.vn";

	public static String VNPT_CA_DOMAIN = "vnpt-ca.vn";
	public static String VNPT_CA_CER = "http://pub.vnpt-ca.vn/certs/vnptca.cer";
	public static String VNPT_CA_CRL = "http://crl.vnpt-ca.vn/vnptca.crl";
	public static String VNPT_CA_OCSP = "http://ocsp.vnpt-ca.vn/responder";

	public static String BKAV_CA_DOMAIN = "bkavca.vn";
	public static String BKAV_CA_CER = "http://bkavca.vn/Content/Images/File/Phan_mem/BkavCA.cer";
	public static String BKAV_CA_CRL = "http://crl.bkavca.vn/BkavCA.crl";
	public static String BKAV_CA_OCSP = "http://ocsp.bkavca.vn";

	public static String VIETTEL_CA_DOMAIN = "viettel-ca.vn";
	public static String VIETTEL_CA_CER = "http://files.example/web/taive/CA/viettel.cer";
	public static String VIETTEL_CA_CRL = "http://crl.viettel-ca.vn/Viettel-CA.crl";
	public static String VIETTEL_CA_OCSP = "http://ocsp.viettel-ca.vn";

	public static String NACENCOM_CA_DOMAIN = "cavn.vn";
	public static String NACENCOM_CA_CER = "http://files.example/web/taive/CA/ca2.cer";
	public static String NACENCOM_CA_CRL = "http://cavn.vn/CertEnroll/CA2.crl";
	public static String NACENCOM_CA_OCSP = "http://ocsp.cavn.vn";

	public static String CK_CA_DOMAIN = "ckca.vn";
	public static String CK_CA_CER = "http://cert.ckca.vn/certs/ckca.cer";
	public static String CK_CA_CRL = "http://crl.ckca.vn/crls/ckca.crl";
	public static String CK_CA_OCSP = "http://ocsp.ckca.vn/status";
	
	public static String SMARTSIGN_CA_DOMAIN = "smartsign.com.vn";
	public static String SMARTSIGN_CA_CER = "http://files.example/web/taive/CA/smartsign.cer";
	public static String SMARTSIGN_CA_CRL = "http://crl.smartsign.com.vn";
	public static String SMARTSIGN_CA_OCSP = "http://ocsp.smartsign.com.vn";

	/**
	 * These switches are held as text, not booleans; after a load they hold whatever string the
	 * file gives, or null when the key is absent.
	 */
	public static String DOWNLOAD_CER_FILE_OPTION = "1";
	public static String DOWNLOAD_CRL_FILE_OPTION = "1";

	/**
	 * Because this is static, all instances share one Properties object, and each successful
	 * construction replaces it with a freshly loaded one.
	 */
	private static Properties m_Properties;

	/**
	 * Instantiation matters only for its side effect on the statics; the object carries no
	 * instance state of its own.
	 */
	public Constants() {
		try {
			// The context class loader lets the lookup follow the classpath of the calling thread
			// rather than the loader of this class.
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			// Looked up on the context class loader. If the resource is absent, the stream is null
			// and load throws; the catch below then keeps every field as it is.
			InputStream oInputStream = loader.getResourceAsStream("config.properties");

			// A new Properties per call means keys from an earlier load never carry over into this
			// one.
			m_Properties = new Properties();
			m_Properties.load(oInputStream);
			oInputStream.close();
		} catch (Exception e) {
			// Returning here skips every assignment below. After a failed load the fields keep
			// either the inline defaults or the values from the last successful load, whichever
			// was set last.
			e.printStackTrace();
			return;
		}

		// Each field is overwritten unconditionally. A key missing from the file sets the field to
		// null and the inline default is lost. The change is global and applies to every reader of
		// these statics.
		ROOT_CA_DOMAIN = m_Properties.getProperty("ROOT_CA_DOMAIN");
		// Values are taken as the file gives them: Properties.load drops whitespace before a value
		// but keeps trailing spaces, which DomainCA trims only for the three values it returns.
		ROOT_CA_CER = m_Properties.getProperty("ROOT_CA_CER");

		SAFE_CA_DOMAIN = m_Properties.getProperty("SAFE_CA_DOMAIN");
		SAFE_CA_CER = m_Properties.getProperty("SAFE_CA_CER");
		SAFE_CA_CRL = m_Properties.getProperty("SAFE_CA_CRL");
		SAFE_CA_OCSP = m_Properties.getProperty("SAFE_CA_OCSP");

		FPT_CA_DOMAIN = m_Properties.getProperty("FPT_CA_DOMAIN");
		FPT_CA_CER = m_Properties.getProperty("FPT_CA_CER");
		FPT_CA_CRL = m_Properties.getProperty("FPT_CA_CRL");
		FPT_CA_OCSP = m_Properties.getProperty("FPT_CA_OCSP");

		VNPT_CA_DOMAIN = m_Properties.getProperty("VNPT_CA_DOMAIN");
		VNPT_CA_CER = m_Properties.getProperty("VNPT_CA_CER");
		VNPT_CA_CRL = m_Properties.getProperty("VNPT_CA_CRL");
		VNPT_CA_OCSP = m_Properties.getProperty("VNPT_CA_OCSP");

		BKAV_CA_DOMAIN = m_Properties.getProperty("BKAV_CA_DOMAIN");
		BKAV_CA_CER = m_Properties.getProperty("BKAV_CA_CER");
		BKAV_CA_CRL = m_Properties.getProperty("BKAV_CA_CRL");
		BKAV_CA_OCSP = m_Properties.getProperty("BKAV_CA_OCSP");

		VIETTEL_CA_DOMAIN = m_Properties.getProperty("VIETTEL_CA_DOMAIN");
		VIETTEL_CA_CER = m_Properties.getProperty("VIETTEL_CA_CER");
		VIETTEL_CA_CRL = m_Properties.getProperty("VIETTEL_CA_CRL");
		VIETTEL_CA_OCSP = m_Properties.getProperty("VIETTEL_CA_OCSP");

		NACENCOM_CA_DOMAIN = m_Properties.getProperty("NACENCOM_CA_DOMAIN");
		NACENCOM_CA_CER = m_Properties.getProperty("NACENCOM_CA_CER");
		NACENCOM_CA_CRL = m_Properties.getProperty("NACENCOM_CA_CRL");
		NACENCOM_CA_OCSP = m_Properties.getProperty("NACENCOM_CA_OCSP");

		CK_CA_DOMAIN = m_Properties.getProperty("CK_CA_DOMAIN");
		CK_CA_CER = m_Properties.getProperty("CK_CA_CER");
		CK_CA_CRL = m_Properties.getProperty("CK_CA_CRL");
		CK_CA_OCSP = m_Properties.getProperty("CK_CA_OCSP");
		
		SMARTSIGN_CA_DOMAIN = m_Properties.getProperty("SMARTSIGN_CA_DOMAIN");
		SMARTSIGN_CA_CER = m_Properties.getProperty("SMARTSIGN_CA_CER");
		SMARTSIGN_CA_CRL = m_Properties.getProperty("SMARTSIGN_CA_CRL");
		SMARTSIGN_CA_OCSP = m_Properties.getProperty("SMARTSIGN_CA_OCSP");

		DOWNLOAD_CER_FILE_OPTION = m_Properties.getProperty("DOWNLOAD_CER_FILE_OPTION");
		DOWNLOAD_CRL_FILE_OPTION = m_Properties.getProperty("DOWNLOAD_CRL_FILE_OPTION");

	}

}
