package com.lorretec.eweixin.portalUI.chat;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotix.kkplus.R;
import com.lorretec.common.ui.WaittingDialog;
import com.lorretec.common.util.AndroidUtil;
import com.lorretec.eweixin.commonUI.refresher.ImageSizeStrategy;
import com.lorretec.eweixin.commonUI.refresher.LayoutSizeStrategy;
import com.lorretec.eweixin.commonUI.refresher.TextSizeStrategy;
import com.lorretec.eweixin.portal.chat.ChatModule;
import com.lorretec.eweixin.portal.chat.ChatSessionMessage;
import com.lorretec.eweixin.portal.chat.MessageReportInfo;
import com.lorretec.eweixin.portal.contact.ContactModule;
import com.lorretec.eweixin.portal.contact.DeptInfo;
import com.lorretec.eweixin.portal.language.LanguageManager;
import com.lorretec.eweixin.portalUI.base.TitleManageActivity;
import com.lorretec.eweixin.portalUI.contact.ShowPersonDetailActivity;

import java.util.List;

public class MessageReportActivity extends TitleManageActivity {

	private LocalBroadcastManager mLocalBroadcastManager;

	private ListView searchListView;
	private EditText searchText;
	private Button cancelButton;
	private LinearLayout shadowLayer;
	private LinearLayout titleBar;
	private TextView noResultText;
	Context context;
	int msgId = 0;
	Fragment UnreadFrament = null;
	Fragment ReadedFrament = null;
	LinearLayout BtnTitle;
	TextView UnreadPerson;
	TextView ReadedPerson;
	ChatSessionMessage message;
	String localSessionId;

	private final int REFRESH_TIP_TITLE = 1000;
	/**
	 * A message with what == REFRESH_TIP_TITLE reloads the message and redraws the read and unread
	 * counts on this handler's thread.
	 */
	private Handler innerHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == REFRESH_TIP_TITLE) {
				setTipTitle();
			}
		};
	};
	private ImageView unreadIv;
	private ImageView readedIv;
	private TextView search_divider;

	@Override
	protected void childOnCreate() {
		super.childOnCreate();
		context = this;
		// A missing extra leaves msgId at 0.
		msgId = getIntent().getIntExtra("serverMsgId", 0);
		localSessionId = getIntent().getStringExtra("localSessionId");

		setContentView(R.layout.broadcast_report);
		setTitleName(getResources().getString(R.string.m02_broadcast_report));
		TextView back = findViewById(R.id.symbol_row_one_7);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		LinearLayout ullayout = findViewById(R.id.unread_click);
		unreadIv = findViewById(R.id.unread);
		UnreadPerson = findViewById(R.id.unread_person_tv);
		ullayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showFrag(true);
			}
		});
		LinearLayout rlayout = findViewById(R.id.line_default);
		readedIv = findViewById(R.id.download_version_visible);
		ReadedPerson = findViewById(R.id.download_pro);
		rlayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showFrag( false);
			}
		});

		// Must run before any search: it loads the message whose msgID the search thread reads,
		// and it fills both tab labels that showFrag recolors.
		setTipTitle();
		showFrag( true);

		searchText = (EditText) findViewById(R.id.edit_text);
		cancelButton = (Button) findViewById(R.id.no_result_return);
		shadowLayer = (LinearLayout) findViewById(R.id.shadowLayer);
		titleBar = (LinearLayout) findViewById(R.id.title_layout);
		noResultText = (TextView) findViewById(R.id.btn_clear);
		// This listener reads search_divider and searchListView, which are assigned further down.
		// It depends on focus changes arriving only after childOnCreate has finished.
		searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// 获取到焦点
					titleBar.setVisibility(View.GONE);
					shadowLayer.setVisibility(View.VISIBLE);
					search_divider.setVisibility(View.VISIBLE);
					cancelButton.setVisibility(View.VISIBLE);
					searchListView.setVisibility(View.VISIBLE);

				} else {
					// 失去焦点

					titleBar.setVisibility(View.VISIBLE);
					shadowLayer.setVisibility(View.GONE);
					search_divider.setVisibility(View.GONE);
					cancelButton.setVisibility(View.GONE);
					searchListView.setVisibility(View.GONE);

				}
			}
		});

		search_divider = (TextView) findViewById(R.id.todo_num);
		// The divider is as tall as the status bar. It is shown only while search mode is active.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) search_divider.getLayoutParams();
		int statusBarHeight = AndroidUtil.getStatusBarHeight(context);
		params.height = statusBarHeight;
		search_divider.setLayoutParams(params);

		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					noResultText.setVisibility(View.GONE);
					WaittingDialog.initWaittingDialog(context, "查询中...");

					// The query runs off the main thread. Every view change goes back through
					// runOnUiThread.
					new Thread() {
						@Override
						public void run() {
							String searchKey = searchText.getText().toString();
							final List<MessageReportInfo> result = ChatModule.getInstance().searchReportPersonStateInfo(message.msgID, searchKey);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									WaittingDialog.endWaittingDialog();
									shadowLayer.setVisibility(View.GONE);
									hideSoftInputKeyboard();
									// An empty result shows the no-result text and clears the
									// list.
									if (result.size() == 0) {
										noResultText.setVisibility(View.VISIBLE);
										searchListView.setAdapter(null);
									} else {									
										// 刷新搜索列表
										SearchAdapter adapter =	new SearchAdapter(result);
										searchListView.setAdapter(adapter);
									}
								}
							});

						}
					}.start();

					// Consuming IME_ACTION_SEARCH keeps the default editor action from running.
					// Any other action is left to the system.
					return true;
				}
				return false;
			}
		});
		// The cancel button stays hidden until the search field gains focus.
		cancelButton.setVisibility(View.GONE);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 取消搜索界面
				searchText.setText("");
				noResultText.setVisibility(View.GONE);
				shadowLayer.setVisibility(View.GONE);
				search_divider.setVisibility(View.GONE);
				hideSoftInputKeyboard();
				searchText.clearFocus();
				// 从搜索模式退出到普通模式
				titleBar.setVisibility(View.VISIBLE);
				searchListView.setVisibility(View.GONE);
				searchListView.setAdapter(null);
				// Returns to the tab that was showing before search. If the unread fragment is
				// hidden or not created yet, the read tab is selected.
				showFrag( UnreadFrament != null&&UnreadFrament.isVisible());

			}
		});

		shadowLayer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 取消搜索界面
				searchText.setText("");
				noResultText.setVisibility(View.GONE);
				shadowLayer.setVisibility(View.GONE);
				search_divider.setVisibility(View.GONE);
				hideSoftInputKeyboard();
				searchText.clearFocus();
				// 从搜索模式退出到普通模式
				titleBar.setVisibility(View.VISIBLE);
				searchListView.setVisibility(View.GONE);
				searchListView.setAdapter(null);
				showFrag( UnreadFrament != null&&UnreadFrament.isVisible());
			}
		});

		searchListView = (ListView) findViewById(R.id.tv_job_title);
		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter is null after a cancel, because the cancel handlers clear it.
				ListAdapter listAdapter = searchListView.getAdapter();
				if (listAdapter == null) {
					return;
				}
				SearchAdapter adapter = (SearchAdapter) listAdapter;
				MessageReportInfo info = (MessageReportInfo) adapter.getItem(position);
				Intent intent = new Intent(context, ShowPersonDetailActivity.class);
				intent.putExtra("userID", info.userId);
				context.startActivity(intent);
			}
		});

		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * 刷新fragment
	 * @param isUnread 是否未读
	 */
	public void showFrag(Boolean isUnread) {

		FragmentManager fragmentManager = this.getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		if (UnreadFrament==null) {
			UnreadFrament = new MessageReportFragment();
			Bundle bundle = new Bundle();
			// FRAGTYPE 0 lists unread recipients, and 1 lists read ones.
			bundle.putInt("FRAGTYPE", 0);
			bundle.putInt("MSGID", msgId);
			bundle.putString("localSessionId", localSessionId);
			UnreadFrament.setArguments(bundle);
			fragmentTransaction.add(R.id.catalog_line, UnreadFrament);

		}
		if (ReadedFrament==null) {
			ReadedFrament = new MessageReportFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("FRAGTYPE", 1);
			bundle.putInt("MSGID", msgId);
			bundle.putString("localSessionId", localSessionId);

			ReadedFrament.setArguments(bundle);
			fragmentTransaction.add(R.id.catalog_line, ReadedFrament);
		}



		if (isUnread) {
			UnreadPerson.setTextColor( getResources().getColor(R.color.skin_kk_main_color));
			ReadedPerson.setTextColor( getResources().getColor(R.color.text_color_gray));
			readedIv.setVisibility(View.INVISIBLE);
			unreadIv.setVisibility(View.VISIBLE);
			// Hiding both before showing one leaves exactly one tab visible, whatever the previous
			// state was.
			fragmentTransaction.hide(UnreadFrament);
			fragmentTransaction.hide(ReadedFrament);
			fragmentTransaction.show(UnreadFrament);

		} else {
			UnreadPerson.setTextColor( getResources().getColor(R.color.text_color_gray));
			ReadedPerson.setTextColor( getResources().getColor(R.color.skin_kk_main_color));
			readedIv.setVisibility(View.VISIBLE);
			unreadIv.setVisibility(View.INVISIBLE);
			fragmentTransaction.hide(ReadedFrament);
			fragmentTransaction.hide(UnreadFrament);
			fragmentTransaction.show( ReadedFrament);
		}
		fragmentTransaction.commit();
	}

	/**
	 * Counts come from the stored message. Unread is total minus read, so report_count 10 with
	 * readed_report_count 3 gives "(7)" unread and "(3)" read.
	 */
	void setTipTitle() {
		message = ChatModule.getInstance().getChatsesseionMsgServerMsgID(localSessionId, msgId);
		int count = message.readed_report_count;
		int sum = message.report_count;
		String UnRead = getResources().getString(R.string.m02_str_broadcast_unread_person) + "  (" + (sum - count) + ")";
		String Read = getResources().getString(R.string.m02_str_broadcast_readed_person) + "  (" + count + ")";
		UnreadPerson.setText(UnRead);
		ReadedPerson.setText(Read);

	}

	/**
	 * Adapter over a fixed search result. Item ids are simply list positions.
	 */
	class SearchAdapter extends BaseAdapter {

		List<MessageReportInfo> infoList;

		public SearchAdapter(List<MessageReportInfo> infoList) {
			this.infoList = infoList;
		}

		public void setDatas(List<MessageReportInfo> infoList) {
			this.infoList = infoList;
			notifyDataSetChanged();
		}

		public void refreshContactorIcon() {
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return infoList.size();
		}

		@Override
		public Object getItem(int position) {
			return infoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			MessageReportInfo item = infoList.get(position);
			// Rows are recycled, so every call below resets icon, name, department, read flag and
			// sizes. This keeps a reused row from showing the previous person's state.
			if (convertView == null) {
				convertView = View.inflate(MessageReportActivity.this.context, R.layout.report_search_item, null);
			}
			ImageView iconImageView = (ImageView) convertView.findViewById(R.id.btn_no);
			TextView nameTV = (TextView) convertView.findViewById(R.id.rb_green);
			TextView departmentTV = (TextView) convertView.findViewById(android.support.v4.R.id.title);
			LinearLayout nameLayout = (LinearLayout) convertView.findViewById(R.id.tv_title);
			// English uses userNameEN and zh_cn uses userName. Every other language falls back to
			// userNameTC for both the avatar and the name.
			if (LanguageManager.getInstance().getCurrLanguage() == LanguageManager.Language.en) {
				iconImageView.setBackgroundDrawable(new BitmapDrawable(ContactModule.getInstance().getPersonIcon(item.userId, item.userNameEN)));
				nameTV.setText(item.userNameEN);
			} else if (LanguageManager.getInstance().getCurrLanguage() == LanguageManager.Language.zh_cn) {
				iconImageView.setBackgroundDrawable(new BitmapDrawable(ContactModule.getInstance().getPersonIcon(item.userId, item.userName)));
				nameTV.setText(item.userName);
			} else {
				iconImageView.setBackgroundDrawable(new BitmapDrawable(ContactModule.getInstance().getPersonIcon(item.userId, item.userNameTC)));
				nameTV.setText(item.userNameTC);
			}
			DeptInfo info = ContactModule.getInstance().getDepartment(item.deptId);
			// With a department the name sits at the bottom, above the department line. Without
			// one it is centered vertically.
			if (info != null) {
				departmentTV.setText(info.departmentName);

				departmentTV.setVisibility(View.VISIBLE);
				nameTV.setGravity(Gravity.BOTTOM);
			} else {
				departmentTV.setVisibility(View.GONE);
				nameTV.setGravity( Gravity.CENTER_VERTICAL);
			}
			TextView isReadView = (TextView) convertView.findViewById(R.id.action_cancel);
			isReadView.setText(item.readFlag ? getResources().getString(R.string.m02_message_report_p2p_readed) : getResources().getString(R.string.m02_message_report_p2p_unread));
			LinearLayout layoutPadding = (LinearLayout) convertView.findViewById(R.id.pc_icon);
			layoutPadding.setVisibility(View.GONE);

			// Size strategies are reapplied on every bind, so recycled rows follow the current
			// size setting.
			new ImageSizeStrategy(40).refreshSelf(iconImageView);
			new TextSizeStrategy(17).refreshSelf(nameTV);
			new TextSizeStrategy(13).refreshSelf(departmentTV);
			new LayoutSizeStrategy(0, 65, 69, 73).refreshSelf(nameLayout);

			return convertView;
		}
	}

	@Override
	protected void addRefreshStrategy() {
		// One TextSizeStrategy instance is shared by both tab labels, so they always resize
		// together.
		TextSizeStrategy textSizeStrategy = new TextSizeStrategy(17);
		LayoutSizeStrategy layoutSizeStrategy = new LayoutSizeStrategy(0, 34, 44, 54);
		viewRefresher.addStrategy(R.id.unread_person_tv, textSizeStrategy);
		viewRefresher.addStrategy(R.id.download_pro, textSizeStrategy);
	}
}
