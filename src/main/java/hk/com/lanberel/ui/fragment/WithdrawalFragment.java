/*
 * Withdrawal form on top of FundTransferFragment that shows ledger and maximum-withdrawal balances
 * and sends withdrawal requests. A broadcast receiver is registered in onCreateView and
 * unregistered in onDestroy. It either writes a maximum-withdrawal amount straight into the view
 * or asks CashTransferApi for that amount in the selected currency. onActivityCreated picks which
 * balance and fee views are visible from the app's package name and, for two packages, requests
 * the currency balance. onApiResponse fills the balance fields from show_ccy_enq_response. After a
 * plain response it requests the balance again in the currency that submitRequest stored in
 * lastCurrency.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.AmountFormatter;
import hk.com.lanberel.res.R;
import hk.com.lanberel.api.ApiManager;
import hk.com.lanberel.api.ApiRequest;
import hk.com.lanberel.api.CashTransferApi;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.activity.FundIOListActivity;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.cash_io_enq_response;
import hk.com.lanberel.xml.model.response;
import hk.com.lanberel.xml.model.show_ccy_enq_response;

public final class WithdrawalFragment extends FundTransferFragment
{
	private BroadcastReceiver	updateReceiver	= new MaxWithdrawalReceiver();

	private TextView			maxWithdrawalText, balanceLabel;

	private Activity			activity;

	private LinearLayout		optionLayout, feeLayout;

	/**
	 * Null until submitRequest has run; after that it holds the currency of the last withdrawal
	 * sent.
	 */
	private String lastCurrency = null;

	private final class MaxWithdrawalReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// An intent without an action makes the equals calls below throw, and the catch at the
			// end absorbs it.
			if (intent == null)
				return;
			try
			{
				if (intent.getAction().equals("setMaximumWithdrawal"))
				{
					// A missing "balance" extra leaves the current text unchanged.
					if (intent.getStringExtra("balance") != null)
						maxWithdrawalText.setText(AmountFormatter.formatAmount(intent.getStringExtra("balance")));
				} else if (intent.getAction().equals("callMaximumWithdrawalAPI"))
				{
					// Sets this fragment as the ApiManager callback even when the flag below stops
					// the request.
					ApiManager.getInstance().setCallback(WithdrawalFragment.this);
					if (ExtendedApplication.enableMaxWithdrawalApi)
					{
						// The button's tag holds an index into getCCYForDisplay(); for example,
						// tag 1 selects the second display currency.
						int selected = ((Integer) getClientCCYSelectButton().getTag()).intValue();
						String ccy = ApiManager.getInstance().getClientCCY().getCCYForDisplay()[selected];
						feeLayout.setVisibility(View.VISIBLE);
						CashTransferApi.getInstance().requestMaxWithdrawal(ccy);
					}
				}
			} catch (Throwable e)
			{
				// Any failure here, including a bad cast or an out-of-range index, is only
				// printed.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy()
	{
		getActivity().unregisterReceiver(updateReceiver);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction("setMaximumWithdrawal");
		filter.addAction("callMaximumWithdrawalAPI");
		// From API 33 the receiver is registered as not exported, so broadcasts from other apps
		// are not delivered to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			getActivity().registerReceiver(updateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			getActivity().registerReceiver(updateReceiver, filter);
		if (ExtendedApplication.useTabIndicators)
			return inflater.inflate(R.layout.fragment_withdrawal_indicator, container, false);
		else
			return inflater.inflate(R.layout.fragment_withdrawal, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		balanceLabel = getView().findViewById(R.id.balance_label);

		optionLayout = getView().findViewById(R.id.option_layout);

		feeLayout = getView().findViewById(R.id.fee_layout);

		maxWithdrawalText = getView().findViewById(R.id.max_withdrawal_text);

		activity = getActivity();

		int selected = ((Integer) getClientCCYSelectButton().getTag()).intValue();
		String ccy = ApiManager.getInstance().getClientCCY().getCCYForDisplay()[selected];

		// The package name chooses between three view setups: balance and fee shown, only the
		// balance shown with its own label, or both hidden with no request.
		if (activity.getPackageName()
				.equals("hk.com.lanberel.jasia.trade"))
		{
			balanceLabel.setVisibility(View.VISIBLE);
			optionLayout.setVisibility(View.GONE);
			feeLayout.setVisibility(View.VISIBLE);

			// The progress dialog shown here is dismissed in onApiResponse when the
			// show_ccy_enq_response arrives.
			CashTransferApi.getInstance().requestShowCcy(ccy);
			((ExtendedActivity) getActivity()).showProgressDialog();

		} else if (activity.getPackageName()
				.equals("hk.com.lanberel.posang.trade"))
		{
			balanceLabel.setVisibility(View.VISIBLE);
			optionLayout.setVisibility(View.GONE);
			feeLayout.setVisibility(View.GONE);

			CashTransferApi.getInstance().requestShowCcy(ccy);
			// This branch shows no progress dialog, although onApiResponse still dismisses one
			// when the response arrives.
			balanceLabel.setText(getResources().getString(R.string.withdrawal_balance_label));
		} else
		{
			balanceLabel.setVisibility(View.GONE);
			optionLayout.setVisibility(View.GONE);
			feeLayout.setVisibility(View.GONE);
		}

	}

	@Override
	public void onApiResponse(ApiRequest request, XMLApiResponseMessage msg, int resultCode)
	{
		super.onApiResponse(request, msg, resultCode);
		
		if (msg!=null && msg instanceof show_ccy_enq_response)
		{
			show_ccy_enq_response balanceResponse = (show_ccy_enq_response) msg;

			TextView ledgerBal = getView().findViewById(R.id.ledger_balance_text);

			TextView maxWithdrawlBalance = getView().findViewById(
					R.id.max_withdrawal_text);

			if (balanceResponse.max_withdrawal_bal != null)
			{
				String max_withdrawal_bal = balanceResponse.max_withdrawal_bal;

				// Negative values are clamped before display; for example "-250.5" becomes "0" and
				// is then formatted.
				if (Double.parseDouble(max_withdrawal_bal) < 0)
				{
					max_withdrawal_bal = "0";
				}

				// When hideMaxWithdrawalBalance is set, the field keeps whatever text it already
				// had.
				if (!ExtendedApplication.hideMaxWithdrawalBalance)
					maxWithdrawlBalance.setText(AmountFormatter.formatAmount(max_withdrawal_bal));
			} else
			{
				maxWithdrawlBalance.setText("---");
			}

			if (balanceResponse.ledger_bal != null)
			{
				ledgerBal.setText(AmountFormatter.formatAmount(balanceResponse.ledger_bal));
			} else
			{
				ledgerBal.setText("---");
			}

			((ExtendedActivity) getActivity()).dismissProgressDialog();


			// Once the balances are shown, a separate maximum-withdrawal request is made for the
			// currency selected now.
			if (ExtendedApplication.enableMaxWithdrawalApi)
			{
				int selected = ((Integer) getClientCCYSelectButton().getTag()).intValue();
				String ccy = ApiManager.getInstance().getClientCCY().getCCYForDisplay()[selected];
				CashTransferApi.getInstance().requestMaxWithdrawal(ccy);
			}
		}
		else if (msg!=null && msg instanceof response)
		{
			// Uses the currency of the last submitted withdrawal, so the balance shown is for the
			// currency just debited.
			CashTransferApi.getInstance().requestShowCcy(lastCurrency);
		}

	}

	@Override
	protected void submitRequest()
	{
		// The amount is sent as the raw text that was entered.
		String amount = getAmountEditText().getText().toString();

		StringBuffer remark = new StringBuffer("");

		int selected = ((Integer) getClientCCYSelectButton().getTag()).intValue();
		String ccy = ApiManager.getInstance().getClientCCY().getCCYForDisplay()[selected];
		String payee_bank_code = "";
		String payee_bank_acc = "";
		
		// For this package the selected bank account supplies the payee code and account and
		// replaces the currency chosen on the currency button.
		if (getActivity().getPackageName().contains("hk.com.lanberel.igbsc.trade")){
			
			Integer bankAccSelected = (Integer) getClientBankAccSelectButton()
					.getTag();

			payee_bank_code = ApiManager.getInstance().getClientBankAccount().bank_accs
					.get(bankAccSelected).payee_bank_code;
			payee_bank_acc = ApiManager.getInstance().getClientBankAccount().bank_accs
					.get(bankAccSelected).payee_bank_acc;
			ccy =ApiManager.getInstance().getClientBankAccount().bank_accs.get(bankAccSelected).ccy;
			remark.append(String.format("bankAcc        : %s \r\n",
					getClientBankAccSelectButton().getText()));
		}

		if (getActivity().getPackageName()
				.contains("hk.com.lanberel.sunfun.trade")){
			remark.append(String.format("Remark        :        %s \r\n",
					getRemarkEditText().getText().toString().replace(":", "：")));
		} else{
			remark.append(String.format("withdrawalMethod        : %s \r\n",
					getWithdrawalMethodButton().getText()));
			remark.append(String.format("remark        : %s \r\n",
					getRemarkEditText().getText().toString().replace(":", "：")));
		}
		// The method code is compared against display strings: 1 for the first method text, 2 for
		// the second, and 0 when the button shows neither.
		int withdrawalMethod = 0;
		if (getWithdrawalMethodButton().getText()
				.equals(getString(R.string.first_withdrawal_method)))
		{
			withdrawalMethod = 1;
		} else if (getWithdrawalMethodButton().getText().equals(
				getString(R.string.second_withdrawal_method)))
		{
			withdrawalMethod = 2;
		}

		// The value returned by requestWithdrawal is kept in the inherited pendingMsgNum.
		pendingMsgNum = CashTransferApi.getInstance().requestWithdrawal(ccy, amount, remark.toString(), payee_bank_code, payee_bank_acc, withdrawalMethod);

		lastCurrency = ccy;
	}

	@Override
	protected void openFundIOList()
	{
		// Opens the fund movement list filtered to withdrawals and other pending movements,
		// excluding deposits.
		Intent it = new Intent(getActivity(), FundIOListActivity.class);
		it.putExtra(ActionBarFragment.INCLUDE_WITHDRAWAL, true);
		it.putExtra(ActionBarFragment.INCLUDE_OTHER_PENDING_IO, true);
		it.putExtra(ActionBarFragment.INCLUDE_DEPOSIT, false);
		it.putExtra(FundIOListFragment.IO_TYPE, cash_io_enq_response.FundIOType.WITHDRAWAL);
		getActivity().startActivity(it);
	}

}
