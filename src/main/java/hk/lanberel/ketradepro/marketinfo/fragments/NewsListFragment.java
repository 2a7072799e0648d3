/*
 * Fetches headlines from the market server and shows them as plain rows. loadQuotes builds the
 * /news address from listType and, once setQueryCompanyNews gives one, a stock code, and sends it
 * through HttpConnectionManager with showNews as the reply handler. showNews reads the reply as a
 * JSON array of objects with time and headline, and replaces the list's adapter. loadQuotes also
 * runs each time the page shows.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.joanzapata.pdfview.HttpConnectionManager;

import hk.lanberel.ketradepro.marketinfo.AppSettings;
import hk.lanberel.ketradepro.marketinfo.MarketConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The headlines of one news list, or of one stock's news once setQueryCompanyNews names it.
 */
public final class NewsListFragment extends BaseFragment {
    private MarketConstants.TabType listType;
    private String stockCode;
    private ListView listView;

    public static NewsListFragment newInstance() {
        return new NewsListFragment();
    }

    public void setListType(MarketConstants.TabType listType) {
        this.listType = listType;
    }

    public void setQueryCompanyNews(String stockCode) {
        this.stockCode = stockCode;
        // The code is stored first, so this load and every later one ask only for that stock's
        // news.
        loadQuotes();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        return listView;
    }

    @Override
    public void loadQuotes() {
        Uri.Builder url = Uri.parse(AppSettings.getInstance().marketServerUrl + "/news").buildUpon()
                .appendQueryParameter("type", String.valueOf(listType));
        if (stockCode != null) {
            url.appendQueryParameter("code", stockCode);
        }
        HttpConnectionManager.getInstance().sendHttpRequest(url.toString(), this::showNews);
    }

    private void showNews(String reply) {
        // Nothing is shown if there is no reply, the view was never created, or the page has left
        // its activity.
        if (reply == null || listView == null || getActivity() == null) {
            return;
        }
        ArrayList<String> headlines = new ArrayList<>();
        try {
            JSONArray news = new JSONArray(reply);
            for (int i = 0; i < news.length(); i++) {
                JSONObject item = news.getJSONObject(i);
                headlines.add(item.getString("time") + "  " + item.getString("headline"));
            }
        } catch (JSONException e) {
            // After a parse error, the headlines read before it are still shown.
            e.printStackTrace();
        }
        // A new adapter replaces the old one, so each reply shows only its own headlines.
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, headlines));
    }
}
