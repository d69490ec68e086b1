/*
 * Shows the user's chats as a sorted, live list and keeps it current from app-wide broadcasts.
 * onAttach registers the permission and result launchers; onCreateView then builds the adapter,
 * registers five broadcast receivers and creates the context-menu commands that take those
 * launchers; onViewCreated starts a chat synchronization coroutine. Receivers change Chat objects
 * held by the ChatAdapter in place, then ask the adapter to redraw or move them, using
 * CHAT_COMPARATOR to find sorted positions. A long press opens a context menu whose commands are
 * bound to the pressed chat before the menu is shown and run on selection. onDestroyView undoes
 * the registrations and drops the commands.
 */
package de.belvezo.messenger.chat;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.MenuHost;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import de.belvezo.messenger.R;
import de.belvezo.messenger.TabFragment;
import de.belvezo.messenger.background.connection.NetworkManager;
import de.belvezo.messenger.chat.adapter.ChatAdapter;
import de.belvezo.messenger.chat.coroutine.SynchronizeChatsCoroutine;
import de.belvezo.messenger.command.AddPhoneBookCommand;
import de.belvezo.messenger.command.CallCommand;
import de.belvezo.messenger.command.ClearChatCommand;
import de.belvezo.messenger.command.DeleteChatCommand;
import de.belvezo.messenger.command.InfoCommand;
import de.belvezo.messenger.command.JoinGroupCommand;
import de.belvezo.messenger.command.LeaveGroup;
import de.belvezo.messenger.command.LeaveGroupCommand;
import de.belvezo.messenger.command.ProfilePictureImageView;
import de.belvezo.messenger.command.SendMessageCommand;
import de.belvezo.messenger.command.ShowProfilePictureCommand;
import de.belvezo.messenger.contact.ContactAdapterListener;
import de.belvezo.messenger.coroutine.CoroutineManager;
import de.belvezo.messenger.media.photo.ImageStyle;
import de.belvezo.messenger.media.util.Environment;
import de.belvezo.messenger.menu.ChatsMenuProvider;
import de.belvezo.messenger.service.comparator.ChatComparator;
import de.belvezo.messenger.service.domain.Chat;
import de.belvezo.messenger.service.domain.Contact;
import de.belvezo.messenger.service.domain.Message;
import de.belvezo.messenger.service.domain.ProfilePicture;
import de.belvezo.messenger.service.domain.State;
import de.belvezo.messenger.service.domain.Type;
import de.belvezo.messenger.util.ActivityManager;
import de.belvezo.messenger.util.BroadcastManager;
import de.belvezo.messenger.util.PermissionUtil;
import de.belvezo.messenger.util.ToastUtil;
import de.belvezo.messenger.util.list.ContextMenuRecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class ChatListFragment extends TabFragment
{
  /**
   * Single comparator shared by every sort and position lookup, so moveChat, NewChatReceiver and
   * the join handler agree on ordering.
   */
  private static final ChatComparator CHAT_COMPARATOR = new ChatComparator();
  /**
   * Request code passed to PermissionUtil for the notification permission check in onResume.
   */
  private static final int NOTIFICATION_PERMISSION_REQUEST_CODE = 1;
  /**
   * Built with the fragment itself, before any view exists, so onAttach can already assign its
   * permission launcher.
   */
  private final ChatsMenuProvider chatsMenuProvider = new ChatsMenuProvider(this);
  /**
   * Receivers are kept in fields so onDestroyView can unregister the same instances that
   * onCreateView registered.
   */
  private UnreadMessagesReceiver unreadMessagesReceiver;
  private ChatChangeReceiver chatChangeReceiver;
  private NewChatReceiver newChatReceiver;
  private RemoveChatReceiver removeChatReceiver;
  private RestoreCompletedReceiver restoreCompletedReceiver;
  /**
   * Last launched synchronization. Its id tells whether a sync is still running, and it is
   * cancelled when the view is destroyed or a backup restore completes.
   */
  private SynchronizeChatsCoroutine synchronizeChatsCoroutine;
  private ChatAdapter chatAdapter;
  private ContextMenuRecyclerView chatList;
  private CoordinatorLayout chatRootLayout;
  private MenuHost menuHost;
  /**
   * Launchers are registered in onAttach, which runs before onCreateView, so the commands built
   * there receive non-null launchers.
   */
  private ActivityResultLauncher<String[]> startForWritingContactsPermissionResult;
  private ActivityResultLauncher<String[]> startForCallPermissionResult;
  private ActivityResultLauncher<Intent> startForLeaveGroupOwnerResult;
  /**
   * Commands live from onCreateView to onDestroyView. onCreateContextMenu loads each one with the
   * pressed chat and onContextItemSelected runs it.
   */
  private SendMessageCommand sendMessageCommand;
  private AddPhoneBookCommand addPhoneBookCommand;
  private CallCommand callCommand;
  private ShowProfilePictureCommand showProfilePictureCommand;
  private InfoCommand infoCommand;
  private ClearChatCommand clearChatCommand;
  private DeleteChatCommand deleteChatCommand;
  private LeaveGroupCommand leaveGroupCommand;
  private JoinGroupCommand joinGroupCommand;

  public static ChatListFragment create()
  {
    return new ChatListFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // The base class inflates getLayout(). A null view ends setup early with nothing registered.
    View view = super.onCreateView(inflater, container, savedInstanceState);
    if(view == null)
    {
      return null;
    }
    menuHost = requireActivity();
    // Tying the provider to the view lifecycle with RESUMED shows the chat menu only while this
    // fragment is resumed, and removes it automatically together with the view.
    menuHost.addMenuProvider(chatsMenuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    chatRootLayout = view.findViewById(R.id.chat_root_layout);
    chatList = view.findViewById(R.id.chatList);
    // With no item animator, the frequent in-place updateItem calls from the receivers redraw rows
    // without change animations.
    chatList.setItemAnimator(null);
    // Registering the list lets the long press routed through onLongClick open onCreateContextMenu
    // for it.
    registerForContextMenu(chatList);
    chatAdapter = new ChatAdapter(getContext(), new OpenChatAndContextMenuListener());
    chatList.setAdapter(chatAdapter);
    // One receiver covers every broadcast that changes a single field of an existing chat, plus
    // contact additions, cleared chats and connection changes. ChatChangeReceiver dispatches on
    // the action.
    IntentFilter chatChangeIntentFilter = new IntentFilter();
    chatChangeIntentFilter.addAction("de.belvezo.messenger.contact.buddy.nickname");
    chatChangeIntentFilter.addAction("de.belvezo.messenger.chat.profilepicture");
    chatChangeIntentFilter.addAction("de.belvezo.messenger.chat.typing.text");
    chatChangeIntentFilter.addAction("de.belvezo.messenger.contacts.state");
    chatChangeIntentFilter.addAction("de.belvezo.messenger.chat.name.update");
    chatChangeIntentFilter.addAction("de.belvezo.messenger.chat.descriptionText.update");
    chatChangeIntentFilter.addAction("de.belvezo.messenger.chat.publicly.update");
    chatChangeIntentFilter.addAction("de.belvezo.messenger.chat.readOnly.update");
    chatChangeIntentFilter.addAction("de.belvezo.messenger.chat.subscription.update");
    chatChangeIntentFilter.addAction("de.belvezo.messenger.chat.createdDate.update");
    chatChangeIntentFilter.addAction("de.belvezo.messenger.chat.block");
    chatChangeIntentFilter.addAction("de.belvezo.messenger.chat.join");
    chatChangeIntentFilter.addAction("de.belvezo.messenger.contact.add");
    chatChangeIntentFilter.addAction("de.belvezo.messenger.chat.clear");
    chatChangeIntentFilter.addAction("de.belvezo.messenger.background.connection");
    chatChangeReceiver = new ChatChangeReceiver();
    BroadcastManager.registerReceiver(getContext(), chatChangeReceiver, chatChangeIntentFilter);
    newChatReceiver = new NewChatReceiver();
    IntentFilter newChatFilter = new IntentFilter();
    newChatFilter.addAction("de.belvezo.messenger.chat.add");
    BroadcastManager.registerReceiver(getContext(), newChatReceiver, newChatFilter);
    removeChatReceiver = new RemoveChatReceiver();
    IntentFilter removeChatFilter = new IntentFilter();
    removeChatFilter.addAction("de.belvezo.messenger.chat.remove");
    BroadcastManager.registerReceiver(getContext(), removeChatReceiver, removeChatFilter);
    // Actions that change a chat's last message or unread count, handled by
    // UnreadMessagesReceiver.
    IntentFilter unreadMessagesFilter = new IntentFilter();
    unreadMessagesFilter.addAction("de.belvezo.messenger.chat.message");
    unreadMessagesFilter.addAction("de.belvezo.messenger.chat.update.message");
    unreadMessagesFilter.addAction("de.belvezo.messenger.contact.number.unread");
    unreadMessagesFilter.addAction("de.belvezo.messenger.chat.message.last");
    unreadMessagesReceiver = new UnreadMessagesReceiver();
    BroadcastManager.registerReceiver(getContext(), unreadMessagesReceiver, unreadMessagesFilter);
    restoreCompletedReceiver = new RestoreCompletedReceiver();
    BroadcastManager.registerReceiver(getContext(), restoreCompletedReceiver, new IntentFilter("de.belvezo.messenger.backup.restore.completed"));
    // These two commands get the permission launchers. When a permission has to be requested, the
    // callbacks in onAttach call execute() again once it is granted.
    addPhoneBookCommand = new AddPhoneBookCommand(requireActivity(), startForWritingContactsPermissionResult);
    sendMessageCommand = new SendMessageCommand(getActivity());
    callCommand = new CallCommand(requireActivity(), startForCallPermissionResult);
    // No launcher is passed here. The profile picture command gets its ImageView later, in
    // onClickProfileImage.
    showProfilePictureCommand = new ShowProfilePictureCommand(requireActivity(), null);
    infoCommand = new InfoCommand(requireContext());
    clearChatCommand = new ClearChatCommand(requireContext());
    deleteChatCommand = new DeleteChatCommand(requireContext());
    leaveGroupCommand = new LeaveGroupCommand(this);
    joinGroupCommand = new JoinGroupCommand(requireContext());

    return view;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // Starts loading the chats once the view exists. synchronizeChats skips a new launch if one is
    // already running.
    synchronizeChats();
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so the check is
    // skipped on older devices.
    if(Environment.isMinSdkVersion(Build.VERSION_CODES.TIRAMISU))
    {
      PermissionUtil.checkPermission(requireActivity(), chatRootLayout, NOTIFICATION_PERMISSION_REQUEST_CODE, new String[] {Manifest.permission.POST_NOTIFICATIONS});
    }
    // Refreshing here keeps the subtitle right when returning to the tab, since the list may have
    // changed while paused.
    setNumberOfChatsSubtitle();
  }

  @Override
  protected int getLayout()
  {
    return R.layout.fragment_chat_list;
  }

  @Override
  public int getToolbarTitle()
  {
    return R.string.chats;
  }

  @Override
  public void onDestroyView()
  {
    // Undoes everything onCreateView registered, so no receiver or menu provider outlives the view
    // and touches a destroyed list.
    super.onDestroyView();
    menuHost.removeMenuProvider(chatsMenuProvider);
    super.unregisterForContextMenu(chatList);
    BroadcastManager.unregisterReceiver(requireContext(), unreadMessagesReceiver);
    BroadcastManager.unregisterReceiver(requireContext(), chatChangeReceiver);
    BroadcastManager.unregisterReceiver(requireContext(), newChatReceiver);
    BroadcastManager.unregisterReceiver(requireContext(), removeChatReceiver);
    BroadcastManager.unregisterReceiver(requireContext(), restoreCompletedReceiver);
    // Dropping the commands releases the activity and context they hold. The next onCreateView
    // rebuilds them.
    addPhoneBookCommand = null;
    sendMessageCommand = null;
    callCommand = null;
    showProfilePictureCommand = null;
    infoCommand = null;
    clearChatCommand = null;
    deleteChatCommand = null;
    leaveGroupCommand = null;
    joinGroupCommand = null;
    // Null when no sync was ever launched. Otherwise the sync is stopped so it does not update a
    // destroyed view.
    if(synchronizeChatsCoroutine != null)
    {
      CoroutineManager.INSTANCE.cancel(synchronizeChatsCoroutine);
    }
  }

  @Override
  public void onAttach(@NonNull Context context)
  {
    super.onAttach(context);
    // registerForActivityResult must be called before the fragment is created, which is why all
    // launchers are set up in onAttach rather than when the commands run. This one receives the
    // result of the owner-picking screen started when leaving a group. Only an OK result carrying
    // a newOwner extra is passed on to leaveGroupCommand; anything else is ignored.
    startForLeaveGroupOwnerResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result ->
    {
      if(result.getResultCode() == Activity.RESULT_OK)
      {
        Intent data = result.getData();
        if(data != null)
        {
          Bundle extras = data.getExtras();
          if(extras != null)
          {
            String resultNewOwner = extras.getString("newOwner");
            if(resultNewOwner != null)
            {
              leaveGroupCommand.setNewOwnerActivityResult(resultNewOwner);
            }
          }
        }
      }
    });
    startForWritingContactsPermissionResult = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), permissions ->
    {
      // On a grant, the interrupted command is run again with the value set by the last
      // onCreateContextMenu.
      boolean isGranted = PermissionUtil.handlePermissionResult(requireContext(), chatRootLayout, permissions, 0);
      if(isGranted)
      {
        addPhoneBookCommand.execute();
      }
    });
    startForCallPermissionResult = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), permissions ->
    {
      boolean isGranted = PermissionUtil.handlePermissionResult(requireContext(), chatRootLayout, permissions, 0);
      if(isGranted)
      {
        callCommand.execute();
      }
    });
    // Launcher for the menu provider's permission request. On a grant, the web client activity is
    // opened.
    chatsMenuProvider.startPermissionResult = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), permissions ->
    {
      boolean isGranted = PermissionUtil.handlePermissionResult(requireContext(), chatRootLayout, permissions, 0);
      if(isGranted)
      {
        openWebClientActivity();
      }
    });
  }

  /**
   * set the number of chats in the subtitle
   */
  public void setNumberOfChatsSubtitle()
  {
    // Counts rows in the adapter, so the subtitle reflects the list as currently shown.
    int numChats = getChatAdapter().getItemCount();
    // Picks the singular resource only for exactly one chat and formats the count into it. For
    // example, 1 gives number_of_chat, while 0 or 5 give number_of_chats.
    String subtitle = String.format(getString((numChats == 1 ? R.string.number_of_chat : R.string.number_of_chats)), numChats);
    // Posted through runOnUiThread so callers on background threads can use this method.
    requireActivity().runOnUiThread(() -> super.setToolbarSubtitle(subtitle));
  }

  /**
   * synchronize the chats, unless a synchronization is already running
   */
  public void synchronizeChats()
  {
    // A new sync starts when none was launched yet, or when CoroutineManager reports the last one
    // is no longer running. Otherwise the user only sees a toast.
    if(synchronizeChatsCoroutine == null || !CoroutineManager.INSTANCE.isRunning(synchronizeChatsCoroutine.getId()))
    {
      synchronizeChatsCoroutine = new SynchronizeChatsCoroutine(this);
      CoroutineManager.INSTANCE.launch(synchronizeChatsCoroutine);
      return;
    }
    // The toast is posted to the UI thread so this method can also be called off the main thread.
    requireActivity().runOnUiThread(() -> ToastUtil.showShort(getContext(), R.string.sync_running));
  }

  /**
   * open the web client activity
   */
  public void openWebClientActivity()
  {
    ActivityManager.openWebClientActivity(getContext());
  }

  @Override
  public void onCreateContextMenu(@NonNull ContextMenu menu, @NonNull View v, @Nullable ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, v, menuInfo);
    requireActivity().getMenuInflater().inflate(R.menu.menu_chats_context, menu);
    MenuItem addPhoneBook = menu.findItem(R.id.add_phone_book);
    MenuItem writeMessage = menu.findItem(R.id.write_message);
    MenuItem call = menu.findItem(R.id.call);
    MenuItem groupInfo = menu.findItem(R.id.group_info);
    MenuItem botInfo = menu.findItem(R.id.bot_info);
    MenuItem chatInfo = menu.findItem(R.id.chat_info);
    MenuItem clearChat = menu.findItem(R.id.clear_chat);
    MenuItem clearGroup = menu.findItem(R.id.clear_group);
    MenuItem clearBot = menu.findItem(R.id.clear_bot);
    MenuItem deleteChat = menu.findItem(R.id.delete_chat);
    MenuItem deleteGroup = menu.findItem(R.id.delete_group);
    MenuItem deleteBot = menu.findItem(R.id.delete_bot);
    MenuItem leaveGroup = menu.findItem(R.id.leave_group);
    MenuItem joinGroup = menu.findItem(R.id.join_group);
    // The cast assumes the menu came from the ContextMenuRecyclerView registered in onCreateView,
    // whose info carries the adapter position of the pressed row.
    ContextMenuRecyclerView.RecyclerContextMenuInfo info = (ContextMenuRecyclerView.RecyclerContextMenuInfo)menuInfo;
    int chatPosition = info.position;

    Chat chat = chatAdapter.getItem(chatPosition);
    // One phone book item serves both the add-to-phone-book and the call commands. It records
    // whether the chat is a group and public, plus its jid and name.
    AddPhoneBookCommand.PhoneBookItem phoneBookItem = new AddPhoneBookCommand.PhoneBookItem(chat.getType() == Type.GROUP, chat.isPublicly(), chat.getJid(), chat.getName());
    // Each command is given the pressed chat before its isEnabled is read below, and keeps it
    // until the next context menu, so onContextItemSelected acts on this chat.
    addPhoneBookCommand.setValue(phoneBookItem);
    sendMessageCommand.setValue(chat);
    callCommand.setValue(phoneBookItem);
    infoCommand.setValue(chat);
    clearChatCommand.setValue(chat);
    deleteChatCommand.setValue(chat);
    leaveGroupCommand.setValue(new LeaveGroup(chat.getJid(), startForLeaveGroupOwnerResult));
    joinGroupCommand.setValue(chat);

    // Group chats never get the call or phone book entries, and the phone book entry is also
    // hidden for blocked chats.
    call.setVisible(!chat.isGroup() && callCommand.isEnabled());
    addPhoneBook.setVisible(!chat.isGroup() && !chat.isBlocked() && addPhoneBookCommand.isEnabled());
    writeMessage.setVisible(sendMessageCommand.isEnabled());
    // Info, clear and delete each have a chat, group and bot variant. At most one item of each
    // trio is visible, chosen by the chat type and only if its command is enabled.
    groupInfo.setVisible(chat.getType() == Type.GROUP && infoCommand.isEnabled());
    botInfo.setVisible(chat.getType() == Type.BOT && infoCommand.isEnabled());
    chatInfo.setVisible(chat.getType() == Type.CHAT && infoCommand.isEnabled());
    clearChat.setVisible(chat.getType() == Type.CHAT && clearChatCommand.isEnabled());
    clearGroup.setVisible(chat.getType() == Type.GROUP && clearChatCommand.isEnabled());
    clearBot.setVisible(chat.getType() == Type.BOT && clearChatCommand.isEnabled());
    deleteChat.setVisible(chat.getType() == Type.CHAT && deleteChatCommand.isEnabled());
    deleteGroup.setVisible(chat.getType() == Type.GROUP && deleteChatCommand.isEnabled());
    deleteBot.setVisible(chat.getType() == Type.BOT && deleteChatCommand.isEnabled());
    leaveGroup.setVisible(chat.getType() == Type.GROUP && leaveGroupCommand.isEnabled());
    joinGroup.setVisible(chat.getType() == Type.GROUP && joinGroupCommand.isEnabled());
  }

  @Override
  public boolean onContextItemSelected(@NonNull MenuItem item)
  {
    // All type-specific ids of a trio run the same command, which already holds the chat set in
    // onCreateContextMenu.
    int itemId = item.getItemId();
    if(itemId == R.id.add_phone_book)
    {
      addPhoneBookCommand.execute();
      return true;
    }
    if(itemId == R.id.write_message)
    {
      sendMessageCommand.execute();
      return true;
    }
    if(itemId == R.id.call)
    {
      callCommand.execute();
      return true;
    }
    if(itemId == R.id.group_info || itemId == R.id.chat_info || itemId == R.id.bot_info)
    {
      infoCommand.execute();
      return true;
    }
    if(itemId == R.id.clear_chat || itemId == R.id.clear_group || itemId == R.id.clear_bot)
    {
      clearChatCommand.execute();
      return true;
    }
    if(itemId == R.id.delete_chat || itemId == R.id.delete_group || itemId == R.id.delete_bot)
    {
      deleteChatCommand.execute();
      return true;
    }
    if(itemId == R.id.leave_group)
    {
      leaveGroupCommand.execute();
      return true;
    }
    if(itemId == R.id.join_group)
    {
      joinGroupCommand.execute();
      return true;
    }
    // Returning false leaves unknown items to other handlers, as Android's context menu dispatch
    // expects.
    return false;
  }

  /**
   * @param jid - ID of the {@link Chat} to find
   * @return the {@link Chat} with the given {@code jid} or {@code null} if it does not exist
   */
  public Chat findChatInList(String jid)
  {
    // Linear scan over the adapter rows. The first chat whose jid equals the argument wins, and
    // null is returned when none matches.
    Chat foundChat = null;
    for(int i = 0; i < chatAdapter.getItemCount(); i++)
    {
      Chat chat = chatAdapter.getItem(i);
      if(chat.getJid().equals(jid))
      {
        foundChat = chat;
        break;
      }
    }
    return foundChat;
  }

  /**
   * @return the {@link ChatAdapter}
   */
  public ChatAdapter getChatAdapter()
  {
    return chatAdapter;
  }

  /**
   * move the given {@link Chat} to its sorted list position
   * @see ChatComparator
   * @param chat - {@link Chat} to move
   */
  private void moveChat(Chat chat)
  {
    // Sorting a copy leaves the adapter order untouched, so the chat's target index is found
    // without reordering the visible rows. For example, if the sorted copy puts the chat at index
    // 2 while it is shown at index 5, moveItem(2, chat) moves only that row.
    List<Chat> chats = new ArrayList<>(chatAdapter.getItems());
    chats.sort(CHAT_COMPARATOR);
    int moveToIndexChat = chats.indexOf(chat);
    chatAdapter.moveItem(moveToIndexChat, chat);
  }

  private class UnreadMessagesReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      // Broadcasts without extras or an action are ignored.
      Bundle bundle = intent.getExtras();
      String action = intent.getAction();
      if(bundle != null && action != null)
      {
        String jid = bundle.getString("jid");
        Chat chat;
        switch(action)
        {
          case "de.belvezo.messenger.chat.message":
          case "de.belvezo.messenger.chat.message.last":
            // Both a new message and a last-message refresh replace the chat's last message. The
            // activity time is taken from the message only when it has a timestamp.
            Message message = (Message) bundle.getSerializable("message");
            chat = findChatInList(jid);
            if(chat != null)
            {
              Message oldMessage = chat.getLastMessage();
              chat.setLastMessage(message);
              if(message != null && message.getTimestamp() != null)
              {
                chat.setLastActivity(message.getTimestamp());
              }
              chatAdapter.updateItem(chat);
              // The row is re-sorted only when a different message becomes last: a non-null
              // message whose id differs from the old one, or any message for a chat that had
              // none. A null message, or the same id, keeps the position.
              if(message != null && (oldMessage == null || message.getId() != oldMessage.getId()))
              {
                moveChat(chat);
              }
            }
            break;
          case "de.belvezo.messenger.contact.number.unread":
            chat = findChatInList(jid);
            if(chat != null)
            {
              // Overwrites the count with the value from the broadcast. A missing noum extra reads
              // as 0, the Bundle.getInt default.
              int numberOfUnreadMessages = bundle.getInt("noum");
              chat.setNumberOfUnreadMessages(numberOfUnreadMessages);
              chatAdapter.updateItem(chat);
            }
            break;
          case "de.belvezo.messenger.chat.update.message":
            Message updatedMessage = (Message) bundle.getSerializable("message");
            // Without a message there is nothing to match, so the broadcast is dropped.
            if(updatedMessage == null)
            {
              return;
            }
            // Only messages sent by this user are handled, looked up by recipient. The chat is
            // redrawn only if the updated message equals its current last message, so edits to
            // older messages leave the preview alone.
            if(updatedMessage.isFromMe())
            {
              chat = findChatInList(updatedMessage.getTo());
              if(chat != null)
              {
                Message lastMessage = chat.getLastMessage();
                if(lastMessage != null && updatedMessage.equals(lastMessage))
                {
                  chat.setLastMessage(updatedMessage);
                  chatAdapter.updateItem(chat);
                }
              }
            }
            break;
          default:
            break;
        }
      }
    }
  }

  private class ChatChangeReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      Bundle bundle = intent.getExtras();
      String action = intent.getAction();
      // The first switch handles actions that need no single-chat lookup and returns when done.
      // Actions that fall through are applied by the second switch to the chat found by jid,
      // followed by one updateItem.
      if(bundle != null && action != null)
      {
        HashMap<String, State> states;
        Contact contact = null;
        String jid = bundle.getString("jid");
        switch(action)
        {
          case "de.belvezo.messenger.contacts.state":
            // The map goes from jid to presence state. Chats not in the list are skipped, and all
            // matched rows are redrawn with one updateAllItems call.
            states = (HashMap<String, State>) bundle.getSerializable("states");
            List<Chat> stateChats = new ArrayList<>();
            if(states != null)
            {
              for(String stateJid : states.keySet())
              {
                State state = states.get(stateJid);
                Chat stateChat = findChatInList(stateJid);
                if(stateChat != null)
                {
                  stateChat.setState(state);
                  stateChats.add(stateChat);
                }
              }
              chatAdapter.updateAllItems(stateChats);
            }
            return;
          case "de.belvezo.messenger.chat.join":
            // A joined chat replaces any existing entry with the same jid and the list is
            // re-sorted. The chat screen opens even when no entry existed before.
            Chat chat = (Chat) bundle.getSerializable("chat");
            if(chat != null)
            {
              Chat oldChat = findChatInList(chat.getJid());
              if(oldChat != null)
              {
                chatAdapter.removeItem(oldChat);
                chatAdapter.addItem(chat);
                chatAdapter.sort(CHAT_COMPARATOR);
              }
              ActivityManager.openChatActivity(getContext(), chat);
            }
            return;
          case "de.belvezo.messenger.contact.add":
            // The contact supplies the jid used for the lookup below. A null contact returns here,
            // so contact stays non-null for the second switch.
            contact = (Contact) bundle.getSerializable("contact");
            if(contact == null)
            {
              return;
            }
            jid = contact.getJid();
            break;
          case "de.belvezo.messenger.background.connection":
            NetworkManager.ConnectionType connectionType = (NetworkManager.ConnectionType) bundle.getSerializable("connectionType");
            // On disconnect, every chat still showing typing text has it cleared and its row
            // redrawn, iterating over a copy of the adapter items. Other connection types change
            // nothing.
            if(connectionType != null && connectionType == NetworkManager.ConnectionType.DISCONNECTED)
            {
              List<Chat> typingChats = new ArrayList<>(chatAdapter.getItems());
              for(Chat typingChat : typingChats)
              {
                if(typingChat.getTypingText() != null)
                {
                  typingChat.setTypingText(null);
                  chatAdapter.updateItem(typingChat);
                }
              }
            }
            return;
          default:
            break;
        }
        // Actions whose jid has no chat in the list are ignored.
        Chat chat = findChatInList(jid);
        if(chat != null)
        {
          switch(action)
          {
            case "de.belvezo.messenger.chat.name.update":
              String name = bundle.getString("chatName");
              chat.setName(name);
              break;
            case "de.belvezo.messenger.contact.buddy.nickname":
              String nickname = bundle.getString("nickname");
              chat.setName(nickname);
              break;
            case "de.belvezo.messenger.chat.descriptionText.update":
              String descriptionText = bundle.getString("chatDescriptionText");
              chat.setDescriptionText(descriptionText);
              break;
            case "de.belvezo.messenger.chat.typing.text":
              String typingText = bundle.getString("typingText");
              chat.setTypingText(typingText);
              break;
            case "de.belvezo.messenger.chat.profilepicture":
              ProfilePicture profilePicture = (ProfilePicture) bundle.getSerializable("profilePicture");
              chat.setProfilePicture(profilePicture);
              break;
            case "de.belvezo.messenger.contact.add":
              // Picture and state come from the contact read in the first switch; the name is left
              // unchanged.
              chat.setProfilePicture(contact.getProfilePicture());
              chat.setState(contact.getState());
              break;
            case "de.belvezo.messenger.chat.publicly.update":
              boolean publicly = bundle.getBoolean("publicly");
              chat.setPublicly(publicly);
              break;
            case "de.belvezo.messenger.chat.readOnly.update":
              boolean chatReadOnly = bundle.getBoolean("chatReadOnly");
              chat.setReadOnly(chatReadOnly);
              break;
            case "de.belvezo.messenger.chat.subscription.update":
              boolean chatSubscription = bundle.getBoolean("subscription");
              chat.setSubscription(chatSubscription);
              break;
            case "de.belvezo.messenger.chat.createdDate.update":
              Date createdDate = (Date) bundle.getSerializable("createdDate");
              chat.setCreated(createdDate);
              // A new creation date can change the sorted position, so the chat is moved, and the
              // updateItem below is skipped for this action.
              moveChat(chat);
              return;
            case "de.belvezo.messenger.chat.block":
              boolean blocked = bundle.getBoolean("blocked");
              chat.setBlocked(blocked);
              break;
            case "de.belvezo.messenger.chat.clear":
              chat.setLastMessage(null);
              chat.setNumberOfUnreadMessages(0);
              // Clearing also broadcasts a zero unread count for this jid and type, so other
              // listeners of the count reset it too.
              BroadcastManager.sendNumberOfUnreadMessages(context, jid, chat.getType(), 0);
              break;
            default:
              break;
          }
          chatAdapter.updateItem(chat);
        }
      }
    }
  }

  private class NewChatReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      Bundle bundle = intent.getExtras();
      String action = intent.getAction();
      if(bundle != null && action != null)
      {
        Chat chat = (Chat) bundle.getSerializable("chat");
        if(chat != null)
        {
          // Groups are inserted at the comparator's position, found in a sorted copy that includes
          // the new chat. Any other chat goes to the top. Either way the list scrolls to the top
          // and the count subtitle is refreshed.
          if(chat.isGroup())
          {
            List<Chat> chats = new ArrayList<>(chatAdapter.getItems());
            chats.add(chat);
            chats.sort(CHAT_COMPARATOR);
            int chatIndex = chats.indexOf(chat);
            chatAdapter.addItem(chatIndex, chat);
          }
          else
          {
            chatAdapter.addItem(0, chat);
          }
          chatList.scrollToPosition(0);
          setNumberOfChatsSubtitle();
        }
      }
    }
  }

  private class RemoveChatReceiver extends BroadcastReceiver
  {
    /**
     * removes the chat with the received jid from the list and resets its number of unread messages
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
      Bundle bundle = intent.getExtras();
      String action = intent.getAction();
      if(bundle != null && action != null && action.equals("de.belvezo.messenger.chat.remove"))
      {
        // Only the first chat with the given jid is removed, and its unread count is broadcast as
        // zero. The subtitle is refreshed even when nothing matched.
        String from = bundle.getString("jid");
        for(Chat chat : chatAdapter.getItems())
        {
          if(chat.getJid().equals(from))
          {
            chatAdapter.removeItem(chat);
            BroadcastManager.sendNumberOfUnreadMessages(context, from, chat.getType(), 0);
            break;
          }
        }
        setNumberOfChatsSubtitle();
      }
    }
  }

  private class RestoreCompletedReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      // A restore replaces the stored chats, so the list is emptied, the current sync is cancelled
      // and a new sync is started. Cancelling first lets synchronizeChats launch, instead of only
      // showing the sync-running toast.
      if(Objects.equals(action, "de.belvezo.messenger.backup.restore.completed"))
      {
        chatAdapter.removeAllItems();
        CoroutineManager.INSTANCE.cancel(synchronizeChatsCoroutine);
        synchronizeChats();
      }
    }
  }

  private class OpenChatAndContextMenuListener implements ContactAdapterListener
  {
    @Override
    public void onClickProfileImage(View view, int position)
    {
      // The command only gets a new value when the tapped view is an ImageView. It then shows this
      // chat's picture in circle style if enabled.
      Chat chat = chatAdapter.getItem(position);
      if(view instanceof ImageView)
      {
        showProfilePictureCommand.setValue(new ProfilePictureImageView(chat.getJid(), chat.getProfilePicture(), ImageStyle.CIRCLE, (ImageView)view));
      }
      if(showProfilePictureCommand.isEnabled())
      {
        showProfilePictureCommand.execute();
      }
    }

    @Override
    public void onClick(View view, int position)
    {
      // NO_POSITION is reported for a row that is no longer bound, and such clicks are ignored.
      if(position != RecyclerView.NO_POSITION)
      {
        Chat chat = chatAdapter.getItem(position);
        ActivityManager.openChatActivity(getContext(), chat, false);
      }
    }

    @Override
    public void onLongClick(View view, int position)
    {
      // Opens the context menu through chatList, which leads to onCreateContextMenu with the row's
      // position.
      chatList.openContextMenu(position);
    }
  }
}
