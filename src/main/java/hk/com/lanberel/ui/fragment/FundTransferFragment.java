/*
 * Drives a cash transfer form. onActivityCreated binds the optional buttons and text fields,
 * attaches listeners and fills the selectors with defaults through resetFields; list dialogs then
 * update button text and index tags. Picking a currency or ticking the auto-fill box registers
 * this fragment as ApiManager's callback and requests balances, which onApiResponse shows in
 * labels, may copy into the amount field, or broadcasts. Send validates the amount, then either
 * opens a web payment activity or builds a remark and submits through CashTransferApi. The
 * returned message number is kept in pendingMsgNum, so only the matching successful response
 * resets the form and shows a confirmation.
 */
package hk.com.lanberel.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import hk.lanberel.ketradepro.marketinfo.utils.AppUtils;
import hk.lanberel.ketradepro.marketinfo.utils.StringUtils;
import hk.com.lanberel.AmountFormatter;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.api.ApiCallback;
import hk.com.lanberel.api.ApiManager;
import hk.com.lanberel.api.ApiRequest;
import hk.com.lanberel.api.CashTransferApi;
import hk.com.lanberel.util.DialogHelper;
import hk.com.lanberel.res.R;
import hk.com.lanberel.ui.ApiFragment;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.activity.FundIOListActivity;
import hk.com.lanberel.ui.activity.SecWebViewPPSActivity;
import hk.com.lanberel.ui.fragment.dialog.DepositTimePickerDialog;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.cash_io_enq_response;
import hk.com.lanberel.xml.model.maximum_withdraw_balance_response;
import hk.com.lanberel.xml.model.response;
import hk.com.lanberel.xml.model.show_ccy_enq_response;

import java.util.Locale;

/**
 * Serves as its own click, editor-action and API callback listener, so onClick and onEditorAction
 * tell sources apart by comparing the view against the bound fields.
 */
public class FundTransferFragment extends ApiFragment implements View.OnClickListener, TextView.OnEditorActionListener, ApiCallback {

	/**
	 * Message number returned by the last submitCashTransfer; a status-0 response counts as this
	 * submission's success only when its msgnum equals this value, so other responses never clear
	 * the form. It is null until the first submit.
	 */
	protected String pendingMsgNum = null;
	private TextView headerTextView;
	protected Button bankAccSelectButton;
	private Button clientBankAccButton;
	private Button depositTimeButton;
	private Button depositMethodButton;
	private Button withdrawalMethodButton;
	private Button sendButton;
	private Button showHistoryButton;
	private Button clientCcySelectButton;
	/**
	 * One-based position of the chosen deposit method (dialog index plus one), reset to 1 by
	 * resetFields; submitRequest sends it only in its first package-name branch.
	 */
	public int depositMethodIndex = 1;
	/**
	 * One-based position of the chosen withdrawal method, set to dialog index plus one.
	 */
	public int withdrawalMethodIndex = 1;
	private EditText amountEditText;
	private EditText chequeNoEditText;
	private EditText remarkEditText;
	/**
	 * Label of the last currency picked in the currency dialog.
	 */
	private String selectedCcy;

	/**
	 * These accessors return the views bound in onActivityCreated, so each returns null before
	 * that call or when the layout has no view with that id.
	 */
	public Button getClientCCYSelectButton() {
		return this.clientCcySelectButton;
	}

	public Button getClientBankAccSelectButton() {
		return this.clientBankAccButton;
	}

	public Button getBankaccSelectButton() {
		return this.bankAccSelectButton;
	}

	public Button getDepositTimeButton() {
		return this.depositTimeButton;
	}

	public Button getDepositMethodButton() {
		return this.depositMethodButton;
	}

	public Button getWithdrawalMethodButton() {
		return this.withdrawalMethodButton;
	}

	public Button getSendButton() {
		return this.sendButton;
	}

	public Button getShowHistoryButton() {
		return this.showHistoryButton;
	}

	public EditText getAmountEditText() {
		return this.amountEditText;
	}

	public EditText getChequeNoEditText() {
		return this.chequeNoEditText;
	}

	public EditText getRemarkEditText() {
		return this.remarkEditText;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fundtransfer, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// getView() is the view returned by onCreateView. Any lookup below may return null when
		// the layout has no such id, so every listener is attached under a null check.
		View container = getView();
		headerTextView = container.findViewById(R.id.header);

		this.bankAccSelectButton = container.findViewById(R.id.bank_acc_select_button);

		this.depositMethodButton = container.findViewById(R.id.deposit_method_button);

		this.withdrawalMethodButton = container.findViewById(R.id.withdrawal_method_button);

		this.depositTimeButton = container.findViewById(R.id.deposit_time_button);

		this.sendButton = container.findViewById(R.id.ok_send_button);

		this.showHistoryButton = container.findViewById(R.id.send_history_button);

		this.clientBankAccButton = container.findViewById(R.id.clientBankAccButton);

		this.clientCcySelectButton = container.findViewById(R.id.clientCcySelectButton);

		this.amountEditText = container.findViewById(R.id.amount_edit_text);

		this.chequeNoEditText = container.findViewById(R.id.cheque_no_edit_text);

		this.remarkEditText = container.findViewById(R.id.remark_edit_text);

		noticeTextView = container.findViewById(R.id.depositMethodNotice);

		this.autoFillCheckBox = container.findViewById(R.id.withdraw_max_auto_fill_amount);

		this.headerTextView.setVisibility(View.VISIBLE);

		// One exact package name gets its own notice text; otherwise the Bank_For_All flag selects
		// a second text, and all other builds hide the notice.
		if (noticeTextView != null) {
			String currentPackageName = getActivity().getPackageName();
			if(currentPackageName.equals("hk.com.lanberel.posang.trade"))
			{
				noticeTextView.setVisibility(View.VISIBLE);
				noticeTextView.setText(getResources().getString(R.string.deposit_method_note_posang));
			}
			else if (ExtendedApplication.Bank_For_All)
			{
				noticeTextView.setVisibility(View.VISIBLE);
				noticeTextView.setText(getResources().getString(R.string.deposit_method_note_6_all));
			} else {
				noticeTextView.setVisibility(View.GONE);
			}
		}

		if (this.autoFillCheckBox != null) {
			autoFillCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
											 boolean isChecked) {
					// registerCallback must run before the request so the show_ccy_enq_response
					// reaches this fragment; that handler copies the maximum withdrawal into the
					// amount field while autoFillEnabled is true. The request uses whatever
					// currency the button currently shows.
					if (isChecked) {
						autoFillEnabled=true;
						registerCallback();
						CashTransferApi.getInstance().requestCcyBalance(clientCcySelectButton.getText().toString());
						((ExtendedActivity) getActivity()).showProgressDialog();
					}
					else
					{
						// Unticking only stops later fills; the amount already filled stays.
						autoFillEnabled=false;
					}
				}
			});
		}

		if (this.clientBankAccButton != null) {
			this.clientBankAccButton.setOnClickListener(this);
		}

		if (this.bankAccSelectButton != null) {
			this.bankAccSelectButton.setOnClickListener(this);
		}

		if (this.depositTimeButton != null) {
			this.depositTimeButton.setOnClickListener(this);
		}

		if (this.depositMethodButton != null) {
			this.depositMethodButton.setOnClickListener(this);
		}

		if (this.withdrawalMethodButton != null) {
			this.withdrawalMethodButton.setOnClickListener(this);
		}

		if (this.sendButton != null) {
			this.sendButton.setOnClickListener(this);
		}

		if (this.showHistoryButton != null) {
			this.showHistoryButton.setOnClickListener(this);
		}

		if (this.clientCcySelectButton != null) {
			this.clientCcySelectButton.setOnClickListener(this);
		}

		if (this.amountEditText != null) {
			this.amountEditText.setOnEditorActionListener(this);
		}

		if (this.chequeNoEditText != null) {
			this.chequeNoEditText.setOnEditorActionListener(this);
		}

		if (this.remarkEditText != null) {
			this.remarkEditText.setOnEditorActionListener(this);
		}

		if (this.amountEditText != null) {

			this.amountEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable editable) {
					// setText inside afterTextChanged re-enters this watcher, so each branch
					// compares with the current text first and only replaces it when different;
					// the second pass then finds nothing to change and stops.
					try {
						String editedString=editable.toString().trim();


						// When trimming changes the text, for example " 5 " to "5", it is
						// replaced, the cursor moves to the end and this pass returns; the
						// re-fired pass then runs the decimal check on the trimmed text.
						if (!amountEditText.getText().toString().equals(editedString))
						{
							amountEditText.setText(editedString);
							amountEditText.setSelection(editedString.length());
							return;
						}
						int pos=editedString.indexOf(".");
						if (pos!=-1)
						{
							// Text after the first dot; only more than two characters trigger a
							// reformat, so "7.5" and "7.50" stay, while "7.505" is parsed and
							// replaced by AmountFormatter.formatDecimal's output.
							String subString=editedString.substring(pos+1);
							if (subString.length()>2)
							{
								double stringToDouble = Double.parseDouble(editedString);
								String stringToReplace = AmountFormatter.formatDecimal(
										stringToDouble);
								if (!amountEditText.getText().toString().equals(stringToReplace)) {
									amountEditText
											.setText(stringToReplace);
									amountEditText
											.setSelection(stringToReplace
													.length());
								}
							}
						}
					} catch (Throwable e) {
						// Parse failures land here and leave the typed text as is; for example
						// "1.2.345" has "2.345" after the first dot, and parseDouble throws.
						e.printStackTrace();
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
										  int count) {
				}

			});
		}

		if(getActivity().getPackageName().equals("hk.com.lanberel.run.trade"))
		{
			sendButton.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// For one package name, Send and History turn grey on press and return to
					// normal on release; returning false lets the touch continue so the click
					// listener still fires.
					if(event.getAction()==MotionEvent.ACTION_DOWN)
					{
						sendButton.setBackground(getResources().getDrawable(R.drawable.order_ok_grey_button));

					}
					else if(event.getAction()==MotionEvent.ACTION_UP)
					{
						sendButton.setBackground(getResources().getDrawable(R.drawable.order_ok_button));

					}
					return false;
				}
			});
			showHistoryButton.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					if(event.getAction()==MotionEvent.ACTION_DOWN)
					{
						showHistoryButton.setBackground(getResources().getDrawable(R.drawable.order_ok_grey_button));

					}
					else if(event.getAction()==MotionEvent.ACTION_UP)
					{
						showHistoryButton.setBackground(getResources().getDrawable(R.drawable.order_ok_button));

					}
					return false;
				}
			});
		}

		// Runs after the amount watcher is attached, so clearing the amount passes through it; an
		// empty string is left unchanged.
		this.resetFields();



		// Starts the form scrolled to the top.
		ScrollView mainSV = container.findViewById(R.id.main_scroll_view);
		if(mainSV != null) {
			mainSV.smoothScrollTo(0, 0);
		}

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public final void registerCallback() {
		// Makes this fragment ApiManager's callback and its activity the UI context, so responses
		// to requests sent afterwards reach onApiResponse.
		ApiManager.getInstance().setCallback(this);
		ApiManager.getInstance().setUIContext((ExtendedActivity) this.getActivity());
	}

	@Override
	public final void unregisterCallback() {
		// Clears both, so later responses are no longer delivered to this fragment.
		ApiManager.getInstance().setCallback(null);
		ApiManager.getInstance().setUIContext(null);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public final void onSessionStart() {
	}

	@Override
	public final boolean shouldHandle(int type, int errCode, Object object) {
		// Accepts every type and error code.
		return true;
	}

	@Override
	public final void onSessionEnd() {
	}

	@Override
	public void onApiResponse(ApiRequest apiRequest, XMLApiResponseMessage downstreamMessage, int errorCode) {
		// Three response types are handled: submission results, currency balances and maximum
		// withdrawal; anything else, including null, is ignored.
		if ((downstreamMessage != null) && (downstreamMessage instanceof response)) {
			/**
			 * Handler for the response packet.
			 */
			response responsePacket = (response) downstreamMessage;

			try {

				// Success needs a status parsed as 0 and a message number equal to pendingMsgNum;
				// a non-numeric status makes parseInt throw into the catch below, so nothing is
				// reset.
				if ((Integer.parseInt(responsePacket.status) == 0) && (this.pendingMsgNum != null) && (responsePacket.msgnum != null) &&
						this.pendingMsgNum.equals(responsePacket.msgnum)) {

					// For one package name the form is reset inline: bank selectors go to index 0
					// and their first entry, the deposit time gets the current default timestamp
					// instead of a blank, and the three text fields are cleared. Client currency,
					// withdrawal method and depositMethodIndex keep their values on this path.
					if(getActivity().getPackageName().equals("hk.com.lanberel.jasia.trade"))
					{
						if(this.clientBankAccButton != null)
						{
							// Tag 0 matches the first entry shown; with an empty list the tag is
							// still 0 but the text is blank.
							this.clientBankAccButton.setTag(0);
							String[] bankAccList=this.getClientBankAccOptions();
							if(bankAccList.length>0)
							{
								this.clientBankAccButton.setText(bankAccList[0]);
							}
							else
							{
								this.clientBankAccButton.setText("");
							}
						}
						if(this.bankAccSelectButton!=null)
						{
							this.bankAccSelectButton.setTag(0);
							String[] bankAccList=this.getBankAccOptions();
							if(bankAccList.length>0)
							{
								this.bankAccSelectButton.setText(bankAccList[0]);
							}
							else
							{
								this.bankAccSelectButton.setText("");
							}
						}
						if(this.depositTimeButton!=null)
						{
							this.depositTimeButton.setText(AppUtils.getDefaultYYYYMMDDHHMMTimeString());
						}
						if(this.depositMethodButton!=null)
						{
							String[] depositMethodList=this.getDepositMethodOptions();
							if(depositMethodList.length>0)
							{
								this.depositMethodButton.setText(depositMethodList[0]);
							}
							else
							{
								this.depositMethodButton.setText("");
							}
						}
						if(this.amountEditText!=null)
						{
							this.amountEditText.setText("");
						}
						if(this.chequeNoEditText!=null)
						{
							this.chequeNoEditText.setText("");
						}
						if(this.remarkEditText!=null)
						{
							this.remarkEditText.setText("");
						}

					}
					else
					{
						this.resetFields();
					}

					// With Detailed_Submit_Message on, a form that has a deposit-method button
					// gets the cashier-order text and one without it gets the cash-transfer text;
					// otherwise a generic confirmation is shown.
					if (ExtendedApplication.Detailed_Submit_Message)
					{
						if(depositMethodButton!=null)
						{
							DialogHelper.getInstance().showAlertDialog(getActivity(), R.string.trx_submit_message_with_cashier_order);
						} else
						{
							DialogHelper.getInstance().showAlertDialog(getActivity(), R.string.trx_submit_message_cash_transfer);
						}


					} else {
						DialogHelper.getInstance().showAlertDialog(getActivity(), R.string.trx_submit_message);
					}
				}

			} catch (Throwable t) {
				t.printStackTrace();
			}
		} else if ((downstreamMessage != null) && (downstreamMessage instanceof show_ccy_enq_response)) {
			/**
			 * Handler for the response packet.
			 */
			show_ccy_enq_response balanceResponse = (show_ccy_enq_response) downstreamMessage;

			// Both labels are looked up on each response rather than kept as fields; either may be
			// absent from the layout.
			TextView ledgerBalanceText = this.getView().findViewById(R.id.current_balance);
			TextView maxAmountText = this.getView().findViewById(R.id.maxAmount);

			if (maxAmountText != null) {
				if (balanceResponse.max_withdrawal_bal != null) {
					String amt = balanceResponse.max_withdrawal_bal;

					// A negative maximum is shown as zero, for example "-250.00" becomes "0"
					// before formatting.
					if (Double.parseDouble(balanceResponse.max_withdrawal_bal) < 0) {
						amt = "0";
					}

					// Under Bank_For_All, neither the maximum label nor the auto-filled amount is
					// updated.
					if(!ExtendedApplication.Bank_For_All) {
						maxAmountText.setText(AmountFormatter.formatAmount(amt));
						if(autoFillEnabled)
						{
							amountEditText.setText(AmountFormatter.formatAmount(amt));
						}
					}

				} else {
					maxAmountText.setText("---");
				}
			}

			// The ledger balance is formatted when present, else "---"; after this the progress
			// dialog opened by the currency or auto-fill request is dismissed.
			if (ledgerBalanceText != null) {
				if (balanceResponse.ledger_bal != null) {
					ledgerBalanceText.setText(AmountFormatter.formatAmount(balanceResponse.ledger_bal));
				} else {
					ledgerBalanceText.setText("---");
				}
			}

			((ExtendedActivity) getActivity()).dismissProgressDialog();
		}
		else  if(downstreamMessage!=null &&(downstreamMessage instanceof maximum_withdraw_balance_response)){

			maximum_withdraw_balance_response withdraw_balance_response=(maximum_withdraw_balance_response)downstreamMessage;
			// Hands the maximum withdrawal to other components through a broadcast with action
			// "setMaximumWithdrawal" and a "balance" extra; no view of this fragment changes here.
			Intent intent = new Intent();
			intent.setAction("setMaximumWithdrawal");
			intent.putExtra("setMaximumWithdrawal", "setMaximumWithdrawal");
			intent.putExtra("balance", withdraw_balance_response.balance);
			getActivity().sendBroadcast(intent);

		}
	}

	private CheckBox autoFillCheckBox;
	/**
	 * True while the auto-fill box is ticked; read by the balance handler.
	 */
	private boolean autoFillEnabled=false;
	/**
	 * Deposit notice label; it may be null when the layout lacks it.
	 */
	private TextView noticeTextView;




	/**
	 * Labels depend on the build: five for package names containing the first marker, a single
	 * cheque option for one exact package, and three each for Bank_For_All and for other builds.
	 * Array position plus one becomes depositMethodIndex, so the order matters to the branch that
	 * sends that index.
	 */
	private String[] getDepositMethodOptions() {
		String packageName = this.getActivity().getPackageName();
		if(packageName.contains("hk.com.lanberel.kimeng.trade")) {
			return new String[] {
					this.getString(R.string.cashTransferType_Cheque),
					this.getString(R.string.cashTransferType_TT),
					this.getString(R.string.cashTransferType_FPS),
					this.getString(R.string.cashTransferType_Cash),
					this.getString(R.string.cash_transfer_deposit_method_ppsnet)
			};
		}
		else if(packageName.equals("hk.com.lanberel.posang.trade"))
		{
			return new String[] {
					this.getString(R.string.cash_transfer_deposit_method_cheque)
			};
		}else if(ExtendedApplication.Bank_For_All){
			return new String[] {
					this.getString(R.string.cash_transfer_deposit_method_cheque),
					this.getString(R.string.cash_transfer_deposit_method_telegraphic_transfer),
					this.getString(R.string.cashTransferType_PPS)
			};
		}else
		{
			return new String[] {
					this.getString(R.string.cash_transfer_deposit_method_cheque),
					this.getString(R.string.cash_transfer_deposit_method_telegraphic_transfer),
					this.getString(R.string.cash_transfer_deposit_method_fps)
			};
		}
	}

	/**
	 * Two options under Bank_For_All, three otherwise.
	 */
	private String[] getWithdrawalMethodOptions() {
		if(ExtendedApplication.Bank_For_All){
			return new String[] {
					this.getString(R.string.cash_transfer_deposit_method_cheque),
					this.getString(R.string.cash_transfer_withdrawal_method_fps)
			};
		}else {

			return new String[]{
					this.getString(R.string.cash_transfer_deposit_method_cheque),
					this.getString(R.string.cash_transfer_deposit_method_telegraphic_transfer),
					this.getString(R.string.cash_transfer_deposit_method_fps)
			};
		}

	}

	/**
	 * Get the options for the bank account select button.
	 *
	 * @return The list of options.
	 */
	protected String[] getBankAccOptions() {
		try {
			// Any Throwable from the lookup yields an empty array; callers check the length before
			// showing a dialog or indexing.
			return ApiManager.getInstance().getBankMaster().getBankMasterForDisplay();
		} catch (Throwable t) {
		}

		return new String[0];
	}

	/**
	 * Get the options for the client bank account select button.
	 *
	 * @return The list of options.
	 */
	private static String[] getClientBankAccOptions() {
		try {
			// Same fallback: any failure gives an empty array.
			return ApiManager.getInstance().getClientBankAccount().getClientBankAccForDisplay();
		} catch (Throwable t) {
		}

		return new String[0];
	}

	/**
	 * Get the options for the client currency select button.
	 *
	 * @return The list of options.
	 */
	private static String[] getClientCcyOptions() {
		try {
			// Same fallback: any failure gives an empty array.
			return ApiManager.getInstance().getClientCCY().getCCYForDisplay();
		} catch (Throwable t) {
		}

		return new String[0];
	}

	@Override
	public void onClick(View view) {
		// Views are matched by identity against the bound fields; a view matching none does
		// nothing.
		if (view == this.bankAccSelectButton) {
			// Select bank account.
			final String[] options = this.getBankAccOptions();

			// With no options, no dialog is shown and the selection stays as it was.
			if (options.length > 0) {
				DialogHelper.getInstance().showListSelectionDialog(this.getActivity(), options, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						 // selectBank stores the index as the tag, which submitRequest later uses
						 // to pick the bank entry.
						 selectBank(which);
					}
				});
			}
		} else if (view == this.clientBankAccButton) {
			// Select client bank account.
			final String[] options = this.getClientBankAccOptions();

			if (options.length > 0) {
				DialogHelper.getInstance().showListSelectionDialog(this.getActivity(), options, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						clientBankAccButton.setText(options[which]);
						// The tag records the chosen index and the text shows its label.
						clientBankAccButton.setTag(which);
					}
				});
			}
		} else if (view == this.clientCcySelectButton) {
			// Select client currency.
			final String[] options = this.getClientCcyOptions();

			if (options.length > 0) {
				DialogHelper.getInstance().showListSelectionDialog(this.getActivity(), options, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						clientCcySelectButton.setText(options[which]);
						clientCcySelectButton.setTag(which);
						selectedCcy=options[which];
						// Registers before requesting so the balance response arrives here; when
						// withdrawal_nv is set, a maximum-withdrawal request follows, and its
						// response is broadcast. The progress dialog shown next is dismissed by
						// the balance handler.
						registerCallback();
						CashTransferApi.getInstance().requestCcyBalance(options[which]);


						if (ExtendedApplication.withdrawal_nv) {
							CashTransferApi.getInstance().requestMaximumWithdrawBalance(clientCcySelectButton.getText().toString());


						}
						((ExtendedActivity) getActivity()).showProgressDialog();
					}
				});
			}
		} else if (view == this.depositTimeButton) {

			// Selected dates are written into the deposit time button; setCancelable(false) keeps
			// the dialog from closing on back press or an outside touch.
			DepositTimePickerDialog mDlg = DepositTimePickerDialog.newInstance();
			mDlg.setCallback(new DepositTimePickerDialog.OnTimeSelectedListener(){
				@Override
				public void onTimeSelected(String date){
					depositTimeButton.setText(date);
				}
			});
			mDlg.show(this.getFragmentManager(), "dialog");
			mDlg.setCancelable(false);

		} else if (view == this.depositMethodButton) {
			// Select deposit method.
			final String[] options = this.getDepositMethodOptions();

			if (options.length > 0) {
				DialogHelper.getInstance().showListSelectionDialog(this.getActivity(), options, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						depositMethodButton.setText(options[which]);
						// Adding one makes the first option 1, matching the default that
						// resetFields sets.
						depositMethodIndex=which+1;
						String packageName = getActivity().getPackageName();
						// For package names containing the marker, the ppsnet option passes false
						// to firstLoadFundTransfer for the bank, time, cheque and remark views,
						// and any other option passes true.
						if(packageName.contains("hk.com.lanberel.kimeng.trade")) {
							// PPS deposits do not use the bank, time, cheque and remark inputs
							if(options[which].equals(getString(R.string.cash_transfer_deposit_method_ppsnet))) {

								DialogHelper.getInstance().firstLoadFundTransfer(bankAccSelectButton, false);
								DialogHelper.getInstance().firstLoadFundTransfer(depositTimeButton, false);
								DialogHelper.getInstance().firstLoadFundTransfer(chequeNoEditText, false);
								DialogHelper.getInstance().firstLoadFundTransfer(remarkEditText, false);
							} else {

								DialogHelper.getInstance().firstLoadFundTransfer(bankAccSelectButton, true);
								DialogHelper.getInstance().firstLoadFundTransfer(depositTimeButton, true);
								DialogHelper.getInstance().firstLoadFundTransfer(chequeNoEditText, true);
								DialogHelper.getInstance().firstLoadFundTransfer(remarkEditText, true);
							}

						}
					}
				});
			}
		} else if (view == this.withdrawalMethodButton) {
			// Select withdrawal method.
			final String[] options = this.getWithdrawalMethodOptions();

			if (options.length > 0) {
				DialogHelper.getInstance().showListSelectionDialog(this.getActivity(), options, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						withdrawalMethodButton.setText(options[which]);
						// Adding one makes the first option 1.
						withdrawalMethodIndex=which+1;
					}
				});
			}
		} else if (view == this.sendButton) {
			// Check validity of the user input.
			this.onSendClicked();
		} else if (view == this.showHistoryButton) {
			// Show history.
			this.openFundIOList();
		}
	}

	/**
	 * Validation runs first; on failure the alert from validateInput is the only feedback. The
	 * callback is set before any request so the submission response reaches this fragment.
	 */
	protected void onSendClicked() {
		if (this.validateInput()) {
			((ExtendedActivity) getActivity()).showProgressDialog();
			ApiManager.getInstance().setCallback(this);
			ApiManager.getInstance().setUIContext((ExtendedActivity) this.getActivity());
			try
			{
				// When the deposit method label equals the ppsnet text, no request is sent: the
				// progress dialog is dismissed and a web activity opens with the URL from the user
				// settings, currency HKD and the amount in hundredths.
				if(depositMethodButton != null && depositMethodButton.getText().equals(getString(R.string.cash_transfer_deposit_method_ppsnet)))
				{
					((ExtendedActivity) getActivity()).dismissProgressDialog();

					// Open PPS link
					Intent intent = new Intent(getActivity(),SecWebViewPPSActivity.class);
					intent.putExtra(ActionBarFragment.FRAGMENT_ACTIONBAR_SHOW_BACK_BUTTON, true);
					intent.putExtra(ActionBarFragment.FRAGMENT_ACTIONBAR_SHOW_MENU_BUTTON, true);
					intent.putExtra(ActionBarFragment.FRAGMENT_ACTIONBAR_SHOW_REFRESH_BUTTON, false);
					intent.putExtra(SecWebViewPPSActivity.EXTRA_APICALL_CONTENT_URI, ApiManager.getInstance().getUserSetting().UrlMobilePPS);
					intent.putExtra(SecWebViewPPSActivity.EXTRA_APICALL_CURRENCY, "HKD");
					// The amount is sent in whole hundredths, with HKD as the currency. For example
					// "19.99" becomes "1999".
					String amountInHundredths = "" + Math.round(Double.parseDouble(this.amountEditText.getText().toString()) * 100);
					intent.putExtra(SecWebViewPPSActivity.EXTRA_APICALL_AMOUNT, amountInHundredths);
					getActivity().startActivity(intent);
					// Only the amount is cleared after launch; the other fields keep their values.
					amountEditText.setText("");
				}
				else {
					// Any Throwable here or in the web branch, such as a failed amount parse or
					// bank lookup, is caught below and the progress dialog is dismissed.
					this.submitRequest();
				}
			}
			catch (Throwable t)
			{
				t.printStackTrace();
				((ExtendedActivity) getActivity()).dismissProgressDialog();
			}



		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Reacts to the IME search or done actions or the Enter key, and only for the three text
		// fields; other views and actions return false.
		if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (actionId == EditorInfo.IME_ACTION_DONE) || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
			if ((v == this.amountEditText) || (v == this.chequeNoEditText) || (v == this.remarkEditText)) {
				AppUtils.hideKeyboard((EditText) v);

				// Accepted input returns false so default handling continues; rejected input
				// consumes the event.
				if (StringUtils.isValidInput(v.getText().toString())) {
					return false;
				}

				// Consume the event.
				return true;
			}

		}

		return false;
	}

	/**
	 * Validate the user input.
	 *
	 * @return true if the user input is valid.
	 */
	protected boolean validateInput() {
		// The amount is trimmed and parsed; zero or negative values, such as "0" or "-3", show the
		// invalid-input alert and stop the send. Without an amount field this check is skipped.
		if (this.amountEditText != null) {
			this.amountEditText.setText(this.amountEditText.getText().toString().trim());

			if (AmountFormatter
					.parseAmount(this.amountEditText.getText().toString()) <= 0) {
				// Show error.
				DialogHelper.getInstance().showAlertDialog(this.getActivity(), this.getString(R.string.fund_transfer_invalid_input_message));
				return false;
			}
		}

		if (this.chequeNoEditText != null) {
			// Cheque number and remark are only trimmed, never rejected.
			this.chequeNoEditText.setText(this.chequeNoEditText.getText().toString().trim());
		}

		if (this.remarkEditText != null) {
			this.remarkEditText.setText(this.remarkEditText.getText().toString().trim());
		}

		return true;
	}

	/**
	 * Submit the cash transfer request.
	 *
	 * @throws Exception
	 */
	protected void submitRequest() throws Exception {
		// The tag set by selectBank indexes the bank master list; account, currency and code all
		// come from that one entry.
		Integer selectedBank = (Integer) this.bankAccSelectButton.getTag();

		StringBuffer remark = new StringBuffer("");

		String bankAcc = ApiManager.getInstance().getBankMaster().bank.get(selectedBank).bank_acc;
		String ccy = ApiManager.getInstance().getBankMaster().bank.get(selectedBank).ccy;
		String bankCode = ApiManager.getInstance().getBankMaster().bank.get(selectedBank).bank_code;
		// Joined with colons in an English locale, for example code "004", currency "HKD" and
		// account "123" give "004:HKD:123".
		String bankInfo = String.format(Locale.ENGLISH,"%s:%s:%s", bankCode, ccy, bankAcc);
		String amount = this.amountEditText.getText().toString();

		// The remark holds five labelled lines ending in CRLF; a missing view contributes an empty
		// value.
		remark.append(String.format("bankAcc        : %s \r\n", bankAcc));
		remark.append(String.format("depositMethod        : %s \r\n",this.depositMethodButton == null ? "" : this.depositMethodButton.getText()));
		remark.append(String.format("depositTime        : %s \r\n",this.depositTimeButton == null ? "" : this.depositTimeButton.getText()));
		remark.append(String.format("chequeNo        : %s \r\n",this.chequeNoEditText == null ? "" : this.chequeNoEditText.getText()));
		remark.append(String.format("remark        : %s \r\n",this.remarkEditText == null ? "" : this.remarkEditText.getText()));

		String packageName = this.getActivity().getPackageName();
		// For package names containing the marker, the one-based depositMethodIndex and a fixed
		// tag string are sent, and the method returns early.
		if(packageName.contains("hk.com.lanberel.kimeng.trade")) {
			this.pendingMsgNum = CashTransferApi.getInstance().submitCashTransfer(ccy,amount, remark.toString(), bankInfo, "kimeng", depositMethodIndex);
			return;
		}

		// Map the selected deposit method text to its request index
		int methodIndex;
		// Otherwise the index comes from the button text: cheque is 1, telegraphic transfer 2, fps
		// 3, and any other label or a missing button 0.
		if ((this.depositMethodButton != null) && this.depositMethodButton.getText().equals(this.getString(R.string.cash_transfer_deposit_method_cheque))) {
			methodIndex = 1;
		} else if ((this.depositMethodButton != null) && this.depositMethodButton.getText().equals(this.getString(R.string.cash_transfer_deposit_method_telegraphic_transfer))) {
			methodIndex = 2;
		} else if ((this.depositMethodButton != null) && this.depositMethodButton.getText().equals(this.getString(R.string.cash_transfer_deposit_method_fps))) {
			methodIndex = 3;
		} else {
			methodIndex = 0;
		}

		// The returned message number is kept so onApiResponse can match the result to this
		// submission.
		this.pendingMsgNum = CashTransferApi.getInstance().submitCashTransfer(ccy,amount, remark.toString(), bankInfo, "", methodIndex
		);
	}

	/**
	 * Open the fund IO list activity.
	 */
	protected void openFundIOList() {
		// Opens the history screen on the deposit type, with back and menu buttons shown and
		// refresh hidden.
		Intent intent = new Intent(getActivity(), FundIOListActivity.class);

		intent.putExtra(ActionBarFragment.FRAGMENT_ACTIONBAR_SHOW_BACK_BUTTON, true);
		intent.putExtra(ActionBarFragment.FRAGMENT_ACTIONBAR_SHOW_MENU_BUTTON, true);
		intent.putExtra(ActionBarFragment.FRAGMENT_ACTIONBAR_SHOW_REFRESH_BUTTON, false);
		intent.putExtra(FundIOListFragment.EXTRA_TYPE, cash_io_enq_response.FundIOType.DEPOSIT);
		getActivity().startActivity(intent);
	}

	protected void selectBank(int tag) {
		// The tag is set even when the index is out of range, for example tag 0 with an empty list
		// gives tag 0 and blank text.
		this.bankAccSelectButton.setTag(Integer.valueOf(tag));

		String[] options = this.getBankAccOptions();

		if (tag < options.length) {
			this.bankAccSelectButton.setText(options[tag]);
		} else {
			this.bankAccSelectButton.setText("");
		}
	}

	/**
	 * Restores defaults: index 0 and the first option for every selector (deposit method index 1),
	 * a blank deposit time, and empty text fields. When a list is empty, the button text is set to
	 * an empty string.
	 */
	protected void resetFields() {
		if (this.clientBankAccButton != null) {
			this.clientBankAccButton.setTag(0);
			String[] bankAccList=this.getClientBankAccOptions();
			if(bankAccList.length>0)
			{
				this.clientBankAccButton.setText(bankAccList[0]);
			}
			else
			{
				this.clientBankAccButton.setText("");
			}
		}
		if (this.bankAccSelectButton != null) {
			// Goes through selectBank so the tag and the text stay consistent.
			this.selectBank(0);
		}
		if (this.clientCcySelectButton != null) {
			// Resetting the currency sends no balance request, so the balance labels keep their
			// previous values.
			this.clientCcySelectButton.setTag(0);
			String[] clientCcyList=this.getClientCcyOptions();
			if(clientCcyList.length>0)
			{
				this.clientCcySelectButton.setText(clientCcyList[0]);
			}
			else
			{
				this.clientCcySelectButton.setText("");
			}
		}
		if (this.depositTimeButton != null) {
			this.depositTimeButton.setText("");
		}
		if (this.depositMethodButton != null) {
			this.depositMethodIndex = 1;
			String[] depositMethodList=this.getDepositMethodOptions();
			if(depositMethodList.length>0)
			{
				this.depositMethodButton.setText(depositMethodList[0]);
			}
			else
			{
				this.depositMethodButton.setText("");
			}
		}
		if (this.withdrawalMethodButton != null) {
			String[] withdrawalMethodList=this.getWithdrawalMethodOptions();
			if(withdrawalMethodList.length>0)
			{
				this.withdrawalMethodButton.setText(withdrawalMethodList[0]);
			}
			else
			{
				this.withdrawalMethodButton.setText("");
			}
		}
		if (this.amountEditText != null) {
			this.amountEditText.setText("");
		}
		if (this.chequeNoEditText != null) {
			this.chequeNoEditText.setText("");
		}
		if (this.remarkEditText != null) {
			this.remarkEditText.setText("");
		}
	}

}
