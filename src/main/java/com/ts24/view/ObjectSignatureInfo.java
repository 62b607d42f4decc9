package com.ts24.view;

import java.security.cert.X509Certificate;

/**
 * The details read from one Signature element: the signer certificate, the signing time and the
 * signature's Id.
 */
public class ObjectSignatureInfo {
	private X509Certificate x509Certificate;
	/**
	 * Kept as the text read from the element, not parsed into a date.
	 */
	private String signedTime;
	/**
	 * The Id attribute of the Signature element, which callers use to tell signers apart.
	 */
	private String idSign;

	public X509Certificate getX509Certificate() {
		return x509Certificate;
	}

	public void setX509Certificate(X509Certificate x509Certificate) {
		this.x509Certificate = x509Certificate;
	}

	public String getSignedTime() {
		return signedTime;
	}

	public void setSignedTime(String signedTime) {
		this.signedTime = signedTime;
	}

	public String getIdSign() {
		return idSign;
	}

	public void setIdSign(String idSign) {
		this.idSign = idSign;
	}
}
