package com.ts24.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ts24.TestPki;
import com.ts24.TestPki.Party;

import org.junit.Test;

public class INFOCATest {
	@Test
	public void checkInfoCertCAFindsTheCertificatesCa() {
		String[] safe = INFOCA.checkInfoCertCA(TestPki.signer("0101234567", 3001).cert);
		assertEquals("http://safecert.com.vn:2560", safe[0]);
		assertTrue(safe[1], safe[1].endsWith("/CA/SAFECA_SubCa.cer"));
		assertTrue(safe[2], safe[2].endsWith("/CA/SAFECA_Responder.cer"));

		Party issuer = TestPki.issue("CN=Test Issuer, C=VN", null, 3002, true);
		String[] fpt = INFOCA.checkInfoCertCA(TestPki.issue("CN=User, C=VN", issuer, 3003, false, "http://ocsp.fis.com.vn").cert);
		assertEquals("http://ocsp.fis.com.vn", fpt[0]);
		assertTrue(fpt[1], fpt[1].endsWith("/CA/FPT_SubCa.cer"));
		assertTrue(fpt[2], fpt[2].endsWith("/CA/FPT_Responder.cer"));

		assertNull(INFOCA.checkInfoCertCA(TestPki.issue("CN=User, C=VN", issuer, 3004, false).cert));
	}
}
