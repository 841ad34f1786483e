/*
 * Fetches the player's news on a background thread and shows it on the main thread. fetchNews
 * posts the device identifier, verification key and user id to getNews.aspx and parses the reply.
 * The result then goes through uiHandler to showNews, which shows one of three messages or fills
 * the list. A null list means the request or the parse threw.
 */
package com.zenlenix.fishes.news_n_msgs;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melviren.rpg.bl.ConnectionManager;
import com.melviren.rpg.bl.XMLResponseParser;
import com.melviren.rpg.bo.NewsInfo;
import com.melviren.rpg.utils.CoreConstants;
import com.zenlenix.fishland.lite.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the player's news and messages from the server: what friends did for the player's tank.
 */
public class ViewNewsnMessages extends Activity implements View.OnClickListener {
	/**
	 * Built with the activity on the main thread, so runnables posted here run where views may be
	 * touched.
	 */
	private final Handler uiHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news);
		findViewById(R.id.btnCloss_News).setOnClickListener(this);

		// The network call stays off the main thread; only the posted runnable reaches showNews
		// and the views.
		new Thread() {
			public void run() {
				final List<NewsInfo> news = fetchNews();
				uiHandler.post(new Runnable() {
					public void run() {
						showNews(news);
					}
				});
			}
		}.start();
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btnCloss_News)
			finish();
	}

	/** The news, or null when the server could not be reached. */
	private List<NewsInfo> fetchNews() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("imei_Number", CoreConstants.DEVICE_IDENTIFIER);
		params.put("VerificationKey", CoreConstants.VERIFICATION_KEY);
		params.put("userId", String.valueOf(CoreConstants.USERINFO.getId()));
		try {
			// Any exception from sending or parsing is logged and turned into null, which showNews
			// reports as an unreachable server.
			return XMLResponseParser.newsAndMessagesParser(ConnectionManager.sendRequest("getNews.aspx", params));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private void showNews(List<NewsInfo> news) {
		TextView message = (TextView) findViewById(R.id.txtNewsMessage);
		// The checks run in order: null, then a lone item whose status is not "success" (read
		// case-insensitively), then an empty list. A single successful item falls through to the
		// list.
		if (news == null) {
			message.setText(R.string.msg_unreachable_server);
		} else if (news.size() == 1 && !news.get(0).getStatus().equalsIgnoreCase("success")) {
			message.setText(R.string.msg_news_failure);
		} else if (news.isEmpty()) {
			message.setText(R.string.msg_no_news);
		} else {
			// The message view is hidden so only the list shows; each row is the item's time, two
			// spaces, then its text.
			message.setVisibility(View.GONE);
			List<String> lines = new ArrayList<String>();
			for (NewsInfo item : news) {
				lines.add(item.getStrTime() + "  " + item.getNewsText());
			}
			((ListView) findViewById(R.id.listView_News)).setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines));
		}
	}
}
