/*
 * Parser for customer-portal tags and for plain text scanned while signed in. For a URL that
 * matches the entry point, it reads the tag ID from the tagid parameter and the company ID from
 * ceid. It then checks that company against the signed-in user or, when signed out, looks it up on
 * the server. Anything else falls back to a legacy ID made from the whole text or its tagid
 * parameter. A signed-out scan is rejected with InvalidTagException unless it is a matching portal
 * URL naming a known company.
 */
package com.mibetro.customerportal.ui.tags.data;

import static com.mibetro.common.Tools.isEmpty;

import com.mibetro.common.utils.tools.UrlTools;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.network.messages.BaseCompanyLookupMessage;
import com.mibetro.customerportal.network.messages.CompanyIdLookupMessage;
import com.mibetro.customerportal.ui.login.CompanyInfo;
import com.mibetro.customerportal.ui.login.InvalidTagException;

import okhttp3.HttpUrl;

public class MibetroTagDataParser extends TagDataParser
{
    private final String _entryPointUrl;

    public MibetroTagDataParser(final MibetroContext context,
            final String tagData,
            final TagMediaType tagMediaType,
            @SuppressWarnings("SameParameterValue") final String entryPointUrl)
    {
        super(context, tagData, tagMediaType);
        _entryPointUrl = entryPointUrl;
    }

    /**
     * The ceid name is matched in any case. An absent, empty or non-numeric value, or one outside
     * int range, gives null instead of an error.
     */
    private Integer getCompanyIdUrlParam(final HttpUrl url)
    {
        Integer result = null;
        final String param = UrlTools.getQueryParameterIgnoreCase(url, "ceid");
        if (!isEmpty(param))
        {
            try
            {
                result = Integer.parseInt(param);
            }
            catch (NumberFormatException e) // ignored
            {
            }

        }

        return result;
    }

    private CompanyInfo getCompanyInfo(final int companyId)
    {
        final BaseCompanyLookupMessage lookupMessage = new CompanyIdLookupMessage(companyId);
        // The lookup is sent and its result is read back from the same message object, and a
        // company that does not exist gives null.
        getContext().getHttpClient().sendMessage(lookupMessage);
        return lookupMessage.companyExists() ? new CompanyInfo(lookupMessage) : null;
    }

    private String getTagIdUrlParam(final HttpUrl url)
    {
        return UrlTools.getQueryParameterIgnoreCase(url, "tagid");
    }

    @Override
    public TagData getTagDataImpl(final String plainString, final TagMediaType tagMediaType) throws InvalidTagException
    {
        final boolean isLoggedIn = getContext().isLoggedIn();

        CompanyInfo companyInfo = null;
        String tagId;
        TagServerType tagServerType;

        final HttpUrl url = HttpUrl.parse(plainString);
        if (url == null)
        {
            if (!isLoggedIn)
            {
                throw new InvalidTagException(plainString, TagOrigin.UNKNOWN);
            }

            // Non-URL text is accepted unchanged as a legacy tag ID, but only for a signed-in
            // user.
            tagId = plainString;
            tagServerType = TagServerType.LEGACY;
        }
        else
        {
            // This branch covers parsers built with no entry point, and URLs whose host or c
            // parameter does not match the entry point.
            if (isEmpty(_entryPointUrl) || !isValidCustomerPortalUrl(_entryPointUrl, url))
            {
                if (!isLoggedIn)
                {
                    throw new InvalidTagException(plainString, TagOrigin.UNKNOWN);
                }

                final String t = getTagIdUrlParam(url);
                // A tagid parameter wins, and without one the full URL text becomes the legacy ID.
                tagId = !isEmpty(t) ? t : plainString;

                tagServerType = TagServerType.LEGACY;
            }
            else
            {
                final Integer paramCompanyId = getCompanyIdUrlParam(url);

                if (isLoggedIn)
                {
                    // A ceid naming another company is rejected, while a missing ceid is allowed
                    // for a signed-in user.
                    if (paramCompanyId != null && paramCompanyId != getContext().getUserData().getDatabaseId())
                    {
                        throw new InvalidTagException(plainString, TagOrigin.MIBETRO);
                    }
                }
                else
                {
                    if (paramCompanyId == null)
                    {
                        throw new InvalidTagException(plainString, TagOrigin.MIBETRO);
                    }

                    // When signed out, the company must exist on the server, and its info is
                    // carried in the result.
                    companyInfo = getCompanyInfo(paramCompanyId);
                    if (companyInfo == null)
                    {
                        throw new InvalidTagException(plainString, TagOrigin.MIBETRO);
                    }
                }

                // This may be null when the portal URL has no tagid parameter, and that is not
                // rejected here.
                tagId = getTagIdUrlParam(url);
                // Only a URL carrying a company ID is typed by its scan medium, so a QR scan gives
                // QR, while a URL without ceid is typed as legacy.
                tagServerType = paramCompanyId != null ? tagMediaType.toTagServerType() : TagServerType.LEGACY;
            }
        }

        // CompanyInfo is set only on the signed-out path. The origin is MIBETRO on every path,
        // even for non-URL text.
        return new TagData(plainString, tagMediaType, companyInfo, tagId, false, TagOrigin.MIBETRO, tagServerType);
    }
}
