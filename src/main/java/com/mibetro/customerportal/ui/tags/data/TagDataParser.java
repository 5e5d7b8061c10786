/*
 * Base class for tag parsers, plus the static rules that pick one. getInstance inspects the
 * scanned text. A URL on the current entry point's host with the expected c parameter goes to the
 * customer-portal parser. A report-tool or survey URL goes to the other parser when the relevant
 * default server applies, and everything else goes to the customer-portal parser with no entry
 * point. If no entry point is saved yet, a matching server becomes the current entry point as a
 * side effect. Subclasses implement getTagDataImpl, which getTagData calls with the stored text
 * and medium.
 */
package com.mibetro.customerportal.ui.tags.data;

import static com.mibetro.common.Tools.isEmpty;

import com.mibetro.common.Tools;
import com.mibetro.common.utils.tools.UrlTools;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.jcservice.NocServer;
import com.mibetro.corrigonet.preferences.PrefManager;
import com.mibetro.customerportal.ui.login.InvalidTagException;

import org.jetbrains.annotations.NotNull;

import java.util.Arrays;
import java.util.Collection;

import okhttp3.HttpUrl;

public abstract class TagDataParser
{
    private final MibetroContext _context;
    private final String _plainString;
    private final TagMediaType _tagMediaType;
    public TagDataParser(final MibetroContext context, final String plainString, final TagMediaType tagMediaType)
    {
        _context = context;
        _plainString = plainString;
        _tagMediaType = tagMediaType;
    }

    /**
     * Only picks a parser and does no parsing, so tag errors surface later, when getTagData is
     * called.
     */
    public static TagDataParser getInstance(final MibetroContext context, final String tagData, final TagMediaType tagMediaType)
    {
        final HttpUrl url = HttpUrl.parse(tagData);
        // Non-URL text always goes to the Mibetro parser with no entry point, and is handled there
        // as a legacy ID.
        if (url != null)
        {
            final PrefManager prefManager = context.getPrefManager();
            final String currentEntryPointUrl = prefManager.getCurrentEntryPointUrl();
            if (!isEmpty(currentEntryPointUrl))
            {
                if (isValidCustomerPortalUrl(currentEntryPointUrl, url))
                {
                    return new MibetroTagDataParser(context, tagData, tagMediaType, currentEntryPointUrl);
                }
                // Once an entry point is chosen, report-tool and survey URLs are accepted only if
                // that entry point is their default server. Otherwise they fall through to the
                // no-entry-point parser.
                if (prefManager.getNocServerByUrl(currentEntryPointUrl).isIntelDefaultServer())
                {
                    if (isValidIntelUrl(url))
                    {
                        return new IntelTagDataParser(context, tagData, tagMediaType, isValidIntelConfRoomUrl(url));
                    }
                }
            }
            else
            {
                // The first server in list order whose host and c parameter match wins and is
                // saved as the entry point.
                for (NocServer nocServer : prefManager.getNocServers())
                {
                    String nocServerUrl = nocServer.getUrl();
                    if (isValidCustomerPortalUrl(nocServerUrl, url))
                    {
                        prefManager.setCurrentEntryPointUrl(nocServerUrl);
                        return new MibetroTagDataParser(context, tagData, tagMediaType, nocServerUrl);
                    }
                }

                NocServer intelNocServer = prefManager.getIntelDefaultNocServer();
                if (intelNocServer != null)
                {
                    if (isValidIntelUrl(url))
                    {
                        // Saving the entry point here sends later scans through the first branch
                        // above.
                        prefManager.setCurrentEntryPointUrl(intelNocServer.getUrl());
                        return new IntelTagDataParser(context, tagData, tagMediaType, isValidIntelConfRoomUrl(url));
                    }
                }
            }
        }

        // This fallback parser has a null entry point, so it treats URLs as legacy IDs when signed
        // in and rejects them when signed out.
        return new MibetroTagDataParser(context, tagData, tagMediaType, null);
    }

    public static String[] getIntelReportToolUrlFragmentChunks(@NotNull final HttpUrl url)
    {
        String urlFragment = Tools.nvl(url.fragment());
        // The -1 limit keeps trailing empty strings, so a fragment that ends in a slash yields an
        // empty last chunk instead of losing it.
        return urlFragment.split("/", -1);
    }

    public static boolean isValidCustomerPortalUrl(final String mibetroEntryPointUrl, @NotNull final HttpUrl url)
    {
        boolean isValid = false;
        final HttpUrl entryPointUrl = HttpUrl.parse(mibetroEntryPointUrl);
        if (entryPointUrl != null)
        {
            // The host must match, ignoring case, and the c query parameter, looked up by name in
            // any case, must equal the literal shown; path and scheme are not compared. An entry
            // point that cannot be parsed makes every URL invalid.
            isValid = url.host().equalsIgnoreCase(entryPointUrl.host()) && "12".equals(UrlTools.getQueryParameterIgnoreCase(url, "c"));
        }
        return isValid;
    }

    public static boolean isValidIntelConfRoomUrl(@NotNull final HttpUrl url)
    {
        if (isValidIntelReportToolUrl(url))
        {
            final Collection<String> fragmentChunks = Arrays.asList(getIntelReportToolUrlFragmentChunks(url));
            // This matches a whole fragment segment, so conference-room counts only as a segment
            // of its own, not inside a longer one.
            return fragmentChunks.contains("conference-room");
        }
        return false;
    }

    public static boolean isValidIntelReportToolUrl(@NotNull final HttpUrl url)
    {
        // HttpUrl stores hosts in lowercase, so the case used in the scanned text does not matter.
        return url.host().equals("reporttool.northwind.example");
    }

    public static boolean isValidIntelSurveyUrl(@NotNull final HttpUrl url)
    {
        // Both host and encoded path must match exactly, while the query and fragment are not
        // checked here.
        return url.host().equals("m.survey-partner.example") && url.encodedPath().equals("/www/cmn/survey.html");
    }

    public static boolean isValidIntelUrl(@NotNull final HttpUrl url)
    {
        return isValidIntelReportToolUrl(url) || isValidIntelSurveyUrl(url);
    }

    public MibetroContext getContext()
    {
        return _context;
    }

    @NotNull
    public final TagData getTagData() throws InvalidTagException
    {
        // Final, so every subclass parses exactly the text and medium given at construction.
        return getTagDataImpl(_plainString, _tagMediaType);
    }

    @NotNull
    public abstract TagData getTagDataImpl(final String plainString, final TagMediaType tagMediaType) throws InvalidTagException;
}
