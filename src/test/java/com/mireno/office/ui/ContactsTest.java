/*
 * Drives the contacts and messaging screens end to end under Robolectric. Each test either signs
 * an account in through the splash into home or launches one screen directly. It then taps rows
 * and buttons and checks the intents started, the rows shown, and the state left in the ObjectBox
 * store, the shared-preference util and the IM manager. Groups are made beforehand through the
 * same presenter the app uses; createGroup logs the owner in to IM first, so the IM session can
 * differ from the account signed in to home. Shared helpers check pinyin order with letter
 * headers, drive the letter index, find fragments nested in child managers and follow the
 * chat-to-group-detail chain.
 */
package com.mireno.office.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.view.TXLetterIndexView;
import com.mireno.office.AppTest;
import com.mireno.office.model.DepartmentBean;
import com.mireno.office.model.DepartmentFriendBean.DepartmentFriend.Friend;
import com.mireno.office.model.GeneralContact;
import com.mireno.office.model.GroupProfiles;
import com.mireno.office.model.GroupProfiles_;
import com.mireno.office.model.GroupUser;
import com.mireno.office.model.GroupUser_;
import com.mireno.office.model.MemberBean;
import com.mireno.office.model.UserProfile;
import com.mireno.office.utils.BoxStoreManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupManagerExt;
import com.tencent.qcloud.presentation.presenter.GroupManagerPresenter;
import com.tencent.qcloud.timchat.model.Conversation;
import com.tencent.qcloud.timchat.model.GroupInfo;
import com.tencent.qcloud.timchat.model.ProfileSummary;
import com.tencent.qcloud.timchat.ui.ChatActivity;
import com.tencent.qcloud.timchat.ui.EditActivity;
import com.zkkj.oa.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.objectbox.Box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Messages tab, contacts tab, departments and recent contacts, department members, contact detail, search, groups
 * tab, creating a group, group detail, group members and member select.
 */
public class ContactsTest extends AppTest {

    @Test
    public void contactsTabListsDepartmentsSwitchesToGroupsAndSearches() throws Exception {
        // Returns only after the splash has finished and the staff cache holds at least one user,
        // so the contacts lists have data to show.
        HomeActivity home = home("wangwu");
        FriendFragment tab = contactsTab(home);
        // The department list lives in a fragment nested under the contacts tab, which fragment()
        // reaches by walking child fragment managers.
        ListView departments = fragment(home, MyFriendFragment.class).getView().findViewById(R.id.lvDepartment);
        // The list fills asynchronously, so the rows are read only once at least one exists.
        idleUntil(() -> departments.getCount() > 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < departments.getCount(); i++) {
            names.add(((DepartmentBean.Department) departments.getItemAtPosition(i)).content);
        }
        // The order is checked exactly, so any sorting or filtering of departments would break
        // this line.
        assertEquals(Arrays.asList("总经办", "行政部", "技术部", "财务部"), names);
        // A null view is passed because only the position matters to the click listener; position
        // 2 is the third department.
        departments.performItemClick(null, 2, 0);
        Intent page = next(home, DepartmentDetailActivity.class);
        // Both extras must come from the clicked item, the id here being 3 for the third row.
        assertEquals("3", page.getStringExtra("department_id"));
        assertEquals("技术部", page.getStringExtra("department"));

        // The radio buttons swap the page inside the tab's own container; idle lets the fragment
        // transaction commit before it is read.
        tab.getView().findViewById(R.id.rbGroups).performClick();
        idle();
        assertTrue(container(tab) instanceof MyGroupFragment);
        tab.getView().findViewById(R.id.rbFriends).performClick();
        idle();
        assertTrue(container(tab) instanceof MyFriendFragment);
        tab.getView().findViewById(R.id.rlSearch).performClick();
        next(home, SearchActivity.class);
    }

    @Test
    public void departmentMemberDetailDialsAndChatsThenListsRecentContact() throws Exception {
        // Recorded before sign-in so the recent-contact timestamp can later be shown to have been
        // written during this test.
        long start = System.currentTimeMillis();
        HomeActivity home = home("zhouba");
        // Carries the same two extras that the department list sends, so the screen opens as it
        // would from a tap.
        Intent intent = new Intent(app, DepartmentDetailActivity.class).putExtra("department", "技术部").putExtra("department_id", "3");
        DepartmentDetailActivity department = launch(DepartmentDetailActivity.class, intent);
        ListView members = department.findViewById(R.id.lvFriendList);
        idleUntil(() -> members.getCount() > 0);
        assertEquals("技术部", text(department.getWindow().getDecorView(), R.id.txtDepartment));
        List<String> accounts = new ArrayList<>();
        for (int i = 0; i < members.getCount(); i++) accounts.add(((Friend) members.getItemAtPosition(i)).account);
        // The member list keeps this exact order of accounts, so position 1 below is the second
        // member.
        assertEquals(Arrays.asList("wangwu", "zhaoliu"), accounts);

        members.performItemClick(null, 1, 0);
        FriendDetailActivity detail = follow(department, FriendDetailActivity.class);
        View root = detail.getWindow().getDecorView();
        assertEquals("赵六", text(root, R.id.txtUserName));
        assertEquals("测试工程师", text(root, R.id.txtRemark));
        assertEquals("技术部", text(root, R.id.txtDepartment));
        // Dialling uses ACTION_DIAL with a tel: URI built from the member's phone, which opens the
        // dialer rather than placing the call.
        click(detail, R.id.imgCall);
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:18612345678", dial.getDataString());
        click(detail, R.id.txtSend);
        // Send starts a one-to-one chat; a C2C chat's title row has no 详情 entry, unlike a group
        // chat.
        assertTrue(detailEntry(launch(ChatActivity.class, assertChat(detail, "zhaoliu", TIMConversationType.C2C))).isEmpty());

        // Going back to the contacts tab makes the recent-contact list reflect the chat just
        // opened.
        contactsTab(home);
        ListView recent = fragment(home, MyFriendFragment.class).getView().findViewById(R.id.lvGeneralContact);
        // The recent list is capped at four rows.
        assertTrue(recent.getCount() <= 4);
        // The newest contact sits at position 0, and its timestamp must be no earlier than the
        // test's start.
        GeneralContact latest = (GeneralContact) recent.getItemAtPosition(0);
        assertEquals("zhaoliu", latest.getAccount());
        assertTrue(latest.timestamp >= start);
        // The row renders the display name, not the account id it stores.
        assertEquals("赵六", text(recent.getAdapter().getView(0, null, recent), R.id.txtName));
        recent.performItemClick(null, 0, 0);
        assertChat(home, "zhaoliu", TIMConversationType.C2C);
    }

    @Test
    public void searchFindsContactsByNameAndGroupsByMemberThenOpensThem() throws Exception {
        home("zhangsan");
        // Made by the signed-in account with one other member; the nanoTime suffix keeps each
        // run's group name distinct.
        String group = createGroup("zhangsan", "搜索群" + System.nanoTime(), "zhaoliu");
        SearchActivity search = launch(SearchActivity.class);
        // Group search matches on the stored GroupUser rows, so the test waits until rows for this
        // gid exist.
        idleUntil(() -> !BoxStoreManager.getInstance().getBoxStore().boxFor(GroupUser.class).find(GroupUser_.gid, group).isEmpty());
        View root = search.getWindow().getDecorView();
        ListView friends = search.findViewById(R.id.lvFriendList);
        ListView groups = search.findViewById(R.id.lvGroupList);

        // One query searches contacts and groups together.
        type(search, R.id.edtSearch, "赵六");
        idleUntil(() -> friends.getCount() > 0);
        assertEquals("zhaoliu", ((UserProfile) friends.getItemAtPosition(0)).getAccount());
        // Other groups may also contain this member, so the row is found by gid; the last match
        // wins.
        int row = -1;
        for (int i = 0; i < groups.getCount(); i++) {
            if (group.equals(((GroupUser) groups.getItemAtPosition(i)).getGid())) row = i;
        }
        // The summary names the member whose name matched the query.
        assertEquals("包含:赵六", text(groups.getAdapter().getView(row, null, groups), R.id.txtSummary));
        assertEquals(View.VISIBLE, root.findViewById(R.id.hintFriend).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.hintGroup).getVisibility());
        // In a single-section mode the other list is hidden and both section hints go away, since
        // a hint is only needed when both lists show.
        click(search, R.id.rbContact);
        assertEquals(View.GONE, groups.getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.hintFriend).getVisibility());
        click(search, R.id.rbGroups);
        assertEquals(View.GONE, friends.getVisibility());
        click(search, R.id.rbAll);
        assertEquals(View.VISIBLE, friends.getVisibility());
        // Tapping a matched group opens its group chat.
        groups.performItemClick(null, row, 0);
        assertChat(search, group, TIMConversationType.Group);

        // A freshly built row view still has working call and avatar buttons.
        View contact = friends.getAdapter().getView(0, null, friends);
        contact.findViewById(R.id.imgCall).performClick();
        assertEquals("tel:18612345678", shadowOf(search).getNextStartedActivity().getDataString());
        contact.findViewById(R.id.imgUser).performClick();
        FriendDetailActivity detail = follow(search, FriendDetailActivity.class);
        assertEquals("赵六", text(detail.getWindow().getDecorView(), R.id.txtUserName));
        click(detail, R.id.txtSend);
        assertChat(detail, "zhaoliu", TIMConversationType.C2C);
        // Sending from a detail opened by search also finishes the detail screen.
        assertTrue(detail.isFinishing());
        // An id absent from the staff cache, marked as coming from search.
        FriendDetailActivity unknown = launch(FriendDetailActivity.class,
                new Intent(app, FriendDetailActivity.class).putExtra("id", "nobody").putExtra("fromSearch", true));
        // Clears any queued start, so the null check below reflects only the Send tap.
        shadowOf(app).clearNextStartedActivities();
        click(unknown, R.id.txtSend);
        assertNull(shadowOf(unknown).getNextStartedActivity());

        // With the contacts filter on, the hints stay hidden even when the list has results.
        click(search, R.id.rbContact);
        type(search, R.id.edtSearch, "赵");
        idleUntil(() -> friends.getCount() > 0);
        assertEquals(View.GONE, root.findViewById(R.id.hintFriend).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.hintGroup).getVisibility());
        // An empty query empties both lists instead of listing everything.
        type(search, R.id.edtSearch, "");
        idle();
        assertEquals(0, friends.getCount());
        assertEquals(0, groups.getCount());
        assertEquals(View.GONE, root.findViewById(R.id.hintFriend).getVisibility());
    }

    @Test
    public void messageTabListsGroupsPinnedFirstWithUnreadBadgeAndDeletes() throws Exception {
        // Both groups are made by one account with sunqi as member; sunqi later signs in and views
        // them.
        String pinned = createGroup("zhaoliu", "置顶群" + System.nanoTime(), "sunqi");
        // Waits over a second so the two groups' creation times differ and the newer one is
        // ordered after.
        Thread.sleep(1100);
        String newer = createGroup("zhaoliu", "新群" + System.nanoTime(), "sunqi");
        // Adds a one-to-one message between the two accounts, so sunqi's list also holds a
        // conversation with zhaoliu.
        TIMManager.getInstance().deliver(TIMConversationType.C2C, "sunqi", "zhaoliu", new TIMMessage("你好"), Arrays.asList("zhaoliu", "sunqi"));
        signIn("sunqi", "123456");
        // The keep_top preference names the older group, which must still be listed first.
        TXShareFileUtil.getInstance().putString("keep_top", pinned);
        HomeActivity home = splashToHome();
        MessageFragment fragment = fragment(home, MessageFragment.class);
        ListView list = fragment.getView().findViewById(R.id.list);
        assertEquals(0, position(list, pinned));
        View row = list.getAdapter().getView(position(list, newer), null, list);
        assertEquals(GroupInfo.getInstance().getGroupName(newer), text(row, R.id.txtMsgTitle));
        // A new group's summary is its creation notice, and that notice counts as one unread
        // message.
        assertEquals("创建群组“" + GroupInfo.getInstance().getGroupName(newer) + "”", text(row, R.id.txtMsgSummary));
        assertEquals("1", text(row, R.id.unread_num));
        // a row still loading zhaoliu's head keeps the team icon once it shows a group
        View recycled = list.getAdapter().getView(position(list, "zhaoliu"), null, list);
        ImageView avatar = list.getAdapter().getView(position(list, newer), recycled, list).findViewById(R.id.imgAvatar);
        // Waits until the loader no longer holds a pending head load for the recycled view, so a
        // late result cannot replace the team icon after the check.
        idleUntil(() -> ImageLoader.getInstance().getLoadingUriForView(avatar) == null);
        assertEquals(R.drawable.news_ico_team, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        TabHost tabHost = home.findViewById(android.R.id.tabhost);
        // The message tab's indicator shows the unread badge while any conversation is unread.
        View badge = shadowOf(shadowOf(tabHost).getSpecByTag(home.getString(R.string.home_message_tab)))
                .getIndicatorAsView().findViewById(R.id.tabUnread);
        assertEquals(View.VISIBLE, badge.getVisibility());

        list.performItemClick(null, position(list, newer), 0);
        assertChat(home, newer, TIMConversationType.Group);
        fragment.getView().findViewById(R.id.rlSearch).performClick();
        next(home, SearchActivity.class);

        for (String id : new String[]{pinned, newer, "zhaoliu"}) {
            // getChildAt takes an index among visible children, so the list position is shifted by
            // the first visible position.
            list.showContextMenuForChild(list.getChildAt(position(list, id) - list.getFirstVisiblePosition()));
            idle();
            // The context menu is an AlertDialog whose first item is the delete entry.
            ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            assertEquals(home.getString(R.string.conversation_del), menu.getItemAtPosition(0).toString());
            shadowOf(menu).performItemClick(0);
            idle();
        }
        // Deleting all three conversations empties the list and the IM conversation list, and
        // hides the tab badge.
        assertEquals(0, list.getCount());
        assertTrue(TIMManager.getInstance().getConversationList().isEmpty());
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void groupTabListsJoinedAndCreatedGroupsAndStartsOne() throws Exception {
        // This account joins a group made by another, then makes its own group with two more
        // members.
        String joined = createGroup("lisi", "加入群" + System.nanoTime(), "zhouba");
        String own = createGroup("zhouba", "自建群" + System.nanoTime(), "lisi", "wangwu");
        HomeActivity home = home("zhouba");
        contactsTab(home).getView().findViewById(R.id.rbGroups).performClick();
        idle();
        View page = fragment(home, MyGroupFragment.class).getView();
        ListView list = page.findViewById(R.id.lvGroupList);
        // Joined and created groups are listed together, here in creation order.
        assertEquals(Arrays.asList(joined, own), groupIds(list));
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(GroupInfo.getInstance().getGroupName(own), text(row, R.id.txtName));
        // The created group has the owner plus two members, so three.
        assertEquals("共3人", text(row, R.id.txtNum));

        // The My Create filter keeps only groups this account owns.
        page.findViewById(R.id.rbMyCreate).performClick();
        assertEquals(Collections.singletonList(own), groupIds(list));
        list.performItemClick(null, 0, 0);
        assertChat(home, own, TIMConversationType.Group);

        // Startup opens the group-name editor and does not stay checked: the filter stays on My
        // Create.
        page.findViewById(R.id.rbStartup).performClick();
        assertEquals("create_group_name", next(home, EditUserInfoActivity.class).getStringExtra("action"));
        assertEquals(R.id.rbMyCreate, ((RadioGroup) page.findViewById(R.id.radioGroup)).getCheckedRadioButtonId());
    }

    @Test
    public void contactScreenCreatesGroupFromChosenStaff() throws Exception {
        home("zhangsan");
        String name = "项目群" + System.nanoTime();
        // Opened with the group name as the create flow passes it.
        ContactActivity screen = launch(ContactActivity.class, new Intent(app, ContactActivity.class).putExtra("group_name", name));
        ListView list = screen.findViewById(R.id.lvContact);
        idleUntil(() -> list.getCount() > 0);
        assertSortedWithHeaders(list, i -> ((Friend) list.getItemAtPosition(i)).getPinyin());
        assertLetterIndex(screen, list, i -> ((Friend) list.getItemAtPosition(i)).getFirstLatter());

        // Confirming with nobody chosen only toasts and creates nothing.
        click(screen, R.id.txtConfirm);
        assertEquals("请至少选择一个联系人", ShadowToast.getTextOfLatestToast());
        // the search runs on the work thread; the rows change only with the notify on the main thread
        int all = list.getCount();
        type(screen, R.id.edtSearch, "四");
        // Runs only the work handler's looper; the main looper has not yet delivered the notify.
        shadowOf(screen.mWorkHandler.getLooper()).idle();
        assertEquals(all, list.getAdapter().getCount());
        idleUntil(() -> list.getCount() == 1);
        // Picks the single match while filtered.
        list.performItemClick(null, 0, 0);
        // Clearing the query restores the full list, and the choice made while filtered survives.
        type(screen, R.id.edtSearch, "");
        idleUntil(() -> list.getCount() > 1);
        // Looked up after the restore, since positions differ from the filtered list.
        int wangwu = position(list, "wangwu");
        // Three taps toggle on, off and on, leaving the row checked.
        list.performItemClick(null, wangwu, 0);
        list.performItemClick(null, wangwu, 0);
        list.performItemClick(null, wangwu, 0);
        ImageView check = list.getAdapter().getView(wangwu, null, list).findViewById(R.id.imgCheckbox);
        assertEquals(R.drawable.chat_ico_choose_press, shadowOf(check.getDrawable()).getCreatedFromResId());
        // The confirm label counts the chosen staff: the filtered pick plus this one.
        assertEquals("完成(2)", text(screen.getWindow().getDecorView(), R.id.txtConfirm));
        // The avatar row shows both chosen members.
        assertEquals(2, shown(screen));

        // Confirming creates the group, toasts success, finishes the screen and opens its chat.
        click(screen, R.id.txtConfirm);
        idleUntil(screen::isFinishing);
        assertEquals(screen.getString(R.string.create_group_succeed), ShadowToast.getTextOfLatestToast());
        Intent chat = next(screen, ChatActivity.class);
        assertEquals(name, chat.getStringExtra("name"));
        String id = chat.getStringExtra("identify");
        // The new group holds the creator followed by the two chosen accounts.
        assertEquals(Arrays.asList("zhangsan", "lisi", "wangwu"), TIMGroupManagerExt.getInstance().getMemberIds(id));
    }

    @Test
    public void groupDetailMutesPinsRenamesQuitsAndDismisses() throws Exception {
        String id = createGroup("zhangsan", "详情群" + System.nanoTime(), "lisi", "wangwu");
        // A Private-type group is made as well, to check its detail shows its name too.
        String closed = createGroupOfType("Private", "zhangsan", "私有群", "lisi");
        HomeActivity home = home("lisi");
        assertEquals("私有群", text(detail(home, closed).getWindow().getDecorView(), R.id.txtGroupName));
        GroupDetailActivity detail = detail(home, id);
        ViewGroup root = (ViewGroup) detail.getWindow().getDecorView();
        // The avatar row shows all three members.
        assertEquals(3, shown(detail));
        assertEquals(GroupInfo.getInstance().getGroupName(id), text(root, R.id.txtGroupName));
        assertEquals("共3人", text(root, R.id.txtGroupNum));
        // A plain member sees the quit label, not dismiss.
        assertEquals("退出群", text(root, R.id.txtExitGroup));

        Box<GroupProfiles> box = BoxStoreManager.getInstance().getBoxStore().boxFor(GroupProfiles.class);
        // Muting stores one GroupProfiles row for the gid with keepFree set.
        click(detail, R.id.btnKeepFree);
        assertEquals(1, box.find(GroupProfiles_.gid, id).size());
        assertTrue(box.find(GroupProfiles_.gid, id).get(0).keepFree);
        // Pinning writes the group id into the keep_top preference.
        click(detail, R.id.btnKeepTop);
        assertEquals(id, TXShareFileUtil.getInstance().getString("keep_top", ""));
        // A fresh detail screen reads both settings back as checked without adding a second row.
        GroupDetailActivity again = detail(home, id);
        assertTrue(((ToggleButton) again.findViewById(R.id.btnKeepFree)).isChecked());
        assertTrue(((ToggleButton) again.findViewById(R.id.btnKeepTop)).isChecked());
        assertEquals(1, box.find(GroupProfiles_.gid, id).size());
        // Turning both off deletes the profile row and empties the pinned preference.
        click(again, R.id.btnKeepFree);
        click(again, R.id.btnKeepTop);
        assertEquals(0, box.find(GroupProfiles_.gid, id).size());
        assertEquals("", TXShareFileUtil.getInstance().getString("keep_top", ""));

        click(detail, R.id.txtName);
        // Robolectric only records the start, so the editor is launched by hand with the same
        // intent.
        Intent request = shadowOf(detail).getNextStartedActivityForResult().intent;
        EditActivity edit = launch(EditActivity.class, request);
        // The editor's form is read by position: child 1 is the text field and child 2 the confirm
        // button.
        ViewGroup form = (ViewGroup) ((ViewGroup) edit.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(1)).setText("新群名");
        form.getChildAt(2).performClick();
        idleUntil(edit::isFinishing);
        // Hands the editor's result back to the detail screen, which then shows and stores the new
        // name.
        shadowOf(detail).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("新群名", text(root, R.id.txtName));
        assertEquals("新群名", text(root, R.id.txtGroupName));
        assertEquals("新群名", GroupInfo.getInstance().getGroupName(id));

        // Quitting asks for confirmation in a sheet; confirming finishes the screen.
        exit(detail, "退出群后，将不再收到消息");
        assertEquals(detail.getString(R.string.chat_setting_quit_succ), ShadowToast.getTextOfLatestToast());
        // The quitting account is no longer among the group's members.
        assertFalse(TIMGroupManagerExt.getInstance().getMemberIds(id).contains("lisi"));
        // Opening the detail of a group no longer joined finishes at once with a toast.
        assertTrue(detail(home, id).isFinishing());
        assertEquals("已经退出该群", ShadowToast.getTextOfLatestToast());

        // Switches the IM session to the owner, who sees dismiss instead of quit.
        imLogin("zhangsan");
        GroupDetailActivity owner = detail(home, id);
        assertEquals("解散群", text(owner.getWindow().getDecorView(), R.id.txtExitGroup));
        exit(owner, "解散群后，将不再收到消息");
        assertEquals(owner.getString(R.string.chat_setting_dismiss_succ), ShadowToast.getTextOfLatestToast());
        // Dismissing leaves the group with no members.
        assertTrue(TIMGroupManagerExt.getInstance().getMemberIds(id).isEmpty());
    }

    @Test
    public void groupMembersAreStaffSortedIndexedAndOpenChat() throws Exception {
        // visitor is not in the staff cache, so the member list must leave it out.
        String id = createGroup("zhangsan", "成员群" + System.nanoTime(), "wangwu", "lisi", "visitor");
        // Gives one member a group name card, which the list must show instead of the staff name.
        TIMGroupManagerExt.ModifyMemberInfoParam card = new TIMGroupManagerExt.ModifyMemberInfoParam(id, "lisi");
        card.setNameCard("阿四");
        TIMGroupManagerExt.getInstance().modifyMemberInfo(card, noop());
        GroupDetailActivity detail = detail(home("zhangsan"), id);
        click(detail, R.id.txtNum);
        GroupMemberActivity screen = follow(detail, GroupMemberActivity.class);
        ListView list = screen.findViewById(R.id.lvContact);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) names.add(((MemberBean) list.getItemAtPosition(i)).name);
        // Only staff are listed, sorted by pinyin, with the name card in place of the staff name.
        assertEquals(Arrays.asList("阿四", "王五", "张三"), names);
        assertSortedWithHeaders(list, i -> ((MemberBean) list.getItemAtPosition(i)).getPinyin());
        assertLetterIndex(screen, list, i -> ((MemberBean) list.getItemAtPosition(i)).getFirstLatter());

        // the rows change only with the notify on the main thread
        type(screen, R.id.edtSearch, "王");
        // As on the contact screen, running only the work looper leaves the adapter count
        // unchanged.
        shadowOf(screen.mWorkHandler.getLooper()).idle();
        assertEquals(3, list.getAdapter().getCount());
        idleUntil(() -> list.getCount() == 1);
        // Tapping the single filtered member opens a one-to-one chat with them.
        list.performItemClick(null, 0, 0);
        assertChat(screen, "wangwu", TIMConversationType.C2C);
    }

    @Test
    public void memberSelectSortsFixedNamesIndexesAndChecks() throws Exception {
        // Opens without extras and lists a fixed set of 31 names.
        MemberSelectActivity screen = launch(MemberSelectActivity.class);
        ListView list = screen.findViewById(R.id.lvContact);
        assertEquals(31, list.getCount());
        assertSortedWithHeaders(list, i -> ((MemberBean) list.getItemAtPosition(i)).getPinyin());
        assertLetterIndex(screen, list, i -> ((MemberBean) list.getItemAtPosition(i)).getFirstLatter());
        // The first tap checks row 3 and the second unchecks it, each checked through a freshly
        // built row view.
        for (int icon : new int[]{R.drawable.chat_ico_choose_press, R.drawable.chat_ico_choose_nor}) {
            list.performItemClick(null, 3, 0);
            ImageView check = list.getAdapter().getView(3, null, list).findViewById(R.id.imgCheckbox);
            assertEquals(icon, shadowOf(check.getDrawable()).getCreatedFromResId());
        }
    }

    /**
     * Reads one string column from a row position, so the helpers work for any row type.
     */
    interface Column {
        String at(int position);
    }

    /** Rows ascend by pinyin, and a letter header shows on the first row of each letter only. */
    private static void assertSortedWithHeaders(ListView list, Column pinyin) {
        for (int i = 0; i < list.getCount(); i++) {
            View header = list.getAdapter().getView(i, null, list).findViewById(R.id.txtGroupName);
            // A header is expected where the first letter changes; for pinyin li, liu, wang, rows
            // 0 and 2 show one.
            boolean first = i == 0 || pinyin.at(i).charAt(0) != pinyin.at(i - 1).charAt(0);
            assertEquals(first ? View.VISIBLE : View.GONE, header.getVisibility());
            // Order is non-decreasing by String.compareTo.
            assertTrue(i == 0 || pinyin.at(i - 1).compareTo(pinyin.at(i)) <= 0);
        }
    }

    /** Touching the letter of the last row shows it big for half a second and selects that letter's first row. */
    private static void assertLetterIndex(Activity screen, ListView list, Column letter) {
        int last = list.getCount() - 1;
        String target = letter.at(last);
        int first = 0;
        while (!letter.at(first).equals(target)) first++;
        TXLetterIndexView index = screen.findViewById(R.id.letterIndex);
        // The index is taken as 27 equal cells, a to z then #; the touch lands mid-cell, e.g. slot
        // 22 on a 270-pixel view gives y = 22.5 * 270 / 27 = 225.
        int slot = "abcdefghijklmnopqrstuvwxyz#".indexOf(target);
        float y = (slot + 0.5f) * index.getHeight() / 27;
        index.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
        idle();
        TextView tip = screen.findViewById(R.id.txtTip);
        assertEquals(target, tip.getText().toString());
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(first, list.getSelectedItemPosition());
        // Advancing the main clock by 500 ms must hide the tip again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, tip.getVisibility());
    }

    /** Opens the group's chat as the app does and taps the 详情 entry of its title row. */
    private GroupDetailActivity detail(Activity from, String id) {
        // Starts the chat the way the app does; follow then builds the started activity.
        ChatActivity.navToChat(from, id, TIMConversationType.Group);
        ChatActivity chat = follow(from, ChatActivity.class);
        detailEntry(chat).get(0).performClick();
        GroupDetailActivity detail = follow(chat, GroupDetailActivity.class);
        // Lets the detail screen finish loading the group before the caller reads it.
        idle();
        return detail;
    }

    /**
     * Finds the title row's 详情 entries in a chat; a group chat has one and a one-to-one chat none.
     */
    private static List<View> detailEntry(ChatActivity chat) {
        ArrayList<View> found = new ArrayList<>();
        chat.getWindow().getDecorView().findViewsWithText(found, "详情", View.FIND_VIEWS_WITH_TEXT);
        // FIND_VIEWS_WITH_TEXT matches text that merely contains 详情, so only exact matches are
        // kept.
        found.removeIf(view -> !"详情".equals(((TextView) view).getText().toString()));
        return found;
    }

    /**
     * Taps the exit label, checks the confirmation sheet's tip, confirms, and waits until the
     * detail screen finishes.
     */
    private static void exit(GroupDetailActivity detail, String tip) throws Exception {
        click(detail, R.id.txtExitGroup);
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(tip, text(sheet, R.id.txtTip));
        sheet.findViewById(R.id.txtOk).performClick();
        idleUntil(detail::isFinishing);
    }

    /**
     * Pops the next activity the screen started and checks it targets the given class.
     */
    private static Intent next(Activity from, Class<?> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Checks that the next start is a chat with this identify and conversation type.
     */
    private static Intent assertChat(Activity from, String identify, TIMConversationType type) {
        Intent chat = next(from, ChatActivity.class);
        assertEquals(identify, chat.getStringExtra("identify"));
        assertEquals(type, chat.getSerializableExtra("type"));
        return chat;
    }

    /** The number of members the screen's row of avatars shows. */
    private static int shown(Activity screen) {
        // The avatars sit in the first child of memberList.
        return ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.memberList)).getChildAt(0)).getChildCount();
    }

    /**
     * Keys conversation rows by identify and staff rows by account; fails the test when the id is
     * not listed.
     */
    private static int position(ListView list, String id) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            String key = item instanceof Conversation ? ((Conversation) item).getIdentify() : ((Friend) item).account;
            if (id.equals(key)) return i;
        }
        throw new AssertionError("not listed: " + id);
    }

    /**
     * Lists the identify of each group row, in list order.
     */
    private static List<String> groupIds(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) ids.add(((ProfileSummary) list.getItemAtPosition(i)).getIdentify());
        return ids;
    }

    private static <T extends Fragment> T fragment(HomeActivity home, Class<T> type) {
        // Copied so the search can append nested fragments while walking, a breadth-first pass
        // through every child manager.
        List<Fragment> fragments = new ArrayList<>(home.getSupportFragmentManager().getFragments());
        for (int i = 0; i < fragments.size(); i++) {
            if (type.isInstance(fragments.get(i))) return type.cast(fragments.get(i));
            fragments.addAll(fragments.get(i).getChildFragmentManager().getFragments());
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Signs in as the app does: login, then the splash signs in to IM and opens home, which caches the staff. */
    private HomeActivity home(String account) throws Exception {
        // Every test account uses the same password.
        signIn(account, "123456");
        return splashToHome();
    }

    /**
     * Waits for the splash to finish, follows it to home, then waits until the image loader is
     * ready and the staff cache is filled.
     */
    private HomeActivity splashToHome() throws Exception {
        SplashActivity splash = launch(SplashActivity.class);
        idleUntil(splash::isFinishing);
        HomeActivity home = follow(splash, HomeActivity.class);
        idleUntil(() -> ImageLoader.getInstance().isInited()
                && BoxStoreManager.getInstance().getBoxStore().boxFor(UserProfile.class).query().build().count() > 0);
        return home;
    }

    private static void imLogin(String account) {
        // The signature is built from the account; idle lets the login callback run.
        TIMManager.getInstance().login(account, "usersig-" + account, noop());
        idle();
    }

    /** Has the account make a public group in the IM service, as ContactActivity does, and gives its id. */
    private static String createGroup(String owner, String name, String... members) throws Exception {
        return createGroupOfType("Public", owner, name, members);
    }

    /**
     * The one-slot array carries the id out of the callback, and the wait holds until onSuccess
     * fills it.
     */
    private static String createGroupOfType(String type, String owner, String name, String... members) throws Exception {
        imLogin(owner);
        String[] id = new String[1];
        GroupManagerPresenter.createGroup(name, type, Arrays.asList(members), new TIMValueCallBack<String>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(String groupId) {
                id[0] = groupId;
            }
        });
        idleUntil(() -> id[0] != null);
        return id[0];
    }

    /**
     * A callback that ignores both outcomes, for calls whose result the test checks another way.
     */
    private static TIMCallBack noop() {
        return new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess() {
            }
        };
    }

    /**
     * Page 2 of the home pager is the contacts tab; idle lets its fragment attach.
     */
    private FriendFragment contactsTab(HomeActivity home) {
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(2);
        idle();
        return fragment(home, FriendFragment.class);
    }

    /** The page inside the tab: the tab's own child, not the activity's. */
    private static Fragment container(FriendFragment tab) {
        // Looked up in the tab's child manager, where the radio buttons place their pages.
        return tab.getChildFragmentManager().findFragmentById(R.id.fragmentContainer);
    }
}
