/*
 * Tests DomainCA.checkDomainCA, which maps a certificate address to its configured domain,
 * certificate URL and CRL URL. It also tests how Constants loads config.properties through the
 * thread's context class loader and keeps the values it has when no file is found. The loader is
 * restored and Constants rebuilt afterwards, so later tests see the class-path configuration.
 */
package com.ts24.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import com.ts24.TestPki;
import com.ts24.util.Constants;

import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DomainCATest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void checkDomainCAMapsAnAddressToItsConfiguredCa() {
		// The upper-case address still maps, so domain matching ignores case. The path after the
		// domain plays no part; the array is domain, certificate URL, CRL URL.
		assertArrayEquals(new String[] { "fis.com.vn", "http://www.fis.com.vn/crt/fptca.crt", "http://crl.fis.com.vn/get" },
				DomainCA.checkDomainCA("HTTP://WWW.FIS.COM.VN/crt/other.crt"));
		assertArrayEquals(new String[] { "safecert.com.vn", "http://localhost:28724/SAFE-CA.cer", "http://localhost:28724/SAFE-CA.crl" },
				DomainCA.checkDomainCA("http://www.safecert.com.vn/www/cert/SAFE-CA.cer"));
		// An address under no configured domain gives null.
		assertNull(DomainCA.checkDomainCA("http://example.org/ca.cer"));
	}

	@Test
	public void constantsReadsTheConfigFromAJarAndKeepsItWhenNoneIsFound() throws Exception {
		Thread thread = Thread.currentThread();
		ClassLoader loader = thread.getContextClassLoader();
		URL jar = TestPki.jar(tmp.newFile("config.jar"), "config.properties",
				"SAFE_CA_DOMAIN=safe.example\nSAFE_CA_CER=http://safe.example/ca.cer\nSAFE_CA_CRL=http://safe.example/ca.crl\n".getBytes());
		String[] safe = { "safe.example", "http://safe.example/ca.cer", "http://safe.example/ca.crl" };
		try {
			// With a null parent the loader sees only the jar, so the only config.properties it
			// can find is the jar's.
			thread.setContextClassLoader(new URLClassLoader(new URL[] { jar }, null));
			assertArrayEquals(safe, DomainCA.checkDomainCA("http://safe.example/other.cer"));
			// This loader finds no config at all, yet the jar's values are still returned, so
			// values already loaded are kept.
			thread.setContextClassLoader(new URLClassLoader(new URL[0], null));
			assertArrayEquals(safe, DomainCA.checkDomainCA("http://safe.example/other.cer"));
		} finally {
			thread.setContextClassLoader(loader);
			// Rebuilding Constants after the original loader is back reloads the class-path
			// configuration for tests that run later.
			new Constants();
		}
	}
}
