/*
 * Lists the current user's stored messages one page at a time. onCreate sets up the views, binds
 * an InboxAdapter to the shared data list and loads page mPageIndex (0) from DbOperator for the
 * XMPP user. Each page that arrives is copied into data with a formatted date, and mPageIndex
 * moves forward; scrolling while the last row is visible asks for the next page. Tapping a row
 * marks it read in the database and opens SmsDetails, and on return onResume replaces that row
 * with a copy whose status is "1", so the list updates without a reload.
 */
package mobi.pelrilio.trade.wdgc149iwanshangcom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.pelrilio.trade.wdgc149iwanshangcom.utils.CommonUtil;
import mobi.pelrilio.trade.wdgc149iwanshangcom.utils.ScreenManager;
import mobi.pelrilio.trade.wdgc149iwanshangcom.utils.SoundHelper;
import mobi.pelrilio.trade.wdgc149iwanshangcom.xmpp.DbOperator;
import mobi.pelrilio.trade.wdgc149iwanshangcom.xmpp.XMPPUtility;

/**
 * 我的短信
 */
public class Inbox extends Activity implements View.OnClickListener
{
	private static final String TAG = "Inbox";

	// 列表
	private ListView lvInbox;
	/**
	 * The next page to fetch; it starts at 0, moves forward only after a page arrives, and
	 * handleEmpty treats 0 as an empty inbox.
	 */
	private int mPageIndex;

	// 布局页
	private TextView tvTitle;
	private Button btnTitleLeft = null;

	/**
	 * The list backing the adapter; getData appends to it and onResume replaces rows, each
	 * followed by notifyDataSetChanged.
	 */
	private List<HashMap<String, String>> data = null;
	private InboxAdapter adapter = null;
	private TextView nodata = null;
	/**
	 * The position of the opened row, as a string; it is set on click, then used and cleared in
	 * onResume.
	 */
	private String mCurrentIndex = null;

	// 初始化控件对象
	private void initComponent()
	{
		ScreenManager.getScreenManager().pushActivity(this);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(R.string.inbox_title);

		data = new ArrayList<HashMap<String, String>>();

		// 获取滚动视图
		lvInbox = (ListView) findViewById(R.id.lv_inbox);
		nodata = (TextView) findViewById(R.id.nodata);

		btnTitleLeft = (Button) findViewById(R.id.btn_title_left);
		btnTitleLeft.setVisibility(View.VISIBLE);
		// 关闭通知
		XMPPUtility.closeNotification(this, R.string.app_id);
	}

	// 初始化按钮事件
	private void initListener()
	{
		btnTitleLeft.setOnClickListener(this);
	}

	// 数据绑定列表中
	private void bindDataToListView(final Context context)
	{

		try
		{
			// Row keys map to views: content to the title, updatetime to the date, and status to
			// the item layout.
			adapter = new InboxAdapter(context, data, R.layout.item_inbox, new String[] { "content", "updatetime", "status" }, new int[] { R.id.item_tv_title, R.id.item_tv_datetime,
					R.id.item_layout });
			lvInbox.setAdapter(adapter);

			// 点击转向详细信息页面
			lvInbox.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
				{
					try
					{
						HashMap<String, String> item = (HashMap<String, String>) adapter.getItemAtPosition(position);
						if (item != null && !item.isEmpty())
						{
							// Remembered so onResume can show the row as read after SmsDetails
							// closes.
							mCurrentIndex = String.valueOf(position);
							DbOperator.setReadedStatus(context, item.get("inboxid"));
							Intent intent = new Intent(context, SmsDetails.class);
							intent.putExtra("inboxid", item.get("inboxid"));
							intent.putExtra("fromUser", item.get("fromUser"));
							intent.putExtra("updatetime", item.get("updatetime"));
							startActivity(intent);
						}
					}
					catch (Exception ex)
					{
						CommonUtil.printLogInfo(TAG, "bindDataToListView:onItemClick", ex.getMessage());
					}
				}
			});

			// 滚动
			lvInbox.setOnScrollListener(new AbsListView.OnScrollListener()
			{
				private int mFirstVisibleItem;
				private int mVisibleItemCount;
				private int mTotalItemCount;

				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
				{
					mFirstVisibleItem = firstVisibleItem;
					mVisibleItemCount = visibleItemCount;
					mTotalItemCount = totalItemCount;

				}

				public void onScrollStateChanged(AbsListView view, int scrollState)
				{
					// The next page is requested when a scroll starts while the last row is
					// visible; with row 0 first, 10 visible and 10 in total, 0 + 10 == 10 triggers
					// a load.
					if (scrollState != SCROLL_STATE_IDLE)
					{
						// 滚动到底部
						boolean hasLastItem = mFirstVisibleItem + mVisibleItemCount == mTotalItemCount;
						if (hasLastItem)
						{
							getData(Inbox.this, mPageIndex, Integer.parseInt(getString(R.string.inbox_pagesize)));
						}
					}
				}
			});
		}
		catch (Exception ex)
		{
			CommonUtil.printLogInfo(TAG, "bindDataToListView", ex.getMessage());
		}
	}

	private void getData(final Context context, final int pageIndex, final int pageSize)
	{
		try
		{
			String username = XMPPUtility.getUserName(context);
			// Without a username nothing is queried, and the list and no-data views keep their
			// current state.
			if (username != null)
			{
				DbOperator.getInboxData(context, username, new DbOperator.DataHandleCallback()
				{
					@Override
					public void handleData(List<HashMap<String, String>> data)
					{
						try
						{
							if (Inbox.this.data != null)
							{
								for (HashMap<String, String> item : data)
								{
									HashMap<String, String> tempItem = new HashMap<String, String>();
									tempItem.put("inboxid", item.get("inboxid"));
									tempItem.put("content", item.get("content"));
									tempItem.put("status", item.get("status"));
									tempItem.put("fromUser", item.get("fromUser"));
									// R.string.inbox_date_format is applied with the raw
									// updatetime as its only argument.
									tempItem.put("updatetime", String.format(context.getString(R.string.inbox_date_format), item.get("updatetime")));
									Inbox.this.data.add(tempItem);
								}

								adapter.notifyDataSetChanged();
								// After page 0 loads, mPageIndex becomes 1 and the next scroll
								// fetches page 1.
								mPageIndex = pageIndex + 1;

								if (lvInbox != null && lvInbox.getVisibility() != View.VISIBLE)
								{
									lvInbox.setVisibility(View.VISIBLE);
								}
								if (nodata != null && nodata.getVisibility() != View.GONE)
								{
									nodata.setVisibility(View.GONE);
								}
							}
						}
						catch (Exception ex)
						{
							CommonUtil.printLogInfo(TAG, "getData:getInboxData:handleData", ex.getMessage());
						}
						finally
						{
							// The rows were copied into new maps, so clearing the callback's list
							// leaves the adapter's data unchanged.
							if (data != null && !data.isEmpty())
							{
								data.clear();
							}
						}
					}

					@Override
					public void handleEmpty()
					{
						// Only an empty first page shows the no-data text; an empty later page
						// keeps the rows already loaded.
						if (mPageIndex == 0)
						{
							if (lvInbox != null && lvInbox.getVisibility() != View.GONE)
							{
								lvInbox.setVisibility(View.GONE);
							}
							if (nodata != null && nodata.getVisibility() != View.VISIBLE)
							{
								nodata.setVisibility(View.VISIBLE);
							}
						}
					}
				}, pageIndex, pageSize);
			}
		}
		catch (Exception ex)
		{
			CommonUtil.printLogInfo(TAG, "getData", ex.getMessage());
		}
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inbox);
		initComponent();
		initListener();
		bindDataToListView(this);
		getData(this, mPageIndex, Integer.parseInt(getString(R.string.inbox_pagesize)));
	}

	public void onClick(View v)
	{
		SoundHelper.playClickSound(getApplicationContext());
		switch (v.getId())
		{
		case R.id.btn_title_left:// 返回
			finish();
			break;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// 修改当前状态
		if (mCurrentIndex != null)
		{
			if (data != null && !data.isEmpty())
			{
				try
				{
					// Clicking position 3 replaces data[3] with a map holding the same fields and
					// status "1", keeping its place; an out-of-range index is only logged, and
					// finally makes the update run once per click.
					int index = Integer.parseInt(mCurrentIndex);
					HashMap<String, String> currentItem = data.get(index);
					HashMap<String, String> newItem = new HashMap<String, String>();
					newItem.put("inboxid", currentItem.get("inboxid"));
					newItem.put("content", currentItem.get("content"));
					newItem.put("status", "1");
					newItem.put("fromUser", currentItem.get("fromUser"));
					newItem.put("updatetime", currentItem.get("updatetime"));

					data.remove(currentItem);
					data.add(index, newItem);

					adapter.notifyDataSetChanged();
				}
				catch (Exception ex)
				{
					CommonUtil.printLogInfo(TAG, "onResume", ex.getMessage());
				}
				finally
				{
					mCurrentIndex = null;
				}
			}
		}
	}
}
