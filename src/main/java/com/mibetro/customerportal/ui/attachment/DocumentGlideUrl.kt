/*
 * Wraps a document URL for Glide image loading so that cached images are keyed by actor type and
 * document id instead of by URL. A DocumentTempUrl is resolved first. A relative URL is prefixed
 * through the HTTP client's current server URL and gets the client's Authorization header when one
 * is set, while an absolute URL is used as is. Any headers carried by the temp URL are then added.
 * The plain-string constructor sends no extra headers, and both create functions forward to the
 * matching constructor.
 */
package com.mibetro.customerportal.ui.attachment

import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.mibetro.common.Tools
import com.mibetro.corrigonet.MibetroContext
import com.mibetro.corrigonet.data.ActorType

/**
 * Class for custom GlideUrl loading.
 */
class DocumentGlideUrl: GlideUrl {

    private val documentId: Int
    private val actorType: ActorType

    /**
     * loads a document by its temporary url
     */
    constructor(
            mibetroContext: MibetroContext,
            documentTempUrl: DocumentTempUrl,
            documentId: Int,
            actorType: ActorType)
                :super(getUrl(mibetroContext, documentTempUrl), getHeaders(mibetroContext, documentTempUrl)) {
        this.documentId = documentId
        this.actorType = actorType
    }

    /**
     * loads a document by a plain url
     */
    constructor(
            documentUrl: String,
            documentId: Int,
            actorType: ActorType)
                : super(documentUrl) {
        this.documentId = documentId
        this.actorType = actorType
    }

    override fun getCacheKey(): String {
        return "mibetro://${actorType.name}_$documentId"
    }

    companion object {
        fun create(mibetroContext: MibetroContext, documentTempUrl: DocumentTempUrl, documentId: Int, actorType: ActorType): DocumentGlideUrl {
            return DocumentGlideUrl(mibetroContext, documentTempUrl, documentId, actorType)
        }

        fun create(documentUrl: String, documentId: Int, actorType: ActorType): DocumentGlideUrl {
            return DocumentGlideUrl(documentUrl, documentId, actorType)
        }

        private fun getHeaders(context: MibetroContext, tempUrl: DocumentTempUrl): LazyHeaders {
            val headersBuilder = LazyHeaders.Builder()
            // Authorization is added only for relative URLs, which getUrl resolves against the
            // current server; absolute URLs never receive it here.
            if (tempUrl.urlType == DocumentTempUrl.UrlType.RELATIVE) {
                val authorizationHeaderValue = context.httpClient.authorizationHeaderValue
                if (!Tools.isEmpty(authorizationHeaderValue)) {
                    headersBuilder.addHeader("Authorization", authorizationHeaderValue!!)
                }
            }
            // Headers carried by the temp URL are appended after Authorization; under
            // DocumentTempUrl's constructor rules, such headers can only accompany absolute URLs.
            tempUrl.httpHeaders.forEach {
                headersBuilder.addHeader(it.name, it.value)
            }
            return headersBuilder.build()
        }

        private fun getUrl(context: MibetroContext, tempUrl: DocumentTempUrl): String {
            // This when is used as a value, so it must cover every UrlType; adding a new constant
            // stops compilation until a branch is added here.
            return when(tempUrl.urlType) {
                DocumentTempUrl.UrlType.RELATIVE -> context.httpClient.getCurrentServerUrl(tempUrl.url)
                DocumentTempUrl.UrlType.ABSOLUTE -> tempUrl.url
            }
        }
    }
}
