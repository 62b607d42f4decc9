/*
 * Reads fields out of an X509Certificate and returns them as strings. These are the value after an
 * MST:, MDV: or MADONVI: label, the CN text from the subject and issuer, the serial as uppercase
 * hex, the validity dates, and an address from the extensions that preferably contains ocsp. Each
 * public method stands alone and catches every exception. On failure it returns null, or for
 * getUrlCA whatever address it held when the failure occurred, instead of throwing.
 */
package com.ts24.utility;

import java.io.ByteArrayInputStream;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

public class DigitalSignUtil {
	
	/**
	 * Splits the subject text on commas and returns the trimmed text after the first colon of the
	 * first part that contains one of the three labels; for example, the part "UID=MST:12345"
	 * yields "12345". A value containing a comma is cut at it, and no match gives null.
	 */
	public static String getTaxCode(X509Certificate x509cert) {
		String subjectDN = "";
		try {
			subjectDN = x509cert.getSubjectDN().toString().trim();
			String[] names = subjectDN.split(",");
			String keySearch = "MST:";
			String keyMDV = "MDV:";
			String keyMaDonVi = "MADONVI:";
			for (String name : names) {
				if (name.trim().contains(keySearch) || name.trim().contains(keyMDV)
						|| name.trim().contains(keyMaDonVi)) {
					return name.substring(name.indexOf(':') + 1, name.length()).trim();
				}
			}
			return null;
		} catch (Exception e) {
			e.toString();
		}
		return null;
	}
	
	public static String getPublicKey(X509Certificate x509cert) {
		try {
			return x509cert.getPublicKey().toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static String getSerialNumber(X509Certificate x509cert) {
		try {
			// BigInteger.toByteArray is two's complement, so a serial whose top bit is set gains a
			// leading zero byte; serial 0x80 becomes bytes 00 80 and prints as "0080".
			return asHex(x509cert.getSerialNumber().toByteArray()).toUpperCase();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Each byte becomes two lowercase hex digits, high nibble first. Masking before the unsigned
	 * shift keeps both indexes in 0..15 even for negative bytes, so byte -1 gives "ff".
	 */
	private static String asHex(byte[] buf) {
		char[] HEX_CHARS = "0123456789abcdef".toCharArray();
		char[] chars = new char[2 * buf.length];
		for (int i = 0; i < buf.length; ++i) {
			chars[2 * i] = HEX_CHARS[(buf[i] & 0xF0) >>> 4];
			chars[2 * i + 1] = HEX_CHARS[buf[i] & 0x0F];
		}
		return new String(chars);
	}
	
	
	public static String getIssuerDN(X509Certificate x509cert) {
		String issuerDN = "";
		try {
			issuerDN = x509cert.getIssuerDN().toString().trim();
			String[] names = issuerDN.split(",");
			for (String name : names) {
				// Takes the first comma-separated part containing CN=, removes every CN= from it
				// and uppercases the rest; " CN=Sub CA" gives "SUB CA". A name containing a comma
				// is cut there.
				if (name.contains("CN=")) {
					return name.trim().replaceAll("CN=", "").toUpperCase();
				}
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getSubjectDN(X509Certificate x509cert) {
		String subjectDN = "";
		try {
			subjectDN = x509cert.getSubjectDN().toString().trim();
			String[] names = subjectDN.split(",");
			for (String name : names) {
				// Same parsing as getIssuerDN, applied to the subject name.
				if (name.contains("CN=")) {
					return name.trim().replaceAll("CN=", "").toUpperCase();
				}
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
	@SuppressWarnings("rawtypes")
	public static String getUrlCA(X509Certificate x509cert) {
		String url = null;
		byte[] cert = null;
		try {
			cert = x509cert.getEncoded();

			ByteArrayInputStream bIn = new ByteArrayInputStream(cert);
			org.bouncycastle.asn1.ASN1InputStream aIn = new org.bouncycastle.asn1.ASN1InputStream(bIn);
			org.bouncycastle.asn1.ASN1Sequence seq = (org.bouncycastle.asn1.ASN1Sequence) aIn.readObject();

			org.bouncycastle.asn1.x509.X509CertificateStructure obj = new org.bouncycastle.asn1.x509.X509CertificateStructure(
					seq);
			org.bouncycastle.asn1.x509.TBSCertificateStructure tbsCert = obj.getTBSCertificate();

			// Bouncy Castle reports the version number itself here, so only version 3 certificates
			// are searched; any other version returns null.
			if (tbsCert.getVersion() == 3) {
				org.bouncycastle.asn1.x509.X509Extensions ext = tbsCert.getExtensions();

				if (ext != null) {
					// Each extension's value is decoded and passed to getUrlOCSP. The first
					// non-empty result ends the search and is lowercased and trimmed; otherwise
					// url keeps the last result, which may be null or empty.
					Enumeration en = ext.oids();
					while (en.hasMoreElements()) {
						org.bouncycastle.asn1.DERObjectIdentifier oid = (org.bouncycastle.asn1.DERObjectIdentifier) en
								.nextElement();
						org.bouncycastle.asn1.x509.X509Extension extVal = ext.getExtension(oid);
						org.bouncycastle.asn1.ASN1OctetString oct = extVal.getValue();

						org.bouncycastle.asn1.ASN1InputStream extIn = new org.bouncycastle.asn1.ASN1InputStream(new ByteArrayInputStream(oct.getOctets()));

						Object readOb = extIn.readObject();
						url = getUrlOCSP(readOb);
						if (url != null && !url.equals("")) {
							return url.toLowerCase().trim();
						}
					}
				}
			}
			return url;
		} catch (Exception e) {
			e.printStackTrace();
			return url;
		}
	}

	@SuppressWarnings("deprecation")
	private static String getUrlOCSP(Object readOb) {
		String sURL = null;
		try {
			if (readOb != null) {
				org.bouncycastle.asn1.x509.AuthorityInformationAccess author = org.bouncycastle.asn1.x509.AuthorityInformationAccess
						.getInstance(readOb);
				org.bouncycastle.asn1.x509.AccessDescription[] accessDescriptions = author.getAccessDescriptions();
				for (int i = 0; i < accessDescriptions.length; i++) {
					org.bouncycastle.asn1.x509.AccessDescription myDes = accessDescriptions[i];
					sURL = myDes.getAccessLocation().getName().toString();
					// A location counts only if its text contains ocsp in any case. If none does,
					// the last location seen is returned, so the caller can receive an address
					// without ocsp in it.
					if (sURL != null && !sURL.equals("") && sURL.toLowerCase().contains("ocsp")) {
						return sURL;
					}
				}
			}
		} catch (Exception e) {
			return null;
		}
		return sURL;
	}

	public static String getNotBefore(X509Certificate x509cert) {
		try {
			// Date.toString renders in the JVM default time zone, so the same certificate can
			// print differently on different hosts.
			return x509cert.getNotBefore().toString().trim();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getNotAfter(X509Certificate x509cert) {
		try {
			return x509cert.getNotAfter().toString().trim();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
