/*
 * Tests SAFECAPKI's OCSP checks, first against the CaStandIn that TestPki starts on its fixed port
 * and then against a one-off HTTP server that returns a prepared response. GOOD and REVOKED are
 * signers of SAFE_CA, and only REVOKED is passed to startStandIn as revoked. CaStandIn starts once
 * before all tests and stops after them. Certificates are written to files named by serial,
 * because verifyCertOCSPWeb takes file paths.
 */
package com.ts24.pki;

import static org.junit.Assert.assertEquals;

import ca.CaStandIn;

import com.sun.net.httpserver.HttpServer;
import com.ts24.TestPki;
import com.ts24.TestPki.Party;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x509.X509ExtensionsGenerator;
import org.bouncycastle.ocsp.BasicOCSPRespGenerator;
import org.bouncycastle.ocsp.CertificateID;
import org.bouncycastle.ocsp.CertificateStatus;
import org.bouncycastle.ocsp.OCSPRespGenerator;
import org.bouncycastle.ocsp.UnknownStatus;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SAFECAPKITest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Serials 2001 and 2002 stay clear of the other test classes' ranges.
	 */
	static final Party GOOD = TestPki.signer("0101234567", 2001);
	static final Party REVOKED = TestPki.signer("0101111111", 2002);
	static CaStandIn standIn;
	static String subCa;
	static String responder;

	@BeforeClass
	public static void start() throws Exception {
		// Passing REVOKED makes the served CRL and the responder report it as revoked.
		standIn = TestPki.startStandIn(tmp.newFolder("ca"), REVOKED);
		subCa = file(TestPki.SAFE_CA);
		responder = file(TestPki.RESPONDER);
	}

	@AfterClass
	public static void stop() {
		standIn.stop();
	}

	static String file(Party party) throws Exception {
		// A name built from the serial gives each party its own file; calling this twice for one
		// party rewrites the same bytes.
		return TestPki.write(tmp.getRoot(), "cert" + party.cert.getSerialNumber() + ".cer", party.cert.getEncoded());
	}

	@Test
	public void verifyCertOCSPWebGivesTheResponderStatus() throws Exception {
		// Return codes are 1 for good and -2 for revoked.
		assertEquals(1, new SAFECAPKI().verifyCertOCSPWeb(file(GOOD), responder, subCa, TestPki.OCSP_URL));
		assertEquals(-2, new SAFECAPKI().verifyCertOCSPWeb(file(REVOKED), responder, subCa, TestPki.OCSP_URL));
		Party otherCa = TestPki.issue("CN=Other CA, C=VN", null, 2003, true);
		Party otherUser = TestPki.issue("CN=Other User, C=VN", otherCa, 2004, false);
		// otherUser chains to a CA that is not SAFE_CA, which is expected to give -3.
		assertEquals(-3, new SAFECAPKI().verifyCertOCSPWeb(file(otherUser), responder, file(otherCa), TestPki.OCSP_URL));
	}

	@Test
	public void verifyCertOCSPWebFailsOnBadInput() throws Exception {
		String user = file(GOOD);
		// Each of these gives -1: the sub-CA certificate used as the responder certificate, an
		// address that is not a URL, and a CA file that does not exist.
		assertEquals(-1, new SAFECAPKI().verifyCertOCSPWeb(user, subCa, subCa, TestPki.OCSP_URL));
		assertEquals(-1, new SAFECAPKI().verifyCertOCSPWeb(user, responder, subCa, "not a url"));
		assertEquals(-1, new SAFECAPKI().verifyCertOCSPWeb(user, responder, new File(tmp.getRoot(), "missing.cer").getPath(), TestPki.OCSP_URL));
	}

	@Test
	public void verifyCertificateByOCSPSkipsEntriesOfOtherCertificates() throws Exception {
		// REVOKED's entry, with unknown status, comes before GOOD's, so the result is 1 only if
		// the entry whose CertificateID matches GOOD is chosen rather than the first one.
		BasicOCSPRespGenerator gen = new BasicOCSPRespGenerator(TestPki.RESPONDER.cert.getPublicKey());
		gen.addResponse(id(REVOKED), new UnknownStatus());
		gen.addResponse(id(GOOD), CertificateStatus.GOOD);
		assertEquals(1, answer(gen));
	}

	@Test
	public void verifyCertificateByOCSPRefusesAStaleOrReplayedResponse() throws Exception {
		BasicOCSPRespGenerator stale = new BasicOCSPRespGenerator(TestPki.RESPONDER.cert.getPublicKey());
		long now = System.currentTimeMillis();
		// thisUpdate is three days back and nextUpdate one day back, so the response has already
		// expired when it is read.
		stale.addResponse(id(GOOD), CertificateStatus.GOOD, new Date(now - 3 * 86400000L), new Date(now - 86400000L), null);
		assertEquals(-1, answer(stale));
		BasicOCSPRespGenerator replayed = new BasicOCSPRespGenerator(TestPki.RESPONDER.cert.getPublicKey());
		X509ExtensionsGenerator nonce = new X509ExtensionsGenerator();
		// The response carries the fixed nonce bytes 1,2,3,4, which verifyCertificateByOCSP is
		// expected to refuse as a replay.
		nonce.addExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce, false, new DEROctetString(new byte[] { 1, 2, 3, 4 }));
		replayed.setResponseExtensions(nonce.generate());
		replayed.addResponse(id(GOOD), CertificateStatus.GOOD);
		assertEquals(-1, answer(replayed));
	}

	static CertificateID id(Party user) throws Exception {
		// A SHA-1 CertificateID built from SAFE_CA's certificate and the user's serial, the form
		// an OCSP request names a certificate by.
		return new CertificateID(CertificateID.HASH_SHA1, TestPki.SAFE_CA.cert, user.cert.getSerialNumber());
	}

	/** verifyCertificateByOCSP of GOOD against a responder that answers with gen's response. */
	static int answer(BasicOCSPRespGenerator gen) throws Exception {
		// The basic response is signed by RESPONDER and includes its certificate, then wrapped
		// with status SUCCESSFUL, so only gen's content varies between tests.
		byte[] response = new OCSPRespGenerator().generate(OCSPRespGenerator.SUCCESSFUL, gen.generate("SHA256WithRSA",
				TestPki.RESPONDER.keys.getPrivate(), new X509Certificate[] { TestPki.RESPONDER.cert }, new Date(), "BC")).getEncoded();
		// Port 0 lets the system pick a free port on loopback; the actual port is read back below.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// The request is read and ignored, so the same response comes back whatever is asked.
			exchange.getRequestBody().readAllBytes();
			exchange.sendResponseHeaders(200, response.length);
			exchange.getResponseBody().write(response);
			exchange.close();
		});
		server.start();
		try {
			SAFECAPKI pki = new SAFECAPKI();
			// Points this instance at the one-off server instead of the configured responder
			// address.
			pki.setOcspServerUrl("http://localhost:" + server.getAddress().getPort() + "/");
			return pki.verifyCertificateByOCSP(TestPki.SAFE_CA.cert, TestPki.RESPONDER.cert, GOOD.cert);
		} finally {
			// Stopping in finally frees the port even when verifyCertificateByOCSP throws.
			server.stop(0);
		}
	}
}
