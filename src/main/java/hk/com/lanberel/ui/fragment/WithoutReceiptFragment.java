package hk.com.lanberel.ui.fragment;

/**
 * The deposit form as the first tab of TabFragment; TabFragment's hvReceipt picks this one or its
 * twin, and the form is the same.
 */
public final class WithoutReceiptFragment extends FundTransferFragment {
}
