/*
 * Tests INFOCA.checkInfoCertCA, which picks a certificate's CA from its issuer and AIA and returns
 * the responder address plus paths of the CA and responder certificate files. It also loads INFOCA
 * from a jar through a separate class loader. There the CA folder is a jar entry, not a directory
 * on disk, and the method is expected to return bare file names.
 */
package com.ts24.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ts24.TestPki;
import com.ts24.TestPki.Party;

import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.cert.X509Certificate;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class INFOCATest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void checkInfoCertCAFindsTheCertificatesCa() {
		// A signer carrying SAFE_AIA maps to a fixed responder address and to files under a CA
		// folder.
		String[] safe = INFOCA.checkInfoCertCA(TestPki.signer("0101234567", 3001).cert);
		assertEquals("http://safecert.com.vn:2560", safe[0]);
		assertTrue(safe[1], safe[1].endsWith("/CA/SAFECA_SubCa.cer"));
		assertTrue(safe[2], safe[2].endsWith("/CA/SAFECA_Responder.cer"));

		// A self-signed issuer that no configuration knows, so below only the AIA address decides
		// the match.
		Party issuer = TestPki.issue("CN=Test Issuer, C=VN", null, 3002, true);
		String[] fpt = INFOCA.checkInfoCertCA(TestPki.issue("CN=User, C=VN", issuer, 3003, false, "http://ocsp.fis.com.vn").cert);
		assertEquals("http://ocsp.fis.com.vn", fpt[0]);
		assertTrue(fpt[1], fpt[1].endsWith("/CA/FPT_SubCa.cer"));
		assertTrue(fpt[2], fpt[2].endsWith("/CA/FPT_Responder.cer"));

		// No AIA and an unknown issuer leave nothing to match, so the result is null.
		assertNull(INFOCA.checkInfoCertCA(TestPki.issue("CN=User, C=VN", issuer, 3004, false).cert));
	}

	@Test
	public void checkInfoCertCAGivesBareFileNamesWhenTheCaFolderIsNoFolderOnDisk() throws Exception {
		X509Certificate cert = TestPki.signer("0101234567", 3005).cert;
		String[] bare = { "http://safecert.com.vn:2560", "SAFECA_SubCa.cer", "SAFECA_Responder.cer" };
		// Both a "CA/" directory entry and a jar with no CA entry at all lead to bare names.
		assertArrayEquals(bare, checkInfoCertCAFromAJar(cert, "CA/"));
		assertArrayEquals(bare, checkInfoCertCAFromAJar(cert, "no-CA.txt"));
	}

	/** INFOCA.checkInfoCertCA(cert), with INFOCA loaded from a jar of its classes and an empty entry of that name. */
	static String[] checkInfoCertCAFromAJar(X509Certificate cert, String entry) throws Exception {
		// The jar holds the given empty entry plus the class bytes of INFOCA and DigitalSignUtil,
		// copied from the test class path.
		URL jar = TestPki.jar(tmp.newFile(), entry, new byte[0],
				"com/ts24/utility/INFOCA.class", INFOCA.class.getResourceAsStream("INFOCA.class").readAllBytes(),
				"com/ts24/utility/DigitalSignUtil.class", DigitalSignUtil.class.getResourceAsStream("DigitalSignUtil.class").readAllBytes());
		// The jar's classes need Bouncy Castle, so its code location is added to the loader.
		URL bouncyCastle = BouncyCastleProvider.class.getProtectionDomain().getCodeSource().getLocation();
		// With the platform loader as parent, INFOCA and DigitalSignUtil load from the jar and not
		// from the test class path, while X509Certificate stays the platform class the caller
		// passes. Closing the loader releases the jar.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { jar, bouncyCastle }, ClassLoader.getPlatformClassLoader())) {
			Method check = loader.loadClass(INFOCA.class.getName()).getMethod("checkInfoCertCA", X509Certificate.class);
			// The method is static, so invoke takes null as its target.
			return (String[]) check.invoke(null, cert);
		}
	}
}
