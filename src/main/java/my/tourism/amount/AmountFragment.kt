/*
 * Runs the amount-entry screen for one currency pair, with an amount, a wallet address, an
 * optional wallet name and a list of saved wallets. The Action and CurrencyPair arrive as Gson
 * JSON in the fragment arguments; onViewCreated reads them, hands them to the presenter and wires
 * every field, button and checkbox to a presenter call. The presenter answers through the
 * PaymentView callbacks, which set the amountValid and walletValid flags; updateActionButtons then
 * shows either the next button or the warning button. When the presenter calls showPayment, the
 * next screen opens for a result, and an OK result carrying an action goes back to the presenter.
 */
package my.tourism.amount

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Vibrator
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cloud.money.server.mining.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import my.tourism.config.Action
import my.tourism.config.SpecialUrlRules
import my.tourism.exchange.model.CurrencyPair
import my.tourism.exchange.model.ExchangeEstimate
import my.tourism.exchange.model.ExchangeStrings
import my.tourism.exchange.model.SavedWallet
import my.tourism.ui.base.BackHandler
import my.tourism.ui.base.HostActivity
import my.tourism.ui.base.PresenterFragment
import my.tourism.util.AppInfo
import my.tourism.util.CurrencyTextWatcher
import my.tourism.util.formatGrouped

class AmountFragment : PresenterFragment<PaymentPresenter>(), PaymentView, BackHandler {

	/**
	 * This is assigned in onViewCreated, so showOptions and onBackPressed must not run before the
	 * view exists.
	 */
	lateinit var walletListController: WalletAmountController
	private lateinit var pair: CurrencyPair
	/**
	 * Kept as a field so that showWalletFound can detach and reattach this same instance around
	 * its own setText.
	 */
	private lateinit var walletTextWatcher: TextWatcher
	private var pairInfo: ExchangeStrings? = null
	/**
	 * Both flags start false and only the presenter callbacks change them; updateActionButtons and
	 * onWarningClicked read them together.
	 */
	private var amountValid = false
	private var walletValid = false
	/**
	 * Stays null when there is no activity, so onWarningClicked reaches it only through a safe
	 * call.
	 */
	private var vibrator: Vibrator? = null

	override fun createPresenter() = PaymentPresenter()


	private fun showWalletButton(visible: Boolean) {
		requireView().findViewById<FloatingActionButton>(R.id.wallet_list_button).visibility =
				if(visible) View.VISIBLE else View.GONE
	}


	private fun showWalletList(visible: Boolean) {
		requireView().findViewById<FrameLayout>(R.id.wallets_View).visibility =
				if(visible) View.VISIBLE else View.GONE
	}


	override fun showOptions(options: List<SavedWallet>) {
		// The controller gets the list first; then, only if the address field is still empty, the
		// first saved wallet fills it, so an address the user typed is never replaced.
		walletListController.submitWallets(options)

		//Когда подгрузили сохраненные кошелки, подставить первый, если нет своего текста
		if(options.isNotEmpty()) {
			val existing = requireView().findViewById<TextInputEditText>(R.id.wallet_editText).text
			if(existing == null || existing.isEmpty()) {
				// setWallet sets the address text, which fires walletTextWatcher, so the presenter
				// validates the filled-in address like a typed one.
				setWallet(options[0])
			}
		}
	}


	/**
	 * Returns whether the controller had the wallet list shown, and hides it; false leaves back
	 * handling to the host.
	 */
	override fun onBackPressed(): Boolean {
		return walletListController.hideList()
	}


	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		super.onCreateView(inflater, container, savedInstanceState)
		// attachToRoot is false because the fragment machinery adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_inda_amount, container, false)
	}


	override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// The nullable cast turns a missing activity into a null vibrator rather than an
		// exception.
		vibrator = activity?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?

		walletListController = WalletAmountController({ showWalletList(it) },
				{ showWalletButton(it) }, { setWallet(it) }, { onWalletDeleteClick(it) })

		requireView()
			.findViewById<RecyclerView>(R.id.wallet_recyclerView)
			.layoutManager = LinearLayoutManager(activity)

		requireView()
			.findViewById<RecyclerView>(R.id.wallet_recyclerView)
			.adapter = walletListController.adapter

		//При попытке показать окно с кошельками скрыть клавиатуру
		requireView().findViewById<FloatingActionButton>(R.id.wallet_list_button)
			.setOnClickListener(object : android.view.View.OnClickListener {
				override fun onClick(view: android.view.View) {
					//Прячем клавиатуру
					hideKeyboards(
						requireView().findViewById<TextInputEditText>(R.id.amount_editText),
						requireView().findViewById<TextInputEditText>(R.id.name_editText),
						requireView().findViewById<TextInputEditText>(R.id.wallet_editText)
					)

					//Запрашиваем появление списка кошельков
					walletListController.showList()
				}

			})

		//Нажатие на контейнер, можно только отменить показ списка кошельков
		requireView().findViewById<FrameLayout>(R.id.wallets_View)
			.setOnClickListener(object : android.view.View.OnClickListener {
				override fun onClick(view: android.view.View) {
					walletListController.hideList()
				}

			})

		animateView(requireView().findViewById<android.widget.ImageView>(R.id.logo_view), R.anim.alpha_20_50)

		// The arguments must be the Bundle built by createArguments; the !! throws if the fragment
		// was created without arguments.
		val action = parseAction(this.arguments!!)
		pair = parsePair(this.arguments!!)

		pairInfo = action.data?.inda

		// This runs before any text listener below is attached, so the first text callbacks reach
		// a presenter that already knows the action and the pair.
		presenter.onPaymentConfigured(action, pair)

		requireView().findViewById<TextInputLayout>(R.id.amount_editText_layout)
			.hint = "${pairInfo?.hintAmount ?: ""} ${pair.input.code ?: ""} (${formatGrouped(pair.input.min)} - ${formatGrouped(pair.input.max)})"

		requireView().findViewById<TextInputLayout>(R.id.wallet_editText_layout)
			.hint = pairInfo?.hintWalletAddress

		requireView().findViewById<TextInputLayout>(R.id.name_editText_layout)
			.hint = pairInfo?.hintWalletName

		// Amount edits reach presenter.onAmountEntered through CurrencyTextWatcher, which is also
		// given the pair's minimum.
		CurrencyTextWatcher(
			requireView().findViewById<TextInputEditText>(R.id.amount_editText),
			pair.input.min
		) { presenter.onAmountEntered(it) }

		// Every change to the address sends the whole current text to the presenter, which answers
		// with showWalletFound, showWalletNotFound or clearWallet.
		walletTextWatcher = my.tourism.util.TextWatcherAdapter(_afterTextChanged = { presenter.onAddressEntered(it.toString()) })

		requireView().findViewById<TextInputEditText>(R.id.wallet_editText)
			.addTextChangedListener(walletTextWatcher)

		requireView().findViewById<TextInputEditText>(R.id.name_editText)
			.addTextChangedListener(my.tourism.util.TextWatcherAdapter(_afterTextChanged = { presenter.onNoteChanged(it.toString()) }))

		requireView().findViewById<FloatingActionButton>(R.id.scan_view)
			.setOnClickListener(object : android.view.View.OnClickListener {
				override fun onClick(view: android.view.View) {
					presenter.onScanClick()
				}

			})

		requireView().findViewById<FloatingActionButton>(R.id.next_button)
			.setOnClickListener(object : android.view.View.OnClickListener {
				override fun onClick(view: android.view.View) {
					// The save-wallet checkbox is read at tap time, so the presenter gets its
					// state at the moment of submission.
					presenter.submitPayment(isSaveWalletChecked())
				}

			})

		requireView().findViewById<FloatingActionButton>(R.id.warning_button)
			.setOnClickListener(object : android.view.View.OnClickListener {
				override fun onClick(view: android.view.View) {
					onWarningClicked()
				}

			})

		requireView().findViewById<AppCompatCheckBox>(R.id.save_wallet_checkBox)
			.setText(pairInfo?.hintWalletSave)

		requireView().findViewById<AppCompatCheckBox>(R.id.save_wallet_checkBox)
			.setOnCheckedChangeListener(object : android.widget.CompoundButton.OnCheckedChangeListener {
				override fun onCheckedChanged(
					button: android.widget.CompoundButton,
					z: Boolean
				) {
					updateNameFieldVisibility()
				}

			})

		// This sets the name field to match the checkbox's starting state, because the listener
		// above fires only on later changes.
		updateNameFieldVisibility()

	}


	private fun updateActionButtons() {
		// Both flags must be true to show the next button, e.g. a valid amount with an unknown
		// wallet hides next and shows the warning button.
		if(amountValid && walletValid) {
			requireView().findViewById<FloatingActionButton>(R.id.next_button).show()
			requireView().findViewById<FloatingActionButton>(R.id.warning_button).hide()
		} else {
			requireView().findViewById<FloatingActionButton>(R.id.next_button).hide()
			requireView().findViewById<FloatingActionButton>(R.id.warning_button).show()
		}
	}


	override fun setSubmitEnabled(isEnabled: Boolean) {
		// Only the amount flag changes here; the wallet flag comes from the wallet callbacks, and
		// both feed updateActionButtons.
		amountValid = isEnabled
		requireView().findViewById<TextInputEditText>(R.id.amount_editText)
			.setTextColor(if (amountValid) AppInfo.getColor(R.color.text_color_valid) else AppInfo.getColor(R.color.text_color_error))
		updateActionButtons()
	}


	/* Валидация адреса кошелька */
	override fun showWalletFound() {
		requireView().findViewById<TextInputEditText>(R.id.wallet_editText)
			.setTextColor(AppInfo.getColor(R.color.text_color_valid))
		walletValid = true
		val savedWallet = presenter.wallet

		// The watcher is removed around setText so that putting the presenter's saved address into
		// the field does not call onAddressEntered again and start another validation round.
		if (savedWallet?.address != null && savedWallet.isValid) {
			requireView().findViewById<TextInputEditText>(R.id.wallet_editText)
				.removeTextChangedListener(walletTextWatcher)
			requireView().findViewById<TextInputEditText>(R.id.wallet_editText)
				.setText(savedWallet.address)
			requireView().findViewById<TextInputEditText>(R.id.wallet_editText)
				.addTextChangedListener(walletTextWatcher)
		}
		updateActionButtons()
	}

	override fun clearWallet() {
		// Neutral colour marks an address that is neither confirmed nor rejected, while
		// showWalletNotFound uses the error colour; both leave walletValid false.
		requireView().findViewById<TextInputEditText>(R.id.wallet_editText).setTextColor(
			AppInfo.getColor(R.color.text_color_neutral))
		walletValid = false

		updateActionButtons()
	}


	override fun showWalletNotFound() {
		requireView().findViewById<TextInputEditText>(R.id.wallet_editText).setTextColor(
			AppInfo.getColor(R.color.text_color_error))
		walletValid = false

		updateActionButtons()
	}


	override fun showAmountError() {
		showMessage("Ошибка")
	}


	override fun showLoading() {
		requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
	}


	override fun hideLoading() {
		requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
	}


	override fun showPrice(price: ExchangeEstimate?) {
		// A null estimate blanks the rate; otherwise, e.g. amountTo 0.5 and to "btc", the text
		// reads "0.5 BTC".
		if (price == null)
			requireView().findViewById<TextView>(R.id.rate_textView).setText("")
		else
			requireView().findViewById<TextView>(R.id.rate_textView).setText("${price.amountTo} ${price.to?.toUpperCase()
				?: ""}")
	}


	private fun isSaveWalletChecked(): Boolean {
		return requireView().findViewById<AppCompatCheckBox>(R.id.save_wallet_checkBox).isChecked
	}


	private fun updateNameFieldVisibility() {
		requireView().findViewById<TextInputLayout>(R.id.name_editText_layout)
			.visibility = if (isSaveWalletChecked()) android.view.View.VISIBLE else android.view.View.GONE
	}


	//--------------------------------------вспомогательные методы

	/* Подсветить неверные поля ввода и дать вибро-отклик */
	fun onWarningClicked() {
		// Each invalid field shakes separately, but the vibration below happens once per tap, and
		// only on hardware that has a vibrator.
		if(!amountValid) {
			shakeView(requireView().findViewById<TextInputLayout>(R.id.amount_editText_layout))
		}

		if(!walletValid) {
			shakeView(requireView().findViewById<TextInputLayout>(R.id.wallet_editText_layout))
		}

		if(!(amountValid && walletValid)) {
			vibrator?.run {
				if (hasVibrator()) {
					vibrate(VIBRATE_DURATION)
				}
			}
		}
	}


	//---------------------------ОПРОС СКАНА

	override fun onCodeScanned(code: String?) {
		// A null result shows the pair's scan-error text; a code goes into the address field,
		// whose watcher passes it to the presenter for validation.
		if (code == null)
			showMessage(pairInfo?.scanError)
		else
			requireView().findViewById<TextInputEditText>(R.id.wallet_editText)
				.setText(code)
	}


	//======================ПЕРЕХОД НА НОВЫЙ ЭКРАН==================
	override fun showPayment(action: Action) {
		// REQUEST_CODE ties the opened screen's result to onActivityResult; the back stack is left
		// as it is.
		onActionClick(action, false, REQUEST_CODE)
	}


	/**
	 * Opens the action's screen for a result, so onActivityResult gets it under requestCode.
	 * Actions without a screen of their own go to the navigator's outside handling.
	 */
	private fun onActionClick(action: Action, needRemoveTop: Boolean, requestCode: Int) {
		// Actions that map to no fragment class are handed to the navigator's external handling,
		// so no result comes back for them.
		val navigator = getDataManager()
		val fragmentClass = navigator.getFragmentClass(action)
		if (fragmentClass == null) {
			navigator.handleExternally(activity, action)
		} else {
			val intent = HostActivity.createIntentFromItem(activity, action, navigator.getFragmentArgs(action), fragmentClass)
			if (needRemoveTop) intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
			startActivityForResult(intent, requestCode)
		}
	}


	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

		super.onActivityResult(requestCode, resultCode, data)

		// Only an OK result for this fragment's request is read; if SpecialUrlRules finds no
		// action in the data, nothing happens.
		if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			SpecialUrlRules.fromIntent(data)?.action?.let { action ->
				presenter.onActionClick(action, false)
			}
		}
	}


	// The scan button ends here: it starts the QR scan, whose result comes to onCodeScanned.
	override fun startScan() {
		scanCode()
	}


	override fun onDestroyView() {
		super.onDestroyView()
	}


	private fun onWalletDeleteClick(wallet: SavedWallet) {
		// The presenter deletes the wallet only after the user confirms the dialog, which shows
		// the wallet's name and address.
		showConfirmDialog(wallet.name, wallet.address, pairInfo?.textDelete) {
			presenter.onWalletDeleteConfirmed(wallet)
		}
	}


	private fun setWallet(wallet: SavedWallet) {
		//Если можно не менять адрес, то не меняем
		if(requireView().findViewById<TextInputEditText>(R.id.wallet_editText).text.toString() !=
				wallet.address) {
			requireView().findViewById<TextInputEditText>(R.id.wallet_editText)
				.setText(wallet.address)
		}

		requireView().findViewById<TextInputEditText>(R.id.name_editText)
			.setText(wallet.name)
	}

	companion object {
		private const val ACTION_KEY = "EXTRA_ACTION"
		private const val PAIR_KEY = "EXTRA_PRICE"
		private const val REQUEST_CODE = 3
		private const val VIBRATE_DURATION = 650L


		//Подготовить аргументы для передачи в фрагмент
		fun createArguments(action: Action, pair: CurrencyPair): Bundle {
			// Both objects travel as Gson JSON strings; parseAction and parsePair read them back
			// with the same keys.
			val bundle = Bundle()
			// Both objects travel as Gson JSON strings; parseAction and parsePair read them back
			// with the same keys.
			bundle.putString(ACTION_KEY, Gson().toJson(action))
			bundle.putString(PAIR_KEY, Gson().toJson(pair))
			return bundle
		}


		private fun parseAction(bundle: Bundle): Action {
			return Action.fromJson(bundle.getString(ACTION_KEY))
		}


		private fun parsePair(bundle: Bundle): CurrencyPair {
			return CurrencyPair.fromJson(bundle.getString(PAIR_KEY))
		}


		fun createIntent(context: Context, action: Action, pair: CurrencyPair): Intent {
			// The screen title joins the two codes, e.g. input "BTC" and output "ETH" give "BTC >
			// ETH".
			val title = "${pair.input.code} > ${pair.output.code}"
			return HostActivity.createIntent(context, title,
				createArguments(action, pair),
				AmountFragment::class.java)
		}
	}

}
