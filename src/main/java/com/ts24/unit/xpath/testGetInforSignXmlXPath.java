/*
 * Runs getInfoXmlSignature of XmlSignatureInfomationXpath on one embedded signed XML document and
 * prints what it returns, as a manual check of extracting signature information.
 */
package com.ts24.unit.xpath;

import com.ts24.view.XmlSignatureInfomationXpath;

import java.io.IOException;
import java.net.MalformedURLException;
import java.security.cert.CertificateEncodingException;

public class testGetInforSignXmlXPath
{

	/**
	 * main takes no arguments because the document is fixed in the source. Exceptions other than
	 * the three caught below leave main through its throws clause.
	 */
	public static void main(String[] args) throws Exception
	{
		try
		{
			// The document has a HEADER and a BODY, and inside BODY the CHUNGTU element holds the
			// NDUNG_CTU_NH content and an enveloped XML-DSig Signature. That Signature has a
			// single Reference with an empty URI. Its transforms are an XPath Filter 2.0 intersect
			// on //NDUNG_CTU followed by exclusive canonicalization, so the digest covers only
			// NDUNG_CTU subtrees. The signature method is RSA-SHA1. KeyInfo carries an
			// X509SubjectName and a Base64 X509Certificate, and the Object element holds a
			// DateTimeStamp signature property.
			String xmlSource = "<?xml version=\"1.0\" encoding=\"utf-8\"?><DATA><HEADER><SENDER_CODE>TVAN_DEMO</SENDER_CODE><SENDER_NAME>Nh\u00c3\u00a0 cung c\u00e1\u00ba\u00a5p TVAN - C\u00c3\u00b4ng ty CP DEMO</SENDER_NAME><RECEIVER_CODE>TTXL</RECEIVER_CODE><RECEIVER_NAME>Trung tam xu ly Nop thue dien tu</RECEIVER_NAME><TRAN_CODE>03001</TRAN_CODE><MSG_ID>TVAN_DEMO_05082015032233066</MSG_ID><MSG_REFID /><ID_LINK>GNT05082015151041933</ID_LINK><SEND_DATE>05-Aug-2015 15:22:33</SEND_DATE><ORIGINAL_CODE>TVAN_DEMO</ORIGINAL_CODE><ORIGINAL_NAME>TVAN_DEMO</ORIGINAL_NAME><ORIGINAL_DATE>05-Aug-2015 15:22:33</ORIGINAL_DATE><ERROR_CODE /><ERROR_DESC /><SPARE1 /><SPARE2 /><SPARE3 /></HEADER><BODY><ROW><GIAODICH><MA_GDICH>GNT05082015151041933</MA_GDICH><NGAY_GUI_GDICH>05/08/2015 15:22:33</NGAY_GUI_GDICH><MA_GDICH_TCHIEU /><CHUNGTU><NDUNG_CTU_NH><MAHIEU_CTU /><SO_CTU /><NDUNG_CTU><CHUNGTU_HDR><PBAN_TLIEU_XML>4.0.0</PBAN_TLIEU_XML><ID_CTU>GNT05082015151041933</ID_CTU><SO_GNT>00004030947830699908201509</SO_GNT><MA_CTU>01</MA_CTU><HTHUC_NOP>CK</HTHUC_NOP><MST_NNOP>0309478306-999</MST_NNOP><TEN_NNOP>C\u00c3\u00b4ng Ty C\u00e1\u00bb\u2022 Ph\u00e1\u00ba\u00a7n Demo</TEN_NNOP><DIACHI_NNOP>1 Example Street, Ph\u00c6\u00b0\u00e1\u00bb\ufffdng 06, Ph\u00c6\u00b0\u00e1\u00bb\ufffdng 06, Qu\u00e1\u00ba\u00adn 3, Th\u00c3\u00a0nh ph\u00e1\u00bb\u2018 H\u00e1\u00bb\u201c Ch\u00c3\u00ad Minh</DIACHI_NNOP><MA_CQT>70300</MA_CQT><TEN_CQT>C\u00e1\u00bb\u00a5c thu\u00e1\u00ba\u00bf t\u00e1\u00bb\u2030nh L\u00c3\u00a2m \u00c4\ufffd\u00e1\u00bb\u201cng</TEN_CQT><MA_XA_NNOP>7010511</MA_XA_NNOP><TEN_XA_NNOP>Ph\u00c6\u00b0\u00e1\u00bb\ufffdng 06</TEN_XA_NNOP><MA_HUYEN_NNOP>770HH</MA_HUYEN_NNOP><TEN_HUYEN_NNOP>Qu\u00e1\u00ba\u00adn 3</TEN_HUYEN_NNOP><MA_TINH_NNOP>79TTT</MA_TINH_NNOP><TEN_TINH_NNOP>Th\u00c3\u00a0nh ph\u00e1\u00bb\u2018 H\u00e1\u00bb\u201c Ch\u00c3\u00ad Minh</TEN_TINH_NNOP><MST_NTHAY /><TEN_NTHAY /><DIACHI_NTHAY /><TEN_HUYEN_NTHAY /><TEN_TINH_NTHAY /><MA_NHANG_NOP>PVB</MA_NHANG_NOP><TEN_NHANG_NOP>PVCom Bank</TEN_NHANG_NOP><STK_NHANG_NOP>000142487310</STK_NHANG_NOP><MA_HIEU_KBAC>2860</MA_HIEU_KBAC><TEN_KBAC>KBNN L\u00c3\u00a2m \u00c4\ufffd\u00e1\u00bb\u201cng</TEN_KBAC><MA_TINH_KBAC>68TTT</MA_TINH_KBAC><TEN_TINH_KBAC>T\u00e1\u00bb\u2030nh L\u00c3\u00a2m \u00c4\ufffd\u00e1\u00bb\u201cng</TEN_TINH_KBAC><LOAI_TK_THU>0</LOAI_TK_THU><TEN_TK_THU>7111 - N\u00e1\u00bb\u2122p v\u00c3\u00a0o NSNN</TEN_TK_THU><STK_THU>7111</STK_THU><ID_TK_KNGHI /><TK_KNGHI /><MA_CQTHU>1055983</MA_CQTHU><TEN_CQTHU>C\u00e1\u00bb\u00a5c thu\u00e1\u00ba\u00bf t\u00e1\u00bb\u2030nh L\u00c3\u00a2m \u00c4\ufffd\u00e1\u00bb\u201cng</TEN_CQTHU><NGAY_LAP>05/08/2015</NGAY_LAP><TONG_TIEN>3000000</TONG_TIEN><VAN_ID>00004</VAN_ID><MA_DBHC_THU>68TTT</MA_DBHC_THU><TEN_DBHC_THU>T\u00e1\u00bb\u2030nh L\u00c3\u00a2m \u00c4\ufffd\u00e1\u00bb\u201cng</TEN_DBHC_THU><MA_LOAI_THUE>01</MA_LOAI_THUE></CHUNGTU_HDR><CHUNGTU_CTIET><ROW_CTIET><ID_CTU_CTIET>05082015032325089</ID_CTU_CTIET><ID_CTU>GNT05082015151041933</ID_CTU><NDUNG_NOP>Thu\u00e1\u00ba\u00bf thu nh\u00e1\u00ba\u00adp t\u00e1\u00bb\u00ab ti\u00e1\u00bb\ufffdn l\u00c6\u00b0\u00c6\u00a1ng, ti\u00e1\u00bb\ufffdn c\u00c3\u00b4ng</NDUNG_NOP><MA_NDKT>1001</MA_NDKT><MA_CHUONG>557</MA_CHUONG><KY_THUE>01/2015</KY_THUE><TIEN_PNOP>3000000</TIEN_PNOP><GHI_CHU /></ROW_CTIET></CHUNGTU_CTIET></NDUNG_CTU></NDUNG_CTU_NH><Signature xmlns=\"http://www.w3.org/2000/09/xmldsig#\"><SignedInfo><CanonicalizationMethod Algorithm=\"http://www.w3.org/2001/10/xml-exc-c14n#WithComments\" /><SignatureMethod Algorithm=\"http://www.w3.org/2000/09/xmldsig#rsa-sha1\" /><Reference URI=\"\"><Transforms><Transform Algorithm=\"http://www.w3.org/2002/06/xmldsig-filter2\"><ds-xp:XPath Filter=\"intersect\" xmlns:ds-xp=\"http://www.w3.org/2002/06/xmldsig-filter2\">//NDUNG_CTU</ds-xp:XPath></Transform><Transform Algorithm=\"http://www.w3.org/2001/10/xml-exc-c14n#\" /></Transforms><DigestMethod Algorithm=\"http://www.w3.org/2000/09/xmldsig#sha1\" /><DigestValue>7rVssycB0oczfG3NtvUCp7xCJvM=</DigestValue></Reference></SignedInfo><SignatureValue>Ecy+bfX3PCFocwywqlM6jKtCVsM8sa1LVFgpLqSHdVXvXQ5r+zVqKmOfm8DSaXWmwwrMKFmfWXh1C57gxZuGTSZO57pzrIWEN7RU/txbamldfniIEtmvXMKYtJfc9vHGbKm/kGRsuRnyLOwr1K3wb+OAdhyFxyWFR37uyP8VBBI=</SignatureValue><KeyInfo><X509Data><X509SubjectName>C=VN, L=\"2 Example Street, P.12, Q.10\", OU=MST:0309478306-999, CN=C\u00c3\u201dNG TY C\u00e1\u00bb\u201d PH\u00e1\u00ba\u00a6N DEMO (test ch\u00c6\u00b0\u00c6\u00a1ng tr\u00c3\u00acnh), E=info@demo.example</X509SubjectName><X509Certificate>MIIExTCCA62gAwIBAgIQVAdMJBUdmfkM1IkYGUoS8TANBgkqhkiG9w0BAQUFADBYMQswCQYDVQQGEwJWTjElMCMGA1UEChMcIFNBRkUtQ0EgSm9pbnQgU3RvY2sgQ29tcGFueTEQMA4GA1UECxMHU0FGRS1DQTEQMA4GA1UEAxMHU0FGRS1DQTAeFw0xNDExMTMwMTA3MjVaFw0xNTExMTMwMTA3MjVaMIG7MSAwHgYJKoZIhvcNAQkBFhFpbmZvQHRzMjRjb3JwLmNvbTE5MDcGA1UEAwwwQ8OUTkcgVFkgQ+G7lCBQSOG6pk4gVFMyNCAodGVzdCBjaMawxqFuZyB0csOsbmgpMRswGQYDVQQLDBJNU1Q6MDMwOTQ3ODMwNi05OTkxMjAwBgNVBAcMKTI4NS85NEIgQ8OhY2ggTeG6oW5nIFRow6FuZyA4LCBQLjEyLCBRLjEwMQswCQYDVQQGEwJWTjCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAgbsc9OWE3u/hCL2fxdqGe1MHkkfo1ck5ZbXbhiyHGZnSojSaU+cs7IyA8EVHf8+pLRNyod8SW3YZdOSDRH72TkNC9uO+bfWQfCVx85MIZk9xbiHbBoU/pwv2X8czH5+hNn7snViCSrszbxLhOREAdDdVBLz8JjLhVg2h7hI8E3sCAwEAAaOCAakwggGlMIGvBggrBgEFBQcBAQSBojCBnzA3BggrBgEFBQcwAoYraHR0cDovL3B1YmxpYy5yb290Y2EuZ292LnZuL2NydC9taWNucmNhLmNydDA7BggrBgEFBQcwAoYvaHR0cDovL3d3dy5zYWZlY2VydC5jb20udm4vd3d3L2NlcnQvU0FGRS1DQS5jZXIwJwYIKwYBBQUHMAGGG2h0dHA6Ly9vY3NwLnNhZmVjZXJ0LmNvbS52bjAdBgNVHQ4EFgQUqbe9cfyvSP+mOa7VG4Y5dSHm6IcwDAYDVR0TAQH/BAIwADAfBgNVHSMEGDAWgBTL8UaAbN/CqgRJUSATtQVNJ0WpOTBHBgNVHSAEQDA+MDwGCGCFQAMBAgMEMDAwLgYIKwYBBQUHAgEWImh0dHA6Ly93d3cuc2FmZWNlcnQuY29tLnZuL3d3dy9ycGEwKwYDVR0fBCQwIjAgoB6gHIYaaHR0cDovL2NybC5zYWZlY2VydC5jb20udm4wDgYDVR0PAQH/BAQDAgTwMB0GA1UdJQQWMBQGCCsGAQUFBwMCBggrBgEFBQcDBDANBgkqhkiG9w0BAQUFAAOCAQEAfh/FGhg5cd6y1KGicVOMGPdEs7FED2xrOnSj9f7x68c5E5osqzSLFrgoGkj974CE7N6nuh1k8Qi6OARVWoYjagYI0cM/1O9N8uqbtfkfa5cSAnC5xRR3vBMRinn4F8y10NGNoEoO3NQThQuPX87uf37Q/3IQ21QSNM18YNdtxF+5GiH/VtDb957aGlX7n0J3WEXoiyeAHCShP5LtfTBodU/mePzKsu3ogk8Mkv3OHp8uRsUS+swH++gpaKbk+aqZXavAXud9sC0y/IzR1eBoFhtOHvG/pAPk3si4Hufq0NIl/xtFco6XsGphLpa8AvitaZfVhHDKqoP/+zur82g3KQ==</X509Certificate></X509Data></KeyInfo><Object><SignatureProperties><SignatureProperty Id=\"TimeSignature\" Target=\"signatureProperties\"><DateTimeStamp>05082015082337</DateTimeStamp></SignatureProperty></SignatureProperties></Object></Signature></CHUNGTU></GIAODICH></ROW></BODY></DATA>";
			// A fresh instance is created for the run, and nothing is called on it before
			// getInfoXmlSignature.
			XmlSignatureInfomationXpath xmlInfo = new XmlSignatureInfomationXpath();

			// The result is joined to the label by string concatenation, so it is printed in its
			// string form.
			System.out.println("Signature Info: " + xmlInfo.getInfoXmlSignature(xmlSource));
		}
		catch (CertificateEncodingException e)
		{
			// Each handler prints the stack trace and lets main return normally, so these three
			// exceptions do not propagate out of main.
			e.printStackTrace();
		}
		catch (MalformedURLException e)
		{
			// The handler order is required. MalformedURLException is a subclass of IOException,
			// so its catch must come before the IOException one or the code would not compile.
			e.printStackTrace();
		}
		catch (IOException e)
		{
			// This handler takes every other IOException subclass, meaning all of them except the
			// MalformedURLException handled above.
			e.printStackTrace();
		}
	}

}
