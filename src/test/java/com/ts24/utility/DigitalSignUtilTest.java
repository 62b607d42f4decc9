/*
 * Checks DigitalSignUtil's readers of certificate fields on certificates that SAFE_CA issues. The
 * tax code is taken from an MST, MDV or MADONVI prefix, and the other readers give serial, issuer
 * and subject names, the AIA address and the validity dates.
 */
package com.ts24.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ts24.TestPki;

import java.security.cert.X509Certificate;

import org.junit.Test;

public class DigitalSignUtilTest {
	static X509Certificate cert(String subject, long serial, String... aia) {
		return TestPki.issue(subject, TestPki.SAFE_CA, serial, false, aia).cert;
	}

	@Test
	public void getTaxCodeTakesMstMdvOrMadonvi() {
		assertEquals("0101234567", DigitalSignUtil.getTaxCode(cert("CN=A, OU=MST:0101234567, C=VN", 5001)));
		// The prefix is found in a UID attribute as well as in OU.
		assertEquals("QHNS-12", DigitalSignUtil.getTaxCode(cert("UID=MDV:QHNS-12, CN=B, C=VN", 5002)));
		assertEquals("1055983", DigitalSignUtil.getTaxCode(cert("CN=C, OU=MADONVI:1055983, C=VN", 5003)));
		assertNull(DigitalSignUtil.getTaxCode(cert("CN=D, O=Company, C=VN", 5004)));
	}

	@Test
	public void readsSerialNamesAddressAndDates() {
		X509Certificate cert = cert("CN=Cong ty Demo, OU=MST:0101234567, C=VN", 0xFF01, TestPki.SAFE_AIA);
		// 0xFF01 encodes as the two's-complement bytes 00 FF 01, and the expected hex keeps that
		// leading sign byte.
		assertEquals("00FF01", DigitalSignUtil.getSerialNumber(cert));
		assertEquals("SAFE-CA", DigitalSignUtil.getIssuerDN(cert));
		// Only the CN is returned, upper-cased.
		assertEquals("CONG TY DEMO", DigitalSignUtil.getSubjectDN(cert));
		// The OCSP address is expected here, and it is the last of SAFE_AIA's three entries; a
		// certificate without AIA gives null.
		assertEquals("http://ocsp.safecert.com.vn", DigitalSignUtil.getUrlCA(cert));
		assertNull(DigitalSignUtil.getUrlCA(cert("CN=E, C=VN", 5005)));
		assertEquals(cert.getNotBefore().toString(), DigitalSignUtil.getNotBefore(cert));
		assertEquals(cert.getNotAfter().toString(), DigitalSignUtil.getNotAfter(cert));
	}
}
