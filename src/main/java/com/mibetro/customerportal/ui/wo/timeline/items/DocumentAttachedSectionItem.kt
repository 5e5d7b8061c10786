/*
 * Builds the timeline row for a work order step that has a document attached: a thumbnail, a
 * caption, footer info and a button that opens all attachments. Image attachments load a thumbnail
 * through Glide with a progress bar and placeholder; other documents show a fixed icon and cannot
 * be clicked. ServerVersionHelper.isSecureDownloadSupported decides both the thumbnail URL and the
 * click behaviour. With secure download, a click fetches an external temporary URL from the server
 * and opens it in the browser; otherwise the attachment's legacy URL is opened directly.
 * workOrderId is kept for the button that opens the attachments list.
 */
package com.mibetro.customerportal.ui.wo.timeline.items

import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.mibetro.common.Tools
import com.mibetro.common.ui.LayoutInflaterWrapper
import com.mibetro.common.ui.asynctask.AsyncTaskKind
import com.mibetro.common.ui.asynctask.MibetroAsyncTask
import com.mibetro.common.ui.controls.SafeClickListener
import com.mibetro.common.ui.core.BaseActivity
import com.mibetro.common.ui.helpers.ActionViewHelper
import com.mibetro.corrigonet.MibetroContext
import com.mibetro.corrigonet.data.ActorType
import com.mibetro.corrigonet.jcservice.ServerVersionHelper
import com.mibetro.customerportal.R
import com.mibetro.customerportal.ui.attachment.Attachment
import com.mibetro.customerportal.ui.attachment.DocumentGlideUrl
import com.mibetro.customerportal.ui.attachment.DocumentReference
import com.mibetro.customerportal.ui.attachment.DocumentTempUrl
import com.mibetro.customerportal.ui.attachment.GetDocumentTempUrlMessage
import com.mibetro.customerportal.ui.attachment.HideProgressListener
import com.mibetro.customerportal.ui.attachment.WoAttachmentsListActivity
import com.mibetro.customerportal.ui.wo.WoTimelineStepEvent

class DocumentAttachedSectionItem(event: WoTimelineStepEvent, val workOrderId: Int,
                                  status: Int, readOnly: Boolean) :
    BaseStepSectionItem(event, status, readOnly) {

    override fun createUiImpl(activity: BaseActivity, mibetroContext: MibetroContext, root: ViewGroup, event: WoTimelineStepEvent): View {
        val attachment = event.attachment

        val eventView = LayoutInflaterWrapper.getInstance(activity)
            .inflate(R.layout.activity_wo_timeline_section_step_item_document_attached, root, false)
        
        val progressBar = eventView.findViewById<ProgressBar>(R.id.wo_timeline_section_item_thumbnail_progress)
        // The spinner is shown only when an image will be loaded, and it is handed to Glide
        // through HideProgressListener.
        progressBar.visibility = if (event.hasAttachment() && attachment.isImage) View.VISIBLE else View.GONE

        val imageView = eventView.findViewById<ImageView>(R.id.wo_timeline_section_item_thumbnail)
        // With no attachment the thumbnail view is hidden, and no image or click listener is set
        // on it.
        imageView.visibility = if (event.hasAttachment()) View.VISIBLE else View.GONE

        if (event.hasAttachment()) {
            if (attachment.isImage) {
                // override with one size sets both width and height, so the thumbnail is a square
                // of thumbnail_width pixels, center-cropped and showing the placeholder until the
                // load ends.
                Glide.with(activity)
                    .load(getDocumentGlideUrl(mibetroContext, attachment))
                    .override(activity.resources.getDimensionPixelSize(R.dimen.thumbnail_width))
                    .centerCrop()
                    .listener(HideProgressListener(progressBar))
                    .placeholder(R.drawable.ic_timeline_picture_placeholder)
                    .into(imageView)
                // The listener may be null when the needed reference or URL is missing, and then
                // the image is not clickable.
                imageView.setOnClickListener(createAttachmentOnClickListener(activity, mibetroContext, attachment))
            } else {
                imageView.setImageResource(R.drawable.ic_timeline_document_small)
                // Clears the listener so a thumbnail of a non-image document does not react to
                // taps.
                imageView.setOnClickListener(null)
            }
        }

        //render footer info
        fillActionView(activity, eventView, event)

        // The caption stays null when there is no attachment; displayableName is a string resource
        // id, resolved with getString.
        var caption: String? = null
        if (event.hasAttachment()) {
            caption = activity.getString(attachment.displayableName)
        }
        val attachmentDisplayableName = eventView.findViewById<TextView>(R.id.wo_timeline_section_item_attachment_title)
        attachmentDisplayableName.visibility = if (event.hasAttachment() && !Tools.isEmpty(activity, attachment.displayableName)) View.VISIBLE else View.GONE
        attachmentDisplayableName.text = caption

        val allAttachmentsBtn = eventView.findViewById<ImageButton>(R.id.wo_timeline_section_item_all_attachments_btn)
        val settings = mibetroContext.themeSettings
        // The button is shown only for editable items that have an attachment, and only if the
        // theme allows the all-attachments screen; its listener is set either way.
        allAttachmentsBtn.visibility = if (!isReadOnly && event.hasAttachment() && settings.canAccessAllAttachmentsScreen()) View.VISIBLE else View.GONE
        allAttachmentsBtn.setOnClickListener(object : SafeClickListener() {
            override fun handle() {
                WoAttachmentsListActivity.show(activity, workOrderId)
            }
        })

        return eventView
    }

    /**
     * Returns null in two cases: secure download is supported but the attachment has no
     * documentReference, or it is not supported and legacyUrl is empty. The reference or URL is
     * read now, so the listener uses that value when clicked.
     */
    private fun createAttachmentOnClickListener(activity: BaseActivity, context: MibetroContext, attachment: Attachment): SafeClickListener? {
        var clickListener: SafeClickListener? = null
        if (ServerVersionHelper.isSecureDownloadSupported(context.userData)) {
            val documentReference = attachment.documentReference
            if (documentReference != null) {
                clickListener = object : SafeClickListener() {
                    override fun handle() {
                        showDocumentInBrowser(activity, documentReference)
                    }
                }
            }
        } else {
            val legacyUrl = attachment.legacyUrl
            if (!Tools.isEmpty(legacyUrl)) {
                clickListener = object : SafeClickListener() {
                    override fun handle() {
                        ActionViewHelper.showUrlInBrowser(activity, legacyUrl)
                    }
                }
            }
        }
        return clickListener
    }

   /**
    * Secure servers get the internal-usage temporary URL together with the context, and older
    * servers get the legacy URL; checkNotNull throws IllegalStateException if the chosen URL is
    * null.
    */
   private fun getDocumentGlideUrl(context: MibetroContext, attachment: Attachment): DocumentGlideUrl {
        return if (ServerVersionHelper.isSecureDownloadSupported(context.userData)) {
            DocumentGlideUrl(context, checkNotNull(attachment.internalUsageTempUrl), attachment.serverId, ActorType.WORK_ORDER)
        } else {
            DocumentGlideUrl(checkNotNull(attachment.legacyUrl), attachment.serverId, ActorType.WORK_ORDER)
        }
    }

    /**
     * A new EXTERNAL temporary URL is requested on every click, in a LOAD task, instead of reusing
     * the internal URL used for the thumbnail.
     */
    private fun showDocumentInBrowser(activity: BaseActivity, reference: DocumentReference) {
        val task = object : MibetroAsyncTask<BaseActivity, DocumentTempUrl>(AsyncTaskKind.LOAD) {
            override fun makeBackgroundJob(): DocumentTempUrl {
                val getDocumentUrlMessage = GetDocumentTempUrlMessage(DocumentTempUrl.UsageType.EXTERNAL, reference)
                context.httpClient.sendMessage(getDocumentUrlMessage)
                // The URL is read from the message's result after sendMessage has run, and
                // handleResult then opens it in the browser.
                return getDocumentUrlMessage.result
            }

            override fun handleResult(documentTempUrl: DocumentTempUrl, uiContext: BaseActivity) {
                ActionViewHelper.showUrlInBrowser(uiContext, documentTempUrl.url)
            }
        }
        activity.executeTask(task)
    }
}
