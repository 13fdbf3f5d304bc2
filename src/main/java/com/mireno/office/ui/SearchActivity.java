/*
 * Searches stored contacts and group memberships as the user types. At start, work posted to
 * mWorkHandler rebuilds the GroupUser box from the members of each "Public" group who also have a
 * stored UserProfile. Each edit hands the keyword to SearchGroupAdapter directly. It also queries
 * UserProfile names through mWorkHandler and then applies the result through mMainHandler,
 * dropping any result whose keyword is no longer in the field. The radio buttons choose all,
 * contacts or groups by toggling the two lists and their headings, and tapping a group row opens
 * that group's chat.
 */
package com.mireno.office.ui;

import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupManagerExt;
import com.tencent.qcloud.timchat.model.GroupInfo;
import com.tencent.qcloud.timchat.model.ProfileSummary;
import com.tencent.qcloud.timchat.ui.ChatActivity;
import com.mireno.office.adapter.SearchFriendAdapter;
import com.mireno.office.adapter.SearchGroupAdapter;
import com.mireno.office.model.GroupUser;
import com.mireno.office.model.UserProfile;
import com.mireno.office.model.UserProfile_;
import com.mireno.office.utils.BoxStoreManager;
import com.mireno.office.utils.Logger;
import com.zkkj.oa.R;

import io.objectbox.Box;

import java.util.List;

public class SearchActivity extends BaseActivity implements TextWatcher, RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {

    private EditText edtSearch;
    private RadioGroup radioGroup;
    private ListView lvFriendList;
    private ListView lvGroupList;
    private SearchFriendAdapter friendAdapter;
    /**
     * Empty view shared by both lists, so either list's adapter state can show or hide it.
     */
    private ImageView imgStub;
    private TextView hintFriend;
    private TextView hintGroup;
    private SearchGroupAdapter groupAdater;

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_search, null);
    }

    @Override
    protected void initView() {
        findViewById(R.id.txtCancel).setOnClickListener(this);
        edtSearch = (EditText) findViewById(R.id.edtSearch);
        edtSearch.addTextChangedListener(this);
        imgStub = (ImageView) findViewById(R.id.imgStub);
        hintFriend = (TextView) findViewById(R.id.hintFriend);
        hintGroup = (TextView) findViewById(R.id.hintGroup);
        // Both headings stay hidden until a search returns rows.
        hintFriend.setVisibility(View.GONE);
        hintGroup.setVisibility(View.GONE);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        lvFriendList = (ListView) findViewById(R.id.lvFriendList);
        lvFriendList.setEmptyView(imgStub);
        lvGroupList = (ListView) findViewById(R.id.lvGroupList);
        lvGroupList.setEmptyView(imgStub);
        // Only group rows react to taps; friend rows open nothing here.
        lvGroupList.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        friendAdapter = new SearchFriendAdapter(this);
        lvFriendList.setAdapter(friendAdapter);

        groupAdater = new SearchGroupAdapter(this);
        lvGroupList.setAdapter(groupAdater);

        // 初始化默认选中全部
        radioGroup.check(R.id.rbAll);


        // By this point rbAll has been checked, which already ran onCheckedChanged with empty
        // adapters: both lists are visible and no headings are shown.
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                // 缓存群组与人员
                List<ProfileSummary> groups = GroupInfo.getInstance().getGroupListByType("Public");
                final Box<UserProfile> userBox = BoxStoreManager.getInstance().getBoxStore().boxFor(UserProfile.class);
                final Box<GroupUser> box = BoxStoreManager.getInstance().getBoxStore().boxFor(GroupUser.class);
                // The cache is emptied before any member request is made, so a search right after
                // opening may see an empty or partial group cache. Rows are then refilled as each
                // callback arrives.
                box.removeAll();
                // A null group list leaves the cache empty.
                if (groups != null) {
                    for (final ProfileSummary profileSummary : groups) {
                        // One asynchronous request is made per group, and callbacks may arrive in
                        // any order. An error is ignored, so that group's members simply never
                        // appear in the cache.
                        TIMGroupManagerExt.getInstance().getGroupMembers(profileSummary.getIdentify(), new TIMValueCallBack<List<TIMGroupMemberInfo>>() {
                            @Override
                            public void onError(int i, String s) {

                            }

                            @Override
                            public void onSuccess(List<TIMGroupMemberInfo> timGroupMemberInfos) {

                                for (TIMGroupMemberInfo timGroupMemberInfo : timGroupMemberInfos) {
                                    // Members with no stored profile for their account are
                                    // skipped; for the rest, the first match supplies the name and
                                    // head.
                                    List<UserProfile> userProfiles = userBox.find(UserProfile_.account, timGroupMemberInfo.getUser());
                                    if (userProfiles != null && userProfiles.size() > 0) {
                                        GroupUser groupUser = new GroupUser();
                                        groupUser.setGid(profileSummary.getIdentify());
                                        groupUser.setGname(profileSummary.getName());
                                        groupUser.setUid(timGroupMemberInfo.getUser());
                                        UserProfile userProfile = userProfiles.get(0);
                                        // The group name card wins over the profile name. For
                                        // example, card "Ann (HR)" is stored as-is, while an empty
                                        // card falls back to the profile's name.
                                        if (TextUtils.isEmpty(timGroupMemberInfo.getNameCard())) {
                                            groupUser.setUname(userProfile.getName());
                                        } else {
                                            groupUser.setUname(timGroupMemberInfo.getNameCard());
                                        }
                                        groupUser.setUhead(userProfile.getHead());
                                        // One row is stored per group membership, so a user in two
                                        // groups yields two rows with different gid values.
                                        box.put(groupUser);
                                    }
                                }
                            }
                        });
                    }
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtCancel:
                finish();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        // Logging only. The search is driven from afterTextChanged.
        Logger.o(new Exception(), "start : " + start + ", count : " + count + ", after : " + after);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Logger.o(new Exception(), "start : " + start + ", count : " + count + ", before : " + before);
    }

    @Override
    public void afterTextChanged(Editable s) {
        Logger.o(new Exception(), "s : " + s.toString());
        // Runs on every edit, including deletions down to an empty field.
        search(s.toString());

    }

    private void search(final String keyword) {
        // The group search runs before the emptiness check, so an empty keyword also reaches the
        // group adapter.
        groupAdater.search(keyword);
        // An empty keyword clears friend rows and hides both headings right away, without querying
        // the store.
        if (TextUtils.isEmpty(keyword)) {
            hintFriend.setVisibility(View.GONE);
            friendAdapter.updateView(null);
            hintGroup.setVisibility(View.GONE);

        } else {
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    Box<UserProfile> box = BoxStoreManager.getInstance().getBoxStore().boxFor(UserProfile.class);
                    // Matches users whose name contains the keyword as a substring.
                    final List<UserProfile> userList = box.query().contains(UserProfile_.name, keyword).build().find();
                    // Results are handed back through mMainHandler before any view is touched.
                    mMainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // A result for a keyword no longer in the field is dropped.
                            if (!keyword.equals(edtSearch.getText().toString())) {
                                return;
                            }
                            // The friend heading shows only on the all tab. The group heading
                            // additionally needs group rows to exist. With no user match, only the
                            // friend heading is hidden; the group heading keeps its last state.
                            if (userList != null && userList.size() > 0) {
                                friendAdapter.setKeyword(keyword);
                                // Headings show only on the all tab, the group one only with group rows.
                                hintFriend.setVisibility(radioGroup.getCheckedRadioButtonId() == R.id.rbAll ? View.VISIBLE : View.GONE);
                                hintGroup.setVisibility(radioGroup.getCheckedRadioButtonId() == R.id.rbAll && groupAdater.getCount() > 0 ? View.VISIBLE : View.GONE);
                            } else {
                                hintFriend.setVisibility(View.GONE);
                            }
                            // An empty or null list is passed too, which replaces the previous
                            // rows.
                            friendAdapter.updateView(userList);

                        }
                    });
                }
            });
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The null checks cover a check change that arrives before initData has created the
        // adapters.
        switch (checkedId) {
            case R.id.rbAll:
                // On the all tab, each heading shows only when its adapter has rows. For example,
                // 3 friends and 0 groups shows only the friend heading.
                if (null != friendAdapter && friendAdapter.getCount() > 0) {
                    hintFriend.setVisibility(View.VISIBLE);
                } else {
                    hintFriend.setVisibility(View.GONE);
                }

                if (null != groupAdater && groupAdater.getCount() > 0) {
                    hintGroup.setVisibility(View.VISIBLE);
                } else {
                    hintGroup.setVisibility(View.GONE);

                }
                lvGroupList.setVisibility(View.VISIBLE);
                lvFriendList.setVisibility(View.VISIBLE);
                break;
            // Headings are hidden on single-type tabs because only one list is visible.
            case R.id.rbContact:
                hintFriend.setVisibility(View.GONE);
                hintGroup.setVisibility(View.GONE);
                lvGroupList.setVisibility(View.GONE);
                lvFriendList.setVisibility(View.VISIBLE);
                break;
            case R.id.rbGroups:
                hintFriend.setVisibility(View.GONE);
                hintGroup.setVisibility(View.GONE);
                lvFriendList.setVisibility(View.GONE);
                lvGroupList.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the group adapter directly, and the item is cast to GroupUser.
        GroupUser groupUser = (GroupUser) groupAdater.getItem(position);
        Intent intent = new Intent(SearchActivity.this, ChatActivity.class);
        intent.putExtra("identify", groupUser.getGid());
        // The chat is opened as a group conversation keyed by the row's gid, not by the member.
        intent.putExtra("type", TIMConversationType.Group);
        startActivity(intent);
    }
}
