package com.ts24.verify;

import com.ts24.util.Constants;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.x509.extension.X509ExtensionUtil;

/**
 * Fetches the CA certificates and CRL that DigitalVerify checks a signer against, keeping local
 * copies in the class-path folder "resource".
 */
public class CMSCertify {

	/**
	 * Downloads the certificate at url and keeps it as domainName.cer when
	 * Constants.DOWNLOAD_CER_FILE_OPTION is "1"; otherwise reads that copy. null when none is got.
	 */
	public X509Certificate downloadCER(String url, String domainName) {
		try {
			// getResource gives null when the class path has no "resource" folder; the exception
			// that follows ends in the null return.
			File copy = new File(getClass().getResource("/resource").toURI().getPath(), domainName + ".cer");
			byte[] data;
			if ("1".equals(Constants.DOWNLOAD_CER_FILE_OPTION)) {
				try (InputStream in = new URL(url).openStream()) {
					data = in.readAllBytes();
				}
			} else {
				data = Files.readAllBytes(copy.toPath());
			}
			// The bytes are parsed before anything is written, so a download that is no
			// certificate never replaces the kept copy.
			X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(data));
			if ("1".equals(Constants.DOWNLOAD_CER_FILE_OPTION)) {
				Files.write(copy.toPath(), data);
			}
			return cert;
		} catch (Exception e) {
			System.out.println("----- [DigitalSign-Check] ERROR: " + url + " " + e.toString());
			return null;
		}
	}

	/**
	 * The address at position index (from 0) of the certificate's Authority Information Access
	 * extension; null when there is none.
	 */
	public String urlCA(byte[] encodedCert, int index) {
		try {
			X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(encodedCert));
			byte[] aia = cert.getExtensionValue(X509Extensions.AuthorityInfoAccess.getId());
			if (aia == null) {
				return null;
			}
			// Entries stay in certificate order, with caIssuers and OCSP entries mixed, so index
			// picks by position alone.
			AccessDescription[] descriptions = AuthorityInformationAccess.getInstance(X509ExtensionUtil.fromExtensionValue(aia)).getAccessDescriptions();
			if (index < 0 || index >= descriptions.length) {
				return null;
			}
			return descriptions[index].getAccessLocation().getName().toString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Downloads the CRL at crlUrl to crlPath when Constants.DOWNLOAD_CRL_FILE_OPTION is "1";
	 * otherwise reads crlPath.
	 * @return 1 not revoked, -2 revoked, -1 the CRL could not be downloaded or read, 0 not a CRL
	 */
	public static int verifyCertificateCRLs(X509Certificate cert, String crlUrl, String crlPath) {
		byte[] data;
		try {
			if ("1".equals(Constants.DOWNLOAD_CRL_FILE_OPTION)) {
				try (InputStream in = new URL(crlUrl).openStream()) {
					data = in.readAllBytes();
				}
				// Unlike downloadCER, the bytes are written before parsing, so a download that is
				// no CRL still replaces crlPath and gives 0 now and on later reads.
				Files.write(new File(crlPath).toPath(), data);
			} else {
				data = Files.readAllBytes(new File(crlPath).toPath());
			}
		} catch (Exception e) {
			// -1 means the bytes could not be got at all; 0 is kept for bytes that are not a CRL.
			return -1;
		}
		try {
			X509CRL crl = (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(new ByteArrayInputStream(data));
			// isRevoked finds the certificate by serial number among the CRL entries.
			return crl.isRevoked(cert) ? -2 : 1;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Whether cert's issuer name is caCert's subject name.
	 */
	public boolean checkEqualsCACertDN(X509Certificate caCert, X509Certificate cert) {
		// X500Principal equality compares canonical names, so case or spacing in attribute values
		// does not matter.
		return cert.getIssuerX500Principal().equals(caCert.getSubjectX500Principal());
	}
}
