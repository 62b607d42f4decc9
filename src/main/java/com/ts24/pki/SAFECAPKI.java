/*
 * Checks an end-user X.509 certificate's revocation status with an OCSP responder over HTTP and
 * reports it as an integer code. verifyCertOCSPWeb loads the issuing CA, responder and user
 * certificates from files, stores the URL in ocspServerUrl and hands off to
 * verifyCertificateByOCSP. That method builds a request carrying a nonce, POSTs it and checks the
 * response signature against the responder certificate. It then rejects a mismatched nonce or an
 * out-of-date entry and maps the matching entry's status to a code: 1 good, -2 revoked, -3
 * unknown, -4 no matching entry, -1 for setup, transport-status or verification failures, and -99
 * for other exceptions. The URL travels through the instance field, so calling
 * verifyCertificateByOCSP directly uses whatever URL was last set.
 */
package com.ts24.pki;

import com.ts24.utility.DigitalSignUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x509.X509ExtensionsGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.ocsp.BasicOCSPResp;
import org.bouncycastle.ocsp.CertificateID;
import org.bouncycastle.ocsp.CertificateStatus;
import org.bouncycastle.ocsp.OCSPReq;
import org.bouncycastle.ocsp.OCSPReqGenerator;
import org.bouncycastle.ocsp.OCSPResp;
import org.bouncycastle.ocsp.RevokedStatus;
import org.bouncycastle.ocsp.SingleResp;
import org.bouncycastle.ocsp.UnknownStatus;

public class SAFECAPKI
{
	/**
	 * Read by verifyCertificateByOCSP. The empty default fails URL parsing there and yields -1,
	 * while null yields -1 through the unset-URL branch.
	 */
	public String ocspServerUrl = "";

	static List list = new ArrayList();

	public SAFECAPKI()
	{
		ocspServerUrl = "";
	}

	public void setOcspServerUrl(String p_url)
	{
		ocspServerUrl = p_url;
	}

	/**
	 * X.509 CertificateFactory accepts each file in DER or PEM form. Any failure here, such as a
	 * missing file or content that is not a certificate, is logged and returns -1. Codes from
	 * verifyCertificateByOCSP pass through unchanged.
	 */
	public int verifyCertOCSPWeb(String Path_UserCert, String Path_Responder, String Path_SubCert, String OCSP_URL)
	{
		try
		{
			setOcspServerUrl(OCSP_URL);

			CertificateFactory CertFactory = CertificateFactory.getInstance("X.509");

			X509Certificate xSubCACer, xResponderCert, xUserCert;
			// Try-with-resources closes all three streams before the OCSP check starts, even when
			// parsing throws.
			try (FileInputStream UserFile = new FileInputStream(Path_UserCert);
				FileInputStream ResponderFile = new FileInputStream(Path_Responder);
				FileInputStream SubFile = new FileInputStream(Path_SubCert))
			{
				xSubCACer = (X509Certificate)CertFactory.generateCertificate(SubFile);
				xResponderCert = (X509Certificate)CertFactory.generateCertificate(ResponderFile);
				xUserCert = (X509Certificate)CertFactory.generateCertificate(UserFile);
			}

			return verifyCertificateByOCSP(xSubCACer, xResponderCert, xUserCert);
		}
		catch (Exception e)
		{
			writeLog(e.getMessage());
			return -1;
		}
	}

	/**
	 * Argument order matters. The first certificate must be the issuer of the third, because the
	 * request ID hashes the issuer's name and key together with the end-user serial. The second
	 * certificate supplies the key that must have signed the response.
	 */
	public int verifyCertificateByOCSP(X509Certificate xSubCACer, X509Certificate xResponderCert, X509Certificate xEndUserCert)
	{
		InputStream in = null;
		OutputStream out = null;
		CertificateID id = null;
		URL url = null;

		// Add provider BC
		Security.addProvider(new BouncyCastleProvider());
		// The "BC" name used by brep.verify below resolves to the provider registered on the line
		// above. Adding it again on later calls leaves the existing registration in place.
		OCSPReqGenerator gen = new OCSPReqGenerator();

		try
		{// Create identify OCSP for certificate
			// Only a response entry whose ID equals this one counts in the loop below. The ID
			// covers the hash algorithm, the issuer name and key hashes, and the serial.
			id = new CertificateID(CertificateID.HASH_SHA1, xSubCACer, xEndUserCert.getSerialNumber());

			gen.addRequest(id);
			// A fresh nonce, so that a response that echoes it can't be an earlier one.
			byte[] nonce = new byte[16];
			new SecureRandom().nextBytes(nonce);
			X509ExtensionsGenerator extensions = new X509ExtensionsGenerator();
			// The extension is added as non-critical, so a responder that ignores nonces can still
			// answer. That is why the check below accepts a response that has no nonce.
			extensions.addExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce, false, new DEROctetString(nonce));
			gen.setRequestExtensions(extensions.generate());
			// Generate OCSP Request
			OCSPReq ocspRequest = gen.generate();
			// Check OCSP URL is set or not
			if (ocspServerUrl != null)
			{
				try
				{
					url = new URL(ocspServerUrl);
				}
				catch (Exception e)
				{
					writeLog("OCSPChecker - Error OCSP_URL: " + e.getMessage());
					return -1;
				}

				SingleResp[] responseArray = null;
				SingleResp resp = null;
				Object status = null;
				//Connect
				HttpURLConnection con = (HttpURLConnection)url.openConnection();

				con.setDoOutput(true);
				con.setDoInput(true);
				con.setRequestMethod("POST");
				// Set Content-type : application/ocsp-request
				con.setRequestProperty("Content-type", "application/ocsp-request");
				// Accept : application/ocsp-response
				con.setRequestProperty("Accept", "application/ocsp-response");
				// Content-length
				byte[] bytes = ocspRequest.getEncoded();
				// The length is the size of the DER-encoded request.
				con.setRequestProperty("Content-length", String.valueOf(bytes.length));
				// The body is written and flushed before getResponseCode, which waits for the
				// reply. An IOException on this path bypasses the inner handlers and ends in the
				// outer catch with -99.
				out = con.getOutputStream();
				out.write(bytes);
				out.flush();
				// Check the responce code
				if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
				{
					writeLog("OCSPChecker - Received HTTP error: " + con.getResponseMessage());
					return -1;
				}

				BasicOCSPResp brep = null;
				String serialNumber = null;
				try
				{
					//Get response
					in = con.getInputStream();
					OCSPResp ocspResponse = new OCSPResp(in);
					serialNumber = DigitalSignUtil.getSerialNumber(xEndUserCert);

					// A body that is not a basic OCSP response fails this cast. Like every
					// exception in this block, that returns -1.
					brep = (BasicOCSPResp)ocspResponse.getResponseObject();

					ocspResponse.getStatus();

					if (brep.verify(xResponderCert.getPublicKey(), "BC") == false)
					{
						writeLog("OCSPChecker: OCSP response is not verified");
						return -1;
					}
					// A response that carries a nonce must carry the request's own.
					byte[] responseNonce = brep.getExtensionValue(OCSPObjectIdentifiers.id_pkix_ocsp_nonce.getId());
					// Both calls return the encoded extension value, so equal bytes mean the
					// responder echoed this request's nonce.
					if (responseNonce != null && !Arrays.equals(responseNonce, ocspRequest.getExtensionValue(OCSPObjectIdentifiers.id_pkix_ocsp_nonce.getId())))
					{
						writeLog("OCSPChecker: OCSP response nonce does not match the request");
						return -1;
					}
				}
				catch (Exception ex)
				{
					writeLog("OCSPChecker - OCSP response could not be verified: " + ex.getMessage());
					ex.printStackTrace();
					return -1;
				}

				// get the responses 
				responseArray = brep.getResponses();
				boolean foundResponse = false;
				// Check status 
				for (int i = 0; i < responseArray.length; i++)
				{
					resp = responseArray[i];

					// An entry whose nextUpdate is null has no expiry and passes the freshness
					// check at any time.
					CertificateID respCertID = resp.getCertID();
					// Entries for other certificates are skipped.
					if (!respCertID.equals(id))
					{
						continue;
					}
					else
					{
						// A status past its nextUpdate is out of date and is not taken.
						if (resp.getNextUpdate() != null && resp.getNextUpdate().before(new Date()))
						{
							writeLog("OCSPChecker: OCSP response is out of date");
							return -1;
						}
						// This line is reached only when nextUpdate is absent or still in the
						// future. A matching entry whose status is none of the three kinds below
						// lets the loop move on to later entries.
						status = resp.getCertStatus();
						// GOOD is compared by identity, while the other two statuses are matched
						// by type.
						if (status == CertificateStatus.GOOD)
						{
							foundResponse = true;
							return 1;
						}
						if (status instanceof RevokedStatus)
						{
							writeLog("OCSPChecker: Status of certificate (with serial number " + serialNumber + ") is revoked");
							return -2;
						}
						if (status instanceof UnknownStatus)
						{
							writeLog("OCSPChecker: Status of certificate (with serial number " + serialNumber + ") is unknown");
							writeLog("OCSPChecker: Status of certificate (with serial number " + serialNumber + ") is not recognized");
							return -3;
						}
					}
				}

				// Reached when the response list is empty, no ID matches, or no matching entry
				// has a recognised status. The return 0 after it is only reached when
				// foundResponse is true, which never happens because that path already returned 1.
				if (!foundResponse)
				{
					writeLog("OCSPChecker: No certificates in the OCSP response match the certificate supplied in the OCSP request.");
					return -4;
				}

				return 0;
			}
			else
			{
				writeLog("OCSPChecker: Must set OCSP Server URL");
				return -1;
			}
		}
		catch (Exception e)
		{
			writeLog("OCSPChecker - Error System: " + e.getMessage());
		}

		// This return is reached only from the outer catch, for exceptions such as a failed
		// connection or a request that cannot be built.
		return -99;
	}

	// Write log
	private void writeLog(String msg)
	{
		try
		{
			// Messages go only to standard output.
			System.out.println(msg);
		}
		catch (Exception e)
		{
			System.out.println(e.getMessage());
		}
	}
}
