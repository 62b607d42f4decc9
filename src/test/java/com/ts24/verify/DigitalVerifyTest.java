/*
 * Tests DigitalVerify's PDF checks end to end: each test signs a PDF form with TestPki and checks
 * it against the CA files that CaStandIn serves. Results are status strings that reflect the
 * signer's CA chain and revocation, whether the tax-code field matches the certificate, whether
 * the signing time is before the checking time, and whether the bytes changed after signing.
 * CaStandIn starts once for the class with REVOKED on its CRL, and now and signDate are fixed in
 * start so that every test signs an hour before the checking time.
 */
package com.ts24.verify;

import static org.junit.Assert.assertEquals;

import ca.CaStandIn;

import com.ts24.TestPki;
import com.ts24.TestPki.Party;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DigitalVerifyTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Distinct serials 1001..1003; only REVOKED is listed on the CRL.
	 */
	static final Party SELLER = TestPki.signer("0101234567", 1001);
	static final Party BUYER = TestPki.signer("0309876543", 1002);
	static final Party REVOKED = TestPki.signer("0101111111", 1003);
	static CaStandIn standIn;
	static String now;
	static Calendar signDate;

	@BeforeClass
	public static void start() throws Exception {
		standIn = TestPki.startStandIn(tmp.newFolder("ca"), REVOKED);
		// The checking time passed to DigitalVerify, formatted yyyyMMddHHmmss; signDate is set one
		// hour earlier so signing comes first.
		now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		signDate = Calendar.getInstance();
		signDate.add(Calendar.HOUR, -1);
	}

	@AfterClass
	public static void stop() {
		standIn.stop();
	}

	/**
	 * Signers are applied in order, each as a new revision; with none the form stays unsigned.
	 * nanoTime keeps file names apart.
	 */
	static String signed(String fieldTaxCode, Party... signers) throws Exception {
		byte[] pdf = TestPki.pdf(fieldTaxCode);
		for (Party signer : signers) {
			pdf = TestPki.sign(pdf, signer, signDate);
		}
		return TestPki.write(tmp.getRoot(), "doc" + System.nanoTime() + ".pdf", pdf);
	}

	@Test
	public void getSginedVerifiesSignerAgainstCaAndTaxCodeField() throws Exception {
		assertEquals("SIGN_VALID", new DigitalVerify().getSgined(signed("0101234567", SELLER), "MST", now));
		assertEquals("SIGN_REVOKED", new DigitalVerify().getSgined(signed("0101111111", REVOKED), "MST", now));
		assertEquals("MST_SIGN_NOT_MATCH", new DigitalVerify().getSgined(signed("0309876543", SELLER), "MST", now));
		// A nine-digit field value that is a prefix of the signer's code still fails, so the whole
		// value must match.
		assertEquals("MST_SIGN_NOT_MATCH", new DigitalVerify().getSgined(signed("010123456", SELLER), "MST", now));
		// A checking time far before signDate gives TIME_SIGN_INVALID.
		assertEquals("TIME_SIGN_INVALID", new DigitalVerify().getSgined(signed("0101234567", SELLER), "MST", "20000101000000"));
		assertEquals("SIGN_NOT_FOUND", new DigitalVerify().getSgined(signed("0101234567"), "MST", now));
	}

	@Test
	public void getSginedRefusesADocumentChangedAfterSigning() throws Exception {
		// ISO-8859-1 maps each byte to one char and back, so a same-length replace changes only
		// those bytes and keeps every offset the signature covers.
		String pdf = new String(Files.readAllBytes(new File(signed("0101234567", SELLER)).toPath()), "ISO-8859-1");
		String changed = TestPki.write(tmp.getRoot(), "changed.pdf", pdf.replace("/W 1", "/W 2").getBytes("ISO-8859-1"));
		assertEquals("SIGN_INVALID", new DigitalVerify().getSgined(changed, "MST", now));
	}

	@Test
	public void getSginedNeedsTheRootCertificate() throws Exception {
		File root = new File(tmp.getRoot(), "ca/root.cer");
		File away = new File(tmp.getRoot(), "root.away");
		String pdf = signed("0101234567", SELLER);
		// With root.cer moved away the root cannot be fetched; finally puts it back for the other
		// tests.
		root.renameTo(away);
		try {
			assertEquals("CONNECT_CER_ROOTCA", new DigitalVerify().getSgined(pdf, "MST", now));
		} finally {
			away.renameTo(root);
		}
	}

	@Test
	public void getSginedHaveTellsWhetherSigned() throws Exception {
		assertEquals("SIGN_VALID", new DigitalVerify().getSginedHave(signed("0101234567", SELLER)));
		assertEquals("SIGN_NOT_FOUND", new DigitalVerify().getSginedHave(signed("0101234567")));
	}

	@Test
	public void getSginedMutilMatchesTaxCodesAndTokenSerials() throws Exception {
		String pdf = signed("0101234567", SELLER, BUYER);
		ArrayList taxCodes = new ArrayList(Arrays.asList("0101234567", "0309876543"));
		// Token serials are given as lower-case hex from toString(16); 1001, for example, gives
		// "3e9".
		String seller = SELLER.cert.getSerialNumber().toString(16);
		String buyer = BUYER.cert.getSerialNumber().toString(16);
		assertEquals("SIGN_VALID", new DigitalVerify().getSginedMutil(pdf, taxCodes, new ArrayList(Arrays.asList(seller, buyer)), now));
		// One instance first runs getSgined on another file, to show that the earlier call does
		// not change the later getSginedMutil result.
		DigitalVerify reused = new DigitalVerify();
		assertEquals("SIGN_VALID", reused.getSgined(signed("0309876543", BUYER), "MST", now));
		assertEquals("SIGN_VALID", reused.getSginedMutil(pdf, taxCodes, new ArrayList(Arrays.asList(seller, buyer)), now));
		// An unknown serial, a wrong tax code and too few serials each give a mismatch.
		assertEquals("MST_SIGN_NOT_MATCH", new DigitalVerify().getSginedMutil(pdf, taxCodes, new ArrayList(Arrays.asList(seller, "ABCDEF")), now));
		assertEquals("MST_SIGN_NOT_MATCH", new DigitalVerify().getSginedMutil(pdf, new ArrayList(Arrays.asList("010123456", "0309876543")), new ArrayList(Arrays.asList(seller, buyer)), now));
		assertEquals("MST_SIGN_NOT_MATCH", new DigitalVerify().getSginedMutil(pdf, taxCodes, new ArrayList(Arrays.asList(seller)), now));
		taxCodes.add("0101111111");
		// Three tax codes against two signatures give SIGN_NUMBER_FOUND.
		assertEquals("SIGN_NUMBER_FOUND", new DigitalVerify().getSginedMutil(pdf, taxCodes, new ArrayList(Arrays.asList(seller, buyer, "1")), now));
	}
}
