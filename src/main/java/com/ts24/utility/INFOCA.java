package com.ts24.utility;

import java.io.File;
import java.security.cert.X509Certificate;

public class INFOCA {

	/**
	 * These statics keep the last match across calls.
	 */
	public static String URL_OCSP = null;
	public static String SUB_CA_CER = null;
	public static String RESPONDER_CER = null;
	public static String[] INFO_CA_RETURN = null;
	
	
	/**
	 * Method to get CA information from x509 certificate 
	 * @param x509cert
	 * @return String [] ; if success return [url ocsp, sub_ca.cer, responder.cer]       if fail return null
	 */
	public static String []  checkInfoCertCA(X509Certificate x509cert){
		
		String info_check = "";
		String info_ocsp = "";
		String contextCA = "";
		
		try {
			// Resolves the CA folder on the classpath; if it is absent or no folder on disk (inside a
			// jar), contextCA stays empty and the file names below become bare relative names.
			contextCA = new File(INFOCA.class.getResource("/CA/").toURI()).getPath() + File.separator;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		// The issuer DN is checked first in each branch; the OCSP URL from the certificate is used
		// only when the DN holds no known marker.
		info_check = DigitalSignUtil.getIssuerDN(x509cert);
		info_ocsp = DigitalSignUtil.getUrlCA(x509cert);
		
		// check Safe
		if(info_check.contains("SAFE") || (info_ocsp != null && info_ocsp.contains("http://safecert.com.vn:2560"))){
			
			URL_OCSP = "http://safecert.com.vn:2560";
			SUB_CA_CER = contextCA +"SAFECA_SubCa.cer";
			RESPONDER_CER = contextCA +"SAFECA_Responder.cer";

		// Check FPT
		}else if (info_check.contains("FPT") || (info_ocsp != null && info_ocsp.contains("http://ocsp.fis.com.vn"))){
			
			URL_OCSP = "http://ocsp.fis.com.vn";
			SUB_CA_CER = contextCA +"FPT_SubCa.cer";
			RESPONDER_CER = contextCA +"FPT_Responder.cer";
		
		// Check VNPT														
		}else if (info_check.contains("VNPT") || (info_ocsp != null && info_ocsp.contains("http://ocsp.vnpt-ca.vn/responder"))){
			
			URL_OCSP = "http://ocsp.vnpt-ca.vn/responder";
			SUB_CA_CER = contextCA +"VNPT_SubCa.cer";
			RESPONDER_CER = contextCA +"VNPT_Responder.cer";
		
		// Check BKAV
		}else if (info_check.contains("BKAV") || (info_ocsp != null && info_ocsp.contains("http://ocsp.bkavca.vn"))){
			
			URL_OCSP = "http://ocsp.bkavca.vn";
			SUB_CA_CER = contextCA +"BKAV_SubCa.cer";
			RESPONDER_CER = contextCA +"BKAV_Responder.cer";
		
		// Check Viettel
		}else if (info_check.contains("VIETTEL") || (info_ocsp != null && info_ocsp.contains("http://ocsp.viettel-ca.vn"))){
			
			URL_OCSP = "http://ocsp.viettel-ca.vn";
			SUB_CA_CER = contextCA +"VIETTEL_SubCa.cer";
			RESPONDER_CER = contextCA +"VIETTEL_Responder.cer";
		
		// Check CA2
		}else if (info_check.contains("CA2") || (info_ocsp != null && info_ocsp.contains("http://ocsp.cavn.vn:6666/ocsp/ocsp"))){
			
			URL_OCSP = "http://ocsp.cavn.vn:6666/ocsp/ocsp";
			SUB_CA_CER = contextCA +"CA2_SubCa.cer";
			RESPONDER_CER = contextCA +"CA2_Responder.cer";
		
		// Check CKCA
		}else if (info_check.contains("CKCA") || (info_ocsp != null && info_ocsp.contains("http://ocsp.ckca.vn/status"))){
			
			URL_OCSP = "http://ocsp.ckca.vn/status";
			SUB_CA_CER = contextCA +"CKCA_SubCa.cer";
			RESPONDER_CER = contextCA +"CKCA_Responder.cer";
		
		// Check SMARTSIGN
		}else if (info_check.contains("SMARTSIGN") || (info_ocsp != null && info_ocsp.contains("http://ocsp.smartsign.com.vn"))){
			
			URL_OCSP = "http://ocsp.smartsign.com.vn";
			SUB_CA_CER = contextCA +"SMARTSIGN_SubCa.cer";
			RESPONDER_CER = contextCA +"SMARTSIGN_Responder.cer";
		
		// Check NEWTEL
		}else if (info_check.contains("NEWTEL") || (info_ocsp != null && info_ocsp.contains("http://ocsp.newca.vn/responder"))){
			
			URL_OCSP = "http://ocsp.newca.vn/responder";
			SUB_CA_CER = contextCA +"NEWTEL_SubCa.cer";
			RESPONDER_CER = contextCA +"NEWTEL_Responder.cer";
		
		// Check GCA
		}else if (info_check.contains("Co quan chung thuc so Chinh phu".toUpperCase()) || (info_ocsp != null && info_ocsp.contains("http://ocsp.ca.gov.vn:2560/"))){
			
			URL_OCSP = "http://ocsp.ca.gov.vn:2560/";
			SUB_CA_CER = contextCA +"GCA_SubCa.cer";
			RESPONDER_CER = contextCA +"GCA_Responder.cer";
		}else{
			return null;
		}
		
		if(URL_OCSP != null && SUB_CA_CER != null && RESPONDER_CER != null){
			
			// Reallocated on each success, so a caller holding an earlier array keeps its old
			// contents.
			INFO_CA_RETURN = new String [3];
			INFO_CA_RETURN [0] = URL_OCSP.trim();
			INFO_CA_RETURN [1] = SUB_CA_CER.trim();
			INFO_CA_RETURN [2] = RESPONDER_CER.trim();
		
			return INFO_CA_RETURN;
			
		}else
			return null;
		
	}
	
}
