/*
 * Maps a URL to one certificate authority by looking for each configured domain as a substring. It
 * returns that authority's domain, certificate address and CRL address. Each call first builds a
 * Constants instance, which reloads config.properties into the shared statics. It then records the
 * match in this class's public statics as well as returning it.
 */
package com.ts24.utility;

import com.ts24.util.Constants;

public class DomainCA {

	/**
	 * Set by checkDomainCA on a match and left untouched when nothing matches, so after a null
	 * return these still hold the previous result.
	 */
	public static String URL_CER_CA = null;
	public static String URL_CRL_CA = null;
	public static String CA_DOMAIN_NAME = null;

	/**
	 * Replaced by a new three-element array on each successful call: domain, certificate address
	 * and CRL address, all trimmed.
	 */
	public static String[] LIST_INFO_CA_RETURN = null;

	public static String URL_OCSP = "";
	public static String SUB_CA_CER = "";
	public static String RESPONDER_CER = "";
	
	public static String[] INFO_CA_RETURN = null;

	// check domain Of Certification Authority
	public static String[] checkDomainCA(String url) {
		// read file config.properties
		Constants sysConfig = new Constants();
		// read url
		url = url.toLowerCase().trim();
		// process
		if (sysConfig.SAFE_CA_DOMAIN != null && !sysConfig.SAFE_CA_DOMAIN.equals("")
				&& url.toLowerCase().contains(sysConfig.SAFE_CA_DOMAIN)) {
			// is SAFE_CA
			CA_DOMAIN_NAME = sysConfig.SAFE_CA_DOMAIN;
			// Branches are tested in a fixed order and the first domain found in the URL wins, so
			// a URL containing two configured domains resolves to whichever branch comes first.
			URL_CER_CA = sysConfig.SAFE_CA_CER;
			URL_CRL_CA = sysConfig.SAFE_CA_CRL;
		} else if (sysConfig.VNPT_CA_DOMAIN != null && !sysConfig.VNPT_CA_DOMAIN.equals("") && url.toLowerCase().contains(sysConfig.VNPT_CA_DOMAIN)) {
			// is VNPT_CA
			CA_DOMAIN_NAME = sysConfig.VNPT_CA_DOMAIN;
			URL_CER_CA = sysConfig.VNPT_CA_CER;
			URL_CRL_CA = sysConfig.VNPT_CA_CRL;
		} else if (sysConfig.SMARTSIGN_CA_DOMAIN != null && !sysConfig.SMARTSIGN_CA_DOMAIN.equals("") && url.toLowerCase().contains(sysConfig.SMARTSIGN_CA_DOMAIN)) {
			// is S-CA
			CA_DOMAIN_NAME = sysConfig.SMARTSIGN_CA_DOMAIN;
			URL_CER_CA = sysConfig.SMARTSIGN_CA_CER;
			URL_CRL_CA = sysConfig.SMARTSIGN_CA_CRL;
		
		} else if (sysConfig.FPT_CA_DOMAIN != null && !sysConfig.FPT_CA_DOMAIN.equals("") && url.toLowerCase().contains(sysConfig.FPT_CA_DOMAIN)) {
			// is FPT CA
			CA_DOMAIN_NAME = sysConfig.FPT_CA_DOMAIN;
			URL_CER_CA = sysConfig.FPT_CA_CER;
			URL_CRL_CA = sysConfig.FPT_CA_CRL;
		} else if (sysConfig.BKAV_CA_DOMAIN != null && !sysConfig.BKAV_CA_DOMAIN.equals("") && url.toLowerCase().contains(sysConfig.BKAV_CA_DOMAIN)) {
			// is BKAV CA
			CA_DOMAIN_NAME = sysConfig.BKAV_CA_DOMAIN;
			URL_CER_CA = sysConfig.BKAV_CA_CER;
			URL_CRL_CA = sysConfig.BKAV_CA_CRL;
		} else if (sysConfig.VIETTEL_CA_DOMAIN != null && !sysConfig.VIETTEL_CA_DOMAIN.equals("") && url.toLowerCase().contains(sysConfig.VIETTEL_CA_DOMAIN)) {
			// is VIETTEL CA
			CA_DOMAIN_NAME = sysConfig.VIETTEL_CA_DOMAIN;
			URL_CER_CA = sysConfig.VIETTEL_CA_CER;
			URL_CRL_CA = sysConfig.VIETTEL_CA_CRL;
		} else if (sysConfig.NACENCOM_CA_DOMAIN != null && !sysConfig.NACENCOM_CA_DOMAIN.equals("") && url.toLowerCase().contains(sysConfig.NACENCOM_CA_DOMAIN)) {
			// is NACENCOM CA
			CA_DOMAIN_NAME = sysConfig.NACENCOM_CA_DOMAIN;
			URL_CER_CA = sysConfig.NACENCOM_CA_CER;
			URL_CRL_CA = sysConfig.NACENCOM_CA_CRL;
		} else if (sysConfig.CK_CA_DOMAIN != null && !sysConfig.CK_CA_DOMAIN.equals("") && url.toLowerCase().contains(sysConfig.CK_CA_DOMAIN)) {
			// is CK CA
			CA_DOMAIN_NAME = sysConfig.CK_CA_DOMAIN;
			URL_CER_CA = sysConfig.CK_CA_CER;
			URL_CRL_CA = sysConfig.CK_CA_CRL;
		} else {
			// khong phai CA
			return null;
		}
		
		// A key missing from config.properties leaves its field null after the reload, so a
		// matched authority can still give null. For example, a group with no CRL key returns null
		// even though its domain matched.
		if(CA_DOMAIN_NAME != null && URL_CER_CA != null && URL_CRL_CA != null){
			LIST_INFO_CA_RETURN = new String[3];
			LIST_INFO_CA_RETURN[0] = CA_DOMAIN_NAME.trim();
			LIST_INFO_CA_RETURN[1] = URL_CER_CA.trim();
			LIST_INFO_CA_RETURN[2] = URL_CRL_CA.trim();
			return LIST_INFO_CA_RETURN;
		}
		
		return null;
	}
}
