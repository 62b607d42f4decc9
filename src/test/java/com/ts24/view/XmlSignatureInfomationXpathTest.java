/*
 * Tests XmlSignatureInfomationXpath, which reads Signature elements from invoice XML and returns
 * records of key~#~value pairs joined by ~~~, each ended by #;. Helpers build Signature elements
 * holding a signer certificate, an Id and an optional DateTimeStamp, wrap them in an HDon/DSCKS
 * invoice file, and build the expected record. The tests cover reading every signature, only the
 * seller's, the seller's and buyer's with their Ids, or only chosen Ids, plus the sample that
 * testGetInforSignXmlXPath prints.
 */
package com.ts24.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ts24.TestPki;
import com.ts24.unit.xpath.testGetInforSignXmlXPath;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.cert.X509Certificate;
import java.util.Base64;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XmlSignatureInfomationXpathTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Serials 4001 and 4002 are 0xFA1 and 0xFA2, which details expects as "0FA1" and "0FA2".
	 */
	static final X509Certificate SELLER = TestPki.signer("0101234567", 4001).cert;
	static final X509Certificate BUYER = TestPki.signer("0309876543", 4002).cert;
	static final XmlSignatureInfomationXpath XML = new XmlSignatureInfomationXpath();

	static String signature(String id, X509Certificate cert, String time) throws Exception {
		// The expected records depend only on the certificate, the Id and the DateTimeStamp. The
		// property's Target is "#" plus the Id, and time null leaves out the Object element.
		return "<Signature xmlns=\"http://www.w3.org/2000/09/xmldsig#\" Id=\"" + id + "\"><SignedInfo>"
				+ "<CanonicalizationMethod Algorithm=\"http://www.w3.org/2001/10/xml-exc-c14n#\"/>"
				+ "<SignatureMethod Algorithm=\"http://www.w3.org/2001/04/xmldsig-more#rsa-sha256\"/><Reference URI=\"\">"
				+ "<DigestMethod Algorithm=\"http://www.w3.org/2001/04/xmlenc#sha256\"/><DigestValue>AA==</DigestValue></Reference>"
				+ "</SignedInfo><SignatureValue>AA==</SignatureValue><KeyInfo><X509Data><X509Certificate>"
				+ Base64.getEncoder().encodeToString(cert.getEncoded()) + "</X509Certificate></X509Data></KeyInfo>"
				+ (time == null ? "" : "<Object><SignatureProperties><SignatureProperty Target=\"#" + id + "\"><DateTimeStamp>" + time
				+ "</DateTimeStamp></SignatureProperty></SignatureProperties></Object>") + "</Signature>";
	}

	static String invoice(String signatures) throws Exception {
		// Signatures sit inside DSCKS under HDon; nanoTime keeps each file name unique.
		return TestPki.write(tmp.getRoot(), "invoice" + System.nanoTime() + ".xml",
				("<HDon><DLHDon>1</DLHDon><DSCKS>" + signatures + "</DSCKS></HDon>").getBytes("UTF-8"));
	}

	static String sellerAndBuyer() throws Exception {
		return invoice(signature("seller", SELLER, "01012026080000") + signature("buyer", BUYER, "02012026090000"));
	}

	static String details(X509Certificate cert, String end) {
		// The tax code and serial are chosen by reference identity with SELLER, so only SELLER or
		// BUYER may be passed.
		String taxCode = cert == SELLER ? "0101234567" : "0309876543";
		// The serial is written as even-length hex, and the subject as "CONG TY" plus the tax
		// code, the upper-cased CN.
		return "taxCode~#~" + taxCode + "~~~serialToken~#~" + (cert == SELLER ? "0FA1" : "0FA2") + "~~~issuerDN~#~SAFE-CA~~~subjectDN~#~CONG TY "
				+ taxCode + "~~~fromDate~#~" + cert.getNotBefore() + "~~~toDate~#~" + cert.getNotAfter() + end;
	}

	@Test
	public void getInfoXmlSignatureReadsTheSample() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Printed output is captured as UTF-8 so the sample's output can be checked, and
		// System.out is restored in finally.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			testGetInforSignXmlXPath.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String text = printed.toString("UTF-8");
		assertTrue(text, text.startsWith("Signature Info: taxCode~#~0309478306-999~~~serialToken~#~54074C24151D99F90CD48918194A12F1~~~issuerDN~#~SAFE-CA~~~subjectDN~#~"));
		assertTrue(text, text.trim().endsWith("~~~signingTime~#~05082015082337#;"));
		// This overload takes XML text rather than a path; with no DateTimeStamp the signingTime
		// value is empty.
		assertEquals(details(SELLER, "~~~signingTime~#~#;"), XML.getInfoXmlSignature("<HDon>" + signature("seller", SELLER, null) + "</HDon>"));
	}

	@Test
	public void getInfoXmlSignatureXpathReadsEverySignature() throws Exception {
		assertEquals(details(SELLER, "~~~signingTime~#~01012026080000#;") + details(BUYER, "~~~signingTime~#~02012026090000#;"),
				XML.getInfoXmlSignatureXpath(sellerAndBuyer()));
		assertEquals(details(SELLER, "~~~signingTime~#~#;"), XML.getInfoXmlSignatureXpath(invoice(signature("seller", SELLER, null))));
	}

	@Test
	public void getInfoXmlSignatureXpathHDDTReadsTheSeller() throws Exception {
		// Only the seller record comes back, with no signingTime.
		assertEquals(details(SELLER, "#;"), XML.getInfoXmlSignatureXpathHDDT(sellerAndBuyer()));
		// An invoice holding only the "buyer" signature gives SIGN_NOT_FOUND, so the seller is
		// picked by Id.
		assertEquals("SIGN_NOT_FOUND", XML.getInfoXmlSignatureXpathHDDT(invoice(signature("buyer", BUYER, "1"))));
	}

	@Test
	public void getInfoXmlSignatureXpathHDDT_BenhVienReadsSellerAndBuyer() throws Exception {
		// Each record ends with its idSign, with the seller's first.
		assertEquals(details(SELLER, "~~~idSign~#~seller#;") + details(BUYER, "~~~idSign~#~buyer#;"),
				XML.getInfoXmlSignatureXpathHDDT_BenhVien(sellerAndBuyer()));
	}

	@Test
	public void getInfoXmlSignatureXpathListIdReadsTheChosenIds() throws Exception {
		assertEquals(details(BUYER, "~~~idSign~#~buyer#;"), XML.getInfoXmlSignatureXpathListId(sellerAndBuyer(), new String[] { "buyer" }));
		// An Id that no signature has gives SIGN_NOT_FOUND, but an invoice with no Signature
		// element at all throws.
		assertEquals("SIGN_NOT_FOUND", XML.getInfoXmlSignatureXpathListId(sellerAndBuyer(), new String[] { "other" }));
		try {
			XML.getInfoXmlSignatureXpathListId(invoice(""), new String[] { "buyer" });
			fail("an invoice without a Signature was read");
		} catch (Exception e) {
			assertEquals("Cannot find Signature element", e.getMessage());
		}
	}
}
