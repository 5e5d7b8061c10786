/*
 * Shows a legal agreement and records whether the user accepts or rejects it. DataSource loads the
 * agreement data, from the server when the user is logged in and the server version supports it,
 * otherwise from embedded links. The activity renders that data either as wording with two inline
 * links (SIMPLE) or as a list of links plus required checkboxes (ADVANCED). Accept goes to onSave,
 * and saveImpl then reports acceptance or finishes locally; reject reports refusal when the server
 * supports it, and both reject paths log out. Country and language choices come back through the
 * two nested navigation classes, which swap in a new read-only DataSource, and preference flags
 * mark the process active from createUI until it finishes.
 */
package com.mibetro.customerportal.ui.legalagreement

import android.content.Intent
import android.graphics.Paint
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.mibetro.common.localization.LS
import com.mibetro.common.serialization.IntentHelper
import com.mibetro.common.serialization.ParcelReader
import com.mibetro.common.serialization.ParcelWriter
import com.mibetro.common.ui.LayoutInflaterWrapper
import com.mibetro.common.ui.asynctask.AsyncTaskKind
import com.mibetro.common.ui.asynctask.MibetroAsyncTask
import com.mibetro.common.ui.controls.CheckBox
import com.mibetro.common.ui.controls.SafeClickListener
import com.mibetro.common.ui.core.ActivityWithDataHolder
import com.mibetro.common.ui.core.ActivityWithDataSource
import com.mibetro.common.ui.core.BaseActivity
import com.mibetro.common.ui.core.BaseDataHolder
import com.mibetro.common.ui.core.ParcelableActivityAction
import com.mibetro.common.ui.core.StaticTitleProvider
import com.mibetro.common.ui.core.TitleProvider
import com.mibetro.common.ui.datasources.AbstractDataHolder
import com.mibetro.common.ui.datasources.AbstractDataSource
import com.mibetro.common.ui.datasources.DataSourceLoadingContext
import com.mibetro.common.ui.datasources.IEditDataHolder
import com.mibetro.common.ui.datasources.PersistIsLoadedState
import com.mibetro.common.ui.delegatedactions.CompoundNavigation
import com.mibetro.common.ui.delegatedactions.GoOneBackNavigation
import com.mibetro.common.ui.delegatedactions.GoOneBackWithActionNavigation
import com.mibetro.common.ui.helpers.ActionViewHelper
import com.mibetro.common.ui.validation.ValidationMessageBuilder
import com.mibetro.corrigonet.MibetroContext
import com.mibetro.corrigonet.jcservice.ServerVersionHelper
import com.mibetro.customerportal.R
import com.mibetro.customerportal.legalagreement.LegalAgreementLink
import com.mibetro.customerportal.legalagreement.LegalAgreementLinkProvider
import com.mibetro.customerportal.legalagreement.LegalAgreementType
import com.mibetro.customerportal.network.Country
import com.mibetro.customerportal.ui.BackButtonStyle
import com.mibetro.customerportal.ui.controls.StrongLabelValueLayout
import kotlin.text.indexOf
import kotlin.text.lastIndexOf

/**
 * The generic parameters tie the activity to its three nested types: DataSource produces a
 * DataHolder of agreement data, and UIDataHolder carries the checkbox states read back from the
 * screen.
 */
internal class LegalAgreementActivity : ActivityWithDataHolder<LegalAgreementActivity.UIDataHolder,
        LegalAgreementActivity.DataHolder, LegalAgreementActivity.DataSource>() {

    //region ControlsAndFields

    private val onAcceptAction: ParcelableActivityAction<BaseActivity>? by lazy {
        // The extra put by show is read on first access. It is null when show was given null, and
        // finishAcceptance then falls back to a plain one-step back.
        @Suppress("UNCHECKED_CAST")
        IntentHelper.getParcelableExtra(intent, INTENT_ON_ACCEPT_ACTION) as ParcelableActivityAction<BaseActivity>?
    }

    //region UI

    private lateinit var instructionTextView: TextView
    /**
     * Holds both the country and the language rows. onFillUIImpl shows it when either row is
     * visible.
     */
    private lateinit var countryLanguageContainer: LinearLayout
    private lateinit var countryLayout: StrongLabelValueLayout
    private lateinit var languageLayout: StrongLabelValueLayout
    /**
     * Visible only for SIMPLE agreements. Its movement method, set in createUI, lets the inline
     * ClickableSpans react to taps.
     */
    private lateinit var legalWordingTextView: TextView
    /**
     * Rebuilt with one underlined link view per full-name link, for ADVANCED agreements only.
     */
    private lateinit var legalAgreementLinkViewContainer: LinearLayout
    /**
     * Rebuilt with one checkbox row per checkbox text, for ADVANCED agreements only.
     */
    private lateinit var legalAgreementCheckboxContainer: LinearLayout
    private lateinit var acceptButton: Button
    private lateinit var rejectButton: Button

    //endregion

    private val legalAgreementCheckboxes = mutableListOf<CheckBox>()

    /**
     * The logged-in state is captured when reject is pressed, before the reject task logs out.
     * finishRejection then uses it to choose between the login screen and going back.
     */
    private var wasLoggingInOrLoggedInOnReject = false

    //endregion

    //region PropertiesAndMethods

    private fun addLegalAgreementCheckbox(layoutInflater: LayoutInflaterWrapper, checkboxText: String) {
        // The row is inflated without attaching it, so it can be configured first and then added
        // once at the end of the method.
        val checkboxLinearLayout = layoutInflater.inflate(R.layout.component_legal_agreement_checkbox,
            legalAgreementCheckboxContainer, false)

        val checkBox = checkboxLinearLayout.findViewById<CheckBox>(R.id.component_legal_agreement_link_checkbox)
        // The list order matches checkboxTexts, and fillDataHolder reads the states back in this
        // order.
        legalAgreementCheckboxes += checkBox

        val checkboxLabelTextView = checkboxLinearLayout.findViewById<TextView>(R.id.component_legal_agreement_link_checkbox_label)
        val spannableStringBuilder = SpannableStringBuilder()
        spannableStringBuilder.run {
            val requiredColor = ContextCompat.getColor(this@LegalAgreementActivity, R.color.clrAttention)
            val requiredForegroundColorSpan = ForegroundColorSpan(requiredColor)
            val requiredSpanStart = length
            append("*")
            val spanFlags = Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            setSpan(requiredForegroundColorSpan, requiredSpanStart, length, spanFlags)
            append(" ")
            append(checkboxText)
        }
        checkboxLabelTextView.text = spannableStringBuilder

        legalAgreementCheckboxContainer.addView(checkboxLinearLayout)
    }

    private fun addLegalAgreementLinkView(layoutInflater: LayoutInflaterWrapper, legalAgreementLink: LegalAgreementLink) {
        val linkTextView = layoutInflater.inflate(R.layout.component_legal_agreement_link,
            legalAgreementLinkViewContainer, false) as TextView
        linkTextView.text = legalAgreementLink.text
        // Assigning the flag replaces every other paint flag on the view with underline alone.
        linkTextView.paintFlags = Paint.UNDERLINE_TEXT_FLAG
        linkTextView.setOnClickListener(object : SafeClickListener() {
            override fun handle() {
                // Each link view captures its own LegalAgreementLink, so a tap opens that link's
                // url.
                ActionViewHelper.showUrlInBrowser(this@LegalAgreementActivity, legalAgreementLink.url)
            }
        })

        legalAgreementLinkViewContainer.addView(linkTextView)
    }

    private fun applySelectCountryResult(country: Country) {
        // DataSource fields are read-only, so a new country is applied by building a replacement
        // that keeps the other three values.
        dataSource = DataSource(dataSource.isServerSideSupportAvailable, country,
            dataSource.languageId, dataSource.languageName)
    }

    private fun applySelectLanguageResult(languageId: Int, languageName: String) {
        // The language is applied by building a replacement DataSource that keeps the server mode
        // and the country.
        dataSource = DataSource(dataSource.isServerSideSupportAvailable, dataSource.country,
            languageId, languageName)
    }

    private fun applySpanToBuilderRegion(builder: SpannableStringBuilder, regionId: Int, span: Any) {
        // Region markers look like "[0]" and "[/0]" for regionId 0.
        val regionStart = "[$regionId]"
        val regionEnd = "[/$regionId]"
        val text = builder.toString()

        val regionStartIndex = text.indexOf(regionStart)
        // Either the region start must not exist or it must exist and occupy a single position.
        if ((regionStartIndex == -1) || (text.lastIndexOf(regionStart) != regionStartIndex)) return

        val regionEndIndex = text.indexOf(regionEnd)
        // Either the region finish must not exist or it must exist and occupy a single position.
        if ((regionEndIndex == -1) || (text.lastIndexOf(regionEnd) != regionEndIndex)) return

        // For "Read [0]Terms[/0] now" with regionId 0, the start marker is at 5 and the end marker
        // at 13. The content therefore runs from 8 to 13 ("Terms"), and contentEndIndex is 17, the
        // end of the closing marker.
        val contentStartIndex = regionStartIndex + regionStart.length
        val contentEndIndex = regionEndIndex + regionEnd.length
        // Returns unchanged when the closing marker comes before the opening marker ends. In
        // "[/0]x[0]", for example, the content would start at 8 while the end marker is at 0.
        if (contentStartIndex > regionEndIndex) return

        // The content is copied into its own builder so the span covers exactly the text between
        // the markers.
        val content = SpannableStringBuilder.valueOf(builder.subSequence(contentStartIndex, regionEndIndex))
        val spanFlags = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        content.setSpan(span, 0, content.length, spanFlags)

        val replaceTextStartIndex = regionStartIndex
        val replaceTextEndIndex = contentEndIndex
        // The markers and the content are replaced together, so the example becomes "Read Terms
        // now" with the span on "Terms". Later calls re-read the builder, so their indexes account
        // for the shortened text.
        builder.replace(replaceTextStartIndex, replaceTextEndIndex, content)
    }

    private fun buildSimpleLegalWordingText(dataHolder: DataHolder): CharSequence {
        // The wording is built only for SIMPLE data, and the two link texts are its two format
        // arguments.
        if (dataHolder.legalAgreementType != LegalAgreementType.SIMPLE) {
            throw IllegalArgumentException("dataHolder.legalAgreementType must be equal to LegalAgreementType.SIMPLE.")
        }

        // Data built from embedded links in DataSource.loadDataImpl is always SIMPLE, so the
        // embedded links must also number exactly two or rendering throws here.
        if (dataHolder.fullNameLegalAgreementLinks.size != 2) {
            throw IllegalArgumentException("dataHolder.legalAgreementLinks.size must be equal to 2.")
        }

        val link1 = dataHolder.fullNameLegalAgreementLinks[0]
        val link2 = dataHolder.fullNameLegalAgreementLinks[1]

        // Regions 0 and 1 in the formatted wording, where present, become tap targets for the
        // first and second link. A missing or repeated marker leaves that region as plain text
        // with its markers shown.
        val spanned = SpannableStringBuilder(getStringFromResId(R.string.LegalAgreementScreen_SimpleLegalWording_2,
            link1.text, link2.text))

        // Region 0 is applied first. The positions for region 1 are then looked up again in the
        // already shortened text.
        applySpanToBuilderRegion(spanned, 0, object : ClickableSpan() {
            override fun onClick(widget: View) {
                ActionViewHelper.showUrlInBrowser(this@LegalAgreementActivity, link1.url)
            }
        })

        applySpanToBuilderRegion(spanned, 1, object : ClickableSpan() {
            override fun onClick(widget: View) {
                ActionViewHelper.showUrlInBrowser(this@LegalAgreementActivity, link2.url)
            }
        })

        return spanned
    }

    private fun finishAcceptance(activity: BaseActivity) {
        // Both flags are cleared before navigating away: acceptance is no longer required and the
        // process is no longer active.
        val prefManager = activity.context.prefManager
        prefManager.isLegalAgreementAcceptanceRequired = false
        prefManager.isLegalAgreementAcceptanceProcessActive = false
        // When show supplied an accept action, going back also runs it; otherwise this is a plain
        // one-step back.
        applyCompoundNavigation(onAcceptAction?.let { GoOneBackWithActionNavigation(it) }
            ?: GoOneBackNavigation())
    }

    private fun finishRejection(activity: BaseActivity) {
        val context = activity.context
        val prefManager = context.prefManager
        // Acceptance stays required, but the process itself is no longer active.
        prefManager.run {
            isLegalAgreementAcceptanceRequired = true
            isLegalAgreementAcceptanceProcessActive = false
        }

        // Uses the state saved when reject was pressed rather than asking now, because the reject
        // task has already called logout.
        if (wasLoggingInOrLoggedInOnReject) {
            context.lifeCycleActivitiesHelper.navigateToLogin(activity)
        } else {
            applyCompoundNavigation(GoOneBackNavigation())
        }
    }

    private fun getCountryAndLanguageInstructionText(): LS? {
        // Collects the country hint, then the language hint, joined by a space. Returns null when
        // neither row is visible, so getInstructionText adds no empty part.
        val countryAndLanguageInstruction = mutableListOf<LS>()

        if (isCountryLayoutVisible()) countryAndLanguageInstruction.add(LS.fromResId(R.string.LegalAgreementScreen_CountryFieldInstruction))
        if (isLanguageLayoutVisible()) countryAndLanguageInstruction.add(LS.fromResId(R.string.LegalAgreementScreen_LanguageFieldInstruction))

        return countryAndLanguageInstruction.takeIf { it.isNotEmpty() }?.let { LS.join(LS.SPACE, it) }
    }

    private fun getInstructionText(): LS {
        val instructionParts = mutableListOf<LS>()

        // The first paragraph depends on whether any version was accepted before. Data built from
        // embedded links always reports never accepted.
        instructionParts += if (dataHolder.isNeverAcceptedLegalAgreement) {
            LS.fromResId(R.string.LegalAgreementScreen_NeverAcceptedInstruction)
        } else {
            LS.fromResId(R.string.LegalAgreementScreen_PreviouslyAcceptedInstruction)
        }

        getCountryAndLanguageInstructionText()?.let { countryAndLanguageInstruction ->
            instructionParts += countryAndLanguageInstruction
        }

        // Parts are separated by a blank line: the accepted or never-accepted text first, then the
        // country and language hints if any.
        return LS.join(LS.NEW_LINE_NEW_LINE, instructionParts)
    }

    private fun isCountriesEqual(country1: Country, country2: Country): Boolean {
        // Two countries count as equal when their codes match; no other field is compared.
        return country1.code == country2.code
    }

    private fun isCountryLayoutVisible(): Boolean {
        // Requires server support, and then the row is visible if globalization is on or the
        // user's country code differs from the instance's. With globalization off both countries
        // must be non-null or checkNotNull throws; with it on they are not read.
        return dataSource.isServerSideSupportAvailable && with(context) {
            userData.isGlobalizationEnabled || !isCountriesEqual(checkNotNull(userData.userCountry),
                checkNotNull(userData.instanceCountry))
        }
    }

    private fun isLanguageLayoutVisible(): Boolean {
        // Requires server support, and then the row is visible if globalization is on or the
        // language locale id in preferences differs from the instance language locale id in the
        // login data.
        return dataSource.isServerSideSupportAvailable && with(context) {
            val loginLocaleData = userData.loginLocaleData
            userData.isGlobalizationEnabled || (context.prefManager.languageLocaleId !=
                    loginLocaleData.instanceLanguageLocaleId)
        }
    }

    private fun isLoggingInOrLoggedIn(): Boolean {
        return context.isLoggedIn()
    }

    private fun isServerSideSupportAvailable(): Boolean {
        // Always false when not logged in, so the screen then works from embedded links and sends
        // no server messages.
        return if (isLoggingInOrLoggedIn()) {
           ServerVersionHelper.isServerSideLegalAgreementSupported(context.userData)
        } else {
            false
        }
    }

    private fun onAcceptButtonClick() {
        // Accept is routed to onSave; the accept handling itself lives in saveImpl.
        onSave()
    }

    private fun onRejectButtonClick() {
        // This must be set before the task is created, because both task variants call logout.
        wasLoggingInOrLoggedInOnReject = isLoggingInOrLoggedIn()
        @Suppress("RemoveExplicitTypeArguments")
        val rejectTask = if (isServerSideSupportAvailable()) {
            // Server path: the background job reports refusal and then logs out. handleResult
            // stores the returned short-name links in preferences before finishing.
            object : MibetroAsyncTask<BaseActivity, UpdateLegalAgreementStatusMessage.Result>(AsyncTaskKind.SAVE) {
                override fun makeBackgroundJob(): UpdateLegalAgreementStatusMessage.Result {
                    // The refusal message is sent before logout.
                    val result = sendUpdateLegalAgreementStatusMessage(context, false)
                    context.logout()
                    return result
                }

                override fun handleResult(result: UpdateLegalAgreementStatusMessage.Result, activity: BaseActivity) {
                    activity.context.prefManager.shortNameLegalAgreementLinks = result.shortNameLegalAgreementLinks
                    finishRejection(activity)
                }
            }
        } else {
            // Without server support there is nothing to report, so only logout runs and the
            // stored short-name links are cleared.
            object : MibetroAsyncTask<BaseActivity, Unit>(AsyncTaskKind.SAVE) {
                override fun makeBackgroundJob() {
                    context.logout()
                }

                override fun handleResult(result: Unit, activity: BaseActivity) {
                    context.prefManager.shortNameLegalAgreementLinks = null
                    finishRejection(activity)
                }
            }
        }
        executeTask(rejectTask)
    }

    private fun sendUpdateLegalAgreementStatusMessage(context: MibetroContext, isAccepted: Boolean): UpdateLegalAgreementStatusMessage.Result {
        // Built from the loaded version id and the selected country and language. country is
        // non-null only for a server-backed DataSource, and both callers call this only when
        // server support is available. It runs inside makeBackgroundJob, and the result is read
        // after sendMessage returns.
        val updateLegalAgreementStatusMessage = UpdateLegalAgreementStatusMessage(isAccepted,
            dataHolder.legalAgreementVersionId, checkNotNull(dataSource.country).code, dataSource.languageId)
        context.httpClient.sendMessage(updateLegalAgreementStatusMessage)
        return updateLegalAgreementStatusMessage.result
    }

    private fun updateLegalAgreementCheckboxContainer(dataHolder: DataHolder) {
        // Views and the checkbox list are cleared first, so a refill, such as after a forced
        // reload, neither duplicates rows nor keeps stale states.
        legalAgreementCheckboxContainer.removeAllViews()
        legalAgreementCheckboxes.clear()

        when (dataHolder.legalAgreementType) {
            LegalAgreementType.SIMPLE -> {
                // SIMPLE leaves the checkbox list empty. Because all() on an empty list is true,
                // validation then passes with no checkboxes.
                legalAgreementCheckboxContainer.visibility = View.GONE
            }
            LegalAgreementType.ADVANCED -> {
                legalAgreementCheckboxContainer.visibility = View.VISIBLE

                val layoutInflater = LayoutInflaterWrapper.getInstance(this)
                dataHolder.checkboxTexts.forEach { checkboxText ->
                    addLegalAgreementCheckbox(layoutInflater, checkboxText)
                }
            }
            else -> return
        }
    }

    private fun updateLegalAgreementLinkViewContainer(dataHolder: DataHolder) {
        // Cleared first so each fill rebuilds the links. Types other than SIMPLE and ADVANCED
        // leave it empty with its visibility unchanged.
        legalAgreementLinkViewContainer.removeAllViews()

        when (dataHolder.legalAgreementType) {
            LegalAgreementType.SIMPLE -> {
                legalAgreementLinkViewContainer.visibility = View.GONE
            }
            LegalAgreementType.ADVANCED -> {
                legalAgreementLinkViewContainer.visibility = View.VISIBLE

                val layoutInflater = LayoutInflaterWrapper.getInstance(this)
                dataHolder.fullNameLegalAgreementLinks.forEach { legalAgreementLink ->
                    addLegalAgreementLinkView(layoutInflater, legalAgreementLink)
                }
            }
            else -> return
        }
    }

    private fun updateLegalWordingTextView(dataHolder: DataHolder) {
        when (dataHolder.legalAgreementType) {
            LegalAgreementType.SIMPLE -> {
                legalWordingTextView.visibility = View.VISIBLE
                // Throws if the SIMPLE data does not carry exactly two links.
                legalWordingTextView.text = buildSimpleLegalWordingText(dataHolder)
            }
            LegalAgreementType.ADVANCED -> {
                legalWordingTextView.visibility = View.GONE
                // The text is cleared so no spans from an earlier SIMPLE fill remain.
                legalWordingTextView.text = ""
            }
            else -> return
        }
    }

    //region ActivityWithDataHolder<UIDataHolder, DataHolder> Members

    override fun createDataSource(intent: Intent?): DataSource {
        // The server mode is decided once, when the data source is created. Server mode starts
        // from the user's country, the language locale id in preferences and the app language name
        // from the login data.
        return if (isServerSideSupportAvailable()) {
            DataSource(true, checkNotNull(context.userData.userCountry),
                context.prefManager.languageLocaleId, context.userData.loginLocaleData.appLanguageLocaleName)
        } else {
            // Without server support there is no country or language name, the rows stay hidden,
            // and loading uses embedded links.
            DataSource(false, null, 0, null)
        }
    }

    override fun createUI() {
        // Marks the process active as soon as the UI is built. Only finishAcceptance and
        // finishRejection clear it.
        context.prefManager.isLegalAgreementAcceptanceProcessActive = true
        setContentView(R.layout.activity_legal_agreement)

        instructionTextView = findViewById<TextView>(R.id.legal_agreement_instruction_text_view)

        countryLanguageContainer = findViewById<LinearLayout>(R.id.legal_agreement_legal_country_language_container)

        countryLayout = findViewById<StrongLabelValueLayout>(R.id.legal_agreement_country_layout)
        countryLayout.labelView.text = getStringFromResId(R.string.Preferences_Title_Country)
        countryLayout.setEditBtnClickListener(object : SafeClickListener() {
            override fun handle() {
                LegalAgreementSelectCountryActivity.show(this@LegalAgreementActivity)
            }
        })

        languageLayout = findViewById<StrongLabelValueLayout>(R.id.legal_agreement_language_layout)
        languageLayout.labelView.text = getStringFromResId(R.string.Preferences_Title_Language)
        languageLayout.setEditBtnClickListener(object : SafeClickListener() {
            override fun handle() {
                LegalAgreementSelectLanguageActivity.show(this@LegalAgreementActivity)
            }
        })

        legalWordingTextView = findViewById<TextView>(R.id.legal_agreement_legal_wording_text_view)
        // The ClickableSpans in the SIMPLE wording respond to taps only with a link movement
        // method set.
        legalWordingTextView.movementMethod = LinkMovementMethod.getInstance()

        legalAgreementLinkViewContainer = findViewById<LinearLayout>(R.id.legal_agreement_legal_agreement_link_view_container)

        legalAgreementCheckboxContainer = findViewById<LinearLayout>(R.id.legal_agreement_legal_agreement_checkbox_container)

        acceptButton = findViewById<Button>(R.id.legal_agreement_accept_button)
        acceptButton.text = getStringFromResId(R.string.Cmn_Btn_Continue)
        acceptButton.setOnClickListener(object : SafeClickListener() {
            override fun handle() {
                onAcceptButtonClick()
            }
        })

        rejectButton = findViewById<Button>(R.id.legal_agreement_reject_button)
        // Logged-in users see Logout and others Cancel, matching finishRejection, which sends
        // logged-in users to login and others back.
        val rejectButtonCaptionResId = if (isLoggingInOrLoggedIn()) {
            R.string.Cmn_Btn_Logout
        } else {
            R.string.Cmn_Value_Cancel
        }
        rejectButton.text = getStringFromResId(rejectButtonCaptionResId)
        rejectButton.setOnClickListener(object : SafeClickListener() {
            override fun handle() {
                onRejectButtonClick()
            }
        })
    }

    override fun fillDataHolder(dataHolder: UIDataHolder) {
        // Each entry is one checkbox state, in the order the checkboxes were added.
        dataHolder.legalAgreementCheckboxValues = legalAgreementCheckboxes.map { it.isChecked }
    }

    override fun fillValidationMessageBuilder(dataHolder: UIDataHolder, messageBuilder: ValidationMessageBuilder) {
        super.fillValidationMessageBuilder(dataHolder, messageBuilder)

        // Adds a warning unless every box is ticked. An empty list, as for SIMPLE, passes.
        if (!dataHolder.legalAgreementCheckboxValues.all { it }) {
            messageBuilder.addWarning(LS.fromResId(R.string.LegalAgreementScreen_AllCheckboxesMustBeSelectedMessage))
        }
    }

    override fun getBackButtonStyle() = BackButtonStyle.BACK_NONE
    override fun getTitleProvider(): TitleProvider<in DataHolder> = StaticTitleProvider.fromResId(R.string.LegalAgreementScreen_Title)
    override fun isLegalAgreementAcceptanceProcessActivity() = true
    override fun isPreLoginActivity() = true
    override fun onBackPressedImpl() = true

    override fun onFillUIImpl(dataHolder: DataHolder, uiDataHolder: UIDataHolder) {
		super.onFillUIImpl(dataHolder, uiDataHolder)
        // The instruction depends on which rows are visible, so it is rebuilt on every fill
        // together with the rows.
        instructionTextView.text = getString(getInstructionText())
		
        // The container is visible when at least one of its rows is.
        countryLanguageContainer.visibility = if (isCountryLayoutVisible() || isLanguageLayoutVisible()) View.VISIBLE else View.GONE

        if (isCountryLayoutVisible()) {
            countryLayout.visibility = View.VISIBLE
            // country is non-null here because the row is visible only with server support, where
            // createDataSource and the country result both supply a country.
            countryLayout.valueView.text = getString(checkNotNull(dataSource.country).displayableName)
        } else {
            countryLayout.visibility = View.GONE
            countryLayout.valueView.text = ""
        }

        if (isLanguageLayoutVisible()) {
            languageLayout.visibility = View.VISIBLE
            // The name is non-null here for the same reason: it is visible only in server mode,
            // where createDataSource or the language result sets it.
            languageLayout.valueView.text = checkNotNull(dataSource.languageName)
        } else {
            languageLayout.visibility = View.GONE
            languageLayout.valueView.text = ""
        }

        // Wording is filled for SIMPLE, and links and checkboxes for ADVANCED; each update hides
        // the parts its type does not use.
        updateLegalWordingTextView(dataHolder)

        updateLegalAgreementLinkViewContainer(dataHolder)

        updateLegalAgreementCheckboxContainer(dataHolder)

        acceptButton.visibility = View.VISIBLE

        rejectButton.visibility = View.VISIBLE
    }

    override fun saveImpl(dataHolder: UIDataHolder) {
        // Server support is re-evaluated at save time from the login state and the server version.
        if (isServerSideSupportAvailable()) {
            @Suppress("RemoveExplicitTypeArguments")
            executeTask(object : MibetroAsyncTask<BaseActivity, UpdateLegalAgreementStatusMessage.Result>(AsyncTaskKind.SAVE) {
                override fun makeBackgroundJob(): UpdateLegalAgreementStatusMessage.Result {
                    return sendUpdateLegalAgreementStatusMessage(context, true)
                }

                override fun handleResult(result: UpdateLegalAgreementStatusMessage.Result, activity: BaseActivity) {
                    val context = activity.context
                    context.prefManager.shortNameLegalAgreementLinks = result.shortNameLegalAgreementLinks

                    // If the server still requires acceptance, the screen stays, force-reloads the
                    // agreement data and shows what the server now returns.
                    if (result.isLegalAgreementAcceptanceRequired) {
                        // Still required!
                        loadDataAndUpdateUI(ActivityWithDataSource.LoadMode.FORCED)
                    } else {
                        // On success the selected country becomes the user's country before
                        // leaving.
                        context.userData.userCountry = dataSource.country
                        finishAcceptance(activity)
                    }
                }
            })
        } else {
            // Local path: there is no server record, so the stored short-name links are cleared
            // and acceptance finishes at once.
            context.prefManager.shortNameLegalAgreementLinks = null
            finishAcceptance(this)
        }
    }

    override fun shouldShowSaveMenuItem() = false

    //endregion

    //endregion

    //region NestedTypes

    class BackToSelfWithSelectCountryResultNavigation : CompoundNavigation {
        //region ConstructorsAndFinalizers

        constructor(serializableReader: ParcelReader) {
            // The country is read exactly as writeToParcel writes it.
            country = serializableReader.readMibetroParcelable() as Country
        }

        constructor(country: Country) {
            this.country = country
        }

        //endregion

        //region PropertiesAndMethods

        //region CompoundNavigation Members

        override fun doForwardNavigation(activity: BaseActivity): CompoundNavigation.NavigationKind {
            (activity as LegalAgreementActivity).applySelectCountryResult(country)
            // The country is applied to the existing activity, and no further navigation follows.
            return CompoundNavigation.NavigationKind.NoNavigation
        }

        override fun isTargetActivity(activity: BaseActivity): Boolean {
            // Exact class match, so only LegalAgreementActivity itself is targeted, not a
            // subclass.
            return activity::class.java == LegalAgreementActivity::class.java
        }

        //endregion

        //region ISerializable Members

        override fun writeToParcel(writer: ParcelWriter) {
            writer.writeMibetroParcelable(country)
        }

        //endregion

        //endregion

        //region Fields

        private val country: Country

        //endregion
    }

    class BackToSelfWithSelectLanguageResultNavigation : CompoundNavigation {
        //region ConstructorsAndFinalizers

        constructor(serializableReader: ParcelReader) {
            // Fields are read in the same order writeToParcel writes them: id first, then name.
            languageId = serializableReader.readInt()
            languageName = serializableReader.readString()
        }

        constructor(languageId: Int, languageName: String) {
            this.languageId = languageId
            this.languageName = languageName
        }

        //endregion

        //region PropertiesAndMethods

        //region CompoundNavigation Members

        override fun doForwardNavigation(activity: BaseActivity): CompoundNavigation.NavigationKind {
            (activity as LegalAgreementActivity).applySelectLanguageResult(languageId, languageName)
            // The language is applied to the existing activity, and no further navigation follows.
            return CompoundNavigation.NavigationKind.NoNavigation
        }

        override fun isTargetActivity(activity: BaseActivity): Boolean {
            return activity::class.java == LegalAgreementActivity::class.java
        }

        //endregion

        //region ISerializable Members

        override fun writeToParcel(writer: ParcelWriter) {
            writer.writeInt(languageId)
            writer.writeString(languageName)
        }

        //endregion

        //endregion

        //region Fields

        private val languageId: Int
        private val languageName: String

        //endregion
    }

    /**
     * Holds a read-only snapshot of the loaded agreement. The no-argument constructor yields a
     * SIMPLE holder with no links and no checkbox texts.
     */
    internal class DataHolder : AbstractDataHolder, IEditDataHolder<UIDataHolder> {
        //region ConstructorsAndFinalizers

        constructor() {
            isNeverAcceptedLegalAgreement = false
            legalAgreementVersionId = ""
            legalAgreementType = LegalAgreementType.SIMPLE
            fullNameLegalAgreementLinks = emptyList()
            checkboxTexts = emptyList()
        }

        constructor(messageResult: GetLegalAgreementDataMessage.Result) {
            isNeverAcceptedLegalAgreement = messageResult.isNeverAcceptedLegalAgreement
            legalAgreementVersionId = messageResult.legalAgreementVersionId
            legalAgreementType = messageResult.legalAgreementType
            fullNameLegalAgreementLinks = messageResult.fullNameLegalAgreementLinks
            checkboxTexts = messageResult.checkboxTexts
        }

        constructor(dataHolder: DataHolder) : super(dataHolder) {
            // Immutable properties may be copied without cloning:
            isNeverAcceptedLegalAgreement = dataHolder.isNeverAcceptedLegalAgreement
            legalAgreementVersionId = dataHolder.legalAgreementVersionId
            legalAgreementType = dataHolder.legalAgreementType
            fullNameLegalAgreementLinks = dataHolder.fullNameLegalAgreementLinks
            checkboxTexts = dataHolder.checkboxTexts
        }

        /**
         * Field order must mirror writeToParcel after the base class part.
         */
        private constructor(serializableReader: ParcelReader) : super(serializableReader) {
            isNeverAcceptedLegalAgreement = serializableReader.readBool()
            legalAgreementVersionId = serializableReader.readString()
            legalAgreementType = serializableReader.readSerializable() as LegalAgreementType
            fullNameLegalAgreementLinks = serializableReader.readTypedList()
            checkboxTexts = serializableReader.readSerializableList()
        }

        //endregion

        //region PropertiesAndMethods

        //region IEditDataHolder<UIDataHolder> Members

        override fun createDataHolder(context: MibetroContext, intent: Intent) = UIDataHolder()

        override fun writeToParcel(writer: ParcelWriter) {
            super.writeToParcel(writer)
            writer.writeBool(isNeverAcceptedLegalAgreement)
            writer.writeString(legalAgreementVersionId)
            writer.writeSerializable(legalAgreementType)
            writer.writeTypedList(fullNameLegalAgreementLinks)
            writer.writeSerializableList(checkboxTexts)
        }

        //endregion

        //endregion

        //region Fields

        val isNeverAcceptedLegalAgreement: Boolean
        val legalAgreementVersionId: String
        val legalAgreementType: LegalAgreementType
        val fullNameLegalAgreementLinks: List<LegalAgreementLink>
        val checkboxTexts: List<String>

        //endregion
    }

    /**
     * Holds read-only load parameters: the server mode plus the selected country and language.
     * Changing a choice replaces the whole instance through applySelectCountryResult or
     * applySelectLanguageResult.
     */
    internal class DataSource : AbstractDataSource<DataHolder> {
        //region ConstructorsAndFinalizers

        constructor(isServerSideSupportAvailable: Boolean, country: Country?, languageId: Int, languageName: String?)
                : super(PersistIsLoadedState.PersistState) {
            this.isServerSideSupportAvailable = isServerSideSupportAvailable
            this.country = country
            this.languageId = languageId
            this.languageName = languageName
        }

        /**
         * Fields are read back in the order writeToParcel writes them, and country and
         * languageName may be null.
         */
        constructor(serializableReader: ParcelReader) : super(serializableReader) {
            isServerSideSupportAvailable = serializableReader.readBool()
            country = serializableReader.readMibetroParcelable() as Country?
            languageId = serializableReader.readInt()
            languageName = serializableReader.readString()
        }

        //endregion

        //region PropertiesAndMethods

        //region AbstractDataSource<DataHolder> Members

        override fun createEmptyDataHolder() = DataHolder()

        override fun loadDataImpl(dataHolder: DataHolder?, reloading: Boolean, loadingContext: DataSourceLoadingContext): DataHolder {
            // The server path sends GetLegalAgreementDataMessage for the selected country code and
            // language id. country must be set, which createDataSource guarantees in server mode.
            val result = if (isServerSideSupportAvailable) {
                val getLegalAgreementDataMessage = GetLegalAgreementDataMessage(checkNotNull(country).code, languageId)
                loadingContext.httpClient.sendMessage(getLegalAgreementDataMessage)
                getLegalAgreementDataMessage.result
            } else {
                // The offline path builds a result by hand from embedded links for the language
                // id: never accepted, SIMPLE, and with no checkbox texts.
                val legalAgreementLinks = LegalAgreementLinkProvider.getEmbeddedLegalAgreementLinks(
                    loadingContext.context, languageId, false)
                GetLegalAgreementDataMessage.Result(true,  "",
                    LegalAgreementType.SIMPLE, legalAgreementLinks, emptyList())
            }

            // The previous holder and the reloading flag are not used; every load builds a fresh
            // holder.
            return DataHolder(result)
        }

        //region ISerializable Members

        override fun writeToParcel(writer: ParcelWriter) {
            super.writeToParcel(writer)
            writer.writeBool(isServerSideSupportAvailable)
            writer.writeMibetroParcelable(country)
            writer.writeInt(languageId)
            writer.writeString(languageName)
        }

        //endregion

        //endregion

        //endregion

        //region Fields

        val isServerSideSupportAvailable: Boolean
        val country: Country?
        val languageId: Int
        val languageName: String?

        //endregion
    }

    /**
     * Holds only the checkbox states the user entered, parcelled after the base state.
     */
    internal class UIDataHolder : BaseDataHolder {
        //region ConstructorsAndFinalizers

        constructor() : super() {
            legalAgreementCheckboxValues = emptyList()
        }


        constructor(serializableReader: ParcelReader) : super(serializableReader) {
            legalAgreementCheckboxValues = serializableReader.readSerializableList()
        }

        //endregion

        //region PropertiesAndMethods

        //region ISerializable Members

        override fun writeToParcel(writer: ParcelWriter) {
            super.writeToParcel(writer)
            writer.writeSerializableList(legalAgreementCheckboxValues)
        }

        //endregion

        //endregion

        //region Fields

        var legalAgreementCheckboxValues: List<Boolean>

        //endregion
    }

    companion object {
        //region PropertiesAndMethods

        fun backToSelfWithSelectCountryResult(activity: BaseActivity, country: Country) {
            // Delivers the chosen country back to the legal agreement screen through compound
            // navigation, whose doForwardNavigation swaps the data source.
            activity.applyCompoundNavigation(BackToSelfWithSelectCountryResultNavigation(country))
        }

        fun backToSelfWithSelectLanguageResult(activity: BaseActivity, languageId: Int, languageName: String) {
            // Delivers the chosen language id and name back the same way, through
            // BackToSelfWithSelectLanguageResultNavigation.
            activity.applyCompoundNavigation(BackToSelfWithSelectLanguageResultNavigation(languageId, languageName))
        }

        @JvmStatic
        fun show(activity: BaseActivity, onAcceptAction: ParcelableActivityAction<BaseActivity>?) {
            // onAcceptAction may be null; the screen then only goes back after acceptance.
            val intent = Intent(activity, LegalAgreementActivity::class.java)
            IntentHelper.putExtra(intent, INTENT_ON_ACCEPT_ACTION, onAcceptAction)
            activity.startActivity(intent)
        }

        //endregion

        //region Fields

        private const val INTENT_ON_ACCEPT_ACTION = "onAcceptAction"

        //endregion
    }

    //endregion
}
