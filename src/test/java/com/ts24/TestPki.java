/*
 * Builds a small certificate hierarchy for the tests and offers helpers that issue certificates,
 * make CRLs, build and sign PDF forms, and write files or jars. The static block registers the
 * Bouncy Castle provider before the Party fields are created, because issue and crl sign with
 * provider "BC". ROOT must exist before SAFE_CA, and SAFE_CA before RESPONDER, because each is
 * signed with its issuer's private key. A test calls startStandIn to write the CA files into a
 * folder and serve them, then builds signed documents with pdf and sign and saves them with write.
 */
package com.ts24;

import ca.CaStandIn;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSignatureAppearance;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.TextField;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V2CRLGenerator;
import org.bouncycastle.x509.X509V3CertificateGenerator;

/**
 * Test certificates, CRLs and signed PDFs made with Bouncy Castle 1.46 and iText 5.2.1, and the CA
 * stand-in serving them on the port that src/test/resources/config.properties names.
 */
public class TestPki {
	/**
	 * The configured CA addresses that DomainCATest expects use this same port, so the two must
	 * change together.
	 */
	public static final int PORT = 28724;
	public static final String OCSP_URL = "http://localhost:" + PORT + "/ocsp";
	/**
	 * These go into every signer's Authority Information Access. Only the third contains "ocsp",
	 * so issue makes it the OCSP entry at index 2 and the other two CA-issuer entries.
	 */
	public static final String[] SAFE_AIA = { "http://public.rootca.gov.vn/crt/micnrca.crt",
			"http://www.safecert.com.vn/www/cert/SAFE-CA.cer", "http://ocsp.safecert.com.vn" };
	/**
	 * A long, so that 365 * DAY (31,536,000,000 ms) does not overflow int, whose maximum is
	 * 2,147,483,647.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	static {
		// Static initializers run in textual order, so this must stay above the Party fields
		// below, whose issue calls pass "BC" to generate.
		Security.addProvider(new BouncyCastleProvider());
	}

	/**
	 * Self-signed, serial 1. It is the parent of SAFE_CA, and startStandIn writes it as root.cer.
	 */
	public static final Party ROOT = issue("CN=Test Root CA, C=VN", null, 1, true);
	public static final Party SAFE_CA = issue("CN=SAFE-CA, OU=SAFE-CA, O=SAFE-CA Joint Stock Company, C=VN", ROOT, 2, true);
	/**
	 * No BasicConstraints is added, so this is an end-entity certificate under SAFE_CA. Its key
	 * signs OCSP responses in the tests.
	 */
	public static final Party RESPONDER = issue("CN=SAFE-CA OCSP Responder, C=VN", SAFE_CA, 3, false);

	/**
	 * A key pair and its certificate. keys.getPrivate() signs whatever this party issues:
	 * certificates, CRLs, OCSP responses or PDF signatures.
	 */
	public static class Party {
		public final KeyPair keys;
		public final X509Certificate cert;

		Party(KeyPair keys, X509Certificate cert) {
			this.keys = keys;
			this.cert = cert;
		}
	}

	/** A certificate for subject signed by issuer (self-signed when null), with these AIA addresses. */
	public static Party issue(String subject, Party issuer, long serial, boolean ca, String... aia) {
		try {
			// Each call makes a fresh 2048-bit RSA key, so no two parties share a key, even with
			// equal subjects.
			KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
			kpg.initialize(2048);
			KeyPair keys = kpg.generateKeyPair();
			X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
			gen.setSerialNumber(BigInteger.valueOf(serial));
			gen.setSubjectDN(new X500Principal(subject));
			// The issuer DN is copied from the issuer certificate's subject, so a child's issuer
			// principal equals its parent's subject principal.
			gen.setIssuerDN(issuer == null ? new X500Principal(subject) : issuer.cert.getSubjectX500Principal());
			// Valid from two days back to a year ahead, so certificates are already valid at the
			// signDate the tests use, one hour back.
			gen.setNotBefore(new Date(System.currentTimeMillis() - 2 * DAY));
			gen.setNotAfter(new Date(System.currentTimeMillis() + 365 * DAY));
			gen.setPublicKey(keys.getPublic());
			gen.setSignatureAlgorithm("SHA256WithRSAEncryption");
			if (ca) {
				// Critical BasicConstraints(true) marks the certificate as a CA; end-entity
				// certificates get no such extension.
				gen.addExtension(X509Extensions.BasicConstraints, true, new BasicConstraints(true));
			}
			if (aia.length > 0) {
				ASN1EncodableVector v = new ASN1EncodableVector();
				for (String url : aia) {
					// The type is chosen by substring. Any address containing "ocsp" becomes
					// id_ad_ocsp and every other address becomes id_ad_caIssuers. SAFE_AIA
					// therefore gives caIssuers, caIssuers, ocsp.
					v.add(new AccessDescription(url.contains("ocsp") ? AccessDescription.id_ad_ocsp : AccessDescription.id_ad_caIssuers,
							new GeneralName(GeneralName.uniformResourceIdentifier, url)));
				}
				gen.addExtension(X509Extensions.AuthorityInfoAccess, false, new AuthorityInformationAccess(new DERSequence(v)));
			}
			// A self-signed certificate signs with its own new key; otherwise the issuer's private
			// key signs it.
			X509Certificate cert = gen.generate(issuer == null ? keys.getPrivate() : issuer.keys.getPrivate(), "BC");
			// Re-parsing the encoding through CertificateFactory "X.509" gives the same kind of
			// object that CMSCertify gets when it parses certificates.
			cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(cert.getEncoded()));
			return new Party(keys, cert);
		} catch (Exception e) {
			// Unchecked, so issue can be called from static field initializers, which cannot throw
			// checked exceptions.
			throw new IllegalStateException(e);
		}
	}

	/** A signer of SAFE-CA whose subject holds MST:taxCode. */
	public static Party signer(String taxCode, long serial) {
		// The tax code sits in OU as "MST:" plus the code, which is the form
		// DigitalSignUtil.getTaxCode reads.
		return issue("CN=Cong ty " + taxCode + ", OU=MST:" + taxCode + ", C=VN", SAFE_CA, serial, false, SAFE_AIA);
	}

	/**
	 * A CRL signed by ca and valid from one day back to one day ahead. With no revoked parties the
	 * list has no entries.
	 */
	public static byte[] crl(Party ca, Party... revoked) throws Exception {
		X509V2CRLGenerator gen = new X509V2CRLGenerator();
		gen.setIssuerDN(ca.cert.getSubjectX500Principal());
		gen.setThisUpdate(new Date(System.currentTimeMillis() - DAY));
		gen.setNextUpdate(new Date(System.currentTimeMillis() + DAY));
		gen.setSignatureAlgorithm("SHA256WithRSAEncryption");
		for (Party party : revoked) {
			// Entries are matched by serial only, so parties under the same CA need distinct
			// serials. The test classes pick non-overlapping ranges such as 1001.., 2001..,
			// 3001...
			gen.addCRLEntry(party.cert.getSerialNumber(), new Date(System.currentTimeMillis() - DAY), CRLReason.keyCompromise);
		}
		return gen.generate(ca.keys.getPrivate(), "BC").getEncoded();
	}

	/** Starts the stand-in for SAFE-CA on PORT, serving root.cer, SAFE-CA.cer and SAFE-CA.crl (with revoked). */
	public static CaStandIn startStandIn(File folder, Party... revoked) throws Exception {
		// All three files must exist before the server starts. The CRL fixes at start time which
		// parties count as revoked.
		Files.write(new File(folder, "root.cer").toPath(), ROOT.cert.getEncoded());
		Files.write(new File(folder, "SAFE-CA.cer").toPath(), SAFE_CA.cert.getEncoded());
		Files.write(new File(folder, "SAFE-CA.crl").toPath(), crl(SAFE_CA, revoked));
		return new CaStandIn(PORT, folder, SAFE_CA.cert, "SAFE-CA.crl", RESPONDER.cert, RESPONDER.keys.getPrivate());
	}

	/** A one-page PDF form whose text field "MST" holds taxCode. */
	public static byte[] pdf(String taxCode) throws Exception {
		// The document is built in memory and closed before toByteArray, so the bytes form a
		// complete PDF.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Document document = new Document();
		PdfWriter writer = PdfWriter.getInstance(document, out);
		document.open();
		document.add(new Paragraph("To khai thue"));
		// The field is named "MST"; DigitalVerify.getSgined is given that name as its second
		// argument to read the tax code.
		TextField field = new TextField(writer, new Rectangle(50, 700, 250, 720), "MST");
		field.setText(taxCode);
		writer.addAnnotation(field.getTextField());
		document.close();
		return out.toByteArray();
	}

	/** pdf with one more signature of signer, made at signDate. */
	public static byte[] sign(byte[] pdf, Party signer, Calendar signDate) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Append mode (last argument true) adds a new revision and leaves earlier signatures
		// intact, so sign can run once per signer on the same bytes.
		PdfStamper stamper = PdfStamper.createSignature(new PdfReader(pdf), out, '\0', null, true);
		PdfSignatureAppearance appearance = stamper.getSignatureAppearance();
		// Only the signer's certificate goes in the chain, with no CRLs, so the verifier has to
		// fetch the CA certificates and CRL itself.
		appearance.setCrypto(signer.keys.getPrivate(), new Certificate[] { signer.cert }, null, PdfSignatureAppearance.WINCER_SIGNED);
		appearance.setSignDate(signDate);
		// A visible signature on page 1. The null field name leaves the name for iText to choose,
		// so repeated calls do not clash.
		appearance.setVisibleSignature(new Rectangle(300, 600, 500, 650), 1, null);
		stamper.close();
		return out.toByteArray();
	}

	/**
	 * Returns the path so tests can hand it to methods that take file names.
	 */
	public static String write(File folder, String name, byte[] data) throws Exception {
		File file = new File(folder, name);
		Files.write(file.toPath(), data);
		return file.getPath();
	}

	/** A jar at file holding the given entries, each a name followed by its bytes. */
	public static URL jar(File file, Object... entries) throws Exception {
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(file))) {
			// Entries must come in pairs, a String name and then its byte[]; i steps by 2 over
			// them.
			for (int i = 0; i < entries.length; i += 2) {
				out.putNextEntry(new JarEntry((String) entries[i]));
				out.write((byte[]) entries[i + 1]);
			}
		}
		// Returned as a URL so it can go straight to a URLClassLoader.
		return file.toURI().toURL();
	}
}
