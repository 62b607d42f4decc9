package com.ts24.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DomainCATest {
	@Test
	public void checkDomainCAMapsAnAddressToItsConfiguredCa() {
		assertArrayEquals(new String[] { "fis.com.vn", "http://www.fis.com.vn/crt/fptca.crt", "http://crl.fis.com.vn/get" },
				DomainCA.checkDomainCA("HTTP://WWW.FIS.COM.VN/crt/other.crt"));
		assertArrayEquals(new String[] { "safecert.com.vn", "http://localhost:28724/SAFE-CA.cer", "http://localhost:28724/SAFE-CA.crl" },
				DomainCA.checkDomainCA("http://www.safecert.com.vn/www/cert/SAFE-CA.cer"));
		assertNull(DomainCA.checkDomainCA("http://example.org/ca.cer"));
	}
}
