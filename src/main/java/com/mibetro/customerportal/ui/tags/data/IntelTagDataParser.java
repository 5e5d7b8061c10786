/*
 * Parser for tags whose text is a report-tool or survey URL. It takes the raw tag from the last
 * segment of the URL fragment or from the code query parameter, strips a leading Q or N, and
 * builds a TagData with that ID, the conference-room flag and the matching TagOrigin. When the
 * user is signed in, their company must carry the matching flag. When signed out, the context must
 * hold company info, or InvalidTagException is thrown.
 */
package com.mibetro.customerportal.ui.tags.data;

import static com.mibetro.common.Tools.isEmpty;

import com.mibetro.common.utils.tools.StringTools;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.ui.login.CompanyInfo;
import com.mibetro.customerportal.ui.login.InvalidTagException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import okhttp3.HttpUrl;
import lombok.SneakyThrows;

public class IntelTagDataParser extends TagDataParser
{
    private final boolean _isConfRoom;

    public IntelTagDataParser(final MibetroContext context, final String tagData, final TagMediaType tagMediaType, final boolean isConfRoom)
    {
        super(context, tagData, tagMediaType);
        _isConfRoom = isConfRoom;
    }

    @Nullable
    public static String getRawTagFromIntelUrl(@NotNull final String stringUrl)
    {
        // Text that is not an absolute http or https URL gives null here, which callers treat as
        // no tag.
        HttpUrl url = HttpUrl.parse(stringUrl);
        if (url == null)
        {
            return null;
        }
        final String result;
        if (isValidIntelReportToolUrl(url))
        {
            result = getTagFromIntelReportToolUrl(url);
        }
        else if (isValidIntelSurveyUrl(url))
        {
            result = getTagFromIntelSurveyUrl(url);
        }
        else
        {
            // A parsable URL on any other host throws instead of returning null, so callers must
            // check the host first. getInstance builds this parser only for URLs that passed that
            // check.
            throw new IllegalArgumentException("The \"url\" argument is not a valid Northwind URL.");
        }
        return StringTools.emptyToNull(result);
    }

    @Nullable
    private static String getTagFromIntelReportToolUrl(@NotNull HttpUrl url)
    {
        String[] fragmentChunks = getIntelReportToolUrlFragmentChunks(url);
        if (fragmentChunks.length == 0)
        {
            return null;
        }
        // The tag is the text after the last slash of the fragment. For a fragment of a/b/T42 the
        // result is T42, while a trailing slash leaves an empty last chunk, which becomes null.
        return StringTools.emptyToNull(fragmentChunks[fragmentChunks.length - 1]);
    }

    @Nullable
    private static String getTagFromIntelSurveyUrl(@NotNull HttpUrl url)
    {
        // Takes the first value of the code parameter, or null when it is absent.
        final String result = url.queryParameter("code");
        return StringTools.emptyToNull(result);
    }

    @Nullable
    private static String getTagFromIntelUrl(@NotNull final String stringUrl)
    {
        final String rawTagData = getRawTagFromIntelUrl(stringUrl);
        if (isEmpty(rawTagData))
        {
            return null;
        }

        String result;
        // A single leading Q or N is dropped, so QABC gives ABC, and a raw value of just Q or N
        // leaves nothing and yields null. The check is case-sensitive, so a lowercase q is kept.
        if (rawTagData.startsWith("Q") || rawTagData.startsWith("N"))
        {
            result = rawTagData.substring(1);
            if (isEmpty(result))
            {
                return null;
            }
        }
        else
        {
            result = rawTagData;
        }

        return result;
    }

    @Override
    @NotNull
    @SneakyThrows // getIntelCompanyInfo's ServerException passes on undeclared, as before
    public TagData getTagDataImpl(final String plainString, final TagMediaType tagMediaType) throws InvalidTagException
    {
        CompanyInfo companyInfo;
        // companyInfo stays null when the user is signed in. Only the signed-out path attaches
        // company info to the result.
        if (getContext().isLoggedIn())
        {
            if (!getContext().getUserData().isIntelCompany())
            {
                throw new InvalidTagException(plainString, TagOrigin.INTEL);
            }

            companyInfo = null;
        }
        else
        {
            companyInfo = getContext().getIntelCompanyInfo();
            if (companyInfo == null)
            {
                throw new InvalidTagException(plainString, TagOrigin.INTEL);
            }
        }

        // The tag ID may be null even after the company checks pass. getTagFromIntelUrl can also
        // throw IllegalArgumentException for a URL on another host.
        return new TagData(plainString, tagMediaType, companyInfo, getTagFromIntelUrl(plainString), _isConfRoom, TagOrigin.INTEL, tagMediaType.toTagServerType());
    }
}
