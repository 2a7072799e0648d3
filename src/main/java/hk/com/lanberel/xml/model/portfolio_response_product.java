package hk.com.lanberel.xml.model;

import java.util.Locale;

/**
 * One holding of the portfolio.
 */
public final class portfolio_response_product {
    public String product_code;
    public String exchange_code;
    public String product_group;
    public String product_name_en;
    public String product_name_zh;
    public String qty;
    public String price;
    public String mkt_value;

    /**
     * The Chinese name on a device in Chinese, when the server sent one; otherwise the English one.
     */
    public String getProductNameInCurrentLanguage() {
        if (Locale.getDefault().getLanguage().equals("zh") && product_name_zh != null && !product_name_zh.isEmpty()) {
            return product_name_zh;
        }
        return product_name_en;
    }
}
