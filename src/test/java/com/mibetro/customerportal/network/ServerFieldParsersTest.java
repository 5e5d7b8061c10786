/*
 * Feeds hand-written JSON through JsonNodeParser into the Kotlin parsers for legal-agreement
 * links, the legal-agreement type and document temp URLs. The tests check the values each parser
 * accepts and the exception it throws on a missing or malformed field. The type and temp-URL
 * parsers are reached through their INSTANCE singletons, and the links parser through a static
 * call. The tests run on the plain JVM without an Android runner.
 */
package com.mibetro.customerportal.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.mibetro.customerportal.legalagreement.LegalAgreementLink;
import com.mibetro.customerportal.legalagreement.LegalAgreementType;
import com.mibetro.customerportal.legalagreement.ServerLegalAgreementLinksParser;
import com.mibetro.customerportal.legalagreement.ServerLegalAgreementTypeParser;
import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.ui.attachment.DocumentTempUrl;
import com.mibetro.customerportal.ui.attachment.DocumentTempUrl.UrlType;
import com.mibetro.customerportal.ui.attachment.DocumentTempUrl.UsageType;
import com.mibetro.customerportal.ui.attachment.ServerDocumentTempUrlParser;

import org.junit.Test;

import java.util.List;

/** The Kotlin field parsers on response data written as the protocol describes, read through JsonNodeParser. */
public class ServerFieldParsersTest {

    private static JsonNodeParser data(String json) {
        // Single quotes become double quotes so the JSON can be written inside Java strings
        // without escapes. A test value therefore cannot hold an apostrophe.
        return new JsonNodeParser(json.replace('\'', '"'));
    }

    private static DocumentTempUrl tempUrl(String json, UsageType usageType) {
        // The usage type is passed in by the caller, not read from the JSON, and it decides which
        // fields are required or allowed.
        return ServerDocumentTempUrlParser.INSTANCE.parseServerDocumentTempUrl(data(json), usageType);
    }

    @Test
    public void legalAgreementLinksKeepTextUrlAndOrder() {
        // The second argument names the field the parser reads, so the same parser can read the
        // field out of different answers.
        List<LegalAgreementLink> links = ServerLegalAgreementLinksParser.parseServerLegalAgreementLinks(data(
                "{'legalAgreementLinks':[{'text':'Terms of Use','url':'https://example.com/terms'},"
                        + "{'text':'Privacy Policy','url':'https://example.com/privacy'}]}"), "legalAgreementLinks");

        assertEquals(2, links.size());
        assertEquals("Terms of Use", links.get(0).getText());
        assertEquals("https://example.com/terms", links.get(0).getUrl());
        assertEquals("Privacy Policy", links.get(1).getText());
        // An empty array gives an empty list, while an absent field throws.
        assertTrue(ServerLegalAgreementLinksParser.parseServerLegalAgreementLinks(
                data("{'legalAgreementLinks':[]}"), "legalAgreementLinks").isEmpty());
        // The field is required in the login answer and both legal-agreement answers.
        assertThrows(IllegalArgumentException.class, () -> ServerLegalAgreementLinksParser
                .parseServerLegalAgreementLinks(data("{}"), "legalAgreementLinks"));
    }

    @Test
    public void legalAgreementTypeIsExactlySimpleOrAdvanced() {
        ServerLegalAgreementTypeParser parser = ServerLegalAgreementTypeParser.INSTANCE;
        assertEquals(LegalAgreementType.SIMPLE,
                parser.parseServerLegalAgreementType(data("{'legalAgreementType':'simple'}"), "legalAgreementType"));
        assertEquals(LegalAgreementType.ADVANCED,
                parser.parseServerLegalAgreementType(data("{'legalAgreementType':'advanced'}"), "legalAgreementType"));
        // Matching is case-sensitive: "Simple" is refused just like a missing field, with
        // IllegalStateException in both cases.
        assertThrows(IllegalStateException.class,
                () -> parser.parseServerLegalAgreementType(data("{'legalAgreementType':'Simple'}"), "legalAgreementType"));
        assertThrows(IllegalStateException.class,
                () -> parser.parseServerLegalAgreementType(data("{}"), "legalAgreementType"));
    }

    @Test
    public void internalDocumentTempUrlCarriesUrlTypeAndHeaders() {
        DocumentTempUrl relative = tempUrl("{'urlType':'relative','url':'/stub/documents/doc-1'}", UsageType.INTERNAL);
        assertEquals(UsageType.INTERNAL, relative.getUsageType());
        assertEquals(UrlType.RELATIVE, relative.getUrlType());
        assertEquals("/stub/documents/doc-1", relative.getUrl());
        // With no httpHeaders field the header list is empty, not null.
        assertTrue(relative.getHttpHeaders().isEmpty());

        DocumentTempUrl absolute = tempUrl("{'urlType':'absolute','url':'https://files.example.com/doc-1',"
                + "'httpHeaders':[{'name':'X-Signature','value':'abc123'}]}", UsageType.INTERNAL);
        assertEquals(UrlType.ABSOLUTE, absolute.getUrlType());
        assertEquals(1, absolute.getHttpHeaders().size());
        assertEquals("X-Signature", absolute.getHttpHeaders().get(0).getName());
        assertEquals("abc123", absolute.getHttpHeaders().get(0).getValue());

        // For INTERNAL use, urlType is required. A missing or wrongly cased value throws
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> tempUrl("{'url':'/stub/documents/doc-1'}", UsageType.INTERNAL));
        assertThrows(IllegalStateException.class,
                () -> tempUrl("{'urlType':'Relative','url':'/stub/documents/doc-1'}", UsageType.INTERNAL));
        // A relative URL gets the client's Authorization header and may carry no headers of its own.
        assertThrows(IllegalArgumentException.class, () -> tempUrl("{'urlType':'relative','url':'/d',"
                + "'httpHeaders':[{'name':'X-Signature','value':'abc123'}]}", UsageType.INTERNAL));
    }

    @Test
    public void externalDocumentTempUrlDefaultsToAbsoluteWithoutHeaders() {
        // For EXTERNAL use, urlType may be left out, and the parser then reports ABSOLUTE.
        DocumentTempUrl external = tempUrl("{'url':'https://files.example.com/doc-1?sig=abc'}", UsageType.EXTERNAL);
        assertEquals(UsageType.EXTERNAL, external.getUsageType());
        assertEquals(UrlType.ABSOLUTE, external.getUrlType());
        assertEquals("https://files.example.com/doc-1?sig=abc", external.getUrl());

        // EXTERNAL use refuses a relative URL and refuses headers even on an absolute URL. Both
        // cases throw IllegalArgumentException, not the IllegalStateException that a bad urlType
        // gives.
        assertThrows(IllegalArgumentException.class,
                () -> tempUrl("{'urlType':'relative','url':'/stub/documents/doc-1'}", UsageType.EXTERNAL));
        assertThrows(IllegalArgumentException.class, () -> tempUrl("{'urlType':'absolute','url':'https://x.example.com/d',"
                + "'httpHeaders':[{'name':'X-Signature','value':'abc123'}]}", UsageType.EXTERNAL));
    }
}
