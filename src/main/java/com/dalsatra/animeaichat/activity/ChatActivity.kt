/*
 * Runs a chat screen with one character: the conversation is restored from the saved bundle or
 * from JSON in Prefs keyed by the character id, shown through a ChatAdapter that shares the same
 * mutable list, and saved back in onSaveInstanceState and onStop. A send passes the filtered
 * history and the new text to ApiClient on an IO coroutine, and the reply is handled back on the
 * main thread, where a typing row is swapped for the answer or an error row. Each shown reply
 * costs coins kept in Prefs, rewarded interstitial ads add coins, and a Play review prompt may run
 * before a send. The aiAnswering flag blocks new sends while a reply is pending.
 */
package com.dalsatra.animeaichat.activity

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalsatra.animeaichat.ChatApp
import com.dalsatra.animeaichat.Constants
import com.dalsatra.animeaichat.R
import com.dalsatra.animeaichat.adapter.ChatAdapter
import com.dalsatra.animeaichat.model.CharacterData
import com.dalsatra.animeaichat.model.ChatMessage
import com.dalsatra.animeaichat.network.ApiClient
import com.dalsatra.animeaichat.utils.CrashlyticsUtils
import com.dalsatra.animeaichat.utils.Prefs
import com.dalsatra.animeaichat.utils.postMain
import com.dalsatra.animeaichat.utils.safeClickListener
import com.dalsatra.animeaichat.utils.string
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.review.ReviewException
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds one chat session; messages is handed to ChatAdapter by reference, so every add or remove
 * on it is followed by a notifyDataSetChanged call to keep the list and the RecyclerView in step.
 */
class ChatActivity : AppCompatActivity() {

	private lateinit var rootLayout: ViewGroup
	private lateinit var chatRecyclerView: RecyclerView
	private lateinit var userMessageEditText: EditText
	private lateinit var sendButton: TextView
	private lateinit var ivBack: ImageView
	private lateinit var tvCoinsCount: TextView
	private lateinit var coinsContainer: ViewGroup
	private lateinit var adLoadingView: View
	private lateinit var chatAdapter: ChatAdapter
	private var systemDescription: String? = null

	/**
	 * Set by loadAd when an ad arrives and cleared by playAd right after show, so a non-null value
	 * means a loaded ad that has not been shown yet.
	 */
	private var rewardedAd: RewardedInterstitialAd? = null

	/**
	 * In-memory copy of Prefs.COINS_COUNT; reduceCoinsCount and addRewardCoins write the new value
	 * to Prefs, and updateCoinsCount reads it back.
	 */
	private var coinsCount = 0
	/**
	 * Identifies the character across recreation: read from the intent on first start and from the
	 * saved bundle after that.
	 */
	private var charOrder: Int = 0
	private lateinit var character: CharacterData
	private var messages: MutableList<ChatMessage> = mutableListOf()

	/**
	 * Both are filled by initRateManager; reviewInfo stays null until requestReviewFlow succeeds,
	 * and while either is null rateAppIfNeeded skips the prompt.
	 */
	private var reviewManager: ReviewManager? = null
	private var reviewInfo: ReviewInfo? = null

	/**
	 * True from the start of a request until onResponseSuccess or onResponseError runs; it blocks
	 * the keyboard send action and keeps the send button unclickable.
	 */
	private var aiAnswering = false

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_chat)

		rootLayout = findViewById(R.id.rootLayout)
		chatRecyclerView = findViewById(R.id.chatRecyclerView)
		userMessageEditText = findViewById(R.id.userMessageEditText)
		sendButton = findViewById(R.id.sendButton)
		ivBack = findViewById(R.id.ivBack)
		tvCoinsCount = findViewById(R.id.coinsCount)
		coinsContainer = findViewById(R.id.coinsContainer)
		adLoadingView = findViewById(R.id.adLoadingView)

		initRateManager()
		
		// Ads are preloaded only when the app reports them initialized; otherwise showAd loads one
		// on demand.
		if (ChatApp.instance.adsInitialized)
			loadAd()

		var oldText = ""

		// A saved bundle wins over Prefs, so in-memory state from a recreation is used instead of
		// the last copy written in onStop.
		if (savedInstanceState != null) {
			charOrder = savedInstanceState.getInt("order", 0)
			// If the order is unknown, the first character is used, so character is always
			// initialized.
			character = Constants.CHARACTERS.find { it.order == charOrder } ?: Constants.CHARACTERS.first()
			messages = savedInstanceState.getParcelableArrayList("messages") ?: mutableListOf()
			oldText = savedInstanceState.getString("userInput") ?: ""
		} else {
			charOrder = intent.getIntExtra("order", 0)
			character = Constants.CHARACTERS.find { it.order == charOrder } ?: Constants.CHARACTERS.first()
			// Prefs holds the JSON written in onStop under the character id; a parse failure is
			// logged and the chat starts with an empty list.
			try {
				val json = Prefs.getString(character.id, "")
				if (json.isNotEmpty()) {
					val listType = object : TypeToken<List<ChatMessage>>() {}.type
					messages = Gson().fromJson<MutableList<ChatMessage>>(json, listType)
				}
			} catch (e: Throwable) {
				CrashlyticsUtils.log(e)
			}
		}

		systemDescription = character.systemDescription

		// Remove potential errors, typing
		messages.removeAll { it.id == Constants.MESSAGE_ID_TYPING }
		// These filters match getHistoryMessages, so saved header, predefined, typing and error
		// rows are dropped before the header and predefined messages are added fresh below.
		messages.removeAll { it.messageType == ChatMessage.TYPE_ERROR }
		messages.removeAll { it.messageType == ChatMessage.TYPE_PREDEFINED }
		messages.removeAll { it.viewtype == 1 } // Header page
		messages.removeAll { it.message.isBlank() || it.role.isBlank() } // Blank message

		// Restore scroll back
		val needScrollDown = messages.isNotEmpty()

		// Header page at the beginning
		messages.add(0, ChatMessage(id = "", viewtype = 1, role = "", message = ""))
		// Predefined messages go at index 1, right after the header, so they always sit at the top
		// of the chat.
		if (character.predefinedMessages.isNotEmpty()) {
			messages.addAll(1, character.predefinedMessages)
		}

		// Back button
		ivBack.setOnClickListener {
			finish()
		}

		// Listener to handle text changes in the EditText
		userMessageEditText.addTextChangedListener(object : TextWatcher {
			override fun afterTextChanged(editable: Editable?) {
				updateSendButton()
			}

			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
		})
		// Set after the watcher is attached so restored text also runs updateSendButton.
		userMessageEditText.setText(oldText)

		// Return key handler
		userMessageEditText.setOnEditorActionListener { _, actionId, event ->
			if (actionId == EditorInfo.IME_ACTION_SEND ||
				(event != null && event.keyCode == android.view.KeyEvent.KEYCODE_ENTER)
			) {
				// Returning true consumes Enter or the send action even while a reply is pending,
				// so the key then does nothing.
				if (!aiAnswering) onSendClick()
				return@setOnEditorActionListener true
			}
			return@setOnEditorActionListener false
		}

		// Initialize chat adapter
		chatAdapter = ChatAdapter(messages, character.uiName, character.uiAvatarBig, character.uiAvatarSmall)
		chatRecyclerView.layoutManager = LinearLayoutManager(this)
		chatRecyclerView.adapter = chatAdapter

		// RESTORE last scroll position
		if (needScrollDown) {
			// Delayed 100 ms so the RecyclerView has laid out the items before jumping to the last
			// one.
			postMain(100) {
				chatRecyclerView.scrollToPosition(messages.size - 1)
			}
		}

		// Handle send button clicks
		sendButton.setOnClickListener {
			// Touch clicks are gated by updateSendButton, which turns clickability off while the
			// text is blank or a reply is pending.
			onSendClick()
		}

		// Bottom sheet
		coinsContainer.safeClickListener {
			showAddCoinsBottomSheet()
		}

		// Reads coins from Prefs, with Constants.DEFAULT_COINS_COUNT on first run, and starts with
		// the ad spinner hidden.
		updateCoinsCount()
		hideAdLoading()
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)

		// Only the newest 400 entries are kept: with 450 messages, subList(450 - 400, 450) keeps
		// indices 50 to 449; the ArrayList copy is needed because putParcelableArrayList takes an
		// ArrayList.
		val messagesToSave = if (messages.size > 400) {
			messages.subList(messages.size - 400, messages.size)
		} else {
			messages
		}
		outState.putParcelableArrayList("messages", ArrayList(messagesToSave))
		outState.putInt("order", charOrder)
		outState.putString("userInput", userMessageEditText.text.toString())
	}

	/**
	 * Uses the same 400-message cap as the bundle; the saved list still holds header and
	 * predefined rows, which onCreate strips on the next load.
	 */
	override fun onStop() {
		super.onStop()

		// Save messages to prefs
		val messagesToSave = if (messages.size > 400) {
			messages.subList(messages.size - 400, messages.size)
		} else {
			messages
		}
		try {
			val listType = object : TypeToken<List<ChatMessage>>() {}.type
			val json = Gson().toJson(messagesToSave, listType)
			Prefs.putString(character.id, json)
		} catch (e: Throwable) {
			CrashlyticsUtils.log(e)
		}
	}

	// MESSAGES

	private fun sendChatMessage(userMessage: String) {
		// Text that was only whitespace arrives empty because onSendClick trims it. History is
		// taken before the user message is added, so the new text reaches chatCompletion only
		// through its own argument.
		if (userMessage.isEmpty()) return

		// Capture messages before adding to list
		val historyMessages = getHistoryMessages()

		// Remove typing indicator if present
		messages.removeAll { it.id == Constants.MESSAGE_ID_TYPING }

		// Add user message to chat UI
		messages.add(ChatMessage(id = "", role = Constants.ROLE_USER, message = userMessage))
		userMessageEditText.setText("")
		chatAdapter.notifyDataSetChanged()
		chatRecyclerView.smoothScrollToPosition(messages.size - 1)

		// Show "typing..." indicator from AI
		showAiTyping()
		// The setText("") above already ran updateSendButton through the watcher, and the empty
		// field made the button unclickable.
		aiAnswering = true

		// The network call runs on the IO dispatcher and all list and view changes switch back to
		// Main; lifecycleScope ties the job to this activity.
		lifecycleScope.launch(Dispatchers.IO) {
			val responseResult = ApiClient.chatCompletion(
				historyMessages,
				character,
				userMessage,
			)

			// Usage is stored whenever the call succeeds, even if the body or choices are missing;
			// then null text reaches onResponseSuccess and is treated as blank.
			if (responseResult.isSuccess) {
				val response = responseResult.getOrNull()
				val result = response?.body()
				storeTokensCountToPrefs(result?.usage)

				withContext(Dispatchers.Main) {
					val text = result?.choices?.firstOrNull()
					onResponseSuccess(
						text?.message?.content?.trim(),
						text?.finish_reason
					)
				}
			} else {
				// Handle error on main thread
				withContext(Dispatchers.Main) {
					onResponseError()
				}
			}
		}
	}

	/**
	 * The success counter rises even for blank replies; rateAppIfNeeded reads it.
	 */
	private fun onResponseSuccess(str: String?, finishReason: String?) {
		// Increment amount of success responses
		val responsesCount = Prefs.getInt(Prefs.SUCCESS_RESPONSES_COUNT, 0) + 1
		Prefs.putInt(Prefs.SUCCESS_RESPONSES_COUNT, responsesCount)

		// Useful vars
		val msg = str ?: ""
		aiAnswering = false
		updateSendButton()

		// Remove typing indicator if present
		messages.removeAll { it.id == Constants.MESSAGE_ID_TYPING }

		// Blank
		if (msg.isBlank()) {
			// A blank reply only clears the typing row: no message is added and no coins are
			// taken.
			chatAdapter.notifyDataSetChanged()
			return
		}

		// Process string
		val name = character.uiName
		// Strips the character's name used as a prefix, so "Name: Hello" becomes "Hello"; every
		// occurrence is removed, not just a leading one.
		var processedMsg = msg.replace("$name: ", "")

		// For not full sentences cut
		if (finishReason != "stop") {
			val endIndex = processedMsg.lastIndexOfAny(charArrayOf('.', '!', '?'))
			if (endIndex > 0) {
				processedMsg = processedMsg.substring(0, endIndex + 1)
			}
		}

		// Add AI response to chat
		messages.add(ChatMessage(role = Constants.ROLE_ASSISTANT, message = processedMsg))
		// Coins are taken only after a non-blank reply is shown; onResponseError charges nothing.
		chatAdapter.notifyDataSetChanged()
		chatRecyclerView.smoothScrollToPosition(messages.size - 1)

		// Decrement coins
		reduceCoinsCount()
	}

	/**
	 * The TYPE_ERROR row it adds is dropped by getHistoryMessages and by the onCreate filter, so
	 * it never reaches the API or survives a restart.
	 */
	private fun onResponseError() {
		aiAnswering = false
		updateSendButton()

		// Remove typing indicator if present
		messages.removeAll { it.id == Constants.MESSAGE_ID_TYPING }

		messages.add(
			ChatMessage(
				role = Constants.ROLE_ASSISTANT,
				message = getString(R.string.chat_error),
				messageType = ChatMessage.TYPE_ERROR
			)
		)
		chatAdapter.notifyDataSetChanged()
		chatRecyclerView.smoothScrollToPosition(messages.size - 1)
	}

	/**
	 * Marks the last remaining message as an error so it leaves the history, adds an error reply,
	 * and still charges coins.
	 */
	@Suppress("unused")
	private fun onResponseViolation() {
		aiAnswering = false
		updateSendButton()

		// Remove typing indicator if present
		messages.removeAll { it.id == Constants.MESSAGE_ID_TYPING }

		// Modify last message
		messages.last().messageType = ChatMessage.TYPE_ERROR

		// Create upset message
		messages.add(
			ChatMessage(
				role = Constants.ROLE_ASSISTANT,
				message = getString(R.string.chat_error_violation),
				messageType = ChatMessage.TYPE_ERROR
			)
		)
		chatAdapter.notifyDataSetChanged()
		chatRecyclerView.smoothScrollToPosition(messages.size - 1)

		// Decrement coins
		reduceCoinsCount()
	}

	/**
	 * The fixed MESSAGE_ID_TYPING id is what lets every removeAll in this class find and drop this
	 * row.
	 */
	private fun showAiTyping() {
		messages.add(
			ChatMessage(
				id = Constants.MESSAGE_ID_TYPING,
				role = Constants.ROLE_ASSISTANT,
				message = getString(R.string.typing)
			)
		)
		chatAdapter.notifyDataSetChanged()
		chatRecyclerView.smoothScrollToPosition(messages.size - 1)
	}

	/**
	 * Works on a copy, so the list shown by the adapter keeps its header, predefined and error
	 * rows.
	 */
	private fun getHistoryMessages(): List<ChatMessage> {
		return messages
			.toMutableList()
			.apply {
				removeAll { it.id == Constants.MESSAGE_ID_TYPING } // Remove typing indicator if present
				removeAll { it.messageType == ChatMessage.TYPE_ERROR } // Remove messages with errors
				removeAll { it.messageType == ChatMessage.TYPE_PREDEFINED } // Remove predefined messages
				removeAll { it.viewtype == 1 } // Remove header page
				removeAll { it.message.isBlank() || it.role.isBlank() } // Remove blank messages
			}
	}


	/**
	 * ACTIONS
	 */


	private fun reduceCoinsCount() {
		// Writes the lowered total to Prefs, then updateCoinsCount reads it back and refreshes the
		// label.
		coinsCount -= Constants.COINS_COST_PER_RESPONSE
		Prefs.putInt(Prefs.COINS_COUNT, coinsCount)
		updateCoinsCount()
	}

	private fun addRewardCoins() {
		coinsCount += Constants.COINS_REWARD_COUNT
		Prefs.putInt(Prefs.COINS_COUNT, coinsCount)
		updateCoinsCount()
	}

	/**
	 * Overwrites the in-memory count with the Prefs value each time, so Prefs stays the source of
	 * the shown number.
	 */
	private fun updateCoinsCount() {
		coinsCount = Prefs.getInt(Prefs.COINS_COUNT, Constants.DEFAULT_COINS_COUNT)
		tvCoinsCount.text = "$coinsCount"
	}

	private fun updateSendButton() {
		// Only clickability changes; the editor action checks aiAnswering on its own.
		val canSend = userMessageEditText.text.toString().trim().isNotBlank() && !aiAnswering
		sendButton.isClickable = canSend
	}

	/**
	 * The review check runs first, then the coin check; with too few coins the keyboard is hidden
	 * and the sheet opens 200 ms later.
	 */
	private fun onSendClick() {
		rateAppIfNeeded {
			if (coinsCount >= Constants.COINS_COST_PER_RESPONSE) { // At least 10 coins to send a message
				sendChatMessage(userMessageEditText.text.toString().trim())
			} else {
				userMessageEditText.hideKeyboard()
				postMain(200) {
					showNotEnoughCoinsBottomSheet()
				}
			}
		}
	}

	/**
	 * The prompt runs only when the app is not marked rated, exactly 5 successes are counted and
	 * both review objects are ready; complete then runs from the flow's completion listener and
	 * APP_RATED is set. Every other case runs complete at once, so after a sixth success the
	 * prompt no longer appears.
	 */
	private fun rateAppIfNeeded(complete: () -> Unit) {
		val isRatedAlready = Prefs.getBoolean(Prefs.APP_RATED, false)
		val respCount = Prefs.getInt(Prefs.SUCCESS_RESPONSES_COUNT, 0)
		if (!isRatedAlready && respCount == 5) {
			val review = reviewInfo
			val manager = reviewManager
			if (review != null && manager != null) {
				val flow = manager.launchReviewFlow(this, review)
				flow?.addOnCompleteListener {
					Prefs.putBoolean(Prefs.APP_RATED, true)
					complete()
				}
				return
			}
		}
		complete()
	}

	/**
	 * BOTTOM SHEETS
	 */

	fun showNotEnoughCoinsBottomSheet() {
		val bottomSheetView = layoutInflater.inflate(R.layout.bottom_sheet_more_coins, null)

		// Update texts
		val image = bottomSheetView.findViewById<ImageView>(R.id.image)
		image.setBackgroundResource(character.uiAvatarBig)
		val title = bottomSheetView.findViewById<TextView>(R.id.title)
		title.text = getString(R.string.title_not_enough_coins)
		val subtitle = bottomSheetView.findViewById<TextView>(R.id.subtitle)
		subtitle.text = getString(R.string.subtitle_not_enough_coins)

		// Create dialog performer with bottom sheet view
		val dialog = BottomSheetDialog(this, R.style.BaseBottomSheetDialog)
		val watchAdButton = bottomSheetView.findViewById<View>(R.id.watchAddButton)
		watchAdButton.safeClickListener {
			dialog.dismiss()
			showAd(sendMessageWhenAdFinished = true)
		}
		val laterButton = bottomSheetView.findViewById<View>(R.id.later_button)
		laterButton.safeClickListener {
			dialog.dismiss()
		}
		// setContentView must come before BottomSheetBehavior.from below, because the view gets
		// its parent only when placed in the dialog.
		dialog.setContentView(bottomSheetView)

		// Make dialog full expanded
		val sheetBehavior = BottomSheetBehavior.from(bottomSheetView.parent as View)
		dialog.setOnShowListener {
			sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
		}
		dialog.show()
	}

	/**
	 * Same layout and flow as showNotEnoughCoinsBottomSheet, with other texts and no send after
	 * the reward.
	 */
	private fun showAddCoinsBottomSheet() {
		val bottomSheetView = layoutInflater.inflate(R.layout.bottom_sheet_more_coins, null)

		// Update texts
		val image = bottomSheetView.findViewById<ImageView>(R.id.image)
		image.setBackgroundResource(character.uiAvatarBig)
		val title = bottomSheetView.findViewById<TextView>(R.id.title)
		title.text = getString(R.string.title_add_coins)
		val subtitle = bottomSheetView.findViewById<TextView>(R.id.subtitle)
		subtitle.text = getString(R.string.subtitle_add_coins)

		// Create dialog performer with bottom sheet view
		val dialog = BottomSheetDialog(this, R.style.BaseBottomSheetDialog)
		val watchAdButton = bottomSheetView.findViewById<View>(R.id.watchAddButton)
		watchAdButton.safeClickListener {
			dialog.dismiss()
			showAd(sendMessageWhenAdFinished = false)
		}
		val laterButton = bottomSheetView.findViewById<View>(R.id.later_button)
		laterButton.safeClickListener {
			dialog.dismiss()
		}
		dialog.setContentView(bottomSheetView)

		// Make dialog full expanded
		val sheetBehavior = BottomSheetBehavior.from(bottomSheetView.parent as View)
		dialog.setOnShowListener {
			sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
		}
		dialog.show()
	}

	/**
	 * ADS
	 */

	private fun playAd(sendMessageWhenAdFinished: Boolean) {
		// The show callback runs when the user earns the reward: coins are added, the next ad is
		// loaded and the send is retried if asked; rewardedAd is cleared at once, and when it was
		// null nothing is shown.
		rewardedAd?.show(this) {
			Log.d("GOOGLEADS", "User earned reward.")
			addRewardCoins()
			loadAd()
			if (sendMessageWhenAdFinished)
				onSendClick()
		}
		rewardedAd = null
	}

	/**
	 * With no ad loaded, a spinner shows while loadAd runs, then the ad plays or a Snackbar
	 * reports the failure.
	 */
	fun showAd(sendMessageWhenAdFinished: Boolean = false) {
		if (rewardedAd == null) {
			showAdLoading()
			loadAd(
				onSuccess = {
					hideAdLoading()
					playAd(sendMessageWhenAdFinished)
				},
				onError = {
					hideAdLoading()
					Snackbar.make(
						chatRecyclerView,
						"Error loading ad",
						Snackbar.LENGTH_LONG
					).show()
				}
			)
		} else {
			// Do not load an ad again if we have it
			playAd(sendMessageWhenAdFinished)
		}
	}

	private fun showAdLoading() {
		adLoadingView.visibility = View.VISIBLE
	}

	private fun hideAdLoading() {
		adLoadingView.visibility = View.GONE
	}

	/**
	 * Adds this response's prompt and completion tokens to running totals in Prefs; a null map or
	 * a missing key counts as 0.
	 */
	fun storeTokensCountToPrefs(usage: Map<String, Int>?) {
		// Extract the token counts from the usage field
		val promptTokens = usage?.get("prompt_tokens")
		val completionTokens = usage?.get("completion_tokens")

		// Get current totals from SharedPreferences
		val currentPrompt = Prefs.getInt(Prefs.TOTAL_PROMPT_COUNT, 0)
		val currentCompletion = Prefs.getInt(Prefs.TOTAL_COMPLETION_COUNT, 0)

		// Update the totals with new token counts
		val newTotalPrompt = currentPrompt + (promptTokens ?: 0)
		val newTotalCompletion = currentCompletion + (completionTokens ?: 0)

		// Save the updated totals to SharedPreferences
		Prefs.putInt(Prefs.TOTAL_PROMPT_COUNT, newTotalPrompt)
		Prefs.putInt(Prefs.TOTAL_COMPLETION_COUNT, newTotalCompletion)

		// Display the current combined token totals
		val combinedTotalTokens = newTotalPrompt + newTotalCompletion

		// Log updated token counts
		Log.d("Tokens", "New combined tokens: ${(promptTokens ?: 0) + (completionTokens ?: 0)}")
		Log.d("Tokens", "Prompt tokens: $promptTokens, Completion tokens: $completionTokens")
		Log.d(
			"Tokens",
			"Total: Prompt tokens: $newTotalPrompt, Completion tokens: $newTotalCompletion /// $combinedTotalTokens"
		)
	}

	/**
	 * Without ad initialization onError runs at once. On load, rewardedAd is set before onSuccess,
	 * since playAd reads that field.
	 */
	private fun loadAd(onSuccess: (() -> Unit)? = null, onError: (() -> Unit)? = null) {
		if (!ChatApp.instance.adsInitialized) {
			onError?.invoke()
			return
		}

		val adRequest = AdRequest.Builder().build()
		RewardedInterstitialAd.load(
			this,
			getString(R.string.rewarded_interstitial_ad_id),
			adRequest,
			object : RewardedInterstitialAdLoadCallback() {
				override fun onAdLoaded(ad: RewardedInterstitialAd) {
					Log.d("GOOGLEADS", "Ad was loaded.")
					rewardedAd = ad
					onSuccess?.invoke()
				}

				override fun onAdFailedToLoad(adError: LoadAdError) {
					Log.d("GOOGLEADS", adError.toString())
					rewardedAd = null
					onError?.invoke()
				}
			}
		)
	}

	/**
	 * RATE POP-UP
	 */

	private fun initRateManager() {
		// Rate pop-up
		reviewManager = ReviewManagerFactory.create(this)
		// The review request starts at creation, ahead of any send; every failure is logged and
		// leaves reviewInfo null.
		try {
			reviewManager?.requestReviewFlow()?.addOnCompleteListener { request ->
				try {
					if (request.isSuccessful) {
						reviewInfo = request.result
					}
				} catch (e: Throwable) {
					CrashlyticsUtils.log(e)
					e.printStackTrace()
				}
			}
		} catch (e: ReviewException) {
			CrashlyticsUtils.log(e)
			e.printStackTrace()
		} catch (e: Throwable) {
			CrashlyticsUtils.log(e)
			e.printStackTrace()
		}
	}
}

/**
 * Only IME_ACTION_DONE runs action, with text.string, and consumes the event; other actions return
 * false so default handling continues.
 */
fun EditText.actionDone(action: (text: String) -> Unit) {
	this.setOnEditorActionListener { _, actionId, _ ->
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			action.invoke(text.string)
			true
		} else false
	}

}

/**
 * Hides the soft keyboard for this view's window and drops its focus.
 */
fun View.hideKeyboard() {
	val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
	imm.hideSoftInputFromWindow(windowToken, 0)
	clearFocus()
}
