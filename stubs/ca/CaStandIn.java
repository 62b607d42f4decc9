package ca;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.ocsp.BasicOCSPRespGenerator;
import org.bouncycastle.ocsp.CertificateID;
import org.bouncycastle.ocsp.CertificateStatus;
import org.bouncycastle.ocsp.OCSPReq;
import org.bouncycastle.ocsp.OCSPRespGenerator;
import org.bouncycastle.ocsp.Req;
import org.bouncycastle.ocsp.RevokedStatus;
import org.bouncycastle.ocsp.UnknownStatus;

/**
 * Stand-in for a certification authority's public addresses (certificate and CRL downloads, OCSP
 * responder), which can't be reached here. A small HTTP server on this machine's loopback address:
 * a GET answers with the bytes of the file of that name in the folder it is given (404 when there
 * is none); a POST of an OCSP request answers with a response signed by the responder key and
 * certificate it is given, echoing the request's extensions (its nonce), for each entry UNKNOWN when
 * the entry's issuer is not caCert, REVOKED when the CRL file crlName in the folder lists the
 * serial, GOOD otherwise.
 */
public class CaStandIn {
	private final HttpServer server;
	private final File folder;
	private final X509Certificate caCert;
	private final String crlName;
	private final X509Certificate responderCert;
	private final PrivateKey responderKey;

	public CaStandIn(int port, File folder, X509Certificate caCert, String crlName, X509Certificate responderCert, PrivateKey responderKey) throws IOException {
		Security.addProvider(new BouncyCastleProvider());
		this.folder = folder;
		this.caCert = caCert;
		this.crlName = crlName;
		this.responderCert = responderCert;
		this.responderKey = responderKey;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		byte[] body;
		try {
			if ("POST".equals(exchange.getRequestMethod())) {
				body = ocspResponse(exchange.getRequestBody().readAllBytes());
				exchange.getResponseHeaders().set("Content-Type", "application/ocsp-response");
			} else {
				// Only the last segment of the request path picks the file, so any folders in the
				// path are ignored.
				File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
				if (file.isFile()) {
					body = Files.readAllBytes(file.toPath());
				} else {
					status = 404;
					body = "not found".getBytes();
				}
			}
		} catch (Exception e) {
			status = 500;
			body = e.toString().getBytes();
		}
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private byte[] ocspResponse(byte[] request) throws Exception {
		X509CRL crl;
		try (InputStream in = new FileInputStream(new File(folder, crlName))) {
			crl = (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(in);
		}
		BasicOCSPRespGenerator generator = new BasicOCSPRespGenerator(responderCert.getPublicKey());
		OCSPReq ocspReq = new OCSPReq(request);
		generator.setResponseExtensions(ocspReq.getRequestExtensions());
		for (Req req : ocspReq.getRequestList()) {
			CertificateID id = req.getCertID();
			X509CRLEntry entry = crl.getRevokedCertificate(id.getSerialNumber());
			if (!id.matchesIssuer(caCert, "BC")) {
				generator.addResponse(id, new UnknownStatus());
			} else if (entry != null) {
				// Every revoked serial is reported with reason unspecified, whatever reason code
				// the CRL entry carries.
				generator.addResponse(id, new RevokedStatus(entry.getRevocationDate(), CRLReason.unspecified));
			} else {
				generator.addResponse(id, CertificateStatus.GOOD);
			}
		}
		return new OCSPRespGenerator().generate(OCSPRespGenerator.SUCCESSFUL,
				generator.generate("SHA256WithRSA", responderKey, new X509Certificate[] { responderCert }, new Date(), "BC")).getEncoded();
	}
}
