/*
 * Builds the message tab, which shows one list holding normal chat conversations plus at most one
 * friendship-request entry and one group-management entry, with a pinned conversation kept on top.
 * On resume it reads the pinned id and asks the conversation presenter for data; initView rebuilds
 * the normal entries and then requests the latest friendship and group-management messages. Those
 * callbacks add or update the two special entries, and new messages arrive through updateMessage.
 * Every change goes through a sort with compare and an adapter refresh, and the refresh also
 * reports to HomeActivity whether anything is unread.
 */
package com.mireno.office.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.ext.group.TIMGroupCacheInfo;
import com.tencent.imsdk.ext.group.TIMGroupPendencyItem;
import com.tencent.imsdk.ext.sns.TIMFriendFutureItem;
import com.tencent.qcloud.presentation.presenter.ConversationPresenter;
import com.tencent.qcloud.presentation.presenter.FriendshipManagerPresenter;
import com.tencent.qcloud.presentation.presenter.GroupManagerPresenter;
import com.tencent.qcloud.presentation.viewfeatures.ConversationView;
import com.tencent.qcloud.presentation.viewfeatures.FriendshipMessageView;
import com.tencent.qcloud.presentation.viewfeatures.GroupManageMessageView;
import com.tencent.qcloud.timchat.model.Conversation;
import com.tencent.qcloud.timchat.model.CustomMessage;
import com.tencent.qcloud.timchat.model.FriendshipConversation;
import com.tencent.qcloud.timchat.model.GroupManageConversation;
import com.tencent.qcloud.timchat.model.MessageFactory;
import com.tencent.qcloud.timchat.model.NomalConversation;
import com.tencent.qcloud.timchat.utils.PushUtil;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.office.adapter.MessageAdapter;
import com.zkkj.oa.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MessageFragment extends Fragment implements
		ConversationView, FriendshipMessageView, GroupManageMessageView,
		View.OnClickListener, Comparator<Conversation> {
	private final String TAG = "ConversationFragment";
	private View view;
	/**
	 * The adapter is given this same list instance, so it must only be changed in place (clear,
	 * add, remove) and never reassigned. Each change needs notifyDataSetChanged before the list
	 * view shows it.
	 */
	private List<Conversation> conversationList = new LinkedList<>();
	private View emptyView;
	private MessageAdapter adapter;
	private ListView listView;

	private FriendshipManagerPresenter friendshipManagerPresenter;
	private GroupManagerPresenter groupManagerPresenter;

	private ConversationPresenter presenter;

	private FriendshipConversation friendshipConversation;
	private GroupManageConversation groupManageConversation;

	/**
	 * Holds the peers of the C2C and group conversations gathered during the last initView. It is
	 * rebuilt from scratch on each load.
	 */
	private List<String> groupList;
	/**
	 * Read from shared preferences on every resume. compare puts the conversation whose identifier
	 * equals this value ahead of all others.
	 */
	private String keepTopId;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated only once and kept in the field, so the adapter, listeners,
		// presenters and context menu are set up only on the first call. Later calls reuse the
		// same view and only ask the adapter to redraw.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_message, container,
					false);
			TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
			txtTitle.setText("消息");
			view.findViewById(R.id.rlSearch).setOnClickListener(this);
			view.findViewById(R.id.txtSearch).setOnClickListener(this);
			listView = (ListView) view.findViewById(R.id.list);
			emptyView = view.findViewById(R.id.emptyView);
			listView.setEmptyView(emptyView);
			adapter = new MessageAdapter(getActivity(),
					R.layout.message_list_item, conversationList);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					// The position indexes conversationList directly, because the adapter wraps
					// that same list.
					Conversation conversation = conversationList.get(i);
					conversation.navToDetail(getActivity());
					// After the group-management entry is opened, its last message and unread
					// count are requested again. The answer comes back through
					// onGetGroupManageLastMessage, which updates the entry in place.
					if (conversationList.get(i) instanceof GroupManageConversation){
						groupManagerPresenter.getGroupManageLastMessage();
					}
				}
			});

			// These presenters report back through the view interfaces this fragment implements.
			friendshipManagerPresenter = new FriendshipManagerPresenter(this);
			groupManagerPresenter = new GroupManagerPresenter(this);
			presenter = new ConversationPresenter(this);
			//注册上下文菜单
			registerForContextMenu(listView);

		}
		adapter.notifyDataSetChanged();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// This is read before the refresh below, so a pin changed on another screen takes effect
		// in this sort.
		keepTopId = TXShareFileUtil.getInstance().getString("keep_top", "");
		presenter.getConversation();
		refresh();
		PushUtil.getInstance().reset();
	}

	/**
	 * 初始化会话列表
	 *
	 * @param conversationList 会话列表
	 */
	public void initView(List<TIMConversation> conversationList) {
		// The special entries are set to null so that the last-message callbacks that follow
		// create and append new ones. Otherwise those callbacks would update objects that are no
		// longer in the cleared list.
		this.conversationList.clear();
		friendshipConversation = null;
		groupManageConversation = null;
		groupList = new ArrayList<>();
		for (TIMConversation item : conversationList) {
			switch (item.getType()) {
				case C2C:
				case Group:
					this.conversationList.add(new NomalConversation(item));
					groupList.add(item.getPeer());
					break;
				// System conversations get no row of their own. System messages instead trigger a
				// group-management request in updateMessage.
				case System:
					break;
			}
		}
		//更新好友关系链消息
		friendshipManagerPresenter.getFriendshipLastMessage();
		//更新群系统消息
		groupManagerPresenter.getGroupManageLastMessage();
	}

	/**
	 * 更新会话消息
	 *
	 * @param message 新消息
	 */
	public void updateMessage(TIMMessage message) {
		// A null message only redraws the existing rows.
		if (message == null) {
			adapter.notifyDataSetChanged();
			return;
		}

		if (message.getConversation().getType() == TIMConversationType.System) {
			groupManagerPresenter.getGroupManageLastMessage();
			return;
		}

		//若为自定义消息，则不予显示
		if (MessageFactory.getMessage(message) instanceof CustomMessage) {
			return;
		}

		// A new wrapper is matched against the list with equals. If an equal entry exists, that
		// object is kept, so its own state survives, and it is taken out of the list. Either way
		// the entry is added back exactly once with the new last message, and the sort then places
		// it.
		NomalConversation conversation = new NomalConversation(message.getConversation());
		Iterator<Conversation> iterator = conversationList.iterator();
		while (iterator.hasNext()) {
			Conversation c = iterator.next();
			if (conversation.equals(c)) {
				conversation = (NomalConversation) c;
				iterator.remove();
				break;
			}
		}
		conversation.setLastMessage(MessageFactory.getMessage(message));
		conversationList.add(conversation);

		Collections.sort(conversationList, this);
		refresh();
	}

	/**
	 * 更新好友关系链消息
	 */
	public void updateFriendshipMessage() {
		friendshipManagerPresenter.getFriendshipLastMessage();
	}

	/**
	 * 删除会话
	 */
	public void removeConversation(String identify) {
		// Entries with a null identifier are skipped, and at most one matching entry is removed.
		Iterator<Conversation> iterator = conversationList.iterator();
		while (iterator.hasNext()) {
			Conversation conversation = iterator.next();
			if (conversation.getIdentify() != null && conversation.getIdentify().equals(identify)) {
				iterator.remove();
				adapter.notifyDataSetChanged();
				return;
			}

		}
	}

	/**
	 * 更新会话
	 */
	public void updateGroupInfo(TIMGroupCacheInfo info) {
		// Nothing in the list is changed here. The adapter redraws only when the group is present,
		// so it re-reads the group's current data.
		for (Conversation conversation : conversationList) {
			if (conversation.getIdentify() != null && conversation.getIdentify().equals(info.getGroupInfo().getGroupId())) {
				adapter.notifyDataSetChanged();
				return;
			}
		}

	}

	/**
	 * 更新会话
	 */
	public void refresh() {
		// The unread flag receives true only when the total is zero. For example, unread counts of
		// 2, 0 and 3 give a total of 5, so the flag receives false.
		Collections.sort(conversationList, this);
		adapter.notifyDataSetChanged();
		if (getActivity() instanceof HomeActivity) {
			((HomeActivity) getActivity()).setMsgUnread(getTotalUnreadNum() == 0);
		}
	}

	@Override
	public void onGetFriendshipMessage(List<TIMFriendFutureItem> requests) {
		// The request list itself is not used. Only the summary entry's last message and count are
		// requested again.
		friendshipManagerPresenter.getFriendshipLastMessage();
	}

	/**
	 * 更新好友管理消息
	 */
	@Override
	public void onGetFriendshipLastMessage(TIMFriendFutureItem message, long unreadCount) {
		// Created on the first callback after each reload and updated in place afterwards, so this
		// entry is added to the list at most once per load.
		if (friendshipConversation == null) {
			friendshipConversation = new FriendshipConversation(message);
			conversationList.add(friendshipConversation);
		} else {
			friendshipConversation.setLastMessage(message);
		}
		friendshipConversation.setUnreadCount(unreadCount);
		Collections.sort(conversationList, this);
		refresh();
	}

	@Override
	public void onGetGroupManageMessage(List<TIMGroupPendencyItem> pendencyItems) {

	}

	/**
	 * 更新申请列表
	 */
	@Override
	public void onGetGroupManageLastMessage(TIMGroupPendencyItem message, long unreadCount) {
		// Same pattern as the friendship entry: created once per load, then updated in place.
		if (groupManageConversation == null) {
			groupManageConversation = new GroupManageConversation(message);
			conversationList.add(groupManageConversation);
		} else {
			groupManageConversation.setLastMessage(message);
		}
		groupManageConversation.setUnreadCount(unreadCount);
		Collections.sort(conversationList, this);
		refresh();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The menu position is an index into conversationList.
		Conversation conversation = conversationList.get(acmi.position);
		//只有普通会话才能删除
		if (conversation instanceof NomalConversation) {
			// Item id 1 is the value that onContextItemSelected checks for deletion.
			menu.add(0, 1, 0, getString(R.string.conversation_del));
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		NomalConversation conversation = (NomalConversation) conversationList.get(acmi.position);
		switch (item.getItemId()) {
			case 1:
				if (conversation == null) {
					break;
				}
				// The row is removed locally only when the presenter reports that the deletion
				// succeeded.
				if (presenter.delConversation(conversation.getType(), conversation.getIdentify())) {
					conversationList.remove(conversation);
					adapter.notifyDataSetChanged();
					refresh();
				}
				break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Adds up the unread counts of every entry, including the two special ones, into a long.
	 */
	private long getTotalUnreadNum() {
		long unread = 0;
		for (Conversation conversation : conversationList) {
			unread += conversation.getUnreadNum();
		}
		return unread;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rlSearch:
			case R.id.txtSearch:
				startActivity(new Intent(getContext(), SearchActivity.class));
				break;
		}
	}

	// 置顶会话排在最前
	@Override
	public int compare(Conversation conversation, Conversation conversation1) {
		// With a pinned id of "a", compare(a, b) returns -1 and compare(b, a) returns 1. Any pair
		// without the pinned entry falls through to Conversation.compareTo.
		if (conversation != null && keepTopId.equals(conversation.getIdentify())) return -1;
		if (conversation1 != null && keepTopId.equals(conversation1.getIdentify())) return 1;
		return conversation.compareTo(conversation1);
	}
}
