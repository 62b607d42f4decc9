/*
 * Reads XML Digital Signature (xmldsig) Signature elements from an XML string or a file, takes the
 * X.509 certificate from each signature's KeyInfo, and renders the certificate fields as a
 * delimited text record. Each public getInfo method calls a private list method. That method
 * parses the document, unmarshals every Signature with a JSR 105 factory and collects
 * ObjectSignatureInfo entries, in some variants filtered by the signature's Id. The getInfo method
 * then formats each entry through DigitalSignUtil. A record is a series of key~#~value pairs
 * joined by ~~~ and ends with #;. RawX509KeySelector and SimpleKeySelectorResult supply the key
 * selector attached to each validation context.
 */
package com.ts24.view;

import com.ts24.utility.DigitalSignUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.Key;
import java.security.Provider;
import java.security.PublicKey;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Has no instance fields, so one instance can serve successive calls; every method parses its
 * input afresh.
 */
public class XmlSignatureInfomationXpath {
	/**
	 * Returns SIGN_NOT_FOUND only when Signature elements exist but none produced an entry.
	 * Example: two signatures give two records concatenated in document order,
	 * taxCode~#~...~~~signingTime~#~T1#;taxCode~#~...~~~signingTime~#~T2#;.
	 */
	public String getInfoXmlSignature(String xmlSource) throws Exception {
		String result = "";
		List<ObjectSignatureInfo> listSignInfo = listXmlSignatureInfo(xmlSource);
		if ((listSignInfo == null) || (listSignInfo.size() == 0)) {
			System.out.println("----- [DigitalSign-Check] ERROR: signature not found!");
			return "SIGN_NOT_FOUND";
		}
		for (int index = 0; (listSignInfo != null) && (index < listSignInfo.size()); index++) {
			String taxCode = "";
			String serialToken = "";
			String issuerDN = "";
			String subjectDN = "";
			String fromDate = "";
			String toDate = "";
			String signingTime = "";
			
			ObjectSignatureInfo objectSignatureInfo = listSignInfo.get(index);
			// The certificate is the one the list method kept for this signature; DigitalSignUtil
			// derives every field below from it.
			X509Certificate xUserCert = objectSignatureInfo.getX509Certificate();
			// signingTime is empty when the Signature held no DateTimeStamp element.
			signingTime = objectSignatureInfo.getSignedTime();
			// Fields are written in a fixed order that readers of the string must follow, and each
			// value is trimmed before it goes between the delimiters.
			taxCode = DigitalSignUtil.getTaxCode(xUserCert).trim();
			serialToken = DigitalSignUtil.getSerialNumber(xUserCert).trim();
			issuerDN = DigitalSignUtil.getIssuerDN(xUserCert).trim();
			subjectDN = DigitalSignUtil.getSubjectDN(xUserCert).trim();
			fromDate = DigitalSignUtil.getNotBefore(xUserCert).trim();
			toDate = DigitalSignUtil.getNotAfter(xUserCert).trim();
			result += "taxCode~#~" + taxCode + "~~~";
			result += "serialToken~#~" + serialToken + "~~~";
			result += "issuerDN~#~" + issuerDN + "~~~";
			result += "subjectDN~#~" + subjectDN + "~~~";
			result += "fromDate~#~" + fromDate + "~~~";
			result += "toDate~#~" + toDate + "~~~";
			// The last field closes with #; instead of ~~~, which ends one signature's record.
			result += "signingTime~#~" + signingTime + "#;";
		}
		return result;
	}

	/**
	 * Same record format as getInfoXmlSignature, but fileSource is a filesystem path opened
	 * through java.io.File, not XML text.
	 */
	public String getInfoXmlSignatureXpath(String fileSource) throws Exception {
		String result = "";
		List<ObjectSignatureInfo> listSignInfo = listXmlSignatureInfoXpath(fileSource);
		if ((listSignInfo == null) || (listSignInfo.size() == 0)) {
			System.out.println("----- [DigitalSign-Check] ERROR: signature not found!");
			return "SIGN_NOT_FOUND";
		}
		for (int index = 0; (listSignInfo != null) && (index < listSignInfo.size()); index++) {
			String taxCode = "";
			String serialToken = "";
			String issuerDN = "";
			String subjectDN = "";
			String fromDate = "";
			String toDate = "";
			String signingTime = "";
			
			ObjectSignatureInfo objectSignatureInfo = listSignInfo.get(index);
			X509Certificate xUserCert = objectSignatureInfo.getX509Certificate();
			signingTime = objectSignatureInfo.getSignedTime();
			taxCode = DigitalSignUtil.getTaxCode(xUserCert).trim();
			serialToken = DigitalSignUtil.getSerialNumber(xUserCert).trim();
			issuerDN = DigitalSignUtil.getIssuerDN(xUserCert).trim();
			subjectDN = DigitalSignUtil.getSubjectDN(xUserCert).trim();
			fromDate = DigitalSignUtil.getNotBefore(xUserCert).trim();
			toDate = DigitalSignUtil.getNotAfter(xUserCert).trim();
			result += "taxCode~#~" + taxCode + "~~~";
			result += "serialToken~#~" + serialToken + "~~~";
			result += "issuerDN~#~" + issuerDN + "~~~";
			result += "subjectDN~#~" + subjectDN + "~~~";
			result += "fromDate~#~" + fromDate + "~~~";
			result += "toDate~#~" + toDate + "~~~";
			result += "signingTime~#~" + signingTime + "#;";
		}
		return result;
	}
	
	/**
	 * Builds one ObjectSignatureInfo per Signature element that carries a KeyInfo, in document
	 * order. Signatures without a KeyInfo are skipped, so the list can be empty even when the
	 * document has signatures.
	 */
	private List<ObjectSignatureInfo> listXmlSignatureInfo(String xmlSource) throws Exception {
		List listResult = new ArrayList();

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed both for getElementsByTagNameNS below and for the DOM
		// XMLSignatureFactory to recognise the xmldsig elements.
		dbf.setNamespaceAware(true);
		// These three features stop the parser from resolving external general and parameter
		// entities and from loading an external DTD, so parsing uses only the supplied content.
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		// The Java string is encoded to UTF-8 bytes before it reaches the parser.
		ByteArrayInputStream byteArray = new ByteArrayInputStream(
				xmlSource.getBytes("UTF-8"));
		Document doc = dbf.newDocumentBuilder().parse(byteArray);
		// Matches Signature elements in the xmldsig namespace at any depth, including nested ones,
		// in document order.
		NodeList nl = doc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature");

		// Input with no Signature element raises this exception. The public callers pass it on
		// rather than returning SIGN_NOT_FOUND.
		if (nl.getLength() == 0) {
			throw new Exception("Cannot find Signature element");
		}

		// The jsr105Provider system property can override the provider class. Class.forName throws
		// ClassNotFoundException if the named class is absent, and a new provider instance is
		// created on every call.
		String providerName = System.getProperty("jsr105Provider", "org.jcp.xml.dsig.internal.dom.XMLDSigRI");

		XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM", (Provider) Class.forName(providerName).newInstance());

		List keyInfoList = null;
		List x509Datalist = null;
		X509Certificate x509Cert = null;
		for (int i = 0; i < nl.getLength(); i++) {
			ObjectSignatureInfo objectSignatureInfo = new ObjectSignatureInfo();
			// The context ties this one Signature node to a RawX509KeySelector. Unmarshalling
			// turns the node into an XMLSignature whose KeyInfo is then read directly.
			DOMValidateContext valContext = new DOMValidateContext(new RawX509KeySelector(), nl.item(i));
			XMLSignature signature = fac.unmarshalXMLSignature(valContext);
			KeyInfo keyInfo = signature.getKeyInfo();
			if (keyInfo == null) {
				continue;
			}
			keyInfoList = keyInfo.getContent();

			// Walks every X509Data in the KeyInfo. Each certificate found overwrites the previous
			// one, so the entry keeps the last certificate in document order; for example,
			// certificates A then B leave B.
			for (Object objKeyInfo : keyInfoList) {
				XMLStructure xmlStructure = (XMLStructure) objKeyInfo;
				if (xmlStructure instanceof X509Data) {
					x509Datalist = ((X509Data) xmlStructure).getContent();
					for (Object objX509Data : x509Datalist) {
						if (objX509Data instanceof X509Certificate) {
							x509Cert = (X509Certificate) objX509Data;
							objectSignatureInfo.setX509Certificate(x509Cert);
						}
					}
				}
			}

			Node node = nl.item(i);
			String signingTime = "";
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element eElement = (Element) node;
				// getElementsByTagName matches the qualified node name, so a prefixed element such
				// as p:DateTimeStamp is not found. Only the first match inside this Signature is
				// used.
				Node stamp = eElement.getElementsByTagName("DateTimeStamp").item(0);
				signingTime = stamp == null ? "" : stamp.getTextContent();
				objectSignatureInfo.setSignedTime(signingTime);
			}

			// Added whenever a KeyInfo existed, even if no certificate or DateTimeStamp was found.
			listResult.add(objectSignatureInfo);
		}

		return listResult;
	}
	/**
	 * File-path twin of listXmlSignatureInfo with the same per-signature logic; urlSource is
	 * opened as a local File, not fetched as a URL.
	 */
	private List<ObjectSignatureInfo> listXmlSignatureInfoXpath(String urlSource) throws Exception {
		List listResult = new ArrayList();
		File fileSource = new File(urlSource);
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document doc = dbf.newDocumentBuilder().parse(fileSource);
		NodeList nl = doc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature");

		if (nl.getLength() == 0) {
			throw new Exception("Cannot find Signature element");
		}

		String providerName = System.getProperty("jsr105Provider", "org.jcp.xml.dsig.internal.dom.XMLDSigRI");

		XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM", (Provider) Class.forName(providerName).newInstance());

		List keyInfoList = null;
		List x509Datalist = null;
		X509Certificate x509Cert = null;
		for (int i = 0; i < nl.getLength(); i++) {
			ObjectSignatureInfo objectSignatureInfo = new ObjectSignatureInfo();
			DOMValidateContext valContext = new DOMValidateContext(new RawX509KeySelector(), nl.item(i));
			XMLSignature signature = fac.unmarshalXMLSignature(valContext);
			KeyInfo keyInfo = signature.getKeyInfo();
			if (keyInfo == null) {
				continue;
			}
			keyInfoList = keyInfo.getContent();

			for (Object objKeyInfo : keyInfoList) {
				XMLStructure xmlStructure = (XMLStructure) objKeyInfo;
				if (xmlStructure instanceof X509Data) {
					x509Datalist = ((X509Data) xmlStructure).getContent();
					for (Object objX509Data : x509Datalist) {
						if (objX509Data instanceof X509Certificate) {
							x509Cert = (X509Certificate) objX509Data;
							objectSignatureInfo.setX509Certificate(x509Cert);
						}
					}
				}
			}

			Node node = nl.item(i);
			String signingTime = "";
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element eElement = (Element) node;
				Node stamp = eElement.getElementsByTagName("DateTimeStamp").item(0);
				signingTime = stamp == null ? "" : stamp.getTextContent();
				objectSignatureInfo.setSignedTime(signingTime);
			}

			listResult.add(objectSignatureInfo);
		}

		return listResult;
	}
	
	/**
	 * Chooses the key from the signature's KeyInfo. Within each X509Data it returns the public key
	 * of the first certificate that is not revoked by the first CRL in that same X509Data.
	 */
	private static class RawX509KeySelector extends KeySelector {
		public KeySelectorResult select(KeyInfo keyInfo, Purpose purpose,
				AlgorithmMethod method, XMLCryptoContext context)
				throws KeySelectorException {
			// A null KeyInfo leaves nothing to choose from, so selection fails at once.
			if (keyInfo == null) {
				throw new KeySelectorException("Null KeyInfo object!");
			}
			Iterator<?> iter = keyInfo.getContent().iterator();
			while (iter.hasNext()) {
				XMLStructure kiType = (XMLStructure) iter.next();
				if (kiType instanceof X509Data) {
					X509Data xd = (X509Data) kiType;
					Object[] entries = xd.getContent().toArray();
					X509CRL crl = null;
					// The first CRL is located before any certificate is examined, so a CRL placed
					// after the certificates still applies. Any later CRLs in the same X509Data
					// are ignored.
					for (int i = 0; i < entries.length && crl == null; i++) {
						if (entries[i] instanceof X509CRL) {
							crl = (X509CRL) entries[i];
						}
					}
					Iterator<?> xi = xd.getContent().iterator();
					while (xi.hasNext()) {
						Object o = xi.next();
						if (o instanceof X509Certificate) {
							// revoked certificates are skipped
							if (crl == null
									|| !crl.isRevoked((X509Certificate) o)) {
								// Example: for entries [certA, crl, certB] where crl lists certA,
								// the key of certB is returned; with no CRL, the key of certA is
								// returned. The purpose, method and context arguments are not
								// consulted.
								return new SimpleKeySelectorResult(
										((X509Certificate) o).getPublicKey());
							}
						}
					}
				}
			}
			// Reached when no X509Data held a usable certificate, including when every certificate
			// present is revoked.
			throw new KeySelectorException("No X509Certificate found!");
		}
	}

	/**
	 * Fixed-key result: it holds the key chosen by RawX509KeySelector and returns it from getKey.
	 */
	private static class SimpleKeySelectorResult implements KeySelectorResult {
		private PublicKey pk;

		SimpleKeySelectorResult(PublicKey pk) {
			this.pk = pk;
		}

		public Key getKey() {
			return pk;
		}
	}
	
//	=============================HDDT============================
	private List<ObjectSignatureInfo> listXmlSignatureInfoXpathHDDT(String urlSource) throws Exception {
		// Keeps only signatures whose Id attribute is exactly seller, compared case-sensitively;
		// other signatures are unmarshalled and then dropped. No DateTimeStamp is read, so no
		// entry carries a signing time.
		List listResult = new ArrayList();
		File fileSource = new File(urlSource);
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document doc = dbf.newDocumentBuilder().parse(fileSource);
		NodeList nl = doc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature");

		if (nl.getLength() == 0) {
			throw new Exception("Cannot find Signature element");
		}

		String providerName = System.getProperty("jsr105Provider", "org.jcp.xml.dsig.internal.dom.XMLDSigRI");

		XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM", (Provider) Class.forName(providerName).newInstance());

		List keyInfoList = null;
		List x509Datalist = null;
		X509Certificate x509Cert = null;
		for (int i = 0; i < nl.getLength(); i++) {
			ObjectSignatureInfo objectSignatureInfo = new ObjectSignatureInfo();
			DOMValidateContext valContext = new DOMValidateContext(new RawX509KeySelector(), nl.item(i));
			XMLSignature signature = fac.unmarshalXMLSignature(valContext);
			// getId is null when the Signature has no Id attribute, hence the null check before
			// equals.
			if (signature.getId() != null && signature.getId().equals("seller")) {
				KeyInfo keyInfo = signature.getKeyInfo();
				if (keyInfo == null) {
					continue;
				}
				keyInfoList = keyInfo.getContent();
	
				for (Object objKeyInfo : keyInfoList) {
					XMLStructure xmlStructure = (XMLStructure) objKeyInfo;
					if (xmlStructure instanceof X509Data) {
						x509Datalist = ((X509Data) xmlStructure).getContent();
						for (Object objX509Data : x509Datalist) {
							if (objX509Data instanceof X509Certificate) {
								x509Cert = (X509Certificate) objX509Data;
								objectSignatureInfo.setX509Certificate(x509Cert);
							}
						}
					}
				}
				listResult.add(objectSignatureInfo);
			}
		}

	
		return listResult;
	}

	/**
	 * The record ends at toDate with #; and has no signingTime field. Returns SIGN_NOT_FOUND when
	 * no seller signature with a KeyInfo exists.
	 */
	public String getInfoXmlSignatureXpathHDDT(String fileSource) throws Exception {
		String result = "";
		List<ObjectSignatureInfo> listSignInfo = listXmlSignatureInfoXpathHDDT(fileSource);
		if ((listSignInfo == null) || (listSignInfo.size() == 0)) {
			System.out.println("----- [DigitalSign-Check] ERROR: signature not found!");
			return "SIGN_NOT_FOUND";
		}
		for (int index = 0; (listSignInfo != null) && (index < listSignInfo.size()); index++) {
			String taxCode = "";
			String serialToken = "";
			String issuerDN = "";
			String subjectDN = "";
			String fromDate = "";
			String toDate = "";
			String signingTime = "";
			
			ObjectSignatureInfo objectSignatureInfo = listSignInfo.get(index);
			X509Certificate xUserCert = objectSignatureInfo.getX509Certificate();
			signingTime = objectSignatureInfo.getSignedTime();
			taxCode = DigitalSignUtil.getTaxCode(xUserCert).trim();
			serialToken = DigitalSignUtil.getSerialNumber(xUserCert).trim();
			issuerDN = DigitalSignUtil.getIssuerDN(xUserCert).trim();
			subjectDN = DigitalSignUtil.getSubjectDN(xUserCert).trim();
			fromDate = DigitalSignUtil.getNotBefore(xUserCert).trim();
			toDate = DigitalSignUtil.getNotAfter(xUserCert).trim();
			result += "taxCode~#~" + taxCode + "~~~";
			result += "serialToken~#~" + serialToken + "~~~";
			result += "issuerDN~#~" + issuerDN + "~~~";
			result += "subjectDN~#~" + subjectDN + "~~~";
			result += "fromDate~#~" + fromDate + "~~~";
			result += "toDate~#~" + toDate + "#;";
		}
		return result;
	}
	/**
	 * Each record ends with idSign, the role (seller or buyer) under which the list method matched
	 * the signature.
	 */
	public String getInfoXmlSignatureXpathHDDT_BenhVien(String fileSource) throws Exception {
		String result = "";
		List<ObjectSignatureInfo> listSignInfo = listXmlSignatureInfoXpathHDDT_BenhVien(fileSource);
		if ((listSignInfo == null) || (listSignInfo.size() == 0)) {
			System.out.println("----- [DigitalSign-Check] ERROR: signature not found!");
			return "SIGN_NOT_FOUND";
		}
		for (int index = 0; (listSignInfo != null) && (index < listSignInfo.size()); index++) {
			String taxCode = "";
			String serialToken = "";
			String issuerDN = "";
			String subjectDN = "";
			String fromDate = "";
			String toDate = "";
			String idSign = "";
			
			ObjectSignatureInfo objectSignatureInfo = listSignInfo.get(index);
			X509Certificate xUserCert = objectSignatureInfo.getX509Certificate();
			taxCode = DigitalSignUtil.getTaxCode(xUserCert).trim();
			serialToken = DigitalSignUtil.getSerialNumber(xUserCert).trim();
			issuerDN = DigitalSignUtil.getIssuerDN(xUserCert).trim();
			subjectDN = DigitalSignUtil.getSubjectDN(xUserCert).trim();
			fromDate = DigitalSignUtil.getNotBefore(xUserCert).trim();
			toDate = DigitalSignUtil.getNotAfter(xUserCert).trim();
			idSign = objectSignatureInfo.getIdSign();
			result += "taxCode~#~" + taxCode + "~~~";
			result += "serialToken~#~" + serialToken + "~~~";
			result += "issuerDN~#~" + issuerDN + "~~~";
			result += "subjectDN~#~" + subjectDN + "~~~";
			result += "fromDate~#~" + fromDate + "~~~";
			result += "toDate~#~" + toDate + "~~~";
			result += "idSign~#~" + idSign + "#;";
		}
		return result;
	}
	
	/**
	 * listId names the signature Ids to report, and idSign in each record is the Id that matched.
	 * An empty array matches nothing and yields SIGN_NOT_FOUND.
	 */
	public String getInfoXmlSignatureXpathListId(String fileSource, String[] listId) throws Exception {
		String result = "";
		List<ObjectSignatureInfo> listSignInfo = listXmlSignatureInfoXpathListId(fileSource, listId);
		if ((listSignInfo == null) || (listSignInfo.size() == 0)) {
			System.out.println("----- [DigitalSign-Check] ERROR: signature not found!");
			return "SIGN_NOT_FOUND";
		}
		for (int index = 0; (listSignInfo != null) && (index < listSignInfo.size()); index++) {
			String taxCode = "";
			String serialToken = "";
			String issuerDN = "";
			String subjectDN = "";
			String fromDate = "";
			String toDate = "";
			String idSign = "";
			
			ObjectSignatureInfo objectSignatureInfo = listSignInfo.get(index);
			X509Certificate xUserCert = objectSignatureInfo.getX509Certificate();
			taxCode = DigitalSignUtil.getTaxCode(xUserCert).trim();
			serialToken = DigitalSignUtil.getSerialNumber(xUserCert).trim();
			issuerDN = DigitalSignUtil.getIssuerDN(xUserCert).trim();
			subjectDN = DigitalSignUtil.getSubjectDN(xUserCert).trim();
			fromDate = DigitalSignUtil.getNotBefore(xUserCert).trim();
			toDate = DigitalSignUtil.getNotAfter(xUserCert).trim();
			idSign = objectSignatureInfo.getIdSign();
			result += "taxCode~#~" + taxCode + "~~~";
			result += "serialToken~#~" + serialToken + "~~~";
			result += "issuerDN~#~" + issuerDN + "~~~";
			result += "subjectDN~#~" + subjectDN + "~~~";
			result += "fromDate~#~" + fromDate + "~~~";
			result += "toDate~#~" + toDate + "~~~";
			result += "idSign~#~" + idSign + "#;";
		}
		return result;
	}
	/**
	 * Keeps signatures whose Id is seller or buyer, one entry each, in document order. The two
	 * branches differ only in the idSign they record, which is set together with each certificate
	 * found.
	 */
	private List<ObjectSignatureInfo> listXmlSignatureInfoXpathHDDT_BenhVien(String urlSource) throws Exception {
		List listResult = new ArrayList();
		File fileSource = new File(urlSource);
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document doc = dbf.newDocumentBuilder().parse(fileSource);
		NodeList nl = doc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature");

		if (nl.getLength() == 0) {
			throw new Exception("Cannot find Signature element");
		}

		String providerName = System.getProperty("jsr105Provider", "org.jcp.xml.dsig.internal.dom.XMLDSigRI");

		XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM", (Provider) Class.forName(providerName).newInstance());

		List keyInfoList = null;
		List x509Datalist = null;
		X509Certificate x509Cert = null;
		for (int i = 0; i < nl.getLength(); i++) {
			ObjectSignatureInfo objectSignatureInfo = new ObjectSignatureInfo();
			DOMValidateContext valContext = new DOMValidateContext(new RawX509KeySelector(), nl.item(i));
			XMLSignature signature = fac.unmarshalXMLSignature(valContext);
			if (signature.getId() != null && signature.getId().equals("seller")) {
				KeyInfo keyInfo = signature.getKeyInfo();
				if (keyInfo == null) {
					continue;
				}
				keyInfoList = keyInfo.getContent();
				
				for (Object objKeyInfo : keyInfoList) {
					XMLStructure xmlStructure = (XMLStructure) objKeyInfo;
					if (xmlStructure instanceof X509Data) {
						x509Datalist = ((X509Data) xmlStructure).getContent();
						for (Object objX509Data : x509Datalist) {
							if (objX509Data instanceof X509Certificate) {
								x509Cert = (X509Certificate) objX509Data;
								objectSignatureInfo.setX509Certificate(x509Cert);
								objectSignatureInfo.setIdSign("seller");
							}
						}
					}
				}
				listResult.add(objectSignatureInfo);
			} else if (signature.getId() != null && signature.getId().equals("buyer")) {
				KeyInfo keyInfo = signature.getKeyInfo();
				if (keyInfo == null) {
					continue;
				}
				keyInfoList = keyInfo.getContent();
				
				for (Object objKeyInfo : keyInfoList) {
					XMLStructure xmlStructure = (XMLStructure) objKeyInfo;
					if (xmlStructure instanceof X509Data) {
						x509Datalist = ((X509Data) xmlStructure).getContent();
						for (Object objX509Data : x509Datalist) {
							if (objX509Data instanceof X509Certificate) {
								x509Cert = (X509Certificate) objX509Data;
								objectSignatureInfo.setX509Certificate(x509Cert);
								objectSignatureInfo.setIdSign("buyer");
							}
						}
					}
				}

				listResult.add(objectSignatureInfo);
			}
		}

		
		return listResult;
	}
	
	/**
	 * Compares each Signature's Id with every element of listId. A value repeated in listId adds
	 * the same entry object again, so that signature is reported twice.
	 */
	private List<ObjectSignatureInfo> listXmlSignatureInfoXpathListId(String urlSource, String[] listId) throws Exception {
		List listResult = new ArrayList();
		File fileSource = new File(urlSource);
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document doc = dbf.newDocumentBuilder().parse(fileSource);
		NodeList nl = doc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature");
		
		if (nl.getLength() == 0) {
			throw new Exception("Cannot find Signature element");
		}
		
		String providerName = System.getProperty("jsr105Provider", "org.jcp.xml.dsig.internal.dom.XMLDSigRI");
		
		XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM", (Provider) Class.forName(providerName).newInstance());
		
		List keyInfoList = null;
		List x509Datalist = null;
		X509Certificate x509Cert = null;
		for (int i = 0; i < nl.getLength(); i++) {
			ObjectSignatureInfo objectSignatureInfo = new ObjectSignatureInfo();
			DOMValidateContext valContext = new DOMValidateContext(new RawX509KeySelector(), nl.item(i));
			XMLSignature signature = fac.unmarshalXMLSignature(valContext);
			
			for (String id : listId) {
				if (signature.getId() != null && signature.getId().equals(id)) {
					KeyInfo keyInfo = signature.getKeyInfo();
					if (keyInfo == null) {
						// This continue advances the listId loop, not the Signature loop. Any
						// later matching id meets the same missing KeyInfo, so this signature adds
						// nothing.
						continue;
					}
					keyInfoList = keyInfo.getContent();
					
					for (Object objKeyInfo : keyInfoList) {
						XMLStructure xmlStructure = (XMLStructure) objKeyInfo;
						if (xmlStructure instanceof X509Data) {
							x509Datalist = ((X509Data) xmlStructure).getContent();
							for (Object objX509Data : x509Datalist) {
								if (objX509Data instanceof X509Certificate) {
									x509Cert = (X509Certificate) objX509Data;
									objectSignatureInfo.setX509Certificate(x509Cert);
									objectSignatureInfo.setIdSign(id);
								}
							}
						}
					}
					// Added inside the id loop, once for each listId element equal to the
					// signature's Id.
					listResult.add(objectSignatureInfo);
				}
			}
		}
		
		
		return listResult;
	}
}
