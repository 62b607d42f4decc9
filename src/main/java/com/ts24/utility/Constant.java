/*
 * Declares the fixed string codes that report a signature-check outcome. For each authority it
 * also gives an OCSP responder address plus the file names of its subordinate-CA and responder
 * certificates. Unlike com.ts24.util.Constants, these are final and never read from configuration,
 * so changing one needs a rebuild.
 */
package com.ts24.utility;

public class Constant {

	/**
	 * This is the only success code; every other string in this first block names a failure.
	 */
	public static final String VALID_SIGN = "SIGN_VALID";

	public static final String ERR_SYSTEM_SIGN = "ERROR_SYSTEM";

	/**
	 * Download failures are split by target: the root certificate, the issuing CA certificate, or
	 * the CA's revocation list.
	 */
	public static final String ERR_DOWNLOAD_CER_ROOTCA = "CONNECT_CER_ROOTCA";
	public static final String ERR_DOWNLOAD_CER_CA = "CONNECT_CER_CA";
	public static final String ERR_DOWNLOAD_CRL_CA = "CONNECT_CRL_CA";

	public static final String ERR_NUMBER_SIGN = "SIGN_NUMBER_FOUND";
	public static final String ERR_NOT_SIGN = "SIGN_NOT_FOUND";
	public static final String ERR_MST_SIGN = "MST_SIGN_NOT_MATCH";
	public static final String ERR_SIGN_BLACKLIST = "SIGN_REVOKED";
	public static final String ERR_SIGN_EXPIRED = "SIGN_EXPIRED";
	public static final String ERR_SIGN_INVALID_KEY = "SIGN_INVALID";
	public static final String ERR_CA_CERT_EXPIRED = "CA_CERT_EXPIRED";
	public static final String ERR_CA_CERT_NOT_MATCH_DN = "CA_CERT_NOT_MATCH_DN";
	public static final String ERR_CA_CERT_NOT_MATCH_ROOT_CERT = "CA_CERT_NOT_MATCH_ROOT_CERT";
	public static final String ERR_TIME_SIGN = "TIME_SIGN_INVALID";
	public static final String ERR_FILE_INVALID = "FILE_INVALID";

	/**
	 * These codes cover the online status check and are kept apart from the certificate and
	 * signature codes above.
	 */
	public static final String ERR_OCSP_VERIFY = "OCSP_CAN_NOT_VERIFY";
	public static final String ERR_OCSP_CHECKER = "OCSP_URL_CHECKER_INVALID";
	public static final String ERR_OCSP_REVOKED = "CER_REVOKED";
	public static final String ERR_OCSP_CER_UNKNOWN = "CER_UNKNOWN";
	public static final String ERR_OCSP_RESPONSE = "OCSP_RESPONSE_NOT_FOUND";

	public static final String EXCEPT_GCA = "Co quan chung thuc so Chinh phu";

	/**
	 * Some OCSP addresses here differ from the same-named fields in com.ts24.util.Constants; this
	 * one, for example, carries an explicit port. Which class a caller reads decides which
	 * responder address it gets.
	 */
	public static final String SAFE_CA_OCSP = "http://safecert.com.vn:2560";
	/**
	 * Bare file names with no directory part.
	 */
	public static final String SAFE_CA_SUB = "SAFECA_SubCa.cer";
	public static final String SAFE_CA_RESPONDER = "SAFECA_Responder.cer";

	public static final String FPT_CA_OCSP = "http://ocsp.fis.com.vn";
	public static final String FPT_CA_SUB = "FPT_SubCa.cer";
	public static final String FPT_CA_RESPONDER = "FPT_Responder.cer";

	public static final String VNPT_CA_OCSP = "http://ocsp.vnpt-ca.vn/responder";
	public static final String VNPT_CA_SUB = "VNPT_SubCa.cer";
	public static final String VNPT_CA_RESPONDER = "VNPT_Responder.cer";

	public static final String BKAV_CA_OCSP = "http://ocsp.bkavca.vn";
	public static final String BKAV_CA_SUB = "BKAV_SubCa.cer";
	public static final String BKAV_CA_RESPONDER = "BKAV_Responder.cer";

	public static final String VIETTEL_CA_OCSP = "http://ocsp.viettel-ca.vn";
	public static final String VIETTEL_CA_SUB = "VIETTEL_SubCa.cer";
	public static final String VIETTEL_CA_RESPONDER = "VIETTEL_Responder.cer";

	public static final String NACENCOM_CA_OCSP = "http://ocsp.cavn.vn:6666/ocsp/ocsp";
	public static final String NACENCOM_CA_SUB = "CA2_SubCa.cer";
	public static final String NACENCOM_CA_RESPONDER = "CA2_Responder.cer";

	public static final String CK_CA_OCSP = "http://ocsp.ckca.vn/status";
	public static final String CK_CA_SUB = "CKCA_SubCa.cer";
	public static final String CK_CA_RESPONDER = "CKCA_Responder.cer";

	public static final String SMARTSIGN_CA_OCSP = "http://ocsp.smartsign.com.vn";
	public static final String SMARTSIGN_CA_SUB = "SMARTSIGN_SubCa.cer";
	public static final String SMARTSIGN_CA_RESPONDER = "SMARTSIGN_Responder.cer";

	/**
	 * The last two groups have no domain entry in com.ts24.util.Constants, and
	 * DomainCA.checkDomainCA has no branch for them.
	 */
	public static final String NEWTEL_CA_OCSP = "http://ocsp.newca.vn/responder";
	public static final String NEWTEL_CA_SUB = "NEWTEL_SubCa.cer";
	public static final String NEWTEL_CA_RESPONDER = "NEWTEL_Responder.cer";

	public static final String GCA_OCSP = "http://ocsp.ca.gov.vn:2560/";
	public static final String GCA_SUB = "GCA_SubCa.cer";
	public static final String GCA_RESPONDER = "GCA_Responder.cer";
}
