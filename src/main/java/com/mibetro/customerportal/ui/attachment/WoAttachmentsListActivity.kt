/*
 * Shows a work order's attachments as a list loaded from the server with a GetWorkOrderAttachments
 * request, with image thumbnails and a button for attaching a picture. show() starts the activity
 * with the work order id in the intent. DataSource reads that id to build the list request, and
 * init reads it to set up the upload handler. Thumbnails and opened documents use temporary
 * document urls when the server supports secure download, and the attachment's legacy url
 * otherwise. The picture helper is created in init and kept across saveDataState and
 * restoreDataState. Its button is found in createUI and wired in onFillUI, which fails if createUI
 * has not run first.
 */
package com.mibetro.customerportal.ui.attachment

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.mibetro.common.Tools
import com.mibetro.common.core.BaseContext
import com.mibetro.common.messages.SimpleOnlineListMessage
import com.mibetro.common.serialization.BundleReader
import com.mibetro.common.serialization.BundleWriter
import com.mibetro.common.serialization.ParcelReader
import com.mibetro.common.serialization.ParcelWriter
import com.mibetro.common.ui.LayoutInflaterWrapper
import com.mibetro.common.ui.activities.lists.BaseListActivity
import com.mibetro.common.ui.asynctask.AsyncTaskKind
import com.mibetro.common.ui.asynctask.MibetroAsyncTask
import com.mibetro.common.ui.controls.SafeClickListener
import com.mibetro.common.ui.core.BaseActivity
import com.mibetro.common.ui.core.StaticTitleProvider
import com.mibetro.common.ui.core.TitleProvider
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataSource
import com.mibetro.common.ui.datasources.list.SimpleOnlineListDataHolder
import com.mibetro.common.ui.helpers.ActionViewHelper
import com.mibetro.common.utils.tools.DateTools
import com.mibetro.corrigonet.data.ActorType
import com.mibetro.corrigonet.jcservice.ServerVersionHelper
import com.mibetro.customerportal.R
import com.mibetro.customerportal.network.json.JsonNodeWriter

class WoAttachmentsListActivity :
    BaseListActivity<Attachment, WoAttachmentsListActivity.DataSource, SimpleOnlineListDataHolder<Attachment>>(
        R.layout.activity_attachments_list
    ), AttachPictureActivity {

    class DataSource : BaseOnlineListDataSource<Attachment, WoAttachmentsListActivity.WoAttachmentsListMessage, SimpleOnlineListDataHolder<Attachment>> {
        /**
         * Taken from the intent on first creation or from the parcel on restore, and sent with
         * every list request.
         */
        private val workOrderId: Int

        constructor(intent: Intent) : super() {
            // A missing extra gives 0, and 0 is then sent as the work order id.
            workOrderId = intent.getIntExtra(INTENT_WO_ID, 0)
        }

        constructor(reader: ParcelReader) : super(reader) {
            workOrderId = reader.readInt()
        }

        override fun createEmptyDataHolder(): SimpleOnlineListDataHolder<Attachment> {
            return SimpleOnlineListDataHolder()
        }

        override fun writeToParcelBeforeFilter(dest: ParcelWriter) {
            super.writeToParcelBeforeFilter(dest)
            // Written after the base state, which matches the ParcelReader constructor reading it
            // after super(reader); changing either order corrupts the restored value.
            dest.writeInt(workOrderId)
        }

        override fun createMessage(context: BaseContext): WoAttachmentsListMessage {
            return WoAttachmentsListMessage(workOrderId)
        }
    }

    private var attachPictureUiHelper: AttachPictureUiHelper? = null
    private var attachPictureBtn: View? = null

    /**
     * Chooses the image source by server capability: the internal-usage temp url when secure
     * download is supported, otherwise the legacy url. In either case checkNotNull throws if the
     * chosen url is missing on this attachment.
     */
    private fun getDocumentGlideUrl(attachment: Attachment): DocumentGlideUrl {
        val context = context
        val userData = context.userData
        return if (ServerVersionHelper.isSecureDownloadSupported(userData)) {
            DocumentGlideUrl.create(context, checkNotNull(attachment.internalUsageTempUrl), attachment.serverId, ActorType.WORK_ORDER)
        } else {
            DocumentGlideUrl.create(checkNotNull(attachment.legacyUrl), attachment.serverId, ActorType.WORK_ORDER)
        }
    }

    override fun getAttachPictureUiHelper(): AttachPictureUiHelper {
        // Throws NullPointerException if called before init, or after a restore that saved no
        // helper.
        return attachPictureUiHelper!!
    }

    override fun createDataSource(intent: Intent): DataSource {
        return DataSource(intent)
    }

    @SuppressLint("InflateParams")
    override fun createItemView(layoutInflater: LayoutInflaterWrapper): View {
        // Inflated with a null parent, so the root element's layout params are not applied; the
        // lint suppression covers this.
        return LayoutInflaterWrapper.getInstance(this).inflate(R.layout.activity_attachments_list_item, null)
    }

    override fun createUI() {
        super.createUI()
        attachPictureBtn = findViewById(R.id.attachments_list_attach_picture_btn)
    }

    override fun fillItemView(reusableView: View, attachment: Attachment) {
        // Thumbnail
        val thumbnailProgress = reusableView.findViewById<ProgressBar>(R.id.attachments_list_item_thumbnail_progress)
        // The spinner shows only for images, and HideProgressListener hides it when Glide's
        // request ends.
        thumbnailProgress.visibility = if (attachment.isImage) View.VISIBLE else View.GONE
        val tumbnailControl = reusableView.findViewById<ImageView>(R.id.attachments_list_item_thumbnail)
        if (attachment.isImage) {
            // Loads the image at the thumbnail_width size and center-crops it, with a placeholder
            // shown while it loads.
            Glide.with(this).load(getDocumentGlideUrl(attachment))
                .override(resources.getDimensionPixelSize(R.dimen.thumbnail_width))
                .centerCrop()
                .listener(HideProgressListener(thumbnailProgress))
                .placeholder(R.drawable.ic_timeline_picture_placeholder)
                .into(tumbnailControl)
        } else {
            // Cancels any load still pending on this reused row, so an earlier image request
            // cannot replace the document icon set next.
            Glide.with(this).clear(tumbnailControl)
            tumbnailControl.setImageResource(R.drawable.ic_timeline_document_big)
        }

        // Date
        val attachmentCreatedDate = reusableView.findViewById<TextView>(R.id.attachments_list_item_date)
        val date = attachment.dateCreated
        val dateStr = getString(DateTools.formatDateTimeRelative(date))
        attachmentCreatedDate.text = dateStr
        // Title
        val attachmentTitle = reusableView.findViewById<TextView>(R.id.attachments_list_item_title)
        attachmentTitle.text = getString(attachment.displayableName)
        // Author
        val authorTitle = reusableView.findViewById<TextView>(R.id.attachments_list_item_author)
        authorTitle.text = attachment.author
    }

    override fun getDividerDrawable(): Drawable? {
        return null
    }

    override fun getTitleProvider(): TitleProvider<in SimpleOnlineListDataHolder<Attachment>> {
        return StaticTitleProvider.fromResId(R.string.Wo_ScrTitle_Attachments)
    }

    override fun init(intent: Intent) {
        super.init(intent)
        // This is the same extra that DataSource reads; a missing one gives 0 here too.
        val wo_id = intent.getIntExtra(INTENT_WO_ID, 0)
        attachPictureUiHelper = AttachPictureUiHelper()
        // Creates a new helper on every init. restoreDataState overwrites this field with whatever
        // was saved under attachPictureHelper.
        attachPictureUiHelper!!.init(WoAttachmentsListUploadHandler(wo_id))
    }

    override fun onActivityResultImpl(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResultImpl(requestCode, resultCode, data)
        // Each result reaches the helper after the base handling. The non-null assertion fails if
        // init has not run.
        attachPictureUiHelper!!.onActivityResult(this, requestCode, resultCode, data)
    }

    /**
     * With secure download, fetches an external-usage temp url in the background and opens it in
     * the browser; items with no document reference do nothing. Otherwise, opens the legacy url
     * only when it is not empty.
     */
    override fun onClick(listItem: Attachment) {
        val userData = context.userData
        if (ServerVersionHelper.isSecureDownloadSupported(userData)) {
            val documentReference = listItem.documentReference
            if (documentReference != null) {
                executeTask(object : MibetroAsyncTask<BaseActivity, DocumentTempUrl>(AsyncTaskKind.LOAD) {
                    override fun handleResult(documentTempUrl: DocumentTempUrl, uiContext: BaseActivity) {
                        ActionViewHelper.showUrlInBrowser(uiContext, documentTempUrl.url)
                    }

                    override fun makeBackgroundJob(): DocumentTempUrl? {
                        // EXTERNAL usage lets the parser treat a missing urlType as absolute,
                        // which gives a full url the browser can open.
                        val message = GetDocumentTempUrlMessage(DocumentTempUrl.UsageType.EXTERNAL, documentReference)
                        context.httpClient.sendMessage(message)
                        return message.result
                    }
                })
            }
        } else {
            val attachmentUrl = listItem.legacyUrl
            if (!Tools.isEmpty(attachmentUrl)) {
                ActionViewHelper.showUrlInBrowser(this, attachmentUrl)
            }
        }
    }

    override fun onFillUI(holder: SimpleOnlineListDataHolder<Attachment>?) {
        super.onFillUI(holder)
        // Fails fast if createUI did not find the button before the first fill.
        val attachPictureBtn = checkNotNull(attachPictureBtn)
        // Runs on every fill, so the button follows the current theme setting, and its listener is
        // replaced each time.
        attachPictureBtn.visibility = if (context.themeSettings.isAttachDocumentEnabled) View.VISIBLE else View.GONE
        attachPictureBtn.setOnClickListener(object : SafeClickListener() {
            override fun handle() {
                // SafeClickListener routes the click through handle(); the helper chooses between
                // the picture selection screen and an action.
                checkNotNull(attachPictureUiHelper).showSelectPictureScreenOrAction(this@WoAttachmentsListActivity)
            }
        })
    }

    override fun restoreDataState(reader: BundleReader) {
        super.restoreDataState(reader)
        // A nullable cast: if no helper was saved, the field becomes null and later non-null
        // assertions on it throw.
        attachPictureUiHelper = reader.getMibetroParcelable("attachPictureHelper") as AttachPictureUiHelper?
    }

    override fun saveDataState(writer: BundleWriter) {
        super.saveDataState(writer)
        writer.putMibetroParcelable("attachPictureHelper", attachPictureUiHelper)
    }

    /**
     * Passes the request name, the Attachment item class and the items key to the base list
     * message; only the work order id is added here.
     */
    class WoAttachmentsListMessage(private val workOrderId: Int) : SimpleOnlineListMessage<Attachment>("GetWorkOrderAttachments", Attachment::class.java, "items") {
        override fun fillRequest(data: JsonNodeWriter) {
            super.fillRequest(data)
            // Added after the base request fields so that it sits alongside them in the request.
            data.put("workOrderId", workOrderId)
        }
    }

    companion object {
        private const val INTENT_WO_ID = "woId"

        /**
         * JvmStatic lets Java callers call WoAttachmentsListActivity.show directly without the
         * Companion reference.
         */
        @JvmStatic
        fun show(fromActivity: BaseActivity, workOrderId: Int) {
            val intent = Intent(fromActivity, WoAttachmentsListActivity::class.java)
            intent.putExtra(INTENT_WO_ID, workOrderId)
            fromActivity.startActivity(intent)
        }
    }
}
